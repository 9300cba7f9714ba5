package com.quaralia.mqttshell;

import android.util.Log;

import com.quaralia.mqttshell.log.LogWriter;

import java.io.FileNotFoundException;

import org.b.a.a.a.c_2;
import org.b.a.a.a.e;
import org.b.a.a.a.g;
import org.b.a.a.a.k;
import org.b.a.a.a.m;
import org.b.a.a.a.n;
import org.b.a.a.a.p;
import org.b.a.a.a.q;

/**
 * MQTT服务
 */
public class MqttServiceImpl implements MqttService2,c_2, k {

    MqttClientSingleton client;
    n connectOptions;
    m persistence;
    MqttConfig config;
    MqttListener listener;
    public MqttServiceImpl(MqttConfig config, MqttListener callback) throws p {
        this.config = config;
        this.listener = callback;
        persistence = new org.b.a.a.a.c.a_2();
        client = MqttClientSingleton.getInstance(config.getServerUri(), config.getClientId(), persistence);
        client.a(this);
        connectOptions = new n();
        connectOptions.a(config.isCleanSession());
        connectOptions.a(config.getUsername());
        connectOptions.a(config.getPassword().toCharArray());
        connectOptions.b(config.isAutoReconnect());
    }

    @Override
    public void start() {
        try {
            log("mqtt启动服务");
            client.a(connectOptions, new MqttAction(1, null), this);
        } catch (Exception e) {
            log("mqtt服务启动错误");
            e.printStackTrace();
            listener.onConnectFailure(e);
        }
    }

    @Override
    public void stopForcibly() throws p {
        client.c();
        client.g();
        client.reset();
    }

    @Override
    public void stop() throws Exception{
        log("mqtt停止服务");
        client.a(new MqttAction(4, null), this);
        log("mqtt停止服务成功");
    }

    @Override
    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.d();
    }

    @Override
    public void connectionLost(Throwable cause) {
        listener.connectionLost(cause);
        log("mqtt连接丢失 - " + client.createTime);
        cause.printStackTrace();
    }

    @Override
    public void messageArrived(String topic, q message) throws Exception {
        listener.onMessage(topic, message);
        log("新消息 - " + topic + " - " + message.toString());
    }

    public void subscribe(String[] topicFilters, int[] qos) throws p{
         client.a(topicFilters, qos,
                new MqttAction(3, null), this);
    }

    @Override
    public void deliveryComplete(e token) {
    }

    @Override
    public String getClientId() {
        return client.b();
    }

    @Override
    public void onSuccess(g token) {
        Object userContext = token.b();
        if(userContext instanceof MqttAction){
            MqttAction mqttAction = (MqttAction)userContext;
            if(mqttAction.actionType==1){
                listener.onConnectSuccess();
                log("mqtt连接成功 - " + client.createTime);
                log("clientid - "+client.b()+" hostUri - " + client.f());
                if(config.subscription!=null){
                    try {
                        subscribe(config.getSubscription().topics, config.getSubscription().getQos());
                    } catch (p ex) {
                        log("主题订阅错误");
                        ex.printStackTrace();
                    }
                }
            }else if (mqttAction.actionType == 2){
                listener.onPublishSuccess(mqttAction.token);
                log("消息发送成功");
            }else if (mqttAction.actionType == 3){
                listener.subcribeSuccess();
            }else if (mqttAction.actionType == 4){
                log("mqtt - 断开成功");
                listener.disconnectSuccess();
                try {
                    client.g();
                } catch (p ignored) {
                    ignored.printStackTrace();
                }finally {
                    client.reset();
                }
            }
        }
    }

    @Override
    public void onFailure(g token, Throwable exception) {
        Object userContext = token.b();
        if(userContext instanceof MqttAction){
            MqttAction mqttAction = (MqttAction)userContext;
            if(mqttAction.actionType==1){
                log("mqtt连接失败");
                listener.onConnectFailure(exception);
            }else if (mqttAction.actionType==2){
                log("mqtt消息发送失败");
                listener.onPublishFailure(mqttAction.token);
            }else if (mqttAction.actionType==3){
                log("主题订阅失败");
                listener.subcribeFailure();
            }else if (mqttAction.actionType==4){
                log("客户端断开失败");
                listener.disconnectFailure();
            }
        }
        exception.printStackTrace();
    }

    public void log(String message){
        if(config.isLogEnabled()){
            try {
                String finalMessage = "[acme-mqtt] - " + message;
                Log.i(getClass().getName(), finalMessage);
                LogWriter.writeDailyLog(config.getLogDir(), finalMessage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
