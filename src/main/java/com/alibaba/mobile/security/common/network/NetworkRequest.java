package com.alibaba.mobile.security.common.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.common.util.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request: sends the parameters as one JSON object to
 * the app's server (the setting server_base_url + path) off the main thread, and hands the
 * callback the answer's "code" (0 = success) and the answer's body; -1 and null when the server
 * can't be reached.
 */
public class NetworkRequest {
    private static final String TAG = "NetworkRequest";
    private final NetworkRequestBuilder builder;

    NetworkRequest(NetworkRequestBuilder builder) {
        this.builder = builder;
    }

    public void execute() {
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    body = send();
                    code = JSON.parseObject(body).getIntValue("code");
                } catch (Exception e) {
                    Logger2.warn(TAG, "request " + builder.path + " failed", e);
                }
                if (builder.callback != null) {
                    builder.callback.onResult(code, body);
                }
            }
        });
    }

    private String send() throws Exception {
        String baseUrl = AppContext.getContext().getString(R.string.server_base_url);
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalStateException("no server_base_url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + builder.path).openConnection();
        try {
            connection.setRequestMethod(builder.method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if ("POST".equals(builder.method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(new JSONObject(builder.params).toJSONString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
