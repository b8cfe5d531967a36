/*
 * Fetches banner metadata and images from a remote XML service, keeps them in shared preferences
 * and device files, and passes the results to a view. start() checks connectivity and a stored
 * sync timestamp, then runs two POST requests in order: a country request that puts the server URL
 * in mCountryUrl, then a banner request to that URL whose parsed records fill numbered preference
 * slots and mBannerImgUri. One AsyncTask per stored banner then downloads its image, saves it as a
 * JPEG and gives the file name to the view. Both presenter error helpers clear the stored
 * preferences, including the sync timestamp, so the next start() syncs again.
 */
package com.samsung.android.gearfit2plugin.activity.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.cards.CardUtil;
import com.samsung.android.gearfit2plugin.util.FileUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The Presenter is responsible for triggering a refresh from the network, saving that data, and loading it
 * into the view as it's observed
 */
public class BannerPresenter implements BannerInterface.Presenter {

    /**
     * Per-banner preference files are named by appending a slot index to this prefix, so slot 2
     * uses "banner_card_pref_2". The bare prefix file holds only the banner total.
     */
    public static final String BANNER_CARD_PREF_NAME = "banner_card_pref_";
    /**
     * Prefix for the "real" slots, filled by copyBannerViewPref from the parsed slots, so index 0
     * gives "banner_card_pref_real0".
     */
    public static final String BANNER_CARD_PREF_NAME_REAL = BANNER_CARD_PREF_NAME + "real";

    public static final String BANNER_CARD_PREF_KEY_TOTAL = "banner_total";
    public static final String BANNER_CARD_PREF_KEY_TYPE = "banner_type";
    public static final String BANNER_CARD_PREF_KEY_PRODUCT_ID = "banner_product_id";
    public static final String BANNER_CARD_PREF_KEY_GUID = "banner_guid";
    public static final String BANNER_CARD_PREF_KEY_LINK_URL = "banner_link_url";
    public static final String BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION = "banner_image_description";

    /**
     * An image URL containing this marker is not stored, so that record is never committed as a
     * banner.
     */
    private static final String NO_IMAGE = "no_img";
    private static final String BANNER_IMG_NAME_PRIFIX = "banner_";
    private static final String BANNER_FOLDER_NAME = "Banner";
    private static final long TWENTY_FOUR_HOURS = 1000*60*60*12;

    /**
     * Holds the time of the last sync start; 0 means never synced or cleared, which isSyncBanner
     * treats as a first sync.
     */
    private static final String BANNER_CARD_PREF_KEY_SYNC_TIME = "sync_time";
    private static final String BANNER_CARD_PREF_NAME_SYNC_TIME = "sync_time_pref";

    private static final String NEED_TO_SUBSTRING = "SAMSUNG-";
    private static final String BANNER_CARD_TYPE_LIST = "1";

    private static final String TAG = BannerPresenter.class.getSimpleName();

    /**
     * Passed to createRequestXml to choose the request body; any value other than REQUEST_BANNER
     * builds the country request.
     */
    private static final int REQUEST_COUNTRY = 0;
    private static final int REQUEST_BANNER = 1;

    /**
     * Set once in the constructor; the view receives this presenter through setPresenter there.
     */
    private BannerInterface.View mView;
    private Context mContext;
    private String mCountryUrl = null;
    /**
     * Image URLs by banner slot, filled by requestBannerUrl. Its 30 entries match the endNum of 30
     * sent in the banner request, and the parser stops storing URLs once all 30 are used.
     */
    private String[] mBannerImgUri = new String[30];

    private final static  String REQEST_COUNTRYCODE_URL = "http://hub-odc.example/ods.as";

    private static final String PARSE_NAME_PROMOTION_TYPE = "promotionType";
    private static final String PARSE_NAME_BANNER_TYPE = "bannerType";
    private static final String PARSE_NAME_PRODUCT_NAME = "productName";
    private static final String PARSE_NAME_PRODUCT_ID = "bannerProductID";
    private static final String PARSE_NAME_GUID = "GUID";
    private static final String PARSE_NAME_LINK_URL = "bannerLinkURL";
    private static final String PARSE_NAME_IMG_URI = "bannerImgUrl";
    private static final String PARSE_NAME_BANNER_TITLE = "bannerTitle";
    private static final String PARSE_NAME_BANNER_DESCRIPTION = "bannerDescription";
    private static final String PARSE_NAME_COUNTRY_URL = "countryURL";

