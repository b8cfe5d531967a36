package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.Context;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.utils.CommonUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Reads the store's watch-faces-for-you list: the reply WatchFaceRecommendation gets, or the copy
 * of the last one it saved for the connected watch model.
 */
public class ParseXML_WatchFace {
    private static final String TAG = "PM:ParseXML_WatchFace";
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String WATCH_FACE_FOLDER_NAME = "watch_face";
    private static final String FEATURED_WATCH_FILE_NAME = "WatchFacePromotion.xml";

    private static File getSavedFile(Context context) {
        return new File(context.getFilesDir().getAbsolutePath() + File.separator + FEATURED_CARD_FOLDER_NAME
                + File.separator + CommonUtils.getGearModelName() + File.separator + WATCH_FACE_FOLDER_NAME
                + File.separator + FEATURED_WATCH_FILE_NAME);
    }

    /**
     * One entry per appInfo element of requestXml, or of the saved list when requestXml is null.
     * A list that can't be read gives the entries read so far.
     */
    public static ArrayList<WatchFacePromotion> parseAppInfoList(Context context, String requestXml) {
        ArrayList<WatchFacePromotion> list = new ArrayList<>();
        try (Reader reader = requestXml != null ? new StringReader(requestXml)
                : Files.newBufferedReader(getSavedFile(context).toPath(), StandardCharsets.UTF_8)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(reader);
            WatchFacePromotion item = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    if (type == XmlPullParser.END_TAG && "appInfo".equals(parser.getName()) && item != null) {
                        list.add(item);
                        item = null;
                    }
                    continue;
                }
                String tag = parser.getName();
                if ("appInfo".equals(tag)) {
                    item = new WatchFacePromotion();
                } else if (item != null && "productID".equals(tag)) {
                    item.setProductID(parser.nextText());
                } else if (item != null && "productName".equals(tag)) {
                    item.setProductName(parser.nextText().trim());
                } else if (item != null && "hostAppId".equals(tag)) {
                    item.setHostAppID(parser.nextText());
                } else if (item != null && "productIconImgURL".equals(tag)) {
                    item.setProductIconURL(parser.nextText());
                } else if (item != null && "averageRating".equals(tag)) {
                    item.setProductRate(parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "parseAppInfoList() " + e);
        }
        return list;
    }

    /**
     * True when the cached list can be kept: the check is not forced and the reply is the list
     * saved last time.
     */
    public static boolean CompareData(Context context, String requestXml, boolean forced) {
        if (forced || requestXml == null) {
            return false;
        }
        try {
            return requestXml.equals(new String(Files.readAllBytes(getSavedFile(context).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.d(TAG, "CompareData() no saved list: " + e);
            return false;
        }
    }
}
