/*
 * Scans the APK of one installed package. onStartCommand takes the package name from the
 * "virusNeedJumpResultOkPage" extra, initZeus initialises the security SDK on an AsyncTask, and on
 * success startFileScan hands that package's APK file to AntivirusManager on a new thread. The
 * scan listener turns the result into messages for ServiceHandler, which runs on a background
 * HandlerThread. There a found threat opens the new-virus dialog route, a clean result may show a
 * custom toast, and STOP_SELF ends the service. Scan outcomes also send an app-local broadcast
 * with the package name and a 0/1 flag.
 */
package com.alibaba.mobile.security.antivirus.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.money.sheild.rwj.SecurityInitializer;
import com.ali.money.sheild.rwj.api.AntivirusManager;
import com.ali.money.sheild.rwj.api.IFileScanResult;
import com.ali.money.sheild.rwj.api.ScanListenerAdapter;
import com.ali.money.sheild.rwj.api.ScanOptions;
import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.util.NetUtils;
import com.alibaba.mobile.security.antivirus.view.ToastDisplay;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.wlc.zeus.ScanParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 病毒扫描服务
 * 功能 :
 * 包含病毒扫描实现涉及组件初始化、扫描单个文件等
 */
public class VirusScanService extends Service {


	private static final String TAG = "VirusScanService";

	private AntivirusManager mSecurityManager;
	private ScanListenerAdapter mFileScanListener;

	private String nameApp;

	/**
	 * what codes handled by ServiceHandler.
	 */
	private static final int SHOW_DIALOG = 1;
	private static final int STOP_SELF = 2;
	private static final int SHOW_SAFE_TOAST = 3;

	/**
	 * Looper of the background HandlerThread; quitting it in onDestroy drops any messages still
	 * queued.
	 */
	private Looper looper;
	private ServiceHandler handler;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		// Handler messages, including the dialog route and stopSelf, run on this background
		// thread, not the main thread.
		HandlerThread thread = new HandlerThread("MessageDemoThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// 获取looper
		looper = thread.getLooper();
		handler = new ServiceHandler(looper);
		super.onCreate();
	}

