/*
 * Keeps one process-wide cache directory and reads and writes small JSON files there. The
 * directory is the "push" folder on external storage when it is mounted, or the app cache
 * otherwise. The constructor sets that static directory, so it must run once before the static
 * methods, which build their paths from it. Push state is a count plus year, month and day, stored
 * under a name built from StaticParameter.appid and act_push_id. getStringFile reads any named
 * file back as text.
 */
package com.solmelor.base;

import android.content.Context;
import android.os.Environment;

import com.solmelor.common.LogUtil;
import com.solmelor.data.StaticParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONStringer;

public class FileCache {
	private static final String TAG = "FileCache";
	/**
	 * Shared by every instance; each construction overwrites it.
	 */
	private static File cacheDir;

	public FileCache(Context context) {
		// 如果有SD卡则在SD卡中建一个缓存文件夹
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"push");
			LogUtil.d(TAG, "has SD cacheDir path:"
					+ cacheDir.getAbsolutePath());
		} else {
			// 没有SD卡就放在系统的缓存文件夹中
			cacheDir = context.getCacheDir();
			LogUtil.d(TAG,
					"no SD cacheDir path:" + cacheDir.getAbsolutePath());
		}
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		LogUtil.d(TAG, " final cacheDir path:" + cacheDir.getAbsolutePath());
	}

	/** 清除相关push siad缓存数据 */
	public static boolean clearRelatedCache() {
		// Only gives up when both ids are null; with just one null, string concatenation puts
		// "null" into the file name.
		if (StaticParameter.appid == null
				&& StaticParameter.act_push_id == null) {
			LogUtil.d(TAG, "appid or act_push_id is null");
			return false;
		}
		File f = new File(cacheDir.getAbsoluteFile().toString(),
				StaticParameter.appid + "_" + StaticParameter.act_push_id
						+ ".json");
		// A missing file counts as already cleared.
		if (f.exists())
			return f.delete();
		else
			return true;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the caller keeps ownership of
	 * is and must close it.
	 */
	public static byte[] convertIsToByteArray(InputStream is)
			throws IOException {
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		int nextItem = 0;
		byte[] sReadNetBuffer = new byte[1024];
		try {
			while ((nextItem = is.read(sReadNetBuffer)) != -1) {
				temp.write(sReadNetBuffer, 0, nextItem);
			}
			temp.flush();
		} finally {
			try {
				temp.close();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		return temp.toByteArray();
	}

	/** 写入缓存 */
	public static boolean writeToPushFile(String count, String year,
			String month, String day) {
		FileOutputStream out = null;
		File f = new File(cacheDir.getAbsoluteFile().toString(),
				StaticParameter.appid + "_" + StaticParameter.act_push_id
						+ ".json");
		JSONStringer jsonstr = null;
		try {
			jsonstr = new JSONStringer();
			jsonstr.object().key("count").value(count).key("year")
					.value(year).key("month").value(month).key("day")
					.value(day).endObject();
			// A new FileOutputStream truncates the file, so each call replaces the previous
			// record, e.g. {"count":"3","year":...}; bytes use the platform default charset.
			out = new FileOutputStream(f);
			out.write(jsonstr.toString().getBytes());
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "appen push data error:" + e.toString());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "write to push file error:" + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
					LogUtil.d(TAG,
							"close write to push file error:"
									+ ioex.toString());
				}
			}
		}
	}

	/** 独取数据缓存 */
	public String getStringFile(String fileName) {
		// 读取缓存
		File f = new File(cacheDir.getAbsoluteFile().toString(),
				fileName + ".json");
		if (!f.exists()) {
			return null;
		}
		// Empty and missing files both yield null, as does a read failure below.
		if (f.length() <= 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] byt = convertIsToByteArray(in);
			// Decoded with the platform default charset, the same one getBytes used when writing.
			return new String(byt);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "getStringFile error:" + e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
					LogUtil.d(TAG,
							"getStringFile close input error:" + ioex.toString());
				}
			}
		}
		return null;
	}
}
