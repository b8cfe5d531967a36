package com.samsung.exercise.wearable;

/**
 * What a LocationMonitor tells its client, on the thread that made the monitor.
 */
public interface LocationMonitorCallback {
    void onMonitoringStarted();

    void onMonitoringResumed();

    /** Monitoring stopped because its GPS went off or its source ended. */
    void onMonitoringUnavailable();

    void onDataChanged(LocationMonitorResult result);

    /** One of the LocationMonitor.GPS_STATUS_* values. */
    void onGpsStatusChanged(int gpsStatus);

    /** The scale factors that correct the step-based distances. */
    void onSFDataChanged(float[] scaleFactors);
}
