/*
 * Carries out HTTP work that page scripts ask for through the bridge. fetch and
 * uploadMultipartFile build OkHttp requests and pass them to okhttpRequest, which applies the
 * caller's headers, sends the request asynchronously and returns the response text under "data".
 * uploadFile instead uploads an attachment through a service built by ApiServiceFactory and run by
 * SimpleRequest, and returns the server's attachment GUID. getMediaType picks a media type from
 * the caller's Content-Type header or falls back to a default. Every result or error goes back
 * through the bridge Callback.
 */
package com.quaralia.ejs.api;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.net.CountingRequestBody;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.net.AttachUploadService;
import com.quaralia.ejs.view.EJSViewController;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 数据流类型操作接口
 */

public class StreamApi implements IBridgeImpl {
  
  public static String RegisterName = "stream";
  
  /**
   * 功能描述：发起fetch请求;
   * <p>在H5中，通过JS发起http/https请求;</p>
   * <p>目前请求方法静支持GET和POST两种方式</p>
   *
   * @param param  {
   *               "data" : { // required 请求参数
   *               url: "...", // required 请求URL
   *               method: "GET", // required 请求方式, 目前仅支持"GET"或"POST"
   *               headers: { // 业务自扩展，无格式限制，可选
   *               Accept-Language: "zh-CN",
   *               Accept: "text/plain"
   *               "Content-Type":"application/json"
   *               },
   *               body: "" // 业务自扩展，如POST需要提交数据时使用
   *               }
   *               }
   * @param callback {@link Callback}
   */
  public static void fetch(EJSViewController controller, WebView view,
                           JSONObject param, final Callback callback) {
    // optString yields "" for absent fields, so a missing method fails the check below; the match
    // is case-sensitive, so "get" is rejected.
    String url = param.optString("url");
    String method = param.optString("method");
    JSONObject header = param.optJSONObject("headers");
    String body = param.optString("body");
    if (!method.equals("GET") && !method.equals("POST")) {
      callback.applyFail("method必须是GET或者POST");
      return;
    }
    // OkHttp's Request.Builder.url throws on a value that is not a valid http/https URL, so the
    // url must be well formed.
    Request.Builder requestBuilder = new Request.Builder()
      .url(url);
    if (method.equals("GET")) {
      requestBuilder.get();
    }
    else {
      //设置请求体
      requestBuilder
        .post(RequestBody.create(getMediaType(header, ApiServiceFactory.FORM_MEDIA_TYPE),
          URLDecoder.decode(body)));
    }
    // The headers are added later in okhttpRequest, so a Content-Type given here shapes both the
    // body type and a header line.
    okhttpRequest(header, requestBuilder, callback);
    
  }
  
