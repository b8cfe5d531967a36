/*
 * Defines the dialog kinds as an enum whose ordinals serve as integer codes, with a lookup that
 * maps such a code back to its constant.
 */
package com.welveza.interfaces;

public interface XDMDialogInterface {
    enum DIALOG {
        XUI_DIALOG_NONE,
        // Download
        XUI_DIALOG_DL_UPDATE_PLEASE_WAIT, // 1
        XUI_DIALOG_DL_DM_WIFI_DISCONNECTED_CONFIRM, //2
        XUI_DIALOG_DL_DOWNLOAD_WIFISETTING_COMFIRM, //3
        XUI_DIALOG_DL_MEMORY_FULL, //4
        XUI_DIALOG_DL_DOWNLOAD_FAILED, //5
        XUI_DIALOG_DL_DELTACHECK_FAIL, //6
        XUI_DIALOG_DL_DELTA_OVER_SIZE_WIFI_DOWNLOAD, //7

        // DM_ACCESSORY_D dialog


        XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE, // 8
        XUI_DIALOG_DM_ACCESSORY_CONNECT_FAIL, // 9
        XUI_DIALOG_DM_ACCESSORY_UNABLE_NETWORK, // 10
        XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH, // 11
        XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH, // 12
        XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH, // 13
        XUI_DIALOG_DM_ACCESSORY_LOW_BATTERY_WATCH, // 14
        XUI_DIALOG_DM_ACCESSORY_COPY_FAIL_TRY_LATER, // 15
        XUI_DIALOG_DM_ACCESSORY_COPY_TRY_AGAIN, // 16
        XUI_DIALOG_DM_ACCESSORY_COPY_FAIL, // 17
        XUI_DIALOG_DM_ACCESSORY_INSTALL_FAILED, //18
        XUI_DIALOG_DM_ACCESSORY_SYSCOPE_SCANNING, //19
        XUI_DIALOG_DM_ACCESSORY_SYSCOPE_MODIFIED, //20
        XUI_DIALOG_DM_ACCESSORY_SYSCOPE_FAILED, //21
        XUI_DIALOG_DM_ACCESSORY_BLOCKED_BY_POLICY_FAILED, // 22

        /**
         * These constants carry no ordinal comments; they continue from 22, so
         * XUI_DIALOG_DM_CONNECT_FAIL is 23 and XUI_DIALOG_DM_FINISH is 29.
         */
        XUI_DIALOG_DM_CONNECT_FAIL,
        XUI_DIALOG_DM_DOWNLOAD_FAIL_RETRY_CONFIRM,
        XUI_DIALOG_DM_DOWNLOAD_FAILED_WIFI_DISCONNECTED,
        XUI_DIALOG_DM_DOWNLOAD_FAILED_NETWORK_DISCONNECTED,
        XUI_DIALOG_DM_DIALOG_FINISH,
        XUI_DIALOG_DM_SERVER_PARTIALLY_OPEN,
        XUI_DIALOG_DM_FINISH;

        /**
         * values() returns a new array on each call, so it is cached once; inserting or reordering
         * constants shifts every later code.
         */
        private static final DIALOG[] values = DIALOG.values();

        /**
         * Overloads the built-in valueOf(String) by index, e.g. 5 yields
         * XUI_DIALOG_DL_DOWNLOAD_FAILED.
         */
        public static DIALOG valueOf(int ordinal) {
            try {
                return values[ordinal];
            } catch (ArrayIndexOutOfBoundsException e) {
                // Any code below 0 or above 29 ends here, wrapping the index error as its cause.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
