package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/** Who a message address is, as the phone's contacts know it. */
public class SAContact {

    /** The contact's name for the address; the address itself when no contact has it or contacts may not be read. */
    public static String getContactName(Context context, String address) {
        if (TextUtils.isEmpty(address) || !SAMessagePermissionCheck.hasContactPermissionCheck()) {
            return address;
        }
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {PhoneLookup.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no contacts provider: the address stands for the sender
        }
        return address;
    }

    /** Whether two addresses are the same phone number (or the same text). */
    public static boolean compare(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return TextUtils.equals(a, b);
        }
        return a.equals(b) || PhoneNumberUtils.compare(a, b);
    }
}
