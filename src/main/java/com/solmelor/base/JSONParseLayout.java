/*
 * Builds Android views for panels: it decodes image assets into drawables, turns a JSON layout
 * description read from the assets into a RelativeLayout or LinearLayout with ImageView, Button
 * and TextView children, and assembles two fixed panels whose pictures are fetched by URL through
 * ImageLoader. Sizes written as a number followed by '|' (for example "610|auto") are design-unit
 * values that getRealSize, getMarginSize and getTextSize scale by the ratio of the StaticParameter
 * screen size to its standard size. Every method reads the static _context, so a JSONParseLayout
 * must be constructed before any static drawable getter is called. Each static drawable getter
 * decodes its asset afresh and records the drawable in StaticParameter.bitmap_hash under a fixed
 * key. The view builders catch exceptions thrown while filling in the view, print them, and return
 * whatever was built up to that point.
 */
package com.solmelor.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.common.LogUtil;
import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 解析JSON数据为Layout的类
 */
public class JSONParseLayout {
	/**
	 * Tag passed to LogUtil.d for each log line written by this class.
	 */
	private final static String TAG = "JSONParseLayout";
	/**
	 * Shared by every instance and every static method; each constructor call overwrites it, so
	 * the most recently constructed instance's Context is used for all asset reads and view
	 * creation. It stays null until the first construction.
	 */
	static Context _context;

	/**
	 * Stores the Context in the static field, then makes sure the ImageLoader singleton is
	 * initialised with a default configuration before getSudokuView or getTableScreenView call
	 * displayImage.
	 */
	public JSONParseLayout(Context mContext) {
		_context = mContext;
		// 面板的网络图片由 ImageLoader 加载, 首次使用前初始化
		if (!ImageLoader.getInstance().isInited()) {
			// isInited keeps a second instance from initialising the process-wide singleton again;
			// the configuration is built from the application context rather than the passed one.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext.getApplicationContext()));
		}
	}

	/**
	 * 获取关闭按钮
	 */
	public static Drawable getCancelButton() {

		// The drawable wraps whatever getImageFromAssetsFile returns, including null when the
		// asset can't be read or decoded.
		Drawable mcancel = new BitmapDrawable(getImageFromAssetsFile(_context,
				"image/01/loading_cancel.png"));
		// Records the new drawable under "cancelbutton"; the other static getters follow the same
		// pattern, each with its own key.
		StaticParameter.bitmap_hash.put("cancelbutton", mcancel);
		return mcancel;
	}

	/**
	 * 相关活动弹框的背景图
	 */
	public static Drawable getHuodongLayoutBG() {

		Drawable backgroud = new BitmapDrawable(getImageFromAssetsFile(
				_context, "image/activity_bg.jpg"));

		StaticParameter.bitmap_hash.put("huodongbg", backgroud);

		return backgroud;

	}

	/**
	 * 相关活动弹框的背景上面
	 */
	public static Drawable getHuodongLayoutTop() {

		Bitmap bitmap_top = getImageFromAssetsFile(_context,
				"image/activity_popu_top.9.png");
		// A NinePatch needs the chunk carried by the decoded bitmap; if the asset fails to load,
		// bitmap_top is null and getNinePatchChunk throws NullPointerException, which nothing in
		// this method catches.
		NinePatch ninePatch = new NinePatch(bitmap_top, bitmap_top
				.getNinePatchChunk(), null);
		NinePatchDrawable huodong_top = new NinePatchDrawable(ninePatch);

		StaticParameter.bitmap_hash.put("huodongtop", huodong_top);

		return huodong_top;

	}

	/**
	 * 从assets中读取图片,失败时返回null
	 */
	public synchronized static Bitmap getImageFromAssetsFile(Context mcontext,
			String path) {
		// Stays null when the asset can't be opened or read, and BitmapFactory.decodeStream also
		// yields null for data it can't decode, so callers must expect null. Being static
		// synchronized, calls from all threads are serialised on the class lock, so only one asset
		// decode runs at a time.
		Bitmap bitmap = null;

		// path must be non-null: toString() on a null path throws before the asset is opened.
		LogUtil.d(TAG, "获取背景图片的路径:" + path.toString());
		AssetManager mAM = mcontext.getResources().getAssets();

		try {
			// Paths are relative to the assets root, e.g. "image/01/loading_cancel.png".
			InputStream is = mAM.open(path);

			bitmap = BitmapFactory.decodeStream(is);
			// If close throws, the IOException is caught below and the already decoded bitmap is
			// still returned.
			is.close();

		} catch (IOException ex) {

			ex.printStackTrace();
			LogUtil.d(TAG, "获取背景图片出现异常:" + ex.toString());
		}

		return bitmap;

	}

	/**
	 * 输入对话框背景
	 */
	public static Drawable getInputDialogBG() {

		// The size arguments are passed as 0, 0 and handled inside LanveriaInputBitmap.
		Drawable bitmap = new LanveriaInputBitmap(_context, 0, 0,
				"image/activity_bg.jpg");
		// Stored under "inputdialog", like the other getters' drawables.
		StaticParameter.bitmap_hash.put("inputdialog", bitmap);
		return bitmap;

	}

