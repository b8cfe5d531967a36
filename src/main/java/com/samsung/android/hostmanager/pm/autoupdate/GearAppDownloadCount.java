/*
 * Fetches a download count for the connected Gear device from a remote service and reports it
 * through IResponse. start stores the listener and runs a background thread. That thread splits
 * the device's applications into preloaded and post-loaded collections with GearAppFilter, posts
 * both to the service and parses the XML reply. The callbacks run on that worker thread, not the
 * main thread. mRealData records whether any preloaded application was found and is passed to
 * onSuccess alongside the count.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.GearAppFilter;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GearAppDownloadCount {
    private final static String TAG = "PM:" + "GearAppDownloadCount";

    /**
     * realData carries mRealData: it is true when the filter put at least one application into the
     * preloaded collection.
     */
    public interface IResponse {
        void onSuccess(int count, boolean realData);
        void onError();
    }

    private IResponse mResponse;
    /**
     * Written on the worker thread before doConnection and read on that same thread while the
     * reply is parsed.
     */
    private boolean mRealData;

    public GearAppDownloadCount() {}

    /**
     * Each call starts a new thread and replaces mResponse, so overlapping calls all report to the
     * last listener set.
     */
    public void start(final IResponse listener) {
        Log.d(TAG, "start");
        mResponse = listener;

        new Thread(new Runnable () {
            @Override
            public void run() {
                final WearableAppsCollection preLoadApplications = new WearableAppsCollection();
                final WearableAppsCollection postLoadApplications = new WearableAppsCollection();

                IPackageManager pm = CommonUtils.getPackageManager(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
                Log.d(TAG, "start, pm [" + pm + "]");
                GearAppFilter filter = new GearAppFilter(pm);
                // The filter fills both new collections, and their contents then form the request
                // body in doConnection.
                filter.filter(preLoadApplications, postLoadApplications);

                // For example, two preloaded apps give true and none gives false, whatever the
                // post-loaded collection holds.
                mRealData = preLoadApplications.size() > 0;

                doConnection(preLoadApplications, postLoadApplications);
            }
        }).start();
    }

    private boolean doConnection(final IWearableAppsCollection preLoadapplications, final IWearableAppsCollection postLoadapplications) {
        Log.d(TAG, "doConnection starts");

        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        PostClient client = new PostClient("https://vas.samsungapps.com/stub/gearAppDownloadCount.as", new PostClient.IContent() {
            @Override public String getContent(String countryCode, String MCC) {
                return new POSTContentBuilder(HMApplication.getAppContext())
                        .getContentApplicationDownloadCountPOST(deviceId, preLoadapplications, postLoadapplications, countryCode, MCC)
                        .build().getEncodedQuery();
            }

            @Override
            public String getResponseFilename() {
                return HMApplication.getAppContext().getFilesDir() + File.separator + "GearAppDownloadCountResponse.xml";
            }
        });

        InputStream is = client.connect();
        boolean res;
        // finally closes the client even when parsing throws an unchecked exception; res is only
        // read after a normal return.
        try {
            res = parseResponce(is);
        } finally {
            client.close();
        }

        Log.d(TAG, "doConnection ends [" + res + "]");

        return res;
    }

    /**
     * A null stream, or a parser or I/O error before </result>, returns false and calls
     * onError.
     */
    private boolean parseResponce(InputStream responce) {
        boolean res = false;
        // Set at the closing result tag, so the check after the loop sends onError only when no
        // result was seen. This avoids a second callback once a success or error has been
        // reported.
        boolean reported = false;

        if(responce == null) {
            if(mResponse != null) {
                mResponse.onError();
            }
            return res;
        }

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(responce, null);
            int parserEvent = parser.getEventType();

            String resultMessage = "";
            String resultCode = "";
            String totalCount = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();

                        // Each matched start tag is followed by next() to read its text; an empty
                        // element leaves the earlier value, and its end tag is skipped by the
                        // loop's next().
                        if ("resultMsg".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                resultMessage = parser.getText();
                            }
                        }

                        if ("resultCode".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                resultCode = parser.getText();
                            }
                        }

                        if ("totalCount".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                totalCount = parser.getText();
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        tag = parser.getName();

                        if("result".equalsIgnoreCase(tag)) {
                            Log.d(TAG, "resultMsg [" + resultMessage + "], resultCode [" + resultCode + "], totalCount [" + totalCount + "]");
                            reported = true;

                            // Only "0" counts as success. totalCount must then be integer text, or
                            // onError is called instead of onSuccess.
                            if(resultCode.equalsIgnoreCase("0") && isInteger(totalCount)) {
                                res = true;
                                if(mResponse != null) {
                                    mResponse.onSuccess(Integer.parseInt(totalCount), mRealData);
                                }
                            } else {
                                if(mResponse != null) {
                                    mResponse.onError();
                                }
                            }
                        }

                        break;
                }

                parserEvent = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "xml parsing error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException xml parsing error.");
            e.printStackTrace();
        }

        // Covers a reply with no result element and a parse or I/O error thrown before it; an
        // error after result was handled sends nothing further.
        if(!reported && mResponse != null) {
            mResponse.onError();
        }

        Log.d(TAG, "parseResponce res [" + res + "]");

        return res;
    }

    /**
     * Integer.parseInt throws for null, empty text, non-digits and values past Integer.MAX_VALUE,
     * so "2147483648" and "" both give false while "-3" gives true.
     */
    private static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
