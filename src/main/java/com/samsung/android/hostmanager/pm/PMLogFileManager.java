/*
 * Receives a log dump archive from the wearable and announces the outcome to other components by a
 * permission-guarded broadcast. onDataAvailable records the sender's device id and, for a
 * dump-file response whose return code is "failure", broadcasts failure at once. The file request
 * that follows reaches onFileRequested, which checks the file name, keeps one earlier dump as a
 * backup, and accepts the transfer on the socket for the recorded device id, storing the
 * transaction id. The progress, failure and completion callbacks act only for that stored id, and
 * they broadcast failure or success.
 */
package com.samsung.android.hostmanager.pm;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.jsoncontroller.JSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;

public class PMLogFileManager implements JSONReceiver{
    private static final String TAG = PMLogFileManager.class.getSimpleName();
    private static final String RES_FILE_NAME = "log_dump";
    private static final String RES_FILE_EXT = ".zip";
    /**
     * Public Downloads subfolder; it ends with "/" so file names are appended directly.
     */
    private static String TEMP_DIR_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/log/GearLog/";
    /**
     * These values travel as the strings "0" and "1" in the broadcast's "success" extra.
     */
    private static final int LOG_RECEIVE_FAILURE = 0;
    private static final int LOG_RECEIVE_SUCCESS = 1;
    private static JSONReceiver instance = null;
    private String recevingFileName = "";
    private String mDeviceId = "";
    /**
     * Set to -1 when no transfer is tracked. onFileRequested sets it, and onTransferComplete
     * resets it.
     */
    private int mTransactionId = -1;


    private HMSAPSASocket.FileTransfer fileTransferListener = new HMSAPSASocket.FileTransfer() {
        @Override
        public void onFileRequested(int transId, String requestedPath) {
            Log.i(TAG, "onFileRequested filePath  " + requestedPath);
            // Takes the text after the last slash, so "/a/b/log_dump_1.zip" gives
            // "log_dump_1.zip". With no slash, lastIndexOf returns -1 and the whole string is
            // used.
            String fileName = requestedPath.substring(requestedPath.lastIndexOf("/")+1);
            if(isValidName(fileName)){
                File tempDir = new File(TEMP_DIR_FOLDER);
                if (!tempDir.exists()) {
                    boolean result = tempDir.mkdirs();
                    Log.i(TAG, "Create temp folder " + tempDir.getPath() + " Created = " + result);
                }
                // The stored name is fixed and does not depend on the requested name, so each
                // accepted dump replaces the previous one.
                String logName = "gear_dump.zip";
                String filePath = TEMP_DIR_FOLDER + logName;
                Log.i(TAG, "onFileRequested Save as " + filePath);
                File tempFile = new File(filePath);
                // Keep the previous dump as a backup
                if(tempFile.exists()){
                    File oldFile = new File(TEMP_DIR_FOLDER + "gear_dump_old.zip");
                    if(oldFile.exists()){
                        oldFile.delete();
                    }
                    tempFile.renameTo(oldFile);
                }
                // The socket is found by the device id recorded in the last onDataAvailable. When
                // no socket is found, the request is not accepted and no broadcast is sent.
                HMSAPSASocket socket = SAPHolder.getSocketByDeviceId(mDeviceId);
                if (socket != null) {
                    mTransactionId = transId;
                    try {
                        Log.i(TAG, "receive Request");
                        socket.receiveFile(null, filePath, transId);
                        recevingFileName = "";
                    } catch (IllegalArgumentException e){
                        Log.i(TAG, "IllegalArgumentException - happens when Gear is disconnected");
                        // A rejected receive ends the request here, so no transaction id remains
                        // stored for it.
                        sendingBroadcastToSM(LOG_RECEIVE_FAILURE);
                        return;
                    }
                }
            } else {
                Log.i(TAG, "is not logfile");
            }
        }

        @Override
        public void onProgressChanged(int transId, int progress) {
            // Callbacks for any other transaction id are ignored, so they neither log nor
            // broadcast here.
            if(mTransactionId == transId) {
                Log.i(TAG, "onProgressChanged :: " + progress + " for transaction : "+ transId + "mTransactionId : " + mTransactionId);
            }
        }

        @Override
        public void onFileTransferFailed(int transId, String errorName) {
            if(mTransactionId == transId) {
                Log.i(TAG, "File Transfer Failed - Reason: " + errorName + " " + transId);
                sendingBroadcastToSM(LOG_RECEIVE_FAILURE);
            }
        }

        @Override
        public void onTransferComplete(String method, int transId, String fileName, int success) {
            if(mTransactionId == transId) {
                Log.i(TAG, "onTransferComplete " + mTransactionId + " " + transId + " " + fileName + " " +success);
                sendingBroadcastToSM(LOG_RECEIVE_SUCCESS);
            }
            // Runs for every completion, so later callbacks carrying the same id no longer match.
            mTransactionId = -1;
        }
    };

