/*
 * Implements the SDK's entry points as static methods that keep their state in the PrefManager
 * singleton and hand the real work to DataManager or to Job objects queued through
 * Job.getScheduler().instantSchedule. Stored values such as the AID, push token (PID), push type,
 * terms agreement and the deregistration flag decide which work goes ahead. Sending basic data
 * always needs terms agreement and a non-empty PPMT ID, plus AID, token or first-init checks that
 * differ per method. The PPMT ID is derived once from the device ID and the AID, then cached in
 * preferences for later calls. While the deregistration flag is set, init and messageReceived skip
 * their normal work and may call DataManager.sendDereg instead.
 */
package com.samsung.android.sdk.ppmt.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.ppmt.PpmtData;
import com.samsung.android.sdk.ppmt.data.DataManager;
import com.samsung.android.sdk.ppmt.schedule.Job;
import com.samsung.android.sdk.ppmt.storage.DBHandler;
import com.samsung.android.sdk.ppmt.storage.PrefManager;

public class PpmtInterfaceImpl {
    private static final String TAG = PpmtInterfaceImpl.class.getSimpleName();

    /**
     * Saves the AID and country code first; setPushToken and setTncAgreement later read this AID
     * from preferences rather than taking it as a parameter.
     */
    public static void init(Context context, String aid, String combinedCode) {
        PrefManager pm = PrefManager.getInstance(context);
        pm.setAID(aid);
        pm.setCountryIso(combinedCode);

        boolean deregState = pm.getDeregState();
        boolean isTncAgree = pm.isTncAgreed();

        Slog.d(TAG, "initialize. tncAgree : " + isTncAgree + ", dereg : " + deregState);

        // When deregistered, nothing else in init runs, and the deregistration is resent only if
        // the earlier send has not been marked done.
        if (deregState) {
            if (!pm.getDeregSendDone()) {
                DataManager.sendDereg(context);
            }
        } else {
            // Request incomplete push message event data
            requestIncompletePushEvents(context);

            // On first run this call also derives and caches the PPMT ID; if no device ID can be
            // read it stays null and no basic data is sent.
            String ppmtId = getPpmtID(context, aid);
            if (!TextUtils.isEmpty(ppmtId)) {
                // Basic data and an immediate cumulative-data request go out only once terms are
                // agreed and setPushToken has stored both a token and a type.
                if (isTncAgree && !TextUtils.isEmpty(pm.getPID()) && !TextUtils.isEmpty(pm.getPType())) {
                    DataManager.saveNSendBasicData(context);
                    DataManager.requestSendImmCumulativeData(context);
                }
            }
        }
    }

    public static void setPushToken(Context context, int pushType, String pushToken) {
        Slog.d(TAG, "setPushToken. type:" + pushType);
        PrefManager pm = PrefManager.getInstance(context);

        String pt;
        // Only 1 selects SPP; 2 and any unknown number are stored as GCM.
        if (pushType == 1) {
            pt = Constants.PUSH_TYPE_SPP;
        } else {
            pt = Constants.PUSH_TYPE_GCM;
        }

        String prevPid = pm.getPID();
        String prevPtype = pm.getPType();

        // Check if current type and token are changed
        if (!(pt.equals(prevPtype) && pushToken.equals(prevPid))) {
            // Nothing is written or sent when both type and token match the stored ones; pushToken
            // must be non-null because equals is called on it.
            pm.setPID(pushToken);
            pm.setPType(pt);

            String ppmtId = getPpmtID(context, pm.getAID());
            if (!TextUtils.isEmpty(ppmtId)) {
                // An immediate send happens only while isFirstInit holds, and the AID check reads
                // the value that init stores.
                if (pm.isTncAgreed() && !TextUtils.isEmpty(pm.getAID()) && PrefManager.getInstance(context).isFirstInit())
                    DataManager.saveNSendImmBasicData(context);
            }
        }
    }

    public static String getPushToken(Context context) {
        PrefManager pm = PrefManager.getInstance(context);
        return pm.getPID();
    }

