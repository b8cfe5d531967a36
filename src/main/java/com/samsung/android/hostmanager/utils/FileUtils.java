package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.net.Uri;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * File helpers of the host manager: reading, listing, copying and deleting files in its folders.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean isExistedFile(String path) {
        return new File(path).exists();
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * True when no file is left at path.
     */
    public static boolean deleteFileIfExist(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static boolean copyFilefromUri(Context context, Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFilefromUri() " + uri + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The names of the files in dir that start with prefix, or null when dir cannot be listed.
     */
    public static ArrayList<String> getFileList(String dir, String prefix) {
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String name : names) {
            if (name.startsWith(prefix)) {
                list.add(name);
            }
        }
        return list;
    }

    public static String[] getFileNameList(String dir) {
        return new File(dir).list();
    }

    public static boolean deleteFileInFolder(String dir, String name) {
        return new File(dir, name).delete();
    }

    public static void deleteFileExtensionInFolder(String dir, String extension) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    file.delete();
                }
            }
        }
    }

    public static void removeDir(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    removeDir(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        new File(path).delete();
    }
}