	/**
	 * 相关活动弹框的关闭按钮
	 */
	public static Drawable getRelatedCancelButton() {

		Drawable subcancel = new BitmapDrawable(getImageFromAssetsFile(
				_context, "image/poster_close.png"));
		StaticParameter.bitmap_hash.put("related_cancelbutton", subcancel);
		return subcancel;

	}

	/**
	 * Picks the background by StaticParameter.appid: "1000", "9300" and "9605" get the .9 asset
	 * stretched as a nine-patch, any other id gets the plain png in a BitmapDrawable. Either way
	 * the result is stored under "subhuodongbg" and returned. appid must be non-null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static Drawable getSubHuodongLayoutBG() {
		Drawable backgroud;
		if (StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605")) {
			Bitmap bitmap_top = getImageFromAssetsFile(_context,
					"image/activity_popu.9.png");

			NinePatch ninePatch = new NinePatch(bitmap_top,
					bitmap_top.getNinePatchChunk(), null);

			backgroud = new NinePatchDrawable(ninePatch);
		} else {
			backgroud = new BitmapDrawable(getImageFromAssetsFile(_context,
					"image/activity_popu.png"));
		}
		StaticParameter.bitmap_hash.put("subhuodongbg", backgroud);

		return backgroud;

	}

	/**
	 * 把Bitmap类型转换为Drawable
	 * 
	 * @param bitmap
	 * @return Drawable
	 */
	public Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Reads the asset at path, parses it as JSON, and builds one container from its "layout"
	 * object plus one child per entry of its "item" array, in array order. "layout" needs "width",
	 * "height" and "style" ("RelativeLayout" or "LinearLayout", any case) and may have
	 * "background"; each item needs "width", "height", "margin" and "style" ("ImageView", "Button"
	 * or "TextView"). Any exception is printed and the container is returned with the children
	 * added so far; it is null when the style matches neither layout.
	 */
	public View decodeJSONLayout(String path) {
		String background = "";
		JSONObject root = null;
		JSONArray layout_item = null;
		View mClickViewLayout = null;
		Button mclickButton = null;
		TextView mclickTextView = null;

		// At most one flag becomes true; it later decides which LayoutParams subclass each item
		// gets and which container type addView is called through.
		boolean relative = false, linear = false;

		try {

			InputStream is = _context.getResources().getAssets().open(path);

			// Sizes the buffer from available() and fills it with a single read, so the whole
			// asset is expected to arrive in this one call.
			byte[] data = new byte[is.available()];
			is.read(data);

			// The asset must be GBK-encoded; bytes in another encoding would decode to the wrong
			// characters for non-ASCII text such as labels.
			String str = new String(data, "GBK");
			is.close();

			root = new JSONObject(str);
			JSONObject layout = root.getJSONObject("layout");
			String root_width = layout.getString("width");
			String root_height = layout.getString("height");
			// background is optional; an absent key leaves the empty string, which the length
			// check below treats as no background.
			if (layout.has("background"))
				background = layout.getString("background");
			String style = layout.getString("style");

			if (style.equalsIgnoreCase("RelativeLayout")) {
				relative = true;
				mClickViewLayout = new RelativeLayout(_context);

				int root_w = 0, root_h = 0;

				// Each dimension is resolved in this order: a value containing "auto" is scaled by
				// getRealSize (axis 0 for width, 1 for height), "wrap_content" and "fill_parent"
				// map to the ViewGroup constants, and anything else must be a plain integer pixel
				// count. Otherwise parseInt throws and the container, already created above, comes
				// back without layout params or children.
				if (root_width.contains("auto")) {
					root_w = getRealSize(root_width, 0);
				} else if (root_width.equalsIgnoreCase("wrap_content")) {
					root_w = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else if (root_width.equalsIgnoreCase("fill_parent")) {
					root_w = ViewGroup.LayoutParams.FILL_PARENT;
				} else {
					root_w = Integer.parseInt(root_width);
				}
				if (root_height.contains("auto")) {
					root_h = getRealSize(root_height, 1);
				} else if (root_height.equalsIgnoreCase("wrap_content")) {
					root_h = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else if (root_height.equalsIgnoreCase("fill_parent")) {
					root_h = ViewGroup.LayoutParams.FILL_PARENT;
				} else {
					root_h = Integer.parseInt(root_height);
				}
				ViewGroup.LayoutParams fReLayout = new RelativeLayout.LayoutParams(root_w,
						root_h);

				mClickViewLayout.setLayoutParams(fReLayout);

			} else if (style.equalsIgnoreCase("LinearLayout")) {

				linear = true;
				mClickViewLayout = new LinearLayout(_context);

				int root_w = 0, root_h = 0;

				// Same resolution as the RelativeLayout branch; only the container and
				// LayoutParams types differ.
				if (root_width.contains("auto")) {
					root_w = getRealSize(root_width, 0);
				} else if (root_width.equalsIgnoreCase("wrap_content")) {
					root_w = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else if (root_width.equalsIgnoreCase("fill_parent")) {
					root_w = ViewGroup.LayoutParams.FILL_PARENT;
				} else {
					root_w = Integer.parseInt(root_width);
				}
				if (root_height.contains("auto")) {
					root_h = getRealSize(root_height, 1);
				} else if (root_height.equalsIgnoreCase("wrap_content")) {
					root_h = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else if (root_height.equalsIgnoreCase("fill_parent")) {
					root_h = ViewGroup.LayoutParams.FILL_PARENT;
				} else {
					root_h = Integer.parseInt(root_height);
				}
				ViewGroup.LayoutParams fLLayout = new LinearLayout.LayoutParams(root_w,
						root_h);

				mClickViewLayout.setLayoutParams(fLLayout);

			}

			// With an unrecognised style and a background, mClickViewLayout is still null here, so
			// this throws NullPointerException, caught below, and null is returned.
			if (background.length() > 0) {
				Bitmap b0 = getImageFromAssetsFile(_context, background);
				mClickViewLayout.setBackgroundDrawable(new BitmapDrawable(b0));
			}

			// "item" is required; a missing key throws JSONException and leaves the container
			// without children.
			layout_item = root.getJSONArray("item");
			for (int i = 0; i < layout_item.length(); i++) {
				JSONObject temp = layout_item.getJSONObject(i);
				String width = temp.getString("width");
				String height = temp.getString("height");

				// Margins are left, top, right, bottom, the order setMargins takes. Entries
				// containing "auto" are scaled by getMarginSize using their index, so indices 0
				// and 2 follow the width ratio and 1 and 3 the height ratio; other entries are raw
				// pixels. Missing trailing entries stay 0, and a fifth entry overruns the array,
				// with the ArrayIndexOutOfBoundsException caught below.
				int[] margin = new int[4];
				JSONArray ma = temp.getJSONArray("margin");
				LogUtil.d(TAG, "输出margin:" + ma);
				// An empty array gives all-zero margins.
				if (ma.length() != 0) {

					for (int j = 0; j < ma.length(); j++) {
						if (ma.getString(j).contains("auto")) {
							margin[j] = getMarginSize(ma.getString(j), j);
						} else {
							margin[j] = Integer.parseInt(ma.getString(j));
						}
					}

				} else {
					margin[0] = 0;
					margin[1] = 0;
					margin[2] = 0;
					margin[3] = 0;
				}
				RelativeLayout.LayoutParams fReButtonLayout = null;
				LinearLayout.LayoutParams fLButtonLayout = null;

				if (StaticParameter.screen_width <= 1920
						&& StaticParameter.screen_width > 1280) {
					StaticParameter.appid.equalsIgnoreCase("9802");
				}
				// Items get LayoutParams of the container's own class, since RelativeLayout and
				// LinearLayout each lay out children through their own LayoutParams subclass.
				if (relative) {
					int item_w = 0, item_h = 0;

					if (width.contains("auto")) {
						item_w = getRealSize(width, 0);
					} else if (width.equalsIgnoreCase("wrap_content")) {
						item_w = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else if (width.equalsIgnoreCase("fill_parent")) {
						item_w = ViewGroup.LayoutParams.FILL_PARENT;
					} else {
						item_w = Integer.parseInt(width);
					}
					if (height.contains("auto")) {
						item_h = getRealSize(height, 1);
					} else if (height.equalsIgnoreCase("wrap_content")) {
						item_h = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else if (height.equalsIgnoreCase("fill_parent")) {
						item_h = ViewGroup.LayoutParams.FILL_PARENT;
					} else {
						item_h = Integer.parseInt(height);
					}
					// Example: width "200|auto" on a screen 1080 wide with standard_width 720
					// resolves to 200*1080/720 = 300 pixels.
					fReButtonLayout = new RelativeLayout.LayoutParams(item_w,
							item_h);
					fReButtonLayout.setMargins(margin[0], margin[1], margin[2],
							margin[3]);
					LogUtil.d(TAG, "relative的宽高为:" + fReButtonLayout.width + "--"
							+ fReButtonLayout.height);

				} else if (linear) {

					// Same dimension resolution as the RelativeLayout branch above.
					int item_w = 0, item_h = 0;
					if (width.contains("auto")) {
						item_w = getRealSize(width, 0);
					} else if (width.equalsIgnoreCase("wrap_content")) {
						item_w = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else if (width.equalsIgnoreCase("fill_parent")) {
						item_w = ViewGroup.LayoutParams.FILL_PARENT;
					} else {
						item_w = Integer.parseInt(width);
					}
					if (height.contains("auto")) {
						item_h = getRealSize(height, 1);
					} else if (height.equalsIgnoreCase("wrap_content")) {
						item_h = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else if (height.equalsIgnoreCase("fill_parent")) {
						item_h = ViewGroup.LayoutParams.FILL_PARENT;
					} else {
						item_h = Integer.parseInt(height);
					}
					fLButtonLayout = new LinearLayout.LayoutParams(item_w,
							item_h);
					fLButtonLayout
							.setMargins(margin[0], margin[1], margin[2],
									margin[3]);
					LogUtil.d(TAG, "relative的宽高为:" + fLButtonLayout.width + "--"
							+ fLButtonLayout.height);

				}

				// Holds whichever child the style branches build, so it can be added once after
				// them.
				View mClickItem = null;
				String style_item = temp.getString("style");
				if (style_item.equalsIgnoreCase("ImageView")) {
					ImageView mclickImageView = new ImageView(_context);
					mClickItem = mclickImageView;
					// Once a container style matched, exactly one of the two params objects is
					// non-null, so this picks the one matching the container.
					if (fReButtonLayout != null) {
						mclickImageView.setLayoutParams(fReButtonLayout);
					} else {
						mclickImageView.setLayoutParams(fLButtonLayout);
					}
					// src is required and names an asset path; a failed decode leaves the
					// ImageView showing a null bitmap.
					String src = temp.getString("src");
					Bitmap b = getImageFromAssetsFile(_context, src);
					// Only appid "1001" stretches the image to the view bounds with FIT_XY; other
					// ids keep ImageView's default scale type.
					if (StaticParameter.appid.equals("1001")) {
						mclickImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					mclickImageView.setImageBitmap(b);
					// "animation" is a required key of ImageView items
					temp.getBoolean("animation");

				} else if (style_item.equalsIgnoreCase("Button")) {
					mclickButton = new Button(_context);
					mClickItem = mclickButton;
					if (fReButtonLayout != null) {
						mclickButton.setLayoutParams(fReButtonLayout);
					} else {
						mclickButton.setLayoutParams(fLButtonLayout);
					}
					// background and text are both optional for buttons; an absent key or empty
					// value leaves the Button's own default.
					String ibg = "";
					if (temp.has("background"))
						ibg = temp.getString("background");
					if (ibg.length() > 0) {
						Bitmap b1 = getImageFromAssetsFile(_context, ibg);
						mclickButton.setBackgroundDrawable(new BitmapDrawable(
								b1));
					}
					String text = "";
					if (temp.has("text")) {
						text = temp.getString("text");
					}
					if (text.length() > 0) {
						mclickButton.setText(text);
					}

				} else if (style_item.equalsIgnoreCase("TextView")) {

					mclickTextView = new TextView(_context);
					mClickItem = mclickTextView;

					if (fReButtonLayout != null) {

						mclickTextView.setLayoutParams(fReButtonLayout);
					} else {
						mclickTextView.setLayoutParams(fLButtonLayout);
					}

					// Defaults to 12 and goes through setTextSize(float), which treats the value
					// as scaled pixels (sp).
					int size = 12;
					if (temp.has("size")) {
						size = temp.getInt("size");
					}
					mclickTextView.setTextSize(size);

					// color, if present, is read as red, green and blue from the first three array
					// entries; fewer than three entries makes getInt throw JSONException. Without
					// the key the text is black.
					int color = Color.BLACK;
					if (temp.has("color")) {
						JSONArray RGB = temp.getJSONArray("color");
						color = Color.rgb(RGB.getInt(0),
								RGB.getInt(1), RGB.getInt(2));
					}
					mclickTextView.setTextColor(color);
					// text is required even when it isn't shown, because getString throws if it is
					// missing. Only appid "1001" displays it; every other id shows
					// StaticParameter.loading instead.
					String editInfo = temp.getString("text");
					if (StaticParameter.appid.equals("1001")) {
						mclickTextView.setText(editInfo);
					} else {
						LogUtil.d(TAG, "加载框的文字显示为:" + StaticParameter.loading);
						mclickTextView.setText(StaticParameter.loading);
					}
					// gravity is optional; "left" and "right" (any case) map to those constants
					// and any other value centres the text. Without the key the TextView keeps its
					// default gravity.
					if (temp.has("gravity")) {
						String gravity = temp.getString("gravity");
						int temp_g = Gravity.CENTER;
						if (gravity.equalsIgnoreCase("left")) {
							temp_g = Gravity.LEFT;
						} else if (gravity.equalsIgnoreCase("right")) {
							temp_g = Gravity.RIGHT;
						}
						mclickTextView.setGravity(temp_g);
					}

				}

				// addView without params keeps the LayoutParams already set on the child above.
				if (relative) {

					((RelativeLayout) mClickViewLayout).addView(mClickItem);
				} else if (linear) {
					((LinearLayout) mClickViewLayout).addView(mClickItem);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Returned even after a caught exception, so callers can receive a partly built container,
		// or null.
		return mClickViewLayout;

	}

	/**
	 * Scales a design-unit margin written as "<number>|..." to pixels. style selects the axis to
	 * match the margin array indices: 0 or 2 (left, right) use screen_width/standard_width, 1 or 3
	 * (top, bottom) use screen_height/standard_height, and any other style returns 0. Example:
	 * "30|auto" with screen_height 1920 and standard_height 1280 gives 30*1920/1280 = 45.
	 */
	public int getMarginSize(String wf, int style) {
		int size = 0;
		int index = 0;
		// Only the last '|' counts: without any, index stays 0, the prefix is empty and parseInt
		// throws NumberFormatException; with several, the text before the last one must still
		// parse as a single integer.
		for (int i = 0; i < wf.length(); i++) {
			if (wf.charAt(i) == '|') {
				index = i;
			}
		}
		String s = wf.substring(0, index);
		int a = Integer.parseInt(s);
		if (style == 0 || style == 2) {
			// Multiplying before dividing keeps precision in integer arithmetic: 7*1080/720 = 10,
			// whereas 7*(1080/720) would give 7. The result is truncated, and a zero standard size
			// throws ArithmeticException.
			size = a * StaticParameter.screen_width
					/ StaticParameter.standard_width;
		} else if (style == 1 || style == 3) {
			size = a * StaticParameter.screen_height
					/ StaticParameter.standard_height;
		}
		return size;

	}

	/**
	 * Same parsing and scaling as getMarginSize, but only style 0 (width) and 1 (height) are
	 * recognised; 2 and 3 return 0 here. decodeJSONLayout uses it for every "auto" width and
	 * height, and the panel builders for all their view sizes.
	 */
	public int getRealSize(String wf, int style) {
		int size = 0;
		int index = 0;
		for (int i = 0; i < wf.length(); i++) {
			if (wf.charAt(i) == '|') {
				index = i;
			}
		}
		String s = wf.substring(0, index);
		int a = Integer.parseInt(s);
		if (style == 0) {
			size = a * StaticParameter.screen_width
					/ StaticParameter.standard_width;
		} else if (style == 1) {
			size = a * StaticParameter.screen_height
					/ StaticParameter.standard_height;
		}
		return size;

	}

	/* 初始化界面 */
	public View getSudokuView(JSONObject jo) {
		// Builds a fixed 3x3 grid panel in design units: an outer RelativeLayout 610x712 shifted
		// 350 right, holding a vertical LinearLayout 580x682 with the sudoku_bg background placed
		// 30 down, and a close ImageView 60x59 at x 548. All nine cells show the same jo "url"
		// image and jo "text" label.
		int layout_width = getRealSize("610|auto", 0);
		int layout_height = getRealSize("712|auto", 1);
		RelativeLayout f_layout2 = new RelativeLayout(_context);

		RelativeLayout.LayoutParams flayout2 = new RelativeLayout.LayoutParams(
				layout_width, layout_height);
		flayout2.setMargins(getMarginSize("350|auto", 0), 0, 0, 0);
		f_layout2.setLayoutParams(flayout2);
		// Nothing is attached to f_layout2 until the end of this try block, so any exception, such
		// as jo lacking "url" or "text", returns f_layout2 with no children.
		try {

			LinearLayout lin_layout = new LinearLayout(_context);
			int llin_width = getRealSize("580|auto", 0);
			int llin_height = getRealSize("682|auto", 1);
			RelativeLayout.LayoutParams llin_params = new RelativeLayout.LayoutParams(
					llin_width, llin_height);
			llin_params.setMargins(0, getMarginSize("30|auto", 1), 0, 0);
			lin_layout.setLayoutParams(llin_params);
			lin_layout.setOrientation(LinearLayout.VERTICAL);
			Bitmap bitmap_bg = getImageFromAssetsFile(_context,
					"image/sudoku_bg.png");
			lin_layout.setBackgroundDrawable(bitmapToDrawable(bitmap_bg));

			// 关闭按钮
			ImageView close = new ImageView(_context);
			RelativeLayout.LayoutParams close_params = new RelativeLayout.LayoutParams(
					getRealSize("60|auto", 0), getRealSize("59|auto", 1));
			close_params.setMargins(getMarginSize("548|auto", 0), 0, 0, 0);
			close.setLayoutParams(close_params);
			Bitmap close_bitmap = getImageFromAssetsFile(_context,
					"image/sudoku_close.png");
			close.setImageBitmap(close_bitmap);

			// 图片加载设置
			ImageLoader imageLoader = ImageLoader.getInstance();

			// 第一横排
			LinearLayout lin_one = new LinearLayout(_context);
			// Each row is a horizontal LinearLayout 500 design units wide, starting 40 in from the
			// grid's left edge, holding three 130-wide vertical columns.
			LinearLayout.LayoutParams lin_one_params = new LinearLayout.LayoutParams(
					getRealSize("500|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first row gets a 30 top margin; the later rows are spaced by the dividers'
			// top and bottom margins.
			lin_one_params.setMargins(getMarginSize("40|auto", 0),
					getMarginSize("30|auto", 1), 0, 0);
			lin_one.setLayoutParams(lin_one_params);
			lin_one.setOrientation(LinearLayout.HORIZONTAL);

			// 第一竖排
			LinearLayout lin_one_one = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_one_one_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_one_one.setLayoutParams(lin_one_one_params);
			lin_one_one.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_one_one_one = new ImageView(_context);
			LinearLayout.LayoutParams img_one_one_one_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_one_one_one.setLayoutParams(img_one_one_one_params);
			// displayImage loads the URL asynchronously, so the cell stays empty until the
			// download finishes; it relies on the ImageLoader initialised in the constructor.
			imageLoader.displayImage(jo.getString("url"), img_one_one_one);

			// 竖排文字
			TextView txt_one_one_one = new TextView(_context);
			LinearLayout.LayoutParams txt_one_one_one_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// This is the child's layout gravity inside the vertical column, centring the label
			// horizontally under its image.
			txt_one_one_one_params.gravity = Gravity.CENTER;
			txt_one_one_one.setLayoutParams(txt_one_one_one_params);
			txt_one_one_one.setText(jo.getString("text"));

			// Image first, then text, so the label sits below the picture in the vertical column.
			lin_one_one.addView(img_one_one_one);
			lin_one_one.addView(txt_one_one_one);

			// 第二竖排
			LinearLayout lin_two_two = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_two_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			// The second and third columns of each row start 58 design units after the previous
			// column.
			lin_two_two_params.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			lin_two_two.setLayoutParams(lin_two_two_params);
			lin_two_two.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_two_two_two = new ImageView(_context);
			LinearLayout.LayoutParams img_two_two_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_two_two_two.setLayoutParams(img_two_two_two_params);
			imageLoader.displayImage(jo.getString("url"), img_two_two_two);

			// 竖排文字
			TextView txt_two_two_two = new TextView(_context);
			LinearLayout.LayoutParams txt_two_two_two_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_two_two_two_params.gravity = Gravity.CENTER;
			txt_two_two_two.setLayoutParams(txt_two_two_two_params);
			txt_two_two_two.setText(jo.getString("text"));

			lin_two_two.addView(img_two_two_two);
			lin_two_two.addView(txt_two_two_two);

			// 第三竖排
			LinearLayout lin_three_two = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_three_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_three_two_params.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			lin_three_two.setLayoutParams(lin_three_two_params);
			lin_three_two.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_three_two_two = new ImageView(_context);
			LinearLayout.LayoutParams img_three_two_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_three_two_two.setLayoutParams(img_three_two_two_params);
			imageLoader.displayImage(jo.getString("url"), img_three_two_two);

			// 竖排文字
			TextView txt_three_two_two = new TextView(_context);
			LinearLayout.LayoutParams txt_three_two_two_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_three_two_two_params.gravity = Gravity.CENTER;
			txt_three_two_two.setLayoutParams(txt_three_two_two_params);
			txt_three_two_two.setText(jo.getString("text"));

			lin_three_two.addView(img_three_two_two);
			lin_three_two.addView(txt_three_two_two);

			lin_one.addView(lin_one_one);
			lin_one.addView(lin_two_two);
			lin_one.addView(lin_three_two);
			// 分割线
			ImageView split_one = new ImageView(_context);
			// Divider 497x2 design units; its height is truncated after scaling, e.g. 2*1920/1280
			// = 3 pixels.
			LinearLayout.LayoutParams split_one_params = new LinearLayout.LayoutParams(
					getRealSize("497|auto", 0), getRealSize("2|auto", 1));
			// The bottom margin uses style 3, which getMarginSize scales by the height ratio like
			// style 1.
			split_one_params.setMargins(getMarginSize("40|auto", 0),
					getMarginSize("30|auto", 1), 0, getMarginSize("30|auto", 3));
			split_one.setLayoutParams(split_one_params);
			split_one.setImageBitmap(getImageFromAssetsFile(_context,
					"image/sudoku_close.png"));

			// 第二横排
			LinearLayout lin_two = new LinearLayout(_context);
			// Second row repeats the first row's structure without its top margin.
			LinearLayout.LayoutParams lin_two_params = new LinearLayout.LayoutParams(
					getRealSize("500|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_two_params.setMargins(getMarginSize("40|auto", 0), 0, 0, 0);
			lin_two.setLayoutParams(lin_two_params);
			lin_two.setOrientation(LinearLayout.HORIZONTAL);

			// 第一竖排
			LinearLayout lin_one_two = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_one_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_one_two.setLayoutParams(lin_one_two_params);
			lin_one_two.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_one_two_one = new ImageView(_context);
			LinearLayout.LayoutParams img_one_two_one_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_one_two_one.setLayoutParams(img_one_two_one_params);
			imageLoader.displayImage(jo.getString("url"), img_one_two_one);

			// 竖排文字
			TextView txt_one_one_two = new TextView(_context);
			LinearLayout.LayoutParams txt_one_one_two_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_one_one_two_params.gravity = Gravity.CENTER;
			txt_one_one_two.setLayoutParams(txt_one_one_two_params);
			txt_one_one_two.setText(jo.getString("text"));

			lin_one_two.addView(img_one_two_one);
			lin_one_two.addView(txt_one_one_two);

			// 第二竖排
			LinearLayout lin_two_one = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_two_one_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_two_one_params.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			lin_two_one.setLayoutParams(lin_two_one_params);
			lin_two_one.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_two_two = new ImageView(_context);
			LinearLayout.LayoutParams img_two_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_two_two.setLayoutParams(img_two_two_params);
			imageLoader.displayImage(jo.getString("url"), img_two_two);

			// 竖排文字
			TextView txt_two_one_two = new TextView(_context);
			LinearLayout.LayoutParams txt_two_one_two_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_two_one_two_params.gravity = Gravity.CENTER;
			txt_two_one_two.setLayoutParams(txt_two_one_two_params);
			txt_two_one_two.setText(jo.getString("text"));

			lin_two_one.addView(img_two_two);
			lin_two_one.addView(txt_two_one_two);

			// 第三竖排
			LinearLayout lin_three_one = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_three_one_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_three_one_params.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			lin_three_one.setLayoutParams(lin_three_one_params);
			lin_three_one.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_three_two = new ImageView(_context);
			LinearLayout.LayoutParams img_three_two_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_three_two.setLayoutParams(img_three_two_params);
			imageLoader.displayImage(jo.getString("url"), img_three_two);

			// 竖排文字
			TextView txt_three_one_two = new TextView(_context);
			LinearLayout.LayoutParams txt_three_one_two_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_three_one_two_params.gravity = Gravity.CENTER;
			txt_three_one_two.setLayoutParams(txt_three_one_two_params);
			txt_three_one_two.setText(jo.getString("text"));

			lin_three_one.addView(img_three_two);
			lin_three_one.addView(txt_three_one_two);

			lin_two.addView(lin_one_two);
			lin_two.addView(lin_two_one);
			lin_two.addView(lin_three_one);

			ImageView split_two = new ImageView(_context);
			LinearLayout.LayoutParams split_two_params = new LinearLayout.LayoutParams(
					getRealSize("497|auto", 0), getRealSize("2|auto", 1));
			split_two_params.setMargins(getMarginSize("40|auto", 0),
					getMarginSize("30|auto", 1), 0, getMarginSize("30|auto", 3));
			split_two.setLayoutParams(split_two_params);
			split_two.setImageBitmap(getImageFromAssetsFile(_context,
					"image/sudoku_close.png"));

			// 第三横排
			LinearLayout lin_three = new LinearLayout(_context);
			// Third row, built like the second.
			LinearLayout.LayoutParams lin_three_params = new LinearLayout.LayoutParams(
					getRealSize("500|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_three_params.setMargins(getMarginSize("40|auto", 0), 0, 0, 0);
			lin_three.setLayoutParams(lin_three_params);
			lin_three.setOrientation(LinearLayout.HORIZONTAL);

			// 第一竖排
			LinearLayout lin_one_three = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_one_three_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_one_three.setLayoutParams(lin_one_three_params);
			lin_one_three.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_one_three_one = new ImageView(_context);
			LinearLayout.LayoutParams img_one_three_one_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_one_three_one.setLayoutParams(img_one_three_one_params);
			imageLoader.displayImage(jo.getString("url"), img_one_three_one);

			// 竖排文字
			TextView txt_one_one_three = new TextView(_context);
			LinearLayout.LayoutParams txt_one_one_three_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_one_one_three_params.gravity = Gravity.CENTER;
			txt_one_one_three.setLayoutParams(txt_one_one_three_params);
			txt_one_one_three.setText(jo.getString("text"));

			lin_one_three.addView(img_one_three_one);
			lin_one_three.addView(txt_one_one_three);

			// 第二竖排
			LinearLayout lin_two_three = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_two_three_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_two_three_params.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			lin_two_three.setLayoutParams(lin_two_three_params);
			lin_two_three.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_two_three = new ImageView(_context);
			LinearLayout.LayoutParams img_two_three_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_two_three.setLayoutParams(img_two_three_params);
			imageLoader.displayImage(jo.getString("url"), img_two_three);

			// 竖排文字
			TextView txt_two_one_three = new TextView(_context);
			LinearLayout.LayoutParams txt_two_one_three_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_two_one_three_params.gravity = Gravity.CENTER;
			txt_two_one_three.setLayoutParams(txt_two_one_three_params);
			txt_two_one_three.setText(jo.getString("text"));

			lin_two_three.addView(img_two_three);
			lin_two_three.addView(txt_two_one_three);

			// 第三竖排
			LinearLayout lin_three_three = new LinearLayout(_context);
			LinearLayout.LayoutParams lin_three_three_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), LinearLayout.LayoutParams.WRAP_CONTENT);
			lin_three_three_params.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			lin_three_three.setLayoutParams(lin_three_three_params);
			lin_three_three.setOrientation(LinearLayout.VERTICAL);

			// 竖排图片
			ImageView img_three_three = new ImageView(_context);
			LinearLayout.LayoutParams img_three_three_params = new LinearLayout.LayoutParams(
					getRealSize("130|auto", 0), getRealSize("130|auto", 1));
			img_three_three.setLayoutParams(img_three_three_params);
			imageLoader.displayImage(jo.getString("url"), img_three_three);

			// 竖排文字
			TextView txt_three_one_three = new TextView(_context);
			LinearLayout.LayoutParams txt_three_one_three_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			txt_three_one_three_params.gravity = Gravity.CENTER;
			txt_three_one_three.setLayoutParams(txt_three_one_three_params);
			txt_three_one_three.setText(jo.getString("text"));

			lin_three_three.addView(img_three_three);
			lin_three_three.addView(txt_three_one_three);

			lin_three.addView(lin_one_three);
			lin_three.addView(lin_two_three);
			lin_three.addView(lin_three_three);

			// Stacked in the vertical container in this order: row, divider, row, divider, row.
			lin_layout.addView(lin_one);
			lin_layout.addView(split_one);
			lin_layout.addView(lin_two);
			lin_layout.addView(split_two);
			lin_layout.addView(lin_three);

			// lin_layout is added before close, so the close button is drawn on top of the grid
			// background where they overlap.
			f_layout2.addView(lin_layout);
			f_layout2.addView(close);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned even if building the grid failed, with the outer layout params already set
		// before the try block.
		return f_layout2;
	}

	public View getTableScreenView(JSONObject jo) {
		// Builds a single-image panel in design units: an outer RelativeLayout 570x570 at x 375,
		// holding an inner RelativeLayout 532x532 with the tablescreen_bg background placed 40
		// down, which contains one 500x500 ImageView loaded from jo "url", plus a close ImageView
		// at x 515 drawn above it.
		int layout_width = getRealSize("570|auto", 0);
		int layout_height = getRealSize("570|auto", 1);
		RelativeLayout f_layout2 = new RelativeLayout(_context);

		RelativeLayout.LayoutParams flayout2 = new RelativeLayout.LayoutParams(
				layout_width, layout_height);
		flayout2.setMargins(getMarginSize("375|auto", 0), 0, 0, 0);
		f_layout2.setLayoutParams(flayout2);
		try {

			RelativeLayout lin_layout = new RelativeLayout(_context);
			int llin_width = getRealSize("532|auto", 0);
			int llin_height = getRealSize("532|auto", 1);
			RelativeLayout.LayoutParams llin_params = new RelativeLayout.LayoutParams(
					llin_width, llin_height);
			llin_params.setMargins(0, getMarginSize("40|auto", 1), 0, 0);
			lin_layout.setLayoutParams(llin_params);
			Bitmap bitmap_bg = getImageFromAssetsFile(_context,
					"image/tablescreen_bg.png");
			lin_layout.setBackgroundDrawable(bitmapToDrawable(bitmap_bg));

			// 关闭按钮
			ImageView close = new ImageView(_context);
			// Both sides use style 0, so the close button is scaled by the width ratio in both
			// directions and stays square.
			RelativeLayout.LayoutParams close_params = new RelativeLayout.LayoutParams(
					getRealSize("61|auto", 0), getRealSize("61|auto", 0));
			close_params.setMargins(getMarginSize("515|auto", 0), 0, 0, 0);
			close.setLayoutParams(close_params);
			Bitmap close_bitmap = getImageFromAssetsFile(_context,
					"image/tablescreen_close.png");
			close.setImageBitmap(close_bitmap);

			// 图片
			ImageView img = new ImageView(_context);
			RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(
					getRealSize("500|auto", 0), getRealSize("500|auto", 1));
			img_params.setMargins(getMarginSize("18|auto", 0),
					getMarginSize("15|auto", 0), 0, 0);
			img.setLayoutParams(img_params);

			ImageLoader imageLoader = ImageLoader.getInstance();
			// A missing "url" throws JSONException before any addView, leaving f_layout2 empty;
			// otherwise the image fills in asynchronously.
			imageLoader.displayImage(jo.getString("url"), img);

			lin_layout.addView(img);

			f_layout2.addView(lin_layout);
			f_layout2.addView(close);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return f_layout2;
	}

	/**
	 * Scales a text size written as "<number>|..." by default_textsize/standard_textsize. Parsing
	 * matches getRealSize, except that the prefix may be fractional because Float.parseFloat reads
	 * it, and an empty prefix still throws NumberFormatException.
	 */
	public float getTextSize(String wf) {
		float size = 0;
		int index = 0;
		for (int i = 0; i < wf.length(); i++) {
			if (wf.charAt(i) == '|') {
				index = i;
			}
		}
		String s = wf.substring(0, index);
		float a = Float.parseFloat(s);

		// The arithmetic is floating point, so nothing is truncated: "15|auto" with
		// standard_textsize 30 and default_textsize 24 gives 15/30*24 = 12.0. A zero
		// standard_textsize gives Infinity, or NaN when the prefix is 0, instead of throwing.
		size = (a / StaticParameter.standard_textsize)
				* StaticParameter.default_textsize;
		return size;

	}
}
