/*
 * Keeps one shared Paho asynchronous client per process. It is created lazily under a class lock,
 * and reset clears it so that the next request builds a fresh client.
 */
package com.quaralia.mqttshell;

import java.util.Date;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 全局唯一的MqttClient
 */
public class MqttClientSingleton extends MqttAsyncClient {

    private static MqttClientSingleton instance = null;

    /**
     * Creation time in epoch milliseconds; the service logs it so log lines show which client
     * instance connected or lost its connection.
     */
    public long createTime = (new Date()).getTime();

    private MqttClientSingleton(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }


    /**获取当前MqttClient唯一实例
     * @param serverURI
     * @param clientId
     * @param persistence
     * @return
     * @throws MqttException
     */
    public static synchronized MqttClientSingleton getInstance( String serverURI, String clientId,MqttClientPersistence persistence) throws MqttException{
        // The arguments are used only when no instance exists; later calls return the existing
        // client whatever URI or id they pass.
        if (instance == null) {
            instance = new MqttClientSingleton(serverURI,clientId,persistence);
        }
        return instance;
    }

    /**重置client
     */
    public void reset(){
        // This only drops the static reference, so the caller must close the client itself first.
        instance = null;
    }
}
