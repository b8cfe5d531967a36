/*
 * Fragment that shows the current device's watch apps in a RecyclerView so the user can reorder
 * them by dragging. On resume, loadMyAppsList fetches the app setup list from
 * HostManagerInterface, filters it, binds it to HMWatchAppLayoutAdapter and attaches an
 * ItemTouchHelper. It then registers one handler as three listeners, which onPause clears again.
 * The handler refreshes or reloads the list when the wearable reports a reorder, a data change or
 * a locale change. updateAppsorderlist saves an order list that follows the displayed order and
 * then sends a reorder message to the device.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.watchapps.RecyclerView.HMStartDragListenerInterface;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The adapter receives this fragment as its drag listener, so a drag started from a row reaches
 * onStartDrag and then the shared ItemTouchHelper.
 */
public class HMWatchAppsLayout extends BaseFragment implements HMStartDragListenerInterface{

    private static String TAG = HMWatchAppsLayout.class.getSimpleName();
    public HostManagerInterface mHostManagerInterface = null;
    private HMWatchAppLayoutAdapter mWatchAppsLayoutAdapter = null;
    private RecyclerView mWatchAppsListView = null;

    /**
     * The same handler instance is registered for my-apps, XML and locale callbacks, and it is
     * also removed from ConnectionManager in onDestroy.
     */
    private final MyHandler mMyAppsChangeHandler = new MyHandler(this);

    /**
     * Holds the filtered list the adapter shows; updateAppsorderlist reads its current order, so
     * it must be loaded first or that method returns early.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    /**
     * Assigned only when loadMyAppsList first binds the adapter to the list view, so drags rely on
     * that having run.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Refreshed on every loadMyAppsList call and reused by myAppsHandler and updateAppsorderlist.
     */
    private String mDeviceId = null;

    public HMWatchAppsLayout() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first leaves only the uninstall menu entries, whatever earlier inflaters added.
        menu.clear();
        menuInflater.inflate(R.menu.menu_appsettings_uninstall, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        return inflater.inflate(R.layout.activity_watchapp_layout, container, false);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        Log.i(TAG, "Call :: loadMyAppsList() :: onStart");
        setHasOptionsMenu(false);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");

        mActionBarHelper.removeAllActionBarButtons();
        // The reorder title is set only on phones; tablets keep whatever title the action bar
        // already has.
        if(!Utilities.isTablet())
            mActionBarHelper.setActionBarTitle(R.string.title_reorder);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // When no device is connected, the hosting activity is asked to finish.
        if (ConnectionManager.getInstance().getConnectionStatus()) {
            // Connected to device, do nothing
        } else {
            Log.d(TAG, "onResume()->finish()");
            getActivity().finish();
        }
        // Loading on every resume rebuilds the list and re-registers the listeners that onPause
        // removed.
        loadMyAppsList();
    }

