/*
 * Stand-in for the game engine (not rebuilt here): the engine's GL view. It renders nothing; its
 * event queue is the engine's Lua thread, one thread that runs queued work in order.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppGLSurfaceView extends GLSurfaceView {
    private static final ExecutorService luaThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "lua");
        thread.setDaemon(true);
        return thread;
    });

    public AppGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        luaThread.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }
}
