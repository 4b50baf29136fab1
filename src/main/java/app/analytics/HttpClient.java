/*
 * Holds one lazily created OkHttpClient shared through getInstance, and wraps it in helpers that
 * build GET, ranged GET, form POST and JSON POST requests. Every helper except getAsync funnels
 * into execute, which blocks the calling thread. getAsync goes through enqueueRequest and reports
 * on the callback instead. Each returned Response is still open, so the caller has to close it.
 */
package app.analytics;

import com.jaldevex.install.data.KeyValue;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
	public static HttpClient instance;
	public OkHttpClient client;

	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops two racing
	 * threads from each building a client.
	 */
	public static HttpClient getInstance() {
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}

	public HttpClient() {
		Dispatcher dispatcher = new Dispatcher();
		// Dispatcher limits govern only enqueued calls, so this cap of 24 per host affects
		// getAsync and enqueueRequest, not the blocking helpers.
		dispatcher.setMaxRequestsPerHost(24);
		client = new OkHttpClient.Builder()
			.dispatcher(dispatcher)
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.build();
	}

	public final void enqueueRequest(Request request, Callback callback) {
		client.newCall(request).enqueue(callback);
	}

	public Response execute(Request request) throws IOException {
		return client.newCall(request).execute();
	}

	public Response downloadRange(String url, long position, long blockSize) throws IOException {
		// The header reads bytes=position-blockSize, so a server takes the third argument as the
		// last byte offset, inclusive; position 0 with blockSize 1023 asks for the first 1024
		// bytes.
		Request request = new Request.Builder()
				.header("RANGE", "bytes=" + position + "-" + blockSize)
				.url(url)
				.build();
		return execute(request);
	}

	public Response get(String url) throws IOException {
		Request request = new Request.Builder().url(url).get().build();
		return execute(request);
	}

	public void getAsync(String url, Callback callback) {
		Request request = new Request.Builder().url(url).get().build();
		enqueueRequest(request, callback);
	}

	public Response postForm(String url, Map<String, String> map) throws IOException {
		FormBody.Builder bodyBuilder = new FormBody.Builder();
		Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			bodyBuilder.add(entry.getKey(), entry.getValue());
		}
		Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
		return execute(request);
	}

	public Response postJson(String url, String body, KeyValue... header) throws IOException {
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
		Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        // addHeader appends rather than replaces, so a key passed twice sends both values.
        for (KeyValue keyValue : header) {
            builder.addHeader(keyValue.getKey(), keyValue.getValue());
        }
		Request request = builder.build();
		return execute(request);
	}

}
