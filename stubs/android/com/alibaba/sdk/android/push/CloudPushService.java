/*
 * Stand-in for the Aliyun push SDK's CloudPushService (a remote push service that cannot be
 * reached here). register, bindAccount and unbindAccount succeed locally: the bound account is
 * kept in the SharedPreferences file "push_stand_in" (key "account") and the callback's onSuccess
 * runs on the main thread. getDeviceId gives an id made once per installation. Pushes reach the
 * app only as local intents, see MessageReceiver.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;

    /** Made by PushServiceFactory. */
    public CloudPushService() {
    }

    /** Called by PushServiceFactory.init. */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("deviceId")) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void register(Context context, CommonCallback callback) {
        init(context);
        succeed(callback, getDeviceId());
    }

    public String getDeviceId() {
        return prefs == null ? null : prefs.getString("deviceId", null);
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (prefs != null) {
            prefs.edit().putString("account", account).apply();
        }
        succeed(callback, account);
    }

    public void unbindAccount(CommonCallback callback) {
        if (prefs != null) {
            prefs.edit().remove("account").apply();
        }
        succeed(callback, "");
    }

    private void succeed(final CommonCallback callback, final String response) {
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
