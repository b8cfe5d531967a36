package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

/**
 * The quick-reply template table for the watch's sync message; its rows have the same columns
 * and records as the call-reject table.
 */
public class SATextTemplateJSonTableModel extends SACallRejectJSonTableModel {
    public SATextTemplateJSonTableModel(Cursor cursor) {
        super(cursor);
    }
}
