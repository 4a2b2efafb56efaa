/*
 * Holds, as a single shared instance, the limits and time window of a log upload session.
 * applyIntParams clamps the interval, count and size settings into fixed ranges and rescales
 * interval and size. start opens a window of durationMs and stop closes it; isIntervalElapsed ends
 * the session once that window has passed. Meanwhile shouldUpload decides when a batch is due and
 * isNetworkAllowed filters by the current network type. setDuration should run before start,
 * because start reads durationMs only at that moment.
 */
package com.taobao.tao.log.upload;

import android.content.Context;
import android.util.Log;

import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.LogFileUtils;

import java.util.Map;

public class UploadConfig {

	private static final String LOG_TAG = UploadConfig.class.getSimpleName();

	private static UploadConfig instance = new UploadConfig();
	private String[] networkTypes;
    /**
     * Holds seconds only until applyIntParams runs; after that it is in milliseconds, the unit
     * shouldUpload compares cost against.
     */
    private int intervalSeconds = 30;
    private int maxLogNum = 30;
    /**
     * Unscaled until applyIntParams multiplies it by 1024, so the default 200 becomes 204800.
     */
    private int maxLogSize = 200;
    /**
     * Stays -1 unless setDuration gets a positive value; start adds it to the current time, so
     * without it endTime falls 1 ms before startTime.
     */
    private long durationMs = -1;
    private long endTime = -1;
    private long startTime = -1;
    private int maxFiles = 1;
    private Map<String,Integer> intParams;
    private Map<String,String> stringParams;

    /**
     * Starts true, so until start runs, isNetworkAllowed returns false and isIntervalElapsed
     * returns true.
     */
    private boolean stopped = true;
    
    public static UploadConfig getInstance(){
    	return instance;
    }

    /**
     * Zero or negative input leaves the previous duration; 90 gives 90000 ms, while 5400 is capped
     * to 3600000 ms.
     */
    public void setDuration(long second){
        if(second > 0) {
            if(second <= 60 * 60) {
                this.durationMs = second * 1000;
            }else{
                //最长一个小时
            	this.durationMs = 60 * 60 * 1000;
            }
        }
    }
    public void setStringParams(Map<String,String> stringParams){
    	this.stringParams = stringParams;
    }
    
    public Map<String,String> getStringParams(){
    	return this.stringParams;
    }
    
    public void setMaxFiles(int maxFiles){
    	this.maxFiles = maxFiles;
    }
    
    public void setNetworkTypes(String[] networkTypes){
    	this.networkTypes = networkTypes;
    }

    public void applyIntParams(Map<String,Integer> iParams){
        // Captured before intParams is replaced so that each unit conversion below happens once,
        // not again on later calls.
        boolean applied = this.intParams != null;
        this.intParams = iParams;

        // For example, interval 5 falls outside 10..120, becomes 30, and is then turned into 30000
        // below.
        if(iParams.containsKey("interval")) {
            //上传间隔（秒）
            this.intervalSeconds = this.intParams.get("interval");
            //超出范围时使用默认值
            if (this.intervalSeconds > 120 || this.intervalSeconds < 10) {
                this.intervalSeconds = 30;
            }
        }
        // Converts to milliseconds on the first call even when the key is absent: 60 becomes 60000,
        // and the default 30 becomes 30000. Later calls without the key keep the converted value.
        if (!applied || iParams.containsKey("interval")) {
            intervalSeconds = intervalSeconds * 1000;
        }

        if(iParams.containsKey("logNum")) {
            // For example, logNum 150 falls outside 1..100 and is reset to 30.
            this.maxLogNum = this.intParams.get("logNum");
            //超出范围时使用默认值
            if (this.maxLogNum > 100 || this.maxLogNum < 1) {
                 this.maxLogNum = 30;
            }
        }

        if(iParams.containsKey("logSize")) {
            // For example, logSize 300 falls outside 100..200, becomes 200, and is scaled to
            // 204800 below.
            this.maxLogSize = this.intParams.get("logSize");
            //超出范围时使用默认值
            if (this.maxLogSize > 200 || this.maxLogSize < 100) {
                this.maxLogSize = 200;
            }
        }
        if (!applied || iParams.containsKey("logSize")) {
            maxLogSize = maxLogSize * 1024;
        }
    }
    
    public void start(){
    	this.stopped = false;
    	// Calling start again resets both times and so restarts the window.
    	this.endTime = System.currentTimeMillis() + this.durationMs;
    	this.startTime = System.currentTimeMillis();
    }
    
    public void stop(){
    	// With the list cleared, a later session accepts any network unless setNetworkTypes runs
    	// again.
    	this.networkTypes = null;
    	this.stopped = true;
    	this.endTime = -1;
    	this.startTime = -1;
    }
    
    /**
     * Any one limit is enough; a limit of zero or less turns its check off. With maxLogNum 30,
     * chunkCount 30 returns true whatever the size and cost.
     */
    public boolean shouldUpload(int chunkSize,int chunkCount,long cost){
    	 return (this.maxLogNum > 0 && chunkCount >= this.maxLogNum)
                 || ( this.maxLogSize > 0 && chunkSize >= this.maxLogSize)
                 || ((this.intervalSeconds > 0) && cost >= this.intervalSeconds);
    }
    
	public boolean isNetworkAllowed() {
		if(this.stopped){
			return false;
		}
		// A null context gives a null network type, which matches no listed type.
		String network = getNetworkType(LogConfig.getContext());
		if (this.networkTypes != null && this.networkTypes.length > 0) {
			for (String net : this.networkTypes) {
                if (net.equalsIgnoreCase(network)) {
                    return true;
                }
            }
			return false;
		} else {
			//未限定网络类型时，任何网络都允许
			return true;
		}
	}
	
	private String getNetworkType(Context context) {
		return (context == null) ? null : LogFileUtils.getNetworkType(context);
	}
	
	public int getMaxFiles(){
		return this.maxFiles;
	} 
	
	/**
	 * Returns true when no session is active or its end time has passed; in the second case it
	 * also marks the session stopped, so isNetworkAllowed then returns false.
	 */
	public boolean isIntervalElapsed(){
    	boolean fLogStop = true;
    	if(!this.stopped){
    		long peroidtime = System.currentTimeMillis();
    		Log.i(LOG_TAG,"The remain time is : " + (this.endTime-peroidtime));
    		if(peroidtime >= this.endTime){
    			this.stopped = true;
    		}else{
    			fLogStop = false;
    		}
    	}
    	return fLogStop;
    }
}
