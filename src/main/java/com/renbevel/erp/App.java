package com.renbevel.erp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.renbevel.erp.net.Okhttp3;

/**
 * The application: starts and registers the push service before any screen binds an account to
 * it, and points Okhttp3 at the server set in R.string.server_url.
 */
public class App extends Application {
    private static final String TAG = "App";
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Okhttp3.init(this);
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                log("push registered: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                log("push registration failed: " + errorCode + " " + errorMessage);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /** Log sink for the push receivers. */
    public static void log(String text) {
        Log.i(TAG, text);
    }
}
