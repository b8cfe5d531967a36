/*
 * Shows the paired wearable's clock faces in a four-column grid and lets the user select, reorder
 * and uninstall them. HostManagerInterface is the link to the wearable. onResume builds the grid
 * through initClocksGridView and registers two handlers with it. ClockListHandler rebuilds the
 * grid when the wearable reports a change, and ClocksUninstallHandler closes uninstall dialogs and
 * shows result toasts. Tapping a face marks it as the only shown entry and sends the list to the
 * wearable. Long-press dragging reorders mClocksOrderSetupList in place and sends the new order on
 * drop. Delete mode is held in the global ClockUtils flag, mirrored in mIsClickedDelete and in the
 * visibility of the two menu items.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.pm.activity.DisabledSamsungAppsActivity;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Also receives per-package uninstall results through onClockUninstallResultReceived and turns
 * them into messages for mHandler.
 */
public class ClockListFragment extends BaseFragment implements HostManagerInterface.clockUninstallResultReceiver {
    private static final String TAG = "ClockListFragment";
    /**
     * Delay in milliseconds (500) before the menu items are toggled in setDeleteState.
     */
    private static final long DELAY_ONE_SECOND = 500;

    /**
     * Static flag returned by onBackPressed when not in delete mode; onResume sets it back to true
     * each time the fragment resumes.
     */
    public static boolean mBackPress = true;
    /**
     * Not assigned in this class. When true, an item click starts a drag instead of selecting the
     * face.
     */
    public static boolean isLongClickOnItem = false;
    /**
     * Static reference to the latest instance, set in onCreateView.
     */
    public static ClockListFragment mClockListFragment = null;

    /**
     * Registered with the host interface for wearable change notifications in onResume and
     * unregistered in onDestroy.
     */
    private final ClockListHandler mClockListHandler = new ClockListHandler(this);
    /**
     * Receives uninstall outcomes, from the host interface and from
     * onClockUninstallResultReceived.
     */
    private final ClocksUninstallHandler mHandler = new ClocksUninstallHandler(this);

