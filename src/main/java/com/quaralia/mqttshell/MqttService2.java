package com.quaralia.mqttshell;

/**
 * 封装mqtt服务的接口
 */
public interface MqttService2 {

    /**启动mqtt服务
     */
    void start();

    /**停止mqtt服务
     */
    void stop() throws Exception;

    /**强制停止mqtt服务
     */
    void stopForcibly() throws Exception;

    /**MQTT服务是否已连接
     */
    boolean isConnected();

    /**
     * 获取client id
     * */
    String getClientId();

}
