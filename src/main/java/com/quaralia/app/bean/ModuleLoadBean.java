/*
 * How a module loads: REST and search URLs, H5 and Android entries, flags, menu key and
 * parameters.
 */
package com.quaralia.app.bean;

import java.util.List;

public class ModuleLoadBean {
    public String restUrl;
    public String h5Enter;
    public String androidEnter;
    public String canSearch;
    public String tipType;
    public String searchUrl;
    public String menukey;
    public List<ParamBean> params;
}
