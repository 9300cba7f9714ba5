/*
 * A menu entry with id, name, logo (empty by default), load settings and parameters.
 */
package com.quaralia.app.bean;

import java.util.List;

public class MenuBean {
    public String menuguid;
    public Object menulogo = "";
    public String menuname;
    public ModuleLoadBean loadBean;
    public List<ParamBean> params;
}
