/*
 * Fetches and reports remote tasks over MTOP through one shared client. queryTask sends a
 * GetTaskRequest as a synchronous GET and decodes the nested data field of the JSON reply, and
 * postTaskResult sends a PutTaskResRequest as an asynchronous POST. Both use the default Mtop
 * instance with the literal key 600000 when the stored app key is empty, else the instance keyed
 * by that app key.
 */
package com.taobao.tao.log.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.LogFileUtils;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class TaskQueryClient {
	private String appKey;
	private Context context;
	private static final String TAG = TaskQueryClient.class.getSimpleName();


	private static TaskQueryClient instance = null;

	/**
	 * Only the first call's context and appKey are kept; later calls return the same client and
	 * ignore their arguments.
	 */
	public static TaskQueryClient getInstance(Context context, String appKey) {
		if (instance == null) {
			instance = new TaskQueryClient(context, appKey);
		}
		return instance;
	}

	private TaskQueryClient(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/**
	 * 获取任务信息
	 * 
	 * @return 任务数据，失败时为null
	 */
	public String queryTask(String appKey, String taskType, String taskParam) {
		try {
			GetTaskRequest mtopReq = new GetTaskRequest();
			// The appKey argument only becomes the request's client id; the stored appKey field
			// alone chooses the Mtop instance below.
			mtopReq.setClientId(appKey);
			mtopReq.setTaskType(taskType);
			mtopReq.setTaskParams(LogFileUtils.encodeData(taskParam));

			MtopBuilder baseRequest = null;

			if (TextUtils.isEmpty(this.appKey)) {
				baseRequest = Mtop.instance(context).build(mtopReq, "600000");
			} else {
				baseRequest = Mtop.instance(context, this.appKey)
						.build(mtopReq, this.appKey);
			}
			baseRequest.reqMethod(MethodEnum.GET);

			MtopResponse response = baseRequest.syncRequest();
			// The reply body is parsed as JSON and the string at data.data is decoded; a missing
			// data object, or any failed reply, falls through to return null.
			if (response.isApiSuccess()) {
				JSONObject resProtocol = JSON.parseObject(new String(response
						.getBytedata()));
				if (null != resProtocol) {
					JSONObject taskInfo = resProtocol.getJSONObject("data");
					if (null != taskInfo) {
						return LogFileUtils.decodeData(taskInfo.getString("data"));
					}
				}
			} else {
				if (response.isSessionInvalid()) {
				} else {
					if (response.isSystemError() || response.isNetworkError()
							|| response.isExpiredRequest()
							|| response.is41XResult()
							|| response.isApiLockedResult()
							|| response.isMtopSdkError()) {
						Log.d(TAG, "response result = wrong known");
					} else {
						Log.d(TAG, "response unexpect wrong");
					}
				}

			}

		} catch (Exception e) {
			// Any exception while building, sending or parsing yields null, the same as a failed
			// reply.
			return null;
		}
		return null;
	}

	/**
	 * 通过网络告知Host某任务的执行结果
	 * 
	 */
	public void postTaskResult(String taskName, String resultType,
			String taskRst, MtopCallback.MtopFinishListener listener) {
		PutTaskResRequest request = new PutTaskResRequest();
		request.setResultId(taskName);
		request.setResultType(resultType);
		request.setResultData(LogFileUtils.encodeData(taskRst));

		MtopBuilder baseRequest;
		if (TextUtils.isEmpty(appKey)) {
			baseRequest = Mtop.instance(context).build(request, "600000");
		} else {
			baseRequest = Mtop.instance(context, appKey).build(request, appKey);
		}
		baseRequest.reqMethod(MethodEnum.POST);
		baseRequest.addListener(listener).asyncRequest();
	}
}
