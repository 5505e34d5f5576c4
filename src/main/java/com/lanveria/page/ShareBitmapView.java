/*
 * Renders a game-result share picture on a custom View, either by stretching a ready bitmap taken
 * from the share popup's JSON or by composing one from bundled drawables, a generated QR code, a
 * head image, mahjong tile sprites and per-digit number images. Positions are written in 720x1280
 * design units. They are converted to background-image pixels with width/WIDTH or height/HEIGHT
 * and then to view pixels with sx or sy. drawShareBitmap assigns all four of these before any
 * helper reads them. The JSON field "t" picks one of three layouts, and the tile and score helpers
 * return the next x so drawing moves left to right.
 */
package com.lanveria.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.scmj.R;
import com.lanveria.scmj.page.SharePopuWindow;
import com.lanveria.util.LogUtils;
import com.lanveria.util.QRUtils;
import com.lanveria.util.SDTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareBitmapView extends View
{
	public static final String TAG = ShareBitmapView.class.getName();
	private Context context;
	/**
	 * Reference design size; layout constants below such as 50 or 280 live in this 720x1280 space
	 * and are multiplied by width/WIDTH or height/HEIGHT to reach background-image pixels.
	 */
	int WIDTH = 720;
	int HEIGHT = 1280;
	/**
	 * View pixels per background-image pixel, assigned at the start of drawShareBitmap; every
	 * helper reads them, so no helper may run before that assignment.
	 */
	float sx,sy;
	/**
	 * Tile cell size in sprite pixels: getMahjongDown allocates a bitmap of this size and
	 * drawHandCards fits MAHJONG_NUM cells across the view width.
	 */
	private static final int MAHJONG_WIDTH = 88;
	private static final int MAHJONG_HEIGHT = 128;
	private static final int MAHJONG_NUM = 14;
	/**
	 * Number of player objects found under keys "1" to "4"; the type 3 branch sets it right before
	 * sortMoney uses it as its loop bound.
	 */
	int sharePlayerCount = 0;
	/**
	 * Tile scale chosen in drawHandCards; drawGangOrPeng reads mahjongSx for its spacing, so
	 * drawHandCards must set it first.
	 */
	float mahjongSx,mahjongSy;
	/**
	 * Intrinsic pixel size of the share background drawable, assigned in drawShareBitmap and used
	 * as the base for every design-unit conversion.
	 */
	int width,height;
	public ShareBitmapView(Context context)
	{
		super(context);
		this.context = context;
	}
	public ShareBitmapView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		this.context = context;
	}
	public ShareBitmapView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		this.context = context;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
	
		// JSONObject.opt returns null for an absent key, so a share payload without "bitmap" goes
		// through the full composition path.
		Object prebuiltBitmap = SharePopuWindow.shareData.opt("bitmap");
		if (prebuiltBitmap == null)
		{
			drawShareBitmap(canvas,SharePopuWindow.shareData);
		}
		else
		{
			Bitmap bitmap = (Bitmap)prebuiltBitmap;
			Drawable drawableBg = context.getResources().getDrawable(R.drawable.share_bg_img);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The ready bitmap is copied over a region the size of the background drawable into a
			// rect as wide as the view but only as tall as the background, so only horizontal
			// stretching happens here.
			canvas.drawBitmap(bitmap, 
					new Rect(0, 0, 
							drawableBg.getIntrinsicWidth(), drawableBg.getIntrinsicHeight()), 
					new Rect(0, 0, this.getMeasuredWidth(), drawableBg.getIntrinsicHeight()), paint);
		}
	}
	
	
	private void drawShareBitmap(Canvas canvas,JSONObject shareData)
	{
		try {
			// Measured size is read directly, so the view must already have been measured when
			// draw runs.
			int w = this.getMeasuredWidth();
			int h = this.getMeasuredHeight();
			//拉伸变形
			
			Drawable drawableBg = context.getResources().getDrawable(R.drawable.share_bg_img);
			width = drawableBg.getIntrinsicWidth();
			height = drawableBg.getIntrinsicHeight();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// The background fills the whole view, with its aspect ratio not kept, which is why sx
			// and sy can differ.
			canvas.drawBitmap(((BitmapDrawable)drawableBg).getBitmap(), 
					new Rect(0, 0, 
							drawableBg.getIntrinsicWidth(), drawableBg.getIntrinsicHeight()), 
					new Rect(0, 0, w, h), paint);
			
			// sx is assigned inside this expression, and the integer part is computed first: with
			// width 1080 and a 540-pixel view, 40*1080/720 = 60 image pixels, times sx 0.5 gives
			// 30 view pixels.
			paint.setTextSize(40*width/WIDTH*(sx=((float)w / width)));
			sy = ((float)h / height);
			LogUtils.print("width =" + drawableBg.getIntrinsicWidth() + 
					", height =" + drawableBg.getIntrinsicHeight() + ", w = " + w + 
					", h = " + h + ", sx = " + sx + ", sy = " + sy);
			// Maps each drawable from image pixels to view pixels; drawDrawable applies it to
			// every element drawn below.
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postScale(sx, sy);
			// "t" defaults to 1 when absent; any value other than 1, 2 or 3 leaves only the
			// stretched background on screen.
			int type = shareData.optInt("t",1);
			if (type == 1)
			{
				//兑换页
				float x ,y;
				Drawable drawable = context.getResources().getDrawable(R.drawable.share_exchange);
				// Horizontal centring: (width - w) / 2 is integer image pixels, then scaled by sx.
				x = (width - drawable.getIntrinsicWidth()) / 2 * sx;
				y = 50 * height / HEIGHT * sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_lbl_bg);
				Drawable lblBgDrawable = drawable;
				x = 0;
				y = 190 * height / HEIGHT * sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//弹窗
				drawable = context.getResources().getDrawable(R.drawable.share_girl);
				Drawable girlDrawable = drawable;
				x = 0;
				// The top is set so the girl image's bottom edge lies 50 design units below the
				// background's bottom, so that strip is cut off.
				y = (height - girlDrawable.getIntrinsicHeight()+50*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_pop);
				Drawable popDrawable = drawable;
				// The bubble is right-aligned and shares the girl image's top edge.
				x = (width - drawable.getIntrinsicWidth()) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+50*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_exchange_lbl);
				x = (width - drawable.getIntrinsicWidth() - 25*width/WIDTH) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+105*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_logo);
				x = (width - drawable.getIntrinsicWidth() - 40*width/WIDTH) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+popDrawable.getIntrinsicHeight()+70*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_qr_bg);
				// Places the QR frame 20 design units in from the right and bottom edges; x, y and
				// drawable keep describing this frame so the QR code below can be centred in it.
				x = (width - drawable.getIntrinsicWidth() - 20*width/WIDTH) * sx;
				y = (height - drawable.getIntrinsicHeight() - 20*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//绘制二维码
				JSONObject share = shareData.getJSONObject("share");
				// The QR side is the smaller of the two scaled 280-unit extents, so the code stays
				// square and fits the frame in both directions.
				int qrWidth = (int)(280*width/WIDTH*sx);
				int qrHeight = (int)(280*height/HEIGHT*sy);
				if(qrWidth>qrHeight)
				{
					qrWidth = qrHeight;
				}
				Bitmap qrBitmap = QRUtils.getInstance().createBitmap(share.optString("url"), qrWidth, qrWidth);
				// Centres the QR bitmap inside the frame in view pixels, then lifts it 10 design
				// units.
				canvas.drawBitmap(qrBitmap, x+(drawable.getIntrinsicWidth()*sx-qrBitmap.getWidth())/2, y+(drawable.getIntrinsicHeight()*sy-qrBitmap.getHeight())/2-10*height/HEIGHT*sy, paint);
				// The QR bitmap is rebuilt on every draw and released right after it is drawn.
				if (qrBitmap != null && !qrBitmap.isRecycled()) {
					qrBitmap.recycle();
				}
				
				
				// getJSONObject throws when "d" is missing; the outer catch then stops the rest of
				// the layout.
				JSONObject json = shareData.getJSONObject("d");
				
				drawable = context.getResources().getDrawable(R.drawable.share_cup_bg);
				x = (width - drawable.getIntrinsicWidth()) / 2 * sx;
				y = 130 * height / HEIGHT * sy;
			
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//绘制头像
				
				String imgPath = SystemInfo.getOuterStoragePath() +File.separator+"."+GlobalData.packageName+File.separator+"images"+File.separator;
				
				// The head image is looked up in the images folder on outer storage and requested
				// at 250x250.
				Bitmap headBitmap = SDTools.getBitmapFromSDCard(json.optString("imgPath"), imgPath, 250, 250);
				Matrix matrix = new Matrix();
				// Float division here, unlike the integer conversions elsewhere, so small
				// background sizes still scale smoothly.
				matrix.postScale((float)width/WIDTH*sx,(float)height/HEIGHT*sy);
				Bitmap scaledHeadBitmap = Bitmap.createBitmap(headBitmap, 0, 0, headBitmap.getWidth(), headBitmap.getHeight(), matrix, true);
				// The scaled head bitmap is already in view pixels, so it is centred against the
				// measured width without another sx factor.
				canvas.drawBitmap(scaledHeadBitmap, (getMeasuredWidth() - scaledHeadBitmap.getWidth()) / 2, 280 * height / HEIGHT * sy, paint);
				
				if (headBitmap != null && !headBitmap.isRecycled()) {
					headBitmap.recycle();
				}
				
				// createBitmap can hand back its source itself, so the isRecycled guard keeps one
				// bitmap from being recycled twice.
				if (scaledHeadBitmap != null && !scaledHeadBitmap.isRecycled()) {
					scaledHeadBitmap.recycle();
				}
				drawable = context.getResources().getDrawable(R.drawable.share_award_bg);
				x = (width - drawable.getIntrinsicWidth()) / 2 * sx;
				// The award frame is placed relative to the label background's intrinsic height
				// rather than to where the label was drawn.
				y = (lblBgDrawable.getIntrinsicHeight()+100*height / HEIGHT) * sy;
		
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//绘制名字
				paint.setTextSize(44*width/WIDTH*sx);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				// With Align.CENTER the x is the text's centre; the y is the baseline, 150 design
				// units past the label background's height.
				canvas.drawText(json.optString("name"), (width / 2)*sx, (lblBgDrawable.getIntrinsicHeight()+150*height / HEIGHT) * sy, paint);
			}
			else if (type == 2)
			{
				//奖杯页
				float x ,y;
				Drawable drawable = context.getResources().getDrawable(R.drawable.share_cup);
				x = (width - drawable.getIntrinsicWidth()) / 2 * sx;
				// A negative top puts the upper part of the cup above the view's top edge.
				y = -150 * height / HEIGHT * sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_lbl_bg);
				x = 0;
				y = 240 * height / HEIGHT * sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//弹窗
				drawable = context.getResources().getDrawable(R.drawable.share_girl);
				Drawable girlDrawable = drawable;
				x = 0;
				y = (height - girlDrawable.getIntrinsicHeight()+100*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_pop);
				x = (width - drawable.getIntrinsicWidth()) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+100*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_god);
				x = (width - drawable.getIntrinsicWidth() - 25*width/WIDTH) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+155*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_logo);
				x = (width - drawable.getIntrinsicWidth() - 40*width/WIDTH) * sx;
				// The logo's bottom edge lines up with the label background's top at 240 design
				// units.
				y = (240 * height / HEIGHT-drawable.getIntrinsicHeight())*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_qr_bg);
				x = (width - drawable.getIntrinsicWidth() - 20*width/WIDTH) * sx;
				y = (height - drawable.getIntrinsicHeight() - 20*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//绘制二维码
				JSONObject share = shareData.getJSONObject("share");
				int qrWidth = (int)(280*width/WIDTH*sx);
				int qrHeight = (int)(280*height/HEIGHT*sy);
				if(qrWidth>qrHeight)
				{
					qrWidth = qrHeight;
				}
				Bitmap qrBitmap = QRUtils.getInstance().createBitmap(share.optString("url"), qrWidth, qrWidth);
				canvas.drawBitmap(qrBitmap, x+(drawable.getIntrinsicWidth()*sx-qrBitmap.getWidth())/2, y+(drawable.getIntrinsicHeight()*sy-qrBitmap.getHeight())/2-10*height/HEIGHT*sy, paint);
				if (qrBitmap != null && !qrBitmap.isRecycled()) {
					qrBitmap.recycle();
				}
				JSONObject result = shareData.optJSONObject("d");
				// Money is drawn as a label, a row of digit images and a coin, starting 30 and 280
				// design units in.
				drawEarnMoney(canvas,paint,scaleMatrix,result.optInt("money"),30*width/WIDTH*sx,280*height/HEIGHT*sy);
				// Meld and hand tiles are drawn on one row at 400 design units.
				drawHandCards(canvas,paint,result,20*width/WIDTH*sx,400*height/HEIGHT*sy);
			}
			else if (type == 3)
			{
				//好友切磋页
				float x ,y;
				Drawable drawable = context.getResources().getDrawable(R.drawable.share_title3);
				x = (width - drawable.getIntrinsicWidth()) / 2 * sx;
				y = 50 * height / HEIGHT * sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_lbl_bg);
				x = 0;
				y = 190 * height / HEIGHT * sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//弹窗
				drawable = context.getResources().getDrawable(R.drawable.share_girl);
				Drawable girlDrawable = drawable;
				x = 0;
				y = (height - girlDrawable.getIntrinsicHeight()+50*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_pop);
				Drawable popDrawable = drawable;
				x = (width - drawable.getIntrinsicWidth()) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+50*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_friend_fight);
				x = (width - drawable.getIntrinsicWidth() - 25*width/WIDTH) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+105*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_logo);
				x = (width - drawable.getIntrinsicWidth() - 40*width/WIDTH) * sx;
				y = (height - girlDrawable.getIntrinsicHeight()+popDrawable.getIntrinsicHeight()+70*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				
				drawable = context.getResources().getDrawable(R.drawable.share_qr_bg);
				x = (width - drawable.getIntrinsicWidth() - 20*width/WIDTH) * sx;
				y = (height - drawable.getIntrinsicHeight() - 20*height/HEIGHT)*sy;
				drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
				//绘制二维码
				JSONObject share = shareData.getJSONObject("share");
				int qrWidth = (int)(280*width/WIDTH*sx);
				int qrHeight = (int)(280*height/HEIGHT*sy);
				if(qrWidth>qrHeight)
				{
					qrWidth = qrHeight;
				}
				Bitmap qrBitmap = QRUtils.getInstance().createBitmap(share.optString("url"), qrWidth, qrWidth);
				canvas.drawBitmap(qrBitmap, x+(drawable.getIntrinsicWidth()*sx-qrBitmap.getWidth())/2, y+(drawable.getIntrinsicHeight()*sy-qrBitmap.getHeight())/2-10*height/HEIGHT*sy, paint);
				if (qrBitmap != null && !qrBitmap.isRecycled()) {
					qrBitmap.recycle();
				}
				// Changes the process-wide default time zone before the formatter and Calendar are
				// created, so the timestamp is shown in that zone; all later default-zone date
				// code in the process is affected too.
				System.setProperty("user.timezone", "Asia/Shanghai");  
				TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); 
				paint.setTextSize(32*width/WIDTH*sx);
				
				JSONObject data = shareData.getJSONObject("d");
				//绘制时间
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm"); //设置时间显示格式 
				Calendar cd = Calendar.getInstance(); 
				// "time" holds seconds and is multiplied by 1000 for milliseconds; a non-numeric
				// value throws, and the outer catch ends the drawing.
				cd.setTimeInMillis(Long.parseLong(data.optString("time")) * 1000); 
				String str = sdf.format(cd.getTime());
				paint.setColor(Color.rgb(255, 255, 255));
				float textSize = paint.getTextSize();
				y = 230*height/HEIGHT*sy;
				canvas.drawText(str, 0+10*width/WIDTH, y, paint);
				//房间
				String title = data.optString("title");
				paint.setColor(Color.YELLOW);
				// Each text line moves down by 20 design units plus the current text size in view
				// pixels.
				y = y + 20*height/HEIGHT*sy + textSize;
				canvas.drawText(title, 0+5*width/WIDTH, y, paint);
				//绘制总流水
				y = y + 20*height/HEIGHT*sy + textSize;
				canvas.drawText("总流水：", 0+5*width/WIDTH, y, paint);
				//内容
				float contentY = y;
				sharePlayerCount = 0;
				// Counts keys "1" to "4" that hold objects; a missing key throws JSONException,
				// which is printed and skipped.
				for (int i = 1; i <= 4; i++)
				{
					try {
						data.getJSONObject(String.valueOf(i));
						sharePlayerCount++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Sorting first puts the largest money in row 1, which is the row that gets the
				// cup.
				sortMoney(data);
				for (int i = 1; i <= sharePlayerCount; i++)
				{
					JSONObject player = data.getJSONObject(String.valueOf(i));
					String playerName = player.optString("name");
					// Score images are placed by their top-left while text is placed by its
					// baseline, so the score is raised 45 design units to sit level with the name.
					float lastX = drawEarnScore(canvas,paint,scaleMatrix,player.optInt("money"),0+420*width/WIDTH*sx,contentY-45*height/HEIGHT*sy);
					//第一名显示奖杯
					if (i == 1)
					{
						drawDrawable(canvas, paint, context.getResources().getDrawable(R.drawable.share_cup2), scaleMatrix, lastX+20*width/WIDTH*sx, contentY-55*height/HEIGHT*sy);
					}
					canvas.drawText(playerName, 170*width/WIDTH*sx+0, contentY, paint);
					contentY = contentY + 25*height/HEIGHT*sy + textSize;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//取得扣下的牌底图
	private Bitmap getMahjongDown(Bitmap img,JSONObject handBaseDir)
	{
		// Allocates a fresh transparent 88x128 cell on each call and paints the base sprite region
		// described by handBaseDir into it; callers paint the tile face onto this same bitmap.
		return drawMahjong(img, Bitmap.createBitmap(MAHJONG_WIDTH, MAHJONG_HEIGHT, Bitmap.Config.ARGB_8888),handBaseDir.optInt("x"),handBaseDir.optInt("y"),handBaseDir.optInt("width"), handBaseDir.optInt("height"), handBaseDir.optInt("offsetX"), handBaseDir.optInt("offsetY"),handBaseDir.optBoolean("rotated"));
	}
	//绘制手牌
	private void drawHandCards(Canvas canvas,Paint paint,JSONObject handResult,float x,float y) throws Exception
	{
		Matrix scaleMatrix = new Matrix();
		// Tiles advance by 83 sprite pixels on a cell 88 wide, so neighbouring tiles overlap by 5
		// scaled pixels.
		float space = 83.0f;
		// Fits 14 cells into the view width less a 10-unit margin: width 720, sx 1 and a 720 view
		// give (720 - 10) / 14 / 88 ≈ 0.576, used for both axes.
		float sx = (getMeasuredWidth() - this.width * 10 / WIDTH * this.sx) / MAHJONG_NUM / MAHJONG_WIDTH;
		mahjongSx = sx;
		mahjongSy = sx;
		Bitmap handBitmap;//资源图
		InputStream inputStream;
		scaleMatrix.postScale(sx, sx);
		
		//牌信息
		JSONObject handBaseDir = handResult.optJSONObject("handBaseDir");
		JSONObject cardsInfo = handResult.optJSONObject("cardsInfo");
		File file;
		// The sprite sheet is taken from update/images under the app files dir when present,
		// otherwise from the assets images folder with the same file name.
		file = new File(context.getFilesDir().getAbsolutePath() + File.separator +
					"update" + File.separator + "images" + File.separator + handBaseDir.optString("file"));
		
		if (file.exists())
		{
			inputStream = new FileInputStream(file);
			Log.d(TAG, "drawHandCards file="+file.getAbsolutePath());
		}
		else
		{
			inputStream = context.getAssets().open("images" + File.separator + handBaseDir.optString("file"));
		}
		// The sheet is decoded once and shared by every meld and hand tile drawn below.
		handBitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		
		int handCard;
		JSONObject mahjongInfo;
		JSONArray angangArr = handResult.optJSONArray("angang");//暗杠数组
		JSONArray gangArr = handResult.optJSONArray("gang");//明杠数组
		JSONArray pengArr = handResult.optJSONArray("peng");//碰牌数组
		// Concealed kongs, exposed kongs and pongs are drawn in that order, each call returning
		// the x where the next group starts, and hand tiles follow after them.
		x = drawGangOrPeng(handBitmap,canvas,paint,scaleMatrix,x,y,angangArr,handBaseDir,cardsInfo,true);//暗杠
		x = drawGangOrPeng(handBitmap,canvas,paint,scaleMatrix,x,y,gangArr,handBaseDir,cardsInfo,true);//明杠
		x = drawGangOrPeng(handBitmap,canvas,paint,scaleMatrix,x,y,pengArr,handBaseDir,cardsInfo,false);//碰牌
		//绘制手牌
		JSONArray handArr = handResult.optJSONArray("handcard");
		if (handArr != null)
		{
			for (int i = 0; i < handArr.length(); i++)
			{
				handCard = handArr.optInt(i);
				// cardsInfo maps a tile code, as a string key, to that tile's sprite region and
				// offsets.
				mahjongInfo = cardsInfo.optJSONObject(String.valueOf(handCard));
				Bitmap handMjDownBg = getMahjongDown(handBitmap,handBaseDir);
				Bitmap handMahjongBitmap = drawMahjong(handBitmap,handMjDownBg,mahjongInfo);
				Bitmap newMahjongBitmap = Bitmap.createBitmap(handMahjongBitmap, 0, 0, handMahjongBitmap.getWidth(), handMahjongBitmap.getHeight(), scaleMatrix, true);
				canvas.drawBitmap(newMahjongBitmap, x, y, paint);
				x += space * mahjongSx ;
				if (handMahjongBitmap != null && !handMahjongBitmap.isRecycled())
				{
					handMahjongBitmap.recycle();
				}
				
				if (newMahjongBitmap != null && !newMahjongBitmap.isRecycled())
				{
					newMahjongBitmap.recycle();
				}
			}
		}
		
	}
	/**
	 * 绘制杠或碰，每组三张，杠牌在中间一张上方再叠一张
	 * @return 绘制后的横坐标
	 */
	private float drawGangOrPeng(Bitmap map,Canvas canvas,Paint paint,Matrix scaleMatrix,float x,float y,JSONArray arr,JSONObject handBaseDir,JSONObject cardsInfo,boolean isGang)
	{float space = 83.0f;
		int handCard;
		JSONObject mahjongInfo;
		if (arr != null)
		{
			Bitmap handMahjongBitmap;//手牌骨牌
			Bitmap newMahjongBitmap;
			// Each array entry is one tile code that is repeated for its whole group: three copies
			// side by side.
			for (int i = 0; i < arr.length(); i++)
			{
				handCard = arr.optInt(i);
				mahjongInfo = cardsInfo.optJSONObject(String.valueOf(handCard));
				Bitmap handMjDownBg = getMahjongDown(map,handBaseDir);
				handMahjongBitmap = drawMahjong(map,handMjDownBg,mahjongInfo);
				newMahjongBitmap = Bitmap.createBitmap(handMahjongBitmap, 0, 0, handMahjongBitmap.getWidth(), handMahjongBitmap.getHeight(), scaleMatrix, true);
				float startX = x;
				for (int j = 0; j < 3; j++)
				{
					canvas.drawBitmap(newMahjongBitmap, x, y, paint);
					x+=space*mahjongSx;
				}
				
				//杠牌
				if (isGang)
				{
					// The fourth kong tile is a copy laid over the middle one and raised 20 design
					// units.
					canvas.drawBitmap(newMahjongBitmap, startX + space*mahjongSx, y - (20*height/HEIGHT*sy), paint);
					
				}
				
				if (handMahjongBitmap != null && !handMahjongBitmap.isRecycled()){
					handMahjongBitmap.recycle();
				}
				
				if (newMahjongBitmap != null && !newMahjongBitmap.isRecycled()){
					newMahjongBitmap.recycle();
				}
			}
		}
		// The result is x past the last group; two entries move x by 6 × 83 × mahjongSx.
		return x;
	}
	/**
	 * 绘制赢取的金币数
	 */
	private void drawEarnMoney(Canvas canvas,Paint paint,Matrix scaleMatrix,int score,float x,float y)
	{
		
		Drawable drawable = context.getResources().getDrawable(R.drawable.share_win);
		drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
		x += drawable.getIntrinsicWidth() * sx;
		// The sign is dropped, so a negative amount is shown with the same win-style images.
		score=Math.abs(score);
		if(score>Integer.MAX_VALUE)
		{
			score=Integer.MAX_VALUE;
		}
		String money = Integer.toString(score);
		String packageName = context.getApplicationContext().getPackageName();
		int textId = 0;
		int number = 0;
		for (int i = 0; i < money.length(); i++)
		{
			String digit = new StringBuilder().append(money.charAt(i)).toString();
			number = Integer.parseInt(digit);
			// Each digit image is found by resource name, so 305 uses share_win_3, share_win_0 and
			// share_win_5; getIdentifier returns 0 for an unknown name and getDrawable(0) then
			// throws, ending drawing in the caller's catch.
			textId = context.getResources().getIdentifier(String.format("share_win_%d", number), "drawable", packageName); 
			drawable = context.getResources().getDrawable(textId);
			// Digits are drawn 20 design units lower than the label and coin.
			drawDrawable(canvas, paint, drawable, scaleMatrix, x, y+20*height/HEIGHT*sy);
			x += drawable.getIntrinsicWidth() * sx;
		}
		x += 10*width/WIDTH *sx;
		drawable = context.getResources().getDrawable(R.drawable.share_coin);
		drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
	}
	
	private float drawEarnScore(Canvas canvas,Paint paint,Matrix scaleMatrix,int score,float x,float y)
	{
		
		int isWin;
		// Zero counts as a win.
		isWin = score>=0?1:0;
		int drawableId = R.drawable.share_win;
		if (isWin != 1)
		{
			drawableId = R.drawable.share_lost;
		}
		Drawable drawable = context.getResources().getDrawable(drawableId);
		drawDrawable(canvas, paint, drawable, scaleMatrix, x, y);
		x += drawable.getIntrinsicWidth() * sx;
		score=Math.abs(score);
		if(score>Integer.MAX_VALUE)
		{
			score=Integer.MAX_VALUE;
		}
		String money = Integer.toString(score);
		String packageName = context.getApplicationContext().getPackageName();
		int textId = 0;
		int number = 0;
		for (int i = 0; i < money.length(); i++)
		{
			String digit = new StringBuilder().append(money.charAt(i)).toString();
			number = Integer.parseInt(digit);
			// The digit image set follows the sign, so losses use the share_lost_ digits.
			textId = context.getResources().getIdentifier(String.format(isWin==1?"share_win_%d":"share_lost_%d", number), "drawable", packageName); 
			drawable = context.getResources().getDrawable(textId);
			drawDrawable(canvas, paint, drawable, scaleMatrix, x, y+10*height/HEIGHT*sy);
			x += drawable.getIntrinsicWidth() * sx;
		}
		// Returns x just past the last digit, which the caller uses to place the first-place cup.
		return x;
	}
	/**
	 * 绘制麻将：从资源图中截取牌面画到底图上
	 * @return 底图
	 */
	private Bitmap drawMahjong(Bitmap mahjongBg,Bitmap bg,int sx,int sy,int width,int height,int x1,int y1,boolean isRotated)
	{
		Canvas canvas = new Canvas(bg);
		Paint paint = new Paint();
		
		// The region must lie inside the sprite sheet, or createBitmap throws
		// IllegalArgumentException.
		Bitmap tileFace = Bitmap.createBitmap(mahjongBg, sx, sy, width, height);
		//标识此时绘制了竖放的骨牌，需要将图像旋转90度
		
		if (isRotated)
		{
			// Regions marked rotated are turned 90 degrees, so the face drawn is height wide and
			// width tall.
			tileFace = adjustPhotoRotation(tileFace, 90);
		}
		
		// offsetX and offsetY position the face inside the 88x128 cell.
		canvas.drawBitmap(tileFace, x1, y1, paint);
		if (tileFace != null && !tileFace.isRecycled())
		{
			tileFace.recycle();
		}
		// bg is drawn on in place, so the returned bitmap is the same object that was passed in.
		return bg;
	}
	
	/**
	 * 绘制麻将
	 * @param mahjongBg
	 * @param bg
	 * @param mahjongInfo
	 * @return
	 */
	private Bitmap drawMahjong(Bitmap mahjongBg,Bitmap bg,JSONObject mahjongInfo)
	{
		// Missing fields default to 0 and rotated to false.
		int sx = mahjongInfo.optInt("x");
		int sy = mahjongInfo.optInt("y");
		int width = mahjongInfo.optInt("width");
		int height = mahjongInfo.optInt("height");
		int x1 = mahjongInfo.optInt("offsetX");
		int y1 = mahjongInfo.optInt("offsetY");
		boolean isRotated = mahjongInfo.optBoolean("rotated");
		return drawMahjong(mahjongBg,bg,sx,sy,width,height,x1,y1,isRotated);
	}
	
	
	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		  Matrix m = new Matrix();
		  // Rotating about the centre leaves an arbitrary translation, which is replaced below.
		  m.setRotate(orientationDegree, (float) bm.getWidth() / 2,(float) bm.getHeight() / 2);

		float targetX, targetY;
		// This class only passes 90, for which the final translation becomes (height, 0) so the
		// turned image fills a height-by-width bitmap.
		if (orientationDegree == 90) {
		  targetX = bm.getHeight();
		  targetY = 0;
		} else {
		  targetX = bm.getHeight();
		  targetY = bm.getWidth();
		}

		final float[] values = new float[9];
		m.getValues(values);
		float x1 = values[Matrix.MTRANS_X];
		float y1 = values[Matrix.MTRANS_Y];

		// Post-translating by the difference makes the matrix's translation exactly the target: a
		// 40x60 bitmap rotated 90 with translation (60, 0) maps (0,0) to (60,0) and (40,60) to
		// (0,40), filling a 60x40 output.
		m.postTranslate(targetX - x1, targetY - y1);

		Bitmap rotatedBitmap = Bitmap
		    .createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		Canvas canvas = new Canvas(rotatedBitmap);
		canvas.drawBitmap(bm, m, paint);

		return rotatedBitmap;
	}
	private void drawNetImage(Canvas canvas,Paint paint,String url,float x,float y)
	{
	}
	
	/**
	 * 按money从大到小排序玩家
	 */
	private void sortMoney(JSONObject param) throws Exception
	{
		String name;
		int money;
		JSONObject player;
		JSONObject nextPlayer;
		// Bubble sort, descending: money 10, 30, 20 becomes 30, 10, 20 and then 30, 20, 10 in the
		// first pass; equal amounts are never swapped.
		for (int i = 1; i <= sharePlayerCount; i++)
		{
			for (int j = 1; j <= sharePlayerCount-i; j++)
			{
				player = param.optJSONObject(String.valueOf(j));
				nextPlayer = param.optJSONObject(String.valueOf(j+1));
				if (player.optInt("money") < nextPlayer.optInt("money"))
				{
					name = player.optString("name");
					money = player.optInt("money");
					// Only name and money move between keys; any other fields stay with their
					// original key.
					player.put("name", nextPlayer.optString("name"));
					player.put("money", nextPlayer.optInt("money"));
					nextPlayer.put("money", money);
					nextPlayer.put("name", name);
				}
			}
		}
	}
	public void drawDrawable(Canvas canvas,Paint paint,Drawable drawable,Matrix scaleMatrix,float x,float y)
	{
		// The drawable is cast to BitmapDrawable, so only bitmap drawables work here; the whole
		// image is scaled by the matrix and its top-left is placed at x, y.
		Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable)drawable).getBitmap(),0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),scaleMatrix,true);
		canvas.drawBitmap(bitmap, x, y, paint);
	}
	
	public Bitmap getCircleBitmap(Bitmap bitmap) {  
		
        final Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(),  
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);  
        final Canvas canvas = new Canvas(outputBitmap);  
  
        final Paint paint = new Paint();  
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
  
        paint.setAntiAlias(true);  
        paint.setFilterBitmap(true);  
        paint.setDither(true);  
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(0xFF424242);  
        // The mask circle is centred with a radius of half the width, so for non-square input the
        // circle follows the width.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,  
                bitmap.getWidth() / 2, paint);  
        // SRC_IN keeps source pixels only where the circle was painted, so everything outside it
        // stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, rect, rect, paint);  
        return outputBitmap;  
	} 

}
