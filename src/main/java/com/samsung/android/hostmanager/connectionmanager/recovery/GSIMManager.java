/*
 * Tracks a Bluetooth SPP recovery try count for each wearable name and turns it into G049 log
 * entries and yes/no recovery decisions. The counts live in one map inside a process-wide
 * instance. A name with no entry reads as 1, increaseGSIMSppRecoveryTryCnt raises the count, and
 * initGSIMSppRecoveryTryCnt drops it back to no entry. Each public method first calls
 * isPossibleStatus and returns false when that fails; otherwise it reads the count and compares it
 * with the fixed thresholds below.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.content.Context;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashMap;

public class GSIMManager
{
    private static final String TAG = GSIMManager.class.getSimpleName();

    /**
     * Thresholds compared against the try count: 3 and 12 must match exactly, 5 is the divisor for
     * reset logging, 30 is the ceiling checked by isMAXGSIMRetryCnt, and 1 marks the first
     * connection.
     */
    private static final int G049_HCI_DUMP_CNT = 3;
    private static final int G049_HOST_BT_RESET_CNT = 5;
    private static final int G049_GEAR_RESET_CNT = 12;
    private static final int G049_RETRY_MAX_CNT = 30;
    private static final int G049_FIRST_CONNECT_CNT = 1;

    /**
     * Upper count for SPP_RETRY_n logging and the limit past which addConnectedFinally logs; it is
     * public and not final, so the range in addBluetoothResetCnt moves with it.
     */
    public static int GSIM_MAX_COUNT = 10;

    /**
     * Created on the first getInstance call that has a non-null context and reused after that, so
     * the context passed then is the one every log uses.
     */
    private static GSIMManager pInstance = null;
    /**
     * Keyed by wearable name; only the three synchronized accessors below touch it.
     */
    private HashMap<String, Integer> mGSIMSPPRecoveryTryCount = null;
    private Context mContext = null;

    private GSIMManager(Context context) {
        mGSIMSPPRecoveryTryCount = new HashMap<String, Integer>();
        mContext = context;
    }

    public static GSIMManager getInstance(Context context) {
        if (context == null) {
            DLog.d_service(TAG, "context was null. so cant get instance");
            return null;
        }
        if (pInstance == null){
            pInstance = new GSIMManager(context);
        }
        return pInstance;
    }

    protected synchronized void initGSIMSppRecoveryTryCnt(String wearableName) {
        DLog.d_service(TAG, "initGSIMSppRecoveryTryCnt");
        // Removing the entry, rather than storing a value, makes the next read return the default
        // of 1.
        mGSIMSPPRecoveryTryCount.remove(wearableName);
    }

    protected synchronized void increaseGSIMSppRecoveryTryCnt(String wearableName) {
        int nGSIMCount = 2; // an unknown device counts as its first try, so the first increase gives 2
        if (mGSIMSPPRecoveryTryCount.containsKey(wearableName)) {
            nGSIMCount = mGSIMSPPRecoveryTryCount.get(wearableName);
            nGSIMCount++;
        }
        DLog.d_service(TAG, "increaseGSIMSppRecoveryTryCnt :" + wearableName + "-" + nGSIMCount);
        mGSIMSPPRecoveryTryCount.put(wearableName, nGSIMCount);
    }

    protected synchronized int getGSIMSppRecoveryTryCnt(String wearableName) {
        int nCount = 1;
        if (mGSIMSPPRecoveryTryCount.containsKey(wearableName)) {
            nCount = mGSIMSPPRecoveryTryCount.get(wearableName);
        }
        DLog.d_service(TAG, "getGSIMSppRecoveryTryCnt :" + wearableName + " - " + nCount);
        return nCount;
    }

    // On the first try only SPP_RETRY_0 is logged; later tries are logged and counted up
    public boolean addSPPRetryFirstCntOnly(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }
        int nCount = getGSIMSppRecoveryTryCnt(wearableName);
        // At count 1 only SPP_RETRY_0 is logged and the count stays at 1. At any other count, say
        // 4, SPP_RETRY_4 is logged and then the count becomes 5.
        if (nCount == G049_FIRST_CONNECT_CNT){
            String value = "SPP_RETRY_0";
            LoggerUtil.insertLog(mContext, "G049", value);
        } else {
            addSPPretryCnt(wearableName);
            increaseGSIMSppRecoveryTryCnt(wearableName);
        }
        return true;
    }

    public boolean addSPPretryCnt(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }
        int nCount = getGSIMSppRecoveryTryCnt(wearableName);
        int value = nCount;

        String key = "SPP_RETRY_";
        key = key + value;

        // Counts above GSIM_MAX_COUNT log nothing, so a count of 11 still returns true without a
        // log entry.
        if(nCount <= GSIM_MAX_COUNT) {
            LoggerUtil.insertLog(mContext, "G049", key);
        }

        return true;
    }

    public boolean addBluetoothResetCnt(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }
        int nCount = getGSIMSppRecoveryTryCnt(wearableName);
        DLog.d_service(TAG, "addBluetoothResetCnt : nCount - " + nCount);
        int value = 0;
        // With GSIM_MAX_COUNT at 10 this covers counts 5 through 12. Integer division maps 5 to 9
        // to BT_RESET_1 and 10 to 12 to BT_RESET_2, while counts 1 to 4 and 13 and up log nothing.
        if(nCount <= GSIM_MAX_COUNT + G049_FIRST_CONNECT_CNT + 1 &&
                nCount >= G049_HOST_BT_RESET_CNT) {
            value = nCount / G049_HOST_BT_RESET_CNT;
            String key = "BT_RESET_";
            key = key + value;
            LoggerUtil.insertLog(mContext, "G049", key);
        }

        return true;
    }

    public boolean addConnectedFinally(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }

        int nCount = getGSIMSppRecoveryTryCnt(wearableName);
        // Logged only once the count has passed GSIM_MAX_COUNT, for example at 11 with the default
        // of 10.
        if(nCount > GSIM_MAX_COUNT) {
            String key = "CONNECTED_FINALLY";
            LoggerUtil.insertLog(mContext, "G049", key);
        }

        return true;
    }

    public boolean isNeedWait4ServerResp(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }

        boolean bResult = false;

        int nCount = getGSIMSppRecoveryTryCnt(wearableName);
        // True at exactly 3 or exactly 12, the same counts that isHCIDumpCnt and isGearResetCnt
        // each test on their own.
        if (nCount == G049_HCI_DUMP_CNT || nCount == G049_GEAR_RESET_CNT) {
            bResult = true;
        }
        DLog.d_service(TAG, "isNeedWait4ServerResp : nCount - " + nCount + " : " + bResult);

        return bResult;
    }

    public boolean isHCIDumpCnt(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }

        boolean bResult = false;
        int nCount = getGSIMSppRecoveryTryCnt(wearableName);

        if (G049_HCI_DUMP_CNT == nCount) {
            bResult = true;
        }

        DLog.d_service(TAG, "isHCIDumpCnt : nCount - " + nCount + " : " + bResult);

        return bResult;
    }

    public boolean isGearResetCnt(String wearableName) {

        if(!isPossibleStatus()) {
            return false;
        }

        boolean bResult = false;

        int nCount = getGSIMSppRecoveryTryCnt(wearableName);
        if (G049_GEAR_RESET_CNT == nCount) {
            bResult = true;
        }

        DLog.d_service(TAG, "isGearResetCnt : nCount - " + nCount + " : " + bResult);
        return bResult;
    }

    public boolean isMAXGSIMRetryCnt(String wearableName) {
        if(!isPossibleStatus()) {
            return false;
        }
        boolean bResult = false;

        int nCount = getGSIMSppRecoveryTryCnt(wearableName);

        // A ceiling, not an exact match: a count of 30 or any higher count returns true.
        if (G049_RETRY_MAX_CNT <= nCount) {
            bResult = true;
        }

        DLog.d_service(TAG, "isMaxGsimRetryCnt : nCount - " + nCount + " : " + bResult);

        return bResult;
    }

    /**
     * Gate for every public method: a missing context or a failed CommonUtils device check gives
     * false, and no log is written.
     */
    private boolean isPossibleStatus() {
        if (mContext == null)
            return false;
        return CommonUtils.isSamsungDevice();
    }
}
