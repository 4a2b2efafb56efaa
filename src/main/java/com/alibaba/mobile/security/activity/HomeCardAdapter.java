/*
 * Builds the home screen as a fixed sequence of card views. The constructor picks one of two type
 * arrays, getItemViewType reads each position from it, and onCreateViewHolder inflates the card
 * for that type, keeping references to the main, header and app-lock holders as they are made.
 * Each holder fills its content and click routes in its own constructor, so binding does nothing.
 * The host later calls refreshCards, setBoostEnabled and the guide-arrow methods; these reach only
 * holders that already exist. The main card measures the reclaimable cache size on a pool thread
 * and posts the text back to the main thread.
 */
package com.alibaba.mobile.security.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.master.mediavault.activity.MediaVaultMainActivity;
import com.alibaba.mobile.applock.app.activity.AppListActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.callrecorder.provider.RecordDao;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.common.util.ThreadPoolUtils;
import com.alibaba.mobile.security.drawable.CurveDrawable;
import com.alibaba.mobile.security.fragment.MainHomeSystemInfoPageFragment;
import com.alibaba.mobile.security.libui.util.StatusBarUtils;
import com.alibaba.mobile.security.libui.widget.ContentRecyclerView;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.alibaba.mobile.security.powersaver.manager.BatteryInfoManager;
import com.alibaba.mobile.security.util.StorageUtils;
import com.pnf.dex2jar0;

import java.util.Calendar;
import java.util.HashMap;

