/*
 * Sends images in one hand-built multipart/form-data POST run through ThreadTask. Each part is a
 * boundary line, its headers, a blank line, the body and a CRLF. The body ends with the boundary
 * followed by "--". The reply text is held in a field of the task object and passed to Lua in
 * onAfterUIRun.
 */
package com.lanveria.scmj.image;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanveria.util.GlobalUtils;
import com.lanveria.util.HttpUtil;
import com.lanveria.util.php.OnThreadTask;
import com.lanveria.util.php.ThreadTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：multipart/form-data POST 到 url，字段 api 为 apiJson，
 * photo 为 bitmap（png），image 为 imgPath 的文件；两者缺少的不发送。
 * 服务器的回复交给 key，失败时为 {}。
 */
public class UploadImage {

	private static final int CONNECT_TIMEOUT = 10 * 1000;// 连接超时
	private static final int READ_TIMEOUT = 30 * 1000;//读取超时
	/**
	 * Must not appear inside any part body; the header and every separator use this exact text.
	 */
	private static final String BOUNDARY = "----lanveriaUploadBoundary";

	public static void uploadPhoto(Activity activity, final Bitmap bitmap, final String imgPath,
			final String apiJson, final String url, final String key) {
		ThreadTask.start(activity, null, false, new OnThreadTask() {
			// Set in onThreadRun and read in onAfterUIRun; it stays null after any exception.
			private String response;

			@Override
			public void onThreadRun() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"api\"\r\n"
							+ "Content-Type: text/plain; charset=utf-8\r\n\r\n");
					// Written as UTF-8 bytes because writeBytes keeps only the low byte of each
					// char and would corrupt non-ASCII JSON.
					out.write(apiJson.getBytes("UTF-8"));
					out.writeBytes("\r\n");
					if (bitmap != null) {
						out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.png\"\r\n"
								+ "Content-Type: image/png\r\n\r\n");
						// PNG is lossless, so the quality value 100 is ignored.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.writeBytes("\r\n");
					}
					if (imgPath != null && new File(imgPath).exists()) {
						out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
								+ new File(imgPath).getName() + "\"\r\nContent-Type: image/png\r\n\r\n");
						InputStream in = new FileInputStream(imgPath);
						byte[] buffer = new byte[4096];
						int len;
						// Copies the file in 4 KB chunks instead of loading it whole.
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						in.close();
						out.writeBytes("\r\n");
					}
					out.writeBytes("--" + BOUNDARY + "--\r\n");
					out.close();
					// Any status other than 200 leaves response null, and the answer becomes {}.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						response = HttpUtil.convertStreamToString(conn.getInputStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			public void onAfterUIRun() {
				GlobalUtils.commonToCallLua(key, response == null ? "{}" : response);
			}

			@Override
			public void onUIBackPressed() {
			}
		});
	}
}
