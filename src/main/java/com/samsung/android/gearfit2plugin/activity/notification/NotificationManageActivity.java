/*
 * Lets the user choose which phone apps forward notifications to the connected wearable, with a
 * select-all switch and, in the setup flow, extra show-while switches and a bottom button.
 * showAppList reads three lists from the NSHostManager singleton once it reports the list as
 * created, puts default-on apps first and hands the result to a NotificationListAdapter. Until the
 * list exists, a progress dialog and a polling RetrievingTask wait for it. RetrieveHandler
 * serialises state changes, list refreshes and select-all changes. Static flags shared with
 * HMSecondFragmentActivity tell select-all changes from per-app clicks. onStart must run before
 * onResume, because onResume uses the handler that onStart creates.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Telephony;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.LockPatternFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.widget.ListViewFactory;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.NSHostManager;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.setupwizard.SetupWizardCompleteActivity;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class NotificationManageActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {
    /**
     * Settings key that onCreateView sets to 1 when it builds the setup layout.
     */
    private static final String FOTA_PROVIDER_POLLING_SETTINGS_STATE = "FOTAPROVIDER_UPDATE_AUTO_UPDATE";
    /**
     * Same numbers as the Category enum values: ALERT 0, NORMAL 1, MORE 2, BLOCKED 3.
     */
    static final int ALERT = 0;
    static final int BLOCKED = 3;
    static final int MORE = 2;
    /**
     * Message codes for RetrieveHandler. MSG_RETRIEVE_CHANGE_STATE carries a RETRIEVE_STATE value
     * in arg1, MSG_LIST_REFRESH carries nothing, and MSG_SELECT_ALL_SWITCH_STATE carries 1 to mark
     * every app or any other value to clear them all.
     */
    static final int MSG_LIST_REFRESH = 1;
    static final int MSG_RETRIEVE_CHANGE_STATE = 0;
    static final int MSG_SELECT_ALL_SWITCH_STATE = 2;
    static final int NORMAL = 1;
    /**
     * States stored by the handler. ENABLEPAUSED is queued just before the notification listener
     * settings screen opens. Receiving ENABLERESUMED or UPDATELIST also triggers a list refresh.
     */
    static final int RETRIEVE_STATE_ENABLEPAUSED = 102;
    static final int RETRIEVE_STATE_ENABLERESUMED = 103;
    static final int RETRIEVE_STATE_UPDATELIST = 104;
    static final String TAG = "NotificationManage";
    /**
     * Broadcast action that sends the user back to the welcome screen, but only while the setup
     * flag is still set.
     */
    private static String ACTION_GEAR_DISCONNECTED = "com.samsung.android.app.watchmanager.widget.SAPDISCONNECT";
    /**
     * Static, so every instance shares it for the life of the process. It starts true, so the
     * first onPause in the process always pushes the full app list. The select-all listener sets
     * it again on each change.
     */
    public static boolean isAppListChanged = true;
    /**
     * Set true by the list-update broadcast after it refreshes the switch. It is cleared by
     * refreshSelectAllSwitch, by the select-all click and touch handlers, by onCheckedChanged and
     * by onSelectAllSwitchStatusChange. While it is true and the select-all click flag is false, a
     * switch change queues no select-all message.
     */
    public static boolean isSingleAppClicked;
    /**
     * Device whose settings are read and written here. onCreate sets it from the current device,
     * and during setup onCreateView replaces it with the intent's deviceid extra when one is
     * present. Some calls use HostManagerUtils.getCurrentDeviceID instead of this field.
     */
    String mDeviceId;
    private CommonDialog mEmailAccountCheckingDialog;
    private SettingDoubleTextWithSwitchItem mShowWhileUsingPhoneLayout;
    private SettingDoubleTextWithSwitchItem mShowWhileWearingGearLayout;
    private CustomSwitch mselectAllSwitch;
    /**
     * volatile because RetrievingTask reads it on a background thread to decide whether to keep
     * polling. onDestroy sets it to null, which ends the poll at its next check.
     */
    volatile RetrieveHandler retrieveHandler;
    private View selectAllSwitchLayout;
    /**
     * Filled lazily by onSelectAllSwitchStatusChange from getActivity.
     */
    FragmentActivity mActivity;
    private LinearLayout gearNotiList;
    private ListView gearNotificationListview;
    Context mContext;
    /**
     * Singleton that holds notification settings and app lists, looked up per device id.
     */
    final NSHostManager mNSHostManagerInterface = NSHostManager.getInstance();

    /**
     * Handles NOTIFICATION_LIST_UPDATE. With extras, it sets the mark on every list entry whose
     * app id equals APPID and then refreshes the select-all switch. An APPID of 0 or below is
     * ignored, and so is the -1 default used when the key is absent. Without extras it asks the
     * handler for a full list refresh.
     */
    private BroadcastReceiver mListUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE")) {
                Log.i(NotificationManageActivity.TAG, "List Update Success Intent");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int appId = extras.getInt("APPID", -1);
                    boolean isMarked = extras.getBoolean("ISMARKED", false);
                    Log.i(NotificationManageActivity.TAG, "List Update   appId : " + appId + "  isMarked : " + isMarked);
                    if (appId > 0) {
                        if (NotificationManageActivity.this.gearNotificationAdapter != null) {
                            ArrayList<NotificationApp> noti_list = NotificationManageActivity.this.gearNotificationAdapter.getList();
                            // Every entry is scanned, so duplicates of one app id are each
                            // updated, and notifyDataSetChanged runs once per match.
                            int noti_count = noti_list.size();
                            for (int i = 0; i < noti_count; i++) {
                                NotificationApp notitiApp = noti_list.get(i);
                                if (notitiApp.getAppId() == appId) {
                                    notitiApp.setMark(isMarked);
                                    NotificationManageActivity.this.gearNotificationAdapter.notifyDataSetChanged();
                                }
                            }
                            NotificationManageActivity.this.refreshSelectAllSwitch();
                            // Set after the refresh, so the switch change made inside
                            // refreshSelectAllSwitch runs with the earlier flag value, and the
                            // true value applies to the next switch change.
                            NotificationManageActivity.isSingleAppClicked = true;
                        }
                    } else {
                        return;
                    }
                } else {
                    // Needs retrieveHandler, which exists from onStart until onDestroy.
                    NotificationManageActivity.this.retrieveHandler.sendMessage(MSG_RETRIEVE_CHANGE_STATE, RETRIEVE_STATE_UPDATELIST);
                }
            }
        }
    };

    /**
     * Acts only while mIsOOBE is true. onPause clears that flag, so a disconnect received after
     * the setup screen has paused once is only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(NotificationManageActivity.TAG, "oReceive() - action : " + action);
            if (action != null && action.equals(NotificationManageActivity.ACTION_GEAR_DISCONNECTED) && NotificationManageActivity.this.mIsOOBE) {
                NotificationManageActivity.this.startNewWelcomeActivity();
            }
        }
    };
    /**
     * True when the host intent's targetActivity extra equals SimpleFragmentActivity, ignoring
     * case. It selects the layout and the action bar, forces the default marks in showAppList and
     * keeps finish from closing the activity. onPause clears it, and only onCreateView sets it
     * again.
     */
    private boolean mIsOOBE = false;
    /**
     * True from onCreate until the end of the first onStart, so the setup retrieve dialog opens
     * only on that first start.
     */
    private boolean mIsStart = false;
    private SetupwizardBottomLayout bottomButtonLayout = null;
    /**
     * Backing list passed to the adapter when the adapter is created. showAppList clears and
     * refills this same object rather than assigning a new list.
     */
    private ArrayList<NotificationApp> mAdapterList = new ArrayList<>();
    /**
     * Orders by label, ignoring case. If either side is null it returns -1, and a null label
     * throws NullPointerException.
     */
    private final Comparator<NotificationApp> generalComparator = new Comparator<NotificationApp>() {
        public int compare(NotificationApp lhs, NotificationApp rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            }
            return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
        }
    };
    /**
     * Puts default apps before the others, then orders by label, ignoring case. Example: a default
     * app labelled Zed against a non-default app labelled Alpha returns -1, so Zed comes first.
     * Two defaults fall back to comparing labels.
     */
    private final Comparator<NotificationApp> defaultAppComparator = new Comparator<NotificationApp>() {
        public int compare(NotificationApp lhs, NotificationApp rhs) {
            int i = -1;
            if (lhs == null || rhs == null) {
                return -1;
            }
            if (lhs.getIsDefault() != rhs.getIsDefault()) {
                if (!lhs.getIsDefault()) {
                    i = 1;
                }
                return i;
            }
            return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
        }
    };
    /**
     * Started in onStart and stopped in onDestroy. Whether it is alive right after start decides
     * whether retrieveHandler is created.
     */
    private HandlerThread handlerThread = null;
    NotificationListAdapter gearNotificationAdapter = null;
    CommonDialog enableMoreNotiDialog = null;
    CommonDialog retrieveDialog = null;
    /**
     * Set to messages when the user confirms the default SMS change dialog. checkDefaultApps reads
     * it to spot the return from that change and clears it in some branches.
     */
    String mPressedItem = null;
    private CommonDialog mShowWhileUsingPhoneDialog = null;
    public NestedScrollView scrollView;
    /**
     * Sets isUserClicked on the adapter before toggling the row's appSwitch, so the adapter sees
     * the toggle as a user action. Each row view must contain that switch, or the toggle throws.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.i(NotificationManageActivity.TAG, "onItemClick: position: " + position);
            NotificationManageActivity.this.gearNotificationAdapter.isUserClicked = true;
            CustomSwitch cBox = (CustomSwitch) view.findViewById(R.id.appSwitch);
            cBox.toggle();
        }
    };

    /**
     * Only chooses a list and adapter for resetHeight and getList, and every value maps to the
     * single list view and adapter.
     */
    private enum Category {
        CATEGORY_ALERT(0),
        CATEGORY_NORMAL(1),
        CATEGORY_MORE(2),
        CATEGORY_BLOCKED(3);
        
        private final int value;

        private Category(int value) {
            this.value = value;
        }

        /**
         * Maps 0, 1 and 2 to ALERT, NORMAL and MORE. Every other number, negative ones included,
         * gives BLOCKED. Example: forValue(7) returns CATEGORY_BLOCKED.
         */
        public static Category forValue(int value) {
            if (value == 0) {
                return CATEGORY_ALERT;
            }
            if (value != 1) {
                return value != 2 ? CATEGORY_BLOCKED : CATEGORY_MORE;
            }
            return CATEGORY_NORMAL;
        }

        public int value() {
            return this.value;
        }
    }

    // Waits in the background until the notification list for the device has been created.
    private class RetrievingTask extends AsyncTask<String, Integer, String> {
        private RetrievingTask() {
        }

        /**
         * Checks once a second. An interrupt is only logged and polling continues; the loop ends
         * when isListCreated returns true or the screen has been destroyed.
         */
        protected String doInBackground(String... params) {
            // Renames the worker thread so it can be identified in thread dumps and logs.
            Thread.currentThread().setName("AST:RetrievingTask");
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after each sleep, so even a list that is already created costs one
                // second. A null handler means onDestroy has run, and polling stops.
                if (NotificationManageActivity.this.retrieveHandler == null || NotificationManageActivity.this.mNSHostManagerInterface.isListCreated(NotificationManageActivity.this.mDeviceId)) {
                    break;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. It skips the refresh when the loop ended because onDestroy
         * cleared the handler.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (NotificationManageActivity.this.retrieveHandler != null) {
                NotificationManageActivity.this.retrieveHandler.sendMessage(MSG_LIST_REFRESH);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor in onStart, so it uses the looper of the
     * thread that runs onStart and handles its messages there. It also keeps the last retrieve
     * state.
     */
    private final class RetrieveHandler extends Handler {
        /**
         * Starts at 0, which matches no RETRIEVE_STATE value, so onResume's ENABLEPAUSED check
         * fails until a state is stored.
         */
        private int retrieveMoreNotiListState;

        RetrieveHandler() {
        }

        public void sendMessage(int what) {
            sendMessage(Message.obtain(this, what));
        }

        /**
         * Puts new_data in arg1, where handleMessage reads the state.
         */
        public void sendMessage(int what, int new_data) {
            Message msg = Message.obtain(this, what);
            msg.arg1 = new_data;
            sendMessage(msg);
        }

        public int getRetrieveMoreNotiListState() {
            Log.i(NotificationManageActivity.TAG, "getRetrieveMoreNotiListState = " + this.retrieveMoreNotiListState);
            return this.retrieveMoreNotiListState;
        }

        public void setRetrieveMoreNotiListState(int new_State) {
            Log.i(NotificationManageActivity.TAG, "setRetrieveMoreNotiListState with new_State[" + new_State + "]");
            this.retrieveMoreNotiListState = new_State;
        }

        public void handleMessage(Message msg) {
            // Defaults to false, so any arg1 other than 1 in a select-all message clears every
            // mark.
            boolean isMarkAll = false;
            switch (msg.what) {
                // Every state value is stored, but only ENABLERESUMED and UPDATELIST cause a
                // refresh. ENABLERESUMED also needs notification access, otherwise finish() is
                // called, which does nothing during setup.
                case MSG_RETRIEVE_CHANGE_STATE:
                    int new_State = msg.arg1;
                    Log.i(NotificationManageActivity.TAG, "Handler takes MSG_RETRIEVE_CHANGE_STATE and New State is : [" + new_State + "]");
                    if (new_State == RETRIEVE_STATE_ENABLERESUMED) {
                        // With access granted, showRetrieveDialog also starts a polling task, but
                        // only if the dialog was not already showing. The immediate refresh is
                        // queued as well.
                        if (NotificationManageActivity.this.isServiceEnabled()) {
                            NotificationManageActivity.this.showRetrieveDialog();
                            NotificationManageActivity.this.retrieveHandler.sendMessage(MSG_LIST_REFRESH);
                        } else {
                            NotificationManageActivity.this.finish();
                        }
                        setRetrieveMoreNotiListState(new_State);
                        return;
                    } else if (new_State == RETRIEVE_STATE_UPDATELIST) {
                        Log.i(NotificationManageActivity.TAG, "Handler takes RETRIEVE_STATE_UPDATELIST");
                        NotificationManageActivity.this.retrieveHandler.sendMessage(MSG_LIST_REFRESH);
                        setRetrieveMoreNotiListState(new_State);
                        return;
                    } else {
                        setRetrieveMoreNotiListState(new_State);
                        return;
                    }
                case MSG_LIST_REFRESH:
                    Log.i(NotificationManageActivity.TAG, "Handler takes MSG_LIST_REFRESH");
                    // When the list is not yet created, showAppList opens the retrieve dialog
                    // itself. The polling task started there keeps running after the delayed
                    // dismiss below and queues another refresh once the list appears.
                    NotificationManageActivity.this.showAppList();
                    // The dialog is dismissed 500 ms after the refresh. The dismiss checks for
                    // null because onDestroy clears retrieveDialog.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (NotificationManageActivity.this.retrieveDialog != null) {
                                NotificationManageActivity.this.retrieveDialog.dismiss();
                            }
                        }
                    }, 500);
                    return;
                case MSG_SELECT_ALL_SWITCH_STATE:
                    Log.i(NotificationManageActivity.TAG, "Handler takes MSG_SELECT_ALL_SWITCH_STATE");
                    if (msg.arg1 == 1) {
                        isMarkAll = true;
                    }
                    // Applies the mark or unmark to every entry, to the visible switches and to
                    // the host manager.
                    NotificationManageActivity.this.onSelectAllSwitchStatusChange(isMarkAll, true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Looks up the label of the default SMS app through PackageManager. On NameNotFoundException
     * it prints the trace and returns null, and showMessageDialog then builds no dialog.
     */
    private static String getDefultMsgName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(Telephony.Sms.getDefaultSmsPackage(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            return packageManager.getApplicationLabel(applicationInfo).toString();
        }
        return null;
    }

    /**
     * Linear search for the first entry whose package name equals packageName exactly, with case
     * counting. It returns -1 for a null list or no match, and logs and skips null entries.
     * Example: for the entries email and messages and the name messages, it returns 1.
     */
    static int getItemPosition(ArrayList<NotificationApp> adapter, String packageName) {
        if (adapter != null) {
            String appPackageName = null;
            int size = adapter.size();
            for (int i = 0; i < size; i++) {
                NotificationApp app = adapter.get(i);
                if (app != null) {
                    appPackageName = app.getPackageName();
                    if (appPackageName == null || !appPackageName.equals(packageName)) {
                        appPackageName = null;
                    } else {
                        return i;
                    }
                } else {
                    Log.e(TAG, "getItemPosition : packageName is null!");
                }
            }
        } else {
            Log.e(TAG, "getItemPosition : notiList is null!");
        }
        return -1;
    }

    /**
     * When the screen was opened from the info tab, it first opens NotificationListActivity as a
     * second-level fragment. In every case it then finishes the host activity.
     */
    public void closeScreen() {
        Log.i(TAG, "closeScreen");
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(this.mContext, NotificationListActivity.class);
        }
        getActivity().finish();
    }

    /**
     * Both receivers are registered here and unregistered in onDestroy, so they live for the whole
     * fragment lifetime, before and after the views exist.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        this.mDeviceId = HostManagerUtils.getCurrentDeviceID(this.mContext);
        registerUpdateReceiver();
        this.mIsStart = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GEAR_DISCONNECTED);
        // Passing a broadcast permission means only senders holding
        // GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM reach the disconnect receiver.
        getActivity().registerReceiver(this.mReceiver, intentFilter, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    /**
     * If onCreate never set mContext, only the superclass runs. Otherwise teardown goes in this
     * order: receivers, dialogs, the handler thread, retrieveHandler, then the adapter and list
     * view. Nulling retrieveHandler also stops a polling RetrievingTask at its next check.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (this.mContext == null) {
            super.onDestroy();
            return;
        }
        unregisterReceiver();
        if (this.mReceiver != null) {
            getActivity().unregisterReceiver(this.mReceiver);
        }
        if (this.enableMoreNotiDialog != null && this.enableMoreNotiDialog.isShowing()) {
            this.enableMoreNotiDialog.dismiss();
        }
        this.enableMoreNotiDialog = null;
        // quitSafely lets messages that are already due on that thread run before its looper
        // stops.
        if (this.handlerThread != null) {
            Log.i(TAG, "NotificationListActivity stops HandlerThread at onDestroy");
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }
        this.retrieveHandler = null;
        if (this.retrieveDialog != null && this.retrieveDialog.isShowing()) {
            this.retrieveDialog.dismiss();
        }
        this.retrieveDialog = null;
        if (this.gearNotiList != null) {
            this.gearNotiList.setOnClickListener(null);
            this.gearNotiList = null;
        }
        if (this.gearNotificationAdapter != null) {
            this.gearNotificationAdapter.destroyAdapter();
            this.gearNotificationAdapter = null;
        }
        if (this.gearNotificationListview != null) {
            this.gearNotificationListview.setAdapter(null);
            this.gearNotificationListview = null;
        }
        this.mContext = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * The intent decides setup mode and therefore the layout. Only in setup mode are the wearing
     * switch, the scroll view and the bottom button wired. If getIntent returns null, the method
     * returns a null view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Calling equalsIgnoreCase on the literal makes a missing extra give false instead of
            // throwing.
            this.mIsOOBE = "SimpleFragmentActivity".equalsIgnoreCase(intent.getStringExtra("targetActivity"));
            if (this.mIsOOBE) {
                view = inflater.inflate(R.layout.notification_manage_activity_oobe, container, false);
                // A failure to adjust the logo margin is only printed, so the setup view is still
                // returned.
                try {
                    HostManagerUtils.adjustLogoMargin(view.findViewById(R.id.app_logo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String deviceId = intent.getStringExtra("deviceid");
                if (deviceId != null) {
                    this.mDeviceId = deviceId;
                }
                view.setFocusableInTouchMode(true);
                // Consume the back key during setup.
                view.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                LinearLayout ShowWhileWearingGearLayout = (LinearLayout) view.findViewById(R.id.ShowWhileWearingGearLinearLayout);
                this.mShowWhileWearingGearLayout = (SettingDoubleTextWithSwitchItem) ShowWhileWearingGearLayout.findViewById(R.id.ShowWhileWearingGearLinear);
                // Toggles first and then reads the new checked state. It writes that state into a
                // settings object, sends it to the wearable as a JSON request and stores the
                // settings for mDeviceId. Turning it on also adds one app-rating count.
                this.mShowWhileWearingGearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NotificationManageActivity.this.mShowWhileWearingGearLayout.toggle();
                        if (NotificationManageActivity.this.mNSHostManagerInterface != null) {
                            NotificationSettings notiSettings = NotificationManageActivity.this.getNotificationSettings();
                            boolean isNotificationEnabled = NotificationManageActivity.this.mShowWhileWearingGearLayout.isChecked();
                            notiSettings.setShowWhileWearingGear(isNotificationEnabled);
                            TipsSetting.setFlag(NotificationManageActivity.this.mContext, false, 3);
                            if (isNotificationEnabled) {
                                AppRatingSettings.addCount(NotificationManageActivity.this.mContext, 1, false);
                            }
                            HostManagerInterface.getInstance().sendJSONDataFromApp(NotificationManageActivity.this.mDeviceId, com.samsung.android.hostmanager.constant.GlobalConst.JSON_MESSAGE_SHOW_WHILE_WEARING_GEAR_REQ, Boolean.toString(isNotificationEnabled));
                            NotificationManageActivity.this.mNSHostManagerInterface.setNotificationSettings(NotificationManageActivity.this.mDeviceId, notiSettings);
                        }
                    }
                });
                // Settings here is the host manager provider class imported above, not
                // android.provider.Settings.
                Settings.System.putInt(this.mContext.getContentResolver(), FOTA_PROVIDER_POLLING_SETTINGS_STATE, 1);
                this.scrollView = (NestedScrollView) view.findViewById(R.id.scroll);
                // scrollView must be assigned first, because setBottomButtonLayout adds a scroll
                // listener to it.
                setBottomButtonLayout(view);
            } else {
                view = inflater.inflate(R.layout.notification_manage_activity, container, false);
            }
        } else {
            view = null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onCreateView() - mIsOOBE : ");
        sb.append(this.mIsOOBE);
        Log.i(TAG, sb.toString());
        return view;
    }

    /**
     * Button 1 scrolls further down while the open button is visible. Otherwise it moves on to
     * SetupWizardCompleteActivity.
     */
    private void setBottomButtonLayout(View view) {
        this.bottomButtonLayout = (SetupwizardBottomLayout) view.findViewById(R.id.layout_bottom_button);
        this.bottomButtonLayout.setOnClickButtonListener(1, new View.OnClickListener() {
            public void onClick(View v) {
                if (NotificationManageActivity.this.bottomButtonLayout.getOpenButtonVisible()) {
                    NotificationManageActivity.this.onClickOpenButton(v);
                } else {
                    NotificationManageActivity.this.launchMainFragment();
                }
            }
        });
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                // diff is the distance in pixels from the bottom of the visible area to the bottom
                // of the last child. Example: a last child bottom of 2000, a view height of 1200
                // and a scroll of 700 give 100, so content remains below.
                int diff = NotificationManageActivity.this.scrollView.getChildAt(NotificationManageActivity.this.scrollView.getChildCount() - 1).getBottom() - (NotificationManageActivity.this.scrollView.getHeight() + NotificationManageActivity.this.scrollView.getScrollY());
                StringBuilder sb = new StringBuilder();
                sb.append("bottom difference = ");
                sb.append(diff);
                Log.i(NotificationManageActivity.TAG, sb.toString());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("scrollToHeight = ");
                sb2.append(NotificationManageActivity.this.scrollToHeight());
                Log.i(NotificationManageActivity.TAG, sb2.toString());
                Rect scrollBounds = new Rect();
                NotificationManageActivity.this.scrollView.getHitRect(scrollBounds);
                // The open button stays visible only while content remains below and the
                // using-phone row is at least partly on screen. Otherwise the button is hidden and
                // nested scrolling is turned off, and this listener never turns it back on.
                if (diff <= 0 || !NotificationManageActivity.this.mShowWhileUsingPhoneLayout.getLocalVisibleRect(scrollBounds)) {
                    Log.i(NotificationManageActivity.TAG, "viewDividerLine is InVisible");
                    NotificationManageActivity.this.bottomButtonLayout.setOpenButtonVisibleByScroll(false);
                    NotificationManageActivity.this.scrollView.setNestedScrollingEnabled(false);
                    return;
                }
                Log.i(NotificationManageActivity.TAG, "viewDividerLine is Visible");
                NotificationManageActivity.this.bottomButtonLayout.setOpenButtonVisibleByScroll(true);
            }
        });
    }

    /**
     * After 200 ms, scrolls to the summed height of the rows above the list. It does nothing when
     * the view is already at its end.
     */
    public void onClickOpenButton(View v) {
        if (isScrollable()) {
            this.scrollView.postDelayed(new Runnable() {
                public void run() {
                    NotificationManageActivity.this.scrollView.smoothScrollTo(0, NotificationManageActivity.this.scrollToHeight());
                }
            }, 200);
        }
    }

    /**
     * Looks up each view through the activity on every call, and each one must exist in the setup
     * layout. Example: heights of 150, 2, 40, 150 and 200 give 542.
     */
    private int scrollToHeight() {
        return ((SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.ShowWhileUsingPhoneLinear_oobe)).getHeight() + getActivity().findViewById(R.id.description_textview_divider2).getHeight() + getActivity().findViewById(R.id.empty_view).getHeight() + ((LinearLayout) getActivity().findViewById(R.id.ShowWhileWearingGearLinearLayout)).getHeight() + ((LinearLayout) getActivity().findViewById(R.id.title_layout)).getHeight();
    }

    /**
     * True unless the offset equals range minus extent, which means the view is at its end.
     * Example: a range of 3000, an extent of 1200 and an offset of 1800 give false.
     */
    private boolean isScrollable() {
        if (this.scrollView.computeVerticalScrollRange() - this.scrollView.computeVerticalScrollExtent() != this.scrollView.computeVerticalScrollOffset()) {
            return true;
        }
        return false;
    }

    /**
     * Both layouts must contain NotificationsAppsList, selectAllSwitch and Linear_MSwitch, because
     * they are used without null checks here and in onResume.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.gearNotificationListview = (ListView) view.findViewById(R.id.NotificationsAppsList);
        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, this.gearNotificationListview);
        }
        this.mselectAllSwitch = (CustomSwitch) view.findViewById(R.id.selectAllSwitch);
        this.selectAllSwitchLayout = view.findViewById(R.id.Linear_MSwitch);
        this.gearNotificationListview.setOnItemClickListener(this.itemClickListener);
        if (this.mIsOOBE) {
            view.findViewById(R.id.apps_header_tv).setSelected(true);
        }
    }

    /**
     * A NoSuchMethodException from the factory is caught and only logged, so the list view works
     * without go-to-top.
     */
    public void twSetGoToTopEnabled(boolean isEnabled, ListView listView) {
        try {
            ListViewFactory.get().setGoToTopEnabled(listView, isEnabled);
            StringBuilder sb = new StringBuilder();
            sb.append("Call setGoToTopEnabled() - ");
            sb.append(isEnabled);
            Log.i(TAG, sb.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethod - setGoToTopEnabled()");
        }
    }

    /**
     * The handler thread and handler are created only once per fragment, so a later restart keeps
     * both. The notification access dialog is offered on every start, except in setup mode on a
     * device where Utils.isSamsungDevice is true.
     */
    public void onStart() {
        super.onStart();
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("NotificationManage", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            this.handlerThread.start();
            // If the thread is not alive right after start, retrieveHandler stays null.
            if (this.handlerThread.isAlive()) {
                Log.i(TAG, "handler thread  alive - got retrieve handler");
                this.retrieveHandler = new RetrieveHandler();
            } else {
                Log.i(TAG, "handler thread not alive - cant get retrieve handler");
            }
        }
        if (!Utils.isSamsungDevice() || !this.mIsOOBE) {
            showEnableMoreNotiDialog();
        }
        // Only the first start in setup mode shows the retrieve dialog and starts polling, because
        // mIsStart is cleared below.
        if (this.mIsOOBE && this.mIsStart) {
            showRetrieveDialog();
        }
        this.mIsStart = false;
    }

    /**
     * After any pause the screen acts in normal mode: finish closes the activity, the disconnect
     * receiver ignores broadcasts, onResume skips the setup rows and showAppList stops forcing
     * default marks.
     */
    public void onPause() {
        super.onPause();
        this.mIsOOBE = false;
        if (isAppListChanged) {
            // Pushes the whole list for the current device once per batch of changes. Resetting
            // the flag makes later pauses skip the push until something sets it again.
            updateAppListAll();
            isAppListChanged = false;
        }
    }

    private void updateAppListAll() {
        this.mNSHostManagerInterface.updateAppListAll(HostManagerUtils.getCurrentDeviceID(this.mContext));
    }

    /**
     * In setup mode, builds the using-phone row and syncs both show-while switches from the stored
     * settings. In every mode, rebuilds the app list and attaches new select-all listeners,
     * replacing those set on earlier resumes.
     */
    public void onResume() {
        super.onResume();
        HMSecondFragmentActivity.isReadLocally = false;
        // retrieveHandler is dereferenced without a null check, so onStart must have created it
        // before the first resume. ENABLEPAUSED is recorded just before the notification listener
        // settings screen opens; if access is still off on return, the screen leaves.
        if (this.retrieveHandler.getRetrieveMoreNotiListState() == RETRIEVE_STATE_ENABLEPAUSED && !isServiceEnabled()) {
            // In setup mode on a device where Utils.isSamsungDevice is false, goes on to the
            // completion screen. finish itself does nothing in setup mode.
            if (this.mIsOOBE && !Utils.isSamsungDevice()) {
                launchMainFragment();
            }
            finish();
        }
        if (this.mIsOOBE) {
            System.currentTimeMillis();
            HostManagerUtils.getBTName(this.mDeviceId);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // The stored CSC value is only logged. A missing key logs an empty string.
                String gearCSC = sharedPreferences.getString("CSC", "");
                StringBuilder sb = new StringBuilder();
                sb.append("Gear CSC : ");
                sb.append(gearCSC);
                Log.i(TAG, sb.toString());
            }
            this.mShowWhileUsingPhoneLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.ShowWhileUsingPhoneLinear_oobe);
            Resources res = getResources();
            if (res != null) {
                // Fills the description's placeholder with the manage_notifications title.
                this.mShowWhileUsingPhoneLayout.setSubText(String.format(res.getString(R.string.show_while_using_phone_desc_modified), new Object[]{res.getString(R.string.manage_notifications)}));
            }
            // If the switch is on and the phone has no lock screen, it stays on and a dialog
            // explains why. Otherwise it toggles. Either way the current state is saved to the
            // settings, and a checked state adds one app-rating count.
            this.mShowWhileUsingPhoneLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NotificationManageActivity.this.mShowWhileUsingPhoneLayout.isChecked() && NotificationManageActivity.this.isLockNone()) {
                        Log.i(NotificationManageActivity.TAG, "Lockscreen mode none: all notifications are pushed to gear regardless of the phone screen state.");
                        NotificationManageActivity.this.showWhileUsingPhoneDialog();
                    } else {
                        NotificationManageActivity.this.mShowWhileUsingPhoneLayout.toggle();
                    }
                    TipsSetting.setFlag(NotificationManageActivity.this.mContext, false, 3);
                    if (NotificationManageActivity.this.mShowWhileUsingPhoneLayout.isChecked()) {
                        AppRatingSettings.addCount(NotificationManageActivity.this.mContext, 1, false);
                    }
                    if (NotificationManageActivity.this.mNSHostManagerInterface != null) {
                        NotificationSettings notiSettings = NotificationManageActivity.this.getNotificationSettings();
                        notiSettings.setShowWhileUsingPhone(NotificationManageActivity.this.mShowWhileUsingPhoneLayout.isChecked());
                        NotificationManageActivity.this.mNSHostManagerInterface.setNotificationSettings(NotificationManageActivity.this.mDeviceId, notiSettings);
                    }
                }
            });
            NotificationSettings settings = getNotificationSettings();
            if (settings != null) {
                // With no lock screen, a stored off value is forced on and saved, matching the
                // click handler, which refuses to turn it off. Example: lock none with a stored
                // false gives a checked switch and a write of true.
                if (!isLockNone() || settings.getShowWhileUsingPhone()) {
                    this.mShowWhileUsingPhoneLayout.setChecked(settings.getShowWhileUsingPhone());
                } else {
                    Log.i(TAG, "Lockscreen mode none: ShowWhileUsingPhone is set to ON");
                    this.mShowWhileUsingPhoneLayout.setChecked(true);
                    if (this.mNSHostManagerInterface != null) {
                        settings.setShowWhileUsingPhone(true);
                        this.mNSHostManagerInterface.setNotificationSettings(this.mDeviceId, settings);
                    }
                }
                // onCreateView set mShowWhileWearingGearLayout in its setup branch, which ran
                // because mIsOOBE is still true here.
                this.mShowWhileWearingGearLayout.setChecked(settings.getShowWhileWearingGear());
            }
        }
        // The list is rebuilt from the host manager on every resume.
        showAppList();
        // The row click sets the select-all flag before flipping the switch, so onCheckedChanged
        // queues a select-all message.
        this.selectAllSwitchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(NotificationManageActivity.TAG, "selectAllSwitchLayout.setOnClickListener:" + (!NotificationManageActivity.this.mselectAllSwitch.isChecked()));
                NotificationManageActivity.isSingleAppClicked = false;
                HMSecondFragmentActivity.isSelectAllNotificationSwitchClicked = true;
                NotificationManageActivity.this.mselectAllSwitch.setChecked(!NotificationManageActivity.this.mselectAllSwitch.isChecked());
            }
        });
        this.mselectAllSwitch.setClickable(true);
        // Sets the flags on finger up and returns false, so the switch still handles the touch
        // itself and the change that follows counts as a user action.
        this.mselectAllSwitch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    NotificationManageActivity.isSingleAppClicked = false;
                    HMSecondFragmentActivity.isSelectAllNotificationSwitchClicked = true;
                }
                return false;
            }
        });
        // Every change marks the list as changed for onPause. A select-all message is queued only
        // when the select-all flag is set or no single-app change is flagged. Any pending one is
        // removed first, so quick toggles end with only the latest state.
        this.mselectAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotificationManageActivity.isAppListChanged = true;
                StringBuilder sb = new StringBuilder();
                sb.append("mselectAllSwitch onCheckedChanged  isChecked:");
                sb.append(isChecked);
                sb.append(" mselectAllSwitch.isChecked():");
                sb.append(NotificationManageActivity.this.mselectAllSwitch.isChecked());
                sb.append(" isSingleAppClicked:");
                sb.append(NotificationManageActivity.isSingleAppClicked);
                Log.i(NotificationManageActivity.TAG, sb.toString());
                if (HMSecondFragmentActivity.isSelectAllNotificationSwitchClicked || !NotificationManageActivity.isSingleAppClicked) {
                    if (NotificationManageActivity.this.retrieveHandler.hasMessages(MSG_SELECT_ALL_SWITCH_STATE)) {
                        Log.i(NotificationManageActivity.TAG, "removing eariler msgs MSG_SELECT_ALL_SWITCH_STATE");
                        NotificationManageActivity.this.retrieveHandler.removeMessages(MSG_SELECT_ALL_SWITCH_STATE);
                    }
                    Message msg = new Message();
                    int i = 0;
                    if (isChecked) {
                        i = 1;
                    }
                    msg.arg1 = i;
                    msg.what = MSG_SELECT_ALL_SWITCH_STATE;
                    if (isChecked) {
                        AppRatingSettings.addCount(NotificationManageActivity.this.mContext, 1, false);
                    }
                    TipsSetting.setFlag(NotificationManageActivity.this.mContext, false, 3);
                    NotificationManageActivity.this.retrieveHandler.sendMessage(msg);
                }
                // Cleared whichever branch ran, so a single-app flag holds back at most one switch
                // change.
                NotificationManageActivity.isSingleAppClicked = false;
            }
        });
    }

    /**
     * Asks the lock pattern factory whether the lock screen is disabled for the current user id.
     */
    private boolean isLockNone() {
        boolean lockNone = LockPatternFactory.get().isLockScreenDisabled(this.mContext, UserHandleFactory.get().myId());
        StringBuilder sb = new StringBuilder();
        sb.append("isLockNone : ");
        sb.append(lockNone);
        Log.i(TAG, sb.toString());
        return lockNone;
    }

    /**
     * Never returns null. When the host manager has nothing for the device, it returns a new
     * NotificationSettings built with fixed flags, and changes to it reach the device only if the
     * caller saves it.
     */
    private NotificationSettings getNotificationSettings() {
        NotificationSettings settings = this.mNSHostManagerInterface != null ? this.mNSHostManagerInterface.getNotificationSettings(this.mDeviceId) : null;
        if (settings != null) {
            return settings;
        }
        return new NotificationSettings(false, false, false, false, true, true, false);
    }

    /**
     * Replaces any dialog already showing with a new one. OK only dismisses it.
     */
    private void showWhileUsingPhoneDialog() {
        if (this.mShowWhileUsingPhoneDialog != null && this.mShowWhileUsingPhoneDialog.isShowing()) {
            this.mShowWhileUsingPhoneDialog.dismiss();
        }
        this.mShowWhileUsingPhoneDialog = new CommonDialog(this.mContext, 1, 0, 1);
        this.mShowWhileUsingPhoneDialog.createDialog();
        this.mShowWhileUsingPhoneDialog.setTitle(getString(R.string.show_while_using_phone_dialog));
        this.mShowWhileUsingPhoneDialog.setMessage(getString(R.string.show_while_using_phone_dialog_desc));
        this.mShowWhileUsingPhoneDialog.setOkBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotificationManageActivity.this.mShowWhileUsingPhoneDialog.dismiss();
            }
        });
        this.mShowWhileUsingPhoneDialog.show();
    }

    /**
     * Uses xdpi / 160, the physical horizontal density, and rounds the result. It returns 0 when
     * mContext is null. Example: 10 dp at 320 xdpi gives 20.
     */
    public int dpToPx(int dp) {
        if (this.mContext == null) {
            return 0;
        }
        return Math.round(((float) dp) * (this.mContext.getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    /**
     * Checks the select-all switch exactly when every row is marked, so an empty list (0 of 0)
     * also counts as all. When all or none are marked, it tells HMSecondFragmentActivity to read
     * locally and stores the count. Example: 3 of 5 marked gives unchecked and isReadLocally
     * false, and 5 of 5 gives checked and a count of 5.
     */
    private void refreshSelectAllSwitch() {
        Log.i(TAG, "in refresh");
        if (this.gearNotificationAdapter.getMarkCount() == this.gearNotificationAdapter.getCount()) {
            this.mselectAllSwitch.setChecked(true);
        } else {
            this.mselectAllSwitch.setChecked(false);
        }
        if (isSingleAppClicked) {
            isSingleAppClicked = false;
        }
        int count = this.gearNotificationAdapter.getMarkCount();
        if (count == this.gearNotificationAdapter.getCount() || count == 0) {
            HMSecondFragmentActivity.isReadLocally = true;
            HMSecondFragmentActivity.notificationListCount = count;
        } else {
            HMSecondFragmentActivity.isReadLocally = false;
        }
        // The status text is looked up through the activity and is null-checked, so a layout
        // without it is skipped.
        TextView count_text = (TextView) getActivity().findViewById(R.id.tvSeletedStatus);
        if (count_text != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("count---");
            sb.append(count);
            Log.i(TAG, sb.toString());
            if (count == 0) {
                count_text.setText(R.string.none_selected);
            } else {
                count_text.setText(getString(R.string.no_of_application_selected, Integer.valueOf(count)));
            }
        }
    }

    /**
     * Returns -1 when the font size key is absent.
     */
    private int getGlobalSettingFontSize(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(), SystemSettingsFactory.get().FONT_SIZE(), -1);
    }

    /**
     * In setup mode the action bar is hidden. Otherwise its buttons are removed, it is titled, and
     * this fragment becomes its listener.
     */
    protected void customizeActionBar() {
        StringBuilder sb = new StringBuilder();
        sb.append("customizeActionBar mIsOOBE ");
        sb.append(this.mIsOOBE);
        Log.i(TAG, sb.toString());
        if (this.mIsOOBE) {
            this.mActionBarHelper.hideActionBar();
            return;
        }
        this.mActionBarHelper.removeAllActionBarButtons();
        this.mActionBarHelper.setActionBarTitle(R.string.manage_notifications);
        this.mActionBarHelper.setActionBarListener(this);
    }

    /**
     * Asks the host manager for three lists and appends them into one, splits the entries into
     * default-on apps and the rest, sorts each part by label and puts the defaults first. During
     * setup the defaults are marked and the others unmarked. If the list is not created yet, it
     * only shows the retrieve dialog, which polls until the list exists.
     */
    void showAppList() {
        boolean isConnectionTypeScs;
        ArrayList<NotificationApp> normalCategoryList = new ArrayList<>();
        ArrayList<NotificationApp> default_Apps = new ArrayList<>();
        if (this.mNSHostManagerInterface == null || !this.mNSHostManagerInterface.isListCreated(this.mDeviceId)) {
            showRetrieveDialog();
            return;
        }
        Log.i(TAG, "mNSHostManagerInterface List created true");
        // The codes 1, 4 and 2 select the lists named normal, emergency and blocked. emergencyList
        // is extended in place and becomes the combined list.
        ArrayList<NotificationApp> normalList = (ArrayList) this.mNSHostManagerInterface.getNotificationList(this.mDeviceId, 1, false);
        ArrayList<NotificationApp> emergencyList = (ArrayList) this.mNSHostManagerInterface.getNotificationList(this.mDeviceId, 4, false);
        ArrayList<NotificationApp> blockedList = (ArrayList) this.mNSHostManagerInterface.getNotificationList(this.mDeviceId, 2, false);
        // If any list is null, nothing is rebuilt and the adapter keeps its earlier content. A
        // toast appears only when Utilities.DEBUGGABLE() returns true.
        if (normalList == null || emergencyList == null || blockedList == null) {
            try {
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(getActivity(), getString(R.string.progressdialog_please_wait), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Connection type 2 leaves normalList out of the combined list. The blocked entries
            // are always added.
            if (HostManagerUtils.getConnectedType(HostManagerUtils.getCurrentDeviceID(this.mContext)) != 2) {
                isConnectionTypeScs = false;
            } else {
                isConnectionTypeScs = true;
            }
            if (!isConnectionTypeScs) {
                emergencyList.addAll(normalList);
            }
            emergencyList.addAll(blockedList);
            int num_defaults = 0;
            // On devices where Utils.isSamsungDevice is true, the package named alarm, ignoring
            // case, is always a default app, and mark changes stay in memory. In the other branch,
            // setup-mode mark changes are also written to the host manager.
            if (Utils.isSamsungDevice()) {
                ArrayList<String> tempDefaultPackageList = Utils.getDefaultOnPackageList(this.mContext, "GLOBAL");
                Iterator<NotificationApp> it = emergencyList.iterator();
                while (it.hasNext()) {
                    NotificationApp noti_App = it.next();
                    if (noti_App.getPackageName().equalsIgnoreCase("alarm")) {
                        if (this.mIsOOBE) {
                            noti_App.setMark(true);
                        }
                        noti_App.setDefault(true);
                        default_Apps.add(noti_App);
                        StringBuilder sb = new StringBuilder();
                        sb.append("default app added:");
                        sb.append(noti_App.getPackageName());
                        Log.i(TAG, sb.toString());
                    } else if (Utils.isDefaultOnApp(this.mContext, tempDefaultPackageList, noti_App.getPackageName())) {
                        if (!noti_App.getMark() && this.mIsOOBE) {
                            noti_App.setMark(true);
                        }
                        noti_App.setDefault(true);
                        default_Apps.add(noti_App);
                        StringBuilder sb = new StringBuilder();
                        sb.append("default app added:");
                        sb.append(noti_App.getPackageName());
                        Log.i(TAG, sb.toString());
                    } else {
                        if (this.mIsOOBE) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("This is not default app:");
                            sb.append(noti_App.getPackageName());
                            Log.i(TAG, sb.toString());
                            noti_App.setMark(false);
                        }
                        normalCategoryList.add(noti_App);
                    }
                }
            } else {
                ArrayList<String> defaultOnAppList = Utils.getDefaultOnPackageList(this.mContext, "GLOBAL");
                Iterator<NotificationApp> it = emergencyList.iterator();
                while (it.hasNext()) {
                    NotificationApp notiApp = it.next();
                    if (Utils.isDefaultOnApp(this.mContext, defaultOnAppList, notiApp.getPackageName())) {
                        if (!notiApp.getMark() && this.mIsOOBE) {
                            notiApp.setMark(true);
                            this.mNSHostManagerInterface.setNotificationAppMarked(HostManagerUtils.getCurrentDeviceID(this.mContext), notiApp.getAppId(), true, false);
                        }
                        notiApp.setDefault(true);
                        default_Apps.add(notiApp);
                        StringBuilder sb = new StringBuilder();
                        sb.append("default app added:");
                        sb.append(notiApp.getPackageName());
                        Log.i(TAG, sb.toString());
                    } else {
                        if (this.mIsOOBE) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("This is not default app:");
                            sb.append(notiApp.getPackageName());
                            Log.i(TAG, sb.toString());
                            notiApp.setMark(false);
                            this.mNSHostManagerInterface.setNotificationAppMarked(HostManagerUtils.getCurrentDeviceID(this.mContext), notiApp.getAppId(), false, false);
                        }
                        normalCategoryList.add(notiApp);
                    }
                }
            }
            // Counted before the normal entries are appended, so it is the number of leading
            // default rows. Example: 3 defaults and 10 others give num_defaults 3 and a list of
            // 13.
            num_defaults = default_Apps.size();
            Collections.sort(default_Apps, this.generalComparator);
            Collections.sort(normalCategoryList, this.generalComparator);
            default_Apps.addAll(normalCategoryList);
            // Refills the same list object with the combined entries.
            this.mAdapterList.clear();
            this.mAdapterList.addAll(default_Apps);
            // The adapter is created only once. Later calls reattach it, so the num_defaults and
            // mIsOOBE values are passed only on this first creation.
            if (this.gearNotificationAdapter == null) {
                this.gearNotificationAdapter = new NotificationListAdapter(getActivity(), this.mAdapterList, getNormalItemListener(), num_defaults, this.mIsOOBE);
            }
            if (!(this.gearNotificationAdapter == null || this.gearNotificationListview == null)) {
                this.gearNotificationListview.setAdapter(this.gearNotificationAdapter);
                this.gearNotificationListview.setItemsCanFocus(true);
            }
            // In setup mode, resetHeight sizes the list view from its rows.
            if (this.gearNotificationListview != null && this.mIsOOBE) {
                resetHeight(Category.CATEGORY_NORMAL);
            }
            // checkDefaultApps may unmark the email entry or open dialogs, so it runs before the
            // select-all switch is refreshed from the marks.
            checkDefaultApps(getList(Category.CATEGORY_NORMAL));
            refreshSelectAllSwitch();
        }
        // Also runs when a list was null, and then re-sorts the earlier content. Collections.sort
        // is stable, so entries that compare equal keep their order.
        Collections.sort(this.mAdapterList, this.defaultAppComparator);
    }

    /**
     * Passes on the device identity: first the intent's deviceid extra, then its device_address,
     * then mDeviceId. It finishes the host activity after starting SetupWizardCompleteActivity.
     */
    private void launchMainFragment() {
        Intent intent = new Intent();
        if (getActivity().getIntent().hasExtra("deviceid")) {
            intent.putExtra("deviceid", getActivity().getIntent().getStringExtra("deviceid"));
        } else if (getActivity().getIntent().hasExtra("device_address")) {
            intent.putExtra("device_address", getActivity().getIntent().getStringExtra("device_address"));
        } else {
            intent.putExtra("deviceid", this.mDeviceId);
        }
        intent.setClass(getActivity(), SetupWizardCompleteActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Follow-up for the messages and email entries after a rebuild or a select-all. For messages,
     * when NotificationUtil.doNeedMsgDialog is true, a marked entry gets checkItem, plus the
     * message dialog unless the user is returning from the SMS change. When it is false and the
     * user is returning, an unmarked entry gets checkItem. For email, a marked entry with
     * unselected accounts opens the email dialog and is unmarked in the list.
     */
    private void checkDefaultApps(ArrayList<NotificationApp> notiList) {
        if (this.gearNotificationAdapter == null) {
            Log.e(TAG, "checkDefaultApps() gearNotificationAdapter is null.");
            return;
        }
        int messageIndex = getItemPosition(notiList, "messages");
        if (messageIndex != -1) {
            NotificationListAdapter notificationListAdapter = this.gearNotificationAdapter;
            if (notificationListAdapter != null) {
                if (NotificationUtil.doNeedMsgDialog(this.mContext)) {
                    // mPressedItem is cleared here only when the entry is marked, so an unmarked
                    // entry keeps messages for the next call.
                    if ("messages".equals(this.mPressedItem)) {
                        if (notiList.get(messageIndex).getMark()) {
                            notificationListAdapter.checkItem(messageIndex);
                            this.mPressedItem = null;
                        }
                    } else {
                        Log.i(TAG, "checked message but default message is not samsung");
                        if (notiList.get(messageIndex).getMark()) {
                            notificationListAdapter.checkItem(messageIndex);
                            showMessageDialog(getActivity());
                        }
                    }
                } else if ("messages".equals(this.mPressedItem)) {
                    Log.i(TAG, "Default message is changed as samsung");
                    if (!notiList.get(messageIndex).getMark()) {
                        notificationListAdapter.checkItem(messageIndex);
                    }
                    this.mPressedItem = null;
                }
            }
        }
        int mailIndex = getItemPosition(notiList, "email");
        if (mailIndex != -1 && this.gearNotificationAdapter != null) {
            // Returning from the email step only clears the marker and runs no account check.
            if ("email".equals(this.mPressedItem)) {
                this.mPressedItem = null;
            } else if (notiList.get(mailIndex).getMark()) {
                int notSelectedEmailCount = Utilities.getEmailNonSelectCount(this.mContext);
                // Example: with 2 unselected accounts, it logs 2, opens the email dialog with 2
                // and clears the entry's mark in memory only. With 0, the entry stays marked.
                if (notSelectedEmailCount > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Email checked but Email notification setting of ");
                    sb.append(notSelectedEmailCount);
                    sb.append(" accounts are not selected");
                    Log.i(TAG, sb.toString());
                    showEmailDialog(getActivity(), notSelectedEmailCount);
                    notiList.get(mailIndex).setMark(false);
                }
            }
        }
    }

    /**
     * Callbacks given to the adapter. A mark change refreshes the select-all switch and, during
     * setup, sends one LoggerUtil event. A dialog request picks the message or email dialog by
     * package name, ignoring case, and any other name does nothing.
     */
    private INotificationListAdapter.IMarkedNotificationApp getNormalItemListener() {
        return new INotificationListAdapter.IMarkedNotificationApp() {
            public void setMarkedApp(int index) {
                NotificationManageActivity.this.refreshSelectAllSwitch();
                if (NotificationManageActivity.this.mIsOOBE) {
                    new LoggerUtil.Builder(NotificationManageActivity.this.mContext, "E001").buildAndSend();
                }
            }

            public void showDailog(Context context, String pname) {
                // -1 makes showEmailDialog look up the unselected account count itself.
                showDailog(context, pname, -1);
            }

            public void showDailog(Context context, String pname, int num_grp) {
                if (pname.equalsIgnoreCase("messages")) {
                    NotificationManageActivity.this.showMessageDialog(context);
                } else if (pname.equalsIgnoreCase("email")) {
                    NotificationManageActivity.this.showEmailDialog(context, num_grp);
                }
            }
        };
    }

    /**
     * Sets the list view's height to cover all rows. On KitKat and later each row is measured.
     * Earlier releases multiply a fixed row height plus divider by the count. It returns early
     * when no adapter is attached.
     */
    private void resetHeight(Category type) {
        ViewGroup.LayoutParams params;
        int height;
        ListAdapter adapter = getListView(type).getAdapter();
        if (adapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sum the measured heights of all rows so the list shows every item.
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, getListView(type));
                if (listItem != null) {
                    // Passing 0 for both specs means UNSPECIFIED with size 0, so each row reports
                    // its natural height.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
            params = getListView(type).getLayoutParams();
            // Dividers sit between rows, hence count - 1. Example: three 80 px rows with a 2 px
            // divider give 244. With no rows, the result is minus the divider height.
            params.height = totalHeight + (getListView(type).getDividerHeight() * (adapter.getCount() - 1));
            getListView(type).setLayoutParams(params);
            getListView(type).requestLayout();
            return;
        }
        int dividerHeight = getListView(type).getDividerHeight();
        int count = getAdapter(type).getCount();
        int childViewHeight = getListItemHeight();
        // In this path every row adds a divider, the last one included. Example: 72 px rows, a 1
        // px divider and 10 rows give 730.
        height = (childViewHeight + dividerHeight) * count;
        params = getListView(type).getLayoutParams();
        StringBuilder sb = new StringBuilder();
        sb.append("resetHeight() Category : ");
        sb.append(type.name());
        sb.append("  height : ");
        sb.append(height);
        Log.i(TAG, sb.toString());
        params.height = height;
        getListView(type).setLayoutParams(params);
    }

    /**
     * Adds one pixel when the display density is 1.5, compared within 1e-7. Example: a 108 px
     * dimension at density 1.5 gives 109.
     */
    private int getListItemHeight() {
        int res = getResources().getDimensionPixelSize(R.dimen.notification_list_item);
        if (Math.abs(((double) getActivity().getResources().getDisplayMetrics().density) - 1.5d) < 1.0E-7d) {
            return res + 1;
        }
        return res;
    }

    /**
     * Callers need the adapter to exist already, because getList is called on what getAdapter
     * returns.
     */
    private ArrayList<NotificationApp> getList(Category type) {
        return getAdapter(type).getList();
    }

    /**
     * Every category returns the same adapter. The three categories other than NORMAL also log an
     * error.
     */
    private NotificationListAdapter getAdapter(Category type) {
        NotificationListAdapter result = this.gearNotificationAdapter;
        switch (type) {
            case CATEGORY_ALERT:
            case CATEGORY_MORE:
            case CATEGORY_BLOCKED:
                StringBuilder sb = new StringBuilder();
                sb.append("No Adapter for the category : ");
                sb.append(type.name());
                Log.e(TAG, sb.toString());
                return result;
            case CATEGORY_NORMAL:
                return this.gearNotificationAdapter;
            default:
                return this.gearNotificationAdapter;
        }
    }

    /**
     * Every category returns the same list view. The three categories other than NORMAL also log
     * an error.
     */
    private ListView getListView(Category type) {
        ListView result = this.gearNotificationListview;
        switch (type) {
            case CATEGORY_ALERT:
            case CATEGORY_MORE:
            case CATEGORY_BLOCKED:
                StringBuilder sb = new StringBuilder();
                sb.append("No List for the category : ");
                sb.append(type.name());
                Log.e(TAG, sb.toString());
                return result;
            case CATEGORY_NORMAL:
                return this.gearNotificationListview;
            default:
                return this.gearNotificationListview;
        }
    }

    /**
     * Builds nothing when no default SMS label is found. OK asks for the default SMS app to change
     * and sets mPressedItem to messages for checkDefaultApps, even when no activity was found.
     * Cancel calls checkItem on the messages row when that row is checked, then closes the dialog.
     */
    void showMessageDialog(final Context context) {
        Log.i(TAG, "showEmailDialog()");
        String appName = getDefultMsgName(context);
        if (appName != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("showMessageDialog :: appName : ");
            sb.append(appName);
            Log.i(TAG, sb.toString());
            String fullText = String.format(getString(R.string.popup_attention_message_msg), new Object[]{appName});
            final CommonDialog commonDialog = new CommonDialog(this.mContext, 1, 0, 3);
            commonDialog.createDialog();
            commonDialog.setTitle(getResources().getString(R.string.setting_alpm_dialog_title));
            commonDialog.setMessage(fullText);
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // On Android 10 and later, a broadcast goes to the message package.
                        // Earlier releases start the platform change-default activity with the
                        // package extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Intent intent = new Intent("com.samsung.accessory.intent.action.CHANGE_DEFAULT_SMS_APPLICATION");
                            intent.setPackage(GlobalConst.getMessagePackageName(context));
                            context.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                            intent.putExtra("package", GlobalConst.getMessagePackageName(context));
                            context.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    NotificationManageActivity.this.mPressedItem = "messages";
                    commonDialog.dismiss();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The cancel button closes the dialog only when the adapter exists.
                    if (NotificationManageActivity.this.gearNotificationAdapter != null) {
                        int messageIndex = NotificationManageActivity.getItemPosition(NotificationManageActivity.this.gearNotificationAdapter.getList(), "messages");
                        if (NotificationManageActivity.this.gearNotificationAdapter.isChecked(messageIndex)) {
                            NotificationManageActivity.this.gearNotificationAdapter.checkItem(messageIndex);
                        }
                        commonDialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * A count of -1 means look up the number of unselected accounts. Nothing happens while the
     * dialog is already showing. The count picks the message: 1 for one account, Integer.MAX_VALUE
     * for all accounts, and anything else for some. OK opens the single-account settings when they
     * are supported and exactly one account is unselected, and otherwise the account manager
     * screen. A missing activity is only printed.
     */
    void showEmailDialog(final Context context, int count) {
        Log.i(TAG, "showEmailDialog()");
        if (count == -1) {
            count = Utilities.getNotSelectedEmailAcoountCount(context);
        }
        if (this.mEmailAccountCheckingDialog != null && this.mEmailAccountCheckingDialog.isShowing()) {
            Log.i(TAG, "mEmailCheckingDialog showing");
            return;
        }
        this.mEmailAccountCheckingDialog = new CommonDialog(this.mContext, 1, 0, 3);
        // Copied into a final local so the OK listener can capture the count after it may have
        // been replaced.
        final int notSelected = count;
        this.mEmailAccountCheckingDialog.createDialog();
        this.mEmailAccountCheckingDialog.setTitle(getResources().getString(R.string.popup_attention_email_title));
        Resources res = getResources();
        if (count != 1) {
            if (count != Integer.MAX_VALUE) {
                this.mEmailAccountCheckingDialog.setMessage(res.getString(R.string.popup_attention_email_some_msg));
            } else {
                this.mEmailAccountCheckingDialog.setMessage(res.getString(R.string.popup_attention_email_all_msg));
            }
        } else {
            this.mEmailAccountCheckingDialog.setMessage(res.getString(R.string.popup_attention_email_one_msg));
        }
        this.mEmailAccountCheckingDialog.setTextToCancelBtn(getString(R.string.bnr_cancel));
        this.mEmailAccountCheckingDialog.setTextToOkBtn(getString(R.string.settings));
        this.mEmailAccountCheckingDialog.setOkBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("unselected email accounts : ");
                    sb.append(notSelected);
                    Log.i(NotificationManageActivity.TAG, sb.toString());
                    if (!Utilities.isSupportEmailAcoountSetting(context) || notSelected != 1) {
                        if (Utilities.isEmailPackageNameChanged(context)) {
                            NotificationManageActivity.this.startActivity(new Intent("com.samsung.android.email.ui.activity.setup.ACCOUNT_MANAGER_ENTRY"));
                        } else {
                            NotificationManageActivity.this.startActivity(new Intent("com.android.email.activity.setup.ACCOUNT_MANAGER_ENTRY"));
                        }
                    } else {
                        Intent intent = Utilities.getIntentForEmailAccountSetting(context);
                        if (intent != null) {
                            NotificationManageActivity.this.startActivity(intent);
                        } else {
                            Log.e(NotificationManageActivity.TAG, "Intent for Email Account Setting is null.");
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                NotificationManageActivity.this.mEmailAccountCheckingDialog.dismiss();
            }
        });
        this.mEmailAccountCheckingDialog.setCancelBtnListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotificationManageActivity.this.mEmailAccountCheckingDialog.cancel();
            }
        });
    }

    /**
     * Tests whether the enabled-listeners setting contains this package name as a substring. A
     * null setting counts as disabled. Example: the setting a.b/.X:c.d/.Y and the package c.d give
     * true.
     */
    boolean isServiceEnabled() {
        String notificationList = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), SystemSettingsFactory.get().ENABLED_NOTIFICATION_LISTENERS());
        String thisPkgName = getActivity().getPackageName();
        if (notificationList == null || !notificationList.contains(thisPkgName)) {
            StringBuilder sb = new StringBuilder();
            sb.append(" GearManager: Noti not Enabled : ");
            sb.append(notificationList);
            Log.i(TAG, sb.toString());
            return false;
        }
        Log.i(TAG, " GearManager: Notification Enabled ");
        return true;
    }

    /**
     * The first call only builds the dialog, and later calls show it if it is hidden.
     * showEnableMoreNotiDialog calls show right afterwards, so it appears either way. OK records
     * ENABLEPAUSED and opens the notification listener settings, so onResume can check access on
     * return. Cancel closes the screen, first going to the completion screen during setup on a
     * device where Utils.isSamsungDevice is false.
     */
    void createEnableMoreNotiDialog() {
        if (this.enableMoreNotiDialog == null) {
            this.enableMoreNotiDialog = new CommonDialog(this.mContext, 1, 0, 3);
            this.enableMoreNotiDialog.createDialog();
            this.enableMoreNotiDialog.setTitle(this.mContext.getString(R.string.enable_notification_access, new Object[]{this.mContext.getString(R.string.samsung_gear)}));
            this.enableMoreNotiDialog.setMessage(this.mContext.getString(R.string.enable_notification_access_desc, new Object[]{this.mContext.getString(R.string.samsung_gear)}));
            this.enableMoreNotiDialog.setTextToOkBtn(this.mContext.getString(R.string.enable_notification_access_ok).toUpperCase());
            this.enableMoreNotiDialog.setCanceledOnTouchOutside(false);
            this.enableMoreNotiDialog.setOkBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i(NotificationManageActivity.TAG, "Enable More Notification Dialog is chosen ENABLE, so close Popup and show List");
                    NotificationManageActivity.this.enableMoreNotiDialog.dismiss();
                    try {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The state message is queued before the settings activity starts.
                        NotificationManageActivity.this.retrieveHandler.sendMessage(NotificationManageActivity.MSG_RETRIEVE_CHANGE_STATE, NotificationManageActivity.RETRIEVE_STATE_ENABLEPAUSED);
                        NotificationManageActivity.this.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            this.enableMoreNotiDialog.setCancelBtnListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i(NotificationManageActivity.TAG, "Enable More Notification Dialog is chosen CANCEL, so close it");
                    NotificationManageActivity.this.enableMoreNotiDialog.dismiss();
                    if (NotificationManageActivity.this.mIsOOBE && !Utils.isSamsungDevice()) {
                        NotificationManageActivity.this.launchMainFragment();
                    }
                    NotificationManageActivity.this.finish();
                }
            });
            // Neither cancelable nor closed by outside touches, so the user must press a button.
            this.enableMoreNotiDialog.setCancelable(false);
            return;
        }
        if (!this.enableMoreNotiDialog.isShowing()) {
            this.enableMoreNotiDialog.show();
        }
    }

    /**
     * Does nothing while notification access is granted.
     */
    void showEnableMoreNotiDialog() {
        if (!isServiceEnabled()) {
            createEnableMoreNotiDialog();
            this.enableMoreNotiDialog.show();
        }
    }

    /**
     * Dismisses any dialog already showing before replacing the field with a new one.
     */
    private CommonDialog createRetrieveDialog() {
        if (this.retrieveDialog != null && this.retrieveDialog.isShowing()) {
            this.retrieveDialog.dismiss();
        }
        this.retrieveDialog = new CommonDialog(this.mContext, 0, 4, 0);
        this.retrieveDialog.createDialog();
        this.retrieveDialog.setMessage(getString(R.string.retrieve_dialog_desc));
        return this.retrieveDialog;
    }

    /**
     * Starts a polling RetrievingTask only when this call actually shows the dialog. A call while
     * the dialog is showing returns early, so at most one task starts per showing.
     */
    void showRetrieveDialog() {
        if (this.retrieveDialog == null) {
            this.retrieveDialog = createRetrieveDialog();
            this.retrieveDialog.show();
        } else if (!this.retrieveDialog.isShowing()) {
            this.retrieveDialog.show();
        } else {
            return;
        }
        new RetrievingTask().execute(new String[0]);
    }

    /**
     * Registered on the host activity, so onDestroy unregisters it through getActivity as well.
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.hostmanager.action.NOTIFICATION_LIST_UPDATE");
        getActivity().registerReceiver(this.mListUpdateReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * that case is only logged.
     */
    private void unregisterReceiver() {
        try {
            if (this.mListUpdateReceiver != null) {
                getActivity().unregisterReceiver(this.mListUpdateReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Receiver not registered");
            e.printStackTrace();
        }
    }

    // During setup the activity stays open.
    private void finish() {
        if (!this.mIsOOBE) {
            getActivity().finish();
        }
    }

    /**
     * Deletes this plugin's device registry data, then starts the host manager package with the
     * welcome setup class name passed as an extra. It finishes the host activity even when no
     * matching activity is found.
     */
    public void startNewWelcomeActivity() {
        Log.i(TAG, "startNewWelcomeActivity()");
        HostManagerInterface.getInstance().logging(TAG, "CM::deleteDeviceRegistryData..." + getActivity().getPackageName());
        new RegistryDbManagerWithProvider().deleteDeviceRegistryData(getActivity().getPackageName(), getActivity());
        Intent intent = new Intent();
        intent.putExtra("isFromPlugin", true);
        intent.putExtra("classname", "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity");
        intent.setPackage(HostManagerApplication.getTuhmPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("can not find activity, intent[");
            sb.append(intent);
            sb.append("]");
            Log.e(TAG, sb.toString());
        }
        getActivity().finish();
    }

    /**
     * While a single-app change is flagged, it only clears that flag. Otherwise it marks or
     * unmarks every adapter entry and updates the switches of rows that have a view. It then sends
     * one mark-all call and one ALLN log event with 1000 or 0, and refreshes the summary. After a
     * select-all, checkDefaultApps may unmark email or show dialogs.
     */
    private void onSelectAllSwitchStatusChange(boolean isMarkAll, boolean isFromHandler) {
        if (!isSingleAppClicked) {
            HMSecondFragmentActivity.isSelectAllNotificationSwitchClicked = true;
            NotificationListAdapter notificationListAdapter = this.gearNotificationAdapter;
            if (notificationListAdapter == null) {
                return;
            }
            int cnt = notificationListAdapter.getCount();
            StringBuilder sb = new StringBuilder();
            sb.append("isMarkAll:");
            sb.append(isMarkAll);
            sb.append(" count:");
            sb.append(cnt);
            Log.i(TAG, sb.toString());
            // CompoundButton notifies only on a change, so setting the value the switch already
            // holds leaves onCheckedChanged silent.
            this.mselectAllSwitch.setChecked(isMarkAll);
            new LoggerUtil.Builder(this.mContext, "ALLN").setValue(isMarkAll ? 1000L : 0L).buildAndSend();
            if (this.mActivity == null) {
                this.mActivity = getActivity();
            }
            ArrayList<NotificationApp> appList = this.gearNotificationAdapter.getList();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[tid ");
            sb2.append(getId());
            sb2.append("] created");
            Log.i(TAG, sb2.toString());
            int i = 0;
            while (i < cnt) {
                appList.get(i).getAppId();
                // Only rows with a view have a switch to update. setMark below covers every entry.
                View child = this.gearNotificationListview.getChildAt(i);
                if (child != null) {
                    CustomSwitch cBox = (CustomSwitch) child.findViewById(R.id.appSwitch);
                    if (cBox != null) {
                        this.gearNotificationAdapter.isUserClicked = true;
                        cBox.setChecked(isMarkAll);
                    }
                }
                appList.get(i).setMark(isMarkAll);
                i++;
            }
            if (isMarkAll) {
                checkDefaultApps(getList(Category.CATEGORY_NORMAL));
            }
            // Uses the current device id from HostManagerUtils, not mDeviceId.
            this.mNSHostManagerInterface.setNotificationMarkAll(HostManagerUtils.getCurrentDeviceID(this.mContext), isMarkAll);
            HMSecondFragmentActivity.notificationListCount = this.gearNotificationAdapter.getMarkCount();
            refreshSelectAllSwitch();
            // Cleared once the whole batch is done.
            HMSecondFragmentActivity.isSelectAllNotificationSwitchClicked = false;
        }
        Log.i(TAG, "selectAll CheckChange  isSingleAppClicked = false");
        isSingleAppClicked = false;
    }
}
