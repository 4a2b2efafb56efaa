/*
 * Static probes for device hardware and connection state: Wi-Fi link speed, whether mobile data is
 * switched on, total RAM, and total size of external and data storage. Each probe catches its own
 * exceptions and returns 0 or false instead of throwing, so a zero result can mean a real zero or
 * an unavailable value.
 */
package com.alibaba.mobile.security.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * 获取连接网络的链接速率
     *
     * @return 返回wifi链路速度, 单位为 Mbps. 如果获取失败则返回0
     */
    public static int getWifiLinkSpeed(Context context) {
    	try {
			// Takes the Wi-Fi service from the application context; a null manager throws inside
			// the try and the method returns 0.
			WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = mWifiManager.getConnectionInfo();
			if(info != null) {
				// The value is returned as the platform reports it, in Mbps, without clamping.
				return info.getLinkSpeed();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

    	return 0;
    }

    /**
     * 当前手机的移动数据连接是否打开
     * return true if mobile data is enabled
     * @return true -已经打开;false-未打开
     */
    public static boolean isMobileDataEnabled(Context context){
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMobileDataEnabled = false;
        try {
            // The hidden getMobileDataEnabled method is found by reflection; getDeclaredMethod
            // searches only the runtime class itself, not its superclasses, and any failure leaves
            // the result false.
            Class cmClass = Class.forName(mConnectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // A null return would fail on unboxing and is caught, giving false.
            isMobileDataEnabled = (Boolean) method.invoke(mConnectivityManager);
        }catch(Throwable e) {
            // ignore
        }
        return isMobileDataEnabled;
    }

    /**
     * 获取当前手机RAM内存大小
     */
    public static long getTotalMemory(Context context) {
        long totalMemory = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memory);
            // totalMem is the total RAM in bytes.
            totalMemory = memory.totalMem;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * 获取当前手机外部存储的storage大小。
     * @return 返回外部存储的大小,单位为Byte。
     */
    public static long getExternalStorageSize() {
        long totalStorageSize = 0;
        try {
            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getPath());
            // These long variants of the StatFs getters require API level 18 or higher.
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            // Total capacity, not free space: e.g. 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000 bytes.
            totalStorageSize = totalBlocks * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalStorageSize;
    }

    /**
     * 获取当前手机的 data Storage的大小
     *
     * @return 返回内部数据存储的大小, 单位为Byte
     */
    public static long getDataStorageSize() {
        long totalStorageSize = 0;
        try {
            File path = Environment.getDataDirectory();

            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            // Same calculation as the external storage probe, applied to the data partition.
            totalStorageSize = totalBlocks * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalStorageSize;
    }

}
