/*
 * Shares to the YIXIN_TAG target with to set to session. share(filePath, url) logs its inputs and
 * builds a map holding isTimelineCb true, a decoded bitmap, the app name as title and the URL. It
 * passes the map to the three-argument doShare under YIXIN_PLUGIN_SHARE_ID with type YXIN_CIRCLE.
 * shareMessage first ensures a local image, reusing an existing file or downloading the URL into a
 * cache named by its MD5, then sends a JSON payload through the plugin-id-2 route. share(filePath)
 * is empty.
 */
package com.lanveria.scmj.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.MD5Utils;
import com.lanveria.util.SDTools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 易信好友分享插件
 */
public class YXShare extends BaseShare {

    private static final String TAG = YXShare.class.getName();
    private Activity context;
    private String description;

    public YXShare(Activity context) {
        this.context = context;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void share(String filePath) {

    }

    @Override
    public void shareMessage(String filePath, String url, String message) {
        shareMessage(filePath, url, message, CommonUtils.getAppName(context));
    }

    @Override
    public void shareMapMessage(Map<String, Object> params) {
        // A missing shareType, target_url, content or title key throws NullPointerException out of
        // this method, before anything is shared.
        int shareType = (int) params.get("shareType");
        String filePath = ScreenShot.saveBitmapAsFile((Bitmap) params.get("bitmap"), SHARE_IMAGE_PREFIX + sdf.format(new Date()) + SHARE_IMAGE_SUFFIX);
        String targetUrl = params.get("target_url").toString();
        String content = params.get("content").toString();
        String title = params.get("title").toString();
        shareMessage(filePath, targetUrl, content, title);
    }

    @Override
    public void share(String filePath, String url) {
        Log.d(TAG, "share imagePath=" + filePath + ";targetUrl=" + url);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isTimelineCb", true);
        // A missing file gives a null bitmap from decodeFile, and it goes into the map as it is.
        params.put("bitmap", BitmapFactory.decodeFile(filePath));
        params.put("title", CommonUtils.getAppName(context));
        params.put("filePath", filePath);
        params.put("target_url", url);
        params.put("content", "");
        // Both YX classes pass YXIN_CIRCLE here; their maps differ only in isTimelineCb.
        doShare(BaseShare.YIXIN_PLUGIN_SHARE_ID, ShareController.YXIN_CIRCLE, params);
    }

    @Override
    public void shareMessage(String filePath, String url, String message, String title) {
        try {
            // Here filePath is an image URL, or a saved picture (shareMapMessage) that is sent as it
            // is. A URL's MD5 names the cached copy, so the same URL reuses one file under the
            // hidden package folder's images directory.
            String name = MD5Utils.createMD5(filePath);
            String path = SystemInfo.getOuterStoragePath() + File.separator + "." + GlobalData.packageName + File.separator
                    + "images" + File.separator;
            // Example: for a URL string, imgFile becomes path + the URL's MD5 + .png, and a later
            // share of the same URL finds that file and skips the download.
            String imgFile = new File(filePath).isFile() ? filePath : path + name + ".png";
            if (!new File(imgFile).exists()) {// 图片未下载过则下载
                // A string that is neither an existing file nor a valid URL throws
                // MalformedURLException here, and the catch below drops the share.
                URL pictureUrl = new URL(filePath);
                URLConnection conn = pictureUrl.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();
                // decodeStream returns null for data it cannot decode, and that null is handed to
                // SDTools.saveBitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // The payload below points at path + name + .png, so this save has to produce
                // exactly that file for the plugin to find the image.
                SDTools.saveBitmap(path, name, bitmap);
            }
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", 3);// 消息类型
            // session sends the payload to a single contact, where YXFriendShare sends timeline.
            jsonData.put("to", "session");//消息类别，session代表好友
            jsonData.put("imgOnly", false);// 是否只分享图片
            jsonData.put("title", title);// 分享标题
            jsonData.put("contentUrl", url);// 分享内容的网址
            jsonData.put("imgFile", imgFile);// 图片地址
            jsonData.put("contentDesc", message);// 内容描述
            Log.d(TAG, "shareMessage jsonData" + jsonData.toString());
            doShare(jsonData, YIXIN_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
