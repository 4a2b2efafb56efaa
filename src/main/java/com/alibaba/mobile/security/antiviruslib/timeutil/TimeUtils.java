/*
 * Returns the whole days or whole minutes elapsed from an epoch-millisecond time to now, logging
 * each result.
 */
package com.alibaba.mobile.security.antiviruslib.timeutil;

import android.util.Log;

import java.util.Date;

public class TimeUtils {

	public static int getIntervalDays(long time){
		long nowTime = new Date().getTime();
        // Integer division truncates toward zero: 36 hours ago gives 1, 23 hours ago gives 0, and
        // a future time gives 0 or less.
        int days = (int)((nowTime - time) / (1000*60*60*24));
		Log.d(TimeUtils.class.getSimpleName(),"getIntervalDays - period = " + days);
		return days;
	}

	public static int getIntervalMinutes(long time){
		long nowTime = new Date().getTime();
		int minutePast = (int)((nowTime - time) / (1000*60));
		Log.d(TimeUtils.class.getSimpleName(),"getIntervalMinutes: time = " + time + " nowTime = " + nowTime + " minutePast = " + minutePast);
		return minutePast;
	}
}
