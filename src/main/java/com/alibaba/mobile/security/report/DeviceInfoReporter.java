/*
 * Collects Wi-Fi link speed, mobile-data state, total RAM, model, brand, and external and internal
 * storage sizes into a string map. It then logs the map and sends it as the "main_device_info"
 * statistics event.
 */
package com.alibaba.mobile.security.report;

import android.os.Build;

import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.DeviceUtils;
import com.alibaba.mobile.security.common.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoReporter
{    
    public static void reportDeviceInfo() {
    	Map<String, String> info = new HashMap<String, String>();
	
    	// One try block wraps every put, so a failure skips the keys after it, yet the partial map
    	// is still reported. For example, if getTotalMemory throws, only speed and mobileEnabled
    	// are sent.
    	try {
			info.put("speed", String.valueOf(DeviceUtils.getWifiLinkSpeed(AppContext.getContext())));
			info.put("mobileEnabled", String.valueOf(DeviceUtils.isMobileDataEnabled(AppContext.getContext())));
			info.put("ram", String.valueOf(DeviceUtils.getTotalMemory(AppContext.getContext())));
			
			info.put("model", Build.MODEL);
			info.put("brand", Build.BRAND);
			
			info.put("externalTotalSize", "" + DeviceUtils.getExternalStorageSize());
			info.put("internalTotalSize", "" + DeviceUtils.getDataStorageSize());
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	
    	Logger2.log("ReportHelper", "reportDeviceInfo:" + info);
        Statistics.onEvent("main_device_info", info);
    }
}
