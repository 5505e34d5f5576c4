/*
 * Builds a share picture from a live view. It saves the view through ScreenShotor to path plus
 * "screenshot.png", decodes that file back, and draws it at the origin with no border. Below it
 * goes an h×h icon with the title and content at fixed sizes 40 and 25, and the username
 * right-aligned. createShareImg writes the result to path plus "/combine.png", replacing any
 * earlier file, and returns that path.
 */
package com.lanveria.entity.screenshot.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/*
 * 截屏合成图片
 */
public class ShareImgMaker {

	private String path;										//要保存的路径
	private String title;										//标题
	private String content;										//内容
	private String username;									//标识
	private Context context;
	private int iconRes;
	private View view;
	
	public ShareImgMaker(Context context,View view,String path,String title,String content,String username,int iconres){
		this.context = context;
		this.path = path;
		this.title = title;
		this.content = content;
		this.username = username;
		this.iconRes = iconres;
		this.view = view;
	}
	//生成分享图片
	@SuppressWarnings("deprecation")
	private Bitmap createShareBitmap(){
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		
		// A null path makes createShareImg return null as well.
		if(path == null){
			System.out.println("获取tmp路劲失败");
			return null;
		}
		ScreenShotor screenShotor = new ScreenShotor(view, path);
		String pathTmp = screenShotor.screenShot();
		
		// A failed capture also ends with createShareImg returning null.
		if(pathTmp == null){
			return null;
		}
		// For a 1080-high screen h = 194, so the picture is screenWidth by 1274 and the icon is
		// 194×194.
		int h = (int)(screenHeight * 0.18);//小方格大小
		Bitmap tmpBm = BitmapFactory.decodeFile(pathTmp);
		
		Drawable d = context.getResources().getDrawable(iconRes);
		
		Bitmap bit = ImageFormatTools.Drawable2Bitmap(d );
		//转换成h*h
		bit = ImageFormatTools.resizeBitmap(bit,h,h);
		//原来高度加上 h
		Bitmap combiBmp = Bitmap.createBitmap(screenWidth, screenHeight+h, Config.RGB_565);
		//背景白色
		combiBmp.eraseColor(Color.WHITE);
		//画图形
		Canvas canvas = new Canvas(combiBmp);
		
		Paint paint = new Paint();
		canvas.drawBitmap(tmpBm, 0, 0, paint);
		
		canvas.drawBitmap(bit, 0, screenHeight, paint);
		
		paint.setTypeface(Typeface.DEFAULT_BOLD);	//粗体
		paint.setTextSize(40);
		// The title baseline is screenHeight + h/4 + 20; for 1080 and h 194 that is 1080+48+20 =
		// 1148.
		canvas.drawText(title, 20+h, screenHeight + h/4+paint.getTextSize()/2, paint);

		paint.setTypeface(Typeface.DEFAULT);//正常字体
		paint.setTextSize(25);
		// The content baseline sits 25 pixels above the bottom edge: 1080+194-25 = 1249.
		canvas.drawText(content, 20+h, screenHeight + h-paint.getTextSize(), paint);

		paint.setTypeface(Typeface.DEFAULT);//正常字体
		paint.setTextSize(25);
		float usernameWidth = paint.measureText(username);
		// The username shares that baseline, and its right end is 20 pixels inside screenWidth.
		canvas.drawText(username, screenWidth-20 - (int)usernameWidth, screenHeight+h-paint.getTextSize(), paint);
		
		return combiBmp;
	}
	/**
	 * 将bitmap写入文件
	 * @param path
	 * @param bitmap
	 * @return
	 */
	private String writeToFile(String path,Bitmap bitmap){
		// Returns "-1" when the file cannot be opened and null on any other failure.
		try{
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.flush();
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
	//获取最终图片，(返回保存完成图片的路径)
	public String createShareImg(){
		Bitmap bitmap  = this.createShareBitmap();
		if(bitmap != null){
			return this.writeToFile(this.path+"/combine.png",bitmap);
		}else{
			return null;
		}
	}
}
