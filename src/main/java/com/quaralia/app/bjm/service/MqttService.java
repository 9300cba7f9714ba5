/*
 * Runs an MQTT subscription for one bidding section and relays each received message on EventBus.
 * startMqttService puts the section, center and player ids, plus the broker address and
 * credentials, into an Intent. onStartCommand drops any earlier client, builds the topic list and
 * connects asynchronously, and connectComplete subscribes once the connection is up.
 * messageArrived wraps the topic and payload into MessageEvent 4099, and stopMqttService or
 * onDestroy releases the client.
 */
package com.quaralia.app.bjm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.receiver.MessageEvent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开标大厅的MQTT订阅：按标段（taskGuid）订阅标段、中心、投标人三个主题，消息以 MessageEvent(4099) 发出。
 * 使用自己的客户端，不与消息推送的 MqttClientSingleton 共用。
 */
public class MqttService extends Service implements MqttCallbackExtended {

    /**
     * Replaced on each start command and cleared by release.
     */
    private MqttAsyncClient client;
    /**
     * Built in onStartCommand and reused by every connectComplete, including after automatic
     * reconnects.
     */
    private String[] topics;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so it provides no binder.
        return null;
    }

    /**
     * 开始订阅标段消息
     */
    public static void startMqttService(Context context, String taskGuid, String centerGuid, String playerGuid,
                                        String url, String username, String userpwd) {
        Intent intent = new Intent(context, MqttService.class);
        intent.putExtra("taskGuid", taskGuid);
        intent.putExtra("centerGuid", centerGuid);
        intent.putExtra("playerGuid", playerGuid);
        intent.putExtra("url", url);
        intent.putExtra("username", username);
        intent.putExtra("userpwd", userpwd);
        context.startService(intent);
    }

    /**
     * 停止订阅
     */
    public static void stopMqttService(Context context) {
        context.stopService(new Intent(context, MqttService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Each start replaces the previous connection, so starting for a new section stops
            // messages from the old one.
            release();
            String taskGuid = intent.getStringExtra("taskGuid");
            List<String> list = new ArrayList<>();
            list.add(taskGuid);
            // Topics are the section id, then section/center and section/player when those ids are
            // not empty. For section T, center C and an empty player id, the list is ["T", "T/C"].
            for (String guid : new String[]{intent.getStringExtra("centerGuid"), intent.getStringExtra("playerGuid")}) {
                if (!TextUtils.isEmpty(guid)) {
                    list.add(taskGuid + "/" + guid);
                }
            }
            topics = list.toArray(new String[0]);
            // The timestamp makes each client id distinct, so a restarted client does not clash
            // with one the broker still holds for the same player.
            String clientId = "bjm_" + intent.getStringExtra("playerGuid") + "_" + System.currentTimeMillis();
            try {
                client = new MqttAsyncClient(intent.getStringExtra("url"), clientId, new MemoryPersistence());
                client.setCallback(this);
                MqttConnectOptions options = new MqttConnectOptions();
                options.setUserName(intent.getStringExtra("username"));
                options.setPassword(intent.getStringExtra("userpwd").toCharArray());
                // With a clean session the broker keeps no subscriptions between connections,
                // which is why connectComplete subscribes again after each automatic reconnect.
                options.setCleanSession(true);
                options.setAutomaticReconnect(true);
                // connect returns without waiting; subscribing happens later in connectComplete.
                // Exceptions are only printed, leaving no connection.
                client.connect(options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * 连接（含自动重连）成功后订阅标段主题
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        int[] qos = new int[topics.length];
        // Every topic is subscribed at QoS 1, at-least-once delivery, so the same message can
        // arrive twice.
        Arrays.fill(qos, 1);
        try {
            client.subscribe(topics, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Map<String, Object> params = new HashMap<>();
        params.put("topic", topic);
        // The payload is decoded as UTF-8 and posted under the key "message", next to "topic";
        // event code 4099 identifies these events for subscribers.
        params.put("message", new String(message.getPayload(), StandardCharsets.UTF_8));
        EventBus.getDefault().post(new MessageEvent(4099, params));
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        if (client != null) {
            final MqttAsyncClient old = client;
            // The field is cleared before closing, so the instance is detached even if disconnect
            // or close throws.
            client = null;
            try {
                if (old.isConnected()) {
                    // The forced disconnect waits 0 ms for work in progress and up to 1000 ms for
                    // the broker; close then releases the client's resources.
                    old.disconnectForcibly(0, 1000);
                }
                old.close(true);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }
}
