package com.ali.money.shield.AliCleaner;

import android.os.Handler;
import android.os.Looper;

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
	
	/**
	 * A clean within the last 5 minutes counts as recent: the result screen opens at once.
	 */
	public static long getCleanResultValidTime() {
		return 5 * 60 * 1000L;
	}

	/**
	 * How long the flags of a finished clear are kept: 3 minutes.
	 */
	public static long getClearResultTimeout() {
		return 3 * 60 * 1000L;
	}

	/**
	 * Only APK files on internal storage start checked.
	 */
	public static boolean isAllApkChecked() {
		return false;
	}

	/**
	 * Runs checkUpdate once getDelayMillis has passed after the start.
	 */
	public static void refresh() {
		if (isEnabled()) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					checkUpdate();
				}
			}, getDelayMillis());
		}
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
