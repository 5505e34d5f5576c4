/*
 * Stand-in for the game engine (not rebuilt here): the engine's Sys, its system values and the
 * entry that calls a global Lua function. There is no Lua VM: each call is recorded (for the
 * event_call dispatch with the event key, CallResult and result that Lua would read) so that the
 * start runner and the tests can see what reached Lua.
 */
package com.lanveria.engine.made;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Sys {
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    /** Every Lua call so far, one line each, in the order made. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static String getString(String key) {
        if ("android_audio_full_file".equals(key)) {
            return new File(getString("storage_user_audio"), getString("android_audio_file")).getPath();
        }
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public static void setString(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    public static void callLua(String function) {
        String line = function;
        if ("event_call".equals(function)) {
            String key = Dict.getString("LuaEventCall", "LuaEventCall");
            line += " " + key + " CallResult=" + Dict.getString(key, "CallResult")
                    + " result=" + Dict.getString(key, key + "_result");
        }
        calls.add(line);
    }
}
