/*
 * Holds the connection settings and logging options that MqttServiceImpl reads to build its
 * connect options, to write logs and to subscribe after connecting. The four connection values are
 * fixed by the constructor, while the session, logging and subscription settings have setters.
 */
package com.quaralia.mqttshell;

import android.os.Environment;

/**
 * mqtt配置相关
 */
public class MqttConfig {

    /**
     服务地址
     */
    String serverUri;

    /**
     客户端id
     */
    String clientId;

    /**
     用户名
     */
    String username;

    /**
     密码
     */
    String password;

    /**
     * 连接的状态的session是否保持状态
     * 默认为false
     */
    boolean cleanSession;
    /**
     * 是否自动重连，默认为 true
     * */
    boolean autoReconnect = true;

    /**
     * 日志保存路径
     * 默认为：外部存储/acme/mqtt
     * */
    String logDir = Environment.getExternalStorageDirectory().getPath()+"/acme/mqtt";

    /**
     * 是否开启日志
     * */
    boolean logEnabled;

    /**
     * 订阅的主题
     * */
    TopicSubscription subscription;

    /**
     * The password must not be null, because the service calls toCharArray on it when building the
     * connect options.
     */
    public MqttConfig(String serverUri, String clientId, String username, String password) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    public String getServerUri() {
        return serverUri;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    /**
     * There is no setter here, so reconnection stays on unless code in the same package assigns
     * the field directly.
     */
    public boolean isAutoReconnect() {
        return autoReconnect;
    }


    /**
     * The default is computed from external storage when the config is created; LogWriter creates
     * the directory on the first write if it is missing.
     */
    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * When this is not null, its topics are subscribed each time a connect started by start()
     * succeeds; null means there is no automatic subscription.
     */
    public TopicSubscription getSubscription() {
        return subscription;
    }

    public void setSubscription(TopicSubscription subscription) {
        this.subscription = subscription;
    }
}