    public static int getPushType(Context context) {
        int ret = -1;

        PrefManager pm = PrefManager.getInstance(context);
        String pType = pm.getPType();

        // Reverses the mapping in setPushToken: 1 for SPP, 2 for GCM, and -1 when no type is
        // stored or the stored tag matches neither.
        if (!TextUtils.isEmpty(pType)) {
            if (Constants.PUSH_TYPE_SPP.equalsIgnoreCase(pType)) {
                ret = 1;
            } else if (Constants.PUSH_TYPE_GCM.equalsIgnoreCase(pType)) {
                ret = 2;
            }
        }
        return ret;
    }

    public static void setTncAgreement(Context context, boolean agreementFlag) {
        Slog.d(TAG, "setTncAgree - " + agreementFlag);
        PrefManager pm = PrefManager.getInstance(context);

        // Agreeing while deregistered first resets the deregistration retry count and alarm, then
        // clears the flag, so registration resumes from this point.
        if (agreementFlag && pm.getDeregState()) {
            DataManager.initRetryCountAndAlarm(context, Constants.EXTRA_ACTION_SEND_DEREGISTRATION_REQUEST);
            pm.setDeregState(false);
        }

        // Repeating the current value does nothing; only an actual change is stored and can
        // trigger a send.
        if (pm.isTncAgreed() != agreementFlag) {
            pm.setTncAgreed(agreementFlag);

            // send basic data immediately on first agreement
            if (!(TextUtils.isEmpty(pm.getAID()) || TextUtils.isEmpty(pm.getPType()) || TextUtils.isEmpty(pm.getPID()))) {
                String ppmtId = getPpmtID(context, pm.getAID());
                if (!TextUtils.isEmpty(ppmtId)) {
                    // Only a change to true while isFirstInit holds sends basic data immediately;
                    // withdrawing agreement just stores false.
                    if (agreementFlag && PrefManager.getInstance(context).isFirstInit())
                        DataManager.saveNSendImmBasicData(context);
                }
            }
        }
    }

    public static void setUserId(Context context, String userId) {
        // Null is stored as an empty string, so after this call the stored UID is not null.
        if (userId == null)
            userId = "";
        PrefManager.getInstance(context).setUID(userId);
    }

    public static void appStarted(Context context) {
        Slog.d(TAG, "app started");
        DataManager.saveNSendDAU(context);
    }

    public static void deregistration(Context context) {
        Slog.d(TAG, "deregister");
        PrefManager pm = PrefManager.getInstance(context);
        // A second call while already deregistered does nothing. When isFirstInit holds, data is
        // only deleted locally; otherwise the done flag is cleared so that init keeps resending
        // until it is marked done.
        if (!pm.getDeregState()) {
            pm.setDeregState(true);
            if (pm.isFirstInit()) {
                DataManager.deleteData(context);
            } else {
                pm.setDeregSendDone(false);
                DataManager.deleteDataNSendDereg(context);
            }
        }
    }

    public static boolean isTncAgreed(Context context) {
        return PrefManager.getInstance(context).isTncAgreed();
    }

    /**
     * Sends the choice as a bAgreement data value built with PpmtData, then records the current
     * time as the agreement time.
     */
    public static void setMarketingAgree(Context context, boolean agree) {
        // Send data
        new PpmtData.Builder().setData("bAgreement", String.valueOf(agree)).build().send(context);

        // Update timestamp
        PrefManager pm = PrefManager.getInstance(context);
        pm.setPushAgreementTime(System.currentTimeMillis());
    }

    public static boolean getMarketingAgree(Context context) {
        // Opens a handle per call and closes it before returning; if opening fails, the answer
        // falls back to false.
        DBHandler dbHandler = DBHandler.open(context);

        boolean ret = false;
        if (dbHandler == null) {
            Slog.e(TAG, "getMarketingAgree db handler null.");
        } else {
            ret = dbHandler.getMarketingAgree();
            dbHandler.close();
        }

        return ret;
    }

