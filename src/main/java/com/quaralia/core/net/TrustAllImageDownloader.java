/*
 * Fetches image bytes for the image loader over plain HTTP or HTTPS, with HTTPS connections built
 * on a socket factory from a trust manager that accepts any certificate chain. Every HTTPS request
 * first rebuilds that factory into a shared static field, then opens the connection with it.
 */
package com.quaralia.core.net;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 用于ImageLoader的Https证书全信任下载器
 */
public class TrustAllImageDownloader extends BaseImageDownloader {
	public static final String LOG_TAG = "com.quaralia.core.net.a";

	/**
	 * Shared by all instances and replaced on each HTTPS request; null until the first successful
	 * build.
	 */
	private static SSLSocketFactory sTrustAllFactory;

	public TrustAllImageDownloader(Context context) {
		// Defaults are 5000 ms to connect and 20000 ms to read.
		this(context, 5000, 20000);
	}

	public TrustAllImageDownloader(Context context, int connectTimeout,
			int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri,
			Object extra) throws IOException {
		try {
			URL url = new URL(imageUri);
			HttpURLConnection conn;
			if (Scheme.ofUri(imageUri) == Scheme.HTTPS) {
				trustAllHosts();
				HttpsURLConnection httpsConn = (HttpsURLConnection) url
						.openConnection();
				// If building the factory failed on every call so far, the connection keeps its
				// default socket factory.
				if (sTrustAllFactory != null) {
					httpsConn.setSSLSocketFactory(sTrustAllFactory);
				}
				httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				// The connection is opened here, before the timeouts below are set, so the connect
				// timeout only affects plain HTTP while the read timeout applies to both.
				httpsConn.connect();
				conn = httpsConn;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			return new com.nostra13.universalimageloader.core.assist.FlushedInputStream(new BufferedInputStream(
					conn.getInputStream()));
		} catch (MalformedURLException e) {
		}
		// A malformed URI yields null rather than an exception; other IOExceptions propagate to
		// the caller.
		return null;
	}

	private static void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		final TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkClientTrusted(
					X509Certificate[] chain, String authType)
					throws CertificateException {
			}

			public void checkServerTrusted(
					X509Certificate[] chain, String authType)
					throws CertificateException {
			}
		}};

		// Install the all-trusting trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			sTrustAllFactory = sc.getSocketFactory();
		} catch (Exception e) {
			// On failure the shared factory keeps whatever value it had before.
			e.printStackTrace();
		}
	}
}
