/*
 * Shares to the WECHAT_TAG target. share sends an image through SendImageIntentShare.shareWeChat.
 * The message paths build a JSON payload with scene set to 0 for BaseShare's plugin-id-2 route.
 * The class matches FriendCircleShare except for that last field and for keeping a message field
 * in place of a description.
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
 * 分享到微信
 */
public class WechatShare extends BaseShare {

    private Activity context;
    private String message;

    public WechatShare(Activity context) {
        this.context = context;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void share(String filePath) {
        try {
            SendImageIntentShare.shareWeChat(context, filePath, getResultListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareMessage(String filePath, String url, String message) {

        // The app name becomes the title when the caller gives none.
        shareMessage(filePath, url, message, CommonUtils.getAppName(context));
    }

    @Override
    public void shareMapMessage(Map<String, Object> params) {
        // Unlike the sibling classes, this method does not read shareType, so params need only
        // bitmap, target_url, content and title. A missing text key still throws
        // NullPointerException.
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
            jsonData.put("type", 3);
            jsonData.put("webUrl", url);
            jsonData.put("title", title);
            jsonData.put("desc", message);
            jsonData.put("imgUrl", filePath);
            jsonData.put("scene", 0);
            doShare(jsonData, WECHAT_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
