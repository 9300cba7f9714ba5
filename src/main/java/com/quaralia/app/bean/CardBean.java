package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * Serializable, so every field added here must itself be serializable; order is the home layout
 * sort key.
 */
public class CardBean implements Serializable {

    /**
     * order : 首页布局排序
     * id : 卡片编号
     * title : 卡片名字
     * iconurl : 卡片的图标
     * pageurl : 卡片加载的h5页面
     */

    public int order;
    public String id;
    public String title;
    public String mark;
    public float heightunit;
    public float maxheight;
    public String iconurl;
    public String pageurl;
    public String nativetag;
}