    public static void messageReceived(Context context, Intent pushData, int type) {

        String appData;
        String pushType;

        // Type 1 reads SPP data from the appData extra; any other type is treated as GCM and reads
        // the ppmt extra.
        if (type == 1) {
            appData = pushData.getStringExtra(Constants.EXTRA_KEY_PUSH_APPDATA);
            pushType = Constants.PUSH_TYPE_SPP;
        } else {
            appData = pushData.getStringExtra(Constants.EXTRA_PUSH_MESSAGE_PPMT);
            pushType = Constants.PUSH_TYPE_GCM;
        }

        PrefManager pm = PrefManager.getInstance(context);
        // Push data is queued as a job only while registered; in the deregistered state the
        // payload is dropped and the deregistration is sent again.
        if (!pm.getDeregState()) {
            Slog.d(TAG, "messageReceived. type:" + type);
            Job job = new Job.Builder().setEvent(Job.CommonEvent.HANDLE_PUSH_DATA).
                    putExtra(Constants.EXTRA_KEY_PUSH_TYPE, pushType).
                    putExtra(Constants.EXTRA_KEY_APPDATA, appData).
                    build();
            Job.getScheduler().instantSchedule(context, job);
        } else {
            Slog.d(TAG, "messageReceived on dereg state.");
            DataManager.sendDereg(context);
        }
    }

    public static void appUpdated(Context context) {
        Job job = new Job.Builder().setEvent(Job.CommonEvent.HANDLE_APP_UPDATE_EVENT).build();
        Job.getScheduler().instantSchedule(context, job);
    }

    private static void requestIncompletePushEvents(Context context) {
        // The boot-completed extra is false because this request comes from init.
        Job job = new Job.Builder().setEvent(Job.CommonEvent.HANDLE_INCOMPLETE_PUSH_EVENTS)
                .putExtra(Constants.EXTRA_KEY_BOOTCOMPLETED, false).build();
        Job.getScheduler().instantSchedule(context, job);
    }

    public static void feedback(Context context, String mid, String event) {
        Slog.d(TAG, "[" + mid + "] custom feedback added. " + event);

        Job job = new Job.Builder().setEvent(Job.CommonEvent.CUSTOM_FEEDBACK).
                putExtra(Constants.EXTRA_KEY_MID, mid).
                putExtra(Constants.EXTRA_KEY_EVENT_STRING, event).build();
        Job.getScheduler().instantSchedule(context, job);
    }

    /**
     * Counts bytes rather than characters, and pId must be non-null.
     */
    public static boolean isValidPIDBoundary(String pId) {
        // check if PID is bigger than 200.
        return pId.getBytes().length <= Constants.PID_MAX_LENGTH;
    }

    /**
     * Returns the cached ID when there is one. Otherwise it derives a new ID and caches it only if
     * non-empty, so a failed attempt returns null and is retried on the next call.
     */
    private static String getPpmtID(Context context, String aid) {
        String ppmtID = PrefManager.getInstance(context).getPpmtID();

        if (TextUtils.isEmpty(ppmtID)) {
            String did = DeviceInfo.getDeviceID(context);
            ppmtID = genPpmtID(did, context, aid);

            if (TextUtils.isEmpty(ppmtID)) {
                ppmtID = null;
            } else {
                PrefManager.getInstance(context).setPpmtID(ppmtID);
            }
        }

        return ppmtID;
    }

    private static String genPpmtID(String did, Context context, String aid) {
        String ppmtId = null;

        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(aid)) {
            StringBuffer sb = new StringBuffer();
            // The mixing key is the AID repeated four times; an AID of 10 characters gives a key
            // of 40.
            sb.append(aid).append(aid).append(aid).append(aid);
            String strMixKey = sb.toString();

            String msisdn = SecurityUtil.encodeWithKey(did, strMixKey);
            // The prefix is the device-ID type letter that getDeviceID stored just before this
            // call, marking whether the ID came from an IMEI, a serial number or a MAC address.
            // Without a stored type, no ID is produced.
            String idType = PrefManager.getInstance(context).getDeviceIDType();

            if (!TextUtils.isEmpty(idType)) {
                ppmtId = idType + msisdn;
            }
        }

        return ppmtId;
    }
}
