/*
 * Reads the download request from an Intent once at construction and exposes each value through a
 * SettingsModel getter. The getters' names do not describe what they return: getAppName gives the
 * url, getToken the file name, and getVersion the type. getLocale builds the preview address by
 * joining the user's preview URL and the file url.
 */
package com.quaralia.app.contact;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.contract.SettingsContract;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.security.EncryptUtil;

public class DownloadArgs implements SettingsContract.SettingsModel {

    private String url;
    private String fileName;
    private String fileType;
    private String previewUrl;
    private String urlHash;

    private boolean reDownloaded;
    private boolean openAfterComplete;
    private boolean defaultStart;

    public DownloadArgs(Intent intent) {
        previewUrl = UserSession.getInstance().getUserInfo().optString("previewurl");
        url = intent.getStringExtra("url");
        fileName = intent.getStringExtra("filename");
        fileType = intent.getStringExtra("type");

        // Missing extras default to true for reDownloaded and openAfterComplete, and to false for
        // defaultStart.
        reDownloaded = intent.getBooleanExtra("reDownloaded", true);
        openAfterComplete = intent.getBooleanExtra("openAfterComplete", true);
        defaultStart = intent.getBooleanExtra("defaultStart", false);
        // The digest is computed only for a non-empty url; otherwise the hash is "".
        urlHash = TextUtils.isEmpty(url) ? "" : EncryptUtil.digest(url);
    }

    @Override
    public String getAppName() {
        return url;
    }

    @Override
    public String getServerUrl() {
        return urlHash;
    }

    @Override
    public String getToken() {
        return fileName;
    }

    @Override
    public boolean isNotifyEnabled() {
        return reDownloaded;
    }

    @Override
    public boolean isSoundEnabled() {
        return openAfterComplete;
    }

    @Override
    public boolean isVibrateEnabled() {
        return defaultStart;
    }

    @Override
    public String getVersion() {
        return fileType;
    }

    @Override
    public boolean isDebug() {
        return !TextUtils.isEmpty(previewUrl);
    }

    @Override
    public String getLocale() {
        // 非 https 地址使用非 ssl 的预览服务
        if (url.startsWith("http://")) {
            // This changes the stored previewUrl, so the switch to "ssl=0" persists for later
            // calls. url must be non-null here.
            previewUrl = previewUrl.replace("ssl=1", "ssl=0");
        }

        return previewUrl + url;
    }
}
