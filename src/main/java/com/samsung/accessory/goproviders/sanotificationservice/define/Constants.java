package com.samsung.accessory.goproviders.sanotificationservice.define;

/**
 * Names of the notification protocol's numbers, for the log.
 */
public class Constants {

    private static String name(String[] names, int value) {
        return value >= 0 && value < names.length && names[value] != null ? names[value] : "UNKNOWN";
    }

    /**
     * Attribute types of a packet, as PacketConstructor fills them and PacketParser reads them.
     */
    public static class AttributeType {
        private static final String[] NAMES = {"APP_ID", "RESERVED_1", "LINE1", "TIME", "RESERVED_4", "LINE2",
                "THUMBNAIL", "APP_NAME", null, "LAUNCH_TOACC_APPLICATION", "LAUNCH_APPLICATION", "NOTIFICATION_ID",
                "CUSTOM_FIELD1", "CUSTOM_FIELD2", "APPLIED_ITEM_DBID", "CONTACT_NAME", "ACTION_LIST", "ACTION_REQUEST",
                "SMALL_ICON", "LARGE_ICON", "TICKER", "SUMMARY_TEXT", "BIG_TEXT", "BIG_PICTURE", "BIG_CONTENT_TITLE",
                "ADD_LINE", "CONTENT_TITLE", "CONTENT_TEXT", "BIG_LARGE_ICON", "INFO_TEXT", "SUB_TEXT", "ALERT_TYPE",
                "WINDOW_ID", "GROUP_KEY", "SORT_KEY", "ACK_SUCCESS", "ALL_FLAG", "ACK_FAILURE", "EXTRA_EXTENDER", null,
                "IMAGE_URI_RESPONSE", "WEAR_EXTENDER", "REMOTE_INPUT_REQUEST", "COLOR", "MESSAGING_STYLE"};
        private static final String[] URI_NAMES = {"SMALL_ICON_URI", "LARGE_ICON_URI", "BIG_LARGE_ICON_URI"};

        public static String toString(int type) {
            return type >= 100 ? name(URI_NAMES, type - 100) : name(NAMES, type);
        }
    }

    /**
     * Packet types of protocol version 2.
     */
    public static class NotificationType {
        private static final String[] NAMES = {"POPUP", "DISMISS", "SYNC", "ADDITIONAL_INFO_REQUEST",
                "SHOW_ON_DEVICE", "IMMEDIATE", "APP_DATA", "SHOW_ON_DEVICE_BY_APP", "SYNC_ALL_READ",
                "SYNC_ALL_DELETED", "ACTION_REQUEST", null, "NS_CREATE_TIME", "ACK", "BLOCK_APP"};

        public static String toString(int type) {
            return name(NAMES, type);
        }

        /**
         * Packet types of protocol version 3.
         */
        public static class AdditionalProtocolSubType {
            private static final String[] NAMES = {"LAUNCH_NOTIFICATION"};

            public static String toString(int type) {
                return name(NAMES, type);
            }
        }
    }

    /**
     * States of a stored notification.
     */
    public static class NotificationSyncStatus {
        private static final String[] NAMES = {"PENDING", "READ", "REMOVED", "SENT", "SENT_WITH_POPUP", "CLEARED"};

        public static String toString(int status) {
            return name(NAMES, status);
        }
    }

    /**
     * The high nibble of a packet's first byte.
     */
    public static class NsProtocolVersions {
        public static String toString(int version) {
            switch (version) {
                case 2:
                    return "NOTIFICATION";
                case 3:
                    return "ADDITIONAL";
                case 4:
                    return "JSON";
                case 15:
                    return "INIT";
                default:
                    return "UNKNOWN";
            }
        }
    }
}
