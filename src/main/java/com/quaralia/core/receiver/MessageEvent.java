/*
 * Plain event holder that pairs an int type with an optional map of extra data; extras stays null
 * when only a type is given.
 */
package com.quaralia.core.receiver;

import java.util.Map;

/**
 * 消息事件，包含类型和携带的数据
 */
public class MessageEvent {
    public int type;
    //携带数据
    public Map<String,Object> extras;
    public MessageEvent(int type){
        this.type = type;
    }

    public MessageEvent(int type, Map<String,Object> extras){
        this.type = type;
        this.extras = extras;
    }
}
