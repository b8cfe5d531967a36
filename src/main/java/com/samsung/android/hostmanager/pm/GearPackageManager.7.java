package com.samsung.android.hostmanager.pm;

import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;

public class GearPackageManager extends PackageManager {
    private static final String TAG;

    static {
        TAG = "PM:" + GearPackageManager.class.getSimpleName();
    }

    // Copies the given Tizen file into the internal data directory and returns the path of the copy,
    // or null when nothing was copied.
    private String getSavedTizenFilePath(String source, String subpath, String fileName, String dataDir) {
        // Stays null on every path where no bytes are copied, so callers must treat null as
        // "nothing saved".
        String internal_dest = null;
        Log.d(TAG, "getSavedTizenFilePath(" + source + ", " + subpath + ", " + fileName + ", " + dataDir + ")");
        // A missing subpath means the file goes directly into the data directory.
        if (subpath == null) {
            subpath = "";
        }
        if (source == null || fileName == null || dataDir == null) {
            return internal_dest;
        }
        source = source.trim();
        subpath = subpath.trim();
        fileName = fileName.trim();
        dataDir = dataDir.trim();
        // After trimming, blank values count as missing, just like null ones.
        if (source.isEmpty() || fileName.isEmpty() || dataDir.isEmpty()) {
            return internal_dest;
        } else {
            // fileName is used as the full path of the file to copy, so it must point to a file
            // that already exists.
            File tizenFile = new File(fileName);
            String parentDir;
            if (tizenFile.exists()) {
                FileInputStream fileInputStream = null;
                if (subpath.isEmpty()) {
                    parentDir = getInternalPathToDataDir(dataDir);
                } else {
                    parentDir = getInternalPathToDataDir(dataDir + File.separator + subpath);
                }
                if (parentDir != null) {
                    File parent = new File(parentDir);
                    // An existing directory is reused, and mkdirs also creates any missing parent
                    // directories.
                    boolean dirReady = parent.exists();
                    if (!dirReady) {
                        dirReady = parent.mkdirs();
                        if (!dirReady) {
                            Log.d(TAG, "Unable to create directory: " + parentDir);
                        }
                    }
                    if (dirReady) {
                        parent.setReadable(true);
                        // The copy is named source + "_" + the file's base name. For example,
                        // source "abc" and fileName "/x/app.tpk" give parentDir/abc_app.tpk.
                        String destPath = parentDir + File.separator + source + "_" + tizenFile.getName();
                        File internal_dest_f = new File(destPath);
                        internal_dest_f.setReadable(true);
                        FileOutputStream fileOutputStream = null;
                        FileChannel installFC = null;
                        FileChannel destinationFC = null;
                        try {
                            fileInputStream = new FileInputStream(tizenFile);
                            // Opening this stream creates or empties the destination file, so an
                            // empty source still leaves an empty file there, while the method
                            // returns null.
                            fileOutputStream = new FileOutputStream(internal_dest_f);
                            if (fileInputStream.available() > 0) {
                                installFC = fileInputStream.getChannel();
                                destinationFC = fileOutputStream.getChannel();
                                // A positive count from this single transfer is taken as success,
                                // and only then is the path returned.
                                if (installFC.transferTo(0, installFC.size(), destinationFC) > 0) {
                                    internal_dest = destPath;
                                    Log.d(TAG, "Tizen file size: " + String.valueOf(internal_dest_f.length()));
                                    Log.d(TAG, "Tizen file saved at: " + destPath);
                                }
                                fileOutputStream.flush();
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (NonReadableChannelException e) {
                            e.printStackTrace();
                        } catch (NonWritableChannelException e) {
                            e.printStackTrace();
                        } catch (ClosedChannelException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Closing a stream also closes its channel, and closing a channel a
                            // second time has no effect, so this order is harmless.
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (destinationFC != null) {
                                try {
                                    destinationFC.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (installFC != null) {
                                try {
                                    installFC.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "parentDir is null.");
                }
            } else {
                Log.d(TAG, "No such file exists: " + fileName);
            }
            return internal_dest;
        }
    }
}
