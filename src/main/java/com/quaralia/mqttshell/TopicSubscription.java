/*
 * Pairs MQTT topic filters with QoS levels by index, so qos[i] applies to topics[i]; both arrays
 * are passed as they are to the client's subscribe.
 */
package com.quaralia.mqttshell;

/**
 * MQTT 主题订阅
 */
public class TopicSubscription {

    /**
     * 订阅的主题，这是一个字符串数组
     */
    String[] topics;

    /**
     * 主题对应的 Qos
     * */
    int[] qos;

    public TopicSubscription(String[] topics, int[] qos) {
        this.topics = topics;
        this.qos = qos;
    }

    public String[] getTopics() {
        return topics;
    }

    public int[] getQos() {
        return qos;
    }
}
