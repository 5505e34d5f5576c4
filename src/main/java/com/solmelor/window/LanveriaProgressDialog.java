/*
 * A loading dialog whose content comes from a JSON layout file chosen by StaticParameter.appid and
 * the screen-width band. Calling show() triggers onCreate inside super.show(); show() then sizes
 * the window. The cancel button and the back key both close whichever activity popup is current
 * and then dismiss the dialog. show() and dismiss() act only while the weakly held Activity still
 * exists and is not finishing. Most of the look is configured through static StaticParameter
 * fields rather than through constructor arguments.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.scmj.page.HuodongPopuWindow;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.SubHuodongPopuWindow;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.common.LogUtil;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LanveriaProgressDialog extends AlertDialog implements android.view.View.OnClickListener{

	private static final String TAG = "LanveriaProgressDialog";
	private CharSequence mTitle;
	private View view;
	/**
	 * Notified only from the back key; a click on the cancel button does not reach it.
	 */
	private onCancelListener listener = null;
	private ImageView mImageView;
	private TextView mTipsView;
	private AnimationDrawable animation; 
	private int width;
	private int height;
	/**
	 * Held weakly so the dialog does not keep its Activity alive. It is checked on every show and
	 * dismiss.
	 */
	private WeakReference<Activity> weaker;
	private Context _context;
	HashMap<String ,HashMap<String,Integer>> _huodong_hashmap;
	private Button loadingCancel;
	
	public interface onCancelListener{
		public void onCancel();
	}

	public LanveriaProgressDialog(Activity context) {
		super(context);
		this._context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public LanveriaProgressDialog(Activity context, CharSequence mTitle, HashMap<String ,HashMap<String,Integer>> hash_huodong) {
		super(context);
		this.mTitle = mTitle;
		this._context = context;
		this._huodong_hashmap = hash_huodong;
		weaker = new WeakReference<Activity>(context);
	}
	
	
	public LanveriaProgressDialog(Activity context, HashMap<String ,HashMap<String,Integer>> hash_huodong) {
		super(context);
		// onCreate hands _context to JSONParseLayout and AnimationExecuter, so every constructor
		// sets it.
		this._context = context;
		this._huodong_hashmap = hash_huodong;
		weaker = new WeakReference<Activity>(context);
	}
	
	/**
	 * 如果loading框触屏或者点击返回键消失，需要判断come from
	 */
	private void cancelRequest(){		
		// isHuodongWindow decides between the main popup and the sub popup. If the chosen popup is
		// not registered, nothing is closed.
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow current_popuwindow = (HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.POPUWINDOW_HUODONG);
			if(current_popuwindow != null){
				 current_popuwindow.close(StaticParameter.huodong_anim_out);
			}
		}else{
			SubHuodongPopuWindow current_popuwindow = (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(PopupwindowManager.POPUWINDOW_SUB_HUODONG);
			if(current_popuwindow != null){
				 current_popuwindow.close(StaticParameter.huodong_anim_out);
			}
		}
	}

	/**
	 * Builds through the one-argument constructor, so no popup map is attached. The no-title
	 * feature is requested before show(), because show() is where content is first set.
	 */
	public static LanveriaProgressDialog show(Activity context,CharSequence title) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.mTitle = title;
		dialog.show();
		return dialog;
	}

	@Override
	public void dismiss(){
		// When the Activity has been collected or is finishing, the call is silently ignored.
		if(weaker.get()!=null && !weaker.get().isFinishing() ){
			super.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		//判断loading在哪个场景下使用的
		cancelRequest();
		// Only the default layout's cancel button registers this listener, so the 1001 and 9302
		// layouts never reach this path.
		dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 平常加载框
		String json_path = "";
		RelativeLayout relativeLayout = null;
		
		// The width bands are (860,1280] for res/01, (1280,1920] for res/03 and (1920,2560] for
		// the 2k file; anything else uses the "lower" file. For example, width 1080 picks
		// res/01/1001_loading.json, and width 800 or 3000 picks the lower file. The same bands
		// repeat in the other branches and in show().
		if(StaticParameter.appid.equals("1001")){
			if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
				json_path = "res/01/1001_loading.json"; 
			} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
				json_path = "res/03/1001_loading.json";
			} else if (StaticParameter.screen_width<=2560 && StaticParameter.screen_width>1920){
				json_path = "res/02/1001_loading_2k.json";
			} else {
				json_path = "res/02/1001_loading_lower.json";
			}
			JSONParseLayout j_layout = new JSONParseLayout(_context);
			relativeLayout = (RelativeLayout) j_layout.decodeJSONLayout(json_path);
			view = relativeLayout;
			// These layouts must have an ImageView at child index 1. They provide no cancel
			// button, so loadingCancel stays null for these appids.
			mImageView = (ImageView)relativeLayout.getChildAt(1);
		} else if(StaticParameter.appid.equals("9302")){
			if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
				json_path = "res/01/9302_loading.json"; 
			} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
				json_path = "res/03/9302_loading.json";
			} else if (StaticParameter.screen_width<=2560 && StaticParameter.screen_width>1920){
				json_path = "res/02/9302_loading_2k.json";
			} else {
				json_path = "res/02/9302_loading_lower.json";
			}
			JSONParseLayout j_layout = new JSONParseLayout(_context);
			relativeLayout = (RelativeLayout) j_layout.decodeJSONLayout(json_path);
			view = relativeLayout;
			mImageView = (ImageView)relativeLayout.getChildAt(1);
		} else {
			if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
				json_path = "res/01/loading.json"; 
			} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
				json_path = "res/03/loading.json";
			} else if (StaticParameter.screen_width<=2560 && StaticParameter.screen_width>1920){
				json_path = "res/02/loading_2k.json";
			} else {
				json_path = "res/02/loading.json";
			}
			LogUtil.d(TAG, "使用的json_path为:"+json_path);
			JSONParseLayout j_layout = new JSONParseLayout(_context);
			RelativeLayout r_di = (RelativeLayout) j_layout.decodeJSONLayout(json_path);
			view = r_di;
			// The default layout is read by position: child 0 is the background image, child 1 the
			// animated image and child 2 the cancel Button. A StaticParameter resource value of 0
			// keeps what the JSON layout set.
			ImageView iv_di = (ImageView)r_di.getChildAt(0);
			if(StaticParameter.loading_dialog_bg != 0){
				iv_di.setBackgroundResource(StaticParameter.loading_dialog_bg);
			}
			mImageView = (ImageView)r_di.getChildAt(1);
			if(StaticParameter.loading_dialog_show != 0){
				mImageView.setImageResource(StaticParameter.loading_dialog_show);
			}
			loadingCancel = (Button)r_di.getChildAt(2);
			if(StaticParameter.loading_button_bg != 0){
				loadingCancel.setBackgroundResource(StaticParameter.loading_button_bg);
			}
			// setVisible can later override this visibility.
			loadingCancel.setVisibility(StaticParameter.is_show_loading_cancel ? View.VISIBLE:View.GONE);
			loadingCancel.setOnClickListener(this);
		}
		
		//设置默认loading出现效果
		if(StaticParameter.loading_dialog_show_anim != -1){
			AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, mImageView, new AnimationExecuter.AnimSimpleListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
	    setContentView(view);
	}
	
	/**
	 * 判断非触屏窗口的关闭事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count makes a held back key act once. Returning true consumes the
		// event, so the default cancel handling of Dialog never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancelRequest();
			dismiss();
			if (listener != null)
				listener.onCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(animation != null)
			animation.stop();
		// Clears the show animation started in onCreate, so it does not keep running while the
		// dialog is stopped.
		mImageView.clearAnimation();
        mImageView.setAnimation(null);
	}
	
	public void setOnCancelListener(onCancelListener listener) {
		this.listener = listener;
	}
	
	/**
	 * view and mImageView are assigned in onCreate, so this may only be called after the dialog
	 * has been shown once.
	 */
	public void setVisible(boolean flag) {
		view.setVisibility(flag ? View.VISIBLE : View.GONE);
		mImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
		if(mTipsView != null){
			mTipsView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		// 1001和9302的布局没有取消按钮
		if(loadingCancel != null){
			loadingCancel.setVisibility(flag?View.VISIBLE:View.GONE);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		if(weaker.get()!=null && !weaker.get().isFinishing() ){
			// super.show() runs first so the content exists before the window attributes are
			// changed below.
			super.show();
			Window dialogWindow = getWindow(); 
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
			if(StaticParameter.appid.equals("1001")){
				//高度根据分辨率不同而不同
				int target_height = 0;
				if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
					 target_height = 93; 
				} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
					target_height = 139;
				} else if (StaticParameter.screen_width<=2560 && StaticParameter.screen_width>1920){
					target_height = 200;
				} else {
					target_height = 66;
				}
				// Integer math, multiplying before dividing. For example, width 1920 gives 139;
				// with screen_height 1080 and standard_height 720 the height is 139*1080/720 =
				// 208. The width is always the full screen width.
				lp.height = target_height*StaticParameter.screen_height/StaticParameter.standard_height;
					 
				lp.width = StaticParameter.screen_width;//设置宽度
			} else if(StaticParameter.appid.equals("9302")){
				// These sizes are fixed pixel squares that do not scale with screen height.
				if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
					lp.height = 274;
					lp.width = 274;
				} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
					lp.height = 425;
					lp.width = 425;
				} else if (StaticParameter.screen_width<=2560 && StaticParameter.screen_width>1920){
					lp.height = 974;
					lp.width = 974;
				} else {
					lp.height = 148;
					lp.width = 148;
				}
			} else{
				//如果不匹配,判断分辨率的值，然后设置高度
				int target_height = 0;
				int target_width = 0;
				if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
					target_height = 172; 
					target_width = 256;
				} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
					target_height = 309;
					target_width = 455;
				} else if (StaticParameter.screen_width<=2560 && StaticParameter.screen_width>1920){
					target_height = 516;
					target_width = 714;
				} else {
					target_height = 98;
					target_width = 142;
				}
				// Fixed pixel sizes per width band, with no scaling; for example, width 1080 gives
				// a 256x172 window.
				lp.height = target_height;
				lp.width = target_width;
			}
			LogUtil.d(TAG, "最终加载框计算结果:"+"width:"+lp.width+"--"+"height:"+lp.height);
			dialogWindow.setAttributes(lp);
		}
	}
}
