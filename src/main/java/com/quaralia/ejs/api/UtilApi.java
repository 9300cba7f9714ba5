/*
 * Provides static handlers that a JavaScript bridge can call from a web page for utility work:
 * scanning, generating and reading QR codes, picking, previewing and taking photos, playing video,
 * opening a search page, reading preview URLs from the session config, custom encryption and
 * decryption, and calling plugins by path. Each handler takes the page controller, the web view,
 * the JSON options and a callback. Handlers that finish at once answer through the callback's
 * applySuccess or applyFail. Handlers that open another screen first record the callback's port
 * with putPageResult under an event name (OnScanCode, OnChoosePic or OnPageResult), and do so
 * before the screen is launched. File operations are forwarded to IOApi.
 */
package com.quaralia.ejs.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.JsonUtil;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ImagePicker;
import com.quaralia.core.util.image.QRCodeUtil;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler is static and shares one signature; webView is used only by goSearch,
 * invokePluginApi and the IOApi forwards.
 */
public class UtilApi implements IBridgeImpl {


    /**
     * Public, static and not final, so any code can change the registered name.
     */
    public static String RegisterName = "util";

    /**
     * 扫码
     *
     * @param opParams {"showHistory":"0"}
     */
    public static void scan(EJSViewController eJSControl, WebView webView, JSONObject opParams,
                            Callback callback) {
        // showHistory goes to the scan screen unchanged; optString yields an empty string when the
        // key is missing.
        String showHistory = opParams.optString("showHistory");
        Fragment fragment = eJSControl.getPageControl().getFragment();
        // Without a fragment there is nothing to start the scan from, so no port is registered and
        // the callback gets no reply.
        if (fragment != null) {
            eJSControl.getWebloaderControl().putPageResult("OnScanCode", callback
                    .getPort());
            ScanCaptureActivity.go(fragment, showHistory);
        }
    }


    /**
     * 生成二维码
     */
    public static void createQRCode(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        String qrCodeStr = opParams.optString("qrCodeStr");
        // The side length in pixels defaults to 200 and must lie in 200..2000 inclusive; for
        // example 150 or 2001 fails at once, while 2000 gives a 2000x2000 image.
        int size = opParams.optInt("size", 200);
        if (size > 2000 || size < 200) {
            callback.applyFail("参数异常");
            return;
        }
        try {
            // The encoded image is wrapped as a data URI under the key img, so the page can use it
            // directly as an image source.
            String img = "data:image/jpeg;base64," + QRCodeUtil.encodeToBase64(qrCodeStr, BarcodeFormat.QR_CODE, size,
                    size);
            Map<String, Object> result = new HashMap<>();
            result.put("img", img);
            callback.applySuccess((Object) result);
        } catch (WriterException e) {
            e.printStackTrace();
            callback.applyFail("二维码生成失败");
        }
    }

