/*
 * Checks that a connectivity broadcast reaches Lua as a NetSwitch event call naming the active
 * network, both when mobile network info is present and when it is null. Connectivity is faked
 * through Robolectric's ShadowConnectivityManager. Before each broadcast the test records the size
 * of Sys.calls, then polls until the expected call appears after that index.
 */
package com.lanveria.scmj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Sys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetSwitchReceiverTest {
    @Test
    public void networkChangeReachesLuaAsNetSwitch() throws Exception {
        // Built directly, without LuaSide.launch, so the statics it resets are left as they are
        // here.
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        ((AppActivity) AppActivity.getInstance()).postLuaEvent("luaVMStart", "{\"flag\":true}");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Wi-Fi is both the info for its type and the active network, and the expected call names
        // WIFI.
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                info(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
        // The baseline keeps calls made before this broadcast from counting as the answer.
        int seen = Sys.calls.size();

        // setPackage makes the broadcast explicit to the app's own package.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(game.getPackageName()));

        String expected = "event_call NetSwitch CallResult=0 result={\"status\":1,\"netName\":\"WIFI\"}";
        // Up to 250 rounds at 20 ms, about 5 s, idling the main looper each round, because the
        // answer comes back through other threads.
        for (int i = 0; i < 250 && !answered(seen, expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(Sys.calls.toString(), answered(seen, expected));

        // a device with no mobile radio has no mobile network info
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A new baseline, so the first answer cannot satisfy the second check.
        int again = Sys.calls.size();
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(game.getPackageName()));
        for (int i = 0; i < 250 && !answered(again, expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(Sys.calls.toString(), answered(again, expected));
    }

    /**
     * Subtype 0 and isAvailable true; only the states and the type vary between callers.
     */
    private static NetworkInfo info(int type, String name, NetworkInfo.DetailedState state, NetworkInfo.State simple) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true, simple);
        ReflectionHelpers.setField(info, "mTypeName", name); // the shadow leaves the type name unset
        return info;
    }

    /**
     * An exact match on the whole call string, unlike the substring search in LuaSide.call.
     */
    private static boolean answered(int from, String call) {
        return Sys.calls.subList(from, Sys.calls.size()).contains(call);
    }
}
