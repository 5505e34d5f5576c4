/*
 * Stand-in for the game engine (not rebuilt here): the engine's SystemInfo, device paths and id.
 */
package com.lanveria.engine.made;

import android.os.Environment;

import java.util.UUID;

public class SystemInfo {
    private static String uuid;

    public static String getOuterStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getInnerStoragePath() {
        AppActivity activity = AppActivity.getInstance();
        return activity == null ? Environment.getDataDirectory().getPath() : activity.getFilesDir().getPath();
    }

    public static synchronized String getUUID() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }
}
