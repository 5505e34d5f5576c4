/*
 * Drives the game's device-info Lua events through LuaSide and checks each answer where the
 * handler leaves it. Requests flagged isGetValue come back in Dict under the event's name with a
 * _result key, while the others reach Lua as an event_call recorded in Sys.calls. Each test starts
 * the game first, records Sys.calls.size() as from, and inspects only calls made after that mark.
 * Robolectric shadows stand in for the telephony, network, clipboard, contacts, process and dialog
 * state that the handlers read or change.
 */
package com.lanveria.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.Start;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.LuaSide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void getInitValueAnswersInDict() throws Exception {
        Game game = LuaSide.started();

        LuaSide.event("getInitValue", "{\"isGetValue\":true}");

        // The whole answer is one JSON string stored under getInitValue_result, not separate Dict
        // keys.
        JSONObject result = new JSONObject(Dict.getString("getInitValue", "getInitValue_result"));
        assertEquals(GlobalData.appid, result.getString("appid"));
        assertEquals("1.0.1", result.getString("versionName"));
        assertEquals(game.mWidth + "*" + game.mHeight, result.getString("screenPixel"));
        assertEquals(game.getString(com.lanveria.scmj.R.string.app_name), result.getString("appname"));
        assertEquals(GlobalData.platformTag, result.getString("platform_type"));
        // No device id is set on the telephony shadow in this test, and imei is expected to be an
        // empty string.
        assertEquals("", result.getString("imei"));
        assertEquals("0", result.getString("isMiUISystem"));
    }

    @Test
    public void updateIDSSendsDeviceIdsToLua() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // These are set on the telephony shadow before the event so the handler reads these ids.
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setSubscriberId("460011234567890");
        shadowOf(telephony).setLine1Number("13800000000");
        LuaSide.started();
        int from = Sys.calls.size();

        LuaSide.event("updateIDS", "{}");

        String call = LuaSide.call(from, "event_call updateIDS CallResult=0");
        // The JSON payload follows the literal "result=" in the recorded call, hence the offset of
        // 7 characters.
        JSONObject result = new JSONObject(call.substring(call.indexOf("result=") + 7));
        assertEquals("860000000000001", result.getString("imei"));
        assertEquals(2, result.getInt("simType"));
        assertEquals("460011234567890", result.getString("imsi"));
        assertEquals("13800000000", result.getString("phone"));
        assertEquals("0", result.getString("hasWechat"));
        // The imei is also kept in Dict, and GetPhoneMachineId below answers with the same id.
        assertEquals("860000000000001", Dict.getString("android_app_info", "device_id"));

        LuaSide.event("GetPhoneMachineId", "{\"isGetValue\":true}");
        assertEquals("860000000000001", Dict.getString("GetPhoneMachineId", "GetPhoneMachineId_result"));
    }

    @Test
    public void phoneNetIpIsALocalAddress() throws Exception {
        LuaSide.started();

        LuaSide.event("GetPhoneNetIp", "{\"isGetValue\":true}");

        String ip = Dict.getString("GetPhoneNetIp", "GetPhoneNetIp_result");
        // An empty answer is accepted; otherwise it must be a dotted four-part IPv4 address
        // outside the 127. loopback range.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
    }

    @Test
    public void getNetAvailableFollowsTheActiveNetwork() throws Exception {
        Game game = LuaSide.started();
        ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network must make the handler answer "1", and clearing the active
        // network below must flip it to "0".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        LuaSide.event("getNetAvailable", "{\"isGetValue\":true}");
        assertEquals("1", Dict.getString("getNetAvailable", "getNetAvailable_result"));

        shadowOf(manager).setActiveNetworkInfo(null);
        LuaSide.event("getNetAvailable", "{\"isGetValue\":true}");
        assertEquals("0", Dict.getString("getNetAvailable", "getNetAvailable_result"));
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void showMemorySendsThisProcessMemory() throws Exception {
        LuaSide.started();
        int from = Sys.calls.size();

        LuaSide.event("showMemory", null);

        LuaSide.call(from, "event_call showMemory CallResult=0 result={\"memory\":3072}");
    }

    @Test
    public void checkSettingPermissionStoresFlagsAndRefreshesLua() throws Exception {
        LuaSide.started();
        int from = Sys.calls.size();

        LuaSide.event("checkSettingPermission", null);

        // The check ends by asking Lua to refresh with CallResult=1, and it leaves one flag per
        // permission in the permissionSetting table.
        LuaSide.call(from, "event_call refreshPermission CallResult=1");
        for (String permission : new String[]{"storage", "camera", "phone"}) {
            String flag = Dict.getString("permissionSetting", permission);
            // Either flag value is accepted, because the check covers only the "0"/"1" form and
            // not which permissions are granted.
            assertTrue(permission + "=" + flag, "1".equals(flag) || "0".equals(flag));
        }
    }

    @Test
    public void compressStringGzipsAndBase64Encodes() throws Exception {
        LuaSide.started();

        LuaSide.event("compressString", "{\"isGetValue\":true,\"content\":\"四川麻将 mahjong\"}");

        JSONObject result = new JSONObject(Dict.getString("compressString", "compressString_result"));
        assertEquals(1, result.getInt("flag"));
        // Undoes the handler's encoding step by step: Base64 back to gzip bytes, then inflate and
        // read the text as UTF-8 so the Chinese characters round-trip.
        byte[] zipped = Base64.decode(result.getString("result").getBytes("ISO-8859-1"), Base64.DEFAULT);
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // Reads until read returns -1 at end of stream, copying only the n bytes that each read
        // filled.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        assertEquals("四川麻将 mahjong", out.toString("utf-8"));
    }

    @Test
    public void compressStringWithoutContentAnswersFlagZeroAndTheInput() throws Exception {
        LuaSide.started();
        String input = "{\"isGetValue\":true}";

        LuaSide.event("compressString", input);

        JSONObject result = new JSONObject(Dict.getString("compressString", "compressString_result"));
        assertEquals(0, result.getInt("flag"));
        // Without content the handler sets flag 0 and echoes the raw parameter string unchanged as
        // result.
        assertEquals(input, result.getString("result"));
    }

    @Test
    public void urlEncodeFormEncodes() throws Exception {
        LuaSide.started();

        LuaSide.event("urlEncode", "{\"isGetValue\":true,\"str\":\"a b&c=麻\"}");

        // Form encoding turns the space into "+", "&" and "=" into %26 and %3D, and the single
        // Chinese character into its three UTF-8 bytes E9 BA BB.
        assertEquals("a+b%26c%3D%E9%BA%BB", Dict.getString("urlEncode", "urlEncode_result"));
    }

    @Test
    public void copyClipBoardAndInitConfig() throws Exception {
        Game game = LuaSide.started();

        LuaSide.event("copyClipBoard", "{\"message\":\"房间号【2468】\"}");
        LuaSide.event("initConfig", "{\"smsLimitTime\":45}");

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("房间号【2468】", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // initConfig copies smsLimitTime into GlobalData.SMS_LIMIT_TIME as an int.
        assertEquals(45, GlobalData.SMS_LIMIT_TIME);
    }

    @Test
    public void getAllPhoneNumbersSendsContacts() throws Exception {
        // Registers Start.Contacts for the contacts authority and fills Start.contacts with three
        // rows, the third repeating the first row's number, then grants READ_CONTACTS before the
        // game starts.
        Robolectric.setupContentProvider(Start.Contacts.class, ContactsContract.AUTHORITY);
        Start.contacts.clear();
        Start.contacts.add(new String[] {"张三", "13800000001"});
        Start.contacts.add(new String[] {"客服", "10086"});
        Start.contacts.add(new String[] {"张三（重复）", "13800000001"});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        LuaSide.started();
        int from = Sys.calls.size();

        LuaSide.event("getAllPhoneNumbers", null);

        String call = LuaSide.call(from, "event_call getAllPhoneNumbers CallResult=0");
        JSONArray result = new JSONArray(call.substring(call.indexOf("result=") + 7));
        // Three rows go in but two come out: the repeated number is dropped, the first name given
        // for it is kept, and the rows keep the order they were added in.
        assertEquals(2, result.length());
        assertEquals("张三", result.getJSONObject(0).getString("name"));
        assertEquals("13800000001", result.getJSONObject(0).getString("number"));
        assertEquals("10086", result.getJSONObject(1).getString("number"));
    }

    @Test
    public void callPhoneOpensTheDialer() throws Exception {
        Game game = LuaSide.started();

        // callPhone takes the bare number as its parameter, not JSON, and only opens the dialer
        // with a tel: URI instead of placing the call.
        LuaSide.event("callPhone", "10086");

        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    @Test
    public void qqAddGroupOpensQQOrTellsLuaItCannot() throws Exception {
        Game game = LuaSide.started();
        int from = Sys.calls.size();

        LuaSide.event("qqAddGroup", "{\"qqnumber\":\"groupKey1\"}");

        Intent join = shadowOf(game).getNextStartedActivity();
        // The group key ends the URI in form-encoded form, with "k=" written as k%3D.
        assertTrue(join.getDataString(), join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));
        assertTrue(join.getDataString(), join.getDataString().endsWith("k%3DgroupKey1"));
        // A successful launch sends nothing back to Lua; only the failed attempt below does.
        assertFalse(LuaSide.called(from, "event_call qqAddGroup"));

        // With checkActivities on, Robolectric refuses to start an activity that nothing resolves,
        // so the second attempt fails and the handler reports CallResult=0 with an empty result.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LuaSide.event("qqAddGroup", "{\"qqnumber\":\"groupKey1\"}");

        LuaSide.call(from, "event_call qqAddGroup CallResult=0 result=");
    }

    @Test
    public void openGlNotSupportAlertsThenEndsTheProcess() throws Exception {
        Game game = LuaSide.started();
        ShadowProcess.clearKilledProcesses();

        LuaSide.event("openGlNotSupport", null);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("device not support!", shadowOf(alert).getMessage().toString());
        // Nothing is killed while the alert is still up; only pressing its positive button
        // finishes the game and ends the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the finishing and kill checks.
        LuaSide.settle();

        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Android's memory report for a process (Robolectric leaves it out): 2 MB Dalvik, 1 MB native. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one report per requested pid, in the same order, each with Pss values in
         * kilobytes; an empty pids array gives an empty result.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 2048;
                infos[i].nativePss = 1024;
            }
            return infos;
        }
    }
}
