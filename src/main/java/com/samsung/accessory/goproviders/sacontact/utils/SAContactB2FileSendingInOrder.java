/*
 * Sends queued files to the peer one at a time, in the order they were queued. sendFile adds a
 * path and, if the queue was empty, sends it at once through the listener's sendingFileCallBack,
 * which returns a transaction id. The owner must then report that id to fileSentSuccess or
 * sendingFileError. Success deletes the file and sends the next one, while an error resends the
 * same file once before the queue is marked as stalled. A stalled queue, a null socket or an SCS
 * transport sets IS_FILE_SEND_ERROR, and the next sendFile call then restarts the head.
 * setFileSendingListner must be called before sendFile, which uses the listener without a null
 * check.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImpl;
import com.samsung.android.hostmanager.aidl.Constant;

import java.io.File;
import java.util.LinkedHashMap;

public class SAContactB2FileSendingInOrder {
    private static final String TAG = "SAContactFileSendingInOrder";
    /**
     * Keys and values are the same path. Insertion order makes the first value the file in flight,
     * and putting a path that is already queued keeps its original position.
     */
    private LinkedHashMap<String, String> mFileSendingArray;
    /**
     * Connection handle; when null, every send attempt sets the error flag instead of sending.
     */
    SAContactB2ContactProviderImpl.SAContactsProviderConnection mSocket;
    FileSendingListener fileSendingListner;
    public static final boolean FILE_SEND_ORDER_FLAG = true;
    /**
     * Transaction id from sendingFileCallBack that makes validateTransactionId check whether the
     * file still exists.
     */
    public static final int DELETE_FILE_ERROR = -200;
    /**
     * Id of the send in flight. It is set to -100 once a result is handled, so a repeated success
     * or error callback for the same id is ignored.
     */
    private int mSentTransId = 0;
    private String mFileType = "";
    /**
     * Number of resends allowed for the current head after an error; each fresh send resets count
     * to this value.
     */
    private static final int COUNT_FOR_RETRY = 1;
    int count = COUNT_FOR_RETRY;

    /**
     * Set when the head could not be sent, so the next sendFile call restarts it.
     */
    private boolean IS_FILE_SEND_ERROR = false;

    public interface FileSendingListener {
        /**
         * Returns the transaction id for the send it starts; onSetSharedPreference is called for
         * each non-empty file before it is queued.
         */
        public int sendingFileCallBack(String filePath, String FileType);

        public void onSetSharedPreference(String filePath);
    }


    public void setFileSendingListner(FileSendingListener fileSendingListner) {
        this.fileSendingListner = fileSendingListner;
    }

    public int getRemainCount() {
        // Includes the file currently in flight, which stays queued until fileSentSuccess removes
        // it.
        return mFileSendingArray.size();
    }

    public void reInitializeFileSendingArray() {
        SAContactB1SecLog.v(TAG, "reInitializeFileSendingArray: " + mFileType);
        // Drops all queued paths without deleting their files and clears the in-flight id, retry
        // count and error flag.
        mFileSendingArray = new LinkedHashMap<String, String>();
        IS_FILE_SEND_ERROR = false;
        count = COUNT_FOR_RETRY;
        mSentTransId = 0;
    }

    public void setmSocket(SAContactB2ContactProviderImpl.SAContactsProviderConnection mSocket) {
        this.mSocket = mSocket;
        if (this.mSocket != null) {
            SAContactB1SecLog.v(TAG, "SOcket connection Success: " + mSocket);
        } else {
            SAContactB1SecLog.e(TAG, "Error SOcket connection Failures: " + mSocket);
        }
    }

    public SAContactB2FileSendingInOrder(String fileType) {
        this.mFileSendingArray = new LinkedHashMap<String, String>();
        IS_FILE_SEND_ERROR = false;
        mFileType = fileType;
    }

    public void sendFile(String filePath) {
        SAContactB1SecLog.i(TAG, "Send File name =" + filePath + ", Wait in Queue: " + mFileSendingArray.size());
        SAContactB1SecLog.d(TAG, "mFileType -> " + mFileType);
        if (isSCSConnection()) {
            SAContactB1SecLog.e(TAG, "sendFile() Cannot send file in SCS mode");
            return;
        }
        // A path that does not exist also has size 0, so it is dropped here as well and never
        // reaches the listener.
        if (getSizeOFFile(filePath) == 0) {
            //No need to send zero size file
            SAContactB1SecLog.e(TAG, "Invalid File: " + filePath + ", zero file size");
            deleteSentFile(filePath);
            return;
        }
        fileSendingListner.onSetSharedPreference(filePath);
        // A non-empty queue means a send is already in flight or stalled, so the new path only
        // waits its turn.
        if (mFileSendingArray.size() > 0) {
            //If any file is there in queue just add to last and exit
            SAContactB1SecLog.i(TAG, "Send File " + mFileType + ", Wait in Queue: " + mFileSendingArray.size() + " ,Adding : " + filePath +
                    ", FILE_SEND_ERROR:" + IS_FILE_SEND_ERROR);
            mFileSendingArray.put(filePath, filePath);
            if (IS_FILE_SEND_ERROR == true) {
                IS_FILE_SEND_ERROR = false;
                // Restarts the head of the queue, which is not the file just added unless it was
                // the only one left.
                getNextFileForSending();
            }
        } else {
            mFileSendingArray.put(filePath, filePath);
            if (mSocket != null) {
                IS_FILE_SEND_ERROR = false;
                mSentTransId = fileSendingListner.sendingFileCallBack(filePath, mFileType);
                validateTransactionId(filePath, mSentTransId);
                count = COUNT_FOR_RETRY;
                SAContactB1SecLog.v(TAG, "Sending file:" + mFileType + " : " + filePath + ", token id: " + mSentTransId);
                // Called only for its size log; the return value is not used.
                getSizeOFFile(filePath);
            } else {
                IS_FILE_SEND_ERROR = true;
                SAContactB1SecLog.e(TAG, "No socket connection error");
            }
        }
    }

    private long getSizeOFFile(String filePath) {
        long fileSize = 0;
        File file = new File(filePath);
        if (file.exists()) {
            fileSize = file.length();
            SAContactB1SecLog.v(TAG, "Size of the sending file: " + mFileType + ": " + fileSize);
        }
        return fileSize;
    }

    /**
     * Sends the head without removing it. The path leaves the queue only when fileSentSuccess
     * confirms it, or when validateTransactionId finds it gone.
     */
    private void getNextFileForSending() {
        if (isSCSConnection()) {
            SAContactB1SecLog.e(TAG, "getNextFileForSending(), Cannot send file in SCS mode");
            return;
        }
        if (mFileSendingArray.size() > 0) {
            String filePath = mFileSendingArray.values().iterator().next();
            if (mSocket != null) {
                IS_FILE_SEND_ERROR = false;
                mSentTransId = fileSendingListner.sendingFileCallBack(filePath, mFileType);
                validateTransactionId(filePath, mSentTransId);
                count = COUNT_FOR_RETRY;
                SAContactB1SecLog.v(TAG, "getNextFileForSending()--- Sending Next file: " + mFileType + ": " + filePath + ", token id: " + mSentTransId +
                        ", Remaining Files:" + mFileSendingArray.size());
                getSizeOFFile(filePath);
            } else {
                IS_FILE_SEND_ERROR = true;
                SAContactB1SecLog.e(TAG, "getNextFileForSending No socket connection error");
            }
        } else {
            IS_FILE_SEND_ERROR = false;
            SAContactB1SecLog.e(TAG, "getNextFileForSending No files in a Queue to Send");
        }
    }

    /**
     * Acts only when the id is DELETE_FILE_ERROR and the file is missing. It then drops the path
     * and sets the error flag, so the next sendFile moves on to the following file. Callers ignore
     * the return value.
     */
    private boolean validateTransactionId(String filePath, int mSentTransId) {
        boolean isFileExist = true;
        if (mSentTransId == DELETE_FILE_ERROR) {
            File file = new File(filePath);
            if (!file.exists()) {
                SAContactB1SecLog.i(TAG, "validateTransactionId File doesnot exists");
                isFileExist = false;
                IS_FILE_SEND_ERROR = true;
                if (mFileSendingArray.size() > 0) {
                    try {
                        mFileSendingArray.remove(filePath);
                    } catch (ArrayIndexOutOfBoundsException arrayEx) {
                        SAContactB1SecLog.e(TAG, "validateTransactionId ArrayIndexOutOfBoundsException:" + arrayEx.getMessage());
                    }
                }
            }
        }
        SAContactB1SecLog.i(TAG, "validateTransactionId result:" + isFileExist);
        return isFileExist;
    }

    /**
     * Worked case with count 1: the first error for the current id resends the head and lowers
     * count to 0. A second error for the new id sets the error flag and leaves the head queued
     * until a later sendFile restarts it with count reset to 1.
     */
    public void sendingFileError(int transId) {
        if (mFileSendingArray.size() > 0 && transId == mSentTransId) {
            // Cleared before the resend, so a late callback carrying the old id no longer matches.
            mSentTransId = -100;
            String filePath = mFileSendingArray.values().iterator().next();
            SAContactB1SecLog.e(TAG, " Error happened forthe file: " + mFileType + ": transId:" + transId + ",fileName: " + filePath +
                    ",FILE_SEND_ERROR:" + IS_FILE_SEND_ERROR + ", count:" + count);
            if (count > 0) {
                if (isSCSConnection()) {
                    //so in that case no need to send the file again
                    SAContactB1SecLog.e(TAG, "sendingFileError(), Cannot send file in SCS mode");
                    return;
                }
                if (mSocket != null) {
                    IS_FILE_SEND_ERROR = false;
                    mSentTransId = fileSendingListner.sendingFileCallBack(filePath, mFileType);
                    validateTransactionId(filePath, mSentTransId);
                    count--;
                    SAContactB1SecLog.e(TAG, "sendingFileError()--- ReSending same file: " + mFileType + ": " + filePath + ", token id: " +
                            mSentTransId + " Count: " + count);
                } else {
                    IS_FILE_SEND_ERROR = true;
                    SAContactB1SecLog.e(TAG, "No socket connection error");
                }
            } else {
                IS_FILE_SEND_ERROR = true;
                SAContactB1SecLog.e(TAG, "Provider: Could not send the file" + filePath);
            }
        } else {
            SAContactB1SecLog.e(TAG, " sendingFileError() " + mFileType + ",with  wrong:  Transaction Id " + transId + ", Expected trans Id: " + mSentTransId);
        }
    }

    /**
     * count and the error flag are reset even when the id does not match the send in flight.
     */
    public void fileSentSuccess(int transId) {
        SAContactB1SecLog.v(TAG, "fileSentSuccess() " + mFileType + ", transId: " + transId + ", IS_FILE_SEND_ERROR:" + IS_FILE_SEND_ERROR);
        IS_FILE_SEND_ERROR = false;
        count = COUNT_FOR_RETRY;
        if (mFileSendingArray.size() > 0 && transId == mSentTransId) {
            //last file sending is handled, now next file can go
            mSentTransId = -100;
            String filePath = mFileSendingArray.values().iterator().next();
            SAContactB1SecLog.v(TAG, "fileSentSuccess() for file " + filePath);
            // The file is deleted before its path leaves the queue, and only then is the next head
            // sent.
            deleteSentFile(filePath);
            mFileSendingArray.remove(filePath);
            getNextFileForSending();
        } else {
            SAContactB1SecLog.e(TAG, "fileSentSuccess()" + mFileType + " with wrong Transaction Id " + transId + ", Expected trans Id: " + mSentTransId);
        }
    }

    private void deleteSentFile(String filePath) {
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
                SAContactB1SecLog.i(TAG, "Deleted" + mFileType + " sent file: " + filePath);
            } else {
                SAContactB1SecLog.e(TAG, "Delete " + mFileType + ", file not present to delete" + filePath);
            }
        } else {
            SAContactB1SecLog.e(TAG, "Delete " + mFileType + ", File path is null");
        }
    }

    /**
     * Returns false when mSocket is null. When it returns true it also sets the error flag, so a
     * later sendFile on another transport restarts the stalled head.
     */
    private boolean isSCSConnection() {
        boolean isScsConnection = false;
        // transport type 16 is an SCS connection, over which files are not sent
        if (mSocket != null && mSocket.getConnectedPeerAgent().getAccessory().getTransportType() == Constant.TRANSPORT_SCS) {
            SAContactB1SecLog.e(TAG, "SCS Connection Mode is On");
            isScsConnection = true;
            IS_FILE_SEND_ERROR = true;
        } else {
            SAContactB1SecLog.e(TAG, "SCS Connection Mode is Off, can send file");
        }
        return isScsConnection;
    }
}
