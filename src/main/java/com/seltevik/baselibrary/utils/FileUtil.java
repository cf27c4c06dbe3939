package com.seltevik.baselibrary.utils;

import java.io.File;

public class FileUtil {

    /**
     * Makes the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean createFolder(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it; true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
