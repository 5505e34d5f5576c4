/*
 * Checks that Lua calls made before the Lua VM reports luaVMStart are held back, then delivered
 * exactly once and in call order when the event arrives, and that later calls go straight through.
 */
package com.lanveria.entity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.LuaSide;
import com.lanveria.util.GlobalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandMachineTest {
    @Test
    public void callsBeforeLuaVMStartAreReplayedOnceInOrder() throws Exception {
        // Launching with null leaves the VM unstarted, so both calls below must queue instead of
        // reaching Sys.calls.
        LuaSide.launch(null);
        int from = Sys.calls.size();
        HandMachine.getHandMachine().callLua("queuedOne", "{\"a\":1}");
        GlobalUtils.commonToCallLua("queuedTwo", null);
        LuaSide.settle();
        assertFalse(LuaSide.called(from, "queuedOne"));

        LuaSide.event("luaVMStart", "{\"flag\":true}");

        String one = LuaSide.call(from, "event_call queuedOne CallResult=0 result={\"a\":1}");
        String two = LuaSide.call(from, "event_call queuedTwo CallResult=1");
        assertTrue(Sys.calls.lastIndexOf(one) < Sys.calls.lastIndexOf(two));
        assertTrue(GlobalData.luaVMStarted);

        // A second luaVMStart must not replay the queue again, so the count below expects
        // queuedOne exactly once after from.
        LuaSide.event("luaVMStart", "{\"flag\":true}");
        HandMachine.getHandMachine().callLua("direct", "x");
        LuaSide.call(from, "event_call direct CallResult=0 result=x");
        int replays = 0;
        for (String call : Sys.calls.subList(from, Sys.calls.size())) {
            replays += call.startsWith("event_call queuedOne") ? 1 : 0;
        }
        assertEquals(1, replays);
    }
}
