package com.samsung.accessory.goproviders.sanotificationservice.define;

import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of a phone notification as the watch gets it. The pending intent and the remote inputs
 * stay on the phone; the JSON carries the id, the title, the icon's URI and the inputs' description.
 */
public class NotificationAction {
    private static final String ACTION_ID = "action_id";
    private static final String ACTION_TITLE = "title";
    private static final String ACTION_ICON_URI = "icon_uri";
    private static final String ACTION_REMOTEINPUTS = "remote_inputs";

    private int mId = -1;
    private String mTitle = "";
    private PendingIntent mPendingIntent;
    private RemoteInput[] mRemoteInputs;
    private byte[] mThumbNail;
    private String mThumbNailURI;

    public NotificationAction() {
    }

    public NotificationAction(NotificationCompat.Action action) {
        mRemoteInputs = action.getRemoteInputs();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

    public RemoteInput[] getRemoteInputs() {
        return mRemoteInputs;
    }

    public byte[] getThumbNail() {
        return mThumbNail;
    }

    public void setThumbNail(byte[] thumbNail) {
        mThumbNail = thumbNail;
    }

    public void setThumbNailURI(String uri) {
        mThumbNailURI = uri;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ACTION_ID, mId);
        json.put(ACTION_TITLE, mTitle);
        if (mThumbNailURI != null) {
            json.put(ACTION_ICON_URI, mThumbNailURI);
        }
        if (mRemoteInputs != null) {
            json.put(ACTION_REMOTEINPUTS, NotiUtil.buildRemoteInputArray(mRemoteInputs));
        }
        return json;
    }

    public void fromJson(JSONObject json) {
        mId = json.optInt(ACTION_ID, -1);
        mTitle = json.optString(ACTION_TITLE, "");
        mThumbNailURI = json.optString(ACTION_ICON_URI, null);
    }
}
