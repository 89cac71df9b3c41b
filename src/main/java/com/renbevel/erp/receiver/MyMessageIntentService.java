/*
 * Receives push callbacks from the Aliyun push SDK and republishes selected payload values on the
 * default EventBus as MessageEvent objects tagged "pushMes". A notification received while the app
 * is in front forwards its "type" extra. A notification that is opened, or clicked with no action,
 * has its extra string parsed as JSON and forwards its "action". Plain messages and ordinary
 * notifications are ignored, and removals are only logged.
 */
package com.renbevel.erp.receiver;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.renbevel.erp.App;
import com.renbevel.erp.bean.MessageEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageIntentService extends AliyunMessageIntentService{

    private static final String TAG = "MyMessageIntentService";

    /**
     * Custom (non-notification) messages are dropped here with no logging and no event.
     */
    @Override
    protected void onMessage(Context context, CPushMessage message) {

    }

    /**
     * 应用内收到通知时, 将额外参数中的 type 通过 EventBus 转发
     *
     * @param context    上下文
     * @param title      通知标题
     * @param summary    内容摘要
     * @param extraMap   额外参数 放置在extraMap中
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
        if (null != extraMap) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                // Every entry is scanned, but map keys are unique, so at most one event is posted
                // for each notification.
                if (entry.getKey().equals("type")) {
                    EventBus.getDefault().post(new MessageEvent(entry.getValue(), "pushMes"));
                }
            }
        }
    }

    /**
     * Ordinary notification arrival is ignored; only the in-app, opened, clicked and removed
     * callbacks act.
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> map) {

    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (extraMap != null) {
            try {
                // extraMap must be a JSON object holding an "action" string. Otherwise the JSONException
                // is printed and no event is posted.
                JSONObject json = new JSONObject(extraMap);
                EventBus.getDefault().post(new MessageEvent(json.getString("action"), "pushMes"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        if (extraMap != null) {
            try {
                // Parses the same way as onNotificationOpened, so subscribers get the same event
                // whether or not the click carried an action.
                JSONObject json = new JSONObject(extraMap);
                EventBus.getDefault().post(new MessageEvent(json.getString("action"), "pushMes"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // Removal is only logged and passed to App.log; no event is posted.
        String notifyRes = "onNotificationRemoved ： " + messageId;
        Log.i(TAG, notifyRes);
        App.log(notifyRes);
    }
}
