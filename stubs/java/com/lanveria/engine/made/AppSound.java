/*
 * Stand-in for the game engine (not rebuilt here): the engine's sound player. It plays nothing;
 * it keeps the preloaded names and the completion listener.
 */
package com.lanveria.engine.made;

import android.media.MediaPlayer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppSound {
    public static final Set<String> preloaded = new CopyOnWriteArraySet<>();
    private static String currentMusicPath = "";
    private static MediaPlayer.OnCompletionListener completionListener;

    public static void end() {
        currentMusicPath = "";
    }

    public static void preloadMusic(String path) {
        preloaded.add(path);
        currentMusicPath = path;
    }

    public static void preloadEffect(String path) {
        preloaded.add(path);
    }

    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public static String getCurrentMusicPath() {
        return currentMusicPath;
    }
}
