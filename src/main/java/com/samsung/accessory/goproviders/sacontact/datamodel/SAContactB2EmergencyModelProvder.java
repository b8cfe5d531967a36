package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.accessory.contactsdk.EmergencySyncManager;
import com.samsung.accessory.contactsdk.constants.EmergencyContacts;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the emergency contacts for the watch, on its own handler thread: the whole list when the
 * watch asks for it, and, on a change of the phone's list, whether it differs from the list last
 * handed out.
 */
public class SAContactB2EmergencyModelProvder {
    private static final String TAG = "SAEmergencyModelProvider";
    private final EmergencySyncManager mSyncManager;
    private final SAContactB2DBModelChangeListener mListener;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private boolean mIsValidConnection = false;
    /** The list last handed to the listener. */
    private String mLastList;

    public SAContactB2EmergencyModelProvder(Context context, boolean isHostSamsung, SAContactB2DBModelChangeListener listener) {
        mSyncManager = new EmergencySyncManager(context);
        mListener = listener;
    }

    public void setValidConnection(boolean validConnection) {
        mIsValidConnection = validConnection;
    }

    public void initEmergencyContactModelProvider(boolean isValidConnection) {
        if (isValidConnection) {
            post(new Runnable() {
                @Override
                public void run() {
                    JSONObject list = getEmergencyList();
                    mLastList = String.valueOf(list);
                    mListener.onContactEmergencyLoadComplete(list);
                }
            });
        }
    }

    public void emergencyDataOnChange() {
        if (!mIsValidConnection) {
            SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onContactEmergencyDBChangeListner(!String.valueOf(getEmergencyList()).equals(mLastList));
            }
        });
    }

    private JSONObject getEmergencyList() {
        ArrayList<EmergencyContacts> contacts = mSyncManager.getAllEmergencyData();
        try {
            JSONArray array = new JSONArray();
            for (EmergencyContacts contact : contacts) {
                array.put(new JSONObject().put(SAContactB2JSONDBMapping.RAW_CONTACT_ID, contact.getId())
                        .put(SAContactB2JSONDBMapping.DISPLAY_NAME, contact.getName())
                        .put(SAContactB2JSONDBMapping.PHONE_NUMBER, contact.getNumber())
                        .put("default_emergency", contact.getDefaultEmergency()));
            }
            return new JSONObject().put(SAContactB2Constants.NUMBER_OF_EMERGENCY_CONTACTS, contacts.size())
                    .put(SAContactB2Constants.EMERGENCY_CONTACTS_LIST, array);
        } catch (JSONException e) {
            SAContactB1SecLog.e(TAG, e.toString());
            return null;
        }
    }

    private synchronized void post(Runnable task) {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("handler_thread_for_Emergency_db_model");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        mHandler.post(task);
    }

    public synchronized void stopHandler() {
        if (mHandlerThread != null) {
            mHandlerThread.getLooper().quit();
            mHandlerThread = null;
            mHandler = null;
        }
    }
}
