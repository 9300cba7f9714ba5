/*
 * Wraps a Retrofit call that returns a raw ResponseBody and sends its outcome either to a plain
 * Retrofit callback or to a ResponseCallback that receives parsed data. On the parsed path,
 * dealResponseData reads the body or the error body, parses it as JSON and routes it by HTTP
 * status. A 200 goes to dealOK, which checks the status object and converts the custom field to
 * the type argument declared on the callback's class. A 403 can trigger one token refresh through
 * the plugin registry, followed by a retry on a cloned call. The builder setters must run before
 * call().
 */
package com.quaralia.core.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.JsonUtil;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础网络请求。<br/>
 * 可根据对应的请求接口中的返回参数选择请求类型 setResponseType()，默认自动解析返回类型。<br/>
 * 会自动判断需不需要进行token刷新重试。
 */
public class SimpleRequest {
	/**
	 * 原始返回
	 */
	public static final int RESPONSE_ORIGINAL = 0;
	/**
	 * 接口文档自定义的返回内容(custom字段)
	 */
	public static final int RESPONSE_CUSTOM = 1;

	/**
	 * 是否需要打印请求日志
	 */
	public static boolean NEED_LOG;

	/**
	 * Replaced by a clone on retry, because a Retrofit call can be enqueued only once.
	 */
	private Call<ResponseBody> call;
	/**
	 * RESPONSE_ORIGINAL only matters for callbacks whose type argument is absent or a Gson JSON
	 * type; those callbacks then get the whole JSON object instead of the custom field.
	 */
	private int responseType = RESPONSE_CUSTOM;
	/**
	 * Cleared after the first refresh, so a second 403 is reported instead of starting another
	 * refresh.
	 */
	private boolean isAutoRefreshToken = true;
	private Callback<ResponseBody> okHttpCallback;
	private ResponseCallback simpleCallBack;
	/**
	 * 列表实体类型。泛型中取不到List的元素类型时使用。
	 */
	private Type listModelType = null;

	/**
	 * okHttp传统回调
	 */
	@Deprecated
	public SimpleRequest(Context context, Call<ResponseBody> call) {
		this.call = call;
	}

	/**
	 * okHttp传统回调
	 */
	@Deprecated
	public SimpleRequest(Context context, Call<ResponseBody> call,
			Callback<ResponseBody> callback) {
		this.call = call;
		okHttpCallback = callback;
	}

	/**
	 * 经过解析的标准回调
	 */
	@Deprecated
	public SimpleRequest(Context context, Call<ResponseBody> call,
			ResponseCallback callBack) {
		this.call = call;
		simpleCallBack = callBack;
	}

	/**
	 * okHttp传统回调
	 */
	public SimpleRequest(Call<ResponseBody> call) {
		this.call = call;
	}

	/**
	 * okHttp传统回调
	 */
	public SimpleRequest(Call<ResponseBody> call,
			Callback<ResponseBody> callback) {
		this.call = call;
		okHttpCallback = callback;
	}

	/**
	 * 经过解析的标准回调
	 */
	public SimpleRequest(Call<ResponseBody> call, ResponseCallback callBack) {
		this.call = call;
		simpleCallBack = callBack;
	}

	/**
	 * 设置返回数据类型。默认解析返回类型。
	 * @param type SimpleRequest.RESPONSE_ORIGINAL or SimpleRequest.RESPONSE_CUSTOM
	 */
	public SimpleRequest setResponseType(int type) {
		responseType = type;
		return this;
	}

	/**
	 * 设置是否允许403自动token刷新重试。
	 */
	public SimpleRequest setAutoRefreshToken(boolean autoRefresh) {
		isAutoRefreshToken = autoRefresh;
		return this;
	}

	/**
	 * 调用请求
	 */
	public void call() {
		if (call != null) {
			// An executed call cannot be enqueued again. The request is dropped, logged only when
			// NEED_LOG is set, and no callback fires.
			if (call.isExecuted()) {
				if (NEED_LOG) {
					Log.e(SimpleRequest.class.getSimpleName(), "该接口实例已请求过，请新建实例或者调用call.clone()进行复制请求。");
				}
				return;
			}

			if (okHttpCallback != null) {
				call.enqueue(okHttpCallback);
			} else {
				enqueueSimpleCallback();
			}
		} else {
			// A null call is reported at once: code -1 to the parsed callback, or a null call and
			// a null throwable to the Retrofit callback.
			if (simpleCallBack != null) {
				simpleCallBack.onFailure(-1, "非法的请求地址或参数", null);
			} else if (okHttpCallback != null) {
				okHttpCallback.onFailure(null, null);
			}
		}
	}

