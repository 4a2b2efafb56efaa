/*
 * Runs a user-chosen batch of apps through the system "force stop" flow one app at a time, under a
 * full-screen overlay. start inflates and shows the overlay. startBoost begins the loop, and
 * executeNextApp opens the Settings app-details screen for each app. Accessibility events relayed
 * by CleanerAccessibilityService are then matched to the details page or an alert dialog, so
 * handleEvent can click the force-stop button and then the confirm button. mBoostPlusStep records
 * which button is awaited, and a 5-second timeout on mHandler moves to the next app if no click
 * succeeds. start must run before startBoost, because every later step uses the views it inflates.
 */
package com.ali.money.shield.boost.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.ali.money.shield.AliCleaner.utils.ImageLoader;
import com.ali.money.shield.AliCleaner.utils.ImgUtils;
import com.ali.money.shield.alicleanerlib.app.AppInfo;
import com.ali.money.shield.boost.BoostResultActivity;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.alibaba.mobile.security.libui.widget.RoundProgressBar;
import com.bumptech.glide.request.RequestOptions;
import com.pnf.dex2jar0;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Single object that owns the overlay views, the app queue and the step state, and also receives
 * the events the accessibility service forwards.
 */
public class BoostPlusHelper implements CleanerAccessibilityService.CleanerListener {

    /**
     * Called from finishBoost before the result screen is opened.
     */
    public interface FinishCallback {
        void onFinished();
    }

    /**
     * Shared instance. The accessibility service registers it as a listener, and the UI drives it,
     * so both sides see the same state; it keeps the Activity passed to start.
     */
    @SuppressLint("StaticFieldLeak")
    private static BoostPlusHelper instance = null;
    /**
     * View ids tried first for the force-stop button: the Settings button id, then the generic
     * positive dialog button id.
     */
    private static final String[] FORCE_STOP_IDS;
    /**
     * Settings string resource names that findByResourceString resolves to the device's own label
     * text, which covers languages the literal list lacks.
     */
    private static final String[] FORCE_STOP_KEYS;
    /**
     * Literal force-stop labels in several languages, used only when the id and resource-name
     * lookups find nothing.
     */
    private static final String[] FORCE_STOP_TEXTS;
    /**
     * Confirm lookups run in the order ids, literal texts, platform ok/yes, then resource names;
     * this differs from the force-stop order.
     */
    private static final String[] CONFIRM_IDS;
    private static final String[] CONFIRM_KEYS;
    private static final String[] CONFIRM_TEXTS;

    static {
        FORCE_STOP_IDS = new String[] {
                "com.android.settings:id/force_stop_button",
                "android:id/button1"
        };

        FORCE_STOP_KEYS = new String[] {
                "force_stop",
                "common_force_stop",
                "finish_application"
        };
        FORCE_STOP_TEXTS = new String[] {
                "结束运行", "强行停止", "强制停止", "فرض الإيقاف", "Beenden erzwingen", "Forzar detención", "Forcer l'arrêt", "Termina", "強制停止", "Forçar parada", "Durmaya zorla"
        };

        CONFIRM_IDS = new String[] {
                "android:id/button1",
                "com.htc:id/button1"
        };
        CONFIRM_KEYS = new String[] {
                "dlg_ok"
        };
        CONFIRM_TEXTS = new String[] {
                "是",
                "ok",
                "确定",
                "موافق",
                "Aceptar",
                "Oke",
                "Tamam",
                "yes",
                "ОК",
                "Да",
                "Во ред",
                "\u0398\u0136",
                "\u200f\u0646\u0639\u0645",
                "Ja",
                "Sí",
                "Oui",
                "Ya",
                "Si",
                "はい",
                "Sim",
                "Evet",
                "예",
                "យល់ព្រម",
                "လုပ်မည်",
                "ใช่",
                "ඔව්",
                "ಹೌದು",
                "Bəli",
                "Da",
                "Ano",
                "Bai",
                "Já",
                "Ndiyo",
                "\u200f\u0628\u06d5\u06b5\u06ce",
                "Jā",
                "Taip",
                "Igen",
                "Ha",
                "Tak",
                "\u00c1no",
                "Kyllä",
                "Có",
                "Ναι",
                "Иә",
                "Так",
                "დიახ",
                "Այո",
                "\u200f\u0628\u0644\u0647",
                "አዎ",
                "ठीक छ",
                "होय",
                "हो",
                "हाँ",
                "হ্যাঁ",
                "ਹਾਂ",
                "હા",
                "ஆம்",
                "Oldu",
                "Onartu",
                "კარგი"
        };
    }

