/*
 * Keeps process-wide static settings and two parallel sets of email provider content URIs, one
 * built on a legacy authority and one on a newer authority. The device check runs once when the
 * class loads. The transport type, wear flag and email app type are plain static fields that
 * setters overwrite at any time. Each URI getter picks its set through isNewEmail(), so
 * setEmailAppType must run before the lookups to point them at the right provider. Until then, the
 * ONE_APK default selects the newer set. getSystemProperties reads a system property by reflection
 * and returns an empty string when the lookup cannot be set up.
 */
package com.samsung.accessory.saproviders.saemail;

import android.net.Uri;
import android.os.Build;

import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SAEmailConfig {
    public static final String TAG = "SAEmailConfig";

    public static final String EMAIL_PERMISSION = "com.android.email.permission.ACCESS_PROVIDER";
    public static final String NEW_EMAIL_PERMISSION = "com.samsung.android.email.permission.ACCESS_PROVIDER";

    /**
     * This is computed once during class initialisation and is not recomputed, even if the device
     * values are read differently later.
     */
    public static boolean isSamsungDevice = isSamsungDevice();

    /**
     * setTransportType stores any int without checking it against these values, and the log in
     * getTransportType also lists a value 2.
     */
    public static final int TRANSPORT_TYPE_BT = 0;
    public static final int TRANSPORT_TYPE_SCS = 1;

    public static boolean isOrbis = true;
    /**
     * Starts true and is changed only through setWearOn in this class.
     */
    public static boolean isWearOn = true;

    private static int sTranportType = TRANSPORT_TYPE_BT;

    /**
     * Only EMAIL_APP_TYPE_LEGACY sends the URI getters to the legacy authority; both other codes
     * select the newer one.
     */
    public static final int EMAIL_APP_TYPE_LEGACY = 1;
    public static final int EMAIL_APP_TYPE_FIVE_APK = 2;
    public static final int EMAIL_APP_TYPE_ONE_APK = 3;

    /**
     * Because the default is ONE_APK, isNewEmail() and isOneApkEmail() both return true before any
     * call to setEmailAppType.
     */
    private static int sEmailAppType = EMAIL_APP_TYPE_ONE_APK;


    /**
     * The Uri fields below are built from this string at class initialisation, so assigning a new
     * authority later leaves them unchanged.
     */
    public static String EMAIL_AUTHORITY = "com.android.email.provider";
    public static Uri EMAIL_CONTENT_URI = Uri.parse("content://" + EMAIL_AUTHORITY);
    public static Uri EMAIL_ACCOUNT_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/account");
    public static Uri EMAIL_HOSTAUTH_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/hostauth");
    public static Uri EMAIL_POLICY_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/policies");
    public static Uri EMAIL_MESSAGE_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/message");
    public static Uri EMAIL_ATTACHMENT_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/attachment");
    public static Uri EMAIL_BODY_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/body");
    public static Uri EMAIL_VIP_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/viplist");
    public static Uri EMAIL_MAILBOX_CONTENT_URI = Uri.parse(EMAIL_CONTENT_URI + "/mailbox");


    public static String NEW_EMAIL_AUTHORITY = "com.samsung.android.email.provider";
    public static Uri NEW_EMAIL_CONTENT_URI = Uri.parse("content://" + NEW_EMAIL_AUTHORITY);
    public static Uri NEW_EMAIL_ACCOUNT_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/account");
    public static Uri NEW_EMAIL_HOSTAUTH_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/hostauth");
    public static Uri NEW_EMAIL_POLICY_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/policies");
    public static Uri NEW_EMAIL_MESSAGE_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/message");
    public static Uri NEW_EMAIL_ATTACHMENT_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/attachment");
    public static Uri NEW_EMAIL_BODY_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/body");
    public static Uri NEW_EMAIL_VIP_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/viplist");
    public static Uri NEW_EMAIL_MAILBOX_CONTENT_URI = Uri.parse(NEW_EMAIL_CONTENT_URI + "/mailbox");

    /**
     * Returns true only when the manufacturer matches ignoring case and the model is not one of
     * the excluded models. For example, model "GT-I9505G" gives false whatever the manufacturer.
     */
    private static boolean isSamsungDevice() {
        if (isSamsungGEDModel())
            return false;
        else if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isSamsungGEDModel() {

        String strModel = Build.MODEL;
        if (strModel != null) {
            // contains() matches substrings, so a model string that has either code inside it also
            // counts as excluded.
            if (strModel.contains("SM-G900FG") || strModel.contains("GT-I9505G")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the static get(String) method of android.os.SystemProperties by reflection and
     * calls it. A missing class or method returns "" at once. A failed invoke is logged, strProps
     * stays "", and execution falls through to the final log.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static String getSystemProperties(String name) {
        String strProps = "";
        Class SystemProperties = null;
        Class[] paramTypes = new Class[1];
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            SAEmailNotiLogs.LogD(TAG,"getSystemProperties()-Class.forName : ClassNotFoundException");
            return "";
        }
        Method getMethod = null;
        paramTypes[0] = String.class;
        try {
            getMethod = SystemProperties.getMethod("get", paramTypes);
        } catch (NoSuchMethodException e1) {
            SAEmailNotiLogs.LogD(TAG,"getSystemProperties()-Class.getMethod : NoSuchMethodException");
            return "";
        }
        Object[] params = new Object[1];
        params[0] = name;
        try {
            // The target method is static, so the receiver passed to invoke is null.
            strProps = (String) getMethod.invoke(null, params);
        } catch (IllegalAccessException e1) {
            SAEmailNotiLogs.LogD(TAG,"getSystemProperties()-Method.invoke : IllegalAccessException");
        } catch (IllegalArgumentException e1) {
            SAEmailNotiLogs.LogD(TAG,"getSystemProperties()-Method.invoke : IllegalArgumentException");
        } catch (InvocationTargetException e1) {
            SAEmailNotiLogs.LogD(TAG,"getSystemProperties()-Method.invoke : InvocationTargetException");
        }
        SAEmailNotiLogs.LogD(TAG,"getSystemProperties() : Complete = " + strProps.toString());
        return strProps;
    }

    public static void setTransportType(int type) {
        sTranportType = type;
    }

    public static int getTransportType() {
        SAEmailNotiLogs.LogD(TAG,"connected with " + sTranportType + " ( 0 : BT , 1 : SCS , 2 : WIFI)");
        return sTranportType;
    }

    /**
     * Both 0 and 1 set the flag true, while any other value, such as 2 or -1, sets it false.
     */
    public static void setWearOn(int wearon) {
        if (wearon == 0 || wearon == 1)
            isWearOn = true;
        else
            isWearOn = false;
    }

    public static void setEmailAppType(int type) {
        sEmailAppType = type;
    }

    /**
     * Any value other than LEGACY counts as new, including FIVE_APK and any unknown int.
     */
    public static boolean isNewEmail() {
        return (sEmailAppType != EMAIL_APP_TYPE_LEGACY);
    }

    /**
     * FIVE_APK counts as new in isNewEmail() but gives false here.
     */
    public static boolean isOneApkEmail() {
        return (sEmailAppType == EMAIL_APP_TYPE_ONE_APK);
    }

    /**
     * Each URI getter in this class returns the new-authority URI when isNewEmail() holds and
     * otherwise the legacy one. The result depends on the app type set at the time of the call.
     */
    public static Uri getAccountUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_ACCOUNT_CONTENT_URI;
        } else {
            return EMAIL_ACCOUNT_CONTENT_URI;
        }
    }

    public static Uri getMessageUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_MESSAGE_CONTENT_URI;
        } else {
            return EMAIL_MESSAGE_CONTENT_URI;
        }
    }

    public static Uri getBodyUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_BODY_CONTENT_URI;
        } else {
            return EMAIL_BODY_CONTENT_URI;
        }
    }

    public static Uri getAttachmentUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_ATTACHMENT_CONTENT_URI;
        } else {
            return EMAIL_ATTACHMENT_CONTENT_URI;
        }
    }

    public static Uri getHostauthUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_HOSTAUTH_CONTENT_URI;
        } else {
            return EMAIL_HOSTAUTH_CONTENT_URI;
        }
    }

    public static Uri getPolicyUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_POLICY_CONTENT_URI;
        } else {
            return EMAIL_POLICY_CONTENT_URI;
        }
    }

    public static Uri getVipListUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_VIP_CONTENT_URI;
        } else {
            return EMAIL_VIP_CONTENT_URI;
        }
    }

    public static Uri getMailboxUri() {
        if (isNewEmail()) {
            return NEW_EMAIL_MAILBOX_CONTENT_URI;
        } else {
            return EMAIL_MAILBOX_CONTENT_URI;
        }
    }

}
