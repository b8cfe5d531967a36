package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONObject;

/**
 * Hears what the contact and emergency model providers have built for the watch, and sends their
 * messages.
 */
public interface SAContactB2DBModelChangeListener {
    /** The changes of one round, in one file; aContactsCount is the number of inserted contacts. */
    void onDataModelLoadComplete(JSONObject aJSONObjectToSend, int aContactsCount);

    /** One file of a change type too large for a single file. */
    void onMultipleFileChangeTypeLoadComplete(JSONObject aJSONObjectToSend, int aContactsCount);

    void onContactPhotoLoadComplete(JSONObject aJSONObjectToSend);

    void onContactEmergencyLoadComplete(JSONObject aJSONObjectToSend);

    /** Whether the emergency contacts changed since the watch last got them. */
    void onContactEmergencyDBChangeListner(boolean aIsDBChanged);

    void onSendMessage(String aMessage);

    void onSecureSendMessage(String aMessage);
}
