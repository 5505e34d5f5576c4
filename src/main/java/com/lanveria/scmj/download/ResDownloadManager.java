/*
 * Tracks downloadable face, sound and animation resource packs on external storage. It decides
 * whether each pack is complete, maps pack types to archive names and directories, and deletes
 * packs. A pack counts as complete when one marker file exists and its directory holds an exact
 * number of entries. The expected counts depend on resVer, which initDownloadInfo applies before
 * checking. initDownloadInfo also sets the isSoundCanUse, isFaceCanUse and resDownload flags, and
 * while the preference keyed by the version name is true it removes three background images. Some
 * paths come from GameActivity.mActivity; others are built under /mnt/sdcard from package_name.
 */
package com.lanveria.scmj.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lanveria.entity.common.SimplePreferences;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class ResDownloadManager {
	
	/**
	 * resVer picks the expected counts in initDownloadInfo. For "1.3.0" no branch there matches,
	 * so the defaults below stay.
	 */
	public static String resVer = "1.3.0"; //资源版本
	/**
	 * Expected number of entries in the sound effect directory; soundResExist requires an exact
	 * match.
	 */
	public static int effectSoundLen = 96; 
	public static int imageFaceLen = 50; //资源图片的长度,区分版本
	public static int friendAnimNum = 13; //好友动画资源文件个数
	
	public static boolean downloadsound = true;  //是否下载 音频
	public static boolean downloadface = true;   //是否下载 表情
	public static boolean friendsIconLoad = false;   
	public static  int isFaceCanUse = 0;      // 是否可以用 表情(1为可以用，0不可以用)
	public static  int isSoundCanUse = 0;     // 是否可以用 音频(1为可以用，0不可以用)
	public static int resDownload = 0;        // 是否下载成功(1为成功，0失败)
	public static  int downloadType = 0;       //下载的类型
	public static  String feedImagePath = ""; // 反馈图片路径
	/**
	 * Keyed by pack type. getDownloadResType reads a value of 0 as not yet downloaded.
	 */
	public static final  HashMap<Integer, Integer>  downloadResult = new  HashMap<Integer, Integer>();
	public static final HashMap<Integer, String> 	downloadUrl = new HashMap<Integer, String>();
	
	public static final int LOADFACE  = 0x01;	//表情下载
	public static final int LOADSOUND = 0x02;   //语音下载
	public static final int LOADANIM  = 0x03;   //动画下载
	public static final String FACE_RES = "face.zip";  //表情资源文件
	public static final String SOUND_RES = "sound.zip"; //语音资源文件
	public static final String ANIM_RES = "anim.zip"; //动画资源文件
	
	/**
	 * 根据资源类型获取对应资源的SD卡路径
	 * @param resType
	 * @return
	 */
	public static String getSDPathByResType(int resType){
		String resSDPath = "";
		// Unknown types match no case and return "". LOADANIM shares the image path with LOADFACE.
		switch (resType) {
	    case LOADFACE:
	    {
	    	Log.i("downloadres", "AppActivity.mActivity.mImagePath : " + GameActivity.mActivity.getImagePath() );
	    	resSDPath = GameActivity.mActivity.getImagePath();
	    }
	    	break;
	    case LOADSOUND:
	    {
	    	Log.i("downloadres","LOADSOUND : ");
	    	resSDPath = GameActivity.mActivity.getAudioPath();
	    }
	        break;
	    case LOADANIM:
	    {
	    	resSDPath = GameActivity.mActivity.getImagePath();
	    }
	        break;
	    }
		return resSDPath;
	} 
	
	/**
	 * 根据资源类型获取对应资源的资源名称
	 * @param resType
	 * @return
	 */
	public static String getResNameByResType(int resType){
		// Unknown types get a generated name: type 5 gives "res5".
		String resName = "res" + resType;
		switch (resType) {
	    case LOADFACE:     	
	    	resName  = FACE_RES;
	    	break;
	    case LOADSOUND:
	    	resName = SOUND_RES;
	        break;
	    case LOADANIM:
	    	resName = ANIM_RES;
	        break;
	    }
		return resName;
	} 
	
	/**
	 * 获取正在下载的资源类型
	 * @return
	 */
	public static int getDownloadResType(){
		// This local hides the static field of the same name, which is left unchanged. HashMap
		// iteration order is unspecified, so when several entries are 0 the returned type is not
		// fixed. A result of 0 means none is pending.
		int downloadType = 0;
		Set<Entry<Integer, Integer>> set = ResDownloadManager.downloadResult.entrySet();
		Iterator<Entry<Integer, Integer>> it = set.iterator();
		while (it.hasNext()) {
			Entry<Integer, Integer> entry = it.next();
			int type = entry.getKey();
			int downSuc = entry.getValue();
			if (downSuc == 0) {
				downloadType = type;
				break;
			}
		}
		return downloadType;
	}
	/**
	 * 获取表情和语音路径
	 * @param type
	 * @return
	 */
	public static  String getPath(int type){
		
		// The sound path is fixed: package "a.b" gives /mnt/sdcard/.a.b/audio. Face uses the
		// activity's image path, and any other type gets "".
		if(type == LOADSOUND)
		{  
			return File.separator+"mnt"+File.separator
   				+"sdcard"+File.separator+"."+ConstantValue.package_name+File.separator+"audio";
		}else if(type == LOADFACE){
			return  GameActivity.mActivity.getImagePath();
		}else{
			return "";
		}
		
		
	}
	
	/**
	 *  判断该资源是否下载成功 
	 * @param loadtype
	 * @return
	 */
	public static boolean downloadResIsSuccess(int loadtype){
		boolean flag = false;
		if ((loadtype ==  LOADFACE)) {
			// A pack whose download switch is off counts as present, whatever is on disk.
			if (!downloadface  || imageResExist() ) {
				flag = true;
			}  
		}else if(loadtype == LOADSOUND){
			if (!downloadsound || soundResExist()) {
				flag = true;
			} 
		}else if(loadtype == LOADANIM){
			// Animation has no download switch, so only the file check decides.
			flag = friendAnimExist();
		}
		
		return flag;
	}
	/**
	 * 表情是否存在
	 * @return
	 */
	public static boolean imageResExist() {
		String imagePath = File.separator + "mnt" + File.separator + "sdcard"
				+ File.separator + "." + ConstantValue.package_name
				+ File.separator + "images" + File.separator + "face_anim"
				+ File.separator + "expressionMagic9.png";
		Log.i("mahjong", "imagePath : " + imagePath);
		String impath = File.separator + "mnt" + File.separator + "sdcard"
				+ File.separator + "." + ConstantValue.package_name
				+ File.separator + "images" + File.separator + "face_anim";
		File face_anim=new File(imagePath);
		File fafile = new File(impath);
		int facelen = 0;
		// list() returns null for a missing or unreadable directory; the count then stays 0 and
		// the check fails.
		if (fafile.list() != null) {
			facelen = fafile.list().length;  //获取当前动画文件个数
		}
		// The count must match exactly. With imageFaceLen 50, both 49 and 51 entries fail even
		// when the marker file exists, and subdirectories count as entries.
		return (face_anim.exists() && facelen == imageFaceLen);
	}
	
	/**
	 * 好友动画资源是否存在
	 */
	public static boolean friendAnimExist() {
		String imagePath = File.separator + "mnt" + File.separator + "sdcard"
				+ File.separator + "." + ConstantValue.package_name
				+ File.separator + "images" + File.separator + "friendsAnim"
				+ File.separator + "throwBomb_pin.png";
		Log.i("mahjong", "imagePath : " + imagePath);
		String imgDir = File.separator + "mnt" + File.separator + "sdcard"
				+ File.separator + "." + ConstantValue.package_name
				+ File.separator + "images" + File.separator + "friendsAnim";
		System.out.println(imagePath);
		System.out.println(imgDir);
		//判断文件个数
		File friendAnim = new File(imagePath);
		File imgFolder = new File(imgDir);
		int imgNum = 0;
		if (imgFolder.list() != null) {
			imgNum = imgFolder.list().length;
		}
		System.out.println(friendAnim.exists() );
		System.out.println(imgNum == friendAnimNum);
		// Same rule as for faces: with friendAnimNum 13, exactly 13 entries plus the marker file
		// are required.
		return (friendAnim.exists() && imgNum == friendAnimNum);
	}
	/**
	 *  语音是否存在
	 * @return
	 */
	public static boolean soundResExist(){
		// The effect subfolder of the sound path is checked against effectSoundLen together with
		// one marker file.
		String soundEPath = getPath(LOADSOUND) +File.separator+"effect"+File.separator+"sc_woman_chat0.ogg";
		File effect = new File(soundEPath);
		
		String effPath = getPath(LOADSOUND) +File.separator+"effect";
		File efffile = new File(effPath);
		int efflen = 0;
		if(efffile.list() != null)
		{
			efflen = efffile.list().length;
		}
		return (effect.exists() &&  (efflen == effectSoundLen));
	}
	
	/**
	 * 删除文件
	 * @param file
	 */
	public static void deleteFile(File file) {
	    // Children are deleted before their directory because deleting a non-empty directory does
	    // not succeed. The results of delete are not checked.
	    if (file.exists()) { // 判断文件是否存在
	        if (file.isFile()) { // 判断是否是文件
	            file.delete(); // 删除文件  
	        } else if (file.isDirectory()) { // 否则如果它是一个目录
	            File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
	            for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
	            	deleteFile(files[i]); // 把每个文件用这个方法进行迭代
	            }
	        }
	        file.delete(); // 删除文件夹
	    } else {
	        System.out.println("所删除的文件不存在！"+'\n');
	    }
	}

	/**
	 * 删除指定前缀的文件
	 * @param prefix
	 */
	public static void deleteFileByPrefix(String prefix) {
		// Removes any file in the face directory whose name contains the given text anywhere;
		// subdirectories are left alone. A missing directory returns quietly.
		String filename = getPath(LOADFACE);
		File file=new  File(filename);
		File[] files= file.listFiles();
		if (files == null) {
			return;
		}
		for(File f:files){
			if(f.isFile() && f.getName().indexOf(prefix) != -1){
				f.delete();
			}	
		}			
		
	}
	
	/**
	 * 删除指定类型的文件
	 */
	public static void deleteFileByType(int type) {
		// Any other type, including LOADANIM, does nothing.
		if(type == LOADFACE)
			deleteFaceFile();
		else if(type == LOADSOUND)
			deleteSoundFile();
	}

	/**
	 * 删除语音文件
	 */
	public static void deleteSoundFile(){
		// Removes the common, effect and music subfolders but keeps the audio folder itself.
		String comPath = getPath(LOADSOUND) +File.separator+"common";
		String effPath = getPath(LOADSOUND) +File.separator+"effect";
		String musPath = getPath(LOADSOUND) +File.separator+"music";    
		File comfile = new File(comPath); 
		File efffile = new File(effPath);
		File musfile = new File(musPath);
		deleteFile(comfile);
		deleteFile(efffile);
		deleteFile(musfile);
	}
	
	/**
	 * 删除表情文件
	 */
	public static void deleteFaceFile(){
		String impath = getPath(LOADFACE) +File.separator+"face_anim";    
		File fafile = new File(impath);
		deleteFile(fafile);
	}
	
	public static void initDownloadInfo(Context context) {
		// Each listed version sets its own counts; for example "1.2.0" expects 43 face entries and
		// 16 sound effects.
		if (resVer.equals("1.0.1")) {
			imageFaceLen = 38;
			effectSoundLen = 100;
		} else if (resVer.equals("1.1.0")) {
			imageFaceLen = 43;
			effectSoundLen = 100;
		} else if (resVer.equals("1.2.1")) {
			imageFaceLen = 43;
			effectSoundLen = 100;
		} else if (resVer.equals("1.2.0")) {
			imageFaceLen = 43;
			effectSoundLen = 16;
		}
		// The stored values are overwritten just below, so the file checks decide the final flags.
		isFaceCanUse = SimplePreferences.getInt(context, "face", 0);
		isSoundCanUse = SimplePreferences.getInt(context, "sound", 0);
		long startTime = System.currentTimeMillis();
		// Sound is usable when the effect files are complete or its download is turned off.
		if (!soundResExist() && downloadsound) { // 如果语音资源未下载完，声音变量置为0
			isSoundCanUse = 0;
		} else {
			isSoundCanUse = 1;
		}
		Log.d("mahjong",
				"soundTime : " + (System.currentTimeMillis() - startTime));

		if (!imageResExist() && downloadface) { // 如果图片资源未下载完，图片变量置为0
			Log.i("mahjong", " face can not use ");
			isFaceCanUse = 0;
		} else {
			Log.i("mahjong", " face can use ");
			isFaceCanUse = 1;
		}
		// resDownload follows face availability only; the sound state plays no part.
		if (isFaceCanUse == 1) { // 表情资源可用则视为下载完毕,否则置为0
			resDownload = 1;
		} else {
			resDownload = 0;
		} 
		// The key is the current versionName, and a missing key reads as true.
		if(SimplePreferences.getBoolean(context, ConstantValue.versionName, true)){
		    //如果是首次运行游戏，且存在相同名称UI,则删除该图片
			String login_gb = getPath(LOADFACE) +File.separator+"login_bg.png";
			String room_gb = getPath(LOADFACE) +File.separator+"sc_room_bg.png";
			String start_gb = getPath(LOADFACE) +File.separator+"start_screen.png";
			File login_gb_png = new File(login_gb);
		    File room_gb_png = new File(room_gb);
		    File start_gb_png = new File(start_gb);
		    if(login_gb_png.exists()){
		    	login_gb_png.delete();
		    }
		    if(room_gb_png.exists()){
		    	room_gb_png.delete();
		    }
		    if(start_gb_png.exists()){
		    	start_gb_png.delete();
		    }
		}
	}
}
