/*
 * Compression helpers: zipString gzips a string in memory, and upZipFile unpacks every zip entry
 * below a target folder.
 */
package com.lanveria.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GZUtil {

    /**
     * gzip 压缩字符串：content 按 srcCharset 取字节后压缩。outCharset 是调用方转回字符串时用的字符集，
     * 压缩出的字节与它无关。
     */
    public static byte[] zipString(String content, String srcCharset, String outCharset)
            throws UnsupportedEncodingException {
        // An unknown srcCharset throws UnsupportedEncodingException before anything is compressed.
        byte[] src = content.getBytes(srcCharset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(src);
            // close finishes the deflate stream and writes the gzip trailer, which toByteArray
            // needs in order to return a complete stream.
            gzip.close();
        } catch (IOException e) {
            // ByteArrayOutputStream does no real I/O, so this path is not expected; the exception
            // is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * 解压 zip 文件到 folderPath，成功返回0，失败返回-1
     */
    public static int upZipFile(File zipFile, String folderPath) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile);
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Entry names are treated as relative paths under folderPath, including any
                // subfolders they contain.
                File target = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because a zip need not list directory
                // entries before their files.
                target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            // If an error occurs midway, the files already extracted stay on disk.
            return -1;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
