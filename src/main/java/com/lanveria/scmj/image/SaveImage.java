/*
 * Lets Lua pick a gallery image. feedbackJson or uploadImgJson store the request and open the
 * system picker, and the activity must pass its onActivityResult into onFeedBackForResult. That
 * method saves the image as ImageName.png under dir. It then either answers key with the name, or
 * hands the file to UploadImage, which answers key itself. setContext must be called first.
 */
package com.lanveria.scmj.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanveria.util.GlobalUtils;
import com.lanveria.util.SDTools;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 从相册选取图片：SelectImage 保存为反馈图片，UpLoadImage（修改头像）保存后上传。
 * 图片存为 dir 下的 ImageName.png。
 */
public class SaveImage {

	// 请求码取自旧版的消息号
	public static final int REQUEST_FEEDBACK_IMAGE = 801;
	public static final int REQUEST_UPLOAD_IMAGE = 810;

	private static SaveImage instance;
	private Activity context;
	// 最近一次请求
	private String data;
	private String dir;
	private String key;

	public static synchronized SaveImage getInstance() {
		if (instance == null) {
			instance = new SaveImage();
		}
		return instance;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * SelectImage {ImageName}：选图后回调 key {"ImageName":name}，失败为 {}
	 */
	public void feedbackJson(String data, String dir, String key) {
		pickImage(REQUEST_FEEDBACK_IMAGE, data, dir, key);
	}

	/**
	 * UpLoadImage {ImageName,Url,Api}：选图保存后上传到 Url，服务器的回复交给 key
	 */
	public void uploadImgJson(String data, String dir, String key) {
		pickImage(REQUEST_UPLOAD_IMAGE, data, dir, key);
	}

	private void pickImage(final int requestCode, String data, String dir, String key) {
		// Only the latest request is kept, so a second pick made before the first returns replaces
		// data, dir and key.
		this.data = data;
		this.dir = dir;
		this.key = key;
		final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("image/*");
		// startActivityForResult is posted to the UI thread so that callers on other threads can
		// use this method.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context.startActivityForResult(intent, requestCode);
			}
		});
	}

	public void onFeedBackForResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick brings no data, so nothing is sent to key in that case.
		if ((requestCode != REQUEST_FEEDBACK_IMAGE && requestCode != REQUEST_UPLOAD_IMAGE)
				|| intent == null || intent.getData() == null) {
			return;
		}
		String name = null;
		Bitmap bitmap = null;
		try {
			JSONObject json = new JSONObject(data);
			name = json.getString("ImageName");
			bitmap = decode(intent.getData());
			if (!SDTools.saveBitmap(dir, name, bitmap)) {
				// A failed save clears name, which turns the answer into {}.
				name = null;
			}
			if (name != null && requestCode == REQUEST_UPLOAD_IMAGE) {
				// The saved file, whose path is built by joining dir, name and .png directly, is
				// uploaded. UploadImage answers key, so this method returns early.
				UploadImage.uploadPhoto(context, null, dir + name + ".png",
						json.getJSONObject("Api").toString(), json.getString("Url"), key);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			name = null;
		} finally {
			// Also runs on the early return; the upload reads the file on disk, not this bitmap.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		JSONObject result = new JSONObject();
		try {
			if (name != null) {
				result.put("ImageName", name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GlobalUtils.commonToCallLua(key, result.toString());
	}

	private Bitmap decode(Uri uri) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
