/*
 * Keeps the latest battery reading for the app and raises a one-time low-battery notification.
 * getBatteryStatus reads the sticky battery-changed broadcast once and caches the parsed result.
 * After registerBatteryReceiver, BatteryChangeReceiver replaces that cached object on each
 * broadcast, so getVolume and PowerSaverPolicy see fresh values. A preference flag, set when the
 * warning shows and cleared once volume rises above LOW_POWER_WARNING, limits the notification to
 * one per drop below the threshold.
 */
package com.alibaba.mobile.security.powersaver.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.powersaver.R;
import com.alibaba.mobile.security.powersaver.bean.BatteryStatusInfo;
import com.alibaba.mobile.security.powersaver.util.BatteryUtil;
import com.alibaba.mobile.security.powersaver.util.PowerSaverPrefs;
import com.alibaba.mobile.security.powersaver.util.PowerSaverUtil;

/**
 * Battery related information manager
 */
public class BatteryInfoManager {
	public static final String LOG_TAG = "AMPower.BatteryInfoManager";
	//Low power warning threshold, in percent
	public static final int LOW_POWER_WARNING = 22;
	private BatteryStatusInfo batteryStatusInfo = null;
	private static BatteryInfoManager instance;
	private int batteryCapacity = 0;
	//Whether has registered broadcast
	private boolean receiverRegistered = false;
	private BatteryChangeReceiver batteryChangeReceiver;

	private BatteryInfoManager() {
		batteryChangeReceiver = new BatteryChangeReceiver();
	}

