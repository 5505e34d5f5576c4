/*
 * A variant of the loading dialog that builds its content in code rather than from a JSON file: a
 * background image taken from assets, and a centred vertical column holding the loading icon and
 * the StaticParameter.loading text. It shares the same guard on the weakly held Activity in show()
 * and dismiss(), and the same back-key path that closes the current activity popup. show() picks a
 * base size from the screen-width band and scales width and height by the ratio of screen size to
 * standard size.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LanveriaProgressDialogTV extends AlertDialog implements android.view.View.OnClickListener{

	private final String TAG = "LanveriaProgressDialogTV";
	private CharSequence mTitle;
	private View view;
	private onCancelListener listener = null;
	private AnimationDrawable animation; 
	private WeakReference<Activity> weaker;
	private Context _context;
	HashMap<String ,HashMap<String,Integer>> _huodong_hashmap;
	
	public interface onCancelListener{
		public void onCancel();
	}

	/**
	 * Only the popup-map constructor requests no title and turns cancelling off. Dialogs built
	 * with this constructor or the titled one keep the AlertDialog defaults.
	 */
	public LanveriaProgressDialogTV(Activity context) {
		super(context);
		this._context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public LanveriaProgressDialogTV(Activity context, CharSequence mTitle) {
		super(context);
		this.mTitle = mTitle;
		this._context = context;
		weaker = new WeakReference<Activity>(context);
	}
	
	/**
	 * This constructor also sets the window flags. The no-title feature has to be requested
	 * before setContentView runs.
	 */
	public LanveriaProgressDialogTV(Activity context, HashMap<String ,HashMap<String,Integer>> hash_huodong) {
		super(context);
		this._context = context;
		this._huodong_hashmap = hash_huodong;
		weaker = new WeakReference<Activity>(context);
		// Runs in the constructor, so the feature is requested before onCreate calls
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 如果loading框触屏或者点击返回键消失，需要判断come from
	 */
	private void cancelRequest(){		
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

	@Override
	public void dismiss(){
		if(weaker.get()!=null && !weaker.get().isFinishing() ){
			super.dismiss();
		}
	}
	
	@Override
	public void onClick(View view) {
		//判断loading在哪个场景下使用的
		cancelRequest();
		dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 平常加载框
		JSONParseLayout j_layout = new JSONParseLayout(_context);
		RelativeLayout relativeLayout = new RelativeLayout(_context);
		// The asset background is always loaded first. A non-zero loading_dialog_bg then replaces
		// it below.
		Bitmap bmap = JSONParseLayout.getImageFromAssetsFile(_context, "image/01/loading_bg.png");
		BitmapDrawable bmp_drawable = new BitmapDrawable(bmap);
		relativeLayout.setBackgroundDrawable(bmp_drawable);
		if(StaticParameter.loading_dialog_bg != 0){
			relativeLayout.setBackgroundResource(StaticParameter.loading_dialog_bg);
		}
		
		LinearLayout l_contanier = new LinearLayout(_context);
		RelativeLayout.LayoutParams la_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		la_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		l_contanier.setLayoutParams(la_params);
		l_contanier.setOrientation(LinearLayout.VERTICAL);
		relativeLayout.addView(l_contanier);

		ImageView icon = new ImageView(_context);//图片
		icon.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(_context, "image/01/loading.png"));//设置图片
		// The icon is square: both sides come from the same getRealSize call.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(j_layout.getRealSize("100|auto",0),j_layout.getRealSize("100|auto",0));//设置大小
		icon.setLayoutParams(lp);//设置参量大小
		// A configured resource replaces the asset bitmap that was set above.
		if(StaticParameter.loading_dialog_show != 0){
			icon.setImageResource(StaticParameter.loading_dialog_show);
		}
		l_contanier.addView(icon);
		
		TextView tView = new TextView(_context);
		tView.setText(StaticParameter.loading);
		tView.setTextSize(20);
		tView.setTextColor(Color.parseColor("#f3cd47"));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		l_contanier.addView(tView);
		
		// A value of -1 means no show animation. Otherwise the animation is started on the icon
		// before the content is attached.
		if(StaticParameter.loading_dialog_show_anim != -1){
			AnimationExecuter.execute(_context, StaticParameter.loading_dialog_show_anim, icon, new AnimationExecuter.AnimSimpleListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
	    // The root fills the dialog window, whose final size is set afterwards in show().
	    setContentView(relativeLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 判断非触屏窗口的关闭事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This is handled the same way as in the phone dialog. The event is consumed so the
		// default Dialog cancel does not run, and the listener is notified after dismissing.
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
	}
	
	public void setOnCancelListener(onCancelListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void show() {
		if(weaker.get()!=null && !weaker.get().isFinishing() ){
			// super.show() runs first because it triggers onCreate, so the content exists before
			// the window attributes are changed.
			super.show();
			//按分辨率选择尺寸，再按屏幕比例缩放
			int target_height = 98;
			int target_width = 142;
			if (StaticParameter.screen_width<=1280 && StaticParameter.screen_width>860) {
				target_height = 162;
				target_width = 238;
			} else if (StaticParameter.screen_width<=1920 && StaticParameter.screen_width>1280) {
				target_height = 294;
				target_width = 426;
			}
			Window dialogWindow = getWindow(); 
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
			// Integer math, multiplying before dividing. For example, a 1920x1080 screen with a
			// 1280x720 standard gives a height of 294*1080/720 = 441 and a width of 426*1920/1280
			// = 639.
			lp.height = target_height*StaticParameter.screen_height/StaticParameter.standard_height;
			lp.width = target_width*StaticParameter.screen_width/StaticParameter.standard_width;
			LogUtil.d(TAG, "TV加载框计算结果为:"+"宽:"+lp.width+"--"+"高:"+lp.height);
			dialogWindow.setAttributes(lp);
		}
	}
}
