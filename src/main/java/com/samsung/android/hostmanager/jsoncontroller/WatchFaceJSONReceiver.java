/*
 * Fetches a watch-face resource archive from a connected wearable, unpacks it into a preview
 * folder for each device type, and reports the outcome. sendRequestWatchFaceResource sends a send
 * request when isRequiredToUpdateWatchfaceResources finds an update is needed. The wearable then
 * asks to push a file, and fileTransferListener accepts it only when idle and the name matches an
 * expected pattern, saving it in a temp folder. On completion the archive is unzipped and the temp
 * folder removed. Each end state goes through sendResponseWatchFaceResource, which replies to the
 * wearable, records the state in the FileLoadedStatus preferences, broadcasts success or failure
 * and returns to idle. One timer task on the main looper fails the exchange if a request or
 * transfer step stalls, and mTransactionId ties callbacks to the single transfer in flight.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.Decompress;

import java.io.File;

import org.json.JSONObject;

public class WatchFaceJSONReceiver implements JSONReceiver{
    private static final String TAG = WatchFaceJSONReceiver.class.getSimpleName();
    /**
     * Bound to the main looper in the constructor; null after onDestroy, which turns setTimer and
     * cancelTimer into no-ops.
     */
    private Handler mFileRequestTimerHandler = null;
    private FileRequestTimerTask mFileRequestTimerTask = null;
    private String mDeviceId;
    private String mDeviceType = null;
    private String mVersionToInstall = null;
    /**
     * False from accepting a file request until a response is sent, the timeout fires, receiveFile
     * throws or the wearable disconnects; it gates both new requests and file acceptance.
     */
    private boolean isidle = true;
    /**
     * Transaction id of the transfer being received, or -1 when none; callbacks carrying any other
     * id are ignored.
     */
    private int mTransactionId = -1;


    private static final String STATE_FT_SUCCESS = "success";
    private static final String STATE_FT_FAILED = "failure";
    private static final String STATE_FT_INPROGRESS= "progress";
    private static final String PREVIEW_FOLDER = "clock_preview" + File.separator;
    private static final String TEMP_DIR_FOLDER = "tmp_resource_dir" + File.separator;
    private static final String OLD_RES_FILE_NAME = "resource.zip";
    private static final String RES_FILE_NAME = "resource_";
    private static final String RES_FILE_EXT = ".zip";
    private static final String RES_FILE_NAME_FOR_SAVE = "resource.arch";
    /**
     * 120000 ms is the wait for the wearable to request the file; FILE_TRANSFER_TIMEOUT, 600000
     * ms, is the silence allowed during a transfer and is re-armed on each progress update.
     */
    private static final int FILE_REQUEST_TIMEOUT = 120000;
    private static final int FILE_TRANSFER_TIMEOUT = 600000;

    /**
     * Socket callbacks for files the wearable pushes; only the one transfer recorded in
     * mTransactionId is acted on.
     */
    private HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {

        @Override
        public void onTransferComplete(String deviceID, int transactionId, String fileName,
                int resultCode) {
            File file = new File(fileName);
            Log.d(TAG, "onTransferComplete " + mTransactionId + " " +
                    transactionId + " " + fileName +  " " + resultCode);
            // A completion for any transfer other than the accepted one is dropped and the timer
            // keeps running.
            if (mTransactionId != transactionId) {
                return;
            }

            cancelTimer();

            // Cleared before unzipping, so a late failure or progress callback with the same id is
            // ignored.
            mTransactionId = -1;
            // Only a file saved under the fixed name resource.arch is unpacked; anything else is
            // reported as a failure.
            if (file.exists() && RES_FILE_NAME_FOR_SAVE.equals(file.getName())) {
                String deviceType = StatusUtils.getDeviceType(mDeviceId);
                decompressResourceFile(fileName, deviceType);
            } else {
                Log.d(TAG, RES_FILE_NAME_FOR_SAVE + " isn't found in " + fileName + " send FAIL");
                sendResponseWatchFaceResource(STATE_FT_FAILED);
            }
        }

        @Override
        public void onFileRequested(int transactionId, String fileName) {

            Log.d(TAG, "onFileRequested " + fileName + " " + transactionId + " " + isidle);
            File file = new File(fileName);
            HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(mDeviceId);
            if (socket != null &&
                    (isValidName(file) || isOldValidFileName(file)) && isidle) {

                // Armed before receiving, so a transfer that stalls still ends in a failure
                // response.
                setTimer(FILE_TRANSFER_TIMEOUT);

                String savePath = HMApplication.getAppContext().getFilesDir().getPath() +
                        File.separator +
                        TEMP_DIR_FOLDER +
                        RES_FILE_NAME_FOR_SAVE;
                Log.d(TAG, "onFileRequested Save as " + savePath);
                File dataFile = new File(savePath);
                File dataDir = dataFile.getParentFile();
                // Marked busy before the directory checks, so a second file request arriving
                // meanwhile is refused.
                setIsIdle(false);
                if (dataDir == null) {
                    Log.d(TAG, "dataDir is null. Shouldn't be here. Aborting...");
                    setIsIdle(true);
                    return;
                } else if (!dataDir.exists()) {
                    boolean createDir = dataDir.mkdirs();
                    Log.d(TAG, "Create temp folder " + dataDir.getPath() + " Created = " + createDir);
                } else if (dataFile.exists()) {
                    boolean deleteDir = dataFile.delete();
                    Log.d(TAG, "Cleanup res file. Deleted = " + deleteDir);
                }
                // Set before receiveFile so that this transfer's callbacks match.
                mTransactionId = transactionId;
                try {
                    socket.receiveFile(null, savePath, transactionId);
                } catch (IllegalArgumentException e) {
                    // Thrown when Gear is disconnected.
                    Log.d(TAG, "IllegalArgumentException - happens when Gear is disconnected");
                    // The transfer timer armed above is still pending here, so a failure response
                    // follows when it fires.
                    setIsIdle(true);
                    mTransactionId = -1;
                }
            }
        }

        @Override
        public void onFileTransferFailed(int transactionId, String reason) {
            if (mTransactionId == transactionId) {
                Log.d(TAG, "File Transfer Failed - Reason: " + reason + " " + transactionId);
                cancelTimer();
                // sendResponseWatchFaceResource also records the failed state and returns to idle.
                sendResponseWatchFaceResource(STATE_FT_FAILED);
                mTransactionId = -1;
            }

        }

        @Override
        public void onProgressChanged(int transactionId, int sharedFileProgress) {
            android.util.Log.d(TAG, "onProgressChanged ::progress received : "+ sharedFileProgress +" for transaction : "
                    + transactionId+ "mTransactionId : " +mTransactionId);
            if (mTransactionId == transactionId) {

                // Each progress update pushes the transfer deadline back by another 600000 ms.
                setTimer(FILE_TRANSFER_TIMEOUT);
                //Send progress to App
                IUHostManager.getInstance().sendWearableRequestToAppWithIntData(mDeviceId,
                        4044,
                        sharedFileProgress);
            }

        }
    };


    private static JSONReceiver instance = null;

    /**
     * getInstance is the only caller, so the handler and timer task are created once.
     */
    private WatchFaceJSONReceiver() {
        mFileRequestTimerHandler = new Handler(Looper.getMainLooper());
        mFileRequestTimerTask = new FileRequestTimerTask();
    }

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static WatchFaceJSONReceiver getInstance() {
        if (WatchFaceJSONReceiver.instance == null) {
            WatchFaceJSONReceiver.instance = new WatchFaceJSONReceiver();
        }
        return (WatchFaceJSONReceiver) WatchFaceJSONReceiver.instance;
    }

    @Override
    public void onCreate() {
        mTransactionId =-1;
    }

    @Override
    public void onDestroy() {
        // Removing the queued task before dropping the handler stops a pending timeout from firing
        // after destroy.
        if (mFileRequestTimerHandler != null) {
            mFileRequestTimerHandler.removeCallbacks(mFileRequestTimerTask);
        }
        mFileRequestTimerHandler = null;
        mFileRequestTimerTask = null;
    }

    @Override
    public boolean onDataAvailable(String deviceId, String msg) {
        boolean ret = false;
        String msgId = JSONUtil.getMsgId(msg);
        // A send request from the wearable only records which device is talking; nothing is
        // received until the file is requested.
        if (msgId.equals(JSONUtil.HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ.getMsgId())) {
            String filePath = (String) JSONUtil.fromJSON(
                    JSONUtil.HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ, msg, "filePath");
            Log.d(TAG, "onDataAvailable() MGR_WATCH_FACE_RESOURCE_SEND_REQ " + filePath);
            mDeviceId = deviceId;
            ret = true;
        } else if (msgId.equals(
                JSONUtil.HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WATCH_FACE_RESOURCE_SEND_RECOVERY_NOTIFY" +
                    " isidle " + isidle +
                    " mTransactionId " + mTransactionId);
            // The recovery notice starts the two-minute request wait only when no transfer is in
            // flight; a running transfer keeps its own deadline.
            if (mTransactionId == -1) {
                setTimer(FILE_REQUEST_TIMEOUT);
            }
            ret = true;
        }

        return ret;
    }

    @Override
    public void onWearableConnected(String deviceId) {
        mDeviceType = null;
        mVersionToInstall = null;
    }

    @Override
    public void onWearableDisconnected(String id, int reason) {
        Log.d(TAG, "onWearableDisconnected " + isidle);

        // A disconnect before success has been recorded marks the load as failed and broadcasts
        // that to the app.
        if (!isResourceFileLoaded()) {
            updatePref(STATE_FT_FAILED);
        }

        cancelTimer();
        setIsIdle(true);
        mDeviceType = null;
        mVersionToInstall = null;
    }

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return fileTransferListener;
    }

    /**
     * deviceType selects the destination files/<deviceType>/clock_preview/; without it nothing is
     * unpacked and failure is sent.
     */
    private void decompressResourceFile(String fileName, String deviceType) {
        Log.d(TAG, "decompressResourceFile " + fileName);
        String result = STATE_FT_FAILED;
        if (deviceType == null) {
            sendResponseWatchFaceResource(result);
            return;
        }

        String destDirPath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator +
                     deviceType + File.separator + PREVIEW_FOLDER;
        File f = new File(fileName);
        if (f.exists()) {
            // The old preview content is removed first, so files from an earlier version don't
            // survive the unzip.
            cleanupPreviewFolder();
            Decompress d = new Decompress(fileName, destDirPath);
            if (d.unzip()) {
                Log.d(TAG, "unzip successful at: " + destDirPath + " STATE_FT_SUCCESS");
                result = STATE_FT_SUCCESS;
            } else {
                Log.d(TAG, "unzip Unsuccessful STATE_FT_FAILED");
            }
            // Removes the whole temp folder, the archive included, whatever the unzip result.
            boolean deleteDir = deleteDir(f.getParentFile());
            Log.d(TAG, "temp resource folder is deleted " + deleteDir);
        }
        sendResponseWatchFaceResource(result);
    }

    /**
     * Deletes a file or directory tree depth-first, since File.delete removes only empty
     * directories; it returns false at the first entry that can't be listed or deleted, leaving
     * the rest in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    private void cleanupPreviewFolder() {
        // Uses the same per-device-type path as decompressResourceFile and does nothing when the
        // type is unknown.
        String deviceType = StatusUtils.getDeviceType(mDeviceId);
        if (deviceType == null || deviceType.isEmpty()) {
            android.util.Log.d(TAG, "cleanupPreviewFolder deviceType is Null");
            return;
        }

        File previewFolder = new File(HMApplication.getAppContext().getFilesDir().getPath() +
                File.separator + deviceType + File.separator + PREVIEW_FOLDER);
        if (previewFolder.exists()) {
            android.util.Log.d(TAG, "File already exists at location : " + previewFolder);
            boolean isDeleted = deleteDir(previewFolder);
            if (isDeleted) {
                android.util.Log.d(TAG, "File deleted before requesting");
            }
        }
    }

    /**
     * Records id as the current device even when no request is sent.
     */
    public void sendRequestWatchFaceResource(String id) {
        String file = null;
        boolean isSCSConnection = ICHostManager.getInstance().isSCSConnection(id);
        mDeviceId = id;
        Log.d(TAG, "sendRequestWatchFaceResource() isIdle " + isidle + "  isSCSConnection " + isSCSConnection);
        // A request goes out only when idle, an update is needed and isSCSConnection reports
        // false.
        if (isidle && isRequiredToUpdateWatchfaceResources() && !isSCSConnection) {
            // The name sent is resource.zip with _XX inserted before the extension, giving
            // resource_XX.zip.
            file = OLD_RES_FILE_NAME.replace(RES_FILE_EXT, "_XX" + RES_FILE_EXT);
            JSONObject json = JSONUtil.toJSON(
                    JSONUtil.HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_REQ
                    ,id
                    ,file);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());

            // Marks the load as in progress; updatePref sends no broadcast for this state.
            updatePref(STATE_FT_INPROGRESS);
            // Starts the two-minute wait for the wearable's file request.
            setTimer(FILE_REQUEST_TIMEOUT);
        }
    }

    private void sendResponseWatchFaceResource(String state) {
        Log.d(TAG, "Send " + state + " watch face response");
        JSONObject json = JSONUtil.toJSON(
                JSONUtil.HMMessage.MGR_WATCH_FACE_RESOURCE_SEND_RES
                ,mDeviceId
                ,state);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());

        // Each outcome passes through here, so the state is persisted and the busy flag cleared at
        // one point per exchange.
        updatePref(state);
        setIsIdle(true);
    }

    private void setIsIdle(boolean idle) {
        Log.d(TAG, "setIsIdle " + idle);
        isidle = idle;
    }

    private void updatePref(String value) {
        // Falls back to mDeviceType only when the status lookup gives null; if both are null,
        // concatenation makes the key "null_isFileLoaded".
        String deviceType = StatusUtils.getDeviceType(mDeviceId);

        if (deviceType == null) {
            if (mDeviceType != null) {
                deviceType = mDeviceType;
            }
        }
        Log.d(TAG, "updatePref deviceType= " + deviceType + " value=  " + value + " mVersionToInstall= " + mVersionToInstall);
        SharedPreferences.Editor editor = HMApplication.getAppContext().getSharedPreferences("FileLoadedStatus",
                Context.MODE_PRIVATE).edit();
        // The per-type key holds the installed version on success and an empty string otherwise;
        // "isFileLoaded" holds the last state for all device types.
        editor.putString(deviceType+ "_isFileLoaded", value.equalsIgnoreCase(STATE_FT_SUCCESS) ? mVersionToInstall : "");
        editor.putString("isFileLoaded", value);
        editor.apply();
        if (value.equalsIgnoreCase(STATE_FT_FAILED)) {
            Log.d(TAG, "updatePref: Sending FT failed message:"
                    +"JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED"+" to app");
            BroadcastHelper.sendBroadcast(
                    HMApplication.getAppContext(),
                    new Intent("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE_FAILED"));

        }else if (value.equalsIgnoreCase(STATE_FT_SUCCESS)) {
            Log.d(TAG, "updatePref: Sending FT Successs  message:"
                    +"JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE"+" to app");
            BroadcastHelper.sendBroadcast(
                    HMApplication.getAppContext(),
                    new Intent("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE"));
        }

    }

    /**
     * Runs on the main looper when neither the request nor the transfer progressed in time, and
     * reports failure.
     */
    private class FileRequestTimerTask implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "Timeout!");
            sendResponseWatchFaceResource(STATE_FT_FAILED);
            setIsIdle(true);
            mTransactionId = -1;
        }
    }

    /**
     * Removes any queued timeout before posting, so at most one deadline is pending and each call
     * restarts the countdown.
     */
    private void setTimer(int time) {
        android.util.Log.d(TAG, "setTimer time : " + time + " " + mFileRequestTimerHandler);
        if (mFileRequestTimerHandler == null) {
            return;
        }
        mFileRequestTimerHandler.removeCallbacks(mFileRequestTimerTask);
        mFileRequestTimerHandler.postDelayed(mFileRequestTimerTask, time);
    }

    private void cancelTimer() {
        android.util.Log.d(TAG, "cancelTimer");
        if (mFileRequestTimerHandler == null) {
            return;
        }
        mFileRequestTimerHandler.removeCallbacks(mFileRequestTimerTask);
    }

    private boolean isRequiredToUpdateWatchfaceResources() {
        String deviceType = StatusUtils.getDeviceType(mDeviceId);
        SharedPreferences deviceInfoPref = HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo",
                Context.MODE_PRIVATE);
        // The wearable's version comes from the WATCHFACE_VERSION file name, and the model name
        // stands in when the status lookup has no device type.
        String gearVersionFile = deviceInfoPref.getString("WATCHFACE_VERSION", "");
        if (deviceType == null || deviceType.isEmpty()) {
            deviceType = deviceInfoPref.getString("MODEL", "");
            Log.d(TAG, "isRequiredToUpdateWatchfaceResources - deviceType is NULL " +deviceType);
        }
        SharedPreferences preferences =HMApplication.getAppContext().getSharedPreferences("FileLoadedStatus",
                Context.MODE_PRIVATE);
        String phoneVersionFile = preferences.getString(deviceType +"_isFileLoaded", "");
        String gearVersion = getFileVersionName(gearVersionFile);
        boolean result = false;
        Log.d(TAG, "isRequiredToUpdateWatchfaceResources phoneVersion =" + phoneVersionFile + " gearVersion = "+gearVersion);

        // Example: a wearable file resource_20.zip gives "20"; a stored "19" or "" triggers an
        // update with mVersionToInstall "20", while a stored "20" does not.
        if ((!gearVersion.isEmpty() && !gearVersion.equals(phoneVersionFile)) || phoneVersionFile.isEmpty()){
            result = true;
            mVersionToInstall = gearVersion;
        }
        // When the wearable reports no parsable version, an update is still requested unless the
        // last recorded state is success.
        if (gearVersion.isEmpty() && !isResourceFileLoaded()) {
            result = true;
            Log.d(TAG, "isRequiredToUpdateWatchfaceResources old gear SW is connected");
            mVersionToInstall = "";
        }

        Log.d(TAG, "isRequiredToUpdateWatchfaceResources " + result);
        return result;
    }

    private boolean isOldValidFileName(File file) {
        if (file != null) {
            return OLD_RES_FILE_NAME.equals(file.getName());
        } else {
            return false;
        }
    }

    /**
     * At least two characters must lie between prefix and extension: resource_12.zip has 15-9-4=2
     * and passes, while resource_1.zip has 1 and fails.
     */
    private boolean isValidName(File file) {
        if (file != null) {
            String name = file.getName();
            if (name != null && !name.isEmpty() && name.startsWith(RES_FILE_NAME)
                    && name.endsWith(RES_FILE_EXT)) {
                if (name.length() - RES_FILE_NAME.length() - RES_FILE_EXT.length() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the text between prefix and extension, so resource_20.zip gives "20"; names that
     * fail isValidName, an empty one included, give "".
     */
    private String getFileVersionName(String fileName) {
        String archVersion = "";
        File file = new File(fileName);
        if (isValidName(file)) {
            String name = file.getName();
            archVersion = name.substring(RES_FILE_NAME.length(), name.length() - RES_FILE_EXT.length());
        }
        Log.d(TAG, "getFileVersionName " + archVersion);
        return archVersion;
    }

    /**
     * True only when the last recorded state, for any device, equals "success" ignoring case.
     */
    private boolean isResourceFileLoaded() {
        SharedPreferences preferences =HMApplication.getAppContext().getSharedPreferences("FileLoadedStatus",
                Context.MODE_PRIVATE);
        String isResourceFileLoaded = preferences.getString("isFileLoaded", "");
        return isResourceFileLoaded.equalsIgnoreCase(STATE_FT_SUCCESS);
    }

}
