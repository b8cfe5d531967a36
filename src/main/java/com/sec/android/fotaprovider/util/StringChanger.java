package com.sec.android.fotaprovider.util;

import com.sec.android.fotaprovider.R;

/**
 * The strings that differ between the products the FOTA provider serves, for this plug-in. -1
 * marks a line this product does not have.
 */
public class StringChanger {
    public static final int STR_ACCESSORY_SWUPDATE_TITLE = R.string.STR_ACCESSORY_SWUPDATE_TITLE;
    public static final int STR_ACCESSORY_CONNECTING_WATCH = R.string.STR_ACCESSORY_CONNECTING_WATCH;
    public static final int STR_FOTA_INSTALL_CONFIRM = R.string.STR_FOTA_INSTALL_CONFIRM;
    public static final int STR_FOTA_INSTALL_CONFIRM_FORCE = R.string.STR_FOTA_INSTALL_CONFIRM_FORCE;
    public static final int STR_FOTA_CAUTIONS_DETAILS = R.string.STR_FOTA_CAUTIONS_DETAILS;
    public static final int STR_FOTA_CAUTIONS_DETAILS_2 = -1;
    public static final int STR_FOTA_CAUTIONS_DETAILS_3 = -1;
    public static final int STR_FOTA_CAUTIONS_DETAILS_FORCE = R.string.STR_FOTA_CAUTIONS_DETAILS_FORCE;
    public static final int STR_FOTA_CAUTIONS_DETAILS_FORCE_2 = -1;
}
