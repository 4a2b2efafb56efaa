/*
 * Dashboard panel that inflates its layout and shows device brand and model, storage, memory and
 * battery figures with progress bars, plus two privacy counters. Every constructor funnels into
 * initView, which looks up the child views, attaches click handlers and fills in values once.
 * onWindowFocusChanged refreshes the values each time focus returns. The storage, boost and
 * battery tiles open screens by ARouter path. The photo and video tiles open a vault tab, or start
 * lock creation from the hosting MainHomeActivity when ReportHelper is not ready.
 */
package com.alibaba.mobile.security.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.master.mediavault.activity.MediaVaultMainActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.activity.MainHomeActivity;
import com.alibaba.mobile.security.powersaver.manager.BatteryInfoManager;
import com.alibaba.mobile.security.util.StorageUtils;

public class SystemStatsView extends RelativeLayout {

  private static final String TAG = "SystemStatsView";

  /**
   * Request codes handed to LockCreateActivity.start by the photo (10002) and video (10003) tiles;
   * they differ so the host activity can tell which tile started password creation.
   */
  public static final int REQUEST_CREATE_PASSWORD_JUMP1 = 10002;
  public static final int REQUEST_CREATE_PASSWORD_JUMP2 = 10003;

  private TextView mPhoneName;
  private TextView mPhoneVersion;

  private View mStorageLayout;
  private TextView mStorageValue;
  private NumberProgressView mStorageLevelProgress;

  private View mBoostLayout;
  private TextView mBoostValue;
  private NumberProgressView mMemoryLevelProgress;

  private View mBatteryLayout;
  private TextView mBatteryValue;
  private NumberProgressView mBatteryLevelProgress;

  private View mPrivacyPhotoLayout;
  private TextView mPrivacyPhotoNum;

  private View mPrivacyVideoLayout;
  private TextView mPrivacyVideoNum;

  private ClipDrawable clipDrawable;

  /**
   * Starts at 100 but is overwritten from BatteryInfoManager in the first updateView call made by
   * the constructor.
   */
  int mBatteryLevel = 100;

  public SystemStatsView(Context context) {
    super(context);
    initView(context);
  }

  public SystemStatsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public SystemStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public SystemStatsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(Context context) {
    // inflate attaches the layout's children to this view, so the findViewById lookups below
    // search them.
    inflate(context, R.layout.cu, this);

    mPhoneName = (TextView) findViewById(R.id.nl);
    mPhoneVersion = (TextView) findViewById(R.id.nm);

    mStorageLayout = findViewById(R.id.nn);
    mStorageValue = (TextView) findViewById(R.id.nq);
    mStorageLevelProgress = (NumberProgressView) findViewById(R.id.nr);
    mStorageLayout.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/clean/activity_clean").navigation();
        }
    });


    mBoostLayout = findViewById(R.id.ns);
    mBoostValue = (TextView) findViewById(R.id.nu);
    mMemoryLevelProgress = (NumberProgressView) findViewById(R.id.nv);
    mBoostLayout.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/clean/activity_boost").navigation();
        }
    });


    mBatteryLayout = findViewById(R.id.nw);
    mBatteryValue = (TextView) findViewById(R.id.nz);
    mBatteryLevelProgress = (NumberProgressView) findViewById(R.id.o0);
    mBatteryLayout.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/powersaver/activity_powermain").navigation();
        }
    });
    mPrivacyPhotoLayout = findViewById(R.id.o2);
    mPrivacyPhotoNum = (TextView) findViewById(R.id.o4);
    mPrivacyPhotoLayout.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // Ready: open vault tab 0. Not ready: mark the vault's first entry and start password
        // creation with request code 10002.
        if (ReportHelper.isReady()) {
          StorageUtils.openVaultTab(0);
        } else {
          MediaVaultMainActivity.saveFirstEnter(true);
          Context context = v.getContext();
          // The cast requires the view to live inside MainHomeActivity; any other host context
          // throws ClassCastException.
          LockCreateActivity.start((MainHomeActivity) context, 4, true,
              REQUEST_CREATE_PASSWORD_JUMP1, null);
        }
      }
    });
    mPrivacyVideoLayout = findViewById(R.id.o7);
    mPrivacyVideoNum = (TextView) findViewById(R.id.o9);
    mPrivacyVideoLayout.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (ReportHelper.isReady()) {
          // Same flow as the photo tile but with tab 1 and request code 10003.
          StorageUtils.openVaultTab(1);
        } else {
          MediaVaultMainActivity.saveFirstEnter(true);
          Context context = v.getContext();
          LockCreateActivity.start((MainHomeActivity) context, 4, true,
              REQUEST_CREATE_PASSWORD_JUMP2, null);

        }
      }
    });
    updateView();
  }

  private void updateView() {
    mPhoneName.setText(Build.BRAND);
    mPhoneVersion.setText(Build.MODEL);

    String mTotalSizeStr = StorageUtils.getTotalStorageText();
    String mFreeSizeStr = StorageUtils.getFreeSizeText();

    // Shows free over total, for example 12GB/64GB when the helpers return 12 and 64.
    mStorageValue.setText(mFreeSizeStr + "GB/" + mTotalSizeStr + "GB");

    String mTotalMemoryStr = StorageUtils.getInternalSizeText();
    String useMemory = StorageUtils.getUsedSizeText();

    // Unlike storage, memory shows used over total.
    mBoostValue.setText(useMemory + "GB/" + mTotalMemoryStr + "GB");

    mBatteryLevel = BatteryInfoManager.getInstance().getBatteryStatus().getVolume();
    // A volume of 80 shows as 80% and sets the battery bar to 80 below.
    mBatteryValue.setText(mBatteryLevel + "%");

    mPrivacyPhotoNum.setText(StorageUtils.getVirusCount() + "");
    mPrivacyVideoNum.setText(StorageUtils.getThreatCount() + "");

    // The storage bar tracks the free share, while the memory bar tracks the used share.
    mStorageLevelProgress.setProgress(StorageUtils.getFreePercent());

    StorageUtils.getUsedPercent();
    mMemoryLevelProgress.setProgress(StorageUtils.getUsedPercent());

    mBatteryLevelProgress.setProgress(mBatteryLevel);
  }

  @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Refreshing only on gaining focus updates the figures when the user returns from a cleaning,
    // boost or power screen.
    if (hasWindowFocus) {
      updateView();
    }
  }
}
