/*
 * Drives call-forwarding changes for one SIM slot, mostly by binding to a remote call-forwarding
 * service and sending it get or set requests. Each private start method first asks for a bind,
 * then queues a Runnable through performAction; the Runnable runs at once if the interface is
 * already connected, or later from onServiceConnected. mIRemoteService and mActionRunnable are the
 * shared state that ties these steps together, and results come back through callBack. Other paths
 * place a dialed call to a given number, or broadcast a select request to the tshare app and
 * schedule a failure notice. Static helpers report SIM presence, call state, roaming, phone type,
 * line number and airplane mode, choosing a TelephonyManager per slot on KitKat and older.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.callprovider.ICallForwardingCallbackInterface;
import com.samsung.accessory.callprovider.ICallForwardingInterface;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashMap;

import junit.framework.Assert;

public class CallForwardManager {
    private static final String CALLPROVIDER_CF_SERVICE = "com.samsung.accessory.callprovider.cf_setting";
    /**
     * The message codes are chained so each is one more than the previous: GET 0, SET 1,
     * TIMEOUT_GET 2, TIMEOUT_SET 3, SET_USSD 4, TIMEOUT_SET_USSD 5; chaining any new code the same
     * way keeps the values distinct.
     */
    private static final int MESSAGE_GET_CALLFORWARDING = 0;
    private static final int MESSAGE_SET_CALLFORWARDING = MESSAGE_GET_CALLFORWARDING + 1;
    private static final int MESSAGE_TIMEOUT_GET = MESSAGE_SET_CALLFORWARDING + 1;
    private static final int MESSAGE_TIMEOUT_SET = MESSAGE_TIMEOUT_GET + 1;
    private static final int MESSAGE_SET_CALLFORWARDING_USSD = MESSAGE_TIMEOUT_SET + 1;
    private static final int MESSAGE_TIMEOUT_SET_USSD = MESSAGE_SET_CALLFORWARDING_USSD + 1;
    private static final String NO_SAMSUNG_CALLFWD_ENABLE = "**21*NUMBER#";
    private static final String NO_SAMSUNG_CALLFWD_DISABLE = "##21#";

    /**
     * Reason codes 100 to 105 are what CF_REASON_MAP yields for the text keys, and they are passed
     * as the reason argument of the WithReason remote calls.
     */
    private static final int CALLPROVIDER_CF_REASON_UNCONDITIONAL = 100;
    private static final int CALLPROVIDER_CF_REASON_BUSY = 101;
    private static final int CALLPROVIDER_CF_REASON_NO_REPLY = 102;
    private static final int CALLPROVIDER_CF_REASON_NOT_REACHABLE = 103;
    private static final int CALLPROVIDER_CF_REASON_ALL = 104;
    private static final int CALLPROVIDER_CF_REASON_ALL_CONDITIONAL = 105;

    private final Context mContext;
    private final ICallForwardListener mListener;
    private final CallForwardSetup mCallForwardingSetup;
    private String deviceID;
    private static final String TEST_TAG = "CF_TYPE";
    private static final String TAG = CallForwardManager.class.getSimpleName();
    private ICallForwardingInterface mIRemoteService = null;
    /**
     * The slot this instance works on; its value() goes into every slot-aware remote call and into
     * the simSlot extra of the dialed call, and SLOT2 selects the second TelephonyManager on
     * KitKat and older.
     */
    private final MultiSimCallForwardManager.SimState simstate ;
    private String phoneNumber;

    /**
     * Static and on the main looper, so one handler is shared by every instance; it holds the
     * 60-second tshare failure runnable.
     */
    public static Handler mTshareHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only by startsetCallForwardingTShare, true for a non-empty number; setARSType reads
     * whatever value was last written to choose the enable or disable notification.
     */
    private boolean activateCF = false;
    private static final String TYPE_INPUT = "Type";
    private static final String EXTRA_PHONENUMBER = "phone_number";

    public CallForwardManager(Context context, String deviceid, ICallForwardListener listener, CallForwardSetup callForwardSetup, MultiSimCallForwardManager.SimState state) {
        mContext = context;
        deviceID = deviceid;
        mListener = listener;
        simstate=state;
        mCallForwardingSetup = callForwardSetup;
        Log.d(TAG,"CallForwardManager :: simstate ["+state+"]");
    }

    /**
     * At most one pending remote call; it is kept until a connected interface lets it run.
     */
    private Runnable mActionRunnable;

    /**
     * A second call made before the service connects replaces the earlier pending action, so only
     * the latest one is sent.
     */
    private void performAction(Runnable action) {
        mActionRunnable = action;
        _startActionIfPossible();
    }

    /**
     * The action needs both a queued Runnable and a bound interface; clearing it after run means
     * each action is sent at most once, even when both this path and onServiceConnected reach
     * here.
     */
    private void _startActionIfPossible() {
        if ((mActionRunnable == null) || (mIRemoteService == null)) {
            return;
        }
        mActionRunnable.run();
        mActionRunnable = null;
    }

    ServiceConnection mCFServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "CallFoward Service Disconnected");
            // Clearing the interface makes the next startCallForwardService bind again, because it
            // binds only when this field is null.
            mIRemoteService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "CallFoward Service Connected..");
            mIRemoteService = ICallForwardingInterface.Stub.asInterface(service);
            // Drains an action queued while the bind was in progress.
            _startActionIfPossible();
        }
    };

    /**
     * Passed to every remote call; the result Bundle is only logged and never read.
     */
    private final ICallForwardingCallbackInterface.Stub callBack = new ICallForwardingCallbackInterface.Stub() {

        @Override
        public void result(Bundle parameter) throws RemoteException {
            Log.v(TAG, "ICallForwardingCallbackInterface :: result starts");
        }

    };

    public void startsetCallForwarding(final String phone) {

    }

    /**
     * Binding comes before queuing, so on an already connected service performAction sends the
     * request immediately.
     */
    private void startsetCallForwardingNumber(final String phone) {

        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingNumber", phone);
        startCallForwardService();

        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.setCallForwardingNumber");

                    mIRemoteService.setCallForwardingNumber(callBack, phone,simstate.value());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * reason is one of the CALLPROVIDER_CF_REASON codes; for example the key conditional_busy maps
     * through CF_REASON_MAP to 101.
     */
    private void startsetCallForwardingNumberWithReason(final String phone,final int reason) {

        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingNumberWithReason reason =" + reason, phone);
        startCallForwardService();

        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.startsetCallForwardingNumberWithReason");

                    mIRemoteService.setCallForwardingNumberWithReason(callBack, phone, reason,simstate.value());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void startgetCallForwarding() {

    }

    /**
     * Same bind-then-queue order as the set path; the forwarding number comes back only through
     * callBack.
     */
    private void startgetCallForwardingNumber() {
        Log.d(TAG, "startgetCallForwardingNumber");
        startCallForwardService();
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.getCallForwardingNumber");

                mIRemoteService.getCallForwardingNumber(callBack,simstate.value());

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startgetCallForwardingNumberWithReason(final int reason) {
        Log.d(TAG, "startgetCallForwardingNumberWithReason, reason [" + reason + "]");
        startCallForwardService();
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.getCallForwardingNumberWithReason");

                    mIRemoteService.getCallForwardingNumberWithReason(callBack,reason,simstate.value());

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other remote calls, this one passes no slot value.
     */
    private void startsetCallForwardingNumberViaUSSD(final String phone) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingNumberViaUSSD", phone);
        startCallForwardService();

        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.setCallForwardingNumberUSSD");
                    mIRemoteService.setCallForwardingNumberUSSD(callBack, phone);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds only while no interface is held; the explicit component targets one service, and
     * BIND_AUTO_CREATE starts it if needed. A false res means no connection will arrive, so the
     * queued action stays pending.
     */
    private void startCallForwardService() {
        Log.d(TAG, "Bind CF Service mIRemoteService = " + mIRemoteService);
        if (mIRemoteService == null) {
            Intent intent = new Intent(CALLPROVIDER_CF_SERVICE);
            intent.setComponent(new ComponentName("com.samsung.accessory.callprovider", "com.samsung.accessory.callprovider.CallForwardingService"));

            boolean res = mContext.bindService(intent, mCFServiceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "Bind CF Service, res [" + res + "]");
        }
    }

    /**
     * Only the interface is cleared; a queued mActionRunnable survives and runs on the next
     * connection.
     */
    private void stopCallForwardService() {
        Log.d(TAG, "Unbind CF Service mIRemoteService = " + mIRemoteService);
        if (mIRemoteService != null) {
            Log.d(TAG, "Unbind Service stopService");
            mContext.unbindService(mCFServiceConnection);
            mIRemoteService = null;
        }
    }

    private void updateDeactivateSIMState() {
    }

    /**
     * Places a call to phoneNo on this slot, then broadcasts an enable or disable notice 500 ms
     * later. A missing call activity is only logged, and the notice is still sent.
     */
    private void setARSType(String phoneNo) {
        int simid = simstate.value();
        CommonUtils.printPhoneNumber(TAG, "setARSType starts for simId [" + simid + "]", phoneNo);

        Uri uri = Uri.fromParts("tel", phoneNo, null);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // Picks the call handler package by API level: the phone app up to KitKat, the telecom
        // server afterwards.
        intent.setPackage(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? "com.android.phone" : "com.android.server.telecom");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("simSlot", simid);
        intent.putExtra("origin", "us_cdma_call_fowarding_setting");
        intent.putExtra("extra_by_pass", true);

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "send UHM.ACTION_SHOW_CF_ARS_NOTIFICATION");
                BroadcastHelper.sendBroadcast(mContext, new Intent(activateCF ? "UHM.ACTION_SHOW_CF_ENABLE_ARS_NOTIFICATION" : "UHM.ACTION_SHOW_CF_DISABLE_ARS_NOTIFICATION"));
            }
        }, 500);
        Log.d(TAG, "setARSType ends");
    }

    /**
     * Returns null when a single-modem dual-SIM device has its SIM only in slot 2, so every slot-1
     * check then reports no SIM, not idle and not roaming.
     */
    public static TelephonyManager getTMSim1() {
        Log.d(TAG, "getTMSim1");
        TelephonyManager tm = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (isSim2OnlyIn1ModemPhone()) {
            Log.d(TAG, "DUAL MODEL with 1 modem, has sim card in SLOT 2 only");
            tm = null;
        }
        return tm;
    }

    public static TelephonyManager getTMSim2() {
        Log.d(TAG, "getTMSim2");

        int SDK_INT = Build.VERSION.SDK_INT;
        // Fails on releases newer than KitKat; within this class it is reached only from branches
        // guarded by SDK_INT <= KITKAT.
        Assert.assertTrue(SDK_INT <= Build.VERSION_CODES.KITKAT);

        TelephonyManager tm = (TelephonyManager) HMApplication.getAppContext().getSystemService(APIChecker.getTelephonyService2());

        // In the single-modem slot-2-only case, the default manager serves slot 2 instead of the
        // second service.
        if (isSim2OnlyIn1ModemPhone()) {
            Log.d(TAG, "DUAL MODEL with 1 modem, has sim card in SLOT 2 only");
            tm = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return tm;
    }

    private static boolean isSim2OnlyIn1ModemPhone() {
        // Only the string "1" selects this mode; null or any other value gives false, since equals
        // is called on the literal.
        return "1".equals(CommonUtils.get2ModemValue());
    }

    /**
     * True only for SIM_STATE_READY, so a null manager, an absent SIM or a locked SIM all give
     * false.
     */
    public static boolean isSimExists(TelephonyManager tm) {
        Log.d(TAG, "isSimExists for TM = " + tm);
        boolean res = false;
        if (tm != null) {
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                res = true;
            }
        }
        Log.d(TAG, "isSimExists result [" + res + "]");
        return res;
    }

    /**
     * Up to KitKat this uses the per-slot TelephonyManager; later releases delegate to
     * LMultiSimManager with the slot value. A null manager from getTMSim1 yields false.
     */
    private boolean isIdleCallStateBySimID() {
        Log.d(TAG, "isIdleCallStateBySimID [" + simstate + "]");

        boolean res = false;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT <= Build.VERSION_CODES.KITKAT) {
            TelephonyManager tm = simstate == MultiSimCallForwardManager.SimState.SLOT2 ? getTMSim2() : getTMSim1();
            res = isIdleCallState(tm);
        } else {
            res = LMultiSimManager.isIdleCallState(simstate.value());
        }
        Log.d(TAG, "isIdleCallStateBySimID res [" + res + "]");
        return res;
    }

    public static boolean isIdleCallState(TelephonyManager tm) {
        Log.d(TAG, "isIdleCallState for TM = " + tm);
        boolean res = false;
        if (tm != null) {
            if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                res = true;
            }
        }
        Log.d(TAG, "isIdleCallState result [" + res + "]");
        return res;
    }

    /**
     * Chooses the manager per release the same way as isIdleCallStateBySimID; a null manager
     * reports not roaming.
     */
    private boolean isNetworkRoamingBySimID() {
        Log.d(TAG, "isNetworkRoamingBySimID [" + simstate + "]");

        boolean res = false;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT <= Build.VERSION_CODES.KITKAT) {
            TelephonyManager tm = simstate == MultiSimCallForwardManager.SimState.SLOT2 ? getTMSim2() : getTMSim1();
            res = isNetworkRoaming(tm);
        } else {
            res = LMultiSimManager.isNetworkRoaming(simstate.value());
        }
        Log.d(TAG, "isNetworkRoamingBySimID res [" + res + "]");
        return res;
    }

    public static boolean isNetworkRoaming(TelephonyManager tm) {
        Log.d(TAG, "isNetworkRoaming for TM = " + tm);
        boolean res = false;
        if (tm != null) {
            res = (tm.isNetworkRoaming());
        }
        Log.d(TAG, "isNetworkRoaming result [" + res + "]");
        return res;
    }

    /**
     * Returns none for a null manager, a SIM that is not ready, or a type other than GSM, CDMA or
     * SIP.
     */
    public static String getPhoneType(TelephonyManager tm) {
        Log.d(TAG, "getPhoneType for TM = " + tm);
        String res = "none";
        if (tm!=null && isSimExists(tm)){
            int type = tm.getPhoneType();
            if (type == TelephonyManager.PHONE_TYPE_GSM) {
                res = "GSM";
            } else if (type == TelephonyManager.PHONE_TYPE_CDMA) {
                res = "CDMA";
            } else if (type == TelephonyManager.PHONE_TYPE_SIP) {
                res = "SIP";
            }
        }
        Log.d(TAG, "getPhoneType result [" + res + "]");
        return res;
    }

    /**
     * getLine1Number can return null, so the result may be null even with a ready SIM; none means
     * no manager or no ready SIM.
     */
    public static String getPhoneNumber(TelephonyManager tm) {
        Log.d(TAG, "getPhoneNumber for TM = " + tm);
        String res = "none";
        if (tm != null && isSimExists(tm)) {
            res = tm.getLine1Number();
        }
        CommonUtils.printPhoneNumber(TAG, "getPhoneNumber", res);
        return res;
    }

    /**
     * Below API 17 the flag is read from Settings.System, otherwise from Settings.Global; a
     * missing setting defaults to 0, meaning off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Double-brace initialization builds an anonymous HashMap subclass per instance that keeps a
     * reference to this manager.
     */
    private final HashMap<String, Integer> CF_REASON_MAP = new HashMap<String,Integer>(){{
        put("unconditional",CALLPROVIDER_CF_REASON_UNCONDITIONAL);
        put("conditional_busy",CALLPROVIDER_CF_REASON_BUSY);
        put("conditional_unanswered",CALLPROVIDER_CF_REASON_NO_REPLY);
        put("conditional_not_reachable",CALLPROVIDER_CF_REASON_NOT_REACHABLE);
        put("conditional",CALLPROVIDER_CF_REASON_ALL);
        put("conditional_all",CALLPROVIDER_CF_REASON_ALL_CONDITIONAL);
    }};

    /**
     * A null setup gives false, and comparing on the literal also covers a null carrier.
     */
    private boolean isSKTCarrier() {
        Log.d(TAG,"isSKTCarrier starts");
        boolean res = false;
        if (mCallForwardingSetup != null) {
            res = "SKT".equals(mCallForwardingSetup.getCarrier());
        }
        Log.d(TAG,"isSKTCarrier ends ["+res+"]");
        return res;
    }

    private boolean isNTTCarrier() {
        Log.d(TAG,"isNTTCarrier starts");
        boolean res = false;
        if (mCallForwardingSetup != null) {
            res = "NTT".equals(mCallForwardingSetup.getCarrier());
        }
        Log.d(TAG,"isNTTCarrier ends ["+res+"]");
        return res;
    }


    /**
     * An empty or null number means deactivate and sends select=mobile; any other number sends
     * select=gear. The request is sent with a permission requirement, and the progress flag is
     * cleared right away. The failure notice for deviceID fires after 60 * 1000 = 60000 ms unless
     * that runnable is removed from mTshareHandler first.
     */
    private void startsetCallForwardingTShare(String number) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingTShare", number);
        activateCF = (!TextUtils.isEmpty(number));

        Intent i = new Intent();
        i.putExtra("select", activateCF ? "gear" : "mobile");
        i.setAction("com.android.gear.tshare.forward.request");
        BroadcastHelper.sendBroadcast(mContext, i, "com.sk.vas.tshare.permission.SELECT_DIVICE");

        MultiSimCallForwardManager.isProgress=false;

        mTshareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mTshareHandler()");
                Log.d(TAG, "send UHM.ACTION_SHOW_FAILED_TSHARE_NOTIFICATION");
                Bundle bundle = new Bundle();
                bundle.putString("deviceid", deviceID);
                Intent intent = new Intent("UHM.ACTION_SHOW_FAILED_TSHARE_NOTIFICATION");
                intent.putExtras(bundle);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            }
        }, 60 * 1000);
    }

    /**
     * Strips a single trailing star: 0101234* becomes 0101234, and 12** becomes 12*. An empty
     * string is returned unchanged, and a null number throws.
     */
    private String checkEndsStar(String number) {
        if (number.endsWith("*")) {
            Log.d(TAG, "Gear number ends with *");
            number = number.substring(0, number.length() - 1);
        }
        return number;
    }

    /**
     * Looks up the carrier for the id and the mcc and mnc pair through the parser singleton;
     * returns null when no setup matches.
     */
    public static String getSIMCarrier(String id, String mcc, String mnc){
        Log.d(TAG, "getSIMCarrier() - mcc : " + mcc + ", mnc : "+mnc);

        String carrier = null;
        CallForwardSetup setupSim = CallForwardParser.getInstance().getCallForwardSetupSIM(id,mcc,mnc);
        if(setupSim!=null) {
            carrier = setupSim.getCarrier();
        }
        else {
           Log.e(TAG,"setupSim is null");
        }
        return carrier;
    }

    /**
     * Sends the login state with the same permission requirement as the tshare select request.
     */
    public static void sendLoginStateToTshare(Context context, int state){
        Log.d(TAG, "sendLoginStateToTshare()");
        Intent i = new Intent("com.android.gear.tshare.forward.setloginstate");
        i.putExtra("login_state", state);
        BroadcastHelper.sendBroadcast(context, i, "com.sk.vas.tshare.permission.SELECT_DIVICE");
    }
}