public class HomeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type codes stored in viewTypes. The value 0 is not listed here; it falls to the default
     * branch of onCreateViewHolder and becomes a spacer between cards.
     */
    private static final int CARD_BOOST_CLEAN = 1;
    private static final int CARD_APP_LOCK = 2;
    private static final int CARD_HEADER = -1;
    private static final int CARD_INSTALLDAYS = -2;
    private static final int CARD_POWER_SAVER = 5;
    private static final int CARD_VAULT_ENTRY = 3;
    /**
     * Set when the matching holder is created in onCreateViewHolder and null until then, which is
     * why every forwarding method checks it first.
     */
    private MainCardViewHolder mainCard;
    private ContentRecyclerView contentView;
    private HeaderViewHolder headerHolder;
    private AppLockViewHolder applockHolder;

    /**
     * Main card holding the boost, clean, antivirus and recorder entries, two count badges, a
     * recorder hint icon and a bouncing arrow that scrolls the list.
     */
    public static class MainCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * The boost state is shared between the main thread and the pool task and is only read or
         * written under this holder's monitor. loadingBoost marks a scan in flight, boostEnabled
         * gates showing a size, and cachedBoostSize holds the last positive result, with 0 meaning
         * none.
         */
        private boolean loadingBoost = false;
        private boolean boostEnabled = true;

        private long cachedBoostSize;
        /**
         * Carries the scan result from the pool thread back to the UI thread, because boostText
         * may only be changed there.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private VirusScanPrefs scanner;

        private TextView boostText;
        private TextView cleanText;
        private TextView antivirusText;
        private TextView recorderText;

        private TextView antivirusBadge;
        private TextView recorderBadge;

        private ImageView recorderIcon;

        private ImageView guideArrow;
        private ContentRecyclerView recyclerView;
        private TranslateAnimation arrowAnimation;

        /**
         * Looks up every view and attaches its navigation click, then sets up the arrow animation
         * without starting it. Last, it fills the boost text and both badges once from the current
         * state.
         */
        public MainCardViewHolder(View view, ContentRecyclerView rcView) {
            super(view);
            recyclerView = rcView;
            scanner = new VirusScanPrefs(AppContext.getContext());

            boostText = (TextView) view.findViewById(R.id.oo);
            boostText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    ARouter.getInstance()
                            .build("/clean/activity_boost")
                            .navigation();
                    // The status param is 1 when CleanerUtil.isCleanMemoryRecent() is true at
                    // click time, else 0.
                    Statistics.onEvent("main_click_booster_entry", "status", CleanerUtil.isCleanMemoryRecent()? 1 : 0);
                }
            });

            cleanText = (TextView) view.findViewById(R.id.op);
            cleanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    ARouter.getInstance()
                            .build("/clean/activity_clean")
                            .navigation();
                    // The status param is 1 when CleanerUtil.isCheckUpdateRecent() is true at
                    // click time, else 0.
                    Statistics.onEvent("main_click_clean_entry", "status", CleanerUtil.isCheckUpdateRecent()? 1 : 0);
                }
            });

            antivirusText = (TextView) view.findViewById(R.id.or);
            antivirusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    // A fresh VirusScanPrefs is read at click time. When a cached result may be
                    // used, the result page opens directly; otherwise a new scan starts. Both
                    // events record which path was taken: 1 for cached, 0 for scan.
                    VirusScanPrefs scanner = new VirusScanPrefs(AppContext.getContext());
                    HashMap<String, String> valueMap = new HashMap<>();
                    if (scanner.shouldUseCachedScanResult()) {
                        valueMap.put("value", "1");
                        Statistics.onEvent("antivirus_page_open", valueMap);
                        ARouter.getInstance()
                                .build("/antivirus/virus_scan_result")
                                .withBoolean("virusNeedJumpResultOkPage", false)
                                .navigation();
                        Statistics.onEvent("main_click_antivirus_entry", "status", 1);
                    } else {
                        valueMap.put("value", "0");
                        Statistics.onEvent("antivirus_page_open", valueMap);
                        ARouter.getInstance()
                                .build("/antivirus/activity_scan")
                                .navigation();
                        Statistics.onEvent("main_click_antivirus_entry", "status", 0);
                    }
                }
            });

            recorderText = (TextView) view.findViewById(R.id.ot);
            recorderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    ARouter.getInstance()
                            .build("/module/callrecorder")
                            .navigation();
                    Statistics.onEvent("main_click_recorder_entry", "from", 0);
                }
            });

            antivirusBadge = (TextView) view.findViewById(R.id.os);
            recorderBadge = (TextView) view.findViewById(R.id.ou);

            recorderIcon = (ImageView) view.findViewById(R.id.ov);

            guideArrow = (ImageView) view.findViewById(R.id.ow);
            // The arrow rises by the R.dimen.i_ distance over 600 ms. REVERSE with INFINITE
            // repeats then bounces it down and up until it is cancelled. Only startGuideArrow
            // starts it.
            arrowAnimation = new TranslateAnimation(0f, 0f, 0f, -AppContext.getContext().getResources().getDimension(R.dimen.i_));
            arrowAnimation.setDuration(600);
            arrowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            arrowAnimation.setRepeatCount(Animation.INFINITE);
            arrowAnimation.setRepeatMode(Animation.REVERSE);
            guideArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recyclerView is the adapter's contentView, passed through at creation, and
                    // may be null.
                    if (recyclerView != null) {
                        recyclerView.scrollUp();
                    }
                    Statistics.onEvent("main_guide_arrow_click");
                }
            });

            // Initial fill. refreshBoost may queue a background size scan right away.
            refreshBoost();
            refreshAntivirus();
            refreshRecorder();
        }

        /**
         * Acts only while this animation is attached, so repeated calls do nothing. INVISIBLE
         * hides the arrow but keeps its layout space.
         */
        public void stopGuideArrow() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            if (guideArrow.getAnimation() == arrowAnimation) {
                arrowAnimation.cancel();
                guideArrow.clearAnimation();
                guideArrow.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Starts only if this animation is not already attached, so repeated calls don't restart
         * the bounce. The cancel and clear drop any other animation first.
         */
        public void startGuideArrow() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            if (guideArrow.getAnimation() != arrowAnimation) {
                arrowAnimation.cancel();
                guideArrow.clearAnimation();
                guideArrow.setVisibility(View.VISIBLE);
                guideArrow.startAnimation(arrowAnimation);
            }
        }

        /**
         * Holds the monitor across the flag change and the refresh, so a pool task cannot slip its
         * result in between. refreshBoost re-enters the same monitor, which Java allows.
         */
        public void setBoostEnabled(boolean enabled) {
            synchronized (this) {
                boostEnabled = enabled;
                refreshBoost();
            }
        }

        /**
         * Three outcomes, checked in order. If boost is disabled or memory was cleaned recently,
         * it shows the default text and drops the cache and the in-flight flag. If a positive size
         * is cached, it shows that size at once. Otherwise, unless a scan is already running, it
         * shows the default text and queues one scan. Example: once a scan stores 52428800 bytes,
         * the next call shows StringUtils.formatSize(52428800) without scanning again.
         */
        public void refreshBoost() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            synchronized (this) {
                if (!boostEnabled || CleanerUtil.isCleanMemoryRecent()) {
                    boostText.setText(R.string.gn);
                    cachedBoostSize = 0;
                    // Clearing loadingBoost makes a pending task see false and discard its result,
                    // so a late result does not land after this branch ran.
                    loadingBoost = false;
                    return;
                }

                if (cachedBoostSize > 0) {
                    String size = StringUtils.formatSize(cachedBoostSize);
                    // This event fires each time the cached size is shown, not once per scan.
                    Statistics.onEvent("before_clean_boost_value", "value", size);
                    boostText.setText(size);
                    return;
                }

                // The flag, set before execute under the lock, keeps a second scan from being
                // queued while one is in flight.
                if (!loadingBoost) {
                    boostText.setText(R.string.gn);
                    loadingBoost = true;
                    ThreadPoolUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            dex2jar0.b(dex2jar0.a() ? 1 : 0);
                            try {
                                // Runs outside the lock, so the size query does not block
                                // main-thread callers of refreshBoost.
                                final long cacheSize = CleanerUtil.getAppCacheSize();
                                synchronized (MainCardViewHolder.this) {
                                    // The result is accepted only if nothing cleared the flag
                                    // meanwhile. A size of 0, or boostEnabled false, leaves the
                                    // cache at 0 and the default text in place.
                                    if (loadingBoost) {
                                        loadingBoost = false;
                                        if (cacheSize > 0 && boostEnabled) {
                                            cachedBoostSize = cacheSize;
                                            // boostText belongs to the UI thread, so the text is
                                            // set through the main-looper handler.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                                                    boostText.setText(StringUtils.formatSize(cacheSize));
                                                }
                                            });
                                        } else {
                                            cachedBoostSize = 0;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // On any failure the flag is reset, so a later refreshBoost can
                                // queue a new scan. The text stays at the default.
                                e.printStackTrace();
                                synchronized (MainCardViewHolder.this) {
                                    loadingBoost = false;
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Badge rules: at 0 or below it is hidden with INVISIBLE, keeping its space. For 1 through
         * 99 it shows the number. Above 99 it shows the R.string.rg text, so 100 and 250 look the
         * same.
         */
        public void refreshAntivirus() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            int num = scanner.getNowVirusCount();
            if (num > 0) {
                antivirusBadge.setVisibility(View.VISIBLE);
                if (num > 99) {
                    antivirusBadge.setText(R.string.rg);
                } else {
                    antivirusBadge.setText(String.valueOf(num));
                }
            } else {
                antivirusBadge.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Unread recordings fill the badge with the same ranges as refreshAntivirus and hide the
         * icon. With none unread, the badge is GONE and the icon shows only when
         * RecordDao.hasRecords() is false.
         */
        public void refreshRecorder() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            int num = RecordDao.getUnreadCount();
            if (num > 0) {
                recorderBadge.setVisibility(View.VISIBLE);
                recorderIcon.setVisibility(View.GONE);
                if (num > 99) {
                    recorderBadge.setText(R.string.rg);
                } else {
                    recorderBadge.setText(String.valueOf(num));
                }
            } else {
                recorderBadge.setVisibility(View.GONE);
                if (RecordDao.hasRecords()) {
                    recorderIcon.setVisibility(View.GONE);
                } else {
                    recorderIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Picks the battery image once, at creation, from BatteryInfoManager.getVolume(): 22 or below
     * uses R.drawable.iw, above uses R.drawable.io. refreshCards does not update it.
     */
    public static class PowerSaverViewHolder extends RecyclerView.ViewHolder {

        private View powerEntry;
        private ImageView batteryIcon;

        public PowerSaverViewHolder(View itemView) {
            super(itemView);
            batteryIcon = (ImageView) itemView.findViewById(R.id.n3);
            if (BatteryInfoManager.getInstance().getVolume() <= 22) {
                batteryIcon.setImageResource(R.drawable.iw);
            } else {
                batteryIcon.setImageResource(R.drawable.io);
            }

            powerEntry = itemView.findViewById(R.id.n2);
            powerEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    ARouter.getInstance()
                            .build("/powersaver/activity_powermain")
                            .navigation();
                }
            });
        }
    }

    /**
     * Tapping hides lockIcon at once and opens AppListActivity. updateLockState, run at creation
     * and from refreshCards, shows the icon again unless the pref.applock.show preference is true.
     */
    public static class AppLockViewHolder extends RecyclerView.ViewHolder {

        private ImageView lockIcon;
        private View lockEntry;

        public AppLockViewHolder(final View itemView) {
            super(itemView);
            lockIcon = (ImageView) itemView.findViewById(R.id.mz);
            lockEntry = itemView.findViewById(R.id.mx);
            lockEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    lockIcon.setVisibility(View.GONE);
                    Intent intent = new Intent(itemView.getContext(), AppListActivity.class);
                    itemView.getContext().startActivity(intent);
                    Statistics.onEvent("main_click_applock_entry");
                }
            });
            updateLockState();
        }

        public void updateLockState() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            if (PrefsUtils.getBoolean("pref.applock.show", false)) {
                lockIcon.setVisibility(View.GONE);
            } else {
                lockIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the entry view gets a listener, which opens the voice-record main route. The icon and
     * text fields are looked up but not changed here.
     */
    public static class VaultEntryViewHolder extends RecyclerView.ViewHolder {

        private View vaultEntry;

        private ImageView vaultIcon;
        private TextView vaultTitle;
        private TextView vaultSubtitle;
        private IconTextView vaultIconText;

        public VaultEntryViewHolder(View itemView) {
            super(itemView);
            vaultEntry = itemView.findViewById(R.id.p2);

            vaultIcon = (ImageView) itemView.findViewById(R.id.p3);
            vaultTitle = (TextView) itemView.findViewById(R.id.p5);
            vaultSubtitle = (TextView) itemView.findViewById(R.id.p6);

            vaultIconText = (IconTextView) itemView.findViewById(R.id.p4);

            vaultEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    ARouter.getInstance()
                            .build("/record/activity_voice_record_main")
                            .navigation();
                    Statistics.onEvent("main_vault_entry_click");
                }
            });
        }
    }

    /**
     * Present only in the longer viewTypes array. On tap it opens the vault when
     * ReportHelper.isReady() is true. Otherwise it marks the vault's first entry and starts lock
     * creation with REQUEST_CREATE_PASSWORD, so the result returns to the host activity.
     */
    public static class VaultViewHolder extends RecyclerView.ViewHolder {

        private View vaultButton;

        public VaultViewHolder(View itemView) {
            super(itemView);

            vaultButton = itemView.findViewById(R.id.ox);

            vaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dex2jar0.b(dex2jar0.a() ? 1 : 0);
                    if (ReportHelper.isReady()) {
                        ARouter.getInstance()
                                .build("/mediavault/activity_vault_main")
                                .navigation();
                    } else {
                        MediaVaultMainActivity.saveFirstEnter(true);
                        // The cast requires the view's context to be a MainHomeActivity; any other
                        // context throws ClassCastException here.
                        LockCreateActivity.start((MainHomeActivity) v.getContext(), 4, true, MainHomeSystemInfoPageFragment.REQUEST_CREATE_PASSWORD, null);
                    }
                    Statistics.onEvent("main_vault_entry_click");
                }
            });
        }
    }

    /**
     * Shows the install-day count, formatted through R.string.m_ and computed once when the holder
     * is created.
     */
    public static class InstallDaysViewHolder extends RecyclerView.ViewHolder {

        private TextView dayCountText;

        public InstallDaysViewHolder(View itemView) {
            super(itemView);
            dayCountText = (TextView) itemView.findViewById(R.id.n7);
            dayCountText.setText(AppContext.getContext().getString(R.string.m_, getDaysSinceInstall()));
        }

        /**
         * Counts calendar days inclusively, so the install day is day 1. Example: installed
         * yesterday at 23:00 and now today at 08:00 gives daysBetween 1, plus 1, so 2. A clock set
         * before the install date, or any exception from the package lookup, yields 1.
         */
        private long getDaysSinceInstall() {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            PackageManager pkManager = AppContext.getContext().getPackageManager();
            try {
                long firstInstallTime = pkManager.getPackageInfo(AppContext.getContext().getPackageName(), 0).firstInstallTime;
                long nowTime = System.currentTimeMillis();
                long daysInstall = daysBetween(firstInstallTime, nowTime) + 1;
                if (daysInstall < 1) {
                    daysInstall = 1;
                }
                return daysInstall;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
            }
            return 1L;
        }

        /**
         * 去除时分秒
         *
         * @param smdate 开始时间
         * @param bdate  结束时间
         * @return 相差天数
         */
        private long daysBetween(long smdate, long bdate) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(smdate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(bdate);
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            long time1 = cal1.getTimeInMillis();
            long time2 = cal.getTimeInMillis();
            // Both times are moved to local midnight before subtracting, so the result counts date
            // changes rather than elapsed 24-hour spans. 1000 * 3600 * 24 is 86400000, which fits
            // in an int, and integer division drops any remainder.
            long between_days = (time1 - time2) / (1000 * 3600 * 24);
            return between_days;
        }
    }

    /**
     * An invisible spacer as the first item. Its height pushes the following cards down by nearly
     * a full screen, and INVISIBLE keeps its space while showing nothing.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerView;
        private LinearLayout headerContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
            headerContainer = (LinearLayout) itemView.findViewById(R.id.n6);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerContainer.getLayoutParams();
            // Height is the display height minus the status bar and three dimension resources.
            // Example: a 1920 px display with a 72 px status bar and dimensions of 150, 40 and 60
            // px gives 1920 - 72 - 150 - 40 - 60 = 1598 px.
            layoutParams.height = AppContext.getContext().getResources().getDisplayMetrics().heightPixels - StatusBarUtils.getStatusBarHeight(AppContext.getContext()) - AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.mj) - AppContext.getContext().getResources().getDimensionPixelOffset(R.dimen.i_) - AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.ib) - 0;
            headerContainer.setLayoutParams(layoutParams);
            headerView.setVisibility(View.INVISIBLE);
        }
    }

    ;
    /**
     * Type code of the card added when StorageUtils reports any virus or threat.
     */
    private static final int CARD_VAULT_OPERATE_GUIDE = 4;
    /**
     * Type code for each adapter position, fixed by the constructor. It sets both the item count
     * and the order of cards.
     */
    private int[] viewTypes;

    /**
     * Forwards to the main card. A call made before that card exists is dropped, and the holder's
     * own flag starts as true.
     */
    public void setBoostEnabled(boolean enabled) {
        if (mainCard != null) {
            mainCard.setBoostEnabled(enabled);
        }
    }

    /**
     * Chooses the card order once. When either count is positive, the vault guide card and a
     * spacer are inserted after the vault entry, giving 12 items instead of 10. The choice is not
     * recomputed later.
     */
    public HomeCardAdapter(ContentRecyclerView view) {
        contentView = view;
        boolean showVaultOperate = StorageUtils.getVirusCount() > 0 || StorageUtils.getThreatCount() > 0;
        if (showVaultOperate) {
            viewTypes = new int[]{CARD_HEADER, CARD_BOOST_CLEAN, 0, CARD_APP_LOCK, 0, CARD_VAULT_ENTRY, 0, CARD_VAULT_OPERATE_GUIDE, 0, CARD_POWER_SAVER, 0, CARD_INSTALLDAYS};
        } else {
            viewTypes = new int[]{CARD_HEADER, CARD_BOOST_CLEAN, 0, CARD_APP_LOCK, 0, CARD_VAULT_ENTRY, 0, CARD_POWER_SAVER, 0, CARD_INSTALLDAYS};
        }
    }

    /**
     * Creating a main, header or app-lock holder overwrites the stored reference, so the
     * forwarding methods act on the most recently created one.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        switch (viewType) {
            case CARD_BOOST_CLEAN:
                View mainCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cx, parent, false);
                mainCardView.setBackground(new CurveDrawable());
                mainCard = new MainCardViewHolder(mainCardView, contentView);
                return mainCard;
            case CARD_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cp, parent, false);

                headerHolder = new HeaderViewHolder(headerView);

                return headerHolder;
            case CARD_APP_LOCK:
                View appLockView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
                applockHolder = new AppLockViewHolder(appLockView);
                return applockHolder;
            case CARD_VAULT_ENTRY:
                View vaultEntryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cz, parent, false);
                VaultEntryViewHolder vaultEntry = new VaultEntryViewHolder(vaultEntryView);
                return vaultEntry;
            case CARD_VAULT_OPERATE_GUIDE:
                View vaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cy, parent, false);
                VaultViewHolder vaultViewHolder = new VaultViewHolder(vaultView);
                return vaultViewHolder;
            case CARD_POWER_SAVER:
                View powerSaverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cn, parent, false);
                PowerSaverViewHolder powerSaverViewHolder = new PowerSaverViewHolder(powerSaverView);
                return powerSaverViewHolder;
            case CARD_INSTALLDAYS:
                View installView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cq, parent, false);
                return new InstallDaysViewHolder(installView);
            default:
                // spacer between cards
                View spaceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.co, parent, false);
                return new RecyclerView.ViewHolder(spaceView) {
                };
        }
    }

    /**
     * Nothing to bind: each holder fills itself in its constructor and changes only through the
     * adapter's refresh and arrow methods.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return viewTypes == null ? 0 : viewTypes.length;
    }

    /**
     * RecyclerView passes positions 0 through getItemCount() - 1, so the index stays inside
     * viewTypes.
     */
    @Override
    public int getItemViewType(int position) {
        return viewTypes[position];
    }

    /**
     * Refreshes the main card's boost text and both badges, plus the app-lock icon. The
     * power-saver, vault and install-day cards keep what they showed at creation.
     */
    public void refreshCards() {
        if (mainCard != null) {
            mainCard.refreshBoost();
            mainCard.refreshAntivirus();
            mainCard.refreshRecorder();
        }
        if (applockHolder != null) {
            applockHolder.updateLockState();
        }
    }

    /**
     * Both arrow methods do nothing until the main card is created, so a call made before then has
     * no effect.
     */
    public void showGuideArrow() {
        if (mainCard != null) {
            mainCard.startGuideArrow();
        }

    }

    public void hideGuideArrow() {
        if (mainCard != null) {
            mainCard.stopGuideArrow();
        }
    }
}
