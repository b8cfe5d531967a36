package com.samsung.android.gearfit2plugin.activity.setting.textinput;

/**
 * One row of the template delete lists: the template text, its preset index (-1 for a typed one)
 * and whether the row is ticked for deletion.
 */
public class CallRejectSetup {
    private final String mName;
    private final int mCheckedValue;
    private boolean mChecked;

    public CallRejectSetup(String name, int checkedValue) {
        mName = name;
        mCheckedValue = checkedValue;
    }

    public String getName() {
        return mName;
    }

    public int getCheckedValue() {
        return mCheckedValue;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void toggleChecked() {
        mChecked = !mChecked;
    }
}
