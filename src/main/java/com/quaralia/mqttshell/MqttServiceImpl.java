/*
 * Wraps the shared Paho async client to connect, subscribe, disconnect and log, reporting outcomes
 * to an MqttListener. Each asynchronous request carries an MqttAction as its user context. The
 * single onSuccess and onFailure pair reads its actionType (1 connect, 2 publish, 3 subscribe, 4
 * disconnect) to pick the listener method. A successful connect triggers the configured
 * subscription. A successful disconnect or stopForcibly closes the client and clears the
 * singleton, so a later service starts with a new client. Incoming messages and lost connections
 * arrive through the MqttCallback methods.
 */
package com.quaralia.mqttshell;

import android.util.Log;

import com.quaralia.mqttshell.log.LogWriter;

import java.io.FileNotFoundException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT服务
 */
public class MqttServiceImpl implements MqttService2,MqttCallback, IMqttActionListener {

    MqttClientSingleton client;
    MqttConnectOptions connectOptions;
    MqttClientPersistence persistence;
    MqttConfig config;
    MqttListener listener;
    public MqttServiceImpl(MqttConfig config, MqttListener callback) throws MqttException {
        this.config = config;
        this.listener = callback;
        persistence = new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();
        // If a client already exists from an earlier service, it is reused, and this config's
        // server URI and client id have no effect.
        client = MqttClientSingleton.getInstance(config.getServerUri(), config.getClientId(), persistence);
        // Registering this object as the callback routes the shared client's messages and
        // connection loss to this service's listener, replacing any earlier service's callback.
        client.setCallback(this);
        connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(config.isCleanSession());
        connectOptions.setUserName(config.getUsername());
        connectOptions.setPassword(config.getPassword().toCharArray());
        connectOptions.setAutomaticReconnect(config.isAutoReconnect());
    }

    @Override
    public void start() {
        try {
            log("mqtt启动服务");
            // This object is the action listener; the MqttAction tagged 1 lets onSuccess or
            // onFailure recognise the result as a connect.
            client.connect(connectOptions, new MqttAction(1, null), this);
        } catch (Exception e) {
            log("mqtt服务启动错误");
            e.printStackTrace();
            listener.onConnectFailure(e);
        }
    }

    @Override
    public void stopForcibly() throws MqttException {
        // Order matters: the client is disconnected before it is closed, and reset comes last so
        // the next getInstance call creates a new client.
        client.disconnectForcibly();
        client.close();
        client.reset();
    }

    @Override
    public void stop() throws Exception{
        log("mqtt停止服务");
        client.disconnect(new MqttAction(4, null), this);
        // This line is written as soon as the disconnect request is issued; the actual result
        // arrives later in onSuccess or onFailure with action type 4.
        log("mqtt停止服务成功");
    }

    @Override
    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    @Override
    public void connectionLost(Throwable cause) {
        listener.connectionLost(cause);
        log("mqtt连接丢失 - " + client.createTime);
        cause.printStackTrace();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        listener.onMessage(topic, message);
        log("新消息 - " + topic + " - " + message.toString());
    }

    public void subscribe(String[] topicFilters, int[] qos) throws MqttException{
         // Topics and QoS values are paired by index; the result comes back through onSuccess or
         // onFailure tagged with action type 3.
         client.subscribe(topicFilters, qos,
                new MqttAction(3, null), this);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public String getClientId() {
        return client.getClientId();
    }

    @Override
    public void onSuccess(IMqttToken token) {
        Object userContext = token.getUserContext();
        if(userContext instanceof MqttAction){
            MqttAction mqttAction = (MqttAction)userContext;
            if(mqttAction.actionType==1){
                listener.onConnectSuccess();
                log("mqtt连接成功 - " + client.createTime);
                log("clientid - "+client.getClientId()+" hostUri - " + client.getServerURI());
                // An exception thrown synchronously by subscribe is only logged and not passed to
                // the listener; asynchronous failures reach subcribeFailure instead.
                if(config.subscription!=null){
                    try {
                        subscribe(config.getSubscription().topics, config.getSubscription().getQos());
                    } catch (MqttException ex) {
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
                    // reset runs in finally, so the singleton is cleared even when close throws.
                    client.close();
                } catch (MqttException ignored) {
                    ignored.printStackTrace();
                }finally {
                    client.reset();
                }
            }
        }
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        Object userContext = token.getUserContext();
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
        // The stack trace is printed for every failure, including tokens without an MqttAction
        // context.
        exception.printStackTrace();
    }

    public void log(String message){
        // Nothing is written to logcat or to the file unless logging is enabled; a
        // FileNotFoundException from the file write is printed, not thrown.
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