    public static PMLogFileManager getInstance(){
        if(instance == null){
            instance = new PMLogFileManager();
        }
        return (PMLogFileManager) instance;
    }

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return fileTransferListener;
    }


    @Override
    public void onCreate(){

    }

    @Override
    public void onWearableConnected(String deviceId){

    }

    @Override
    public void onWearableDisconnected(String deviceId, int reason){

    }

    @Override
    public void onDestroy(){

    }

    @Override
    public boolean onDataAvailable(String deviceId, String message){
        String msgid = "";
        Log.i(TAG, "onDataAvailable");
        msgid = JSONUtil.getMsgId(message);
        mDeviceId = deviceId;

        // Cleared on every message, so a message that is not a dump response leaves the name
        // empty.
        recevingFileName = "";


        if (msgid.equals(JSONUtil.HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_RES.getMsgId())) {
            recevingFileName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_RES, message, "filename");
            String returnCode = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_RES, message, "returncode");
            // The reason value is unboxed from the parsed JSON field "reason".
            int reason = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_RES, message, "reason");

            Log.i(TAG, "MGR_SAMSUNGMEMBERS_DUMPFILE_RES onDataAvailable() filename= " + recevingFileName + " / returnCode= " + returnCode + "  / reason : " + reason);


            // Only an explicit "failure" broadcasts now; any other return code waits for the file
            // request and the transfer callbacks.
            if(returnCode.equals("failure")) {
                Log.i(TAG, "Ondata failed");
                // Reason 2 only adds a log line; the broadcast is the same failure as for every
                // other reason.
                if(reason == 2) {
                    Log.i(TAG, "Ondata failed : fileSize is too Big");
                }
                sendingBroadcastToSM(LOG_RECEIVE_FAILURE);
            }
        }

        return false;
    }

    /**
     * A valid name starts with "log_dump", ends with ".zip" and has at least two characters
     * between them. For example, "log_dump_1.zip" gives 14 - 8 - 4 = 2, which is valid, while
     * "log_dump1.zip" gives 1, which is rejected.
     */
    private boolean isValidName(String fileName){
        boolean isValid = true;
        if( (fileName == null) || (fileName == null) || (fileName.isEmpty()) ||
                (!fileName.startsWith(RES_FILE_NAME)) ||
                (!fileName.endsWith(RES_FILE_EXT)) ||
                (fileName.length()-RES_FILE_NAME.length()-RES_FILE_EXT.length() <= 1)){
            isValid = false;
        }
        Log.i(TAG, "isValid " + isValid);
        return isValid;
    }

    /**
     * The broadcast requires DUMP when CommonUtils.isSamsungDevice() is true and GEAR_DUMP
     * otherwise, so only receivers holding that permission get the result.
     */
    private void sendingBroadcastToSM(int success){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.samsung.android.gearlog_sm_response");
        broadcastIntent.putExtra("success", Integer.toString(success));
        if(CommonUtils.isSamsungDevice())
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent, "android.permission.DUMP");
        else
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent, "com.samsung.android.permission.GEAR_DUMP");

        Log.i(TAG, "broadcast sented");
    }


}
