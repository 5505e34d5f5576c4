/*
 * Crops a region of a given bitmap into an RGB_565 copy and saves it as scmj_<millis>_.png inside
 * the given directory. It returns the full path, or null if writing fails. An empty or null path
 * shows a toast instead and returns "".
 */
package com.lanveria.entity.screenshot.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.view.WindowManager;

import com.lanveria.scmj.GameActivity;
import com.lanveria.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ScreenImageMaker {
	private Context context;

	public ScreenImageMaker(Context context){
		this.context = context ;
	}
	/**
	 * 截取屏幕
	 * @param tmpBm  图片
	 * @param x			//组件x的开始坐标
	 * @param y			//组件y的开始坐标
	 * @param widthTmp	//组件宽度
	 * @param heightTmp	//组件高度
	 * @return
	 */
	private  Bitmap createScreenShot(Bitmap tmpBm,int x,int y,int widthTmp,int heightTmp){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int widthWindow = wm.getDefaultDisplay().getWidth();
		int heightWindow = wm.getDefaultDisplay().getHeight();
		int[] pixels ;
		// If either size is 0 or less, both are replaced to reach the window edge; for a 1920×1080
		// window with x = 100 and y = 0, the area is 1820×1080.
		if(widthTmp<=0||heightTmp<=0)
		{
			widthTmp=widthWindow-x;
			heightTmp = heightWindow-y;
		}
		pixels=new int[widthTmp*heightTmp];
		// The area must lie inside tmpBm; otherwise getPixels throws, and nothing here catches it.
		tmpBm.getPixels(pixels, 0, widthTmp, x, y, widthTmp, heightTmp);
		//生成图片，除RGB_565意外，还有ARGB_8888
		tmpBm =Bitmap.createBitmap(pixels, 0, widthTmp, widthTmp, heightTmp, Config.RGB_565);
		return tmpBm;
	}
	/**
	 * 将bitmap写入指定的path
	 * @param path 所要保存文件的路径，包括文件名和后缀名
	 * @param tmBitmap 所要处理的Bitmap对象
	 * @return
	 */
	private String writeToFile(String path,Bitmap tmBitmap){

		FileOutputStream fos;
		try{
			System.out.println(path);
			File file = new File(path);
			fos = new FileOutputStream(file);
			// PNG is lossless, so quality 0 does not shrink the image.
			tmBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			// Recycles the cropped copy made in createScreenShot, not the caller's bitmap.
			tmBitmap.recycle();
			fos.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}
	
	public String saveScreenShot(Bitmap tmBitmap , String path){
		// "" for a missing path keeps it apart from null, which means the write failed.
		if (path != null && !path.equals("") ) {
			return  saveScreenShot(tmBitmap, path, 0, 0,0, 0) ;
		} else {
            ToastUtils.showToastFromSubThread(GameActivity.mActivity, "未安装SD卡，不能保存截图");
			return "";
		}
	}
	
	/***
	 * 保存图片
	 * @param tmBitmap		//所要截取的图片
	 * @param path  		//文件的路径
	 * @param X				//截屏的起始X坐标
	 * @param Y				//截屏的起始Y坐标
	 * @param widthTmp		//所要截取区域的宽度
	 * @param heightTmp		//所要截取区域的高度
	 * @return
	 */
	public String saveScreenShot(Bitmap tmBitmap , String path, int X ,int Y ,int widthTmp, int heightTmp){
		Bitmap tmpBm = createScreenShot(tmBitmap,X,Y,widthTmp,heightTmp);
		
		if(tmpBm != null){
			String imagep = "scmj"+"_"+Calendar.getInstance().getTime().getTime()+"_"+".png";
			return this.writeToFile(path +"/"+imagep,tmpBm);
		}else{
			return null;
		}
	}
}
