/*
 * Runs a fragment screen that remotely locks or unlocks the paired wearable and edits an owner
 * contact text that can travel with lock requests. Tapping the lock row opens a connecting dialog,
 * queues a 10-second timeout message on LockGearResponseHandler and sends a JSON request through
 * HostManagerInterface. The handler then sees either the gear's response or the timeout, and the
 * two flags isResponseFromGearReceived and isLockGearCheckTimedOut decide which one takes effect.
 * The switch is set only in refreshUI, from the stored screen-lock preference, and contact info is
 * kept in private shared preferences "bnr_FMG_OWNER_CONTACT_INFO" under "contactInfo".
 */
package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import org.json.JSONObject;

public class HMLockGearFromFMG extends BaseFragment {
    private static final String TAG = HMLockGearFromFMG.class.getSimpleName();
    /**
     * Action that FindMyWatchReceiver listens for; its only effect is a call to refreshUI, so the
     * screen re-reads the stored lock state.
     */
    private static final String ACTION_GET_WEARABLE_SCREENLOCK_STATUS = "com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK";
    /**
     * What-value of the timeout message; it shares one switch with
     * JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE, so the two constants must differ.
     */
    private static final int FMG_LOCK_START_CONNECTION_TIMEOUT = 1;
    private LinearLayout mLockOnOffLayout;
    private TextView mOnOffTextView;
    private Switch mLockOnOffSwitch;
    private CustomDialog mContactInfoDialog = null;
    private SettingDoubleTextItem mContactInfoLayout = null;
    private FindMyWatchReceiver mFindMyWatchReceiver;
    private Context mContext;
    private HostManagerInterface mHostManagerInterface = null;
    private LockGearResponseHandler mLockGearResponseHandler;
    /**
     * Set to true when the timeout fires first, so the response case drops a late reply and resets
     * this flag to false.
     */
    private boolean isLockGearCheckTimedOut;
    private CommonDialog mScanningCustomDialog;
    /**
     * Set to true when a reply is handled in time; the timeout case acts only while it is still
     * false.
     */
    private boolean isResponseFromGearReceived;
    private String mBTAddress;
    /**
     * Result of the wearable feature check; it controls both the visibility of the contact row and
     * whether lock requests carry the contact text.
     */
    private boolean mIsContactInfoSupported;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_hm_lock_gear_from_fmg, container, false);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        // Kept for dialogs and toasts; showGearLockScanningPopup and showUnableToConnectPopup
        // return early while it is still null.
        mContext = getActivity();
        mLockOnOffLayout = (LinearLayout) getActivity().findViewById(R.id.lock_on_off_layout);
        mLockOnOffSwitch = (Switch) getActivity().findViewById(R.id.lock_on_off_switch);
        mOnOffTextView = (TextView) getActivity().findViewById(R.id.on_off_text_view);
        mContactInfoLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.lock_gear_contact_information);
        View dividerContactInfo = getActivity().findViewById(R.id.divider_contact_info);
        // A new handler is created on each onStart and registered below as the lock listener, so
        // replies reach the instance that armed the timeout.
        mLockGearResponseHandler = new LockGearResponseHandler();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setControlRemotelyLockListener(mLockGearResponseHandler);
        }
        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // The feature is looked up for the currently selected device address, which is also the
        // target of every request this screen sends.
        mIsContactInfoSupported = Utilities.isSupportFeatureWearable(mBTAddress, GlobalConst.DEVICE_FEATURE_WEARABLE_FMG_OWNERINFO);

        if (mIsContactInfoSupported) {
            mContactInfoLayout.setVisibility(View.VISIBLE);
            dividerContactInfo.setVisibility(View.VISIBLE);
        } else {
            mContactInfoLayout.setVisibility(View.GONE);
            dividerContactInfo.setVisibility(View.GONE);
        }
        // Placeholder subtext; refreshUI replaces it with the saved contact text whenever that
        // text is not empty.
        mContactInfoLayout.setSubText(R.string.gear_owner_contact_info_subtext);
        mContactInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Made unclickable so repeated taps cannot open a second dialog; the dialog's
                // dismiss listener makes the row clickable again.
                mContactInfoLayout.setClickable(false);
                onClickContactInformation();
            }
        });

        mLockOnOffLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blocks a second request while one is pending; refreshUI makes the row clickable
                // again on resume, broadcast, success and timeout.
                mLockOnOffLayout.setClickable(false);
                onClickLockGearOnOff();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Refreshes first so the switch shows the stored lock state before any broadcast can
        // arrive.
        refreshUI();
        IntentFilter intentFilter = new IntentFilter(ACTION_GET_WEARABLE_SCREENLOCK_STATUS);
        mFindMyWatchReceiver = new FindMyWatchReceiver();
        // Registered with a permission, so only senders holding that permission reach this
        // receiver.
        getActivity().registerReceiver(mFindMyWatchReceiver, intentFilter,"com.samsung.accessory.permission.ACCESSORY_FRAMEWORK",null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field after unregistering makes onDestroyView skip a second unregister.
        if (mFindMyWatchReceiver != null) {
            getActivity().unregisterReceiver(mFindMyWatchReceiver);
            mFindMyWatchReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught here.
        try {
            if (mFindMyWatchReceiver != null) {
                getActivity().unregisterReceiver(mFindMyWatchReceiver);
            }
        } catch (IllegalArgumentException e) {
            mFindMyWatchReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mLockGearResponseHandler != null) {
            mLockGearResponseHandler = null;
        }
        // Detaches this fragment's handler from the singleton so replies stop being handed to it.
        HostManagerInterface.getInstance().setControlRemotelyLockListener(null);
        // Dismisses the dialog and clears its handlers so neither is left holding this fragment
        // after destruction.
        if (mContactInfoDialog != null) {
            if (mContactInfoDialog.isShowing()) {
                mContactInfoDialog.dismiss();
            }
            mContactInfoDialog.setOkHandler(null);
            mContactInfoDialog.setCancelHandler(null);
            mContactInfoDialog = null;
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.gear_lock_text);
    }

    private void onClickLockGearOnOff() {
        Log.d(TAG,"onClickLockGearOnOff");
        // The switch mirrors the stored preference, so checked means currently locked and the tap
        // asks for unlock; unchecked asks for lock.
        if (mLockOnOffSwitch.isChecked()) {
            Log.d(TAG,"onClickLockGearOnOff :: isChecked Lock(On) -> Unlock(Off)"+mLockOnOffSwitch.isChecked());
            unlockGear();
        } else {
            Log.d(TAG,"onClickLockGearOnOff :: isChecked Unlock(Off) -> Lock(On)"+mLockOnOffSwitch.isChecked());
            lockGear();
        }
    }

    private void unlockGear () {
        Log.d(TAG,"unlockGear()");
        LoggerUtil.insertLog(mContext, "C018", "Gear Unlock" );
        // false means create and show the connecting dialog; the timeout and response paths close
        // it again with true.
        showGearLockScanningPopup(false);
        // Both flags are reset before the timer is armed so state from an earlier request cannot
        // affect this one; 10000 ms is 10 seconds.
        isLockGearCheckTimedOut = false;
        isResponseFromGearReceived = false;
        mLockGearResponseHandler.sendEmptyMessageDelayed(
                FMG_LOCK_START_CONNECTION_TIMEOUT, 10000L);
        sendRequestToLockGear("unlock");
    }

    private void lockGear () {
        Log.d(TAG,"lockGear()");
        LoggerUtil.insertLog(mContext, "C018", "Gear Lock" );
        showGearLockScanningPopup(false);
        isLockGearCheckTimedOut = false;
        isResponseFromGearReceived = false;
        mLockGearResponseHandler.sendEmptyMessageDelayed(
                FMG_LOCK_START_CONNECTION_TIMEOUT, 10000L);
        // Empty string when nothing was saved; the text is sent only if the wearable supports
        // owner info.
        String ownerContactInfo = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO",Context.MODE_PRIVATE).getString("contactInfo","");
        if (mIsContactInfoSupported) {
            sendRequestToLockGearWithContactInfo("lock", ownerContactInfo);
        } else {
            sendRequestToLockGear("lock");
        }
    }

    private void refreshUI() {
        Log.d(TAG, "refreshUI");
        mLockOnOffLayout.setClickable(true);
        mLockOnOffLayout.invalidate();
        // A null interface yields "", which the check below treats as unlocked.
        String flagLock = mHostManagerInterface !=null ? mHostManagerInterface.getPreferenceWithFilename(mBTAddress,GlobalConst.PREF_SCREEN_LOCK,GlobalConst.PREF_SCREEN_LOCK_KEY) : "";
        boolean is_flagRemotelock = false ;
        // Only the exact value "gearLock" counts as locked; for example null, "" or any other
        // string leave the switch off.
        if ("gearLock".equals(flagLock)) {
            is_flagRemotelock = true;
        } else {
            is_flagRemotelock = false;
        }
        Log.d(TAG, "flag_remotelock" + is_flagRemotelock);
        mLockOnOffSwitch.setChecked(is_flagRemotelock);

        if (is_flagRemotelock) {
            mOnOffTextView.setText(R.string.on_text);
            // Contact info can be edited only while the gear is locked, since
            // updateContactInfoToGear sends it only in that state.
            mContactInfoLayout.setEnabled(true);
        } else {
            mOnOffTextView.setText(R.string.off_text);
            mContactInfoLayout.setEnabled(false);
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE);
        String getInfo = sharedPreferences.getString("contactInfo","");
        // An empty saved text falls back to the placeholder subtext.
        if (getInfo.equals("")) {
            mContactInfoLayout.setSubText(R.string.gear_owner_contact_info_subtext);
        } else {
            mContactInfoLayout.setSubText(getInfo);
        }
    }

    private void onClickContactInformation() {
        Log.d(TAG,"onClickContactInformation");
        mContactInfoDialog = new CustomDialog(getActivity(), 20);
        mContactInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                Log.d(TAG,"Contact info dialog has been dismissed");
                mContactInfoLayout.setClickable(true);
            }
        });
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE);
        String getInfo = sharedPreferences.getString("contactInfo","");
        // Pre-fills the dialog with the saved text so the user edits the current value.
        mContactInfoDialog.setMessageText(getInfo);
        mContactInfoDialog.setTitleText(mContext.getResources().getString(R.string.gear_owner_contact_info));
        mContactInfoDialog.setCanceledOnTouchOutside(true);
        mContactInfoDialog.setOkHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String ownerContactInfo;
                // Trimmed, so input made only of spaces is saved as "", which shows the
                // placeholder and is logged as "0".
                ownerContactInfo = mContactInfoDialog.getMessageText().trim();
                Log.d(TAG,"onClickContactInformation DONE BUTTON contactInfo "+ownerContactInfo);

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        "bnr_FMG_OWNER_CONTACT_INFO", Context.MODE_PRIVATE).edit();
                editor.putString("contactInfo", ownerContactInfo);
                // apply updates the in-memory preferences at once, so the refreshUI call below
                // already reads the new text.
                editor.apply();
                // Sent before refreshUI; it reaches the gear only when the stored state is locked.
                updateContactInfoToGear(ownerContactInfo);
                refreshUI();
                // Logs whether contact info is present: "0" when it is empty and "1000" when it is
                // not.
                sendGSIMLogs(ownerContactInfo);
                mContactInfoDialog.dismiss();
            }
        });

        mContactInfoDialog.setCancelHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mContactInfoDialog.dismiss();
            }
        });

        mContactInfoDialog.show();
    }

    private void updateContactInfoToGear(String contactInfo) {
        String flagLock = mHostManagerInterface != null ?
                mHostManagerInterface.getPreferenceWithFilename(mBTAddress, GlobalConst.PREF_SCREEN_LOCK, GlobalConst.PREF_SCREEN_LOCK_KEY) : "";
        boolean is_flagRemotelock = false;
        // Same lock test as refreshUI: only "gearLock" counts as locked.
        if ("gearLock".equals(flagLock)) {
            is_flagRemotelock = true;
        } else {
            is_flagRemotelock = false;
        }
        Log.d(TAG, "flag_remotelock updateContactInfoToGear()" + is_flagRemotelock);
        if (is_flagRemotelock) {
            // Reuses the lock request with status "update"; no timeout or connecting dialog is
            // armed for this send.
            sendRequestToLockGearWithContactInfo("update", contactInfo);
        }
    }

    private void sendGSIMLogs (String ownerContactInfo) {
        if (ownerContactInfo.equals("")) {
            LoggerUtil.insertLog(mContext, "C025", "0");
        } else {
            LoggerUtil.insertLog(mContext, "C025", "1000");
        }
    }

    private void sendRequestToLockGearWithContactInfo(String lockStatus, String ownerContactInfo) {
        Log.d(TAG, "sendRequestToLockGear " + lockStatus + " ownerContactInfo " + ownerContactInfo);
        // Builds the request type that carries contact info, but sends it under the same FMG lock
        // request id as the plain request.
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ_CONTACT_INFO, mBTAddress,
                lockStatus, ownerContactInfo);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST,
                jsonObject.toString());
    }

    private void sendRequestToLockGear(String lockStatus) {
        Log.d(TAG, "sendRequestToLockGear " + lockStatus);
        JSONObject jsonObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_REQ, mBTAddress, lockStatus);
        HostManagerInterface.getInstance().sendJSONDataFromApp(mBTAddress, GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_REQUEST,
                jsonObject.toString());
    }

    private void showGearLockScanningPopup(boolean isDismiss) {
        Log.d(TAG, "showGearLockScanningPopup() isDismiss = " + isDismiss + " mScanningCustomDialog " + mScanningCustomDialog);
        // mContext is null before onStart, and in that case neither showing nor dismissing is
        // attempted.
        if (mContext == null) {
            Log.d(TAG, "showGearLockScanningPopup::isfinishing..");
            return;
        }
        // The field is cleared in finally, but only when the dialog was showing; otherwise it
        // keeps the old reference.
        if (isDismiss) {
            Log.d(TAG, "dismissing dialog");
            if (mScanningCustomDialog != null) {
                if (mScanningCustomDialog.isShowing()) {
                    try {
                        mScanningCustomDialog.dismiss();
                    } catch (Exception e) {
                        Log.d(TAG, "Exception occured " + e);
                        e.printStackTrace();
                    } finally {
                        mScanningCustomDialog = null;
                    }
                }
            }
        } else {
            mScanningCustomDialog = new CommonDialog(mContext, 1, 4, 0);
            mScanningCustomDialog.createDialog();
            mScanningCustomDialog.setTitle(mContext.getString(R.string.connecting_popup_title));
            mScanningCustomDialog.setMessage(mContext.getString(R.string.connecting_popup_message));
            mScanningCustomDialog.setCanceledOnTouchOutside(false);
            // Cancel only closes the dialog; the queued timeout and the sent request stay pending.
            mScanningCustomDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mScanningCustomDialog.dismiss();
                }
            });
        }
    }

    private void showUnableToConnectPopup() {
        Log.d(TAG, "showUnableToConnectPopup()");
        // The cast holds because mContext is taken from getActivity in onStart.
        if ((mContext == null) || ((Activity)mContext).isFinishing()) {
            Log.d(TAG, "mContext is null or Activity is not running ");
            return;
        }
        // A new local dialog is built on each call; the OK listener captures it and closes only
        // that dialog.
        CommonDialog unableToConnectDialog = new CommonDialog(mContext, 1, 0, 1);
        unableToConnectDialog.createDialog();
        unableToConnectDialog.setTitle(mContext.getString(R.string.unable_to_connect_popup_title));
        unableToConnectDialog.setMessage(mContext.getString(R.string.unable_to_connect_popup_message));
        unableToConnectDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unableToConnectDialog.dismiss();
            }
        });
    }

    public class FindMyWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null activity means the fragment is detached, and refreshUI would need it for
            // getSharedPreferences.
            if (getActivity() == null) {
                Log.d(TAG, "isFinishing....");
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "FindMyWatchReceiver:" + action);
            if (ACTION_GET_WEARABLE_SCREENLOCK_STATUS.equals(intent.getAction())) {
                refreshUI();
            }
        }
    }

    private class LockGearResponseHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case FMG_LOCK_START_CONNECTION_TIMEOUT:
                    // Example: a request at t=0 with no reply by t=10 s closes the connecting
                    // dialog, marks the timeout, shows the error and refreshes the screen.
                    if (!isResponseFromGearReceived) {
                        isResponseFromGearReceived = false;
                        showGearLockScanningPopup(true);
                        // Set before the error dialog so a reply arriving after this point is
                        // dropped by the response case.
                        isLockGearCheckTimedOut = true;
                        showUnableToConnectPopup();
                        // refreshUI calls getActivity, so the screen is refreshed only while the
                        // fragment is attached.
                        if (isAdded())
                            refreshUI();
                        Log.d(TAG, "Response to find Gear Status timed out");
                    }
                    break;
                // lock gear response from the wearable
                case GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE:
                    showGearLockScanningPopup(true);
                    // Removes the pending timeout along with any other queued messages on this
                    // handler.
                    mLockGearResponseHandler.removeCallbacksAndMessages(null);
                    // After a timeout the late reply is ignored and the flag is reset; for
                    // example, a reply at 12 s changes nothing on screen.
                    if(!isLockGearCheckTimedOut) {
                        String lockGearResult = msg.getData().getString("RESULT");
                        isResponseFromGearReceived = true;
                        if (lockGearResult != null && !lockGearResult.isEmpty()) {
                            Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE. lockGearResult : " + lockGearResult);
                            if(lockGearResult.equals("success")) {
                                // The toast text is chosen from the stored lock preference read at
                                // this moment, not from the request that was sent.
                                String flagLock = mHostManagerInterface !=null ? mHostManagerInterface.getPreferenceWithFilename(mBTAddress,GlobalConst.PREF_SCREEN_LOCK,GlobalConst.PREF_SCREEN_LOCK_KEY) : "";
                                boolean is_flagRemotelock = false ;
                                if ("gearLock".equals(flagLock)) {
                                    is_flagRemotelock = true;
                                } else {
                                    is_flagRemotelock = false;
                                }
                                Log.d(TAG, "flag_remotelock" + is_flagRemotelock);
                                if (is_flagRemotelock) {
                                    Toast.makeText(mContext, getResources().getString(R.string.gear_locked_text1), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.gear_unlock_success), Toast.LENGTH_SHORT).show();
                                }
                                if (isAdded())
                                    refreshUI();
                            } else if (lockGearResult.equals("fail")) {
                                // A "fail" result shows the same unable-to-connect dialog that the
                                // timeout uses.
                                showUnableToConnectPopup();
                            } else {
                                // Any result other than "success" or "fail" is only logged.
                                Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE. lockGearResult is wrong " + lockGearResult);
                            }
                        } else {
                            Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE. lockGearResult is null ");
                        }
                    } else {
                        isLockGearCheckTimedOut = false;
                        Log.d(TAG, "Response to find Gear Status timed out");
                    }
                    break;
            }
        }
    }
}
