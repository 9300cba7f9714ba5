/*
 * Plain holder for OAuth settings; SsoServerOperation fills every field from configuration before
 * each call.
 */
package com.quaralia.sso.bean;

/**
 * 单点登录配置（来自应用参数 oauth-rest-url / oauth-client-id / oauth-client-secret / oauth-client-scope）
 */
public class SsoConfigBean {

    public String oauthresturl;
    public String oauthclientid;
    public String oauthclientsecret;
    public String oauthscope;

}
