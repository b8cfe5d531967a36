/*
 * Holds one switch button setting: its id, its item strings and a "yes"/"no" state.
 * ChangeSwitchCheckedStatus flips the state and returns the other of the first two items.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

public class SettingsItemSwitchBtn {
    String ID = null;
    String[] Item = new String[]{};
    String SwitchChecked = null;

    public String getId() {
        return ID;
    }

    public void setId(String sw_str) {
        ID = sw_str;
    }

    public String[] getItem() {
        return Item;
    }

    public void setItem(String[] arrayStr) {
        // Keeps a copy of the array, not the caller's own array.
        Item = arrayStr.clone();
    }

    public String getSwitchChecked() {
        return SwitchChecked;
    }

    public void setSwitchChecked(String sw_str) {
        SwitchChecked = sw_str;
    }

    /**
     * For items {"on","off"}, idStr "on" returns "off", and anything else returns "on"; the state
     * toggles in both cases. An empty first item returns null with no toggle. It expects two items
     * and a non-null state.
     */
    public String ChangeSwitchCheckedStatus(String idStr) {
        if (Item[0].isEmpty()) {
            return null;
        }

        if (Item[0].equals(idStr)) {
            if (getSwitchChecked().equals("yes")) {
                setSwitchChecked("no");
            } else {
                setSwitchChecked("yes");
            }
            return Item[1];
        } else {
            if (getSwitchChecked().equals("yes")) {
                setSwitchChecked("no");
            } else {
                setSwitchChecked("yes");
            }
            return Item[0];
        }
    }
}