	/**
	 * 1.从intent中获取packageName
	 * 2.初始化zeus
	 *
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		try {
			if (intent != null && intent.hasExtra("virusNeedJumpResultOkPage")) {
				String packageName = intent.getStringExtra("virusNeedJumpResultOkPage");
				if (packageName != null) {
					Log.d(TAG, "packageName:" + packageName);
					initZeus(packageName);
				} else {
					Log.d(TAG, "onStartCommand - packageName = null!");
					stopSelf();
				}
			} else {
				Log.d(TAG, "onStartCommand - don't has extra!");
				stopSelf();
			}
		} catch (NullPointerException e) {
			Log.d(TAG, e.toString());
			stopSelf();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			stopSelf();
		}

		// Sticky: after a kill the system may restart the service with a null intent, which takes
		// the no-extra branch above and stops at once.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (looper != null) {
			looper.quit();
		}
		super.onDestroy();
	}

	private void initZeus(final String packageName) {
		Log.d(TAG, "initZeus - start");
		// SDK init runs off the main thread; onPostExecute runs on the main thread and either
		// starts the scan or shows a failure toast and queues STOP_SELF.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean res = false;
				try {
					//1.初始化zeus的各项信息
					HashMap<String, Object> initMap = new HashMap<String, Object>();
					initMap.put("clientMode", 2);
					initMap.put("privatekey", "YOUR_PRIVATE_KEY");
					initMap.put("publickey", "YOUR_PUBLIC_KEY");
					SecurityInitializer.getInstance().init(VirusScanService.this, initMap);
					res = true;
				} catch (Exception e) {
					Log.e(TAG, "init SDK error: " + e.getMessage() + " - " + e.toString());
				}
				return res;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					startFileScan(packageName);
				} else {
					Toast.makeText(VirusScanService.this, "init engine failed", Toast.LENGTH_LONG).show();
					stopServiceSelf();
				}
			}
		}.execute();

		// Assigned right after execute(); onPostExecute is delivered on the main thread only after
		// this call returns, so startFileScan finds the manager and listener set.
		mSecurityManager = AntivirusManager.getInstance(this);
		initFileScanListener(packageName);
	}

	/**
	 * 开启手机文件查毒线程
	 */
	private Thread fileScanThread;
	private void startFileScan(final String packageName) {
		Log.d(TAG, "startFileScan");
		fileScanThread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						// Cloud scanning is on only over Wi-Fi; local scanning is always on, in
						// normal mode.
						ScanOptions scanOptions = new ScanOptions();
						// 判断是否wifi
						if (NetUtils.isUsingWifi(getApplicationContext())) {
							scanOptions.setCloudScan(true);
						} else {
							scanOptions.setCloudScan(false);
						}
						scanOptions.setLocalScan(true);
						scanOptions.setScanMode(ScanParams.ScanMode.NormalScan);
						// Only one file is scanned: the installed APK at the package's sourceDir.
						List<File> list = new ArrayList<File>();

						// getApkPath throws NameNotFoundException for a package that is not
						// installed; the outer catch turns that into STOP_SELF.
						try {
							// start app scan
							String path = getApkPath(packageName)[0];
							if (path != null && !"".equals(path)) {
								list.add(new File(path));
								try {
								mSecurityManager.scanFiles(list, scanOptions, mFileScanListener);
								} catch (Exception e) {
									Log.e(TAG, "startAppScan - Exception = " + e.toString());
									stopServiceSelf();
								}
							} else {
								Log.e(TAG, "startAppScan - path is null! ");
								stopServiceSelf();
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							stopServiceSelf();
						}
					}
				}
		);
		fileScanThread.start();
	}

	private void stopServiceSelf() {
		if (handler != null) {
			// Removing first keeps at most one STOP_SELF queued, so two failing paths still give a
			// single stopSelf; messages already queued ahead of it, such as a toast, still run
			// first.
			handler.removeMessages(STOP_SELF);
			handler.sendEmptyMessage(STOP_SELF);
		}
	}

	private void initFileScanListener(final String packageName) {
		Log.d(TAG, "initFileScanListener - start");
		mFileScanListener = new ScanListenerAdapter() {

			@Override
			public void onFileScanList(List<String> list) {
				super.onFileScanList(list);
				Log.d(TAG, "initFileScanListener - list = " + list.toString());
			}

			@Override
			public void onFileScan(String path) {
				super.onFileScan(path);
				Log.d(TAG, "initFileScanListener - onFileScan - scan file : " + path);
			}

			@Override
			public void onFileScanProgress(double progress) {
				super.onFileScanProgress(progress);
				// The value is multiplied by 100 and truncated, e.g. 0.375 logs as 37.
				Log.d(TAG, "initFileScanListener - onFileScanProgress - progress : " + (int) (progress * 100));
			}

			@Override
			public void onFileScanResult(List<IFileScanResult> result) {
				super.onFileScanResult(result);
				if (result != null) {
					int countFileVirus = result.size();
					Log.d(TAG, "initFileScanListener - onFileScanResult - countFileVirus : " + countFileVirus);
					IFileScanResult res = null;
					// An empty list (safe results are not reported) makes get(0) throw, and the
					// catch queues the safe toast and sends the "safe" broadcast. The count-0
					// branch below then queues STOP_SELF behind it, so the toast is handled first.
					try {
						res = result.get(0);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						Message message = new Message();
						message.what = SHOW_SAFE_TOAST;
						message.obj = packageName;
						handler.sendMessage(message);
						sendLocalBroadcastShowNewVirusDialog(1, packageName);
					}
					// On a threat, the dialog message carries the package name reported by the
					// scan result, not the one passed in.
					if (countFileVirus > 0) {
						// show dialog
						Message message = new Message();
						message.what = SHOW_DIALOG;
						message.obj = res.getPackageName();
						handler.sendMessage(message);
						if (res != null) {
							// Flag 0 marks the package as infected for receivers of the broadcast.
							sendLocalBroadcastShowNewVirusDialog(0, res.getPackageName());
						} else {
							stopServiceSelf();
						}
					} else {
						// show nothing except log
						if (res != null) {
							Message message = new Message();
							message.what = SHOW_SAFE_TOAST;
							message.obj = packageName;
							handler.sendMessage(message); // 注意，此处要发送的时扫描安装包的packageName
							sendLocalBroadcastShowNewVirusDialog(1, packageName);
						} else {
							stopServiceSelf();
						}
					}
				} else {
					// A null result list ends the service with no toast, dialog or broadcast.
					stopServiceSelf();
				}
			}
		};
	}

	/**
	 * 获取应用apk的路径和应用名称
	 *
	 * @param packageName 包名
	 * @return 0：apk路径，1：应用名
	 * @throws PackageManager.NameNotFoundException
	 */
	private String[] getApkPath(String packageName) throws PackageManager.NameNotFoundException {
		// Index 0 is the APK file the scanner reads; index 1 is the label shown in the dialog and
		// the toast.
		PackageManager pm = getPackageManager();
		ApplicationInfo aInfo = pm.getApplicationInfo(packageName, 0);
		String name = pm.getApplicationLabel(aInfo).toString();
		Log.d(TAG, "getApkPath = " + aInfo.sourceDir + " - name = " + name);
		return new String[]{aInfo.sourceDir, name};
	}

	/**
	 * 显示Toast
	 */
	private void showDIYToast(String text) {

		// 自定义toast布局显示
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewToast = inflate.inflate(R.layout.layout_diy_toast, null);
		TextView txtToast = (TextView) viewToast.findViewById(R.id.txt_diy_toast);
		String safeTips = getResources().getString(R.string.antivirus_scan_result_diy_toast);
		// Label, a space, then the resource tip, e.g. a label "Notes" gives "Notes " followed by
		// the tip text.
		String showTxtToast = text + " " + safeTips;
		txtToast.setText(showTxtToast);

		// 创建自定义view的Toast
		ToastDisplay toastDisplay = new ToastDisplay(getApplicationContext(), viewToast, Toast.LENGTH_LONG);
		toastDisplay.show();
	}

	/**
	 * 显示弹框
	 *
	 * @param packageArray 0：包名，1：应用名
	 */
	private void showHostOnlineAlert(String[] packageArray) {
		Log.d(TAG, "showHostOnlineAlert");
		// Called on the ServiceHandler thread; the route gets the package name and label as string
		// extras.
		com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/antivirus/virus_scan_new_virus_dialog")
				.withString("virusPackageName", packageArray[0])
				.withString("virusAppName", packageArray[1])
				.navigation();
	}

	/**
	 * 发送本地广播
	 *
	 * @param isNoVirus 是否查出有毒，0：有毒，1：无毒
	 */
	private void sendLocalBroadcastShowNewVirusDialog(int isNoVirus, String packageName) {
		Intent intent = new Intent("com.alibaba.mobile.security.antivirus.HasShowNewVirusDialog");
		intent.putExtra("extraHasShowNewVirusDialog", isNoVirus);
		intent.putExtra("extraScanPackageName", packageName);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		Log.d(TAG, "sendLocalBroadcastShowNewVirusDialog");
	}

	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		// 处理消息，发送消息为 handler.sendMessage
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG:
					// show dialog
					String packageName = null;
					try {
						// A null obj throws here and is caught, so the dialog is skipped but the
						// service still stops below.
						packageName = msg.obj.toString();
					} catch (NullPointerException e) {
						Log.e(TAG, e.toString());
					}
					if (packageName != null) {
						try {
							// If the label lookup fails, the dialog is skipped; stopSelf below
							// still runs.
							String[] packageArray = {packageName, getApkPath(packageName)[1]};
							showHostOnlineAlert(packageArray);
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
					// stop the service
					VirusScanService.this.stopSelf();
					break;
				case SHOW_SAFE_TOAST:
					// show toast
					String appName = getAppName(msg.obj.toString());

					// 在安全分析结果页显示Toast记录状态
					VirusScanPrefs virusScanPrefs = new VirusScanPrefs(VirusScanService.this.getApplicationContext());

					// The toast needs both a label and the preference flag; this case never stops
					// the service, so a separate STOP_SELF must end it.
					if (appName != null) {// 非空值
						if (virusScanPrefs.isShowSafeToast()) {
							// Shown from the main looper, since this thread's looper is quit
							// when the service is destroyed.
							final String name = appName;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									showDIYToast(name);
								}
							});
						}
					}
					break;
				case STOP_SELF:
					VirusScanService.this.stopSelf();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 根据包名获取应用名称
	 *
	 * @param packageName 包名
	 * @return 应用名称
	 */
	private String getAppName(String packageName) {
		// Stays null when the package is unknown or the lookup fails, and SHOW_SAFE_TOAST then
		// shows no toast.
		String name = null;
		try {
			name = getApkPath(packageName)[1];
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return name;
	}
}
