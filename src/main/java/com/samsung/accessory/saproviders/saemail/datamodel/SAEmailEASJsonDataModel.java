/*
 * Builds and parses JSON messages for two alerts: a policy alert and a remote-wipe alert.
 * AlertEASPolicyItemMessage wraps msgId, seqId and a param object that holds an accountsInfo
 * array. Each entry of that array pairs an accountId with a policySet of password and allow
 * settings, which PolicyDataSet holds. Decoding runs top down: the message parses the raw string
 * and hands its param object to AlertEASPolicyItemMessageParam, which builds one
 * AlertEASPolicyAccountsInfoMessageParam per array element, and each of those fills a fresh
 * PolicyDataSet. toJSON walks the same chain to encode. Missing scalar keys decode to 0, false or
 * an empty string, while a missing nested object or array makes decoding fail.
 */
package com.samsung.accessory.saproviders.saemail.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAEmailEASJsonDataModel {

    /**
     * One entry of the accountsInfo array, encoded as an object with an accountId number and a
     * nested policySet object.
     */
    public static final class AlertEASPolicyAccountsInfoMessageParam implements SAEmailModel.JsonSerializable {

        private static final String ACCOUNT_ID = "accountId";
        private static final String POLICY_DATA_SET = "policySet";

        /**
         * No constructor in this class assigns these, so they stay 0 and null until fromJSON runs.
         */
        int m_account_id;
        PolicyDataSet m_policy_set;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(ACCOUNT_ID, m_account_id);
            // m_policy_set must be non-null here; on a fresh instance that fromJSON has not
            // filled, this line throws before anything is returned.
            obj.put(POLICY_DATA_SET, m_policy_set.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Accepts a parsed object (as passed from the enclosing message) or a raw JSON string
            JSONObject obj = (jsonObject instanceof JSONObject)
                    ? (JSONObject) jsonObject : new JSONObject((String) jsonObject);
            // optInt yields 0 when accountId is absent or not numeric, so a missing id looks the
            // same as account 0.
            m_account_id = obj.optInt(ACCOUNT_ID);
            // optJSONObject returns null if policySet is absent or not an object, and
            // PolicyDataSet.fromJSON reads from what it is given, so each entry must carry this
            // key.
            JSONObject dataSet = obj.optJSONObject(POLICY_DATA_SET);
            // A new PolicyDataSet is built on every call, so a second decode never keeps policy
            // values from the first.
            m_policy_set = new PolicyDataSet();
            m_policy_set.fromJSON(dataSet);
        }

        public int getAccountId() {
            return m_account_id;
        }

        /**
         * Returns the policy set built by fromJSON, or null if fromJSON has not run.
         */
        public PolicyDataSet isITPolicyAccount() {
            return m_policy_set;
        }

    }

    /**
     * Holds twenty policy values: nine boolean allow flags declared first, then eleven password
     * and device fields. fromJSON and toJSON use the same key for each field, so feeding toJSON
     * output back into fromJSON restores every field.
     */
    public static final class PolicyDataSet implements SAEmailModel.JsonSerializable {
        public boolean mAllowBluetoothMode;
        public boolean mAllowBrowser;
        public boolean mAllowCamera;
        public boolean mAllowPOPIMAPEmail;
        public boolean mAllowDesktopSync;
        public boolean mAllowInternetSharing;
        public boolean mAllowStorageCard;
        public boolean mAllowTextMessaging;
        public boolean mAllowWifi;

        public int mPasswordMode;
        public boolean mDevicePasswordEnabled;
        public boolean mAllowSimpleDevicePassword;
        public int mMinPasswordComplexCharacters;
        public int mMinDevicePasswordLength;
        public int mMaxDevicePasswordFailedAttempts;
        public int mMaxInactivityTime;
        public boolean mPasswordRecoveryEnabled;
        public int mDevicePasswordExpiration;
        public int mDevicePasswordHistory;
        public boolean mRequireDeviceEncryption;


        public static final String POLICY_ALLOW_BLUETOOTH           = "allowBluetoothMode";
        public static final String POLICY_ALLOW_BROWSER             = "allowBrowser";
        public static final String POLICY_ALLOW_CAMERA              = "allowCamera";
        public static final String POLICY_ALLOW_POPIMAP_EMAIL       = "allowPOPIMAPEmail";
        public static final String POLICY_ALLOW_DESKTOP_SYNC        = "allowDesktopSync";
        public static final String POLICY_ALLOW_INTERNET_SHARING    = "allowInternetSharing";
        public static final String POLICY_ALLOW_STORAGE_CARD        = "allowStorageCard";
        public static final String POLICY_ALLOW_TEXT_MESSAGING      = "allowTextMessaging";
        public static final String POLICY_ALLOW_SIMPLE_PASSWORD     = "allowSimplePassword";

        public static final String POLICY_ALLOW_WIFI                = "allowWifi";
        public static final String POLICY_MIN_PASSWORD_COMPLEX_CHARS        = "minDevicePasswordComplexCharacters";
        /**
         * This key starts with a capital letter, unlike the others, and JSON keys are
         * case-sensitive, so a sender that writes passwordMode leaves mPasswordMode at 0.
         */
        public static final String POLICY_PASSWORD_MODE             = "PasswordMode";
        public static final String POLICY_PASSWORD_MODE_ENABLED     = "devicePasswordEnabled";
        public static final String POLICY_MIN_DEVICE_PASSWORD_LENGTH = "minDevicePasswordLength";

        public static final String POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS = "maxDevicePasswordFailedAttempts";
        public static final String POLICY_MAX_INACTIVITY_TIME       = "maxInactivityTimeDeviceLock";
        public static final String POLICY_PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";
        public static final String POLICY_DEVICE_PASSWORD_EXPIRATION = "devicePasswordExpiration";
        public static final String POLICY_DEVICE_PASSWORD_HISTORY    = "devicePasswordHistory";
        public static final String POLICY_REQUIRE_DEVICE_ENCRYPTION = "requireDeviceEncryption";

        /**
         * Leaves every field at false or 0, the same values fromJSON assigns for keys that are
         * absent.
         */
        public PolicyDataSet() {

        }

        /**
         * The parameters come in a different order from the field declarations: password settings
         * first, then the nine allow flags from bluetooth to wifi. With this many adjacent int and
         * boolean arguments, a swapped pair still compiles.
         */
        public PolicyDataSet(int PasswordMode,
                boolean devicePasswordEnabled,
                boolean allowSimplePassword,
                int minDevicePasswordComplexCharacters,
                int minDevicePasswordLength,
                int maxDevicePasswordFailedAttempts,
                int maxInactivityTimeDeviceLock,
                boolean passwordRecoveryEnabled,
                int devicePasswordExpiration,
                int devicePasswordHistory,
                boolean requireDeviceEncryption,
                boolean allowBluetoothMode,
                boolean allowBrowser,
                boolean allowCamera,
                boolean allowPOPIMAPEmail,
                boolean allowDesktopSync,
                boolean allowInternetSharing,
                boolean allowStorageCard,
                boolean allowTextMessaging,
                boolean allowWifi) {
            this.mPasswordMode = PasswordMode;
            this.mDevicePasswordEnabled = devicePasswordEnabled;
            this.mAllowSimpleDevicePassword = allowSimplePassword;
            this.mMinPasswordComplexCharacters = minDevicePasswordComplexCharacters;
            this.mMinDevicePasswordLength = minDevicePasswordLength;
            this.mMaxDevicePasswordFailedAttempts = maxDevicePasswordFailedAttempts;
            this.mMaxInactivityTime = maxInactivityTimeDeviceLock;
            this.mPasswordRecoveryEnabled = passwordRecoveryEnabled;
            this.mDevicePasswordExpiration = devicePasswordExpiration;
            this.mDevicePasswordHistory = devicePasswordHistory;
            this.mRequireDeviceEncryption = requireDeviceEncryption;
            this.mAllowBluetoothMode = allowBluetoothMode;
            this.mAllowBrowser = allowBrowser;
            this.mAllowCamera = allowCamera;
            this.mAllowPOPIMAPEmail = allowPOPIMAPEmail;
            this.mAllowDesktopSync = allowDesktopSync;
            this.mAllowInternetSharing = allowInternetSharing;
            this.mAllowStorageCard = allowStorageCard;
            this.mAllowTextMessaging = allowTextMessaging;
            this.mAllowWifi = allowWifi;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Unlike the two param classes, this accepts only an already parsed JSONObject. A
            // String argument throws ClassCastException, and null fails on the first read.
            JSONObject obj = (JSONObject) jsonObject;
            // Each opt call returns 0 or false for an absent key, and optInt truncates a decimal
            // value, so 4.7 becomes 4.
            mPasswordMode = obj.optInt(POLICY_PASSWORD_MODE);
            mDevicePasswordEnabled = obj.optBoolean(POLICY_PASSWORD_MODE_ENABLED);
            mAllowSimpleDevicePassword = obj.optBoolean(POLICY_ALLOW_SIMPLE_PASSWORD);
            mMinPasswordComplexCharacters = obj.optInt(POLICY_MIN_PASSWORD_COMPLEX_CHARS);
            mMinDevicePasswordLength = obj.optInt(POLICY_MIN_DEVICE_PASSWORD_LENGTH);
            mMaxDevicePasswordFailedAttempts = obj.optInt(POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS);
            mMaxInactivityTime = obj.optInt(POLICY_MAX_INACTIVITY_TIME);
            mPasswordRecoveryEnabled = obj.optBoolean(POLICY_PASSWORD_RECOVERY_ENABLED);
            mDevicePasswordExpiration = obj.optInt(POLICY_DEVICE_PASSWORD_EXPIRATION);
            mDevicePasswordHistory = obj.optInt(POLICY_DEVICE_PASSWORD_HISTORY);
            mRequireDeviceEncryption = obj.optBoolean(POLICY_REQUIRE_DEVICE_ENCRYPTION);
            mAllowBluetoothMode = obj.optBoolean(POLICY_ALLOW_BLUETOOTH);
            mAllowBrowser = obj.optBoolean(POLICY_ALLOW_BROWSER);
            mAllowCamera = obj.optBoolean(POLICY_ALLOW_CAMERA);
            mAllowPOPIMAPEmail = obj.optBoolean(POLICY_ALLOW_POPIMAP_EMAIL);
            mAllowDesktopSync = obj.optBoolean(POLICY_ALLOW_DESKTOP_SYNC);
            mAllowInternetSharing = obj.optBoolean(POLICY_ALLOW_INTERNET_SHARING);
            mAllowStorageCard = obj.optBoolean(POLICY_ALLOW_STORAGE_CARD);
            mAllowTextMessaging = obj.optBoolean(POLICY_ALLOW_TEXT_MESSAGING);
            mAllowWifi = obj.optBoolean(POLICY_ALLOW_WIFI);
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();

            // To add a policy field, add a key constant plus a line here and one in fromJSON;
            // leaving out either line makes the field vanish silently in one direction.
            obj.put(POLICY_PASSWORD_MODE, mPasswordMode);
            obj.put(POLICY_ALLOW_BLUETOOTH, mAllowBluetoothMode);
            obj.put(POLICY_ALLOW_BROWSER, mAllowBrowser);
            obj.put(POLICY_ALLOW_CAMERA, mAllowCamera);
            obj.put(POLICY_ALLOW_POPIMAP_EMAIL, mAllowPOPIMAPEmail);
            obj.put(POLICY_ALLOW_DESKTOP_SYNC, mAllowDesktopSync);
            obj.put(POLICY_ALLOW_INTERNET_SHARING, mAllowInternetSharing);
            obj.put(POLICY_ALLOW_STORAGE_CARD, mAllowStorageCard);
            obj.put(POLICY_ALLOW_TEXT_MESSAGING, mAllowTextMessaging);
            obj.put(POLICY_ALLOW_WIFI, mAllowWifi);
            obj.put(POLICY_PASSWORD_MODE_ENABLED, mDevicePasswordEnabled);
            obj.put(POLICY_ALLOW_SIMPLE_PASSWORD, mAllowSimpleDevicePassword);
            obj.put(POLICY_MIN_PASSWORD_COMPLEX_CHARS, mMinPasswordComplexCharacters);
            obj.put(POLICY_MIN_DEVICE_PASSWORD_LENGTH, mMinDevicePasswordLength);
            obj.put(POLICY_MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS, mMaxDevicePasswordFailedAttempts);
            obj.put(POLICY_MAX_INACTIVITY_TIME, mMaxInactivityTime);
            obj.put(POLICY_PASSWORD_RECOVERY_ENABLED, mPasswordRecoveryEnabled);
            obj.put(POLICY_DEVICE_PASSWORD_EXPIRATION, mDevicePasswordExpiration);
            obj.put(POLICY_DEVICE_PASSWORD_HISTORY, mDevicePasswordHistory);
            obj.put(POLICY_REQUIRE_DEVICE_ENCRYPTION, mRequireDeviceEncryption);

            return obj;
        }

    }

    /**
     * Param of the policy alert: an accountsInfo array with one entry per account, kept in array
     * order in both directions.
     */
    public static final class AlertEASPolicyItemMessageParam implements SAEmailModel.JsonSerializable {

        private static final String ACCOUNTS_INFO = "accountsInfo";

        List<AlertEASPolicyAccountsInfoMessageParam> m_accounts_info;

        /**
         * Leaves m_accounts_info null, and toJSON iterates it, so this instance must be filled by
         * fromJSON before encoding.
         */
        public AlertEASPolicyItemMessageParam() {}

        public AlertEASPolicyItemMessageParam(List<AlertEASPolicyAccountsInfoMessageParam> accounts_info) {
            // Keeps the caller's list by reference, so later changes to that list appear in the
            // next toJSON output.
            m_accounts_info = accounts_info;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            JSONArray jsonA = new JSONArray();
            // An empty list still writes accountsInfo, as an empty array, rather than leaving the
            // key out.
            for(AlertEASPolicyAccountsInfoMessageParam aeapsmp : m_accounts_info) {
                jsonA.put(aeapsmp.toJSON());
            }
            obj.put(ACCOUNTS_INFO, jsonA);
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Accepts a parsed object (as passed from the enclosing message) or a raw JSON string
            JSONObject obj = (jsonObject instanceof JSONObject)
                    ? (JSONObject) jsonObject : new JSONObject((String) jsonObject);
            // Unlike the opt reads elsewhere in this file, getJSONArray throws JSONException if
            // accountsInfo is missing or not an array.
            JSONArray ja = obj.getJSONArray(ACCOUNTS_INFO);
            // Replaces any earlier list instead of appending to it, so decoding twice keeps only
            // the second message's accounts.
            m_accounts_info = new ArrayList<AlertEASPolicyAccountsInfoMessageParam>();
            for(int i=0;i<ja.length();++i) {
                // getJSONObject throws for a non-object element, so one malformed entry aborts the
                // decode and leaves the entries added so far in the list.
                JSONObject jo = ja.getJSONObject(i);
                AlertEASPolicyAccountsInfoMessageParam aeapsmp = new AlertEASPolicyAccountsInfoMessageParam();
                aeapsmp.fromJSON(jo);
                m_accounts_info.add(aeapsmp);
            }
        }

    }

    /**
     * Envelope of the policy alert, encoded as msgId, seqId and param. The key names come from the
     * MSG_ID and MSG_SEQID constants inherited from Accessory_AckMessage.
     */
    public static final class AlertEASPolicyItemMessage implements SAEmailModel.Accessory_AckMessage, SAEmailModel.JsonSerializable{

        private static final String MSG_PARAM = "param";

        /**
         * No constructor assigns these, so toJSON works only after fromJSON has filled the
         * instance.
         */
        String m_msgId;
        int m_seqId;
        AlertEASPolicyItemMessageParam m_param;

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(MSG_SEQID, m_seqId);
            obj.put(MSG_PARAM, m_param.toJSON());
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Expects the raw message text; passing an already parsed JSONObject throws
            // ClassCastException.
            JSONObject obj = new JSONObject((String) jsonObject);
            // A missing msgId becomes the empty string, and a missing seqId becomes 0.
            m_msgId = obj.optString(MSG_ID, "");
            m_seqId = obj.optInt(MSG_SEQID);
            // A missing param leaves this null, and the nested fromJSON cannot build an object
            // from null, so the message must include a param object.
            JSONObject jaitmsg = obj.optJSONObject(MSG_PARAM);
            m_param = new AlertEASPolicyItemMessageParam();
            m_param.fromJSON(jaitmsg);
        }

    }


    //////msg : eas-remote-wipe
    public static final class AlertEASRemoteWipeMessage implements SAEmailModel.Accessory_AckMessage, SAEmailModel.JsonSerializable {

        String m_msgId;
        int m_seqId;

        /**
         * Sets msgId to eas-remote-wipe so callers supply only the sequence number; this message
         * carries no param.
         */
        public AlertEASRemoteWipeMessage(int seqId) {
            m_msgId = "eas-remote-wipe";
            m_seqId = seqId;
        }

        @Override
        public String getMsgId() {
            return m_msgId;
        }

        @Override
        public int getSeqId() {
            return m_seqId;
        }

        @Override
        public Object toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(MSG_ID, m_msgId);
            obj.put(MSG_SEQID, m_seqId);
            return obj;
        }

        @Override
        public void fromJSON(Object jsonObject) throws JSONException {
            // Overwrites the msgId set by the constructor with whatever arrives, or with the empty
            // string if the key is absent, so a decoded instance may not carry eas-remote-wipe.
            JSONObject obj = new JSONObject((String) jsonObject);
            m_msgId = obj.optString(MSG_ID, "");
            m_seqId = obj.optInt(MSG_SEQID);
        }

    }

}