    private Activity mContext = null;

    private WindowManager mWindowManager = null;
    private View mRootView = null;
    private TextView mAppNameView = null;
    private ImageView mAppIconView = null;
    private ImageView mBoostingPlusView = null;
    private RoundProgressBar mProgressBarView = null;
    private IconTextView mStatusTextView = null;
    private FinishCallback mFinishCallback = null;
    private List<AppInfo> mPendingApps;
    /**
     * Created on the thread that first builds the singleton; it runs both the step timeout and the
     * delayed overlay removal.
     */
    private Handler mHandler = new Handler();
    /**
     * Only passed through to BoostResultActivity as the "boostSize" extra.
     */
    private long mBoostSize = 0;
    /**
     * Queue size when startBoost began; the fixed denominator for the progress computation.
     */
    private int mTotalNum = 0;
    /**
     * True from the first executeNextApp until finishBoost; accessibility events are ignored while
     * it is false.
     */
    private boolean mBoosting = false;
    /**
     * Button currently awaited: STEP_FORCE_STOP, STEP_CONFIRM or STEP_FINISH.
     */
    private int mBoostPlusStep = 0;
    private PackageManager pm;
    private CleanerAccessibilityService mService;
    /**
     * Source nodes that have already led to a click attempt; clickButton only adds to it.
     */
    private LinkedList<AccessibilityNodeInfo> mVisitedNodesInfos = new LinkedList<>();

    /**
     * Step timeout posted by executeStep. If an app's screens produce no successful click within 5
     * seconds, this advances to the next app or ends the run, so one app cannot stall the batch.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mPendingApps != null && mPendingApps.size() > 0) {
                executeNextApp();
            } else {
                finishBoost();
            }
        }
    };

    /**
     * Filled by getSettingsResources on its first successful lookup and reused afterwards.
     */
    private Resources mSettingsResources = null;

    private BoostPlusHelper() {
    }

    /**
     * Lazily creates the shared instance on first call; later calls return that same object.
     */
    public static BoostPlusHelper getInstance() {
        if (instance == null) {
            synchronized (BoostPlusHelper.class) {
                instance = new BoostPlusHelper();
            }
        }
        return instance;
    }

