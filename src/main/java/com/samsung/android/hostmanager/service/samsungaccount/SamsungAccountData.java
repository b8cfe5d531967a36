package com.samsung.android.hostmanager.service.samsungaccount;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.hostmanager.HMApplication;

import java.util.EnumMap;

/**
 * One service's account data as it stands in that service's preferences file.
 */
public class SamsungAccountData {

    public enum PrefKeyList {
        USERID("user_id"),
        ACCESS_TOKEN("access_token"),
        CC("cc"),
        LOGINID("login_id"),
        API_SERVER_URL("api_server_url"),
        AUTH_SERVER_URL("auth_server_url"),
        SCS_SETTING_VALUE("scs_setting_value"),
        MCC("mcc"),
        REFRESH_TOKEN("refresh_token"),
        AUTH_CODE("auth_code");

        private final String key;

        PrefKeyList(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final EnumMap<PrefKeyList, String> mData = new EnumMap<PrefKeyList, String>(PrefKeyList.class);

    private static SharedPreferences getPref(SARequestAppInfo.SERVICE_ID service) {
        return HMApplication.getAppContext().getSharedPreferences(service.getPrefName(), Context.MODE_PRIVATE);
    }

    public static SamsungAccountData createSADataFromPref(SARequestAppInfo.SERVICE_ID service) {
        SamsungAccountData data = new SamsungAccountData();
        SharedPreferences pref = getPref(service);
        for (PrefKeyList key : PrefKeyList.values()) {
            Object value = pref.getAll().get(key.getKey());
            data.mData.put(key, value == null ? null : String.valueOf(value));
        }
        return data;
    }

    public static void updateDataToPreference(SARequestAppInfo.SERVICE_ID service, PrefKeyList key, String value) {
        getPref(service).edit().putString(key.getKey(), value).apply();
    }

    public String get(PrefKeyList key) {
        return mData.get(key);
    }
}
