/*
 * Holds a fixed copy of one NotificationCompat.Action under an id chosen by the caller: its icon,
 * its title as a String, its intent and its remote inputs. On demand it builds a
 * WearableActionExecutor from the intent and the inputs.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

final class WearableAction {

    private final int mId;
    private final int mIcon;
    private final String mTitle;

    private final PendingIntent mActionIntent;
    private final RemoteInput[] mRemoteInputs;

    public WearableAction(int id, NotificationCompat.Action action) {
        this.mId = id;
        this.mIcon = action.icon;
        // The title is stored as a plain String, which drops any styling; a null title stays null.
        this.mTitle = action.title == null ? null : action.title.toString();
        this.mActionIntent = action.actionIntent;
        this.mRemoteInputs = action.getRemoteInputs();
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public RemoteInput[] getRemoteInputs() {
        return mRemoteInputs;
    }

    public boolean hasRemoteInputs() {
        return this.mRemoteInputs != null;
    }

    /**
     * Each call returns a new executor sharing the same intent and input array.
     */
    public WearableActionExecutor getExecutor() {
        return new WearableActionExecutor(mActionIntent, mRemoteInputs);
    }
}
