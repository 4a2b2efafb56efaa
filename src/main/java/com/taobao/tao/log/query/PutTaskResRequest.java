/*
 * Request body for the MTOP putTaskRes call, with the API name, version 1.0 and ecode and session
 * turned off; TaskQueryClient.postTaskResult sets the result id from the task name, the result
 * type and the encoded result data.
 */
package com.taobao.tao.log.query;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class PutTaskResRequest implements IMTOPDataObject {
	private String api = "mtop.alibaba.motu.remote.putTaskRes";
	private String apiVersion = "1.0";
	private boolean needEcode = false;
	private boolean needSession = false;

	private String resultId = null;

	private String resultData = null;

	private String resultType = null;

	private String dataVersion = "1.0";

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

}