    @Override
    public void onPause(){
        Log.i(TAG, "onPause()");
        // Clears the three listeners set at the end of loadMyAppsList so no callbacks arrive while
        // paused; mHostManagerInterface is assigned there, so onResume must have run first.
        mHostManagerInterface.setMyAppsSetupListener(null);
        mHostManagerInterface.setLocaleChagnedSetupListener(null);
        mHostManagerInterface.setMyAppsXMLSetupListener(null);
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
        ConnectionManager.getInstance().removeCMHandler(mMyAppsChangeHandler);

        // Releases adapter, view and list references so the fragment holds nothing after
        // destruction.
        if(mWatchAppsLayoutAdapter != null){
            mWatchAppsLayoutAdapter.destroyAdapter();
            mWatchAppsLayoutAdapter = null;
        }
        if(mWatchAppsListView != null) {
            mWatchAppsListView.setAdapter(null);
            mWatchAppsListView.setOnKeyListener(null);
            mWatchAppsListView = null;
        }
        if(mMyAppsSetupList != null){
            mMyAppsSetupList.clear();
            mMyAppsSetupList = null;
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Lighter refresh than loadMyAppsList: it refetches and filters the list and pushes it into an
     * existing adapter, but creates no adapter and registers no listeners. If the adapter is still
     * null, only the field changes.
     */
    private void myAppsHandler() {
        Log.i(TAG,  "myAppsHandler()");

        mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);
        if (mMyAppsSetupList == null) {
            Log.e(TAG, "myAppsHandler mMyAppsSetupList is null");
            return;
        }
        mMyAppsSetupList = getWidgetOnlySupportMyAppList(mMyAppsSetupList);
        if (mWatchAppsLayoutAdapter != null && mMyAppsSetupList != null) {
            mWatchAppsLayoutAdapter.setMyAppsList(mMyAppsSetupList);
            mWatchAppsLayoutAdapter.notifyDataSetChanged();
        }
    }

    private void checkUninstallState() {
        // The count is a static value kept by HMWatchAppsListAdapter; any non-preloaded app
        // enables action bar button 0, otherwise all buttons are removed.
        Log.i(TAG, "checkUninstallState() - HMWatchAppsListAdapter.getNotPreloadCount(): " + HMWatchAppsListAdapter.getNotPreloadCount());
        if (HMWatchAppsListAdapter.getNotPreloadCount() > 0) {
            mActionBarHelper.enableActionBarButton(0);
        } else {
            mActionBarHelper.removeAllActionBarButtons();
        }

    }

    // Entries of app type are always left out; the rest are kept when displayable.
    private ArrayList<MyAppsSetup> getWidgetOnlySupportMyAppList(ArrayList<MyAppsSetup> myAppList){
        Log.i(TAG, "getWidgetOnlySupportMyAppList()");

        ArrayList<MyAppsSetup> widgetOnlySupportAppList = new ArrayList<MyAppsSetup>();
        // Null entries are skipped and the input order is kept; for example [A app-type, B
        // displayable, null, C not displayable] gives [B].
        for(MyAppsSetup mySetup : myAppList) {
            if(mySetup == null) continue;

            if(mySetup.getAppType()){
                String packageName = mySetup.getPackageName();
                for(MyAppsSetup setup : myAppList){
                    if(setup == null || setup.getAppType() || setup.getPackageName() == null) continue;
                    if(setup.getPackageName().equals(packageName)) {
                        break;
                    }
                }
                continue;
            }
            if(!mySetup.isNotDisplayable()){
                widgetOnlySupportAppList.add(mySetup);
            }
        }

        return widgetOnlySupportAppList;
    }

    /**
     * Sets up the interface and device id, fetches and filters the list, creates or updates the
     * adapter, binds it to the view once, then refreshes uninstall state and registers listeners;
     * any null fetch stops it before listeners are set.
     */
    public void loadMyAppsList(){

        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID( getActivity());

        String DeviceName = HostManagerUtils.getBTName( mDeviceId );
        Log.i(TAG, "loadMyAppsList() DeviceName" +  DeviceName);
        if (mHostManagerInterface == null) {
            Log.e(TAG,"loadMyAppsList() mHostManagerInterface is Null");
            return;
        }

        mMyAppsSetupList = mHostManagerInterface.getMyAppsSetup(mDeviceId);


        if (mMyAppsSetupList == null) {
            Log.e(TAG, "loadMyAppsList mMyAppsSetupList is null");
            return;
        }

        Log.d(TAG, "*** mMyAppsSetupList ***");
        for (MyAppsSetup setup : mMyAppsSetupList) {
            Log.d(TAG, "getName : " + setup.getName());
            Log.d(TAG, "getClassName : " + setup.getClassName());
            Log.d(TAG, "getImageName : " + setup.getImageName());
            Log.d(TAG, "===========================================");
        }

        // The filter always returns a new list, so the null check below never sees null here.
        mMyAppsSetupList = getWidgetOnlySupportMyAppList(mMyAppsSetupList);
        // Looked up through the activity, so the fragment's view must already be inflated, which
        // holds by onResume.
        mWatchAppsListView = (RecyclerView) getActivity().findViewById(R.id.watchapp_listview);

        if (mMyAppsSetupList != null) {
            // The adapter is created once and later loads only swap its data.
            if (mWatchAppsLayoutAdapter == null) {
                mWatchAppsLayoutAdapter = new HMWatchAppLayoutAdapter(getActivity(), mMyAppsSetupList, this);
            } else {
                mWatchAppsLayoutAdapter.setMyAppsList(mMyAppsSetupList);
                mWatchAppsLayoutAdapter.notifyDataSetChanged();
            }
            Log.d(TAG, "loadMyAppsList() mMyAppsSetupList.size() = " + mMyAppsSetupList.size());
        } else {
            Log.d(TAG, "mMyAppsSetupList is null !!  sizeOfApps = 0");
        }

        if(mWatchAppsListView != null) {
            // Comparing adapters means the layout manager and touch helper are attached only when
            // this view gets the adapter for the first time.
            if(mWatchAppsListView.getAdapter() != mWatchAppsLayoutAdapter) {
                mWatchAppsListView.setAdapter(mWatchAppsLayoutAdapter);
                mWatchAppsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                HMRecyclerViewTouchHelperCallback callback = new HMRecyclerViewTouchHelperCallback(mWatchAppsLayoutAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mWatchAppsListView);
            }
        }

        checkUninstallState();
        // The handler is registered last, after the list is bound, so callbacks find a ready
        // adapter.
        mHostManagerInterface.setMyAppsSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setLocaleChagnedSetupListener(mMyAppsChangeHandler);
        mHostManagerInterface.setMyAppsXMLSetupListener(mMyAppsChangeHandler);
    }


    /**
     * For each displayed entry with both a package and class name, the first order entry matching
     * both is kept, in display order; unmatched entries are dropped. For example, displayed [X, Y]
     * against stored [Y, Z, X] saves [X, Y].
     */
    public void updateAppsorderlist() {
        Log.d(TAG, "updateAppsorderlist()");
        ArrayList<AppsOrderSetup> orderApList = new ArrayList<AppsOrderSetup>();
        ArrayList<AppsOrderSetup> mAppsOrderSetupList = mHostManagerInterface.getAppsOrderSetup(mDeviceId);

        if (mAppsOrderSetupList == null) {
            Log.d(TAG, "updateAppsorderlist mAppsOrderSetupList is null!");
            return;
        }

        if (mMyAppsSetupList == null) {
            Log.d(TAG, "updateAppsorderlist mMyAppsSetupList is null!");
            return;
        }

        for(int i=0; i< mMyAppsSetupList.size(); i++) {
            String packageName = mMyAppsSetupList.get(i).getPackageName();
            String className = mMyAppsSetupList.get(i).getClassName();
            if (packageName == null || className == null) continue;

            for(AppsOrderSetup appslist: mAppsOrderSetupList) {
                String packageNameActual = appslist.getPackageName();
                String classNameActual  = appslist.getClassName();

                Log.d(TAG, "updateAppsorderlist orderMyAppsSetupData() packageName : " + packageNameActual + ", className : " + classNameActual);
                if (packageName.equals(packageNameActual) && className.equals(classNameActual)) {
                    orderApList.add(appslist);
                    break;
                }
            }
        }

        // The rebuilt list replaces the stored order before the device is notified.
        mHostManagerInterface.setAppsOrderSetup(mDeviceId, orderApList);

        sendXMLToGear();
    }

    private void sendXMLToGear() {
        Log.d(TAG, "start sendXMLToGear()");
        // The device id is read again from the activity rather than from mDeviceId, and the
        // message carries an empty payload.
        mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()),GlobalConst.JSON_MESSAGE_SET_MYAPSS_REORDER_FROM_APPSIDE,"");
    }

    /**
     * Holds the fragment through a weak reference so a queued message does not keep it reachable.
     */
    private class MyHandler extends Handler {
        private final WeakReference<HMWatchAppsLayout> mActivity;

        public MyHandler(HMWatchAppsLayout activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMWatchAppsLayout activity = mActivity.get();


            // A reorder made on the wearable only refreshes the data through myAppsHandler.
            if (msg.what == GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE) {
                Log.i(TAG, "mMyAppsChangeHandler() JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
                activity.myAppsHandler();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_SET_MYAPSS_DATA_FROM_APPSIDE");
                // App data set from this side triggers a full reload, including rebinding and
                // listener registration.
                HMWatchAppsLayout.this.loadMyAppsList();
            } else if (msg.what == GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE) {
                Log.i(TAG, "mMyAppsChangeHandler() GlobalConst.JSON_MESSAGE_LOCALE_CHANGED_FROM_WEARABLE");
                // A locale change reloads the list so names follow the new language, then rechecks
                // the uninstall button.
                HMWatchAppsLayout.this.loadMyAppsList();
                HMWatchAppsLayout.this.checkUninstallState();
            }
        }
    }

}
