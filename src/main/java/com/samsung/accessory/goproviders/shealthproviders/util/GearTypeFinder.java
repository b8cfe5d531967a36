/*
 * Works out which wearable is connected and its Bluetooth address by querying a device content
 * provider, and caches both in static fields until resetConnectedGearType clears them.
 * getWearableType and getWearableBtId fill the cache on demand through getConnectedGearType. That
 * method walks the device rows and matches a connected row's model name first against
 * Constants.DeviceInformation and then against the deprecated model-name buckets. When the query
 * yields no name at all, it falls back to getConnectedGearTypeLegacy, which reads two
 * Settings.System values instead. The bucket maps are static but are filled by the private
 * constructor, so getInstance must run before any lookup that relies on them.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GearTypeFinder {
    /**
     * Model name from the last device row read by the latest getConnectedGearType call; it stays
     * null before any lookup and when the query gave no rows.
     */
    public static String fixedName = null;
    private static final String TAG = "SHealth_Provider - GearTypeFinder";
    private static GearTypeFinder sInstance = null;


    /** Common Variable*/
    private static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
    private static final String DEVICE_URL = "content://" + AUTHORITY + "/Device";

    /** Device **/
    private static final Uri DEVICE_CONTENT_URI = android.net.Uri.parse(DEVICE_URL);
    private static final String DEVICE_FIXED_NAME = "device_fixed_name";
    private static final String DEVICE_CONNECTED = "connected";
    private static final String DEVICE_BT_ID = "bt_id";

    /**
     * Values of the provider's "connected" column; only BT_CONNECTED lets a row decide the result,
     * and the other two only produce a log line for known models.
     */
    private static final int BT_UNPAIRED = 0;
    private static final int BT_DISCONNECTED = 1;
    private static final int BT_CONNECTED = 2;

    /**
     * Cached type shared by all callers; resetConnectedGearType sets it back to 0, and
     * getConnectedGearType returns 0 on every failure path.
     */
    private static int CONNECTED_DEVICE_TYPE = 0;
    /**
     * Address of the row behind the last successful match; it stays null when no connected
     * supported device was found, so getWearableBtId queries again on each call in that case.
     */
    private static String CONNECTED_DEVICE_BT_ID = null;

    @Deprecated
    private static final List<String> GEAR1_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEAR1
    });

    @Deprecated
    private static final List<String> GEAR2_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEAR2,
            Constants.MODEL_NAME_GEAR1_TIZEN,
            Constants.MODEL_NAME_GEAR2_NEO
    });

    @Deprecated
    private static final List<String> GEAR2LITE_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEAR2_LITE
    });

    @Deprecated
    private static final List<String> GEARS_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEARS,
    });

    @Deprecated
    private static final List<String> GEARS2_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEARS2,
    });

    @Deprecated
    private static final List<String> GEAR_FIT2_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEAR_FIT2,
    });

    @Deprecated
    private static final List<String> GEAR_S3_BUCKET = Arrays.asList(new String[]{
            Constants.MODEL_NAME_GEAR_S3,
    });

    /**
     * Keys are whole bucket lists, so lookups scan keySet and test contains rather than calling
     * get with a model name.
     */
    @Deprecated
    private static final Map<List<String>, Integer> GEAR_TYPE_BUCKET_MAP = new HashMap<>();

    @Deprecated
    private static final Map<String, Integer> CONNECTED_WEARABLE_BUCKET_MAP = new HashMap<>();

    /**
     * Fills the two static lookup maps; it runs once because getInstance keeps the single
     * instance.
     */
    private GearTypeFinder() {
        /** Gear type codes by fixed name bucket. */
        GEAR_TYPE_BUCKET_MAP.put(GEAR1_BUCKET, Constants.DEVICE_TYPE.GEAR_1);
        GEAR_TYPE_BUCKET_MAP.put(GEAR2_BUCKET, Constants.DEVICE_TYPE.GEAR_2);
        GEAR_TYPE_BUCKET_MAP.put(GEAR2LITE_BUCKET, Constants.DEVICE_TYPE.GEAR_2LITE);
        GEAR_TYPE_BUCKET_MAP.put(GEARS_BUCKET, Constants.DEVICE_TYPE.GEAR_S);
        GEAR_TYPE_BUCKET_MAP.put(GEARS2_BUCKET, Constants.DEVICE_TYPE.GEAR_S2);
        GEAR_TYPE_BUCKET_MAP.put(GEAR_FIT2_BUCKET, Constants.DEVICE_TYPE.GEAR_FIT2);
        GEAR_TYPE_BUCKET_MAP.put(GEAR_S3_BUCKET, Constants.DEVICE_TYPE.GEAR_S3);

        /** Gear type codes by the legacy "connected_wearable" setting value. */
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEAR1, Constants.DEVICE_TYPE.GEAR_1);
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEAR2, Constants.DEVICE_TYPE.GEAR_2);
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEAR2LITE, Constants.DEVICE_TYPE.GEAR_2LITE);
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEARS, Constants.DEVICE_TYPE.GEAR_S);
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEARS2, Constants.DEVICE_TYPE.GEAR_S2);
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEAR_FIT2, Constants.DEVICE_TYPE.GEAR_FIT2);
        CONNECTED_WEARABLE_BUCKET_MAP.put(Constants.ConnectedWearable.GEAR_S3, Constants.DEVICE_TYPE.GEAR_S3);
    }

    public static synchronized GearTypeFinder getInstance() {
        if (sInstance == null) {
            sInstance = new GearTypeFinder();
        }
        return sInstance;
    }

    /**
     * Returns the cached type unless it equals GEAR_NONE, in which case it queries again and
     * caches whatever comes back, so a lookup that yields GEAR_NONE is retried on the next call.
     */
    public int getWearableType() {
        int wearableType = CONNECTED_DEVICE_TYPE;
        if (wearableType == Constants.DEVICE_TYPE.GEAR_NONE) {
            WLOG.d(TAG,"getWearableType() : [GEAR_NONE]");
            CONNECTED_DEVICE_TYPE = getConnectedGearType();
            wearableType = CONNECTED_DEVICE_TYPE;
        }
        WLOG.d(TAG, "getWearableType() : wearableType = " + wearableType);
        return wearableType;
    }

    /**
     * Clears both caches so the next getWearableType or getWearableBtId call queries the provider
     * again.
     */
    public void resetConnectedGearType() {
        WLOG.i(TAG, "resetConnectedGearType()");
        CONNECTED_DEVICE_TYPE = 0;
        CONNECTED_DEVICE_BT_ID = null;
    }

    /**
     * Runs the query only for its side effect of setting CONNECTED_DEVICE_BT_ID; the type it
     * returns is dropped, so CONNECTED_DEVICE_TYPE is not updated here.
     */
    public String getWearableBtId() {
        if (CONNECTED_DEVICE_BT_ID == null) {
            getConnectedGearType();
        }
        WLOG.d(TAG, "getWearableBtId() : CONNECTED_DEVICE_BT_ID = " + CONNECTED_DEVICE_BT_ID);
        return CONNECTED_DEVICE_BT_ID;
    }

    /**
     * Returns the type of the first row, in cursor order, that has a non-empty model name,
     * connected status and a supported model, and records that row's address; a full pass with no
     * match and every error path return 0.
     */
    private int getConnectedGearType() {
        WLOG.i(TAG, "getConnectedGearType()");

        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            WLOG.e(TAG, "getConnectedGearType() : Context is Null");
            return 0;
        }

        Cursor cursor = null;
        // Reset so that a null value after the loop shows no name was read, which selects the
        // legacy fallback below.
        fixedName = null;
        try {
            cursor = context.getContentResolver().query(DEVICE_CONTENT_URI, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                WLOG.d(TAG, "getConnectedGearType() : Cursor size = " + cursor.getCount());

                // A continue inside this do-while jumps to the moveToNext test, so a skipped row
                // moves on to the next one rather than ending the loop.
                do {
                    String btAddress = cursor.getString(cursor.getColumnIndex(DEVICE_BT_ID));
                    int findbtId = cursor.getInt(cursor.getColumnIndex(DEVICE_CONNECTED));
                    // fixedName is a public static that is overwritten for each row. After the
                    // loop it holds the last row's name, and it keeps that value until the next lookup.
                    fixedName = cursor.getString(cursor.getColumnIndex(DEVICE_FIXED_NAME));
                    fixedName = FunctionUtil.getModelName(fixedName);

                    WLOG.d(TAG, "getConnectedGearType() : btAddress = " + FunctionUtil.getUnidentifiableString(btAddress));
                    WLOG.d(TAG, "getConnectedGearType() : fixedName = " + fixedName);
                    WLOG.d(TAG, "getConnectedGearType() : Connection status = " + findbtId);

                    if (TextUtils.isEmpty(fixedName)) {
                        WLOG.e(TAG, "getConnectedGearType() : FixedName is Invalid");
                        continue;
                    }

                    if (findbtId == BT_CONNECTED) {

                        /** Check Constants.DeviceInformation for supported device. */
                        for (Constants.DeviceInformation deviceInformation : Constants.DeviceInformation.values()) {
                            if (fixedName.equals(deviceInformation.getModelName())) {
                                WLOG.d(TAG, "getConnectedGearType() new version : " +
                                        fixedName + " is connected");
                                CONNECTED_DEVICE_BT_ID = btAddress;
                                return deviceInformation.getManagerDeviceType();
                            }
                        }

                        WLOG.d(TAG, "getConnectedGearType() old version : " + fixedName + " is connected");

                        /** Check deprecated gears. */
                        int wearableType = 0;
                        // Scans every bucket; wearableType keeps its initial 0 when no bucket
                        // lists the name.
                        for (List<String> gearInfo : GEAR_TYPE_BUCKET_MAP.keySet()) {
                            if(gearInfo.contains(fixedName)) {
                                wearableType = GEAR_TYPE_BUCKET_MAP.get(gearInfo);
                            }
                        }

                        if (wearableType == Constants.DEVICE_TYPE.GEAR_NONE) {
                            WLOG.e(TAG,"getConnectedGearType() : " + fixedName + " is not supported for SHealth");
                            continue;
                        }

                        // Both the DeviceInformation match and this path record the address.
                        CONNECTED_DEVICE_BT_ID = btAddress;
                        return wearableType;
                    } else if ( ( GEAR1_BUCKET.contains(fixedName)
                            || GEAR2_BUCKET.contains(fixedName)
                            || GEAR2LITE_BUCKET.contains(fixedName)
                            || GEARS_BUCKET.contains(fixedName)
                            || GEARS2_BUCKET.contains(fixedName)
                            || GEAR_FIT2_BUCKET.contains(fixedName)
                            || GEAR_S3_BUCKET.contains(fixedName) )
                            && (findbtId == BT_DISCONNECTED || findbtId == BT_UNPAIRED )) {
                        WLOG.e(TAG, "getConnectedGearType() : " + fixedName + " is disconnected or unpaired device");
                    }
                } while (cursor.moveToNext());
            }

            // fixedName is still null here when the cursor was null or empty, or when the last
            // row's name came back null. Rows that were read but were disconnected or unsupported
            // return 0 without the fallback.
            if (fixedName == null) {
                return getConnectedGearTypeLegacy();
            }

            return 0;
        } catch (SecurityException e) {
            WLOG.e(TAG, "getConnectedGearType() : SecurityException = " + e.getMessage());
            return 0;
        } catch (Exception e) {
            WLOG.e(TAG,"getConnectedGearType() : Exception = " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the connected-wearable name and the manager connection flag from Settings.System. A
     * type is returned only when both are present, the flag equals WManagerConnected.CONNECTED and
     * the name is a key of CONNECTED_WEARABLE_BUCKET_MAP; otherwise it returns 0. It never sets
     * CONNECTED_DEVICE_BT_ID.
     */
    private int getConnectedGearTypeLegacy() {
        WLOG.i(TAG, "getConnectedGearTypeLegacy()");
        int wearableType = 0;
        Context appContext = ShealthProvidersApplication.getAppContext();

        if (appContext == null) {
            WLOG.e(TAG, "getConnectedGearTypeLegacy() : AppContext is Null");
            return wearableType;
        }

        String connectedWearable = Settings.System.getString(appContext.getContentResolver(), Constants.CONNECTED_WEARABLE);
        String wManagerConnected = Settings.System.getString(appContext.getContentResolver(), Constants.WMANAGER_CONNECTED);
        WLOG.d(TAG, "getConnectedGearTypeLegacy() : connectedWearable = " + connectedWearable);
        WLOG.d(TAG, "getConnectedGearTypeLegacy() : wManagerConnected = " + wManagerConnected);

        if (connectedWearable == null || wManagerConnected == null) {
            WLOG.w(TAG, "getConnectedGearTypeLegacy() : Invalid State");
            return wearableType;
        }

        if (Constants.WManagerConnected.CONNECTED.equals(wManagerConnected)) {
            if (CONNECTED_WEARABLE_BUCKET_MAP.containsKey(connectedWearable)) {
                WLOG.d(TAG, "getConnectedGearTypeLegacy() : " + connectedWearable + " is connected");
                wearableType = CONNECTED_WEARABLE_BUCKET_MAP.get(connectedWearable);
            }
        } else {
            WLOG.w(TAG, "getConnectedGearTypeLegacy() : Gear is not connected");
        }

        return wearableType;
    }
}
