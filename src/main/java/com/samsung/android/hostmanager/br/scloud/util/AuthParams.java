/*
 * Holds account credentials for cloud backup requests and turns them into a request parameter map.
 * One constructor records only an account error. The others store the access token, refresh token
 * and user id, then derive a device id by hashing the serial read from the connected-device
 * setting. That derivation throws IllegalArgumentException when the serial is null, empty or
 * "Unknown". isDeviceSerialValid applies the same check without throwing, so callers can test the
 * serial before constructing.
 */
package com.samsung.android.hostmanager.br.scloud.util;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.hostmanager.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class AuthParams {
    private static final String TAG = "AuthParams";

    public boolean isNoError = false;
    private String mUserId = null;
    private String mClientId = Const.SA_CLIENT_ID;
    private String mToken = null;
    private String mSamsungAccError = null;
    private String mPhoneID = null;
    private String mRefreshToken = null;

    public boolean isInitialized = false;

    public AuthParams() {
    }

    /**
     * This is an error-only instance: isInitialized is true but isNoError is false, so params()
     * returns null.
     */
    public AuthParams(String samsungAccError) {
        isInitialized = true;
        isNoError = false;
        mSamsungAccError = samsungAccError;
    }

    public AuthParams(String token, String refreshToken, String userId, Context context) throws IllegalArgumentException {
        isInitialized = true;
        isNoError = true;
        mToken = token;
        mUserId = userId;
        mRefreshToken = refreshToken;
        // The device id is derived last, so a bad serial throws after the token fields are set,
        // and the half-built object never reaches the caller.
        mPhoneID = generateDeviceId(getGearSerial(context));
    }

    public AuthParams(Bundle bundle, Context context) throws IllegalArgumentException {
        // The user id is read from the bundle under "user_id" but emitted by params() under
        // Const.SA_USER_ID, which is "uid".
        mUserId = bundle.getString("user_id");
        mToken = bundle.getString(Const.SA_TOKEN);
        mRefreshToken = bundle.getString(Const.SA_REFR_TOKEN);
        isInitialized = true;
        isNoError = true;
        mPhoneID = generateDeviceId(getGearSerial(context));
    }

    public static boolean isDeviceSerialValid(Context context) {
        String ser = getGearSerial(context);
        // This is the same rule generateDeviceId enforces, and it ignores case: a serial of
        // "unknown" is invalid too.
        boolean isValid = ser != null && !ser.isEmpty() && !"Unknown".equalsIgnoreCase(ser);
        Log.i(TAG, "isDeviceSerialValid " + isValid + " serial: " + ser);
        return isValid;
    }

    public String phoneId() {
        return mPhoneID;
    }

    public Map<String, String> params() {
        // Both default-constructed instances (isInitialized false) and error instances yield null
        // here, so callers must null-check the result.
        if (!isInitialized || !isNoError) {
            return null;
        }
        // A new map is built on each call, so a caller may modify it without changing this object.
        Map<String, String> map = new HashMap<>();
        map.put(Const.SA_USER_ID, mUserId);
        map.put(Const.SA_TOKEN, mToken);
        map.put(Const.CID, Const.SCLOUD_ID);
        map.put(Const.PHONE_ID, mPhoneID);
        return map;
    }

    private static String getClientDeviceNumber(Context context) {
        String clientDeviceId = null;
        try {
            clientDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            Log.i(TAG, "clientDeviceId " + clientDeviceId);
        } catch (SecurityException e) {
            Log.e(TAG, "Exception", e);
        }
        return clientDeviceId;
    }

    private static String getGearSerial(Context context) {
        String currentGearSerial = null;
        try {
            // On SettingNotFoundException the serial stays null, which generateDeviceId then
            // rejects.
            currentGearSerial = Settings.System.getString(context.getContentResolver(), "wmanager_connected_gear_serial");
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "currentGearSerial " + currentGearSerial);
        return currentGearSerial;
    }

    private static String generateDeviceId(String deviceSerial) throws IllegalArgumentException {
        Log.i(TAG, "deviceSerial " + deviceSerial);
        if (deviceSerial == null || deviceSerial.isEmpty() || "Unknown".equalsIgnoreCase(deviceSerial)) {
            throw new IllegalArgumentException("Gear serial is wrong " + deviceSerial);
        }
        // The salt is a fixed literal rather than a random value, so the derived id depends only
        // on the serial.
        String phoneID = HashUtil.PBKDF2Encode(deviceSerial.toCharArray(), "LINDOR".getBytes());
        Log.i(TAG, "dev id " + phoneID);
        return phoneID;
    }
}
