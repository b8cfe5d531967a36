// Stand-in for a response of the Google messaging app's external API (no registry serves it): the user's consent to
// texting from other devices.
package com.google.android.apps.messaging.externalapi.proto;

public class CmcUserConsentSettingResponse {
    private boolean allowTextOnGalaxyDevices;

    public boolean getAllowTextOnGalaxyDevices() {
        return allowTextOnGalaxyDevices;
    }
}
