/*
 * Recursive delete: cleanCustomCache deletes each child through deleteFolderAndFiles, which first
 * empties a folder via cleanCustomCache and then deletes it.
 */
package com.lanveria.util;

import java.io.File;

/**
 * 清理缓存文件
 */
public class DataCleanManager {

    /**
     * 删除文件夹里的内容，文件夹本身保留
     */
    public static void cleanCustomCache(String filePath) {
        File[] files = new File(filePath).listFiles();
        // listFiles returns null when the path is not a folder or cannot be read, and then nothing
        // happens.
        if (files != null) {
            for (File file : files) {
                deleteFolderAndFiles(file.getPath());
            }
        }
    }

    /**
     * 删除文件或整个文件夹。不存在时返回 true，删除失败返回 false
     */
    public static boolean deleteFolderAndFiles(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            cleanCustomCache(filePath);
        }
        // Child failures are not checked, so a folder left non-empty makes this delete return
        // false.
        return file.delete();
    }
}
