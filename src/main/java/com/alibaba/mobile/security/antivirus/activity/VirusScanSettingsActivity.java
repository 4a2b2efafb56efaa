/*
 * Settings screen for virus scanning, backed by VirusScanPrefs. It shows the virus library version
 * or an update-available row, plus switches for cloud scanning and real-time protection. onCreate
 * first writes the engine's version into prefs, then builds the views. refreshUpdateState copies
 * prefs into the widgets while settingFromPrefs is true, so the switch listeners neither save nor
 * log those changes. Tapping the update row hands the handler to UpdateManager when on Wi-Fi and
 * otherwise posts message 1 at once. The handler then moves the screen through failure (1),
 * updating (2), done (3) and hide-hint (4) states.
 */
package com.alibaba.mobile.security.antivirus.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.money.sheild.rwj.api.AntivirusManager;
import com.ali.money.sheild.rwj.api.UpdateRequest;
import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.update.UpdateManager;
import com.alibaba.mobile.security.antivirus.util.NetUtils;
import com.alibaba.mobile.security.antivirus.util.UpdateUtils;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.component.ALiSwitch;
import com.alibaba.mobile.security.libui.widget.IconTextView;

import java.util.HashMap;

/**
 * 防病毒设置
 * 
 */
public class VirusScanSettingsActivity extends BaseActivity implements View.OnClickListener {

	private AntivirusManager patternManager;

	private TextView tipsText;
	private TextView versionText;
	private TextView bottomText;

	private ObjectAnimator scanAnimator;

	private IconTextView updateIcon;

	private RelativeLayout updateContent;

	private ALiSwitch cloudSwitch;
	private ALiSwitch rtpSwitch;
	private TextView rtpTipsText;
	/**
	 * True only while refreshUpdateState calls setChecked. The listeners run synchronously inside
	 * setChecked, so checking this flag keeps loaded values from being saved again or counted as
	 * user toggles.
	 */
	private boolean settingFromPrefs;

	private final String TAG = "VirusScanSetActivity";

	HashMap<String, String> extras;

	public VirusScanSettingsActivity() {
		extras = new HashMap<String, String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Statistics.onEvent("antivirus_settings_opened");

		// Must run before initViews so refreshUpdateState shows the engine's current version
		// instead of an older stored one.
		refreshPatternVersion();
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.activity_virus_scan_settings);

		IconTextView backButton = (IconTextView) findViewById(R.id.btn_topbar_back);
		backButton.setOnClickListener(this);
		TextView titleBar = (TextView) findViewById(R.id.txt_topbar_title);
		titleBar.setText(R.string.antivirus_toast_setting);

		tipsText = (TextView) findViewById(R.id.txt_antivirus_scan_sett_tips);
		versionText = (TextView) findViewById(R.id.txt_antivirus_scan_sett_ver);
		bottomText = (TextView) findViewById(R.id.txt_antivirus_sett_bottom);
		rtpTipsText = (TextView) findViewById(R.id.txt_antivirus_scan_rtp_tips);

		RelativeLayout topbarSetting = (RelativeLayout) findViewById(R.id.layout_topbar_setting);
		topbarSetting.setVisibility(View.GONE);
		updateIcon = (IconTextView) findViewById(R.id.img_antivirus_scan_sett_down);
		updateIcon.setTextColor(getResources().getColor(R.color.scanSettingUpdateIcon));

