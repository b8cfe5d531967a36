package com.samsung.accessory.goproviders.sanotificationservice.data;

/**
 * The tables of DBProvider. Their column order is the one DBProvider reads by index.
 */
enum DBTables {
    TABLE_NOTIFICATION("SANotificationServiceNotificationStatusDBProvider",
            "id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER, applicationPackage TEXT, time TEXT, "
                    + "line1 TEXT, line2 TEXT, thumbnailUrl TEXT, tag TEXT, urgentFlag INTEGER, status INTEGER, "
                    + "source INTEGER, bundleBlob TEXT, ns_id INTEGER, rich_uuid TEXT, window_id TEXT, color INTEGER"),
    TABLE_APPDATA("NotificationAppDataDBProvider",
            "id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, package_name TEXT, thumbnail TEXT, "
                    + "proto_version INTEGER, device_id TEXT"),
    TABLE_RICH_NOTIFICATION_DYNAMIC_IMAGE("RichNotificationCacheImageDBProvider",
            "id INTEGER PRIMARY KEY AUTOINCREMENT, image BLOB, image_type TEXT, expiry_time INTEGER"),
    TABLE_RICH_NOTIFICATION_STATIC_IMAGE("RichNotificationStaticCachedImageDBProvider",
            "image BLOB, image_type TEXT, expiry_time INTEGER"),
    TABLE_IMAGE_CACHE("NotificationImageCacheDBProvider",
            "uri_id INTEGER PRIMARY KEY AUTOINCREMENT, incremental_id INTEGER, app_id TEXT, attribute_type INTEGER, "
                    + "hash TEXT, title TEXT, image BLOB, time INTEGER");

    private final String mName;
    private final String mColumns;

    DBTables(String name, String columns) {
        mName = name;
        mColumns = columns;
    }

    String getCreateString() {
        return "CREATE TABLE " + mName + " (" + mColumns + ")";
    }
}
