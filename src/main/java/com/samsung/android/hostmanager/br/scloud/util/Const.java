/*
 * Shared keys and codes for the cloud backup and restore flow. They cover request parameter and
 * token key names read and written by AuthParams, broadcast action strings, and temp directory and
 * file names. They also cover integer message codes, which pair each call with its response. The
 * integer groups reuse values across one another, so a number only has meaning within its own
 * group.
 */
package com.samsung.android.hostmanager.br.scloud.util;

public class Const {
    public static final String HAS_MORE_DATA = "has_more_data";
    public static final String REVISION = "revision";
    public static final String TIMESTAMP = "timestamp";
    public static final String MTIME = "mtime";
    public static final String PARAM_START = "start";
    public static final String PARAM_NEXT = "next";
    /**
     * The key is "device_id" and carries the hashed serial that AuthParams.phoneId() returns.
     */
    public static final String PHONE_ID = "device_id";

    public static final String CID = "cid";
    /**
     * AuthParams.params() sends this value under the "cid" key, and SA_CLIENT_ID is the initial
     * value of AuthParams.mClientId.
     */
    public static final String SCLOUD_ID = "YOUR_SCLOUD_APP_ID";
    public static final String SA_CLIENT_ID = "YOUR_SA_CLIENT_ID";
    public static final String SA_CLIENT_KEY = "YOUR_SA_CLIENT_KEY";
    public static final String SA_ERROR = "sa_error";
    public static final String SA_USER_ID = "uid";
    public static final String SA_TOKEN = "access_token";
    public static final String SA_REFR_TOKEN = "refresh_token";
    public static final String SA_CL_ID = "sa_clientid";
    /**
     * Broadcast actions come in pairs, success and failure, for the token step, the backup file
     * and the restore file.
     */
    public static final String INTENT_SA_TOKEN_RECEIVED = "com.samsung.android.hostmanager.SA_TOKEN_RECEIVED";
    public static final String INTENT_SA_TOKEN_FAILURE = "com.samsung.android.hostmanager.SA_TOKEN_FAILURE";
    public static final String INTENT_BACKUP_FILE_READY = "com.samsung.android.hostmanager.BACKUP_FILE_READY";
    public static final String INTENT_RESTORE_FILE_READY = "com.samsung.android.hostmanager.RESTORE_FILE_READY";
    public static final String INTENT_BACKUP_FILE_FAILURE = "com.samsung.android.hostmanager.BACKUP_FILE_FAILURE";
    public static final String INTENT_RESTORE_FILE_FAILURE = "com.samsung.android.hostmanager.RESTORE_FILE_FAILURE";
    public static final String DEVICES_LIST = "devices";

    /**
     * The backup and restore payloads use separate file names, so a backup file and a restored
     * file can sit in the temp directory side by side.
     */
    public static final String TEMP_SCLOUD_DIR_NAME = "scloudBackup";
    public static final String FILENAME_TO_BACKUP = "my_backup.data";
    public static final String FILENAME_TO_RESTORE = "my_restore.data";

    public static final int HTTP_ERROR_BAD_ACCESS_CODE = 19008;

    /**
     * NO_ERROR is 0 and ERROR is 1; NO_ERROR_RETRY is -1, so it cannot be mistaken for either.
     */
    public static final int NO_ERROR = 0x0;
    public static final int ERROR = 0x1;
    public static final int NO_ERROR_RETRY = -1;

    /**
     * Message codes cover 1 through 24, each used once, and a response is the call code plus one.
     * For example, UPLOAD 7 is answered by 8, and COMMIT 0xb (11) by 0xc (12). Code 1 here also
     * equals ERROR.
     */
    public static final int GET_SAMSUNG_ACCOUNT_AUTH_DATA = 0x1;
    public static final int SAMSUNG_ACCOUNT_AUTH_DATA_RECEIVED = 0x2;
    public static final int COMMIT_SCLOUD_API_CALL = 0xb;
    public static final int COMMIT_SCLOUD_API_RESPONSE = 0xc;
    public static final int DOWNLOAD_SCLOUD_API_CALL = 0xf;
    public static final int DOWNLOAD_SCLOUD_API_RESPONSE = 0x10;

    /**
     * Install-failure values are 2 (watch), 3 (apps) and 4 (all). The value 3 equals
     * LIST_SCLOUD_API_CALL, so these codes must be read in their own context.
     */
    public static final int PACKAGE_INSTALLED_FAIL_ALL = 4;
    public static final int PACKAGE_INSTALLED_FAIL_WATCH = 2;
    public static final int PACKAGE_INSTALLED_FAIL_APPS = 3;

    public static final int UPLOAD_SCLOUD_API_CALL = 7;
    public static final int UPLOAD_SCLOUD_API_RESPONSE = 8;
    public static final int LIST_SCLOUD_API_CALL = 3;
    public static final int SETITEMS_SCLOUD_API_CALL = 9;

    public static final int SETITEMS_SCLOUD_API_RESPONSE = 10;
    public static final int LIST_SCLOUD_API_RESPONSE = 4;
    public static final int RESTORE_SCLOUD_API_CALL = 13;
    public static final int RESTORE_SCLOUD_API_RESPONSE = 14;

    public static final int MAKE_BACKUP_FILE = 5;
    public static final int MAKE_BACKUP_FILE_RESPONSE = 6;
    public static final int MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER = 17;
    public static final int MOVE_BACKUP_TO_LOCAL_BACKUP_FOLDER_RESPONSE = 18;

    public static final int DO_LOCAL_BACKUP = 19;
    public static final int LOCAL_BACKUP_RESPONSE = 20;
    public static final int DO_LOCAL_RESTORE = 21;
    public static final int LOCAL_RESTORE_RESPONSE = 22;

    /**
     * These two codes close the 1 to 24 message range.
     */
    public static final int ON_TIMEOUT = 23;
    public static final int STOP_SCLOUD_BACKUP_MANAGER = 24;

}
