/*
 * Backs a grid of watch faces: each cell shows a clock's name and image, marks the clock currently
 * shown, and shows a remove button in delete mode. When an order list is present, a grid position
 * is mapped to the setup list through getClockSetupListPosition, which matches by package name;
 * both getView and the remove listener use it. Taps and long presses are both forwarded to
 * GridView.performItemClick, and the static ClockListFragment.isLongClickOnItem flag tells the
 * grid's listener which one happened. Removal goes through a confirm dialog, then host uninstall
 * calls, background cleanup and a progress dialog closed by dismissUninstallProgressDialog or by a
 * 45 second timer that only acts after setFragment.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.wallpaper.HMHomeBackgroundXML;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ClockFragmentAdapter extends BaseAdapter {

    private static final String         TAG = ClockFragmentAdapter.class.getSimpleName();
    private Context                     mContext = null;
    private ArrayList<ClocksSetup>      mClocksSetupList = null;
    private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = null;
    private CommonDialog                mUninstallDialog;
    private LayoutInflater              mLayoutInflater = null;
    private BaseFragment                mFragment = null;
    private boolean                     mIsGearFit2Pro = false;
    /**
     * Static, so every adapter instance shares one progress dialog; it is set to null whenever it
     * is dismissed, so the next show builds a new Dialog from the current context.
     */
    private static Dialog               mUninstallProgressDialog;
    private ClockListFragment           mClockListFragment = null;

    private HostManagerInterface mHostManagerInterface;

    /**
     * The lists are kept as passed, and the setters below replace them. The Pro flag is read only
     * here, and it decides whether newly inflated cells get a long-click listener.
     */
    public ClockFragmentAdapter(Context context, ArrayList<ClocksSetup> list, ArrayList<ClocksOrderSetup> orderList, ClockListFragment clockListFragment) {
        Log.i(TAG, "ClockFragmentAdapter() - Constructor");
        mContext = context;
        mClocksSetupList = list;
        mClocksOrderSetupList = orderList;
        mClockListFragment = clockListFragment;
        mIsGearFit2Pro = ClockUtils.isGearFit2Pro(context);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHostManagerInterface = HostManagerInterface.getInstance();
    }
    @Override
    public int getCount() {
        // A null setup list reports zero cells, so the grid draws nothing until a list is set.
        return (mClocksSetupList == null) ? 0 : mClocksSetupList.size();
    }

    @Override
    public ClocksSetup getItem(int position) {
        // Indexes the setup list directly, with no order-list mapping, so this position is a raw
        // setup-list index.
        Log.i(TAG, "getItem("+position+") : " + mClocksSetupList.get(position));
        return mClocksSetupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports ID 0, so callers cannot tell items apart by ID.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Log.d(TAG, "getView()- position: " + position);

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_clock_gridview, parent, false);
            holder = new ViewHolder();
            holder.mClockItemBG = convertView.findViewById(R.id.clock_grid_item_frame_layout);
            holder.mClockItemRippleMask = convertView.findViewById(R.id.clock_grid_item_imageview_ripple_mask);
            holder.mClockItemSelected = convertView.findViewById(R.id.clock_grid_item_imageview_overlay);
            holder.mClockItemImage = convertView.findViewById(R.id.clock_grid_item_imageview);
            holder.mClockRemoveButton = convertView.findViewById(R.id.clock_uninstall_button_area);
            holder.mClockItemName = convertView.findViewById(R.id.clock_grid_item_textview);

            convertView.setTag(holder);
            // Clears the long-click flag and then forwards the tap as a grid item click, so one
            // item-click handler serves both gestures. The cast requires each cell to be a direct
            // child of a GridView.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClockListFragment.isLongClickOnItem = false;
                    GridView gridView = (GridView) view.getParent();
                    gridView.performItemClick(view, gridView.getPositionForView(view), view.getId());
                }
            });

            // The long-click listener is attached only when the cell is inflated, and only if the
            // device is a Pro and an order list existed at that time; recycled cells keep whatever
            // listener they were created with.
            if (mIsGearFit2Pro && (mClocksOrderSetupList != null)) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view) {

                            ClockListFragment.isLongClickOnItem = true;
                            GridView gridView = (GridView) view.getParent();
                            gridView.performItemClick(view, gridView.getPositionForView(view), view.getId());

                            // Returning true consumes the long click, so no tap follows on release.
                            return true;
                        }
                });
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no data the cell is returned without being reset, so a recycled view keeps its
        // previous content.
        if ((mClocksSetupList == null) || (mClocksSetupList.isEmpty())) {
            return convertView;
        }
        // Resets the overlay, remove button and text color first, because a recycled cell may
        // still show another clock's selected or delete state.
        holder.mClockItemSelected.setVisibility(View.INVISIBLE);
        holder.mClockRemoveButton.setVisibility(View.INVISIBLE);
        holder.mClockItemName.setTextColor(ContextCompat.getColor(mContext,R.color.clock_grid_item_textview_color));

        final int clocksSetupListPosition;
        ClocksSetup clocksSetup = null;

        // Maps the grid position through the order list. Example: order [B, A] and setup [A, B]
        // give position 0 → package B → setup index 1. If no setup entry matches (-1), the code
        // falls back to the raw position.
        if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
            clocksSetupListPosition = getClockSetupListPosition(position);
        } else {
            clocksSetupListPosition = -1;
        }

        if (clocksSetupListPosition != -1) {
            clocksSetup = mClocksSetupList.get(clocksSetupListPosition);
        } else {
            clocksSetup = mClocksSetupList.get(position);
        }

        Log.d(TAG,"getView()- clocksSetup package name : " + clocksSetup.getPackageName());

        if (clocksSetup != null) {
            holder.mClockItemName.setText(clocksSetup.getClockName());
            // The image path is the device folder path joined directly to the clock's image file
            // name.
            holder.mClockItemImage.setImageURI(Uri.fromFile(new File(ClockUtils.getGMDeviceFolderFullPath(mContext) + clocksSetup.getClockImageName())));
            if (clocksSetup.getShownState()) {
                holder.mClockItemSelected.setVisibility(View.VISIBLE);
                holder.mClockItemName.setTextColor(ContextCompat.getColor(mContext, R.color.dialog_cursor_color));
                // Focus goes to the cell of the clock currently shown on the watch.
                convertView.requestFocus();
            }
            // Only clocks that are not preloaded get a remove button, and only while delete mode
            // is on.
            if (ClockUtils.isWatchfaceDeleteMode() && !clocksSetup.getPreloadedState()) {
                holder.mClockRemoveButton.setVisibility(View.VISIBLE);
            }
        }
        // The listener stores the raw grid position, not the mapped index, and maps it again when
        // clicked, against the order list in place at that moment.
        holder.mClockRemoveButton.setOnClickListener(new clockRemoveClickListener(position));
        // The drag listener comes from the fragment, so the adapter must be built with a non-null
        // ClockListFragment.
        holder.mClockItemBG.setOnDragListener(mClockListFragment.mOnGridItemDragListener);
        return convertView;
    }
    /**
     * Turns a grid position into a setup-list index when clicked, then opens the uninstall confirm
     * dialog for that entry.
     */
    private class clockRemoveClickListener implements View.OnClickListener {
        private int mPosition = 0;
        public clockRemoveClickListener(int pos) {
            mPosition = pos;
        }

        @Override
        public void onClick(View view) {
            int pos = mPosition;
            int clocksSetupListPosition;
            ClocksSetup clocksSetup = null;

            // Unlike getView, an unmatched position (-1) here ends the click with no dialog
            // instead of falling back to the raw position.
            if (mClocksOrderSetupList != null && !mClocksOrderSetupList.isEmpty()) {
                clocksSetupListPosition = getClockSetupListPosition(mPosition);
                if (clocksSetupListPosition == -1) {
                    Log.d(TAG,"onCreateUninstallDialog() - pos is invalid!!!");
                    return;
                } else {
                    pos = clocksSetupListPosition;
                }
            }

            clocksSetup = mClocksSetupList.get(pos);
            Log.d(TAG,"clockRemoveClickListener - clockSetup to uninstall.... " + clocksSetup);
            Log.d(TAG,"mIsGearFit2Pro: " + mIsGearFit2Pro);
            onCreateUninstallDialog(pos, clocksSetup.getClockName());
        }
    }

    /**
     * Looks up the package name at pos in the order list, then returns the index of the first
     * setup entry with that package. It returns -1 when the order list is null or empty, when no
     * entry matches, or when pos is out of range: the catch logs every order package and leaves
     * the name null, so no equals test succeeds.
     */
    public int getClockSetupListPosition(int pos) {
        int resultPos = -1;
        String selectedClockPackageName = null;

        if ((mClocksOrderSetupList != null) && (!mClocksOrderSetupList.isEmpty())) {
            try {
                selectedClockPackageName = mClocksOrderSetupList.get(pos).getPackageName();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                int count = mClocksOrderSetupList.size();
                for (int i = 0; i < count; i++) {
                    Log.e(TAG, "mClocksOrderSetupList.get("+i+").getPackageName() : " + mClocksOrderSetupList.get(i).getPackageName());
                }
            }

            if (mClocksSetupList != null) {
                for (ClocksSetup cs : mClocksSetupList) {
                    if (cs.getPackageName().equals(selectedClockPackageName)) {
                        resultPos = mClocksSetupList.indexOf(cs);
                        break;
                    }
                }
            }
        } else {
            Log.e(TAG, "getClockSetupListPosition() - mClocksOrderSetupList == null or mClocksOrderSetupList.isEmpty()!!!");
        }
        Log.i(TAG, "getClockSetupListPosition() - pos : " + resultPos);
        return resultPos;
    }
    /**
     * Only swaps the reference; the grid redraws only after notifyDataSetChanged is called on this
     * adapter.
     */
    public void setClocksSetupList(ArrayList<ClocksSetup> list) {
        Log.i(TAG, "setClocksSetupList()");
        mClocksSetupList = list;
    }

    /**
     * Only swaps the reference; cells already inflated keep their long-click setup, and remapping
     * applies from the next bind or remove click.
     */
    public void setClocksOrderSetupList(ArrayList<ClocksOrderSetup> orderList) {
        Log.i(TAG, "setClocksOrderSetupList()");

        mClocksOrderSetupList = orderList;
    }

    /**
     * position must already be a setup-list index, because it indexes mClocksSetupList directly.
     * Clocks of type "3rd" get the uninstall text and delete title, and all other types get the
     * remove text and title. If a confirm dialog is already showing, nothing changes after the
     * message is built.
     */
    protected void onCreateUninstallDialog(final int position, String name) {

        final String deviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "onCreateUninstallDialog deviceID : " + deviceID);
        final String app_name = name;
        Log.d(TAG, "uninstall onCreateDialog app_name : " + app_name + ", position = " + position );
        final String packageName = mClocksSetupList.get(position).getPackageName();
        final String message;
        Log.d(TAG,"before call, package name :" + packageName);
        if (mClocksSetupList.get(position).getClockType().equals("3rd")) {
            message = String.format(mContext.getResources().getString(R.string.clocks_noti_uninstall_clock), app_name);
        } else {
            message = String.format(mContext.getResources().getString(R.string.clocks_noti_remove_clock), app_name);
        }

        // If the dialog exists, return.
        if(mUninstallDialog != null && mUninstallDialog.isShowing()) {
            return;
        }

        // Create new instance for dialog
        mUninstallDialog = new CommonDialog(mContext,
                1,
                0,
                3);
        mUninstallDialog.createDialog();

        if (mClocksSetupList.get(position).getClockType().equals("3rd")) {
            mUninstallDialog.setTitle(mContext.getResources().getString(R.string.title_activity_clock_delete));
        } else {
            mUninstallDialog.setTitle(mContext.getResources().getString(R.string.clocks_noti_remove));
        }
        mUninstallDialog.setMessage(message);

        // Runs only when the host interface singleton exists; otherwise it shows the
        // connection-lost toast. In both cases the confirm dialog is dismissed at the end.
        mUninstallDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(HostManagerInterface.getInstance() != null) {
                    // Scans the whole list for the package and checks whether any matching entry
                    // is the shown clock. If so, it asks the host to move to the next watch face
                    // before the uninstall is requested.
                    boolean deletedClockWasSelected = false;
                    for (ClocksSetup cs : mClocksSetupList) {
                        if (cs != null && cs.getPackageName() != null) {
                            if (cs.getPackageName().equals(packageName)) {
                                if (cs.getShownState()) {
                                    deletedClockWasSelected = true;
                                }
                            }
                        }
                    }

                    if (deletedClockWasSelected) {
                        mHostManagerInterface.setNextWatchface(packageName, deviceID);
                    }

                    ClocksSetup clocksSetup = mClocksSetupList.get(position);
                    // Types "3rd" and "2nd" are removed as apps through uninstallApp. Every other
                    // type goes through uninstallWatchFace, which is passed its type string.
                    if (clocksSetup.getClockType().equals("3rd") ||
                        clocksSetup.getClockType().equals("2nd") ) {
                        mHostManagerInterface.uninstallApp(deviceID , packageName, 2);
                    } else {
                        mHostManagerInterface.uninstallWatchFace(deviceID, packageName, clocksSetup.getClockType());
                    }

                    try {
                        // The toast appears only in debuggable builds, and any exception from it
                        // is only printed, so the uninstall flow carries on.
                        if (Utilities.DEBUGGABLE()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.clocks_uninstalling), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // handleMessage is called directly instead of being sent, so the background
                    // entry is removed right away on this thread, before the progress dialog
                    // appears.
                    Message msg = new Message();
                    msg.obj = packageName;
                    mDeleteBackgroundHandler.handleMessage(msg);
                    // The progress dialog is shown only after the host call.
                    showUninstallProgressDialog();
                } else {
                    Log.d(TAG, "Connection failed.");
                    clockConnectionLostToastPopup();
                }
                mUninstallDialog.dismiss();
            }
        });

        mUninstallDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUninstallDialog.cancel();
            }
        });
    }

    /**
     * Shows the failure and connection-lost texts joined into one toast, only in debuggable
     * builds, swallowing any exception.
     */
    private void clockConnectionLostToastPopup() {
        try {
            if (Utilities.DEBUGGABLE()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.uninstall_falied) +
                        mContext.getResources().getString(R.string.connect_lost), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mContext must be an Activity, because of the cast. Nothing is shown while that Activity is
     * finishing.
     */
    private void showUninstallProgressDialog() {
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        try {
            // Reuses the shared dialog if one exists, but its content view is inflated again on
            // every call.
            if (mUninstallProgressDialog == null) {
                mUninstallProgressDialog = new Dialog(mContext, R.style.DataReceiveProgressDialog);
            }

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.progress_circle, null);
            mUninstallProgressDialog.setContentView(view);
            mUninstallProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            mUninstallProgressDialog.setCancelable(false);
            mUninstallProgressDialog.setCanceledOnTouchOutside(false);
            // Returning true for every key swallows all key presses, including back, so together
            // with the two cancel settings the user cannot close the dialog.
            mUninstallProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    return true;
                }
            });

            // Show and animation start only when the dialog is not already visible, so a repeated
            // call does not restart the spinner.
            if (mUninstallProgressDialog != null && !mUninstallProgressDialog.isShowing()) {
                mUninstallProgressDialog.show();

                startCircleProgressAnimation();
            }


            // Each call posts a new 45000 ms (45 × 1000) timeout on the calling thread's looper.
            // It does nothing if no fragment was set or the fragment is detached or being removed,
            // so without setFragment only dismissUninstallProgressDialog closes the dialog.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mFragment == null || !mFragment.isAdded() || mFragment.isRemoving()) {
                        return;
                    }
                    if (mUninstallProgressDialog != null) {
                        if (mUninstallProgressDialog.isShowing()) {
                            mUninstallProgressDialog.dismiss();
                            mUninstallProgressDialog = null;
                        }
                    }
                }
            }, 45 * 1000);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
    /**
     * Spins the loading image inside the progress dialog with the rotate animation. It does
     * nothing if the dialog lacks that image or the animation fails to load.
     */
    private void startCircleProgressAnimation() {
        Log.i(TAG, "startCircleProgressAnimation()");
        ImageView imageView = (ImageView) mUninstallProgressDialog.findViewById(R.id.loadingdatacheck);
        Animation animation = AnimationUtils.loadAnimation(mUninstallProgressDialog.getContext(), R.anim.rotate);
        if (imageView != null && animation != null) {
            animation.setFillAfter(true);
            animation.setRepeatMode(Animation.RESTART);
            imageView.startAnimation(animation);
            animation.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * The shared dialog is released only if it is showing; a dialog that exists but is hidden is
     * kept for reuse.
     */
    public void dismissUninstallProgressDialog() {
        Log.i(TAG, "dismissUninstallProgressDialog()");
        if (mUninstallProgressDialog != null) {
            if (mUninstallProgressDialog.isShowing()) {
                mUninstallProgressDialog.dismiss();
                mUninstallProgressDialog = null;
            }
        }
    }
    /**
     * Sets the fragment whose attached state the progress timeout checks before dismissing.
     */
    void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Clears the confirm dialog only when it is showing, so the next onCreateUninstallDialog
     * builds a fresh one.
     */
    public void dismissUninstallDialog() {
        Log.i(TAG, "dismissUninstallDialog()");
        if (mUninstallDialog != null) {
            if (mUninstallDialog.isShowing()) {
                mUninstallDialog.dismiss();
                mUninstallDialog = null;
            }
        }
    }

    /**
     * Invoked directly from the OK handler with the package name in msg.obj, which must be
     * non-null. It builds the path "<home background path>/Gallery/" for the current device and
     * removes that package's background entry from its XML.
     */
    private Handler mDeleteBackgroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mDeleteBackgroundHandler()");
            String viewDeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
            String packageName = msg.obj.toString();
            String filePath = mHostManagerInterface.getHomeBGImagePath(viewDeviceID) + File.separator + "Gallery" + File.separator;

            HMHomeBackgroundXML hmHomeBackgroundXML = new HMHomeBackgroundXML(filePath);
            hmHomeBackgroundXML.removeBackground(packageName);
        }
    };

    /**
     * Caches one cell's child views in the view's tag, so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        private FrameLayout mClockItemBG;
        private ImageView mClockItemRippleMask;
        private ImageView mClockItemImage;
        private ImageView mClockItemSelected;
        private ImageView mClockRemoveButton;
        private TextView  mClockItemName;

    }
}
