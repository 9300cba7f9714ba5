package com.quaralia.mqttshell;

/**
 * MQTT回调信息
 * actionType：1 连接，2 发送消息，3 订阅主题，4 断开连接
 */

public class MqttAction {
    /**
     * actionType uses the codes in the class comment. token is read back only for type 2, when a
     * publish succeeds or fails.
     */
    public MqttAction(int actionType, PublishToken token) {
        this.actionType = actionType;
        this.token = token;
    }
    public int actionType;
    public PublishToken token;

}
