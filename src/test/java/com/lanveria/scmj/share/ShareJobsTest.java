/*
 * Robolectric tests run the share, sign-in, pay and QR jobs through the inherited lua, answer and
 * callsUntilQuiet helpers. They check the popups, the pictures written under outer storage,
 * started intents and toasts. Native graphics and a 640 by 360 landscape screen let share pictures
 * really be drawn, so their size and pixels can be checked. Popups are found through
 * WindowManagerGlobal's window roots rather than the activity's tree. recordShares wraps
 * GodSDKShare's listener to log each share as a channel plus a payload hash, while still
 * forwarding every result so the jobs answer Lua as usual.
 */
package com.lanveria.scmj.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.Start;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.scmj.LuaJobs;
import com.lanveria.scmj.R;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.SharePopuWindow;
import com.lanveria.scmj.page.ShareScreenshotWindow;
import com.lanveria.scmj.wxapi.WXEntryActivity;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShareJobsTest extends LuaJobs {
    /**
     * Package names that Start.install marks as present, which turns the matching share buttons
     * and install checks on.
     */
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WECHAT = "com.tencent.mm";
    /**
     * Type 1 carries a share URL for the QR code plus a head image and name. Type 3 carries three
     * players' money: two negative, one positive. The drawn picture is expected to show both the
     * loser and winner score colours and the cup.
     */
    private static final String T1 = "{\"t\":1,\"share\":{\"url\":\"http://127.0.0.1/s/1\"},\"d\":{\"imgPath\":\"head.png\",\"name\":\"p1\"}}";
    private static final String T3 = "{\"t\":3,\"share\":{\"url\":\"http://127.0.0.1/s/3\"},\"d\":{\"time\":\"1700000000\",\"title\":\"room 8\","
            + "\"1\":{\"name\":\"a\",\"money\":-30},\"2\":{\"name\":\"b\",\"money\":50},\"3\":{\"name\":\"c\",\"money\":-20}}}";

    /** The popups and the share flags live as long as the process; each test is a new one. */
    @Before
    public void forgetPopups() {
        PopupwindowManager.release();
        // The static flag outlives a test; left true, the screenshot popup would count as already
        // shown.
        ShareScreenshotWindow.isShown = false;
    }

    @Test
    public void shareDataInfoDrawsTheSharePictureAndShowsTheReportedChannels() throws Exception {
        lua("ShareDataInfo", T3);
        callsUntilQuiet();

        // the channels GodSDK reports, qq and weixin: WeChat's buttons wait for WeChat on the device
        assertEquals(View.VISIBLE, cell(R.id.qq_share));
        // Before WeChat is installed only the QQ cell is shown, even though GodSDK reports weixin
        // as a channel.
        assertEquals(View.GONE, cell(R.id.wechat_share));
        Bitmap picture = decode(shareFile());
        // The type 3 picture is portrait, 180 by 320, and pixel (1,1) must be exactly the
        // background green.
        assertEquals(180, picture.getWidth());
        assertEquals(320, picture.getHeight());
        assertEquals(Color.rgb(27, 94, 32), picture.getPixel(1, 1));
        // the scores of winners and losers, the winner's cup: drawn to the end of the data
        assertTrue(has(picture, Color.rgb(255, 179, 0)));
        assertTrue(has(picture, Color.rgb(100, 181, 246)));
        assertTrue(has(picture, Color.rgb(255, 215, 0)));
        // The popup's shareData points at the same file the buttons send.
        assertEquals(shareFile().getPath(), SharePopuWindow.shareData.getString("imagePath"));
        // Closes before the next ShareDataInfo so that it opens a fresh popup.
        close(R.id.share_close);

        Start.install(game, WECHAT);
        lua("ShareDataInfo", T1);
        callsUntilQuiet();

        assertEquals(View.VISIBLE, cell(R.id.qq_share));
        // With WeChat installed, both WeChat cells appear for type 1 while the qzone cell stays
        // hidden.
        assertEquals(View.GONE, cell(R.id.qzone_share));
        assertEquals(View.VISIBLE, cell(R.id.wechat_share));
        assertEquals(View.VISIBLE, cell(R.id.friend_circle_share));
        picture = decode(shareFile());
        // the QR code of share.url inside its frame
        assertTrue(has(picture, Color.BLACK));
    }

    @Test
    public void closingTheSharePopupAnswersCloseNativeShareViewOnce() throws Exception {
        lua("ShareDataInfo", T1);
        callsUntilQuiet();

        // Exactly one CloseNativeShareView answer is expected, and both the window and the
        // manager's key 2 entry must be gone.
        popup(R.id.share_close).performClick();

        assertEquals(1, answersUntilQuiet("CloseNativeShareView").size());
        assertNull(popup(R.id.share_close));
        assertNull(PopupwindowManager.getInstance().getPopupWindow(2));
    }

    @Test
    public void qqButtonSendsThePictureToQqAndAnswersMutiShareOnReturn() throws Exception {
        lua("ShareDataInfo", T1);
        callsUntilQuiet();

        popup(R.id.qq_share).performClick();
        // Without QQ installed, the click only shows a toast and starts no activity.
        assertEquals("分享失败，你未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        ComponentName jump = new ComponentName(QQ, "com.tencent.mobileqq.activity.JumpActivity");
        // Registers QQ together with its JumpActivity so the share intent can resolve to that
        // component.
        Start.install(game, QQ, jump.getClassName());
        popup(R.id.qq_share).performClick();

        // The started intent is a chooser; the real send intent is inside it as EXTRA_INTENT,
        // aimed at JumpActivity with share.png's file-provider URI.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(jump, sent.getComponent());
        assertEquals(Uri.parse("content://com.lanveria.scmj.fileProvider/external/mjShare/share.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pausing and resuming the activity, as when returning from QQ, makes the job answer
        // MutiShare as a success. sorted makes the comparison independent of key order.
        controller.pause().resume();
        assertEquals("{\"cancel\":\"0\",\"id\":\"0\",\"msg\":\"分享成功\",\"status\":\"1\"}", sorted(answer("MutiShare")));
    }

    @Test
    public void screenshotShareShowsTheSharePictureWithTheQrCode() throws Exception {
        // Type 5 before any share picture exists: the job shows an error toast and opens no
        // screenshot popup.
        lua("ShareDataInfo", "{\"t\":5,\"share\":{\"url\":\"http://127.0.0.1/s/5\"}}");
        callsUntilQuiet();
        // no share picture yet: the blank GL frame is not shared
        assertEquals("未知错误，请关闭重新尝试", ShadowToast.getTextOfLatestToast());
        assertNull(popup(R.id.ss_qr));

        // Drawing the type 1 picture first gives type 5 a share picture to use on the next try.
        lua("ShareDataInfo", T1);
        callsUntilQuiet();
        close(R.id.share_close);
        lua("ShareDataInfo", "{\"t\":5,\"share\":{\"url\":\"http://127.0.0.1/s/5\"}}");
        callsUntilQuiet();

        // The screenshot share writes tem.png and shows a 180-wide image with a 300-wide QR code.
        // share.png is rewritten as a 320 by 180 landscape picture.
        assertTrue(new File(SystemInfo.getOuterStoragePath(), "mjShare/tem.png").exists());
        Bitmap shown = ((BitmapDrawable) ((ImageView) popup(R.id.ss_share_image)).getDrawable()).getBitmap();
        assertEquals(180, shown.getWidth());
        Bitmap qr = ((BitmapDrawable) ((ImageView) popup(R.id.ss_qr)).getDrawable()).getBitmap();
        assertEquals(300, qr.getWidth());
        Bitmap picture = decode(shareFile());
        assertEquals(320, picture.getWidth());
        assertEquals(180, picture.getHeight());
        assertEquals(shareFile().getPath(), ShareScreenshotWindow.shareData.getString("imagePath"));

        popup(R.id.ss_share_close).performClick();
        assertEquals(1, answersUntilQuiet("CloseNativeShareView").size());
        // Closing the screenshot popup answers once and clears the static isShown flag.
        assertFalse(ShareScreenshotWindow.isShown);
    }

    @Test
    public void shareOnlyMessageSendsEachStyleToItsChannel() throws Exception {
        // Recording starts before any share, so every share below is logged in order.
        List<String> shared = recordShares();
        // An 8 by 8 red PNG is served as the logo URL.
        served.put("/logo.png", png());
        String title = CommonUtils.getAppName(game);
        // Styles 1 to 4 are expected to go to weixin, qq, weixin and qq; 6 and 7 go to yixin.
        // Style 5 is the SMS case checked later.
        String[] styles = {"1", "2", "3", "4", "6", "7"};
        for (String style : styles) {
            lua("shareOnlyMessage", "{\"style\":\"" + style + "\",\"message\":\"m\",\"logo\":\"" + url("/logo.png")
                    + "\",\"url\":\"http://127.0.0.1/s\"}");
            callsUntilQuiet();
        }

        String logo = url("/logo.png");
        // Expected payloads are rebuilt with JSONObject and compared by String.hashCode. The keys
        // must therefore be put in the same order as the job builds them, because a different
        // order gives different JSON text and a different hash.
        assertEquals(Arrays.asList(
                "weixin " + new JSONObject().put("type", 3).put("webUrl", "http://127.0.0.1/s").put("title", title)
                        .put("desc", "m").put("imgUrl", logo).put("circleOfFriends", true).toString().hashCode(),
                "qq " + new JSONObject().put("type", 2).put("title", title).put("targetUrl", "http://127.0.0.1/s")
                        .put("summary", "m").put("imageUrl", logo).toString().hashCode(),
                "weixin " + new JSONObject().put("type", 3).put("webUrl", "http://127.0.0.1/s").put("title", title)
                        .put("desc", "m").put("imgUrl", logo).put("scene", 0).toString().hashCode(),
                "qq " + new JSONObject().put("shareType", 1).put("title", title).put("targetUrl", "http://127.0.0.1/s")
                        .put("summary", "m").put("imageUrl", logo).put("appName", title).toString().hashCode()),
                shared.subList(0, 4));
        assertTrue(shared.get(4).startsWith("yixin "));
        assertTrue(shared.get(5).startsWith("yixin "));
        assertEquals(6, shared.size());
        // the Yixin logo is fetched once and kept
        assertEquals(1, requests.size());
        assertTrue(new File(SystemInfo.getOuterStoragePath(), "." + GlobalData.packageName + "/images/"
                + MD5Utils.createMD5(logo) + ".png").exists());

        // Style 5 needs no URL or logo. It starts an SMS compose intent to an empty smsto: with
        // the message as sms_body.
        lua("shareOnlyMessage", "{\"style\":\"5\",\"message\":\"come play\"}");
        callsUntilQuiet();
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("come play", sms.getStringExtra("sms_body"));
    }

    @Test
    public void gameShareSendsChatOrTimelineAndKeepsTheSdkAnswering() throws Exception {
        List<String> shared = recordShares();
        // Signs in with weixin first, so a WeChat login answer is still pending while the shares
        // run.
        lua("MutiLogin", "{\"loginTag\":\"weixin\"}");
        answer("MutiLogin");

        // Both calls use a local image; friends is appended as 1, then 0.
        String share = "{\"title\":\"t\",\"content\":\"c\",\"image_type\":\"local\",\"image_name\":\"share_logo\","
                + "\"target_url\":\"http://127.0.0.1/g\",\"userName\":\"u\",\"params\":\"\",\"friends\":";
        lua("GameShare", share + "1}");
        callsUntilQuiet();
        lua("GameShare", share + "0}");
        callsUntilQuiet();

        // Each share writes its own shareImage file. Sorting by name is expected to put the first
        // share's file first and the second share's file last.
        File[] images = new File(SystemInfo.getOuterStoragePath(), "mjShare").listFiles((dir, name) -> name.startsWith("shareImage"));
        Arrays.sort(images);
        String image = images[0].getPath();
        // Entries are logged in call order: friends 1 gives a chat share with scene 0, friends 0 a
        // circleOfFriends share.
        assertEquals(Arrays.asList(
                "weixin " + new JSONObject().put("type", 3).put("webUrl", "http://127.0.0.1/g").put("title", "t")
                        .put("desc", "c").put("imgUrl", image).put("scene", 0).toString().hashCode(),
                "weixin " + new JSONObject().put("type", 3).put("webUrl", "http://127.0.0.1/g").put("title", "t")
                        .put("desc", "c").put("imgUrl", images[images.length - 1].getPath()).put("circleOfFriends", true).toString().hashCode()),
                shared);

        // WeChat's later answer to the sign-in still reaches Lua after the share
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", -4)).setup();
        // A WeChat sign-in reply, command type 1, arriving after the shares still produces a
        // MutiLogin answer tagged weixin.
        assertTrue(answer("MutiLogin").contains("\"loginTag\":\"weixin\""));
    }

    @Test
    public void wechatAnswersReachTheGameThroughGodSdk() throws Exception {
        lua("MutiLogin", "{\"loginTag\":\"weixin\"}");
        answer("MutiLogin");
        // A sign-in reply with errcode -2 and a token: the entry activity finishes at once and Lua
        // gets a MutiLogin answer with cancel 0 and an id.
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", -2)
                .putExtra("_wxapi_sendauth_resp_token", "code1")).setup().get();
        assertTrue(login.isFinishing());
        assertTrue(sorted(answer("MutiLogin")).startsWith("{\"cancel\":\"0\",\"id\":"));

        // A pay request with pmode 431 followed by a WeChat reply of command type 5 and errcode -1
        // is expected to answer status 0 with pmode weixin and a failure message.
        lua("MutiPay", "{\"pmode\":\"431\",\"ORDER\":\"o1\",\"PAMOUNT\":\"6\"}");
        answer("MutiPay");
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", -1)).setup();
        JSONObject pay = new JSONObject(answer("MutiPay"));
        assertEquals("0", pay.getString("status"));
        assertEquals("weixin", pay.getString("pmode"));
        assertEquals("微信分享失败", pay.getString("msg"));

        lua("shareOnlyMessage", "{\"style\":\"3\",\"message\":\"m\",\"url\":\"http://127.0.0.1/s\"}");
        callsUntilQuiet();
        // For a share reply (command type 2), errcode -3 only shows an error toast. errcode 0 then
        // answers MutiShare with status 1.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", -3)).setup();
        callsUntilQuiet();
        assertEquals("分享错误", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", 0)).setup();
        assertEquals("1", new JSONObject(answer("MutiShare")).getString("status"));
    }

    @Test
    public void checkWechatInstalledAndGoToQQOrWechat() throws Exception {
        lua("checkWechatInstalled", "{}");
        // Both states are 0 until the packages are installed, then 1. style 1 launches the QQ
        // package and style 2 the WeChat package.
        assertEquals("{\"QQState\":0,\"wechatState\":0}", answer("checkWechatInstalled"));
        Start.install(game, QQ);
        Start.install(game, WECHAT);
        lua("checkWechatInstalled", "{}");
        assertEquals("{\"QQState\":1,\"wechatState\":1}", answer("checkWechatInstalled"));

        lua("goToQQOrWechat", "{\"style\":\"1\"}");
        callsUntilQuiet();
        assertEquals(QQ, shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        lua("goToQQOrWechat", "{\"style\":\"2\"}");
        callsUntilQuiet();
        assertEquals(WECHAT, shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void createQrAndSaveCertificateImgSaveTheCode() throws Exception {
        String link = "http://127.0.0.1/invite/9";
        // createQr names the code file by the MD5 of the link. saveCertificateImg reuses that name
        // for its PNG in storage_user_images.
        String name = MD5Utils.createMD5(link);
        lua("createQr", "{\"url\":\"" + link + "\"}");
        JSONObject qr = new JSONObject(answer("createQr"));
        assertEquals(1, qr.getInt("result"));
        assertEquals(name, qr.getString("name"));
        Bitmap code = decode(new File(qr.getString("path")));
        // The saved QR code is 300 pixels wide and must contain black modules.
        assertEquals(300, code.getWidth());
        assertTrue(has(code, Color.BLACK));

        lua("saveCertificateImg", "{\"url\":\"" + link + "\",\"title\":\"t\",\"content\":\"c\",\"username\":\"u\"}");
        assertEquals("{\"filename\":\"" + name + "\"}", answer("saveCertificateImg"));
        assertTrue(new File(Sys.getString("storage_user_images"), name + ".png").exists());
    }

    /** Records each share the GodSDK receives (channel and payload hash), then answers as before. */
    private List<String> recordShares() throws Exception {
        // shareListener is private, so it is read by reflection; the wrapper forwards every result
        // to it.
        Field field = GodSDKShare.class.getDeclaredField("shareListener");
        field.setAccessible(true);
        final ShareListener sdk = (ShareListener) field.get(GodSDKShare.getInstance());
        final List<String> shared = new ArrayList<>();
        GodSDKShare.getInstance().setShareListener(new ShareListener() {
            @Override
            public void onComplete(CallbackStatus status, String platform, int hashCode) {
                sdk.onComplete(status, platform, hashCode);
            }

            @Override
            public void onCancel(CallbackStatus status, String platform, int hashCode) {
                sdk.onCancel(status, platform, hashCode);
            }

            @Override
            public void onError(CallbackStatus status, String platform, int hashCode) {
                // Entries come only from onError, and only with a non-zero hashCode; complete and
                // cancel results are forwarded without being logged.
                if (hashCode != 0) {
                    shared.add(platform + " " + hashCode);
                }
                sdk.onError(status, platform, hashCode);
            }
        });
        // The returned list is live and fills as later shares arrive.
        return shared;
    }

    private void close(int closeId) throws Exception {
        popup(closeId).performClick();
        // Waits for calls to go quiet, so the close is fully answered before the next job.
        callsUntilQuiet();
    }

    private int cell(int buttonId) throws Exception {
        // The buttons sit in cells, and showing or hiding a channel changes the cell's visibility,
        // not the button's.
        return ((View) popup(buttonId).getParent()).getVisibility();
    }

    @SuppressWarnings("unchecked")
    private static View popup(int id) throws Exception {
        // Popup windows are separate roots outside the activity's decor view, so the private
        // mViews list of all roots is read. Walking it from the end finds the newest window first;
        // null means no window holds the id.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object manager = global.getMethod("getInstance").invoke(null);
        Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> roots = (List<View>) field.get(manager);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static File shareFile() {
        return new File(SystemInfo.getOuterStoragePath() + "/mjShare/share.png");
    }

    private static Bitmap decode(File file) throws Exception {
        // BitmapFactory gives null for bytes it cannot decode, so a missing or broken picture
        // fails at the next size check.
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Compares full ARGB values, so alpha must match as well; scans row by row and stops at the
     * first hit.
     */
    private static boolean has(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] png() {
        // An opaque red PNG, small enough to serve as a logo download.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Rebuilds a flat object with its keys in natural order and every value quoted via getString.
     * For example, {"status":1,"cancel":"0"} becomes {"cancel":"0","status":"1"}, so numbers and
     * strings compare alike and reply key order is irrelevant.
     */
    private static String sorted(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        keys.sort(null);
        StringBuilder out = new StringBuilder("{");
        for (String key : keys) {
            // A comma goes before every key but the first, because the builder is longer than "{"
            // only after one entry is added.
            out.append(out.length() > 1 ? "," : "").append('"').append(key).append("\":").append(JSONObject.quote(object.getString(key)));
        }
        return out.append('}').toString();
    }
}
