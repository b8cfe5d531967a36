/*
 * Shows the list of quick-response text templates stored for the current wearable and lets the
 * user add, edit or open the delete screen for them. Template data lives behind
 * HostManagerInterface, keyed by the device ID read in onResume, and every change is pushed back
 * with sendMessageListToWMS. Add and edit open SATextTemplateEditActivity, and its result comes
 * back as a broadcast to mReceiver, which updates both the host store and the adapter.
 * updateEmptyScreen swaps between the list and an empty view, and also sets whether the edit menu
 * item is visible, each time the template count changes. onResume also writes a usage log at most
 * once per seven days, using a timestamp kept in SharedPreferences.
 */
package com.samsung.android.gearfit2plugin.activity.setting.textinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SATextTemplateListActivity extends BaseFragment {
    private static final String ACTIVITY_TITLE = "activity_title";
    /**
     * The values ADD_SMS_TEMPLATE_FAB and EDIT_SMS_TEMPLATE travel in the "activity_type" extra to
     * the edit activity and come back in the broadcast, so mReceiver can tell an add from an edit.
     */
    private static final int ADD_SMS_TEMPLATE_FAB = 3;
    private static final int EDIT_SMS_TEMPLATE = 1;
    /**
     * The FAB refuses to open the editor once the stored count equals this limit.
     */
    private static final int MAX_REJECT_MSG = 30;
    public static final int NORMAL_MODE = 0;
    public static final String TAG = SATextTemplateListActivity.class.getSimpleName();
    /**
     * 7 days × 24 h × 3600 s = 604800, compared against the gap between Unix-second timestamps.
     */
    private static final long VALUE_OF_SEVEN_DAYS_IN_SECONDS = 604800;
    /**
     * Static, so it is shared by every instance and outlives the fragment. It is set when an item
     * is tapped so a second tap cannot open a second editor, cleared when an edit result arrives,
     * and reset in onDestroy.
     */
    private static boolean mTemplateEditing = false;
    private ImageButton FAB;
    private FrameLayout mEmptyView;
    public HostManagerInterface mHostManagerInterface;
    /**
     * Position of the tapped item, written in the adapter's click handler and read later by
     * mReceiver to know which template was edited.
     */
    private int mTextTemplateSelectedPos;
    private String reached_message;
    private ArrayList<String> txtTemplateList;
    private SATextTemplateListAdapter mListAdapter = null;
    private ListView mListView = null;
    private ActionMode mTextTemplateActionMode = null;
    private MenuItem mMenuItem = null;
    private int TIME_DELAY = 100;
    private String mWearableDeviceID = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * receiver also uses it for the delayed refresh after an add.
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
     * Handles the edit activity's result broadcast. A result_type of -1 means nothing is stored.
     * For an edit, though, mTemplateEditing is cleared first, so even a dropped edit lets the list
     * be tapped again.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String test = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
            int type = intent.getIntExtra("activity_type", SATextTemplateListAdapter.NORMAL_MODE);
            int result_type = intent.getIntExtra("result_type", SATextTemplateListAdapter.NORMAL_MODE);
            Log.i(TAG, "BroadcastReceiver action = " + intent.getAction() + " - type: " + type);
            if (type == EDIT_SMS_TEMPLATE) {
                mTemplateEditing = false;
                if (result_type == -1) {
                    return;
                }
                // The edited text goes to the host store at the selected position, and then the
                // adapter mirrors it. replace removes at that index and inserts at the top, so
                // [A,B,C] edited at position 2 with D becomes [D,A,B].
                mHostManagerInterface.getTextinputUpdate(mWearableDeviceID, mTextTemplateSelectedPos, test, 1);
                mListAdapter.replace(mTextTemplateSelectedPos, test);
                sendMessageListToWMS();
            } else if (type == ADD_SMS_TEMPLATE_FAB) {
                if (result_type == -1) {
                    return;
                }
                // A new template is stored, then shown at index 0, since the adapter's add inserts
                // at the top, and the list scrolls there so it is visible.
                mHostManagerInterface.getTextinputString(mWearableDeviceID, test, 1);
                if (mListAdapter != null) {
                    mListAdapter.add(test);
                }
                if (mListView != null) {
                    mListView.setSelection(SATextTemplateListAdapter.NORMAL_MODE);
                }
                sendMessageListToWMS();
                // The count is read from the host again after 200 ms instead of right away, and
                // updateEmptyScreen then hides the empty view once the first template exists.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyScreen(mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1));
                    }
                }, 200);
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.setup_template_list_tx, container, false);
        mEmptyView = (FrameLayout) v.findViewById(R.id.empty_texttemplatescreen_tx);
        mListView = (ListView) v.findViewById(R.id.templates_tx);
        // Go-to-top scrolling is only turned on when this device check passes, because it relies
        // on a ListView method that the stock platform lacks.
        if (HostManagerUtils.isSamsungDevice()) {
            twSetGoToTopEnabled(true, mListView);
        }
        FAB = (ImageButton) v.findViewById(R.id.imageButton);
        return v;
    }

    /**
     * Looks up semSetGoToTopEnabled(boolean) on ListView by reflection. If the method is missing,
     * getMethod throws NoSuchMethodException, which is caught and printed, so the list works
     * without the feature.
     */
    public void twSetGoToTopEnabled(boolean enable, android.widget.ListView listview) {
        Log.i(TAG, "twSetGoToTopEnabled() = " + enable);
        try {
            Class<?> cls = Class.forName("android.widget.ListView");
            Method twTopEnabledMethod = cls.getMethod("semSetGoToTopEnabled", Boolean.TYPE);
            twTopEnabledMethod.invoke(listview, enable);
            Log.i(TAG, "twSetGoToTopEnabled() = " + enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // mListView is already set by onCreateView at this point, so its visibility can be read
        // and passed to ScreenResizeFix before assistActivity is called on the host activity.
        ScreenResizeFix.flag = mListView.getVisibility() == View.VISIBLE;
        ScreenResizeFix.assistActivity(getActivity());
        unlockScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // Removes the three window flags added by unlockScreen, so other screens of the host
        // activity no longer wake the display or show over the lock screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void initResource() {
        Log.i(TAG, "initResource()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window up when the keyboard opens instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setHasOptionsMenu(true);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_EDIT_QUICK_RESPONSE_MESSAGE_SUCCESS");
        // From API 33 the registerReceiver overload takes an export flag. RECEIVER_NOT_EXPORTED
        // limits the receiver to broadcasts sent from inside this app. onDestroy undoes the
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instance and device ID are fetched here rather than in onCreate, so they are in
        // place before the list is built below and before the receiver or the menu use them.
        mHostManagerInterface = HostManagerInterface.getInstance();

        if (mWearableDeviceID == null) {
            mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(getActivity());
        }

        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "FAB setOnClickListener");

                LoggerUtil.insertLog(getActivity(), "G028", "General message added", mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1) + "");

                // The count is checked against MAX_REJECT_MSG only when the FAB is tapped. At 30 a
                // toast shows instead of the editor.
                if (mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1) == MAX_REJECT_MSG) {
                    reached_message = getActivity().getString(R.string.reached_quick_response_message_new, MAX_REJECT_MSG);
                    Toast.makeText(getActivity().getApplicationContext(), reached_message, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), SATextTemplateEditActivity.class);
                    intent.putExtra("activity_type", ADD_SMS_TEMPLATE_FAB);
                    startActivity(intent);
                }
            }
        });

        // Runs TIME_DELAY ms later, after the code below has built the adapter on this same pass.
        // It then reloads the names from the host into the adapter's list, redraws, updates the
        // empty view and pushes the list to the wearable. If no adapter exists by then, it does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListAdapter != null) {
                    mListAdapter.mTextTemplateList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, 1);
                    mListAdapter.notifyDataSetChanged();
                    updateEmptyScreen(mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1));
                    sendMessageListToWMS();
                }
            }
        }, TIME_DELAY);

        // Without a device ID no templates can be loaded, so the host activity is closed.
        if (mWearableDeviceID != null) {
            txtTemplateList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, 1);

            if (txtTemplateList != null) {
                Log.i(TAG, "Size of text template is: " + txtTemplateList.size());
                for (String txtTemplate : txtTemplateList) {
                    Log.i(TAG, "Text Template: " + txtTemplate);
                }
            }

            if (txtTemplateList != null) {
                // The adapter is built around the same list that was just fetched, and the list
                // view takes it. Items may take focus so their inner layouts get the click
                // listeners set in getView.
                mListAdapter = new SATextTemplateListAdapter(getActivity(), R.layout.setup_template_list_item_tx, txtTemplateList);
                mListAdapter.setMode(SATextTemplateListAdapter.NORMAL_MODE);
                mListView.setAdapter(mListAdapter);
                mListView.setItemsCanFocus(true);
            }

            updateEmptyScreen(mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1));

            // get supportFeature flag to check
            String featureValue = Utilities.getSupportFeatureWearable(mWearableDeviceID, GlobalConst.DEVICE_FEATURE_QUICK_MESSAGE_VERSION);
            Log.i(TAG, "onResume() featureValue" + featureValue);
        } else {
            Log.i(TAG, "Can not get Device ID");
            getActivity().finish();
        }

        // Milliseconds become seconds to match VALUE_OF_SEVEN_DAYS_IN_SECONDS and the stored
        // timestamp.
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        Log.i(TAG, "tsLong, currentTime = " + currentTimeStamp);

        if (shouldSendGSIMlog(currentTimeStamp)) {

            LoggerUtil.insertLog(getActivity().getApplicationContext(), "S026", "Text template activity , Number of default templates is " + getDefaultMesssageCount());
            Log.i(TAG, "GSIM log sent");
        }
    }

    /**
     * Counts the templates whose checked index from the host is not -1, looking at each one in
     * turn. For example, indices 0, -1 and 2 give 2. If mHostManagerInterface is null, count stays
     * 0 and the loop is skipped.
     */
    private int getDefaultMesssageCount() {
        int defCount = 0;
        int count = 0;
        if (mHostManagerInterface != null) {
            count = mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1);
        }

        for (int i = 0; i < count; i++) {
            int index = mHostManagerInterface.getTextinputCheckedIndex(mWearableDeviceID, i, 1);
            if (index != -1) {
                defCount++;
            }
        }

        Log.i(TAG, "defCount " + defCount);
        return defCount;
    }

    /*
     * This functions takes the current time stamp and substracts the stored
     * timestamp from it. If nothing is stored yet or the difference is greater
     * than 7 days, it returns true so the S026 Gsim log gets sent, and replaces
     * the stored time stamp with the current one.
     */
    private boolean shouldSendGSIMlog(long currentTimeStamp) {
        // Example: a stored value of 1000 with a current value of 605801 gives a gap of 604801,
        // which is over 604800, so the result is true and 605801 is stored. A gap of exactly
        // 604800 returns false. On the first run, getLong falls back to -1, which also returns
        // true.
        Log.i(TAG, "shouldSendGSIMlog, currentTime = " + currentTimeStamp);
        boolean result = false;
        final String PREF_TIME_STAMP = "currentTimeStamp";

        final Context context = getActivity();
        SharedPreferences prefs = context.getSharedPreferences("timestamp_pref_tt", Context.MODE_PRIVATE);
        long storedTimeStamp = prefs.getLong(PREF_TIME_STAMP, -1);

        if(storedTimeStamp == -1 || (currentTimeStamp - storedTimeStamp) > VALUE_OF_SEVEN_DAYS_IN_SECONDS) {
            result = true;
        }

        if(result){
            // apply() writes the timestamp in the background, so onResume is not blocked.
            prefs.edit().putLong(PREF_TIME_STAMP, currentTimeStamp).apply();
        }

        Log.i(TAG, "shouldSendGSIMlog, result = " + result);
        return result;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_manage_text_templates);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating, so calling this again does not add a second edit
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_appsettings_edit, menu);
        // NORMAL_MODE is 0 here, so this is the first item of menu_appsettings_edit.
        mMenuItem = menu.getItem(SATextTemplateListAdapter.NORMAL_MODE);
        mMenuItem.setActionView(R.layout.action_bar_edit_text);
        RelativeLayout badge = (RelativeLayout) mMenuItem.getActionView();
        Log.i(TAG, "badgeview: " + badge);
        TextView textView = (TextView) badge.findViewById(R.id.List_Item_tx);
        Log.i(TAG, "TextView: " + textView);
        textView.setClickable(true);
        textView.setFocusable(true);
        // A custom action view takes the taps itself, so its TextView passes clicks on to
        // onOptionsItemSelected by hand.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                onOptionsItemSelected(mMenuItem);
            }
        });

        if (mHostManagerInterface == null) {
            Log.i(TAG, "mHostManagerInterface object is null so fetching it again");
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        // The edit item is hidden when the host reports zero templates. If the host is still null
        // after the second fetch, the item stays visible.
        if (mHostManagerInterface != null
                && mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1) == SATextTemplateListAdapter.NORMAL_MODE) {
            mMenuItem.setVisible(false);
        } else {
            mMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item opens SATextTemplateDeleteActivity as a second-level fragment with no
        // position extra. Compare the long-press in getView, which passes one.
        if (item.getItemId() == R.id.edit_call_reject) {
            Log.i(TAG, "uninstall_app selected");

            LoggerUtil.insertLog(getActivity().getApplicationContext(), "S022", "General message activity Edit button clicked");
            Navigator.startSecondLvlFragment(getActivity(), SATextTemplateDeleteActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendMessageListToWMS() {
        Log.i(TAG, "sendMessageListToWMS");
        mHostManagerInterface
                .sendMessageListToWMS(mWearableDeviceID, 1);
    }

    /**
     * A count of 0 shows the empty view and hides both the list and the edit item. Any other count
     * does the reverse. mMenuItem is null until onCreateOptionsMenu runs, so it is checked before
     * use, and nothing happens once mListView has been cleared in onDestroy.
     */
    private void updateEmptyScreen(int count) {
        Log.i(TAG, "updateEmptyScreen");
        if (mListView == null) {
            return;
        }
        if (count == SATextTemplateListAdapter.NORMAL_MODE) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            if (mMenuItem != null) {
                mMenuItem.setVisible(false);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setFocusableInTouchMode(false);
            if (mMenuItem != null) {
                mMenuItem.setVisible(true);
            }
        }
    }

    /**
     * An inner, non-static class, so its listeners can read the fragment's device ID, host
     * interface and selected position, and can start activities from its context.
     */
    public class SATextTemplateListAdapter extends ArrayAdapter<String> {

        private Context mContext = null;

        /**
         * This starts as the same list object handed to the ArrayAdapter superclass. onResume's
         * delayed refresh later swaps in a new list, and getCount and getView read this field, so
         * the new list is the one shown.
         */
        private ArrayList<String> mTextTemplateList = null;

        /**
         * Positions picked through selectView. clearSelection empties it.
         */
        private ArrayList<Integer> mSelectedItems = new ArrayList<Integer>();

        public static final int NORMAL_MODE = 0;
        private int mode = NORMAL_MODE;
        private LayoutInflater inflater;

        public SATextTemplateListAdapter(Context context, int layoutId, ArrayList<String> textList) {
            super(context, layoutId, textList);
            mSelectedItems = new ArrayList<Integer>();
            this.mContext = context;
            this.mTextTemplateList = textList;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Standard view recycling: a new row is inflated and its views are cached in a
            // ViewHolder tag only when there is no convertView to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setup_template_list_item_tx, null);
                holder = new ViewHolder();
                holder.mTextView = (TextView) convertView.findViewById(R.id.List_Item_tx);
                holder.mLayout = (LinearLayout) convertView.findViewById(R.id.template_list_layout_tx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mLayout.setClickable(true);
            holder.mLayout.setFocusable(true);

            // The listeners are set again on each bind because a reused row may now show a
            // different position. The long-press opens the delete screen and passes this position
            // as a string in the "fagmentExtra" extra.
            holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.i(TAG, "setOnItemLongClickListener: pos " + position);
                    Navigator.startSecondLvlFragment(getActivity(), SATextTemplateDeleteActivity.class, new Navigator.IntentHandler() {

                        @Override
                        public void addDataToIntent(Intent p1) {
                            p1.putExtra("fagmentExtra", Integer.toString(position));
                        }
                    });
                    return true;
                }
            }
            );

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Log.i(TAG, "onListItemClick()");

                    LoggerUtil.insertLog(getActivity().getApplicationContext(), "S023", "General message activity Template clicked");

                    // Only one editor opens at a time, because the static flag stays set until
                    // mReceiver gets the edit result or the fragment is destroyed.
                    if (!mTemplateEditing) {
                        mTemplateEditing = true;
                        mTextTemplateSelectedPos = position;
                        String[] msges = null;
                        // The array of built-in template strings depends on the quick-message
                        // version of the connected wearable.
                        if (Utilities.isQuickMessageLatest(mWearableDeviceID)) {
                            Log.i(TAG, "isQuickMessageLatest is true");
                            msges = getResources().getStringArray(R.array.templates_b3_new);
                        } else {
                            Log.i(TAG, "isQuickMessageLatest is false");
                            msges = getResources().getStringArray(R.array.templates_b3_old);
                        }

                        // A checked index above -1 marks a built-in template. Its text is taken
                        // from the resource array at that index, and the "emoticon_smile" entry is
                        // turned into an emoji character. Otherwise the stored body from the host
                        // is sent to the editor.
                        int index = mHostManagerInterface.getTextinputCheckedIndex(mWearableDeviceID, mTextTemplateSelectedPos, 1);
                        String msg = mHostManagerInterface.getTextinputBody(mWearableDeviceID, mTextTemplateSelectedPos, 1);
                        Intent intent = new Intent(getActivity(), SATextTemplateEditActivity.class);

                        if (index > -1) {
                            if (msges != null) {
                                if ("emoticon_smile".equals(msges[index])) {
                                    intent.putExtra(Intent.EXTRA_TEMPLATE, getEmijoByUnicode());
                                } else {
                                    intent.putExtra(Intent.EXTRA_TEMPLATE, msges[index]);
                                }
                            } else {
                                intent.putExtra(Intent.EXTRA_TEMPLATE, msg);
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_TEMPLATE, msg);
                        }
                        intent.putExtra(ACTIVITY_TITLE, getString(R.string.menu_templates_edit));
                        intent.putExtra("activity_type", EDIT_SMS_TEMPLATE);
                        startActivity(intent);
                    }
                }
            });

            holder.mTextView.setText(mTextTemplateList.get(position));
            return convertView;
        }

        /**
         * To make Emoji in edit template dialog
         */
        public String getEmijoByUnicode() {
            // Character.toChars returns two chars, a surrogate pair, because the code point is
            // above 0xFFFF. The String built from them holds one character.
            return new String(Character.toChars(0x1F603));
        }

        @Override
        public void remove(String obj) {
            // Removes the first element equal to obj.
            mTextTemplateList.remove(obj);
            notifyDataSetChanged();
        }

        @Override
        public void add(String object) {
            // New items go to index 0, so the latest template shows first. replace relies on this.
            mTextTemplateList.add(SATextTemplateListAdapter.NORMAL_MODE, object);
            notifyDataSetChanged();
        }

        public void replace(int index, String newItem) {
            // The item is removed by index, then its new text is added through add, so the edited
            // template moves to the top instead of staying in place.
            mTextTemplateList.remove(index);
            this.add(newItem);
        }

        @Override
        public int getCount() {
            // Zero is returned when no list is set, so the ListView shows no rows.
            if (mTextTemplateList != null) {
                return mTextTemplateList.size();
            } else {
                return SATextTemplateListAdapter.NORMAL_MODE;
            }

        }

        public void selectView(int position, boolean value) {
            if (value) {
                mSelectedItems.add(position);
            } else {
                // Integer.valueOf makes List.remove(Object) run, which removes the stored position
                // value. With a plain int, the remove-by-index overload would run instead.
                mSelectedItems.remove(Integer.valueOf(position));
            }
            notifyDataSetChanged();
        }

        public void clearSelection() {
            // A new list is assigned rather than clearing the old one, and the list redraws.
            mSelectedItems = new ArrayList<Integer>();
            notifyDataSetChanged();
        }

        public void setMode(int mode) {
            // The list only redraws when the mode actually changes.
            if (this.mode != mode) {
                this.mode = mode;
                notifyDataSetChanged();
            }
        }

        public int getMode() {
            return this.mode;
        }

        private class ViewHolder {
            private TextView mTextView;
            private LinearLayout mLayout;
        }
    }

    /**
     * Measures whether the keyboard is open from how much of the root view's height is outside the
     * visible window frame. A gap over a quarter of the root height counts as open. For example, a
     * root of 2000 px with a visible frame of 1200 gives a gap of 800, which is over 500. At
     * density 3 the offset is (int)(150.5) = 150, so with the list visible the content height
     * becomes 2000 − 800 − 150 = 1050, and with the empty view it becomes 1200.
     */
    private void resize() {
        boolean isListVisible = (SATextTemplateListActivity.this.mListView.getVisibility() == View.VISIBLE);
        ScreenResizeFix.flag = (SATextTemplateListActivity.this.mListView.getVisibility() == View.VISIBLE);

        float scaleFactor = SATextTemplateListActivity.this.getActivity().getResources().getDisplayMetrics().density;

        FrameLayout mainContent = (FrameLayout) SATextTemplateListActivity.this.getActivity().findViewById(android.R.id.content);
        View childOfContent = mainContent.getChildAt(SATextTemplateListAdapter.NORMAL_MODE);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();

        int previousDimensionHeight = lp.height;

        Rect testRect = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(testRect);

        int visibleWindowHeight = testRect.bottom - testRect.top;

        int rootViewHeight = childOfContent.getRootView().getHeight();
        int heightDiff = rootViewHeight - visibleWindowHeight;

        int fourthOfRootViewHeight = rootViewHeight / 4;

        if (heightDiff > fourthOfRootViewHeight) {
            // when keyboard is visible and layout is not fullscreen
            Log.i(TAG, "keyboard is visible");
            // Converts 50 dp to pixels. Adding 0.5 before the int cast rounds instead of
            // truncating.
            int pixel = (int) (50 * scaleFactor + 0.5f);
            if (isListVisible) {
                // Hide footer when there are
                // templates in list
                lp.height = rootViewHeight - heightDiff - pixel;
            } else {
                // Hide footer only when there are no
                // templates in list
                lp.height = rootViewHeight - heightDiff;
            }
        } else {
            Log.i(TAG, "keyboard is hidden");
            // Restores the height read at the start of this call.
            lp.height = previousDimensionHeight;
        }

        // requestLayout makes the new height take effect.
        childOfContent.requestLayout();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That is caught so the rest of the teardown still runs.
            getContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The static flag would otherwise stay set for the next instance and block every template
        // tap.
        mTemplateEditing = false;
        if (txtTemplateList != null) {
            txtTemplateList.clear();
            txtTemplateList = null;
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
        // These flags let the window turn the screen on and appear over the keyguard. onStop
        // removes them again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
