package com.taobao.tao.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.upload.UploadConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries out a remote log task. Command 12 starts realtime upload of the log lines for the
 * task's duration; its result goes back through ReportBuilder to the channel the task came from.
 */
public class LogTracker {

    public static final int COMMAND_REALTIME = 12;

    public static void onReceiveData(String data, String userId, String serviceId) {
        JSONObject task = JSON.parseObject(data);
        Map<String, String> extParam = new HashMap<String, String>();
        extParam.put("session", task.getString("session"));
        extParam.put("serialNumber", task.getString("serialNumber"));
        extParam.put("taskId", task.getString("taskId"));
        extParam.put("userId", userId);
        extParam.put("serviceId", serviceId);
        int command = task.getIntValue("command");
        if (command == COMMAND_REALTIME) {
            JSONObject params = task.getJSONObject("data");
            UploadConfig config = UploadConfig.getInstance();
            config.setDuration(params.getLongValue("duration"));
            Map<String, Integer> intParams = new HashMap<String, Integer>();
            for (String key : new String[] {"interval", "logNum", "logSize"}) {
                if (params.containsKey(key)) {
                    intParams.put(key, params.getInteger(key));
                }
            }
            config.applyIntParams(intParams);
            JSONArray networks = params.getJSONArray("network");
            config.setNetworkTypes(networks == null ? null : networks.toArray(new String[0]));
            if (params.containsKey("maxFiles")) {
                config.setMaxFiles(params.getIntValue("maxFiles"));
            }
            config.setStringParams(extParam);
            config.start();
            ReportBuilder.reportResult(command, "", "0", extParam, true, null);
        } else {
            ReportBuilder.reportResult(command, "unknown command", "1", extParam, false, null);
        }
    }
}
