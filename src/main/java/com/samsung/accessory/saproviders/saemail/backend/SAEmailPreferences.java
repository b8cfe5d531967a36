/*
 * Persists provider settings in one private SharedPreferences file through a process-wide
 * singleton: the signature text, a per-account notification switch, a first-sync flag and a
 * growing record of deleted account ids. Writes use apply(), so they reach disk asynchronously
 * while reads from the same SharedPreferences see the new value at once.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.samsung.accessory.saproviders.R;

public class SAEmailPreferences {

    private static final String PREFERENCES_FILE = "SAEmailNotiProvider";
    private static final String MAIL_SIGNATURE = "SIGNATURE";
    private static final String DELETED_ACCOUNT = "DELETED_ACCOUNT";
    private static final String FIRST_SYNC = "firstSync";
    private static SAEmailPreferences sPreferences;
    final SharedPreferences mSharedPreferences;
    private Context mContext;

    /**
     * The first caller's context is kept for resource lookups for the life of the process.
     */
    private SAEmailPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        mContext = context;

    }

    public static synchronized SAEmailPreferences getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new SAEmailPreferences(context);
        }
        return sPreferences;
    }

    public void setDeletedAccountPref(int accountId) {
        Editor editor = mSharedPreferences.edit();
        // Appends the id and a semicolon to the stored string, e.g. deleting accounts 3 then 7
        // yields "3;7;". A repeated id is appended again.
        editor.putString(DELETED_ACCOUNT, mSharedPreferences.getString(DELETED_ACCOUNT, "") + accountId + ";");
        editor.apply();
    }

    public void setSignturePref(String signature) {
        Editor editor = mSharedPreferences.edit();
        editor.putString(MAIL_SIGNATURE, signature);
        editor.apply();
    }

    public String getSignturePref() {
        // When no signature has been saved, the R.string.default_sign text is returned, looked up
        // afresh at each call.
        return mSharedPreferences.getString(MAIL_SIGNATURE, String.valueOf(mContext.getResources().getText(R.string.default_sign)));
    }

    
    public void setNotificationPref(int accountId, boolean value) {
        Editor editor = mSharedPreferences.edit();
        // Keys are built as "account:" plus the id, so account 5 is stored under "account:5"; an
        // account never set reads as false.
        editor.putBoolean("account:" + accountId, value);
        editor.apply();
    }

    public boolean getNotificationPref(int accountId) {
        return mSharedPreferences.getBoolean("account:" + accountId, false);
    }
  
    

    public void setIsFirstSync(Boolean value) {
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(FIRST_SYNC, value);
        editor.apply();
    }

    public boolean getIsFirstSync() {
        // Defaults to true, so the first sync is reported as pending until setIsFirstSync writes a
        // value.
        return mSharedPreferences.getBoolean(FIRST_SYNC, true);
    }
}
