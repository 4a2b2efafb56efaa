/*
 * Shows the result of a clean. start packs the freed RAM and storage byte counts, and the free
 * amounts measured before the clean, into the Intent; onCreate reads them back into four fields
 * and calls showResult. showResult picks between a nothing-freed layout and a freed-size layout,
 * decides whether the rating prompt and the music equivalence line appear, then calls
 * updateUsageViews and records a statistics event. updateUsageViews turns the byte counts into
 * used-space percentages, writes the text and secondary progress, stores the expected free storage
 * in CleanerPrefs, and animates both bars over two seconds. The rating animation starts when that
 * animation ends.
 */
package com.ali.money.shield.AliCleaner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.alicleanerlib.utils.LogTagUtils;
import com.ali.money.shield.alicleanerlib.utils.SystemStats;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.ConditionChecker;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.PackageUtils;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.alibaba.mobile.security.libui.widget.RateView;

import java.util.HashMap;

public class OptimizedActivity extends BaseActivity {
    private static final String TAG = LogTagUtils.getTag(OptimizedActivity.class);

    /**
     * Freed bytes stay 0 when the extra is absent; a RAM plus storage sum of 0 or less selects the
     * nothing-freed layout in showResult.
     */
    private long mClearedRamSize = 0;// 清除内存的大小
    private long mClearedStorageSize = 0;// 清除的SD卡的大小
    /**
     * Free bytes measured before the clean. updateUsageViews overwrites a value of 0 or less with
     * the current free amount.
     */
    private long mOptiBeforeAvailRam = 0;// 优化之前可用内存的大小
    private long mOptiBeforeAvailStorage = 0;// 优化之前可用存储空间的大小

    private TextView mExcellentView;// 当垃圾值为0时，提示你的手机本身很干净
    private TextView mTotalSizeView;// 释放容量
    private TextView mTotalSizeUnitView; // 单位
    private TextView mDescView;// 描述 释放xxxMB存储空间
    private TextView mRamLiftNumView;// 内存释放百分比数值
    private TextView mRamPercentView;// 内存使用情况
    private ProgressBar mRamProgressBar;
    private TextView mStorageLiftNumView;
    private TextView mStoragePercentView;
    private ProgressBar mStorageProgressBar;
    private RateView mRateView;
    private TextView mRateUsView;
    private View mMusicLayout;
    private TextView mEqualMusicView;

    /**
     * Packs the freed amounts and the free amounts before the clean, all in bytes, under the keys
     * onCreate reads back; the caller's context starts the activity with no extra flags.
     */
    public static void start(Context context, long memorySize, long storageSize, long beforeAvailableMemory, long beforeAvailableStorage) {
        Intent intent = new Intent(context, OptimizedActivity.class);
        intent.putExtra("KEY_OPTIMIZE_RAM", memorySize);
        intent.putExtra("KEY_OPTIMIZE_STORAGE", storageSize);
        intent.putExtra("KEY_OPTIMIZE_BEFORE_AVAIL_RAM", beforeAvailableMemory);
        intent.putExtra("KEY_OPTIMIZE_BEFORE_AVAIL_STORAGE", beforeAvailableStorage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cleaner_optimized_activity);

        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.common_title);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mExcellentView = (TextView) findViewById(R.id.tv_opti_excellent);
        mTotalSizeView = (TextView) findViewById(R.id.tv_opti_total_size);
        mTotalSizeUnitView = (TextView) findViewById(R.id.tv_opti_total_size_unit);
        mDescView = (TextView) findViewById(R.id.tv_opti_desc);

        mRamLiftNumView = (TextView) findViewById(R.id.tv_opti_ram_lift_num);
        mRamPercentView = (TextView) findViewById(R.id.tv_opti_ram_percent);
        mRamProgressBar = (ProgressBar) findViewById(R.id.pb_opti_ram_progress);

