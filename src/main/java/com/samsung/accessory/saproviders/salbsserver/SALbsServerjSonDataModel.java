package com.samsung.accessory.saproviders.salbsserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The batches of locations and exercise results that go to the watch as JSON arrays. */
public class SALbsServerjSonDataModel {

    public static class LocationInfoArray {
        private final JSONArray array = new JSONArray();

        /** extra is passed on as given; the location service gives -1. */
        public void addLocationInfo(int method, long time, double latitude, double longitude, double altitude,
                double speed, double bearing, double accuracy, double extra) throws JSONException {
            JSONObject info = new JSONObject();
            info.put(SALbsServerModel.METHOD, method);
            info.put("time", time);
            info.put("latitude", latitude);
            info.put("longitude", longitude);
            info.put("altitude", altitude);
            info.put("speed", speed);
            info.put("bearing", bearing);
            info.put("accuracy", accuracy);
            info.put("extra", extra);
            array.put(info);
        }

        public int getArrLength() {
            return array.length();
        }

        public JSONArray toJSON() {
            return array;
        }
    }

    /** Each entry carries the LocationMonitorResult fields under their own names. */
    public static class ExerciseInfoArray {
        private final JSONArray array = new JSONArray();

        public void addExerciseInfo(long timeStamp, double latitude, double longitude,
                double totalDistance, double inclineDistance, double declineDistance,
                double flatDistance, long inclineTime, long declineTime,
                long flatTime, double altitude, double maxAltitude,
                double minAltitude, double speed, double maxSpeed,
                double averageSpeed, double pace, double maxPace,
                double averagePace, double consumedCalorie, long stepCount,
                double basePressure, int gpsStatus, double accuracy,
                long durationTime, long movingTime, int isAutoPaused,
                double stepCadence, double maxStepCadence, double averageStepCadence) throws JSONException {
            JSONObject info = new JSONObject();
            info.put("timeStamp", timeStamp);
            info.put("latitude", latitude);
            info.put("longitude", longitude);
            info.put("totalDistance", totalDistance);
            info.put("inclineDistance", inclineDistance);
            info.put("declineDistance", declineDistance);
            info.put("flatDistance", flatDistance);
            info.put("inclineTime", inclineTime);
            info.put("declineTime", declineTime);
            info.put("flatTime", flatTime);
            info.put("altitude", altitude);
            info.put("maxAltitude", maxAltitude);
            info.put("minAltitude", minAltitude);
            info.put("speed", speed);
            info.put("maxSpeed", maxSpeed);
            info.put("averageSpeed", averageSpeed);
            info.put("pace", pace);
            info.put("maxPace", maxPace);
            info.put("averagePace", averagePace);
            info.put("consumedCalorie", consumedCalorie);
            info.put("stepCount", stepCount);
            info.put("basePressure", basePressure);
            info.put("gpsStatus", gpsStatus);
            info.put("accuracy", accuracy);
            info.put("durationTime", durationTime);
            info.put("movingTime", movingTime);
            info.put("isAutoPaused", isAutoPaused);
            info.put("stepCadence", stepCadence);
            info.put("maxStepCadence", maxStepCadence);
            info.put("averageStepCadence", averageStepCadence);
            array.put(info);
        }

        public int getArrLength() {
            return array.length();
        }

        public JSONArray toJSON() {
            return array;
        }
    }
}
