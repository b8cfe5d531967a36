/*
 * Handles JSON messages from a connected wearable about gallery images, the idle clock, the date
 * string and the idle font, and builds the outgoing date-string and font-set requests.
 * onDataAvailable picks a branch by message id. Each handler pulls fields out with JSONUtil and
 * passes them to WallpaperManager or the per-address SetupManager, or writes clocklist.xml or
 * shared preferences. Most then post a Message to HMSetupHandler carrying the device address. The
 * single instance keeps one piece of mutable state, mbWaitingClockSetIdleRes, which a clock-widget
 * request sets and a set-idle response or a one-second timer clears.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HomeScreenJSONReceiver implements JSONReceiver {
    private static final String TAG = "HomeScreenJSONReceiver";

    /**
     * Set true after a clock-widget request is handled. Cleared when MGR_CLOCK_SET_IDLE_RES
     * arrives or when the CountDownTimer started with that request finishes.
     */
    private boolean mbWaitingClockSetIdleRes = false;
    /**
     * In milliseconds. Used both as the timer's total length and as its tick interval.
     */
    private final long DURATION_CLOCK_SET_IDLE_RESPONSE_WAIT = 1000;

    /**
     * Typed as the interface, so getInstance casts it back to this class.
     */
    private static JSONReceiver instance;

    private HomeScreenJSONReceiver() {
    }

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static HomeScreenJSONReceiver getInstance() {
        if (instance == null) {
            instance = new HomeScreenJSONReceiver();
        }
        return (HomeScreenJSONReceiver) instance;
    }

    @Override
    public void onCreate() {
        // nothing
    }

    @Override
    public boolean onDataAvailable(String address, String value) {
        // The branches are checked in order and the first matching id wins. Ids matched by no
        // branch fall through to the final return false.
        String mgsid = JSONUtil.getMsgId(value);
        if (mgsid.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCH_GALLERY_ADD_REQ");
            getAddGalleryImageFromWMS(value, address);
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCH_GALLERY_ADD_RES");
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCH_GALLERY_DEL_REQ");
            getDeletedGalleryImagesFromWMS(value, address);
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCH_GALLERY_DEL_RES");
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCH_GALLERY_SYNC_REQ");
            getGalleryListFromWMS(value, address);
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCH_GALLERY_IMG_SEND_RES");
            getReguestedGalleryImageFromWMS(value, address);
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_SEND_IDLE_CLOCK_TO_PROVIDER_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_SEND_IDLE_CLOCK_TO_PROVIDER_REQ");
            handleCurrentIdleClock(value, address);
            return true;
        }
        else if (mgsid.equals(JSONUtil.HMMessage.MGR_CLOCK_SET_CLOCK_WIDGET_REQ.getMsgId())) {
             Log.i(TAG, "onDataAvailable() MGR_CLOCK_SET_CLOCK_WIDGET_REQ");
            try {
                HandleClockSetIdleWidgetRequest(value, address);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return true;
        }
        else if (mgsid.equals(JSONUtil.HMMessage.MGR_CLOCK_SET_IDLE_RES.getMsgId())) {
             Log.i(TAG, "onDataAvailable() MGR_CLOCK_SET_IDLE_RES  mbWaitingClockSetIdleRes = " + mbWaitingClockSetIdleRes);
            try {
            	// Cleared before the handler runs, so the wait ends even if the handler throws.
            	mbWaitingClockSetIdleRes = false;
                HandleGearClockSetResponse(value, address);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_CLOCKS_GET_DATESTRING_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCKS_GET_DATESTRING_RES");
            getDateStringFromWMS(value);
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_FONT_SET_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_FONT_SET_REQ");
            try {
                HandleFontSetRequest(value, address);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return true;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_SETUPWIZARD_EULA_FINISHED_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_FONT_SET_REQ");
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            Log.d(TAG, "HostManager Side getClockDateString(From App)");
            // The current time in epoch milliseconds, as a decimal string; it goes out as the
            // request's startTime field.
            String startTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
            sendClockDateStringReq(address, startTime);
            return false;
        } else if (mgsid.equals(JSONUtil.HMMessage.MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ.getMsgId())) {
            Log.i(TAG, "Received MGR_UPDATE_APPINFO_AFTER_SYNC_LOCALE_REQ");
            String startTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
            sendClockDateStringReq(address, startTime);
            return false;
        }
        return false;
    }

    /**
     * Stores the received formattedstring in private preferences under "digital_date_str" before
     * any null check. Under the SharedPreferences contract, putting null removes the key. The
     * value is forwarded to HMSetupHandler only when it is non-null.
     */
    private void getDateStringFromWMS(String value) {
        Log.e(TAG, "getDateStringFromWMS ");
        String formattedstring = (String) JSONUtil.fromJSON(
                JSONUtil.HMMessage.MGR_CLOCKS_GET_DATESTRING_RES, value, "formattedstring");

        Log.e(TAG, "formattedstring - " + formattedstring);
        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("com.samsung.android.gearfit2plugin.digitaldatestring", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("digital_date_str", formattedstring);
        editor.apply();

        if (formattedstring != null) {
            Bundle bun = new Bundle();
            bun.putString("formattedstring", formattedstring);
            Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_RES_DATESTR_CLOCK_FROM_WEARABLE);

            msg.setData(bun);
            HMSetupHandler.getInstance().sendMessage(msg);
        }
    }

    /**
     * Reads clockname, filename and data from an add request and passes them on with the flag set
     * to true. getReguestedGalleryImageFromWMS makes the same call with false, and that flag is
     * the only difference between the two paths.
     */
    private void getAddGalleryImageFromWMS(String jsonString, String address) {
        Log.i(TAG, "getAddGalleryImageFromWMS()");

        String clockName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, jsonString,
                "clockname");

        String fileName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, jsonString,
                "filename");

        String data = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_ADD_REQ, jsonString,
                "data");

        WallpaperManager.getInstance().getAddGalleryImageFromWMS(fileName, clockName, data, address, true);
    }

    private void getDeletedGalleryImagesFromWMS(String jsonString, String address) {
        Log.i(TAG, "deleteGalleryImages()");
        String clockName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ, jsonString,
                "clockname");

        // Here "filename" holds a JSON array, which getStringArray turns into a String[] of all
        // the names to delete.
        JSONArray jsonArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_DEL_REQ, jsonString,
                "filename");

        String[] filenames = JSONUtil.getStringArray(jsonArray);

        WallpaperManager.getInstance().getDeletedGalleryImagesFromWMS(address, clockName, filenames);
    }

    private void getGalleryListFromWMS(String jsonString, String address) {
        Log.i(TAG, "getGalleryListFromWMS() - It is success to get the file list of more images from WMS");
        String clockName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_REQ, jsonString,
                "clockname");

        // In a sync request "data" is an array, not a single string.
        JSONArray jsonArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_SYNC_REQ, jsonString,
                "data");

        String[] data = JSONUtil.getStringArray(jsonArray);

        WallpaperManager.getInstance().getGalleryListFromWMS(clockName, data, address);
    }

    private void getReguestedGalleryImageFromWMS(String jsonString, String address) {
        Log.i(TAG, "getReguestedGalleryImageFromWMS()");
        String clockName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_RES, jsonString,
                "clockname");

        String fileName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_RES, jsonString,
                "filename");

        String data = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCH_GALLERY_IMG_SEND_RES, jsonString,
                "data");

        WallpaperManager.getInstance().getAddGalleryImageFromWMS(fileName, clockName, data, address, false);

    }

    /**
     * Returns without sending anything when the address is on an SCS connection. Otherwise it
     * sends the "EEE, MMM d" date pattern, the string "true" for millis, and the caller's
     * startTime as a not-secure message. The reply is handled by getDateStringFromWMS.
     */
    public void sendClockDateStringReq(String address, String startTime) {
        Log.i(TAG, "sendClockDateStringReq()");

        if (ICHostManager.getInstance().isSCSConnection(address)) {
            Log.d(TAG, "SCS::sendClockDateString::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
            return;
        }

        String format = "EEE, MMM d";
        String millis = "true";
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_GET_DATESTRING_REQ, address, format, millis, startTime);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Marks as shown the clocklist.xml item whose PackageName equals the "result" field. If the
     * file is missing it returns silently. Example: items A (IsShown true) and B (false) with
     * result B gives A false and B true, and the file is rewritten. If result A is already shown,
     * nothing is written. If no item matches, the file is left unchanged. An item lacking a
     * PackageName or IsShown child makes item(0) return null. The resulting exception is caught by
     * the generic handler and only logged.
     */
    private void handleCurrentIdleClock(String jsonString, String address) {
        Log.i(TAG, "handleCurrentIdleClock()");
        String packageName = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SEND_IDLE_CLOCK_TO_PROVIDER_REQ, jsonString,
                "result");

        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                "clocklist.xml", address));

        if (!file.exists()) {
            return;
        }

        InputStream fin = null;
        try {
            fin = new BufferedInputStream(new FileInputStream(file));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuider = factory.newDocumentBuilder();
            Document doc = docBuider.parse(fin);
            NodeList nodeList = doc.getElementsByTagName("item");
            Log.d(TAG, "nodeList size = " + nodeList.getLength());

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                if (element.getElementsByTagName("PackageName").item(0).getTextContent().equals(packageName)) {
                    if (element.getElementsByTagName("IsShown").item(0).getTextContent().equals("true")) {
                            Log.d(TAG, "handleCurrentIdleClock() idle clock is same with watch do nothing " );
                     }else {
                        Log.d(TAG, "idle clock is different from watch");
                         // Clears every shown item, not just the first, so at most one item stays
                         // shown after the update.
                         for (int j = 0; j < nodeList.getLength(); j++) {
                             Element eleShown = (Element) nodeList.item(j);
                             if (eleShown.getElementsByTagName("IsShown").item(0).getTextContent().equals("true")) {
                                 eleShown.getElementsByTagName("IsShown").item(0).setTextContent("false");
                             }
                         }
                    element.getElementsByTagName("IsShown").item(0).setTextContent("true");
                     // Serialises the whole modified DOM back over the same file, replacing its
                     // contents.
                     Transformer transformer = TransformerFactory.newInstance().newTransformer();
                     transformer.transform(new DOMSource(doc), new StreamResult(file));
                    }
                    // Stops at the first matching item, so later items with the same package name
                    // are never examined.
                    break;
                }
            }

            fin.close();
        } catch (ParserConfigurationException odd) {
            Log.e(TAG, "ParserConfigurationException e = " + odd);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches the idle clock for this address through its SetupManager. It then posts
     * JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE with deviceId, delayed by 200 ms. Finally it
     * opens the response wait: the flag is set and a timer clears it after
     * DURATION_CLOCK_SET_IDLE_RESPONSE_WAIT.
     */
    private void HandleClockSetIdleWidgetRequest(String value, String address) throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError, TransformerException {
    	Log.i(TAG, "HandleClockSetIdleWidgetRequest()");
        String pkgName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CLOCK_SET_CLOCK_WIDGET_REQ, value,
                "pkgName");
        SetupManager setupMgr = ManagerUtils.getSetupMgr(address);
        setupMgr.changeIdleClock(pkgName);


        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE);
        Bundle bun = new Bundle();
        bun.putString("deviceId", address);
        msg.setData(bun);
        HMSetupHandler.getInstance().sendMessageDelayed(msg,200);

        // Set after the message is queued. If a set-idle response arrives before the timer ends,
        // it clears the flag early, and the timer's onFinish later writes false again.
        mbWaitingClockSetIdleRes = true;
        new CountDownTimer(DURATION_CLOCK_SET_IDLE_RESPONSE_WAIT,1000){

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            mbWaitingClockSetIdleRes = false;
        }
    }.start();

    }

    /**
     * Applies the package name the wearable reports as its idle clock. It then notifies
     * HMSetupHandler immediately, with both deviceId and pkgName, unlike the delayed
     * widget-request message.
     */
    private void HandleGearClockSetResponse(String value, String address) throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError, TransformerException {
        String resIdleClockPackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CLOCK_SET_IDLE_RES, value,
                "pkgName");
        Log.i(TAG, "HandleGearClockSetResponse() resIdleClockPackageName= " + resIdleClockPackageName + ", payload= " + value);

        SetupManager setupMgr = ManagerUtils.getSetupMgr(address);
        setupMgr.changeIdleClock(resIdleClockPackageName);
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE);
        Bundle bun = new Bundle();
        bun.putString("deviceId", address);
        bun.putString("pkgName", resIdleClockPackageName);
        msg.setData(bun);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Reads FamilyName, applies it as the idle font on this address's SetupManager, and calls
     * manageSetupInfo(8). It then notifies HMSetupHandler with the deviceId.
     */
    private void HandleFontSetRequest(String value, String address) throws ParserConfigurationException, SAXException,
            IOException, TransformerFactoryConfigurationError, TransformerException {
        String idleFontFamilyname = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_FONT_SET_REQ, value,
                "FamilyName");

        SetupManager setupMgr = ManagerUtils.getSetupMgr(address);
        setupMgr.changeIdleFont(idleFontFamilyname);
        setupMgr.manageSetupInfo(8);

        Log.d(TAG, "HandleFontSetRequest() idleFontFamilyname = " + idleFontFamilyname);
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_FONT_FROM_WEARABLE);
        Bundle bun = new Bundle();
        bun.putString("deviceId", address);
        msg.setData(bun);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Sends operationStr under MGR_FONT_SET_REQ, the same id that onDataAvailable handles when it
     * comes from the wearable. Nothing is sent on an SCS connection.
     */
    public void sendFontSet(String operationStr, String address) {
        if (ICHostManager.getInstance().isSCSConnection(address)) {
            Log.d(TAG, "SCS::sendFontSet::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
            return;
        }

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_FONT_SET_REQ, address, operationStr);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * These lifecycle hooks do nothing, so mbWaitingClockSetIdleRes is not reset on destroy or
     * disconnect.
     */
    @Override
    public void onDestroy() {
        // nothing
    }

    @Override
    public void onWearableConnected(String address) {
        // nothing
    }

    @Override
    public void onWearableDisconnected(String address, int reason) {
        // nothing
    }
}