        mStorageLiftNumView = (TextView) findViewById(R.id.tv_opti_storage_lift_num);
        mStoragePercentView = (TextView) findViewById(R.id.tv_opti_storage_percent);
        mStorageProgressBar = (ProgressBar) findViewById(R.id.pb_opti_storage_progress);

        mRateView = (RateView) findViewById(R.id.rate_view);
        mRateUsView = (TextView) findViewById(R.id.tv_opti_rate_us);

        mMusicLayout = findViewById(R.id.layout_clean_music);
        mEqualMusicView = (TextView) findViewById(R.id.tv_opti_equal_music);

        // A missing extra reads as 0, which showResult treats as nothing freed and
        // updateUsageViews treats as an unknown before-state.
        Intent intent = getIntent();
        if (null != intent) {
            mClearedRamSize = intent.getLongExtra("KEY_OPTIMIZE_RAM", 0);
            mClearedStorageSize = intent.getLongExtra("KEY_OPTIMIZE_STORAGE", 0);
            mOptiBeforeAvailRam = intent.getLongExtra("KEY_OPTIMIZE_BEFORE_AVAIL_RAM", 0);
            mOptiBeforeAvailStorage = intent.getLongExtra("KEY_OPTIMIZE_BEFORE_AVAIL_STORAGE", 0);
        }

        Logger2.log(TAG, "mClearMemorySize=" + FileSizeFormatter.formatSize(getApplicationContext(), mClearedRamSize) //
                + ",mClearStorageSize=" + FileSizeFormatter.formatSize(getApplicationContext(), mClearedStorageSize) //
                + ",mOptiBeforeAvailRam=" + FileSizeFormatter.formatSize(getApplicationContext(), mOptiBeforeAvailRam) //
                + ",mOptiBeforeAvailStorage="
                + FileSizeFormatter.formatSize(getApplicationContext(), mOptiBeforeAvailStorage));

