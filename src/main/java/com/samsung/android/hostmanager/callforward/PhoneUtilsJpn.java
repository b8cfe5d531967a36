/*
 * Recognizes call-forwarding replies to USSD requests and maps a small fixed set of them to status
 * text. parseUSSD returns null for null input and otherwise delegates to displayUSSDInfo.
 * displayUSSDInfo passes a reply on only if the whole string matches the USSD pattern, ends in
 * '#', and starts with "120". resultCallForwardingResponse then compares the reply with exact
 * strings. Every other input yields null.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtilsJpn {
    private static final String LOG_TAG = "HM_PhoneUtilsJpn";

    /**
     * The pattern requires two or three digits, then up to eight '*'-prefixed fields that contain
     * no '*' or '#', then a closing '#'. For example, "120*1*7*1#" matches with the digit group
     * "120" and the fields "1", "7" and "1".
     */
    static Pattern sPatternResponseUSSD = Pattern.compile("((\\d{2,3})(\\*([^*#]*)(\\*([^*#]*)" +
            "(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*)(\\*([^*#]*))?)?)?)?)?)?)?)?#)");

    private static final String CF_USSD_CODE = "120";

    private PhoneUtilsJpn() {
    }

    public static CharSequence parseUSSD(Context context, String receivedUssd) {

        Log.d(LOG_TAG, "MMI code information - receivedUssd : " + receivedUssd);

        if (receivedUssd == null) {
            return null;
        }
        CharSequence resultMessage = null;

        resultMessage = displayUSSDInfo(receivedUssd, context);
        if (resultMessage != null) {
            return resultMessage;
        }
        Log.d(LOG_TAG, "MMI result message: " + resultMessage);

        return resultMessage;
    }

    public static CharSequence displayUSSDInfo(CharSequence ussdMessage, Context context) {
        CharSequence result = null;

        // Check for coded character sequences in plain text USSD messages
        Matcher ussdMatcher = sPatternResponseUSSD.matcher(ussdMessage);

        if (ussdMatcher.matches()) {
            if (ussdMessage.toString().endsWith("#")) {
                // A full match is at least three characters long (two digits plus '#'), so taking
                // the first three characters cannot go out of range.
                if (ussdMessage.subSequence(0, 3).equals(CF_USSD_CODE)) {
                    result = resultCallForwardingResponse(ussdMessage, context);
                }
            }
        }
        return result;
    }

    private static CharSequence resultCallForwardingResponse(CharSequence ussdMessage, Context context) {
        CharSequence resultMessage = null;
        // Only these six exact strings give a result. Forms 7/1 and 7/3 mean activation, and 6/0,
        // 6/2, 4/0 and 4/2 mean deactivation. Any other "120" reply returns null.
        if (ussdMessage.equals("120*1*7*1#") || ussdMessage.equals("120*1*7*3#")) {
            resultMessage = "activate success";
        } else if (ussdMessage.equals("120*1*6*0#") || ussdMessage.equals("120*1*6*2#") ||
                ussdMessage.equals("120*1*4*0#") || ussdMessage.equals("120*1*4*2#")) {
            resultMessage = "deactivate success";
        }
        return resultMessage;
    }
}
