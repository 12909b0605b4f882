/*
 * Blocking HTTP helpers built on the Apache client. post sends form parameters through one shared
 * client that is created lazily and kept until shutdown. downloadImage uses its own default client
 * on each call. Every failure, whether a non-200 status or any exception, is logged and returns
 * null instead of throwing.
 */
package com.doodlemobile.gamecenter.network;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpClientHelper {

	/**
	 * Built on the first post and reused by later ones. shutdown releases it, and the next post
	 * builds a new one.
	 */
	private static HttpClient sharedClient = null;

	private static String executePost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			// post always passes a list, so a call with no parameters still sends an empty form
			// body.
			if (params != null) {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						params, "UTF-8");
				post.setEntity(formEntity);
			}
			if (sharedClient == null) {
				BasicHttpParams parameters = new BasicHttpParams();
				// Waits up to 1000 ms for a pooled connection and 5000 ms to connect. A socket
				// timeout of 0 means a read waits without limit.
				ConnManagerParams.setTimeout(parameters, 1000);
				HttpConnectionParams.setConnectionTimeout(parameters, 5000);
				HttpConnectionParams.setSoTimeout(parameters, 0);
				HttpProtocolParams.setContentCharset(parameters, "UTF-8");

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));

				// The thread-safe manager lets several threads share the one client's connection
				// pool.
				ClientConnectionManager manager = new ThreadSafeClientConnManager(
						parameters, registry);

				sharedClient = new DefaultHttpClient(manager, parameters);
			}

			HttpResponse response = sharedClient.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity());
			} else {
				// Aborting releases the connection held by the unread response, which keeps the
				// pool from running out.
				post.abort();
				Log.w("Http Request", "Response error:" + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Http Request", "Connection failed:" + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The varargs are wrapped in a list, and the call returns the body text of a 200 response or
	 * null.
	 */
	public static String post(String url, NameValuePair... parameters) {
		List<NameValuePair> params = Arrays.asList(parameters);
		return executePost(url, params);
	}

	public static void shutdown() {
		if (sharedClient != null) {
			ClientConnectionManager manager = sharedClient
					.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
			// Clearing the field after shutting the manager down makes the next post build a fresh
			// client instead of reusing a closed one.
			sharedClient = null;
		}
	}

	public static byte[] downloadImage(String url) {
		try {
			Log.i("downloadImage:start", url);
			HttpGet get = new HttpGet(url);
			// A new client with default settings on each call. It does not share the pool or the
			// timeouts set up for post.
			HttpClient client = new DefaultHttpClient();
			Log.i("downloadImage:excute get request", url);
			HttpResponse response = client.execute(get);
			Log.i("downloadImage:wait response", url);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.i("downloadImage:get bytes", url);
				// The whole body is read into memory and returned. A non-200 response or any
				// failure yields null.
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				Log.i("downloadImage:got bytes", url);
				return bytes;
			} else {
				get.abort();
				Log.w("Http Download Image",
						"getImageFromNet(url) failed... url = " + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Http Download Image", "Connection failed:" + url);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
