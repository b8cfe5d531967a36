/*
 * Exchanges capability descriptions with the health app as JSON. Incoming capabilities are stored
 * per package name through SharedPreferencesHelper, and outgoing ones are built in sendCapability
 * and passed to SessionManager as an application health capability. checkAndSendCapability asks
 * the peer for its capability only when nothing is stored for it, and getBooleanDataFromJson reads
 * single flags back out of a stored capability.
 */
package com.samsung.accessory.goproviders.shealthproviders.capability;

import com.samsung.accessory.goproviders.shealthproviders.healthconnectivity.SessionManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.SharedPreferencesHelper;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerToShealthCapability {
    private static final String TAG = "SHealth_Provider - ManagerToShealthCapability";

    /**
     * On a request, the sender's capability is saved first; if health connectivity is supported
     * the method returns false without replying, even when the save succeeded. Otherwise the &&
     * short-circuits, so a failed save sends no response. A non-request message is only saved.
     */
    public static boolean capabilityReceived(JSONObject jsonObject, boolean isRequestCapability) {
        if (isRequestCapability) {
            boolean isSaveReceivedCapability = saveReceivedCapability(jsonObject);

            boolean isSupportHealthConnectivity = FunctionUtil.isSupportHealthConnectivity();

            if (isSupportHealthConnectivity == true) {
                WLOG.d(TAG, "This S health support HCLib. Don't send manager capability to use Broad cast.");
                return false;
            }
            return isSaveReceivedCapability && responseCapability("shealth");
        } else {
            return saveReceivedCapability(jsonObject);
        }
    }

    private static boolean saveReceivedCapability(JSONObject jsonObject) {
        String packageName = null;

        try {
            // getString throws when the key is missing, leaving packageName null, so the
            // capability is not stored and false is returned.
            packageName = jsonObject.getString("package_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (packageName == null) {
            WLOG.e(TAG, "Invalid package name");
            return false;
        }
        saveSharedPreference(packageName, jsonObject);
        return true;
    }

    public static boolean requestCapability() {
        return sendCapability("com.samsung.shealth.REQUEST_CAPABILITY", "shealth", true);
    }

    public static boolean responseCapability(String packageName) {
        boolean result = sendCapability("com.samsung.shealth.RESPONSE_CAPABILITY", packageName, true);
        return result;
    }

    /**
     * The health_connectivity and wearable_message members are stored as serialized JSON strings,
     * not nested objects, so a reader must parse them a second time. Every shown caller passes
     * updateTimestamp as true; with false nothing is sent and false is returned. The result of
     * SessionManager.sendCapability is only logged, so true means the JSON was built and handed
     * over, not that delivery succeeded.
     */
    private static boolean sendCapability(String capaType, String packageName, boolean updateTimestamp) {
        JSONObject jObject = new JSONObject();

        String appName = "Gear Fit Plugin";

        try {
            jObject.put("capability_type", capaType);
            jObject.put("sender", "wearable_manager");
            jObject.put("receiver", packageName);
            jObject.put("package_name", "com.samsung.android.gearfit2plugin");
            jObject.put("application_type", 50003);
            jObject.put("application_name", appName);
            jObject.put("application_manufacturer", "Samsung Electronics");

            JSONObject jObjectMessageConnectivity = new JSONObject();
            jObjectMessageConnectivity.put("support", true);
            jObject.put("health_connectivity", jObjectMessageConnectivity.toString());

            JSONObject jObjectWearableMessage = new JSONObject();
            jObjectWearableMessage.put("message_support", true);
            jObjectWearableMessage.put("message_version", 5.03);
            jObjectWearableMessage.put("message_compression", true);
            jObjectWearableMessage.put("message_compression_format", "gzip");
            jObjectWearableMessage.put("message_size", 10000);

            jObject.put("wearable_message", jObjectWearableMessage.toString());

            // SessionManager.sendCapability is called inside the string concatenation, so the
            // capability is sent as part of building this log message.
            if (true == updateTimestamp) {
                WLOG.d(TAG, "sendCapability() result : " +
                        SessionManager.getInstance().sendCapability(
                        SessionManager.CapabilityPassType.APPLICATION_HEALTH,
                        "com.samsung.android.gearfit2plugin",
                        jObject.toString()) + ", Data : " + jObject.toString());
            } else {
                WLOG.e(TAG, "Invalid state.");
                return false;
            }
        } catch (JSONException e) {
            WLOG.logThrowable(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * The whole capability object is kept as one string under its package name, and a later save
     * for the same name replaces it.
     */
    private static void saveSharedPreference(String id, JSONObject capability) {
        WLOG.d(TAG, "Id : " + id + ", capability : " + capability.toString());
        SharedPreferencesHelper.getInstance().setMobileSamsungHealthCapability(id, capability.toString());
    }

    public static JSONObject getSharedPreference(String id) {
        String strCapa = SharedPreferencesHelper.getInstance().getMobileSamsungHealthCapability(id);

        // An empty stored string means no capability is recorded; an empty JSONObject is returned,
        // which checkAndSendCapability detects through length() == 0.
        if ("".equals(strCapa)) {
            WLOG.e(TAG, "capability is null, id : " + id);
            return new JSONObject();
        } else {
            WLOG.d(TAG, "id : " + id + ", capability : " + strCapa);
        }

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(strCapa);
        } catch (JSONException e) {
            WLOG.logThrowable(TAG, e);
            // Unparsable stored text also yields an empty object, so a corrupt entry looks the
            // same as a missing one to callers.
            jObject = new JSONObject();
        }

        return jObject;
    }

    /**
     * With nothing stored for the health app, this sends REQUEST_CAPABILITY and returns its
     * result; with any stored keys it sends nothing and returns true.
     */
    public static boolean checkAndSendCapability() {
        JSONObject value = getSharedPreference("com.sec.android.app.shealth");
        if (value.length() == 0) {
            WLOG.d(TAG, "Don't have samsung health capability");
            return requestCapability();
        } else {
            WLOG.d(TAG, "Already set");
            return true;
        }
    }

    /**
     * Looks up a nested object under jsonObjectPropertyKey in the stored capability for id and
     * reads the boolean key from it. getJSONObject throws when the property is missing or is not
     * an object; the catch below then leaves the result false. A missing inner key also gives
     * false.
     */
    public static boolean getBooleanDataFromJson(String id, String jsonObjectPropertyKey, String key) {
        boolean value = false;
        if (jsonObjectPropertyKey == null) {
            return false;
        }

        try {
            JSONObject jsonObjectProperty = getSharedPreference(id);
            JSONObject jObject = jsonObjectProperty.getJSONObject(jsonObjectPropertyKey);
            if (jObject == null) {
                WLOG.e(TAG, "jsonObjectPropertyKey is invalid : " + jsonObjectPropertyKey);
                return false;
            }

            if (jObject.has(key)) {
                value = jObject.getBoolean(key);
            }
        } catch (Exception e) {
            WLOG.logThrowable(TAG, e);
        }

        WLOG.d(TAG, "getDataFromJson() key : " + key + ", value : " + value);
        return value;
    }
}
