/*
 * Shows a two-button prompt about one piece of junk left by a package event: a leftover APK (type
 * 8) or the residual files of a removed app. start2 stores the item in a static slot and passes
 * its label, name, type and size as intent extras. onCreate reads those extras to choose which
 * layout variant to bind. It takes the item itself from the retained non-configuration instance or
 * from the slot. The right button logs the choice, deletes the item on a background thread and
 * finishes; the left button only logs and finishes.
 */
package com.ali.money.shield.AliCleaner.pkgevent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.alicleanerlib.core.JunkCleaner;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ApkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.JunkItem;
import com.ali.money.shield.alicleanerlib.core.JunkItems.ResidualItem;
import com.ali.money.shield.alicleanerlib.utils.FileUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.pnf.dex2jar0;

import java.util.HashMap;
import java.util.Map;

public class PackageEventDialog extends BaseActivity {

    private TextView appNameView;
    private ImageView appIconView;
    private ImageView topImageView;
    private TextView subtitleView;
    private TextView descriptionView;
    private Button leftButton;
    private Button rightButton;

    private String packageName;
    private String appName;
    private long junkSize;
    private int junkType;

    /**
     * Holds one item at a time: start2 sets it and each dialog takes it over as junk in onCreate.
     * A dialog clears it at destroy only while it still holds that dialog's item.
     */
    private static JunkItem pendingJunk = null;

    private JunkItem junk;

    /**
     * A null item does nothing. Any type other than 8 is cast to ResidualItem, so callers pass
     * only those two kinds. The item's label goes into the packageName extra, which onCreate needs
     * to be non-empty. FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as
     * the application context a receiver task holds.
     */
    public static void start2(Context context, JunkItem junk) {
        if (junk != null) {
            pendingJunk = junk;
            Intent intent = new Intent(context, PackageEventDialog.class);
            if (junk.getType() == 8) {
                ApkItem apkJunk = (ApkItem) junk;
                intent.putExtra("packageName", apkJunk.getLabel());
                intent.putExtra("appName", apkJunk.getName());
                intent.putExtra("junkType", apkJunk.getType());
                intent.putExtra("junkSize", apkJunk.getSize());
            } else {
                ResidualItem residual = (ResidualItem) junk;
                intent.putExtra("packageName", residual.getLabel());
                intent.putExtra("appName", residual.getName());
                intent.putExtra("junkType", residual.getType());
                intent.putExtra("junkSize", residual.getSize());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outer_dialog_layout);
        initViews();
        // A dialog recreated after a rotation keeps the item it was opened for.
        Object retained = getLastCustomNonConfigurationInstance();
        // With no retained object, the item is whatever start2 stored most recently.
        junk = retained != null ? (JunkItem) retained : pendingJunk;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        packageName = intent.getStringExtra("packageName");
        appName = intent.getStringExtra("appName");
        junkSize = intent.getLongExtra("junkSize", 0l);
        junkType = intent.getIntExtra("junkType", 0);

        // An empty label, or a size of zero or less, closes the dialog before anything is bound or
        // the show event is logged. A missing junkSize extra defaults to 0, so it also closes the
        // dialog.
        if (TextUtils.isEmpty(packageName) || junkSize <= 0) {
            finish();
            return;
        }

        bindContent();
        setButtonListeners();
        Statistics.onEvent("cleaner_uninstall_show_dialog");
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    /**
     * Returning the item lets a recreated instance restore it in onCreate instead of reading
     * pendingJunk, which a later start2 call may have replaced.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return junk;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared by reference. If start2 has stored a newer item for another dialog, this one
        // leaves the slot untouched.
        if (pendingJunk == junk) {
            pendingJunk = null;
        }
    }

    private void initViews(){
        appNameView = (TextView) findViewById(R.id.tv_app_small_name);
        appIconView = (ImageView) findViewById(R.id.iv_app_small_icon);

        topImageView = (ImageView) findViewById(R.id.dialog_top_image_iv);
        subtitleView = (TextView) findViewById(R.id.dialog_subtitle_tv);
        descriptionView = (TextView) findViewById(R.id.dialog_des_tv);

        leftButton = (Button) findViewById(R.id.dialog_button1);
        rightButton = (Button) findViewById(R.id.dialog_button2);
    }

    /**
     * Type 8 matches the ApkItem branch in start2; every other type is bound as residual files.
     */
    private boolean isApkJunk() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return junkType == 8;
    }

    public void bindContent() {
        if (isApkJunk()) {
            bindApkView();
        } else {
            bindResidualView();
        }
    }

    /**
     * Starts from the bundled default icon and replaces it with the icon of the installed package
     * named by packageName. If that lookup throws, for example because the package is not
     * installed, the default is kept.
     */
    private void bindApkView() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.app_default_icon);
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                iconDrawable = packageManager.getApplicationIcon(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The small header shows this app's own name and launcher icon, not those of the package
        // the junk belongs to.
        appNameView.setText(R.string.app_name);
        appIconView.setImageResource(R.mipmap.ic_launcher);

        topImageView.setImageDrawable(iconDrawable);
        subtitleView.setText(R.string.alicleaner_delete_installed_apk);
        // The formatted size and appName fill the two arguments of the tip string.
        String sizeString = FileUtils.Size.format(junkSize);
        String descString = getResources().getString(R.string.alicleaner_install_delete_apk_tip,
                appName, sizeString); 
        descriptionView.setText(descString);
    }

    void bindResidualView() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        appNameView.setText(R.string.app_name);
        appIconView.setImageResource(R.mipmap.ic_launcher);

        // Residual junk has no package icon to look up, so a fixed image is shown instead.
        topImageView.setImageResource(R.drawable.uninstall_residual_dialog_image);
        subtitleView.setText(R.string.alicleaner_delete_uninstalled_residual);
        String sizeString = FileUtils.Size.format(junkSize);
        String descString = getResources().getString(R.string.alicleaner_uninstall_delete_residual_tip,
                appName, sizeString);
        descriptionView.setText(descString);
    }

    void setButtonListeners() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                handleAction(false);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                handleAction(true);
            }
        });
    }

    /**
     * Logs handle_action as "1" for clean and "0" for dismiss. For clean, the item is copied into
     * a local before the thread starts, and the delete uses the application context, so it runs on
     * after finish() ends the activity.
     */
    private void handleAction(boolean isClean) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Map<String, String> arg = new HashMap<String, String>(1);
        arg.put("handle_action", isClean ? 
                String.valueOf(1) : String.valueOf(0));
        Statistics.onEvent("cleaner_uninstall_show_dialog_action", arg);

        if (isClean) {
            final JunkItem junk = this.junk;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    JunkCleaner cleaner = new JunkCleaner(getApplicationContext());
                    cleaner.deleteItem(junk);
                }
            }).start();
            finish();
        } else {
            finish();
        }
    }
}