    public GridView mClockGridView = null;
    private Button mGetMoreWatchFacesButton = null;
    private boolean mIsGearFit2Pro = false;
    private HostManagerInterface mHostManagerInterface = null;
    private String mDeviceId = null;
    private Context mContext = null;
    private ClockFragmentAdapter mClockFragmentAdapter = null;
    private ClockScrollView mClockScrollView = null;
    private boolean mIsClickedDelete = false;
    private MenuItem mCancelMenu = null;
    private MenuItem mDeleteMenu = null;
    /**
     * Index in mClocksOrderSetupList of the cell that is currently empty during a drag, the spot
     * the dragged face would land on. It starts at the long-pressed position and follows each
     * animateToLeft/animateToRight step.
     */
    private int mVacantPos = 0;
    private Animation mSnakeAnim;
    private View mViewUnderDrag;
    /**
     * Clock entries in setup order, as read from ClockUtils; the shown flag lives on these
     * objects.
     */
    private ArrayList<ClocksSetup> mClocksSetupList = null;
    /**
     * Display order of the grid. Drag steps reorder this same list object in place before it is
     * sent to the wearable.
     */
    private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;
    private ClockPreviewFragment mPreviewFragment = null;
    /**
     * Receives the result of syncGearWatchFaceInfo; REFRESH_APPS_WHAT only logs its flag.
     */
    private Handler WatchFaceListener = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "WatchFaceListener handleMessage() - msg : " + msg.what);
            switch (msg.what) {
                case HostManagerInterface.REFRESH_APPS_WHAT:
                    try {
                        // A non-Boolean obj raises ClassCastException, which is caught and only
                        // printed; the flag is never acted on.
                        boolean refreshApps = (boolean) msg.obj;
                        Log.d(TAG, "WatchFaceListener handleMessage() refreshApps : " + refreshApps);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            return true;
        }
    });

    /**
     * Set on grid children by code elsewhere. Every child gets the same drag events, and v is the
     * child reporting one. Reordering happens live on ACTION_DRAG_ENTERED, while ACTION_DROP only
     * pushes the already changed order.
     */
    public View.OnDragListener mOnGridItemDragListener = new View.OnDragListener() {
        public boolean onDrag(View v, DragEvent event) {
            boolean result = false;

            // The local state is the view passed to startDrag in the long-press branch of the
            // click listener.
            mViewUnderDrag = (View) event.getLocalState();
            Point p = mClockScrollView.getTouchPoint();
            boolean isScroll = true;

            // If the dragged view has no parent, target stays 0; otherwise it is v's child index
            // in the same grid.
            int target = 0;
            GridView parent = (GridView) mViewUnderDrag.getParent();

            if (parent != null) {
                target = parent.indexOfChild(v);
            }

            // Only DRAG_ENTERED, DRAG_EXITED and the unhandled actions such as location updates
            // leave isScroll true, so auto-scroll runs only while the finger is moving over the
            // grid.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Android delivers later drag events only to views that return true for
                    // ACTION_DRAG_STARTED.
                    result = true;
                    isScroll = false;
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropping back on the dragged cell sends nothing. Any other drop sends the
                    // current order list to the wearable and redraws the grid.
                    if (mViewUnderDrag != v) {
                        sendClocksOrderInfoToGear();
                        mClockFragmentAdapter.notifyDataSetChanged();
                        result = true;
                    }
                    isScroll = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Posted so it runs after the drag finishes. It makes every child visible
                    // again, including the cell hidden as the vacant spot. The loop stops at the
                    // first index where getChildAt returns null.
                    v.post(new Runnable() {
                        public void run() {
                            for (int i = 0; mClockGridView.getChildAt(i) != null; i++) {
                                mClockGridView.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    isScroll = false;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Moves the vacant spot to the entered cell. For example, with vacant 1 and
                    // target 3 the faces at 2 and 3 shift left. With vacant 4 and target 2 the
                    // faces at 3 and 2 shift right. Equal indices do nothing.
                    if (mVacantPos < target) {
                        animateToLeft(-1, target);
                    } else if (mVacantPos > target) {
                        animateToRight(-1, target);
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    result = true;
                    break;
                default:
                    break;
            }

            if (isScroll) {
                // The edge band is 40% of the first child's height. For a 200 px child, a touch
                // above y=80 scrolls up by 30 px, and one within 80 px of the scroll view's bottom
                // scrolls down by 20 px.
                if (p.y < mClockGridView.getChildAt(0).getHeight() * 0.4) {
                    mClockScrollView.smoothScrollBy(0, -30);
                } else if (p.y > mClockScrollView.getHeight() - mClockGridView.getChildAt(0).getHeight() * 0.4) {
                    mClockScrollView.smoothScrollBy(0, 20);
                }
            }

            return result;
        }
    };

    /**
     * Selects a face on a normal click, or starts a drag when isLongClickOnItem is set.
     */
    private AdapterView.OnItemClickListener mOnGridItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i(TAG, "mOnGridItemClickListener() - position : " + position);
            if (!isLongClickOnItem) {
                // In delete mode a tap does not change the selected face.
                if (ClockUtils.isWatchfaceDeleteMode()) {
                    Log.e(TAG, "ClockUtils.isWatchfaceDeleteMode() is true!!!");
                    return;
                }
                mClockGridView.setSelection(position);

                if (mClocksSetupList == null) {
                    Log.d(TAG, "mClocksSetupList is null. Returning");
                    return;
                }

                // Grid positions follow the display order. The adapter maps them back to an index
                // in mClocksSetupList, and a result of -1 keeps the raw position.
                if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
                    int newIndex = mClockFragmentAdapter.getClockSetupListPosition(position);
                    if (newIndex != -1) {
                        position = newIndex;
                    }
                }

                // The index used here is the mapped one, so the right entry is marked shown and
                // pushed to the wearable.
                updateShownStateToClockSetupList(position);
                AppRatingSettings.addCount(mContext, 1, true);

                // The rest runs only when an idle clock setup exists. It deletes the chosen
                // package's result and temp-result files, refreshes the preview, sends the list
                // again, and refreshes the menu and grid.
                ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
                if (clocksSetup != null) {
                    String clockPackageName = mClocksSetupList.get(position).getPackageName();

                    ClockUtils.deleteTempFiles(ClockUtils.getGMDeviceFolderFullPath(mContext) + clockPackageName + "_result.xml",
                            ClockUtils.getGMDeviceFolderFullPath(mContext) + clockPackageName + "_result_temp.xml");

                    if (mPreviewFragment != null) {
                        mPreviewFragment.configurationClockPreview();
                    }
                    sendClocksInfoToGear(clockPackageName);
                    decisionShowUninstallButton();
                    mClockFragmentAdapter.notifyDataSetChanged();
                }
            } else {
                if (!ClockUtils.isWatchfaceDeleteMode()) {
                    // Delete mode blocks dragging. Otherwise the pressed position becomes the
                    // vacant spot, and the view becomes the drag's local state and is hidden so
                    // its cell looks empty.
                    mVacantPos = position;
                    // startDragAndDrop exists from API 24 on; older releases use startDrag with
                    // the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.startDragAndDrop(null, new View.DragShadowBuilder(view), view, 0);
                    } else {
                        view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
                    }
                    view.setVisibility(View.INVISIBLE);
                }

                Log.i(TAG, "mOnGridItemLongClickListener() - mVacantPos : " + mVacantPos + ", isWatchfaceDeleteMode: " + ClockUtils.isWatchfaceDeleteMode());
            }
        }
    };

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
    }

    /**
     * Captures the context, host interface, device id and model flag that later methods rely on,
     * then inflates the layout. The device id is looked up only once per instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mClockListFragment = ClockListFragment.this;
        mContext = getActivity();
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.menu_home_screen));

        mHostManagerInterface = HostManagerInterface.getInstance();

        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }

        mIsGearFit2Pro = ClockUtils.isGearFit2Pro(mContext);

        return inflater.inflate(R.layout.fragment_clock_list, container, false);
    }

    /**
     * When the enclosing fragment is a ClockFragment, its child preview fragment is kept so
     * selections can refresh it; otherwise mPreviewFragment stays null and every preview call is
     * skipped. Without an idle clock setup the activity is closed. Otherwise the settings XML is
     * parsed and the idle package's temp result files are deleted.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.general_layout);
        if (fragment instanceof ClockFragment) {
            mPreviewFragment = (ClockPreviewFragment) fragment.getChildFragmentManager().findFragmentById(R.id.clock_preview_fragment);
        }

        ClocksSetup clocksSetup = ClockUtils.getIdleClockSetup(mContext);
        if (clocksSetup == null) {
            Log.d(TAG, "idleClockSetup is null!!!");
            getActivity().finish();
            return;
        }

        SettingsParser.getInstance().parseXML(mContext);

        if (clocksSetup != null) {
            String packageName = clocksSetup.getPackageName();
            if (packageName != null) {
                ClockUtils.deleteTempFiles(ClockUtils.getGMDeviceFolderFullPath(mContext) + packageName + "_result.xml",
                        ClockUtils.getGMDeviceFolderFullPath(mContext) + packageName + "_result_temp.xml");
            }
        }
    }

    /**
     * With no host interface this returns before super.onStart. On phones the fragment is marked
     * as second depth.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");

        if (mHostManagerInterface == null) {
            Log.e(TAG, "mHostManagerInterface is null!!!");
            return;
        }

        if (!Utilities.isTablet()) {
            setSecondDepth(true);
        }
        super.onStart();
    }

    /**
     * The order matters. The scroll view must be looked up before initClocksGridView, which uses
     * it for go-to-top and setGridViewHeight. The listeners are registered last, after the grid
     * exists for them to refresh.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        mBackPress = true;
        customizeActionBar();
        // The wearable's answer arrives in WatchFaceListener.
        syncGearWatchFaceInfo(WatchFaceListener);
        mClockGridView = (GridView) getActivity().findViewById(R.id.clock_list_gridview);
        mClockScrollView = (ClockScrollView) getActivity().findViewById(R.id.clock_list_scrollview);
        initClocksGridView();
        decisionShowUninstallButton();
        mClockGridView.setEnabled(true);
        mHostManagerInterface.setLocaleChagnedSetupListener(mClockListHandler);
        mHostManagerInterface.setClockSetupListener(mClockListHandler);
        mHostManagerInterface.setClockSettingsMainListener(mClockListHandler);
        mHostManagerInterface.setDateStringListener(mClockListHandler);
        mHostManagerInterface.setWatchFaceUninstallListener(mClockListHandler);
        mHostManagerInterface.setMyAppsSetupListener(mClockListHandler);
        mHostManagerInterface.setUninstallHandler(mHandler);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // The delete-mode flag is global in ClockUtils, so it is cleared here to keep the next
        // instance from starting in delete mode.
        ClockUtils.setWatchfaceDeleteMode(false);

        // Clears every listener registered in onResume so the host interface stops sending
        // messages here.
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setLocaleChagnedSetupListener(null);
            mHostManagerInterface.setClockSetupListener(null);
            mHostManagerInterface.setClockSettingsMainListener(null);
            mHostManagerInterface.setDateStringListener(null);
            mHostManagerInterface.setWatchFaceUninstallListener(null);
            mHostManagerInterface.setMyAppsSetupListener(null);
            mHostManagerInterface.setUninstallHandler(null);
        }

        if (mClockGridView != null) {
            mClockGridView.setAdapter(null);
            mClockGridView = null;
        }

        // Closes any uninstall progress dialog the adapter still shows.
        if (mClockFragmentAdapter != null) {
            mClockFragmentAdapter.dismissUninstallProgressDialog();
        }
        super.onDestroy();
    }

    /**
     * The menu is cleared before inflating so items do not pile up on repeated calls. The delete
     * and cancel items are kept for setDeleteState to toggle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_clock_watch_face, menu);
        mDeleteMenu = menu.findItem(R.id.uninstall_clock);
        mCancelMenu = menu.findItem(R.id.uninstall_clock_cancel);
    }

    /**
     * The two uninstall items switch delete mode on and off; every item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.uninstall_clock:
                Log.d(TAG, "onOptionsItemSelected() - uninstall_clock selected");
                setDeleteState(true);
                break;

            case R.id.uninstall_clock_cancel:
                Log.d(TAG, "onOptionsItemSelected() - uninstall_clock_cancel selected");
                setDeleteState(false);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In delete mode a back press only leaves delete mode and returns false. Otherwise it returns
     * the static mBackPress.
     */
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed() - mBackPress : " + mBackPress);
        if (ClockUtils.isWatchfaceDeleteMode()) {
            setDeleteState(false);
            return false;
        }

        return mBackPress;
    }

    /**
     * Keeps the local field, the global ClockUtils flag, the grid, the preview's stylize state and
     * the menu in step. The menu update is delayed 500 ms. In delete mode only the cancel item is
     * visible; outside it only the delete item is.
     */
    private void setDeleteState(boolean isClickedDelete) {
        Log.i(TAG, "setDeleteState() : " + isClickedDelete);
        mIsClickedDelete = isClickedDelete;
        ClockUtils.setWatchfaceDeleteMode(mIsClickedDelete);

        if (mClockFragmentAdapter != null) {
            mClockFragmentAdapter.notifyDataSetChanged();
        }

        if (mPreviewFragment != null) {
            mPreviewFragment.updateStylizeState(ClockUtils.getIdleClockSetup(mContext));
        }

        new Handler().postDelayed(() -> {
            if (mCancelMenu != null) {
                mCancelMenu.setVisible(mIsClickedDelete);
            }
            if (mDeleteMenu != null) {
                mDeleteMenu.setVisible(!mIsClickedDelete);
            }
        }, DELAY_ONE_SECOND);
    }

    /**
     * Gets the host interface if it is still null, so this works even when onCreateView has not
     * set it.
     */
    private void syncGearWatchFaceInfo(Handler handler) {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        mHostManagerInterface.syncGearWatchFaceInfo(handler);
    }

    /**
     * Calls semSetGoToTopEnabled through reflection because plain ScrollView has no such method.
     * On builds without it the exception is caught and printed, and nothing else changes.
     */
    public void twSetGoToTopEnabled(boolean enable, ScrollView scrollView) {
        try {
            Class.forName("android.widget.ScrollView").getMethod("semSetGoToTopEnabled", boolean.class).invoke(scrollView, enable);
            Log.d(TAG, "twSetGoToTopEnabled() = " + enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter from fresh lists on every call. An empty or missing setup list returns
     * early and leaves any earlier adapter, listener and button in place. Delete mode stays on
     * only if it was on and a non-preloaded clock remains, so it turns off after the last
     * removable face is gone.
     */
    private void initClocksGridView() {
        Log.i(TAG, "initClocksGridView()");
        ClockUtils.initClocksSetupList(mContext);
        if (mPreviewFragment != null) {
            mPreviewFragment.configurationClockPreview();
        }
        // ClockUtils.initClocksSetupList must run first so this reads the reloaded list.
        mClocksSetupList = ClockUtils.getClockSetupList(mContext);

        if (mClocksSetupList == null || mClocksSetupList.isEmpty()) {
            return;
        }

        mClocksOrderSetupList = ClockUtils.getClockOrderSetupList();
        mClockFragmentAdapter = new ClockFragmentAdapter(mContext, mClocksSetupList, mClocksOrderSetupList, this);
        ClockUtils.setWatchfaceDeleteMode(mIsClickedDelete && hasDeletableClock());
        mClockFragmentAdapter.setFragment(this);
        mClockGridView = (GridView) getActivity().findViewById(R.id.clock_list_gridview);
        mClockGridView.setAdapter(mClockFragmentAdapter);
        mClockGridView.setOnItemClickListener(mOnGridItemClickListener);

        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mClockScrollView);
        }

        // Sizes the grid to hold every row so the outer scroll view does the scrolling.
        setGridViewHeight();

        mGetMoreWatchFacesButton = (Button) getActivity().findViewById(R.id.clock_get_more_watchfaces_button);
        mGetMoreWatchFacesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the vendor device branch the store app is opened by intent; other phones use
                // the GalaxyApps helper instead.
                if (HostManagerUtils.isSamsungDevice()) {
                    int samsungAppsAppState = 0;

                    // getApplicationEnabledSetting throws IllegalArgumentException for a package
                    // that is not installed. The state then stays 0, a toast is shown, and the
                    // intent is still attempted with any failure caught.
                    try {
                        samsungAppsAppState = getActivity().getPackageManager().getApplicationEnabledSetting("com.sec.android.app.samsungapps");
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(getActivity(), "Samsung Apps is not installed.", Toast.LENGTH_LONG).show();
                    }

                    Log.d(TAG, "is samsung device so opening samsung store");
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("samsungapps://GearMain" + "/" + "3" + File.separator));
                    intent.putExtra("GOSVERSION", HostManagerUtils.getGearOSVersion(mDeviceId));
                    intent.putExtra("type", "watchface");

                    // The flags depend on whether the installed store passes CommonUtils' version
                    // check.
                    if (CommonUtils.isAvailableSamsungAppsVersion(mContext, 400000000)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // The fakeModel extra is added only for a non-empty model name.
                    String fakemodelName = HostManagerUtils.getGearFakeModel(mDeviceId);
                    if (!fakemodelName.equals("")) {
                        intent.putExtra("fakeModel", fakemodelName);
                    } else {
                        com.samsung.android.hostmanager.pm.log.Log.d(TAG + "_get modelName log", "do not send the modelName to server.");
                        Log.d(TAG, "fakemodelName is null. do not send the modelName to server.");
                    }

                    // If the store app is disabled by the user or otherwise, a popup activity is
                    // shown instead of the store intent.
                    if (samsungAppsAppState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                            || samsungAppsAppState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        Intent samsungAppsDisabledPopup = new Intent(mContext, DisabledSamsungAppsActivity.class);
                        samsungAppsDisabledPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(samsungAppsDisabledPopup);

                    } else {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d(TAG, "is NON - Samsung device so opening Web Store");
                    new GalaxyApps(mContext, 9);
                }
            }
        });
    }

    /**
     * True as soon as one entry is not preloaded. A null or empty list, or one with only preloaded
     * faces, gives false.
     */
    private boolean hasDeletableClock() {
        if (mClocksSetupList != null && !mClocksSetupList.isEmpty()) {
            Log.i(TAG, "hasDeletableClock() - mIsGearFit2Pro: " + mIsGearFit2Pro);
            for (ClocksSetup clocksSetup : mClocksSetupList) {
                if (!clocksSetup.getPreloadedState()) {
                    Log.i(TAG, "hasDeletableClock() - true");
                    return true;
                }
            }
        }

        Log.i(TAG, "hasDeletableClock() - false");
        return false;
    }

    /**
     * Resets the action bar buttons and title. The options menu, and with it the delete item, is
     * turned on only when some face can be removed.
     */
    private void decisionShowUninstallButton() {
        Log.i(TAG, "decisionShowUninstallButton()");
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.menu_home_screen);

        if (hasDeletableClock()) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
    }

    /**
     * Does nothing until initClocksGridView has created an adapter. An empty reload keeps the
     * adapter's old lists.
     */
    private void notifyDataSetChangedToGridView() {
        Log.i(TAG, "notifyDataSetChangedToGridView()");
        if (mClockFragmentAdapter != null) {
            mClocksSetupList = ClockUtils.getClockSetupList(mContext);
            if (mClocksSetupList == null || mClocksSetupList.isEmpty()) {
                Log.e(TAG, "mClocksSetupList is null!!!");
                return;
            }

            mClockFragmentAdapter.setClocksSetupList(mClocksSetupList);

            mClocksOrderSetupList = ClockUtils.getClockOrderSetupList();
            // The order list is replaced only when it has entries, so an empty result keeps the
            // previous order on screen.
            if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
                mClockFragmentAdapter.setClocksOrderSetupList(mClocksOrderSetupList);
            }

            mClockFragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the phone-state request is handled. An empty grantResults array, as after a cancelled
     * dialog, counts as denied and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult() request:" + requestCode + " permissions:" + Arrays.toString(permissions) + " grantResult:" + Arrays.toString(grantResults));

        switch (requestCode) {
            case GlobalConst.MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_REQUEST_READ_PHONE_STATE: granted");
                } else {
                    Toast.makeText(mContext, "showPhonestateReadAvailableAlert()", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "onRequestPermissionsResult() STATUS_REQUEST_PERMISSION_READ_PHONE_STATE: denied");
                }
                break;
        }
    }

    /**
     * A position of -1 is ignored. Otherwise every entry's shown flag is cleared and only the
     * entry at position is set. For example, selecting index 2 of five leaves exactly one shown
     * entry. The list then goes to the adapter and, with that entry's package name, to the
     * wearable.
     */
    public void updateShownStateToClockSetupList(int position) {
        Log.i(TAG, "updateShownStateToClockSetupList() - index : " + position);
        if (position == -1) {
            return;
        }

        if (mClocksSetupList != null) {
            for (ClocksSetup clocksSetup : mClocksSetupList) {
                clocksSetup.setShownState(false);
            }
            mClocksSetupList.get(position).setShownState(true);
            mClockFragmentAdapter.setClocksSetupList(mClocksSetupList);
            mHostManagerInterface.setClocksSetup(mDeviceId, mClocksSetupList, mClocksSetupList.get(position).getPackageName(), false);
            Log.i(TAG, "updateShownStateToClockSetupList() - index : " + position
                    + " / packageName : " + mClocksSetupList.get(position).getPackageName());
        } else {
            Log.e(TAG, "updateShownStateToClockSetupList() - mClocksSetupList is null!!!");
        }
    }

    /**
     * Uses a fixed four columns with the ceiling of size/4 rows. 9 faces give (9-1)/4+1 = 3 rows,
     * and 8 faces give 2. The height is rows times the item height plus rows times the vertical
     * spacing.
     */
    private void setGridViewHeight() {
        if (mClocksSetupList == null) {
            return;
        }

        int column = 4;
        int rowCount = (mClocksSetupList.size() - 1) / column + 1;
        int gridViewItemHeight = getResources().getDimensionPixelSize(R.dimen.clock_gridview_item_column_height) * rowCount
                + getResources().getDimensionPixelSize(R.dimen.clock_gridview_vertical_spacing) * rowCount;

        ViewGroup.LayoutParams layoutParams = mClockGridView.getLayoutParams();
        layoutParams.height = gridViewItemHeight;
        mClockGridView.setLayoutParams(layoutParams);
        // A zero-distance scroll makes the scroll view recheck its position against the new grid
        // height.
        mClockScrollView.smoothScrollBy(0, 0);
    }

    /**
     * Sends the whole setup list with the selected package name to the wearable.
     */
    private void sendClocksInfoToGear(String packageName) {
        Log.i(TAG, "sendClocksInfoToGear()");
        mHostManagerInterface.setClocksSetup(mDeviceId, mClocksSetupList, packageName, false);
    }

    /**
     * The order list is handed to the host interface first, then a reorder message with no payload
     * is sent to the wearable.
     */
    private void sendClocksOrderInfoToGear() {

        Log.i(TAG, "sendClocksOrderInfoToGear()");
        mHostManagerInterface.setClocksOrderSetup(mDeviceId, mClocksOrderSetupList);
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_APPSIDE, null);
    }

    /**
     * Shows the uninstall result toast when isNotify is set.
     *
     * @param packageName
     * @param isNotify
     */
    private void handleClockUninstallResult(final String packageName, final boolean isNotify) {
        Log.i(TAG, "handleClockUninstallResult() Remove PackageName = " + packageName);
        if (isNotify) {
            try {
                // The toast appears only when Utilities.DEBUGGABLE() is true. Any exception, such
                // as one from a detached fragment, is caught and printed. The package name is only
                // logged.
                if (Utilities.DEBUGGABLE()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.clocks_uninstalled), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the failure toast only when Utilities.DEBUGGABLE() is true and swallows any exception,
     * so a detached fragment shows nothing.
     */
    private void uninstallFailedToast() {
        try {
            if (Utilities.DEBUGGABLE()) {
                Toast.makeText(getActivity().getBaseContext(), getActivity().getResources().getString(R.string.clocks_uninstallation_failed), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handler for clock uninstall results
     */
    private static class ClocksUninstallHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment alive; once it is
         * collected, messages are dropped.
         */
        private WeakReference<ClockListFragment> mActivity;

        public ClocksUninstallHandler(ClockListFragment _activity) {
            mActivity = new WeakReference<>(_activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockListFragment activity = mActivity.get();
            if (activity == null) {
                return;
            }

            Log.i(TAG, "ClocksUninstallHandler() - msg.what : " + msg.what);
            switch (msg.what) {
                case GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED:
                case GlobalConst.MSG_WATCHFACE_UNINSTALL_SUCCEEDED:
                // The three success codes are handled alike: show the notify toast and close the
                // adapter's progress dialog.
                case GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE: {
                    if (msg.what == GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED) {
                        Log.d(TAG, "ClocksUninstallHandler - GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED");
                    } else if (msg.what == GlobalConst.MSG_WATCHFACE_UNINSTALL_SUCCEEDED) {
                        Log.d(TAG, "ClocksUninstallHandler - GlobalConst.MSG_WATCHFACE_UNINSTALL_SUCCEEDED");
                    } else if (msg.what == GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE) {
                        Log.d(TAG, "ClocksUninstallHandler - GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE");
                    }
                    // Success messages must carry the package name in obj;
                    // onClockUninstallResultReceived sets it for the success code.
                    String packageName = msg.obj.toString();
                    try {
                        activity.handleClockUninstallResult(packageName, true);
                        if (activity.mClockFragmentAdapter != null) {
                            activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }

                // The failure codes read no obj, which matches the failure message built in
                // onClockUninstallResultReceived without one.
                case GlobalConst.MSG_CLOCK_UNINSTALL_FAILED: {
                    Log.d(TAG, "ClocksUninstallHandler - GlobalConst.MSG_CLOCK_UNINSTALL_FAILED");
                    activity.uninstallFailedToast();
                    if (activity.mClockFragmentAdapter != null) {
                        activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                    }
                    break;
                }

                case GlobalConst.MSG_WATCHFACE_UNINSTALL_FAILED: {
                    Log.d(TAG, "ClocksUninstallHandler - GlobalConst.MSG_WATCHFACE_UNINSTALL_FAILED");
                    activity.uninstallFailedToast();
                    if (activity.mClockFragmentAdapter != null) {
                        activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                    }
                    break;
                }

                // Removing only a provider closes the progress dialog without the notify toast.
                case GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED: {
                    Log.d(TAG, "ClocksUninstallHandler - GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED");
                    String packageName = msg.obj.toString();
                    try {
                        activity.handleClockUninstallResult(packageName, false);
                        if (activity.mClockFragmentAdapter != null) {
                            activity.mClockFragmentAdapter.dismissUninstallProgressDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * An inner class, so besides the weak reference it reads and calls the outer fragment's
     * members directly.
     */
    private class ClockListHandler extends Handler {
        private final WeakReference<ClockListFragment> mActivity;

        public ClockListHandler(ClockListFragment _activity) {
            mActivity = new WeakReference<ClockListFragment>(_activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ClockListFragment activity = mActivity.get();

            // Messages are dropped once the fragment is collected or no longer added.
            if (activity == null || !activity.isAdded()) {
                Log.e(TAG, "ClockListHandler handleMessage() activity is finishing...");
                return;
            }
            Log.i(TAG, "ClockListHandler() - msg.what : " + msg.what);
            if (activity != null) {
                switch (msg.what) {
                    case GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE:
                    case GlobalConst.JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE:
                        Log.i(TAG, "ClockListHandler() - " + (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE ?
                                "JSON_MESSAGE_CHANGE_IDLE_CLOCK_FROM_WEARABLE" :
                                "JSON_MESSAGE_CLOCK_SET_IDLE_RES_FROM_WEARABLE"));
                        if (mClockFragmentAdapter != null) {
                            mClockFragmentAdapter.dismissUninstallDialog();
                        }
                        // initClocksGridView may turn delete mode off when no removable face is
                        // left. setDeleteState then copies the global flag back into
                        // mIsClickedDelete and the menu items.
                        initClocksGridView();
                        notifyDataSetChangedToGridView();

                        if (mPreviewFragment != null) {
                            mPreviewFragment.configurationClockPreview();
                        }
                        decisionShowUninstallButton();
                        setDeleteState(ClockUtils.isWatchfaceDeleteMode());
                        break;

                    // The icon update only redraws from reloaded lists; no new adapter is built.
                    case GlobalConst.JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE:
                        Log.i(TAG, "ClockListHandler() - JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE");
                        notifyDataSetChangedToGridView();
                        break;

                    // The setup list in ClockUtils is reloaded first so the redraw shows the
                    // wearable's new order.
                    case GlobalConst.JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_WEARABLE:
                        Log.i(TAG, "ClockListHandler() - JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_WEARABLE");
                        ClockUtils.initClocksSetupList(mContext);
                        notifyDataSetChangedToGridView();
                        break;

                    case GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE:
                        Log.i(TAG, "ClockListHandler() - JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE");
                        initClocksGridView();
                        break;

                    // The grid is redrawn only while the activity is alive, but the date string
                    // request with the current time in milliseconds is always sent.
                    case GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE:
                        Log.i(TAG, "ClockListHandler() - JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            notifyDataSetChangedToGridView();
                        }
                        String time = String.valueOf(Calendar.getInstance().getTimeInMillis());
                        mHostManagerInterface.getClockDateString(mDeviceId, time);
                        break;

                    // Handled like an idle-clock change, except that the uninstall dialog is left
                    // open.
                    case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                        Log.i(TAG, "ClockListHandler() - JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                        initClocksGridView();
                        notifyDataSetChangedToGridView();
                        if (mPreviewFragment != null) {
                            mPreviewFragment.configurationClockPreview();
                        }
                        decisionShowUninstallButton();
                        setDeleteState(ClockUtils.isWatchfaceDeleteMode());
                        break;

                    // Builds a new adapter without the extra redraw, then resyncs the preview,
                    // menu and delete state.
                    case GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE:
                        Log.i(TAG, "ClockListHandler() - MESSAGE_WATCHFACES_UNINSTALL_COMPLETE");
                        if (mClockFragmentAdapter != null) {
                            mClockFragmentAdapter.dismissUninstallDialog();
                        }

                        initClocksGridView();
                        if (mPreviewFragment != null) {
                            mPreviewFragment.configurationClockPreview();
                        }
                        decisionShowUninstallButton();
                        setDeleteState(ClockUtils.isWatchfaceDeleteMode());
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Maps result codes: 1 means uninstalled, 3 means only the provider was removed, and 2 means
     * failed. Other codes post nothing. Messages go through mHandler, so the toasts and dialogs
     * run on the thread whose looper mHandler was bound to when the fragment was built.
     */
    @Override
    public void onClockUninstallResultReceived(String packageName, int errorNum) {
        Log.d(TAG, "onClockUninstallResultReceived() bPackageName:" + packageName + "reason" + errorNum);

        if (errorNum == 1) {
            Message uninstallSucceedHandler = Message.obtain();
            uninstallSucceedHandler.what = GlobalConst.MSG_CLOCK_UNINSTALL_SUCCEEDED;
            uninstallSucceedHandler.obj = packageName;
            mHandler.sendMessage(uninstallSucceedHandler);
        } else if (errorNum == 3) {
            Message providerUninstalledHandler = Message.obtain();
            providerUninstalledHandler.what = GlobalConst.MSG_JUST_PROVIDER_UNINSTALLED;
            providerUninstalledHandler.obj = packageName;
            mHandler.sendMessage(providerUninstalledHandler);
        } else if (errorNum == 2) {
            Message uninstallFailHandler = Message.obtain();
            uninstallFailHandler.what = GlobalConst.MSG_CLOCK_UNINSTALL_FAILED;
            mHandler.sendMessage(uninstallFailHandler);
        }
    }

    /**
     * Moves the vacant spot forward one cell at a time up to target. Each step moves order entry i
     * to i-1, animates child i-1 in from child i's position, shows it, hides child i and sets the
     * vacant spot to i. For vacant 1 and target 3, entries 2 and 3 each move back one place and
     * the vacant spot ends at 3. A missing child stops the walk early, with mVacantPos left at the
     * last completed step.
     */
    protected void animateToLeft(int source, int target) {
        int i = mVacantPos;
        for (; ++i <= target; ) {
            Log.i(TAG, "animateToLeft() - sourcePosition : " + source + " / targetPosition : " + target + " / i : " + i);
            if (mClockGridView.getChildAt(i) == null) {
                Log.e(TAG, "animateToLeft() - mClockGridView.getChildAt(i) == null");
                return;
            }

            if (mClockGridView.getChildAt(i - 1) == null) {
                Log.e(TAG, "animateToLeft() - mClockGridView.getChildAt(i - 1) == null");
                return;
            }

            Log.d(TAG, "animateToLeft() - mClockGridView.getChildCount() : " + mClockGridView.getChildCount());
            float currentX = mClockGridView.getChildAt(i).getX();
            float currentY = mClockGridView.getChildAt(i).getY();

            float rightX = mClockGridView.getChildAt(i - 1).getX();
            float rightY = mClockGridView.getChildAt(i - 1).getY();

            ClocksOrderSetup orderSetup = mClocksOrderSetupList.get(i);
            mClocksOrderSetupList.remove(i);
            mClocksOrderSetupList.add(i - 1, orderSetup);
            mClockFragmentAdapter.setClocksOrderSetupList(mClocksOrderSetupList);
            mClockFragmentAdapter.notifyDataSetChanged();

            // The view at i-1 starts offset by the distance between the two cells, so it appears
            // to slide from the old spot into its new one over 200 ms.
            mSnakeAnim = new TranslateAnimation(-rightX + currentX, 0, -rightY + currentY, 0);
            mSnakeAnim.setDuration(200);
            mClockGridView.getChildAt(i - 1).startAnimation(mSnakeAnim);
            mClockGridView.getChildAt(i - 1).setVisibility(View.VISIBLE);
            mClockGridView.getChildAt(i).setVisibility(View.INVISIBLE);

            mVacantPos = i;
        }
    }

    /**
     * Mirror of animateToLeft: walks from mVacantPos-1 down to target, moving order entry i to i+1
     * and showing child i+1 while hiding child i. For vacant 4 and target 2, entries 3 and 2 each
     * move up one place.
     */
    protected void animateToRight(int source, int target) {
        for (int i = mVacantPos - 1; i >= target; i--) {
            Log.i(TAG, "animateToRight() - sourcePosition : " + source + " / targetPosition : " + target + " / i : " + i);
            if (mClockGridView.getChildAt(i) == null) {
                Log.e(TAG, "animateToRight() - mClockGridView.getChildAt(i) == null");
                return;
            }

            if (mClockGridView.getChildAt(i + 1) == null) {
                Log.e(TAG, "animateToRight() - mClockGridView.getChildAt(i + 1) == null");
                return;
            }

            Log.d(TAG, "animateToRight() - mClockGridView.getChildCount() : " + mClockGridView.getChildCount());
            float currentX = mClockGridView.getChildAt(i).getX();
            float currentY = mClockGridView.getChildAt(i).getY();

            float rightX = mClockGridView.getChildAt(i + 1).getX();
            float rightY = mClockGridView.getChildAt(i + 1).getY();

            ClocksOrderSetup orderSetup = mClocksOrderSetupList.get(i);
            mClocksOrderSetupList.remove(i);
            mClocksOrderSetupList.add(i + 1, orderSetup);
            mClockFragmentAdapter.setClocksOrderSetupList(mClocksOrderSetupList);
            mClockFragmentAdapter.notifyDataSetChanged();

            mSnakeAnim = new TranslateAnimation(-rightX + currentX, 0, -rightY + currentY, 0);
            mSnakeAnim.setDuration(200);
            mClockGridView.getChildAt(i + 1).startAnimation(mSnakeAnim);
            mClockGridView.getChildAt(i + 1).setVisibility(View.VISIBLE);
            mClockGridView.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        // Unlike animateToLeft, the vacant spot is set only once, after the loop, and only when no
        // child was missing.
        mVacantPos = target;
    }
}
