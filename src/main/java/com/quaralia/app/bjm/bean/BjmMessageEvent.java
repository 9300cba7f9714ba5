/*
 * Carries one message string, set once in the constructor and read through getMessage.
 */
package com.quaralia.app.bjm.bean;

/**
 * 标证通授权返回的证书数据，用于证书登录
 */
public class BjmMessageEvent {

    private String message;

    public BjmMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
