/*
 * Exercises the Lua-driven update jobs through the LuaJobs base, whose local HTTP server serves
 * the bytes put in `served`, logs each request in `requests` and gives full addresses through
 * `url`. The updateVersion cases download a whole apk, follow the progress answers sent back to
 * Lua and check that exactly one installer Intent is started. An unreachable address must instead
 * be answered as Updating with a message. The hotUpdate cases offer zips named prefix, md5,
 * ".zip": only the highest version is fetched and replaces the update already installed, while a
 * zip whose name does not match its content's md5 leaves the old update in place.
 */
package com.lanveria.scmj.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.LuaJobs;
import com.lanveria.util.MD5Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest extends LuaJobs {

    @Test
    public void updateVersionDownloadsAndOpensTheInstallerOnce() throws Exception {
        // 3 * 1024 * 1024 = 3145728 zero bytes, the figure that must come back as both total_size
        // and download_size in the last progress answer.
        served.put("/game.apk", new byte[3 * 1024 * 1024]);
        String url = url("/game.apk");

        // The downloaded apk is named by the MD5 of its URL under the files/apk folder, so the
        // test can compute where it will land before the download starts.
        lua("updateVersion", "{\"update_type\":2,\"url_update\":\"" + url + "\"}");
        // The progress messages wait on the main thread until the whole apk is on disk.
        File apk = new File(game.getFilesDir(), "apk/" + MD5Utils.createMD5(url) + ".apk");
        // Up to 500 rounds of 10 ms (about 5 s) in which the main looper is drained so that the
        // queued progress work can run until the file appears.
        for (int i = 0; i < 500 && !apk.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The file can exist before it is complete, so a second wait of up to about 5 s, this time
        // without idling the looper, lasts until it reaches the full 3145728 bytes.
        for (int i = 0; i < 500 && apk.length() < 3 * 1024 * 1024; i++) {
            Thread.sleep(10);
        }
        // A short extra pause before any answers are read, so that work posted just after the last
        // write is not missed.
        Thread.sleep(200);

        // The progress answers are collected up to the one that reports current 100, and the last
        // of them must carry the complete sizes.
        List<String> progress = answersThrough("updateVersion", "\"current\":100");
        assertEquals(progress.toString(), "{\"current\":100,\"total_size\":3145728,\"download_size\":3145728}",
                progress.get(progress.size() - 1));
        assertEquals("{\"isInGame\":0}", answer("UpdateSuccess"));
        // Once nothing more reaches Lua, neither UpdateSuccess nor updateVersion may have been
        // answered again, so the success and the final progress are each sent only once.
        List<String> calls = callsUntilQuiet();
        assertEquals(calls.toString(), Collections.emptyList(), results(calls, "UpdateSuccess"));
        assertEquals(calls.toString(), Collections.emptyList(), results(calls, "updateVersion"));
        List<Intent> started = new ArrayList<>();
        // Every activity the app started is drained from the shadow so that a duplicate installer
        // launch would be counted.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        assertEquals(started.toString(), 1, started.size());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        // The installer is given a content URI under the app's fileProvider authority that points
        // at the same files/apk/<md5>.apk checked above, not at a file path.
        assertEquals("content://com.lanveria.scmj.fileProvider/files/apk/" + MD5Utils.createMD5(url) + ".apk",
                started.get(0).getData().toString());
    }

    @Test
    public void updateVersionFromAnUnreachableServerAnswersUpdating() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection fails at once.
        lua("updateVersion", "{\"update_type\":2,\"url_update\":\"http://127.0.0.1:1/game.apk\"}");

        assertTrue(answer("Updating").startsWith("{\"msg\":"));
    }

    @Test
    public void hotUpdateInstallsOnlyTheHighestVersion() throws Exception {
        // update1_old.zip stands for an update installed earlier; it must be gone after a
        // successful install and kept after a failed one.
        File installed = installedUpdate();
        String v2 = pack("/update2_", "version 2");
        String v5 = pack("/update5_", "version 5");

        // The versions are listed out of order (5 before 2), so the choice has to come from the
        // version number and not from the list position.
        lua("hotUpdate", "{\"data\":[{\"version\":5,\"url\":\"" + url(v5) + "\"},{\"version\":2,\"url\":\"" + url(v2) + "\"}]}");

        List<String> answers = answersThrough("hotUpdate", "status\":2");
        // "version 5" is 9 bytes in UTF-8, hence size 9 with status 1, followed by size 0 with
        // status 2 once the install is done.
        assertEquals(Arrays.asList("{\"size\":9,\"status\":1}", "{\"size\":0,\"status\":2}"), answers);
        // Only one request may reach the server, which shows that version 2 was never downloaded.
        assertEquals(requests.toString(), 1, requests.size());
        assertTrue(requests.get(0).startsWith("GET " + v5));
        assertFalse(installed.exists());
        // The zip is kept under its served name without the leading slash, inside the engine's
        // storage_update_zip folder.
        assertTrue(new File(Sys.getString("storage_update_zip"), v5.substring(1)).exists());
    }

    @Test
    public void hotUpdateWithBadMd5KeepsTheInstalledUpdate() throws Exception {
        File installed = installedUpdate();
        // The name carries an md5 that does not match "version 6", so the check fails after the
        // download (size 9, status 1) and ends with status -1.
        served.put("/update6_0123456789abcdef0123456789abcdef.zip", "version 6".getBytes(StandardCharsets.UTF_8));

        lua("hotUpdate", "{\"data\":[{\"version\":6,\"url\":\"" + url("/update6_0123456789abcdef0123456789abcdef.zip") + "\"}]}");

        List<String> answers = answersThrough("hotUpdate", "status\":-1");
        assertEquals(Arrays.asList("{\"size\":9,\"status\":1}", "{\"size\":0,\"status\":-1}"), answers);
        assertTrue(installed.exists());
    }

    /** An update installed before, in the engine's update folder. */
    private static File installedUpdate() throws Exception {
        // Sits in the storage_update_zip folder that the Activity sets at start.
        File installed = new File(Sys.getString("storage_update_zip"), "update1_old.zip");
        installed.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist yet, so a leftover from an
        // earlier run fails the test here.
        assertTrue(installed.createNewFile());
        return installed;
    }

    /** Serves content under the update naming: prefix, md5 of the content, ".zip". */
    private String pack(String prefix, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; the & 0xff turns a negative byte such
        // as -1 into 255, giving "ff", so the name always carries 32 hex characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        String path = prefix + md5 + ".zip";
        served.put(path, bytes);
        return path;
    }
}
