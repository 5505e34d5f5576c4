/*
 * Exercises the package calls Lua makes: downloading an APK from the test server, reading its
 * status, handing it to the system installer, opening an installed app, and counting and opening
 * app stores. Each test sends a request with lua() or value() and reads Lua's reply with answer().
 * started() waits for the activity launch that a call causes.
 */
package com.lanveria.scmj.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.engine.Start;
import com.lanveria.scmj.LuaJobs;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest extends LuaJobs {
    private static final String POKER = "com.example.poker";

    @Test
    public void downloadPackageSavesTheApkAndStatusFollows() throws Exception {
        // 200 KiB of zeros; the saved file's length is checked against exactly 200 * 1024.
        served.put("/poker.apk", new byte[200 * 1024]);
        // The status reads "3" before the download, "4" once the APK is saved and "2" after
        // Start.install registers the package.
        assertEquals("3", status(POKER));

        lua("downloadPackage", "{\"name\":\"" + POKER + "\",\"url\":\"" + url("/poker.apk") + "\"}");

        assertEquals("{\"result\":1,\"name\":\"" + POKER + "\"}", answer("downloadPackage"));
        assertEquals(200 * 1024, new File(game.getFilesDir(), "apk/" + POKER + ".apk").length());
        assertEquals("4", status(POKER));
        Start.install(game, POKER);
        assertEquals("2", status(POKER));
    }

    @Test
    public void downloadPackageWithEmptyUrlAnswersFailureOnce() throws Exception {
        // An empty url answers result 0. answersUntilQuiet then checks that no second
        // downloadPackage reply follows.
        lua("downloadPackage", "{\"name\":\"com.example.empty\",\"url\":\"\"}");

        assertEquals("{\"result\":0,\"name\":\"com.example.empty\"}", answer("downloadPackage"));
        assertEquals(Collections.emptyList(), answersUntilQuiet("downloadPackage"));
    }

    @Test
    public void installPackageOpensTheInstallerAndReportsOnReturn() throws Exception {
        // Asking before any download answers result 3; the download that follows gives the
        // installer a file.
        lua("installPackage", "{\"name\":\"" + POKER + "\"}");
        assertEquals("{\"name\":\"" + POKER + "\",\"result\":3}", answer("installPackage"));
        served.put("/poker.apk", new byte[1024]);
        lua("downloadPackage", "{\"name\":\"" + POKER + "\",\"url\":\"" + url("/poker.apk") + "\"}");
        answer("downloadPackage");

        lua("installPackage", "{\"name\":\"" + POKER + "\"}");

        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content uri from the app's FileProvider, with the files root mapped
        // to apk/, not a file uri.
        assertEquals("content://com.lanveria.scmj.fileProvider/files/apk/" + POKER + ".apk", installer.getData().toString());
        // Pausing and resuming stands for returning from the installer; the result 4 reply is
        // checked after it.
        controller.pause().resume();
        assertEquals("{\"name\":\"" + POKER + "\",\"result\":4}", answer("installPackage"));
    }

    @Test
    public void openPackageStartsAnInstalledApp() throws Exception {
        // The same request answers result 0 before the package is installed and 1 after, and the
        // started activity belongs to POKER.
        String open = "{\"isGetValue\":true,\"name\":\"" + POKER + "\"}";
        assertEquals(0, new JSONObject(value("openPackage", open)).getInt("result"));
        Start.install(game, POKER);

        assertEquals(1, new JSONObject(value("openPackage", open)).getInt("result"));
        assertEquals(POKER, started().getComponent().getPackageName());
    }

    @Test
    public void marketsAreCountedAndLaunched() throws Exception {
        assertEquals("0", value("getMarketNum", "{\"isGetValue\":true}"));
        // Registering a resolver for the market details intent of the game's own package raises
        // the count from "0" to "1". launchMarket then starts an intent carrying that same uri.
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(details, Start.app("com.example.market"));
        assertEquals("1", value("getMarketNum", "{\"isGetValue\":true}"));

        lua("launchMarket", "{}");

        Intent market = started();
        assertEquals(details.getData(), market.getData());
    }

    private String status(String name) throws InterruptedException {
        return value("getDownloadPackageStatus", "{\"isGetValue\":true,\"name\":\"" + name + "\"}");
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, waiting on the Lua thread each round because the
     * launch comes from work Lua started. It returns the first started activity in the queue. fail
     * throws, so the null return is never reached.
     */
    private Intent started() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            waitLuaThread();
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        fail("nothing started");
        return null;
    }
}
