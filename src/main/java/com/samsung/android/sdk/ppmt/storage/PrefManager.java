package com.samsung.android.sdk.ppmt.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings: ids, push registration, agreements, deregistration state and the send
 * retry counters.
 */
public class PrefManager {
    private static final String PREF_NAME = "ppmt_pref";
    private static final String KEY_CUMULATIVE_RETRY = "cumulative_retry_count";
    private static final String KEY_UPDATED_RETRY = "updated_retry_count";
    private static final String KEY_DEREG_RETRY = "dereg_retry_count";

    private final SharedPreferences mPref;

    private PrefManager(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A view on the settings; the platform keeps one copy of the file, so views need no sharing.
     */
    public static PrefManager getInstance(Context context) {
        return new PrefManager(context);
    }

    private String get(String key) {
        return mPref.getString(key, null);
    }

    private void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    private void remove(String key) {
        mPref.edit().remove(key).apply();
    }

    public String getAID() {
        return get("aid");
    }

    public void setAID(String aid) {
        put("aid", aid);
    }

    public String getPID() {
        return get("pid");
    }

    public void setPID(String pid) {
        put("pid", pid);
    }

    public String getPType() {
        return get("ptype");
    }

    public void setPType(String pType) {
        put("ptype", pType);
    }

    public String getUID() {
        return get("uid");
    }

    public void setUID(String uid) {
        put("uid", uid);
    }

    public String getPpmtID() {
        return get("ppmtid");
    }

    public void setPpmtID(String ppmtId) {
        put("ppmtid", ppmtId);
    }

    public String getDeviceIDType() {
        return get("did_type");
    }

    public void setDeviceIDType(String type) {
        put("did_type", type);
    }

    public String getCountryIso() {
        return get("country_iso");
    }

    public void setCountryIso(String countryIso) {
        put("country_iso", countryIso);
    }

    public boolean isTncAgreed() {
        return mPref.getBoolean("tnc_agreed", false);
    }

    public void setTncAgreed(boolean agreed) {
        put("tnc_agreed", agreed);
    }

    public boolean getDeregState() {
        return mPref.getBoolean("dereg_state", false);
    }

    public void setDeregState(boolean dereg) {
        put("dereg_state", dereg);
    }

    public boolean getDeregSendDone() {
        return mPref.getBoolean("dereg_send_done", false);
    }

    public void setDeregSendDone(boolean done) {
        put("dereg_send_done", done);
    }

    /**
     * True until the first upload of updated data succeeds.
     */
    public boolean isFirstInit() {
        return mPref.getBoolean("first_init", true);
    }

    public void setIsFirstInit(boolean firstInit) {
        put("first_init", firstInit);
    }

    /**
     * When the user last answered the marketing agreement, epoch milliseconds as a string ("" if
     * never).
     */
    public String getPushAgreementTime() {
        return mPref.getString("push_agreement_time", "");
    }

    public void setPushAgreementTime(long time) {
        put("push_agreement_time", String.valueOf(time));
    }

    public int getCumulativeDataRetryCount() {
        return mPref.getInt(KEY_CUMULATIVE_RETRY, 0);
    }

    public void setCumulativeDataRetryCount(int count) {
        put(KEY_CUMULATIVE_RETRY, count);
    }

    public void removeCumulativeDataRetryCount() {
        remove(KEY_CUMULATIVE_RETRY);
    }

    public int getUpdatedDataRetryCount() {
        return mPref.getInt(KEY_UPDATED_RETRY, 0);
    }

    public void setUpdatedDataRetryCount(int count) {
        put(KEY_UPDATED_RETRY, count);
    }

    public void removeUpdatedDataRetryCount() {
        remove(KEY_UPDATED_RETRY);
    }

    public int getDeregRetryCount() {
        return mPref.getInt(KEY_DEREG_RETRY, 0);
    }

    public void setDeregRetryCount(int count) {
        put(KEY_DEREG_RETRY, count);
    }

    public void removeDeregRetryCount() {
        remove(KEY_DEREG_RETRY);
    }
}
