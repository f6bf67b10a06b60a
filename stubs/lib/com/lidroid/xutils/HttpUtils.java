/*
 * Stand-in for the xUtils HTTP library (com.lidroid.xutils), which no registry serves: only the members the app
 * calls. send() hands the request to Apache HttpClient on a worker thread, through the device's HTTP proxy
 * setting (http.proxyHost/http.proxyPort) as the app's other client does, and answers on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * Returns nothing and never calls the callback's onStart, whereas the send in xUtils returns a
	 * handler and calls onStart first.
	 */
	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpException error = null;
				String body = null;
				ResponseInfo<String> answer = null;
				RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout);
				String proxyHost = System.getProperty("http.proxyHost");
				if (proxyHost != null && proxyHost.length() > 0) {
					config.setProxy(new HttpHost(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
				}
				// Every request goes out as a POST whatever method is passed, whereas xUtils sends
				// it with the given method.
				HttpPost post = new HttpPost(url);
				if (params != null && params.getEntity() != null) {
					post.setEntity(params.getEntity());
				}
				try {
					// plain HTTP only: the app's URLs are all http
					Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
					// With only http registered, an https URL throws here and reaches onFailure
					// with status 0, whereas xUtils itself also handles https.
					CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(schemes))
							.setDefaultRequestConfig(config.build()).build();
					CloseableHttpResponse response = client.execute(post);
					int status = response.getStatusLine().getStatusCode();
					body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					answer = new ResponseInfo<String>(status, response.getAllHeaders(), body);
					response.close();
					client.close();
					if (status >= 300) {
						error = new HttpException(status, response.getStatusLine().getReasonPhrase(), null);
					}
				} catch (Exception e) {
					error = new HttpException(0, e.getMessage(), e);
				}
				final ResponseInfo<String> info = answer;
				final HttpException failure = error;
				final String text = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(info);
						} else {
							callBack.onFailure(failure, text == null ? failure.getMessage() : text);
						}
					}
				});
			}
		}).start();
	}
}
