/*
 * Builds a full-screen panel that shows ScreenShot.bitmap with a QR code of the share URL, saves
 * that composed image as share.png, and lets QQ, Qzone, WeChat and moments buttons pass the share
 * JSON to ShareController. The constructor runs initView, which wires the buttons and fills the
 * images through initBitmap, then saveShareBitmap2File, which renders the image layout and adds
 * imagePath to the data. Any dismissal through MyPopupWindow runs close, which resets the flags,
 * removes the manager entry and notifies Lua. shareData and isShown are static, so all instances
 * of this class share them.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.plugin.PluginManager;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.R;
import com.lanveria.scmj.share.SendImageIntentShare;
import com.lanveria.scmj.share.ShareController;
import com.lanveria.util.LogUtils;
import com.lanveria.util.QRUtils;

import org.json.JSONObject;

public class ShareScreenshotWindow extends PopupWindowBase {

	private Activity context;
	private int popupId;
	public static boolean isShown = false;
	private PopupWindow popupWindow;
	private ImageView shareImage;
	private ImageView qrImage;
	private FrameLayout ssImageLayout;
	private LinearLayout ssbtnLayout;
	private ImageButton closeBtn;
	private Button qqShareBtn, weixinShareBtn, qzoneShareBtn, friendShareBtn;
	/**
	 * Holds the caller's JSONObject itself, so the imagePath and isFriends puts change the
	 * caller's object; each constructor replaces it.
	 */
	public static JSONObject shareData;

	public ShareScreenshotWindow(Activity activity, int popupId,
			JSONObject data) {
		super();
		this.context = activity;
		this.popupId = popupId;
		shareData = data;
		// initView must come first, since it assigns ssImageLayout, measures the content and fills
		// the images that this step renders.
		this.initView();
		saveShareBitmap2File();
	}

	/**
	 * Does nothing when ScreenShot.bitmap is null; otherwise shareData must contain a "share"
	 * object, because it is read without a null check.
	 */
	private void initBitmap() {
		Bitmap bm = ScreenShot.bitmap;
		if (bm != null) {
			JSONObject jsonObject = shareData.optJSONObject("share");
			String qrURL = jsonObject.optString("url");
			// Example: an empty or missing url skips the QR step, and qrImage keeps whatever its
			// layout defines.
			if (!qrURL.equals("")) {
				QRUtils qrUtil = QRUtils.getInstance();
				Bitmap qrCode = qrUtil.createQr(qrURL);
				qrImage.setImageBitmap(qrCode);
			}
			shareImage.setImageBitmap(bm);
		}
	}

	/**
	 * Follows the same steps as the share panel: lay out ssImageLayout at its measured size, copy
	 * the drawing cache before disabling it, and save the copy as share.png. imagePath is added
	 * only when the save returns non-null, and exceptions, including one from put, are only
	 * printed.
	 */
	private void saveShareBitmap2File() {
		LogUtils.print("开始将view转换为bitmap, width:"
				+ ssImageLayout.getMeasuredWidth() + ", height:"
				+ ssImageLayout.getMeasuredHeight());
		ssImageLayout.setDrawingCacheEnabled(true);
		// The panel has not been shown yet, so this layout supplies the size that the drawing
		// cache needs.
		ssImageLayout.layout(0, 0, ssImageLayout.getMeasuredWidth(),
				ssImageLayout.getMeasuredHeight());
		ssImageLayout.buildDrawingCache(true);
		Bitmap cBitmap = Bitmap
				.createBitmap(ssImageLayout.getDrawingCache());
		ssImageLayout.setDrawingCacheEnabled(false);

		String imageName = "share.png";
		String directory = "/mjShare/";
		String imagePath = SystemInfo.getOuterStoragePath() + directory
				+ imageName;

		try {
			if (ScreenShot.saveBitmapAsFile(cBitmap, imageName) != null) {
				shareData.put("imagePath", imagePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the screenshot tip flag and isShown, removes any manager entry under popupId, and
	 * posts CloseNativeShareView to the Lua thread.
	 */
	public void close() {
		ScreenShot.showTipFlag = 0;
		isShown = false;
		PopupwindowManager.getInstance().getPopups().remove(popupId);
		GameActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().callLua("CloseNativeShareView",
						"");
			}
		});
	}
	
	/**
	 * Goes through MyPopupWindow.dismiss, so close runs too.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			// MyPopupWindow.dismiss calls close()
			popupWindow.dismiss();
		}
	}

	@Override
	protected void initView() {
		View contentView = LayoutInflater.from(
				context.getApplicationContext()).inflate(
				R.layout.share_screenshot_window, null);
		// Measures with UNSPECIFIED specs; saveShareBitmap2File later lays out ssImageLayout at
		// the sizes measured here.
		contentView.measure(0, 0);
		qqShareBtn = (Button) contentView.findViewById(R.id.ss_qq_share);
		qzoneShareBtn = (Button) contentView.findViewById(R.id.ss_qzone_share);
		weixinShareBtn = (Button) contentView
				.findViewById(R.id.ss_wechat_share);
		friendShareBtn = (Button) contentView
				.findViewById(R.id.ss_friend_circle_share);
		ViewGroup qqShareBtnParent = (ViewGroup) qqShareBtn.getParent();
		ViewGroup qzoneShareBtnParent = (ViewGroup) qzoneShareBtn.getParent();
		ViewGroup weixinShareBtnParent = (ViewGroup) weixinShareBtn.getParent();
		ViewGroup friendShareBtnParent = (ViewGroup) friendShareBtn.getParent();
		shareImage = (ImageView) contentView.findViewById(R.id.ss_share_image);
		qrImage = (ImageView) contentView.findViewById(R.id.ss_qr);
		ssImageLayout = (FrameLayout) contentView
				.findViewById(R.id.ss_image_layout);
		ssImageLayout.setDrawingCacheEnabled(true);
		ssbtnLayout = (LinearLayout) contentView
				.findViewById(R.id.ss_btn_layout);

		closeBtn = (ImageButton) contentView.findViewById(R.id.ss_share_close);
		closeBtn.getBackground().setAlpha(0);

		// Animation
		Animation downAnimation = AnimationUtils.loadAnimation(context,
				R.anim.in_from_down);
		Animation upAnimation = AnimationUtils.loadAnimation(context,
				R.anim.in_from_up);
		Animation closeAnimation = AnimationUtils.loadAnimation(context,
				R.anim.alpha_in_form_out);
		ssbtnLayout.startAnimation(downAnimation);
		ssImageLayout.startAnimation(upAnimation);
		closeBtn.startAnimation(closeAnimation);

		// Here the WeChat and moments rows depend only on PluginManager's install check, with no
		// channel set involved; the QQ rows keep their layout visibility.
		if (!PluginManager.getInstance().isWxInstalled()) {
			weixinShareBtnParent.setVisibility(View.GONE);
			friendShareBtnParent.setVisibility(View.GONE);
		} else {
			weixinShareBtnParent.setVisibility(View.VISIBLE);
			friendShareBtnParent.setVisibility(View.VISIBLE);
		}

		popupWindow = new MyPopupWindow(contentView, GlobalData.mWidth,
				GlobalData.mHeight, true);
		popupWindow.setContentView(contentView);

		// Hides the Qzone row whenever SendImageIntentShare.use is set.
		if (SendImageIntentShare.use) {
			qzoneShareBtnParent.setVisibility(View.GONE);
		}
		qqShareBtn.setOnTouchListener(new MyOnTouchListener());
		qqShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// isFriends is true for QQ and WeChat and false for Qzone and moments, and it
					// stays in the static shareData afterwards.
					shareData.put("isFriends", true);
					ShareController.getInstance().handleShare(
							ShareController.QQ_SHARE, shareData.toString(),
							context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		qzoneShareBtn.setOnTouchListener(new MyOnTouchListener());
		qzoneShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					shareData.put("isFriends", false);
					ShareController
							.getInstance()
							.handleShare(ShareController.QZONE_SHARE,
									shareData.toString(), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		weixinShareBtn.setOnTouchListener(new MyOnTouchListener());
		weixinShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LogUtils.print("微信分享");
					shareData.put("isFriends", true);
					ShareController.getInstance().handleShare(
							ShareController.WECHAT_SHARE, shareData.toString(),
							context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		friendShareBtn.setOnTouchListener(new MyOnTouchListener());
		friendShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					shareData.put("isFriends", false);
					ShareController.getInstance().handleShare(
							ShareController.FRIEND_SHARE,
							shareData.toString(), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		closeBtn.setOnTouchListener(new MyOnTouchListener());
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Runs after the image views are found, so the constructor's save step renders the
		// screenshot and QR code set here.
		initBitmap();
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Overrides dismiss so that each dismissal also runs the outer close, after the window is
	 * removed.
	 */
	class MyPopupWindow extends PopupWindow {

		public MyPopupWindow(View contentView, int width, int height,
				boolean isFocus) {
			super(contentView, width, height, isFocus);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			close();
		}
	}

	@Override
	public void show(String message) {
		Log.i("share", "show share window");
		// message is ignored, and isShown is not set here, unlike in the share panel.
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}
}