    /* Http Connection Setting */
    private static final int REQEST_SERVER_CONNECT_TIMEOUT = 5000;  // 5 seconds to connect
    private static final int REQEST_SERVER_READ_TIMEOUT = 15000;    // 15 seconds to read

    /**
     * Registers itself with the view right away, so the view can call back before start() runs.
     */
    public BannerPresenter(BannerInterface.View view, Context context) {
        mContext = context;
        mView = view;
        mView.setPresenter(this);
    }

    /**
     * Runs both HTTP requests in requestBanner on the calling thread; only the image downloads use
     * AsyncTask.
     */
    @Override
    public void start() {
        Log.d(TAG, "onStart()");

        // With no network the view gets the error state without touching stored data; within the
        // sync interval the view reuses stored data through setAdapterWithoutSync.
        if(isConnectNetwork()) {
            if(isSyncBanner()) {
                requestBanner();
            }else {
                mView.setAdapterWithoutSync();
            }
        }else {
            Log.e(TAG, "Please check the Network status");
            mView.setViewNetworkErrorCase();
        }
    }

    /**
     * Only an active Wi-Fi or mobile connection counts; a null active network or any other type
     * gives false.
     */
    private boolean isConnectNetwork() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each step depends on the one before it: the banner request needs mCountryUrl from the
     * country request, and the downloads need the URLs and total stored by the banner request.
     */
    private void requestBanner() {
        /* 1. Request xml */
        if(requestConuntry() != null) {
            /* 2. Request banner information xml */
            if (requestBannerUrl()) {
                // Downloads start only when every slot up to the configured maximum banner count
                // has a URL; otherwise the banner card is disabled.
                if (isExistImage()) {
                    startBannerDownload();
                }else {
                    Log.d(TAG, "There is no server image");
                    setViewNoImageErrorCase();
                }
            }else{
                setViewNetworkErrorCase();
            }
        }else {
            // With no country URL, the device check in HostManagerUtils decides the outcome: a
            // matching device is shown a network error, any other device has the card disabled.
            if(HostManagerUtils.isSamsungDevice()) {
                setViewNetworkErrorCase();
            }else {
                Log.e(TAG, "Do not support apps API in non-samsung device");
                setViewNoImageErrorCase();
            }
        }
    }

    /**
     * Clears stored banner data, which also zeroes the sync time, and then disables the card in
     * the view.
     */
    private void setViewNoImageErrorCase() {
        Log.e(TAG, "There is no banner image");
        clearSharedPref();
        mView.setViewDisableCase();
    }

    /**
     * Returns false at the first null slot below CardUtil.getMaxBannerCount, so a maximum of 3
     * with URLs only in slots 0 and 1 gives false. A maximum of 0 gives true.
     */
    private boolean isExistImage(){
        boolean result = false;

        for(int i = 0 ; i < CardUtil.getMaxBannerCount(mContext) ; i++) {
            if(mBannerImgUri[i] == null) {
                return result;
            }
        }

        result = true;

        return result;
    }

    /**
     * Starts one independent download per stored banner; the tasks may finish in any order, and
     * each tells the view its own index.
     */
    private void startBannerDownload() {

        Log.d(TAG, "Start banner download");

        try {
            // Reads the total that requestBannerUrl stored, not the maximum count, so a maximum of
            // 3 with 5 parsed banners starts 5 downloads.
            int bannerCount = HostManagerUtils.getPrefInt(mContext, BANNER_CARD_PREF_NAME, BANNER_CARD_PREF_KEY_TOTAL);

            for(int index = 0; index < bannerCount; index++) {
                new DownloadImageFromUri(index).execute(mBannerImgUri[index]);
            }
        }catch (Exception e) {
            Log.e(TAG, e.toString());
            setViewNetworkErrorCase();
        }
    }

