package com.samsung.accessory.saproviders.samessage.utils;

import android.webkit.MimeTypeMap;

/** File extensions and MIME types, as the framework's MimeTypeMap knows them. */
public class SAMessageMimeTypeMap {
    private static final SAMessageMimeTypeMap sInstance = new SAMessageMimeTypeMap();

    public static SAMessageMimeTypeMap getSingleton() {
        return sInstance;
    }

    public String getFileExtensionFromUrl(String url) {
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    public String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
