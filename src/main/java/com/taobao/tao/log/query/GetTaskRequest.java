/*
 * Request body for the MTOP getTask call, with the API name, version 1.0 and ecode and session
 * turned off; TaskQueryClient.queryTask fills the client id, task type and encoded task parameters
 * through the setters.
 */
package com.taobao.tao.log.query;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class GetTaskRequest implements IMTOPDataObject {
	private String api = "mtop.alibaba.motu.remote.getTask";
	private String apiVersion = "1.0";
	private boolean needEcode = false;
	private boolean needSession = false;

	private String clientId = null;

	private String taskParams = null;

	private String taskType = null;

	private String dataVersion = "1.0";

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setTaskParams(String taskParams) {
		this.taskParams = taskParams;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

}
