/*
 * Persists scan state, risk and virus counts, feature switches and rating-prompt history in one
 * private SharedPreferences file. Each getter returns a fixed default when the key is unset, and
 * each setter writes one key with apply(). Three decisions combine stored values with the
 * elapsed-time helpers in TimeUtils: whether to prompt for a rating, whether a scan is overdue,
 * and whether a recent scan result can be reused. Stored times are epoch milliseconds, because
 * TimeUtils subtracts them from the current Date time.
 */
package com.alibaba.mobile.security.antiviruslib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.mobile.security.antiviruslib.timeutil.TimeUtils;
import com.pnf.dex2jar0;

public class VirusScanPrefs {

	/**
	 * Also the SharedPreferences file name, so changing it would leave previously stored values
	 * behind in the old file.
	 */
	private static final String TAG = "VirusScanPreference";

	/**
	 * Every accessor checks this for null and falls back to its default, so a null here makes
	 * reads return defaults and writes do nothing.
	 */
	private SharedPreferences prefs;

	public VirusScanPrefs(Context context) {
		prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}


	public void setRiskStatusRtp(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			// apply() updates the in-memory values at once and writes to disk in the background,
			// so a getter called right after sees the new value.
			prefs.edit().putInt("risk_status_rtp", value).apply();
		}
	}

	public void setRiskStatusCb(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("risk_status_cb", value).apply();
		}
	}

	public int getRiskStatusDb() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Defaults to -1 when unset, whereas the counters below default to 0.
		return prefs != null ? prefs.getInt("risk_status_db",-1) : -1;
	}
	public void setRiskStatusDb(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("risk_status_db", value).apply();
		}
	}

	public int getRate4StarsCount() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getInt("rate_4_stars_count" , 0) : 0;
	}
	public void setRate4StarsCount(int value){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("rate_4_stars_count", value).apply();
		}
	}
	public int getRate5StarsCount() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getInt("rate_5_stars_count" , 0) : 0;
	}
	public void setRate5StarsCount(int value){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("rate_5_stars_count", value).apply();
		}
	}

	public boolean shouldShowRate(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Starts true and is cleared by the first matching check; the order of the branches only
		// decides which log line is written.
		boolean need_show_rate_flag = true;
		Log.d(TAG, "needShowRate");
		// Any stored 5-star count suppresses the prompt; failing that, a 4-star count of two or
		// more does.
		if(getRate5StarsCount() > 0){
			Log.d(TAG,"needShowRate - 1");
			need_show_rate_flag = false;
		}else if(getRate4StarsCount() >= 2){
			Log.d(TAG,"needShowRate - 2");
			need_show_rate_flag = false;
		}else if(TimeUtils.getIntervalDays(getRate4StarsLastTime()) >= 0
				&& TimeUtils.getIntervalDays(getRate4StarsLastTime()) < 1){
			// Reached while 0 whole days have passed since the last 4-star time: 5 hours ago gives
			// 0 and blocks the prompt, 30 hours gives 1 and allows it. An unset time of 0 lies in
			// 1970, so it never blocks.
			Log.d(TAG,"needShowRate - 3");
			need_show_rate_flag = false;
		}
		return need_show_rate_flag;
	}
	public long getRate4StarsLastTime() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getLong("rate_4_stars_last_time" , 0l) : 0l;
	}
	/**
	 * Expects epoch milliseconds; shouldShowRate counts whole days from this value.
	 */
	public void setRate4StarsLastTime(long value){
		if (prefs != null) {
			prefs.edit().putLong("rate_4_stars_last_time", value).apply();
		}
	}

	public void setScanType(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("scan_type", value).apply();
		}
	}

	/**
	 * Returns a constant false without reading any stored value.
	 */
	public boolean isReserved() {
		return false;
	}




	public void setFirstScan(boolean firstScanBoolean) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("is_first_scan", firstScanBoolean).apply();
		}
	}


	public boolean hasUpdate() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getBoolean("has_update",false) : false;
	}
	public void setHasUpdate(boolean value){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("has_update", value).apply();
		}
	}


	public boolean hasNewVirusNeedScanNow() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getBoolean("has_new_virus_need_scan_now",false) : false;
	}
	public void setHasNewVirusNeedScanNow(boolean value){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("has_new_virus_need_scan_now", value).apply();
		}
	}

	public boolean hasVirusProcessing() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getBoolean("has_virus_processing",false) : false;
	}
	public void setHasVirusProcessing(boolean value){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("has_virus_processing", value).apply();
		}
	}



	public boolean hasReadSettingBtn() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getBoolean("readed_setting_btn",false) : false;
	}
	public void setReadSettingBtn(boolean value){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("readed_setting_btn", value).apply();
		}
	}



	//是否需要扫描
	public  boolean isScanOverdue(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		boolean needScan = false;

		// 0 means no scan time has been stored, and the method then reports not overdue.
		long oldTime = prefs != null ? prefs
				.getLong("last_scan_time", 0l) : 0l;

		// Overdue from 7 whole days: 6 days 23 hours ago gives 6 and returns false, exactly 7 days
		// gives 7 and returns true.
		if(oldTime !=0 && TimeUtils.getIntervalDays(oldTime) >= 7){
			needScan = true;
		}

		return needScan;
	}


	/**
	 * Reuses a previous result only when a scan time is stored, no new-virus flag asks for a fresh
	 * scan, and the last scan was 0 or 1 whole minutes ago.
	 */
	public  boolean shouldUseCachedScanResult(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		boolean flag = false;

		long oldTime = prefs != null ? prefs
				.getLong("last_scan_time", 0l) : 0l;

		if(oldTime != 0){
			Log.d(TAG, "useCachedScanResultActivity");
			if(!hasNewVirusNeedScanNow()){
				int minutePast = TimeUtils.getIntervalMinutes(oldTime);
				// For example, 90 seconds ago gives 1 and returns true, 120 seconds gives 2 and
				// returns false; a time more than a minute ahead of the clock gives a negative
				// value and also returns false.
				if(minutePast < 2 &&  minutePast >= 0){
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Expects epoch milliseconds; isScanOverdue and shouldUseCachedScanResult treat 0 as never
	 * scanned.
	 */
	public void setLastScanTime(long time){
		if (prefs != null) {
			prefs.edit().putLong("last_scan_time", time).apply();
		}
	}
	public long getLastScanTime(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getLong("last_scan_time" , 0l) : 0l;
	}



	public int getNowVirusCount(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getInt("now_virus_count" , 0) : 0;
	}
	public void setNowVirusCount(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("now_virus_count", value).apply();
		}
	}

	public int getNowAppVirusCount(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getInt("now_app_virus_count" , 0) : 0;
	}
	public void setNowAppVirusCount(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("now_app_virus_count", value).apply();
		}
	}




	public int getNowFileVirusCount(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getInt("now_file_virus_count" , 0) : 0;
	}
	public void setNowFileVirusCount(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("now_file_virus_count", value).apply();
		}
	}


	public String getNowVirusLibVersion(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Falls back to "0.0.0" when no version has been stored.
		return prefs != null ? prefs.getString("now_virus_lib_version" , "0.0.0") : "0.0.0";
	}
	public void setNowVirusLibVersion(String version) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		try {
			// Null or empty versions are ignored, so the stored version is kept; any exception is
			// logged and swallowed.
			if (version != null && !version.equals("")) {
				Log.d(TAG, "setVirusSDKVersion - ver = " + version);

				if (prefs != null) {
					prefs.edit().putString("now_virus_lib_version", version).apply();
				}
			}
		}catch(Exception e){
			Log.e(TAG,e.toString());
		}
	}



	public boolean getCloudSwitch(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// The cloud switch defaults to on when unset, while the real-time protection switch and
		// its ignore flag below default to off.
		return prefs != null ? prefs.getBoolean("cloud_switch" , true) : true;
	}
	public void setCloudSwitch(boolean value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("cloud_switch", value).apply();
		}
	}

	public boolean getRealTimeProtectionSwitch(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getBoolean("real_time_protection_switch" , false) : false;
	}
	public void setRealTimeProtectionSwitch(boolean value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("real_time_protection_switch", value).apply();
		}
	}


	public boolean getRealTimeProtectionIgnore(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getBoolean("real_time_protection_ignore" , false) : false;
	}
	public void setRealTimeProtectionIgnore(boolean value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("real_time_protection_ignore", value).apply();
		}
	}


	public int getNowRiskCount(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		return prefs != null ? prefs.getInt("now_risk_count" , 0) : 0;
	}
	public void setNowRiskCount(int value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putInt("now_risk_count", value).apply();
		}
	}

	public boolean isFirstScanForNewHome(){
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Reports true until false has been stored through setFirstScanForNewHome.
		return prefs != null ? prefs.getBoolean("is_first_scan_for_new_home" , true) : true;
	}
	public void setFirstScanForNewHome(boolean value) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (prefs != null) {
			prefs.edit().putBoolean("is_first_scan_for_new_home", value).apply();
		}
	}





	public void setTimeFirstDeepScanForNewHome(long time){
		if (prefs != null) {
			prefs.edit().putLong("time_first_deep_scan_for_new_home", time).apply();
		}
	}

	public boolean isShowSafeToast() {
		// Defaults to true when the key has never been written.
		return prefs != null ? prefs.getBoolean("show_safe_toast", true) : true;
	}










}
