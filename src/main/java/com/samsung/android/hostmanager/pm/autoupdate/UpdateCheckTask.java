/*
 * Runs an app-update check on a background thread and reports which packages need updating.
 * doInBackground takes the first two execute arguments as app collections, doConnection posts them
 * through PostClient, and parseResponce reads the XML reply. Each appInfo element whose resultCode
 * parses to 2 becomes a WGTApplication in mAppsCollection, named through the connected device's
 * package manager. On the main thread onPostExecute passes the parse outcome and that collection
 * to the listener once, then drops it. mAppsCollection is created only on the first qualifying
 * package, so the listener receives null when none qualifies.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateCheckTask extends AsyncTask<IWearableAppsCollection, Void, Boolean> {

    private static final String TAG = "PM:UpdateCheckTask";

    /**
     * Must be set before execute for onPostExecute to notify anyone; it is cleared after one
     * callback.
     */
    private CheckUpdateListener mListener;

    public interface CheckUpdateListener {
        void onUpdateChecked(boolean success, IWearableAppsCollection applications);
    }

    /**
     * Written only by addToResult on the worker thread and read afterwards in onPostExecute; stays
     * null until a resultCode of 2 is seen.
     */
    private IWearableAppsCollection mAppsCollection;

    public void setListener(CheckUpdateListener listener)
    {
        mListener = listener;
    }


    @Override
    protected Boolean doInBackground(IWearableAppsCollection... params) {
        Log.d(TAG, "doInBackground starts");
        Thread.currentThread().setName("AST:UpdateCheckTask");
        boolean res = false;
        // execute needs at least two arguments: fewer throws ArrayIndexOutOfBoundsException here,
        // and a null element fails on size().
        IWearableAppsCollection preLoadapplications = params[0];
        Log.d(TAG, "preLoadWearableApplications, size ["+preLoadapplications.size()+"]");
        IWearableAppsCollection postLoadapplications = params[1];
        Log.d(TAG, "postLoadWearableApplications, size ["+postLoadapplications.size()+"]");

        // True means the response was read to the end, not that any update was found.
        res = doConnection(preLoadapplications, postLoadapplications);

        Log.d(TAG, "doInBackground ends, res ["+res+"]");

        return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute ["+result+"]");
        super.onPostExecute(result);

        if (mListener != null) {
            mListener.onUpdateChecked(result, mAppsCollection);
            // Dropping the listener after the call means it is notified at most once and the task
            // stops referencing the caller.
            mListener = null;
        } else {
            Log.d(TAG, "listener is null, can not notify parent");
        }
    }

    private boolean doConnection(IWearableAppsCollection preLoadapplications, IWearableAppsCollection postLoadapplications) {
        Log.d(TAG, "doConnection starts");
        final WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
        String deviceId = factory.getConnectedDeviceIdByType("Gear");
        // deviceId is captured by the anonymous class and sent in the body next to the title and
        // deviceId2 that PostClient passes to getContent.
        PostClient postClient = new PostClient("https://vas.samsungapps.com/stub/gearAppUpdateCheck.as",
                new PostClient.IContent() {

                    @Override
                    public String getContent(String title, String deviceId2) {
                        Context context = HMApplication.getAppContext();
                        // Builds the request body from both collections and returns it as an
                        // encoded query string.
                        return new POSTContentBuilder(context).getContentApplicationUpdateCheckPOST(deviceId, preLoadapplications, postLoadapplications, title, deviceId2).build()
                        .getEncodedQuery();
                    }

                    @Override
                    public String getResponseFilename() {
                        // Response file path inside the app's private files directory.
                        return HMApplication.getAppContext().getFilesDir() + File.separator + "AutoUpdateTempResponse.xml";
                    }

                });
        InputStream inputStream = postClient.connect();
        // A null stream from connect is reported by parseResponce as failure; close runs only
        // after parsing has consumed the stream.
        boolean res = parseResponce(inputStream);
        postClient.close();
        Log.d(TAG, "doConnection ends ["+res+"]");
        return res;
    }

    private boolean parseResponce(InputStream stream) {
        if (stream == null) {
            return false;
        }

        boolean res = false;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the pull parser work out the encoding from the document itself.
            parser.setInput(stream, null);

            int eventType = parser.getEventType();
            // These four hold the fields of the current appInfo entry and are reset at its end
            // tag, so one entry's values never carry into the next.
            String pkg = "";
            String resultCode = "";
            String version = "";
            String versionCode = "";

            // parsing
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("appId".equalsIgnoreCase(name)) {
                        // next() steps past the start tag and only a TEXT event is kept; an empty
                        // element yields END_TAG and the field stays "".
                        if (parser.next() == XmlPullParser.TEXT) {
                            pkg = parser.getText();
                        }
                    }
                    if ("resultCode".equalsIgnoreCase(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            resultCode = parser.getText();
                        }
                    }
                    if ("versionName".equalsIgnoreCase(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            version = parser.getText();
                        }
                    }
                    if ("versionCode".equalsIgnoreCase(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            versionCode = parser.getText();
                        }
                    }
                    if ("resultMsg".equalsIgnoreCase(name)) {
                        // The resultMsg text is stepped over and not stored.
                        parser.next();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // An appInfo end tag emits the collected entry: a resultCode of " 2 " trims
                    // and parses to 2 and is passed on, while "abc" or "" throws
                    // NumberFormatException and the package is skipped; versionCode is passed
                    // untrimmed.
                    if ("appInfo".equalsIgnoreCase(name)) {
                        // resultCode must be numeric. A missing or non-numeric value means the
                        // package is ignored.
                        try {
                            addToResult(pkg, Integer.parseInt(resultCode.trim()), version.trim(), versionCode);
                        } catch (NumberFormatException e) {
                            Log.d(TAG, "ignoring package ["+pkg+"], invalid resultCode");
                        }
                        pkg = "";
                        resultCode = "";
                        version = "";
                        versionCode = "";
                    }

                    break;
                default:
                    break;
                }

                eventType = parser.next();
            }
            // Reached only when END_DOCUMENT arrives without a parser or IO exception, even if the
            // document held no appInfo entries.
            res = true;
        } catch (XmlPullParserException e) {
            Log.d(TAG, "xml parsing error.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException xml parsing error.");
            e.printStackTrace();
        }

        Log.d(TAG, "parseResponce res ["+res+"]");
        return res;
    }

    private void addToResult(String pkg, int resultCode, String version, String versionCode) {
        // checking update needed condition
        if (resultCode == 2) {
            Log.d(TAG, "addToResult package ["+pkg+"], resultCode ["+resultCode+"], version ["+version+"], versionCode ["+versionCode+"]");

            if (mAppsCollection == null) {
                mAppsCollection = new WearableAppsCollection();
            }

            // get appName from PM instance in Gear
            String appName = getAppNameFromPcakgeName(pkg);
            Log.d(TAG, "addToResult appName:"+appName);
            WGTApplication app = new WGTApplication(appName, pkg, version, versionCode);
            mAppsCollection.add(app);
        } else {
            Log.d(TAG, "ignoring package ["+pkg+"]");
        }
    }

    /**
     * Looks up the package manager of the currently connected device on every call.
     */
    private String getAppNameFromPcakgeName(String packageName) {
        Log.d(TAG, "getAppNameFromPcakgeName packageName :"+packageName);
        WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
        IPackageManager pm = CommonUtils.getPackageManager(factory.getConnectedDeviceIdByType("Gear"));
        String appName = null;
        if (pm != null)
        {
            appName = pm.getAppNameFromPcakgeName(packageName);
            Log.d(TAG, "getAppNameFromPcakgeName appName:"+appName);
        } else {
            Log.e(TAG, "sendDisconnectedResponseToAppStore, pm instance is null");
        }
        return appName;
    }

}
