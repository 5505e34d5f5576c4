/*
 * Checks the camera-permission path of the RequestCapture event. askForCamera delivers the event,
 * confirms the game's dialog, expects a PermissionActivity to be started and builds it, and each
 * test then answers that activity's permission request. A grant must finish the asking screen and
 * open the image-capture intent on the game with request code 101. A denial must lead, after the
 * tip dialog's negative button, to a toast and no started activity. The game that askForCamera
 * builds is kept in the game field for these assertions.
 */
package com.lanveria.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.github.dfqin.grantor.PermissionActivity;
import com.lanveria.engine.made.Sys;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.LuaSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** RequestCapture without the camera permission goes through grantor's PermissionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private Game game;

    @Test
    public void grantedCameraPermissionOpensTheCamera() throws Exception {
        PermissionActivity asking = askForCamera();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow grant comes first, so any check made after the callback sees the camera
        // permission as granted.
        asking.onRequestPermissionsResult(64, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        LuaSide.settle();

        assertTrue(asking.isFinishing());
        ShadowActivity.IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(101, capture.requestCode);
    }

    @Test
    public void deniedCameraPermissionTellsThePlayer() throws Exception {
        PermissionActivity asking = askForCamera();

        asking.onRequestPermissionsResult(64, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial tip is a support-library dialog, not the framework AlertDialog, so it is
        // fetched through ShadowDialog.
        android.support.v7.app.AlertDialog tip = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LuaSide.settle();

        assertEquals("摄像头权限被禁用，暂时无法使用此功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Delivers RequestCapture, confirms the game's dialog and starts the PermissionActivity it asks for. */
    private PermissionActivity askForCamera() throws Exception {
        game = LuaSide.started();
        // The save path sits under the directory that Sys reports for storage_user_images.
        LuaSide.event("RequestCapture", "{\"savePath\":\"" + Sys.getString("storage_user_images") + "/capture.png\"}");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LuaSide.settle();

        Intent request = shadowOf(game).getNextStartedActivity();
        assertNotNull(request);
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // setup runs the activity through its start-up, which is when it makes the permission
        // request checked next.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertArrayEquals(CAMERA, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Empties the asking activity's started-intent queue so later checks on it see only what
        // follows the permission answer.
        shadowOf(asking).clearNextStartedActivities();
        return asking;
    }
}
