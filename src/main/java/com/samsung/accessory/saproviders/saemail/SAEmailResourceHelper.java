/*
 * Loads one account color table from resources into a process-wide singleton and maps account ids
 * onto its entries by wrapping around the table. The table is chosen once, from
 * SAEmailConfig.isNewEmail, when getInstance first builds the instance, so a later change to that
 * flag does not affect the cached one. getAccountColorCode returns the raw string from the table
 * and getAccountColorInt parses it into an ARGB int.
 */
package com.samsung.accessory.saproviders.saemail;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.samsung.accessory.saproviders.R;

public class SAEmailResourceHelper {

    private final TypedArray mAccountColors;
    private static SAEmailResourceHelper sInstance;

    public static int getId_account_colors() {
        if (SAEmailConfig.isNewEmail())
            return R.array.account_colors;
        else
            return R.array.account_colors;
    }

    public static int getId_account_colors_newemail() {
        if (SAEmailConfig.isNewEmail())
            return R.array.account_colors_newemail;
        else
            return R.array.account_colors_newemail;
    }

    private SAEmailResourceHelper(Context context) {
        Context appContext = context.getApplicationContext();
        final Resources res = appContext.getResources();

        if (SAEmailConfig.isNewEmail())
            mAccountColors = res.obtainTypedArray(getId_account_colors_newemail());
        else
            mAccountColors = res.obtainTypedArray(getId_account_colors());
    }

    public static synchronized SAEmailResourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SAEmailResourceHelper(context);
        }
        return sInstance;
    }

    /**
     * Ids are treated as 1-based: with an 8-entry table, id 1 maps to 0, id 8 to 7 and id 9 wraps
     * to 0. Java's % keeps the sign of the dividend, so an id of 0 or below gives a negative
     * index.
     */
    int getAccountColorIndex(long id) {
        return (int) ((id - 1) % mAccountColors.length());
    }

    public String getAccountColorCode(long id) {
        return mAccountColors.getString(getAccountColorIndex(id));
    }

    public int getAccountColorInt(long id) {
        // Color.parseColor throws IllegalArgumentException if the stored string is not a color
        // format it accepts.
        return Color.parseColor(getAccountColorCode(id));
    }

}
