package com.welveza.interfaces;

/**
 * Events for the screens, posted with XDMEvent.XDMSetEvent. The names mirror XUIInterface's constants.
 */
public interface XUIEventInterface {
    enum DL_UIEVENT {
        XUI_DL_DOWNLOAD_YES_NO,
        XUI_DL_DOWNLOAD_IN_PROGRESS,
        XUI_DL_UPDATE_START
    }

    enum ACCESSORY_UIEVENT {
        XUI_DM_ACCESSORY_CONNECT_FAIL,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE_NOTI,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_DOWNLOAD,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_COPY,
        XUI_DM_ACCESSORY_CONNECTING_CHECK_INSTALL,
        XUI_DM_ACCESSORY_SYSCOPE_SCANNING,
        XUI_DM_ACCESSORY_SYSCOPE_MODIFIED
    }

    /**
     * Carried as the decimal ordinal in the action of XUIFotaBlockActivity's intent; 0 (none), or a number that
     * names no event, shows nothing.
     */
    enum DM_UIEVENT {
        XUI_DM_NONE,
        XUI_ROAMING_WIFI_DISCONNECTED,
        XUI_CHECK_DEVICE_DIALOG_FINISH;

        private static final DM_UIEVENT[] values = DM_UIEVENT.values();

        public static DM_UIEVENT valueOf(int ordinal) {
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : XUI_DM_NONE;
        }
    }
}
