/*
 * Stand-in for the game engine (not rebuilt here): the engine's native library entry points.
 * There is no Lua VM: a call of a Lua function by id is recorded like Sys.callLua.
 */
package com.lanveria.engine.made;

public class GhostLib {
    public static void setOrientation(int orientation) {
    }

    public static void retainLuaId(int id) {
    }

    public static void releaseLuaId(int id) {
    }

    public static void callLuaIdWithArgs(int id, String args) {
        Sys.calls.add("lua_id " + id + " " + args);
    }
}
