/*
 * Stand-in for the game engine (not rebuilt here): the engine's Dict, a store of named
 * dictionaries of strings that Lua and Java share. Thread-safe, kept in memory. Each write is
 * also recorded, so that the start runner can show what was written.
 */
package com.lanveria.engine.made;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dict {
    private static final Map<String, Map<String, String>> dicts = new ConcurrentHashMap<>();
    /** Every write so far (name, key, value), in the order made. */
    public static final List<String[]> writes = new CopyOnWriteArrayList<>();

    private static Map<String, String> dict(String name) {
        return dicts.computeIfAbsent(String.valueOf(name), n -> new ConcurrentHashMap<>());
    }

    public static String getString(String name, String key) {
        return dict(name).get(String.valueOf(key));
    }

    public static void setString(String name, String key, String value) {
        writes.add(new String[] {String.valueOf(name), String.valueOf(key), value});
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
