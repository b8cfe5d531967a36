/*
 * Supplies the mobile country and network codes used for call forwarding. The codes come from the
 * host status reported by IUHostManager. On debuggable builds, the first two lines of a text file
 * on external storage can override them. The file is read once, lazily, into the shared static
 * ReadValues instance created on the first getValueFromFile call, and later calls reuse those
 * cached values. hasNumberSyncFeature decides a feature flag from a stored per-device preference
 * first and falls back to the wearable feature list.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class CallforwardingUtil {

    public static final String TAG = "HM:" + "CallforwardingUtil";

    public static final String ATT_CARRIER = "ATT";
    /**
     * getValueFromFile creates this only when it is null, so the file is read at most once unless
     * the field is reset to null.
     */
    public static ReadValues mReadValues = null;

    public static String getMCC(Context context) {
        Log.d(TAG, "getMCC()");

        DeviceInfo deviceInfo = IUHostManager.getInstance().getHostStatus();
        // A missing host status yields a null code, which the debug override below can still
        // replace.
        String mcc = (deviceInfo != null) ? deviceInfo.getMCC() : null;
        // Debug builds may override the value from a test file
        if (CommonUtils.DEBUGGABLE()) {
            // A non-null value from the file wins even when the host reported a code; a null
            // result keeps the host value.
            String testMCC = getValueFromFile(ReadValues.MCC);
            if (testMCC != null) {
                Log.d(TAG, "testMCC = " + testMCC);
                mcc = testMCC;
            } else {
                Log.d(TAG, "testMCC is null");
            }
        }

        return mcc;
    }

    /**
     * Mirrors getMCC for the network code, with the second line of the test file as the debug
     * override.
     */
    public static String getMNC(Context context) {
        Log.d(TAG, "getMNC()");

        DeviceInfo deviceInfo = IUHostManager.getInstance().getHostStatus();
        String mnc = (deviceInfo != null) ? deviceInfo.getMNC() : null;
        if (CommonUtils.DEBUGGABLE()) {
            String testMNC = getValueFromFile(ReadValues.MNC);
            if (testMNC != null) {
                Log.d(TAG, "testMNC = " + testMNC);
                mnc = testMNC;
            } else {
                Log.d(TAG, "testMNC is null");
            }
        }

        return mnc;
    }

    /**
     * Maps a ReadValues kind constant to its cached value, and any other kind, such as 2, gives
     * null. The first call builds ReadValues, which reads the file on the calling thread.
     */
    public static String getValueFromFile(int kind) {
        if (mReadValues == null) mReadValues = new ReadValues();
        String ret;
        switch (kind) {
        case ReadValues.MCC:
            ret = mReadValues.getMCC();
            break;
        case ReadValues.MNC:
            ret = mReadValues.getMNC();
            break;
        default:
            ret = null;
            break;
        }

        return ret;
    }

    /**
     * A non-empty stored preference decides on its own: "true" in any case gives true, while any
     * other text, such as "1", gives false. Only a null or empty preference falls back to the
     * device's reported feature list.
     */
    public static boolean hasNumberSyncFeature(Context context, String deviceType) {
        String preference = PrefUtils.getPreferenceWithFilename(context, deviceType,
                GlobalConst.PREF_SETTING, GlobalConst.DEVICE_FEATURE_WEARABLE_CALLFWD_NUMBERSYNC);
        if (!TextUtils.isEmpty(preference)) {
            Log.d(TAG, "hasNumberSyncFeature() - state : " + preference);
            return "true".equalsIgnoreCase(preference);
        }

        boolean hasFeature = StatusUtils.isSupportFeatureWearable(deviceType, GlobalConst.DEVICE_FEATURE_WEARABLE_CALLFWD_NUMBERSYNC);
        Log.d(TAG, "hasNumberSyncFeature() - feature : " + hasFeature);
        return hasFeature;
    }

    /**
     * Holds the codes read from callforward/values.txt under the external storage root, with the
     * first line as MCC and the second as MNC.
     */
    public static class ReadValues {
        public static final int MCC = 0;
        public static final int MNC = 1;
        private final String mFileDir = Environment.getExternalStorageDirectory().getPath() + "/callforward";
        private final String mFileName = "values.txt";
        private final String mFilePath = mFileDir + "/" + mFileName;
        private String mMCC = null;
        private String mMNC = null;

        /**
         * Reading happens during construction, so if storage is neither mounted nor mounted
         * read-only, both values stay null for the life of the instance.
         */
        public ReadValues() {
            if (isExternalStorageReadable()) {
                readValuesFromFile();
            } else {
                Log.d(TAG, "It could not read file.");
            }
        }

        public void readValuesFromFile() {
            Log.d(TAG, "readValuesFromFile()");

            if (isExistedFile()) {
                Log.d(TAG, "file is existed.");
                FileInputStream inputStream = null;
                BufferedReader reader = null;

                try {
                    inputStream = new FileInputStream(mFilePath);
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    // Lines are taken as they are, without trimming or checks. An empty file
                    // leaves both values null, and a one-line file sets only mMCC.
                    if ((line = reader.readLine()) != null) mMCC = line;
                    if ((line = reader.readLine()) != null) mMNC = line;
                    Log.d(TAG, "MCC : " + mMCC + ", MNC : " + mMNC);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "file it not existed.");
            }
        }

        /**
         * A read-only mount counts as readable because the file is only read.
         */
        public boolean isExternalStorageReadable() {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }
            return false;
        }

        public boolean isExistedFile() {
            File file = new File(mFilePath);
            return file.exists();
        }

        public String getMCC() {
            return mMCC;
        }

        public String getMNC() {
            return mMNC;
        }
    }

}