		cloudSwitch = (ALiSwitch) findViewById(R.id.sw_switch_scan_cloud);
		cloudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!settingFromPrefs){
					saveCloudSwitch(isChecked);
				}
			}
		});

		rtpSwitch = (ALiSwitch) findViewById(R.id.sw_switch_rtp);
		rtpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!settingFromPrefs){
					saveRtpSwitch(isChecked);
				}

				// The tips text updates even during a load from prefs, so it always matches the
				// switch.
				if(isChecked){
					rtpTipsText.setText(R.string.antivirus_scan_setting_rtp_tips_on);
					// isPressed separates a touch from a programmatic setChecked, so the toast
					// appears only for user taps.
					if(buttonView.isPressed()){
						Toast.makeText (getApplicationContext(), getText(R.string.antivirus_scan_setting_rtp_toast_on), Toast.LENGTH_LONG).show();
					}
				}else{
					rtpTipsText.setText(R.string.antivirus_scan_setting_rtp_tips_off);
					if(buttonView.isPressed()) {
						Toast.makeText(getApplicationContext(), getText(R.string.antivirus_scan_setting_rtp_toast_off), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		updateContent = (RelativeLayout) findViewById(R.id.virus_update_content);

		refreshUpdateState();
	}

	private void refreshUpdateState() {
		VirusScanPrefs prefs = new VirusScanPrefs(getApplicationContext());
		// With no update flagged, the row cannot be clicked and shows the stored version.
		// Otherwise it gets this activity as its click listener.
		if (!prefs.hasUpdate()) {
			updateContent.setClickable(false);
			versionText.setText(getResources().getText(R.string.antivirus_scan_setting_now) + " "
                                        + prefs.getNowVirusLibVersion());
			updateIcon.setVisibility(View.GONE);
		} else {
			updateContent.setClickable(true);
			updateContent.setOnClickListener(this);
			versionText.setText(getResources().getText(R.string.antivirus_scan_setting_new));
			updateIcon.setText(R.string.icon_update);
			updateIcon.setVisibility(View.VISIBLE);
		}

		// Raised before the two setChecked calls and lowered right after; a throw in between would
		// leave saving disabled.
		settingFromPrefs = true;
		if(prefs.getCloudSwitch()){
			cloudSwitch.setChecked(true);
		}else{
			cloudSwitch.setChecked(false);
		}

		if(prefs.getRealTimeProtectionSwitch()){
			rtpTipsText.setText(R.string.antivirus_scan_setting_rtp_tips_on);
			rtpSwitch.setChecked(true);
		}else{
			rtpTipsText.setText(R.string.antivirus_scan_setting_rtp_tips_off);
			rtpSwitch.setChecked(false);
		}
		settingFromPrefs = false;
	}

	private void startIconRotation(IconTextView scanningCircle) {
		// One full turn every 1500 ms, repeated forever at constant speed by the linear
		// interpolator.
		scanAnimator = ObjectAnimator.ofFloat(scanningCircle, "Rotation", 0, 359);
		scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
		scanAnimator.setDuration(1500);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		scanAnimator.setInterpolator(linearInterpolator);
		if (null != scanAnimator) {
			scanAnimator.start();
		}
	}

	private void stopIconRotation(IconTextView scanningCircle) {
		Log.d("VirusScanSetActivity", "stopScanningAnim");
		// The animator is ended and dropped so the next startIconRotation builds a fresh one. With
		// no animator running, only the view's own animation is cleared.
		if (null != scanAnimator) {
			scanAnimator.pause();
			scanAnimator.cancel();
			scanAnimator.end();
			scanAnimator = null;
		}
		scanningCircle.clearAnimation();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.virus_update_content) {
			if (NetUtils.isUsingWifi(getApplicationContext())) {
				Log.d("VirusScanSetActivity", "VirusScanSettingsActivity - onClick");
				checkUpdate();
			} else {
				// Removing any queued message 1 before sending keeps at most one failure message
				// pending after repeated taps off Wi-Fi.
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			}
		} else if (id == R.id.btn_topbar_back) {
			finish();
		}
	}

	private void checkUpdate() {
		// The handler is handed to UpdateManager so update progress can come back as the message
		// codes handled below.
		new UpdateManager(handler, getApplicationContext()).updateVirusData();
	}

	/**
	 * A field initializer creates the handler when the activity is constructed, so onClick can
	 * always use it. It is tied to the constructing thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Failure: the row is reset from prefs and a Wi-Fi or no-Wi-Fi failure note
				// appears. The note is shown only if it is not already visible, and a hide is
				// scheduled.
				case 1:
					updateContent.setClickable(false);
					stopIconRotation(updateIcon);
					refreshUpdateState();
					if (bottomText != null && !bottomText.isShown()) {
						bottomText.setVisibility(View.VISIBLE);
						if (NetUtils.isUsingWifi(getApplicationContext())) {
							bottomText.setText(getApplicationContext().getResources().getText(
									R.string.antivirus_scan_setting_update_failed_on_wifi));
						} else {
							bottomText.setText(getApplicationContext().getResources().getText(
									R.string.antivirus_scan_setting_update_failed_no_wifi));
						}
						// Clearing any pending 4 first means the note hides 2000 ms after this
						// failure, not after an earlier one.
						removeMessages(4);
						sendEmptyMessageDelayed(4, 2000);
					}
					break;
				case 2:
					updateContent.setClickable(false);
					// Errors while switching to the spinning icon are only logged, so the row
					// simply stays unclickable.
					try {
						versionText.setText(R.string.antivirus_scan_setting_updating);
						updateIcon.setText(R.string.icon_loading);
						startIconRotation(updateIcon);
					} catch (Exception e) {
						Log.v(TAG, "" + e.getMessage());
					}
					break;
				case 4:
					bottomText.setVisibility(View.GONE);
					break;
				// Success: logs a library-update event with value "1", shows the up-to-date text
				// and a check icon, and stops the spinner. msg.obj must be an
				// UpdateRequest.UpdateStatus: a null one fails when description is read, and any
				// other type fails the cast.
				case 3:
					updateContent.setClickable(true);

					extras.clear();
					extras.put("value","1");
					Statistics.onEvent("antivirus_lib_update", extras);

					versionText.setText(R.string.antivirus_scan_setting_uptodate);
					updateContent.setClickable(false);
					stopIconRotation(updateIcon);
					updateIcon.clearAnimation();
					updateIcon.setText(R.string.icon_check_box);
					UpdateRequest.UpdateStatus updateStatus = (UpdateRequest.UpdateStatus)msg.obj;
					// A description that passes the version check is stored. Otherwise the version
					// is read again from the engine.
					if(UpdateUtils.isValidVersion(updateStatus.description)) {
						savePatternVersion(updateStatus.description);
					}else{
						refreshPatternVersion();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Stores the new version, clears the update-available and read-setting-button flags, and
	 * resets the database risk status to 0.
	 */
	private void savePatternVersion(String version) {
		VirusScanPrefs prefs = new VirusScanPrefs(getApplicationContext());
		prefs.setNowVirusLibVersion(version);
		prefs.setReadSettingBtn(false);
		prefs.setHasUpdate(false);
		prefs.setRiskStatusDb(0);
	}

	private void saveCloudSwitch(boolean isCloudOn){
		VirusScanPrefs prefs = new VirusScanPrefs(getApplicationContext());
		prefs.setCloudSwitch(isCloudOn);

		extras.clear();
		// Sent as "true" or "false", unlike the rtp event, which uses "1" or "0".
		extras.put("value",isCloudOn+"");
		Statistics.onEvent("antivirus_settings_cloud_switch",extras);
	}

	private void saveRtpSwitch(boolean isRtpOn){
		VirusScanPrefs prefs = new VirusScanPrefs(getApplicationContext());
		prefs.setRealTimeProtectionSwitch(isRtpOn);

		extras.clear();
		if(isRtpOn) {
			extras.put("value", "1");
			// Only switching protection on resets its risk status to 0; switching it off leaves
			// the stored status unchanged.
			prefs.setRiskStatusRtp(0);
		}else{
			extras.put("value", "0");
		}
		Statistics.onEvent("antivirus_rtp_switch",extras);
	}

	/**
	 * Asks the engine for its version, overwrites the stored version with it, resets the database
	 * risk status to 0, and returns the version.
	 */
	public String refreshPatternVersion() {
		patternManager = AntivirusManager.getInstance(this);
		VirusScanPrefs prefs = new VirusScanPrefs(getApplicationContext());
		String pattern = patternManager.getEngineVersion();
		prefs.setNowVirusLibVersion(pattern);
		prefs.setRiskStatusDb(0);

		Log.d(TAG, "pattern version is : " + pattern);
		return pattern;
	}

}