	private void enqueueSimpleCallback() {
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(@NonNull Call<ResponseBody> arg0, @NonNull Response<ResponseBody> response) {
				dealResponseData(response);
			}

			@Override
			public void onFailure(@NonNull Call<ResponseBody> arg0, @NonNull Throwable arg1) {
				// Cancelled calls produce no callback. Other transport failures are reported with
				// code 0 and no message.
				if (!arg0.isCanceled() && simpleCallBack != null) {
					simpleCallBack.onFailure(0, null, null);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void dealResponseData(Response<ResponseBody> response) {
		if (simpleCallBack == null) {// 未设置解析回调
			return;
		}

		// 返回结果
		ResponseBody body = response.body();
		String data = null;
		// The HTTP code is kept apart from the text, because error responses carry their text in
		// errorBody(), which is read the same way.
		int retCode = response.code();
		if (body != null) {
			try {
				data = body.string();
				body.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (response.errorBody() != null) {// 出现错误时body()是null；
			body = response.errorBody();
			try {
				data = body.string();
				body.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 处理数据为空时返回
		if (TextUtils.isEmpty(data)) {
			// An empty or unreadable body fails with the HTTP code alone, even when that code is
			// 200.
			simpleCallBack.onFailure(retCode, null, null);
			return;
		}

		JsonObject allData;
		try {
			allData = new JsonParser().parse(data).getAsJsonObject();
		} catch (Exception e) {
			// 处理非Json类型返回，有可能是前端错误http。
			e.printStackTrace();
			// Non-JSON text becomes an object with no fields, so later steps see missing fields
			// rather than a parse error.
			allData = new JsonObject();
		}

		if (200 == retCode) {
			try {
				// Any exception from dealOK, such as a missing status field or a failed Gson
				// conversion, becomes a 200 failure that carries the raw JSON.
				dealOK(allData);
			} catch (Exception e) {
				e.printStackTrace();
				simpleCallBack.onFailure(200, "服务器响应数据格式错误或者数据解析失败", allData);
			}
		} else {
			if (isAutoRefreshToken && retCode == 403) {// 如果token过期，请求刷新token并重试。
				dealTokenExpire(response);
			} else {
				// Other non-200 codes, and a 403 once refresh is off, report whatever text
				// JsonUtil.getErrorMessage extracts from the body.
				String errorMsg = JsonUtil.getErrorMessage(allData);
				simpleCallBack.onFailure(retCode, errorMsg, allData);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void dealOK(JsonObject allData) throws Exception {
		// 获取泛型
		Type type = getGenericity();
		String genericClassName = getClassNameFromType(type);

		boolean isParseCustom = isParseCustom(genericClassName);
		// Untyped or JSON-typed callbacks in RESPONSE_ORIGINAL mode get the whole object, with no
		// status check.
		if (!isParseCustom && responseType != RESPONSE_CUSTOM) {
			simpleCallBack.onResponse(allData);
			return;
		}

		// 解析status字段
		JsonObject status = allData.get("status").getAsJsonObject();
		// A body without status or status.code throws here and ends up on the 200 parse-failure
		// path.
		int statusCode = status.get("code").getAsInt();
		String statusText = "";
		if (status.has("text")) {
			statusText = status.get("text").getAsString();
		}
		// Status codes 1 and 200 both count as success. Any other code, e.g. 0, fails with HTTP
		// code 200 and the status text, which is empty when absent.
		if (statusCode != 1 && statusCode != 200) {
			simpleCallBack.onFailure(200, statusText, allData);
			return;
		}
		JsonElement customRaw = allData.get("custom");

		// 未指定解析类型时直接回调custom字段
		if (!isParseCustom && responseType == RESPONSE_CUSTOM) {
			simpleCallBack.onResponse(customRaw);
		} else {
			// 解析custom字段
			// 如果是列表类型
			if (genericClassName.startsWith(List.class.getName())) {
				String modelName = null;
				// Parameterized names print as java.util.List<com.example.Bean>, so the text
				// between the angle brackets is the element class. A raw List leaves modelName
				// null.
				if (genericClassName.contains("<") && genericClassName.contains(">")) {
					modelName = ParseUtil.substringBetween(genericClassName, "<", ">");
				}
				// 先定位到列表
				JsonArray array = null;
				// 先尝试直接解析成数组
				if (customRaw.isJsonArray()) {
					// The array is looked up in this order: custom itself, then its infolist
					// field, then the first array-valued field in key order. If none is found, the
					// result is an empty list.
					array = customRaw.getAsJsonArray();
				} else if (customRaw.getAsJsonObject().has("infolist")) {
					array = customRaw.getAsJsonObject().get("infolist").getAsJsonArray();
				} else {
					// 查找数组
					if (customRaw.isJsonObject()) {
						JsonObject customObj = customRaw.getAsJsonObject();
						Set<String> keys = customObj.keySet();
						String[] keyArr = new String[keys.size()];
						keys.toArray(keyArr);
						for (String key : keyArr) {
							if (customObj.get(key).isJsonArray()) {
								array = customObj.get(key).getAsJsonArray();
								break;
							}
						}
					}
				}
				if (array == null)
					array = new JsonArray();
				// 实例化
				List resultRaw;
				if (TextUtils.isEmpty(modelName))// 不是泛型List
				{
					// A raw List needs the element type from setListType; without it, this
					// exception becomes a 200 parse failure.
					if (listModelType == null) {
						throw new Exception("未定义实体类。请先调用setListType(), 或者设置泛型，例如List<Bean>。");
					}
					resultRaw = new Gson().fromJson(array, listModelType);
				} else {
					resultRaw = JsonUtil.toList(array, Class.forName(modelName));
				}

				simpleCallBack.onResponse(resultRaw);
			} else if (!TextUtils.isEmpty(genericClassName)) {
				// 实例化,or Map
				Object result = new Gson().fromJson(customRaw, Class.forName(genericClassName));
				simpleCallBack.onResponse(result);
			} else {
				// 回调整个Json，
				simpleCallBack.onResponse(allData);
			}
		}
	}

	/**
	 * 刷新token并重试当前请求
	 */
	@SuppressWarnings("unchecked")
	private void dealTokenExpire(Response<ResponseBody> response) {
		// The refresh only runs when the failed request carried a non-empty Authorization header
		// equal to the current one. Otherwise the 403 is reported with no message.
		if (!checkToken(response)) {
			simpleCallBack.onFailure(403, null, null);
			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("method", "refreshToken");
		params.put("isforce", "1");
		// The refresh goes through the registry path sso.provider.serverOperation with method
		// refreshToken and isforce 1. The result object is not inspected before the retry.
		PluginRegistry.getInstance().invokeByPath(AppContext.getContext(), "sso.provider.serverOperation", params, new ResponseCallback() {
			@Override
			public void onResponse(Object obj) {
				refreshAndRetry((JsonObject) obj);
			}

			@SuppressWarnings("RedundantCast")
			@Override
			public void onFailure(int code, @Nullable String msg, @Nullable JsonObject allData) {
				String toastMsg = msg;
				if (code == 403 || code == 401) {//隐藏无权限提示
					toastMsg = null;
				}
				simpleCallBack.onFailure(code, toastMsg, allData);
			}
		});
	}

	/**
	 * 使用当前的请求头进行token刷新重试。
	 */
	private void refreshAndRetry(JsonObject obj) {
		//重新复制当前的请求
		call = call.clone();
		//标记已经重试过，防止死循环。
		isAutoRefreshToken = false;
		//开启请求
		call();
	}

	/**
	 * 检查请求的token和现在的token是否一致。
	 */
	private boolean checkToken(Response<ResponseBody> response) {
		Request request = response.raw().request();
		String header = request.header("Authorization");

		// Returns false when the header is missing or empty, and also when it differs from
		// ApiServiceFactory's current header.
		return !TextUtils.isEmpty(header)
				&& TextUtils.equals(ApiServiceFactory.getAuthHeader(), header);
	}

	private boolean isParseCustom(String className) {
		// True only for a named type other than JsonElement, JsonObject or JsonArray; those three
		// mean the caller takes raw JSON.
		return !TextUtils.isEmpty(className)
				&& !TextUtils.equals(className, JsonElement.class.getName())
				&& !TextUtils.equals(className, JsonObject.class.getName())
				&& !TextUtils.equals(className, JsonArray.class.getName());
	}

	/**
	 * 获取ResponseCallback<T>泛型T。
	 */
	private Type getGenericity() {
		// 获取泛型
		Type genericInterface[] = simpleCallBack.getClass()
				.getGenericInterfaces();
		// 获取第一个泛型接口
		if (genericInterface == null || genericInterface.length == 0)
			return null;
		// Only the first interface the callback's own class implements is read. A callback whose
		// class extends another class that implements ResponseCallback therefore yields null here.
		Type type = genericInterface[0];
		// 获取范型中的类型
		if (type instanceof ParameterizedType) {
			Type actualTypeArgument[] = ((ParameterizedType) type)
					.getActualTypeArguments();
			if ((actualTypeArgument != null)
					&& (actualTypeArgument.length != 0)) {
				return actualTypeArgument[0];
			}

			return null;
		}

		return null;
	}

	/**
	 * 将Type类型转化为class.name。例如name ==> java.lang.String
	 */
	private String getClassNameFromType(Type type) {
		String result = "";
		if (type != null) {
			// Class.toString gives forms such as "class java.lang.String", so the part after the
			// space is taken. Parameterized types print without that prefix and are kept whole.
			result = type.toString();
			if (result.contains(" ")) {
				result = result.split(" ")[1];
			}
		}
		return result;
	}

	/**
	 * 直接新建List<T>, 且T不是基础类型时必须调用。用于解析此处的List<T>泛型。
	 */
	public SimpleRequest setListType(Type listType) {
		// Only used when the callback's type argument is a raw List; pass a full list type, e.g.
		// new TypeToken<List<Bean>>(){}.getType().
		listModelType = listType;
		return this;
	}

}
