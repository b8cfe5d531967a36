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
    private static final String TAG = ("PM:" + "GearPackageManager");

    /**
     * Copies the source file into the internal temp directory (optionally a sub directory of it)
     * and returns the path of the copy, or null when nothing was copied.
     */
    @Override
    public String getTemporaryPath(String tempDir, String sourcePath, String sourceFileName) {
        Log.d(TAG, "getTemporaryPath(" + tempDir + ", " + sourcePath + ", " + sourceFileName + ")");

        // A null or blank tempDir means the copy goes straight into "temp" with no sub directory.
        if (tempDir == null) {
            tempDir = "";
        } else {
            tempDir = tempDir.trim();
        }

        boolean flagCopyFile = false;

        if (sourcePath == null) {
            flagCopyFile = false;
        } else {
            flagCopyFile = true;
            sourcePath = sourcePath.trim();
        }

        // A whitespace-only path is treated like null, so nothing is copied and null is returned.
        if (flagCopyFile && sourcePath.isEmpty()) {
            flagCopyFile = false;
        }

        String result = null;

        if (flagCopyFile) {
            File sourceFile = new File(sourcePath);

            if (sourceFile.exists()) {
                String parentDir = null;

                if (tempDir.isEmpty()) {
                    parentDir = getInternalPathToDataDir("temp");
                } else {
                    parentDir = getInternalPathToDataDir("temp" +
                            File.separator + tempDir);
                }

                if (parentDir != null) {
                    File dst = new File(parentDir);
                    // This stays true when the directory already exists, so only a failed mkdirs
                    // call skips the copy.
                    boolean mkdir = true;

                    if (!dst.exists()) {
                        mkdir = dst.mkdirs();

                        if (!mkdir) {
                            Log.d(TAG, "Unable to create directory: " + parentDir);
                        }
                    }

                    if (mkdir) {
                        dst.setReadable(true);

                        // Strip everything up to the last '_' of the source name, if anything remains
                        String fileName = sourceFile.getName();
                        // Example: "abc_def.wgt" becomes "def.wgt". With no '_', from is 0, and
                        // with a trailing '_', from equals the length. Both fall back to
                        // sourceFileName, or keep the full name if that is null.
                        int from = fileName.lastIndexOf("_") + 1;

                        if ((from > 0) && (from < fileName.length())) {
                            fileName = fileName.substring(from);
                        } else if (sourceFileName != null) {
                            fileName = sourceFileName.trim();
                        }

                        String targetPath = parentDir + File.separator + fileName;

                        File targetFile = new File(targetPath);

                        targetFile.setReadable(true);

                        FileInputStream input = null;
                        FileOutputStream output = null;
                        FileChannel src = null;
                        FileChannel fileChannelDst = null;

                        try {
                            input = new FileInputStream(sourceFile);
                            // Opening the output creates or truncates the target before any byte
                            // is read, so an existing file at targetPath is lost even if the copy
                            // then fails.
                            output = new FileOutputStream(targetFile);

                            // An empty source still leaves an empty target file behind, but the
                            // result stays null.
                            if (input.available() > 0) {
                                src = input.getChannel();
                                fileChannelDst = output.getChannel();

                                // The path is returned only when at least one byte was
                                // transferred.
                                if (src.transferTo(0, src.size(), fileChannelDst) > 0) {
                                    Log.d(TAG, "Tizen file size: " + targetFile.length());
                                    Log.d(TAG, "Tizen file saved at: " + targetPath);
                                    result = targetPath;
                                }

                                output.flush();
                            }
                        } catch(IllegalArgumentException ex) {
                            ex.printStackTrace();
                        } catch(NonReadableChannelException ex) {
                            ex.printStackTrace();
                        } catch(NonWritableChannelException ex) {
                            ex.printStackTrace();
                        } catch(ClosedChannelException ex) {
                            ex.printStackTrace();
                        } catch(IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            // Each close has its own catch, so one failing close does not stop the
                            // rest from running.
                            if (input != null) {
                                try {
                                    input.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (output != null) {
                                try {
                                    output.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (fileChannelDst != null) {
                                try {
                                    fileChannelDst.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (src != null){
                                try {
                                    src.close();
                                } catch(IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "parentDir is null.");
                }
            } else {
                Log.d(TAG, "No such file exists: " + sourcePath);
            }
        }

        return result;
    }
}