        // Any exception while filling the views is printed and swallowed, so the activity stays
        // open with whatever views were already set.
        try {
            showResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResult() {
        // The sum of freed RAM and storage decides the layout; for example, 0 RAM and 0 storage
        // shows the excellent message and hides both lift percentages.
        final long totalCleanSize = mClearedRamSize + mClearedStorageSize;
        if (totalCleanSize <= 0) {
            mExcellentView.setVisibility(View.VISIBLE);
            mTotalSizeView.setVisibility(View.GONE);
            mTotalSizeUnitView.setVisibility(View.GONE);
            mDescView.setText(R.string.alicleaner_opti_excellent_desc);

            mRamLiftNumView.setVisibility(View.INVISIBLE);
            mStorageLiftNumView.setVisibility(View.INVISIBLE);

            // In the nothing-freed case the rate prompt depends on the last stored cleaned storage
            // size (at least 200 MB), not on this clean. Its animation starts at once here,
            // because the end of the progress animation only starts it when storage was freed.
            if (new VirusScanPrefs(getApplicationContext()).shouldShowRate() && CleanerPrefs.getLastCleanedStorageSize() >= 200L * 1024 * 1024) {
                // Google play上存在才显示
                // 且符合条件
                if (PackageUtils.isGooglePlayInstalled() && ConditionChecker.isSatisfied(getApplicationContext())) {
                    mRateUsView.setVisibility(View.VISIBLE);
                    mRateView.setVisibility(View.VISIBLE);
                    mRateView.startAnim();
                    mRateView.setDataTrackerType(0);
                }
            }
        } else {
            mExcellentView.setVisibility(View.GONE);
            mTotalSizeView.setVisibility(View.VISIBLE);
            mTotalSizeView.setText(FileSizeFormatter.formatSizeValue(this, totalCleanSize));
            mTotalSizeUnitView.setVisibility(View.VISIBLE);
            mTotalSizeUnitView.setText(FileSizeFormatter.formatSizeUnit(this, totalCleanSize));

            mRamLiftNumView.setVisibility(View.VISIBLE);
            mStorageLiftNumView.setVisibility(View.VISIBLE);

            // The description names only the freed storage, while the large number above it also
            // includes freed RAM.
            mDescView.setText(getString(R.string.alicleaner_opti_free_desc, FileSizeFormatter.formatSize(this, mClearedStorageSize)));

            //Google play上存在才显示
            //且符合条件
            if(mClearedStorageSize >= 200L * 1024 * 1024
                    && new VirusScanPrefs(getApplicationContext()).shouldShowRate()
                    && PackageUtils.isGooglePlayInstalled() && ConditionChecker.isSatisfied(getApplicationContext())) {
                // Shown when this clean freed at least 200 MB of storage (200 × 1024 × 1024 bytes)
                // and the same rating conditions hold. The view is only made visible here; its
                // animation waits for the end of the progress animation.
                mRateUsView.setVisibility(View.VISIBLE);
                mRateView.setVisibility(View.VISIBLE);
                mRateView.setDataTrackerType(0);
            }

            // One equivalent song per full 3 MB of freed storage, truncated, so 10 MB gives 3.
            // Below 3 MB the music layout keeps the visibility it has in the layout file.
            if (mClearedStorageSize >= 3L * 1024 * 1024) {
                // 按每3MB折算
                int musicCount = (int) (mClearedStorageSize / (3L * 1024 * 1024));
                mMusicLayout.setVisibility(View.VISIBLE);
                mEqualMusicView.setText(getString(R.string.alicleaner_opti_lift, musicCount));
            }
        }

        // 更新 UsageViews
        updateUsageViews();

        HashMap<String, String> map = new HashMap<String, String>(1);
        // The cleaned key is 1 when nothing was freed and 0 when something was.
        map.put("cleaned", totalCleanSize <= 0 ? String.valueOf(1) : String.valueOf(0));
        Statistics.onEvent("cleaner_clean_result", map);
    }

    /**
     * 更新RAM和SD卡使用情况显示
     */
    private void updateUsageViews() {
        // A before-value of 0 or less means the caller gave none, so the current free amount is
        // read instead; the used-before figure then reflects the state after the clean.
        if (mOptiBeforeAvailRam <= 0) {
            // 如果优化前可用内存为0则实时获取
            mOptiBeforeAvailRam = SystemStats.getAvailableMemory(getApplicationContext());
        }
        if (mOptiBeforeAvailStorage <= 0) {
            // 如果优化前可用存储为0则实时获取
            mOptiBeforeAvailStorage = SystemStats.getStorageInfo(getApplicationContext()).availableBytes;
        }

        // 优化前已用内存百分比
        int memPercentFrom = 0;
        // 释放内存百分比
        int memPercentTo = 0;

        // 优化后已用内存百分比
        int memPercentBefore = 0;

        // RAM使用情况
        long totalRam = SystemStats.getTotalMemory();
        // The share of total RAM freed is truncated to an integer and clamped, and a small
        // non-zero amount shows as 1%. For example, 20 MB of 4096 MB gives 2000 / 4096 = 0, which
        // is raised to 1.
        memPercentTo = (int) (mClearedRamSize * 100 / totalRam);
        if (memPercentTo > 100) {
            memPercentTo = 100;
        } else if (memPercentTo <= 0) {
            memPercentTo = (mClearedRamSize > 0) ? 1 : 0;
        }

        mRamLiftNumView.setText(memPercentTo + "%");

        // Used RAM before the clean as a percent, clamped to 1..100. With 4096 MB total and 1024
        // MB free it is 3072 × 100 / 4096 = 75.
        memPercentFrom = (int) ((totalRam - mOptiBeforeAvailRam) * 100 / totalRam);
        if (memPercentFrom > 100) {
            memPercentFrom = 100;
        } else if (memPercentFrom <= 0) {
            memPercentFrom = 1;
        }

        // Used percentage after the clean, clamped to 0..100. Continuing the example with 410 MB
        // freed (10%), it is 75 - 10 = 65.
        memPercentBefore = memPercentFrom - memPercentTo;

        // 防止内存比负值
        if (memPercentBefore > 100) {
            memPercentBefore = 100;
        } else if (memPercentBefore <= 0) {
            memPercentBefore = 0;
        }
        // The secondary bar marks the before level, and the primary bar is later animated down
        // from it.
        mRamProgressBar.setSecondaryProgress(memPercentFrom);
        // The used-after byte figure is total minus free-before minus freed: the same subtraction
        // as the percentage, but in bytes.
        mRamPercentView.setText(getString(R.string.alicleaner_opti_percent, FileSizeFormatter.formatSize(this, totalRam - mOptiBeforeAvailRam - mClearedRamSize), FileSizeFormatter.formatSize(this, totalRam), memPercentBefore + "%"));

        // ROM/SD卡使用情况
        long totalStorage = SystemStats.getTotalStorageSize(getApplicationContext());

        // 优化前已用存储百分比
        int storagePercentFrom = 0;
        // 释放存储百分比
        int storagePercentTo = 0;

        // 优化后已用存储百分比
        int storagePercentBefore = 0;
        // With no positive total storage reading, both storage percentages stay 0, the lift text
        // is left unset, and the after value below becomes 1.
        if (totalStorage > 0) {
            storagePercentTo = (int) (mClearedStorageSize * 100 / totalStorage);
            if (storagePercentTo > 100) {
                storagePercentTo = 100;
            } else if (storagePercentTo <= 0) {
                storagePercentTo = (mClearedStorageSize > 0) ? 1 : 0;
            }
            mStorageLiftNumView.setText(storagePercentTo + "%");

            storagePercentFrom = (int) ((totalStorage - mOptiBeforeAvailStorage) * 100 / totalStorage);
            if (storagePercentFrom > 100) {
                storagePercentFrom = 100;
            } else if (storagePercentFrom <= 0) {
                storagePercentFrom = 1;
            }
        }
        // Unlike the RAM figure, the storage after-percentage is floored at 1, not 0.
        storagePercentBefore = storagePercentFrom - storagePercentTo;
        if (storagePercentBefore > 100) {
            storagePercentBefore = 100;
        } else if (storagePercentBefore <= 0) {
            storagePercentBefore = 1;
        }
        mStorageProgressBar.setSecondaryProgress(storagePercentFrom);
        mStoragePercentView.setText(getString(R.string.alicleaner_opti_percent, FileSizeFormatter.formatSize(this, totalStorage - mOptiBeforeAvailStorage - mClearedStorageSize), FileSizeFormatter.formatSize(this, totalStorage), storagePercentBefore + "%"));

        // Stores the expected free storage after this clean, which is free-before plus freed.
        CleanerPrefs.setLastCleanedAvailStorage(mOptiBeforeAvailStorage + mClearedStorageSize);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(2000);
        // Final copies of the computed percentages so the anonymous listener can read them.
        final int ramPercentFrom = memPercentFrom;
        final int ramPercentTo = memPercentTo;
        final int storagePercentFrom2 = storagePercentFrom;
        final int storagePercentTo2 = storagePercentTo;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // At val 0 each bar shows the before percentage, and at val 1 the before minus the
                // freed percentage; with 75 and 10 the RAM bar runs from 75 to 65.
                int ramPercent = (int) (ramPercentFrom - ramPercentTo * val);
                int storagePercent = (int) (storagePercentFrom2 - storagePercentTo2 * val);
                mRamProgressBar.setProgress(ramPercent);
                mStorageProgressBar.setProgress(storagePercent);
            }
        });
        valueAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onFinished(Animator animation) {
                // The rate view animation runs only if storage was freed, and it is seen only if
                // showResult made the view visible.
                if (mClearedStorageSize > 0) {
                    mRateView.startAnim();
                }
            }
        });
        valueAnimator.start();
    }

}
