/*
 * Presents the voice recorder transfer settings as a preference screen. Tapping the auto-transfer
 * entry opens SAVoiceRecorderSubSettingActivity, and tapping transfer-now sends a broadcast and
 * shows a toast. Stored values come from SAVoiceRecorderSettings, and on each resume the transfer
 * preferences are rebuilt from XML so their summaries and enabled states follow the stored
 * auto-transfer mode. A Bluetooth state receiver closes the host activity when Bluetooth turns
 * off. Because preferences are re-inflated, mAutoTransfer and mTransferNow are reassigned after
 * every rebuild, and click handling compares against these current references.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.ActionBar;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class SAVoiceRecorderSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {
    private static final String TAG = "SAVoiceRecorderSettingFragment";
    /**
     * Request codes checked in onActivityResult; both lead to the same preference refresh.
     */
    private final int DEFAULTNAME_RETURNCODE = 0;
    private final int STTWARNING_RETURNCODE = 1;
    private ActionBar mActionBar = null;
    private RelativeLayout top_menu;
    private TextView mThemeText;
    private ImageView mBackBtn;
    private Toast mToast = null;
    private ListPreference mAutoTransfer = null;
    private SAVoiceCustomPreference mTransferNow = null;
    /**
     * Gate for onPreferenceChange: while it is false, that callback changes nothing and returns
     * false.
     */
    private boolean isWearableGear1 = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                Log.d(SAVoiceRecorderSettingFragment.TAG, "Voice Recorder onReceive()::action = " + intent.getAction());
                // Any Bluetooth state change is re-checked against the utility's current status
                // rather than the intent's extras, and only an off result closes the screen.
                if (!SAVoiceRecorderVRUtils.checkBluetoothStatus()) {
                    Log.v(SAVoiceRecorderSettingFragment.TAG, "Bluetooth is off - finish VoiceRecorder setting");
                    SAVoiceRecorderSettingFragment.this.getActivity().finish();
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        this.mActionBar = getActivity().getActionBar();
        if (this.mActionBar != null) {
            this.top_menu = (RelativeLayout) View.inflate(getActivity(), R.layout.actionbar_back_icon_title,
                null);
            this.mBackBtn = (ImageView) this.top_menu.findViewById(R.id.actionbar_back_icon);
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL. Mirroring the back icon keeps the
            // arrow pointing toward the start edge in right-to-left locales.
            float dir = getActivity().getResources().getConfiguration().getLayoutDirection();

            if (dir == 1.0f) {
                this.mBackBtn.setScaleX(-1.0f);
            }
            this.mThemeText = (TextView) this.top_menu.findViewById(R.id.actionbar_back_title);
            String builder = getString(R.string.voicerecorder_setting_app_name);
            this.mThemeText.setText(builder);
            this.mActionBar.setCustomView(this.top_menu);
            this.mActionBar.setDisplayShowHomeEnabled(false);
            this.mActionBar.setDisplayShowTitleEnabled(false);
            this.mActionBar.setDisplayShowCustomEnabled(true);
            // With the default home and title hidden, this back area in the custom view is what
            // finishes the activity.
            this.top_menu.findViewById(R.id.actionbar_back_press).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SAVoiceRecorderSettingFragment.this.getActivity().finish();
                }
            });
        }

        addPreferencesFromResource(R.xml.settings_preference);
        // The casts require the XML to declare these keys with ListPreference and
        // SAVoiceCustomPreference types. A missing key would fail with a null reference at the
        // listener calls below.
        this.mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
        this.mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
        this.mAutoTransfer.setOnPreferenceClickListener(this);
        this.mTransferNow.setOnPreferenceClickListener(this);
        // Must follow the lookups, because initializePreference dereferences mAutoTransfer and
        // mTransferNow.
        initializePreference();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Only broadcasters holding the host manager permission reach this receiver. onDestroy
        // unregisters it, so the two calls must stay paired.
        getActivity().registerReceiver(this.mReceiver, filter,
            GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
        initializePreference();
        // Runs after initializePreference, so the summary and enabled state it sets from the
        // stored mode are the ones left on screen.
        updatePreferencebySubSettings();
    }

    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    public void onDestroy() {
        Intent intent = new Intent("intent.action.voice.memo.auto.transfer");
        // Sent on every teardown, whether or not the auto-transfer value changed.
        BroadcastHelper.sendBroadcast(getActivity(), intent);

        if (this.mReceiver != null) {
            getActivity().unregisterReceiver(this.mReceiver);
        }
        super.onDestroy();
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (this.isWearableGear1) {
            boolean isValidSTT = SAVoiceRecorderVRUtils.isValidSpeechToText();

            if (isValidSTT && preference.getKey().equals(SAVoiceRecorderSettings.KEY_STT_NETWORK_TYPE)) {
                Intent intent = new Intent("android.intent.action.STT_OPTION_CHANGED");
                BroadcastHelper.sendBroadcast(getActivity(), intent);
            }

            ((ListPreference) preference).setValue((String) newValue);
            ((ListPreference) preference).setSummary(((ListPreference) preference).getEntry());
            initializePreference();
            // Only the auto-transfer list affects whether transfer-now is enabled, so only it
            // triggers the recompute and the broadcast.
            if (preference == this.mAutoTransfer) {
                setTransferNowState();
                Intent intent = new Intent("intent.action.voice.memo.auto.transfer");
                BroadcastHelper.sendBroadcast(getActivity(), intent);
            }
        }
        // The value was already applied by setValue above; returning false stops the framework
        // from applying it a second time.
        return false;
    }

    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == this.mAutoTransfer) {
            // The list's inline dialog is dismissed if the framework opened one, and
            // SAVoiceRecorderSubSettingActivity is started in its place. A failing dismiss is only
            // printed.
            Dialog dialog = ((ListPreference) preference).getDialog();
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(getActivity(), SAVoiceRecorderSubSettingActivity.class);
            getActivity().startActivity(intent);
        } else if (preference == this.mTransferNow) {
            Intent intent = new Intent("intent.action.voice.memo.transfer.now");
            BroadcastHelper.sendBroadcast(getActivity(), intent);
            // Cancelling the previous toast keeps repeated taps from queueing several messages.
            if (this.mToast != null) {
                this.mToast.cancel();
            }

            // The app context keeps the toast independent of this fragment.
            this.mToast = Toast.makeText(GoProviderApplication.getAppContext(), R.string.sap_transferring, Toast.LENGTH_SHORT);
            if (this.mToast != null) {
                this.mToast.show();
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // Request codes 0 and 1 (DEFAULTNAME_RETURNCODE and STTWARNING_RETURNCODE) both refresh
        // the summary and the transfer-now state; any other code does nothing here.
        if (requestCode != 0) {
            if (requestCode == 1) {
                initializePreference();
            }
        } else {
            initializePreference();
        }
        super.onActivityResult(requestCode, resultCode, Data);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps between the normal and dimmed transfer groups according to Bluetooth status. Each
     * branch returns early when its group is already present, so repeated calls do not stack
     * duplicates. The dimmed group has both entries disabled; with Bluetooth on, transfer-now
     * stays disabled until setTransferNowState or a rebuild enables it.
     */
    private void updatePreferencebyBT() {
        Log.v(TAG, "updatePreference()");
        if (!SAVoiceRecorderVRUtils.checkBluetoothStatus()) {
            Log.v(TAG, "Bluetooth is off");
            if (findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_DIM) != null) {
                Log.v(TAG, "off is already done");
                return;
            }

            Preference tmp = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER);
            if (tmp != null) {
                getPreferenceScreen().removePreference(tmp);
            }

            addPreferencesFromResource(R.xml.settings_preference_dim);
            this.mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER_DIM);
            this.mAutoTransfer.setEnabled(false);
            this.mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW_DIM);
            this.mTransferNow.setEnabled(false);
        } else {
            Log.v(TAG, "Bluetooth is on");
            if (findPreference(SAVoiceRecorderSettings.KEY_TRANSFER) != null) {
                Log.v(TAG, "on is already done");
                return;
            }

            Preference tmp = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_DIM);
            if (tmp != null) {
                getPreferenceScreen().removePreference(tmp);
            }

            addPreferencesFromResource(R.xml.settings_preference);
            this.mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
            this.mAutoTransfer.setEnabled(true);
            this.mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
            this.mTransferNow.setEnabled(false);
        }
    }

    /**
     * Removes whichever transfer group is present and re-inflates the normal one, so the cached
     * preference fields must be re-fetched after each add.
     */
    private void updatePreferencebySubSettings() {
        Log.v(TAG, "updatePreferencebySubSettings()");

        Preference pre = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER);
        if (pre != null) {
            getPreferenceScreen().removePreference(pre);
        }

        pre = findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_DIM);
        if (pre != null) {
            getPreferenceScreen().removePreference(pre);
        }

        // A missing key defaults to always (0). Example: stored 2 gives the sap_off summary with
        // transfer-now enabled, and stored 1 gives the second transfer array entry with
        // transfer-now disabled. A value outside 0 to 2 leaves the XML summary unchanged.
        int settingsVal = SAVoiceRecorderSettings.getSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS);
        if (settingsVal == SAVoiceRecorderSettings.AUTO_TRANSFER_OFF) {
            addPreferencesFromResource(R.xml.settings_preference);
            this.mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
            this.mAutoTransfer.setEnabled(true);
            this.mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
            this.mTransferNow.setEnabled(true);
            ListPreference listPreference = this.mAutoTransfer;
            String tmp = getResources().getString(R.string.sap_off);
            listPreference.setSummary(tmp);
        } else {
            addPreferencesFromResource(R.xml.settings_preference);
            this.mAutoTransfer = (ListPreference) findPreference(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER);
            this.mAutoTransfer.setEnabled(true);
            this.mTransferNow = (SAVoiceCustomPreference) findPreference(SAVoiceRecorderSettings.KEY_TRANSFER_NOW);
            this.mTransferNow.setEnabled(false);

            if (settingsVal == SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS) {
                ListPreference listPreference = this.mAutoTransfer;
                String[] tmp = getResources().getStringArray(R.array.transfer);
                listPreference.setSummary(tmp[0]);
            } else if (settingsVal == SAVoiceRecorderSettings.AUTO_TRANSFER_ONLY_CHARGING) {
                ListPreference listPreference = this.mAutoTransfer;
                String[] tmp = getResources().getStringArray(R.array.transfer);
                listPreference.setSummary(tmp[1]);
            }
        }
    }

    private void initializePreference() {
        Log.v(TAG, "initializePreference()");

        // getEntry gives the label of the current value, or null when the value matches no entry,
        // which leaves the summary empty.
        this.mAutoTransfer.setSummary(this.mAutoTransfer.getEntry());
        setTransferNowState();
    }

    /**
     * Transfer now is enabled when the list value is "2" or the stored setting is off.
     */
    private void setTransferNowState() {
        String value = this.mAutoTransfer.getValue();
        boolean shouldEnable = false;

        if (value != null && value.equals("2")) {
            shouldEnable = true;
        }

        // The stored mode wins. With AUTO_TRANSFER_OFF (2), transfer-now is enabled even if the
        // list value is, say, "0"; otherwise only a list value of "2" enables it.
        if (SAVoiceRecorderSettings.getSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS) == SAVoiceRecorderSettings.AUTO_TRANSFER_OFF) {
            this.mTransferNow.setEnabled(true);
        } else {
            this.mTransferNow.setEnabled(shouldEnable);
        }
    }
}
