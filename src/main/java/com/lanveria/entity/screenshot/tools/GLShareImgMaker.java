/*
 * Builds a share picture from a screenshot bitmap already in hand. It draws that bitmap with a
 * 10-pixel white border, puts the icon in a strip below, and writes the title and content beside
 * the icon and the username right-aligned. Text size scales with the longer screen side against a
 * 1280 base. getShareImagePath composes the picture and writes it as a PNG after GLTools.comp, and
 * returns the file name part of the saved path.
 */
package com.lanveria.entity.screenshot.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

/*
 * 截屏合成图片
 */
public class GLShareImgMaker {

	/**
	 * Drawn at full size at (10,10), so it is expected to match the screen size.
	 */
	private Bitmap screenShotBitmap;						//底图
	private int iconRes;										//图标资源
	private String path;										//要保存的路径
	private String title;										//标题
	private String content;										//内容
	private String username;									//标识
	private Context context;

	public GLShareImgMaker(
			Context context,
			Bitmap shotBitmap,
            String path,
            String title,
            String content,
            String username,
			int iconres) {
		this.context = context;
		this.screenShotBitmap = shotBitmap;
		this.path = path;
		this.title = title;
		this.content = content;
		this.username = username;
		this.iconRes = iconres;
	}
	//生成分享图片
	@SuppressWarnings("deprecation")
	private Bitmap createShareBitmap(){

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		if(path == null){
			return null;
		}

		// The strip height is 18% of the screen height; for 1080 that gives h = 194, and the icon
		// is scaled to 184×184.
		int h = (int)(screenHeight * 0.18);//小方格大小
		Bitmap tmpBm = screenShotBitmap;

		Drawable d = context.getResources().getDrawable(iconRes);

		Bitmap bit = ImageFormatTools.Drawable2Bitmap(d );
		bit = ImageFormatTools.resizeBitmap(bit, h-10, h-10);

		//原来高度加上 h+20(上下各十个像素边框)
		Bitmap combiBmp = Bitmap.createBitmap(screenWidth+20, screenHeight+h+20,
				Config.RGB_565);
		//背景白色
		combiBmp.eraseColor(Color.WHITE);
		//画图形
		Canvas canvas = new Canvas(combiBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The canvas is (screenWidth+20) by (screenHeight+h+20). The icon's top sits at
		// screenHeight+20, which is 10 pixels below the screenshot's bottom edge.
		canvas.drawBitmap(tmpBm, 10, 10, paint);
		canvas.drawBitmap(bit, 10, screenHeight+20, paint);

		// rate is the longer side divided by 1280; on a 1920×1080 screen that is 1.5, so the title
		// is 60 pixels and the other text 52.5 pixels.
		int scrr = 1280;//基准分辨率
		float rate;
		if(screenWidth > screenHeight){
			rate = ((float)(screenWidth))/scrr;
		}
		else{
			rate = ((float)(screenHeight))/scrr;
		}
		System.out.println("screenWidth = " + screenWidth);
		System.out.println("screenHeight = " + screenHeight);
		System.out.println("rate = " + rate);

		paint.setTypeface(Typeface.DEFAULT_BOLD);	//粗体
		paint.setTextSize((float) (40*rate));
		// With screenHeight 1080, h 194 and size 60, the title baseline is 1080+48+30+10 = 1168.
		canvas.drawText(title, 30+h, screenHeight + h/4+paint.getTextSize()/2+10, paint);//10是加上的边框

		paint.setTypeface(Typeface.DEFAULT);//正常字体
		paint.setTextSize((float) (35*rate));
		canvas.drawText(content, 30+h, screenHeight + h-paint.getTextSize()/2+10, paint);

		paint.setTypeface(Typeface.DEFAULT);//正常字体
		paint.setTextSize((float) (35*rate));
		float poInc = paint.measureText(username);
		// Measuring the text first lets its right end sit 20 pixels inside screenWidth.
		canvas.drawText(username, screenWidth-20 - (int)poInc, screenHeight+h-paint.getTextSize()/2+10, paint);
		return combiBmp;
	}
	/**
	 * 将bitmap写入一个文件
	 * @param path 路径
	 * @param bitmap 图片
	 * @return
	 */
	private String writeToFile(String path,Bitmap bitmap){
		// Returns "-1" when the file cannot be opened and null on any other failure. On success it
		// returns the text from the last '/', with the slash, such as "/combine1700.png".
		try{
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			//压缩处理
			Bitmap tmBitmap = GLTools.comp(bitmap);
			// PNG is lossless, so the quality value 40 has no effect.
			tmBitmap.compress(Bitmap.CompressFormat.PNG, 40, fos);
			//释放掉资源
			tmBitmap.recycle();
			int s = path.lastIndexOf("/");
			int e = path.length();
			path =path.substring(s,e);
			fos.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return "-1";
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}
	//获得标题
	public String getTitle(){
		return this.title;
	}
	//获取内容
	public String getContent(){
		return this.content;
	}
	//获取username
	public String getUsername(){
		return this.username;
	}
	//获取保存的路径
	public String getPath(){
		return this.path;
	}
	public  Bitmap getShareImage() {
		return null;
	}

	//获取最终图片，(返回保存完成图片的路径)
	public String getShareImagePath(){
		// Writes the composed share picture to path/combine<millis>.png; returns null when there
		// is no screenshot.
		if(screenShotBitmap != null){
			// The current time in milliseconds makes each file name differ from earlier ones.
			String imagep = path+"/combine"+Calendar.getInstance().getTime().getTime()+".png";
			return this.writeToFile(imagep,this.createShareBitmap());
		}else{
			return null;
		}
	}
}
