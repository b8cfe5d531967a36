package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The earlier step goals.
 */
public class SettingGoalProfiles {
    private ArrayList<SettingGoalProfile> mGoalProfile;

    public ArrayList<SettingGoalProfile> getGoalProfile() {
        return mGoalProfile;
    }
}
