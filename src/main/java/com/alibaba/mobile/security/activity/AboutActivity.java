/*
 * Builds the About screen. onCreate inflates the layout and wires a title-bar back button, a
 * hidden tap counter, the version label, a row that opens a web page through the ARouter route
 * "/main/web", and a share row. On every sixth tap of the counter view, a long toast shows build
 * details gathered from DeviceConfig and ChannelUtils, and the counter is reset.
 */
package com.alibaba.mobile.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.common.config.DeviceConfig;
import com.alibaba.mobile.security.common.util.ChannelUtils;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.util.DialogUtil;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.pnf.dex2jar0;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    /**
     * Taps on view R.id.dh. Because it is reset when it reaches six, it stays between 0 and 5
     * between taps.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        setupViews();
    }

    private void setupViews() {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.dg);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.dh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                clickCount++;
                // Example: taps 1 to 5 do nothing. Tap 6 gives 6 % 6 == 0, which shows the info
                // and resets the count, so the next toast needs six more taps.
                if (clickCount % 6 == 0) {
                    showBuildInfo();
                    clickCount = 0;
                }
            }
        });
        TextView appVerView = (TextView) findViewById(R.id.di);
        appVerView.setText(DeviceConfig.getAppVersionName(this));
        findViewById(R.id.dj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                // The page URL comes from a string resource and is passed to the /main/web route
                // as the "url" string extra.
                ARouter.getInstance().build("/main/web")
                        .withString("url",getString(R.string.td))
                        .navigation();
            }
        });
        findViewById(R.id.dk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dex2jar0.mark(dex2jar0.check() ? 1 : 0);
                // The share text is a format string resource filled with a Play Store details link
                // built from the running package name, so the link follows the package the app is
                // installed under.
                DialogUtil.showShare(AboutActivity.this, getString(R.string.pi),
                        getString(R.string.ph),
                        String.format(getString(R.string.pf),
                                "https://play.google.com/store/apps/details?id=" + getPackageName()));
            }
        });
    }

    /**
     * The build number, debug flag and build type are fixed text in the message, while the version
     * code, environment and channel are read on each call.
     */
    private void showBuildInfo() {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        Toast.makeText(this, "Version Code:" + DeviceConfig.getAppVersionCode(this)
                        + " Build Number:3267488"
                        + " Debug:false"
                        + " BuildType:release"
                        + " EnvCode:" + DeviceConfig.getEnvironment()
                        + " Channel:" + ChannelUtils.getChannel(this)
                , Toast.LENGTH_LONG).show();
    }
}
