package com.quaralia.mqttshell;

import org.b.a.a.a.q;

public interface MqttListener {
    void onConnectSuccess();

    void onConnectFailure(Throwable exception);

    void disconnectSuccess();

    void disconnectFailure();

    void subcribeSuccess();

    void subcribeFailure();

    void connectionLost(Throwable cause);

    void onMessage(String topic, q message);

    void onPublishSuccess(PublishToken token);
    void onPublishFailure(PublishToken token);
}
