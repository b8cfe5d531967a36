package com.samsung.accessory.saproviders.salbsserver;

/** Message ids and JSON keys of the location and exercise link, and its debug switch. */
public class SALbsServerModel {
    public static boolean DEBUG = true;

    public static final String MSG_ID = "msgId";
    public static final String RESULT = "result";
    public static final String METHOD = "method";
    public static final String STATUS = "status";
    public static final String LIST = "list";

    /** Requests of the watch; each is answered by the same id ending in -rsp. */
    public static final String LOCATION_START_REQ = "lbs-location-start-req";
    public static final String LOCATION_STOP_REQ = "lbs-location-stop-req";
    public static final String LOCATION_BATCHING_REQ = "lbs-location-batching-req";
    public static final String LOCATION_STATUS_REQ = "lbs-location-status-req";
    public static final String LOCATION_SETTING_REQ = "lbs-location-setting-req";
    public static final String EXERCISE_START_REQ = "lbs-exercise-start-req";
    public static final String EXERCISE_RESTART_REQ = "lbs-exercise-restart-req";
    public static final String EXERCISE_STOP_REQ = "lbs-exercise-stop-req";
    public static final String EXERCISE_PENDINGSTOP_REQ = "lbs-exercise-pendingstop-req";
    public static final String EXERCISE_PAUSE_REQ = "lbs-exercise-pause-req";
    public static final String EXERCISE_RESUME_REQ = "lbs-exercise-resume-req";
    public static final String EXERCISE_INTERVAL_REQ = "lbs-exercise-interval-req";
    public static final String EXERCISE_COACHING_REQ = "lbs-exercise-coaching-req";
    public static final String EXERCISE_AUTOPAUSE_REQ = "lbs-exercise-autopause-req";
    public static final String EXERCISE_AUTOPAUSEPARAM_REQ = "lbs-exercise-autopauseparam-req";
    public static final String EXERCISE_FLUSH_REQ = "lbs-exercise-flush-req";
    public static final String EXERCISE_GPSFLUSH_REQ = "lbs-exercise-gpsflush-req";
    public static final String EXERCISE_SCALEFACTOR_REQ = "lbs-exercise-scalefactor-req";
    public static final String EXERCISE_SCALEFACTORFLUSH_REQ = "lbs-exercise-scalefactorflush-req";
    public static final String EXERCISE_STATUS_REQ = "lbs-exercise-status-req";

    /** What the phone tells the watch unasked. */
    public static final String LOCATION_IND = "lbs-location-ind";
    public static final String LOCATION_STATUS_IND = "lbs-location-status-ind";
    public static final String EXERCISE_IND = "lbs-exercise-ind";
    public static final String SCALEFACTOR_IND = "lbs-scalefactor-ind";
}
