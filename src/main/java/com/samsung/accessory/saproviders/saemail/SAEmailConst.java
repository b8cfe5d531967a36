/*
 * Holds only compile-time String constants: intent action names, short message-type identifiers,
 * package names and a permission string. Java inlines such constants into the classes that use
 * them, so changing a value here takes effect only after the dependent classes are recompiled. The
 * class has no state or behaviour of its own.
 */
package com.samsung.accessory.saproviders.saemail;

public class SAEmailConst {

    /**
     * These are intent actions in the accessory namespace for updating, checking and alerting on
     * notification items.
     */
    public static final String EMAIL_NOTI_UPDATE = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";
    public static final String EMAIL_NOTI_CHECK = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
    public static final String EMAIL_NOTI_ALERT = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";
    public static final String EMAIL_INITIAL_SYNC = "com.samsung.android.email.intent.action.ACCESSORY_INITIAL_SYNC";
    /**
     * These are the account-creation actions under the legacy package namespace and the newer
     * package namespace.
     */
    public static final String EMAIL_ACCOUNT_SETUP = "com.android.email.CREATE_ACCOUNT";
    public static final String NEW_EMAIL_ACCOUNT_SETUP = "com.samsung.android.email.ui.CREATE_ACCOUNT";

    /**
     * These are message-type identifiers matched by their string value, not by constant name. For
     * example, NOTIFICATION_UPDATE_REQ carries "email-update-ind".
     */
    public static final String NOTIFICATION_INIT_REQ = "email-init-req";
    public static final String NOTIFICATION_SYNC_IND = "email-sync-ind";
    public static final String NOTIFICATION_SEND_REQ = "email-send-req";
    public static final String NOTIFICATION_REPLY_REQ = "email-reply-req";
    public static final String NOTIFICATION_UPDATE_REQ = "email-update-ind";
    public static final String NOTIFICATION_MULTI_REQ = "email-multi-req";
    public static final String NOTIFICATION_MOREOVER_REQ = "email-moreover-req";
    public static final String NOTIFICATION_IRM_REQ = "email-irm-req";

    public static final String NEWNOTIFICATION_LAUNCH_REQ = "email-launch-req";

    /**
     * This is the platform broadcast action sent when login accounts change.
     */
    public static final String NOTIFICATION_ACCOUNT_INFO_INTENT = "android.accounts.LOGIN_ACCOUNTS_CHANGED";

    /**
     * These are package names. NOTIFICATION_NEWEMAIL_PROVIDER has the same text as
     * SAEmailConfig.NEW_EMAIL_AUTHORITY but is a separate constant, so editing one does not change
     * the other.
     */
    public static final String NOTIFICATION_EMAIL = "com.android.email";
    public static final String NOTIFICATION_NEWEMAIL_PROVIDER = "com.samsung.android.email.provider";
    public static final String NOTIFICATION_NEWEMAIL_SYNC = "com.samsung.android.email.sync";
    public static final String NOTIFICATION_NEWEMAIL_COMPOSER = "com.samsung.android.email.composer";
    public static final String NOTIFICATION_NEWEMAIL_UI = "com.samsung.android.email.ui";

    /**
     * A custom action name under this package's own namespace.
     */
    public static final String PERMISSION_FOR_RETRY_ALGORITHM_ACTION = "com.samsung.accessory.saproviders.saemail.RETRY_ALGORITHM";

    /**
     * These are the action strings for the connected and detached device events.
     */
    public static final String EMAIL_HOSTMANAGER_CONNECT = "com.samsung.android.hostmanager.DEVICEINFO_CONNECTED";
    public static final String EMAIL_HOSTMANAGER_DISCONNECTED = "android.accessory.device.action.DETACHED";

    public static final String EMAIL_INLINE_IMAGE_DONWLOAD_REQ = "email-inline-image-download-req";
    public static final String EMAIL_LAUNCH_COMPSER_REQ = "email-launch-composer-req";

    /**
     * These are indication and response identifiers; the IT policy one uses an "eas-" prefix
     * instead of "email-".
     */
    public static final String EMAIL_SHOWONDEVICE_IND = "email-showondevice-ind";
    public static final String EMAIL_MAIL_STATE_IND = "email-mail-state-ind";
    public static final String EMAIL_IT_POLICY_RES = "eas-it-policy-ind-res";

    public static final String EMAIL_GETRECIPIENTS_REQ = "email-recipients-req";
    public static final String EMAIL_ORIGINALMSG_REQ = "email-originalmsg-req";

    public static final String EMAIL_ATTACHMENT_CHECK_REQ = "email-attachment-check-req";
    public static final String EMAIL_ATTACHMENT_DOWNLOAD_REQ = "email-attachment-download-req";

    /**
     * Intent actions match only on the exact string, so these values must stay character for
     * character as written, including the final path word.
     */
    public static final String ACTION_FAVORITE_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.FAVORITE_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_READ_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.READ_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_UNREAD_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.UNREAD_EMAIL_ITEM_FROM_OHTER_DEVICE";
    public static final String ACTION_DELETE_EMAIL_ITEM_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.DELETE_EMAIL_ITEM_FROM_OHTER_DEVICE";

    /**
     * The request action is paired with success and failure notification actions for the same
     * attachment download.
     */
    public static final String ACTION_DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE = "com.samsung.android.email.intent.action.DOWNLOAD_ATTACHMENT_FROM_OTHER_DEVICE";
    public static final String ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS = "com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS";
    public static final String ACTION_NOTIFY_DOWNLOAD_ATTACHMENT_FAILED = "com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED";

    public static final String ACTION_ACCESSORY_REMOTE_WIPE = "com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE";

    public static final String GEAR_WEAR_ONOFF_SETTING_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";

    // Email 을 위한 Intent 값

    public static final String ACTION_EMAIL_SEND_BACKGROUND = "com.android.email.intent.action.SEND_BACKGROUND";
    /**
     * Each background send or reply action has a matching _SENT action under the same legacy
     * namespace.
     */
    public static final String ACTION_EMAIL_SEND_BACKGROUND_SENT = "com.android.email.intent.action.SEND_BACKGROUND_SENT";
    public static final String ACTION_EMAIL_REPLY_BACKGROUND = "com.android.email.intent.action.REPLY_BACKGROUND";
    public static final String ACTION_EMAIL_REPLY_BACKGROUND_SENT = "com.android.email.intent.action.REPLY_BACKGROUND_SENT";

    /**
     * These are the same four actions under the newer package namespace.
     */
    public static final String ACTION_NEW_EMAIL_SEND_BACKGROUND = "com.samsung.android.email.intent.action.SEND_BACKGROUND";
    public static final String ACTION_NEW_EMAIL_SEND_BACKGROUND_SENT = "com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT";
    public static final String ACTION_NEW_EMAIL_REPLY_BACKGROUND = "com.samsung.android.email.intent.action.REPLY_BACKGROUND";
    public static final String ACTION_NEW_EMAIL_REPLY_BACKGROUND_SENT = "com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT";

}
