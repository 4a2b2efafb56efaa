package mtopsdk.mtop.intf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for the mtop server gateway SDK (not available). The request object's fields "api"
 * and "apiVersion" make the path {@code /mtop/<api>/<apiVersion>/}; its other non-null fields go
 * as the JSON parameter "data" (query string for GET, form body for POST).
 */
public class MtopBuilder {

    private final String baseUrl;
    private final IMTOPDataObject request;
    private MethodEnum method = MethodEnum.GET;
    private MtopCallback.MtopFinishListener listener;

    MtopBuilder(String baseUrl, IMTOPDataObject request) {
        this.baseUrl = baseUrl;
        this.request = request;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public MtopBuilder addListener(MtopCallback.MtopFinishListener listener) {
        this.listener = listener;
        return this;
    }

    public void asyncRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncRequest();
                if (listener != null) {
                    listener.onFinished(new MtopFinishEvent(), null);
                }
            }
        }, "mtop-async").start();
    }

    public MtopResponse syncRequest() {
        try {
            String api = null;
            String version = null;
            JSONObject data = new JSONObject();
            for (Field field : request.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(request);
                if ("api".equals(field.getName())) {
                    api = (String) value;
                } else if ("apiVersion".equals(field.getName())) {
                    version = (String) value;
                } else if (value != null && !field.isSynthetic()) {
                    data.put(field.getName(), value);
                }
            }
            String param = "data=" + URLEncoder.encode(data.toJSONString(), "UTF-8");
            String url = baseUrl + "/mtop/" + api + "/" + version + "/";
            HttpURLConnection conn = (HttpURLConnection) new URL(method == MethodEnum.GET ? url + "?" + param : url)
                    .openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (method == MethodEnum.POST) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(param.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            conn.disconnect();
            String retCode = null;
            try {
                JSONArray ret = JSON.parseObject(body.toString("UTF-8")).getJSONArray("ret");
                retCode = ret.getString(0).split("::")[0];
            } catch (RuntimeException e) {
                retCode = null;
            }
            return new MtopResponse(code, body.toByteArray(), retCode);
        } catch (Exception e) {
            return new MtopResponse(-1, null, null);
        }
    }
}
