/*
 * Lets the user check entries in a list of emergency contacts handed over through the host
 * activity's intent, and delete the checked ones. onCreateView reads parallel name, number and
 * lookup lists plus any earlier selection from the intent extras. It then builds the adapter,
 * installs a select-all bar and re-applies the long-pressed or saved selection. Check states live
 * in the adapter's SparseBooleanArray keyed by row position, and updateSelectionMenu keeps the
 * count text, select-all box and delete menu item in step with them. The delete item removes
 * matching keys from the "bnr_EMERGENCY_CONTACT_ID" preferences, tells the host manager,
 * revalidates the rest, broadcasts their numbers and finishes the activity.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class HMSettingNSContactDeleteList extends BaseFragment {

    /**
     * Host activity, filled lazily from getActivity() in onCreateView and onDestroyView; used for
     * intents, preferences, inflation and the content resolver.
     */
    public Activity mContext = null;
    private static String TAG = "HMSettingNSContactDeleteList";
    private static final String SHOW_POPUP_SOS_WILL_NOT_BE_SENT      = "show_popup_sos_will_not_be_sent";

    private CheckBox mSelectAllCheckBox;
    private TextView mSelectedCountView;
    private View mSelectAllView;
    private ListView mContactListView;
    private SOSDeleteListAdapter mSOSDeleteListAdapter;
    private MenuItem mMenuItem;

    /**
     * Rebuilt from scratch by each queryEmergencyContactSize call and sent in its broadcast.
     */
    public ArrayList<String> sContactNumber = new ArrayList<String>();
    /**
     * Row data, filled from the intent in onCreateView; listname1, listphno1 and listlookup are
     * read by the same position, and the adapter takes its row count from listname1 alone.
     */
    ArrayList<String> listname1 = new ArrayList<String>();
    ArrayList<String> listphno1 = new ArrayList<String>();
    ArrayList<String> listlookup = new ArrayList<String>();
    /**
     * Positions checked in an earlier view of this fragment; onDestroyView stores them under the
     * intent extra "listSelected" and onCreateView reads them back.
     */
    ArrayList<Integer> listSelected = new ArrayList<>();
    /**
     * Collects the names of deleted rows, one per line, in Delete.
     */
    StringBuilder checkedcontacts = new StringBuilder();
    /**
     * Non-null means the screen opened in long-press mode on this position; the first row click or
     * select-all click sets it back to null.
     */
    private  String posLongPressed = null;
    /**
     * Becomes true on any row or select-all click; from then on getView skips the contact photo
     * lookup.
     */
    private boolean dontAllowContactOperations = false;
    /**
     * Stays 0 if the extra cannot be parsed as an integer.
     */
    private int positonLongPressed=0;
    private final boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView ");
        View rootView = inflater.inflate(
                R.layout.activity_hmsetting_nscontact_delete_list, container, false);
        if(mContext == null){
            mContext = getActivity();
        }
        // The three lists are expected to hold one entry per contact at the same index.
        listname1 = mContext.getIntent().getStringArrayListExtra("key");
        listphno1 = mContext.getIntent().getStringArrayListExtra("key1");
        listlookup = mContext.getIntent().getStringArrayListExtra("key2");
        listSelected = mContext.getIntent().getIntegerArrayListExtra("listSelected");
        if(getExtra()!=null){
            Log.i(TAG, "getExtra() != null");
            posLongPressed = getExtra();
            try{
                // On a parse failure the stack trace is printed and positonLongPressed keeps its
                // current value.
                positonLongPressed = Integer.parseInt(posLongPressed);
            }catch ( Exception e){
                e.printStackTrace();
            }
            Log.i(TAG, "posLongPressed:" + posLongPressed + " positonLongPressed :" + positonLongPressed);
        }

        mContactListView = (ListView) rootView.findViewById(R.id.lv);
        mSOSDeleteListAdapter = new SOSDeleteListAdapter();
        mContactListView.setAdapter(mSOSDeleteListAdapter);
        mContactListView.setItemsCanFocus(false);
        mContactListView.setTextFilterEnabled(true);
        // Must run after the adapter is set, because it calls updateSelectionMenu and
        // notifyDataSetChanged on mSOSDeleteListAdapter.
        startActionMode();
        if(posLongPressed !=null) {
            // if longPress
            Log.i(TAG, "position came from last activity: " + posLongPressed);
            // All states start false on a fresh adapter, so toggling checks the row; e.g. extra
            // "2" gives mCheckStates {2:true} and the count text "1".
            mSOSDeleteListAdapter.toggle(Integer.parseInt(posLongPressed));
            updateSelectionMenu();
        }
        // Restores a selection saved by onDestroyView; positions at or beyond the current row
        // count are skipped, so a shorter list cannot index past its end.
        if (listSelected != null && listSelected.size() > 0) {
            for (int i = 0; i < listSelected.size(); i++) {
                int position = listSelected.get(i);
                Log.i(TAG, "position came last View: " + position);
                if (position < mSOSDeleteListAdapter.getCount()){
                    mSOSDeleteListAdapter.toggle(position);
                }
            }
            updateSelectionMenu();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.delete_contact:
                // Disabling the list first keeps rows from being toggled while the deletion runs.
                mContactListView.setEnabled(false);
                Delete();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Walks every row by position and calls delete for each checked one. It then revalidates the
     * preferences and broadcasts the remaining numbers through queryEmergencyContactSize, and
     * closes the activity.
     */
    private void Delete(){

        for (int i = 0; i < listname1.size(); i++) {
            if (mSOSDeleteListAdapter.mCheckStates.get(i)) {
                checkedcontacts.append(listname1.get(i).toString());
                checkedcontacts.append("\n");
                delete(i);
            } else if(listname1.get(i)!=null){
                Log.i(TAG ,"Not Checked "+listname1.get(i).toString());
            }
        }
        queryEmergencyContactSize();
        dontAllowContactOperations = false;
        mContext.finish();

    }

    /**
     * SparseBooleanArray.get returns false for keys never set; e.g. states {0:true, 3:false,
     * 4:true} over five rows give 2.
     */
    private int getCountChecked() {
        int count = 0;
        for (int position = 0; position < mSOSDeleteListAdapter.getCount(); position++) {
            if (mSOSDeleteListAdapter.mCheckStates.get(position)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hmsetting_nscontact_delete_list, menu);
        mMenuItem = menu.getItem(0);
        super.onCreateOptionsMenu(menu, inflater);
        Log.i(TAG, "onCreateOptionsMenu: "+(posLongPressed==null) +" "+(listSelected==null));
        if(posLongPressed!=null) {
            setVisibility(true);
        }else if(listSelected == null || listSelected.size() <= 0){
            setVisibility(false);
        }else {
            setVisibility(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment receives neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    protected void customizeActionBar() {
        // The base action bar is cleared here; startActionMode installs the select-all view in its
        // place.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("");
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView()");
        try {
            // A local list that shadows the field; only the intent extra carries it forward.
            ArrayList<Integer> listSelected = new ArrayList<>();
            for (int position = 0; position < listname1.size(); position++) {
                if (mSOSDeleteListAdapter.mCheckStates.get(position)) {
                    listSelected.add(position);
                }
            }
            if(mContext == null){
                mContext = getActivity();
            }
            mContext.getIntent().putIntegerArrayListExtra("listSelected", listSelected);
            mContext.getIntent().removeExtra("fagmentExtra");
        }catch ( Exception e){
            Log.w(TAG, "not found mDialog");
        }
        super.onDestroyView();
    }


    /**
     * Looks up the lookup value of row i among the preference keys. On a match it tells the host
     * manager the contact is no longer an emergency contact and removes the key. Removing the last
     * key also switches the safety feature off in the host manager, in the system setting
     * "safety_enable", in the settings setup, through a JSON message to the device, and sets the
     * popup flag in the DB.
     */
    public  void delete(int i) {
        Log.i(TAG, "delete");

        //Get Prefs here and delete from hostmanager directly.
        SharedPreferences prefs = mContext.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE); //getPrefs
        Map keys = prefs.getAll();

        if (keys!=null){
            Log.i(TAG, "keys != null");
            for(Object ob : keys.entrySet()){
                Map.Entry<String, Object> entry = (Map.Entry)ob;
                Log.i(TAG, entry.getKey() + ": " + entry.getValue().toString());
                Log.i(TAG,"_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());

                String _id = entry.getKey();

                String name = listlookup.get(i);

                if (_id.equals(name)) {
                    Log.i(TAG, "Deleting contact and sending pref to hostmanager with _id "+_id);
                    HostManagerInterface.getInstance().saveEmergencyContactsPreference(_id,entry.getValue().toString(),false);//Update Host manager.
                    prefs.edit().remove(entry.getKey()).apply();

                    try {
                        // apply() updates the in-memory preferences at once, so an empty map here
                        // means the key just removed was the last one.
                        if (prefs.getAll().size() == 0) {//All contacts been deleted.
                            Log.i(TAG, "All contacts deleted");
                            HostManagerInterface hmi = HostManagerInterface.getInstance();
                            String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                            hmi.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "send_help_pref", String.valueOf(0));
                            // From M onward the host manager provider's Settings.System is
                            // written; before that the platform's own is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
                            } else {
                                android.provider.Settings.System.putInt(mContext.getContentResolver(), "safety_enable", 0);
                            }
                            hmi.getSettingsSetup(deviceId).setSafety(false);
                            hmi.setSettingsSetup(deviceId, "safety", "false");
                            hmi.sendJSONDataFromApp(deviceId, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE, String.valueOf(0));
                            HostManagerUtils.putDBInt(mContext, SHOW_POPUP_SOS_WILL_NOT_BE_SENT, 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has assigned mMenuItem.
     */
    private void setVisibility(boolean isvisible) {
        if (mMenuItem != null) {
            Log.i(TAG, "isvisible: " + isvisible);
            mMenuItem.setVisible(isvisible);
        }
    }

    /**
     * Set true by updateSelectionMenu only when every row is checked.
     */
    private void updateSelectAllState(boolean value) {
        mSelectAllCheckBox.setChecked(value);
    }


    /**
     * Rows are bound from listname1 and listphno1 by position; getItem returns the position itself
     * and every item id is 0, so checks are tracked only in mCheckStates.
     */
    class SOSDeleteListAdapter extends BaseAdapter {

        CheckBox checkBox;
        TextView phoneView;
        private SparseBooleanArray mCheckStates;
        LayoutInflater mInflater;

        SOSDeleteListAdapter() {
            // Starts empty with room for one entry per row; absent keys read as unchecked.
            mCheckStates = new SparseBooleanArray(listname1.size());
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listname1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.action_hmsettingsnscontact_deletelist,
                            null);
                }
                TextView text = (TextView) convertView.findViewById(R.id.contact_name);
                final RelativeLayout mItemLayout = (RelativeLayout) convertView.findViewById(R.id.listitem_layout_sos);
                phoneView = (TextView) convertView.findViewById(R.id.phone_number);
                checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_id);
                text.setText(listname1.get(position));
                phoneView.setText(listphno1.get(position));
                checkBox.setTag(position);
                mItemLayout.setTag(position);
                checkBox.setChecked(mCheckStates.get(position, false));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(
                            CompoundButton compoundButton, boolean isChecked) {
                        // While posLongPressed is set, the block at the end of getView decides the
                        // highlight instead of the checkbox.
                        if(posLongPressed==null) {
                             if (compoundButton.isChecked()) {
                              Log.i(TAG, " True Name = " + listname1.get(position) + " position = " + position);
                              mItemLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
                             } else {
                              Log.i(TAG, " False Name = " + listname1.get(position) + " position = " + position);
                              mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
                             }
                        }
                    }
                });

                ImageView img = (ImageView) convertView.findViewById(R.id.img_contact);
                // Resolves the lookup value to a raw contact id, then a contact id, then a photo;
                // once dontAllowContactOperations is true, rebound rows keep whatever image their
                // recycled view held.
                if (!dontAllowContactOperations) {
                    String rawContactId = SOSUtil.getRawContactID(mContext, listlookup.get(position));
                    Bitmap temp = retrieveContactPhoto(SOSUtil.getContactID(mContext, rawContactId));
                    if (temp != null) {
                        Log.i(TAG, "temp!=null");
                        RoundedBitmapDrawable roundedTemp = RoundedBitmapDrawableFactory.create(getResources(), temp);
                        if (roundedTemp != null) {
                            Log.i(TAG, "roundedTemp!=null");
                            // Half the larger side; e.g. a 96x80 photo gets radius 48.0.
                            roundedTemp.setCornerRadius(Math.max(temp.getWidth(), temp.getHeight()) / 2.0f);
                            roundedTemp.setCircular(true);
                            img.setBackground(roundedTemp);
                            img.setImageDrawable(null);
                        } else {
                            // No usable rounded drawable, so the default picture is drawn instead,
                            // chosen by the isSamsungDevice flag.
                            img.setBackground(null);
                            img.setImageDrawable(null);
                            if (isSamsungDevice) {
                                updateProfilePic(position, img);
                            } else {
                                updateProfilePicForNonSamsung(position, img);
                            }
                        }
                    } else {
                        img.setBackground(null);
                        img.setImageDrawable(null);
                        if (isSamsungDevice) {
                            updateProfilePic(position, img);
                        } else {
                            updateProfilePicForNonSamsung(position, img);
                        }
                    }
                }

                // A row click leaves long-press mode, stops photo lookups, flips the row's state,
                // then redraws the list and refreshes the count and menu.
                mItemLayout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        posLongPressed = null;
                        dontAllowContactOperations = true;
                        mSOSDeleteListAdapter.toggle(position);
                        mSOSDeleteListAdapter.notifyDataSetChanged();
                        updateSelectionMenu();
                    }
                });

               // In long-press mode only the row at positonLongPressed gets the grey background;
               // every other row is set transparent.
               if(posLongPressed!=null) {
                    if (positonLongPressed == position) {
                        mItemLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
                        Log.i(TAG+"TTEST", " True Name = " + listname1.get(position) + " position = " + position);
                    } else {
                        Log.i(TAG+"TTEST", " False Name = " + listname1.get(position) + " position = " + position);
                        mItemLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                 }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

        /**
         * From M onward it uses the newer default image and clears the background. Below M it uses
         * the older image, with the plain background when the name starts with a letter and the
         * caller-id background otherwise. An empty name leaves the background unchanged.
         */
        private void updateProfilePic(int position, ImageView mPhotoView) {
            final String name = listname1.get(position);
            final int defaultImageId;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                defaultImageId = R.drawable.contacts_default_caller_id_list_new;
                mPhotoView.setBackgroundResource(0);
            } else {
                defaultImageId = R.drawable.contacts_default_caller_id_list;
                if (!TextUtils.isEmpty(name)) {
                    if (Character.isLetter(Character.toUpperCase(name.charAt(0)))) {
                        mPhotoView.setBackgroundResource(0);
                    } else {
                        mPhotoView.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
                    }
                }
            }
            mPhotoView.setImageBitmap(Utilities.getCircleProfileImageBitmapForOnePerson(
                    mContext, defaultImageId, name, 1));
        }

        /**
         * Always uses the older default image; the background follows the same first-letter rule,
         * and an empty name leaves it unchanged.
         */
        private void updateProfilePicForNonSamsung(int position, ImageView mPhotoView) {
            final int defaultImageId;
            Log.i("PROFILE_IMAGE", "This is non-samsung device");
            String name = listname1.get(position);

            if (!TextUtils.isEmpty(name)) {
                if (Character.isLetter(Character.toUpperCase(name.charAt(0)))) {
                    mPhotoView.setBackgroundResource(0);
                } else {
                    mPhotoView.setBackgroundResource(R.drawable.contacts_default_caller_id_bg);
                }
            }
            defaultImageId = R.drawable.contacts_default_caller_id_list;
            mPhotoView.setImageBitmap(Utilities.getCircleProfileImageBitmapForOnePerson(
                    mContext, defaultImageId, name, 1));
            return;
        }

        public boolean isChecked(int position) {
            boolean value = mCheckStates.get(position, false);
            Log.i(TAG, "value: " + value);
            return value;
        }

        public void setChecked(int position, boolean isChecked) {
            mCheckStates.put(position, isChecked);
        }

        /**
         * e.g. a row read as false becomes true, and a second call sets it back to false.
         */
        public void toggle(int position) {
            setChecked(position, !isChecked(position));
        }

        /**
         * Opens the photo stream for the contact URI built from contactId and decodes it. Returns
         * null when the contact has no photo or reading fails with an IOException.
         */
        private Bitmap retrieveContactPhoto(String contactId) {
            Bitmap photo = null;
            try {
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        mContext.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

                if (input != null) {
                    photo = BitmapFactory.decodeStream(input);
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return photo;
        }


    }

    /**
     * Hides the home icon and title, then inflates the custom bar with the select-all checkbox and
     * the count text. It relies on mSOSDeleteListAdapter already existing.
     */
    public void startActionMode() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View customActionbarView = inflater.inflate(R.layout.actionbar_checkbox_view, null);

        mSelectAllCheckBox = (CheckBox) customActionbarView
                .findViewById(R.id.select_all_checkbox);
        mSelectedCountView = (TextView) customActionbarView.findViewById(R.id.select_all_textview);
        mSelectedCountView.setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
        mSelectAllView = customActionbarView.findViewById(R.id.custom_layout);
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                posLongPressed=null;
                dontAllowContactOperations=true;
                // e.g. 5 rows with 3 checked selects all; with 5 of 5 checked it clears all.
                if(mSOSDeleteListAdapter.getCount()>getCountChecked()) {
                  selectAll();
                } else {
                  deselectAll();
                }
                updateSelectionMenu();
            }
        });
        actionBar.setCustomView(customActionbarView);
        updateSelectionMenu();
        actionBar.setDisplayShowCustomEnabled(true);
        mSOSDeleteListAdapter.notifyDataSetChanged();
    }

    /**
     * With nothing checked it hides the delete item and shows the prompt string; otherwise it
     * shows the number checked. The select-all controls are enabled only for a non-empty list,
     * e.g. 4 rows with 4 checked tick the box, while 4 with 2 checked leave it unticked and show
     * "2".
     */
    public void updateSelectionMenu() {
        int count = mSOSDeleteListAdapter.getCount();
        int countSelected = getCountChecked();
        String format = String.valueOf(countSelected);
        Log.i(TAG, "updateSelectionMenu - count: " + countSelected);
        if (countSelected == 0) {
            setVisibility(false);
            mSelectedCountView
                    .setText(R.string.select_contact);
        } else {
            setVisibility(true);
            mSelectedCountView.setText(format);
        }
        if (count > 0) {
            mSelectAllView.setEnabled(true);
            mSelectAllCheckBox.setEnabled(true);
            mSelectedCountView.setEnabled(true);
            updateSelectAllState((count != 0 && countSelected == count) ? true : false);
        } else {
            mSelectAllView.setEnabled(false);
            mSelectAllCheckBox.setEnabled(false);
            mSelectedCountView.setEnabled(false);
        }
    }

    /**
     * Checks rows 0 to listname1.size()-1 and redraws; the caller refreshes the count and menu.
     */
    public void selectAll() {
        for (int i = 0; i < listname1.size(); i++) {
            mSOSDeleteListAdapter.setChecked(i, true);
        }
        mSOSDeleteListAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every row and redraws; the caller refreshes the count and menu.
     */
    public void deselectAll() {
        for (int i = 0; i < listname1.size(); i++) {
            mSOSDeleteListAdapter.setChecked(i, false);
        }
        mSOSDeleteListAdapter.notifyDataSetChanged();
    }

    // Query Emergency Contact from prefs and set it for SOS
    public int queryEmergencyContactSize() {
        Log.i(TAG, "queryEmergencyContactSize()");
        // Cleared first so numbers from an earlier call do not repeat in the broadcast.
        sContactNumber.clear();
        Activity c = mContext;
        int size = 0;

        SharedPreferences prefs = c.getSharedPreferences("bnr_EMERGENCY_CONTACT_ID", Context.MODE_PRIVATE); //getPrefs
        Map keys = prefs.getAll();

        if(keys != null) {
            for(Object ob : keys.entrySet()){
                Map.Entry<String, Object> entry = (Map.Entry) ob;
                Log.i(TAG,"_id : " + entry.getKey() + " contactID: " + entry.getValue().toString());

                String id = entry.getKey();

                //Verify contact exists or not. Delete if not
                SOSUtil.SoSRawContact rawContact = new SOSUtil.SoSRawContact();
                // Keys whose contact is found add its number to the list and count toward the
                // result; keys whose contact is not found are removed from the preferences.
                if (SOSUtil.getUpdatedDataFromContact(id, mContext, rawContact)) {
                    Log.i(TAG,"Contact exists, add to SOS list : "+ id + " , " + rawContact._name + ", "+ rawContact._number);
                    sContactNumber.add(rawContact._number);// add only number
                    size++;
                }else{
                    prefs.edit().remove(entry.getKey()).apply(); //Deleting contact.
                }
            }
        }
        Log.i(TAG, "queryEmergencyContactSize() size"+size);
        Log.i(TAG,"send EmergencyContact to S1");

        // setPackage limits delivery of this broadcast to the one named package; the extra holds
        // only numbers, not names.
        Intent intent = new Intent("com.android.samsung.gearmanager.safety.sendto");
        intent.setPackage("kr.co.s1.safeservice.gear");
        intent.putStringArrayListExtra("contactlist", sContactNumber);
        c.sendBroadcast(intent);

        return size;
    }
}
