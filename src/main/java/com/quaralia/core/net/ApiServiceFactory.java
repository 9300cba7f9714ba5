/*
 * Builds Retrofit service proxies over OkHttp clients that share fixed timeouts, a small
 * connection pool, TLS settings from SslHelper and one request-rewriting interceptor. request and
 * requestWithoutAuth choose a SecurityParam (the session's or a given one) and whether to send a
 * bearer token; buildClient assembles the client and requestWithClient wraps it in Retrofit. On
 * each outgoing call the interceptor reads the current access token and, when the policy is
 * enabled, encrypts the "params" form field. Every call builds a fresh client and Retrofit
 * instance, and nothing is cached between calls.
 */
package com.quaralia.core.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.core.util.security.SecurityUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

/**
 * 网络请求封装
 *
 */
public class ApiServiceFactory {

    public static final MediaType TEXT_MEDIA_TYPE = MediaType
            .parse("text/plain");
    /**
     * 八位字节流。即字节流。不知道文件类型或类型未知的二进制数据，应该使用该类型。
     */
    public final static MediaType OCTET_MEDIA_TYPE = MediaType
            .parse("application/octet-stream");
    /**
     * json文件
     */
    public final static MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json");
    /**
     * 普通表格
     */
    public final static MediaType FORM_MEDIA_TYPE = MediaType
            .parse("application/x-www-form-urlencoded");

    /**
     * 请求接口，使用全局安全策略
     * @param baseUrl 接口url
     * @param serviceClass 请求服务的接口类型
     * @param <T> 服务接口泛型
     * @return 服务接口实例
     */
    public static <T> T request(String baseUrl, Class serviceClass) {
        // Reads the session's security policy at call time and builds a client that sends the
        // Authorization header.
        return requestWithClient(baseUrl, serviceClass, createClient(UserSession.getInstance().getSecurityParam()));
    }

    /**
     * 请求接口，使用指定安全策略
     * @param baseUrl 接口url
     * @param serviceClass 请求服务的接口类型
     * @param securityParam 指定安全策略
     * @param <T> 服务接口泛型
     * @return 服务接口实例
     */
    public static <T> T request(String baseUrl, Class serviceClass, SecurityParam securityParam) {
        return requestWithClient(baseUrl, serviceClass, createClient(securityParam));
    }

    public static <T> T requestWithoutAuth(String baseUrl, Class serviceClass) {
        // Uses the same security policy as request, but the builder comes from withAuth false, so
        // no Authorization header is added.
        return requestWithClient(baseUrl, serviceClass, createClientBuilder(UserSession.getInstance().getSecurityParam()).build());
    }

    /**
     * 请求接口，使用指定okhttp Client实例
     * @param baseUrl 接口url
     * @param serviceClass 请求服务的接口类型
     * @param okHttpClient okHttp 实例
     * @param <T> 服务接口泛型
     * @return 服务接口实例
     */
    public static <T> T requestWithClient(String baseUrl, Class serviceClass, OkHttpClient okHttpClient) {
        try {
            // Returns null instead of throwing for an empty base URL or a missing class or client,
            // so callers must check the result for null.
            if (TextUtils.isEmpty(baseUrl) || serviceClass == null || okHttpClient == null) {
                return null;
            }
            // Retrofit rejects a base URL that does not end in "/"; that exception is caught below
            // and also yields null.
            return (T) new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient).build().create(serviceClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成文本媒体类型request body
     * @param text 文本内容
     * @return Request Body
     */
    public static RequestBody createTextBody(String text) {
        return createRequestBody(TEXT_MEDIA_TYPE, text);
    }

    /**
     * 生成request body
     * @param mediaType 媒体类型
     * @param text 文本内容
     * @return Request Body
     */
    public static RequestBody createRequestBody(MediaType mediaType, String text) {
        return RequestBody.create(mediaType, text);
    }

    /**
     * @return apigateway 网关方式所需要的 token
     */
    public static String getAuthHeader() {
        // getUserToken never returns null, and optString gives "" when access_token is absent, so
        // the header is then just "Bearer ".
        return "Bearer " + UserSession.getInstance().getUserToken().optString("access_token");
    }

    private static OkHttpClient createClient(final SecurityParam securityParam) {
        // With withAuth true, every request from this client gets the Authorization header.
        return buildClient(securityParam, true).build();
    }

    private static OkHttpClient.Builder createClientBuilder(final SecurityParam securityParam) {
        return buildClient(securityParam, false);
    }

    /**
     *  请求client创建
     */
    private static OkHttpClient.Builder buildClient(final SecurityParam securityParam, final boolean withAuth) {
        // 定制OkHttp
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
                .sslSocketFactory(SslHelper.getSslSocketFactory(), SslHelper.getTrustManager())
                .hostnameVerifier(SslHelper.getHostnameVerifier());

        // Logging is added before the rewriting interceptor below, and application interceptors
        // run in the order they are added. The log therefore shows each request before the
        // Authorization header and the encrypted params are applied.
        if (SimpleRequest.NEED_LOG) {
            // log用拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // 打印日志
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            okHttpClientBuilder.addInterceptor(loggingInterceptor);
        }

        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder newBuilder = request.newBuilder();
                // withAuth is captured from buildClient, but the token is read on each request, so
                // a token changed after the client was built is still used.
                if (withAuth) {
                    // 添加认证头
                    newBuilder.header("Authorization", getAuthHeader());
                }
                // With a null or disabled policy, the request is forwarded unchanged apart from
                // the optional header.
                if (securityParam != null && securityParam.isSecurityEnable()) {
                    // Only form-encoded bodies are rewritten; JSON, multipart and bodyless
                    // requests pass through unencrypted.
                    if ((request.body() instanceof FormBody)) {
                        FormBody mBody = (FormBody) request.body();
                        // 重新生成表单body，参数做加密处理
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        // Fields are copied in their original order. value(i) gives the decoded
                        // "params" text, which is encrypted and then re-encoded by add, while
                        // every other field keeps its already-encoded name and value through
                        // addEncoded.
                        for (int i = 0; i < mBody.size(); i++) {
                            if (TextUtils.equals(mBody.name(i), "params")) { //参数
                                String param = mBody.value(i);
                                formBuilder.add("params", SecurityUtil.encrypt(param, securityParam));
                            } else {
                                formBuilder.addEncoded(mBody.encodedName(i), mBody.encodedValue(i));
                            }
                        }
                        // Keeps the original HTTP method and replaces only the body; the header
                        // set above still applies.
                        newBuilder.method(request.method(), formBuilder.build());
                    }
                }
                return chain.proceed(newBuilder.build());
            }
        });
        // The builder is returned unbuilt so callers can still change it. As configured, connects
        // time out after 20 s and reads after 30 s, and the pool keeps at most 5 idle connections,
        // each closed after 1 second idle.
        return okHttpClientBuilder;
    }

}
