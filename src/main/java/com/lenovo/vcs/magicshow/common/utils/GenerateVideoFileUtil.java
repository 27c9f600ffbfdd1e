/*
 * Resolves the DCIM/Camera folder on external storage, creating it when asked for, and deletes the
 * files inside a given directory.
 */
package com.lenovo.vcs.magicshow.common.utils;

import android.os.Environment;

import java.io.File;

public class GenerateVideoFileUtil {

    /**
     * Read once when the class loads, so later storage changes are not picked up.
     */
    public static final String SD_CARD = Environment.getExternalStorageDirectory().getPath();
    
    private static final String DCIM_DIR = "/DCIM";
    
    private static final String CAMERA_DIR = "/Camera/";
    
    /**
     * mkdir creates only one level, so DCIM must exist before Camera is made.
     */
    private static void mkdir() {
        File file = new File(SD_CARD + DCIM_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(SD_CARD + DCIM_DIR + CAMERA_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    
    public static String getCacheFilePath() {
        mkdir();
        return SD_CARD + DCIM_DIR + CAMERA_DIR;
    }
    
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Deletes only direct children; File.delete leaves non-empty subdirectories in place.
            for (File file : directory.listFiles()) {
                file.delete();
            }
        }
    }
}
