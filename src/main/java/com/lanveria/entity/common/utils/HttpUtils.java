/*
 * Streams a URL into a file on the calling thread, creating parent folders first, and reports
 * progress through an optional Handler. Any failure is swallowed after the partial file is
 * deleted.
 */
package com.lanveria.entity.common.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 10 * 1000;// 连接超时
	private static final int READ_TIMEOUT = 30 * 1000;//读取超时
	/**
	 * 下载中的消息，arg1 为已下载的字节数
	 */
	public static final int DOWNLOADING = 1;

	/**
	 * 阻塞下载 url 到 path：每多下载一个百分点向 handler 发一次 DOWNLOADING。
	 * 失败时删除不完整的文件，是否完成由调用方检查文件。
	 */
	public static void downloadFile(String path, String url, Handler handler) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode() + " " + url);
			}
			// getContentLength is -1 when the server sends no length; total is then not positive,
			// and no progress messages are sent.
			long total = conn.getContentLength();
			long size = 0;
			long percent = 0;
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					size += len;
					// Sends a message only when the whole percentage rises, so there are at most
					// about 100 messages. For total 1000000 with full 4096-byte reads, 4096 and
					// 8192 give 0, and the first message comes at 12288 bytes.
					if (handler != null && total > 0 && size * 100 / total > percent) {
						percent = size * 100 / total;
						handler.obtainMessage(DOWNLOADING, (int) size, 0).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
