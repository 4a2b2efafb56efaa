/*
 * Static helpers that read and switch off power-hungry features (Wi-Fi, Bluetooth, master
 * auto-sync, haptic feedback, vibration). They also read and write brightness, brightness mode and
 * screen-off timeout through Settings.System, sample CPU times from /proc, format remaining time
 * and post a low-battery notification that opens PowerSaverActivity. Most methods reach system
 * services through AppContext, so its context must be set first. The Settings writers catch and
 * discard any Throwable, so callers cannot tell whether a change, such as one needing
 * write-settings permission, took effect. Readers return a default when a setting is missing.
 */
package com.alibaba.mobile.security.powersaver.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.util.Logger2;
import com.alibaba.mobile.security.powersaver.R;
import com.alibaba.mobile.security.powersaver.activity.PowerSaverActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class PowerSaverUtil {

    private static final String LOG_TAG = "AMPower.PowerSaverUtil";

    public static void disableWifi() {
        try {
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // ENABLING counts as on, so Wi-Fi that is still starting is stopped too. Failures are
            // only logged.
            if (isWifiOn(wifiManager)) {
                wifiManager.setWifiEnabled(false);
            }
        } catch (Exception e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
    }

    private static boolean isWifiOn(WifiManager wifiManager) {
        int wifiState = wifiManager.getWifiState();
        return WifiManager.WIFI_STATE_ENABLED == wifiState || WifiManager.WIFI_STATE_ENABLING == wifiState;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return isAdapterOn(bluetoothAdapter);
    }

    public static boolean hasBondedBluetoothDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means no Bluetooth hardware and gives false, as does an empty bonded set.
        return mBluetoothAdapter != null && (mBluetoothAdapter.getBondedDevices().size() != 0);
    }

    public static boolean isBluetoothAudioOn() {
        AudioManager localAudioManager = (AudioManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // True when audio is routed to Bluetooth over either A2DP or SCO.
        return localAudioManager != null && (localAudioManager.isBluetoothA2dpOn() || localAudioManager.isBluetoothScoOn());
    }

    private static boolean isAdapterOn(BluetoothAdapter bluetoothAdapter) {
        boolean enabled = false;
        try {
            if (bluetoothAdapter != null) {
                // TURNING_ON counts as on, as ENABLING does for Wi-Fi. A null adapter or any
                // exception gives false.
                if ((bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) ||
                        (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
                    enabled = true;
                }
            } else {
                Logger2.logError(LOG_TAG, "No default Bluetooth Adapter.");
            }
        } catch (Exception e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
        return enabled;
    }

    public static void disableBluetooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (isAdapterOn(bluetoothAdapter)) {
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.disable();
                }
            }
        } catch (Exception e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
    }

    public static int getScreenBrightness() {
        // 20 is returned only when the brightness setting cannot be found.
        int brightness = 20;
        try {
            brightness = Settings.System.getInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
        return brightness;
    }

    public static void setScreenBrightness(int brightType) {
        try {
            // Mode 0 is manual. It is written first so that automatic brightness does not override
            // the value written next.
            Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightType);
        } catch (Throwable e) {
        }
    }

    public static boolean hasLightSensor() {
        SensorManager sensorManager = (SensorManager) AppContext.getContext().getSystemService(Context.SENSOR_SERVICE);
        // The list is already filtered by type. The loop skips null entries, and an empty list
        // gives false.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_LIGHT);
        if (sensors != null && sensors.size() > 0) {
            for (Sensor sensor : sensors) {
                if (sensor != null && (sensor.getType() == Sensor.TYPE_LIGHT))
                    return true;
            }
        }
        return false;
    }

    public static int getScreenBrightnessMode() {
        // 0, the manual mode, is returned if reading fails.
        int screenMode = 0;
        try {
            screenMode = Settings.System.getInt(AppContext.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
        return screenMode;
    }

    public static void setScreenBrightnessMode(int screenMode) {
        try {
            Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    screenMode);
        } catch (Throwable e) {
        }
    }

    public static int getScreenOffTimeout() {
        // The 15000 ms (15 s) default applies only when the setting is missing. This reader logs
        // through android.util.Log rather than Logger2.
        int timeout = 15000;
        try {
            timeout = Settings.System.getInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException localNotFoundException) {
            Log.e(LOG_TAG, localNotFoundException.getMessage(), localNotFoundException.getCause());
        }
        return timeout;
    }

    public static void setScreenOffTimeout(int timeout) {
        try {
            Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Throwable e) {
        }
    }

    public static boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) AppContext.getContext().getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked. A null result, meaning no active network, or a
        // non-Wi-Fi or unconnected network gives false.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }

    public static boolean isAutoSyncEnabled() {
        try {
            // This is the master sync switch for all accounts. An exception reports false, so
            // disableAutoSync then changes nothing.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
        return false;
    }

    public static void disableAutoSync() {
        try {
            if (isAutoSyncEnabled()) {
                ContentResolver.setMasterSyncAutomatically(false);
            }
        } catch (Exception e) {
            Logger2.logWithCause(LOG_TAG, e.getMessage(), e.getCause());
        }
    }

    public static boolean isHapticFeedbackEnabled() {
        // Read by raw key with default 0, so a missing setting counts as off and only the value 1
        // counts as on.
        int hapticFeedback = Settings.System.getInt(AppContext.getContext().getContentResolver(),
                "haptic_feedback_enabled", 0);
        return hapticFeedback == 1;
    }

    public static void disableHapticFeedback() {
        try {
            Settings.System.putInt(AppContext.getContext().getContentResolver(), "haptic_feedback_enabled", 0);
        } catch (Throwable e) {
        }
    }

    public static long readCpuTotalTime() {
        BufferedReader reader = null;
        try {
            // The first line of /proc/stat is the aggregate "cpu" line. Two spaces follow "cpu",
            // so a split on single spaces leaves an empty token 1, tokens 2–4 are user, nice and
            // system, 5 is idle and 6 is iowait. The sum therefore excludes idle time. The reader
            // is closed twice, which is harmless. An IOException returns 0, but a parse error is
            // not caught.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");
            return Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }

    public static long readProcessCpuTime(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");
            // Zero-based tokens 13–16 are utime, stime, cutime and cstime in clock ticks. They
            // line up only when the process name in parentheses has no spaces. A missing process
            // throws IOException and returns 0.
            return Long.parseLong(toks[13]) + Long.parseLong(toks[14]) + Long.parseLong(toks[15]) + Long.parseLong(toks[16]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return 0;
    }

    public static int getWifiState() {
        WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // WIFI_STATE_UNKNOWN is returned when the service is absent or the query throws.
        int state = WifiManager.WIFI_STATE_UNKNOWN;
        if (wifiManager != null) {
            try {
                state = wifiManager.getWifiState();
            } catch (Exception e) {
            }
        }
        return state;
    }

    public static void disableVibration() {
        try {
            // Clears vibrate-when-ringing, then ringer and notification vibration. Any Throwable,
            // such as a missing service or permission, stops the remaining steps silently.
            Settings.System.putInt(AppContext.getContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
            AudioManager am = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
            am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
        } catch (Throwable e) {
        }
    }

    public static boolean isVibrateEnabled() {
        boolean vibrateEnabled = false;
        AudioManager am = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate-only ringer modes both return false. Only normal mode returns true,
        // and only if ringer vibration, notification vibration or vibrate-when-ringing is on.
        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            vibrateEnabled = false;
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            vibrateEnabled = false;
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            int vibrateWhenRinging = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
            int vibrateForNotification = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
            vibrateEnabled = vibrateWhenRinging == AudioManager.VIBRATE_SETTING_ON ||
                    vibrateForNotification == AudioManager.VIBRATE_SETTING_ON ||
                    Settings.System.getInt(AppContext.getContext().getContentResolver(),
                            Settings.System.VIBRATE_WHEN_RINGING, 0) == 1;
            break;
        default:
            vibrateEnabled = false;
            break;
        }
        return vibrateEnabled;
    }

    public static String formatRemainingTime(long minutes) {
        if (minutes < 0) {
            return "";
        }
        String hour = AppContext.getContext().getString(R.string.power_saver_hour);
        String minute = AppContext.getContext().getString(R.string.power_saver_minute);

        // For 135 minutes, h=2 and m=15, giving "2" + hour + "15" + minute. For 60, h=1 and m=0,
        // so "0" minutes is still appended. Negative input returns an empty string.
        long h = minutes / 60;
        long m = minutes - h * 60;

        StringBuffer remainTxtBuf = new StringBuffer();
        if (h > 0) {
            remainTxtBuf.append(h).append(hour);
        }
        // Shows at least one minute when nothing is left
        remainTxtBuf.append((m > 0 || h > 0) ? m : 1).append(minute);
        return remainTxtBuf.toString();
    }

    public static long getCheckInterval(int bt) {
        // Three tiers: 30 or more gives 25, 10–29 gives 15, and below 10 gives 5. For example, 12
        // returns 15.
        return bt >= 30 ? 25 : (bt >= 10 ? 15 : 5);
    }

    public static void showLowBatteryNotification(String title, String message) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getContext());
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // Decoding the large icon can fail with an Error. Both Exceptions and Errors are
            // swallowed below, so the notification is then simply not shown.
            builder.setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.ic_power_low));
            builder.setContentTitle(title);
            builder.setContentText(message);

            Intent intent = new Intent(AppContext.getContext(), PowerSaverActivity.class);
            intent.putExtra("fromWhere", 1);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so the
            // activity receives this intent's extras.
            PendingIntent contentItent = PendingIntent.getActivity(AppContext.getContext(), 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentItent);
            NotificationManager nm = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1001 makes each call replace the previous low-battery notification
            // instead of adding another.
            nm.notify(1001, builder.build());
        } catch (Exception e) {

        } catch (Error r) {

        }
    }
}
