package com.lanveria.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;

import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.LuaSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestCaptureTest {
    @Test
    public void grantedCameraOpensTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Game game = LuaSide.started();

        LuaSide.event("RequestCapture", "{\"savePath\":\"" + Sys.getString("storage_user_images") + "/capture.png\"}");

        ShadowActivity.IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(101, capture.requestCode);
    }
}
