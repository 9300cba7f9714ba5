/*
 * Plain data holder with public snake_case fields and no logic.
 */
package com.quaralia.sso.bean;

/**
 * oauth2/token 返回的令牌
 */
public class TokenBean {

    public String access_token;
    public String refresh_token;
    public String token_type;
    public String scope;
    // 有效期（秒）
    public long expires_in;

}