    @SuppressLint("InflateParams")
    public final void start(Activity context, List<AppInfo> pendingApps, long boostSize) {
        pm = context.getPackageManager();
        mContext = context;
        mPendingApps = pendingApps;
        mBoostSize = boostSize;

        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        mRootView = mContext.getLayoutInflater().inflate(
                R.layout.boost_plus_window, null);

        mAppNameView = (TextView) mRootView.findViewById(R.id.tv_app_name);
        mAppIconView = (ImageView) mRootView.findViewById(R.id.iv_app_icon);
        mBoostingPlusView = (ImageView) mRootView.findViewById(R.id.iv_boosting_plus);
        mProgressBarView = (RoundProgressBar) mRootView.findViewById(R.id.pb_boost_plus);
        mStatusTextView = (IconTextView) mRootView.findViewById(R.id.tv_boost_status);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Without overlay permission the window type falls back to TYPE_TOAST; otherwise
        // TYPE_SYSTEM_ALERT is used.
        if (!CleanerUtil.hasFloatWindowPermission()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE keeps key focus off the overlay, and KEEP_SCREEN_ON keeps the display
        // awake while Settings screens open beneath it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // If addView throws, the error is only logged and the run still works, just without the
        // overlay.
        try {
            mWindowManager.addView(mRootView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the batch. With an empty or null queue it goes straight to finishBoost; otherwise it
     * spins the icon and processes the first app.
     */
    public final void startBoost() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        if (mPendingApps != null && mPendingApps.size() > 0) {
            // Captured once here; executeNextApp divides by it, so it is never zero when that
            // division runs.
            mTotalNum = mPendingApps.size();

            mProgressBarView.setProgress(100);

            RotateAnimation animation = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // An infinite repeat count spins the icon until finishBoost clears the animation.
            animation.setRepeatCount(Animation.INFINITE); // 动画的重复次数
            animation.setDuration(1000); // 设置动画的时间
            mBoostingPlusView.startAnimation(animation);

            executeNextApp();

        } else {
            finishBoost();
        }
    }

    /**
     * Takes the head of the queue, shows its name and icon, updates progress, arms the force-stop
     * step and its timeout, and then opens that app's details screen.
     */
    private void executeNextApp() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        Logger2.debug("Boost.BoostPlusHelper", "executeNextApp...");
        mBoosting = true;

        // Callers check that the queue is non-empty before calling, so remove(0) always has an
        // element.
        AppInfo appInfo = mPendingApps.remove(0);
        String packageName = appInfo.packageName;
        String appName = "";
        // If the package is gone, appName stays empty; the run still continues with a blank name.
        try {
            appName = pm.getApplicationInfo(packageName, 0)
                    .loadLabel(pm).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAppNameView.setText(mContext.getString(
                R.string.boost_plus_killing_app, appName));

        // Icon is loaded from a package-name scheme URL with disk caching off, and the default
        // icon covers the loading, error and null cases.
        String show_url = ImgUtils.Scheme.PKGNAME.withScheme(packageName);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.drawable.app_default_icon)
                .error(R.drawable.app_default_icon)
                .fallback(R.drawable.app_default_icon);
        if (mAppIconView != null && mAppIconView.getContext() != null) {
            try {
                ImageLoader.getInstance().display(show_url, mAppIconView, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Share of apps still queued. With 4 apps, the first call leaves 3, so progress is 75 and
        // the bar shows 25; the last call leaves 0, so the bar shows 100.
        int progress = (int) (mPendingApps.size() * 100f / mTotalNum);
        mProgressBarView.setProgress(100 - progress);

        // The step is set before Settings opens, so the first details-page event is handled as the
        // force-stop step and the 5-second timeout is already armed.
        executeStep(STEP_FORCE_STOP);

        // The return value is ignored; if the details screen fails to open, the timeout advances
        // the run.
        forceStopApp(mContext, packageName);

    }


    /**
     * Step and action values are separate sets that share numbers: force stop is 1 in both,
     * confirm is 2 in both.
     */
    private static final int STEP_FORCE_STOP = 0x1;
    private static final int STEP_CONFIRM = 0x1 << 1;
    private static final int ACTION_FORCE_STOP = 0x1;
    /**
     * STEP_FINISH cancels the timeout and advances at once. Any other step re-arms a fresh
     * 5-second timeout, so each successful click restarts the wait.
     */
    private void executeStep(int step) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        Logger2.debug("Boost.BoostPlusHelper", "executeStep:" + step);
        mBoostPlusStep = step;
        if (STEP_FINISH == step) {
            mHandler.removeCallbacks(runnable);
            if (mPendingApps != null && mPendingApps.size() > 0) {
                executeNextApp();
            } else {
                finishBoost();
            }
        } else {
            //5秒后如果没动静，就执行下一项
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Ends the run: stops event handling, fills the bar, stops the spin, notifies the callback,
     * replaces the host activity with the result screen, and removes the overlay 800 ms later.
     */
    private void finishBoost() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        // Cleared first, so accessibility events that arrive during teardown are ignored.
        mBoosting = false;
        mProgressBarView.setProgress(100);
        mStatusTextView.setText(R.string.icon_safe);

        mBoostingPlusView.clearAnimation();

        if (mFinishCallback != null) mFinishCallback.onFinished();

        try {
            Intent intent = new Intent();
            intent.setClass(mContext, BoostResultActivity.class);
            intent.putExtra("boostSize", mBoostSize);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(intent);
            mContext.overridePendingTransition(0, 0);
            // The host Activity is finished, but mContext still refers to it until the next start.
            mContext.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The overlay stays up for 800 ms after the result screen is requested; a removeView
        // failure is only logged.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
                try {
                    mWindowManager.removeView(mRootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);

    }

    /**
     * Opens the system details screen for the package. NEW_TASK, NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list. Returns
     * true only if startActivity did not throw.
     */
    private boolean forceStopApp(Activity context, String packageName) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        boolean ret = false;
        Logger2.debug("Boost.BoostPlusHelper", "forceStopApp:" + packageName);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);

        try {
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public final void setCallback(FinishCallback callback) {
        mFinishCallback = callback;
    }

    @Override
    public void onServiceConnected2() {

    }

    @Override
    public void onAccessibilityEvent2(AccessibilityEvent event) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        Logger2.verbose("Boost.BoostPlusHelper", "onAccessibilityEvent:" +
                "mBoosting=" + mBoosting);
        if (mBoosting) {
            CharSequence eventPkgName = event.getPackageName();
            CharSequence eventClassName = event.getClassName();
            int eventType = event.getEventType();
            Logger2.verbose("Boost.BoostPlusHelper", "eventPkgName=" + eventPkgName
                    + ",eventClassName=" + eventClassName
                    + ",eventType=" + eventType
                    + ",mBoostPlusStep=" + mBoostPlusStep);

            if (AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED == eventType
                    || AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == eventType) {
                if (!TextUtils.isEmpty(eventClassName)
                        && !TextUtils.isEmpty(eventPkgName)) {
                    String className = eventClassName.toString();
                    if ("com.android.settings.applications.InstalledAppDetailsTop"
                            .equalsIgnoreCase(className)
                            || className.contains("InstalledAppDetailsTop")) {
                        // 应用详情页
                        handleEvent(event);

                    } else if ("android.app.AlertDialog".equalsIgnoreCase(className)
                            || "com.htc.widget.HtcAlertDialog".equalsIgnoreCase(className)
                            || "com.yulong.android.view.dialog.AlertDialog"
                            .equalsIgnoreCase(className)
                            || "com.htc.lib1.cc.widget.HtcAlertDialog"
                            .equalsIgnoreCase(className)
                            || className.toLowerCase().contains("alertdialog")) {
                        // 弹出提示框
                        handleEvent(event);

                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt2() {

    }

    @Override
    public boolean onUnbind2(Intent intent) {
        return false;
    }

    public void setService(CleanerAccessibilityService service) {
        mService = service;
    }

    /**
     * Advances force stop to confirm, and confirm to finish, only on CLICK_BUTTON_SUCCESS. Any
     * other result leaves the step unchanged, so a later event can retry until the timeout fires.
     */
    private void handleEvent(final AccessibilityEvent event) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        Logger2.verbose("Boost.BoostPlusHelper", "handleAccessibilityEvent mBoostPlusStep=" + mBoostPlusStep);
        switch (mBoostPlusStep) {
            case STEP_FORCE_STOP:
                final int forceStopStatus = clickButton(event.getSource(), ACTION_FORCE_STOP);
                Logger2.debug("Boost.BoostPlusHelper", "handleAccessibilityEvent forceStopStatus=" + forceStopStatus);

                if (forceStopStatus == CLICK_BUTTON_SUCCESS) {
                    executeStep(STEP_CONFIRM);
                }
                break;
            case STEP_CONFIRM:
                int confirmStatus = clickButton(event.getSource(), ACTION_CONFIRM);
                Logger2.debug("Boost.BoostPlusHelper", "handleAccessibilityEvent confirmStatus=" + confirmStatus);
                if (confirmStatus == CLICK_BUTTON_SUCCESS) {
                    executeStep(STEP_FINISH);
                }
                break;
        }
    }

    /**
     * CLICK_BUTTON_SUCCESS and STEP_FINISH both equal 3, but they are compared only within their
     * own set.
     */
    private static final int STEP_FINISH = 0x3;
    private static final int CLICK_BUTTON_FAILED = 0x1;
    private static final int CLICK_BUTTON_SUCCESS = 0x3;
    private static final int CLICK_BUTTON_NOT_ENABLED = 0x2;
    private static final int CLICK_BUTTON_VISITED = 0x4;
    private static final int ACTION_CONFIRM = 0x1 << 1;
    /**
     * Searches the event's source subtree with lookups chosen by the action, stopping at the first
     * hit. It returns FAILED for a null source or when nothing matches, and a miss is reported to
     * statistics. A hit is clicked only if it is enabled, and the found node is recycled in both
     * branches.
     */
    private int clickButton(AccessibilityNodeInfo source, int action) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        int result = CLICK_BUTTON_FAILED;
        if (null != source) {
            AccessibilityNodeInfo info = null;
            if (ACTION_FORCE_STOP == action) {
                info = findById(source, FORCE_STOP_IDS);

                if (null == info) {
                    info = findByResourceString(source, FORCE_STOP_KEYS);
                }

                if (null == info) {
                    info = findByText(source, FORCE_STOP_TEXTS);
                }

            } else if (ACTION_CONFIRM == action) {
                info = findById(source, CONFIRM_IDS);

                if (null == info) {
                    info = findByText(source, CONFIRM_TEXTS);
                }

                if (null == info) {
                    // Platform ok/yes strings come from the app's own context and are searched
                    // only when both are non-empty, ok first.
                    String ok = mContext.getString(android.R.string.ok);
                    String yes = mContext.getString(android.R.string.yes);
                    if (!TextUtils.isEmpty(ok) && !TextUtils.isEmpty(yes)) {
                        info = findByText(source, ok, yes);
                    }
                }

                if (null == info) {
                    info = findByResourceString(source, CONFIRM_KEYS);
                }
            }
            if (null == info) {
                reportNotFound(source);
                result = CLICK_BUTTON_FAILED;
            } else {
                // The visited check uses the event source, not the found button. A source seen
                // before returns VISITED without clicking, so handleEvent does not advance.
                if (mVisitedNodesInfos.contains(source)) {
                    // 已经点过
                    result = CLICK_BUTTON_VISITED;
                } else {
                    mVisitedNodesInfos.add(source);
                    if (info.isEnabled()) {
                        info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        info.recycle();
                        result = CLICK_BUTTON_SUCCESS;
                    } else {
                        info.recycle();
                        result = CLICK_BUTTON_NOT_ENABLED;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first node of the first id that matches anything, so the order of the ids array
     * is the priority order.
     */
    private AccessibilityNodeInfo findById(AccessibilityNodeInfo source, String... id) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        AccessibilityNodeInfo target = null;
        if (null != source && id.length > 0) {
            for (String tmpId : id) {
                List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId = source
                        .findAccessibilityNodeInfosByViewId(tmpId);
                if (null != findAccessibilityNodeInfosByViewId && !findAccessibilityNodeInfosByViewId.isEmpty()) {
                    target = findAccessibilityNodeInfosByViewId.get(0);
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Text search is a case-insensitive contains match, so a short label such as "ok" can match
     * any node whose text includes it; the first match of the first matching label wins.
     */
    private AccessibilityNodeInfo findByText(AccessibilityNodeInfo s, String... text) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        AccessibilityNodeInfo target = null;
        if (null != s && text.length > 0) {
            for (String tmpText : text) {
                List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText = s
                        .findAccessibilityNodeInfosByText(tmpText);
                if (null != findAccessibilityNodeInfosByText && !findAccessibilityNodeInfosByText.isEmpty()) {
                    target = findAccessibilityNodeInfosByText.get(0);
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Resolves each name to a string in the Settings package, skips names that resolve to id 0
     * (not defined there), and searches by the resolved text. The first match wins.
     */
    private AccessibilityNodeInfo findByResourceString(AccessibilityNodeInfo source,
                                                       String... key) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        AccessibilityNodeInfo target = null;
        if (null != source && null != key && key.length > 0) {
            Resources resources = getSettingsResources();
            if (null != resources) {
                for (String str : key) {
                    int resourceId = resources.getIdentifier(str, "string",
                            "com.android.settings");
                    if (resourceId != 0) {
                        // 通过settings文案查找
                        String text = resources.getString(resourceId);
                        List<AccessibilityNodeInfo> result = source
                                .findAccessibilityNodeInfosByText(text);
                        if (null != result && !result.isEmpty() && result.size() >= 1) {
                            target = result.get(0);
                            break;
                        }
                    }
                }
            }
        }
        return target;
    }

    /**
     * Builds a package context for Settings so its resources can be read. If the package is not
     * found, this returns null and the cache stays empty, so the next call tries again.
     */
    private Resources getSettingsResources() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        Resources res = null;
        if (null != mSettingsResources) {
            res = mSettingsResources;
        } else {
            Context settingsCtx = null;
            try {
                settingsCtx = mContext.createPackageContext(
                        "com.android.settings",
                        Context.CONTEXT_IGNORE_SECURITY
                                | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (null != settingsCtx) {
                mSettingsResources = settingsCtx.getResources();
                res = mSettingsResources;
            }
        }
        return res;
    }

    /**
     * Joins the text of the direct children only, one per line, into a 128-character initial
     * buffer. A child without text throws inside the try and is skipped. The result is sent as the
     * "node" value of the "boost_plus_not_found" event.
     */
    private void reportNotFound(AccessibilityNodeInfo source) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        if (null != source) {
            int childCount = source.getChildCount();
            StringBuilder stringBuilder = new StringBuilder(2 << 6);
            for (int i = 0; i < childCount; i++) {
                try {
                    stringBuilder.append(source.getChild(i).getText().toString());
                    stringBuilder.append("\n");
                } catch (Exception e) {
                    // ignore
                }
            }

            Map<String, String> map = new HashMap<>(0x1);
            map.put("node", stringBuilder.toString());
            Statistics.onEvent("boost_plus_not_found",
                    map);
        }
    }
}
