/*
 * Talks to the comment endpoint named by a string resource: fetchComments GETs a page of past
 * submissions, and submit POSTs one CommentModel as JSON. Each call runs its blocking request on a
 * new thread and delivers exactly one callback on the main thread, success or failure. Both calls
 * share request, which performs the HTTP exchange and returns the body as text.
 */
package com.lanveria.customer.service.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanveria.customer.service.comments.CommentsLoadCallback;
import com.lanveria.customer.service.comments.SubmitCallback;
import com.lanveria.customer.service.model.CommentModel;
import com.lanveria.customer.service.model.CommentResponse;
import com.lanveria.scmj.R;
import com.lanveria.util.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服意见接口：GET 取已提交的意见和回复，POST 提交一条意见（地址为 lanveria_kefu_comment_url）
 */
public class CommentService {
	private final String url;
	/**
	 * Bound to the main looper, so fetch callbacks run on the UI thread even though the work runs
	 * on a background thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CommentService(Context context) {
		url = context.getString(R.string.lanveria_kefu_comment_url);
	}

	public void fetchComments(final int start, final int count, final CommentsLoadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// For example, start 20 and count 10 requests url?start=20&count=10. The body
					// must be a JSON array of objects; otherwise parsing throws and the failure
					// path runs.
					JSONArray array = new JSONArray(request(url + "?start=" + start + "&count=" + count, null));
					final List<CommentResponse> list = new ArrayList<CommentResponse>();
					for (int i = 0; i < array.length(); i++) {
						list.add(new CommentResponse(array.getJSONObject(i)));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(list);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e.toString());
						}
					});
				}
			}
		}).start();
	}

	public void submit(final CommentModel model, final SubmitCallback callback, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					JSONObject result = new JSONObject(request(url, model.toString()));
					// The server signals success with ret equal to 1. Any other value, including a
					// missing ret read as 0, fails with the server's msg, which may be empty.
					if (result.optInt("ret") != 1) {
						error = result.optString("msg");
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final String msg = error;
				// Delivered through the activity rather than the handler; either way the callback
				// runs on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (msg == null) {
							callback.onSuccess();
						} else {
							callback.onFailure(msg);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * body为null时GET，否则POST json
	 */
	private static String request(String address, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			return HttpUtil.convertStreamToString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
