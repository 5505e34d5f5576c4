/*
 * Drives the picture flows Lua starts: gallery pick, camera capture, choosing a feedback picture,
 * head-icon and feedback uploads, image download, and a file-existence check. A picker flow sends
 * the request, waits for the activity-for-result with startedForResult, feeds back a file uri of a
 * generated PNG with receiveResult, and then reads Lua's answer. Saved files are checked by
 * decoding only their bounds. Native graphics mode makes Bitmap compression and BitmapFactory
 * decoding work on real image data.
 */
package com.lanveria.scmj.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.customerservice.ImageGallery;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.LuaJobs;
import com.lanveria.scmj.download.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends LuaJobs {

    @Test
    public void requestGalleryAnswersTheCompressedPicture() throws Exception {
        String savePath = Sys.getString("storage_user_images") + "/gallery.jpg";
        // A 3000×2000 PNG comes back as a 750-wide JPEG, one quarter of the width, so the pick is
        // scaled down and re-encoded.
        File picked = picture(new File(game.getCacheDir(), "picked.png"), 3000, 2000);

        lua("RequestGallery", "{\"savePath\":\"" + savePath + "\"}");
        ShadowActivity.IntentForResult request = startedForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals(ImageGallery.REQUEST_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // The result arrives under the same intent and request code that the picker was started
        // with.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(savePath, new JSONObject(answer("RequestGallery")).getString("savePath"));
        BitmapFactory.Options bounds = bounds(savePath);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(750, bounds.outWidth);
    }

    @Test
    public void requestCaptureAnswersUnderItsOwnKey() throws Exception {
        // CAMERA is granted up front; the test then expects the capture intent straight away.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String savePath = Sys.getString("storage_user_images") + "/capture.jpg";

        lua("RequestCapture", "{\"savePath\":\"" + savePath + "\"}");
        ShadowActivity.IntentForResult request = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The camera gets a content uri, not a file uri.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The camera app writes its picture through the FileProvider uri it was given.
        try (OutputStream out = game.getContentResolver().openOutputStream(output)) {
            bitmap(640, 480).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data is null because the picture is read from the output uri rather than from the
        // result.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);

        assertEquals(savePath, new JSONObject(answer("RequestCapture")).getString("savePath"));
        // Saved as JPEG even though the camera wrote PNG.
        assertEquals("image/jpeg", bounds(savePath).outMimeType);
    }

    @Test
    public void selectImageSavesThePickedFeedbackPicture() throws Exception {
        File picked = picture(new File(game.getCacheDir(), "feedback.png"), 200, 100);

        lua("SelectImage", "{\"ImageName\":\"feed1\"}");
        ShadowActivity.IntentForResult request = startedForResult();
        // The feedback picker uses its own request code, and the pick is saved as feed1.png at its
        // original 200 width.
        assertEquals(SaveImage.REQUEST_FEEDBACK_IMAGE, request.requestCode);
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals("{\"ImageName\":\"feed1\"}", answer("SelectImage"));
        assertEquals(200, bounds(DownloadManager.getInstance().getImagesPath() + "/feed1.png").outWidth);
    }

    @Test
    public void upLoadImageUploadsThePickedHeadIcon() throws Exception {
        File picked = picture(new File(game.getCacheDir(), "head.png"), 120, 120);

        // Api goes up as a form part named api, and the picture as the image part with filename
        // head1.png.
        lua("UpLoadImage", "{\"ImageName\":\"head1\",\"Url\":\"" + url("/upload") + "\",\"Api\":{\"mid\":7}}");
        ShadowActivity.IntentForResult request = startedForResult();
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String answer = answer("UpLoadImage");
        assertTrue(answer, answer.startsWith("{\"result\":1,"));
        // The last request recorded is the upload.
        String post = requests.get(requests.size() - 1);
        assertTrue(post, post.startsWith("POST /upload"));
        assertTrue(post, post.contains("name=\"api\"") && post.contains("{\"mid\":7}"));
        assertTrue(post, post.contains("name=\"image\"; filename=\"head1.png\""));
    }

    @Test
    public void upLoadFeedSendsScreenshotAndFeedbackPicture() throws Exception {
        String images = DownloadManager.getInstance().getImagesPath();
        // The images folder already holds myScreenshot.png. SelectImage stores feed2.png before
        // UpLoadFeed posts it as the photo part.
        picture(new File(images, "myScreenshot.png"), 64, 48);
        File picked = picture(new File(game.getCacheDir(), "feedback.png"), 32, 32);
        lua("SelectImage", "{\"ImageName\":\"feed2\"}");
        ShadowActivity.IntentForResult request = startedForResult();
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        answer("SelectImage");

        lua("UpLoadFeed", "{\"Url\":\"" + url("/feed") + "\",\"Api\":{\"content\":\"slow\"}}");

        String answer = answer("UpLoadFeed");
        assertTrue(answer, answer.startsWith("{\"result\":1,"));
        String post = requests.get(requests.size() - 1);
        assertTrue(post, post.startsWith("POST /feed") && post.contains("{\"content\":\"slow\"}"));
        assertTrue(post, post.contains("name=\"photo\"") && post.contains("filename=\"feed2.png\""));
    }

    @Test
    public void downLoadImageSavesThePicture() throws Exception {
        // A 40×40 PNG is served, and the saved head_42.png must decode to width 40.
        served.put("/head.png", png(bitmap(40, 40)));

        lua("DownLoadImage", "{\"ImageName\":\"head_42\",\"ImageUrl\":\"" + url("/head.png") + "\"}");

        assertEquals("{\"ImageName\":\"head_42\"}", answer("DownLoadImage"));
        assertEquals(40, bounds(DownloadManager.getInstance().getImagesPath() + "/head_42.png").outWidth);
    }

    @Test
    public void missingImageIsTriedTwiceAndAnsweredOnce() throws Exception {
        // /none.png is not served: two requests are recorded but only one "{}" reply comes back.
        lua("DownLoadImage", "{\"ImageName\":\"head_404\",\"ImageUrl\":\"" + url("/none.png") + "\"}");

        assertEquals("{}", answer("DownLoadImage"));
        assertEquals(Collections.emptyList(), answersUntilQuiet("DownLoadImage"));
        assertEquals(requests.toString(), 2, requests.size());
    }

    @Test
    public void isFileExistTellsPresentFromMissing() throws Exception {
        String folder = DownloadManager.getInstance().getImagesPath();
        picture(new File(folder, "there.png"), 4, 4);

        // folder and a relative path are passed separately; "1" means present and "0" means
        // missing.
        assertEquals("1", value("isFileExist", "{\"isGetValue\":true,\"folder\":\"" + folder + "\",\"path\":\"there.png\"}"));
        assertEquals("0", value("isFileExist", "{\"isGetValue\":true,\"folder\":\"" + folder + "\",\"path\":\"gone.png\"}"));
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, waiting on the Lua thread each round, because
     * the picker is started from work that Lua began.
     */
    private ShadowActivity.IntentForResult startedForResult() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            waitLuaThread();
            ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
            if (request != null) {
                return request;
            }
            Thread.sleep(20);
        }
        fail("no picker started");
        return null;
    }

    /**
     * Filled with one colour; only the size matters to the checks.
     */
    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File picture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(bitmap(width, height)));
        }
        return file;
    }

    /**
     * inJustDecodeBounds reads the size and mime type without loading pixels. It fails if the file
     * is missing or does not decode, since outWidth stays at or below 0.
     */
    private static BitmapFactory.Options bounds(String path) {
        assertTrue(path, new File(path).exists());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertFalse(path, options.outWidth <= 0);
        return options;
    }
}
