/*
 * Recursive helpers over java.io.File for measuring, formatting and emptying a directory tree.
 */
package com.jy.base.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    public static long getDirSize(File dir) {
        long size = 0;
        // A null dir, a plain file or an unreadable directory gives no listing and so adds 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirSize(f) : f.length();
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Uses binary units with two decimals in the US locale: 1536 gives 1.50KB, while 1023
            // stays 1023B.
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }

    /**
     * Deletes what the directory holds and keeps the directory itself.
     */
    public static void clearDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Subdirectories are emptied first because File.delete fails on a directory
                    // that is not empty.
                    clearDir(f);
                }
                f.delete();
            }
        }
    }
}
