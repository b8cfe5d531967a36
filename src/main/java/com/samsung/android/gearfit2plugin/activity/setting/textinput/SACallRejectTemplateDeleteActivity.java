/*
 * Shows the wearable's call-reject text templates as a checkable, drag-to-reorder list and lets
 * the user delete the checked ones. onCreateView loads names and checked values from
 * HostManagerInterface into callRejectTemplateList, and the inner adapter renders that same list
 * object. The drag listeners, the selection action bar and deleteFromList all change that list and
 * then refresh the adapter. Deleting removes checked entries both locally and on the host, then
 * posts a back press after 100 ms. onBackPressed clears the host's entries and writes back the
 * current list, which is how a new order is saved.
 */
package com.samsung.android.gearfit2plugin.activity.setting.textinput;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobeta.android.dslv.DragSortListView;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.IBackPressListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SACallRejectTemplateDeleteActivity extends BaseFragment implements IBackPressListener {
    /**
     * Log tag shared by every log call in the fragment and its inner classes.
     */
    public static final String TAG = SACallRejectTemplateDeleteActivity.class.getSimpleName();
    /**
     * Resolved lazily in onCreateView from the current device when still null, then passed to
     * every host call.
     */
    private String mWearableDeviceID = null;
    private DragSortListView mListView = null;
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Working model of the screen; the adapter is built with this same reference, so changes here
     * appear after notifyDataSetChanged.
     */
    private ArrayList<CallRejectSetup> callRejectTemplateList;
    private ArrayList<String> tempCallRejectTemplateList;
    /**
     * Checked value per template, where index i matches index i of tempCallRejectTemplateList.
     */
    private ArrayList<Integer> callRejectStringEditValue;
    private FrameLayout mEmptyView;
    private ActionMode mCallRejectTemplateActionMode;
    private SACallRejectTemplateListAdapter mListAdapter;
    /**
     * Delete menu item, assigned in onCreateOptionsMenu; setVisibility tolerates it still being
     * null.
     */
    private MenuItem mMenuItem;
    private TextView mSelectedCountView;
    private View mSelectAllView;
    private CheckBox mSelectAllCheckBox;

    /**
     * Reacts only to message code 0, by printing to standard output.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                System.out.println("DONE");
            }
        }
    };

    /**
     * Looks up semSetGoToTopEnabled on ListView by reflection; if the method is absent or the list
     * is null, the exception is caught and printed, so the call changes nothing.
     */
    public void twSetGoToTopEnabled(boolean enable, ListView listView) {
        Log.i(TAG, "twSetGoToTopEnabled() = " + enable);
        try {
            Class cls = Class.forName("android.widget.ListView");
            Method declaredMethod = cls.getMethod("semSetGoToTopEnabled", Boolean.TYPE);
            declaredMethod.invoke(listView, Boolean.valueOf(enable));
            Log.i(TAG, "twSetGoToTopEnabled() = " + enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View root = inflater.inflate(R.layout.setup_callreject_list, container, false);
        mHostManagerInterface = HostManagerInterface.getInstance();
        mEmptyView = (FrameLayout) root.findViewById(R.id.empty_texttemplatescreen);
        if (mWearableDeviceID == null) {
            mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        // Every host call in this class passes the same category argument 2 together with the
        // device ID.
        tempCallRejectTemplateList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, 2);

        callRejectStringEditValue = new ArrayList<Integer>();
        for (int i = 0; i < tempCallRejectTemplateList.size(); i++) {
            // Asks the host for the checked value at each position, one call per fetched name.
            int checkedVal = mHostManagerInterface.getTextinputCheckedIndex(mWearableDeviceID, i, 2);       //returns checked value for each string
            Log.i(TAG, "checked value for " + tempCallRejectTemplateList.get(i) + " is: " + checkedVal);
            callRejectStringEditValue.add(checkedVal);                  // create list which has checked/unchecked value
        }

        callRejectTemplateList = new ArrayList<>();

        // Pairs each name with the checked value at the same position, e.g. names [A, B] with
        // values [1, 0] give CallRejectSetup(A, 1) and CallRejectSetup(B, 0).
        int Cnt = 0;
        for (String tempTemplate : tempCallRejectTemplateList) {
            callRejectTemplateList.add(new CallRejectSetup(tempTemplate, (callRejectStringEditValue.get(Cnt))));
            Cnt++;
        }
        // The adapter receives callRejectTemplateList itself, not a copy, so the adapter and the
        // fragment see the same entries.
        mListAdapter = new SACallRejectTemplateListAdapter(getActivity(), R.layout.setup_delete_callreject_list_item, callRejectTemplateList);
        mListView = (DragSortListView) root.findViewById(R.id.templates);

        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mListView);
        }

        if (mListView != null) {
            mListView.setDivider(null);
            mListView.setAdapter(mListAdapter);
            mListView.setItemsCanFocus(true);
            mListView.setDropListener(onDrop);
            mListView.setDragListener(onDrag);
        }
        // Keeps the delete item hidden until something is checked.
        setVisibility(false);
        // Shows either the list or the empty view, based on the count the host reports rather than
        // the local list size.
        updateEmptyScreen(mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 2));
        // The extra holds the long-pressed position from the previous screen, and that entry
        // starts checked. For example, "3" checks the fourth template; if parsing fails, the
        // position stays 0 and the first template is checked.
        if (getExtra() != null) {
            String extra = getExtra();
            int positionLongPressed = 0;
            try {
                positionLongPressed = Integer.parseInt(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, " positonLongPressed :" + positionLongPressed);
            callRejectTemplateList.get(positionLongPressed).setChecked(true);
            setVisibility(true);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records whether the list is visible before assistActivity is called; resize updates the
        // same flag later.
        ScreenResizeFix.flag = (mListView.getVisibility() == View.VISIBLE);
        ScreenResizeFix.assistActivity(getActivity());
        // Adds window flags so the screen can show over the lock screen; onStop clears them again.
        unlockScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        // Rebuilds the custom selection action bar on every start.
        startActionMode();
    }

    @Override
    public boolean onBackPressed() {

        Log.i(TAG, "onBackPressed()");
        int size;
        size = callRejectTemplateList.size();
        for (CallRejectSetup datapref1 : callRejectTemplateList) {
            Log.i(TAG, " onStop list items are: " + datapref1.getName());
        }

        String numo = String.valueOf(size);
        Log.i(TAG, "number of items left in the list: " + numo);
        while (size > 0) {
            size--;
            mHostManagerInterface.getTextinputDelete(mWearableDeviceID, 0, 2);
        }
        size = callRejectTemplateList.size();
        ArrayList<String> deletedList = new ArrayList<>();
        ArrayList<Integer> callRejectstring_check = new ArrayList<Integer>();

        for (CallRejectSetup datapref : callRejectTemplateList) {
            deletedList.add(datapref.getName());
            callRejectstring_check.add(datapref.getCheckedValue());
        }
        Log.i(TAG, "going to insert items: " + deletedList.toString());
        mHostManagerInterface.setTextInputStringFromList(mWearableDeviceID, deletedList, callRejectstring_check, 2);
        return true;
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // Undoes the three flags that unlockScreen added.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Remembers the entry at the first drag position once per gesture. firstDrag stops later drag
     * callbacks from replacing it, and drop resets the counter to 0. tempString is only logged.
     */
    private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {

        @Override
        public void drag(int from, int to) {
            Log.i(TAG, " drag from " + from + " to " + to);
            if (firstDrag == 0) {
                tempString = callRejectTemplateList.get(from);
                firstDrag++;
                Log.i(TAG, "first drag element is: " + tempString);
            }
        }
    };

    int firstDrag = 0;
    CallRejectSetup tempString = null;

    /**
     * Handles the end of a drag: logs feature code S019, moves the entry and refreshes the rows.
     * For example, with [A, B, C], drop(0, 2) removes A to give [B, C] and then inserts it at 2 to
     * give [B, C, A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            Log.i(TAG, "drop from " + from + " to " + to);
            String featureNo = "S019";
            LoggerUtil.insertLog(getActivity().getApplicationContext(), featureNo, "Call reject template reorder");
            firstDrag = 0;
            // The dragged item moves to where it was dropped; onBackPressed stores this order.
            callRejectTemplateList.add(to, callRejectTemplateList.remove(from));
            mListAdapter.notifyDataSetChanged();
            // After 100 ms, puts the normal checkbox drawable back on every visible row, undoing
            // the static round drawable that was set when the drag handle was pressed. Only rows
            // currently attached to the ListView are changed.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Run method is getting called");
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        CheckBox chkBox = (CheckBox) mListView.getChildAt(i).findViewById(R.id.cb);
                        chkBox.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.manager_checkbox_selector));
                    }
                }
            }, 100);

        }
    };

    /**
     * Binds CallRejectSetup entries to rows that have a name, a checkbox and a drag handle, using
     * a view holder kept in each row's tag.
     */
    public class SACallRejectTemplateListAdapter extends ArrayAdapter<CallRejectSetup> {

        private LayoutInflater inflater;
        private Context mContext;
        private ArrayList<CallRejectSetup> mCallRejectTemplateList;
        /**
         * Positions added by selectView and emptied by clearSelection; getView does not read this
         * list.
         */
        private ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();

        public SACallRejectTemplateListAdapter(Context context, int resourceId,
                                      ArrayList<CallRejectSetup> list) {
            super(context, resourceId, list);
            mContext = context;
            mCallRejectTemplateList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setup_delete_callreject_list_item, null);
                holder = new ViewHolder();
                holder.mTextView = (TextView) convertView.findViewById(R.id.List_Item);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
                holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.template_list_layout);
                holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.listitem_layout);
                holder.dragView = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.dragView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // On touch-down on any handle, every visible checkbox switches to the
                        // static round drawable during the drag. Returning false leaves the event
                        // unconsumed, so the list can still start the drag.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.i(TAG, " ACTION DOWN");
                            for (int i = 0; i < mListView.getChildCount(); i++) {
                                CheckBox chkBox = (CheckBox) mListView.getChildAt(i).findViewById(R.id.cb);
                                chkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.manager_checkbox_selector_round_static));
                            }
                        }
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = mCallRejectTemplateList.get(position).getName();
            holder.mTextView.setText(name);
            // Sets the checkbox from the model each time, because a recycled row may still show
            // another entry's state.
            if (mCallRejectTemplateList.get(position).isChecked()) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
            // The click listener is replaced on every bind so that it captures the row's current
            // position.
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the list has shrunk since this row was bound, the toggle is skipped, but
                    // the menu and the checkbox are still updated.
                    if (mCallRejectTemplateList.size() > position) {
                        mCallRejectTemplateList.get(position).toggleChecked();
                    }
                    updateSelectionMenu();
                    if (holder != null) {
                        // Flips the visible checkbox directly instead of rebinding the row.
                        holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
                    }
                }
            });
            return convertView;
        }

        @Override
        public void remove(CallRejectSetup object) {
            // Changes the shared list and refreshes the rows; the fragment sees the change too.
            mCallRejectTemplateList.remove(object);
            notifyDataSetChanged();
        }

        public void add(int position, CallRejectSetup object) {
            mCallRejectTemplateList.add(position, object);
            notifyDataSetChanged();
        }

        /**
         * The one-argument add is ArrayAdapter's own, which appends to the same backing list. So
         * the new object goes to the end, not to index: replace(0, X) on [A, B, C] gives [B, C,
         * X].
         */
        public void replace(int index, CallRejectSetup obj) {
            mCallRejectTemplateList.remove(index);
            add(obj);
        }

        public int getCount() {
            return mCallRejectTemplateList.size();
        }

        public CallRejectSetup getItem(int position) {
            return mCallRejectTemplateList.get(position);
        }


        private class ViewHolder {
            private TextView mTextView;
            private CheckBox mCheckBox;
            private RelativeLayout mLayout, mItemLayout;
            private ImageView dragView;
        }

        public void selectView(int position, boolean value) {
            if (value) {
                mSelectedItems.add(position);
            } else {
                // Boxing the position makes remove look for a matching value instead of treating
                // the int as an index.
                mSelectedItems.remove(new Integer(position));
            }
            notifyDataSetChanged();
        }

        public void clearSelection() {
            // Swaps in a new empty list instead of clearing the old one, then refreshes the rows.
            mSelectedItems = new ArrayList<Integer>();
            notifyDataSetChanged();
        }

    }

    /* Method of getting the count of number of selected items*/
    int getCountChecked() {
        int count = 0;
        for (int i = 0; i < callRejectTemplateList.size(); i++) {
            CallRejectSetup setup = callRejectTemplateList.get(i);
            if (setup.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every entry checked and redraws the rows; callers update the selection bar afterwards.
     */
    public void selectAll() {
        for (int i = 0; i < callRejectTemplateList.size(); i++) {
            callRejectTemplateList.get(i).setChecked(true);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every entry's check and redraws the rows; callers update the selection bar
     * afterwards.
     */
    public void deselectAll() {
        for (int i = 0; i < callRejectTemplateList.size(); i++) {
            callRejectTemplateList.get(i).setChecked(false);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the delete menu item; nothing happens if the menu has not been created yet.
     */
    private void setVisibility(boolean visibility) {
        if (mMenuItem != null) {
            mMenuItem.setVisible(visibility);
        }
    }

    /*Method to update the Menu seeing whether item is selected or not*/
    public void updateSelectionMenu() {
        // Does nothing until startActionMode has created the bar views. For example, 2 of 4
        // checked shows the "selected" text with 2, shows delete and leaves select-all unchecked;
        // 4 of 4 checks select-all; an empty list disables all three bar controls.
        int maxnumbercalreject = callRejectTemplateList.size();
        int counList = getCountChecked();

        if (mSelectedCountView != null) {
            if (counList == 0) {
                setVisibility(false);
                mSelectedCountView.setText(R.string.settings_select_messages);
            } else {
                setVisibility(true);
                mSelectedCountView.setText(getString(R.string.list_selected, counList));
            }
            if (maxnumbercalreject > 0) {
                mSelectAllView.setEnabled(true);
                mSelectAllCheckBox.setEnabled(true);
                mSelectedCountView.setEnabled(true);
                updateSelectAllState(maxnumbercalreject != 0 && counList == maxnumbercalreject);
            } else {
                mSelectAllView.setEnabled(false);
                mSelectAllCheckBox.setEnabled(false);
                mSelectedCountView.setEnabled(false);
            }
        }
    }
    private void updateSelectAllState(boolean allChecked) {
        mSelectAllCheckBox.setChecked(allChecked);
    }

    public void startActionMode() {
        // Replaces the action bar's home and title with a custom view holding the select-all
        // checkbox and the count text.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.actionbar_checkbox_view, null);
        mSelectAllCheckBox = (CheckBox) v.findViewById(R.id.select_all_checkbox);

        mSelectedCountView = (TextView) v.findViewById(R.id.select_all_textview);

        mSelectedCountView.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
        mSelectAllView = v.findViewById(R.id.custom_layout);
        // Selects everything if at least one entry is unchecked, and otherwise clears everything.
        // For example, 1 of 3 checked selects all, and 3 of 3 clears all.
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callRejectTemplateList.size() > getCountChecked()) {
                    selectAll();
                } else {
                    deselectAll();
                }
                updateSelectionMenu();
            }
        });
        ab.setCustomView(v);
        // Runs only after the bar fields are assigned, so updateSelectionMenu does not return
        // early.
        updateSelectionMenu();
        ab.setDisplayShowCustomEnabled(true);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("Select Messages");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_appsettings_delete, menu);
        mMenuItem = menu.getItem(0);
        mMenuItem.setActionView(R.layout.action_bar_edit_text);
        RelativeLayout badgeview2 = (RelativeLayout) mMenuItem.getActionView();
        Log.i(TAG, "badgeview: " + badgeview2);
        TextView tv2 = (TextView) badgeview2.findViewById(R.id.List_Item_tx);
        Log.i(TAG, "TextView: " + tv2);
        tv2.setText(R.string.delete);
        tv2.setClickable(true);
        tv2.setFocusable(true);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMenuItem);
            }
        });
        if (getExtra() != null) {
            mMenuItem.setVisible(true);
        } else {
            mMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_callreject_mesg) {
            Log.i(TAG, "uninstall_app selected");
            String featureNo = "S024";
            LoggerUtil.insertLog(getActivity().getApplicationContext(), featureNo, "Call reject template deleted");
            mListView.setEnabled(false);
            deleteFromList();
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            }, 100);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the window pan for the soft keyboard and enables this fragment's options menu.
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    /**
     * The first pass only records the checked indices, so the list is not changed while it is
     * being iterated.
     */
    private void deleteFromList() {
        boolean[] toBeDeleted = new boolean[callRejectTemplateList.size()];
        int Cnt = -1;
        for (CallRejectSetup Obj : callRejectTemplateList) {
            Cnt++;
            if (Obj.isChecked()) {
                toBeDeleted[Cnt] = true;
            }
        }

        // Removed entries shift the later ones down, so the index is corrected by the count already removed
        int Count = 0, TotalRecord = toBeDeleted.length, SelectedItem = -1;
        // For example, flags [F, T, F, T]: at index 1 it removes 1 - 0 = 1 and Count becomes 1; at
        // index 3 it removes 3 - 1 = 2. The host delete receives the same corrected index, so both
        // sides stay in step.
        for (Cnt = 0; Cnt < TotalRecord; Cnt++) {
            SelectedItem++;
            if (toBeDeleted[Cnt]) {
                callRejectTemplateList.remove(SelectedItem - Count);
                mHostManagerInterface.getTextinputDelete(mWearableDeviceID, SelectedItem - Count, 2);
                Count++;
            }
        }
    }

    // The empty view becomes visible and the list view becomes gone when there are no templates.
    // The empty view becomes gone and the list view becomes visible when there is a template.
    private void updateEmptyScreen(int numOfEmail) {
        // Does nothing when the layout has no list view; the empty view is not touched in that
        // case.
        if (mListView == null) {
            return;
        }
        if (numOfEmail == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setFocusableInTouchMode(false);
        }
        // Recalculates the content height after the visibility change.
        resize();
    }

    /**
     * Treats the soft keyboard as shown when the hidden part of the window is more than a quarter
     * of the root height. For example, a root of 2000 and a visible frame of 1200 give a
     * difference of 800, which is more than 500. With the list visible and density 3, a 50dp
     * margin of 150 px is taken off, giving a height of 1050. When the keyboard is hidden, the
     * height is set back to the current layout height.
     */
    private void resize() {
        ScreenResizeFix.flag = (mListView.getVisibility() == View.VISIBLE);
        boolean b = (mListView.getVisibility() == View.VISIBLE);
        float density = getActivity().getResources().getDisplayMetrics().density;
        FrameLayout main = (FrameLayout) getActivity().findViewById(android.R.id.content);
        View mChildOfContent = main.getChildAt(0);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        int usableHeightPrevious = frameParams.height;
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        int rootViewHeight = mChildOfContent.getRootView().getHeight();
        int heightDifference = rootViewHeight - usableHeightNow;
        if (heightDifference > (rootViewHeight / 4)) {
            Log.i(TAG, "keyboard is visible");
            if (b) {
                int px = (int) ((50.0f * density) + 0.5f);
                frameParams.height = rootViewHeight - heightDifference - px;
            } else {
                frameParams.height = rootViewHeight - heightDifference;
            }
        } else {
            Log.i(TAG, "keyboard is hidden");
            frameParams.height = usableHeightPrevious;
        }
        mChildOfContent.requestLayout();
    }

    private void initResource() { }



    /**
     * Writes the name now at position j into host slot i.
     */
    private void updateCallRejctMsgOrderlist(int i, int j) {

        Log.i(TAG, "updateCallRejctMsgOrderlist from: " + i + " to: " + j + " string at to: " + callRejectTemplateList.get(j).getName());
        mHostManagerInterface.getTextinputUpdate(mWearableDeviceID, i, callRejectTemplateList.get(j).getName(), 2);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        if (callRejectTemplateList != null) {
            callRejectTemplateList.clear();
            callRejectTemplateList = null;
        }
        if (mCallRejectTemplateActionMode != null) {
            mCallRejectTemplateActionMode.finish();
            mCallRejectTemplateActionMode = null;
        }
        if (mListAdapter != null) {
            mListAdapter.clearSelection();
            mListAdapter = null;
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
            mListView.setMultiChoiceModeListener(null);
            mListView = null;
        }
        super.onDestroy();
    }

    /**
     * Lets the window turn the screen on, dismiss the keyguard and show over the lock screen;
     * onStop removes these flags.
     */
    private void unlockScreen() {
        Log.i(TAG, "unlockScreen()");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
