/*
 * On every start command, this service starts AlibabaMasterService. For intents with the FRIEND
 * action, it also logs and reports a "daemon_friend_start" event carrying the action, the target
 * package and the optional "source" extra. Its restart mode depends on which strategy
 * DaemonStrategyHolder chose, and it offers no binding.
 */
package com.alibaba.mobile.security.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.mobile.security.antivirus.util.IntentUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.daemon.strategy.LegacyDaemonImpl;
import com.alibaba.mobile.security.daemon.strategy.StayAliveManager;
import com.alibaba.mobile.security.service.AlibabaMasterService;
import com.pnf.dex2jar0;

import java.util.HashMap;
import java.util.Map;

/**
 * 每次启动时拉起主服务
 */
public class DaemonService extends Service
{
    
    @Override
    public IBinder onBind(Intent intent)
    {
	return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// This runs before any intent check, so the master service is started even for a null or
		// invalid intent.
		startMasterService();

		if (IntentUtils.isValidIntent(intent)) {
			String action = intent.getAction();
			if ("com.alibaba.mobile.security.daemon.FRIEND".equals(action)) {
				String pkg = intent.getPackage();
				Map<String, String> info = new HashMap<String, String>();
				info.put("action", action);
				// The package and the source are added only when present, so the event map may
				// hold only the action.
				if (pkg != null) {
					info.put("pkg", pkg);
				}

				String source = intent.getStringExtra("source");
				if (source != null) {
					info.put("source", source);
				}

				Log.d("DaemonService", "start service: " + info);
				Statistics.onEvent("daemon_friend_start", info);
			}
		}

		// Under LegacyDaemonImpl or StayAliveManager the system is told not to recreate this
		// service after killing it. Under any other strategy, START_STICKY asks for recreation.
		if (DaemonStrategy.DaemonStrategyHolder.getInstance() instanceof LegacyDaemonImpl ||
			DaemonStrategy.DaemonStrategyHolder.getInstance() instanceof StayAliveManager) {
            return Service.START_NOT_STICKY;
        } else {
            return Service.START_STICKY;
        }
    }
    
    private void startMasterService()
    {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Any exception from startService is printed and swallowed, so onStartCommand still
		// returns its restart mode.
		try {
			Intent i = new Intent();
			i.setClass(this, AlibabaMasterService.class);
			startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
