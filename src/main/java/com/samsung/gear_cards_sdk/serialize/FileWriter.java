/*
 * Stores and reads whole text files in the app's private internal storage, and always adds a
 * ".json" extension to the name it is given. writeToFile replaces a file's contents with one
 * string and reports success as a boolean. readFromFile returns the contents, or an empty string
 * when the file is missing or cannot be read, so callers treat "" as meaning no data. Both methods
 * catch and log their I/O errors instead of throwing them.
 */
package com.samsung.gear_cards_sdk.serialize;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileWriter {

    private static final String TAG = "GearCards_SDK:" + "FileWriter";

    /**
     * Both methods open their files through this context, so the files live in its private files
     * directory.
     */
    private Context mContext;

    public FileWriter(final Context context) {
        mContext = context;
    }

    public boolean writeToFile(final String filename, final String data) {
        Log.d(TAG, "writeToFile, filename [" + filename + "], data [" + data + "]");
        boolean res = false;
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            // MODE_PRIVATE truncates an existing file, so each call replaces all earlier content;
            // for example, filename "cards" writes "cards.json".
            fOut = mContext.openFileOutput(filename + getFileExt(), Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
            res = true;
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        } finally {
            // The writer is closed before the stream so that its buffered characters are flushed
            // into fOut while fOut is still open.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException", e);
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException", e);
                }
            }
        }
        Log.d(TAG, "writeToFile, res [" + res + "]");
        return res;
    }

    public String readFromFile(final String filename) {
        Log.d(TAG, "readFromFile, filename [" + filename + "]");
        // This stays the result when the file is missing or a read fails, so callers see an absent
        // file and an empty one the same way.
        String res = "";
        InputStream inputStream = null;
        try {
            inputStream = mContext.openFileInput(filename + getFileExt());
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators and the lines are joined with nothing between
                // them, so a file holding "a", a newline and "b" comes back as "ab".
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                res = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        } finally {
            // This covers the paths where an exception skipped the close inside the try.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "IOException", e);
                }
            }
        }

        return res;
    }

    /**
     * Reads and writes share this one extension, so both always address the same file for a given
     * name.
     */
    private String getFileExt() {
        return ".json";
    }
}
