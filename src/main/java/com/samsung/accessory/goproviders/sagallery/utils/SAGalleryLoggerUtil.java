package com.samsung.accessory.goproviders.sagallery.utils;

import com.samsung.android.gearfit2plugin.util.LoggerUtil;

/**
 * The gallery transfer's usage events, logged as the plug-in's are.
 */
public class SAGalleryLoggerUtil extends LoggerUtil {
}
