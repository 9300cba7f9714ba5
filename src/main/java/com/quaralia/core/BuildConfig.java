package com.quaralia.core;

/**
 * 框架版本信息，EJS与SSO按VERSION_NAME判断可用接口
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "7.3.8";
}
