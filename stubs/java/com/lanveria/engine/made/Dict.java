/*
 * Stand-in for the game engine (not rebuilt here): the engine's Dict, a store of named
 * dictionaries of strings that Lua and Java share. Thread-safe, kept in memory.
 */
package com.lanveria.engine.made;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Dict {
    private static final Map<String, Map<String, String>> dicts = new ConcurrentHashMap<>();

    private static Map<String, String> dict(String name) {
        return dicts.computeIfAbsent(String.valueOf(name), n -> new ConcurrentHashMap<>());
    }

    public static String getString(String name, String key) {
        return dict(name).get(String.valueOf(key));
    }

    public static void setString(String name, String key, String value) {
        if (value == null) {
            dict(name).remove(String.valueOf(key));
        } else {
            dict(name).put(String.valueOf(key), value);
        }
    }

    public static int getInt(String name, String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(name, key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setInt(String name, String key, int value) {
        setString(name, key, String.valueOf(value));
    }

    /** The engine writes the dictionary to disk; this stand-in keeps it in memory only. */
    public static void save(String name) {
    }
}
