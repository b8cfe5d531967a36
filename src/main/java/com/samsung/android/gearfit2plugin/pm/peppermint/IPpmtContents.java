package com.samsung.android.gearfit2plugin.pm.peppermint;

import java.io.Serializable;

/**
 * One marketing content item: its id, image file, title, text and links (getUrl and getUrlType are
 * matched by index).
 */
public interface IPpmtContents extends Serializable {
    String getId();

    String getImage();

    String getContentTitle();

    String getContentText();

    String[] getUrl();

    String[] getUrlType();
}
