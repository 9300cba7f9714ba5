/*
 * Runs as a started, unbound Android service that keeps one MQTT client built from
 * MessageManager's config. launch and halt start and stop it, and halt clears that config first.
 * Incoming messages on the common-message topics for the current user are posted on EventBus as a
 * MessageEvent and, if enabled, shown as a notification. On destroy the client is shut down on a
 * separate thread.
 */
package com.quaralia.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.NotificationHelper;
import com.quaralia.message.config.MessageManager;
import com.quaralia.mqttshell.MqttConfig;
import com.quaralia.mqttshell.MqttListener;
import com.quaralia.mqttshell.MqttService2;
import com.quaralia.mqttshell.MqttServiceImpl;
import com.quaralia.mqttshell.PublishToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * 消息推送服务
 */

public class MessageMqttService extends Service implements MqttListener {

    /**
     * Shared by onStartCommand, onMessage, isUserClientActive and the shutdown thread in
     * onDestroy.
     */
    MqttService2 client;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping runs on a new thread. A connected client is stopped normally and any other is
        // stopped forcibly, and errors are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    try {
                        if (client.isConnected()) {
                            client.stop();
                        } else {
                            client.stopForcibly();
                        }
                        client = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A new client is built only when none exists or the current one is disconnected, so
            // repeated launch calls reuse a live connection. With no config from MessageManager,
            // nothing starts.
            if (client == null || !client.isConnected()) {
                MqttConfig config = MessageManager.getInstance().getMqttClient();
                if (config != null) {
                    client = new MqttServiceImpl(config, this);
                    if (!client.isConnected()) {
                        client.start();
                    }
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // START_STICKY asks Android to recreate the service after it is killed. halt clears the
        // config, so a client is then built only if a config has been set again.
        return START_STICKY;
    }

    @Override
    public void onMessage(String topic, MqttMessage message) {
        // Both the topic prefix and the client id are checked, so messages reach the app only
        // while the client id contains the current user's userguid.
        if (topic.startsWith("topic-common-message-") && isUserClientActive()) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("topic", topic);
                params.put("message", message.toString());
                // The event is posted with code 4099 and carries the topic and raw payload, before
                // any JSON parsing takes place.
                MessageEvent event = new MessageEvent(4099, params);
                EventBus.getDefault().post(event);
                if (UserSession.getInstance().isNotificationEnabled()) {
                    NotificationHelper notification = new NotificationHelper(MessageMqttService.this);
                    // The payload must be JSON with string title and typename fields. If parsing
                    // fails, the exception is caught and only the notification is skipped, since
                    // the event was already posted.
                    JsonObject jsonObject = new JsonParser().parse(message.toString()).getAsJsonObject();
                    String info = jsonObject.get("title").getAsString();
                    notification.setTitle(jsonObject.get("typename").getAsString());
                    notification.setContent(info);
                    notification.show(message.getId(), ClipboardUtil.getLaunchIntent(AppContext.getContext()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only onMessage acts on MQTT events, and the publish, subscribe, connect and disconnect
     * callbacks do nothing.
     */
    @Override
    public void onPublishSuccess(PublishToken publishToken) {

    }

    @Override
    public void onPublishFailure(PublishToken token) {

    }

    @Override
    public void subcribeSuccess() {

    }

    @Override
    public void subcribeFailure() {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onConnectFailure(Throwable exception) {

    }

    @Override
    public void connectionLost(Throwable cause) {

    }

    @Override
    public void disconnectSuccess() {

    }

    @Override
    public void disconnectFailure() {

    }


    /**
     * Compares by substring, so it is true when the client id contains the userguid from the
     * current UserSession.
     */
    public boolean isUserClientActive() {
        if (client.getClientId().contains(UserSession.getInstance().getUserInfo().optString("userguid"))) {
            return true;

        } else {

            return false;
        }
    }

    /**
     * 注册推送服务
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageMqttService.class);
        context.startService(intent);
    }

    /**
     * 注销推送服务
     */
    public static void halt(Context context) {
        // Clears the stored config before stopping, so a sticky restart or a later start without a
        // new config builds no client.
        MessageManager.getInstance().setMqttClient(null);
        Intent intent = new Intent(context, MessageMqttService.class);
        context.stopService(intent);
    }
}
