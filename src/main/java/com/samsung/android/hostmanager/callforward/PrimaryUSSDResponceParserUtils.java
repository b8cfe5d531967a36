/*
 * Decides whether a USSD reply text confirms that the handset was set as primary for a given
 * carrier. parseUSSD returns null for null input and otherwise passes the reply through
 * displayUSSDInfo to resultCallForwardingResponse. resultCallForwardingResponse looks up the
 * carrier's accepted replies in a fixed map and returns "activate success" on an exact match, or
 * null otherwise. Callers can use isExistKey to learn whether a carrier has entries before sending
 * a request.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PrimaryUSSDResponceParserUtils {
    private static final String LOG_TAG = "HM_PrimaryUSSDResponceParserUtils";

    /**
     * Keys are exact, case-sensitive carrier names, and each value lists every full reply text
     * that counts as success. StarHub and M1 share the same text, and Maxis accepts two different
     * texts.
     */
    private static final Map<String, String[]> USSD_RESPONCE_MAP = new HashMap<String, String[]>() {{
        put("SingTel", new String[]{"YOU HAVE SELECTED THIS AS YOUR PREFERRED SIM CARD TO RECEIVE SMS/MMS/CALLS."});
        put("StarHub", new String[]{"SET AS PHONE:1"});
        put("M1", new String[]{"SET AS PHONE:1"});
        put("Maxis", new String[]{"Handset activated successfully.", "Handset is already active."});
    }};

    private PrimaryUSSDResponceParserUtils() {
    }

    /**
     * The lookup is an exact, case-sensitive key match. Any name not in the map, including null,
     * gives false.
     */
    public static boolean isExistKey(String carrierName){
        return USSD_RESPONCE_MAP.containsKey(carrierName);
    }

    public static CharSequence parseUSSD(Context context, String receivedUssd, String carrierName) {

        Log.d(LOG_TAG, "MMI code information - receivedUssd : [" + receivedUssd + "], carrier [" + carrierName + "]");

        if (receivedUssd == null) {
            return null;
        }
        CharSequence resultMessage = null;

        resultMessage = displayUSSDInfo(receivedUssd, context, carrierName);
        if (resultMessage != null) {
            return resultMessage;
        }
        Log.d(LOG_TAG, "MMI result message: " + resultMessage);

        return resultMessage;
    }

    public static CharSequence displayUSSDInfo(CharSequence ussdMessage, Context context, String carrierName) {
        Log.d(LOG_TAG, "displayUSSDInfo starts");
        CharSequence result = resultCallForwardingResponse(ussdMessage, context, carrierName);

        Log.d(LOG_TAG, "displayUSSDInfo ends [" + result + "]");
        return result;
    }

    private static CharSequence resultCallForwardingResponse(CharSequence ussdMessage, Context context, String carrierName) {
        Log.d(LOG_TAG, "resultCallForwardingResponse starts");
        CharSequence displayMassage = null;

        // An unknown or null carrier yields a null array, so the method logs and returns null
        // without looking at the reply.
        String[] possibleResponces = USSD_RESPONCE_MAP.get(carrierName);

        if (possibleResponces != null) {
            for (String possibleResponce : possibleResponces) {
                // The whole reply must equal a listed text character for character. For Maxis,
                // "Handset is already active." also counts as activation. The first match ends the
                // search.
                if (ussdMessage.equals(possibleResponce)) {
                    displayMassage = "activate success";
                    break;
                }
            }
        } else {
            Log.d(LOG_TAG, "possibleResponces not exist");
        }

        Log.d(LOG_TAG, "resultCallForwardingResponse ends [" + displayMassage + "]");

        return displayMassage;
    }
}
