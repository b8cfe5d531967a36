package com.samsung.accessory.saweather.ui.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting chosen from a list: a click drops the list down, and the chosen item goes to the
 * callback with its value. The summary shows the selected item.
 */
public class WGPDropDownPreference extends Preference {

    public interface Callback {
        /**
         * Returns true to have the preference select the item itself.
         */
        boolean onItemSelected(int pos, Object value);
    }

    private final List<String> mLabels = new ArrayList<>();
    private final List<Integer> mValues = new ArrayList<>();
    private int mSelectedPos = -1;
    private Callback mCallback;

    public WGPDropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(String label, int value) {
        mLabels.add(label);
        mValues.add(value);
    }

    public void clearItems() {
        mLabels.clear();
        mValues.clear();
        mSelectedPos = -1;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setSelectedPos(int pos) {
        mSelectedPos = pos;
        setSummary(mLabels.get(pos));
    }

    /**
     * Selects the item; notify passes it to the callback as a choice of the user would.
     */
    public void setSelectedItem(int pos, boolean notify) {
        setSelectedPos(pos);
        if (notify && mCallback != null) {
            mCallback.onItemSelected(pos, mValues.get(pos));
        }
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(mLabels.toArray(new String[0]), mSelectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mCallback == null || mCallback.onItemSelected(which, mValues.get(which))) {
                            setSelectedPos(which);
                        }
                    }
                })
                .show();
    }
}
