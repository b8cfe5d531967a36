/*
 * Shows and manages up to four emergency (SOS) contacts whose ids are stored as entries of the
 * "bnr_EMERGENCY_CONTACT_ID" shared preferences. On every resume, updateSOSList rebuilds four
 * parallel lists (name, number, data id, raw id) by resolving each stored entry through SOSUtil
 * and dropping entries that no longer resolve. It then sorts them by name and refreshes the views
 * and the menu through Initialize, display, setVisibility and onShowCount. Adding goes through a
 * contactDialog shown under the fragment tag "dialog"; deleting and editing hand the lists to
 * other fragments through Navigator intent extras. The static mContext, set in onStart and
 * onResume, must be non-null before updateSOSList, the adapter or the contact queries run.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class HMSettingSafetyNSContact extends BaseFragment {
    private static final String TAG = "HMSettingSafetyNSContact";

    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT = "show_popup_sos_will_not_be_sent";

    public static Activity mContext;
    /**
     * Static, so it is shared by every instance. It is set when the user is sent to the delete
     * screen, stops display from opening the add dialog on its own once the list comes back empty,
     * and is reset in onDestroy.
     */
    private static boolean mItemDeleted = false;
    /**
     * Parallel lists: index i in sContactName, sContactNumber, sContactId and rawContactId
     * describes the same contact, so any reorder or removal must touch all four together.
     */
    ArrayList<String> sContactName = new ArrayList<>();
    ArrayList<String> sContactNumber = new ArrayList<>();
    ArrayList<String> sContactId = new ArrayList<>();
    ArrayList<String> rawContactId = new ArrayList<>();
    ArrayList<String> sContactToken = new ArrayList<>();

    /**
     * Reused for every add; onDestroyView replaces it with the instance found under the "dialog"
     * tag, or with a fresh one if none is found.
     */
    contactDialog mDialog = new contactDialog();
    private RelativeLayout createPrimaryContact = null;
    private TextView noContactsTxtView;
    private TextView mTotalContactsTextView;

    private ListView mContactListView;
    private SOSListAdapter mSOSListAdapter;
    private MenuItem mAddMenuItem;
    private MenuItem mDeleteMenuItem;

    /**
     * Number of contacts resolved by the last updateSOSList; sortByName and the count label rely
     * on it matching the list lengths.
     */
    private int size = 0;
    private int max_contacts = 4;
    /**
     * Guards against a double tap on the add item; CreateDialog sets it and a delayed task in
     * onOptionsItemSelected clears it 200 ms later.
     */
    private boolean isClickedAddButton = false;

    private boolean isSamsungDevice;

    /**
     * Chooses which placeholder-avatar path the adapter uses for contacts without a photo.
     */
    public HMSettingSafetyNSContact() {
        isSamsungDevice = HostManagerUtils.isSamsungDevice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        View convertView = inflater.inflate(R.layout.activity_hmsetting_safety_nscontact, container, false);

        mTotalContactsTextView = (TextView) convertView.findViewById(R.id.totalContactsText);
        return convertView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        // Static, so the adapter and helpers can use it. It is refreshed on every start so it
        // always refers to the current Activity.
        mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Passes the current count as "size_available" and this fragment's tag as "launchedFrom" to
     * the dialog. It shows the dialog only below four contacts and only when no fragment is
     * already registered as "dialog". The guard flag is set even when nothing is shown; only the
     * delayed reset clears it.
     */
    public void CreateDialog() {
        if (isClickedAddButton == false) {
            isClickedAddButton = true;
            Bundle bundleData = new Bundle();
            Log.i(TAG, "size_available " + size);
            bundleData.putInt("size_available", size);
            bundleData.putString("launchedFrom", TAG);
            mDialog.setArguments(bundleData);

            if (size < 4 && getActivity().getFragmentManager().findFragmentByTag("dialog") == null) {
                Log.i(TAG, "CreateDialog Not null");
                mDialog.show(getActivity().getFragmentManager(), "dialog");
            }
        } else {
            Log.i(TAG, " Coming for second time");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hmsetting_safety_nscontact, m);
        mAddMenuItem = m.findItem(R.id.menu_add);
        mDeleteMenuItem = m.findItem(R.id.menu_delete);
        super.onCreateOptionsMenu(m, inflater);
    }

    /**
     * Looks the views up in the Activity's hierarchy rather than the fragment's own view.
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, so the add and
     * delete items follow the new size.
     */
    public void Initialize() {
        noContactsTxtView = (TextView) getActivity().findViewById(R.id.noContactsTextView);
        mContactListView = (ListView) getActivity().findViewById(R.id.list_view1);

        mContext.invalidateOptionsMenu();
    }

    /**
     * Picks one of three states. With contacts, it builds a new adapter over the freshly sorted
     * lists. With none and no pending deletion, it shows the empty text and opens the add dialog.
     * With none after a deletion, it shows only the empty text.
     */
    public void display() {
        Log.i(TAG, "display()");
        if (size != 0) {
            noContactsTxtView.setVisibility(View.GONE);
            mTotalContactsTextView.setVisibility(View.VISIBLE);

            mSOSListAdapter = new SOSListAdapter();
            mContactListView.setAdapter(mSOSListAdapter);
        } else if (size == 0 && !mItemDeleted) {
            noContactsTxtView.setVisibility(View.VISIBLE);
            mTotalContactsTextView.setVisibility(View.GONE);

            Fragment dialogF;
            try {
                dialogF = getActivity().getFragmentManager().findFragmentByTag("dialog");
                Log.i(TAG, "mDialog: " + mDialog + " ft: " + dialogF);
                // A dialog already registered under the tag is dismissed before the arguments are
                // set and it is shown again.
                if (dialogF != null) {
                    mDialog.dismiss();
                }
                Bundle bundleData = new Bundle();
                Log.i(TAG, "size_available " + size + " mDialog.isResumed(): " + mDialog.isResumed() + " mDialog.isAdded(): " + mDialog.isAdded());
                bundleData.putInt("size_available", size);
                // Showing a fragment that is already added would try to add it a second time, so
                // an added dialog is left as it is.
                if (!mDialog.isAdded()) {
                    Log.i(TAG, "CreateDialog null");
                    mDialog.setArguments(bundleData);
                    mDialog.show(getActivity().getFragmentManager(), "dialog");
                } else {
                    Log.i(TAG, "CreateDialog");
                    Log.i(TAG, "Now showing dialog because it is added & running ");
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception getFragmentManager = " + e);
                e.printStackTrace();
            }

        } else if (size == 0 && mItemDeleted) {
            Log.i(TAG, "mItemDeleted" + mItemDeleted);
            noContactsTxtView.setVisibility(View.VISIBLE);
            mTotalContactsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        if (mContext == null) {
            mContext = getActivity();
        }
        // The list is rebuilt on every resume, so changes made in the add, edit or delete screens
        // appear when the user comes back here.
        updateSOSList();
    }

    /**
     * Each preference entry maps a data id (the key) to a raw contact id (the value). For example,
     * with three stored entries where one contact was removed from the address book, SOSUtil fails
     * for that one. Its entry is removed from the preferences, size ends at 2, and only two rows
     * are listed.
     */
    private void updateSOSList() {
        Log.i(TAG, "updateSOSList()");
        sContactNumber.clear();
        sContactName.clear();
        sContactId.clear();
        rawContactId.clear();
        // Counting restarts from zero because size is incremented once per resolved entry below.
        size = 0;

        SharedPreferences bnr_EMERGENCY_CONTACT_ID = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID",
                Context.MODE_PRIVATE);

        Map<String, ?> contactIdMap = bnr_EMERGENCY_CONTACT_ID.getAll();
        if (contactIdMap != null) {
            for (Map.Entry<String, ?> entry : contactIdMap.entrySet()) {
                Log.i(TAG, "_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());

                String id = entry.getKey();
                SOSUtil.SoSRawContact tempContact = new SOSUtil.SoSRawContact();
                // SOSUtil fills tempContact with the current name and number, so edits made in the
                // address book show up here.
                if (SOSUtil.getUpdatedDataFromContact(id, mContext, tempContact)) {
                    Log.i(TAG, "Contact exists, add to SOS list : " + id
                            + " , " + tempContact._name + ", " + tempContact._number);
                    sContactName.add(tempContact._name);
                    sContactNumber.add(tempContact._number);
                    sContactId.add(id);
                    rawContactId.add(entry.getValue().toString());
                    size++;
                } else {
                    // apply writes asynchronously, so the removal does not block the UI thread.
                    bnr_EMERGENCY_CONTACT_ID.edit().remove(entry.getKey()).apply();
                }
            }
        }

        // The order matters: the lists are sorted before display builds the adapter, and
        // Initialize must find the views before display and setVisibility use them.
        sortByName();
        Initialize();
        display();
        setVisibility();
        onShowCount();
    }

    /**
     * Relies on onCreateOptionsMenu having stored both menu items first.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setVisibility();

        // Hide add menu item if it reaches max contact.
        mAddMenuItem.setVisible(size < max_contacts);

        // Hide delete menu item if the contact list is empty.
        mDeleteMenuItem.setVisible(size != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_add:
                CreateDialog();
                onShowCount();

                // The Handler is created on the UI thread, so the reset runs there and the add
                // item is ignored for 200 ms after a tap.
                new Handler().postDelayed(new Runnable() {

                    /*
                     * Allow the add button to be used again after a short delay
                     */
                    @Override
                    public void run() {
                        isClickedAddButton = false;
                    }

                }, 200);
                return true;
            case R.id.menu_delete:
                // The delete screen gets all four lists under the extras "key", "key1", "key2" and
                // "key3".
                Navigator.startSecondLvlFragment(getActivity(), HMSettingNSContactDeleteList.class,
                        new Navigator.IntentHandler() {
                            @Override
                            public void addDataToIntent(Intent intent) {
                                intent.putStringArrayListExtra("key", sContactName);
                                intent.putStringArrayListExtra("key1", sContactNumber);
                                intent.putStringArrayListExtra("key2", sContactId);
                                intent.putStringArrayListExtra("key3", sContactToken);
                            }
                        });
                // Marks the deletion so that, if the list comes back empty, display shows only the
                // empty text instead of the add dialog.
                mItemDeleted = true;
                onShowCount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The null checks are needed because onPrepareOptionsMenu can call this before Initialize has
     * looked up the list view.
     */
    private void setVisibility() {
        if (size == 0) {

            if (mTotalContactsTextView != null) {
                mTotalContactsTextView.setVisibility(View.GONE);
            }
            if (mContactListView != null) {
                mContactListView.setVisibility(View.GONE);
            }

        } else {
            if (mTotalContactsTextView != null) {
                mTotalContactsTextView.setVisibility(View.VISIBLE);
            }
            if (mContactListView != null) {
                mContactListView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Dismisses a dialog that is still showing, using dismissAllowingStateLoss because the state
     * may already be saved at this point. A dialog that was never shown is left as is, since the
     * user may enter and leave quickly. Exceptions, such as a missing Activity, are logged and
     * teardown continues.
     */
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView()");
        try {
            mDialog = (contactDialog) getActivity().getFragmentManager().findFragmentByTag("dialog");

            if (mDialog != null) {
                if ((mDialog.getDialog() != null) && (mDialog.getDialog().isShowing())) {
                    //dialog could be not shown yet if user enters and leaves soon
                    Log.i(TAG, "mDialog.dismiss()");
                    mDialog.dismissAllowingStateLoss();
                }
            } else {
                // With no dialog under the tag, a new instance is kept so that a later add has a
                // dialog to show.
                mDialog = new contactDialog();
            }
        } catch (Exception e) {
            Log.w(TAG, "not found mDialog");
        }

        super.onDestroyView();
    }

    /**
     * An empty list turns the safety setting off by writing 0 to "safety_enable". The static
     * deletion flag is reset so the next visit starts clean.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        if (mContext == null) {
            mContext = getActivity();
        }

        if (size == 0) {
            HostManagerUtils.putDBInt(mContext,
                    "safety_enable", 0);
        }

        mItemDeleted = false;

        if (mContext == null) {
            return;
        }

        mDialog = null;
        if (createPrimaryContact != null) {
            createPrimaryContact.setOnClickListener(null);
            createPrimaryContact = null;
        }

        // The static context is cleared only if it still points at this fragment's Activity, which
        // leaves a reference set by another Activity in place.
        if (mContext == getActivity()) {
            mContext = null;
        }

        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");

        // Set action bar buttons
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_sos_contact);
    }

    /**
     * Reads the fragment's parallel lists directly. getItem returns the position itself and
     * getItemId is always 0, so rows are identified only by position.
     */
    class SOSListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private TextView contactNameTV;
        private TextView contactNumberTV;
        private ImageView profilepic;
        private LinearLayout itemLayout;

        public SOSListAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return sContactName.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        /**
         * Rows are recycled through convertView, so every view property is set again each time,
         * including the photo, the background and both dividers.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simplerow, null);
            }

            contactNameTV = (TextView) convertView.findViewById(R.id.contact_name);
            profilepic = (ImageView) convertView.findViewById(R.id.img_contact);
            contactNumberTV = (TextView) convertView.findViewById(R.id.phone_number);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.list_entry_base);
            contactNameTV.setText(sContactName.get(position));
            contactNumberTV.setText(sContactNumber.get(position));

            // Only the last row shows divider_viewlast; every other row shows the normal divider.
            if (position != (sContactName.size() - 1)) {
                convertView.findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.divider_viewlast).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.divider_view).setVisibility(View.GONE);
                convertView.findViewById(R.id.divider_viewlast).setVisibility(View.VISIBLE);
            }

            /* Show the contact photo as a circular image, or fall back to the default picture */
            Bitmap temp = null;
            try {
                // Resolves the photo in three steps: the stored data id gives a raw contact id,
                // which gives the contact id used by the photo stream. If any step fails, for
                // example when getContactID returns "" and the Long conversion throws, the
                // exception is caught and the placeholder is used.
                temp = retrieveContactPhoto(getContactID(getRawContactID(sContactId.get(position))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (temp != null) {
                Log.i(TAG, "temp!=null");
                RoundedBitmapDrawable roundedTemp = RoundedBitmapDrawableFactory.create(getResources(), temp);

                if (roundedTemp != null) {
                    Log.i(TAG, "roundedTemp!=null");
                    // The radius is half the larger side, for example 48 for a 96x80 photo.
                    // setCircular also clips the image to a circle.
                    roundedTemp.setCornerRadius(Math.max(temp.getWidth(), temp.getHeight()) / 2.0f);
                    roundedTemp.setCircular(true);
                    profilepic.setBackground(roundedTemp);
                    profilepic.setImageDrawable(null);
                } else {
                    profilepic.setBackground(null);
                    profilepic.setImageDrawable(null);

                    /* Samsung device image layout */
                    if (isSamsungDevice) {
                        updateProfilePic(position, profilepic);
                    } else {
                        /* Non-samsung device image layout */
                        updateProfilePicForNonSamsung(position, profilepic);
                    }
                }
            } else {
                profilepic.setBackground(null);
                profilepic.setImageDrawable(null);
                if (isSamsungDevice) {
                    updateProfilePic(position, profilepic);
                } else {
                    updateProfilePicForNonSamsung(position, profilepic);
                }
            }

            itemLayout.setClickable(true);
            itemLayout.setFocusable(true);

            // A long press opens the delete screen with the same four lists, plus this row's
            // position as a string under "fagmentExtra".
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.i(TAG, "setOnItemLongClickListener: pos " + position);

                    Navigator.startSecondLvlFragment(getActivity(), HMSettingNSContactDeleteList.class,
                            new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    intent.putStringArrayListExtra("key", sContactName);
                                    intent.putStringArrayListExtra("key1", sContactNumber);
                                    intent.putStringArrayListExtra("key2", sContactId);
                                    intent.putStringArrayListExtra("key3", sContactToken);
                                    intent.putExtra("fagmentExtra", Integer.toString(position));
                                }
                            });

                    mItemDeleted = true;

                    return true;
                }
            });

            // A tap opens the edit screen with this row's name, number, data id and raw id.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "setOnItemLongClickListener: pos " + position);

                    Navigator.startSecondLvlFragment(getActivity(), HMSettingSafetyAddNewNSContact.class,
                            new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    intent.putExtra("SOSNAME", sContactName.get(position));
                                    intent.putExtra("SOSNUMBER", sContactNumber.get(position));
                                    intent.putExtra("SOSID", sContactId.get(position));
                                    intent.putExtra("SOSRAWID", rawContactId.get(position));
                                    intent.putExtra("fromItemClick", "temp");
                                }
                            });
                }
            });

            return convertView;
        }

        /* Update profile pic as circular image bitmap and configure background based on version*/
        private void updateProfilePic(int position, ImageView imageView) {
            String text = sContactName.get(position);
            int resId = 0;
            resId = R.drawable.contacts_default_caller_id_list;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resId = R.drawable.contacts_default_caller_id_list_new;
                imageView.setBackgroundResource(0);
            } else {
                if (!TextUtils.isEmpty(text)) {
                    char tempchar = text.charAt(0);
                    tempchar = Character.toUpperCase(tempchar);
                    if (Character.isLetter(tempchar)) {
                        imageView.setBackgroundResource(0);
                    } else {
                        imageView.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
                    }
                }
            }
            imageView.setImageBitmap(Utilities.getCircleProfileImageBitmapForOnePerson(mContext, resId, text, 1));
        }

        /**
         * Always uses the older placeholder; the background follows the same first-letter rule as
         * the pre-23 Samsung path.
         */
        private void updateProfilePicForNonSamsung(int position, ImageView imageView) {
            Log.i("PROFILE_IMAGE","This is non-samsung device");
            String text = sContactName.get(position);

            if (!TextUtils.isEmpty(text)) {
                char tempchar = text.charAt(0);
                tempchar = Character.toUpperCase(tempchar);
                if (Character.isLetter(tempchar)) {
                    imageView.setBackgroundResource(0);
                } else {
                    imageView.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
                }
            }
            imageView.setImageBitmap(Utilities.getCircleProfileImageBitmapForOnePerson(mContext, R.drawable.contacts_default_caller_id_list, text, 1));
        }

        /* getting bitmap from contact id */
        private Bitmap retrieveContactPhoto(String contactID) {
            Bitmap photo = null;
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactID)));
                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return photo;
        }
    }

    /**
     * Packs the first size entries of the four lists into SOSContact objects, sorts them with
     * ALPHABETICAL_ORDER and writes them back. This keeps each name aligned with its number and
     * ids.
     */
    public void sortByName() {
        Log.i(TAG, " sortByName() , size =" + size);

        for (int i = 0; i < size; i++) {
            Log.i(TAG, sContactName.get(i) + "-" + sContactNumber.get(i) + "-" + sContactId.get(i));
        }

        SOSContact contactsList[] = new SOSContact[size];

        for (int i = 0; i < size; i++) {
            contactsList[i] = new SOSContact(sContactName.get(i), sContactNumber.get(i), sContactId.get(i), rawContactId.get(i));
        }

        // use Arrays.sort to sort the array of contacts
        Arrays.sort(contactsList, SOSContact.ALPHABETICAL_ORDER);

        // populate arraylists
        sContactNumber.clear();
        sContactName.clear();
        sContactId.clear();
        rawContactId.clear();

        for (int i = 0; i < size; i++) {
            sContactName.add(contactsList[i].getContactName());
            sContactNumber.add(contactsList[i].getContactNumber());
            sContactId.add(contactsList[i].getContactID());
            rawContactId.add(contactsList[i].getRAWcontactID());
        }

        Log.i(TAG, " sorted list is: ");
        for (int i = 0; i < size; i++) {
            Log.i(TAG, sContactName.get(i) + "-" + sContactNumber.get(i) + "-" + sContactId.get(i));
        }

        // With at least one contact, the "SOS will not be sent" popup flag is set back to 0.
        if (size > 0) {
            HostManagerUtils.putDBInt(mContext, SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 0);
        }
    }

    /**
     * Passes size and max_contacts as the two format arguments, for example 2 and 4. It uses
     * mTotalContactsTextView from onCreateView, so it must run after the view exists. The menu
     * items are skipped while the menu has not been created yet.
     */
    public void onShowCount() {
        String totalContacts = getResources().getString(R.string.noOfContactsInList);
        totalContacts = String.format(totalContacts, size, max_contacts);
        mTotalContactsTextView.setText(totalContacts);

        if (mAddMenuItem != null) {
            mAddMenuItem.setVisible(size < max_contacts);
        }
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setVisible(size != 0);
        }
    }

    ////CONTACT ID - RAW ID CODE//
    public String getContactID(String rawContctID) {
        // Finds phone Data rows of the given raw contact and returns the CONTACT_ID of the last
        // row read. It returns "" when there is no match or the query is rejected with
        // IllegalArgumentException.
        String cursorID = "";

        Cursor rawContactCursor = null;
        try {
            rawContactCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{rawContctID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (rawContactCursor != null) {
                while (rawContactCursor.moveToNext()) {
                    cursorID = rawContactCursor.getString(rawContactCursor
                            .getColumnIndex(ContactsContract.Data.CONTACT_ID));

                    Log.i(TAG, "CONTACT_ID : " + cursorID);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
        }

        return cursorID;
    }

    public String getRawContactID(String contctID) {
        // Looks up the phone Data row with the given _ID and returns its RAW_CONTACT_ID, or null
        // when no row matches.
        String cursorID = null;

        Cursor rawContactCursor = null;
        try {
            rawContactCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data._ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contctID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
            if (rawContactCursor != null) {
                while (rawContactCursor.moveToNext()) {
                    cursorID = rawContactCursor.getString(rawContactCursor
                            .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                    Log.i(TAG, "RawCONTACT_ID : " + cursorID);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
        }

        return cursorID;
    }
}
