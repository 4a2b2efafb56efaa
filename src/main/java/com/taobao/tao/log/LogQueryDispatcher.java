/*
 * Process-wide singleton that polls a remote task service and sends task results back. A QueryTask
 * runs the query on an AsyncTask worker thread. On the main thread it then wraps the reply's
 * taskId and session with the app key, user and device id, records the reply with LogTracker, and
 * hands that payload to scheduleRealtimeQuery. That method repeats the query after the task
 * window's interval, but only while taskStatusInfo is in REALTIME trace mode and not expired and a
 * handler is set; reset clears the status. sendData chooses the transport by type: "mtop" goes
 * through TaskQueryClient, anything else through ACCS.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pnf.dex2jar0;
import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.query.TaskQueryClient;
import com.taobao.tao.log.query.TaskStatusInfo;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;

public class LogQueryDispatcher {

    private static final String TAG = LogQueryDispatcher.class.getSimpleName();


    private boolean realtimeEnabled;
    private Handler handler;
    private boolean queryRunning;
    private TaskStatusInfo taskStatusInfo;

    public class QueryTask extends AsyncTask<String, Void, String> {

        Context context;
        public QueryTask(Context context){
            this.context = context;
        }
        /*
        * 后台调用实施查询
        * */
        protected String queryInBackground(String... params){
            // params[0] is the payload given to execute and must be present; it is sent with the
            // app version and key from LogConfig, and the client is obtained with the app secret.
            dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
            return TaskQueryClient.getInstance(context, LogConfig.getAppSecret()).queryTask(LogConfig.getAppVersion(), LogConfig.getAppKey(), params[0]);
        }

        /**
         * A null reply still schedules the next poll, with only appKey, user and deviceId in the
         * payload. A reply that is not a JSON object makes parsing or getString throw; the
         * exception is caught and printed, and no further poll is scheduled.
         */
        protected void handleResult(String ret){
            dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
            try {
                JSONObject data = new JSONObject();
                data.put("appKey", LogConfig.getAppKey());
                data.put("user", LogConfig.getUser());
                data.put("deviceId", LogConfig.getDeviceId());
                if (ret != null) {
                    JSONObject sendData = null;
                    sendData = JSON.parseObject(ret);
                    String sessionValue = sendData.getString("session");

                    LogTracker.onReceiveData(ret, null, "mtop");


                    data.put("taskId", sendData.getString("taskId"));
                    data.put("session", sessionValue);

                }
                scheduleRealtimeQuery(context, data.toString());
            } catch (Exception e) {
                if (e != null)
                    e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return queryInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

    public class MtopFinishCallback implements MtopCallback.MtopFinishListener {


        @Override
        public void onFinished(MtopFinishEvent mtopFinishEvent, Object o) {

        }
    }



    private static class SingletonHolder {
        /**
         * Created once, lazily, when getInstance first loads this holder class.
         */
        private final static LogQueryDispatcher INSTANCE = new LogQueryDispatcher();
    }

    public static LogQueryDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LogQueryDispatcher() {
        realtimeEnabled = false;
        queryRunning = false;
    }

    private void startQueryTask(Context context, String data) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        new QueryTask(context).execute(data);
    }

    /**
     * data must not be null. For any type other than "mtop", its JSON text is sent as
     * default-charset bytes together with userId, type and ttid.
     */
    public void sendData(Context context, String userId, String type, JSONObject data, String ttid) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        if (type != null && type.equals("mtop")) {
            TaskQueryClient.getInstance(context, LogConfig.getAppSecret()).postTaskResult(LogConfig.getAppVersion(),
                    LogConfig.getAppKey(), data.toString(), new MtopFinishCallback());
        } else {
            ACCSManager.sendData(context, userId, type, data.toString().getBytes(), ttid);
        }
    }

    /**
     * 实时模式下延迟后再次发起查询
     *
     * @param context
     * @param payload
     */
    private void scheduleRealtimeQuery(final Context context, final String payload) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        if (taskStatusInfo != null && taskStatusInfo.getTraceMode() == TaskStatusInfo.TraceMode.REALTIME) {
            if (handler != null) {
                // The delay is interval seconds converted to milliseconds. The status is checked
                // again when the runnable fires, and an expired status is cleared, which ends the
                // polling.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
                        if (taskStatusInfo != null && !taskStatusInfo.isExpired()) {
                            startQueryTask(context, payload);
                        } else {
                            taskStatusInfo = null;
                        }
                    }
                }, taskStatusInfo.getWindow().interval * 1000);
            }
        }
    }

    /*
    * 重置查询状态
    * */
    public void reset() {
        taskStatusInfo = null;
    }
}
