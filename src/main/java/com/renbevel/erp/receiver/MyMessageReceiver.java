/*
 * Handles Aliyun push broadcasts: it logs notification extras, forwards their "action" value over
 * EventBus, and opens a main screen when a notification is tapped. On a tap, the "appModel" value
 * saved in the "login" SharedPreferences picks MainActivity for "0" or UserMainActivity for "1".
 * That activity is then started with the JSON "action" in its extras. Messages and removals are
 * written to both Log and App.log, and the no-action click and in-app callbacks do nothing.
 */
package com.renbevel.erp.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.renbevel.erp.App;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.user.UserMainActivity;
import com.renbevel.erp.bean.MessageEvent;

import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息接收器
 */
public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> map) {
        // 处理推送通知, 将 action 参数通过 EventBus 转发
        if (null != map) {
            // The raw Iterator yields untyped entries, which is why the entry and its value are
            // cast below.
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
                // Keys are unique, so at most one "action" event is posted per notification, with
                // the tag "action" rather than "pushMes".
                if (entry.getKey().equals("action")) {
                    EventBus.getDefault().post(new MessageEvent((String)entry.getValue(), "action"));
                }
            }
        }
    }

    @Override
    public void onMessage(Context context, CPushMessage message) {
        Log.i(REC_TAG, "收到一条推送消息 ： " + message.getTitle() + ", content:" + message.getContent());
        App.log(message.getTitle() + ", content:" + message.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (extraMap != null) {
            try {
                JSONObject json = new JSONObject(extraMap);
                SharedPreferences pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                // The empty-string default means a missing login preference matches neither mode,
                // so no activity is opened.
                String appmodel = pref.getString("appModel", "");
                Intent intent = null;
                if(appmodel.equals("0")){
                    intent = new Intent(context, MainActivity.class);
                }else if(appmodel.equals("1")){
                    intent = new Intent(context, UserMainActivity.class);

                }
                // Any appModel other than "0" or "1" ends here, so "action" is never read. Invalid
                // JSON, however, has already thrown above.
                if (intent == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // If the JSON has no "action" key, getString throws a JSONException, and the catch
                // below prints it without starting the activity.
                bundle.putString("action", json.getString("action"));
                intent.putExtras(bundle); //放入bundleIntent
                // The context passed to a broadcast receiver is not an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is required to start one from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> map, int openType, String openActivity, String openUrl) {

    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        String notifyRes = "onNotificationRemoved ： " + messageId;
        Log.i(REC_TAG, notifyRes);
        App.log(notifyRes);
    }
}
