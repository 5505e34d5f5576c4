/*
 * Shares to the QQ_TAG target. share hands an image file to SendImageIntentShare.shareQQShare,
 * which opens a chooser for one fixed target activity. The message paths build a JSON payload for
 * BaseShare's plugin-id-2 route. shareMapMessage saves the bitmap to a file and then, like the
 * three-argument shareMessage, ends in the four-argument one.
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
 * QQ好友分享
 */
public class QQShare extends BaseShare {

    private Activity context;
    private String description;

    public QQShare(Activity context) {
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
            // An exception from building the file URI happens outside sendImageIntent's own try
            // and lands here, where it is only printed.
            SendImageIntentShare.shareQQShare(context, filePath, getResultListener());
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
        // As in the sibling classes, a missing shareType, target_url, content or title key throws
        // NullPointerException out of this method.
        int shareType = (int) params.get("shareType");
        String filePath = ScreenShot.saveBitmapAsFile((Bitmap) params.get("bitmap"), SHARE_IMAGE_PREFIX + sdf.format(new Date()) + SHARE_IMAGE_SUFFIX);
        String targetUrl = params.get("target_url").toString();
        String content = params.get("content").toString();
        String title = params.get("title").toString();
        shareMessage(filePath, targetUrl, content, title);
    }

    @Override
    public void shareMessage(String filePath, String url, String message, String title) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("shareType", 1);
            jsonData.put("title", title);
            jsonData.put("targetUrl", url);
            jsonData.put("summary", message);
            jsonData.put("imageUrl", filePath);
            // appName is sent alongside title, so a caller-supplied title does not keep the app
            // name out of the payload.
            jsonData.put("appName", CommonUtils.getAppName(context));
            doShare(jsonData, QQ_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