    /**
     * Copies type, product ID, GUID and link URL from parsed slot bannerCount into real slot
     * realCount; the image description is not copied.
     */
    @Override
    public void copyBannerViewPref(int realCount, int bannerCount) {

        // A missing type falls back to BANNER_CARD_TYPE_LIST; the other three fields fall back to
        // null and are written as null.
        String type = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + bannerCount, BANNER_CARD_PREF_KEY_TYPE, BANNER_CARD_TYPE_LIST);
        String pId = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + bannerCount, BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
        String guId = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + bannerCount, BANNER_CARD_PREF_KEY_GUID, null);
        String linkUrl = HostManagerUtils.getPrefString(mContext, BANNER_CARD_PREF_NAME + bannerCount, BANNER_CARD_PREF_KEY_LINK_URL, null);

        Log.d(TAG, bannerCount + " copy to " + realCount);

        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realCount, BANNER_CARD_PREF_KEY_TYPE, type);
        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realCount, BANNER_CARD_PREF_KEY_PRODUCT_ID, pId);
        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realCount, BANNER_CARD_PREF_KEY_GUID, guId);
        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + realCount, BANNER_CARD_PREF_KEY_LINK_URL, linkUrl);

    }

    /**
     * Clears stored data, resetting the sync time to 0, before showing the network error, so the
     * next start() tries to sync again.
     */
    private void setViewNetworkErrorCase() {
        Log.e(TAG, "Server sync error!!");

        clearSharedPref();
        mView.setViewNetworkErrorCase();
    }

    /**
     * Returns true on the first run or once more than TWENTY_FOUR_HOURS milliseconds have passed
     * since the stored time. The new time is stored as soon as true is returned, before the
     * request runs.
     */
    private boolean isSyncBanner() {
        boolean result = false;

        long nowTime = System.currentTimeMillis();
        long syncTime = HostManagerUtils.getPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME, BANNER_CARD_PREF_KEY_SYNC_TIME);
        long timeDiff = nowTime - syncTime;

        // A stored value of 0 covers both a first install and data cleared by clearSharedPref.
        if(syncTime == 0) {
            Log.d(TAG, "First sync");
            result = true;
            HostManagerUtils.putPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME, BANNER_CARD_PREF_KEY_SYNC_TIME, nowTime);
        }else {
            if(timeDiff > TWENTY_FOUR_HOURS) {
                Log.d(TAG, "Time passed 24 hours. So, start sync");
                result = true;
                HostManagerUtils.putPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME, BANNER_CARD_PREF_KEY_SYNC_TIME, nowTime);
            }else {
                Log.d(TAG, "Don't have to sync");
            }
        }

        return result;
    }

    /**
     * Deletes every file in the banner folder so images from an earlier sync do not stay behind.
     */
    private void clearData() {
        Log.d(TAG, "clearData: ");
        FileUtils.deleteAllFilesFromFolder(mContext, BANNER_FOLDER_NAME);
    }

    /**
     * Posts the banner request to mCountryUrl, parses the XML reply and stores each banner in slot
     * files numbered from 0, then stores the banner total. Returns true only for an HTTP 200 reply
     * that parses without an exception.
     */
    private boolean requestBannerUrl() {
        boolean result = false;

        Log.d(TAG, "RequestServer");
        // Old images are removed before the request is sent, so they are gone even if the request
        // then fails.
        clearData();

        ByteArrayOutputStream byteArrayOutputStream = null;

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;

        // Counts banners committed so far; it is also the slot that pending description text is
        // written to.
        int bannerIndex = 0;
        try {
            URL url = new URL(mCountryUrl);
            String xmlString = createRequestXml(REQUEST_BANNER);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(REQEST_SERVER_CONNECT_TIMEOUT);
            conn.setReadTimeout(REQEST_SERVER_READ_TIMEOUT);

            os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(xmlString);
            writer.flush();
            writer.close();
            os.close();

            Log.d(TAG,"reqeust :\n" + conn.toString());

            /* Response uri is from below */
            conn.connect();
            int responseCode = conn.getResponseCode();
            XmlPullParser xpp;
            // Any status other than 200 leaves result false without reading a body, which
            // requestBanner treats as a network error.
            if (responseCode == 200) {
                is = conn.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;

                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    byteArrayOutputStream.write(byteBuffer, 0, nLength);
                }

                byteData = byteArrayOutputStream.toByteArray();

                String response = new String(byteData);
                Log.d(TAG, "response :\n" + response);

                // The reply is buffered in full and then parsed from memory as UTF-8.
                InputStream responseXml = new ByteArrayInputStream(response.getBytes("UTF-8"));
                String tag = null;
                String text = null;
                String promotionType = null;
                String bannerType = null;
                String productID = null;
                String guid = null;
                String linkURL = null;
                // True while a banner has an accepted image URL but has not yet been written to
                // preferences.
                boolean isImgDownload = false;

                xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(responseXml, "UTF-8");
                int eventType = xpp.getEventType();
                // Each value element carries its field name in its first attribute and its text as
                // content. Fields gather in locals until an "index" value commits them.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xpp.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            if (name.equals("value")) {
                                // Resetting text makes an empty value element read as "" instead
                                // of the previous element's text.
                                tag = xpp.getAttributeValue(0);
                                text = "";
                            }
                            break;
                        }
                        case XmlPullParser.TEXT: {
                            text = xpp.getText();
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            // Fields not listed below are ignored; a later value of the same field
                            // replaces the earlier one.
                            if (name.equals("value")) {
                                if (tag.equals(PARSE_NAME_PROMOTION_TYPE)) {
                                    promotionType = text;
                                } else if (tag.equals(PARSE_NAME_BANNER_TYPE)) {
                                    bannerType = text;
                                } else if (tag.equals(PARSE_NAME_PRODUCT_ID)) {
                                    productID = text;
                                } else if (tag.equals(PARSE_NAME_GUID)) {
                                    guid = text;
                                } else if (tag.equals(PARSE_NAME_LINK_URL)) {
                                    linkURL = text;
                                } else if (tag.equals(PARSE_NAME_IMG_URI)) {
                                    // A URL is accepted only while a free array slot remains, the
                                    // text lacks the NO_IMAGE marker, and the last promotionType
                                    // seen is "B". Records failing this never advance bannerIndex.
                                    if (bannerIndex < mBannerImgUri.length && !text.contains(NO_IMAGE) && promotionType.equals("B")) {
                                        mBannerImgUri[bannerIndex] = text;
                                        Log.d(TAG, "mBannerImgUri[" + bannerIndex + "] - " + text);
                                        isImgDownload = true;
                                    }
                                } else if ((tag.equals(PARSE_NAME_PRODUCT_NAME))
                                        || (tag.equals(PARSE_NAME_BANNER_TITLE))
                                        || (tag.equals(PARSE_NAME_BANNER_DESCRIPTION))) {
                                    // values equal to the index are not shown as a description
                                    if (!text.equals("0") && !text.equals("1") && !text.equals("")) {
                                        // Written directly into the current slot, before the index
                                        // commit; when several description-like values appear, the
                                        // last qualifying one wins.
                                        HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION, text);
                                    }
                                } else if (tag.equals("index") && isImgDownload) {
                                    // The first "index" value after an accepted image commits the
                                    // gathered type, product ID, GUID and link URL to slot
                                    // bannerIndex and moves on to the next slot.
                                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_TYPE, bannerType);
                                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_PRODUCT_ID, productID);
                                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_GUID, guid);
                                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_LINK_URL, linkURL);

                                    bannerIndex++;
                                    isImgDownload = false;
                                }
                            }
                            break;
                        }
                    }
                    eventType = xpp.next();
                }
                // A final banner with an image but no closing "index" value is still written, in
                // the slot after the last committed one.
                if (isImgDownload) {
                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_TYPE, bannerType);
                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_PRODUCT_ID, productID);
                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_GUID, guid);
                    HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + bannerIndex, BANNER_CARD_PREF_KEY_LINK_URL, linkURL);
                }
                Log.d(TAG, "banner image last index is " + bannerIndex);
                // Example: three committed records give a total of 3; two committed records plus a
                // pending one also give 3, counting the slot written just above.
                HostManagerUtils.putPrefInt(mContext, BANNER_CARD_PREF_NAME, BANNER_CARD_PREF_KEY_TOTAL, isImgDownload ? bannerIndex + 1 : bannerIndex);
                result = true;
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "cnRequestServer: XmlPullParserException - " + e);
        } catch (UnknownHostException e) {
            Log.e(TAG, "cnRequestServer: UnknownHostException - " + e);
        } catch (IOException e) {
            Log.e(TAG, "cnRequestServer: IOException - " + e);
        } catch (Exception e) {
            Log.e(TAG, "cnRequestServer: Exception" + e);
        } finally {
            if (conn != null) { conn.disconnect();}//connection close
            // A failure to close a stream returns false from the finally block, which replaces any
            // true result.
            if(is != null) { try {is.close();} catch (Exception e) {Log.e(TAG, e.toString()); return false;} }
            if(byteArrayOutputStream != null) { try {byteArrayOutputStream.close();} catch (Exception e) {Log.e(TAG, e.toString()); return false;}}
        }

        return result;
    }

    /**
     * Posts the country request and sets mCountryUrl from the value named countryURL, matching
     * value element names without regard to case. Returns that field, which is null unless this
     * call or an earlier one set it.
     */
    private String requestConuntry() {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            Log.d(TAG, "Request Country");
            // The request URL comes from CommonUtils.getBannerUrl applied to the fixed request
            // address.
            URL url = new URL(CommonUtils.getBannerUrl(REQEST_COUNTRYCODE_URL));
            String xmlString = createRequestXml(REQUEST_COUNTRY);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(REQEST_SERVER_CONNECT_TIMEOUT);
            conn.setReadTimeout(REQEST_SERVER_READ_TIMEOUT);

            os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(xmlString);
            writer.flush();
            writer.close();

            Log.d(TAG, "reqeust :\n" + conn.toString());

            /* Response uri is from below */
            conn.connect();
            int responseCode = conn.getResponseCode();
            XmlPullParser xpp;
            // A non-200 reply leaves mCountryUrl as it was.
            if (responseCode == 200) {
                is = conn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;

                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    byteArrayOutputStream.write(byteBuffer, 0, nLength);
                }

                byteData = byteArrayOutputStream.toByteArray();

                String response = new String(byteData);
                Log.d(TAG, "response :\n" + response);

                InputStream responseXml = new ByteArrayInputStream(response.getBytes("UTF-8"));
                xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(responseXml, "UTF-8");

                int eventType = xpp.getEventType();

                /* Start parsing */
                String tag = null;
                String text = null;
                // Same value-element parsing as the banner reply, but only countryURL is kept; a
                // later countryURL value replaces an earlier one.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = xpp.getName();
                    switch(eventType){
                        case XmlPullParser.START_TAG:{
                            if(name.equalsIgnoreCase("value")){
                                tag = xpp.getAttributeValue(0);
                                text = "";
                            }
                            break;
                        }
                        case XmlPullParser.TEXT:
                        {
                            text = xpp.getText();
                            break;
                        }
                        case XmlPullParser.END_TAG:{
                            if(name.equalsIgnoreCase("value")){
                                if(tag.equals(PARSE_NAME_COUNTRY_URL)) {
                                    mCountryUrl = text;
                                }
                            }
                            break;
                        }
                    }
                    eventType = xpp.next();
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "cnRequestServer: XmlPullParserException - " + e);
        } catch (UnknownHostException e) {
            Log.e(TAG, "cnRequestServer: UnknownHostException - " + e);
        } catch (IOException e) {
            Log.e(TAG, "cnRequestServer: IOException - " + e);
        } catch (Exception e) {
            Log.e(TAG, "cnRequestServer: Exception" + e);
        } finally {
            if (conn != null) { //connection close
                Log.d(TAG, "server url is : " + mCountryUrl);
                conn.disconnect();
            }
            if(os != null) try { os.close(); } catch (Exception e) { Log.d(TAG, e.toString()); }
            if(is != null) try { is.close(); } catch (Exception e) { Log.d(TAG, e.toString()); }
        }

        // Errors are only logged, so callers can tell failure apart only by a null return.
        return mCountryUrl;
    }

    /**
     * Builds the XML body for either request; count selects the banner request when it equals
     * REQUEST_BANNER, otherwise the country request. Returns null when there is no active network,
     * and writing that null in the request methods throws inside their catch-all, so the request
     * fails.
     */
    public String createRequestXml(int count) {

        String xmlReqStr = null;

        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The connection type number goes into the networkType attribute.
        if(activeNetwork != null) {
            int networkType = activeNetwork.getType();

            String deviceUuid = HostManagerUtils.getCurrentDeviceID(mContext);
            String gearDeviceModelName = HostManagerUtils.getGearModelName(mContext, deviceUuid);
            Log.d(TAG, "Gear model name = " + gearDeviceModelName);

            // A fixed default model name is used when none is known for the connected device, so
            // the deviceModel attribute always has a second part.
            if(gearDeviceModelName == null) {
                Log.d(TAG, "Gear model name is null. Set basic name SM-R765");
                gearDeviceModelName = "SM-R765";
            }

            String deviceId = null;
            /* Phone resolution setting - 1080x1920 */
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            display.getRealMetrics(mDisplayMetrics);
            int displayWidth = mDisplayMetrics.widthPixels;
            int displayHeight = mDisplayMetrics.heightPixels;
            int changedPxHeight = (int)mContext.getResources().getDimension(R.dimen.banner_card_layout_height);

            // On devices that pass the HostManagerUtils check, the phone model is sent, with the
            // eight characters of NEED_TO_SUBSTRING dropped when it starts with them and is longer
            // than eight.
            if(HostManagerUtils.isSamsungDevice()) {
                deviceId = Build.MODEL;
                if(deviceId.startsWith(NEED_TO_SUBSTRING) && 8 < deviceId.length()) {
                    deviceId =  deviceId.substring(8, deviceId.length());
                }
            }else {
                // Other devices send their real screen size as height x width, for example
                // "1920x1080".
                deviceId = displayHeight + "x" + displayWidth;
            }

            Log.d(TAG, "Device name = " +deviceId);

            StringBuilder builder = new StringBuilder();

            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            builder.append("<SamsungProtocol odcVersion=\"4.2.04-5\" version=\"5.4\"");
            builder.append(" odcType=\"04\"");
            builder.append(" version2=\"3\"");
            builder.append(" networkType=\"" + networkType + "\"");
            builder.append(" mnc=\"" + HostManagerUtils.getMNC(mContext) + "\"");
            builder.append(" mcc=\"" + HostManagerUtils.getMCC(mContext) + "\"");
            // Joins the phone identifier and the wearable model name with an underscore.
            builder.append(" deviceModel=\"" + (deviceId + "_" +gearDeviceModelName) +"\"");
            builder.append(" csc=\"" + HostManagerUtils.getCSC(mContext) + "\"");
            builder.append(" openApiVersion=\"" + Build.VERSION.SDK_INT + "\"");
            builder.append(" lang=\"" + Locale.getDefault().getDisplayLanguage() + "\"");
            builder.append(" filter=\"1");
            builder.append("\" gosversion=\"" + HostManagerUtils.getGearOSVersion(deviceUuid) + "\"" + ">");
            builder.append("<request ");
            // The request name, id and numParam differ per request type; the banner request lists
            // 15 params and the country request 2.
            if(count == REQUEST_BANNER) {
                builder.append("name=\"curatedMainSummary2Notc\" id=\"2221\"");
                builder.append(" numParam=\"15\"");
            }else {
                builder.append("name=\"countrySearchEx\" id=\"2300\"");
                builder.append(" numParam=\"2\"");
            }
            // A fresh transaction ID is computed for each request built.
            builder.append(" transactionId=\"" + getTransactionID() + "\">");

            // Asks for items 1 to 30, sizes every image type to the full display width and the
            // card height from resources, and limits content to the GEAR tab.
            if(count == REQUEST_BANNER) {
                builder.append("<param name=\"startNum\">"); builder.append("1"); builder.append("</param>");
                builder.append("<param name=\"endNum\">"); builder.append("30"); builder.append("</param>");
                builder.append("<param name=\"deviceWidth\">"); builder.append(displayWidth); builder.append("</param>");
                builder.append("<param name=\"deviceHeight\">"); builder.append(displayHeight); builder.append("</param>");
                builder.append("<param name=\"bannerTypeImgWidth\">"); builder.append(displayWidth); builder.append("</param>");
                builder.append("<param name=\"bannerTypeImgHeight\">"); builder.append(changedPxHeight); builder.append("</param>");
                builder.append("<param name=\"oneTypeWidth\">"); builder.append(displayWidth); builder.append("</param>");
                builder.append("<param name=\"oneTypeHeight\">"); builder.append(changedPxHeight); builder.append("</param>");
                builder.append("<param name=\"promotionTypeWidth\">"); builder.append(displayWidth); builder.append("</param>");
                builder.append("<param name=\"promotionTypeHeight\">"); builder.append(changedPxHeight); builder.append("</param>");
                builder.append("<param name=\"spotLightTypeWidth\">"); builder.append(displayWidth); builder.append("</param>");
                builder.append("<param name=\"spotLightTypeHeight\">"); builder.append(changedPxHeight); builder.append("</param>");
                builder.append("<param name=\"gameHomeYn\">"); builder.append("N"); builder.append("</param>");
                builder.append("<param name=\"tabType\">"); builder.append("GEAR"); builder.append("</param>");
                builder.append("<param name=\"contentType\">"); builder.append("all"); builder.append("</param>");
            }else {
                // The country request sends the MCC as the last known country code.
                builder.append("<param name=\"latestCountryCode\">"); builder.append(HostManagerUtils.getMCC(mContext)); builder.append("</param>");
                builder.append("<param name=\"whoAmI\">"); builder.append("odc"); builder.append("</param>");
            }

            builder.append("</request>").append("</SamsungProtocol>");
            xmlReqStr = builder.toString();

            Log.d(TAG, "XML Result =\n"+xmlReqStr);
        }
        // Returns null when there is no active network.
        return xmlReqStr;
    }

    /**
     * Downloads one banner image in the background and saves it on the main thread. The slot index
     * is fixed at construction, and the file name counts from 1, so index 0 is saved as
     * "banner_1".
     */
    private class DownloadImageFromUri extends AsyncTask<String, Void, Bitmap> {
        int mIndex = 0;
        String mFileName = null;

        DownloadImageFromUri(int index) {
            mIndex = index;
            mFileName = BANNER_IMG_NAME_PRIFIX + (mIndex + 1);
        }

        /**
         * Returns null on any exception. BitmapFactory also returns null for data it cannot
         * decode, so callers must allow for a null bitmap.
         */
        private Bitmap downloadImageBitmap(String uriStr) {
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(uriStr).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e(TAG, "DownloadImage() exception");
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Uses only the first URL passed to execute().
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Log.d(TAG, "DownloadImage() doInBackground... : " + mIndex);
            return downloadImageBitmap(urls[0]);
        }

        /**
         * Runs on the main thread, so saving the file and updating the view happen there.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            Log.d(TAG, "DownloadImage() onPostExecute : " + mIndex + " " + mFileName);

            if(saveImageToDevice(result, mFileName)) {
                Log.d(TAG, " Image saved to device");
                mView.setImageFromDevice(mIndex, mFileName);
            }else {
                Log.e(TAG, "saveImageToDevice error!!");
                // On a failed save the view's error method is called directly, and the stored
                // preferences are left as they are.
                mView.setViewNetworkErrorCase();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the banner folder under imageName. Returns
     * false if the file cannot be got, opened, or closed, or if the bitmap is null.
     */
    private boolean  saveImageToDevice(Bitmap bitmapImage, String imageName) {
        File profileImageFile = FileUtils.getFileFromDevice(mContext, BANNER_FOLDER_NAME, imageName);

        // FileUtils.getFileFromDevice gives null when the file cannot be provided, and nothing is
        // written then.
        if(profileImageFile == null) {
            Log.d(TAG, "saveImageToDevice() error creating file");
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(profileImageFile);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found : " + e.getMessage());
            return false;
        } catch (NullPointerException e) {
            // A null bitmap from a failed download ends up here, because compress is called on it.
            Log.e(TAG, "Null point : " +  e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears both the parsed slots and the real slots for every stored banner, then zeroes the
     * total and the sync time, so the next start() counts as a first sync.
     */
    @Override
    public void clearSharedPref() {

        Log.d(TAG, "clearSharedPref()");

        // The total must be read before it is set to 0 below, or no slots would be cleared.
        int bannerCount = HostManagerUtils.getPrefInt(mContext, BANNER_CARD_PREF_NAME, BANNER_CARD_PREF_KEY_TOTAL);

        for(int index = 0; index < bannerCount; index++) {

            // Real slots exist only below the configured maximum banner count, so with a total of
            // 5 and a maximum of 3, real slots 0 to 2 are cleared while all 5 parsed slots are.
            if (index < CardUtil.getMaxBannerCount(mContext)) {
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + index, BANNER_CARD_PREF_KEY_TYPE, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + index, BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + index, BANNER_CARD_PREF_KEY_GUID, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + index, BANNER_CARD_PREF_KEY_LINK_URL, null);
                HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME_REAL + index, BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION, null);
            }

            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index, BANNER_CARD_PREF_KEY_TYPE, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index, BANNER_CARD_PREF_KEY_PRODUCT_ID, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index, BANNER_CARD_PREF_KEY_GUID, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index, BANNER_CARD_PREF_KEY_LINK_URL, null);
            HostManagerUtils.putPrefString(mContext, BANNER_CARD_PREF_NAME + index, BANNER_CARD_PREF_KEY_IMAGE_DESCRIPTION, null);
        }

        // Zeroing the sync time here is what makes every presenter error path force a sync next
        // time.
        HostManagerUtils.putPrefInt(mContext, BANNER_CARD_PREF_NAME, BANNER_CARD_PREF_KEY_TOTAL, 0);
        HostManagerUtils.putPrefLong(mContext, BANNER_CARD_PREF_NAME_SYNC_TIME, BANNER_CARD_PREF_KEY_SYNC_TIME, 0);
    }

    /**
     * Builds an ID of two-digit day of month, then the first seven hex characters of a SHA-256
     * hash, then three-digit milliseconds; day 05 at 123 ms gives "05" + seven hex characters +
     * "123". The hash input is the IMEI, the yyyyMMddHH hour stamp and a fixed suffix.
     */
    private String getTransactionID() {
        String transactionID = null;
        final SimpleDateFormat mSimpleDataFormat1 = new SimpleDateFormat("dd");
        final Date date = new Date();
        final String today = mSimpleDataFormat1.format(date);
        String deviceName = HostManagerUtils.getIMEI(mContext);
        // Only the hour stamp goes into the hash, so IDs built within the same hour share their
        // middle part and differ only in day and milliseconds.
        final String hour = new SimpleDateFormat("yyyyMMddHH").format(date);
        final String str = deviceName + "" + hour + "SamsungGM";

        try {
            // If SHA-256 is unavailable the hour stamp alone is returned.
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(str.getBytes());
            final byte byteData[] = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int j = 0; j < byteData.length; j++) {
                // Adding 0x100 to the unsigned byte always gives three hex digits, and dropping
                // the first keeps a zero-padded pair: byte 0x0a becomes 266, "10a", then "0a".
                hexString.append(Integer.toString((byteData[j] & 0xff) + 0x100, 16).substring(1));
            }
            String hashValue = hexString.toString();
            Log.d(TAG, "getTransactionID - hashValue : " + hashValue);

            // A SHA-256 digest always gives 64 hex characters, so this check always passes.
            if ((hashValue != null) && (hashValue.length() > 8)) {
                transactionID = hashValue.substring(0, 7);
            }
        } catch (final NoSuchAlgorithmException e){
            e.printStackTrace();
            return hour;
        }

        final String millisecond = new SimpleDateFormat("SSS").format(date);
        // Day and milliseconds around the hash part vary the ID between requests in the same hour.
        transactionID = today + transactionID + millisecond;
        Log.d(TAG, "getTransactionID - result : " + transactionID);

        return transactionID;
    }

}
