/*
 * Lazily builds and caches one MQTT configuration for the logged-in user, shared through a
 * synchronized singleton. The client id joins the user guid and the device id. The only
 * subscription is the user's own topic.
 */
package com.quaralia.message.config;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.mqttshell.MqttConfig;
import com.quaralia.mqttshell.TopicSubscription;

/**
 * 消息推送配置：当前登录用户的MQTT连接与订阅主题
 * 服务地址、用户名、密码取配置 mqtt-server-uri / mqtt-username / mqtt-password，未配置时取同名字符串资源
 */
public class MessageManager {

    /**
     * 用户消息主题前缀，后接 userguid
     */
    public static final String TOPIC_PREFIX = "topic-common-message-";

    private static MessageManager instance;

    /**
     * Once built, this value is returned as is until setMqttClient replaces it; setting null makes
     * the next getMqttClient rebuild it from the current session.
     */
    private MqttConfig mqttClient;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * 当前用户的MQTT配置，未登录时为null
     */
    public synchronized MqttConfig getMqttClient() {
        if (mqttClient == null) {
            String userguid = UserSession.getInstance().getUserInfo().optString("userguid");
            if (!UserSession.getInstance().isLogin() || TextUtils.isEmpty(userguid)) {
                return null;
            }
            // For example, userguid u1 on device d9 gives client id u1_d9, and the subscribed
            // topic is topic-common-message-u1.
            String clientId = userguid + "_" + ActivityUtil.getDeviceId(AppContext.getContext());
            MqttConfig config = new MqttConfig(setting("mqtt-server-uri", "mqtt_server_uri"), clientId,
                    setting("mqtt-username", "mqtt_username"), setting("mqtt-password", "mqtt_password"));
            // The two arrays pair by index, so the single topic is paired with 1.
            config.setSubscription(new TopicSubscription(new String[]{TOPIC_PREFIX + userguid}, new int[]{1}));
            mqttClient = config;
        }
        return mqttClient;
    }

    public synchronized void setMqttClient(MqttConfig mqttClient) {
        this.mqttClient = mqttClient;
    }

    /**
     * The config value wins; the string resource is used only when the config value is null or
     * empty.
     */
    private static String setting(String key, String res) {
        String value = ConfigStore.getConfigValue(key);
        if (TextUtils.isEmpty(value)) {
            value = UserSession.getInstance().getResString(res);
        }
        return value;
    }
}
