/*
 * Shows the stored general message templates of the current wearable device as a checkable,
 * drag-sortable list, and lets the user delete the checked ones or reorder them. onCreateView
 * loads each template name and its checked value from HostManagerInterface into textTemplateList.
 * That same list object backs the adapter, so clicks, drags and deletions change the model and the
 * rows together. onResume then builds a custom action bar with a select-all checkbox and a count
 * label. The delete menu item removes the checked entries and then triggers the activity's back
 * handling after 100 ms. onBackPressed writes the whole list back to the device, but only if an
 * item was deleted or dragged.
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

import java.util.ArrayList;

/**
 * Fragment screen for deleting and reordering text templates. It also acts as the back-press
 * listener that saves the edited list back to the device.
 */
public class SATextTemplateDeleteActivity extends BaseFragment implements IBackPressListener {

    public static final String TAG = "SATextTemplateDeleteActivity";

    private SATextTemplateListAdapter mListAdapter;
    private String mWearableDeviceID = null;
    private DragSortListView mListView = null;
    private MenuItem mMenuItem;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectedCountView;
    private ActionMode mTextTemplateActionMode;
    private View mSelectAllView;
    private FrameLayout mEmptyView;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Model behind the list: one CallRejectSetup per template, in display order. The adapter holds
     * this same instance, so changes here show up after notifyDataSetChanged.
     */
    private ArrayList<CallRejectSetup> textTemplateList;

