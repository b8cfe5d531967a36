/*
 * Shows the list of email accounts with an on/off switch per account, plus an add-account row and,
 * when the email version check passes, a signature row. Each onResume cancels any tracked load and
 * starts LoadAccountListTask. In the background, that task loads or creates the account XML,
 * queries the account provider, adds newly seen accounts as checked and drops XML entries for
 * accounts that are gone. Its onSuccess builds the rows and installs AccountListAdapter, whose
 * switches write straight back to the shared mAccInfoXml. mFocusedIdx carries the selected row
 * across reloads so the selection can be restored.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.SAEmailAsyncTask;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailPreferences;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailProviderImpl;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;

import java.util.ArrayList;
import java.util.List;

public class SAEmailSettingFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{

    private static final String TAG = "SAEmailSettingFragment";
    /**
     * Position of the list's selected row, or -1 for none. It is set by the selection listener and
     * read after each reload to restore the selection.
     */
    private int mFocusedIdx = -1;

    /**
     * Holds the load tasks so that updateAccounts and onDestroy can cancel them.
     */
    private final SAEmailAsyncTask.Tracker mTaskTracker = new SAEmailAsyncTask.Tracker();
    private ListView mListView;
    /**
     * Copy of the rows last handed to the adapter.
     */
    private ArrayList<AccountListItem> mGeneratedAccounts;
    private Context mContext;
    /**
     * Created on the first background load and reused afterward. It is also read and written on
     * the main thread by the adapter and its click listeners.
     */
    private SAEmailAccountInfoXml mAccInfoXml;
    /**
     * Row kinds, used both as AccountListItem.mViewType and as adapter view types, so they must
     * stay within 0..2 to match the adapter's count of three.
     */
    private static final int LIST_VIEW_TYPE_ACCOUNT = 0;
    private static final int LIST_VIEW_TYPE_ADD_BUTTON = 1;
    private static final int LIST_VIEW_TYPE_SETTING_SIGNATURE = 2;

    /**
     * One list row. For account rows mTitle holds the email address and mSummary the display name.
     * The add row uses id -1 when accounts exist and -2 when none do, and the signature row uses
     * -1.
     */
    private static class AccountListItem {
        public int mAccountId;
        public String mTitle;
        public String mSummary;
        public int mViewType;
        AccountListItem(int acountId, String title, String summary, int viewType) {
            mAccountId = acountId;
            mTitle = title;
            mSummary = summary;
            mViewType = viewType;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Intent actions that open the account setup screen; SAEmailConfig.isNewEmail decides which
     * one is sent.
     */
    private final String CREATE_ACCOUNT = "com.android.email.CREATE_ACCOUNT";
    private final String NEW_EMAIL_ACCOUNT_SETUP = "com.samsung.android.email.ui.CREATE_ACCOUNT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saemail_account_settings_edit_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.account_settings_list);
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFocusedIdx = position;
            }
            public void onNothingSelected(AdapterView<?> arg0) {
                // When selection is lost, the index is kept only if it was the last row; any other
                // row resets it to -1. Example: with 4 rows, losing selection at index 3 keeps 3,
                // while at index 1 it becomes -1.
                if (mFocusedIdx != mListView.getAdapter().getCount() - 1) {
                    mFocusedIdx = -1;
                }
            }
        });
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the background task, adapter and click handlers, which all need a Context.
        mContext = activity;
        if (activity instanceof SAEmailSettingActivity)
            ((SAEmailSettingActivity)activity).onAttach(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up accounts added or removed while the screen was not
        // showing, and redraws the signature row from the preferences.
        updateAccounts();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels the tracked load tasks before the fragment goes away.
        mTaskTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Assumes the preference is a ListPreference and that newValue is a numeric string;
        // Integer.parseInt throws otherwise.
        ListPreference listPref = (ListPreference)preference;
        Log.d(TAG, "onPreferenceChange value = " + Integer.parseInt(newValue.toString()));
        // Data has changed, update the summary.
        listPref.setValue((String)newValue);
        CharSequence desc = listPref.getEntry();
        listPref.setSummary(desc);
        // Returning false tells the framework not to apply the change itself, since setValue has
        // already stored it.
        return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }
    public void updateAccounts() {
        // Any earlier tracked load is cancelled before the new one starts. The -1 argument reaches
        // doInBackground, which does not read its parameters.
        mTaskTracker.cancellAllInterrupt();
        new LoadAccountListTask().executeParallel(-1L);
    }
    private class LoadAccountListTask extends SAEmailAsyncTask<Long, Void, Object[]> {
        public LoadAccountListTask() {
            super(mTaskTracker);
        }
        @Override
        protected Object[] doInBackground(Long... params) {
            // Collect accounts
            if(mAccInfoXml == null) {
                mAccInfoXml = new SAEmailAccountInfoXml();
            }
            // When loading fails, createXml is called so the account checks below have a document
            // to work on.
            boolean parseXmlFlag = mAccInfoXml.loadXml(mContext);
            if (parseXmlFlag == false) {
               mAccInfoXml.createXml(mContext);
            }
            final ContentResolver resolver = mContext.getContentResolver();
            Cursor c = null;
            AccountListItem[] accountItems = null;
            try {
                c = resolver.query(SAEmailConfig.getAccountUri(),
                        SAEmailSettingActivity.EMAIL_ACCOUNT_CONTENT_PROJECTION,
                        "emailAddress!='snc@snc.snc'", null, null);
                if (c != null) {
                    int headerCount = c.getCount();
                    Log.d(TAG, "LoadAccountListTask : Accounts cnt : " + c.getCount());
                    // Sized to the row count. accntIdx advances only when a row is stored, so
                    // entries past it stay null.
                    accountItems = new AccountListItem[headerCount];
                    c.moveToFirst();
                    int accntIdx = 0;
                    // On an empty cursor moveToFirst fails, but the do-while still runs once. The
                    // index check then breaks out at 0 >= 0 before any column is read.
                    do {
                        Log.d(TAG, "LoadAccountListTask : Accounts index : " + accntIdx + " headerCount  " + headerCount);
                        if (accntIdx >= headerCount) {
                            break;
                        }
                        int accid = c.getInt(SAEmailSettingActivity.CONTENT_ID_COLUMN);
                        String address = c.getString(SAEmailSettingActivity.CONTENT_EMAIL_ADDRESS_COLUMN);
                        String acntname = c.getString(SAEmailSettingActivity.CONTENT_DISPLAY_NAME_COLUMN);
                        String emailstring = c.getString(SAEmailSettingActivity.CONTENT_EMAIL_ADDRESS_COLUMN);
                        String[] username_domain = emailstring.split("@");
                        String domain = username_domain[1].trim();
                        if (username_domain[0].equals("snc") && domain.equals("snc.snc")) {
                            // In a do-while, continue jumps to c.moveToNext(), so the row is
                            // dropped without advancing accntIdx.
                            continue;
                        }
                        accountItems[accntIdx] = new AccountListItem(accid, address, acntname, LIST_VIEW_TYPE_ACCOUNT);
                        if (!mAccInfoXml.hasAccount(accid)) {
                            // If there is a new account, set the default value of the account to true.
                            mAccInfoXml.addAccount(accid, acntname, Boolean.toString(true));
                        }
                        accntIdx++;
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null)
                    c.close();
            }
            boolean hasCheckAccount;
            // Second pass: any account id stored in the XML but absent from the query result is
            // removed, so the XML keeps only accounts the query returned.
            for (SAEmailNotificationJsonDataModel.AccountIdList item : mAccInfoXml.getAccountIds()) {
                hasCheckAccount = false;
                // When the query gave no cursor, accountItems is null, so every stored account
                // counts as missing and is removed.
                if (accountItems != null) {
                    for (AccountListItem curItem : accountItems) {
                        if (item.getAccountId() == curItem.mAccountId) {
                            hasCheckAccount = true;
                        }
                    }
                }
                if (!hasCheckAccount) {
                    // There is removed account.
                    mAccInfoXml.removeAccount(item.getAccountId());
                }
            }
            // Wrapped to fit the task's Object[] result type; onSuccess unpacks element 0.
            return new Object[] { accountItems };
        }
        @Override
        protected void onSuccess(final Object[] results) {
            if (results == null) {
                return;
            }
            // Element 0 is null when the cursor was null; that case falls through to the single
            // set-up row below.
            AccountListItem[] accountList = (AccountListItem[]) results[0];
            ArrayList<AccountListItem> accountsArrayList = new ArrayList<AccountListItem>();
            accountsArrayList.clear();
            if (accountList != null) {
                for (AccountListItem item: accountList) {
                    accountsArrayList.add(item);
                }
            }
            // With accounts, an add-account row (id -1) is appended, plus a signature row when
            // checkEmailVersion passes. With none, a single set-up row with id -2 is added
            // instead. Example: two accounts on a passing version give four rows.
            if (accountsArrayList.size() > 0) {
                accountsArrayList.add(new AccountListItem(-1, getResources().getString(R.string.add_account_action), null, LIST_VIEW_TYPE_ADD_BUTTON));
                if (SAEmailProviderImpl.checkEmailVersion(mContext)) {
                    accountsArrayList.add(new AccountListItem(-1, getResources().getString(R.string.setting_edit_signature), getResources().getString(R.string.create_sign), LIST_VIEW_TYPE_SETTING_SIGNATURE));
                }
            } else {
                accountsArrayList.add(new AccountListItem(-2, getResources().getString(R.string.setting_set_up_email), null, LIST_VIEW_TYPE_ADD_BUTTON));
            }
            if (accountsArrayList.size() > 0) {
                // The adapter is backed by a shallow copy of the row list stored in
                // mGeneratedAccounts.
                mGeneratedAccounts =  (ArrayList<AccountListItem>) accountsArrayList.clone();
                mListView.setAdapter(new AccountListAdapter(mContext, mGeneratedAccounts));
                mListView.setItemsCanFocus(true);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        AccountListItem item = (AccountListItem) view.getTag();
                    }
                    });
                mListView.invalidateViews();
                // Restores the selection tracked by the list listeners once the new adapter is in
                // place.
                if (mFocusedIdx > -1) {
                    mListView.requestFocus();
                    mListView.setSelection(mFocusedIdx);
                }
            }
        } // onSuccess()
        /**
         * Builds each row fresh from its view type. convertView is not reused, so every getView
         * call inflates a new layout.
         */
        private class AccountListAdapter extends ArrayAdapter<AccountListItem> {
            private LayoutInflater mInflater;
            private static final int VIEW_TYPE_CNT = 3;
            public AccountListAdapter(Context context, List<AccountListItem> items) {
                super(context, 0, items);
                mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
            @Override
            public int getViewTypeCount() {
                // Must cover all three LIST_VIEW_TYPE values, because getItemViewType returns
                // mViewType directly and the list expects each type to be below this count.
                return VIEW_TYPE_CNT;
            }

            @Override
            public int getItemViewType(int position) {
                AccountListItem item = getItem(position);
                return item.mViewType;
            }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                AccountListItem item = getItem(position);
                View view = null;
                if (item != null) {
                    AccountListHolder holder = new AccountListHolder();
                    switch(item.mViewType) {
                    case LIST_VIEW_TYPE_ACCOUNT:
                        view = mInflater.inflate(R.layout.saemail_preference_header_button_item, parent, false);
                        holder.title = (TextView)view.findViewById(R.id.account_address);
                        holder.checkbox = (Switch)view.findViewById(R.id.check_box);

                        // The row's item is stored as the view's tag, which the list's item click
                        // listener reads back.
                        view.setTag(item);
                        //check auto delete on, off
                        if(mAccInfoXml != null) {
                            boolean isCheck = mAccInfoXml.getCheck(item.mAccountId);
                            if (isCheck) {
                                holder.checkbox.setChecked(true);
                            } else {
                                holder.checkbox.setChecked(false);
                            }
                        }

                        holder.title.setText(item.mSummary);
                        String strTitle = item.mTitle;
                        holder.checkbox.setContentDescription(strTitle + " ");
                        holder.title.setText(item.mSummary);
                        String strAccTitle = item.mTitle;
                        holder.checkbox.setContentDescription(strAccTitle + " ");
                        View accountItemlayout = view.findViewById(R.id.account_settings_item_layout);
                        // A click on the whole row goes through DeleteAccountCheckListener, which
                        // flips the switch and saves the new flag.
                        accountItemlayout.setOnClickListener(new DeleteAccountCheckListener(position));
                        break;
                    case LIST_VIEW_TYPE_ADD_BUTTON:
                        view = mInflater.inflate(R.layout.saemail_preference_header_plus_item, parent, false);
                        LinearLayout addItemlayout = (LinearLayout)view.findViewById(R.id.account_settings_add_item_layout);
                        if( addItemlayout != null) {
                            View addButton = addItemlayout.findViewById(R.id.add_account);
                            TextView addtext = (TextView)addItemlayout.findViewById(R.id.add_account_text);
                            addtext.setText(item.mTitle);
                            // -2 marks the set-up row shown when no accounts exist: its plus icon
                            // is hidden and only the text shows.
                            if (item.mAccountId == -2) {
                                addButton.setVisibility(View.GONE);
                            } else {
                                addButton.setVisibility(View.VISIBLE);
                            }

                            addItemlayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    if (SAEmailConfig.isNewEmail()) {
                                        intent = new Intent(NEW_EMAIL_ACCOUNT_SETUP);
                                    } else {
                                        intent = new Intent(CREATE_ACCOUNT);
                                    }

                                    // SINGLE_TOP with CLEAR_TOP brings an existing instance of the
                                    // target forward instead of stacking a new one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // If no activity handles the action, the error is only logged
                                    // and the click has no other effect.
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Log.e(TAG, "LIST_VIEW_TYPE_ADD_BUTTON, " + e.toString());
                                    }
                                }
                            });
                        }
                        break;
                    case LIST_VIEW_TYPE_SETTING_SIGNATURE:
                        view = mInflater.inflate(R.layout.saemail_preference_header_setting_sign_item, parent, false);
                        LinearLayout layout_signature = (LinearLayout)view.findViewById(R.id.account_settings_setting_signature_layout);

                        if( layout_signature != null) {
                            TextView signature_text = (TextView)view.findViewById(R.id.account_settings_signature);

                            SAEmailPreferences prefSetting = SAEmailPreferences.getPreferences(mContext);
                            String strSign = prefSetting.getSignturePref();
                            // Set default signature because of signature string is 'null'.
                            if (strSign.equals("null")) {
                                signature_text.setText(getResources().getText(R.string.default_sign));
                                prefSetting = SAEmailPreferences.getPreferences(mContext);
                                // Writing the default back means prefSign below and later loads
                                // see the default instead of "null".
                                prefSetting.setSignturePref(mContext.getResources().getString(R.string.default_sign));
                            } else {
                                signature_text.setText(strSign);
                            }

                            // Read once when the row is built and sent as the "signature" extra,
                            // so the editor opens with the value shown.
                            final String prefSign = prefSetting.getSignturePref();
                            layout_signature.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Intent intent;
                                    intent = new Intent(mContext, SAEmailSettingSignatureActvity.class);
                                                       intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                               | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    intent.putExtra("signature", prefSign);
                                    // Request code 1. onActivityResult only calls super, so a
                                    // changed signature appears when the next onResume reload
                                    // rebuilds this row.
                                    startActivityForResult(intent, 1);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                    }
                }
                return view;
            }
            /**
             * Remembers the row position at bind time and bounds-checks it at click time, since
             * the adapter's item count may differ by then.
             */
            class DeleteAccountCheckListener implements View.OnClickListener {
                private int mPosition;
                DeleteAccountCheckListener(int position) {
                    mPosition = position;
                }
                public void onClick(View v) {
                    if (mPosition < getCount() && mPosition >= 0) {
                        int accountId = -1;
                        try {
                            accountId = getItem(mPosition).mAccountId;
                            mListView.setItemsCanFocus(true);
                            // The flip is saved to the XML under the row's account id, so the next
                            // getView shows the same state.
                            if (v.getId() == R.id.account_settings_item_layout) {
                                Switch checkbox = (Switch)v.findViewById(R.id.check_box);
                                checkbox.setChecked(!checkbox.isChecked());
                                mAccInfoXml.setCheck(accountId, checkbox.isChecked());
                            }
                            // Asks the activity to rebuild its options menu after each click.
                            getActivity().invalidateOptionsMenu();
                        } catch (IndexOutOfBoundsException e) {
                            accountId = -1;
                        }
                    }
               }
            }

            /**
             * Holds view references for one row. A new holder is made on each getView call and is
             * not attached to the view.
             */
            private class AccountListHolder{
                TextView title;
                Switch checkbox;
            }
        }
    }
}
