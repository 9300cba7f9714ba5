package com.quaralia.mqttshell;

import java.util.Date;

import org.b.a.a.a.h;
import org.b.a.a.a.m;
import org.b.a.a.a.p;

/**
 * 全局唯一的MqttClient
 */
public class MqttClientSingleton extends h {

    private static MqttClientSingleton instance = null;

    public long createTime = (new Date()).getTime();

    private MqttClientSingleton(String serverURI, String clientId, m persistence) throws p {
        super(serverURI, clientId, persistence);
    }


    /**获取当前MqttClient唯一实例
     * @param serverURI
     * @param clientId
     * @param persistence
     * @return
     * @throws p
     */
    public static synchronized MqttClientSingleton getInstance( String serverURI, String clientId,m persistence) throws p{
        if (instance == null) {
            instance = new MqttClientSingleton(serverURI,clientId,persistence);
        }
        return instance;
    }

    /**重置client
     */
    public void reset(){
        instance = null;
    }
}
