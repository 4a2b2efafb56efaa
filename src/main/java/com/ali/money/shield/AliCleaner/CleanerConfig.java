package com.ali.money.shield.AliCleaner;

import com.ali.money.shield.AliCleaner.utils.CleanerPrefs;
import com.ali.money.shield.alicleanerlib.update.UpdateWrapper;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.config.TimeConstants;
import com.alibaba.mobile.security.common.util.Logger2;

public class CleanerConfig {
	
	/**
	 * Always true.
	 */
	public static boolean isEnabled() {
		return true;
	}
	
	/**
	 * 2 minutes, which is 120,000 ms.
	 */
	public static long getDelayMillis() {
		return 2 * 60 * 1000L;
	}
	
	public static void checkUpdate() {
		// At most one update start per day. The time is saved only after startUpdate returns.
		if (System.currentTimeMillis() - CleanerPrefs.getLastCheckUpdateTime() > TimeConstants.DAY_MILLIS) {
			Logger2.log("CleanerConfig", "UpdateWrapper.checkForUpdate more than one day");

			UpdateWrapper.startUpdate(AppContext.getContext());
			CleanerPrefs.setLastCheckUpdateTime(System.currentTimeMillis());
		}
	}

}
