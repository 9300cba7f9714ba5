/*
 * Callbacks through which MqttServiceImpl reports connect, disconnect, subscribe and publish
 * outcomes, lost connections and incoming messages.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttListener {
    void onConnectSuccess();

    void onConnectFailure(Throwable exception);

    void disconnectSuccess();

    void disconnectFailure();

    void subcribeSuccess();

    void subcribeFailure();

    void connectionLost(Throwable cause);

    void onMessage(String topic, MqttMessage message);

    void onPublishSuccess(PublishToken token);
    void onPublishFailure(PublishToken token);
}
