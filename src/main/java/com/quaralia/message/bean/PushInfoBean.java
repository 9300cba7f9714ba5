/*
 * Plain data holder; MessageBean.toContentValues serializes it to JSON for storage.
 */
package com.quaralia.message.bean;

/**
 * 消息推送内容：标题、图标、安卓入口类、页面地址及入口参数
 */
public class PushInfoBean {
    public String title;
    public String icon;
    public String androidenter;
    public String url;
    /**
     * 入口参数，键值对象或{name,value}列表
     */
    public Object params;
}
