/*
 * Checks what launching Game leaves behind: app info published in Dict, storage folders created,
 * stale update files removed, and channel fields read into GlobalData from the manifest. It also
 * covers how Game turns deep links and clipboard text into enterRoom calls to Lua, and how it
 * handles the back key and the start screen. Each test starts the game through LuaSide and reads
 * the calls it makes to Lua from Sys.calls, taking the list's current size as the starting point.
 * GlobalData's room and match fields are cleared before each test, so a value left by another test
 * cannot affect these checks.
 */
package com.lanveria.scmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalData.fid = null;
        GlobalData.type = null;
        GlobalData.matchType = null;
        GlobalData.level = null;
    }

    @Test
    public void launchPublishesAppInfoMakesFoldersRemovesStaleUpdatesAndReadsChannel() throws Exception {
        // the channel build's symbol: platform tag, appid, appkey, api
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        // The hyphen-separated parts map in order to platformTag "lanveria", appid "9", appkey
        // "key9" and api "1001", as the asserts below trace.
        info.metaData.putString("CHANNEL", "lanveria-9-key9-1001");
        // The app's folder on outer storage is a dot-folder named after the package.
        String root = SystemInfo.getOuterStoragePath() + "/." + app.getPackageName();
        File stale = touch(new File(root, "update/scmj_100_a.zip"));
        // With version name "1.0.1", files numbered 101 are kept and those numbered 100 are
        // removed, in both update and rminfo.
        File current = touch(new File(root, "update/scmj_101_a.zip"));
        File oldSign = touch(new File(root, "rminfo/rminfo_100"));
        File sign = touch(new File(root, "rminfo/rminfo_101"));
        File versionLua = new File(app.getFilesDir(), "update/scripts/Version.lua");
        versionLua.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(versionLua)) {
            // An internal update folder whose Version.lua says "1.0.0" sits under an app at
            // "1.0.1". The launch removes the whole folder.
            writer.write("Version.lua_ver = \"1.0.0\"\n");
        }

        Game game = LuaSide.launch(null).get();

        assertEquals("1", Dict.getString("android_app_info", "version_code"));
        assertEquals("1.0.1", Dict.getString("android_app_info", "version_name"));
        assertEquals(app.getPackageName(), Dict.getString("android_app_info", "packages"));
        assertEquals(SystemInfo.getOuterStoragePath(), Dict.getString("android_app_info", "sd_path"));
        assertEquals(SystemInfo.getUUID(), Dict.getString("android_app_info", "uuid"));
        assertEquals("LuaEvent", Sys.getString("call_native_class_name"));
        assertTrue(new File(root, "images").isDirectory());
        assertTrue(new File(root, "dic").isDirectory());
        assertTrue(new File(root, "audio").isDirectory());
        assertFalse(stale.exists());
        assertTrue(current.exists());
        assertFalse(oldSign.exists());
        assertTrue(sign.exists());
        assertFalse(new File(app.getFilesDir(), "update").exists());
        assertEquals("lanveria", GlobalData.platformTag);
        assertEquals("9", GlobalData.appid);
        assertEquals("key9", GlobalData.appkey);
        assertEquals("1001", GlobalData.api);
        // A notification channel is created with the appid "9" as its id.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("9"));
        assertTrue(game.mStartDialog.isShowing());
    }

    @Test
    public void deepLinksEnterRoomAndMatch() throws Exception {
        ActivityController<Game> controller = LuaSide.launch(null);
        // Telling Java the Lua VM is up lets the following links go to Lua as calls, rather than
        // only being stored as in launchLinkIsKeptForLua.
        LuaSide.event("luaVMStart", "{\"flag\":true}");
        int from = Sys.calls.size();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scmj://game?type=1&fid=8866")));
        // type comes back as a number and fid as a string. Both are taken from the query
        // "type=1&fid=8866".
        LuaSide.call(from, "event_call enterRoom CallResult=0 result={\"type\":1,\"fid\":\"8866\"}");

        // from is reset, so the second link's call cannot be confused with the first's.
        from = Sys.calls.size();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scmj://game?type=2&matchtype=3&level=2")));
        LuaSide.call(from, "event_call enterRoom CallResult=0 result={\"type\":2,\"matchType\":\"3\",\"level\":\"2\"}");
    }

    @Test
    public void launchLinkIsKeptForLua() throws Exception {
        LuaSide.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("scmj://game?fid=4321")));

        assertEquals("4321", GlobalData.fid);
        // The link is stored in GlobalData without a VM start. It has no type parameter, so only
        // fid is set.
        assertNull(GlobalData.type);
    }

    @Test
    public void clipboardRoomCodeEntersRoomOnceAndIsCleared() throws Exception {
        ActivityController<Game> controller = LuaSide.launch(null);
        LuaSide.event("luaVMStart", "{\"flag\":true}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "好友邀请你打麻将【1234】复制后打开游戏"));
        int from = Sys.calls.size();

        // An empty intent is enough for the clipboard to be read.
        controller.newIntent(new Intent());

        // The room code is the text between 【 and 】, here "1234".
        LuaSide.call(from, "event_call enterRoom CallResult=0 result={\"type\":1,\"fid\":\"1234\"}");
        // The clip is then replaced with empty text, so the same code cannot enter the room a
        // second time.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clipboardWithBracketsReversedStartsWithoutRoom() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A closing bracket before the opening one yields no room code. The launch must neither
        // crash nor set fid.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "】看这里【"));

        Game game = LuaSide.launch(null).get();

        assertFalse(game.isFinishing());
        assertNull(GlobalData.fid);
    }

    @Test
    public void backKeyWithoutPopupKeepsGame() throws Exception {
        Game game = LuaSide.started();

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // settle() runs whatever the key events posted before checking that the game is still
        // running.
        LuaSide.settle();

        assertFalse(game.isFinishing());
    }

    @Test
    public void startScreenClosesAndOpensFromLua() throws Exception {
        Game game = LuaSide.started();
        // The dialog is kept here because closing it sets mStartDialog to null.
        AppStartDialog dialog = game.mStartDialog;
        int from = Sys.calls.size();

        LuaSide.event("closeStartScreen", null);

        assertFalse(dialog.isShowing());
        assertNull(game.mStartDialog);
        // The close is answered to Lua with an empty result.
        LuaSide.call(from, "event_call closeStartScreen CallResult=0 result=");

        LuaSide.event("openStartScreen", null);

        // Opening shows a new dialog in mStartDialog.
        assertTrue(game.mStartDialog.isShowing());
    }

    private static File touch(File file) throws Exception {
        // mkdirs creates any missing parent folders. The file is returned so tests can later check
        // whether it still exists.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
