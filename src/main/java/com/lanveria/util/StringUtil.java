/*
 * Splits a string into pieces whose GB2312 encoding fits a byte limit. Each round it re-encodes
 * the remainder and backs off one byte when the cut would fall inside a double-byte character.
 */
package com.lanveria.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 字符串工具类
 * 
 */
public class StringUtil {

    /**
     * 把字符串按指定字节进行拆分放在Vector里面返回 拆分的时候不截断内容
     * 
     * @param str
     *            需要拆分的字符串
     * @param count
     *            按多少字节进行拆分
     * @return Vector类型的拆分后的字符串
     */
    public static Vector cutStringsByByte(String str, int count) {
        String strs = str;
        Vector v = new Vector();
        if (str == null || count <= 0) {
            return v;
        }
        if (str == null) {
            return v;
        }
        try {
            while (true) {
                byte[] strbyte = strs.getBytes("gb2312");
                int tmpLen = strbyte.length;
                if (tmpLen <= count) {
                    v.add(strs);
                    break;
                } else if (count > 0) {
                    String tmp = new String(strbyte, 0, count, "gb2312");
                    tmpLen = tmp.length();
                    // A cut through a two-byte character decodes to a different last char. For
                    // example, count 2 on "a中" (3 bytes) decodes to "a?", so "a" is kept and
                    // decoding resumes one byte earlier, giving ["a","中"].
                    if (strs.charAt(tmpLen - 1) != tmp.charAt(tmpLen - 1)) {
                        // When even the first character does not fit in count bytes, an empty
                        // piece is added and the rest of the string is dropped.
                        if (tmpLen < 2) {// 截取的长度太短，无法截取
                            v.add("");
                            break;
                        }
                        v.add(tmp.substring(0, tmpLen - 1));
                        strs = new String(strbyte, count - 1, strbyte.length
                                - count + 1, "gb2312");// 后退一位
                    } else {
                        v.add(tmp);
                        strs = new String(strbyte, count, strbyte.length
                                - count, "gb2312");
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return v;
    }
}
