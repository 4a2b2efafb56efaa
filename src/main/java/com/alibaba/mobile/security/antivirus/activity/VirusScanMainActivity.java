/*
 * Runs an antivirus scan screen in three stages, each shown on its own round progress bar: a timed
 * risk check, a scan of installed apps, then a scan of external storage, after which it saves the
 * counts to preferences and opens the result screen with the virus lists. The engine reports
 * through two listeners, which fill path, progress and result fields and post messages to
 * ScanHandler. The handler runs on the main thread and chains the stages by posting, reposting and
 * removing messages, several of which repeat themselves on a timer. Both path lists end with a
 * cloud-scan marker entry; when a tip walk or progress tick reaches it, the bars switch to a cloud
 * stage that rises from 70 toward 95 once a second. Launches from the scan notification or from
 * virus kill turn off cloud scanning, and virus kill also skips the file scan. finishScan empties
 * the message queue, which stops every loop before the result screen starts.
 */
package com.alibaba.mobile.security.antivirus.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.money.sheild.rwj.SecurityInitializer;
import com.ali.money.sheild.rwj.api.AntivirusManager;
import com.ali.money.sheild.rwj.api.IFileScanResult;
import com.ali.money.sheild.rwj.api.PackageScanResult;
import com.ali.money.sheild.rwj.api.ScanCallback;
import com.ali.money.sheild.rwj.api.ScanListenerAdapter;
import com.ali.money.sheild.rwj.api.ScanOptions;
import com.ali.money.sheild.rwj.api.ScanRequest2;
import com.ali.money.sheild.rwj.api.UpdateListener;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfo;
import com.alibaba.mobile.security.antivirus.notification.NotificationHelper;
import com.alibaba.mobile.security.antivirus.prefs.VirusScanPreferences;
import com.alibaba.mobile.security.antivirus.risk.ClipboardRiskChecker;
import com.alibaba.mobile.security.antivirus.util.AppUtils;
import com.alibaba.mobile.security.antivirus.util.DensityUtils;
import com.alibaba.mobile.security.antivirus.util.NetUtils;
import com.alibaba.mobile.security.antivirus.util.TimeCalcUtils;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.config.DeviceConfig;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.alibaba.mobile.security.libui.widget.RoundProgressBar;
import com.alibaba.wlc.service.app.bean.VirusInfo;
import com.alibaba.wlc.zeus.ScanParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 病毒扫描页面（扫描、结果统计、进度显示）.
 */
@Route(path = "/antivirus/activity_scan")
public class VirusScanMainActivity extends BaseActivity implements View.OnClickListener {

	// 句柄消息
	private static final int MSG_SCAN_APP_COMPLETE = 2;
	/**
	 * Message codes handled by ScanHandler. Each must stay distinct, because many steps remove
	 * pending messages by code before they repost, and a shared code would cancel an unrelated
	 * loop.
	 */
	private static final int MSG_SCAN_FILE_START = 3;
	private static final int MSG_SCAN_FILE_COMPLETE = 4;
	private static final int MSG_UPDATE_SCANNING_ITEM = 5;
	private static final int MSG_SCAN_APP_VIRUS_COUNT_UPDATE = 6;
	private static final int MSG_SCAN_FILE_VIRUS_COUNT_UPDATE = 7;
	private static final int MSG_SCAN_APP_PROGRESS_ADVANCE = 8;
	private static final int MSG_SCAN_FILE_PROGRESS_ADVANCE = 9;
	private static final int MSG_COMPLETE_SCAN_FILE = 10;
	private static final int MSG_SCAN_APP_FINISH = 11;
	private static final int MSG_UPDATE_APP_ICON = 12;
	private static final int MSG_UPDATE_APP_ICON2 = 13;
	private static final int MSG_RASK_NOTIFY_BRAND = 14;
	private static final int MSG_RASK_NOTIFY_BRAND_GONE = 15;
	private static final int MSG_UPDATE_FILE_SCAN_PROGRESS = 16;
	private static final int MSG_SYNC_FILE_SCAN_ZOOM = 17;
	private static final int MSG_SYNC_APP_SCAN_CLOUDING = 18;
	private static final int MSG_TEST_SCAN_FILE_FINISH = 19;
	private static final int MSG_COMPLETE_SCAN_RASK = 20;
	private static final int MSG_RASK_PROGRESS_COMPLETE = 21;
	private static final int MSG_RASK_ANIM_START = 22;
	/**
	 * These two values are also sent as message codes (2500 and 3000), so they must not collide
	 * with the codes above.
	 */
	private static final int MSG_RASK_ANIM_DURATION = 2500;
	private static final int MSG_SCAN_TIMEOUT = 3000;

	/** 本地扫描结束、进入云安全扫描的标识项. */
	private static final String SCAN_INFO_CLOUD_BEGIN = "com.alibaba.wlc.zeus/CLOUD_SCAN_BEGIN";

	private final String logTag = "VirusScanMainActivity";

	/**
	 * Created in onCreate before anything posts to it. Every self-repeating loop lives in its
	 * queue, so removeCallbacksAndMessages(null) stops them all at once.
	 */
	private ScanHandler scanHandler;

	/**
	 * Delay between drawing the file result and calling finishScan.
	 */
	private final static int finishDelayMs = 100;

	/**
	 * True from the first risk-animation tick until finishScan. While set, back and the top-bar
	 * back button ask for confirmation, and onDestroy cancels the engine. MSG_COMPLETE_SCAN_RASK
	 * clears it for a moment so startAppScanIfIdle can start the app scan.
	 */
	private boolean scanRunning = false;

	/**
	 * animDurationDone is set by MSG_RASK_ANIM_DURATION; until then, risk-completion messages keep
	 * retrying every 100 ms. engineReady is set only when SDK init succeeds, and it gates the
	 * start of the app scan.
	 */
	private boolean animDurationDone = false;
	private boolean engineReady = false;

	private ImageView scanImage;

	private ImageView appIconImage;

	private ImageView appIconImageSecond;

	private TextView scanTipsText;

	private ScanCallback appScanListener;

	private ScanListenerAdapter fileScanListener;

	/**
	 * Installed-app paths from the engine, followed by the cloud marker. The tip walk and the icon
	 * carousel both read this list. Each progress list keeps every reported percentage, and only
	 * its last element is ever tested for 100.
	 */
	private ArrayList<String> appScanPaths = new ArrayList<String>();
	private ArrayList<Integer> appScanProgressList = new ArrayList<Integer>();

	/**
	 * File paths from the file scan, followed by the cloud marker. MSG_UPDATE_FILE_SCAN_PROGRESS
	 * walks this list through fileScanIndex.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<Integer> fileScanProgressList = new ArrayList<Integer>();

	/**
	 * Reset when the app scan starts, then set in showScanResult to the sum of both virus list
	 * sizes.
	 */
	private int virusCount = 0;

	/**
	 * appVirusCount and fileVirusCount arrive from the engine callbacks through handler messages
	 * and only drive the numbers drawn on the bars. The counts that are saved and passed on are
	 * the list sizes.
	 */
	private int appVirusCount = 0;

	private int fileVirusCount = 0;

	/** 提示更新位置. */
	private int scanPosition = 0;
	/**
	 * appIconDelayMs paces the app icon carousel and the file icon pulse. fileIconDelayMs paces
	 * the second icon. riskTipDelayMs is the one-second period of cloud ticks and of tip steps
	 * once the marker is reached.
	 */
	private final static int appIconDelayMs = 600;
	private final static int fileIconDelayMs = 800;
	private final static int riskTipDelayMs = 1000;
	private static int virusKillDelayMs = 1500;

	// 提示更新间隔
	private static int fileScanStepMs;
	/**
	 * Static, so every instance shares these intervals. appScanStepMs is 300 ms for lists over 50
	 * entries and 200 ms otherwise, and becomes riskTipDelayMs once the walk sits on the cloud
	 * marker.
	 */
	private static int appScanStepMs;
	/**
	 * Risks outside the virus scan. One is added for clipboard content, one when real-time
	 * protection is off and not ignored, and one for each MSG_RASK_NOTIFY_BRAND.
	 */
	private int riskCount = 0;
	private TextView riskCountText;
	private IconTextView riskStatusIcon;

	private TextView appCountText;
	private IconTextView appStatusIcon;
	private RoundProgressBar appProgressBar;

	private TextView fileCountText;
	private IconTextView fileStatusIcon;
	private RoundProgressBar fileProgressBar;

	private RoundProgressBar riskProgressBar;
	private ObjectAnimator rotateAnimator;
	private AnimationSet scanningAnim;
	private AnimationSet scanningAnimSecond;

	/**
	 * Set only when the engine reports exactly 100. A reported 0.995 truncates to 99 and does not
	 * count.
	 */
	private boolean appScanDone = false;
	private boolean fileScanDone = false;
	/** 是否需要深度扫描标识. */
	private boolean isFirstDeepScan = true;
	/**
	 * isFirstDeepScan and isDeepScanTimeout are read from preferences in initPreferences. They
	 * pick normal or quick scan mode, decide whether the overdue tip shows, and choose which
	 * statistics events fire.
	 */
	private boolean isDeepScanTimeout = false;
	/**
	 * Set when the screen is opened from the scan notification. Like checkVirusKillFrom, it turns
	 * off cloud scanning, the cloud tip and the tip walk.
	 */
	private boolean checkFromNotify = false;

	/** from virus kill. */
	private boolean checkVirusKillFrom = false;

	/**
	 * Cloud-scan switch from settings, read once. Cloud scanning and the cloud tip also need
	 * Wi-Fi.
	 */
	private boolean syncCloudScanStatus = true;
	private TextView overtimeTipsText;
	/**
	 * Each result callback rebuilds these lists in place, and both are passed to the result
	 * screen. A list stays null when no result arrived for its kind.
	 */
	private ArrayList<VirusFileInfo> appVirusList;
	private ArrayList<VirusFileInfo> fileVirusList;
	private ImageView settingsRedDot;
	private VirusScanPrefs antivirusSettings;
	/**
	 * Shared scratch map for statistics events. Each event clears it before filling it, and the
	 * scan threads write into it too.
	 */
	HashMap<String, String> trackValues = new HashMap<String, String>();
	/**
	 * Set in initFileScanListener and cleared by the first MSG_SCAN_FILE_START, so the app-to-file
	 * handover runs once however many times that message arrives.
	 */
	private boolean fileScanPending;
	/**
	 * fileProgress grows by 2 on every 300 ms tick and is held at 70 until the file scan reports
	 * 100. fileScanIndex is the tip cursor into filePaths.
	 */
	private int fileProgress = 0;
	private int fileScanIndex = 0;
	private AntivirusManager scanEngine;
	/**
	 * scanStartTime holds a timestamp until MSG_SCAN_FILE_START turns it into the app-phase
	 * duration. scanEndTime likewise changes from a timestamp into the file-phase duration in
	 * MSG_COMPLETE_SCAN_FILE.
	 */
	private long scanStartTime = 0;
	private long scanEndTime = 0;
	private long pausedTime = 0;
	private long lastTipTime = 0;
	private RelativeLayout topbarBackLayout;
	/**
	 * Null until the app scan starts. MSG_COMPLETE_SCAN_RASK checks for null so that the scan
	 * starts only once.
	 */
	private Thread appScanThread;
	private Thread fileScanThread;
	private long appScanStartTime;

