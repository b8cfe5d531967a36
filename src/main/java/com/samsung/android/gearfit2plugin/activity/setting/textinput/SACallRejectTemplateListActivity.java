package com.samsung.android.gearfit2plugin.activity.setting.textinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * The call-reject messages (templates of type 2 in the host): the list, newest first, a button
 * that adds one in SACallRejectTemplateEditActivity, a tap that edits one there and a long press or
 * the edit menu that opens SACallRejectTemplateDeleteActivity. The editor's result comes back as
 * the ACTION_EDIT_QUICK_REJECT_MESSAGE_SUCCESS broadcast; each change is stored in the host and the
 * lists are sent to the watch.
 */
public class SACallRejectTemplateListActivity extends BaseFragment {
    public static final String TAG = SACallRejectTemplateListActivity.class.getSimpleName();
    private static final int TYPE_CALL_REJECT = 2;
    private static final int EDIT_SMS_TEMPLATE = 1;
    private static final int ADD_SMS_TEMPLATE_FAB = 3;
    private static final int MAX_REJECT_MSG = 30;
    private HostManagerInterface mHostManagerInterface;
    private String mWearableDeviceID;
    private FrameLayout mEmptyView;
    private ListView mListView;
    private ImageButton FAB;
    private MenuItem mMenuItem;
    private ArrayAdapter<String> mListAdapter;
    private final ArrayList<String> mTemplates = new ArrayList<>();
    private int mSelectedPos;
    private boolean mTemplateEditing;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
            int type = intent.getIntExtra("activity_type", 0);
            Log.i(TAG, "edit result type " + type);
            mTemplateEditing = false;
            // -1: cancelled or already in use, nothing changes.
            if (intent.getIntExtra("result_type", 0) == -1) {
                return;
            }
            if (type == EDIT_SMS_TEMPLATE) {
                mHostManagerInterface.getTextinputUpdate(mWearableDeviceID, mSelectedPos, text, TYPE_CALL_REJECT);
            } else if (type == ADD_SMS_TEMPLATE_FAB) {
                mHostManagerInterface.getTextinputString(mWearableDeviceID, text, TYPE_CALL_REJECT);
            } else {
                return;
            }
            mHostManagerInterface.sendMessageListToWMS(mWearableDeviceID, TYPE_CALL_REJECT);
            reload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        IntentFilter filter = new IntentFilter("ACTION_EDIT_QUICK_REJECT_MESSAGE_SUCCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setup_template_list_tx, container, false);
        mEmptyView = (FrameLayout) v.findViewById(R.id.empty_texttemplatescreen_tx);
        mListView = (ListView) v.findViewById(R.id.templates_tx);
        FAB = (ImageButton) v.findViewById(R.id.imageButton);
        mListAdapter = new ArrayAdapter<String>(getActivity(), R.layout.setup_template_list_item_tx, R.id.List_Item_tx, mTemplates) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                View layout = row.findViewById(R.id.template_list_layout_tx);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mTemplateEditing) {
                            mTemplateEditing = true;
                            mSelectedPos = position;
                            startActivity(new Intent(getActivity(), SACallRejectTemplateEditActivity.class)
                                    .putExtra("activity_type", EDIT_SMS_TEMPLATE)
                                    .putExtra(Intent.EXTRA_TEMPLATE, mTemplates.get(position)));
                        }
                    }
                });
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Navigator.startSecondLvlFragment(getActivity(), SACallRejectTemplateDeleteActivity.class,
                                new Navigator.IntentHandler() {
                                    @Override
                                    public void addDataToIntent(Intent intent) {
                                        intent.putExtra("fagmentExtra", Integer.toString(position));
                                    }
                                });
                        return true;
                    }
                });
                return row;
            }
        };
        mListView.setAdapter(mListAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ScreenResizeFix.flag = mListView.getVisibility() == View.VISIBLE;
        ScreenResizeFix.assistActivity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mWearableDeviceID == null) {
            mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(getActivity());
        }
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHostManagerInterface.getTextupdateCount(mWearableDeviceID, TYPE_CALL_REJECT) == MAX_REJECT_MSG) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.reached_quick_response_message_new, MAX_REJECT_MSG), Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(getActivity(), SACallRejectTemplateEditActivity.class)
                            .putExtra("activity_type", ADD_SMS_TEMPLATE_FAB));
                }
            }
        });
        reload();
        // Back from the delete screen, which stores a new order or deletions, the watch gets the list too.
        mHostManagerInterface.sendMessageListToWMS(mWearableDeviceID, TYPE_CALL_REJECT);
    }

    private void reload() {
        ArrayList<String> names = mHostManagerInterface.getTextinputNames(mWearableDeviceID, TYPE_CALL_REJECT);
        mTemplates.clear();
        if (names != null) {
            mTemplates.addAll(names);
        }
        mListAdapter.notifyDataSetChanged();
        boolean empty = mTemplates.isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        ScreenResizeFix.flag = !empty;
        if (mMenuItem != null) {
            mMenuItem.setVisible(!empty);
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_call_reject_messages);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_appsettings_edit, menu);
        mMenuItem = menu.getItem(0);
        mMenuItem.setActionView(R.layout.action_bar_edit_text);
        TextView edit = (TextView) mMenuItem.getActionView().findViewById(R.id.List_Item_tx);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(mMenuItem);
            }
        });
        mMenuItem.setVisible(!mTemplates.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_call_reject) {
            Navigator.startSecondLvlFragment(getActivity(), SACallRejectTemplateDeleteActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
