/*
 * Stand-in for the Aliyun push SDK's AliyunMessageIntentService: an IntentService turning a
 * locally delivered push intent (startService with one of MessageReceiver's ACTION_* actions and
 * EXTRA_* extras) into the same callbacks as MessageReceiver, on the service's worker thread.
 */
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final AliyunMessageIntentService service = this;
        new MessageReceiver() {
            @Override
            protected void onNotification(Context c, String title, String summary, Map<String, String> extraMap) {
                service.onNotification(c, title, summary, extraMap);
            }

            @Override
            protected void onMessage(Context c, CPushMessage message) {
                service.onMessage(c, message);
            }

            @Override
            protected void onNotificationOpened(Context c, String title, String summary, String extraMap) {
                service.onNotificationOpened(c, title, summary, extraMap);
            }

            @Override
            protected void onNotificationClickedWithNoAction(Context c, String title, String summary, String extraMap) {
                service.onNotificationClickedWithNoAction(c, title, summary, extraMap);
            }

            @Override
            protected void onNotificationReceivedInApp(Context c, String title, String summary,
                                                       Map<String, String> extraMap, int openType,
                                                       String openActivity, String openUrl) {
                service.onNotificationReceivedInApp(c, title, summary, extraMap, openType, openActivity, openUrl);
            }

            @Override
            protected void onNotificationRemoved(Context c, String messageId) {
                service.onNotificationRemoved(c, messageId);
            }
        }.onReceive(this, intent);
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary,
                                                              String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
