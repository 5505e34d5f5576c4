/*
 * Builds a full-screen share panel whose buttons pass the share JSON to ShareController for QQ,
 * Qzone, WeChat or WeChat moments. The constructor inflates and wires the layout, then renders the
 * share image view to a bitmap and saves it, adding imagePath to the data the buttons send. The
 * close button and close(key) both end in MyPopupWindow.dismiss, which runs close to reset the
 * static flags, remove this id from the manager's cache and tell the Lua side the view closed.
 * shareData and isShown are static, so all instances share them.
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
import android.widget.Toast;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.page.ShareBitmapView;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.R;
import com.lanveria.scmj.share.SendImageIntentShare;
import com.lanveria.scmj.share.ShareController;
import com.lanveria.util.LogUtils;
import com.lanveria.util.MarketPackageUtil;

import org.json.JSONObject;

public class SharePopuWindow extends PopupWindowBase {

	private Activity context;
	private int popupId;
	/**
	 * Set to true by show and to false by close; being static, it reflects the last of these calls
	 * on any instance.
	 */
	public static boolean isShown = false;
	private PopupWindow popupWindow;
	/**
	 * Set in initView from GlobalData.ShareChannelSet, plus an installed-package check for WeChat;
	 * they decide which button rows are visible.
	 */
	private boolean isQQShare = false;
	private boolean isWeixinShare = false;
	private FrameLayout imageLayout;
	private LinearLayout btnLayout;
	private ImageButton closeBtn;
	private ShareBitmapView shareBitmapView = null;
	private ImageView shareBg;
	private Button qqShareBtn, weixinShareBtn, qzoneShareBtn, friendShareBtn;
	/**
	 * Holds the caller's JSONObject itself, so the imagePath and isFriends puts below also change
	 * the caller's object; each new instance replaces it.
	 */
	public static JSONObject shareData;

	public SharePopuWindow(Activity a, int popupId,
			JSONObject data) {
		super();
		this.context = a;
		this.popupId = popupId;
		shareData = data;
		// initView must run first: it assigns shareBitmapView and measures the content view, which
		// saveShareBitmap2File then lays out and draws.
		this.initView();
		saveShareBitmap2File();
	}

	/**
	 * Renders the share view into a bitmap and saves it as share.png; the path put into shareData
	 * is built here from the outer storage path and /mjShare/, not taken from the value
	 * saveBitmapAsFile returns.
	 */
	private void saveShareBitmap2File() {
		LogUtils.print("开始将view转换为bitmap");
		shareBitmapView.setDrawingCacheEnabled(true);
		// The view has not been shown yet, so this layout gives it the size measured in initView;
		// without it the view stays zero-sized and has no cache to copy.
		shareBitmapView.layout(0, 0, shareBitmapView.getMeasuredWidth(),
				shareBitmapView.getMeasuredHeight());
		LogUtils.print("shareBitmapView.getMeasuredWidth(), shareBitmapView.getMeasuredHeight()"+shareBitmapView.getMeasuredWidth()+".,"+shareBitmapView.getMeasuredHeight());
		shareBitmapView.buildDrawingCache(true);
		// The copy is made before the cache is disabled, because disabling it destroys the cached
		// bitmap.
		Bitmap cBitmap = Bitmap.createBitmap(shareBitmapView.getDrawingCache());
		shareBitmapView.setDrawingCacheEnabled(false);

		String imageName = "share.png";
		String directory = "/mjShare/";
		String imagePath = SystemInfo.getOuterStoragePath() + directory
				+ imageName;

		// If saving fails, imagePath is not written and shareData keeps whatever value it had
		// before.
		try {
			if (ScreenShot.saveBitmapAsFile(cBitmap, imageName) != null) {
				shareData.put("imagePath", imagePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after every MyPopupWindow dismissal. It resets the screenshot tip flag and isShown,
	 * removes this id so the manager builds a new panel next time, and posts CloseNativeShareView
	 * to the Lua thread.
	 */
	public void close() {
		ScreenShot.showTipFlag = 0;
		isShown = false;
		PopupwindowManager.getInstance().getPopups().remove(popupId);
		GameActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().callLua("CloseNativeShareView", "");
			}
		});
	}
	
	public void dismiss() {
		if (popupWindow != null) {
			// MyPopupWindow.dismiss calls close()
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean close(String key) {
		dismiss();
		return true;
	}

	@Override
	protected void initView() {
		View contentView = LayoutInflater.from(context.getApplicationContext()).inflate(
				R.layout.share_window, null);
		// measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural size;
		// saveShareBitmap2File lays the share view out at these sizes.
		contentView.measure(0, 0);
		//初始化渠道
		if (GlobalData.ShareChannelSet != null && GlobalData.ShareChannelSet.size() > 0) {
			Log.d("ShareChannelSet", "channle="+GlobalData.ShareChannelSet.toString());
			// Example: a set of {"qq"} with WeChat installed shows only the QQ and Qzone rows,
			// because WeChat also needs "weixin" in the set; a null or empty set hides all four
			// rows.
			if (GlobalData.ShareChannelSet.contains("qq")) {
				isQQShare = true;
			}
			if (GlobalData.ShareChannelSet.contains("weixin")&&MarketPackageUtil.isExistPackage(context, "com.tencent.mm")) {
				isWeixinShare = true;
			}
		}
		
		qqShareBtn = (Button) contentView.findViewById(R.id.qq_share);
		qzoneShareBtn = (Button) contentView.findViewById(R.id.qzone_share);
		weixinShareBtn = (Button) contentView.findViewById(R.id.wechat_share);
		friendShareBtn = (Button) contentView.findViewById(R.id.friend_circle_share);
		ViewGroup qqShareBtnParent = (ViewGroup) qqShareBtn.getParent();
		ViewGroup qzoneShareBtnParent = (ViewGroup) qzoneShareBtn.getParent();
		ViewGroup weixinShareBtnParent = (ViewGroup) weixinShareBtn.getParent();
		ViewGroup friendShareBtnParent = (ViewGroup) friendShareBtn.getParent();
		
		// Visibility is set on each button's parent, so the whole container is hidden, not only
		// the button.
		qqShareBtnParent.setVisibility(isQQShare ? View.VISIBLE : View.GONE);
		qzoneShareBtnParent.setVisibility(isQQShare ? View.VISIBLE : View.GONE);
		weixinShareBtnParent.setVisibility(isWeixinShare ? View.VISIBLE : View.GONE);
		friendShareBtnParent.setVisibility(isWeixinShare ? View.VISIBLE : View.GONE);
		shareBg = (ImageView) contentView.findViewById(R.id.share_bg);
		closeBtn = (ImageButton)contentView.findViewById(R.id.share_close);
		closeBtn.getBackground().setAlpha(0);
		imageLayout = (FrameLayout)contentView.findViewById(R.id.imageLayout);
		btnLayout = (LinearLayout)contentView.findViewById(R.id.btnLayout);
		shareBitmapView = (ShareBitmapView)contentView.findViewById(R.id.share_image);
		shareBitmapView.setDrawingCacheEnabled(true);
		Animation downAnimation = AnimationUtils.loadAnimation(
				context, R.anim.in_from_down);
		Animation upAnimation = AnimationUtils.loadAnimation(
				context, R.anim.in_from_up);
		Animation closeAnimation = AnimationUtils.loadAnimation(
				context, R.anim.alpha_in_form_out);
		btnLayout.startAnimation(downAnimation);
		shareBitmapView.startAnimation(upAnimation);
		closeBtn.startAnimation(closeAnimation);
		// Sized to GlobalData's width and height; MyPopupWindow is used so that each dismiss also
		// runs close.
		popupWindow = new MyPopupWindow(contentView, GlobalData.mWidth, GlobalData.mHeight,
				true);
		popupWindow.setContentView(contentView);

		// Hides the Qzone row whenever SendImageIntentShare.use is set, even if QQ sharing is
		// enabled.
		if(SendImageIntentShare.use){
			qzoneShareBtnParent.setVisibility(View.GONE);
		}
		qqShareBtn.setOnTouchListener(new MyOnTouchListener());
		qqShareBtn.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					try {
						
						// Only the QQ handler checks that the app is installed; the other buttons
						// go straight to ShareController.
						if (!MarketPackageUtil.isExistPackage(context, "com.tencent.mobileqq")) {
							Toast.makeText(context, "分享失败，你未安装QQ", Toast.LENGTH_SHORT).show();
							return;
						}

						// isFriends is true for QQ and WeChat and false for Qzone and moments; the
						// value stays in the static shareData after the click.
						shareData.put("isFriends", true);
						ShareController.getInstance().handleShare(
								ShareController.QQ_SHARE, shareData.toString(), context);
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
					ShareController.getInstance().handleShare(
							ShareController.QZONE_SHARE, shareData.toString(), context);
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
							ShareController.WECHAT_SHARE, shareData.toString(), context);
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
							ShareController.FRIEND_SHARE, shareData.toString(), context);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		closeBtn.setOnTouchListener(new MyOnTouchListener());
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through MyPopupWindow, so the close steps run as well.
				dismiss();
				
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Overrides dismiss so that each dismissal, whether from this class or from the platform, also
	 * runs the outer close.
	 */
	class MyPopupWindow extends PopupWindow {

		public MyPopupWindow(View contentView, int width, int height,
				boolean isFocus) {
			super(contentView, width, height, isFocus);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			// close runs after super.dismiss, so the window is already gone when the cache entry
			// is removed and Lua is notified.
			close();
		}
	}

	@Override
	public void show(String message) {
		Log.i("share", "show share window");
		// message is ignored; the window built in the constructor is shown at the bottom of the
		// activity's decor view.
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		isShown = true;
	}

}
