package com.alibaba.mobile.security.common.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one request: collects the method, the path on the
 * app's server, the parameters and the callback of one request.
 */
public class NetworkRequestBuilder {
    String method = "POST";
    String path;
    final Map<String, Object> params = new LinkedHashMap<>();
    ResultListener callback;

    public NetworkRequestBuilder withMethod(String method) {
        this.method = method;
        return this;
    }

    public NetworkRequestBuilder withPath(String path) {
        this.path = path;
        return this;
    }

    public NetworkRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public NetworkRequestBuilder withCallback(ResultListener callback) {
        this.callback = callback;
        return this;
    }

    public NetworkRequest build() {
        return new NetworkRequest(this);
    }
}
