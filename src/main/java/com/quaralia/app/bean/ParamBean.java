/*
 * Holds one name and value pair; the empty constructor leaves both fields null to be set later.
 */
package com.quaralia.app.bean;

/**
 * 模块、快捷菜单的参数 {name, value}
 */
public class ParamBean {
    public String name;
    public String value;

    public ParamBean() {
    }

    public ParamBean(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
