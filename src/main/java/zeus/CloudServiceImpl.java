/*
 * Client for the cloud scanning service over HTTP. Every operation goes through request(), which
 * takes a timestamp in seconds and serializes any POST body to JSON. It then signs the private
 * key, timestamp, method, path, query data and body with SHA-256, and builds a URL under
 * /app/<action> carrying the public key and the signature. A reply must be JSON with code 200 and
 * a data field. That field's text is returned, and each caller parses it into its own bean type,
 * wrapping parse failures in WlcException. The server domain is fixed when the object is
 * constructed.
 */
package zeus;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.common.utils.HashUtils;
import com.alibaba.wlc.common.utils.ZHttpClient;
import com.alibaba.wlc.service.app.bean.Const;
import com.alibaba.wlc.service.app.bean.ScanParameter;
import com.alibaba.wlc.service.app.bean.ScanRequest;
import com.alibaba.wlc.service.app.bean.ScanResult;
import com.alibaba.wlc.service.app.bean.VirusInfo;
import com.alibaba.wlc.service.update.bean.UpdateParameter;
import com.alibaba.wlc.service.update.bean.UpdateResponse;
import com.pnf.dex2jar0;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServiceImpl extends AbstractCloudScanner {
	/**
	 * Kept so that the public and private keys are read on each request.
	 */
	private WlcConfig config = null;
	/**
	 * Base URL for every request, taken from the config when set, otherwise the built-in default.
	 */
	private String serverDomain = null;

	public CloudServiceImpl(WlcConfig config, Context context) {
		super(config, context);
		this.config = config;
		if (config.getServerDomain() != null) {
			serverDomain = config.getServerDomain();
		} else {
			serverDomain = "https://wss.service.example";
		}
	}

	private String buildUrl(long ts, String action, String data, String hash) {
		// Query parameters are appended in the order ts, key, optional data, then s; Uri.Builder
		// URL-encodes their values.
		Uri.Builder builder = Uri.parse(serverDomain).buildUpon();
		builder.appendPath("app")
				.appendPath(action)
				.appendQueryParameter("ts", String.format("%d", ts))
				.appendQueryParameter("key", config.getPublicKey());

		if (data != null) {
			builder.appendQueryParameter("data", data);
		}

		builder.appendQueryParameter("s", hash);

		return builder.toString();
	}

	// SHA-256 signature over the private key, timestamp and request parts
	private String computeRequestHash(String method, String action, long ts,
			String data, String body) {
		// The parts are concatenated with no separators. For ts 100, GET and action "update", the
		// string is the private key, then "100GET/app/update", then the data and the body. The
		// server must rebuild exactly the same string, so the order of the parts cannot change.
		StringBuilder source = new StringBuilder();

		source.append(config.getPrivateKey()).append(ts).append(method)
				.append("/").append("app").append("/").append(action);

		if (data != null) {
			source.append(data);
		}

		if (body != null) {
			source.append(body);
		}

		return HashUtils.getDataHash(source.toString().getBytes(), "SHA-256");
	}

	private String request(String method, String action, String data,
			Object postBody) throws WlcException {
		// Seconds since the epoch, matching the ts query parameter.
		long ts = new Date().getTime() / 1000;
		String hash;
		String body;

		if (postBody != null) {
			body = JSONObject.toJSONString(postBody);
		} else {
			// Requests without a body sign an empty string, so the hash never sees a null body.
			body = "";
		}

		hash = computeRequestHash(method, action, ts, data, body);

		String url = buildUrl(ts, action, data, hash);

		byte[] response;
		Logger.debug("CloudServiceImpl", "start to http request");
		ZHttpClient client = new ZHttpClient();
		// Only GET and POST are accepted; any other method fails before a connection is made.
		switch (method) {
		case "GET":
			response = client.doGet(url);
			break;
		case "POST":
			response = client.doPost(url, body);
			break;
		default:
			throw new WlcException("unsupported http method: " + method);
		}
		Logger.debug("CloudServiceImpl", "http request done");
		// Decoded with the platform default charset.
		String responseStr = new String(response);

		JSONObject jsonRes;
		try {
			// Parse errors are wrapped in WlcException; a null parse result is rejected on the
			// next check.
			jsonRes = JSONObject.parseObject(responseStr);
		} catch (Exception e) {
			throw new WlcException(e);
		}

		if (jsonRes == null) {
			throw new WlcException("empty response");
		}

		if (!isSuccess(jsonRes)) {
			throw new WlcException("server returns error: " + responseStr);
		}

		if (jsonRes.get("data") == null) {
			throw new WlcException("there is no data in response");
		}

		// The data value is returned as text; for a JSON object or array this is its JSON form,
		// which callers parse again.
		return jsonRes.get("data").toString();
	}

	private boolean isSuccess(JSONObject jsonRes) {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		return jsonRes.get("code") != null
				&& jsonRes.getInteger("code").intValue() == 200;
	}

	protected VirusInfo queryVirusInfo(int virusId) throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		// The id is sent as the data query parameter, so it is also covered by the signature.
		String data = String.format("%d", virusId);
		String response = request("GET", "queryVirusInfo", data, null);

		VirusInfo virusInfo;

		try {
			virusInfo = JSON.parseObject(response,
					new TypeReference<VirusInfo>() {
					}, new Feature[0]);
		} catch (Exception e) {
			throw new WlcException("query virus info error: " + e.getMessage());
		}

		return virusInfo;
	}
	@Override
	public UpdateResponse checkUpdate(long timestamp,boolean checkOnly)  throws WlcException{
		UpdateParameter updateParam=new UpdateParameter();
		updateParam.checkOnly=checkOnly;
		updateParam.timestamp=timestamp;
		
	    
		// The update parameters travel as JSON in the data query parameter of a GET, not in a
		// body.
		String response = request("GET", "update",JSONObject.toJSONString(updateParam)
				, null);

		UpdateResponse updateResponse;

		try {
			updateResponse = JSON.parseObject(response,
					new TypeReference<UpdateResponse>() {
					}, new Feature[0]);
		} catch (Exception e) {
			throw new WlcException("update pattern error: " + e.getMessage());
		}

		return updateResponse;
	}

	@Override
	public Map<Integer, VirusInfo> queryVirusInfo(List<Integer> virusIds)
			throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		Map<Integer, VirusInfo> result = new HashMap<Integer, VirusInfo>();

		// Issues one request per id, in order. The first failure throws and discards the results
		// gathered so far. A repeated id is requested again and overwrites the same key.
		for (Integer virusId : virusIds) {
			result.put(virusId, queryVirusInfo(virusId.intValue()));
		}

		return result;
	}

	@Override
	protected Map<String, ScanResult> doCloudScan(
			List<ScanParameter> scanParameters, boolean isChunk,
			boolean asyncMode) throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		// Null or empty input is rejected before any network call.
		if (scanParameters == null || scanParameters.size() == 0) {
			throw new WlcException("ScanParameters is null or empty");
		}

		ScanRequest request = new ScanRequest();

		// isChunk selects deep scan; asyncMode sets flag 2, otherwise flag is 0.
		request.mode = isChunk ? Const.ScanMode.DEEP_SCAN
				: Const.ScanMode.NORMAL_SCAN;
		request.flag = asyncMode ? 2 : 0;
		request.params = scanParameters;

		JSONObject body = new JSONObject();
		body.put("scanRequest", request);
		// clientInfo comes from the superclass and is sent only when set.
		if (clientInfo != null){
			body.put("clientInfo", clientInfo);
		}
		String response = request("POST", "scan", null, body);

		Map<String, ScanResult> cloudScanResult;

		try {
			// The reply's data is a JSON object whose string keys map to ScanResult values.
			cloudScanResult = JSON.parseObject(response,
					new TypeReference<Map<String, ScanResult>>() {
					}, new Feature[0]);
		} catch (Exception e) {
			throw new WlcException("cloud scan error: " + e.getMessage());
		}

		return cloudScanResult;
	}
}
