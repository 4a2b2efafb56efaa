/*
 * Derives saver settings and an estimated saving value from BatteryInfoManager's cached capacity
 * and volume, using the same 22% threshold as the low-battery warning.
 */
package com.alibaba.mobile.security.powersaver.manager;

import com.alibaba.mobile.security.powersaver.bean.SaverModeConfig;

/**
 * Power saver policy
 */
public class PowerSaverPolicy {
	private static PowerSaverPolicy instance = null;

	private PowerSaverPolicy() {
	}

	public static PowerSaverPolicy getInstance() {
		if (instance == null) {
			synchronized (BatteryInfoManager.class) {
				if (instance == null) {
					instance = new PowerSaverPolicy();
				}
			}
		}
		return instance;
	}

	/**
	 * Get estimated battery time
	 */
	public long getEstimatedSavingTime() {
		// Example: capacity 3000 and volume 50 give 3000 × 0.56 = 1680, then 0.5 × 1680 = 840; a
		// capacity of 0 yields 0.
		int batteryCapacity = BatteryInfoManager.getInstance()
				.getBatteryCapacity();
		double batterySavingCapacity = batteryCapacity * 0.56;
		int vol = BatteryInfoManager.getInstance().getVolume();
		long estimatedSavingTime = (long) ((vol / 100.0f) * batterySavingCapacity);
		return estimatedSavingTime;
	}

	/**
	 * Get SaverMode setting infos
	 */
	public SaverModeConfig getSaverModeConfig() {
		int batteryVolume = BatteryInfoManager.getInstance().getVolume();
		SaverModeConfig saverModeConfig = new SaverModeConfig();
		// Above 22% brightness becomes -1 and vibrate and Wi-Fi stay on; at 22% or below every
		// field matches the SaverModeConfig defaults (brightness 25, every close flag true). Both
		// branches keep a 15 s timeout.
		if (batteryVolume > BatteryInfoManager.LOW_POWER_WARNING) {
			saverModeConfig.screenBrightness = -1;
			saverModeConfig.screenTimeout = 15 * 1000;
			saverModeConfig.closeVibrate = false;
			saverModeConfig.closeWiFi = false;
			saverModeConfig.closeBlueTooth = true;
			saverModeConfig.closeAutoSync = true;
			saverModeConfig.closeHapticFeedback = true;
		} else {
			saverModeConfig.screenBrightness = 25;
			saverModeConfig.screenTimeout = 15 * 1000;
			saverModeConfig.closeVibrate = true;
			saverModeConfig.closeWiFi = true;
			saverModeConfig.closeBlueTooth = true;
			saverModeConfig.closeAutoSync = true;
			saverModeConfig.closeHapticFeedback = true;
		}
		return saverModeConfig;
	}
}
