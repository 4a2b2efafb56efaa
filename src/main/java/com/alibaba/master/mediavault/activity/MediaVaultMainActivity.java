/*
 * Hosts the vault's hidden photos and videos as two pager tabs. Each tab is a display fragment
 * that receives a media type: 3 for the photos page at index 0, 4 for the videos page at index 1.
 * currentIndex and currentMediaType follow the selected page and decide which fragment gets edit
 * mode, select-all and title updates. Fragments call back through the host methods
 * updateSelectionState and getCurrentMediaType. On creation it records a first-enter flag,
 * requests storage access if needed and passes permission results on to every tab.
 */
package com.alibaba.master.mediavault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.fragment.MediaVaultDisplayFragment;
import com.alibaba.master.mediavault.view.MediaVaultHost;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.alibaba.mobile.security.libui.widget.TabLayout;
import com.alibaba.mobile.security.libui.widget.TitledFragmentPagerAdapter;
import com.alibaba.permission.util.PermissionUtils;

/**
 * 照片、视频隔离列表
 *
 */
@Route(path = "/mediavault/activity_vault_main")
public class MediaVaultMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,MediaVaultHost {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CommonTitleBar titleBar;

    private TitledFragmentPagerAdapter pagerAdapter;
    /**
     * Enters edit mode; updateSelectionState hides it while items are selected or when the page is
     * empty.
     */
    private TextView selectButton;
    /**
     * 当前的媒体类型
     */
    private int currentMediaType = 3;
    /**
     * 当前是否处于编辑状态
     */
    private boolean editMode = false;
    /**
     * 当前显示的页面下标
     */
    private int currentIndex = 0;
    /**
     * Toggles select-all on the fragment at currentIndex only.
     */
    private CheckableIconTextView checkAllView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_vault_main);
        initViews(savedInstanceState);
        // Writes true on every creation, not only the first.
        saveFirstEnter(true);
        // Only write access is checked, but read and write are requested together under
        // REQUEST_CODE_STORAGE_PERMISSION.
        if(!PermissionUtils.hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MediaVaultDisplayFragment.REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Every page fragment receives the result whatever the request code; the cast assumes
            // each page is a display fragment, and any failure is printed.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                MediaVaultDisplayFragment displayFragment = (MediaVaultDisplayFragment) pagerAdapter.getFragment(i);
                displayFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(Bundle bundle) {
        tabLayout = (TabLayout) findViewById(R.id.tl_media_vault_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
        selectButton = (TextView) findViewById(R.id.tv_select);
        checkAllView = (CheckableIconTextView) findViewById(R.id.safebox_check_all);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action leaves edit mode first and finishes only when edit mode is
                // already off.
                if (editMode) {
                    setEditMode(false);
                } else {
                    finish();
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);

                if (currentMediaType == 3) {
                    Statistics.onEvent("vault_photos_select_click");
                } else if (currentMediaType == 4) {
                    Statistics.onEvent("vault_videos_select_click");
                }
            }
        });


        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's new state is passed on, so the fragment gets the state after the
                // toggle.
                checkAllView.setChecked(!checkAllView.isChecked());
                MediaVaultDisplayFragment fragment = (MediaVaultDisplayFragment) pagerAdapter.getFragment(currentIndex);

                Logger2.e("MediaVaultMainActivity", "fragment =" + fragment + " currentIndex=" + currentIndex);

                fragment.handleSelectAll(checkAllView.isChecked());
            }
        });
        pagerAdapter = new TitledFragmentPagerAdapter(getFragmentManager());
        Bundle photoParams = new Bundle();
        photoParams.putInt("mediaType", 3);
        Bundle videoParams = new Bundle();
        videoParams.putInt("mediaType", 4);
        // Pages are added photos first, then videos; onPageSelected depends on this order (0 → 3,
        // 1 → 4). Once the activity is recreated, addRestoredFragment also receives the pager's
        // view id.
        if (bundle == null) {
            pagerAdapter.addFragment(getString(R.string.photos), MediaVaultDisplayFragment.newInstance(photoParams));
            pagerAdapter.addFragment(getString(R.string.videos), MediaVaultDisplayFragment.newInstance(videoParams));
        } else {
            pagerAdapter.addRestoredFragment(getString(R.string.photos), MediaVaultDisplayFragment.newInstance(photoParams), viewPager.getId());
            pagerAdapter.addRestoredFragment(getString(R.string.videos), MediaVaultDisplayFragment.newInstance(videoParams), viewPager.getId());
        }
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        titleBar.setTitle(getString(R.string.photo_vault));
        // Initial tab from the index extra, default 0. For 0 the field defaults already match page
        // 0; for another page, the page listener added above updates currentIndex and
        // currentMediaType.
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
        Logger2.log("MediaVaultMainActivity", "initData:" + index);

    }

    @Override
    public void updateSelectionState(boolean hasSelectedItems) {
        // Totals come from the current page's fragment: with 2 of 10 photos selected, the title is
        // selected_photo formatted with 2 and 10; with none, it is the plain vault title.
        MediaVaultDisplayFragment fragment = (MediaVaultDisplayFragment) pagerAdapter.getFragment(currentIndex);
        int total = fragment.getTotalSize();
        int selected = fragment.getSelectedSize();
        if (currentMediaType == 3) {
            if (selected == 0) {
                titleBar.setTitle(getString(R.string.photo_vault));
            } else {
                titleBar.setTitle(StringUtils.safeFormat(String.valueOf(getString(R.string.selected_photo)), selected, total));
            }
        } else if (currentMediaType == 4) {
            if (selected == 0) {
                titleBar.setTitle(getString(R.string.video_vault));
            } else {
                titleBar.setTitle(StringUtils.safeFormat(String.valueOf(getString(R.string.selected_video)), selected, total));
            }
        }
        // The left icon becomes a close icon while a selection exists and the back icon otherwise.
        titleBar.setLeftTextIcon(hasSelectedItems ? getString(R.string.icon_close) : getString(R.string.icon_back));
        // Check-all shows only with a selection on a non-empty page and is ticked only when every
        // item is selected; the select button shows only with no selection and at least one item.
        checkAllView.setVisibility(hasSelectedItems && total > 0 ? View.VISIBLE : View.GONE);
        if (!hasSelectedItems) {
            checkAllView.setChecked(false);
        } else {
            checkAllView.setChecked(total == selected && total > 0);
        }
        selectButton.setVisibility(hasSelectedItems || total <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getCurrentMediaType() {
        return currentMediaType;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 or 1 leaves currentMediaType unchanged. A page switch resets
        // the selection UI and exits edit mode for the newly shown fragment.
        currentIndex = position;
        switch (position) {
            case 0:
                currentMediaType = 3;
                updateSelectionState(false);
                setEditMode(false);
                break;
            case 1:
                currentMediaType = 4;
                updateSelectionState(false);
                setEditMode(false);
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected boolean isLockAtForeground(Intent foreground) {
        return true;
    }

    public void setEditMode(boolean editMode) {
        MediaVaultDisplayFragment fragment = (MediaVaultDisplayFragment) pagerAdapter.getFragment(currentIndex);
        // The fragment can be null, but the activity's editMode flag is still updated.
        if (fragment != null) {
            fragment.setEditMode(editMode);
        }
        this.editMode = editMode;
    }

   /**
    * Static and based on the application context, so it does not need this activity; any failure
    * writing the default preferences is dropped silently.
    */
   public static void saveFirstEnter(boolean enter) {
            try {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit();
                editor.putBoolean("mv_first_enter", enter).apply();
            } catch (Exception e) {
            }
    }
    
}
