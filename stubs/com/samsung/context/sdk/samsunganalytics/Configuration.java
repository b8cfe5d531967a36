// Stand-in for the vendor analytics SDK's configuration (the SDK is no registry's package). It keeps what the app
// sets, for SamsungAnalytics; the SDK's servers are not reached.
package com.samsung.context.sdk.samsunganalytics;

public class Configuration {
    private String trackingId;
    private String version;
    private boolean autoDeviceId;

    public Configuration setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        this.version = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        this.autoDeviceId = true;
        return this;
    }

    @Override
    public String toString() {
        return "trackingId=" + trackingId + ", version=" + version + ", autoDeviceId=" + autoDeviceId;
    }
}
