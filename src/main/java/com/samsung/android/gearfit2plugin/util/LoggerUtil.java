package com.samsung.android.gearfit2plugin.util;

import android.content.Context;

import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records usage events through Samsung Analytics: an event is a feature id with an optional
 * detail ("extra") and value. A switch is logged with the value 1000 when on and 0 when off.
 */
public class LoggerUtil {

    public static void insertLog(Context context, String feature) {
        insertLog(context, feature, null, null);
    }

    public static void insertLog(Context context, String feature, String extra) {
        insertLog(context, feature, extra, null);
    }

    public static void insertLog(Context context, String feature, String extra, String value) {
        Map<String, String> dimension = new HashMap<>();
        if (extra != null) {
            dimension.put("extra", extra);
        }
        if (value != null) {
            dimension.put("value", value);
        }
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder().setEventName(feature).setDimension(dimension).build());
    }

    /**
     * One event, sent at once or saved to go out with the others in sendBuilderList.
     */
    public static class Builder {
        private static final List<Builder> sSavedBuilders = new ArrayList<>();
        private final Context mContext;
        private final String mFeature;
        private String mExtra;
        private String mValue;

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String feature) {
            mContext = context;
            mFeature = feature;
        }

        public Builder setExtra(String extra) {
            mExtra = extra;
            return this;
        }

        public Builder setValue(long value) {
            mValue = String.valueOf(value);
            return this;
        }

        public Builder setOnOffValue(boolean on) {
            return setValue(on ? 1000 : 0);
        }

        public void buildAndSend() {
            insertLog(mContext, mFeature, mExtra, mValue);
        }

        public void saveBuilder() {
            synchronized (sSavedBuilders) {
                sSavedBuilders.add(this);
            }
        }

        public void sendBuilderList() {
            synchronized (sSavedBuilders) {
                for (Builder builder : sSavedBuilders) {
                    builder.buildAndSend();
                }
                sSavedBuilders.clear();
            }
        }
    }
}
