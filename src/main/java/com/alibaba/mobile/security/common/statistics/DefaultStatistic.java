/*
 * Singleton sink that forwards analytics events to the imported tracking library while a shared
 * static enabled flag is set. setDisabled(false) has to come first: it initialises the library
 * with version, channel and app key callbacks, and also enables debug mode when
 * DeviceConfig.getEnvironment() returns 1 or 2. The onEvent overloads turn their input into an
 * attribute map and all pass it to sendUtEvent, which drops events while disabled and prints
 * exceptions instead of throwing them.
 */
package com.alibaba.mobile.security.common.statistics;

import android.text.TextUtils;

import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.config.DeviceConfig;
import com.alibaba.mobile.security.common.util.ChannelUtils;
import com.alibaba.mobile.security.common.util.Logger2;
import com.ut.mini.c_2;
import com.ut.mini.e;

import java.util.HashMap;
import java.util.Map;

class DefaultStatistic implements StatisticSink {
	/**
	 * Static and read without a lock in sendUtEvent; events sent before setDisabled(false) are
	 * dropped, not queued.
	 */
	private static boolean enabled = false;

	/**
	 * The holder class creates the instance on the first getInstance call, and class
	 * initialisation ensures a single instance across threads.
	 */
	private static final class Holder {
		private static DefaultStatistic INSTANCE = new DefaultStatistic();
	}

	public static DefaultStatistic getInstance() {
		return Holder.INSTANCE;
	}

	private DefaultStatistic() {
	}

	@Override
	public void setDisabled(boolean disabled) {
		synchronized (this) {
			// Each enabling call runs initUt again; disabling only clears the flag and leaves the
			// library initialised.
			enabled = !disabled;
			if (enabled) {
				initUt();
				if (DeviceConfig.getEnvironment() == 2
						|| DeviceConfig.getEnvironment() == 1) {
                    enableDebugMode();
				}
			}
		}
	}

	@Override
	public void onEvent(String eventId) {
		Logger2.debug("onEvent", "onEvent:" + eventId);
		sendUtEvent(eventId, null);
	}

	@Override
	public void onEvent(String eventId, Map<String, String> attributes) {
		// Synchronized with setDisabled so map events are timed and sent under the same lock; the
		// other overloads send without it.
		synchronized (this) {
			long start = System.currentTimeMillis();
			sendUtEvent(eventId, attributes);
			Logger2.info("DefaultStatistic", "onEvent:" + eventId + " [elapse]:"
					+ (System.currentTimeMillis() - start));
		}
	}

	@Override
	public void onEvent(String eventId, Object... args) {
		// An odd or null argument list is rejected as a whole, e.g. ("a", "1", "b") sends nothing.
		if (args == null || args.length % 2 == 1) {
			Logger2.warn("DefaultStatistic", "key value pair is broken");
			return;
		}

		Map<String, String> attributes = new HashMap<String, String>(args.length / 2);
		for (int i = 0; i < args.length;) {
			// String.valueOf turns null keys or values into the text "null"; a repeated key keeps
			// its last value, e.g. ("k", "1", "k", "2") sends k=2.
			String key = String.valueOf(args[i++]);
			String value = String.valueOf(args[i++]);
			attributes.put(key, value);
		}
		sendUtEvent(eventId, attributes);
	}

    public void enableDebugMode() {
        HashMap<String, String> debugParams = new HashMap<String, String>();
        debugParams.put("debug_api_url", "https://service-usertrack.example/upload_records_from_client");
        debugParams.put("debug_key", "YOUR_DEBUG_KEY");
        debugParams.put("debug_sampling_option", "true");
        com.ut.mini.b.b.a().a(debugParams);
    }

    private void initUt() {
        Logger2.info("DefaultStatistic", "doInit");
        // The anonymous callbacks return the app version name, the channel from ChannelUtils, an
        // object built from the app key, fixed boolean values and one null.
        c_2.a().a(AppContext.getApplication(), new com.ut.mini.a_2() {
            @Override
            public String a() {
                return DeviceConfig.getAppVersionName(AppContext.getApplication());
            }

            @Override
            public String b() {
                return ChannelUtils.getChannel(AppContext.getApplication());
            }

            @Override
            public com.ut.mini.a.a.a_2 c() {
                return new com.ut.mini.a.a.c(DeviceConfig.getAppKey());
            }

            @Override
            public boolean d() {
                return false;
            }

            @Override
            public boolean e() {
                return false;
            }

            @Override
            public com.ut.mini.crashhandler.a_2 f() {
                return null;
            }

            @Override
            public boolean g() {
                return true;
            }
        });
    }

	private static void sendUtEvent(String eventId, Map<String, String> attributes) {
		try {
			Logger2.info("DefaultStatistic", "onUtEvent:" + eventId + " param:" + attributes);
			if (enabled) {
				e.a_2 builder = new e.a_2(eventId);
				String session = com.ut.mini.g.a().b();
				// The session value is attached only when non-empty.
				if(!TextUtils.isEmpty(session)){
					builder.a(session);
				}

				if (attributes != null) {
					builder.a(attributes);
				}
                c_2.a().d().a(builder.a());
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
}
