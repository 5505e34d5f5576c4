/*
 * Routes a share request, given as a JSON string, to a platform share class. handleShare reads
 * imagePath and share_url, asks initShareWindow for a fresh BaseShare for the numeric type, and
 * gives it the listener from GameActivity's handler. It then calls share with the image path, or
 * with the path and the URL for types 5 and 6. Unknown types fall back to the QQ_SHARE class in
 * both handleShare and initShareWindow. One static instance is exposed through getInstance, though
 * the public constructor also allows others.
 */
package com.lanveria.scmj.share;

import android.app.Activity;

import com.lanveria.scmj.GameActivity;

import org.json.JSONObject;

public class ShareController {
    public ShareController() {
    }

    public static ShareController getInstance() {
        return shareController;
    }

    /**
     * Declared after getInstance but initialized when the class loads, so getInstance never
     * returns null.
     */
    private static ShareController shareController = new ShareController();

    public static final int QQ_SHARE = 1;
    public static final int QZONE_SHARE = 2;
    public static final int WECHAT_SHARE = 3;
    public static final int FRIEND_SHARE = 4;
    public static final int YXIN_FRIEND = 5;
    public static final int YXIN_CIRCLE = 6;
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    /**
     * 分享操作
     *
     * @param shareType 1 表示QQ分享，2 表示QQ空间分享，3 表示微信分享,4表示朋友圈分享
     * @param jsonStr   json字符串
     * @param activity  主activity实例
     */
    public void handleShare(int shareType, String jsonStr, Activity activity) {
        try {
            // A malformed jsonStr throws JSONException here and is caught below, so nothing is
            // shared and no listener is told.
            JSONObject jsonData = new JSONObject(jsonStr);
            // optString returns an empty string for a missing key, so a request without imagePath
            // still reaches share, with an empty path.
            String filePath = jsonData.optString("imagePath");
            String url = jsonData.optString("share_url");
            switch (shareType) {
                case QQ_SHARE: {
                    BaseShare qqShare = getInstance().initShareWindow(activity, QQ_SHARE);
                    // Each case builds a new share object, so this listener belongs to this call
                    // alone. For the intent-based types, SendImageIntentShare then keeps it in its
                    // static field.
                    qqShare.setResultListener(GameActivity.getHandler().getResultListener());
                    qqShare.share(filePath);
                    break;
                }
                case QZONE_SHARE: {
                    BaseShare qzoneShare = getInstance().initShareWindow(activity, QZONE_SHARE);
                    qzoneShare.setResultListener(GameActivity.getHandler().getResultListener());
                    qzoneShare.share(filePath);
                    break;
                }
                case WECHAT_SHARE: {
                    BaseShare wechatShare = getInstance().initShareWindow(activity, WECHAT_SHARE);
                    wechatShare.setResultListener(GameActivity.getHandler().getResultListener());
                    wechatShare.share(filePath);
                    break;
                }
                case FRIEND_SHARE: {
                    BaseShare friendShare = getInstance().initShareWindow(activity, FRIEND_SHARE);
                    friendShare.setResultListener(GameActivity.getHandler().getResultListener());
                    friendShare.share(filePath);
                    break;
                }
                case YXIN_FRIEND: {
                    BaseShare share = getInstance().initShareWindow(activity, YXIN_FRIEND);
                    share.setResultListener(GameActivity.getHandler().getResultListener());
                    // The YX classes override the two-argument share, which takes the URL; for the
                    // other types it is BaseShare's empty default.
                    share.share(filePath, url);
                    break;
                }
                case YXIN_CIRCLE: {
                    BaseShare share = getInstance().initShareWindow(activity, YXIN_CIRCLE);
                    share.setResultListener(GameActivity.getHandler().getResultListener());
                    share.share(filePath, url);
                    break;
                }
                default: {
                    BaseShare qqShare = getInstance().initShareWindow(activity, QQ_SHARE);
                    qqShare.setResultListener(GameActivity.getHandler().getResultListener());
                    qqShare.share(filePath);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception thrown while building or starting the share is printed and dropped.
            e.printStackTrace();
        }
    }

    /**
     * 根据分享类型返回对应的分享实例
     *
     * @param activity  主activity实例
     * @param shareType 分享类型
     * @return 分享实例
     */
    public BaseShare initShareWindow(Activity activity, int shareType) {
        // YXIN_FRIEND builds YXShare and YXIN_CIRCLE builds YXFriendShare.
        switch (shareType) {
            case QQ_SHARE:
                return new QQShare(activity);
            case QZONE_SHARE:
                return new QzoneShare(activity);
            case WECHAT_SHARE:
                return new WechatShare(activity);
            case FRIEND_SHARE:
                return new FriendCircleShare(activity);
            case YXIN_FRIEND:
                return new YXShare(activity);
            case YXIN_CIRCLE:
                return new YXFriendShare(activity);
            default:
                return new QQShare(activity);
        }
    }
}
