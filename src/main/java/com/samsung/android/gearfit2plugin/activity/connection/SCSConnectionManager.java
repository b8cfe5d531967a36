/*
 * Takes a sign-in server response for the connected wearable, checks its state value against the
 * one this instance was built with, and stores the token and auth-code data it carries in
 * per-device preference files through HostManagerInterface. startTokenOrAuthCodeProcess drives the
 * flow: getCommonInformation fills the shared fields first, then treatAuthCode and TreatTokenTask
 * read them to write preferences, look up user ids off the main thread and hand off to
 * HostManagerInterface to send tokens, request the connection setting or run the wearable
 * auth-code step. mIsGearHasSAClient decides at each step whether the WMS data is a token or an
 * auth code. A second path, refreshHostManagerToken, posts stored refresh tokens to the server
 * named by the SERVER_URL_SETTING setting and writes the returned tokens back.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo.REQUEST_MODE;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSConnectionManager {

    private static final String TAG = SCSConnectionManager.class.getSimpleName();

    /**
     * Broadcast action sent at the end of every TreatTokenTask run, whatever the request mode.
     */
    public static final String ACTION_SA_DATA_UPDATED = "com.samsung.android.gearfit2plugin.ACTION_SA_DATA_UPDATED";
    /**
     * Order matters: setTokenInfoByType copies all five fields, while accessTokenUpdate copies
     * only the first four, so a refresh leaves refresh_token_expires_in as it was.
     */
    public String[] tokenJSONField = {"access_token", "token_type", "access_token_expires_in", "refresh_token", "refresh_token_expires_in"};
    protected Context mContext;
    /**
     * Holds the last refresh reply parsed by accessTokenUpdate.
     */
    private JSONObject mRefreshTokenInfoJSON;
    private REQUEST_MODE mRequestMode;
    /**
     * Expected value of the response's state field; getCommonInformation rejects any response
     * whose state differs.
     */
    private int mState;
    /**
     * Set by treatAuthCode and written as auth_code by setAuthInfoToPref only when non-empty.
     */
    private String mWMSAuthCode_2 = null;
    private String mLoginId = null;
    private String mAuthServerUrl = null;
    private String mApiServerUrl = null;
    private String mDeviceId;
    private String mDeviceCC;
    private String mDeviceMCC;
    /**
     * Written as device_physical_address_text; it is android_id unless the four-argument
     * constructor supplies serialId.
     */
    protected String mSerial;
    /**
     * Filled by getCommonInformation from three keys of the response; the methods below read them
     * only after it has returned true.
     */
    protected JSONObject mHMTokenInfoJSON, mWMSTokenInfoJSON, mWMSAuthInfoJSON;
    /**
     * Fixed at construction from the wearable feature check; it chooses between token handling and
     * auth-code handling for the WMS data throughout.
     */
    private boolean mIsGearHasSAClient = false;
    private HostManagerInterface mHostManagerInterface;
    public static final String SCS_TOKEN_UPDATE_HTTPPOST_URL = "https://auth.samsungosp.com/auth/oauth2/token";
    public static final String SCS_TOKEN_UPDATE_HTTPPOST_URL_CHN = "https://cn-auth.samsungosp.com/auth/oauth2/token";
    /**
     * The sign-in service is a setting: this name in the app's settings store holds the scheme and
     * host (for example http://127.0.0.1:8080) that take the place of a fixed URL's.
     */
    public static final String SERVER_URL_SETTING = "samsung_account_server_url";

    /**
     * Reads device id, feature flag, android_id and MCC once. mRequestMode stays null and mState
     * stays zero, so startTokenOrAuthCodeProcess needs the four-argument constructor.
     */
    public SCSConnectionManager(Context context) {
        mContext = context;
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mIsGearHasSAClient = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT);
        mSerial = Settings.Secure.getString(context.getContentResolver(), "android_id");
        mDeviceMCC = HostManagerUtils.getMCC(mContext);
    }

    /**
     * Adds the request mode and expected state needed to process a response; serialId replaces the
     * android_id read by the first constructor.
     */
    public SCSConnectionManager(Context context, REQUEST_MODE requestMode, String serialId, int state) {
        this(context);
        mRequestMode = requestMode;
        mState = state;
        mSerial = serialId;
    }

    /**
     * Does nothing beyond logging unless getCommonInformation accepts the response. Type 0 is
     * token handling: with an account client on the wearable, the auth code is handled first under
     * GET_AUTH_FOR_GEAR_SA_LOGIN, then the token task runs. Type 1 handles the auth code in the
     * stored mode, and also runs the token task when the HostManagerUtils device check returns
     * false. Any other type does nothing.
     */
    public void startTokenOrAuthCodeProcess(JSONObject jsonObject) {
        mHostManagerInterface.logging(TAG, "startTokenOrAuthCodeProcess() starts mRequestMode : " + mRequestMode.toString());

        if(getCommonInformation(jsonObject)) {
            switch (SARequestAppInfo.getTypeFromReqMode(mRequestMode)) {
                case 0:
                    if (mIsGearHasSAClient) {
                        HostManagerInterface.getInstance().logging(TAG, "startTokenOrAuthCodeProcess() Gear supports SA Client, treat authcode first");
                        treatAuthCode(REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN);
                    }
                    new TreatTokenTask().execute();
                    break;
                case 1:
                    treatAuthCode(mRequestMode);
                    if(!HostManagerUtils.isSamsungDevice()) {
                        Log.d(TAG, "startTokenOrAuthCodeProcess() nonSamsung device case, should treat not only authcode but accessToken");
                        new TreatTokenTask().execute();
                    }
                    break;
                default:
                    break;
            }
        } else {
            mHostManagerInterface.logging(TAG, "startTokenOrAuthCodeProcess() getCommonInformation() is failed, unexpected situation...");
        }
    }

    /**
     * Returns true only when the response has a state field whose integer value equals mState. A
     * non-numeric state, a missing key or a failed cast lands in the catch and yields false.
     */
    protected boolean getCommonInformation (JSONObject jsonObject) {
        try {
            // check validation of server response
            if(jsonObject.has("state")) {
                int state = Integer.parseInt(jsonObject.getString("state"));
                boolean isCorrectResponse = mState == state;
                Log.d(TAG, "getCommonInformation() isCorrectResponse : " + isCorrectResponse);
                if (isCorrectResponse) {
                    // A missing key throws here, leaving the later fields unset and the method
                    // returning false.
                    mHMTokenInfoJSON = (JSONObject) jsonObject.get("39kc4o8c10");
                    mWMSTokenInfoJSON = (JSONObject) jsonObject.get("w3zf8m10dj");
                    mWMSAuthInfoJSON = (JSONObject) jsonObject.get("7crknw720g");

                    if (Utilities.DEBUGGABLE()) {
                        Log.d(TAG, "getCommonInformation() server response : " + jsonObject);
                        Log.d(TAG, "getCommonInformation() hm info : " + mHMTokenInfoJSON);
                        Log.d(TAG, "getCommonInformation() wms info : " + mWMSTokenInfoJSON);
                        Log.d(TAG, "getCommonInformation() auth info : " + mWMSAuthInfoJSON);
                    }
                    // An email id wins over a phone id; with neither, mLoginId keeps whatever an
                    // earlier call on this instance set.
                    if(jsonObject.has("inputEmailID")) {
                        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::This field has inputEmailID...");
                        mLoginId = jsonObject.getString("inputEmailID");
                    } else if(jsonObject.has("inputPhoneID")) {
                        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::This field has inputPhoneID...");
                        mLoginId = jsonObject.getString("inputPhoneID");
                    }

                    // getString throws when either URL is absent, so a response without both URLs
                    // is rejected.
                    mAuthServerUrl = jsonObject.getString("auth_server_url");
                    mApiServerUrl = jsonObject.getString("api_server_url");

                    String userId = mLoginId;
                    // Outside debug builds the first four characters are masked, so an id of
                    // abcdef12 is logged as ****ef12.
                    if(!Utilities.DEBUGGABLE() && mLoginId != null) {
                        userId = "****" + mLoginId.substring(4);
                    }

                    HostManagerInterface.getInstance().logging(TAG, "RL::SCS::getCommonInformation()auth_server_url : "
                            + mAuthServerUrl + ", api_server_url : " + mApiServerUrl + " , mLoginId : " + userId);

                    return true;
                } else {
                    return false;
                }
            } else {
                Log.d(TAG, "getCommonInformation() status code is not included in server response, can't compare it");
                return false;
            }
        } catch (Exception e) {
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::getCommonInformation()catch = " + e.toString());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and only the user-id lookup runs in
     * the background; each execution needs a new instance.
     */
    private class TreatTokenTask extends  AsyncTask<Void, Void, Void> {
        private String mSavedToken = null, mSavedTokenWMS = null;

        @Override
        protected void onPreExecute() {
            HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.onPreExecute() starts... ");

            try {
                // Writes all token preferences before the background step reads user_id. A
                // JSONException here skips the token reads, so mSavedToken and mSavedTokenWMS stay
                // null and the lookups below are skipped.
                setTokenInfoToPref();
                mSavedToken = mHMTokenInfoJSON.getString("access_token");
                // With an account client on the wearable the WMS object carries an auth code, not
                // a token, so no WMS token is read.
                if(!mIsGearHasSAClient) {
                    mSavedTokenWMS = mWMSTokenInfoJSON.getString("access_token");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(Utilities.DEBUGGABLE()) {
                HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.onPreExecute() accessTokenHM = " + mSavedToken
                        + ", accessTokenWMS = " + mSavedTokenWMS
                        + ", apiServerUrl = " + mApiServerUrl);
            } else {
                HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.onPreExecute() apiServerUrl = " + mApiServerUrl);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.doInBackground() starts...");
            // when userId is not saved yet, get it using the token validation api
            if(TextUtils.isEmpty(mHostManagerInterface.getPreferenceWithFilename(mDeviceId, SARequestAppInfo.SERVICE_ID.HM.getPrefName(), "user_id"))) {
                HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.doInBackground() userId is not delivered...request from token validation..");
                if(!TextUtils.isEmpty(mApiServerUrl)) {
                    try {
                        if(!TextUtils.isEmpty(mSavedToken)) {
                            // Runs in the background rather than on the main thread; the returned
                            // id is stored as given.
                            String hmUserId = SamsungAccountUtils.getUserIdFromTokenValidation(HostManagerApplication.getAppContext(), mSavedToken, mApiServerUrl, SARequestAppInfo.SERVICE_ID.HM);
                            mHostManagerInterface.logging(TAG, "TreatTokenTest.doInBackground() hmUserId exists ? : " + !TextUtils.isEmpty(hmUserId));
                            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, SARequestAppInfo.SERVICE_ID.HM.getPrefName(), "user_id", hmUserId);
                        }

                        if(!mIsGearHasSAClient) {
                            if(!TextUtils.isEmpty(mSavedTokenWMS)) {
                                String wmsUserId = SamsungAccountUtils.getUserIdFromTokenValidation(HostManagerApplication.getAppContext(), mSavedTokenWMS, mApiServerUrl, SARequestAppInfo.SERVICE_ID.WMS);
                                mHostManagerInterface.logging(TAG, "TreatTokenTest.doInBackground() wmsUserId exists ? : " + !TextUtils.isEmpty(wmsUserId));
                                mHostManagerInterface.setPreferenceWithFilename(mDeviceId, SARequestAppInfo.SERVICE_ID.WMS.getPrefName(), "user_id", wmsUserId);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged; a failed HM lookup also skips the WMS
                        // lookup.
                        HostManagerInterface.getInstance().logging(TAG, e.getMessage());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.onPostExecute() requestMode : " + String.valueOf(mRequestMode));

            // GET_JUST_SEND_WMS_TOKEN asks the host to send the token and GET_TOKEN_ALL_FOR_SCS
            // requests the connection setting; every other mode only broadcasts.
            if (mRequestMode == REQUEST_MODE.GET_JUST_SEND_WMS_TOKEN) {
                sendToken();
            } else if (mRequestMode == REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
                request3GConnectionSetting(true);
            }

            Intent intent = new Intent(ACTION_SA_DATA_UPDATED);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Re-fetches the singleton if the field was cleared, then passes the mode code and device id
     * to requestToken.
     */
    private void sendToken() {
        if (mHostManagerInterface == null) {
            HostManagerInterface.getInstance().logging(TAG, "SCS:: HostManagerInterface null - retrying to get it");
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        mHostManagerInterface.logging(TAG, "SCS::sendToken() starts...");

        int reqMode = SARequestAppInfo.requestModeToCode(mRequestMode);
        mHostManagerInterface.requestToken(reqMode, mDeviceId);
    }

    private void request3GConnectionSetting(boolean value) {
        if (mHostManagerInterface == null) {
            HostManagerInterface.getInstance().logging(TAG, "SCS:: HostManagerInterface null - retrying to get it");
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        mHostManagerInterface.logging(TAG, "SCS::request3GConnectionSetting() starts...");
        // Records in the HM preference file that the setting request was made, before the request
        // itself.
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "is_send_scs_setting", "true");
        mHostManagerInterface.request3GConnectionSetting(value);
    }

    /**
     * Takes the code from the WMS token object when there is an account client and from the
     * auth-info object when there is none, stores it with setAuthInfoToPref, then starts the
     * wearable auth-code step. A missing code throws JSONException, which is logged and stops the
     * step.
     */
    private void treatAuthCode(REQUEST_MODE requestMode) {
        Log.d(TAG, "treatAuthCode() starts...");
        try {
            if(mIsGearHasSAClient) {
                mWMSAuthCode_2 = mWMSTokenInfoJSON.getString("code");
            } else {
                mWMSAuthCode_2 = mWMSAuthInfoJSON.getString("code");
            }

            if (Utilities.DEBUGGABLE()) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::treatAuthCode()authCode : " + mWMSAuthCode_2);
            } else {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::treatAuthCode()authCode : " + "****" + mWMSAuthCode_2.substring(4));
            }

            setAuthInfoToPref();

            // Without an account client the step runs on a new thread under mRequestMode; with one
            // it runs on the calling thread under the passed mode, which can differ from
            // mRequestMode.
            if(!mIsGearHasSAClient) {
                new GearDeviceUnlockProcessThread().start();
            } else {
                int reqCode = SARequestAppInfo.requestModeToCode(requestMode);
                mHostManagerInterface.procHandleGearAuthCode(reqCode, mDeviceId);
            }
        } catch (Exception e) {
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::treatAuthCode()catch = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs procHandleGearAuthCode for mRequestMode off the calling thread.
     */
    private class GearDeviceUnlockProcessThread extends Thread {
        boolean mIsTokenNeed = false;
        boolean mIsNeedRL = true;

        public GearDeviceUnlockProcessThread() {
        }

        @Override
        public void run() {
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::UI::GearDeviceUnlockProcessThread Start..." + "mIsNeedRL = " + mIsNeedRL + ", mIsTokenNeed = " + mIsTokenNeed);
            int reqCode = SARequestAppInfo.requestModeToCode(mRequestMode);
            HostManagerInterface.getInstance().procHandleGearAuthCode(reqCode, mDeviceId);
        }
    }

    /**
     * Writes the HM token data, then either the auth info or the WMS token data, notifies
     * SCSSubscriber with the HM access token and marks login_condition true. A missing field
     * throws part way, leaving the earlier writes in place and login_condition unchanged.
     */
    public void setTokenInfoToPref() throws JSONException {
        setTokenInfoByType(mHMTokenInfoJSON, "bnr_scs_pref_HM");
        if(mIsGearHasSAClient) {
            Log.d(TAG, "setWMSTokenInfoPreference() Gear supports new Gear SA Client, receive authcode");
            setAuthInfoToPref();
        } else {
            setTokenInfoByType(mWMSTokenInfoJSON, "bnr_scs_pref_WMS");
        }
        HostManagerInterface.getInstance().logging(TAG, "setTokenInfoToPref() Access token value is written to prefernce. Seinding msg to webstore samsung account login activity");
        SCSSubscriber.getInstance().onReceivedToken(mHMTokenInfoJSON.getString("access_token"));

        // set login status as connected
        mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "bnr_scs_pref_HM", "login_condition", true);
    }

    /**
     * Device serial and MCC are always written; the other four values are written only when
     * non-empty, so an empty value leaves the stored one in place.
     */
    public void setAuthInfoToPref() throws JSONException {
        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::setAuthInfoToPref() starts");
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "device_physical_address_text", mSerial);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "mcc", mDeviceMCC);

        if(!TextUtils.isEmpty(mWMSAuthCode_2))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "auth_code", mWMSAuthCode_2);
        if(!TextUtils.isEmpty(mAuthServerUrl))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "auth_server_url", mAuthServerUrl);
        if(!TextUtils.isEmpty(mApiServerUrl))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "api_server_url", mApiServerUrl);
        if(!TextUtils.isEmpty(mLoginId))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "login_id", mLoginId);
    }


    /**
     * Copies the five token fields, the userId field as user_id, and the shared device and server
     * values into this device's preference file named serviceId. Every field must be present;
     * getString throws on the first missing one, after the earlier writes.
     */
    private void setTokenInfoByType(JSONObject tokenType, String serviceId) throws JSONException {
        JSONObject tokenInTokenType = tokenType;
        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::setTokenInfoToPref() starts, " + serviceId);
        for (String aTokenJSONField : tokenJSONField) {
            //access_token, token_type, access_token_expires_in, refresh_token, refresh_token_expires_in
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, aTokenJSONField, tokenInTokenType.getString(aTokenJSONField));
        }
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, "user_id", tokenInTokenType.getString("userId"));
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, "device_physical_address_text", mSerial);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, "mcc", mDeviceMCC);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, "login_id", mLoginId);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, "auth_server_url", mAuthServerUrl);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, serviceId, "api_server_url", mApiServerUrl);
    }

    /**
     * The fixed URL with the scheme and host of the SERVER_URL_SETTING setting; null without the
     * setting, as there is then no sign-in server.
     */
    public static String getServerUrl(Context context, String fixedUrl) {
        String server = HostManagerUtils.getDBString(context, SERVER_URL_SETTING, null);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        // Keeps the path of fixedUrl after its host. The search for '/' starts two characters past
        // the first '//', so for a fixed URL whose path is /auth/oauth2/token and a setting value
        // S, the result is S followed by /auth/oauth2/token.
        return server + fixedUrl.substring(fixedUrl.indexOf('/', fixedUrl.indexOf("//") + 2));
    }

    /**
     * The \A delimiter matches only at the start of the stream, so next() returns the whole stream
     * as one string; an empty stream gives the empty string.
     */
    private static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Reads refresh_token from the app's SharedPreferences file named servicePrefName, defaulting
     * to the empty string, and passes it on; without a context nothing is sent.
     */
    public void refreshToken(String clientID, String clientSecret, String servicePrefName) {
        HostManagerInterface.getInstance().logging(TAG, "SCS::refreshToken() starts");
        final SharedPreferences mSharedPreferences;
        if(mContext != null){
            mSharedPreferences = mContext.getSharedPreferences(servicePrefName, Context.MODE_PRIVATE);
        }  else {
            mSharedPreferences = null;
        }

        if (mSharedPreferences != null) {
            String refreshToken = mSharedPreferences.getString("refresh_token", "");
            if(Utilities.DEBUGGABLE())
                HostManagerInterface.getInstance().logging(TAG, "SCS::refresh token : " + refreshToken);
            accessTokenUpdate(clientID, clientSecret, servicePrefName, refreshToken);
        }
    }

    /**
     * HM tokens are always refreshed; WMS tokens are refreshed only when the wearable has no
     * account client, the same case in which setTokenInfoToPref stores them. Both requests run in
     * turn on the calling thread.
     */
    public void refreshHostManagerToken() {
        refreshToken("YOUR_HM_CLIENT_ID", "YOUR_HM_CLIENT_SECRET", "bnr_scs_pref_HM");
        if(!mIsGearHasSAClient) {
            refreshToken("YOUR_WMS_CLIENT_ID", "YOUR_WMS_CLIENT_SECRET", "bnr_scs_pref_WMS");
        }
    }


    /**
     * Posts a form-encoded refresh_token grant and stores the reply. It blocks on network I/O,
     * which Android does not allow on the main thread. Only a null token returns early; an empty
     * one is still sent.
     */
    public void accessTokenUpdate(String clientID, final String clientSecret, String servicePrefName, String refreshToken) {

        if (refreshToken == null)
            return;

        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::requesting refresh... ");

        HttpURLConnection huc = null;
        URL url;
        OutputStream os = null;
        InputStream in = null;
        BufferedWriter writer;

        try {
            // for chinese MCC, we should ditect China and make url for China
            String serverUrl;
            // An MCC of 460 selects the _CHN URL. Either way getServerUrl swaps in the configured
            // server, and a null result means no request is made.
            if (mContext != null && "460".equals(HostManagerUtils.getMCC(mContext))) {
                serverUrl = getServerUrl(mContext, SCS_TOKEN_UPDATE_HTTPPOST_URL_CHN);
            } else {
                serverUrl = getServerUrl(mContext, SCS_TOKEN_UPDATE_HTTPPOST_URL);
            }
            if (serverUrl == null) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::no sign-in server is set");
                return;
            }
            url = new URL(serverUrl);

            huc = (HttpURLConnection) url.openConnection();

            if (huc != null) {
                huc.setRequestMethod("POST");
                huc.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("grant_type", "refresh_token")
                        .appendQueryParameter("refresh_token", refreshToken)
                        .appendQueryParameter("client_id", clientID)
                        .appendQueryParameter("client_secret", clientSecret);

                // The encoded query, such as grant_type=refresh_token&refresh_token=..., is sent
                // as the POST body, not as part of the URL.
                String urlParameters = builder.build().getEncodedQuery();

                os = huc.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(urlParameters);
                writer.flush();
                writer.close();

                in = huc.getInputStream();
                // getInputStream throws IOException on an HTTP error status, and the outer catch
                // only logs it, so nothing is stored in that case.
                String mTokenResult = convertStreamToString(in);

                if (Utilities.DEBUGGABLE()) {
                    HostManagerInterface.getInstance().logging(TAG, "RL::SCS::[Refresh RESPONSE] " + mTokenResult);
                }

                try {
                    mRefreshTokenInfoJSON = new JSONObject(mTokenResult);
                    if (Utilities.DEBUGGABLE()) {
                        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::[Refresh] JSON parsed : HM - " + mRefreshTokenInfoJSON.getString("access_token"));
                    }
                    //access_token, token_type, access_token_expires_in, refresh_token, refresh_token_expires_in
                    //updating metas in each module prefernce
                    if (Utilities.DEBUGGABLE()) {
                        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::[refresh] mDeviceId : " + mDeviceId + ", refreshtoken : " + mRefreshTokenInfoJSON.getString("access_token"));
                    }

                    if(mHostManagerInterface == null) {
                        mHostManagerInterface = HostManagerInterface.getInstance();
                    }

                    // Stops before the last field, so access_token, token_type,
                    // access_token_expires_in and refresh_token are stored and
                    // refresh_token_expires_in keeps its old value. A reply missing any of the
                    // four throws after the earlier ones are written.
                    for (int i = 0; i < tokenJSONField.length - 1; i++) {
                        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, servicePrefName, tokenJSONField[i], mRefreshTokenInfoJSON.getString(tokenJSONField[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                HostManagerInterface.getInstance().logging(TAG, "huc(HttpURLConnection) should not be null");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The disconnect and both stream closes run whether the request succeeded, failed or
            // returned early.
            if (huc != null) {
                huc.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
