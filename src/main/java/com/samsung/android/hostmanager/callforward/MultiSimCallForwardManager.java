/*
 * Runs call-forwarding set and get requests across each ready SIM slot, one slot at a time, and
 * reports a single combined result to an external listener. A constructor decides which slots to
 * use and in what order; airplane mode or a pending shutdown leaves no slots at all. A start
 * method advances to the first slot and runs a CFAction that builds a CallForwardManager for that
 * slot with mInternalListener as its callback. Each callback records that slot's outcome and then
 * either runs the same action for the next slot after a 500 ms delay or reports the final result.
 * The static isProgress flag is shared by all instances, so only one request runs at a time.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSimCallForwardManager {

    private static final String TAG = MultiSimCallForwardManager.class.getSimpleName();

    /**
     * Result codes stored per slot in simResultsSetCF and simResultsGetCF; these fields are static
     * and not final, so they are shared and reassignable across the class.
     */
    public static int RESULT_SUCCESS = 0;
    public static int RESULT_FAILED = 1;
    public static int RESULT_UNKNOWN = -1;

    /**
     * Set by either start method and cleared only when a final result is reported or clear() is
     * called; a second request arriving while it is true is rejected instead of queued.
     */
    static boolean isProgress;

    private Context mContext;
    private String deviceID;
    private ICallForwardListener mExternalListener;

    /**
     * Slots to process, in order; null when no slot is usable, which makes every slot check report
     * that no slot is left.
     */
    private SimState[] states;
    /**
     * Index into states of the slot being processed; -1 means no slot has started yet, and each
     * start or next-slot step adds one.
     */
    private int currentSimId = -1;
    /**
     * Indexed by INT_SLOT1/INT_SLOT2 rather than by position in states; a slot that never runs
     * keeps RESULT_UNKNOWN, so a single-SIM run reports e.g. {RESULT_SUCCESS, RESULT_UNKNOWN}.
     */
    private int[] simResultsSetCF = {RESULT_UNKNOWN, RESULT_UNKNOWN};
    /**
     * Get results start as RESULT_FAILED and only successful get callbacks overwrite them, so
     * errors leave the slot at RESULT_FAILED.
     */
    private int[] simResultsGetCF = {RESULT_FAILED, RESULT_FAILED};

    private static final int INT_SLOT1 = 0;
    private static final int INT_SLOT2 = 1;

    /**
     * The action for the current request, kept so proceedNextSimSot can run it again for the next
     * slot; it reads getCurrentSim() each time, so it targets whatever slot currentSimId points
     * to.
     */
    private CFAction mCFAction;

    /**
     * Receives each per-slot CallForwardManager result and decides whether to continue with the
     * next slot or report to mExternalListener; the simResults passed in are not used, the
     * manager's own arrays are reported instead.
     */
    ICallForwardListener mInternalListener = new ICallForwardListener() {
        @Override
        public void onSetCallForwardSuccess(String deviceID, String phoneNumber, boolean call,int[] simResults) {
            CommonUtils.printPhoneNumber(TAG, "onSetCallForwardSuccess starts", phoneNumber);
            Log.d(TAG,"onSetCallForwardSuccess starts, activate [" + call + "]");
            Log.d(TAG,"onSetCallForwardSuccess starts, simState [" + getCurrentSim() + "]");
            // The outcome is recorded before advancing, because proceedNextSimSot changes the
            // current slot.
            updateSetSuccessCFSimResult(true);
            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                handleSetCallForwardSuccess(deviceID, phoneNumber, call);
            }
            Log.d(TAG,"onSetCallForwardSuccess ends");
        }

        @Override
        public void onSetCallForwardError(String deviceID, boolean call, int reason) {
            Log.d(TAG,"onSetCallForwardError starts, activate [" + call + "], reason [" + reason + "]");
            Log.d(TAG,"onSetCallForwardError starts, simState [" + getCurrentSim() + "]");
            updateSetSuccessCFSimResult(false);
            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                // At the last slot, the error is reported only if no slot succeeded. Example with
                // states [SLOT2, SLOT1]: SLOT2 succeeds, SLOT1 fails, so the array is
                // {RESULT_FAILED, RESULT_SUCCESS} and success is reported with an empty phone
                // number.
                if(simResultsSetCF[INT_SLOT1] != RESULT_SUCCESS && simResultsSetCF[INT_SLOT2] != RESULT_SUCCESS)
                    handleSetCallForwardError(deviceID, call, reason);
                else
                    handleSetCallForwardSuccess(deviceID, "", call);
            }
            Log.d(TAG,"onSetCallForwardError ends");
        }

        @Override
        public void onProgress(String deviceID, boolean call) {
            // Only logs; a busy per-slot manager does not advance the slot sequence and does not
            // clear isProgress.
            Log.d(TAG,"onProgress starts, deviceID ["+deviceID+"], activate ["+call+"]");
            Log.d(TAG,"onProgress ends");
        }

        @Override
        public void onGetCallForwardSuccess(String deviceID, String phoneNumber,int[] simResults) {
            CommonUtils.printPhoneNumber(TAG, "onGetCallForwardSuccess starts", phoneNumber);
            // The number reported at the end comes from the last slot processed; numbers from
            // earlier slots are only logged.
            updateGetSuccessCFSimResult();
            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                handleGetCallForwardSuccess(deviceID, phoneNumber);
            }
            Log.d(TAG,"onGetCallForwardSuccess ends");
        }

        @Override
        public void onGetCallForwardError(String deviceID) {
            Log.d(TAG,"onGetCallForwardError starts");
            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                // A failed get on the last slot is still reported through the success callback,
                // with an empty number; the per-slot status is in simResultsGetCF.
                handleGetCallForwardSuccess(deviceID, "");
            }
            Log.d(TAG,"onGetCallForwardError ends");
        }
    };

    /**
     * Uses only the given slot, and only if its SIM is present; otherwise states stays null and
     * later start calls report that no slot is ready.
     */
    public MultiSimCallForwardManager(Context context, String deviceID, ICallForwardListener listener, SimState state) {
        super();
        init(context, deviceID, listener);
        Log.d(TAG,"MultiSimCallForwardManager :: sim ["+state+"], deviceID ["+this.deviceID+"], istener ["+listener+"]");
        if (isSimExist(state)) {
            this.states = new SimState[]{state};
        } else {
            Log.e(TAG,"MultiSimCallForwardManager :: sim ["+state+"] is not ready");
        }
        // These checks run after states is set so they can clear it, overriding slot detection.
        checkAirplaneMode();
        checkRebootingState();
        statesToString();
    }

    /**
     * Chooses the slots itself: on a dual model it takes both ready slots, otherwise only SLOT1.
     * With both SIMs present, states becomes [SLOT2, SLOT1]; with only SLOT1 present, [SLOT1].
     */
    public MultiSimCallForwardManager(Context context, String deviceID, ICallForwardListener listener) {
        super();
        init(context, deviceID, listener);
        boolean multiSimModel = isDualModel();
        Log.d(TAG,"MultiSimCallForwardManager :: multiSimModel ["+multiSimModel+"], deviceID ["+this.deviceID+"], listener ["+listener+"]");
        if (multiSimModel) {
            // slot2 goes first in the list
            List<SimState> mSlotStates = new ArrayList<>();
            if (isSimExist(SimState.SLOT2)) {
                Log.d(TAG,"MultiSimCallForwardManager :: add SLOT2 to list");
                mSlotStates.add(SimState.SLOT2);
            } else {
                Log.e(TAG,"MultiSimCallForwardManager :: sim SLOT2 not ready");
            }

            if (isSimExist(SimState.SLOT1)) {
                Log.d(TAG,"MultiSimCallForwardManager :: add SLOT1 to list");
                mSlotStates.add(SimState.SLOT1);
            } else {
                Log.e(TAG,"MultiSimCallForwardManager :: sim SLOT1 not ready");
            }
            // If neither slot is ready this is an empty array rather than null; both leave
            // isExistNextSim false.
            this.states = new SimState[mSlotStates.size()];
            mSlotStates.toArray(this.states);
        } else {
            if (isSimExist(SimState.SLOT1)) {
                this.states = new SimState[]{SimState.SLOT1};
            } else {
                Log.e(TAG,"MultiSimCallForwardManager :: default slot is not ready");
            }
        }
        checkAirplaneMode();
        checkRebootingState();
        statesToString();
    }

    private void init(Context context, String deviceID, ICallForwardListener listener) {
        this.mContext = context;
        this.deviceID = deviceID;
        this.mExternalListener = listener;
    }

    private void checkAirplaneMode() {
        if (CallForwardManager.isAirplaneModeOn(this.mContext)) {
            this.states = null;
            Log.d(TAG,"MultiSimCallForwardManager :: Airplane mode is ON");
        }
    }

    /**
     * A value starting with "1" for the shutdown-requested property means a shutdown or reboot is
     * in progress, so no slot is used.
     */
    private void checkRebootingState() {
        String rebootValue = SystemPropertyFactory.getAndroidSystemProperty().get("sys.shutdown.requested");
        Log.d(TAG,"MultiSimCallForwardManager :: checkRebootingState, rebootValue [" + rebootValue + "]");
        if(!TextUtils.isEmpty(rebootValue) && rebootValue.startsWith("1")) {
            this.states = null;
            Log.d(TAG,"MultiSimCallForwardManager :: checkRebootingState, device is in Rebooting state");
        }
    }

    /**
     * Returns null before the first slot starts or when states is null; callers compare the result
     * with SLOT2, so null is treated like SLOT1.
     */
    private SimState getCurrentSim() {
        return isExistSim() ? states[currentSimId] : null;
    }

    private void setNextSimId() {
        ++currentSimId;
    }

    private boolean isExistSim() {
        return states != null && currentSimId >=0 && currentSimId < states.length;
    }

    /**
     * With currentSimId starting at -1, this is true for the first slot whenever states has at
     * least one entry. currentSimId is never reset, so an instance runs through its slots once;
     * after the last slot, later start calls on it find no next slot.
     */
    private boolean isExistNextSim() {
        return states != null && ((currentSimId + 1) < states.length);
    }

    private void statesToString() {
        // -1 for null states keeps the loop from running.
        final int length = states == null ? -1 :states.length;
        Log.d(TAG,"statesToString starts, size ["+length+"]");
        for (int i=0;i<length;i++) {
            Log.d(TAG,"+++ state ["+i+"] = " + states[i]);
        }
        Log.d(TAG,"statesToString ends");
    }

    /**
     * Starts a set request: a non-empty phoneNumber means enable forwarding, and an empty one
     * means disable, as the call flag passed to the listener shows.
     */
    public void startsetCallForwarding(final String phoneNumber) {
        if (isProgress) {
            Log.d(TAG, "startsetCallForwarding :: isProgress [" + isProgress + "]");
            // The running request keeps isProgress; this caller only receives onProgress.
            handleOnProgressCallForwardError(deviceID,!TextUtils.isEmpty(phoneNumber));
            return;
        }
        // Set before checking slots so the flag is cleared on every path, either by the error
        // report below or by the final callback.
        isProgress = true;
        if (isExistNextSim()) {
            setNextSimId();
            mCFAction = new CFAction() {
                @Override
                public void doAction() {
                    Log.d(TAG, "startsetCallForwarding :: doAction starts, getCurrentSim() = " + getCurrentSim());
                    new CallForwardManager(mContext, deviceID, mInternalListener, getCallForwardSetupBySim(), getCurrentSim()).startsetCallForwarding(phoneNumber);
                    Log.d(TAG, "startsetCallForwarding :: doAction ends");
                }
            };
            mCFAction.doAction();
        } else {
            Log.e(TAG,"startsetCallForwarding :: sim slots are not ready");
            // Passes reason code 6 when no slot is available.
            handleSetCallForwardError(deviceID, !TextUtils.isEmpty(phoneNumber), 6);
        }
    }


    public void startgetCallForwarding() {
        if (isProgress) {
            Log.d(TAG,"startgetCallForwarding :: isProgress ["+isProgress+"]");
            // Unlike the set path, a busy get is reported as a get error rather than through
            // onProgress.
            if (mExternalListener != null) {
                mExternalListener.onGetCallForwardError(deviceID);
            }
            return;
        }
        isProgress = true;
        if (isExistNextSim()) {
            setNextSimId();
            mCFAction = new CFAction() {
                @Override
                public void doAction() {
                    Log.d(TAG,"startgetCallForwarding :: doAction starts");
                    new CallForwardManager(mContext, deviceID, mInternalListener, getCallForwardSetupBySim(), getCurrentSim()).startgetCallForwarding();
                    Log.d(TAG,"startgetCallForwarding :: doAction ends");
                }
            };
            mCFAction.doAction();
        } else {
            Log.e(TAG,"startgetCallForwarding :: sim slots are not ready");
            // With no usable slot, the listener still gets a success callback with an empty number
            // and all-failed results.
            handleGetCallForwardSuccess(deviceID, "");
        }
    }


    /**
     * Loads the parsed setup for the current slot; any slot other than SLOT2, including no slot,
     * gets the SIM1 setup.
     */
    private CallForwardSetup getCallForwardSetupBySim() {
        CallForwardSetup cf = getCurrentSim() == SimState.SLOT2 ?
                CallForwardParser.getInstance().getCallForwardSetupSim2() :
                CallForwardParser.getInstance().getCallForwardSetupSim1();
        return cf;
    }

    /**
     * Checks if device is dual sim supported
     *
     * @return true if device is Dual model, otherwise false
     */
    public static boolean isDualModel() {
        // Chooses the check by API level: below KITKAT, two SIMs are found by a utility check or
        // by both telephony services existing; on KITKAT, APIChecker decides; above it,
        // LMultiSimManager decides.
        Log.d(TAG,"isDualModel, Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        boolean res = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //if < Android 4.4 check via telephony services

            TelephonyManager t1 = (TelephonyManager) HMApplication.getAppContext().getSystemService(
                    android.content.Context.TELEPHONY_SERVICE);
            TelephonyManager t2 = (TelephonyManager) HMApplication.getAppContext().getSystemService(
                    APIChecker.getTelephonyService2());

            Log.d(TAG,"isDualModel, t1 = " + t1);
            Log.d(TAG,"isDualModel, t2 = " + t2);

            res = (CommonUtils.hasTwoSim() || (t1 != null && t2 != null));

            // SCH-I939 is never treated as a dual model
            String modelName = CommonUtils.getModelName();
            Log.d(TAG,"isDualModel, modelName = "+modelName);
            // Overrides the earlier result, even when two telephony services were found.
            if ("SCH-I939".equals(modelName)) {
                res = false;
            }
        } else  if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            //if Android 4.4

            TelephonyManager t1 = (TelephonyManager) HMApplication.getAppContext().getSystemService(
                    android.content.Context.TELEPHONY_SERVICE);

            TelephonyManager t2 = (TelephonyManager) HMApplication.getAppContext().getSystemService(
                    APIChecker.getTelephonyService2());

            Log.d(TAG,"isDualModel, t1 = " + t1);
            Log.d(TAG,"isDualModel, t2 = " + t2);

            res = APIChecker.isMultiSimSlot();
        } else {
            //if >= Android L-5.0
            res = LMultiSimManager.isDual();
            Log.d(TAG,"isDualModel, Android 5.0 = " + res);

        }
        Log.d(TAG,"isDualModel, res = " + res);
        return res;
    }

    /**
     * Checks whether the sim in the given slot exists
     *
     * @param simState
     *            The simstate to verify
     * @return true if simstate is available, otherwise returns false
     */
    private boolean isSimExist(SimState simState) {
        Log.d(TAG,"isSimExist for " + simState);
        boolean res = false;
        // Up to KITKAT, presence is checked through the per-slot TelephonyManager; later levels
        // query LMultiSimManager with the slot's numeric value (0 or 1).
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            TelephonyManager tm = simState == SimState.SLOT2 ? CallForwardManager.getTMSim2() : CallForwardManager.getTMSim1();
            res = CallForwardManager.isSimExists(tm);
        } else {
            res = LMultiSimManager.isSimExists(simState.value());
        }
        Log.d(TAG, "isSimExist res = " + res);
        return res;
    }

    /**
     * Returns phone type sim1 state
     * @return phone type sim state
     */
    public static String getPhoneTypeSim1() {
        Log.d(TAG,"getPhoneTypeSim1");
        // Unlike getPhoneTypeSim2, this reads SIM1 through the TelephonyManager on every API
        // level.
        String res = CallForwardManager.getPhoneType(CallForwardManager.getTMSim1());
        Log.d(TAG,"getPhoneTypeSim1, res ["+res+"]");
        return res;
    }

    /**
     * Returns phone type sim2 state
     * @return phone type sim state
     */
    public static String getPhoneTypeSim2() {
        Log.d(TAG,"getPhoneTypeSim2");
        String res;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            res = CallForwardManager.getPhoneType(CallForwardManager.getTMSim2());
        } else {
            res = LMultiSimManager.getPhoneType(SimState.SLOT2.value());
        }
        Log.d(TAG,"getPhoneTypeSim2, res ["+res+"]");
        return res;
    }

    /**
     * Retrieves the device's line number for SIM1
     *
     * @return Sim1GsmNumber
     */
    public static String getPhoneNumberSim1() {
        Log.d(TAG,"getPhoneNumberSim1");
        String number = CallForwardManager.getPhoneNumber(CallForwardManager.getTMSim1());
        CommonUtils.printPhoneNumber(TAG, "getPhoneNumberSim1", number);
        return number;
    }

    /**
     * Retrieves the device's line number for SIM2
     *
     * @return Sim2GsmNumber
     */
    public static String getPhoneNumberSim2() {
        Log.d(TAG,"getPhoneNumberSim2");
        String number;
        // Same version split as getPhoneTypeSim2: TelephonyManager up to KITKAT, LMultiSimManager
        // after.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            number = CallForwardManager.getPhoneNumber(CallForwardManager.getTMSim2());
        } else {
            number = LMultiSimManager.getPhoneNumber(SimState.SLOT2.value());
        }
        CommonUtils.printPhoneNumber(TAG, "getPhoneNumberSim2", number);
        return number;
    }

    private void proceedNextSimSot() {
        Log.d(TAG,"proceedNextSimSot starts");
        // The slot index must advance before the delayed action runs, because the action reads
        // getCurrentSim() when it runs.
        setNextSimId();
        // The next slot runs on the main thread 500 ms later rather than inside the current
        // callback.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mCFAction.doAction();

            }
        }, 500L);

        Log.d(TAG,"proceedNextSimSot ends");
    }

    private void updateSetSuccessCFSimResult(boolean isSuccess) {
        // Maps the slot to a fixed array index, so results stay in SLOT1/SLOT2 positions whatever
        // order states uses.
        int index = (getCurrentSim() == SimState.SLOT2) ? INT_SLOT2 : INT_SLOT1;
        Log.d(TAG,"updateSetSuccessCFSimResult for index ["+index+"]");
        simResultsSetCF[index] = isSuccess ? RESULT_SUCCESS : RESULT_FAILED;
    }

    private void updateGetSuccessCFSimResult() {
        int index = (getCurrentSim() == SimState.SLOT2) ? INT_SLOT2 : INT_SLOT1;
        Log.d(TAG,"updateGetSuccessCFSimResult for index ["+index+"]");
        simResultsGetCF[index] = RESULT_SUCCESS;
    }

    /**
     * Clears isProgress after notifying, so a new request can start once the listener returns.
     */
    private void handleSetCallForwardSuccess(String deviceID, String phoneNumber, boolean call) {
        if (mExternalListener != null) {
            mExternalListener.onSetCallForwardSuccess(deviceID, phoneNumber, call, simResultsSetCF);
        }
        isProgress = false;
    }
    private void handleSetCallForwardError(String deviceID, boolean call, int reason) {
        if (mExternalListener != null) {
            mExternalListener.onSetCallForwardError(deviceID, call, reason);
        }
        isProgress = false;
    }
    /**
     * Leaves isProgress alone because the request already running still owns it.
     */
    private void handleOnProgressCallForwardError(String deviceID, boolean call) {
        if (mExternalListener != null) {
            mExternalListener.onProgress(deviceID, call);
        }
    }
    private void handleGetCallForwardSuccess(String deviceID, String phoneNumber) {
        if (mExternalListener != null) {
            mExternalListener.onGetCallForwardSuccess(deviceID, phoneNumber, simResultsGetCF);
        }
        isProgress = false;
    }


    /**
     * Posts to the main looper so the Toast is created on the UI thread whatever thread calls
     * this.
     */
    private void showToast(final Context context, final int resId) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets the in-progress flag so that the next enable/disable/get CF call can start.
     */
    public static void clear() {
        Log.d(TAG, "clear starts, isProgress [" + isProgress + "]");
        isProgress = false;
        Log.d(TAG, "clear ends");
    }

    /** Provides states of SIM slots */
    public enum SimState {
        SLOT1(0), SLOT2(1);

        private final int value;

        SimState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Any value other than 0 or 1, e.g. 5, maps to SLOT1.
         */
        public static SimState forValue(final int value) {
            switch (value) {
                case 0:
                    return SLOT1;
                case 1:
                    return SLOT2;
            }
            return SLOT1;

        }
    }

    public static void doDisableCallForwardingModemIsOff(Context context, String deviceID, ICallForwardListener listener) {
    }

    /**
     * One step of a request that can be run again for each slot; the set and get paths each supply
     * their own.
     */
    interface CFAction {
        void doAction();
    }
}
