/*
 * Holds one app's package name and CPU usage on top of the shared title and checked flags, with a
 * comparator that sorts such entries from highest to lowest usage.
 */
package com.alibaba.mobile.security.powersaver.bean;

import java.util.Comparator;

/**
 * Cpu occupation bean of APP
 */
public class AppCpuInfo extends BaseItem {
    //pkgName
    public String packageName;
    //CPU usage
    public double cpuUsage;

    public String toString(){
        return "### mTitle=" + title + ",mPackageName=" + packageName +",mCpuUsage=" + cpuUsage +",isChecked=" + checked;
    }

    public static class CpuComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCpuUsage((AppCpuInfo) lhs,(AppCpuInfo) rhs);
        }

        /**
         * Returns 1 when b uses more, so a=5.0 and b=10.0 puts b first; equal or NaN values give
         * 0.
         */
        public int compareCpuUsage(AppCpuInfo a,AppCpuInfo b){
            int flag = 0 ;
            if(b.cpuUsage > a.cpuUsage){
                flag = 1 ;
            }else if(b.cpuUsage < a.cpuUsage){
                flag = -1 ;
            }
            return flag ;
        }
    }
}
