/*
 * Calls AppActivity.callNative by name, as the engine does, with parameters already placed in
 * Dict, and checks what each name leaves behind: a value in Dict, a Lua call recorded in Sys.calls
 * after the from mark, a GlobalData flag, or a finished game and killed process. Several names are
 * older ones that must still reach the current handlers, which read their input from <name>_parm
 * and answer under <name>_result. The timer tests use idle to move the main looper's clock and
 * then wait for the Lua thread.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.LuaSide;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The engine's by-name calls of LuaEvent, made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class LuaEventTest {

    @Test
    public void uuidLeavesANewIdInDict() throws Exception {
        LuaSide.started();

        AppActivity.callNative("UUID");
        // Reads the first id before the second call overwrites ret, so the two can be compared.
        String first = Dict.getString("UUID", "ret");
        AppActivity.callNative("UUID");

        assertTrue(first, first.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(first, Dict.getString("UUID", "ret"));
    }

    @Test
    public void osTimeoutCallsLuaWhenDue() throws Exception {
        LuaSide.started();
        int from = Sys.calls.size();
        Dict.setInt("OSTimeout", "id", 1005);
        Dict.setInt("OSTimeout", "ms", 300);

        AppActivity.callNative("SetOSTimeout");
        // Overwriting the id after scheduling shows the timer kept 1005 itself: when it fires, the
        // id in Dict is 1005 again.
        Dict.setInt("OSTimeout", "id", 0);
        // 250 ms is short of the 300 ms delay, so there is no callback yet; 100 ms more makes 350
        // ms, and by then it must have fired.
        idle(250);
        assertFalse(LuaSide.called(from, "OSTimeoutCallback"));
        idle(100);

        LuaSide.call(from, "OSTimeoutCallback");
        assertEquals("1005", Dict.getString("OSTimeout", "id"));
    }

    @Test
    public void clearedOsTimeoutNeverCallsLua() throws Exception {
        LuaSide.started();
        int from = Sys.calls.size();
        Dict.setInt("OSTimeout", "id", 1006);
        Dict.setInt("OSTimeout", "ms", 300);

        AppActivity.callNative("SetOSTimeout");
        // Clearing right after setting cancels the timer, so even 1000 ms of idle time, well past
        // 300 ms, brings no callback.
        AppActivity.callNative("ClearOSTimeout");
        idle(1000);

        assertFalse(LuaSide.called(from, "OSTimeoutCallback"));
    }

    @Test
    public void gameStartAndGameOverMarkTheGame() throws Exception {
        LuaSide.started();

        AppActivity.callNative("GameStart");
        assertTrue(GlobalData.isInGame);
        AppActivity.callNative("GameOver");
        assertFalse(GlobalData.isInGame);
    }

    @Test
    public void exitEndsTheProcessThroughThePlatformExit() throws Exception {
        Game game = LuaSide.started();
        ShadowProcess.clearKilledProcesses();

        AppActivity.callNative("Exit");
        LuaSide.settle();

        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void oldValueCallAnswersInDictThroughTheCurrentHandler() throws Exception {
        LuaSide.started();
        Dict.setString("urlEncode", "urlEncode_parm", "{\"str\":\"a b\"}");

        // urlEncode finds its input under urlEncode_parm, so the name alone triggers it.
        AppActivity.callNative("urlEncode");

        assertEquals("a+b", Dict.getString("urlEncode", "urlEncode_result"));
    }

    @Test
    public void oldPlatformNamesReachThePlatformLoginAndPay() throws Exception {
        LuaSide.started();
        int from = Sys.calls.size();
        Dict.setString("loginPlatform", "loginPlatform_parm", "{\"loginTag\":\"weixin\"}");
        Dict.setString("payPlatform", "payPlatform_parm", "{\"PMODE\":\"109\",\"ORDER\":\"o1\",\"PAMOUNT\":\"6\"}");

        AppActivity.callNative("loginPlatform");
        AppActivity.callNative("payPlatform");

        // The old names land in MutiLogin and MutiPay, and each of them answers Lua with
        // CallResult=0.
        LuaSide.call(from, "event_call MutiLogin CallResult=0");
        LuaSide.call(from, "event_call MutiPay CallResult=0");
    }

    @Test
    public void oldImageCheckAnswersThroughIsFileExist() throws Exception {
        Game game = LuaSide.started();
        File folder = game.getCacheDir();
        new File(folder, "head.png").createNewFile();
        Dict.setString("isFileExist", "isFileExist_parm", "{\"folder\":\"" + folder + "\",\"path\":\"head.png\"}");

        // ImageIsExsit is the old spelling; it answers under isFileExist_result with "1" because
        // head.png exists in the given folder.
        AppActivity.callNative("ImageIsExsit");

        assertEquals("1", Dict.getString("isFileExist", "isFileExist_result"));
    }

    /**
     * Moves the main looper's clock forward by ms, running anything due by then, then waits up to
     * ten seconds for a task posted to the Lua thread, so that work handed there has had its turn
     * before the caller checks.
     */
    private static void idle(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        CountDownLatch lua = new CountDownLatch(1);
        AppActivity.getInstance().runOnLuaThread(lua::countDown);
        lua.await(10, TimeUnit.SECONDS);
    }
}
