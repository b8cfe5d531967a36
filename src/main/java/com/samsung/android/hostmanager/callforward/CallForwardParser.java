/*
 * Looks up call-forwarding settings for a mobile operator, identified by its MCC and MNC codes, in
 * an XML list bundled with the app. First it copies the list from the app's assets into its files
 * directory, then it opens the copy and scans its "item" entries for the first one whose MCC
 * string matches and whose MNC matches numerically, and builds a CallForwardSetup from that
 * entry's child elements. The SIM1 and SIM2 getters read the codes from telephony services and
 * cache one result per slot. On debuggable builds, codes read from a two-line text file on
 * external storage by the nested ReadValues override the ones passed to the parser.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CallForwardParser {
    private static final String TAG = "CallForwardParser";

    /**
     * Variable
     */
    private static CallForwardParser instance = null;
    /**
     * Replaced on every getValueFromFile call, so each lookup reads the override file again rather
     * than reusing earlier values.
     */
    private static ReadValues mReadValues = null;
    /**
     * Cached result for slot 1; it stays null while no entry matches, so the next
     * getCallForwardSetupSim1 call copies and parses again.
     */
    CallForwardSetup setupSim1 = null;
    CallForwardSetup setupSim2 = null;
    /**
     * Chunk size in bytes for the asset copy loop in copyFileFromAsset.
     */
    private static final int BUFFER = 1024;

    /**
     * Constructor
     */
    private CallForwardParser() {
        // Avoid instantiation
    }

    /**
     * Get CallForwardParser instance
     */
    public static CallForwardParser getInstance() {
        // The instance is created on the first call, and every later call returns that same object
        // along with its cached per-slot results.
        if (instance == null) {
            instance = new CallForwardParser();
        }
        return instance;
    }

    /**
     * Get SIM1 CallForwardSetup data
     *
     * @return SIM1 CallForwardSetup data
     */
    public CallForwardSetup getCallForwardSetupSim1() {
        Log.d(TAG, "gw:: getCallForwardSetupSim1 starts");
        // Parsing happens only while the cache is empty; a null parse result leaves it empty, so
        // lookups repeat until one succeeds.
        if (setupSim1 == null) {
            // A fresh stream is needed for each parse because parseCallForwardSetupInfo closes the
            // stream it is given.
            InputStream is = getInputStreamCF();
            String MCC = getMCCSim1();
            String MNC = getMNCSim1();
            setupSim1 = parseCallForwardSetupInfo(is, MCC, MNC);
        }
        Log.d(TAG, "gw:: getCallForwardSetupSim1 ends");
        return setupSim1;
    }

    /**
     * Get SIM2 CallForwardSetup data
     *
     * @return SIM2 CallForwardSetup data
     */
    public CallForwardSetup getCallForwardSetupSim2() {
        Log.d(TAG, "gw:: getCallForwardSetupSim2 starts");
        if (setupSim2 == null) {
            InputStream is = getInputStreamCF();
            String MCC = getMCCSim2();
            String MNC = getMNCSim2();
            setupSim2 = parseCallForwardSetupInfo(is, MCC, MNC);
        }
        Log.d(TAG, "gw:: getCallForwardSetupSim2 ends");
        return setupSim2;
    }

    /**
     * Get CallForwardSetup data for the given MCC/MNC
     *
     * @return CallForwardSetup data
     */
    public CallForwardSetup getCallForwardSetupSIM(String slot, String MCC, String MNC) {
        Log.d(TAG, "getCallForwardSetupSIM() - mcc : " + MCC + ", mnc : " + MNC);
        // Nothing is cached here, so each call copies the asset again and parses it in full with
        // the caller's codes.
        InputStream is = getInputStreamCF();
        return parseCallForwardSetupInfo(is, MCC, MNC);
    }

    /**
     * Get input stream for callforward
     * copy callforward list from assets to getFilesDir() and open it for the xml parser
     * @return input stream
     */
    public InputStream getInputStreamCF() {
        InputStream is = null;
        Log.d(TAG, "gw:: before cfwd list copied from Asset, try to parse");
        String destinationFileName = "callfwdlist.xml";
        // The asset is copied on every call, overwriting the files-directory copy, so the parsed
        // file always mirrors the list bundled in the app.
        copyFileFromAsset(HMApplication.getAppContext(), destinationFileName, destinationFileName);
        Log.d(TAG, "gw:: cfwd list copied from Asset, try to parse");
        File file = new File(HMApplication.getAppContext().getFilesDir().toString() + File.separator + destinationFileName);
        // If the copy is absent, the buffered wrapper below holds no underlying stream, reading it
        // fails inside the parse, and that failure is caught there, giving a null result.
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        InputStream bis = new BufferedInputStream(is);
        return bis;
    }

    /**
     * Type 0 returns the first line of the override file (MCC) and type 1 the second (MNC); any
     * other type, or a missing line, unreadable storage or absent file, yields null.
     */
    private String getValueFromFile(int type) {
        String retVal = null;
        mReadValues = null;
        mReadValues = new ReadValues();

        switch (type) {
            case 0: // MCC
                retVal = mReadValues.getMCC();
                break;
            case 1: // MNC
                retVal = mReadValues.getMNC();
                break;
        }

        return retVal;
    }

    /**
     * Get MCC information
     *
     * @return MCC string
     */
    private String getMCCSim1() {
        String MCC = CommonUtils.getMCC(HMApplication.getAppContext(), (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
        // On debuggable builds a non-null value from the override file replaces the SIM's MCC;
        // otherwise the telephony value is kept.
        if (CommonUtils.DEBUGGABLE()) {
            String testMCC = getValueFromFile(0);
            if (testMCC != null) {
                Log.d(TAG, "testMCC = " + testMCC);
                MCC = testMCC;
            } else {
                Log.d(TAG, "testMCC is null");
            }
        }
        Log.d(TAG, "gw:: getMCCSim1 = " + MCC);
        return MCC;
    }

    /**
     * Get MNC information
     *
     * @return MNC string
     */
    private String getMNCSim1() {
        String MNC = CommonUtils.getMNC(HMApplication.getAppContext(), (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
        if (CommonUtils.DEBUGGABLE()) {
            String testMNC = getValueFromFile(1);
            if (testMNC != null) {
                Log.d(TAG, "testMNC = " + testMNC);
                MNC = testMNC;
            } else {
                Log.d(TAG, "testMNC is null");
            }
        }
        Log.d(TAG, "gw:: getMNCSim1 = " + MNC);
        return MNC;
    }

    /**
     * Get SIM2 MCC information
     *
     * @return MCC string
     */
    private String getMCCSim2() {
        String MCC = null;
        // On KitKat and earlier the second SIM is queried through a separate telephony service
        // name; later versions ask the multi-SIM manager for slot 2's operator string instead.
        // Neither SIM2 getter applies the file override, though the parser applies it later on
        // debuggable builds.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            MCC = CommonUtils.getMCC(HMApplication.getAppContext(), (TelephonyManager) HMApplication.getAppContext().getSystemService(APIChecker.getTelephonyService2()));
        } else {
            MCC = CommonUtils.getMCC(HMApplication.getAppContext(), LMultiSimManager.getSimOperator(MultiSimCallForwardManager.SimState.SLOT2.value()));
        }
        Log.d(TAG, "gw:: getMCCSim2 = " + MCC);
        return MCC;
    }

    /**
     * Get SIM2 MNC information
     *
     * @return MNC string
     */
    private String getMNCSim2() {
        String MNC = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            MNC = CommonUtils.getMNC(HMApplication.getAppContext(), (TelephonyManager) HMApplication.getAppContext().getSystemService(APIChecker.getTelephonyService2()));
        } else {
            MNC = CommonUtils.getMNC(HMApplication.getAppContext(), LMultiSimManager.getSimOperator(MultiSimCallForwardManager.SimState.SLOT2.value()));
        }
        Log.d(TAG, "gw:: getMNCSim2 = " + MNC);
        return MNC;
    }

    /**
     * Get a CallForwardSetup item from file
     *
     * Parse telephony XML file and return a CallForwardSetup object for the current MCC/MNC values.
     *
     * @param telephonyXML XML stream with the call forward entries
     * @return result
     * @see com.samsung.android.hostmanager.aidl.CallForwardSetup
     */
    public CallForwardSetup parseCallForwardSetupInfo(InputStream telephonyXML, String mcc, String mnc) {
        CallForwardSetup result = null;
        Log.d(TAG, "gw:: inside parseCallForwardSetupInfo");

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The whole document is loaded into memory; a malformed file throws, and the general
            // catch below turns that into a null result.
            Document dom = db.parse(telephonyXML, null);
            // Items are visited in document order and the loop stops at the first match, so if
            // duplicate MCC/MNC entries exist the earlier one wins.
            NodeList mItems = dom.getElementsByTagName("item");
            // Initialize selection conditions with current MCC/MNC values
            String host_MCC = mcc;
            String host_MNC = mnc;
            int host_MNC_int = 0;
            String xMlMcc, xMlMnc = null;
            int xMlMnc_int = 0;
            String cf_support, cf_type, carrier, simpolicy, freesrv, fwdnum,
                   disable_num, carrier_req, sms_fwd, support_primary, primary_num;
            String multi_sim, multi_sim_category = null;
            // This override applies whatever codes the caller passed, so on debuggable builds a
            // present override file decides the lookup for all three public getters.
            if(CommonUtils.DEBUGGABLE()) {
                String testMCC = getValueFromFile(0);
                if (testMCC != null) {
                    Log.d(TAG, "testMCC = " + testMCC);
                    host_MCC = testMCC;
                } else {
                    Log.d(TAG, "testMCC is null");
                }

                String testMNC = getValueFromFile(1);
                if (testMNC != null) {
                    Log.d(TAG, "testMNC = " + testMNC);
                    host_MNC = testMNC;
                } else {
                    Log.d(TAG, "testMNC is null");
                }
            }

            // A null or empty MNC stays 0 and therefore matches an entry whose MNC is "0" or "00".
            // A non-numeric MNC makes parseInt throw, which is caught below and yields null.
            if(host_MNC != null && !TextUtils.isEmpty(host_MNC)) {
                host_MNC_int = Integer.parseInt(host_MNC);
            }

            Log.d(TAG, "gw:: host_MCC = " + host_MCC + ", host_MNC = " + host_MNC);
            Log.d(TAG, "gw:: type change to int host_MNC_int = " + host_MNC_int);
            Log.d(TAG, "gw:: nodelist size = " + mItems.getLength());
            int mItemsSize = mItems.getLength();
            for (int i = 0; i < mItemsSize; i++) {
                Element currentItem = (Element) mItems.item(i);
                // Every item visited must have mcc and mnc children; a missing one makes item(0)
                // null, and the exception ends the whole scan with a null result, so later items
                // are never examined.
                xMlMcc = currentItem.getElementsByTagName("mcc").item(0).getTextContent();
                xMlMnc = currentItem.getElementsByTagName("mnc").item(0).getTextContent();
                xMlMnc_int = Integer.parseInt(xMlMnc);
                // MCC must match as an exact string, while MNC matches by integer value, so
                // leading zeros are ignored: host "01" and XML "1" both become 1 and match.
                if ((xMlMcc.equals(host_MCC)) && (host_MNC_int == xMlMnc_int)) {
                    Log.d(TAG, "gw:: mcc, mnc is Same");
                    Log.d(TAG, "gw:: xMlMcc = " + xMlMcc + ", type change to int xMlMnc_int = " + xMlMnc_int);
                    // On non-Samsung devices the XML values for these two fields are ignored, and
                    // forwarding is reported as supported with type "ARS".
                    cf_support = (CommonUtils.isSamsungDevice()) ? currentItem.getElementsByTagName("cf_support").item(0).getTextContent() : "true";
                    cf_type = (CommonUtils.isSamsungDevice()) ? currentItem.getElementsByTagName("cf_type").item(0).getTextContent() : "ARS";
                    // These children are required on a matching item; if any is absent, the
                    // exception aborts the parse and the method returns null instead of a partial
                    // result.
                    carrier = currentItem.getElementsByTagName("carrier").item(0).getTextContent();
                    simpolicy = currentItem.getElementsByTagName("simpolicy").item(0).getTextContent();
                    freesrv = currentItem.getElementsByTagName("freesrv").item(0).getTextContent();
                    fwdnum = currentItem.getElementsByTagName("fwdnum").item(0).getTextContent();
                    disable_num = currentItem.getElementsByTagName("disable_num").item(0).getTextContent();
                    carrier_req = currentItem.getElementsByTagName("carrier_req").item(0).getTextContent();
                    sms_fwd = currentItem.getElementsByTagName("sms_fwd").item(0).getTextContent(); //String
                    support_primary = currentItem.getElementsByTagName("support_primary").item(0).getTextContent(); //String
                    primary_num = currentItem.getElementsByTagName("primary_num").item(0).getTextContent();
                    multi_sim = currentItem.getElementsByTagName("multi_sim").item(0).getTextContent();
                    // This is the only optional field: if the element is missing, the exception is
                    // swallowed and the category stays null.
                    try{
                        multi_sim_category = currentItem.getElementsByTagName("multi_sim_category").item(0).getTextContent();
                    } catch(Exception e) {
                    }

                    // Only the exact lowercase text "true" gives true, so "True", "1" or an empty
                    // element all become false.
                    boolean tmpCf_support = getBooleanValFromString(cf_support);
                    boolean tmpFreesrv = getBooleanValFromString(freesrv);
                    boolean tmpSms_fwd = getBooleanValFromString(sms_fwd);
                    boolean tmpSupport_primary = getBooleanValFromString(support_primary);
                    boolean tmpMulti_sim = getBooleanValFromString(multi_sim);

                    Log.d(TAG, "gw:: smsFwdVal : " + tmpSms_fwd);
                    // The MCC and MNC stored in the result are the XML strings of the matched
                    // entry, not the host values, so the MNC may differ in leading zeros from what
                    // was searched.
                    result = new CallForwardSetup(tmpCf_support,
                            cf_type,
                            carrier,
                            xMlMcc,
                            xMlMnc,
                            simpolicy,
                            tmpFreesrv,
                            fwdnum,
                            disable_num,
                            carrier_req,
                            tmpSms_fwd,
                            tmpSupport_primary,
                            primary_num,
                            tmpMulti_sim,
                            multi_sim_category);
                    Log.d(TAG, "gw:: parseCallForwardSetupInfo() : " + result);
                    break;
                }
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed on every path, including success, so a stream passed
            // in can be used for only one parse.
            if (telephonyXML != null) {
                try {
                    telephonyXML.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Null or any text other than exactly "true" maps to false; for example "TRUE" gives false.
     */
    boolean getBooleanValFromString(String val) {
        boolean blResult = false;
        if(val != null && val.equals("true")) {
            blResult = true;
        }

        return blResult;
    }

    /**
     * Reads the debug override codes once at construction. Fields left null mean "no override",
     * and the callers then keep the telephony or caller-supplied codes.
     */
    public static class ReadValues {
        private static final String mFileName = "values.txt";
        /**
         * The path is built once, when the class is initialised, from the external storage root:
         * callforward/values.txt directly under it.
         */
        private static final String mFileDir = Environment.getExternalStorageDirectory().getPath() + "/callforward";
        private static final String mFilePath = mFileDir + "/" + mFileName;
        private final static int MCC = 0;
        private final static int MNC = 1;

        private String mMCC = null;
        private String mMNC = null;

        /**
         * The file is read at once, so the getters below return values fixed at construction time,
         * or null when storage is unmounted or the file is absent.
         */
        public ReadValues() {
            if (isExternalStorageReadable()) {
                readValuesFromFile();
            } else {
                Log.d(TAG, "It could not read file.");
            }
        }

        public void readValuesFromFile() {
            Log.d(TAG, "readValuesFromFile()");
            FileInputStream fis = null;
            BufferedReader reader = null;

            if (isExistedFile()) {
                Log.d(TAG, "file is existed.");
                try {
                    fis = new FileInputStream(mFilePath);
                    reader = new BufferedReader(new InputStreamReader(fis));

                    String strLine = null;
                    // Line one becomes the MCC and line two the MNC, kept exactly as written apart
                    // from the line terminator; stray spaces would make the MCC comparison fail
                    // and the MNC parse throw.
                    strLine = reader.readLine();
                    if (strLine != null) {
                        mMCC = strLine;
                    }
                    strLine = reader.readLine();
                    if (strLine != null) {
                        mMNC = strLine;
                    }
                    Log.d(TAG, "MCC : " + mMCC + ", MNC : " + mMNC);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Both streams are closed separately so that each one opened is released
                        // even if the reader was never created.
                        if (fis != null) {
                            fis.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "file it not existed.");
            }
        }

        public boolean isExternalStorageReadable() {
            String state = Environment.getExternalStorageState();

            // A read-only mount still counts as readable, because the override file is only read.
            if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }

            return false;
        }

        public boolean isExistedFile() {
            return (new File(mFilePath).exists());
        }

        public String getMCC() {
            return mMCC;
        }

        public String getMNC() {
            return mMNC;
        }
    }

    /**
     * Copies an asset of this package into the app's files directory under the destination name,
     * overwriting any earlier copy; every failure is logged and not thrown.
     */
    private void copyFileFromAsset(Context context, String originalFileName, String destinationFileName) {
        // With a null context or an empty name nothing is copied, and any file from an earlier
        // copy is left as it was.
        if (context != null && !TextUtils.isEmpty(destinationFileName)) {
            String filename = context.getFilesDir().toString() + File.separator + destinationFileName;
            Log.d(TAG, "gw:: copyFileFromAsset filename = " + filename);

            PackageManager packageManager = context.getPackageManager();
            Resources apkResource = null;
            try {
                // The package's own resources are looked up by name to reach its AssetManager; if
                // this fails, no copy is attempted and the old file remains.
                apkResource = packageManager.getResourcesForApplication(context.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "gw:: PackageManager.NameNotFoundException e");
            }

            if (apkResource != null) {
                AssetManager assetManager = apkResource.getAssets();
                try {
                    AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream) assetManager.open(originalFileName);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(filename);
                        int length;
                        byte[] buffer = new byte[BUFFER];
                        // Each read returns up to BUFFER bytes and -1 at end of asset; only the
                        // bytes actually read are written, so the final partial chunk keeps its
                        // true length.
                        while ((length = ais.read(buffer, 0, BUFFER)) != -1) {
                            // A zero-length read ends the copy early; the finally block still
                            // closes both streams, and the bytes written so far remain in the
                            // file.
                            if (length == 0) {
                                return;
                            }
                            fos.write(buffer, 0, length);
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        if (ais != null) {
                            ais.close();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "gw:: copyFileFromAsset Error = " + originalFileName);
                    e.printStackTrace();
                    Log.e(TAG, "gw:: due to error let's delete file = " + filename);
                    File fileToDel = new File(filename);
                    Log.e(TAG, "gw:: file was deleted = " + fileToDel.delete());
                }
            }
        } else {
            Log.e(TAG, "gw:: copyFileFromAsset :: context is null");
        }
    }
}
