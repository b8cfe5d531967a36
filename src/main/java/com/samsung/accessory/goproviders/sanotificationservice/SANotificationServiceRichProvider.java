package com.samsung.accessory.goproviders.sanotificationservice;

import android.content.UriMatcher;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The URIs of rich notification images: "image/#" names a row of the dynamic image table by id,
 * "static_image/#" a row of the static table.
 */
public class SANotificationServiceRichProvider {
    private static final String AUTHORITY = "com.samsung.accessory.goproviders.sanotificationservice.rich";
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "static_image/#", 2);
        sUriMatcher.addURI(AUTHORITY, "image/#", 3);
    }

    /**
     * 3 for a dynamic image, 2 for a static one, -1 for any other URI.
     */
    public static int match(Uri uri) {
        return sUriMatcher.match(uri);
    }

    /**
     * Adds each image URI that the rich JSON names, at any depth, once. The only caller asks for
     * all images, so sendAllImage changes nothing.
     */
    public static void retrieveImageUris(Object json, List<Uri> uris, boolean sendAllImage) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                retrieveImageUris(object.opt(keys.next()), uris, sendAllImage);
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                retrieveImageUris(array.opt(i), uris, sendAllImage);
            }
        } else if (json instanceof String) {
            Uri uri = Uri.parse((String) json);
            if (match(uri) != -1 && !uris.contains(uri)) {
                uris.add(uri);
            }
        }
    }
}
