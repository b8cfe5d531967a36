package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads the rights-management (IRM) licence flag that the email app keeps for each mail in the
 * IRMLicenseFlag column of its message table.
 */
public class IRMEnforcer {

    private final Context mContext;

    private IRMEnforcer(Context context) {
        mContext = context;
    }

    public static IRMEnforcer getInstance(Context context) {
        return new IRMEnforcer(context);
    }

    /**
     * The mail's flag, or -1 when the email app has no such mail.
     */
    public int getIRMLicenseFlag(long messageId) {
        try (Cursor cursor = mContext.getContentResolver().query(SAEmailConfig.getMessageUri(),
                new String[] { "IRMLicenseFlag" }, "_id=?", new String[] { String.valueOf(messageId) }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return -1;
    }
}
