/*
 * Checks that launching Game deletes leftover voice files (a recording in the im voice temp
 * folder, plus .amr and .aac files at the storage root) while leaving other files there untouched.
 */
package com.lanveria.scmj.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanveria.scmj.Game;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    @Test
    public void launchDeletesLeftoverVoiceFiles() throws Exception {
        // The root is external storage plus "." and the package name, the same folder the engine
        // Activity creates at start.
        File root = new File(Environment.getExternalStorageDirectory(),
                "." + RuntimeEnvironment.getApplication().getPackageName());
        File temp = new File(root, "im/data/voice_chat_temp");
        temp.mkdirs();
        File recording = new File(temp, "A1B2.amr");
        File received = new File(root, "msg.amr");
        File aac = new File(root, "msg.aac");
        File other = new File(root, "face.png");
        // createNewFile must return true for each file, so all four exist fresh before the launch.
        for (File file : new File[] {recording, received, aac, other}) {
            assertTrue(file.createNewFile());
        }

        // setup() takes Game through create, start and resume, so whatever cleanup runs at launch
        // has run before the checks.
        Robolectric.buildActivity(Game.class).setup();

        assertFalse(recording.exists());
        assertFalse(received.exists());
        assertFalse(aac.exists());
        assertTrue(other.exists());
    }
}
