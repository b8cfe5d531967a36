/*
 * Parses and caches promoted-app XML for the current watch model. parseAppInfoList reads either a
 * given XML string or the saved AppInfoPromotion.xml under featured_card/<model>/apps, and its SAX
 * handler builds one AppInfoPromotion per appInfo element. CompareData pulls hashValue and
 * totalCount out of a new response and updates the stored hash and count in shared preferences,
 * deleting the cached apps directory when the hash changed. When it does not return early, it
 * writes the response to the same relative path under promoted_app_temp and compares that file
 * byte by byte with the featured_card copy. Every method builds its paths from
 * CommonUtils.getGearModelName(), so the folder pairs match only for the same model.
 */
package com.samsung.android.hostmanager.pm.appinfopromotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXML {
    private static final String TAG = "PM:ParseXML";
    /**
     * Element names the handler compares against each element's localName; gearAppId fills the
     * watch app ID.
     */
    private static final String PRODUCT_ID = "productID";
    private static final String PRODUCT_NAME = "productName";
    private static final String HOST_APP_ID = "hostAppId";
    private static final String WATCH_APP_ID = "gearAppId";
    private static final String PRODUCT_ICON_IMG_URL = "productIconImgURL";
    private static final String PRODUCT_RATE = "averageRating";

    /**
     * Path segments; featured_card holds the file parseAppInfoList reads by default, and
     * promoted_app_temp holds the copy CompareData writes and compares against it.
     */
    private static final String FEATURED_CARD_FOLDER_NAME = "featured_card";
    private static final String FEATURED_CARD_TEMP_FOLDER_NAME = "promoted_app_temp";
    private static final String APPS_FOLDER_NAME = "apps";
    private static final String FEATURED_APP_FILE_NAME = "AppInfoPromotion.xml";

    /**
     * Returns whatever was collected before any failure: a missing file, bad encoding or malformed
     * XML is only logged, so callers get an empty or partial list rather than an exception.
     */
    public static ArrayList<AppInfoPromotion> parseAppInfoList(Context context, String requestXml) {
        String featuredAppXmlPath = context.getFilesDir().getAbsolutePath()
                        + File.separator + FEATURED_CARD_FOLDER_NAME
                        + File.separator + CommonUtils.getGearModelName()
                        + File.separator + APPS_FOLDER_NAME
                        + File.separator + FEATURED_APP_FILE_NAME;

        Log.i(TAG, "parseAppInfotList path " + featuredAppXmlPath);
        ArrayList<AppInfoPromotion> mAppInfoList = new ArrayList<AppInfoPromotion>();
        InputStream bis = null;
        try {
                // A null requestXml means "read the cached card file"; otherwise the string's
                // UTF-8 bytes are parsed directly and no file is touched.
                if (requestXml == null) {
                bis = new BufferedInputStream(new FileInputStream(new File(featuredAppXmlPath)));
                } else {
                bis = new ByteArrayInputStream(requestXml.getBytes("UTF-8"));
                }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // SAX fills localName only when namespace processing is on; the handler matches on
            // localName, so without this no element would be recognised.
            factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();
                AppInfoXmlHandler handler = new AppInfoXmlHandler(mAppInfoList);
                xmlreader.setContentHandler(handler);
                xmlreader.parse(new InputSource(bis));
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        } finally {
            // Closed in finally so the file handle is released on both success and failure.
            if(bis != null){
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseFontList() IOException in closing InputStream.");
                }
            }
        }
        return mAppInfoList;
    }
    /**
     * Keeps the record being built in mappInfo and the text of the current element in content;
     * leaf values are set on mappInfo as their end tags arrive, and the record is appended to the
     * shared list when its appInfo element closes.
     */
    private static class AppInfoXmlHandler extends DefaultHandler {

        ArrayList<AppInfoPromotion> mappList;
        private AppInfoPromotion mappInfo;
        private StringBuilder content;

        public AppInfoXmlHandler(ArrayList<AppInfoPromotion> mappList) {
            this.mappList = mappList;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException{
            // SAX may deliver one text node in several chunks, so chunks are appended rather than
            // assigned.
            content.append(ch, start, length);
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Reset at every start tag, so at an end tag the buffer holds only text seen since the
            // last start tag, which for a leaf element is exactly its value.
            content = new StringBuilder();
            if (localName.equals("appInfo")) {
                mappInfo = new AppInfoPromotion();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            if (localName.equals("appInfo")) {
                // The list keeps this object; the next appInfo start tag creates a fresh one, so
                // earlier entries are not overwritten.
                mappList.add(mappInfo);
            } else if(localName.equals(PRODUCT_ID)){
                mappInfo.setProductID(content.toString());
            } else if(localName.equals(PRODUCT_NAME)){
                // Only the name is trimmed; the other fields keep any surrounding whitespace from
                // the XML.
                mappInfo.setProductName(content.toString().trim());
            } else if(localName.equals(HOST_APP_ID)){
                mappInfo.setHostAppID(content.toString());
            } else if(localName.equals(WATCH_APP_ID)){
                mappInfo.setWatchAppID(content.toString());
            }else if(localName.equals(PRODUCT_ICON_IMG_URL)){
                mappInfo.setProductIconURL(content.toString());
            } else if(localName.equals(PRODUCT_RATE)){
                mappInfo.setProductRate(content.toString());
            }

        }
    }

    /**
     * Returns true early when the hash matches and the call is not forced, or when it is forced
     * and the cache already covers the server list. Otherwise it saves the response and returns
     * true only if the temp copy equals the card file. Any parse or number error is caught, and
     * the count, save and compare still run.
     */
    public static boolean CompareData(Context context, String requestXml,Boolean forced) {
        String path = context.getFilesDir().getAbsolutePath()
                + File.separator + FEATURED_CARD_FOLDER_NAME
                + File.separator + CommonUtils.getGearModelName()
                + File.separator + APPS_FOLDER_NAME
                + File.separator + FEATURED_APP_FILE_NAME;

        String temppath = context.getFilesDir().getAbsolutePath()
                + File.separator + FEATURED_CARD_TEMP_FOLDER_NAME
                + File.separator + CommonUtils.getGearModelName()
                + File.separator + APPS_FOLDER_NAME
                + File.separator + FEATURED_APP_FILE_NAME;

        Log.i(TAG, "CompareData path " + path);

        // Defaults kept when a tag is absent or parsing fails; the stored count then becomes "0".
        String mHashvalue = "hashfailed";
        String mApps4U_TotalCount = "0";
        final String PREF_HASH_VALUE = "hash_value";
        final String PREF_PREVIOUS_HASH_VALUE = "Previous_hashValue";
        final String PREF_TOTAL_COUNT = "total_count";


        // Previous hash from the "Previous_hashValue" preferences file; empty when none was ever
        // stored, which never equals a parsed value unless hashValue is empty.
        String comparehash = HMApplication.getAppContext().getSharedPreferences(
                PREF_PREVIOUS_HASH_VALUE, Context.MODE_PRIVATE).getString(PREF_HASH_VALUE, "");

        String afy_end_index = PrefUtils.getLastAppForYouPreference(context, "afy_end_index");
        Log.d(TAG, "GearAppsForYouResponse()::A4U ::hash is " + comparehash);

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(requestXml));
            String tag = "not parsed yet";
            Log.d(TAG, "GearAppsForYouResponse()::A4U : tag [" + tag + "] Tag is  [" + tag + "]");
            int type = parser.getEventType();
            while(type != XmlPullParser.END_DOCUMENT){
                if(type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    Log.d(TAG, "GearAppsForYouResponse()::A4U : tag [" + tag + "] value is  [" + parser.getText() + "]");

                    if("hashValue".equalsIgnoreCase(tag)) {
                        // next() steps from the start tag onto its text; the loop's own next()
                        // then moves past it. For an empty element next() returns END_TAG and the
                        // default stays.
                        if (parser.next() == XmlPullParser.TEXT) {
                            mHashvalue = parser.getText();
                            Log.d(TAG, "GearAppsForYouResponse()::A4U : tag [" + tag + "] has content [" + mHashvalue + "]");
                        }
                    }

                    if("totalCount".equalsIgnoreCase(tag)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            mApps4U_TotalCount = parser.getText();
                            Log.d(TAG, "GearAppsForYouResponse()::A4U : tag [" + tag + "] has content [" + mApps4U_TotalCount + "]");
                        }
                    }
                }else if(type == XmlPullParser.END_TAG) {
                    tag = parser.getName();
                }
                type = parser.next();
            }
            Log.d(TAG, "GearAppsForYouResponse()::A4U :: Parsed hashvalue :" + mHashvalue);
            if (comparehash.equals(mHashvalue)) {
                if (!forced) {
                    Log.d(TAG, "GearAppsForYouResponse()::A4U :: both hashs are same: 24hour Passed case  " + comparehash);
                    return true;
                } else {
                    Log.d(TAG, "GearAppsForYouResponse()::A4U : hash is same but need check whether it's forced or not: " + afy_end_index + "  Serverside Totalcount : " + mApps4U_TotalCount);
                    // Example: end index "40", total "25": 40 - 9 = 31 > 25, so the stored index
                    // becomes 30 and true is returned. With total "35", 31 is not greater, so the
                    // code falls through to the save and compare. A missing or non-numeric index
                    // throws NumberFormatException, which the generic catch absorbs.
                    if ((Integer.parseInt(afy_end_index) - 9) > Integer.parseInt(mApps4U_TotalCount)) {
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : Already have whole list ( forced : " + forced + " )");
                        // Re-reads the preference and steps it back by 10 before storing it.
                        afy_end_index = Integer.toString(Integer.parseInt(PrefUtils.getLastAppForYouPreference(context, "afy_end_index")) - 10);
                        PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index", afy_end_index);
                        return true;
                    } else {
                        Log.d(TAG, "GearAppsForYouResponse()::A4U :A4U CacheList is not enough  Cached End index( forced : " + forced + " )");
                    }
                }
            } else if(comparehash.equals("startappsforyou")&& !forced) {
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: initial connection");
                SharedPreferences.Editor editor = HMApplication.getAppContext().getSharedPreferences(PREF_PREVIOUS_HASH_VALUE, Context.MODE_PRIVATE).edit();
                editor.putString(PREF_HASH_VALUE, mHashvalue);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = HMApplication.getAppContext().getSharedPreferences(PREF_PREVIOUS_HASH_VALUE, Context.MODE_PRIVATE).edit();
                editor.putString(PREF_HASH_VALUE, mHashvalue);
                editor.apply();
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: Hash is changed previous : " + comparehash + "  current : " + mHashvalue);
                Log.d(TAG, "GearAppsForYouResponse()::A4U :: Hash is " + comparehash + " Hashvalue is" + mHashvalue + "foredis " + forced);
                deleteGearAppsForYouImages();
            }
        } catch(XmlPullParserException e) {
            Log.d(TAG, "GearAppsForYouResponse()::A4U : xml parsing error." + e);
            e.printStackTrace();
        } catch(Exception e) {
            Log.d(TAG, "GearAppsForYouResponse()::A4U :: hashvalue parsing error :" + e);
        }
        Log.d(TAG, "GearAppsForYouResponse()::A4U :: end Try Hash is " + comparehash + " Hashvalue is" + mHashvalue + "foredis " + forced);
        // Written on every path that gets past the parse, including after a parse error, so the
        // stored count may be the "0" default.
        SharedPreferences.Editor editor = HMApplication.getAppContext().getSharedPreferences("Total_count", Context.MODE_PRIVATE).edit();
        editor.putString(PREF_TOTAL_COUNT, mApps4U_TotalCount);
        editor.apply();

        // Must run before the comparison, which reads the file this writes. A null requestXml
        // makes the parser throw, which is caught, and this then leaves an empty temp file.
        saveGearAppsForYouXML(requestXml);

        // Byte-by-byte comparison of the current card file with the freshly saved temp file
        InputStream bis = null;
        InputStream bischeck = null;
        try {
            // Both paths are non-null concatenations, so a missing file throws
            // FileNotFoundException into the catch and the method ends returning false.
            bis = path != null
                    ? new BufferedInputStream(new FileInputStream(new File(path))) : null;
            bischeck = temppath != null
                    ? new BufferedInputStream(new FileInputStream(new File(temppath))) : null;
            if(bis!= null && bischeck !=null){
                int data1;
                // Each byte of the card file must match the next temp byte; a difference, or the
                // temp file ending first (read() gives -1), returns false.
                while(-1!= (data1 = bis.read())){
                    if(data1 != bischeck.read()){
                        return false;
                    }
                }
            }else{
                Log.e(TAG, "bis ["+bis+"]");
                Log.e(TAG, "bischeck ["+bischeck+"]");
            }
            if(bischeck != null){
                // Once the card file is exhausted the files are equal only if the temp file is
                // also at its end; a longer temp file gives false.
                return bischeck.read() == -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }finally {
            try {
                if(bis !=null){
                    bis.close();
                }
                if(bischeck !=null){
                    bischeck.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "parseFontList() IOException in closing InputStream.");
            }
        }
        Log.d(TAG,"CompareData():false");
        return false;
    }

    /**
     * Removes the direct children of featured_card/<model>/apps and then the directory itself. A
     * child that is a non-empty directory fails to delete, which makes the directory delete fail
     * too; both results are only logged.
     */
    public static void deleteGearAppsForYouImages() {
        Log.i(TAG, "deleteGearAppsForYouImages()");
        String dirpath = HMApplication.getAppContext().getFilesDir().getAbsolutePath()
                    + File.separator + FEATURED_CARD_FOLDER_NAME
                    + File.separator + CommonUtils.getGearModelName()
                    + File.separator + APPS_FOLDER_NAME;

        File dir = new File(dirpath);
        if(dir.exists()) {
            File[] files = dir.listFiles();
            if(files != null){
                int cnt = files.length;
                for(int i=0;i<cnt;i++) {
                    // The delete result is only logged; a file that fails to delete stays in
                    // place.
                    Log.i(TAG, "GearAppsForYouResponse()::A4U : deleteGearAppsForYouImages() file = " + files[i].getName() + ", delete : " + files[i].delete());
                }
            }
            if(!dir.delete()) {
                Log.i(TAG, "deleteGearAppsForYouImages() directory not deleted.");
            } else {
                Log.i(TAG, "deleteGearAppsForYouImages() directory deleted.");
            }
        }
    }

    /**
     * Writes xml as UTF-8 to promoted_app_temp/<model>/apps/AppInfoPromotion.xml, replacing
     * earlier content. I/O failures are printed, not thrown, so the caller's comparison then sees
     * whatever file is left.
     */
    private static void saveGearAppsForYouXML(String xml) {

        String filedir = HMApplication.getAppContext().getFilesDir().getAbsolutePath()
                + File.separator + FEATURED_CARD_TEMP_FOLDER_NAME
                + File.separator + CommonUtils.getGearModelName()
                + File.separator + APPS_FOLDER_NAME;
        try {
            File dir = new File(filedir);
            boolean isMkdir = false;
            if(!dir.exists()) {
                // The mkdirs result is only logged; if the directory cannot be created, opening
                // the stream below throws FileNotFoundException into the catch.
                isMkdir = dir.mkdirs();
            }

            Log.d(TAG, "saveGearAppsForYouXML() dir = " + dir +" isMkdir = " + isMkdir);
            String path = dir.getAbsolutePath();

            File xmlFile = new File(path + File.separator + FEATURED_APP_FILE_NAME);
            boolean delete = false;
            // If the delete fails, the file still exists, createNewFile is skipped, and
            // FileOutputStream truncates the file anyway.
            if(xmlFile.exists()) {
                delete = xmlFile.delete();
                Log.d(TAG," saveGearAppsForYouXML() deleted = " + delete);
            }

            boolean create= false;
            if(!xmlFile.exists()) {
                create = xmlFile.createNewFile();
                Log.d(TAG," saveGearAppsForYouXML() creating file = " + create);
            }

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(xmlFile));
            Log.d(TAG,"saveGearAppsForYouXML() fos = " + fos);
            try {
                // A null xml leaves an empty file, so the comparison then returns true only if the
                // card file is empty as well.
                if (xml != null) {
                    fos.write(xml.getBytes(Charset.forName("UTF-8")));
                    fos.flush();
                }
            } finally {
                // Closing in finally releases the file even when the write throws; the exception
                // still reaches the outer catch.
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
