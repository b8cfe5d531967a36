/*
 * Fetches a log dump file from a connected wearable and announces where it was saved. A broadcast
 * with the WEARABLE_LOG_REQUEST action, accepted only from senders holding PERMISSION_STRING,
 * sends MSG_SEND_LOG to the device; the device answers with MGR_SEND_LOG_RES, which records its
 * id, and then offers the file through fileTransferListener. Accepted files are written under the
 * external-storage log folder, and a result broadcast carries the saved path once the transfer
 * ends with error 0. The static mDeviceId links the static receiver, onDataAvailable and the
 * socket lookup, while mTransactionId ties the transfer callbacks to the single accepted transfer.
 * registerReceiver must run before the broadcast can arrive, and onDestroy unregisters the
 * receiver.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;

import java.io.File;

import org.json.JSONObject;

public class SendLogConnectionSetting implements JSONReceiver {
    private static final String TAG = SendLogConnectionSetting.class.getSimpleName();
    /**
     * Ends with a separator, so a bare file name can be appended directly to form the destination
     * path.
     */
    private static final String TEMP_DIR_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "log" + File.separator;
    private static final String RES_FILE_NAME = "log_dump";
    private static final String RES_FILE_EXT = ".gz";
    private static final String PERMISSION_STRING = "samsung.permission.wearablelogrequest";

    private static final String RES_FILE_NAME_FOR_SAVE = "dump.gz";
    public static final String WEARABLE_LOG_REQUEST = "com.samsung.android.issuetracker.wearablelogrequest";
    /**
     * Typed as JSONReceiver, so getInstance casts it back; it is created lazily on the first call.
     */
    private static JSONReceiver instance;
    /**
     * -1 means no transfer is being tracked; callbacks compare their id against this value.
     */
    private int mTransactionId = -1;
    /**
     * Static because the static mSendLogsReceiver has no outer instance and can only reach static
     * state.
     */
    private static String mDeviceId;

    private SendLogConnectionSetting() {
    }

    public static SendLogConnectionSetting getInstance() {
        if (instance == null) {
            instance = new SendLogConnectionSetting();
        }
        return (SendLogConnectionSetting)instance;
    }

    private HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {
        @Override
        public void onFileRequested(int transactionId, String filePath) {

            Log.d(TAG, "onFileRequested filePath  " + filePath);
            File requestedFile = new File(filePath);
            Log.d(TAG, "onFileRequested " + requestedFile);
            //accept fileShare request.
            HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(mDeviceId);
            if (socket != null) {
                // Offers whose names fail isValidName are ignored, so no receiveFile call is made
                // for them.
                if (isValidName(requestedFile)) {

                    // Keeps only the text after the last "/"; with no slash, lastIndexOf returns
                    // -1, so the whole path is used.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    String dstPath = TEMP_DIR_FOLDER + fileName;
                    Log.d(TAG, "onFileRequested Save as " + dstPath);

                    File tempfolder = new File(TEMP_DIR_FOLDER);
                    if (!tempfolder.exists()) {
                        boolean isCreated = tempfolder.mkdirs();
                        Log.d(TAG, "Create temp folder " + tempfolder.getPath() + " Created = " + isCreated);
                    }
                    // Set before receiveFile so progress, failure and completion callbacks for
                    // this transfer already match.
                    mTransactionId = transactionId;
                    try {
                        socket.receiveFile(null, dstPath, transactionId);
                    } catch (IllegalArgumentException e) {
                        //Happens when Gear is disconnected...
                        Log.d(TAG, "IllegalArgumentException - happens when Gear is disconnected");
                    }
                }
            }
        }

        @Override
        public void onFileTransferFailed(int transactionId, String reason) {
            // Failure is only logged; mTransactionId keeps its value until a completion callback
            // arrives.
            if (mTransactionId == transactionId) {
                Log.d(TAG, "File Transfer Failed - Reason: " + reason + " " + transactionId);
            }
        }

        @Override
        public void onTransferComplete(String deviceId, int transactionId, String filePath, int error) {
            // The result is broadcast only when the transfer completed without error.
            if (mTransactionId == transactionId && error == 0) {
                Log.d(TAG, "onTransferComplete " + mTransactionId + " " + transactionId + " " + filePath + " " + error);
                Intent sendLogCompletetIntent = new Intent("com.samsung.android.samsunggear.wearablelogresult");
                sendLogCompletetIntent.putExtra("result", "success");
                sendLogCompletetIntent.putExtra("filepath", filePath);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), sendLogCompletetIntent);
            }
            // Reset on every completion, even one whose id did not match, so later callbacks for
            // the old id are ignored.
            mTransactionId = -1;
        }

        @Override
        public void onProgressChanged(int transactionId, int progress) {
            if (mTransactionId == transactionId) {
                Log.d(TAG, "onProgressChanged ::progress received : " + progress +
                        " for transaction : " + transactionId + "mTransactionId : " + mTransactionId);
            }
        }
    };
    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return fileTransferListener;
    }

    @Override
    public boolean onDataAvailable(String deviceId, String data) {
        // Only MGR_SEND_LOG_RES is claimed (returns true); every other message id returns false so
        // other receivers can take it.
        String msgId = JSONUtil.getMsgId(data);
        if (msgId.equals(JSONUtil.HMMessage.MGR_SEND_LOG_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SEND_LOG_RES");
            // The filename in the reply is only logged; the saved name comes later from the file
            // offer.
            String result = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SEND_LOG_RES, data, "filename");
            Log.d(TAG, "MGR_SEND_LOG_RES onDataAvailable() result= " + result);
            // Records which device answered, so onFileRequested looks up that device's socket.
            mDeviceId = deviceId;
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {

    }
    /**
     * Requires a name that starts with RES_FILE_NAME, ends with RES_FILE_EXT and has at least two
     * characters between them. "log_dump_01.gz" has length 14, and 14 - 8 - 3 = 3, so it is valid;
     * "log_dump_.gz" leaves 1 and "log_dump.gz" leaves 0, so both are rejected.
     */
    private boolean isValidName(File file) {
        boolean isValid = true;
        if (file == null) {
            isValid = false;
        } else {
            String name = file.getName();
            if (name == null || name.isEmpty()) {
                isValid = false;
            } else {
                if (!name.startsWith(RES_FILE_NAME)) {
                    isValid = false;
                }
                if (!name.endsWith(RES_FILE_EXT)) {
                    isValid = false;
                }

                int remainder = name.length() - RES_FILE_NAME.length() - RES_FILE_EXT.length();
                if (remainder <= 1) {
                    isValid = false; //+_xx.gz
                }
            }
        }
        Log.d(TAG, "isValid " + isValid);
        return isValid;
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }
    @Override
    public void onWearableDisconnected(String deviceId, int reason) {
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        HMApplication.getAppContext().unregisterReceiver(mSendLogsReceiver);
    }

    /**
     * Static, so the same receiver object is registered and unregistered regardless of which
     * instance calls.
     */
    private static final BroadcastReceiver mSendLogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(WEARABLE_LOG_REQUEST)) {
                Log.d(TAG, " onReceive " + WEARABLE_LOG_REQUEST);

                // When no device id has been recorded yet, falls back to the connected device of
                // type "Gear" from the factory.
                if(mDeviceId == null){
                    mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                }

                // The reply to this message arrives as MGR_SEND_LOG_RES in onDataAvailable.
                JSONObject root = JSONUtil.toJSON(JSONUtil.HMMessage.MSG_SEND_LOG, mDeviceId);
                JSONSender.getInstance().sendNotSecureMessage(root.toString());
            }
        }
    };
    public void registerReceiver(String deviceId) {
        Log.d(TAG, "registerReceiver " + WEARABLE_LOG_REQUEST + " deviceId = " + deviceId);
        mDeviceId = deviceId;
        IntentFilter sendLogsFilter = new IntentFilter(WEARABLE_LOG_REQUEST);
        // Passing PERMISSION_STRING as the broadcast permission means only senders holding it can
        // deliver WEARABLE_LOG_REQUEST here.
        HMApplication.getAppContext().registerReceiver(mSendLogsReceiver, sendLogsFilter, PERMISSION_STRING, null);

    }
}
