package com.samsung.context.sdk.samsunganalytics;

/** wrapper class for resource file */
public final class R {
    private R() {
    }

    /** regular resources */
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820796;
    }
}
