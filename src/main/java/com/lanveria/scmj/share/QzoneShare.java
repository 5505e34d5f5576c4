/*
 * Shares to the QQ_TAG target using a payload type of 2, where QQShare uses shareType 1; the
 * message path is otherwise built the same way. The image path calls
 * SendImageIntentShare.shareQQActivities, which stores the listener and shows the error toast
 * without starting an image intent.
 */
package com.lanveria.scmj.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.util.CommonUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * QQ空间分享
 */
public class QzoneShare extends BaseShare {

    private Activity context;
    /**
     * Starts as an empty string, while the sibling classes leave their description null.
     */
    private String description = "";

    public QzoneShare(Activity context) {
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
        try {
            SendImageIntentShare.shareQQActivities(context, filePath, getResultListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareMessage(String filePath, String url, String message) {
        shareMessage(filePath, url, message, CommonUtils.getAppName(context));
    }

    @Override
    public void shareMapMessage(Map<String, Object> params) {
        // A missing shareType, target_url, content or title key throws NullPointerException here,
        // before any file name is built.
        int shareType = (int) params.get("shareType");
        String filePath = ScreenShot.saveBitmapAsFile((Bitmap) params.get("bitmap"), SHARE_IMAGE_PREFIX + sdf.format(new Date()) + SHARE_IMAGE_SUFFIX);
        String targetUrl = params.get("target_url").toString();
        String content = params.get("content").toString();
        String title = params.get("title").toString();
        // The saved image path and the map's texts go to the four-argument shareMessage, which
        // sends type 2 with no appName field.
        shareMessage(filePath, targetUrl, content, title);
    }

    @Override
    public void shareMessage(String filePath, String url, String message, String title) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", 2);
            jsonData.put("title", title);
            jsonData.put("targetUrl", url);
            jsonData.put("summary", message);
            jsonData.put("imageUrl", filePath);
            doShare(jsonData, QQ_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
