package com.renbevel.erp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.renbevel.erp.App;

/**
 * Device facts sent with the login and version requests, and the connected Wi-Fi access point.
 */
public class DeviceInfo {
    /**
     * The device's Android ID (read through the application context, no permission needed); the
     * hardware serial if the application is not started.
     */
    public static String getDeviceId() {
        Context context = App.getContext();
        return context == null ? Build.SERIAL
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device model, e.g. "Pixel 7". */
    public static String getDeviceVersion() {
        return Build.MODEL;
    }

    /** The Android version, e.g. "14". */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name (sent as appVersion). */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The BSSID (MAC address) of the connected Wi-Fi access point, "" when none is connected.
     * Needs ACCESS_WIFI_STATE, and on Android 8+ location permission for a real value.
     */
    public static String getConnectedWifiMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }
}
