package com.samsung.android.gearfit2plugin.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Files the plug-in keeps in named folders of its files directory.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * The file of that name in the folder, which is made if missing; null when it cannot be made.
     */
    public static File getFileFromDevice(Context context, String folderName, String fileName) {
        File folder = new File(context.getFilesDir(), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "getFileFromDevice() cannot make " + folder);
            return null;
        }
        return new File(folder, fileName);
    }

    public static void deleteAllFilesFromFolder(Context context, String folderName) {
        File[] files = new File(context.getFilesDir(), folderName).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.delete()) {
                    Log.e(TAG, "deleteAllFilesFromFolder() cannot delete " + file);
                }
            }
        }
    }
}
