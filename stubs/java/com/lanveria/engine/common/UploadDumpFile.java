/*
 * Stand-in for the game engine (not rebuilt here): the engine's crash-dump uploader. There is no
 * native crash dump under this stand-in, so there is nothing to upload.
 */
package com.lanveria.engine.common;

import android.app.Activity;

public class UploadDumpFile {
    private static final UploadDumpFile instance = new UploadDumpFile();

    public static UploadDumpFile getInstance() {
        return instance;
    }

    public void execute(Activity activity, String appId) {
    }
}
