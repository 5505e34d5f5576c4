/*
 * Covers the resource and file calls Lua makes: fetching and unpacking a zip, the failed and
 * stalled download paths, checking and cleaning stored resources, plain HTTP get and post, and
 * sound preloading. Tests that use the server put bytes under a path in served and read requests
 * afterwards. DownloadRes replies quote their numbers as strings, so isOver 1 appears as "1".
 */
package com.lanveria.scmj.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.AppSound;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.LuaJobs;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest extends LuaJobs {

    @Test
    public void downloadResUnpacksTheZipAndAnswersIsOver() throws Exception {
        // Three entries under face_anim, each holding its own name as content; the check below
        // counts exactly three files.
        served.put("/face.zip", zip("face_anim/a.png", "face_anim/b.png", "face_anim/c.png"));

        lua("DownloadRes", "{\"resVer\":\"9.9.1\",\"wifi\":0,\"tips\":1,\"result\":[{\"type\":1,\"url\":\"" + url("/face.zip") + "\"}]}");

        // These are the replies up to the one carrying isOver. The last must be isOver "1", and a
        // progress "100" reply must appear among them.
        List<String> answers = answersThrough("DownloadRes", "isOver");
        assertEquals(answers.toString(), "{\"type\":\"1\",\"tips\":\"1\",\"isOver\":\"1\"}", answers.get(answers.size() - 1));
        assertTrue(answers.toString(), answers.contains("{\"type\":\"1\",\"tips\":\"1\",\"progress\":\"100\"}"));
        String faceDir = DownloadManager.getInstance().getImagesPath() + "/face_anim";
        assertEquals(3, new File(faceDir).list().length);

        // Type 1, version 9.9.1 with resNum 3 matches the three files just unpacked, and the call
        // answers "1".
        assertEquals("1", value("isResDownloaded", "{\"isGetValue\":true,\"type\":1,\"resVer\":\"9.9.1\",\"resNum\":3}"));
    }

    @Test
    public void failedResDownloadIsAnsweredOnce() throws Exception {
        // /none.zip is never put in served, so the fetch fails. The failure is answered once with
        // isOver -1, and exactly one request shows no retry.
        lua("DownloadRes", "{\"resVer\":\"9.9.2\",\"wifi\":0,\"tips\":1,\"result\":[{\"type\":2,\"url\":\"" + url("/none.zip") + "\"}]}");

        assertEquals("{\"type\":\"2\",\"tips\":\"1\",\"isOver\":\"-1\"}", answer("DownloadRes"));
        assertEquals(Collections.emptyList(), answersUntilQuiet("DownloadRes"));
        assertEquals(requests.toString(), 1, requests.size());
    }

    @Test
    public void stalledResDownloadTimesOutAndIsAnsweredFailed() throws Exception {
        // done keeps the handler blocked until the finally block, so the response body never
        // completes.
        CountDownLatch done = new CountDownLatch(1);
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", exchange -> {
            // The server promises 1000 bytes, sends 10 and then holds. The test still expects
            // isOver -1, polling up to 60 rounds of answersUntilQuiet.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            try {
                done.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        stalling.start();
        try {
            lua("DownloadRes", "{\"resVer\":\"9.9.3\",\"wifi\":0,\"tips\":1,\"result\":[{\"type\":2,\"url\":\"http://127.0.0.1:"
                    + stalling.getAddress().getPort() + "/face.zip\"}]}");

            String failed = "{\"type\":\"2\",\"tips\":\"1\",\"isOver\":\"-1\"}";
            List<String> answers = new ArrayList<>();
            for (int i = 0; i < 60 && !answers.contains(failed); i++) {
                answers.addAll(answersUntilQuiet("DownloadRes"));
            }
            assertTrue(answers.toString(), answers.contains(failed));
        } finally {
            // The handler is released before stop(0) so that its thread can return.
            done.countDown();
            stalling.stop(0);
        }
    }

    @Test
    public void isResDownloadedDeletesAnIncompleteSet() throws Exception {
        // The effect folder holds one file, matching resNum 1, yet for version 0.0.1 the call
        // answers "0" and removes the folder.
        File effect = new File(Sys.getString("storage_user_audio"), "effect");
        effect.mkdirs();
        new File(effect, "a.ogg").createNewFile();

        assertEquals("0", value("isResDownloaded", "{\"isGetValue\":true,\"type\":2,\"resVer\":\"0.0.1\",\"resNum\":1}"));
        assertFalse(effect.exists());
    }

    @Test
    public void cleanDataRemovesImagesAndAnswersKilobytes() throws Exception {
        File images = new File(DownloadManager.getInstance().getImagesPath());
        write(new File(images, "big.png"), new byte[300 * 1024]);
        // The sum covers every file already in images, not only big.png, so the expected kilobytes
        // match what CleanData finds. With big.png alone, 307200 / 1024 gives "300".
        long bytes = 0;
        for (File file : images.listFiles()) {
            bytes += file.length();
        }
        // The mp4 under the MAP4 folder must be deleted as well.
        File mp4 = new File(DownloadManager.getInstance().getSDPathDir(DownloadType.MAP4), "mp4/intro.mp4");
        write(mp4, new byte[10]);

        assertEquals(String.valueOf(bytes / 1024), value("CleanData", "{\"isGetValue\":true,\"debug\":1}"));
        assertEquals(0, images.list().length);
        assertFalse(mp4.exists());
    }

    @Test
    public void httpDownAddReadFileAnswersTheContent() throws Exception {
        served.put("/notice.txt", "hello lua".getBytes(StandardCharsets.UTF_8));

        // requestID 7 comes back alongside the content and result 1.
        lua("HttpDownAddReadFile", "{\"requestID\":7,\"requestUrl\":\"" + url("/notice.txt") + "\",\"timeout\":5}");

        assertEquals("{\"requestID\":7,\"content\":\"hello lua\",\"result\":1}", answer("HttpDownAddReadFile"));
    }

    @Test
    public void httpPostByNamePostsTheFormAndAnswers() throws Exception {
        // Parameters are stored in Dict under HttpPost_parm, and callNative("HttpPost") then runs
        // the call by name instead of through lua().
        Dict.setString("HttpPost", "HttpPost_parm", "{\"requestID\":8,\"requestUrl\":\"" + url("/post")
                + "\",\"params\":{\"mid\":\"42\",\"msg\":\"a b\"}}");

        AppActivity.callNative("HttpPost");

        // The content is the server's own JSON reply, escaped inside the answer. bytes 14 is the
        // length of the form body "mid=42&msg=a+b", where the space is form-encoded as +.
        assertEquals("{\"requestID\":8,\"content\":\"{\\\"result\\\":1,\\\"bytes\\\":14}\",\"result\":1}", answer("HttpPost"));
        assertEquals("POST /post mid=42&msg=a+b", requests.get(0));
        // An empty requestUrl answers result 0 with no content.
        Dict.setString("HttpPost", "HttpPost_parm", "{\"requestID\":9,\"requestUrl\":\"\"}");
        AppActivity.callNative("HttpPost");
        assertEquals("{\"requestID\":9,\"result\":0}", answer("HttpPost"));
    }

    @Test
    public void loadSoundResPreloadsAndAnswers() throws Exception {
        // bgMusic is expected under the audio/ asset path, while soundRes entries resolve under
        // storage_user_audio.
        lua("LoadSoundRes", "{\"bgMusic\":\"bg.mp3\",\"soundRes\":[\"effect/a.ogg\"]}");

        assertEquals("{\"status\":1}", answer("LoadSoundRes"));
        assertTrue(AppSound.preloaded.toString(), AppSound.preloaded.contains("audio/bg.mp3"));
        assertTrue(AppSound.preloaded.toString(), AppSound.preloaded.contains(
                new File(Sys.getString("storage_user_audio"), "effect/a.ogg").getPath()));
    }

    /**
     * Each entry's content is its own name in UTF-8, so no entry is empty.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Creates the parent folders first, because the target folders may not exist yet.
     */
    private static void write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
