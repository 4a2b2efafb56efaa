package com.alibaba.wlc.service.url.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable request/result carrier. The serialVersionUID must stay fixed, or previously
 * serialized instances will no longer deserialize.
 */
public class UrlParam implements Serializable {
	public static final long serialVersionUID = -8312872248272043215L;
	public String id;// 订单ID,用于映射请求和结果
	
	public String url;//待访问的URL
	public String src;// UrlRequest来源包名
	
	/**
	 * Deprecated, 需清理
	 */
	@Deprecated
	public String flag;// 访问结果
	
	/**
	 * Null until the first addExtraInfo call. Keys are the RqConst constants.
	 */
	public Map<String, String> extraInfos;
	
	public static class RqConst {
		/**
		 * KeyValue key in extraInfos
		 * value: "1" 或  "0" 
		 * 表示是否访问unsafe url
		 */
		public static final String UNSAFE = "unsafe";
		
		/**
		 * KeyValue key in extraInfos
		 * value: String
		 * 表示loadUrl结果
		 */
		public static final String RESULT = "result";
		
		/**
		 * KeyValue key in extraInfos
		 * value: String
		 */
		public static final String PHONENUM = "phonenum";
	
		/**
		 * KeyValue key in extraInfos
		 * value: "0" 或  "1"
		 * 过检,但被举报,标该字段为true
		 */
		public static final String REPORT = "report";
		
		/**
		 * KeyValue key in extraInfos
		 * value: String
		 */
		public static final String LOADURL = "loadUrl";
	}
	
	/**
	 * Returns null both when no extras exist yet and when the key is absent.
	 */
	public String getExtraInfoValue(String key) {
		if (extraInfos != null) {
			return extraInfos.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Creates the map lazily. A repeated key overwrites the earlier value.
	 */
	public void addExtraInfo(String key, String value) {
		if (extraInfos == null) {
			extraInfos = new HashMap<String, String>();
		}
		extraInfos.put(key, value);
	}
}
