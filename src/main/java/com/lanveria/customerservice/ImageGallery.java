/*
 * Opens the system image picker or the camera for a chosen or captured image, and later hands a
 * compressed copy to a held Lua callback id. One instance is bound to the first Activity passed
 * in, and it starts both intents through that Activity with its own request code. The Lua-supplied
 * target path is kept in static savePath, and saveExternalPath is used when the camera must write
 * to external storage. retainLuaId stores the id that sendFileToLua later calls once and then
 * releases.
 */
package com.lanveria.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanveria.engine.made.GhostLib;
import com.lanveria.scmj.Game;

import java.io.File;

/**
 * 客服im中 选取本地图片 或 拍照
 *
 *
 */
public class ImageGallery{

    private static final String TAG = "ImageGallery";

    /**
     * Request codes given to startActivityForResult, so the result for a gallery pick (100) can be
     * told apart from a camera capture (101).
     */
    public static final int REQUEST_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 102;

    public static final int HANDLER_SHOW_REQUEST_IMAGE   = 120;
    public static final int HANDLER_SHOW_CAPTURE_IMAGE   = 121;
    public static final String CALL_EVENT_REQUEST_IMAGE  = "RequestImage";
    public static final String CALL_EVENT_CAPTURE_IMAGE  = "CaptureImage";

    /**
     * This is the Activity from the first getInstance call, and later calls with another Activity
     * still return that first instance.
     */
    private Activity m_ac;
    private static ImageGallery mImageGallery;
    /**
     * A value of -1 means no Lua id is held.
     */
    private static int lua_id = -1;

    private ImageGallery(Activity ac) {
        m_ac = ac;
    }

    /**
     * The unsynchronized check skips locking once the instance exists, and initInstance checks
     * again under the lock so two racing threads still create only one instance.
     */
    public static ImageGallery getInstance(Activity ac) {
        if(null==mImageGallery) {
            initInstance(ac);
        }
        return mImageGallery;
    }
    private static synchronized void initInstance(Activity ac){
        if(null==mImageGallery) {
            mImageGallery = new ImageGallery(ac);
        }
    }

    //持有 lua 回调 id，先释放之前持有的
    private void retainLuaId(int id) {
        // The old id is released first, so at most one id is retained at a time.
        if (lua_id != -1 ) {
            GhostLib.releaseLuaId(lua_id);
        }
        lua_id = id;
        GhostLib.retainLuaId(lua_id);
    }
    /**
     * 圧縮图片后传回lua调用
     * @param file 原始图片文件
     * @param savePath lua 要保存图片的路径
     */
    public static void sendFileToLua(File file,String savePath) {
        // A missing file returns early without releasing lua_id, so the id stays held for a later
        // call.
        if(!file.exists()) {
            Log.d("lanveria_kefu", "image file is not exist");
            return;
        }
        boolean compressed = IMImageUtils.compressImage(file.getAbsolutePath(), savePath);
        if(compressed) {
            // The id is called and released once, then reset to -1, so a second successful
            // compression will not call it again.
            if(lua_id != -1 ) {
                GhostLib.callLuaIdWithArgs(lua_id, savePath);
                GhostLib.releaseLuaId(lua_id);
                lua_id = -1;
            }
        }
    }

    /************* 选择本地图片*************/

    /**
     * 打开相册 选取图片
     * @param url lua 产生的要保存图片的路径
     */
    public void showCallery(String url){
        if (null==url) {
            return;
        }
        savePath = url;
        Intent intent = new Intent();
        intent.setType("image/*");
        // API 19 and above use ACTION_OPEN_DOCUMENT, older versions use ACTION_GET_CONTENT, and
        // both report under the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            m_ac.startActivityForResult(intent, REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            m_ac.startActivityForResult(intent, REQUEST_IMAGE_ACTIVITY_REQUEST_CODE);
        }


    }

    /***************拍照**********************/
    public static  String savePath = null;
    /**
     * Any existing file at url is deleted, so the camera writes a fresh image there.
     */
    public void showCpture( String url){
        if (null==url) {
            return;
        }
        savePath = url;
        File file = new File(savePath);
        if(file.exists()){
            file.delete();
        }

        //如果手机需要复制照片到外置储存， 则重新new file
        if (Game.needCopyCaptureFileToExternal()) {
            saveExternalPath = Game.getAndroidMExternalPath()+ "/temp_capture";

            file = new File(saveExternalPath);
            if(file.exists()){
                file.delete();
            }
        }

        Uri mImageUri = Uri.fromFile(file);
        //7.0 及以上通过 FileProvider 提供文件 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mImageUri = FileProvider.getUriForFile(m_ac, m_ac.getApplicationContext().getPackageName() + ".fileProvider", file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this Uri instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

        intent.putExtra("camerasensortype", 2);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", true);
        intent.putExtra("showActionIcons", false);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        m_ac.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * This field is set only when the external copy is needed, so otherwise it keeps any earlier
     * value.
     */
    public static String saveExternalPath = null;
}
