// Stand-in for a response of the Google messaging app's external API (no registry serves it): the SMS/MMS settings.
package com.google.android.apps.messaging.externalapi.proto;

public class XmsConfigsResponse {
    private final MmsConfigValues mmsConfigValues = new MmsConfigValues();

    public MmsConfigValues getMmsConfigValues() {
        return mmsConfigValues;
    }

    public static class MmsConfigValues {
        private boolean mmsAutoDownloadEnabled;

        public boolean getMmsAutoDownloadEnabled() {
            return mmsAutoDownloadEnabled;
        }
    }
}
