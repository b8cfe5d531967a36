package com.samsung.android.hostmanager.utils;

import com.samsung.android.hostmanager.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping the entries' folders.
 */
public class Decompress {
    private static final String TAG = "Decompress";
    private final String mZipFile;
    private final String mLocation;

    public Decompress(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;
    }

    public boolean unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(mZipFile))) {
            byte[] buffer = new byte[8192];
            String base = new File(mLocation).getCanonicalPath();
            for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
                File target = new File(mLocation, entry.getName());
                String path = target.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n = zin.read(buffer); n > 0; n = zin.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzip failed: " + e);
            return false;
        }
    }
}
