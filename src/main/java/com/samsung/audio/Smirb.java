package com.samsung.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * An interface class for detecting the BPM of an audio file.  init method has to be called first 
 * when the JNI methods are executed.
 * The init method is used to initialize the library.
 * i.e. Load BPM API Library.
 * In order to release the library, deinit method must be called.
 * deinit method will release the memory allocated in init method.
 *
 */
public class Smirb {
    /**
     * Successed to call BPM API
     */
    public final static int SMIRB_SUCCESS         = 16;
    /**
     * BPM Processing is Done
     */
    public final static int SMIRB_PROCESS_DONE  = SMIRB_SUCCESS + 1;
    /**
     * Failed to call BPM API
     */
    public final static int SMIRB_ERROR           = -16;
    
    
    private final static int SMIRB_NATIVE_OK             = 0;
    private final static int SMIRB_NATIVE_ERR_INSUFF_MEM = -2;
    private final static int SMIRB_NATIVE_ERR_UNSUPPORT  = -3;
    private final static int SMIRB_NATIVE_ERR_INVALID_ARG= -4;
    private final static int SMIRB_NATIVE_ERR_NOT_OPEN_FILE   = -7;
        
    private static String TAG = "smirb";
    
    /**
     * Static, so one open() or close() on any instance changes the state seen by every instance.
     */
    private static boolean SMIRB_LOAD_LIBRARY = false;
    private static boolean SMIRB_INIT = false;
    
    private Handler mListener = null;
    
    
    static {
        try {
            // Runs once when the class loads; on failure the public methods return SMIRB_ERROR or
            // false instead of throwing.
            System.loadLibrary("smirb");
            SMIRB_LOAD_LIBRARY = true;
        } catch (UnsatisfiedLinkError e) {
            SMIRB_LOAD_LIBRARY = false;
        }
    }
      
    /**
     * native method to call init method.
     * @param strFileName input file path
     * @return the native error value (negative on failure).
     */
    private native int init(String strFileName);
    
    /**
     * native method to call deinit method.
     * @return the native error value (negative on failure).
     */
    private native int deinit();
    
    
    /**
     * Initializes the native library for the given file
     * @param strFileName input file path
     * @return smirb error code
     */
    public int open(String strFileName) {
        
        int iRet = SMIRB_ERROR;
        
        // A null path returns SMIRB_ERROR without touching the native library.
        if(strFileName == null)
            return iRet;

        if (SMIRB_LOAD_LIBRARY) {
            iRet = init(strFileName);
            // Only the sign of the native code is checked: any negative value maps to SMIRB_ERROR,
            // anything else to SMIRB_SUCCESS.
            if(iRet < SMIRB_NATIVE_OK) {
                Log.e(TAG, "Open fail(error:" + iRet + ")");
                SMIRB_INIT = false;
                iRet = SMIRB_ERROR;
            } else {
                SMIRB_INIT = true;
                iRet = SMIRB_SUCCESS;
            }
        } else {
            Log.e(TAG, "loadlibrary fail(libsmirb.so)");
            SMIRB_INIT = false;
        }
        
        return iRet;
    }
    
    
    /**
     * Call to be disconnected for native methods
     * @return smirb error code
     */
    public int close() {
        
        int iRet = SMIRB_ERROR;
        
        // close() without a successful open() returns SMIRB_ERROR. A failed deinit leaves
        // SMIRB_INIT set, so close() can be tried again.
        if(SMIRB_LOAD_LIBRARY && SMIRB_INIT) {
            iRet = deinit();
            if(iRet < SMIRB_NATIVE_OK) {
                Log.e(TAG, "Close fail(error:" + iRet + ")");
                iRet = SMIRB_ERROR;
            } else {
                SMIRB_INIT = false;
                iRet = SMIRB_SUCCESS;
            }
        }
        
        return iRet;        
    }
    
    
    /**
     * Native method to call getBPM method.
     * @return the bpm.
     */
    private native double getBpm();

    
    /**
     * Detect the beat on a worker thread.
     * The result is sent to the listener as a {@link #SMIRB_PROCESS_DONE} message
     * with the bpm in arg1 and the file path in the data bundle.
     * 
     * @return true if detection was started, false otherwise.
     */
    public boolean getBpm(Handler listener, final String filePath) {

        // Stored even when this call returns false; each detection sends its result to the
        // listener passed with it.
        mListener = listener;
        final Handler resultListener = listener;
        if (SMIRB_LOAD_LIBRARY && SMIRB_INIT && listener != null) {
            Thread mPlayThread = new Thread("Smirb getBPM thread") {
                public void run() {
                    double bpm = getBpm();
                    if (resultListener != null) {
                        Message msg = Message.obtain();
                        msg.what = SMIRB_PROCESS_DONE;
                        // The fraction is dropped, e.g. 127.9 is sent as 127.
                        msg.arg1 = (int)bpm;

                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", filePath);
                        msg.setData(bundle);
                        
                        resultListener.sendMessage(msg);
                    }                           
                }                
            };
            // The thread is not kept, so a started detection cannot be cancelled or joined.
            mPlayThread.start();
            return true;
        } else {
            return false;
        }
    }
    
    
}
