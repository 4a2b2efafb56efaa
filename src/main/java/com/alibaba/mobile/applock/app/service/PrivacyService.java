/*
 * Keeps the app-lock monitor running as a long-lived background service and turns its lock events
 * into lock screens, toasts, protect counts and statistics events. onCreate registers a
 * screen-state receiver, creates a main-thread Handler, marks itself as the running instance and
 * installs itself as the LockManager callback. onStartCommand then starts or stops monitoring
 * according to the intent's action and may post install or security-question notifications. Lock
 * events arrive in onLock and onConfirm, which either record a protect count or go through lockApp
 * to launch the lock activity. sInstance is the shared state that ensureRunning reads to avoid a
 * second start, and onDestroy undoes the registrations made in onCreate.
 */
package com.alibaba.mobile.applock.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.alibaba.mobile.applock.R;
import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.app.AppState;
import com.ali.babasecurity.appmonitor.b.LockCallback;
import com.ali.babasecurity.appmonitor.c.LockManager;
import com.alibaba.mobile.applock.app.activity.LockCompareActivity;
import com.alibaba.mobile.applock.app.activity.NewInstallPackageActivity;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.packages.PackageContainer;
import com.alibaba.mobile.applock.packages.PackageExtras;
import com.alibaba.mobile.applock.provider.schema.LockedAppTable;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.DeviceUtils;
import com.alibaba.mobile.applock.util.KeepAliveHelper;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.applock.util.ReportHelper;
import com.alibaba.mobile.applock.util.ToastUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

public class PrivacyService extends Service implements Handler.Callback, LockCallback {
    private static final String LOG_TAG = PrivacyService.class.getSimpleName();
    /**
     * Created in onCreate on the main looper with this service as its callback, so handleMessage
     * and the delayed install notification both run on the main thread.
     */
    private Handler handler = null;
    /**
     * Set at the end of onCreate; onStartCommand, handlePackage and onDestroy dereference it,
     * relying on the Service lifecycle running onCreate first.
     */
    private LockManager appMonitor;
    private ScreenReceiver screenReceiver = new ScreenReceiver();
    /**
     * Non-null from onCreate until onDestroy; ensureRunning treats a non-null value as proof that
     * the service is alive.
     */
    private static PrivacyService sInstance = null;
    private String systemInfo;
    private NotificationManager notificationManager;
    /**
     * Time of the last accepted recordProtectTimes call, shared by all packages, used for the 500
     * ms throttle.
     */
    private long lastProtectTime = 0;
    /**
     * Reused by every lockApp call; each put overwrites the previous package and device id, so the
     * map only ever holds those two keys.
     */
    private HashMap<String, String> reportParams = new HashMap<String, String>(1);
    /**
     * Computed once, when the service object is constructed, from the application context rather
     * than from the service itself.
     */
    private String deviceId = DeviceUtils.getDeviceFingerprint(AppContext.getContext());
    private long lastLockTime = 0;
    private HashMap<String, String> extraParams = new HashMap<String, String>(1);
    long startTime = 0;

    /**
     * Registered in onCreate for screen off, screen on, user present and time tick; it fetches the
     * LockManager from AppMonitor on every broadcast instead of using the service's field.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActivityUtils.isValidIntent(intent)) {
                try {
                    LockManager appMonitor = AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class);
                    String action = intent.getAction();
                    // Screen off stops monitoring; screen on calls unlockAll before restarting
                    // monitoring and keep-alive, while user present only restarts them.
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        appMonitor.stopMonitoring();
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        appMonitor.unlockAll();
                        appMonitor.startMonitoring();
                        KeepAliveHelper.startKeepAlive();
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        appMonitor.startMonitoring();
                        KeepAliveHelper.startKeepAlive();
                    } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    }
                    LogUtil.debug(LOG_TAG, "ScreenReceiver action:" + action);
                } catch (Exception e) {
                    LogUtil.error(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Increments protect_times in the package's row of the locked-app table, or inserts a new row
     * with protect_times 1 and intruder_times 0 when no row matches. Calls within 500 ms of the
     * last accepted one are dropped whatever the package: if one is accepted at 1000 ms, a call at
     * 1300 ms is skipped and one at 1600 ms is accepted.
     */
    private void recordProtectTimes(final String pkgName) {
        if (System.currentTimeMillis() - lastProtectTime > 500) {
            // The timestamp is taken on the calling thread before the work is queued, so the
            // throttle applies even while the database work is still pending.
            lastProtectTime = System.currentTimeMillis();
            // The query and the write run on a shared pool thread, which keeps content-provider
            // I/O off the caller's thread.
            ThreadPoolUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(LockedAppTable.getUri(), new String[]{"protect_times"}, "package_name=?", new String[]{pkgName}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int protectTimes = cursor.getInt(cursor.getColumnIndex("protect_times"));
                            ContentValues cv = new ContentValues();
                            cv.put("protect_times", protectTimes + 1);
                            getContentResolver().update(LockedAppTable.getUri(), cv, "package_name=?", new String[]{pkgName});
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("package_name", pkgName);
                            cv.put("protect_times", 1);
                            cv.put("intruder_times", 0);
                            getContentResolver().insert(LockedAppTable.getUri(), cv);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                String task = (String) msg.obj;
                handlePackage(task);
                break;
            }
        }
        return true;
    }

