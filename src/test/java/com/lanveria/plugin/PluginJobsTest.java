/*
 * Runs the plugin jobs of a started Game the way a live process sees them. Lua's events go in
 * through LuaSide, and the answers are read back from the shared Sys.calls list. The field from
 * marks where the current test's calls begin, and answer moves it past each call it consumes, so
 * every later check only sees newer calls. Static plugin and platform singletons are cleared
 * around each test, so each Application builds them again. Some tests use a different Application
 * subclass that gives the device a SIM subscriber id before the plugins load.
 */
package com.lanveria.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.muti.plugins.platform.PlatformFactory;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.GameApplication;
import com.lanveria.scmj.LuaSide;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Issue 4's jobs through the running program: Game started as Android does, Lua's events delivered
 * as the engine does, answers read where Lua reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    /** A device whose SIM is China Unicom's (IMSI 46001...), set before the plugins load. */
    public static class UnicomSimApplication extends GameApplication {
        /**
         * Not final, so a subclass's instance initializer can replace it. That happens at
         * construction, before onCreate reads it.
         */
        String imsi = "460011234567890";

        @Override
        public void onCreate() {
            // Must come before super.onCreate, because that call loads the plugins, and they read
            // the subscriber id then.
            shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
            super.onCreate();
        }
    }

    /** A device whose SIM is China Mobile's (IMSI 46000...). */
    public static class MobileSimApplication extends UnicomSimApplication {
        {
            // Only the prefix differs from the parent's value. The parent's onCreate then installs
            // this value instead.
            imsi = "460001234567890";
        }
    }

    /** A device whose SIM is China Telecom's (IMSI 46003...). */
    public static class TelecomSimApplication extends UnicomSimApplication {
        {
            imsi = "460031234567890";
        }
    }

    private Game game;
    private int from;

    @After
    public void forgetPlugins() throws Exception {
        // The plugins are loaded once per process; each test's Application loads them anew.
        Field instance = PluginManager.class.getDeclaredField("instance");
        // setAccessible lets the reflective write succeed whether or not the field is public. The
        // null target in set works because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void start() throws Exception {
        // The platform cache holds the Activity of the process that made it, as a new process would not.
        Field instance = PlatformFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // This runs before LuaSide.started(), so the launch below builds a new platform cache
        // bound to this test's Activity.
        instance.set(null, null);
        game = LuaSide.started();
        // Calls made during launch sit below this index, so neither answer() nor LuaSide.called()
        // can match them.
        from = Sys.calls.size();
    }

    /**
     * Takes the next call to Lua for key with CallResult=0 and parses its result as JSON. It
     * relies on the string returned by LuaSide.call being an element of Sys.calls at or after
     * from. The loop walks from up to that element and then one past it, so a second answer(key)
     * finds a newer call. For example, "event_call MutiLogin CallResult=0 result={...}" yields the
     * text after "result=", which is 7 characters.
     */
    private JSONObject answer(String key) throws Exception {
        String call = LuaSide.call(from, "event_call " + key + " CallResult=0");
        while (!Sys.calls.get(from).equals(call)) {
            from++;
        }
        from++;
        return new JSONObject(call.substring(call.indexOf("result=") + 7));
    }

    /** Lua's MutiLogin with that login tag, and its answer taken. */
    private void login(String tag) throws Exception {
        // Its answer is consumed at once, so a test's next answer("MutiLogin") only matches a
        // later call.
        LuaSide.event("MutiLogin", "{\"loginTag\":\"" + tag + "\"}");
        answer("MutiLogin");
    }

    /**
     * Substring match over every entry ShadowLog holds for the tag. It returns false when the tag
     * has none. Tests call ShadowLog.clear() first when only later output should count.
     */
    private boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The app built for Huawei's HMS channel (its manifest meta-data CHANNEL). */
    private void huaweiChannel() {
        // This changes the installed package info, not the manifest file, so it only affects code
        // that reads CHANNEL after this point. It relies on metaData already being non-null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putString("CHANNEL", "huawei_hms_cn-1001-lanveria_appkey-1");
    }

    @Test
    public void mutiLoginAnswersNotSignedIn() throws Exception {
        LuaSide.event("MutiLogin", "{\"loginTag\":\"qq\"}");

        JSONObject result = answer("MutiLogin");
        // The answer echoes the tag Lua sent; status "0" and id "2" are the unsigned-in answer for
        // this tag.
        assertEquals("qq", result.getString("loginTag"));
        assertEquals("0", result.getString("status"));
        assertEquals("登录失败", result.getString("msg"));
        assertEquals("2", result.getString("id"));
    }

    @Test
    public void mutiLoginOfUnknownChannelIsDropped() throws Exception {
        LuaSide.event("MutiLogin", "{\"loginTag\":\"main\"}");

        // The "main" tag produces no MutiLogin call at all, not even a failure.
        assertFalse(LuaSide.called(from, "MutiLogin"));
    }

    @Test
    public void logoutPlatformAnswersMutiLogout() throws Exception {
        login("qq");

        LuaSide.event("logoutPlatform", "{}");

        // The answer to logoutPlatform arrives under the key MutiLogout. It carries the tag from
        // the earlier login("qq"), with status "1".
        JSONObject result = answer("MutiLogout");
        assertEquals("qq", result.getString("loginTag"));
        assertEquals("1", result.getString("status"));
    }

    @Test
    public void loginBeforeInitAnswersAndInitAsksLuaToLogInAgain() throws Exception {
        huaweiChannel();
        // Releasing the SDK lets the next MutiLogin arrive before the SDK is initialised.
        GodSDK.getInstance().release(game);

        LuaSide.event("MutiLogin", "{\"loginTag\":\"huawei_hms_cn\"}");

        assertEquals("0", answer("MutiLogin").getString("status"));
        // LuaSide.call requires a reLoginPlatform call with CallResult=1 after the failed answer,
        // so Lua is asked to log in again.
        LuaSide.call(from, "event_call reLoginPlatform CallResult=1");
    }

    @Test
    public void initWithoutLoginAsksNothing() throws Exception {
        huaweiChannel();
        // Earlier output is dropped, so the check below sees only what the relaunch logs when it
        // reads the new channel.
        ShadowLog.clear();
        LuaSide.launch(null);

        assertTrue(logged("GodSDK", "logintag: huawei_hms_cn"));
        // No login was pending, so the relaunch sends nothing under reLoginPlatform.
        assertFalse(LuaSide.called(from, "reLoginPlatform"));
    }

    @Test
    public void mutiExitEndsTheGame() throws Exception {
        LuaSide.event("MutiExit", "{}");

        assertTrue(game.isFinishing());
        // MutiExit finishes the Activity and sends no answer back to Lua.
        assertFalse(LuaSide.called(from, "MutiExit"));
    }

    @Test
    public void spritesWithoutFloatViewAnswerNothing() throws Exception {
        login("qq");

        LuaSide.event("MutiShowSprite", "{}");
        LuaSide.event("MutiHideSprite", "{}");

        // The check covers any call mentioning Sprite, so neither event sends an answer. The game
        // also keeps running.
        assertFalse(LuaSide.called(from, "Sprite"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void submitRoleDataGoesToTheChannel() throws Exception {
        LuaSide.event("native_submitRoleData", "{\"mid\":\"1001\",\"mnick\":\"tom\",\"level\":\"3\",\"mtime\":\"1700000000\"}");

        // roleLevel=3 in the handler's log comes from the event's "level" field.
        assertTrue(logged("com.lanveria.handler.AppHandler", "roleLevel=3"));
        // The role data goes to the channel only; Lua gets no call back.
        assertFalse(LuaSide.called(from, "submitRoleData"));
    }

    @Test
    public void signedInWithoutLoginInfoAnswersFailed() throws Exception {
        // One status object, with main status 10000, is reused for both tags.
        CallbackStatus signedIn = CallbackStatus.obtain();
        signedIn.setMainStatus(10000);
        for (String tag : new String[] {"chubao", "ali_wandoujia"}) {
            // Each round logs in first and consumes that answer. The answer below must then be the
            // second MutiLogin call, the one the callback caused.
            login(tag);

            // the SDK reports a login but has no login extras for it
            PlatformFactory.getInstance().getPlatform(tag).loginCallback(signedIn);

            assertEquals("0", answer("MutiLogin").getString("status"));
        }
    }

    @Test
    public void submitRoleDataWithoutNumbersSubmitsNothing() throws Exception {
        LuaSide.event("native_submitRoleData", "{\"mid\":\"1001\",\"mnick\":\"tom\"}");
        // The first event has no level or mtime, and the second has "x" as mtime. Neither may
        // reach the handler's submit log or end the game.
        LuaSide.event("native_submitRoleData", "{\"mid\":\"1001\",\"level\":\"3\",\"mtime\":\"x\"}");

        assertFalse(logged("com.lanveria.handler.AppHandler", "handleSubmitRoleData"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void queryPlayInfoAnswersAdultCheck() throws Exception {
        login("huawei_hms_cn");

        LuaSide.event("queryPlayInfo", "{}");

        // After a "huawei_hms_cn" login, the first check answers isAdult "1".
        assertEquals("1", answer("queryPlayInfo").getString("isAdult"));
    }

    @Test
    public void loginOnSuccessRunsThePlayerCheck() throws Exception {
        login("huawei_hms_cn");
        LuaSide.event("queryPlayInfo", "{}");
        // The first check's answer is consumed here, so the answer below is the one that follows
        // loginOnSuccess.
        answer("queryPlayInfo");

        LuaSide.event("loginOnSuccess", "{\"playerId\":\"p1\"}");

        // the enter report fails, so no transaction id: the check answers not adult
        assertEquals("0", answer("queryPlayInfo").getString("isAdult"));
    }

    @Test
    public void yixinAddFriendAnswersNothing() throws Exception {
        LuaSide.event("yixinAddFriend", "{\"accountId\":\"a1\"}");

        assertFalse(LuaSide.called(from, "yixinAddFriend"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void mutiPayAnswersUnpaid() throws Exception {
        // With the default Application no SIM id is set. The failed answer then carries id "2",
        // and pmode echoes "109".
        LuaSide.event("MutiPay", "{\"PMODE\":\"109\",\"ORDER\":\"o1\",\"PAMOUNT\":\"6\"}");

        JSONObject result = answer("MutiPay");
        assertEquals("0", result.getString("status"));
        assertEquals("109", result.getString("pmode"));
        assertEquals("2", result.getString("id"));
    }

    @Test
    @Config(application = UnicomSimApplication.class)
    public void unicomSimPaysBySmsPluginUnpaid() throws Exception {
        LuaSide.event("MutiPay", "{\"PMODE\":\"109\",\"ORDER\":\"o2\",\"PAMOUNT\":\"6\"}");

        JSONObject result = answer("MutiPay");
        assertEquals("0", result.getString("status"));
        assertEquals("支付失败", result.getString("msg"));
        // Under the SIM set by UnicomSimApplication, id echoes PMODE "109" instead of the "2" that
        // mutiPayAnswersUnpaid gets.
        assertEquals("109", result.getString("id"));
    }

    @Test
    @Config(application = MobileSimApplication.class)
    public void mobileSimPaysBySmsAndAnswersTheRadioFailure() throws Exception {
        LuaSide.event("MutiPay", "{\"PMODE\":\"218\",\"ORDER\":\"o3\",\"PAMOUNT\":\"6\"}");

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS text is a fixed part followed by "#" and the order id, here "o3".
        assertEquals("HFB006#o3", sms.getText());
        // Sending the SMS's sent intent with RESULT_ERROR_NO_SERVICE stands in for the radio's
        // report. settle() lets the resulting broadcast reach the app before the answer is read.
        sms.getSentIntent().send(game, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        LuaSide.settle();

        JSONObject result = answer("MutiPay");
        assertEquals("0", result.getString("status"));
        // This no-service message differs from the plain failure message the Unicom test expects.
        assertEquals("支付失败，无服务", result.getString("msg"));
        assertEquals("218", result.getString("id"));
    }

    @Test
    @Config(application = MobileSimApplication.class)
    public void mobileSimPayWithoutCodeOrOrderAnswersFailed() throws Exception {
        LuaSide.event("MutiPay", "{\"PMODE\":\"218\",\"ORDER\":\"o4\",\"PAMOUNT\":\"7\"}");
        // PAMOUNT "7" gets a failed answer (status "0"). The answer is consumed, so the check
        // after the second event reads that event's own answer.
        assertEquals("0", answer("MutiPay").getString("status"));

        LuaSide.event("MutiPay", "{\"PMODE\":\"218\",\"ORDER\":\"\",\"PAMOUNT\":\"6\"}");
        // An empty ORDER also gets a failed answer.
        assertEquals("0", answer("MutiPay").getString("status"));
    }

    @Test
    @Config(application = TelecomSimApplication.class)
    public void telecomSimAnswersEachSmsPayOnce() throws Exception {
        for (String order : new String[] {"o5", "o6"}) {
            LuaSide.event("MutiPay", "{\"PMODE\":\"34\",\"ORDER\":\"" + order + "\",\"PAMOUNT\":\"6\"}");
            // Each round reads the most recent SMS, so the second round checks "o6"'s text, not
            // "o5"'s.
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            assertEquals("LME006" + order, sms.getText());
            sms.getSentIntent().send(game, SmsManager.RESULT_ERROR_NO_SERVICE, null);
            LuaSide.settle();

            assertEquals("支付失败，无服务", answer("MutiPay").getString("msg"));
            // from is already past this round's answer, so a false result here means the pay got
            // exactly one MutiPay answer.
            assertFalse(LuaSide.called(from, "MutiPay"));
        }
    }

    @Test
    public void getSupportPayConfigListsNoPayModes() throws Exception {
        // With isGetValue true the answer is written into Dict under key + "_result", not sent as
        // a call to Lua.
        LuaSide.event("native_getSupportPayConfig", "{\"isGetValue\":true}");

        JSONObject result = new JSONObject(Dict.getString("native_getSupportPayConfig", "native_getSupportPayConfig_result"));
        assertEquals("7", result.getJSONObject("id").getString("sid"));
        // The id object carries sid "7", and payInfo is an empty array.
        assertEquals(0, result.getJSONArray("payInfo").length());
    }

    @Test
    public void consumeGoodAnswersFailed() throws Exception {
        login("huawei_hms_cn");

        LuaSide.event("consumeGood", "{\"goodID\":\"g1\"}");

        // After a "huawei_hms_cn" login, consumeGood answers status "-1".
        assertEquals("-1", answer("consumeGood").getString("status"));
    }

    @Test
    public void queryCheckOrderInfoOnVivoAnswersFailed() throws Exception {
        login("vivo_online");

        LuaSide.event("queryCheckOrderInfo", "{}");

        // After a "vivo_online" login, queryCheckOrderInfo answers status "-1".
        assertEquals("-1", answer("queryCheckOrderInfo").getString("status"));
    }

    @Test
    public void umengEventsReachUmeng() throws Exception {
        LuaSide.event("UmengStatistics", "{\"eventId\":\"e1\"}");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured only for the UmengCalEvent1 event and restored in finally, so
        // later output and failures still print normally.
        System.setErr(new PrintStream(printed, true));
        try {
            LuaSide.event("UmengCalEvent1", "{\"id\":\"e2\",\"key\":\"k\",\"value\":\"v\"}");
        } finally {
            System.setErr(err);
        }
        LuaSide.event("UmengCalEvent2", "{\"id\":\"e3\",\"key\":\"k\"}");
        LuaSide.event("UmengError", "{\"msg\":\"boom\"}");

        assertTrue(logged("MobclickAgent", "onEvent e1"));
        // A key/value pair is logged as a map, so "k" and "v" appear as "{k=v}".
        assertTrue(logged("MobclickAgent", "onEvent e2 {k=v}"));
        // then plugin 4's showSprite, which threw while there was no plugin 4
        assertFalse(printed.toString(), printed.toString().contains("LuaHandler.UmengCalEvent1"));
        assertTrue(logged("MobclickAgent", "onEvent e3 k"));
        assertTrue(logged("MobclickAgent", "reportError boom"));
    }

    /** What reached Bugly: its state, and the report its debug log prints from its own thread. */
    private boolean buglyGot(String part) throws Exception {
        // Polls for up to 100 rounds of 50 ms, about five seconds, for the log line to appear. The
        // final check returns the result whether or not the loop ran out.
        for (int i = 0; i < 100 && !logged("CrashReport", part); i++) {
            Thread.sleep(50);
        }
        return logged("CrashReport", part);
    }

    @Test
    public void midGoesToBugly() throws Exception {
        LuaSide.event("native_reportMid", "{\"mid\":\"1001\"}");

        // The "mid" field becomes Bugly's user id as is.
        assertEquals("1001", CrashReport.getUserId());
    }

    @Test
    public void luaErrorsGoToBuglyUnderTheirTags() throws Exception {
        LuaSide.event("ReportLuaError", "{\"msg\":\"nil room\"}");

        // ReportLuaError sets its own scene tag id before the report is made.
        assertEquals(26424, CrashReport.getUserSceneTagId(game));
        assertTrue(buglyGot("java.lang.Throwable: nil room"));

        LuaSide.event("UmengError", "{\"msg\":\"nil seat\"}");

        // UmengError replaces that tag with a different one, so each error is filed under the
        // event that raised it.
        assertEquals(26423, CrashReport.getUserSceneTagId(game));
        assertTrue(buglyGot("java.lang.Throwable: nil seat"));
    }

    @Test
    public void pushClientIdGoesToLuaOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside this app. settle() after each send lets the
        // receiver run before the next one.
        context.sendBroadcast(new Intent("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID")
                .setPackage(context.getPackageName()).putExtra("registrationId", "cid1"));
        LuaSide.settle();
        context.sendBroadcast(new Intent("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID")
                .setPackage(context.getPackageName()).putExtra("registrationId", "cid2"));
        LuaSide.settle();

        // Only the first id, "cid1", is sent to Lua.
        assertEquals("cid1", answer("MutiGetuiCid").getString("getui_cid"));
        // No second MutiGetuiCid call follows. The later id "cid2" only replaces the stored
        // clientId, as the prefs check shows.
        assertFalse(LuaSide.called(from, "MutiGetuiCid"));
        assertEquals("cid2", context.getSharedPreferences("gtconfig", Context.MODE_PRIVATE).getString("clientId", null));
    }

    @Test
    public void getuiPayloadGoesToLua() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The payload arrives as UTF-8 bytes and reaches Lua as the same JSON text under
        // getui_payload.
        context.sendBroadcast(new Intent("com.lanveria.scmj.receiver.GETUI_MESSAGE")
                .setPackage(context.getPackageName()).putExtra("action", 10001)
                .putExtra("payload", "{\"room\":\"88\"}".getBytes("UTF-8")));
        LuaSide.settle();

        assertEquals("{\"room\":\"88\"}", answer("GetuiPayLoad").getString("getui_payload"));
    }

    @Test
    public void stopAndRestartReachThePlugins() throws Exception {
        ActivityController<Game> controller = LuaSide.launch(null);
        // Clearing after launch leaves only the lifecycle calls below in the log.
        ShadowLog.clear();

        // pause() comes before stop(), following the order Android drives an Activity through.
        controller.pause().stop().restart();

        assertTrue(logged("ActivityAgent", "onStop"));
        assertTrue(logged("ActivityAgent", "onRestart"));
    }
}
