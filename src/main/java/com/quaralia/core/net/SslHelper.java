/*
 * Supplies HTTPS components built on the platform defaults. The system X509 trust manager is
 * looked up once in a static field, wrapped in a fresh TLS SSLContext on each request, and paired
 * with the default hostname verifier.
 */
package com.quaralia.core.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * https请求：使用系统默认的证书与主机名校验
 */
public class SslHelper {

    /**
     * Initialised when the class loads; if no default trust manager exists, the exception there
     * makes the class unusable.
     */
    private static final X509TrustManager TRUST_MANAGER = defaultTrustManager();

    public static X509TrustManager getTrustManager() {
        return TRUST_MANAGER;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            // Returns the first X509 manager found; other trust manager types are skipped.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is presented.
            context.init(null, new TrustManager[]{TRUST_MANAGER}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