    /**
     * Locks a package that the monitor does not report as locked; for one already locked, it shows
     * the lock toast unless the package is this app itself.
     */
    private void handlePackage(String pkg) {
        LogUtil.info(LOG_TAG, "pkg : " + pkg);
        if (!appMonitor.isLocked(pkg)) {
            lockApp(pkg);
        } else if (!getPackageName().equals(pkg)) {
            ToastUtils.showCustomToast(this, R.mipmap.ic_launcher, R.string.lock_toast);
        }
    }

    /**
     * Reports a notify_lock event, then shows LockCompareActivity unless the fake-cover preference
     * is on, and always records a protect count. With fake cover enabled, only the event and the
     * count are produced.
     */
    private void lockApp(String pkg) {
        reportParams.put("package_name", pkg);
        reportParams.put("device_id", deviceId);
        Statistics.onEvent("notify_lock", reportParams);

        if (!PrefsUtils.getBoolean("pref.fakecover.switch", false)) {
            startLockActivity(LockCompareActivity.class, pkg);
        }
        recordProtectTimes(pkg);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task to start an
     * activity into. The package to lock travels in the extra_lock_package_name extra, and a
     * failed launch is logged and dropped.
     */
    private void startLockActivity(Class clz, String pkg) {
        try {
            Intent lockIntent = new Intent(this, clz);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.putExtra("extra_lock_package_name", pkg);

            startActivity(lockIntent);
            LogUtil.info(LOG_TAG, "start app locker time: " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onLock(AppState state) {
        recordProtectTimes(state.getAppPackage());
    }

    @Override
    public void onConfirm(AppState state) {
        if (state != null && !getPackageName().equals(state.getAppPackage())) {
            if (!PrefsUtils.getBoolean("lock_at_time", false)) {
                ToastUtils.showCustomToast(this, R.mipmap.ic_launcher, R.string.lock_toast);
            } else {
                lockApp(state.getAppPackage());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        systemInfo = DeviceUtils.getDeviceFingerprint(this) + " : " + Build.VERSION.SDK_INT;
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_TIME_TICK);
        // The screen-state and time-tick actions reach only receivers registered at runtime, which
        // is why registration happens here; the receiver stays registered until onDestroy.
        registerReceiver(screenReceiver, screenFilter);
        handler = new Handler(Looper.getMainLooper(), this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // sInstance is set before the lock callback is installed, so ensureRunning stops starting
        // the service as soon as onCreate reaches this point.
        sInstance = this;
        promoteToForeground();


        // Registering this service as the lock callback routes onLock and onConfirm here;
        // onDestroy clears it again.
        appMonitor = AppMonitor.getInstance(getApplication()).getService(LockManager.class);
        appMonitor.setLockCallback(this);
    }

    private void promoteToForeground() {
        // Asks the system to treat the service as foreground, with an ongoing, non-clearable
        // notification. Any Throwable from startForeground is printed and swallowed, so onCreate
        // still finishes.
        try {
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR; // don't clear this notification
            notification.flags |= Notification.FLAG_ONGOING_EVENT; // keep it as an ongoing notification

            startForeground(0, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the started form of the service is supported; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // For a valid intent the action selects the work: STOPMONITOR is the only action that
        // stops monitoring, and every other action, unknown ones included, ends with monitoring
        // started.
        if (ActivityUtils.isValidIntent(intent)) {
            String action = intent.getAction();
            LogUtil.debug(LOG_TAG, "onStartCommand action:" + action);
            if ("android.intent.action.STARTMONITOR".equals(action)) {
                appMonitor.startMonitoring();
            } else if ("android.intent.action.STOPMONITOR".equals(action)) {
                appMonitor.stopMonitoring();
            } else if ("android.intent.action.NOTI_INSTALL_ACTION".equals(action)) {
                // The install notification is posted 5000 ms later through the main-thread
                // handler, not immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyNearestInstall();
                    }
                }, 5000);
                appMonitor.startMonitoring();
            } else if ("android.intent.action.NOTI_SECURITY_QUESTION_ACTION".equals(action)) {
                showSecurityQuestionNotification();
                appMonitor.startMonitoring();
            } else if ("android.intent.action.KEEPALIVE".equals(action)) {
                KeepAliveHelper.startKeepAlive();
                appMonitor.startMonitoring();
            } else {
                appMonitor.startMonitoring();
            }
            // Starts whose intent names this specific package log an extra statistics event.
            if ("com.mobile.indiapp".equals(intent.getPackage())) {
                Statistics.onEvent("call_start_from_indiapp");
            }
        } else {
            // Without a valid intent there is no action to read, so monitoring and keep-alive are
            // both started by default.
            appMonitor.startMonitoring();
            KeepAliveHelper.startKeepAlive();
        }

        // 86400000 ms is 24 hours: with the last report stored at 1,000,000 ms, a start at
        // 87,400,001 ms reports and stores the new time, while one at 87,400,000 ms does not.
        long lastReportTime = PrefsUtils.getLong("pref.app_count_report_time");
        long currentTime = System.currentTimeMillis();
        // report the number of locked apps at most once a day
        if (currentTime - lastReportTime > 86400000L) {
            PrefsUtils.putLong("pref.app_count_report_time", currentTime);
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("app_total_count", "" + AppMonitor.getInstance(AppContext.getApplication()).getService(LockManager.class).countLockedApps());
            Statistics.onEvent("lock_app_num", params);
        }
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    /**
     * Does nothing when no nearest-install package is stored. When ReportHelper is ready, the text
     * names the app and its record type; otherwise it is the notify_open_privacy prompt.
     */
    private void notifyNearestInstall() {
        String nearestPkg = PrefsUtils.getRawString("nearest_install_package");
        if (!TextUtils.isEmpty(nearestPkg)) {
            if (ReportHelper.isReady()) {
                showNewInstallNotification(buildRecordText(nearestPkg), nearestPkg);
            } else {
                showNewInstallNotification(getString(R.string.notify_open_privacy), nearestPkg);
            }
        }
    }


    /**
     * Returns null when the package has no label and icon, which makes showNewInstallNotification
     * post nothing. Otherwise it formats notify_lock_app with the label and, for record types 1 to
     * 6, appends the matching record string. For example, type 2 gives the formatted text followed
     * by pay_record, while type 0 or 7 adds nothing.
     */
    private String buildRecordText(String pkg) {
        String text = null;
        Pair labelDrawable = PackageContainer.getInstance().getPackageLabelAndIcon(pkg);
        if (labelDrawable == null) {
            return text;
        }

        PackageExtras extras = PackageContainer.getInstance().getFilter().getPackageExtras(pkg);
        text = getResources().getString(R.string.notify_lock_app, labelDrawable.first);
        if (extras != null) {
            int recordType = extras.getRecordType();
            switch (recordType) {
                case 1:
                    text += getResources().getString(R.string.chat_record);
                    break;
                case 2:
                    text += getResources().getString(R.string.pay_record);
                    break;
                case 3:
                    text += getResources().getString(R.string.image_record);
                    break;
                case 4:
                    text += getResources().getString(R.string.video_record);
                    break;
                case 5:
                    text += getResources().getString(R.string.shop_record);
                    break;
                case 6:
                    text += getResources().getString(R.string.privacy_record);
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * Posts notification id 1, which opens SecurityQuestionActivity with code 1 and place 4;
     * posting again replaces the earlier notification instead of stacking. FLAG_UPDATE_CURRENT
     * keeps a single PendingIntent for this activity and refreshes its extras each time.
     */
    private void showSecurityQuestionNotification() {
        Intent intent = new Intent();
        intent.setClass(this, SecurityQuestionActivity.class);
        intent.putExtra("securityQuestionCode", 1);
        intent.putExtra("securityQuestionPlace", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.notify_security_question));
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        // The second argument is the icon level, used when the drawable is a level-list.
        mBuilder.setSmallIcon(R.drawable.icon_logo, 1);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(1, mBuilder.build());
        Statistics.onEvent("send_security_question_notification");
    }

    /**
     * Does nothing when subtitle is null or empty. Uses notification id 0, separate from the
     * security-question id 1, so both can show at once. The two PendingIntents also differ by
     * target activity, even though both use request code 0.
     */
    private void showNewInstallNotification(String subtitle, String pkg) {
        if (!TextUtils.isEmpty(subtitle)) {
            Intent intent = new Intent();
            Map<String, String> params = new HashMap<String, String>();
            intent.setClass(this, NewInstallPackageActivity.class);
            intent.putExtra("extra.package_name", pkg);

            params.put("send_new_added_app_category", "install");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(subtitle);
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setSmallIcon(R.drawable.icon_logo, 1);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            notificationManager.notify(0, mBuilder.build());
            Statistics.onEvent("send_new_added_app_notification", params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        appMonitor.setLockCallback(null);
        sInstance = null;
    }

    /**
     * Starts the service only when context is non-null, no instance is alive in this process and
     * ReportHelper is ready; in every other case it returns without action.
     */
    public static void ensureRunning(Context context) {
        if (context == null) {
            return;
        }
        if (sInstance != null) {
            return;
        } else {
            if (ReportHelper.isReady()) {
                context.startService(new Intent(context, PrivacyService.class));
            }
        }
    }
}
