/*
 * Builds a JSON result report for a remote command from LogConfig identity fields and the optional
 * extParam, then sends it through LogQueryDispatcher.sendData.
 */
package com.taobao.tao.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class ReportBuilder {

	/**
	 * With extParam null, session and the ids are empty, serialNumber and taskId are 0, and the
	 * report takes the non-mtop path with an empty type. Otherwise extParam must hold numeric
	 * serialNumber and taskId, because Integer.parseInt throws on null or non-numeric text, and
	 * its serviceId chooses between mtop and ACCS.
	 */
	public static void reportResult(int command, String errMsg,
			String errCode, Map<String, String> extParam, boolean success,
			JSON data) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("version", "1.0");
		jsonObject.put("appVersion", LogConfig.getAppVersion());
		jsonObject.put("appkey", LogConfig.getAppKey());
		jsonObject.put("command", command);
		jsonObject.put("data", data);
		jsonObject.put("session", extParam == null ? ""
				: extParam.get("session"));
		jsonObject.put("errCode", errCode);
		jsonObject.put("user", LogConfig.getUser());
		jsonObject.put("errMsg", errMsg);
		jsonObject.put(
				"serialNumber",
				Integer.parseInt(extParam == null ? "0" : extParam
						.get("serialNumber")));
		jsonObject.put("success", success);
		jsonObject.put("deviceId", LogConfig.getDeviceId());
		jsonObject.put("taskId",
				Integer.parseInt(extParam == null ? "0" : extParam
						.get("taskId")));
		// taskId is passed again as the raw string in the last argument.
		LogQueryDispatcher.getInstance().sendData(LogConfig.getContext(),
				extParam == null ? "" : extParam.get("userId"),
				extParam == null ? "" : extParam.get("serviceId"),
				jsonObject, extParam == null ? "" : extParam.get("taskId"));
	}
}
