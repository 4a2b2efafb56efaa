/*
 * Lazily creates one process-wide CloudServiceImpl and returns that same object on every later
 * call.
 */
package zeus;

import android.content.Context;

import com.alibaba.wlc.common.config.WlcConfig;

public class CloudServiceHolder {

    private static CloudScanService instance = null;

    /**
     * Once the instance exists, the config and context of later calls are ignored; synchronized
     * keeps two threads from creating two instances.
     */
    public synchronized static CloudScanService getInstance(
            WlcConfig config, Context context) {
        if (instance == null) {
            instance = new CloudServiceImpl(config, context);
        }
        return instance;
    }
}
