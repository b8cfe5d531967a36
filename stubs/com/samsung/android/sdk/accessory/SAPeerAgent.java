// Stand-in for the accessory SDK's SAPeerAgent (see README, "Stand-ins"): the watch side of one service
// profile on one present watch. Watch makes one per profile.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
    final Watch mWatch;
    final SAAgentV2.Profile mProfile;

    SAPeerAgent(Watch watch, SAAgentV2.Profile profile) {
        mWatch = watch;
        mProfile = profile;
    }

    public SAPeerAccessory getAccessory() {
        return mWatch;
    }

    public long getAccessoryId() {
        return mWatch.getAccessoryId();
    }

    public String getPeerId() {
        return mWatch.getAccessoryId() + mProfile.id;
    }

    public String getAppName() {
        return mProfile.name;
    }

    public String getProfileVersion() {
        return mProfile.version;
    }
}
