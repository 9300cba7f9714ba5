/*
 * Binds one EJS page to its host controller. It puts the web and chrome clients and itself as
 * download listener on the WebView, registers the JS bridge API classes, and loads the bean's URL.
 * Activity results, permission results, segment taps and pause/resume calls from the host become
 * maps that go to EventDispatcher, which shares the pendingResults map with this class. goBack
 * uses the URL list kept by the EJSWebViewController instead of the WebView's own history.
 * destroyPage releases the bridge, the WebViews and the file chooser and sets those fields to
 * null, so it ends this object's use.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.ImagePicker;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.shake.ShakeManager;
import com.quaralia.ejs.R;
import com.quaralia.ejs.api.AudioApi;
import com.quaralia.ejs.api.AuthApi;
import com.quaralia.ejs.api.CardApi;
import com.quaralia.ejs.api.DeviceApi;
import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.api.IOApi;
import com.quaralia.ejs.api.NavigatorApi;
import com.quaralia.ejs.api.PageApi;
import com.quaralia.ejs.api.RuntimeApi;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.api.StreamApi;
import com.quaralia.ejs.api.UIApi;
import com.quaralia.ejs.api.UtilApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.jsbridge.JSBridgeAuth;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ejs.view.webview.EJSWebViewCallbacks;
import com.quaralia.ejs.view.webview.EJSWebViewClient;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.segbar.ActionBarSeg;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebloaderControl
        implements ActionBarSeg.OnSegmentSelectedListener, DownloadListener {
    /**
     * Scan results are not matched against this value; handleActivityResult compares with
     * ScanCaptureActivity.requestCode instead.
     */
    @Deprecated
    public static int REQUEST_SCAN_CODE = 4112;
    /**
     * Results with this code are not read from the Intent; the path comes asynchronously from
     * photoPicker.
     */
    public static int REQUEST_CHOOSE_PIC = 4114;
    //选择文件
    public static int REQUEST_CHOOSE_FILE = 4115;
    /**
     * handlePermissionResult ignores every callback whose request code differs from this one.
     */
    public static int REQUEST_PERMISSION = 4116;//权限反馈码
    /**
     * about:blank 空白页
     */
    public static String BLANK_URL = "about:blank";
    /**
     * Set to null by destroyPage after the WebView is released.
     */
    public WebView webView;
    public EJSBean pageBean;

    public EventDispatcher eventDispatcher;
    /**
     * The same map instance is handed to EventDispatcher, so entries added by putPageResult are
     * visible to it without copying.
     */
    private HashMap<String, String> pendingResults = new HashMap<>();
    private EJSWebViewCallbacks webViewController;
    private ImagePicker photoPicker;
    /**
     * Stays -1 until setPermissionRequestCode is called; handlePermissionResult passes it to
     * PermissionUtil as the permission to check, not the Android request code.
     */
    public int permissionRequestCode = -1;

    private JSBridgeAuth authBridge;
    private EJSViewController pageHost;

    /**
     * EventDispatcher is built before the clients are set up, and APIs are registered before any
     * page is loaded, so bridge calls from the first page find their handlers.
     */
    public WebloaderControl(EJSViewController ctx, EJSBean bean, EJSWebView view) {
        this.pageHost = ctx;
        this.pageBean = bean;
        this.webView = view;
        this.eventDispatcher = new EventDispatcher(view, pendingResults);
        this.photoPicker = new ImagePicker();
        this.authBridge = new JSBridgeAuth();
        setupWebViewClients();
        registerApis();
        // The status page's reload button reruns the full loadPage check, including the offline
        // test.
        ctx.getPageControl().getStatusPage().setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    /**
     * Each API class is registered with the JSBridge under its RegisterName constant.
     */
    private void registerApis() {
        JSBridge.register(AuthApi.RegisterName, AuthApi.class);
        JSBridge.register(DeviceApi.RegisterName, DeviceApi.class);
        JSBridge.register(EventApi.RegisterName, EventApi.class);
        JSBridge.register(NavigatorApi.RegisterName, NavigatorApi.class);
        JSBridge.register(PageApi.RegisterName, PageApi.class);
        JSBridge.register(RuntimeApi.RegisterName, RuntimeApi.class);
        JSBridge.register(StreamApi.RegisterName, StreamApi.class);
        JSBridge.register(UIApi.RegisterName, UIApi.class);
        JSBridge.register(UtilApi.RegisterName, UtilApi.class);
        JSBridge.register(StorageApi.RegisterName, StorageApi.class);
        JSBridge.register(AudioApi.RegisterName, AudioApi.class);
        JSBridge.register(IOApi.RegisterName, IOApi.class);
        JSBridge.register(CardApi.RegisterName, CardApi.class);
        // 业务自定义API（app 模块），按类名注册，类不存在时跳过
        registerByName("bjmejsapi", "com.quaralia.app.bjm.plugin.BJMEJSApi");
    }

    /**
     * Loads an optional API class by reflection; if the class is absent, Class.forName throws, the
     * trace is printed and registration of the other APIs is unaffected.
     */
    private void registerByName(String api, String className) {
        try {
            JSBridge.register(api, (Class<? extends IBridgeImpl>) Class.forName(className));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One controller instance is shared by the web client and the chrome client; it also holds the
     * URL list that goBack reads and the file chooser that gets activity results.
     */
    private void setupWebViewClients() {
        this.webViewController = new EJSWebViewController(this.pageHost);
        this.webView.setWebViewClient(new EJSWebViewClient(webViewController));
        this.webView.setWebChromeClient(new EJSChromeClient(webViewController));
        this.webView.setDownloadListener(this);
    }

    /**
     * A null bean or URL shows a data-error toast and finishes the activity. http, https and file
     * URLs are loaded after placeholder replacement; any other string is shown as text in a
     * heading.
     */
    public void loadPage() {
        if (pageBean == null || pageBean.pageUrl == null) {
            this.pageHost.getPageControl().toast(this.pageHost.getPageControl().getContext().getString(R.string.status_data_error));
            this.pageHost.getPageControl().getActivity().finish();
            return;
        }
        if (pageBean.pageUrl.startsWith("http://") || pageBean.pageUrl.startsWith("https://") || pageBean.pageUrl
                .startsWith("file://")) {
            // The network check only applies to http and https; a file URL loads whatever network
            // type -1 reports.
            if (ActivityUtil.getNetworkType(webView.getContext()) == -1 && (pageBean.pageUrl.startsWith("http://") || pageBean.pageUrl.startsWith("https://"))) {
                this.pageHost.getPageControl().getStatusPage().showStatus(0);
            } else {
                webView.loadUrl(replaceUrlPlaceholders(pageBean.pageUrl));
            }
        } else {
            String dataStr = pageBean.pageUrl;
            // The string is HTML-encoded, so markup in it renders as literal text rather than
            // being interpreted.
            webView.loadDataWithBaseURL(null, "<html><body><h2>" + TextUtils.htmlEncode(dataStr) + "</h2></body></html>", "text/html", "utf-8", null);
        }
    }

    /**
     * With doReload the current (last) URL is loaded again, or the whole page if the list is
     * empty. Without it, for list [A, B, C], C is removed and B is loaded, leaving [A, B]; a
     * one-entry or empty list finishes the activity.
     */
    public void goBack(boolean doReload) {
        List<String> webViewHistory = this.webViewController.getUrlList();
        if (webViewHistory.isEmpty()) {
            if (doReload) {
                this.loadPage();
            } else {
                this.pageHost.getPageControl().getActivity().finish();
            }
        } else if (doReload) {
            this.webView.loadUrl(webViewHistory.get(webViewHistory.size() - 1));
        } else if (webViewHistory.size() == 1) {
            this.pageHost.getPageControl().getActivity().finish();
        } else {
            String retUrl = webViewHistory.get(webViewHistory.size() - 2);
            webViewHistory.remove(webViewHistory.size() - 1);
            this.webView.loadUrl(retUrl);
        }
    }

    public JSBridgeAuth getJsBridgeAuth() {
        return this.authBridge;
    }

    public void setPermissionRequestCode(int requestCode) {
        this.permissionRequestCode = requestCode;
    }

    /**
     * Data that parses to an int in 0..65535 under the key OnPageResult is stored with the number
     * itself as key: ("OnPageResult", "4113") stores "4113" -> "4113". Anything else, such as
     * "abc" (parsed as -1) or "70000", is stored under the given key.
     */
    public void putPageResult(String key, String data) {
        int gotoPageKey = ParseUtil.toIntWithDefault(data, -1);
        if (gotoPageKey >= 65536 || gotoPageKey < 0) {
            this.pendingResults.put(key, data);
        } else {
            // 数值型请求码(0-65535)的 OnPageResult 以请求码本身为键
            if ("OnPageResult".equals(key)) {
                this.pendingResults.put(data, data);
            } else {
                this.pendingResults.put(key, data);
            }
        }
    }

    public void removePageResult(String key) {
        this.pendingResults.remove(key);
    }

    public boolean hasPageResult(String key) {
        return this.pendingResults.containsKey(key);
    }

    public ImagePicker getPhotoPicker() {
        return this.photoPicker;
    }

    /**
     * The JS OnPageResume handler is only fired when the page registered it; the WebView is
     * resumed in every case.
     */
    public void resumePage() {
        if (this.eventDispatcher.hasEvent("OnPageResume")) {
            this.eventDispatcher.dispatchPageResume();
        }
        this.webView.onResume();
    }

    /**
     * Mirrors resumePage: the optional OnPagePause event first, then the WebView pause.
     */
    public void pausePage() {
        if (this.eventDispatcher.hasEvent("OnPagePause")) {
            this.eventDispatcher.dispatchPagePause();
        }
        this.webView.onPause();
    }

    /**
     * Stops shake detection and unregisters the auth bridge before releasing the kernel, then
     * releases both this WebView and the one held by the view controller, and finally destroys the
     * file chooser.
     */
    public void destroyPage() {
        ShakeManager.getInstance().stop();
        this.authBridge.unRegister();
        this.authBridge = null;
        //释放内核
        if (this.webView != null) {
            releaseWebView(this.webView);
            this.webView = null;
        }
        if (this.webViewController.getViewController().getEjsWebView() != null) {
            releaseWebView(this.webViewController.getViewController().getEjsWebView());
        }
        if (this.webViewController != null) {
            this.webViewController.getFileChooser().onDestroy();
            this.webViewController = null;
        }
    }

    /**
     * Only RESULT_OK results are dispatched to the page, each as a map holding resultCode and
     * resultData; the chooser and scan branches also require the matching JS event to be
     * registered.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final Map<String, Object> resultMap = new HashMap();
            resultMap.put("resultCode", resultCode);
            // for scan qrcode
            if (requestCode == ScanCaptureActivity.requestCode && this.eventDispatcher.hasEvent("OnScanCode")) {
                String scanResultData = data.getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT);
                // A scan result without the extra is sent as an empty string instead of null.
                scanResultData = scanResultData == null ? "" : scanResultData;
                resultMap.put("resultData", scanResultData);
                this.eventDispatcher.dispatchScanCode(resultMap);
                // for choose photo
            } else if ((requestCode == 233 || requestCode == 666) && this.eventDispatcher.hasEvent("OnChoosePic")) {
                ArrayList<String> selectedPaths = data == null ? null : data.getStringArrayListExtra("SELECTED_PHOTOS");
                resultMap.put("resultData", selectedPaths == null ? "" : selectedPaths);
                this.eventDispatcher.dispatchChoosePic(resultMap);
                // for choose image
            } else if (requestCode == this.REQUEST_CHOOSE_PIC && this.eventDispatcher.hasEvent("OnChoosePic")) {
                if (this.photoPicker != null) {
                    // The dispatch happens inside the callback, so OnChoosePic fires only once the
                    // picker reports a path.
                    this.photoPicker.getPhotoPath(new ImagePicker.OnPhotoPathListener() {
                        @Override
                        public void onPhotoPath(String photoPath) {
                            resultMap.put("resultData", photoPath);
                            eventDispatcher.dispatchChoosePic(resultMap);
                        }
                    });
                }
                // for choose file
            } else if (requestCode == this.REQUEST_CHOOSE_FILE && this.eventDispatcher.hasEvent("OnChooseFile")) {
                // JSON-looking text in the extra is turned into an object or array by
                // parseResultData.
                resultMap.put("resultData", data == null ? "" : parseResultData(data.getStringExtra("resultData")));
                this.eventDispatcher.dispatchChooseFile(resultMap);
            } else if (requestCode == 8193 || requestCode == 8194 || requestCode == 8195) {
                // 这些请求码不在此分发
            } else {
                // Any other code is treated as a page result: resultData is always set, while
                // groupData and roomData are added only when non-empty.
                String resultData = data == null ? "" : data.getStringExtra("resultData");
                String groupData = data == null ? null : data.getStringExtra("groupData");
                String roomData = data == null ? null : data.getStringExtra("roomData");
                resultMap.put("resultData", parseResultData(resultData));
                if (!TextUtils.isEmpty(groupData)) {
                    resultMap.put("groupData", parseResultData(groupData));
                }
                if (!TextUtils.isEmpty(roomData)) {
                    resultMap.put("roomData", parseResultData(roomData));
                }
                // The request code is passed on so the dispatcher can match it with the pending
                // result stored under that number.
                this.eventDispatcher.dispatchPageResult(requestCode, resultMap);
            }
        }
        // Runs for every result, including cancelled ones and codes handled above, so the web file
        // chooser always gets its callback.
        webViewController.getFileChooser().onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reports "0" when permissionRequestCode is granted, "1" when it is denied but a rationale
     * should be shown, and "2" otherwise; grantResult itself is not read.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode == this.REQUEST_PERMISSION) {
            try {
                Map<String, Object> permissionMap = new HashMap<>();
                if (PermissionUtil.checkPermission(this.pageHost.getPageControl().getContext(), this.permissionRequestCode)) {
                    permissionMap.put("resultData", "0");
                } else {
                    if (PermissionUtil.shouldShowRationale(this.pageHost.getPageControl().getActivity(), this.permissionRequestCode)) {
                        permissionMap.put("resultData", "1");
                    } else {
                        permissionMap.put("resultData", "2");
                    }
                }
                this.eventDispatcher.dispatchPermissionResult(permissionMap);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSegmentSelected(int position) {
        // Sends the tapped segment's position to the page under the key index.
        Map<String, Object> parameterMap = new HashMap();
        parameterMap.put("index", position);
        this.eventDispatcher.dispatchSegmentSelected(parameterMap);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.pageHost.getPageControl().getActivity().startActivity(intent);
    }

    /**
     * Placeholders are only replaced when a user is logged in and the auth bridge is off.
     * {username} takes the displayname field and {headurl} the session photo URL; placeholders
     * with no match are left as they are.
     */
    private String replaceUrlPlaceholders(String url) {
        if (UserSession.getInstance().getUserInfo() != null && !this.authBridge.isAuthEnable()) {
            url = url.replace("{userguid}", UserSession.getInstance().getUserInfo().optString("userguid"));
            url = url.replace("{username}", UserSession.getInstance().getUserInfo().optString("displayname"));
            url = url.replace("{loginid}", UserSession.getInstance().getUserInfo().optString("loginid"));
            url = url.replace("{ouname}", UserSession.getInstance().getUserInfo().optString("ouname"));
            url = url.replace("{ouguid}", UserSession.getInstance().getUserInfo().optString("ouguid"));
            url = url.replace("{headurl}", UserSession.getInstance().getUserPhotoUrl());
        }
        return url;
    }

    /**
     * Text starting with { becomes a JSONObject and text starting with [ a JSONArray; a parse
     * error or any other text returns the original string, and null returns null.
     */
    private Object parseResultData(String data) {
        Object result = data;
        if (data == null) {
            return data;
        }

        try {
            if (data.startsWith("{")) {
                result = new JSONObject(data);
            } else {
                if (data.startsWith("[")) {
                    result = new JSONArray(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The view is detached from its parent first, then JavaScript is turned off, history and cache
     * are cleared and a blank page is loaded before destroy is called.
     */
    private void releaseWebView(WebView mWebView) {
        //1、首先将WebView从布局中移除。
        ViewParent parent = mWebView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        //2、设置此WebView不启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(false);
        //3、清除历史记录 清除某些缓存
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.clearCache(true);
        //4、清空WebView
        mWebView.loadUrl(BLANK_URL);
        //5、清除其它资源
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        // destroy is called last, after all clearing calls, since the WebView must not be used
        // once destroyed.
        mWebView.destroy();
    }
}
