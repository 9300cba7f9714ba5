package com.quaralia.core.util.misc;

import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.storage.ConfigDatabase;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.core.util.security.SecurityParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户session工具
 */
public class UserSession {

    // 实例
    private static UserSession instance;

    // 平台地址
    private String platformUrl;
    // 平台版本
    private String platformVersion;
    // 业务地址
    private String businessRestUrl;
    // appkey
    private String appKey;
    // 是否已登录
    private boolean loggedIn;
    // 用户token
    private JSONObject userToken;
    // user info
    private JSONObject userInfo;
    // user psw
    private String userPwd;
    // 认证用额外参数
    private Map<String, String> extraParams = new HashMap<>();

    // 涉及到的安全策略
    private SecurityParam securityParam;
    // 是否设置长连接
    private boolean keepAlive = true;

    // 单例
    private UserSession() {
        loadUserToken();
        loadPlatformUrl();
        loadPlatformVersion();
        loadAppKey();
        loadLoginState();
        loadUserInfo();
        loadUserPwd();
        init();
    }

    public static synchronized UserSession getInstance() {
        if (null == instance) {
            synchronized (UserSession.class) {
                if (null == instance) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * @return 是否登录过
     */
    public boolean isLogin() {
        return loggedIn;
    }

    /**
     * 服务端地址
     */
    public String getPlatformUrl() {
        return platformUrl;
    }


    /**
     * 设置 Platform Version
     */
    public void setPlatformVersion(String platformVersion){
        this.platformVersion = platformVersion;
    }

    /**
     * 获取 Platform Version
     */
    public String getPlatformVersion() {
        return platformVersion;
    }

    /**
     * 设置 business-rest-url
     */
    public void setBusinessRestUrl(String rest_url){
        businessRestUrl = rest_url;
    }

    /**
     * 获取 business-rest-url
     */
    public String getBusinessRestUrl() {
        return businessRestUrl;
    }

    /**
     * 获取认证用额外参数
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * 添加认证用额外参数
     */
    public void putExtraParam(String key, String value) {
        extraParams.put(key, value);
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * 设置登录状态并保存
     */
    public void setLogin(boolean loggedIn) {
        this.loggedIn = loggedIn;
        ConfigStore.setConfigValue("key_isLogin", loggedIn ? "1" : "0");
    }

    /**
     * 设置用户密码并保存
     */
    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
        ConfigStore.setConfigValue("key_userPwd", userPwd);
    }

    /**
     * 设置用户信息并保存，解析失败时使用空对象
     */
    public void setUserInfo(String userInfoStr) {
        ConfigStore.setConfigValue("key_userInfo", userInfoStr == null ? "" : userInfoStr);
        JSONObject object;
        if (TextUtils.isEmpty(userInfoStr)) {
            object = new JSONObject();
        } else {
            try {
                object = new JSONObject(userInfoStr);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
        }
        userInfo = object;
    }

    /**
     * 获取用户信息
     */
    public JSONObject getUserInfo() {
        if (userInfo == null) {
            userInfo = new JSONObject();
        }
        return userInfo;
    }

    /**
     * 获取安全策略
     */
    public SecurityParam getSecurityParam() {
        return securityParam;
    }

    /**
     * 清除登录状态、token以及Cookie
     */
    public void clearLoginState() {
        loggedIn = false;
        userToken = null;
        ConfigStore.removeConfigValue("key_userToken");
        ConfigStore.removeConfigValue("key_userGetTokenTime");
        ConfigStore.removeConfigValue("key_isLogin");
        ResultUtil.clearCookies(AppContext.getInstance());
    }

    /**
     * 清除配置并重置业务地址
     */
    public void clearConfig() {
        ConfigDatabase.getInstance().clear();
        setBusinessRestUrl("");
    }

    /**
     * 获取用户token
     */
    public JSONObject getUserToken() {
        if (userToken == null) {
            userToken = new JSONObject();
        }
        return userToken;
    }

    public void setUserToken(JSONObject userToken) {
        this.userToken = userToken;
    }

    /**
     * 获取用户头像地址
     */
    public String getUserPhotoUrl() {
        return resolveUrl(getUserInfo().optString("photourl"));
    }

    /**
     * 根据 url 得出真实 url，应直接使用返回值
     */
    public String resolveUrl(String url) {
        // 不需要处理
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(businessRestUrl) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String realUrl = businessRestUrl;
        // 去除多余部分
        if (businessRestUrl.contains("/rest/")) {
            realUrl = businessRestUrl.substring(0, businessRestUrl.indexOf("/rest/") + 1);
        }
        // 补全
        if (!realUrl.endsWith("/") && !url.startsWith("/")) {
            realUrl += "/";
        }
        realUrl += url;
        return realUrl;
    }

    /**
     * 应用appkey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 获取文件的下载地址
     *
     * @param fileguid 文件标识
     * @return 下载地址
     */
    public String getFileUrl(String fileguid) {
        return this.platformUrl.substring(0, this.platformUrl.length() - "client/".length()) + "file/getFile?fileName=" + fileguid + "&outname=";
    }

    /**
     * 权限判断
     *
     * @param permissionCode 权限码，多个用|分隔，任一开启即为开启
     * @return 是否开启
     */
    public boolean isFeatureEnabled(String permissionCode) {
        if (permissionCode.contains("|")) {
            String[] pArray = permissionCode.split("\\|");
            boolean result = false;
            for (String code : pArray) {
                result = isFeatureEnabled(code);
                if (result) {
                    break;
                }
            }
            return result;
        }
        String key = permissionCode + "_enable";
        String result = getResString(key);
        return "1".equals(result);
    }

    /**
     * 获取字符串资源值，不存在时返回空串
     */
    public String getResString(String res) {
        int stringId = ResManager.getStringInt(res);
        if(stringId ==0){
            return "";
        }
        return AppContext.getInstance().getString(stringId);
    }

    /**
     * 是否接收推送通知（配置 key_notificationEnabled，未设置时为开启）
     */
    public boolean isNotificationEnabled() {
        return !"0".equals(ConfigStore.getConfigValue("key_notificationEnabled"));
    }

    public void init() {
        loadBusinessRestUrl();
        loadSecurityParam();
    }

    /**
     * 加载platform_url
     */
    private void loadPlatformUrl() {
        int stringId = ResManager.getStringInt("platform_url");
        if (0 == stringId) {
            platformUrl = "";
            return;
        }
        platformUrl = AppContext.getInstance().getString(stringId);
    }

    /**
     * 加载  Platform Version
     */
    private void loadPlatformVersion() {
        platformVersion = ConfigStore.getConfigValue("key_PlatformVersion");
    }

    /**
     * 加载appkey
     */
    private void loadAppKey() {
        int stringId = ResManager.getStringInt("app_key");
        if (0 == stringId) {
            appKey = "";
            return;
        }
        appKey = AppContext.getInstance().getString(stringId);
    }

    /**
     * 加载 business-rest-url
     */
    private void loadBusinessRestUrl() {
        businessRestUrl = ConfigStore.getConfigValue("business-rest-url");
    }

    /**
     * 读取是否为登录状态
     */
    private void loadLoginState() {
        loggedIn = "1".equals(ConfigStore.getConfigValue("key_isLogin"));
    }


    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        try {
            String userInfoStr = ConfigStore.getConfigValue("key_userInfo");
            userInfo = TextUtils.isEmpty(userInfoStr) ? new JSONObject() : new JSONObject(userInfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载用户token信息
     */
    private void loadUserToken() {
        String userToken_String = ConfigStore.getConfigValue("key_userToken");
        if (!TextUtils.isEmpty(userToken_String)) {
            try {
                userToken = new JSONObject(userToken_String);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载用户密码
     */
    private void loadUserPwd() {
        userPwd = ConfigStore.getConfigValue("key_userPwd");
    }


    /**
     * 读取安全策略
     */
    private void loadSecurityParam() {
        String[] keys = null;
        int type = 0;
        int stringId = ResManager.getStringInt("security_type");
        if (0 != stringId) {
            type = ParseUtil.toIntWithDefault(AppContext.getInstance().getString(stringId), 0);
            if (type != 0) {
                keys = new String[2];
                try {
                    String key1 = ConfigStore.getConfigValue("key1");
                    key1 = new String(Base64.decode(key1, Base64.DEFAULT));
                    key1 = new StringBuilder(key1).reverse().toString();
                    keys[0] = key1;
                    String key2 = ConfigStore.getConfigValue("key2");
                    key2 = new String(Base64.decode(key2, Base64.DEFAULT));
                    long t = Long.parseLong(key2);
                    t = t - 2018;
                    keys[1] = String.valueOf(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    keys[0] = "";
                    keys[1] = "";
                }

            }
        }

        securityParam = new SecurityParam(type, keys);
    }

}