  /**
   * 描述：文件上传 <br>
   *
   * @param param    {
   *                 "data":
   *                 {
   *                   "url":"...",//url可以不传，不传则使用业务rest地址
   *                   "path":"Download/jcaa_basic_js.png",//文件路径
   *                   "clientGuid":"clientGuid",//plat应用的下载,有clientguid、clientInfo插入时必填，其它平台可以为空字符串 “”
   *                   "clientInfo":"clientInfo",
   *                   "clientTag":"clientTag",//非必填
   *                   "documentType":"",//文件后缀类型 非必填
   *                   "attachFileName":"jcaa_basic_js.png", //文件名称，和后缀名 必填
   *                 }
   *                 }
   * @param callback
   */
  public static void uploadFile(EJSViewController controller, final WebView view,
                                JSONObject param, final Callback callback) {
    String url = param.optString("url");
    String path = param.optString("path");
    String clientGuid = param.optString("clientGuid");
    String clientInfo = param.optString("clientInfo");
    String clientTag = param.optString("clientTag");
    String documentType = param.optString("documentType");
    String attachFileName = param.optString("attachFileName");
    
    File attach = new File(path);
    if (!attach.exists()) {
      callback.applyFail(controller.getPageControl().getContext().getString(R.string.file_not_found));
      return;
    }
    // A file name is required; with no documentType it must carry an extension, e.g. "report"
    // fails but "report.pdf" passes.
    if (!TextUtils.isEmpty(attachFileName)) {
      if (TextUtils.isEmpty(documentType) && !attachFileName.contains(".")) {
        callback.applyFail(view.getContext().getString(R.string.status_request_error));
        return;
      }
    }
    else {
      callback.applyFail(view.getContext().getString(R.string.status_request_error));
      return;
    }
    if (!attach.exists()) {
      callback.applyFail(view.getContext().getString(R.string.status_request_error));
      return;
    }
    if (TextUtils.isEmpty(url)) {
      // Without an explicit url the upload goes to the session's business REST address.
      url = UserSession.getInstance().getBusinessRestUrl();
    }
    
    //定义host地址
    url = url != null && !url.endsWith("/") ? url + "/" : url;
    AttachUploadService service = ApiServiceFactory.request(url, AttachUploadService.class);
    if (service == null) {
      callback.applyFail(view.getContext().getString(R.string.status_request_error));
      return;
    }
    RequestBody attachFileNamePart = ApiServiceFactory.createTextBody(attachFileName);
    // The detected MIME type is sent as its own text part, while the file bytes themselves go out
    // as octet-stream.
    String fileContent = FileUtil.getMimeType(attach);
    RequestBody attachContentTypePart = ApiServiceFactory.createTextBody(fileContent);
    RequestBody documentTypePart = ApiServiceFactory.createTextBody(documentType);
    // Absent optional fields are sent as empty text parts rather than omitted.
    RequestBody clientTagPart = ApiServiceFactory.createTextBody(clientTag == null ? "" : clientTag);
    RequestBody clientInfoPart = ApiServiceFactory.createTextBody(clientInfo == null ? "" : clientInfo);
    RequestBody clientGuidPart = ApiServiceFactory.createTextBody(clientGuid == null ? "" : clientGuid);
    RequestBody requestFile = CountingRequestBody.fromFile(ApiServiceFactory.OCTET_MEDIA_TYPE, attach);
    // The form field name is a fresh random UUID on each upload; the part's file name carries
    // attachFileName.
    MultipartBody.Part contentPart = MultipartBody.Part.createFormData(
      UUID.randomUUID().toString(), attachFileName, requestFile);
    retrofit2.Call<ResponseBody> responseCall = service.uploadAttach(
      attachFileNamePart,
      attachContentTypePart,
      documentTypePart,
      clientTagPart,
      clientInfoPart,
      clientGuidPart,
      contentPart);
    
    if (responseCall == null) {
      callback.applyFail(view.getContext().getString(R.string.status_request_error));
      return;
    }
    // SimpleRequest runs the prepared call and routes the outcome to the ResponseCallback below.
    new SimpleRequest(view.getContext(), responseCall, new ResponseCallback() {
      @Override
      public void onResponse(Object data) {
        // The response data is cast to a Gson JsonObject before its fields are read.
        JsonObject jsonObject = (JsonObject) data;
        handleResponse(jsonObject);
      }
      
      @Override
      public void onFailure(int errorCode, @Nullable String errorKey, @Nullable JsonObject data) {
        // errorKey may be null, and that null is passed on as the failure message.
        callback.applyFail(errorKey);
      }
      
      public void handleResponse(JsonObject resultJson) {
        Map<String, Object> resultMap = new HashMap<>();
        // Renames the server's "attachguid" to "attachGuid"; if it is absent the call still
        // succeeds with an empty map.
        if (resultJson != null && resultJson.has("attachguid")) {
          resultMap.put("attachGuid", resultJson.get("attachguid").getAsString());
        }
        callback.applySuccess(resultMap);
      }
    }).call();
  }
  
