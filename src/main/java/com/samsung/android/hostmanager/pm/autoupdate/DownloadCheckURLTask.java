/*
 * Asks a remote service for the download address of one wearable application and stores the answer
 * on that application. The AsyncTask runs doConnection off the main thread. It posts a form built
 * from the connected Gear device id and the application, then parses the XML reply in
 * parseResponce. addToResult copies the download URL and size onto the application when an appInfo
 * entry reports resultCode 1. The application field is set in doInBackground and read again in
 * onPostExecute, where the listener learns whether the reply was parsed.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.os.AsyncTask;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadCheckURLTask extends AsyncTask<IWearableApplication, Void, Boolean> {
    private final static String TAG = "PM:" + "DownloadCheckURLTask";

    /**
     * Set from the first execute argument in doInBackground; addToResult writes the download URL
     * and size into it, and onPostExecute hands the same object to the listener.
     */
    private IWearableApplication application;

    /**
     * success is true when the reply was parsed to its end, even if no entry carried resultCode 1,
     * so whether a URL was found has to be read from the application itself.
     */
    interface DownloadCheckListener {
        void onDownloadChecked(boolean success, final IWearableApplication application);
    }

    private DownloadCheckListener mListener;

    public DownloadCheckURLTask() {}

    /**
     * Must be set before the task completes; onPostExecute reads it once on the main thread and,
     * if it is null, only logs.
     */
    public void setListener(DownloadCheckListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(IWearableApplication... apps) {
        Log.d(TAG, "doInBackground starts");
        Thread.currentThread().setName("AST:DownloadCheckTask");
        // Only the first argument is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        application = apps[0];
        Log.d(TAG, application + "");

        boolean res = doConnection();

        Log.d(TAG, "doInBackground ends, res [" + res + "]");

        return res;
    }

    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute [" + result + "]");
        super.onPostExecute(result);

        // The listener is cleared after it fires, so one task notifies it at most once.
        if (mListener != null) {
            mListener.onDownloadChecked(result, application);
            mListener = null;
        } else {
            Log.d(TAG, "listener is null, can not notify parent");
        }
    }

    private boolean doConnection() {
        Log.d(TAG, "doConnection starts");

        final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // getContent receives the country code and MCC from PostClient and returns the URL-encoded
        // form body built for this device and application.
        PostClient client = new PostClient("https://vas.samsungapps.com/stub/gearAppDownload.as", new PostClient.IContent() {
            @Override public String getContent(String countryCode, String MCC) {
                return new POSTContentBuilder(HMApplication.getAppContext())
                        .getContentApplicationDownloadCheckPOST(deviceId, application, countryCode, MCC)
                        .build().getEncodedQuery();
            }

            @Override
            public String getResponseFilename() {
                return HMApplication.getAppContext().getFilesDir() + File.separator + "AutoDownloadTempResponse.xml";
            }
        });

        // A null stream from connect is handled by parseResponce, which then returns false.
        InputStream is = client.connect();
        boolean res = parseResponce(is);

        client.close();

        Log.d(TAG, "doConnection ends [" + res + "]");

        return res;
    }

    /**
     * Returns true only when the document is read through to END_DOCUMENT with no
     * XmlPullParserException or IOException; a null stream returns false at once. Field values are
     * gathered from START_TAG events and flushed at each closing appInfo tag.
     */
    private boolean parseResponce(InputStream responce) {
        boolean res = false;

        if(responce == null) {
            return res;
        }

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(responce, null);
            int parserEvent = parser.getEventType();

            String appId = "";
            String productName = "";
            String downloadURI = "";
            String resultCode = "";
            String versionName = "";
            String versionCode = "";
            long contentSize = 0;

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();

                        // On a matching start tag, next() moves to the element's text; if the
                        // element is empty it lands on the END_TAG instead, the field keeps its
                        // earlier value, and the loop's own next() steps past that end tag.
                        if ("appId".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                appId = parser.getText();
                            }
                        }

                        if ("productName".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                productName = parser.getText();
                            }
                        }

                        if ("downloadURI".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                downloadURI = parser.getText();
                            }
                        }

                        if ("resultCode".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                resultCode = parser.getText();
                            }
                        }

                        if ("versionName".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                versionName = parser.getText();
                            }
                        }

                        if ("versionCode".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                versionCode = parser.getText();
                            }
                        }

                        if ("contentSize".equalsIgnoreCase(tag)) {
                            if(parser.next() == XmlPullParser.TEXT) {
                                // The text is parsed as a decimal long, so "1048576" becomes
                                // 1048576.
                                contentSize = Long.parseLong(parser.getText());
                            }
                        }

                        if ("resultMsg".equalsIgnoreCase(tag)) {
                            // Steps onto the message text so that the loop's next() moves past it;
                            // the message is not kept.
                            parser.next();
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        tag = parser.getName();

                        if("appInfo".equalsIgnoreCase(tag)) {
                            // resultCode must hold an integer after trimming. A missing or
                            // non-numeric value means the package is ignored.
                            try {
                                addToResult(appId, productName.trim(), Integer.parseInt(resultCode.trim()), versionName.trim(), versionCode, downloadURI, contentSize);
                            } catch (NumberFormatException e) {
                                Log.d(TAG, "ignoring package [" + appId + "], invalid resultCode");
                            }
                            // Resetting after each appInfo keeps one entry's values from leaking
                            // into the next; an entry without downloadURI then passes an empty
                            // string rather than the previous entry's URL.
                            appId = "";
                            productName = "";
                            downloadURI = "";
                            resultCode = "";
                            versionName = "";
                            versionCode = "";
                            contentSize = 0;
                        }

                        break;
                }

                parserEvent = parser.next();
            }

            res = true;
        } catch (XmlPullParserException e) {
            Log.d(TAG, "xml parsing error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException xml parsing error.");
            e.printStackTrace();
        }

        Log.d(TAG, "parseResponce res [" + res + "]");

        return res;
    }

    /**
     * Only resultCode 1 changes the application. An entry with resultCode 1 and downloadURI "x"
     * sets the URL to "x", while resultCode 0 or 2 only logs. When several appInfo entries carry
     * 1, the last one's URL and size remain.
     */
    private void addToResult(String appId, String productName, int resultCode, String versionName, String versionCode, String downloadURI, long contentSize) {
        if(resultCode == 1) {
            application.setDownloadURL(downloadURI);
            application.setSize(contentSize);
        } else {
            Log.d(TAG, "ignoring package [" + appId + "]");
        }
    }
}
