/*
 * Builds the payload files that are sent to the peer and tidies the folders they live in, all
 * under an app folder on external storage. The constructors hold the bytes and pick a target path
 * in the send folder. makeFile then recreates that file and writes the bytes either raw or as a
 * one-entry zip, and getPath and getSizeOfFile report on the result. readFile loads any file into
 * the same byte buffer that getFileContent returns. The static helpers create folders and delete
 * files from the send or receive folder by name match, using "all" as a wildcard.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SAContactB2ContactFile {
    private static final String EXTENSION_DAT = ".dat";
    private static final String EXTENSION_ZIP = ".zip";
    private static final String TAG = "SAContactFile";

    /**
     * Bytes that makeFile writes, or the bytes most recently loaded by readFile; getFileContent
     * returns this same array.
     */
    private byte[] mContent;
    /**
     * Target file for makeFile, getPath and getSizeOfFile. The no-argument constructor never sets
     * it, so those calls need an instance built by one of the constructors that take content.
     */
    private File mFile;
    /**
     * When true, makeFile writes through writeZipFile instead of writeFile, and the constructors
     * pick a .zip name instead of .dat.
     */
    private boolean isCompressed = false;

    public static final String mReceiveFileNameLog = "SALogsJSONFileUpload";
    public static final String mJsonFileNameLog = "SALogsJSONFile";
    public static final String mJsonFileProfile = "SAProfileJSONFile";
    public static final String mJsonFileNameContact = "SAContactJSONFile";
    public static final String mJsonFileProfileLog = "SAProviderLogsFile";
    public static final String mJsonFileNameEmergency = "SAEmergencyJSONFile";
    /**
     * Sentinel for deletePendingFiles and deletePendingUploadFiles: passing it deletes every entry
     * in the folder instead of matching by name.
     */
    public static final String DELETE_ALL_FILES = "all";

    /**
     * Fixed name used by the single-argument constructor, so each such instance targets the same
     * path and a later makeFile replaces the earlier file.
     */
    private static final String mFileName = "SAContactFile" + EXTENSION_DAT;
    private static final String mRootDirectory = "/Android/data/com.samsung.accessory.contacts";
    /**
     * Built once, when the class loads, from the external storage root; mFilePathForReceive below
     * is built the same way.
     */
    public static final String mFilePathForSend = Environment.getExternalStorageDirectory().getAbsolutePath() + mRootDirectory +
            "/send";
    public static final String mFilePathForReceive = Environment.getExternalStorageDirectory().getAbsolutePath() + mRootDirectory +
            "/receive";


    /**
     * @param fileContents have to write this byte Array into the file
     */
    public SAContactB2ContactFile(byte[] fileContents) {
        mContent = fileContents;
        // No timestamp is added here, unlike the other constructors, so the path is always
        // send/SAContactFile.dat.
        mFile = new File(mFilePathForSend + "/" + mFileName);
    }



    public SAContactB2ContactFile(byte[] fileContents, boolean isRequest, boolean isCompressed) {
        mContent = fileContents;
        this.isCompressed = isCompressed;
        if (isCompressed) {
            // The timestamp is read inside whichever branch runs, so names differ only between
            // calls in different milliseconds. For example, isRequest true at time 1000 gives
            // send/SALogsJSONFile1000_REQUEST.zip, and isRequest false gives
            // send/SALogsJSONFile1000.zip.
            final String path = isRequest ? mFilePathForSend + "/" + mJsonFileNameLog + System.currentTimeMillis() + "_REQUEST" + EXTENSION_ZIP : mFilePathForSend + "/" + mJsonFileNameLog + System.currentTimeMillis() + EXTENSION_ZIP;
            mFile = new File(path);
        } else {
            final String path = isRequest ? mFilePathForSend + "/" + mJsonFileNameLog + System.currentTimeMillis() + "_REQUEST" + EXTENSION_DAT : mFilePathForSend + "/" + mJsonFileNameLog + System.currentTimeMillis() + EXTENSION_DAT;
            mFile = new File(path);
        }
    }


    public SAContactB2ContactFile(byte[] fileContents, String fileType, boolean isCompressed) {
        mContent = fileContents;
        this.isCompressed = isCompressed;
        if (isCompressed) {
            // Only the contact and emergency names are matched. Any other fileType, including
            // null, falls through to the profile name, and equals on the constant avoids a null
            // dereference.
            if (mJsonFileNameContact.equals(fileType)) {
                mFile = new File(mFilePathForSend + "/" + mJsonFileNameContact + System.currentTimeMillis() + EXTENSION_ZIP);
            } else if (mJsonFileNameEmergency.equals(fileType)) {
                mFile = new File(mFilePathForSend + "/" + mJsonFileNameEmergency + System.currentTimeMillis() + EXTENSION_ZIP);
            } else{
                mFile = new File(mFilePathForSend + "/" + mJsonFileProfile + System.currentTimeMillis() + EXTENSION_ZIP);
            }
        } else {
            if (mJsonFileNameContact.equals(fileType)) {
                mFile = new File(mFilePathForSend + "/" + mJsonFileNameContact + System.currentTimeMillis() + EXTENSION_DAT);
            } else if (mJsonFileNameEmergency.equals(fileType)) {
                mFile = new File(mFilePathForSend + "/" + mJsonFileNameEmergency + System.currentTimeMillis() + EXTENSION_DAT);
            } else{
                mFile = new File(mFilePathForSend + "/" + mJsonFileProfile + System.currentTimeMillis() + EXTENSION_DAT);
            }
        }
    }
    public SAContactB2ContactFile() {
        // Only ensures the send folder exists; mContent and mFile stay null.
        makeDirectory(mFilePathForSend);
    }


    /**
     * This Method make a file.
     * If a file exists, delete the file and make a new one.
     */
    public boolean makeFile() {
        // Failure is only logged. If the folder is really missing, createNewFile below fails or
        // throws and no file is written.
        if (!makeDirectory(mFilePathForSend)) {
            SAContactB1SecLog.e(TAG, "makeFile() Unable to Create Directory");
        }
        // The old file is removed first because createNewFile returns false for an existing file,
        // which would make makeFile return false.
        if (mFile.exists()) {
            mFile.delete();
        }
        try {
            if (!mFile.createNewFile()) {
                SAContactB1SecLog.e(TAG, "createNewFile() is failed");
                return false;
            }
        } catch (IOException IOEx) {
            IOEx.printStackTrace();
        }

        if (isCompressed){
            return writeZipFile();
        }
        return writeFile();
    }

    public String getPath() {
        return mFile.getAbsolutePath();
    }


    /**
     * Writes mContent into mFile and returns true only when the file exists, the content is
     * non-null and no stream error occurred.
     */
    private boolean writeFile() {
        boolean success = false;

        if (mFile != null && mFile.exists() && mContent != null) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(mFile);
                try {
                    // The bytes are decoded as UTF-8 and re-encoded with the platform default
                    // charset. So the output equals mContent only when that charset is UTF-8 and
                    // the input is well-formed UTF-8.
                    fos.write(new String(mContent, "UTF8").getBytes());
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // Runs on every path, including the early return in the catch above, so the
                    // stream is closed either way.
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return false;
            }
            success = true;
        }
        return success;
    }
    /**
     * Writes mContent as a single zip entry and returns true only when every step succeeds; a null
     * content or a missing file returns false at once.
     */
    private boolean writeZipFile() {
        boolean success = false;

        if (mFile != null && mFile.exists() && mContent != null) {
            FileOutputStream fos = null ;
            ZipOutputStream zos = null;
            try {
                fos = new FileOutputStream(mFile);
                zos = new ZipOutputStream(fos);
                // The entry is named after the file with .dat in place of .zip, so
                // SAContactJSONFile1000.zip holds SAContactJSONFile1000.dat.
                ZipEntry ze = new ZipEntry(mFile.getName().replaceAll(".zip", ".dat"));

                try {
                    // Test whether the canonical path of the file begins with the send directory path.
                    if (!mFile.getCanonicalPath().startsWith(mFilePathForSend)) {
                        SAContactB1SecLog.e(TAG, "Directory traversal attack!");
                        return false;
                    }
                    // Entries are written only after the path check passes. When it fails, the
                    // output stream has already truncated the file, so it is left empty and false
                    // is returned.
                    zos.putNextEntry(ze);
                    zos.write(mContent);
                    zos.closeEntry();
                    // Closing the zip stream writes the archive's central directory. The finally
                    // block closes both streams again on every path.
                    zos.close();
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        zos.close();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return false;
            }
            success = true;
        }
        return success;
    }


    /**
     * Replaces mContent with the contents of filePath in one read call, using the file length cast
     * to int as the buffer size. If the path does not exist, mContent is left unchanged.
     */
    public void readFile(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                mContent = new byte[(int) f.length()];
                try {
                    // For a zero-length file the buffer is empty and read returns 0, which
                    // triggers this log.
                    if (fis.read(mContent) == 0)
                        SAContactB1SecLog.e(TAG, "file is nothing to read");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public byte[] getFileContent() {
        return mContent;
    }

    /**
     * Returns true when the folder already exists, otherwise the result of mkdirs, which also
     * creates missing parents. It is synchronized on the class, so concurrent callers do not run
     * the check and create steps at the same time.
     */
    public static synchronized boolean makeDirectory(String filePath) {
        File dir = new File(filePath);
        boolean result = true;
        if (!dir.exists()) {
            String parent = dir.getParent();
            File parentdir = new File(parent);
            SAContactB1SecLog.i(TAG, "makeDirectory() Directory doesn't exist from before. Create one.");
            SAContactB1SecLog.d(TAG, "makeDirectory() Directory Parent: " + parent + " Is Parent Directory Writable:" + parentdir.canWrite());
            result = dir.mkdirs();
        }
        return result;
    }

    /**
     * Get the File size that has to send.
     */
    public long getSizeOfFile() {
        // File.length returns 0 for a path that does not exist, so a file that was never made
        // reports size 0.
        return mFile.length();
    }

    /**
     * Deletes files from the send folder whose absolute path contains fileName as a substring, or
     * every file when fileName is "all". For example, "SAContactJSONFile" removes all contact
     * payloads whatever their timestamp. Because the full path is matched, a fragment of the
     * folder path itself, such as "send", matches every file.
     */
    public static void deletePendingFiles(String fileName) {
        SAContactB1SecLog.e(TAG, "deletePendingFiles(): " + fileName);
        File fileDirectory = new File(SAContactB2ContactFile.mFilePathForSend);
        if (fileDirectory.exists() && fileDirectory.listFiles() != null) {
            for (File dirFilesIndex : fileDirectory.listFiles()) {
                if (dirFilesIndex != null && dirFilesIndex.exists()) {
                    if (DELETE_ALL_FILES.equals(fileName)) {
                        SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + dirFilesIndex.getAbsolutePath());
                        dirFilesIndex.delete();
                    } else {
                        if (dirFilesIndex.getAbsolutePath().contains(fileName)) {
                            dirFilesIndex.delete();
                            SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + dirFilesIndex.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }
    /**
     * Same rules as deletePendingFiles, applied to the receive folder.
     */
    public static void deletePendingUploadFiles(String fileName) {
        SAContactB1SecLog.e(TAG, "deletePendingUploadFiles(): " + fileName);
        File fileDirectory = new File(SAContactB2ContactFile.mFilePathForReceive);
        if (fileDirectory.exists() && fileDirectory.listFiles() != null) {
            for (File dirFilesIndex : fileDirectory.listFiles()) {
                if (dirFilesIndex != null && dirFilesIndex.exists()) {
                    if (DELETE_ALL_FILES.equals(fileName)) {
                        SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + dirFilesIndex.getAbsolutePath());
                        dirFilesIndex.delete();
                    } else {
                        if (dirFilesIndex.getAbsolutePath().contains(fileName)) {
                            dirFilesIndex.delete();
                            SAContactB1SecLog.e(TAG, "deletePendingFile, name: " + dirFilesIndex.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

}