  /**
   * 上传文件，multipart
   *
   * @param param {
   *              "url" : 必填求url
   *              "headers" : 可选,请求header
   *              "file" : { // 表单请求需要文件类型的参数, 一般表单能单独一个, 必填
   *              "name" : "key"
   *              "path" : "sdcard/text.file"
   *              "mediaType" : "text/plain"
   *              "fileName": "filename.text"
   *              }
   *              "dataForm": { // 可选
   *              "key1" : "value1",
   *              "key2" : "value2",
   *              ...
   *              }
   *              }
   * @param callback
   */
  public static void uploadMultipartFile(EJSViewController controller, WebView view,
                                         JSONObject param, Callback callback) {
    
    String url = param.optString("url");
    JSONObject header = param.optJSONObject("headers");
    JSONObject file = param.optJSONObject("file");
    JSONObject dataForm = param.optJSONObject("dataForm");
    
    String name = file.optString("name");
    String path = file.optString("path");
    String mediaType = file.optString("mediaType");
    String fileName = file.optString("fileName");
    
    // An upload only starts when the given path points to an existing file.
    File attach = new File(path);
    if (!attach.exists()) {
      callback.applyFail("file path is not exist");
      return;
    }
    //string url, key, path, MIME type, file-name
    Request.Builder requestBuilder = new Request.Builder()
      .url(url);
    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
    // The multipart subtype comes from the caller's Content-Type header, e.g. "multipart/mixed",
    // and otherwise is multipart/form-data.
    multipartBuilder.setType(getMediaType(header, MultipartBody.FORM));
    // Field and file names are percent-encoded, e.g. "my file.txt" becomes "my%20file.txt"; if
    // mediaType cannot be parsed, MediaType.parse returns null and the file part has no content
    // type.
    multipartBuilder.addFormDataPart(Uri.encode(name), Uri.encode(fileName), RequestBody.create(MediaType.parse(mediaType), attach));
    if (dataForm != null) {
      Iterator iterator = dataForm.keys();
      while (iterator.hasNext()) {
        // Each dataForm entry becomes a plain text part, with its value turned into a string by
        // optString.
        String key = "" + iterator.next();
        String value = dataForm.optString(key);
        multipartBuilder.addFormDataPart(key, value);
      }
    }
    RequestBody requestBody = multipartBuilder.build();
    requestBuilder.post(requestBody);
    okhttpRequest(header, requestBuilder, callback);
  }
  
  
  private static void okhttpRequest(JSONObject header, Request.Builder requestBuilder,
                                    final Callback callback) {
    // Builds a fresh header set and then replaces every header already on the builder with it.
    Headers.Builder headBuilder = new Headers.Builder();
    if (header != null) {
      Iterator iterator = header.keys();
      while (iterator.hasNext()) {
        String key = "" + iterator.next();
        headBuilder.add(key, header.optString(key));
      }
    }
    requestBuilder.headers(headBuilder.build());
    final Request request = requestBuilder.build();
    // Each request uses a new client, so no connection pool or settings are shared between calls.
    OkHttpClient client = new OkHttpClient();
    // enqueue returns at once, and both callbacks below run on an OkHttp worker thread.
    client.newCall(request)
      .enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          // Network-level failures report the exception text.
          callback.applyFail(e.toString());
        }
        
        @Override
        public void onResponse(Call call, Response response)
          throws IOException {
          // Only 2xx responses count as success; the whole body is read into one string, and a
          // null body gives "".
          if (response.isSuccessful()) {
            Map<String, Object> resultMap = new HashMap<>();
            ResponseBody body = response.body();
            String bodyStr = body == null ? "" : body.string();
            resultMap.put("data", bodyStr);
            callback.applySuccess(resultMap);
          }
          else {
            // Non-2xx responses report the request's text form (method, URL and so on), not the
            // status code or body.
            callback.applyFail(request.toString());
          }
        }
      });
  }
  
  /**
   * Falls back to the default when there are no headers or Content-Type is absent, since optString
   * gives "" and MediaType.parse("") is null; {"Content-Type":"application/json"} yields
   * application/json.
   */
  private static MediaType getMediaType(JSONObject header, MediaType defaultMediaType) {
    if (header == null)
      return defaultMediaType;
    String contentType = header.optString("Content-Type");
    MediaType mediaType = MediaType.parse(contentType);
    if (mediaType == null)
      return defaultMediaType;
    else
      return mediaType;
    
  }
  
}