	/**
	 * Time the screen opened; used for the period reported when the user quits mid-scan.
	 */
	private long createdTime = 0;
	/**
	 * Set while app tips run and cleared once file work starts. MSG_SYNC_APP_SCAN_CLOUDING reads
	 * it to decide whether to update the app bar or the file bar.
	 */
	private boolean tipsPaused = false;

	/**
	 * Package name of every scan result, matched or not, in arrival order. The list is uploaded
	 * when any virus is found.
	 */
	private ArrayList<String> virusPackageNames = new ArrayList<String>();

	// 云扫描进度基础值和最大值
	private final int cloudScanBaseProgress = 70;
	private final int cloudScanMaxProgress = 95;
	/** 云扫描进度计数，-1 时不更新云扫描进度. */
	private int cloudProgressStep = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Statistics.onEvent("antivirus_opened");
		// scanStartTime doubles as the start of the app phase, while createdTime keeps the open
		// time.
		scanStartTime = System.currentTimeMillis();
		createdTime = scanStartTime;
		// Dismisses the notification with id 99 when the scan screen opens.
		NotificationHelper.cancel(99);
		// parseIntent and initViews must run before initPreferences, which reads the intent flags
		// and changes visibility on the views.
		parseIntent();
		initViews();
		initPreferences();
		countInstalledRisks();
		// The handler must exist before initScanEngine and scheduleScanTimeout post to it.
		createScanHandler();
		initScanEngine();
		scheduleScanTimeout();
	}

	/** 处理不同来源动作. */
	private void parseIntent() {
		try {
			Intent noIntent = getIntent();
			if (noIntent != null) {

				// 是否来至通知栏
				checkFromNotify = noIntent.getBooleanExtra("from_virus_scan_notification", false);

				Log.d(logTag, "checkFromNotify = " + checkFromNotify);

				// Opening from the notification resets the saved notification counter to 0.
				if (checkFromNotify) {
					final VirusScanPreferences spfdata = new VirusScanPreferences(this);
					spfdata.setScanNotifyCount(0);
				}

				// Sends 1 or 0 on every launch, not only on notification launches.
				trackEventWithValue("antivirus_notify_7days_click", checkFromNotify ? 1 : 0);

				int module = noIntent.getIntExtra("virus_kill_from", -1);
				Log.d(logTag, "virus_kill_from = " + module);
				// Only the value 0 turns on virus-kill mode; the default -1 and any other value
				// leave it off.
				if (module == 0) {
					checkVirusKillFrom = true;
				}
			}
		} catch (Exception e) {
			// Any failure while reading extras leaves the flags at their last values, false by
			// default.
			e.printStackTrace();
		}
	}

	/** 计算统计风险数量. */
	private void countInstalledRisks() {
		ClipboardRiskChecker clipboardRiskChecker = new ClipboardRiskChecker(getApplication());
		// Clipboard content counts as one risk.
		boolean clipboardStatus = clipboardRiskChecker.hasClipboardContext();

		if (clipboardStatus) {
			riskCount++;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_topbar_setting) {
			// 隐藏设置红点
			if (getScanSettings().hasUpdate()) {
				// The red dot is cleared only when a library update is flagged.
				getScanSettings().setReadSettingBtn(false);
				settingsRedDot.setVisibility(View.GONE);
			}
			trackValues.clear();
			trackValues.put("value", "0");
			Statistics.onEvent("antivirus_lib_update", trackValues);
			startActivity(new Intent(this, VirusScanSettingsActivity.class));
		} else if (id == R.id.layout_topbar_back) {
			// 执行回退逻辑
			if (scanRunning) {
				showQuitDialog();
			} else {
				finish();
			}
		} else if (id == R.id.btn_topbar_back) {
			// 执行回退逻辑
			if (scanRunning) {
				showQuitDialog();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While a scan runs, back asks for confirmation instead of closing the screen.
		if (scanRunning) {
			showQuitDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are removed first, so none of the repeating loops fire again after
		// destruction.
		clearHandlerMessages();

		// 有利于GC
		clearVirusList(fileVirusList);

		clearVirusList(appVirusList);

		appScanPaths.clear();
		filePaths.clear();

		// 扫描中则停止扫描
		if (scanRunning) {
			// The engine is cancelled only if the scan was still running; finishScan clears
			// scanRunning before the result screen opens.
			stopScan();
		}

		// interrupt only sets the thread's flag. It stops work only where the running code checks
		// that flag or waits interruptibly.
		if (fileScanThread != null) {
			if (!fileScanThread.isInterrupted()) {
				fileScanThread.interrupt();
			}
		}

		if (appScanThread != null) {
			if (!appScanThread.isInterrupted()) {
				appScanThread.interrupt();
			}
		}
	}

	/* 清除句柄消息. */
	private void clearHandlerMessages() {
		Log.d(logTag, "clearHandlerMessage");

		// Passing null removes every callback and message held by this handler.
		if (scanHandler != null) {
			scanHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 加载资源.
	 */
	private void initViews() {
		setContentView(R.layout.activity_virus_scan_main);
		IconTextView topbarBackImage = (IconTextView) findViewById(R.id.btn_topbar_back);
		topbarBackImage.setOnClickListener(this);
		topbarBackLayout = (RelativeLayout) findViewById(R.id.layout_topbar_back);
		topbarBackLayout.setOnClickListener(this);

		scanTipsText = (TextView) findViewById(R.id.txt_antivirus_scan_tips);

		final TextView topbarTxt = (TextView) findViewById(R.id.txt_topbar_title);

		topbarTxt.setText(getResources().getString(R.string.antivirus_moudule_name));

		final RelativeLayout settingIcon = (RelativeLayout) findViewById(R.id.layout_topbar_setting);
		settingIcon.setClickable(true);
		settingIcon.setOnClickListener(this);
		// The settings entry is hidden, although its listener and red dot are still set up.
		settingIcon.setVisibility(View.GONE);

		// 设置提示项（大扫描提示）
		overtimeTipsText = (TextView) findViewById(R.id.txt_antivirus_scan_tips_overtime);

		settingsRedDot = (ImageView) findViewById(R.id.img_topbar_setting_reddot);

		appProgressBar = (RoundProgressBar) findViewById(R.id.pb_antivirus_app);
		fileProgressBar = (RoundProgressBar) findViewById(R.id.pb_antivirus_file);
		riskProgressBar = (RoundProgressBar) findViewById(R.id.pb_antivirus_risk);

		riskCountText = (TextView) findViewById(R.id.txt_antivirus_risk_count);
		appCountText = (TextView) findViewById(R.id.txt_antivirus_app_count);
		fileCountText = (TextView) findViewById(R.id.txt_antivirus_file_count);

		riskStatusIcon = (IconTextView) findViewById(R.id.img_antivirus_risk_status);
		appStatusIcon = (IconTextView) findViewById(R.id.img_antivirus_app_status);
		fileStatusIcon = (IconTextView) findViewById(R.id.img_antivirus_file_status);

		scanImage = (ImageView) findViewById(R.id.img_antivirus_scan);
		appIconImage = (ImageView) findViewById(R.id.img_antivirus_scan_app_icon);
		appIconImageSecond = (ImageView) findViewById(R.id.img_antivirus_scan_app_icon1);

		// The background spins from the start and stops only in finishScan.
		startRotateAnimation(scanImage);

		// 扫描进度初始值
		appProgressBar.setProgress(0);
	}

	/**
	 * 开始背景旋转动画.
	 * 
	 * @param imageView
	 *            ImageView
	 */
	private void startRotateAnimation(ImageView imageView) {
		// An existing animator is reused. stopRotateAnimation sets it to null, so a later call
		// builds a new one.
		if (rotateAnimator == null) {
			rotateAnimator = ObjectAnimator.ofFloat(imageView, "Rotation", 0, 359);
			rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			// One full turn per second at constant speed, repeated until it is ended.
			rotateAnimator.setDuration(1000);
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnimator.setInterpolator(lir);
		}
		rotateAnimator.start();
	}

	/**
	 * 停止旋转动画（扫描结束时执行）.
	 */
	private void stopRotateAnimation() {
		if (rotateAnimator != null) {
			// end() jumps to the final value, then the reference is dropped.
			rotateAnimator.end();
			rotateAnimator = null;
		}
	}

	/**
	 * 开始扫描图标动画.
	 * 
	 * @param imageView
	 *            ImageView
	 */
	private void startScanAnimation(ImageView imageView) {
		// Loaded once and reused for every icon change.
		if (scanningAnim == null) {
			scanningAnim = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scanning_anim);
		}
		scanningAnim.setRepeatMode(ObjectAnimator.INFINITE);
		imageView.startAnimation(scanningAnim);
	}

	/**
	 * 开始第2个扫描图标动画.
	 * 
	 * @param imageView
	 *            ImageView
	 */
	private void startSecondScanAnimation(ImageView imageView) {
		if (scanningAnimSecond == null) {
			scanningAnimSecond = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scanning_anim_2);
		}
		scanningAnimSecond.setRepeatMode(ObjectAnimator.INFINITE);
		imageView.startAnimation(scanningAnimSecond);
	}

	/**
	 * 清除所有扫描图标动画.
	 */
	private void clearScanIcons() {
		// Stops both icon animations and hides the second icon; the first icon stays visible for
		// the file result.
		appIconImage.clearAnimation();
		appIconImageSecond.setVisibility(View.GONE);
		appIconImageSecond.clearAnimation();
	}

	private void initPreferences() {
		isFirstDeepScan = getScanSettings().isReserved();

		// 超时检查
		isDeepScanTimeout = getScanSettings().isScanOverdue();

		// 来自通知栏或专杀时不显示大扫描提示
		Log.d(logTag, "initLocalPreference - isNeedDeepScanFirstScan = " + isFirstDeepScan + " - isNeedDeepScanOverTime = " + isDeepScanTimeout);
		// The overdue tip stays hidden only when the scan is not overdue and either it is not a
		// first deep scan or the screen came from the notification or virus kill. An overdue scan
		// always shows it.
		if (!isDeepScanTimeout && (!isFirstDeepScan || checkFromNotify || checkVirusKillFrom)) {
			overtimeTipsText.setVisibility(View.GONE);
		} else {
			overtimeTipsText.setVisibility(View.VISIBLE);
		}

		// checkPatternVersion sets this flag when a new library is found on Wi-Fi.
		if (getScanSettings().hasReadSettingBtn()) {
			settingsRedDot.setVisibility(View.VISIBLE);
		} else {
			settingsRedDot.setVisibility(View.GONE);
		}

		// Read once, so changing the setting later does not affect this scan.
		syncCloudScanStatus = getScanSettings().getCloudSwitch();
		// 统计实时保护的未处理风险
		if (!getScanSettings().getRealTimeProtectionSwitch() && !getScanSettings().getRealTimeProtectionIgnore()) {
			// Real-time protection that is off and not ignored counts as one risk.
			riskCount++;
		}
	}

	/**
	 * 初始化扫描引擎和监听器.
	 */
	private void initScanEngine() {
		Log.d(logTag, "initZeus - start");

		// SDK init runs off the main thread, and onPostExecute runs back on the main thread.
		// Because onCreate is still running at this point, the listeners built below already exist
		// by the time onEngineReady can start a scan.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... option) {
				boolean result = false;
				try {
					HashMap<String, Object> options = new HashMap<String, Object>();
					options.put("clientMode", 2);
					options.put("privateKey", "YOUR_PRIVATE_KEY");
					options.put("publicKey", "YOUR_PUBLIC_KEY");

					options.put("utdid", DeviceConfig.getUtdid());

					SecurityInitializer.getInstance().init(VirusScanMainActivity.this, options);

					result = true;
				} catch (Exception e) {
					Log.w(logTag, "init SDK error  - " + e.toString());
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					onEngineReady();
				} else {
					Log.e(logTag, "init engine failed");
					Toast.makeText(VirusScanMainActivity.this, R.string.antivirus_scan_zeus_init_error, Toast.LENGTH_LONG).show();
					// A failed init closes the screen, so no scan starts.
					finish();
				}
			}
		}.execute();

		// The risk animation lasts 1500 ms for virus kill and 2500 ms otherwise.
		// MSG_RASK_ANIM_DURATION then shows the final risk result.
		if (checkVirusKillFrom) {
			scanHandler.sendEmptyMessageDelayed(MSG_RASK_ANIM_DURATION, 1500);

		} else {
			scanHandler.sendEmptyMessageDelayed(MSG_RASK_ANIM_DURATION, 2500);
		}

		// Starts the risk bar animation at 0, adding 10 every 100 ms.
		scanHandler.sendEmptyMessage(MSG_RASK_ANIM_START);

		// Assigned before onEngineReady can run; checkPatternVersion and getPatternVersion both
		// read it.
		scanEngine = AntivirusManager.getInstance(this);
		try {
			initAppScanListener();
			initFileScanListener();
		} catch (Exception e) {
			Toast.makeText(this, "init engine failed", Toast.LENGTH_LONG).show();
		}
	}

	private void startAppScanIfIdle() {
		Log.d(logTag, "initAppScan - start");

		if (!scanRunning) {
			scanRunning = true;

			// 重置变量
			virusCount = 0;

			// Errors from creating or starting the thread are logged, and scanRunning stays true.
			try {
				startAppScan();
			} catch (Exception e) {
				Log.e(logTag, "startAppScan - Exception = " + e.toString());
			}
		}
	}

	private void onEngineReady() {
		// engineReady lets the next MSG_COMPLETE_SCAN_RASK start the app scan. checkPatternVersion
		// registers a listener whose callbacks refresh the risk result, and that refresh posts
		// MSG_COMPLETE_SCAN_RASK.
		engineReady = true;
		checkPatternVersion();
		// Reads the engine version and stores it in preferences; the returned string is not used
		// here.
		getPatternVersion();
	}

	/** 扫描应用监听器. */
	private void initAppScanListener() {
		Log.d(logTag, "initAppScanListener - start");

		// The engine delivers the app list first, then progress fractions and results. Everything
		// that touches the UI is forwarded to the handler.
		appScanListener = new ScanCallback() {
			@Override
			public void onFileListReady(List<String> list) {
				super.onFileListReady(list);

				Log.d(logTag, "initAppScanListener - list.size = " + list.size());

				try {
					// Appends to whatever the list already holds.
					appScanPaths.addAll(list);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d(logTag, "initAppScanListener - appScanningList = " + appScanPaths.toString() + " : size = " + appScanPaths.size());

				// 标识扫描本地风险结束，进入云安全扫描
				appScanPaths.add(SCAN_INFO_CLOUD_BEGIN);

				// 统计应用数量和路径
				trackValues.clear();
				trackValues.put("value", "" + list.size());

				try {
					trackValues.put("path", appScanPaths.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Statistics.onEvent("installed_user_app", trackValues);

				// The size includes the marker: 50 apps plus the marker is 51 entries, which gives
				// 300 ms.
				if (appScanPaths.size() > 50) {
					appScanStepMs = 300;
				} else {
					appScanStepMs = 200;
				}

				// Restarts the tip walk and the icon carousel from the first path.
				restartScanTips();
			}

			@Override
			public void onScannedFile(String path) {
				super.onScannedFile(path);
				Log.d(logTag, "initAppScanListener - onAppScan - scan path :" + path);
			}

			@Override
			public void onProgressUpdate(double progress) {
				super.onProgressUpdate(progress);

				// Engine progress is a fraction. 0.995 becomes 99 by truncation, so only exactly
				// 1.0 reaches 100.
				int mProgress = (int) (progress * 100);

				Log.d(logTag, "initAppScanListener - onAppScanProgress - progress : " + mProgress);

				try {
					appScanProgressList.add(mProgress);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (scanHandler != null) {
					// Handled on the main thread, where a value of exactly 100 marks the app scan
					// done.
					scanHandler.sendMessage(createScanMessage(MSG_SCAN_APP_COMPLETE, mProgress, null));
				}
			}

			@Override
			// 应用扫描结果
			public void onResultsReady(List<PackageScanResult> result) {
				super.onResultsReady(result);
				Log.d(logTag, "initAppScanListener - onAppScanResult - start");

				// 扫描应用的风险列表
				try {
					// A second result callback clears and refills the same list, while
					// virusPackageNames keeps growing.
					if (appScanDone || result != null) {
						if (appVirusList != null) {
							// 释放
							clearVirusList(appVirusList);
						} else {
							appVirusList = new ArrayList<VirusFileInfo>();
						}

						for (PackageScanResult scanResult : result) {
							Log.d(logTag, "initAppScanListener - onAppScanResult - 1");
							List<VirusInfo> virusInfos = scanResult.getVirusInfos();

							// Only results whose code has ordinal 1 are turned into VirusFileInfo
							// entries.
							int type = scanResult.getResultCode().ordinal();

							// 记录问题应用包名
							virusPackageNames.add(scanResult.getPackageName());

							Log.d(logTag, "onAppScanResult - resultCode = " + type + " - listVirusPackageName = " + virusPackageNames.toString());

							if (type == 1) {
								// The count sent is the size of the whole result list, the same
								// for every matched result. It sets the number drawn on the app
								// bar.
								int countAppVirus = result.size();

								Log.d(logTag, "initAppScanListener - onAppScanResult - countAppVirus : " + countAppVirus);

								if (scanHandler != null) {
									scanHandler.sendMessage(createScanMessage(MSG_SCAN_APP_VIRUS_COUNT_UPDATE, countAppVirus, null));
								}

								for (int i = 0; i < virusInfos.size(); i++) {
									VirusInfo virusInfo = virusInfos.get(i);

									Log.d(logTag, "initAppScanListener - type = " + virusInfo.type.ordinal());

									// The 0 in the second-to-last argument marks an app entry;
									// file entries pass 1 there.
									VirusFileInfo infoApp = new VirusFileInfo(virusInfo.name, // 名称
											scanResult.getPackageName(), // 包名
											scanResult.getPath(), // 应用路径
											virusInfo.type.getCode(), // 类型
											virusInfo.level.getCode(),// 风险等级
											type, // 结果代码
											0, null);
									appVirusList.add(infoApp);
								}
							}
						}

						// 统计应用扫描结果
						StringBuilder scanLog = new StringBuilder();
						// Builds one verbose log covering every result and its virus infos.
						for (int i = 0; i < result.size(); i++) {
							PackageScanResult scanResultPrint = result.get(i);
							scanLog.append("\n===========================");
							scanLog.append("\nresult code : " + scanResultPrint.getResultCode());
							scanLog.append("\nPath : " + scanResultPrint.getPath());
							scanLog.append("\nPath : " + scanResultPrint.getPackageName()); // 包名

							List<VirusInfo> infos = scanResultPrint.getVirusInfos();
							for (int j = 0; j < infos.size(); j++) {
								scanLog.append("\n--------------------------------\n");
								scanLog.append("virus name : " + infos.get(j).name + "\n");
								scanLog.append("type : " + infos.get(j).type + "\n");
								scanLog.append("level : " + infos.get(j).level);
								scanLog.append("\n--------------------------------");
							}
						}
						scanLog.append("\n===========================");
						Log.v(logTag, scanLog.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/** 扫描文件监听器. */
	private void initFileScanListener() {
		Log.d(logTag, "initFileScanListener - start");

		// Arms the once-only handover in MSG_SCAN_FILE_START.
		fileScanPending = true;
		fileScanListener = new ScanListenerAdapter() {
			@Override
			public void onFileScanList(List<String> list) {
				super.onFileScanList(list);

				Log.d(logTag, "initFileScanListener - list = " + list.toString());

				// A null or empty list takes the else branch, which counts the file phase as done.
				if (list != null && list.size() > 0) {
					try {
						filePaths.addAll(list);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.d(logTag, "initFileScanListener - fileScanningList = " + filePaths.toString() + " : size = " + filePaths.size());

					// 标识扫描本地风险结束，进入云安全扫描
					filePaths.add(SCAN_INFO_CLOUD_BEGIN);

					// 更新进度间隔
					fileScanStepMs = 60000 / filePaths.size();
					// Example: 10 files plus the marker is 11 entries; 60000/11 is 5454, over 300,
					// so the step becomes 200. 120 entries give 500, so 300. 1001 entries give 59,
					// which is kept.
					if (fileScanStepMs > 300) {
						if (filePaths.size() > 50) {
							fileScanStepMs = 300;
						} else {
							fileScanStepMs = 200;
						}
					}

					// Resets the cursors and switches the icon area to the pulsing file icon.
					resetFileScanState();

					Log.d(logTag, "onFileScanList - scanProcessStepFile = " + fileScanStepMs);
				} else {
					Log.d(logTag, "onFileScanList has no files!");
					// With nothing to scan, only the marker is kept and the file bar completes
					// after 2 s.
					fileScanDone = true;
					filePaths.clear();
					filePaths.add(SCAN_INFO_CLOUD_BEGIN);
					resetFileScanState();
					scanHandler.removeMessages(MSG_UPDATE_APP_ICON);
					scanHandler.removeMessages(MSG_COMPLETE_SCAN_FILE);
					scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
				}

				Log.d(logTag, "initFileScanListener - fileScanningList = " + filePaths.toString());
			}

			@Override
			public void onFileScan(String file) {
				super.onFileScan(file);
				Log.d(logTag, "initFileScanListener - onFileScan - scan file : " + file);

				if (scanHandler != null) {
					Bundle b = new Bundle();
					b.putString("virusPath", file);
					// -1 leaves arg1 unset; the path travels in the bundle instead.
					scanHandler.sendMessage(createScanMessage(MSG_UPDATE_SCANNING_ITEM, -1, b));
				}
			}

			@Override
			public void onFileScanProgress(double progress) {
				super.onFileScanProgress(progress);

				// File progress means the app tips are over, so cloud ticks now update the file
				// bar.
				tipsPaused = false;

				int mProgress = (int) (progress * 100);

				Log.d(logTag, "initFileScanListener - onFileScanProgress - progress : " + mProgress);

				try {
					fileScanProgressList.add(mProgress);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (scanHandler != null) {
					// A value of exactly 100 marks the file scan done for the tick and cloud
					// logic.
					scanHandler.sendMessage(createScanMessage(MSG_SCAN_FILE_COMPLETE, mProgress, null));
				}
			}

			@Override
			// 文件扫描结果
			public void onFileScanResult(List<IFileScanResult> result) {
				super.onFileScanResult(result);

				// Clears and refills the list in place, in the same way as the app results.
				if (fileScanDone || result != null) {

					if (fileVirusList != null) {
						// 释放
						clearVirusList(fileVirusList);
					} else {
						fileVirusList = new ArrayList<VirusFileInfo>();
					}

					for (IFileScanResult scanResult : result) {
						List<VirusInfo> virusInfos = scanResult.getVirusInfos();

						int type = scanResult.getResultCode().ordinal();

						// 记录问题应用包名
						virusPackageNames.add(scanResult.getPackageName());

						Log.d(logTag, "onFileScanResult - resultCode = " + type + " - listVirusPackageName = " + virusPackageNames.toString());

						if (type == 1) {
							// As with apps, the count sent is the size of the whole result list.
							int countFileVirus = result.size();

							Log.d(logTag, "initFileScanListener - onFileScanResult - countFileVirus : " + countFileVirus);

							if (scanHandler != null) {
								scanHandler.sendMessage(createScanMessage(MSG_SCAN_FILE_VIRUS_COUNT_UPDATE, countFileVirus, null));
							}

							for (int i = 0; i < virusInfos.size(); i++) {
								VirusInfo virusInfo = virusInfos.get(i);
								// The 1 after type marks a file entry.
								VirusFileInfo infoSystem = new VirusFileInfo(virusInfo.name,// 名称
										scanResult.getPackageName(), // 包名
										scanResult.getPath(), // 文件路径
										virusInfo.type.getCode(), // 类型
										virusInfo.level.getCode(), // 风险等级
										type, 1, // 问题类型：应用，文件
										null);
								fileVirusList.add(infoSystem);
							}
						}
					}

					// 统计文件扫描结果
					StringBuilder scanLog = new StringBuilder();
					for (int i = 0; i < result.size(); i++) {
						IFileScanResult scanResultPrint = result.get(i);
						scanLog.append("\n===========================");
						scanLog.append("\nresult code : " + scanResultPrint.getResultCode());
						scanLog.append("\nname : " + scanResultPrint.getPackageName());
						scanLog.append("\nPath : " + scanResultPrint.getPath());
						List<VirusInfo> infos = scanResultPrint.getVirusInfos();
						for (int j = 0; j < infos.size(); j++) {
							scanLog.append("\n--------------------------------\n");
							scanLog.append("virus name : " + infos.get(j).name + "\n");
							scanLog.append("type : " + infos.get(j).type + "\n");
							scanLog.append("level : " + infos.get(j).level);
							scanLog.append("\n--------------------------------");
						}
					}
					scanLog.append("\n===========================");
					Log.d(logTag, scanLog.toString());
				}
			}
		};
	}

	/** 创建句柄. */
	private Handler createScanHandler() {
		Log.d(logTag, "initHandler - start");

		// Created once, on the main thread in onCreate, so every message is handled on that
		// thread.
		if (scanHandler == null) {
			scanHandler = new ScanHandler(this);
		}

		return scanHandler;
	}

	/**
	 * 检查超时.
	 */
	private void scheduleScanTimeout() {
		// After 3 s this reaches the risk-completion path. Since the risk animation ends by 2500
		// ms at most, that path starts the app scan if the engine is ready.
		scanHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 3000);
	}

	/** 风险进度动画（最多显示到90）. */
	private void setRiskProgress(int progress) {
		// The animated bar stops at 90, and only updateRiskResult sets the final value. Example:
		// the eleventh tick carries 100 and is drawn as 90.
		int riskProgress = progress > 90 ? 90 : progress;
		riskProgressBar.setProgress(riskProgress);
	}

	/** 显示风险结果并开始应用扫描. */
	private void updateRiskResult(int progress) {
		Log.d(logTag, "performRiskProgressAndUI");
		riskProgressBar.setProgress(progress);
		// A non-zero risk count shows the number in accent color; zero shows the safe icon in
		// green.
		if (riskCount > 0) {
			// 如果风险则显示风险数
			riskCountText.setVisibility(View.VISIBLE);
			riskCountText.setText("" + riskCount);
			riskStatusIcon.setVisibility(View.GONE);
			riskProgressBar.setCircleProgressColor(getResources().getColor(R.color.colorAccent));
		} else {
			riskCountText.setVisibility(View.GONE);
			riskStatusIcon.setVisibility(View.VISIBLE);
			riskStatusIcon.setText(R.string.icon_safe);
			riskProgressBar.setCircleProgressColor(getResources().getColor(R.color.greenScan));
		}
		// Keeps a single pending start request. MSG_COMPLETE_SCAN_RASK starts the app scan only
		// once, so repeated risk updates only redraw.
		scanHandler.removeMessages(MSG_COMPLETE_SCAN_RASK);
		scanHandler.sendEmptyMessage(MSG_COMPLETE_SCAN_RASK);
	}

	/** 显示应用扫描结果. */
	private void updateAppResult() {
		appProgressBar.setProgress(100);
		// Shows the number last reported through MSG_SCAN_APP_VIRUS_COUNT_UPDATE, not the list
		// size.
		if (appVirusCount > 0) {
			appCountText.setVisibility(View.VISIBLE);
			appCountText.setText("" + appVirusCount);
			appStatusIcon.setVisibility(View.GONE);
			appProgressBar.setCircleProgressColor(getResources().getColor(R.color.colorAccent));
		} else {
			appCountText.setVisibility(View.GONE);
			appStatusIcon.setVisibility(View.VISIBLE);
			appStatusIcon.setText(R.string.icon_safe);
			appProgressBar.setCircleProgressColor(getResources().getColor(R.color.greenScan));
		}
	}

	/** 云扫描阶段的进度（基础值70，最大95）. */
	private void setProgressForCloudScan(boolean isForApp, int progress) {
		// Starts at the cap so any overflow shows 95. Example: progress 1 gives 71, 25 gives 95,
		// and 30 gives 100, which is over the cap, so 95.
		int cloudProgress = cloudScanMaxProgress;
		Log.d(logTag, "setProgressForCloudScan: progress = " + progress + " isForApp = " + isForApp);
		// startFileScan sets -1, and it holds until onFileScanList resets it to 0. During that
		// gap, cloud ticks change nothing.
		if (cloudProgressStep != -1) {
			int currentProgress = progress + cloudScanBaseProgress;
			if (currentProgress <= cloudScanMaxProgress) {
				cloudProgress = currentProgress;
			}
			// Shows the cloud tip on each tick under the same conditions that turn on cloud
			// scanning.
			if (NetUtils.isUsingWifi(getApplicationContext()) && syncCloudScanStatus && !checkFromNotify && !checkVirusKillFrom) {
				scanTipsText.setText(getApplicationContext().getResources().getString(R.string.antivirus_scan_on_cloud_scan));
			}
			if (isForApp) {
				appProgressBar.setProgress(cloudProgress);
				// Hands over to the file phase once the app scan has reported exactly 100.
				if (scanHandler != null && appScanProgressList.size() > 0 && (appScanProgressList.get(appScanProgressList.size() - 1) == 100)
						&& appScanDone) {
					Log.d(logTag, "setProgressForCloudScan - app scan");
					scanHandler.removeMessages(MSG_SCAN_FILE_START);
					scanHandler.sendEmptyMessage(MSG_SCAN_FILE_START);
				}
			} else {
				fileProgressBar.setProgress(cloudProgress);
				if (scanHandler != null && fileScanDone) {
					Log.d(logTag, "setProgressForCloudScan - file scan");
					scanHandler.removeMessages(MSG_UPDATE_APP_ICON);
					scanHandler.removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
					// Each tick after the file scan is done schedules another completion 2 s out.
					// The first one to run removes the cloud tick, and finishScan then clears the
					// rest.
					scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
				}
			}
		}
	}

	/**
	 * 业务句柄，处理整个扫描流程.
	 */
	class ScanHandler extends Handler {
		/**
		 * Drops a message when the weak reference has been cleared.
		 */
		private WeakReference<Activity> activityRef;

		public ScanHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case MSG_SCAN_APP_COMPLETE:
				// Only exactly 100 marks the app scan done. cloudProgressStep is reset so that
				// cloud ticks update again.
				if (msg.arg1 == 100) {
					appScanDone = true;
					cloudProgressStep = 0;
				}
				break;
			case MSG_SCAN_FILE_START:
				// Runs once, whether the handover comes from the tip walk, the cloud ticks or the
				// virus-kill path.
				if (fileScanPending) {
					fileScanPending = false;

					Log.d(logTag, "handler - MSG_SCAN_FILE_START");
					cloudProgressStep = 0;

					// Stops the app tip walk, the app cloud ticks and pending app progress before
					// the file phase begins.
					removeMessages(MSG_SCAN_APP_COMPLETE);
					removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
					removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);
					tipsPaused = false;
					updateAppResult();
					// scanStartTime becomes the app-phase duration: started at t and now t+8000,
					// it holds 8000. scanEndTime keeps this instant for timing the file phase.
					scanEndTime = System.currentTimeMillis();

					scanStartTime = scanEndTime - scanStartTime;

					// 应用扫描结束后开始文件扫描
					if (!checkVirusKillFrom) {
						// The file scan and its 300 ms progress ticks start together, and the
						// ticks keep running while the permission prompt is open.
						checkStoragePermission();
						sendEmptyMessage(MSG_UPDATE_FILE_SCAN_PROGRESS);
						break;
					}
					// Virus-kill launches skip the file scan and complete the file bar after 1.5
					// s.
					scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 1500);
				}
				break;
			case MSG_SCAN_FILE_COMPLETE:
				if (msg.arg1 == 100) {
					fileScanDone = true;
				}
				break;
			case MSG_UPDATE_SCANNING_ITEM: {
				// Shows the engine's current file as the tip.
				Bundle b = msg.getData();
				String path = b.getString("virusPath");
				setScanTips(path);
				break;
			}
			case MSG_SCAN_APP_VIRUS_COUNT_UPDATE:
				// Each report overwrites the value rather than adding to it.
				appVirusCount = msg.arg1;
				break;
			case MSG_SCAN_FILE_VIRUS_COUNT_UPDATE:
				fileVirusCount = msg.arg1;
				break;
			case MSG_SCAN_APP_PROGRESS_ADVANCE:
				// 应用提示更新
				tipsPaused = true;
				// tipsPaused marks the app phase for the cloud ticks, which read it as their
				// isForApp flag.
				advanceScanTips(true, appScanPaths);
				break;
			case MSG_SCAN_FILE_PROGRESS_ADVANCE:
				// 文件提示更新
				Log.d(logTag, "handler - MSG_SCAN_SYNC_FILE_PROGRESS");

				// Clears the app-phase marker for the file tip walk.
				tipsPaused = false;
				advanceScanTips(false, filePaths);
				break;
			case MSG_COMPLETE_SCAN_FILE: {
				fileProgressBar.setProgress(100);
				clearScanIcons();
				removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
				removeMessages(MSG_UPDATE_APP_ICON);
				// 恢复缩放
				resizeFileIcon(true);
				// scanEndTime becomes the file-phase duration, and the reported period is both
				// phases minus 2000 ms. Example: 8000 + 5000 - 2000 = 11000.
				scanEndTime = System.currentTimeMillis() - scanEndTime;
				long value = (scanEndTime + scanStartTime) - 2000;
				trackValues.clear();
				if (isDeepScanTimeout || isFirstDeepScan) {
					trackValues.put("value", "1");
					trackValues.put("period", "" + value);
					Statistics.onEvent("antivirus_scan_period", trackValues);
				} else {
					trackValues.put("value", "0");
					trackValues.put("period", "" + value);
					Statistics.onEvent("antivirus_scan_period", trackValues);
				}

				// 文件扫描结果
				if (fileVirusCount > 0) {
					fileCountText.setVisibility(View.VISIBLE);
					fileCountText.setText("" + fileVirusCount);
					fileStatusIcon.setVisibility(View.GONE);
					fileProgressBar.setCircleProgressColor(getResources().getColor(R.color.colorAccent));
				} else {
					fileCountText.setVisibility(View.GONE);
					fileStatusIcon.setVisibility(View.VISIBLE);
					fileStatusIcon.setText(R.string.icon_safe);
					fileProgressBar.setCircleProgressColor(getResources().getColor(R.color.greenScan));
				}
				// Stops the cloud tick; finishScan then runs 100 ms later.
				removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);
				// 延迟通报结果
				sendEmptyMessageDelayed(MSG_TEST_SCAN_FILE_FINISH, finishDelayMs);
				break;
			}
			case MSG_SCAN_APP_FINISH:
				// Completes the app bar and ends the scan directly.
				appProgressBar.setProgress(100);
				finishScan();
				break;
			case MSG_UPDATE_APP_ICON: {
				int appIconPosition = msg.arg1;
				// Wraps before the last entry, so the cloud marker is never looked up as an app.
				// Example: with 3 apps plus the marker, positions run 0, 1, 2, then 3 wraps to 0.
				if (appIconPosition >= appScanPaths.size() - 1) {
					appIconPosition = 0;
				}

				// An empty list, or an icon lookup that throws, falls back to the issue icon.
				try {
					appIconImage.setImageDrawable(AppUtils.getApkIcon(VirusScanMainActivity.this, appScanPaths.get(appIconPosition)));
				} catch (Exception e) {
					Log.e(logTag, "handleMessage: e = " + e.toString());
					appIconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_new_issue_founded));
				}
				startScanAnimation(appIconImage);

				// 滚动下一个应用图标
				Message appIconMessage = new Message();
				appIconMessage.what = MSG_UPDATE_APP_ICON;
				appIconMessage.arg1 = appIconPosition + 1;

				// Removing first keeps a single pending carousel message. It repeats every 600 ms
				// until the file phase or finishScan removes it.
				removeMessages(MSG_UPDATE_APP_ICON);
				sendMessageDelayed(appIconMessage, appIconDelayMs);
				break;
			}
			case MSG_UPDATE_APP_ICON2: {
				int appIconPosition2 = msg.arg1;
				Log.d(logTag, "MSG_SCAN_ICON_REFRESH2 - j = " + appIconPosition2);

				// This index does not wrap. Past the last app the icon stays as it is, while the
				// message keeps reposting every 800 ms with a growing index.
				if (appIconPosition2 < appScanPaths.size() - 1) {
					try {
						appIconImageSecond.setImageDrawable(AppUtils.getApkIcon(VirusScanMainActivity.this, appScanPaths.get(appIconPosition2)));
					} catch (Exception e) {
						Log.e(logTag, "handleMessage: e = " + e.toString());
						appIconImageSecond.setImageDrawable(getResources().getDrawable(R.drawable.icon_new_issue_founded));
					}
					startSecondScanAnimation(appIconImageSecond);
				}

				// 滚动下一个应用图标
				Message appIconMessage2 = new Message();
				appIconMessage2.what = MSG_UPDATE_APP_ICON2;
				appIconMessage2.arg1 = appIconPosition2 + 1;

				removeMessages(MSG_UPDATE_APP_ICON2);
				sendMessageDelayed(appIconMessage2, fileIconDelayMs);
				break;
			}
			case MSG_RASK_NOTIFY_BRAND:
				// A new library was found on Wi-Fi. This shows the red dot, adds one risk, then
				// refreshes the risk result.
				settingsRedDot.setVisibility(View.VISIBLE);
				// 显示开关问题计数数
				riskCount++;

				sendEmptyMessage(MSG_RASK_PROGRESS_COMPLETE);
				break;
			case MSG_RASK_NOTIFY_BRAND_GONE:
				// No update: hides the dot and refreshes the risk result with the count unchanged.
				settingsRedDot.setVisibility(View.GONE);
				sendEmptyMessage(MSG_RASK_PROGRESS_COMPLETE);
				break;
			case MSG_UPDATE_FILE_SCAN_PROGRESS:
				// tipsPaused is false from the start of the file phase, so each tick redraws the
				// final app result.
				if (!tipsPaused) {
					updateAppResult();
				}
				// Example: from 0, 35 ticks of 300 ms reach 70 after 10.5 s, and the value holds
				// there until the file scan reports 100. After that it grows past 70, and
				// drawFileScanProgress schedules completion.
				fileProgress += 2;
				// The index moves before the lookup, so after a reset the first tip shown is entry
				// 1.
				fileScanIndex += 1;
				if (!fileScanDone) {
					if (fileProgress > 70) {
						fileProgress = 70;
					}
				}

				if (fileScanIndex < filePaths.size()) {
					setScanTips(filePaths.get(fileScanIndex));
				}

				// Off Wi-Fi this branch is taken on every tick, and the file bar follows
				// fileProgress.
				if ((fileScanIndex < filePaths.size()) && !SCAN_INFO_CLOUD_BEGIN.equals(filePaths.get(fileScanIndex))
						|| !NetUtils.isUsingWifi(getApplicationContext())) {
					Log.d(logTag, "MSG_UPDATE_FILE_SCAN_PROGRESS - 1");
					drawFileScanProgress(fileProgress, fileScanDone);
					removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
					sendEmptyMessageDelayed(MSG_UPDATE_FILE_SCAN_PROGRESS, 300);
				} else if (NetUtils.isUsingWifi(getApplicationContext()) && (fileScanIndex < filePaths.size())
						&& SCAN_INFO_CLOUD_BEGIN.equals(filePaths.get(fileScanIndex))) {
					Log.d(logTag, "MSG_UPDATE_FILE_SCAN_PROGRESS - 2 - progressFileScan = " + fileProgress);
					// On Wi-Fi, reaching the marker stops the ticks and starts one-per-second
					// cloud ticks from fileProgress + 1. Example: fileProgress 20 sends 21, drawn
					// as 91.
					removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
					cloudProgressStep = fileProgress;
					Message delayMessageFile = createScanMessage(MSG_SYNC_APP_SCAN_CLOUDING, ++cloudProgressStep, null);
					sendMessage(delayMessageFile);
				} else if (fileScanDone) {
					Log.d(logTag, "setProgressForCloudScan - over");
					// On Wi-Fi, with the index past the end and the scan done, the file phase
					// completes in 2 s.
					removeMessages(MSG_UPDATE_APP_ICON);
					removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
					sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
				} else {
					Log.d(logTag, "MSG_UPDATE_FILE_SCAN_PROGRESS - 4");
					// Not done yet: the walk restarts, and the next tick's increment brings the
					// index to 0.
					fileScanIndex = -1;
					drawFileScanProgress(fileProgress, fileScanDone);
					removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
					sendEmptyMessageDelayed(MSG_UPDATE_FILE_SCAN_PROGRESS, 300);
				}
				break;
			// 文件扫描缩放
			case MSG_SYNC_FILE_SCAN_ZOOM:
				// Shows the enlarged file icon and pulses it every 600 ms until a completion or
				// finishScan removes the message.
				resizeFileIcon(false);
				startScanAnimation(appIconImage);
				removeMessages(MSG_SYNC_FILE_SCAN_ZOOM);
				sendEmptyMessageDelayed(MSG_SYNC_FILE_SCAN_ZOOM, appIconDelayMs);
				break;
			case MSG_SYNC_APP_SCAN_CLOUDING: {
				int cloudProgress = msg.arg1;
				// arg1 rises by one each second, independent of the cloudProgressStep field, which
				// only uses -1 to skip updates.
				setProgressForCloudScan(tipsPaused, cloudProgress);

				Message cloudMessage = new Message();
				cloudMessage.what = MSG_SYNC_APP_SCAN_CLOUDING;
				cloudMessage.arg1 = cloudProgress + 1;
				removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);
				// Repeats every second until MSG_SCAN_FILE_START, startFileScan,
				// MSG_COMPLETE_SCAN_FILE or finishScan removes it.
				sendMessageDelayed(cloudMessage, riskTipDelayMs);
				break;
			}
			case MSG_TEST_SCAN_FILE_FINISH:
				try {
					// An error while finishing is logged instead of escaping the handler.
					finishScan();
				} catch (Exception e) {
					Log.e(logTag, e.toString());
				}
				break;
			case MSG_COMPLETE_SCAN_RASK:
				// scanRunning is cleared first so the guard in startAppScanIfIdle passes.
				// MSG_RASK_ANIM_START had already set it true. Only the first arrival once the
				// engine is ready starts the app scan; onEngineReady always leads to one more.
				if (engineReady && appScanThread == null) {
					scanRunning = false;
					startAppScanIfIdle();
				}
				break;
			case MSG_RASK_PROGRESS_COMPLETE:
			// Both the version-check callbacks and the 3 s timeout land here. Until the risk
			// animation has run its full time, they poll every 100 ms.
			case MSG_SCAN_TIMEOUT:
				// 等待风险动画时长结束
				if (animDurationDone) {
					removeMessages(MSG_RASK_PROGRESS_COMPLETE);
					removeMessages(MSG_RASK_ANIM_START);
					updateRiskResult(100);
				} else {
					removeMessages(MSG_RASK_PROGRESS_COMPLETE);
					sendEmptyMessageDelayed(MSG_RASK_PROGRESS_COMPLETE, 100);
				}
				break;
			case MSG_RASK_ANIM_START: {
				// The first tick marks the scan as running, which makes back ask for confirmation.
				if (!scanRunning) {
					scanRunning = true;
				}
				int progress = msg.arg1;
				setRiskProgress(progress);

				Message riskMessage = new Message();
				riskMessage.what = MSG_RASK_ANIM_START;
				riskMessage.arg1 = progress + 10;

				// Reposts itself every 100 ms with 10 more, until MSG_RASK_ANIM_DURATION or a risk
				// completion removes it.
				sendMessageDelayed(riskMessage, 100);
				break;
			}
			case MSG_RASK_ANIM_DURATION:
				Log.d(logTag, "MSG_RASK_ANIM_DURATION");
				// From now on, risk refreshes from the version check apply at once instead of
				// polling.
				animDurationDone = true;
				removeMessages(MSG_RASK_PROGRESS_COMPLETE);
				removeMessages(MSG_RASK_ANIM_START);
				updateRiskResult(100);
				break;
			default:
				break;
			}
		}
	}

	/** 文件扫描缩放. */
	private void resizeFileIcon(boolean resultScan) {
		// Always shows the default file icon. true restores the 50 dp size for the result; false
		// enlarges it to 75 dp while files are scanned.
		appIconImage.setImageResource(R.drawable.icon_file_default);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appIconImage.getLayoutParams();
		if (resultScan) {
			params.height = (int) DensityUtils.dpToPx(50.0f);
			params.width = (int) DensityUtils.dpToPx(50.0f);
		} else {
			params.height = (int) DensityUtils.dpToPx(75.0f);
			params.width = (int) DensityUtils.dpToPx(75.0f);
		}
		appIconImage.setLayoutParams(params);
	}

	/** 检查SDK版本决定是否需要申请存储权限. */
	private void checkStoragePermission() {
		Log.d(logTag, "permissionAdapterToScanFile - SDK_INT = " + Build.VERSION.SDK_INT);
		// Runtime permission exists from API 23 on; below that, the file scan starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// Request code 1 is the code onRequestPermissionsResult checks for. The file
					// scan then waits for the answer.
					requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
					trackValues.clear();
					trackValues.put("from", "1");
					Statistics.onEvent("show_permission_read_external_storage", trackValues);
				} else {
					Log.d(logTag, "permissionAdapterToScanFile -  granted");
					startFileScan();
				}
			} catch (Exception e) {
				Log.e(logTag, "startAppScan - Exception = " + e.toString());
			}
		} else {
			try {
				startFileScan();
			} catch (Exception e) {
				Log.e(logTag, "startAppScan - Exception = " + e.toString());
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			try {
				// Only the first permission and its first result are checked.
				if ((permissions != null) && (grantResults != null) && (permissions.length > 0) && (grantResults.length > 0)
						&& permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					trackValues.clear();
					trackValues.put("result", "1");
					Statistics.onEvent("result_permission_read_external_storage", trackValues);
					try {
						startFileScan();
					} catch (Exception e) {
						Log.e(logTag, "startAppScan - Exception = " + e.toString());
					}
				} else {
					Log.d(logTag, "onRequestPermissionsResult no permission!");
					trackValues.clear();
					trackValues.put("result", "0");
					Statistics.onEvent("result_permission_read_external_storage", trackValues);
					// If permission is denied, the file phase is skipped and completes in 2 s.
					// fileScanDone stays false, so the last scan time is not saved.
					scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(logTag, "onRequestPermissionsResult: e = " + e.toString());
			} catch (Exception e) {
				Log.e(logTag, "onRequestPermissionsResult: e = " + e.toString());
			}
		}
	}

	/** 结束所有扫描动作，保存扫描状态并显示结果. */
	private void finishScan() {
		// Status is saved while the flags and lists still hold this run's values.
		saveScanStatus();

		scanRunning = false;

		// 停止旋转动画
		stopRotateAnimation();

		clearScanIcons();
		// 清理所有句柄消息
		scanHandler.removeCallbacksAndMessages(null);

		// The queue is empty by now, so no loop can fire before the result screen starts.
		reportScanStatus();
		showScanResult();
	}

	private void reportScanStatus() {
		try {
			// Computes a custom timestamp seven days ahead; failures are ignored.
			TimeCalcUtils.getCustomDateTimestamp(getApplicationContext(), TimeCalcUtils.getDateAfterDays(7));
		} catch (Exception e) {

		}
	}

	/** 保存扫描状态. */
	private void saveScanStatus() {
		Log.d(logTag, "saveScanStatus - countVirus = " + virusCount);

		final VirusScanPrefs spfdata = getScanSettings();

		// 首次扫描
		spfdata.setFirstScan(false);
		// The last scan time is stored only when the file scan reported 100. Virus-kill runs and
		// denied permission leave it unchanged.
		if (fileScanDone) {
			spfdata.setLastScanTime(System.currentTimeMillis());
		}

		// 更新扫描类型
		spfdata.setScanType(1);

		// 保存风险结果数量
		if (appVirusList != null && appVirusList.size() > 0) {
			// Counts are list sizes, and 0 when no results arrived.
			spfdata.setNowAppVirusCount(appVirusList.size());
		} else {
			spfdata.setNowAppVirusCount(0);
		}
		if (fileVirusList != null && fileVirusList.size() > 0) {
			spfdata.setNowFileVirusCount(fileVirusList.size());
		} else {
			spfdata.setNowFileVirusCount(0);
		}

		// 缓存风险数（文件、应用）
		spfdata.setNowVirusCount(spfdata.getNowAppVirusCount() + spfdata.getNowFileVirusCount());

		// Clears the flags that asked for a scan, now that one has run.
		if (spfdata.hasNewVirusNeedScanNow()) {
			spfdata.setHasNewVirusNeedScanNow(false);
		}

		if (spfdata.isFirstScanForNewHome()) {
			spfdata.setFirstScanForNewHome(false);
		}

		// An overdue scan that was not launched from the notification records the current time as
		// the deep-scan time.
		if (isDeepScanTimeout && !checkFromNotify) {
			spfdata.setTimeFirstDeepScanForNewHome(System.currentTimeMillis());
		}
	}

	/** 提示更新. */
	private void advanceScanTips(boolean isAppInfo, ArrayList<String> fileList) {
		Log.d(logTag, "autoPerformTips - start - positionScan = " + scanPosition + "_ list.size = " + fileList.size());

		// An empty list skips ahead. The app walk hands over to the file phase at once; the file
		// walk completes the file bar in 2 s.
		if (fileList == null || fileList.size() == 0) {
			if (isAppInfo) {
				Log.d(logTag, "autoPerformTips - 1 - 1 - isScanApp");
				scanHandler.removeMessages(MSG_SCAN_FILE_START);
				scanHandler.sendEmptyMessage(MSG_SCAN_FILE_START);
			} else {
				Log.d(logTag, "autoPerformTips - 1 - 1 - isScanFile");
				scanHandler.removeMessages(MSG_COMPLETE_SCAN_FILE);
				scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
			}
		} else {
			int sizeScan = fileList.size();

			// 进入云安全扫描时
			if (!checkFromNotify && !checkVirusKillFrom) {
				// Applies to normal launches only. When the cursor sits on the cloud marker, the
				// app walk waits there, and the file walk switches to one-second steps.
				if ((sizeScan > 0) && (scanPosition < sizeScan)) {
					try {
						if (SCAN_INFO_CLOUD_BEGIN.equals(fileList.get(scanPosition)) && !checkFromNotify && !checkVirusKillFrom) {
							Log.d(logTag, "autoPerformTips - on CLOUD_SCAN_BEGIN");
							if (isAppInfo) {
								// The walk stays on the sentinel until the app scan is done.
								scheduleCloudScanTips();
								return;
							} else {
								// The file walk now steps once per second.
								fileScanStepMs = riskTipDelayMs;

								Log.d(logTag, "autoPerformTips - 2 - 3");

								// 已完成文件扫描
								if (scanHandler != null && (fileScanProgressList.size() > 0)
										&& (fileScanProgressList.get(fileScanProgressList.size() - 1) == 100) && fileScanDone) {
									// The file scan reported 100, so completion is scheduled in 2
									// s. The code then falls through to redraw progress and repost
									// the walk.
									scanHandler.removeMessages(MSG_SCAN_FILE_COMPLETE);
									scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
								} else {
									scanHandler.removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
									// On Wi-Fi, the walk stops and cloud ticks take over. Off
									// Wi-Fi, it checks the marker again every second.
									if (NetUtils.isUsingWifi(getApplicationContext())) {
										scanHandler.removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);
										Message mes = createScanMessage(MSG_SYNC_APP_SCAN_CLOUDING, ++cloudProgressStep, null);
										scanHandler.sendMessageDelayed(mes, fileScanStepMs);
										return;
									}
									scanHandler.removeMessages(MSG_SCAN_FILE_PROGRESS_ADVANCE);
									scanHandler.sendEmptyMessageDelayed(MSG_SCAN_FILE_PROGRESS_ADVANCE, fileScanStepMs);
									return;
								}
							}
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.e(logTag, "autoPerformTips: e = " + e.getMessage() + ": " + e.toString());
					}
				}
			} else {
				// Notification and virus-kill launches don't walk the tips, for either list. Until
				// the app scan is done they only repost, using cloud ticks on Wi-Fi. After that
				// they hand over to the file phase and fall through.
				if (!appScanDone) {
					scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);

					if (NetUtils.isUsingWifi(getApplicationContext())) {
						scanHandler.removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);
						Message delayMessageApp = createScanMessage(MSG_SYNC_APP_SCAN_CLOUDING, ++cloudProgressStep, null);
						scanHandler.sendMessageDelayed(delayMessageApp, appScanStepMs);
						return;
					}
					scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
					scanHandler.sendEmptyMessageDelayed(MSG_SCAN_APP_PROGRESS_ADVANCE, appScanStepMs);
					return;
				} else {
					scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
					scanHandler.removeMessages(MSG_SCAN_FILE_START);
					scanHandler.sendEmptyMessage(MSG_SCAN_FILE_START);
				}
			}

			// Example with three apps plus the marker: positions 0, 1 and 2 give 0, 23 and 47
			// percent on the app bar. Position 3 is the marker, which has already returned through
			// scheduleCloudScanTips.
			if (isAppInfo) {
				if (scanPosition < appScanPaths.size()) {
					calcProgressPercent(scanPosition, appScanPaths.size(), 0);
				}
			} else {
				Log.d(logTag, "autoPerformTips - 2 - 1");
				// The file walk is gated by how many progress reports have arrived, not by the
				// list size.
				if (scanPosition < fileScanProgressList.size()) {
					calcProgressPercent(scanPosition, filePaths.size(), 1);
				}
			}

			// At or past the last index, the previous entry is shown, so the sentinel never
			// appears as a scanning tip, unless no app is listed and it is the only entry.
			int sizeFile = fileList.size();

			// 避免进入云安全扫描时出现提示为空问题
			if (scanPosition >= sizeFile - 1) {
				Log.d(logTag, "autoPerformTips - 2 - 3 - 1");
				setScanTips(fileList.get(Math.max(scanPosition - 1, 0)));
			} else {
				Log.d(logTag, "autoPerformTips - 2 - 3 - 2");
				setScanTips(fileList.get(scanPosition));
			}

			if (scanHandler != null) {
				// The walk reposts while the cursor is inside the list and stops once the cursor
				// passes the end.
				if (scanPosition < fileList.size()) {
					if (isAppInfo) {
						scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
						scanHandler.sendEmptyMessageDelayed(MSG_SCAN_APP_PROGRESS_ADVANCE, appScanStepMs);
					} else {
						Log.d(logTag, "autoPerformTips - 3 - 1 - 2");
						scanHandler.removeMessages(MSG_SCAN_FILE_PROGRESS_ADVANCE);
						scanHandler.sendEmptyMessageDelayed(MSG_SCAN_FILE_PROGRESS_ADVANCE, fileScanStepMs);
					}
				} else {
					Log.d(logTag, "autoPerformTips - 3 - 2");
					if (isAppInfo) {
						Log.d(logTag, "autoPerformTips - 3 - 2 - 1");
						scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
					} else {
						Log.d(logTag, "autoPerformTips - 3 - 2 - 2");
						scanHandler.removeMessages(MSG_SCAN_FILE_PROGRESS_ADVANCE);
					}
				}

				// Both walks share this cursor; restartScanTips and resetFileScanState reset it.
				scanPosition++;
			} else {
				Log.d(logTag, "autoPerformTips - 4 - 1");
				scanPosition = 0;
			}
		}
	}

	/** 应用扫描进入云安全扫描时的提示处理. */
	private void scheduleCloudScanTips() {
		// From here on, the app walk checks once per second.
		appScanStepMs = riskTipDelayMs;

		// Hands over to the file phase only when the last reported app progress is exactly 100.
		if (scanHandler != null && appScanProgressList.size() > 0 && (appScanProgressList.get(appScanProgressList.size() - 1) == 100)
				&& appScanDone) {
			Log.d(logTag, "autoPerformTips - 1 - 3 - 1");
			scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
			scanHandler.removeMessages(MSG_SCAN_FILE_START);
			scanHandler.sendEmptyMessage(MSG_SCAN_FILE_START);
		} else {
			Log.d(logTag, "autoPerformTips - 1 - 3 - 2");
			scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);

			// On Wi-Fi, cloud ticks raise the app bar from 71 toward 95 while the walk is stopped.
			// Off Wi-Fi, the walk returns to the marker every second until the app scan is done.
			if (NetUtils.isUsingWifi(getApplicationContext())) {
				scanHandler.removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);
				Message mes = createScanMessage(MSG_SYNC_APP_SCAN_CLOUDING, ++cloudProgressStep, null);
				scanHandler.sendMessageDelayed(mes, appScanStepMs);
			} else {
				scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
				scanHandler.sendEmptyMessageDelayed(MSG_SCAN_APP_PROGRESS_ADVANCE, appScanStepMs);
			}
		}
	}

	private void drawFileScanProgress(int count, boolean resultCache) {
		Log.d(logTag, "drawFileScanProgress - progress = " + count);
		// The bar follows count until the file scan is done and count passes 70. Then the ticks
		// are removed and completion is scheduled in 2 s. The caller reposts its tick right after
		// this, so ticks go on until MSG_COMPLETE_SCAN_FILE removes them.
		if (!resultCache || count <= 70) {
			fileProgressBar.setProgress(count);
		} else if (resultCache) {
			Log.d(logTag, "drawFileScanProgress - 1");
			scanHandler.removeMessages(MSG_UPDATE_FILE_SCAN_PROGRESS);
			scanHandler.sendEmptyMessageDelayed(MSG_COMPLETE_SCAN_FILE, 2000);
		}
	}

	/** index : 当前执行次数. size : 提示总次数. flag : 0标识应用，1标识文件，2为总扫描. */
	private String calcProgressPercent(int index, int size, int flag) {
		float percent = 0;
		DecimalFormat df = new DecimalFormat("0");

		if (flag == 0) {
			// The local part fills 0 to 70 across the list, and the last index, the marker, maps
			// to 70.
			percent = (float) index / (size - 1) * 70;

			Log.d(logTag, "CalcPercent: num = " + percent);

			// With no app listed the list holds only the sentinel and the division is 0 / 0
			// (NaN), which this clamp turns into 70 too: the local part is done.
			if (!(percent <= 70)) {
				percent = 70;
			}

			// DecimalFormat with pattern 0 rounds half-even, so 46.67 gives 47 and 23.33 gives 23.
			int num = Integer.parseInt(df.format(percent));
			int before = appProgressBar.getProgress();
			// The bar never moves backwards, except when it is still at 0.
			if (before == 0 || num > before) {
				appProgressBar.setProgress(num);
			}
			// Returned strings: half the app percent, the file percent plus 50, or the total from
			// 0 to 100, each capped at 100 and followed by %.
			percent = percent / 2;
		} else if (flag == 1) {
			percent = (float) index / (size - 1) * 70;
			if (percent > 70) {
				percent = 70;
			}
			fileProgressBar.setProgress(Integer.parseInt(df.format(percent)));
			percent = percent + 50;
		} else if (flag == 2) {
			percent = (float) index / (size - 1) * 100;
			appProgressBar.setProgress(Integer.parseInt(df.format(percent)));
		}

		if (percent > 100) {
			percent = 100;
		}

		return df.format(percent) + "%";
	}

	/**
	 * 显示扫描结果页面、统计数据并结束扫描.
	 */
	private void showScanResult() {
		if (appVirusList != null) {
			Log.d(logTag, "performShowVirusScanResultActivity - start - appVirusList.size() = " + appVirusList.size());
			// virusCount was reset when the app scan started and now becomes the total of both
			// lists.
			virusCount += appVirusList.size();
		}

		if (fileVirusList != null) {
			Log.d(logTag, "performShowVirusScanResultActivity - start - fileVirusList.size() = " + fileVirusList.size());
			virusCount += fileVirusList.size();
		}

		Log.d(logTag, "performShowVirusScanResultActivity - start - countVirus = " + virusCount + " countRisks = " + riskCount);

		Intent intent = new Intent(VirusScanMainActivity.this, VirusScanResultActivity.class);
		// Either list may be null when no results arrived for its kind.
		intent.putParcelableArrayListExtra("appVirusList", appVirusList);
		intent.putParcelableArrayListExtra("fileVirusList", fileVirusList);
		intent.putExtra("virusCount", virusCount);
		intent.putExtra("virusRiskCount", riskCount);

		if (checkVirusKillFrom) {
			intent.putExtra("virus_kill_from", true);
		}

		// Per-kind counts are added only when non-zero, so otherwise the result screen finds them
		// missing.
		if (appVirusList != null && appVirusList.size() > 0) {
			intent.putExtra("virusAppCount", appVirusList.size());
		}

		if (fileVirusList != null && fileVirusList.size() > 0) {
			intent.putExtra("virusFileCount", fileVirusList.size());
		}

		intent.putExtra("virusNeedJumpResultOkPage", false);

		trackValues.clear();
		// Reports fast when neither deep-scan flag is set. Otherwise it reports slow, plus first
		// for a first deep scan.
		if (!isDeepScanTimeout && !isFirstDeepScan) {
			trackValues.clear();
			trackValues.put("value", "0");
			Statistics.onEvent("antivirus_scan_fast", trackValues);
		} else {
			trackValues.put("value", "0");
			Statistics.onEvent("antivirus_scan_slow", trackValues);
			if (isFirstDeepScan) {
				trackValues.clear();
				trackValues.put("value", "1");
				Statistics.onEvent("antivirus_scan_first", trackValues);
			}
		}

		// 针对扫描结果的
		if (virusCount > 0) {
			trackEventWithValue("antivirus_founded_virus", 1);
		} else {
			trackEventWithValue("antivirus_founded_virus", 0);
		}

		// 上报问题包名
		if (virusCount > 0) {
			trackValues.clear();
			trackValues.put("value", virusPackageNames.toString());
			Log.d(logTag, "performShowVirusScanResultActivity - listVirusPackageName = " + virusPackageNames.toString() + " - valuesDataTracker = "
					+ trackValues.toString());
			Statistics.onEvent("antivirus_virus_package_name_upload", trackValues);
		}

		VirusScanMainActivity.this.startActivity(intent);

		// The scan screen closes once the result screen has been started.
		VirusScanMainActivity.this.finish();
	}

	private void setScanTips(String str) {
		Log.d(logTag, "setScanTips - str = " + str);

		String tipsPrefix = getResources().getString(R.string.antivirus_scanning);
		String cloudTips = getResources().getString(R.string.antivirus_scan_on_cloud_scan);

		try {
			// Once the cloud tip is shown, later paths no longer replace it, and the marker itself
			// is never shown as a path.
			if (!SCAN_INFO_CLOUD_BEGIN.equals(str) && !cloudTips.equals(scanTipsText.getText().toString())) {
				scanTipsText.setText(tipsPrefix + str);
			}

			// The marker shows the cloud tip only on Wi-Fi, with the cloud switch on and a normal
			// launch; otherwise the text is left as it is.
			if (SCAN_INFO_CLOUD_BEGIN.equals(str) && NetUtils.isUsingWifi(getApplicationContext()) && syncCloudScanStatus && !checkFromNotify
					&& !checkVirusKillFrom) {
				scanTipsText.setText(cloudTips);
			}
		} catch (Exception e) {
			Log.e(logTag, "setScanTips: E =" + e.toString());
		}
	}

	private void checkPatternVersion() {
		Log.d(logTag, "needCheckVersion - start");

		try {
			// The callbacks post to the handler, so the red dot and risk updates run on the main
			// thread. Every callback path ends in a risk-result refresh.
			scanEngine.setUpdateListener(new UpdateListener() {
				@Override
				public void onUpdateFinished(boolean hasNewVersion) {
					Log.d(logTag, "virus_pattern need check : " + hasNewVersion);

					// 更新设置内容
					getScanSettings().setHasUpdate(hasNewVersion);

					// 缓存当前版本信息
					getScanSettings().setNowVirusLibVersion(getPatternVersion());

					// The red dot needs both a new version and Wi-Fi.
					if (hasNewVersion && NetUtils.isUsingWifi(AppContext.getContext())) {
						// 有更新显示红点
						Log.d(logTag, "hasNewVersion - 1");

						getScanSettings().setReadSettingBtn(true);

						scanHandler.sendEmptyMessage(MSG_RASK_NOTIFY_BRAND);
					} else {
						// 无更新不显示红点
						getScanSettings().setReadSettingBtn(false);

						scanHandler.sendEmptyMessage(MSG_RASK_NOTIFY_BRAND_GONE);
					}
				}

				@Override
				public void onUpdateMessage(String info) {
					Log.d(logTag, "update error : " + info);
					getScanSettings().setHasUpdate(false);

					scanHandler.removeMessages(MSG_RASK_PROGRESS_COMPLETE);
					scanHandler.sendEmptyMessage(MSG_RASK_PROGRESS_COMPLETE);
				}
			});
		} catch (Exception e) {
			// If registering fails, the risk result and the app-scan start are posted at once.
			Log.e(logTag, "startAppScan - Exception = " + e.toString());

			scanHandler.removeMessages(MSG_RASK_PROGRESS_COMPLETE);
			scanHandler.sendEmptyMessage(MSG_RASK_PROGRESS_COMPLETE);
			scanHandler.removeMessages(MSG_COMPLETE_SCAN_RASK);
			scanHandler.sendEmptyMessage(MSG_COMPLETE_SCAN_RASK);
		}
	}

	public String getPatternVersion() {
		String patternVersion;
		// Each call reads the version from the engine and stores it in preferences.
		patternVersion = scanEngine.getEngineVersion();

		// 更新内存中版本号
		getScanSettings().setNowVirusLibVersion(patternVersion);

		Log.d(logTag, "pattern version is : " + patternVersion);

		return patternVersion;
	}

	/** 开始扫描所有已安装应用. */
	private void startAppScan() {
		// Clears earlier reports, so the checks for 100 see only this run.
		appScanProgressList.clear();

		Log.d(logTag, "startAppScan");

		// The engine call runs on a new thread, and its results come back through appScanListener.
		appScanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ScanRequest2 options = new ScanRequest2();
				if (NetUtils.isUsingWifi(getApplicationContext())) {
					Log.d(logTag, "startAppScan - setCloudScan = true");
					// Cloud scanning needs Wi-Fi, the cloud switch and a normal launch.
					if (syncCloudScanStatus && !checkFromNotify && !checkVirusKillFrom) {
						Log.d(logTag, "scanParams.setCloudScan = true");
						options.setCloudScan(true);
					} else {
						Log.d(logTag, "scanParams.setCloudScan = false");
						options.setCloudScan(false);
					}

					trackValues.clear();
					trackValues.put("value", "0");
					Statistics.onEvent("antivirus_cloud_scan_start", trackValues);
				} else {
					Log.d(logTag, "startAppScan - setCloudScan = false");
					options.setCloudScan(false);
				}
				options.setLocalScan(true);
				// && binds tighter than ||, so a first deep scan always runs in normal mode, while
				// an overdue one does only on a normal launch.
				if (isFirstDeepScan || isDeepScanTimeout && !checkFromNotify && !checkVirusKillFrom) {
					// 普通扫描
					Log.d(logTag, "startAppScan - 1");
					options.setScanMode(ScanParams.ScanMode.NormalScan);
				} else {
					Log.d(logTag, "startAppScan - 2");
					options.setScanMode(ScanParams.ScanMode.QuickScan);
				}

				try {
					appScanStartTime = System.currentTimeMillis();
					scanEngine.scan(options, appScanListener);
				} catch (Exception e) {
					Log.e(logTag, "startAppScan - Exception = " + e.toString());
				}
			}
		});

		appScanThread.start();
	}

	/** 刷新提示. */
	private void restartScanTips() {
		// The tip walk and the icon carousel both restart from position 0, since an empty message
		// carries arg1 0.
		scanPosition = 0;
		cloudProgressStep = 0;

		if (scanHandler != null) {
			scanHandler.removeMessages(MSG_SCAN_APP_PROGRESS_ADVANCE);
			scanHandler.sendEmptyMessage(MSG_SCAN_APP_PROGRESS_ADVANCE);

			scanHandler.removeMessages(MSG_UPDATE_APP_ICON);
			scanHandler.sendEmptyMessage(MSG_UPDATE_APP_ICON);
		}
	}

	/**
	 * 扫描外部存储中的风险文件.
	 */
	private void startFileScan() {
		// Clears earlier reports, so the checks for 100 see only this run.
		fileScanProgressList.clear();

		tipsPaused = false;

		// -1 pauses cloud-bar updates until onFileScanList resets the value.
		cloudProgressStep = -1;

		scanHandler.removeMessages(MSG_SYNC_APP_SCAN_CLOUDING);

		Log.d(logTag, "startFileScan");

		fileScanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ScanOptions options = new ScanOptions();
				if (NetUtils.isUsingWifi(getApplicationContext())) {
					Log.d(logTag, "startFileScan - setCloudScan = true");
					if (syncCloudScanStatus && !checkFromNotify && !checkVirusKillFrom) {
						options.setCloudScan(true);
					} else {
						options.setCloudScan(false);
					}

					trackValues.clear();
					trackValues.put("value", "1");
					Statistics.onEvent("antivirus_cloud_scan_start", trackValues);
				} else {
					Log.d(logTag, "startFileScan - setCloudScan = false");
					options.setCloudScan(false);
				}
				options.setLocalScan(true);
				// 判断快速/普通扫描
				if (isFirstDeepScan || isDeepScanTimeout && !checkFromNotify && !checkVirusKillFrom) {
					options.setScanMode(ScanParams.ScanMode.NormalScan);
				} else {
					// 快速扫描
					options.setScanMode(ScanParams.ScanMode.QuickScan);
				}

				List<File> files = new ArrayList<File>();
				// The root of external storage is the only scan target.
				File externalPath = Environment.getExternalStorageDirectory();

				// 手机整体扫描
				files.add(new File(externalPath, "/"));

				try {
					scanEngine.scanFiles(files, options, fileScanListener);
				} catch (Exception e) {
					Log.e(logTag, "startAppScan - Exception = " + e.toString());
				}
			}
		});

		fileScanThread.start();
	}

	/** 重置文件扫描状态. */
	private void resetFileScanState() {
		scanPosition = 0;
		cloudProgressStep = 0;

		fileScanIndex = 0;

		if (scanHandler != null) {
			Log.d(logTag, "drawFileScanProgress");
			// Stops the app icon carousel and starts the file icon pulse.
			scanHandler.removeMessages(MSG_UPDATE_APP_ICON);
			scanHandler.sendEmptyMessage(MSG_SYNC_FILE_SCAN_ZOOM);
		}
	}

	/** 停止扫描所有动作. */
	private void stopScan() {
		Log.d(logTag, "stopScan - start");

		try {
			if (scanEngine != null) {
				// Cancels the engine, then empties the queue; errors are logged.
				scanEngine.cancel();
			}
			clearHandlerMessages();
		} catch (Exception e) {
			Log.e(logTag, "stopScan - e = " + e.getMessage() + " : " + e.toString());
		}
	}

	/** 创建句柄消息. */
	private Message createScanMessage(int what, int arg1, Bundle data) {
		Log.d(logTag, "makeMessage - start");

		Message updateProgressMessage;

		if (scanHandler != null) {
			// Uses a pooled message when the handler exists. An arg1 of -1 means none and leaves
			// the default 0, so -1 itself can't be sent.
			updateProgressMessage = scanHandler.obtainMessage();
		} else {
			updateProgressMessage = new Message();
		}

		updateProgressMessage.what = what;
		if (data != null) {
			updateProgressMessage.setData(data);
		}
		if (arg1 != -1) {
			updateProgressMessage.arg1 = arg1;
		}

		return updateProgressMessage;
	}

	/** 清理病毒集合对象以便GC提前清除内存. */
	private void clearVirusList(ArrayList<VirusFileInfo> singleVirusList) {
		// Clears the list in place, so the field still refers to the same list object.
		if (singleVirusList != null && singleVirusList.size() > 0) {
			singleVirusList.clear();
		}
	}

	/***
	 * 显示退出扫描对话框.
	 */
	private void showQuitDialog() {
		Statistics.onEvent("antivirus_scan_over_frame_show");
		final MessageDialog dialog = new MessageDialog(VirusScanMainActivity.this);
		dialog.setTitle(R.string.antivirus_toast_scan_dialog_title);
		dialog.setMessage(R.string.antivirus_toast_scan_dialog_message);

		// 给取消和确认分别添加点击事件
		dialog.setButtons(R.string.antivirus_toast_scan_dialog_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog and records the click; the scan keeps running.
				dialog.dismiss();
				trackValues.clear();
				trackValues.put("value", "0");
				Statistics.onEvent("antivirus_scan_over_frame_click", trackValues);

			}
		}, R.string.antivirus_toast_scan_dialog_quit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The queue is emptied first, so no loop fires while the screen closes.
				clearHandlerMessages();
				if (scanRunning) {
					trackValues.clear();
					trackValues.put("value", "1");
					// The quit period is measured from when the screen opened.
					trackValues.put("period", "" + (System.currentTimeMillis() - createdTime));
					Statistics.onEvent("antivirus_scan_over_frame_click", trackValues);

					trackValues.clear();
					trackValues.put("value", "1");
					// An overdue scan reports slow; otherwise a first deep scan reports first with
					// value 0, and any other scan reports fast.
					if (isDeepScanTimeout) {
						Statistics.onEvent("antivirus_scan_slow", trackValues);
					} else {
						if (isFirstDeepScan) {
							trackValues.clear();
							trackValues.put("value", "0");
							Statistics.onEvent("antivirus_scan_first", trackValues);
						} else {
							Statistics.onEvent("antivirus_scan_fast", trackValues);
						}
					}

					stopScan();
				}

				VirusScanMainActivity.this.finish();
			}
		});

		dialog.show();

	}

	/** 上报统计事件，value 为 -1 时不带参数. */
	private void trackEventWithValue(String moduleName, int action) {
		trackValues.clear();
		// -1 sends the event without parameters.
		if (action != -1) {
			trackValues.put("value", "" + action);
			Statistics.onEvent(moduleName, trackValues);
		} else {
			Statistics.onEvent(moduleName);
		}
	}

	/** 获取本地配置. */
	private VirusScanPrefs getScanSettings() {
		// Created on first use with the application context, then reused.
		if (antivirusSettings == null) {
			antivirusSettings = new VirusScanPrefs(getApplicationContext());
		}

		return antivirusSettings;
	}
}
