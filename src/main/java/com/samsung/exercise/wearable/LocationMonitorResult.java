package com.samsung.exercise.wearable;

/**
 * The exercise so far, as of one moment: distances in metres, times in milliseconds, speeds in metres per
 * second, paces in seconds per kilometre, altitudes in metres. A latitude of 200 means no position yet.
 */
public class LocationMonitorResult {
    public long timeStamp;
    public double latitude = 200.0;
    public double longitude = 200.0;
    public float accuracy;
    public int gpsStatus = LocationMonitor.GPS_STATUS_UNAVAILABLE;

    public float totalDistance;
    public float inclineDistance;
    public float declineDistance;
    public float flatDistance;
    public long inclineTime;
    public long declineTime;
    public long flatTime;
    public long durationTime;
    public long movingTime;

    public float altitude;
    public float maxAltitude;
    public float minAltitude;
    public float basePressure;

    public float speed;
    public float maxSpeed;
    public float averageSpeed;
    public float pace;
    public float maxPace;
    public float averagePace;

    public float consumedCalorie;
    public long stepCount;
    public float stepCadence;
    public float maxStepCadence;
    public float averageStepCadence;

    public boolean isAutoPaused;
    /** A coaching goal was reached with this result. */
    public boolean triggered;

    public LocationMonitorResult() {
    }

    public LocationMonitorResult(LocationMonitorResult other) {
        timeStamp = other.timeStamp;
        latitude = other.latitude;
        longitude = other.longitude;
        accuracy = other.accuracy;
        gpsStatus = other.gpsStatus;
        totalDistance = other.totalDistance;
        inclineDistance = other.inclineDistance;
        declineDistance = other.declineDistance;
        flatDistance = other.flatDistance;
        inclineTime = other.inclineTime;
        declineTime = other.declineTime;
        flatTime = other.flatTime;
        durationTime = other.durationTime;
        movingTime = other.movingTime;
        altitude = other.altitude;
        maxAltitude = other.maxAltitude;
        minAltitude = other.minAltitude;
        basePressure = other.basePressure;
        speed = other.speed;
        maxSpeed = other.maxSpeed;
        averageSpeed = other.averageSpeed;
        pace = other.pace;
        maxPace = other.maxPace;
        averagePace = other.averagePace;
        consumedCalorie = other.consumedCalorie;
        stepCount = other.stepCount;
        stepCadence = other.stepCadence;
        maxStepCadence = other.maxStepCadence;
        averageStepCadence = other.averageStepCadence;
        isAutoPaused = other.isAutoPaused;
        triggered = other.triggered;
    }
}
