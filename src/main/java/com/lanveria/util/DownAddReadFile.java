/*
 * Fetches a URL on a new thread and reports the outcome to Lua once. Execute starts the thread,
 * and read performs the HTTP GET and returns the body as UTF-8 text. Every exception path still
 * sends a reply that carries requestID.
 */
package com.lanveria.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 下载 requestUrl 的内容并读出，交给 lua 的 "HttpDownAddReadFile"：
 * {"requestID":id,"result":1,"content":"..."}，失败时 result 为0且没有 content。
 * timeout 单位为秒，0 表示不限。
 */
public class DownAddReadFile {
    private static final String LUA_KEY = "HttpDownAddReadFile";

    private final int requestID;
    private final String requestUrl;
    private final int timeout;

    public DownAddReadFile(int requestID, String requestUrl, int timeout) {
        this.requestID = requestID;
        this.requestUrl = requestUrl;
        this.timeout = timeout;
    }

    /**
     * Each call starts a new thread, and the reply is sent from that thread.
     */
    public void Execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("requestID", requestID);
                    try {
                        // content is added before result, so on an IOException the reply holds
                        // only requestID and result 0.
                        reply.put("content", read());
                        reply.put("result", 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        reply.put("result", 0);
                    }
                } catch (Exception e) {
                    // Other exceptions, including a JSONException from put, are printed, and
                    // whatever was already added is still sent.
                    e.printStackTrace();
                }
                GlobalUtils.commonToCallLua(LUA_KEY, reply.toString());
            }
        }).start();
    }

    private String read() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        // Converts seconds to milliseconds: timeout 5 gives 5000 ms.
        conn.setConnectTimeout(timeout * 1000);
        conn.setReadTimeout(timeout * 1000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status is turned into an IOException so that Execute reports result 0.
                throw new IOException("http " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
