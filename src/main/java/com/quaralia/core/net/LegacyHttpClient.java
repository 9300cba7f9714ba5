/*
 * Performs a blocking GET with the Apache HttpClient and returns the whole body as a string. It
 * returns null when the status is not 200, when there is no entity, or when any exception is
 * thrown. A new client with 20-second connect and socket timeouts is created per call.
 */
package com.quaralia.core.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 基于已过时的HttpClient的GET请求。
 */
@Deprecated
public class LegacyHttpClient {
	public static String fetchString(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				"http.connection.timeout", 20 * 1000);
		client.getParams().setParameter("http.socket.timeout",
				20 * 1000);
		HttpGet get = new HttpGet(url);

		String result = null;
		try {
			HttpResponse response = client.execute(get);

			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() == 200
					&& entity != null) {
				InputStream is = entity.getContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buf = new byte[1024];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; a return of 0 copies
				// nothing and reads again.
				while ((len = is.read(buf)) >= 0) {
					baos.write(buf, 0, len);
				}

				byte[] byteArray = baos.toByteArray();

				baos.close();
				is.close();
				// The bytes are decoded with the platform default charset, not with any charset
				// the response declares.
				result = new String(byteArray);
			}

		} catch (Exception e) {

			// Every exception, timeouts included, is printed and swallowed, so result stays null.
			e.printStackTrace();
		}

		return result;
	}

}
