/*
 * Captures a view through its drawing cache and writes it as PNG to the path prefix plus
 * "screenshot.png". It returns that path, or null on failure. The prefix is joined with no
 * separator, so "/sdcard/tmp/" gives "/sdcard/tmp/screenshot.png". Each call overwrites the same
 * file.
 */
package com.lanveria.entity.screenshot.tools;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/*
 * 截取屏幕图片
 */
public class ScreenShotor {

	private View view;
	private String path;
	
	/**
	 * path的拼接必须规范
	 * @param view 组件
	 * @param path 图片保存的路径
	 */
	public ScreenShotor(View view, String path){
		this.view = view;
		this.path = path;
	}
	//创建文件名
	private String createTempFileName(){
		return path+"screenshot.png";
	}
	
	/**
	 * 获取Bitmap对象
	 * @return
	 */
	private Bitmap getBitmap(){
		//先设置缓存，再获取缓存，否则是空的
		view.setDrawingCacheEnabled(true);
		// The cache stays enabled after capture.
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	//把bitmap 写入一个文件
	private String writeToFile(Bitmap bitmap){
		String pathroot = null;
		try{
			//创建存放文件
			pathroot = createTempFileName();
			File file = new File(pathroot);
			FileOutputStream fos = new FileOutputStream(file);
			//压缩处理
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return pathroot;
	}
	//截屏，获取完整的路径
	public String screenShot(){
		Bitmap bitmap = getBitmap();
		return this.writeToFile(bitmap);
	}
}
