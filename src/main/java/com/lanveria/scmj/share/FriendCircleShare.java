/*
 * Shares to the WECHAT_TAG target's circle in two ways. share sends a plain image through
 * SendImageIntentShare's timeline intent. The message paths build a JSON payload with
 * circleOfFriends set to true and pass it to BaseShare's plugin-id-2 route. The three-argument
 * shareMessage and shareMapMessage both end in the four-argument one.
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
 * 分享到朋友圈
 */
public class FriendCircleShare extends BaseShare {

    private Activity context;
    private String description;

    public FriendCircleShare(Activity context) {
        this.context = context;
    }

    /**
     * 获取分享描述
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置分享描述
     *
     * @param description 分享描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void share(String filePath) {
        try {
            SendImageIntentShare.shareFriend(context, filePath, getResultListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shareMessage(String filePath, String url, String message) {
        // The app name from CommonUtils becomes the title when the caller gives none.
        shareMessage(filePath, url, message, CommonUtils.getAppName(context));
    }

    @Override
    public void shareMapMessage(Map<String, Object> params) {
        // Every key read here must be present. A missing shareType fails on unboxing, and a
        // missing target_url, content or title fails on toString. Each throws a
        // NullPointerException that this method does not catch.
        int shareType = (int) params.get("shareType");
        // The bitmap is written to a file named from the current time first, so the payload
        // carries a file path rather than a Bitmap.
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
            jsonData.put("circleOfFriends", true);
            doShare(jsonData, WECHAT_TAG);
        } catch (Exception e) {
            // A JSONException from put is only printed, so the result listener hears nothing about
            // this share.
            e.printStackTrace();
        }
    }
}
