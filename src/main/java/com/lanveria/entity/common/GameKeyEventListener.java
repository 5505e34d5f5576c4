/*
 * Shared key handler for the game. The first activity passed to getInstance is kept, and later
 * calls return the same object.
 */
package com.lanveria.entity.common;

import android.view.KeyEvent;

import com.lanveria.scmj.Game;

//该类主要用于做keyevent处理
public class GameKeyEventListener {
    private static GameKeyEventListener instance;
    protected Game context;
    private GameKeyEventListener(Game activity){
        this.context=activity;
    }
    public  static GameKeyEventListener getInstance(Game activity){
        if (instance==null)
            instance=new GameKeyEventListener(activity);
        return instance;
    }

    /**
     * Returns true only for KEYCODE_MENU, so the caller treats the menu key as consumed. Any other
     * key returns false and is left to normal handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return false;
    }
}