    /**
     * 识别二维码
     */
    public static void recognizeQRCode(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        String imgPath = opParams.optString("imgPath");
        String imgBase64 = opParams.optString("imgBase64");
        String sResult = "";
        // A non-empty imgPath wins over imgBase64; if both are empty the request fails with the
        // generic request-error string.
        if (!TextUtils.isEmpty(imgPath)) {
            sResult = QRCodeUtil.decodeFromPath(imgPath);
        } else if (!TextUtils.isEmpty(imgBase64)) {
            sResult = QRCodeUtil.decodeFromBase64(imgBase64);
        } else {
            callback.applyFail(eJSControl.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        // An empty or null decode result counts as failure, since TextUtils.isEmpty treats null as
        // empty; otherwise the decoded text is returned under the key corePath.
        if (TextUtils.isEmpty(sResult)) {
            callback.applyFail("二维码识别失败");
        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("corePath", sResult);
            callback.applySuccess((Object) result);
        }
    }

    /**
     * 播放视频
     */
    public static void playVideo(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        String videoUrl = opParams.optString("videoUrl");
        // The raw value is kept because the local file check below must use the unencoded path.
        String rawVideoUrl = videoUrl;
        if (TextUtils.isEmpty(videoUrl)) {
            callback.applyFail(eJSControl.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        } else {//对中文进行URLEncoder编码
            try {
                // URLEncoder turns spaces into '+', so those become %20, and ':' and '/' are
                // restored to keep the scheme and path separators; for example /sdcard/my clip.mp4
                // becomes /sdcard/my%20clip.mp4. If encoding throws, the raw URL is used.
                videoUrl = URLEncoder.encode(videoUrl, "utf-8")
                        .replaceAll("\\+", "%20")
                        .replaceAll("%3A", ":")
                        .replaceAll("%2F", "/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Uri playUri;
        if (rawVideoUrl.startsWith("http") || !new File(rawVideoUrl).exists()) {
            playUri = Uri.parse(videoUrl);
        } else {
            playUri = Uri.parse("file://" + videoUrl);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(playUri, "video/*");
        eJSControl.getPageControl().getActivity().startActivity(intent);
        callback.applySuccess();
    }


    /**
     * 进入搜索页面
     */
    public static void goSearch(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        try {
            // The caller's other options are kept and sent on to PageApi.openLocal alongside
            // className; a JSONException here is only logged and the call still proceeds.
            opParams.putOpt("className", CommonSearchActivity.class.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PageApi.openLocal(eJSControl, webView, opParams, callback);
    }

    /**
     * 获取预览地址
     */
    public static void getPreviewUrl(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        Map<String, Object> result = new HashMap<>();
        // previewUrl is always present in the result, as an empty string if the config lacks
        // previewurl, while the two other keys are added only when non-empty.
        String previewUrl = UserSession.getInstance().getConfig().optString("previewurl");
        result.put("previewUrl", previewUrl);
        String previebnwUrl = UserSession.getInstance().getConfig().optString("previebnwurl");
        String repalceUrl = UserSession.getInstance().getConfig().optString("repalceurl");
        if (!TextUtils.isEmpty(previebnwUrl)) {
            result.put("previebnwurl", previebnwUrl);
        }
        if (!TextUtils.isEmpty(repalceUrl)) {
            result.put("repalceurl", repalceUrl);
        }
        callback.applySuccess(result);
    }

    /**
     * 选择图片
     *
     * @param opParams {"photoCount":"9","showCamera":"1","selectedPhotos":"","showGif":"0","previewEnabled":"1"}
     */
    public static void selectImage(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        // Only the string "1" enables a flag; previewEnabled defaults to enabled and showCamera
        // and showGif to disabled. selectedPhotos is read as a JSON array, and a missing array
        // gives an empty selection.
        int photoCount = opParams.optInt("photoCount", 9);
        boolean showCamera = "1".equals(opParams.optString("showCamera", "0"));
        boolean showGif = "1".equals(opParams.optString("showGif", "0"));
        boolean previewEnabled = "1".equals(opParams.optString("previewEnabled", "1"));
        String[] values = JsonUtil.toStringArray(opParams.optJSONArray("selectedPhotos"), new String[]{});
        ArrayList<String> selectedPhotos = new ArrayList<>(Arrays.asList(values));
        // A photo count below 1, such as 0, fails before any page result is registered.
        if (photoCount < 1) {
            callback.applyFail(eJSControl.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        eJSControl.getWebloaderControl().putPageResult("OnChoosePic", callback.getPort());
        Intent intent = PhotoPicker.builder()
                .setPhotoCount(photoCount)
                .setShowCamera(showCamera)
                .setShowGif(showGif)
                .setSelected(selectedPhotos)
                .setPreviewEnabled(previewEnabled)
                .getIntent(eJSControl.getPageControl().getActivity());
        Fragment fragment = eJSControl.getPageControl().getFragment();
        if (fragment != null) {
            // The picker runs from the fragment with request code 233, so the fragment receives
            // its result; with no fragment nothing is launched, though the port is already
            // registered.
            fragment.startActivityForResult(intent, 233);
        }
    }

    /**
     * 预览图片
     *
     * @param opParams {"index":"0","showDeleteButton":"0","selectedPhotos":"[]"}
     */
    public static void prevImage(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        int index = opParams.optInt("index", 0);
        boolean showDeleteButton = "1".equals(opParams.optString("showDeleteButton", "0"));
        String[] values = JsonUtil.toStringArray(opParams.optJSONArray("selectedPhotos"), new String[]{});
        ArrayList<String> selectedPhotos = new ArrayList<>(Arrays.asList(values));
        // The index must address an existing photo, so an empty list fails even for index 0; three
        // photos allow indexes 0 to 2.
        if (index >= selectedPhotos.size()) {
            callback.applyFail(eJSControl.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        // Preview results are registered under the same OnChoosePic event as photo selection, and
        // the preview is started with request code 666.
        eJSControl.getWebloaderControl().putPageResult("OnChoosePic", callback.getPort());
        Intent intent = PhotoPreview.builder()
                .setPhotos(selectedPhotos)
                .setCurrentItem(index)
                .setShowDeleteButton(showDeleteButton)
                .getIntent((Context) eJSControl.getPageControl().getActivity());
        Fragment fragment = eJSControl.getPageControl().getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, 666);
        }
    }

    /**
     * 拍照
     */
    public static void cameraImage(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        // Defaults are a width of 720 and a quality of 70; both are set on the picker shared
        // through WebloaderControl, so each call overwrites the values left by the previous one
        // before the camera opens with REQUEST_CHOOSE_PIC.
        int width = opParams.optInt("width", 720);
        int quality = opParams.optInt("quality", 70);

        eJSControl.getWebloaderControl().putPageResult("OnChoosePic", callback.getPort());

        ImagePicker imagePicker = eJSControl.getWebloaderControl().getPhotoPicker();
        imagePicker.setQuality(quality);
        imagePicker.setWidth(width);
        imagePicker.openCamera(eJSControl.getPageControl().getFragment(), WebloaderControl.REQUEST_CHOOSE_PIC);
    }

    /**
     * 自定义加密
     *
     * @param opParams {"type":"加密类型", "keys":["key1", "key2", "key3"]}
     */
    public static void encrypt(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        // Custom encryption needs JSBridge.coreVersion at 7.3.8 or later; lower versions fail with
        // an upgrade message.
        if (ParseUtil.compareVersion(JSBridge.coreVersion, "7.3.8") >= 0) {
            String text = opParams.optString("text");
            SecurityParam securityParam;
            String type = opParams.optString("type");
            // With a type given, a SecurityParam is built from it and the keys array, empty when
            // absent, and a non-numeric type becomes 0; without a type the session's own
            // SecurityParam is used.
            if (!TextUtils.isEmpty(type)) {
                int sType = ParseUtil.toIntWithDefault(type, 0);
                String[] keys = new String[]{};
                if (opParams.has("keys")) {
                    keys = JsonUtil.toStringArray(opParams.optJSONArray("keys"), new String[]{});
                }
                securityParam = new SecurityParam(sType, keys);
            } else {
                securityParam = UserSession.getInstance().getSecurityParam();
            }
            Map<String, Object> result = new HashMap<>();
            result.put("text", SecurityUtil.encrypt(text, securityParam));
            callback.applySuccess((Object) result);
        } else {
            callback.applyFail("请升级core组件至7.3.8+");
        }
    }

    /**
     * 自定义解密
     *
     * @param opParams {"type":"加密类型", "keys":["key1", "key2", "key3"]}
     */
    public static void decrypt(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        // Mirrors encrypt step for step but calls SecurityUtil.decrypt, so both must build the
        // SecurityParam the same way for a round trip to return the original text.
        if (ParseUtil.compareVersion(JSBridge.coreVersion, "7.3.8") >= 0) {
            String text = opParams.optString("text");
            SecurityParam securityParam;
            String type = opParams.optString("type");
            if (!TextUtils.isEmpty(type)) {
                int sType = ParseUtil.toIntWithDefault(type, 0);
                String[] keys = new String[]{};
                if (opParams.has("keys")) {
                    keys = JsonUtil.toStringArray(opParams.optJSONArray("keys"), new String[]{});
                }
                securityParam = new SecurityParam(sType, keys);
            } else {
                securityParam = UserSession.getInstance().getSecurityParam();
            }
            Map<String, Object> result = new HashMap<>();
            result.put("text", SecurityUtil.decrypt(text, securityParam));
            callback.applySuccess((Object) result);
        } else {
            callback.applyFail("请升级core组件至7.3.8+");
        }
    }

    /**
     * 调用插件
     *
     * @param opParams {"port":"回调标记", "path":"调用路径", "dataMap":{"key1":"value1","key2":"value2"}} 路径从插件标记开始算
     */
    public static void invokePluginApi(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        // The callback port doubles as an activity request code, so it must parse to an integer
        // from 0 to 65535 to fit in 16 bits; port "12" gives 12, while "abc" becomes -1 and fails.
        int requestcode = ParseUtil.toIntWithDefault(callback.getPort(), -1);
        if (requestcode < 0 || requestcode >= 65536) {
            callback.applyFail("回调id异常，请确认前端框架版本已升级至7.3.2+");
            return;
        }
        // The parsed request code is what gets registered under OnPageResult, and both it and the
        // raw port are also sent to the plugin as requestcode and port.
        eJSControl.getWebloaderControl().putPageResult("OnPageResult",
                String.valueOf(requestcode));
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("port", callback.getPort());
        dataMap.put("requestcode", String.valueOf(requestcode));

        // Entries from dataMap are copied as strings after port and requestcode, so a caller key
        // with either name replaces that value.
        JSONObject finalData = opParams.optJSONObject("dataMap");
        if (finalData != null) {
            Iterator<String> ir = finalData.keys();
            while (ir.hasNext()) {
                String key = ir.next();
                dataMap.put(key, finalData.optString(key));
            }
        }

        // The plugin is chosen by path; success converts the Gson JsonObject to an org.json object
        // for the callback, and failure passes the plugin's message or a fixed fallback when it is
        // empty.
        PluginRegistry.getInstance().invokeByPath(webView.getContext(), opParams.optString("path"), dataMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                callback.applySuccess(JsonUtil.toOrgJSONObject(result));
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject errorData) {
                callback.applyFail(TextUtils.isEmpty(errorMessage) ? "API调用异常" : errorMessage);
            }
        });
    }

    /**
     * 打开文件
     *
     * @param opParams {"filePath":"文件相对地址"}
     */
    @Deprecated
    public static void openFile(EJSViewController eJSControl, WebView webView, JSONObject opParams,
                                Callback callback) {
        // Each of the three deprecated file handlers passes every argument unchanged to the IOApi
        // method of the same name.
        IOApi.openFile(eJSControl, webView, opParams, callback);
    }

    /**
     * 选择文件
     *
     * @param opParams {"filelimit":"0","defaultfile":"默认文件","showautoupload":"是否显示自动上传","autoupload":"是否自动上传",
     *                 "showupload":"是否显示上传文件","filesrc":"文件来源","selectfileurl":"选择文件接口","uploadfileurl":"上传文件接口",
     *                 "downloadfileurl":"下载文件接口","removeafterupload":"是否上传完毕后删除文件"}
     */
    @Deprecated
    public static void selectFile(EJSViewController eJSControl, WebView webView, JSONObject opParams,
                                  Callback callback) {
        IOApi.selectFile(eJSControl, webView, opParams, callback);
    }

    /**
     * 下载文件
     *
     * @param opParams {"fileUrl":"远程文件地址", "fileName":"远程文件名称", "fileType":"远程文件类型","filePath":"保存文件路径",
     *                 "handleType":"是否直接打开文件","uuid":"文件标记"}
     */
    @Deprecated
    public static void downloadFile(EJSViewController eJSControl, WebView webView, JSONObject opParams, Callback callback) {
        IOApi.downloadFile(eJSControl, webView, opParams, callback);
    }
}
