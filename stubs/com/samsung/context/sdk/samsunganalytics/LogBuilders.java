// Stand-in for the vendor analytics SDK's log builders (the SDK is no registry's package). Each builder puts what it
// is given into the map that SamsungAnalytics takes.
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LogBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> log = new HashMap<>();

        public ScreenViewBuilder() {
            log.put("type", "screen");
        }

        public ScreenViewBuilder setScreenView(String screenId) {
            log.put("screen", screenId);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(log);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> log = new HashMap<>();

        public EventBuilder() {
            log.put("type", "event");
        }

        public EventBuilder setScreenView(String screenId) {
            log.put("screen", screenId);
            return this;
        }

        public EventBuilder setEventName(String eventName) {
            log.put("event", eventName);
            return this;
        }

        public EventBuilder setDimension(Map<String, String> dimension) {
            log.put("dimension", String.valueOf(dimension));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(log);
        }
    }

    /** Names the preference keys (per preference file) whose values analytics reports. */
    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> keys = new HashMap<>();

        public SettingPrefBuilder addKey(String prefName, String key) {
            Set<String> set = keys.get(prefName);
            if (set == null) {
                set = new HashSet<>();
                keys.put(prefName, set);
            }
            set.add(key);
            return this;
        }

        public Map<String, Set<String>> build() {
            return new HashMap<>(keys);
        }
    }
}