    /**
     * Main-thread handler that only logs when it receives a message whose what is 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                System.out.println("DONE");
            }
        }
    };

    // Enables the "go to top" button on Samsung list views through reflection
    public void twSetGoToTopEnabled(boolean isEnabled, ListView listView) {
        // Calls semSetGoToTopEnabled(boolean) on the given list through reflection. If the method
        // is not present, the exception is printed and ignored, so the screen still works.
        Log.i(TAG, "twSetGoToTopEnabled() = " + isEnabled);
        try {
            Class.forName("android.widget.ListView").getMethod(
                    "semSetGoToTopEnabled",
                    Boolean.TYPE).invoke(listView, isEnabled);
            Log.i(TAG, "twSetGoToTopEnabled() = " + isEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initResource() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        // Inflates the list layout, loads the template names for device type 1, and pairs each
        // name with its checked value by position.
        View view = inflater.inflate(R.layout.setup_callreject_list,container,false);

        mHostManagerInterface = HostManagerInterface.getInstance();
        mEmptyView = (FrameLayout) view.findViewById(R.id.empty_texttemplatescreen);
        // Keeps a device ID that was already set and asks HostManagerUtils only when it is null.
        if(mWearableDeviceID == null) {
            mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        tempTextTemplateList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, 1);
        Log.i(TAG, "mWearableDeviceID  " + mWearableDeviceID + " tempTextTemplateList: " + (tempTextTemplateList == null));
        // Without a device ID or a name list the activity is asked to finish. The method still
        // goes on and builds an empty adapter, because the loops below are skipped when the names
        // are null.
        if((mWearableDeviceID == null) || (tempTextTemplateList == null)) {
            Log.i(TAG, "Finish activity when can not get Device ID");
            getActivity().finish();
        }
        textTemplateStringEditValue = new ArrayList<Integer>();
        textTemplateList = new ArrayList<CallRejectSetup>();
        if (tempTextTemplateList != null) {
            for(int j = 0; j < tempTextTemplateList.size(); j++) {
                // Reads the checked value of template j. The second loop relies on index k lining
                // up with this list, so both lists must keep the same order.
                int n = mHostManagerInterface.getTextinputCheckedIndex(mWearableDeviceID, j, 1);
                Log.i(TAG, "checked value for " + tempTextTemplateList.get(j) + " is: " + n);
                textTemplateStringEditValue.add(n);
            }
            int k = 0;
            for (String mTextInput : tempTextTemplateList) {
                textTemplateList.add(new CallRejectSetup(mTextInput, textTemplateStringEditValue.get(k)));
                k++;
            }
        }
        mListAdapter = new SATextTemplateListAdapter(getActivity(), R.layout.setup_delete_callreject_list_item,textTemplateList);
        mListView = (DragSortListView)view.findViewById(R.id.templates);
        // The go-to-top option is only requested on Samsung devices.
        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mListView);
        }

        if(mListView != null) {
            mListView.setDivider(null);
            mListView.setAdapter(mListAdapter);
            mListView.setItemsCanFocus(true);
            mListView.setDropListener(onDrop);
            mListView.setDragListener(onDrag);
        }
        // mMenuItem is normally still null here, so this call has no effect until the options menu
        // exists. onCreateOptionsMenu then sets the item's visibility from the extra.
        setVisibility(false);
        // Picks between the empty view and the list using the count the host reports, not the size
        // of the list built above.
        updateEmptyScreen(mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1));
        // An extra holds the position of the row that was long-pressed to open this screen. That
        // row starts checked. For example, "2" with five templates checks the third one. A value
        // that does not parse stays 0 and checks the first row.
        if(getExtra() != null) {
            String posLongPressed = getExtra();
            int positonLongPressed = 0;
            try {
                positonLongPressed = Integer.parseInt(posLongPressed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "posLongPressed:" + posLongPressed + " positonLongPressed :" + positonLongPressed);
            if (positonLongPressed < textTemplateList.size()) {
                textTemplateList.get(positonLongPressed).setChecked(true);
            }
            setVisibility(true);
        }
        return view;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the shared ScreenResizeFix flag from the list's visibility before it hooks into the
        // activity. The screen-on and keyguard flags are added here and cleared again in onStop.
        ScreenResizeFix.flag = mListView.getVisibility()==View.VISIBLE;
        ScreenResizeFix.assistActivity(getActivity());
        unlockScreen();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed() start");
        if( (!isItemChecked) && (!isItemDragged)) {
            Log.i(TAG, "Nothing is changed");
        } else {
            for (CallRejectSetup callRejectSetup : textTemplateList) {
                Log.i(TAG, " onStop list items are: " + callRejectSetup.getName());
            }
            int pos = -1;
            // First calls getTextinputDelete with position -1. Then it sends the full remaining
            // list, names and checked values in the same order, through
            // setTextInputStringFromList.
            mHostManagerInterface.getTextinputDelete(mWearableDeviceID, pos, 1);
            ArrayList<String> textList = new ArrayList<String>();
            ArrayList<Integer> checkedValueList = new ArrayList<Integer>();
            for (CallRejectSetup callRejectSetup : textTemplateList) {
                textList.add(callRejectSetup.getName());
                checkedValueList.add(callRejectSetup.getCheckedValue());
            }
            Log.i(TAG, "textList size(): " + textList.size() + " checkedValueList size(): " + checkedValueList.size());
            mHostManagerInterface.setTextInputStringFromList(mWearableDeviceID, textList, checkedValueList, 1);
        }
        Log.i(TAG, "onBackPressed() end");
        return true;
    }
    
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // Removes the window flags that unlockScreen added, so they no longer apply once the
        // screen is stopped.
        getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Counts checked templates with a linear scan of the model. It is used for the count label and
     * for the select-all toggle.
     */
    int getCountChecked() {
        int count = 0;
        for (int i = 0; i < textTemplateList.size(); i++) {
            if (textTemplateList.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    // Selects all templates in the list
    public void selectAll() {
        for (int i = 0; i < textTemplateList.size(); i++) {
            textTemplateList.get(i).setChecked(true);
        }

        mListAdapter.notifyDataSetChanged();
    }

    // Deselects all templates in the list
    public void deselectAll() {
        for (int i = 0; i < textTemplateList.size(); i++) {
            textTemplateList.get(i).setChecked(false);
        }

        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the delete menu item. It does nothing before onCreateOptionsMenu has set
     * mMenuItem.
     */
    private void setVisibility(boolean visible) {
        if(mMenuItem!=null) {
            mMenuItem.setVisible(visible);
        }
    }

    /**
     * Updates the selected count text, the delete menu item and the "select all" state.
     */
    public void updateSelectionMenu() {

        // Works only after startActionMode has created the action bar views. Before that,
        // mSelectedCountView is null and nothing happens.
        int count = textTemplateList.size();
        int countChecked = getCountChecked();
        if(mSelectedCountView != null) {
            // With no item checked, the delete item is hidden and the prompt text is shown.
            // Otherwise the label shows the number checked, for example "2 selected".
            if (countChecked == 0) {
                setVisibility(false);
                mSelectedCountView.setText(R.string.settings_select_messages);
            } else {
                setVisibility(true);
                mSelectedCountView.setText(getString(R.string.list_selected, countChecked));
            }

            if (count > 0) {
                mSelectAllView.setEnabled(true);
                mSelectAllCheckBox.setEnabled(true);
                mSelectedCountView.setEnabled(true);
                // The select-all box is checked only when every template is checked. For example,
                // 3 of 3 checks it and 2 of 3 clears it.
                updateSelectAllState(count != 0 && countChecked == count);
            } else {
                mSelectAllView.setEnabled(false);
                mSelectAllCheckBox.setEnabled(false);
                mSelectedCountView.setEnabled(false);
            }
        }
    }

    /**
     * Updates the state (checked vs unchecked) of the "select all" icon.
     */
    private void updateSelectAllState(boolean isAllSelected) {
        mSelectAllCheckBox.setChecked(isAllSelected);
    }

    /**
     * Builds no ActionMode. It hides the home icon and title and puts a custom select-all view
     * into the support action bar. Because onResume calls it, the view is rebuilt each time the
     * screen resumes.
     */
    public void startActionMode() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        //To hide app icon on the left and back arrow button if present
        actionBar.setDisplayShowHomeEnabled(false);
        //To hide the title text on the action bar
        actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflater= LayoutInflater.from(getActivity());
        View customNav = inflater.inflate(R.layout.actionbar_checkbox_view, null);
        mSelectAllCheckBox = (CheckBox) customNav.findViewById(R.id.select_all_checkbox);
        mSelectedCountView = (TextView) customNav.findViewById(R.id.select_all_textview);
        mSelectedCountView.setTypeface(Typeface.create("sec-roboto-condensed",Typeface.BOLD));
        mSelectAllView = customNav.findViewById(R.id.custom_layout);
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle rule: if any template is unchecked, all are checked; if all are checked,
                // all are cleared. For example, 3 templates with 2 checked become 3 checked.
                if(textTemplateList.size() > (getCountChecked())) {
                    selectAll();
                } else {
                    deselectAll();
                }
                updateSelectionMenu();
            }
        });
        actionBar.setCustomView(customNav);
        updateSelectionMenu();
        actionBar.setDisplayShowCustomEnabled(true);

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void customizeActionBar() {
        // Clears the helper's default buttons and sets a fixed title for this selection screen.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("Select Messages");


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);
        // Clears inherited items and inflates the delete menu. Its first item gets a custom text
        // view as its action view.
        menu.clear();
        menuInflater.inflate(R.menu.menu_appsettings_delete, menu);

        mMenuItem = menu.getItem(0);
        mMenuItem.setActionView(R.layout.action_bar_edit_text);

        RelativeLayout badgeLayout = (RelativeLayout) mMenuItem.getActionView();
        Log.i(TAG, "badgeview: " + badgeLayout);
        TextView tv = (TextView) badgeLayout.findViewById(R.id.List_Item_tx);
        Log.i(TAG, "TextView: " + tv);
        tv.setText(R.string.delete);
        tv.setClickable(true);
        tv.setFocusable(true);

        // The custom action view would otherwise catch taps without reaching the menu item. This
        // routes them into onOptionsItemSelected by hand.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onOptionsItemSelected(mMenuItem);
            }
        });

        // Delete starts visible only when the screen opened with a long-pressed row already
        // checked. Later changes come through updateSelectionMenu.
        if(getExtra() != null) {
            mMenuItem.setVisible(true);
        } else {
            mMenuItem.setVisible(false);
        }
       
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.delete_callreject_mesg ) {
            Log.i(TAG, "uninstall_app selected");
            // Logs usage with the count the host reports before the deletion. The list is disabled
            // so no more taps change the model while it is being cut down.
            LoggerUtil.insertLog(getActivity().getApplicationContext(), "G028", "General message deleted", "" + mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1));
            mListView.setEnabled(false);
            deleteFromList();

            // Triggers the activity's back handling 100 ms after deleting, which leaves this
            // screen. The removals in deleteFromList also set isItemChecked, which onBackPressed
            // checks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            }, 100);
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the soft keyboard from resizing the window. setHasOptionsMenu is needed
        // to receive onCreateOptionsMenu.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setHasOptionsMenu(true);
    }

    /**
     * Change flags read by onBackPressed. They are only ever set to true: isItemChecked by
     * deleteFromList and isItemDragged by the drag listener.
     */
    private boolean isItemChecked = false;
    private boolean isItemDragged = false;
    private ArrayList<String> tempTextTemplateList;
    private ArrayList<Integer> textTemplateStringEditValue;

    
    @Override
    public void onResume(){
        Log.i(TAG, "onResume()");
        super.onResume();

        startActionMode();

        // This check runs after startActionMode has already built the action bar.
        if (mWearableDeviceID == null) {
            Log.i(TAG, "Finish activity when can not get Device ID");
            getActivity().finish();
        }

    }

    /**
     * firstDrag is 0 when no drag is running. It makes tempString hold the element from the first
     * drag callback only, until drop resets it.
     */
    int firstDrag = 0;
    CallRejectSetup tempString = null;
    private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {

        @Override
        public void drag(int from, int to) {
            Log.i(TAG, " drag from " + from + " to " + to);
            // Any drag movement counts as a change, even if the item is dropped back where it
            // started.
            isItemDragged = true;
            //Check if it is a first drag or not

            if (firstDrag == 0) {
                tempString = textTemplateList.get(from);
                firstDrag++;
                Log.i(TAG, "first drag element is: " + tempString);
            }
        }
    };

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Log.i(TAG, "drop from " + from + " to " + to);
            LoggerUtil.insertLog(getActivity().getApplicationContext(), "S020", "General message template reorder");
            // Resets the first-drag marker so the next drag records its own starting element.
            firstDrag = 0;
            // The dragged item moves to where it was dropped; onBackPressed stores this order.
            textTemplateList.add(to, textTemplateList.remove(from));
            mListAdapter.notifyDataSetChanged();
            // After 100 ms, puts the normal checkbox drawable back on the visible rows. This
            // undoes the round static image that the drag handle set on ACTION_DOWN. The delay
            // gives the list time to redraw the moved rows first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Run method is getting called");
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        CheckBox cb = ((CheckBox) mListView.getChildAt(i).findViewById(R.id.cb));
                        cb.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.manager_checkbox_selector));
                    }
                }
            }, 100);
        }
    };

    //Remove selected values from Textinput list
    private void deleteFromList() {
        Log.i(TAG, "deleteFromList() start");
        // Marks checked positions in a boolean array, then removes them from the front. The offset
        // k counts removals so far, so each later index shifts left by that amount.
        int scanSize = textTemplateList.size();
        boolean mBoolean[] = new boolean[scanSize];
        int val = 0;
        // Logs the array's starting values, which are all false, one line per template.
        for (boolean mBoolean1 : mBoolean) {
            Log.i(TAG, "value of boolean: " + mBoolean[val]);
            val++;
        }
        val = -1;
        for (CallRejectSetup mCheckBoxScanList : textTemplateList) {
            val++;
            if (mCheckBoxScanList.isChecked()) {
                isItemChecked = true;
                mBoolean[val] = true;
            }
        }
        if (isItemChecked) {
            // Worked case: [A, B, C] with A and C checked. At i=0, remove(0) leaves [B, C] and k
            // becomes 1. At i=1, B stays. At i=2, remove(2-1) leaves [B]. j always equals i here.
            int j = -1;
            int k = 0;
            for (int i = 0; i < scanSize; i++) {
                if (mBoolean[i] == true) {
                    j++;
                    textTemplateList.remove(j - k);
                    k++;
                } else {
                    j++;
                }
            }
        }
        Log.i(TAG, "deleteFromList() end");
    }

    private void updateEmptyScreen(int size) {
        // Does nothing before the list view exists. Shows the empty view for a count of zero,
        // otherwise the list.
        if(mListView==null) return;
        if (size == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setFocusableInTouchMode(false);
        }
        resize();
    }

    private void resize() {
        ScreenResizeFix.flag = mListView.getVisibility()==View.VISIBLE;

        // Resizes the activity's content child from how much of the root view the visible frame
        // leaves out. The shared flag and this local value both come from the list's visibility.
        boolean visible = mListView.getVisibility()==View.VISIBLE? true:false;

        /** Set Root Linear Layout height according to keyboard visibility*/
        float density = getActivity().getResources().getDisplayMetrics().density;
        FrameLayout content = (FrameLayout) getActivity().findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        FrameLayout.LayoutParams content_params = (FrameLayout.LayoutParams) child.getLayoutParams();
        int original_height = content_params.height;

        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int vis_height = r.bottom - r.top;
        int root_height = child.getRootView().getHeight();
        int keyboard_height = root_height - vis_height;
        // More than a quarter of the root height hidden counts as a keyboard. For example, root
        // 2000 and visible 1200 give 800, which is more than 500. With the list shown and density
        // 3, 150 px more is taken off, so the height becomes 2000-800-150=1050.
        if (keyboard_height > root_height / 4) {
            Log.i(TAG, "keyboard is visible");
            int pixels = (int)(50 * density + 0.5f);

            if(visible){
                content_params.height = root_height - keyboard_height-pixels;
            }else{
                content_params.height = root_height - keyboard_height;
            }

        } else {
            Log.i(TAG, "keyboard is hidden");
            // With no keyboard detected, the height is set back to the value read at the start of
            // this call, so it stays unchanged.
            content_params.height = original_height;
        }
        child.requestLayout();
    }

    /**
     * Sends the name now at position to under index from to getTextinputUpdate for device type 1.
     */
    private void updateCallRejctMsgOrderlist(int from, int to) {
        Log.i(TAG, "updateCallRejctMsgOrderlist from: " + from + " to: " + to + " string at to: " + textTemplateList.get(to).getName());
        mHostManagerInterface.getTextinputUpdate(mWearableDeviceID, from, textTemplateList.get(to).getName(), 1);
    }

    /**
     * Adapter over the fragment's own template list. Each row shows a name, a checkbox tied to the
     * model's checked state, and a drag handle.
     */
    public class SATextTemplateListAdapter extends ArrayAdapter<CallRejectSetup> {

        private LayoutInflater inflater;
        private ArrayList<CallRejectSetup> mCallRejectTemplateList;
        /**
         * Positions recorded by selectView and emptied by clearSelection. getView does not read
         * them.
         */
        private ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();
        private Context mContext;

        public SATextTemplateListAdapter(Context context, int textViewResourceId,ArrayList<CallRejectSetup> callRejectTemplateList) {
            super(context, textViewResourceId, callRejectTemplateList);
            mContext = context;
            mCallRejectTemplateList = callRejectTemplateList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Recycles rows through a ViewHolder stored in the tag. The drag-handle touch listener
            // is attached only once, when the row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setup_delete_callreject_list_item, null);
                holder = new ViewHolder();
                holder.mTextView = ((TextView) convertView.findViewById(R.id.List_Item));
                holder.mCheckBox = ((CheckBox) convertView.findViewById(R.id.cb));
                holder.mLayout = ((RelativeLayout) convertView.findViewById(R.id.template_list_layout));
                holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.listitem_layout);
                holder.dragView = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.dragView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Switch all check boxes to the static round image while dragging
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.i(TAG, " ACTION DOWN");
                            for (int i = 0; i < mListView.getChildCount(); i++) {
                                CheckBox cb = ((CheckBox) mListView.getChildAt(i).findViewById(R.id.cb));
                                cb.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.manager_checkbox_selector_round_static));
                            }
                        }
                        // Returning false lets DragSortListView still receive the touch and start
                        // the drag.
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binds only positions inside the list. Position is captured per bind, so a recycled
            // row gets a fresh click listener with its new index.
            if(mCallRejectTemplateList != null && mCallRejectTemplateList.size() > position) {
                Log.i(TAG, "everything looks fine going to set the texts");
                holder.mTextView.setText(mCallRejectTemplateList.get(position).getName());
                if(mCallRejectTemplateList.get(position).isChecked()) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }

                holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mCallRejectTemplateList.size() > position) {
                            // Toggles the model first so updateSelectionMenu counts the new state.
                            // The checkbox is then flipped by hand instead of rebinding the row.
                            mCallRejectTemplateList.get(position).toggleChecked();
                        }
                        
                        updateSelectionMenu();

                        if(holder!=null)
                            holder.mCheckBox.setChecked(holder.mCheckBox.isChecked() ? false : true);

                    }

                });

            } else {
                Log.i(TAG, "mCallRejectTemplateList is either null or the postion coming in the getview() is more than the size of the list");
            }
            return convertView;
        }

        @Override
        public void remove (CallRejectSetup callRejectSetup) {
            mCallRejectTemplateList.remove(callRejectSetup);
            notifyDataSetChanged();
        }

        /**
         * Inserts at a given index and refreshes. replace uses it after removing the old entry, so
         * the size stays the same.
         */
        public void add(int pos, CallRejectSetup callRejectSetup) {
            mCallRejectTemplateList.add(pos, callRejectSetup);
            notifyDataSetChanged();

        }
        
        public void replace(int pos, CallRejectSetup newCallReject) {
            mCallRejectTemplateList.remove(pos);
            add(pos, newCallReject);
        }
        
        @Override
        public int getCount() {
            return mCallRejectTemplateList.size();
        }

        @Override
        public CallRejectSetup getItem(int i) {
            return mCallRejectTemplateList.get(i);
        }

        public void selectView(int position, boolean value) {
            if (value) {
                mSelectedItems.add(position);
            } else {
                // The cast makes this remove the Integer value rather than the element at that
                // index.
                mSelectedItems.remove((Integer) position);
            }
            notifyDataSetChanged();
        }

        public void clearSelection() {
            mSelectedItems = new ArrayList<Integer>();
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView mTextView;
            private CheckBox mCheckBox;
            private RelativeLayout mLayout;
            private RelativeLayout mItemLayout;
            private ImageView dragView;
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        // Clears the shared model and drops the action mode, adapter and list references, with
        // listeners detached, before the base cleanup.
        if (textTemplateList != null) {
            textTemplateList.clear();
            textTemplateList = null;
        }

        if (mTextTemplateActionMode != null) {
            mTextTemplateActionMode.finish();
            mTextTemplateActionMode = null;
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

    private void unlockScreen() {
        Log.i(TAG, "unlockScreen()");
        // Lets the window turn the screen on, dismiss the keyguard and show over the lock screen.
        // onStop clears these flags again.
        getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
    }
}
