/*
 * Gathers formatted log lines into a buffer and, when the upload policy says a batch is due, hands
 * the batch to a background HandlerThread that encrypts, gzips and posts it to the server as a
 * multipart form. addLog() runs on the caller's thread: on first use it creates the worker thread
 * and the upload URL, then it tracks buffered characters, message count and time since the last
 * hand-off and asks UploadConfig.shouldUpload whether to send. pendingCount counts batches handed
 * off but not yet handled, and when it is above 8 the buffer is dropped instead of sent. The
 * worker tries each batch up to getMaxFiles() times, and if every attempt fails it stops the
 * strategy and reports the failure.
 */
package com.taobao.tao.log.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobile.security.R;
import com.pnf.dex2jar0;
import com.taobao.tao.log.ReportBuilder;
import com.taobao.tao.log.LogConfig;
import com.taobao.tao.log.LogFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class RealtimeUploader {

    /**
     * Separates the parts of the multipart request body; the same value is placed in the
     * Content-Type header.
     */
    private static final String BOUNDARY = "****************fD4fH3gL0hK7aI6";

    //thread to send log
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Set in initHandler from the server_base_url resource plus "/push2.do".
     */
    private String uploadUrl;
    /**
     * Changed under the instance lock by addLog (increment) and by the worker (decrement); addLog
     * reads it without the lock for its backlog check.
     */
    private volatile int pendingCount = 0;
    private static final String TAG = RealtimeUploader.class.getName();
    /**
     * Set on the first non-empty addLog so initHandler runs only once.
     */
    private boolean initialized = false;
    private HttpClient httpClient;

    //realtime control
    private UploadConfig strategy;
    /**
     * Time of the last batch hand-off or drop; -1 until the first addLog.
     */
    private long lastSendTime = -1;
    /**
     * Number of lines appended to buffer since the last hand-off or drop.
     */
    private int messageCount = 0;

    //upload log cache
    private StringBuilder buffer;



    private RealtimeUploader() {
        buffer = new StringBuilder();
        this.strategy = UploadConfig.getInstance();
    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialization creates
     * the single instance exactly once across threads.
     */
    private static class InstanceHolder {
        private static final RealtimeUploader INSTANCE = new RealtimeUploader();
    }

    public static RealtimeUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initHandler() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        uploadUrl = LogConfig.getContext().getString(R.string.server_base_url) + "/push2.do";
        handlerThread = new HandlerThread("realtime-uploader", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                switch (msg.what) {
                    case 1: {
                        String sendLog = (String)msg.obj;
                        // A batch is not sent when the interval has elapsed or the network is not
                        // allowed; only when the network is allowed is result 12 reported and the
                        // strategy stopped. In both cases the batch is discarded.
                        if (strategy.isIntervalElapsed() || !strategy.isNetworkAllowed()) {
                            if (strategy.isNetworkAllowed()) {
                                ReportBuilder.reportResult(12,
                                        "", "0",
                                        strategy.getStringParams(), true, null);
                                strategy.stop();
                            }
                        } else {
                            boolean sucessed = false;
                            // retry sending until one attempt succeeds
                            for (int i = 0; i < strategy.getMaxFiles(); i++) {
                                Log.i(TAG, "[realtimeupload] start sendLog ：" + i);
                                byte[] gzipStream = gzipCompress(sendLog);
                                sucessed = postLogData(gzipStream);
                                Log.i(TAG, "[realtimeupload] the sendLog return is : " + sucessed);
                                if (sucessed) {
                                    break;
                                }
                            }
                            if (sucessed) {
                                Log.i(TAG, "[realtimeupload] sendLog sucessed!");
                            } else {
                                strategy.stop();
                                ReportBuilder.reportResult(12,
                                        "Three time retry failed", "9",
                                        strategy.getStringParams(), false, null);
                            }
                        }
                        // Decremented after every batch, whether it was sent, skipped or failed,
                        // so the backlog count in addLog goes back down.
                        synchronized (RealtimeUploader.this) {
                            pendingCount--;
                        }
                        break;
                    }
                }

            }
        };
    }

    /**
     * LogCache sends entries to the log file instead of here while this returns true.
     */
    public boolean isBlocked() {
        return strategy.isIntervalElapsed();
    }

    /**
     * Returns false only when a due batch is dropped because of backlog; empty input returns true
     * and changes no state.
     */
    public boolean addLog(String logContent) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        boolean result = true;
        if (TextUtils.isEmpty(logContent))
            return result;
        if (!initialized) {
            initHandler();
            initialized = true;
            lastSendTime = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        // The policy decides from buffered characters, lines since the last hand-off and
        // milliseconds since lastSendTime.
        if (strategy.shouldUpload(buffer.length(), messageCount,
                currentTime - lastSendTime)) {
            // More than 8 batches still waiting on the worker: the buffered lines are discarded
            // and the counters reset as if they had been sent.
            if (pendingCount > 8) {// delete log
                result = false;
                Log.e(TAG, "delete mseeage!");
                lastSendTime = System.currentTimeMillis();
                buffer.setLength(0);
                messageCount = 0;
            } else {
                Log.i(TAG, "send message");
                Message msg = Message.obtain();
                msg.what = 1;
                // toString takes a copy, so clearing buffer below does not change the message the
                // worker receives.
                msg.obj = buffer.toString();
                handler.sendMessage(msg);
                synchronized (this) {
                    pendingCount++;
                }
                buffer.setLength(0);
                messageCount = 0;
                lastSendTime = System.currentTimeMillis();
            }
        }
        // The new line is appended after any hand-off, so it starts the next batch; e.g. with
        // lines A and B buffered and a batch due when C arrives, A+B is sent and buffer then holds
        // C with messageCount 1.
        buffer.append(logContent);
        messageCount++;
        return result;
    }

    /**
     * Builds a multipart body with the fields appkey, appversion, platform, utdid and user
     * followed by a "content" file part holding the compressed bytes, then posts it. Returns true
     * only for HTTP 200; null input, a non-200 status or any exception gives false.
     */
    private boolean postLogData(byte[] logData) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        boolean result = false;
        if (logData != null) {
            HttpPost httpPost = new HttpPost(uploadUrl);
            // 设置超时
            httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    30000);

            httpPost.setHeader("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();

                // appkey
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(BOUNDARY)
                        .append("\r\n");
                sb.append(
                        "Content-Disposition: form-data; name=\"appkey\"")
                        .append("\r\n");
                sb.append("\r\n");
                // Field values are URL-encoded as UTF-8; a null value makes encode throw, which
                // the catch below turns into a false result.
                sb.append(URLEncoder.encode(LogConfig.getAppKey(), "utf-8"))
                        .append("\r\n");

                bos.write(sb.toString().getBytes());
                // version
                sb = new StringBuilder();
                sb.append("--").append(BOUNDARY)
                        .append("\r\n");
                sb.append(
                        "Content-Disposition: form-data; name=\"appversion\"")
                        .append("\r\n");
                sb.append("\r\n");
                sb.append(URLEncoder.encode(LogConfig.getAppVersion(), "utf-8"))
                        .append("\r\n");

                bos.write(sb.toString().getBytes());

                // osFlag    title="platform"
                sb = new StringBuilder();
                sb.append("--").append(BOUNDARY)
                        .append("\r\n");
                sb.append(
                        "Content-Disposition: form-data; name=\"platform\"")
                        .append("\r\n");
                sb.append("\r\n");
                sb.append(
                        URLEncoder.encode("Android", "utf-8"))
                        .append("\r\n");
                bos.write(sb.toString().getBytes());


                // utdid
                sb = new StringBuilder();
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"utdid\"").append("\r\n");
                sb.append("\r\n");
                sb.append(URLEncoder.encode(LogConfig.getUtdid(), "utf-8")).append("\r\n");
                bos.write(sb.toString().getBytes());


                // user
                sb = new StringBuilder();
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"user\"").append("\r\n");
                sb.append("\r\n");
                String userName = LogConfig.getUser();
                // A null or empty user is sent as an empty string so encode does not fail.
                if (TextUtils.isEmpty(userName))
                    userName = "";
                sb.append(URLEncoder.encode(userName,"utf-8")).append("\r\n");
                bos.write(sb.toString().getBytes());

                // file
                sb = new StringBuilder();
                sb.append("--").append(BOUNDARY)
                        .append("\r\n");
                sb.append(
                        "Content-Disposition: form-data; name=\"content\"; filename=\""
                                + 1 + ".log" + "\"").append("\r\n");
                sb.append("Content-Type: application/octet-stream").append("\r\n");
                sb.append("\r\n");

                bos.write(sb.toString().getBytes());

                // The compressed bytes are written raw, with no encoding, between the part header
                // and the closing CRLF.
                bos.write(logData);
                bos.write("\r\n".getBytes());

                sb = new StringBuilder();
                // The final boundary ends with an extra "--", which closes the multipart body.
                sb.append("--").append(BOUNDARY)
                        .append("--").append("\r\n");
                bos.write(sb.toString().getBytes()); // 数据分隔线

                // end
                HttpEntity httpEntity = new ByteArrayEntity(
                        bos.toByteArray());
                httpPost.setEntity(httpEntity);
                // One client is created on first use and reused for later posts.
                if (httpClient == null)
                    httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpPost);
                if (null != response
                        && response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity resEntity = response.getEntity();
                    String httpResult = null;
                    if (resEntity != null) {
                        httpResult = EntityUtils.toString(resEntity, "UTF-8");
                        Log.i(TAG,
                                "[requestByHttpPost] sucessed and HttpPost result is ："
                                        + httpResult);
                    }
                    result = true;
                } else if (null != response) {
                    HttpEntity resEntity = response.getEntity();
                    String httpResult = null;
                    if (resEntity != null) {
                        httpResult = EntityUtils.toString(resEntity, "UTF-8");
                        Log.i(TAG,
                                "[requestByHttpPost] failed and HttpPost result is ："
                                        + httpResult);
                    }
                    Log.i(TAG, "[requestByHttpPost] HttpPost failed!");
                }
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;

    }

    /**
     * Converts the string with the platform default charset, passes it through
     * LogFileUtils.encryptBytes, then gzips it. Returns null for null input, a null encoding
     * result or an IOException.
     */
    public static final byte[] gzipCompress(String value) {
        byte[] val = null;
        if (value != null) {
            GZIPOutputStream gzip = null;
            ByteArrayOutputStream bos = null;
            try {
                byte[] data = value.getBytes();
                data = LogFileUtils.encryptBytes(data);
                if (data == null) {
                    return null;
                }
                bos = new ByteArrayOutputStream();
                gzip = new GZIPOutputStream(bos);
                gzip.write(data);
                // finish() writes the gzip trailer into bos; reading the array before it would
                // give an incomplete stream.
                gzip.finish();
                val = bos.toByteArray();
            } catch (IOException e) {
            } finally {
                if (gzip != null) {
                    try {
                        gzip.close();
                    } catch (IOException e) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return val;

    }


}
