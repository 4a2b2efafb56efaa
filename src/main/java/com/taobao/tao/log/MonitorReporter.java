/*
 * Static pass-throughs from module and monitor point names to com.alibaba.mtl.appmonitor entry
 * points, adding no checks or state of their own.
 */
package com.taobao.tao.log;

public class MonitorReporter {

    public static void reportEvent(String module,String monitorPoint,String arg){
        com.alibaba.mtl.appmonitor.a_2.a_3.a(module,monitorPoint,arg);
    }

    public static void reportEvent(String module, String monitorPoint, String arg1,String arg2){
        com.alibaba.mtl.appmonitor.a_2.a_3.a(module,monitorPoint,arg1,arg2);
    }

    public static void reportAlarm(String module,String monitorPoint,String dimension){
        // Makes the same call as the three-argument reportEvent.
        com.alibaba.mtl.appmonitor.a_2.a_3.a(module,monitorPoint,dimension);
    }

    public static void reportAlarm(String module,String monitorPoint,String dimension,String measureValue){
        // Inserts the constant "1" between dimension and measureValue.
        com.alibaba.mtl.appmonitor.a_2.a_3.a(module,monitorPoint,dimension,"1",measureValue);
    }

    public static void commitValue(String module,  String monitorPoint, String dimension){
        // Always commits the value 1.0.
        com.alibaba.mtl.appmonitor.a_2.b.a(module,monitorPoint,dimension,1.0);
    }
}
