package com.quaralia.mqttshell;

/**
 * 消息发送的回调标识，随 MqttAction(2, token) 传给 MqttListener.onPublishSuccess/onPublishFailure
 */
public class PublishToken {
}