	/**
	 * Double-checked creation under the class lock; the constructor builds the single receiver
	 * that registerBatteryReceiver later registers.
	 */
	public static BatteryInfoManager getInstance() {
		if (instance == null) {
			synchronized (BatteryInfoManager.class) {
				if (instance == null) {
					instance = new BatteryInfoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Get battery capacity
	 */
	public int getBatteryCapacity() {
		// Only a positive value is cached, so a capacity of 0 from BatteryUtil is fetched again on
		// the next call.
		if (batteryCapacity > 0) {
			return batteryCapacity;
		}
		batteryCapacity = BatteryUtil.getBatteryCapacity();
		return batteryCapacity;
	}

	/**
	 * Get battery infos
	 */
	public BatteryStatusInfo getBatteryStatus() {
		if (batteryStatusInfo != null) {
			return batteryStatusInfo;
		}
		// A null receiver only returns the current sticky battery intent without registering
		// anything; a null intent is parsed as an empty Bundle, giving all-zero fields.
		try {
			IntentFilter batteryStatusIF = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = AppContext.getContext().registerReceiver(
					null, batteryStatusIF);
			batteryStatusInfo = parseBatteryStatus(batteryStatus != null ? batteryStatus
					.getExtras() : new Bundle());

		} catch (Exception e) {
			Logger2.info(LOG_TAG, "getBatteryStatus:" + e.toString());
			// This all-zero fallback is cached too, so later calls report volume 0 until the
			// receiver replaces it.
			batteryStatusInfo = new BatteryStatusInfo();
		}
		return batteryStatusInfo;
	}

	/**
	 * Get battery volume
	 */
	public int getVolume() {
		BatteryStatusInfo batteryStatus = getBatteryStatus();
		return batteryStatus.getVolume();
	}

	/**
	 * Parse the battery infos
	 */
	private BatteryStatusInfo parseBatteryStatus(Bundle extras) {
		BatteryStatusInfo batteryStatusInfo = new BatteryStatusInfo();
		// Any failure, such as null extras, is swallowed and returns the fields set before it, all
		// zero if it was the first.
		try {
			batteryStatusInfo.setStatus(extras.getInt(
					BatteryManager.EXTRA_STATUS, 0));
			int currentLevel = extras.getInt(
					BatteryManager.EXTRA_LEVEL, 0);
			int maxLevel = extras.getInt(BatteryManager.EXTRA_SCALE, 0);
			int health = extras.getInt(BatteryManager.EXTRA_HEALTH,
					BatteryManager.BATTERY_HEALTH_UNKNOWN);
			// Example: level 45 with scale 100 gives 45; with scale 0 the level itself is used as
			// the percentage.
			int percent;
			if (maxLevel != 0) {
				percent = (int) ((currentLevel * 100.0f) / maxLevel);
			} else {
				percent = (int) ((currentLevel * 100.0f) / 100.0f);
			}
			// Scales oversized results down by tens: 450 becomes 45, 1000 becomes 100.
			while (percent > 100) {
				percent = percent / 10;
			}
			batteryStatusInfo.setVolume(percent);
			batteryStatusInfo.setTechnology(extras
					.getString(BatteryManager.EXTRA_TECHNOLOGY));
			batteryStatusInfo.setTemperature(extras.getInt(
					BatteryManager.EXTRA_TEMPERATURE, 0));
			batteryStatusInfo.setVoltage(extras.getInt(
					BatteryManager.EXTRA_VOLTAGE, 0));
			batteryStatusInfo.setPlugged(extras.getInt(BatteryManager.EXTRA_PLUGGED, 0));
			batteryStatusInfo.setHealth(health);
		} catch (Throwable throwable) {
		}
		return batteryStatusInfo;
	}

	/**
	 * Register battery broadcast receiver Must release the receiver Broadcast
	 * would respond at first time
	 */
	public void registerBatteryReceiver() {
		if (receiverRegistered) {
			return;
		}
		// Set before registering, so any later call returns early however this one ends.
		receiverRegistered = true;
		IntentFilter batteryStatusIF = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = AppContext.getContext().registerReceiver(
				batteryChangeReceiver, batteryStatusIF);
		batteryStatusInfo = parseBatteryStatus(batteryStatus != null ? batteryStatus
				.getExtras() : new Bundle());
		// Clears the shown-warning flag when registration starts above 22%, so a later drop can
		// warn again.
		if (batteryStatusInfo.getVolume() > LOW_POWER_WARNING) {
			PowerSaverPrefs.setHasShownLowPowerWarning(false);
		}
		Logger2.info(LOG_TAG, "registerBatteryReceiver:" + batteryStatusInfo);
	}

	public class BatteryChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					batteryStatusInfo = parseBatteryStatus(intent.getExtras());
					// A plugged-in battery below 100% that reports full is treated as charging.
					if(batteryStatusInfo.getPlugged() != 0 && batteryStatusInfo.getVolume() != 100 && batteryStatusInfo.getStatus() == BatteryManager.BATTERY_STATUS_FULL) {
						Logger2.debug(LOG_TAG, "BatteryChangeReceiver in charging");
						batteryStatusInfo.setStatus(BatteryManager.BATTERY_STATUS_CHARGING);
					}
					int volume = batteryStatusInfo.getVolume();
					Logger2.debug(LOG_TAG, "BatteryInfo:volume=" + volume
							+ ",hasShowLow="
							+ PowerSaverPrefs.hasShownLowPowerWarning()
							+ ",status=" + batteryStatusInfo.getStatus());
					// Example: at 22 with the flag unset and not charging, the notification shows
					// and the flag is set; later broadcasts at 22 or below skip it until a reading
					// of 23 or more clears the flag.
					if (volume <= LOW_POWER_WARNING) {
						// No warning is shown while charging.
						if (!PowerSaverPrefs.hasShownLowPowerWarning()
								&& batteryStatusInfo.getStatus() != BatteryManager.BATTERY_STATUS_CHARGING) {
							// batteryStatusInfo was assigned above, so the estimate uses this
							// broadcast's volume, and 3% of it is shown as remaining time; an
							// estimate of 0 stays 0, only a negative one becomes 3.
							long lpsstm = (long) (PowerSaverPolicy
									.getInstance().getEstimatedSavingTime() * 0.03);
							if (lpsstm < 0) {
								lpsstm = 3;
							}
							String formatRemainingTime = PowerSaverUtil
									.formatRemainingTime(lpsstm);
							PowerSaverUtil.showLowBatteryNotification(
									AppContext
											.getContext()
											.getString(R.string.power_saver_notification_title),
									AppContext
											.getContext()
											.getString(R.string.power_saver_notification_desc,
													formatRemainingTime));
							// Whether has shown warning
							PowerSaverPrefs.setHasShownLowPowerWarning(true);
							Statistics.onEvent("battery_push_show");
						}
					} else {
						PowerSaverPrefs.setHasShownLowPowerWarning(false);
					}
				}
			} catch(Exception e){
			}
		}
	}
}
