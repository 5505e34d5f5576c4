/*
 * Provides static HTTP helpers: a file download and an image download that each run on a worker
 * thread through ThreadTask, a content-length probe, a form POST that returns the response body,
 * and a setter for the default HTTPS hostname verifier. The downloads and the probe all open
 * connections through getUrlConnection, which applies the timeouts and asks for uncompressed
 * bodies. Each download checks free storage against the reported length before reading. It then
 * reports to its ICallback from onAfterUIRun, using state that onThreadRun left in the anonymous
 * task. Errors are printed and end as onFail or a null result rather than being thrown.
 */
package com.lanveria.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.lanveria.scmj.download.ICallback;
import com.lanveria.util.php.OnThreadTask;
import com.lanveria.util.php.ThreadTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 10 * 1000;// 连接超时
	private static final int READ_TIMEOUT = 30 * 1000;//读取超时
	private static final int BUFFER = 512;// 设置下载时的数据缓冲大小
	/**
	 * Captured when the class loads, so the wrapper installed by setDefaultHostnameVerifier calls
	 * the original platform verifier rather than itself.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Returns true, after showing a toast, when the file would not fit in free SD storage; callers
	 * stop the download on true.
	 */
	private static boolean checkSDAvailableSize(Activity activity, long netFileSize) {
		if (netFileSize > SDTools.getSDAvailableSize(activity)) {
			ToastUtils.showToastFromSubThread(activity, "sdcard存储不足，请清理存储");
			return true;
		}
		return false;
	}

	// 从输入流中读取数据
	public static String convertStreamToString(InputStream is) {

		// 先转化为流
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators, decoded with the platform default charset; on IOException the text read
			// so far is returned.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed in every case, so the caller's stream is consumed.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void downloadPng(final Activity activity, String urlStr, String localFile, final ICallback callback) {
		// localFile must contain File.separator, otherwise substring(0, -1) throws; for example
		// "/sdcard/a/b.png" gives directory "/sdcard/a" and name "b.png".
		final String dirFile = localFile.substring(0, localFile.lastIndexOf(File.separator));
		final String fileName = localFile.substring(localFile.lastIndexOf(File.separator) + 1);
		File file = new File(dirFile);
		if (!file.exists()) {
			// mkdir creates only the last directory level, and its result is ignored.
			file.mkdir();
		}

		//在子线程中执行下载png图片文件任务
		ThreadTask.start(activity, null, false, new OnThreadTask() {
			// Set in onThreadRun and read in onAfterUIRun; it stays false after any exception or
			// early return, which leads to onFail.
			private boolean isSuccess = false;

			@Override
			public void onThreadRun() {
				URLConnection urlConn = null;
				InputStream in = null;
				ByteArrayOutputStream byteOut = null;
				try {
					urlConn = getUrlConnection(urlStr);
					in = urlConn.getInputStream();
					//使用内存流获取图片二进制流数据
					byteOut = new ByteArrayOutputStream();
					// 获得文件的长度
					int length = urlConn.getContentLength();

					if (checkSDAvailableSize(activity, length)) {
						return;
					}

					// The whole image is buffered in memory because BitmapFactory decodes it from
					// a byte array.
					byte[] buffer = new byte[BUFFER];
					int readLen = 0;

					while ((readLen = in.read(buffer)) != -1) {
						byteOut.write(buffer, 0, readLen);
					}

					byte[] byteArr = byteOut.toByteArray();

					//将二进制数据写入到bitmap中
					Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
					//将bitmap保存到本地
					if (bitmap != null) {
						// The result of saveBitmap decides success; the bitmap is recycled
						// afterwards to free its pixel memory.
						isSuccess = SDTools.saveBitmap(dirFile + File.separator, fileName, bitmap);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} else {
						// The bytes could not be decoded as an image.
						isSuccess = false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (byteOut != null) {
							byteOut.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onAfterUIRun() {
				if (isSuccess) {
					callback.onSuccess();
				} else {
					callback.onFail();
				}
			}

			@Override
			public void onUIBackPressed() {

			}
		});
	}

	/**
	 * Streams the body straight to localFile and, when handler is non-null, posts rising
	 * percentages in Message.arg1; success is judged by comparing the final file length with the
	 * content length.
	 */
	public static void download(final Activity activity, String urlStr, final String localFile, final ICallback callback, final Handler handler) {
		final String dirFile = localFile.substring(0, localFile.lastIndexOf(File.separator));
		File file = new File(dirFile);
		if (!file.exists()) {
			file.mkdir();
		}

		//在子线程中执行下载文件任务
		ThreadTask.start(activity, null, false, new OnThreadTask() {

			// Content length read on the worker thread and compared with the file length in
			// onAfterUIRun.
			private int size;

			@Override
			public void onThreadRun() {
				InputStream in = null;
				FileOutputStream out = null;
				LogUtils.i("downloadRes", "开始下载文件111, cur thread:" + Thread.currentThread().getName());
				try {
					URLConnection urlConn = getUrlConnection(urlStr);
					in = urlConn.getInputStream();

					size = urlConn.getContentLength();
					System.out.println("url:" + urlStr + ", size: " + size);

					// Returning here means no output file has been opened yet.
					if (checkSDAvailableSize(activity, size)) {
						return;
					}

					int readLen = 0;
					int curReadLen = 0;
					byte[] buffer = new byte[BUFFER];
					int percent = 0;
					int cacPer = 0;

					out = new FileOutputStream(localFile);
					while ((readLen = in.read(buffer, 0, buffer.length)) != -1) {
						if (null != handler) {
							curReadLen += readLen;
							// The long cast keeps curReadLen * 100 from overflowing int on files
							// above about 21 MB; with size 2000 and 512-byte reads this gives 25,
							// 51, 76, then 100.
							cacPer = (int) ((long) curReadLen * 100 / size);
							// A message is sent only when the percentage rises, which keeps the
							// count to roughly one hundred.
							if (percent < cacPer) {
								Message msg = new Message();
								msg.arg1 = cacPer;
								handler.sendMessage(msg);
								percent = cacPer;
							}
						}
						out.write(buffer, 0, readLen);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onAfterUIRun() {
				File file = new File(localFile);
				if (file.exists()) {
					System.out.println("download size:" + size + ", downloaded size:" + file.length());
					// A failed or truncated transfer leaves a file whose length differs from size,
					// so it is deleted.
					if (file.length() == size) {
						callback.onSuccess();
					} else {
						file.delete();
						callback.onFail();
					}
				} else {
					callback.onFail();
				}
			}

			@Override
			public void onUIBackPressed() {

			}
		});

	}

	/**
	 * 获取网络文件的大小
	 */
	public static long getNetFileSize(String path) {
		// Stays -1 on any exception, the same value getContentLength gives when the length is
		// unknown; the body is never read.
		int nFileLength = -1;
		try {
			URLConnection urlConnection = getUrlConnection(path);
			nFileLength = urlConnection.getContentLength();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return nFileLength;
	}

	/**
	 * Throws MalformedURLException for a bad URL, and IOException when the connection fails or
	 * times out.
	 */
	private static URLConnection getUrlConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		URLConnection urlConn = null;

		urlConn = url.openConnection();
		urlConn.setConnectTimeout(CONNECT_TIMEOUT);
		urlConn.setReadTimeout(READ_TIMEOUT);
		// 请求不压缩的数据
		urlConn.setRequestProperty("Accept-Encoding", "identity");
		// Connects here, so callers get an opened connection for getContentLength and
		// getInputStream.
		urlConn.connect();
		return urlConn;
	}

	/**
	 * Affects every later HttpsURLConnection that uses the default verifier, delegating each check
	 * to the captured platform verifier.
	 */
	public static void setDefaultHostnameVerifier() {
		 HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
		  @Override
		  public boolean verify(String hostname, SSLSession session) {
		    return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
		  }
		});
	}

	// 发送给服务器并等待返回结果
	public static String SendAndWaitResponse(Activity activity, List<BasicNameValuePair> nameValuePairs, String actionURL) {
		// Permits network I/O on the calling thread, the main thread included; the policy change
		// persists for that thread after the call returns.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < nameValuePairs.size(); i++) {
			nvps.add(nameValuePairs.get(i));
		}

		String responseResult = null;
		UrlEncodedFormEntity entityParam = null;
		OutputStream os = null;
		HttpURLConnection connection = null;
		try {
			// Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
			entityParam = new UrlEncodedFormEntity(nvps, "utf-8");
			URL realUrl = new URL(actionURL);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.addRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
			connection.connect();
			os = connection.getOutputStream();
			entityParam.writeTo(os);
			os.flush();
			// getInputStream waits for the response and throws IOException on an error status of
			// 400 or above, which leads to the toast and a null return.
			responseResult = convertStreamToString(connection.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.showToastFromSubThread(activity, "连接异常，请检查网络后再试!");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return responseResult;
	}
}
