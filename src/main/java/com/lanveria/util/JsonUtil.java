/*
 * Wraps a map so that toString renders it as a JSON object string, rebuilt on every call.
 */
package com.lanveria.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * 把 Map 转成 JSON 字符串
 */
public class JsonUtil {
    private final Map<?, ?> map;

    public JsonUtil(Map<?, ?> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
