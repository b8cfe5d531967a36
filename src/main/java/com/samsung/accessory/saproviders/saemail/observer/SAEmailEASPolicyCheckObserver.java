/*
 * Watches content changes and, when the changed URI falls under the email provider's policies URI,
 * rebuilds each EAS account's security policy from its name/value rows and forwards only new or
 * changed policies. onChange(boolean, Uri) filters the URI and calls sendPolicy, which hands the
 * work to SAEmailNotiUtils.runAsync. That work lists accounts through SAEmailDataEmail, queries
 * each account's policy rows, builds a PolicyDataSet, and compares its JSON with the copy cached
 * in mEasAccountPolicySet. All new or changed policies go out in one batch through
 * SAEmailProviderImpl.sendEASPolicyData. The cache belongs to each observer instance, but the
 * initialCheck flag is static and shared by every instance.
 */
package com.samsung.accessory.saproviders.saemail.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailDataEmail;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiUtils;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.AlertEASPolicyItemMessageParam;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.PolicyDataSet;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailEASPolicyDataStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SAEmailEASPolicyCheckObserver extends ContentObserver {
    private static final String TAG = "SAEmailEASPolicyCheckObserver";

    /**
     * Maps account ID to the JSON string of the policy last queued for that account; it stays null
     * until the first sendPolicy run creates it.
     */
    private Map<Integer, String> mEasAccountPolicySet;

    Context mContext;
    /**
     * Static, so all instances share it; it is set true when the cache is first created and reset
     * as soon as the first account's policy is stored.
     */
    private static boolean initialCheck = false;

    /**
     * Returning true means this observer also receives change notifications it triggered itself.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    public SAEmailEASPolicyCheckObserver(Handler handler, final Context context) {
        super(handler);
        mContext = context;
    }

    /**
     * This overload only calls the base class; only the Uri overload below starts a send.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The match uses contains on the string forms, so the policies URI and any longer URI that
        // contains it, such as one ending in /policies/3, triggers a send; a null uri throws on
        // toString.
        Uri easPolicyUri = Uri
                .parse("content://com.samsung.android.email.provider/policies");
        if (uri.toString().contains(easPolicyUri.toString())) {
            SAEmailNotiLogs.LogD(TAG, "changed Uri " + uri);
            sendPolicy();
        }
    }

    /**
     * @brief sendPolicy sends the policy set of every EAS account whose policy
     *        changed, or of all accounts on the first run
     */
    public void sendPolicy() {
        // The scan runs inside a Runnable given to SAEmailNotiUtils.runAsync, so sendPolicy
        // returns before any query runs, and the cache and flag are only touched inside that
        // Runnable.
        SAEmailNotiUtils.runAsync(new Runnable() {

            @Override
            public void run() {
                // First run only: creating the cache and raising initialCheck makes every account
                // count as new.
                if (mEasAccountPolicySet == null) {
                    mEasAccountPolicySet = new ConcurrentHashMap<Integer, String>();
                    initialCheck = true;
                }
                Uri easPolicyUri = SAEmailConfig.getPolicyUri();
                SAEmailDataEmail tc = new SAEmailDataEmail(mContext);
                // Each ID from getEasAccountIds gets its own query; with an empty list nothing is
                // queried and nothing is sent.
                List<Integer> easAccounts = tc.getEasAccountIds();
                // Gathers one entry per account whose policy is new or changed, so all of them go
                // out in a single call at the end.
                List<AlertEASPolicyItemMessageParam> items = new ArrayList<AlertEASPolicyItemMessageParam>();
                for (int accountKey : easAccounts) {
                    SAEmailNotiLogs.LogI(TAG, "account list size : " + easAccounts.size() + " account key " + accountKey);
                    // A fresh structure per account keeps values from one account out of the next;
                    // any policy name missing from the cursor keeps the structure's default.
                    SAEmailEASPolicyDataStructure easPolicySet = new SAEmailEASPolicyDataStructure();
                    Cursor c = null;

                    try {
                        // Policies come back as one row per setting, with name and value columns,
                        // selected by account_id.
                        c = mContext.getContentResolver().query(easPolicyUri, null,
                                "account_id = " + accountKey, null, null);
                        // A null cursor skips this account; the finally block still runs and sees
                        // c as null.
                        if (c == null) {
                            continue;
                        }
                        // With zero rows the loop is skipped, but a policy is still built from the
                        // structure's defaults, compared and possibly queued.
                        if (c.getCount() > 0) {
                                c.moveToFirst();
                                do {
                                    // Each row's name selects at most one setter and unknown names
                                    // are ignored; every branch re-reads the name column, so a
                                    // null name throws and the catch below drops the rest of this
                                    // account.
                                    if (c.getString(c.getColumnIndex("name")).equals("PasswordMode")) {
                                        // The PasswordMode integer sets two fields: any nonzero
                                        // value marks the device password enabled, and the raw
                                        // value is kept as the mode, so 2 gives enabled true and
                                        // mode 2.
                                        easPolicySet.setDevicePasswordEnabled(c.getInt(c
                                                .getColumnIndex("value")) != 0 ? true : false);
                                        easPolicySet.setPasswordMode(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowSimpleDevicePassword")) {
                                        // A text flag is true only when its value equals "true"
                                        // ignoring case, so "TRUE" counts but "1" or an empty
                                        // string gives false; every string-valued flag below
                                        // follows the same rule.
                                        easPolicySet.setAllowSimpleDevicePassword(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "MinPasswordComplexCharacters")) {
                                        easPolicySet.setMinPasswordComplexCharacters(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "MinDevicePasswordLength")) {
                                        easPolicySet.setMinDevicePasswordLength(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "MaxDevicePasswordFailedAttempts")) {
                                        easPolicySet.setMaxDevicePasswordFailedAttempts(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "MaxInactivityTime")) {
                                        easPolicySet.setMaxInactivityTime(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "PasswordRecoveryEnabled")) {
                                        easPolicySet.setPasswordRecoveryEnabled(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "DevicePasswordExpiration")) {
                                        easPolicySet.setDevicePasswordExpiration(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "DevicePasswordHistory")) {
                                        easPolicySet.setDevicePasswordHistory(c.getInt(c
                                                .getColumnIndex("value")));
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "RequireDeviceEncryption")) {
                                        easPolicySet.setRequireDeviceEncryption(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowBluetoothMode")) {
                                        // Bluetooth is read as an integer and counts as allowed
                                        // only above 1: 0 and 1 give false, 2 gives true.
                                        easPolicySet.setAllowBluetoothMode(c.getInt(c
                                                .getColumnIndex("value")) > 1 ? true : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowBrowser")) {
                                        easPolicySet.setAllowBrowser(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowCamera")) {
                                        easPolicySet.setAllowCamera(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowPOPIMAPEmail")) {
                                        easPolicySet.setAllowPopImapEmail(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowDesktopSync")) {
                                        easPolicySet.setAllowDesktopSync(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowInternetSharing")) {
                                        easPolicySet.setAllowInternetSharing(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowStorageCard")) {
                                        easPolicySet.setAllowStorageCard(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowTextMessaging")) {
                                        easPolicySet.setAllowTextMessaging(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    } else if (c.getString(c.getColumnIndex("name")).equals(
                                            "AllowWifi")) {
                                        easPolicySet.setAllowWifi(c.getString(
                                                c.getColumnIndex("value")).equalsIgnoreCase("true")
                                                ? true
                                                : false);
                                    }
                                } while (c.moveToNext());
                            }
                        PolicyDataSet policy;
                        // With password mode 0, every password requirement is forced off: enabled,
                        // recovery and encryption are false, and the minimum complex characters,
                        // minimum length, maximum failed attempts, expiration and history are 0.
                        // Simple-password permission, inactivity time and all Allow flags pass
                        // through unchanged.
                        if (easPolicySet.getPasswordMode() == 0) {
                            policy = new PolicyDataSet(easPolicySet.getPasswordMode(),
                                    false,
                                    easPolicySet.getAllowSimpleDevicePassword(),
                                    0,
                                    0,
                                    0,
                                    easPolicySet.getMaxInactivityTime(),
                                    false,
                                    0,
                                    0,
                                    false,
                                    easPolicySet.getAllowBluetoothMode(),
                                    easPolicySet.getAllowBrowser(),
                                    easPolicySet.getAllowCamera(),
                                    easPolicySet.getAllowPopImapEmail(),
                                    easPolicySet.getAllowDesktopSync(),
                                    easPolicySet.getAllowInternetSharing(),
                                    easPolicySet.getAllowStorageCard(),
                                    easPolicySet.getAllowTextMessaging(),
                                    easPolicySet.getAllowWifi());
                        } else {
                            // Any nonzero mode passes every parsed value through, in the same
                            // argument order as above.
                            policy = new PolicyDataSet(
                                    easPolicySet.getPasswordMode(),
                                    easPolicySet.getDevicePasswordEnabled(),
                                    easPolicySet.getAllowSimpleDevicePassword(),
                                    easPolicySet.getMinPasswordComplexCharacters(),
                                    easPolicySet.getMinDevicePasswordLength(),
                                    easPolicySet.getMaxDevicePasswordFailedAttempts(),
                                    easPolicySet.getMaxInactivityTime(),
                                    easPolicySet.getPasswordRecoveryEnabled(),
                                    easPolicySet.getDevicePasswordExpiration(),
                                    easPolicySet.getDevicePasswordHistory(),
                                    easPolicySet.getRequireDeviceEncryption(),
                                    easPolicySet.getAllowBluetoothMode(),
                                    easPolicySet.getAllowBrowser(),
                                    easPolicySet.getAllowCamera(),
                                    easPolicySet.getAllowPopImapEmail(),
                                    easPolicySet.getAllowDesktopSync(),
                                    easPolicySet.getAllowInternetSharing(),
                                    easPolicySet.getAllowStorageCard(),
                                    easPolicySet.getAllowTextMessaging(),
                                    easPolicySet.getAllowWifi());
                        }
                        // A policy is queued on the first run or when the account has no cached
                        // JSON yet, for example an account added since the last scan; its JSON is
                        // cached so the next change is compared against it.
                        if (initialCheck
                                || (mEasAccountPolicySet.get(accountKey) == null)) {
                            mEasAccountPolicySet.put(accountKey, policy.toJSON().toString());
                            items.add(new AlertEASPolicyItemMessageParam(accountKey, policy, tc.getAccountNamebyId(accountKey)));
                            // The other accounts in the first run still take this branch, because
                            // they have no cache entries yet.
                            initialCheck = false;
                        } else if (!mEasAccountPolicySet.get(accountKey).equalsIgnoreCase(
                                policy.toJSON().toString())) {
                            // Otherwise the cached and new JSON are compared ignoring case, and
                            // only a difference replaces the entry and queues the account, so an
                            // unchanged policy is not sent again.
                            mEasAccountPolicySet.remove(accountKey);
                            mEasAccountPolicySet.put(accountKey, policy.toJSON().toString());
                            items.add(new AlertEASPolicyItemMessageParam(accountKey, policy, tc.getAccountNamebyId(accountKey)));
                        }
                    } catch (Exception e) {
                        // Any exception while reading or building one account's policy is printed
                        // and that account is skipped; the loop goes on to the next account.
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed on every path, including the normal finish and the
                        // exception.
                        if (c != null)
                            c.close();
                    }
                }
                // A send happens only when at least one account is queued. If no provider instance
                // exists the batch is dropped, yet the cache already holds the new JSON, so those
                // policies are not queued again until they change.
                if (items.size() > 0) {
                    SAEmailProviderImpl provider = SAEmailProviderImpl.getInstance();
                    if (provider != null) {
                        provider.sendEASPolicyData(items);
                    }
                }
            }
        });
    }
}
