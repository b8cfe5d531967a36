/*
 * Builds the "About" settings screen, which shows the installed versions of the host manager app,
 * this plugin and the accessory package, and offers update, app-info, open-source-license and
 * permission actions. onCreateView inflates the layout and picks one of two layouts. If the app
 * came from the Play Store, it keeps three rows that open store listings. Otherwise it keeps the
 * version block with an update button. The fragment subscribes to ApplicationUpdateSubscriber when
 * the view is built and unsubscribes in onDestroy, and each onChanged callback recomputes the
 * update button state. Version texts are filled in onStart, and two hidden tap counters open a
 * debug web store and a dump collection screen.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithButtonItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.tUHMUtilities;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Implementing IApplicationUpdateListener lets ApplicationUpdateSubscriber call onChanged whenever
 * the availability of a host manager update changes.
 */
public class HMAboutSamsungGear extends BaseFragment implements IApplicationUpdateListener {
    private static final String TAG = "HMAboutSamsungGear";

    /**
     * Holds the hosting activity, set in onCreateView, and stays null until then. startActivity
     * and CommonDialog depend on it being an activity context.
     */
    private Context mContext = null;
    private Button mAppInfoButton;

    private TextView mGearVersion;
    private TextView mPluginVersion;
    private TextView mLatestVersionText;

    private Button mOpenSourceButton;
    private Button mPermissionButton;

    private Button mUpdateButton;
    private SettingDoubleTextWithButtonItem mUHM;
    private SettingDoubleTextWithButtonItem mPlugin;
    private SettingDoubleTextWithButtonItem mSAP;
    /**
     * Counts taps on the host manager row text. It is reset to 0 each time the view is created and
     * again after reaching 5, and it has no time limit between taps.
     */
    private int mclickCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");
        // The activity is stored for launching intents and dialogs. The application context below
        // is used only to read the title string.
        mContext = getActivity();
        Context context = getActivity().getApplicationContext();
        getActivity().setTitle(context.getString(R.string.settings_about_galaxy_wearable));
        View view = inflater.inflate(R.layout.activity_about_samsung_gear, container, false);
        mclickCount = 0;

        ImageView samsungGearImage = (ImageView) view.findViewById(R.id.samsunggearimage);
        TextView samsungGearText = (TextView) view.findViewById(R.id.samsunggear);
        TextView gearFit2PluginText = (TextView) view.findViewById(R.id.gearfit2plugin);

        mAppInfoButton = (Button) view.findViewById(R.id.samsung_gear_appinfo_btn);

        mGearVersion = (TextView) view.findViewById(R.id.samsunggearversion);
        mPluginVersion = (TextView) view.findViewById(R.id.gearpluginversion);
        mLatestVersionText = (TextView) view.findViewById(R.id.latest_version_check_text);

        mOpenSourceButton = (Button) view.findViewById(R.id.btn_open_source_license);
        mPermissionButton = (Button) view.findViewById(R.id.btn_permissions);

        Locale.getDefault().getLanguage();

        mUpdateButton = (Button) view.findViewById(R.id.update_button);
        mUHM = (SettingDoubleTextWithButtonItem) view.findViewById(R.id.uhm_view);
        mPlugin = (SettingDoubleTextWithButtonItem) view.findViewById(R.id.plugin_view);
        mSAP = (SettingDoubleTextWithButtonItem) view.findViewById(R.id.sap_view);

        View uhm_divider = view.findViewById(R.id.uhm_divider);
        View plugin_divider = view.findViewById(R.id.plugin_divider);
        View sap_divider = view.findViewById(R.id.sap_divider);

        // All three store rows share the same button label; the text is set even when the rows are
        // hidden later.
        mUHM.setButtonText(getResources().getString(R.string.update_button_non_samsung));
        mPlugin.setButtonText(getResources().getString(R.string.update_button_non_samsung));
        mSAP.setButtonText(getResources().getString(R.string.update_button_non_samsung));

        // Any install source other than the Play Store is treated as Samsung servers, which
        // decides which half of the layout survives.
        boolean isInstallFromSamsungServers = !CommonUtils.isInstallFromPlaystore(mContext);
        Log.i(TAG, "onCreateView(), isInstallFromSamsungServers [" + isInstallFromSamsungServers + "]");

        // Samsung-server installs hide the three store rows with their dividers and buttons,
        // leaving the image, version texts, update button and app-info button.
        if (isInstallFromSamsungServers) {
            mUHM.setVisibility(View.GONE);
            mPlugin.setVisibility(View.GONE);
            mSAP.setVisibility(View.GONE);

            uhm_divider.setVisibility(View.GONE);
            plugin_divider.setVisibility(View.GONE);
            sap_divider.setVisibility(View.GONE);

            mUHM.setButtonVisibility(View.GONE);
            mPlugin.setButtonVisibility(View.GONE);
            mSAP.setButtonVisibility(View.GONE);
        } else {
            samsungGearImage.setVisibility(View.GONE);
            samsungGearText.setVisibility(View.GONE);
            gearFit2PluginText.setVisibility(View.GONE);
            mGearVersion.setVisibility(View.GONE);
            mPluginVersion.setVisibility(View.GONE);
            mUpdateButton.setVisibility(View.GONE);
            mAppInfoButton.setVisibility(View.GONE);
        }


        mAppInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Log.d(TAG, "mAppinfo onClick");

            /*
             * Starting App-Info
             */

                    Intent sintent = new Intent();
                    // Opens the system App info page for the host manager package. Any exception,
                    // such as no matching settings activity, is logged and the click does nothing.
                    sintent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    sintent.setData(Uri.fromParts("package", HostManagerApplication.getTuhmPackageName(), null));
                    mContext.startActivity(sintent);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mUHM.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Log.d(TAG, "mUHM onClick");
                    // Opens the store listing of the host manager package; the plugin and
                    // accessory rows below do the same for their own packages.
                    checkStoreUpdate(HostManagerApplication.getTuhmPackageName());

                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mUHM.settextOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mUHM text click.");
                mclickCount = mclickCount + 1;

                Log.d(TAG, "mUHM mclickCount : " + mclickCount);
                // Example: the fifth tap, however slow, reaches this branch. On a Samsung device
                // nothing opens, but the counter still resets to 0.
                if (mclickCount >= 5) {
                    Log.d(TAG, "open hidden menu for Galaxy apps in nonsamsung.");
                    if (!HostManagerUtils.isSamsungDevice()) {
                        MobileWebStoreConfig config = new MobileWebStoreConfig(mContext);
                        // The "debug" origin tag is passed through the config to the web store
                        // opened for non-Samsung devices.
                        config.setFromWhere("debug");
                        MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
                    }
                    mclickCount = 0;
                }
            }
        });

        mPlugin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mPlugin onClick");
                    checkStoreUpdate(mContext.getPackageName());

                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mSAP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mSAP onClick");
                    // This literal must match the package name read in updateSAPVersion, or the
                    // row's version and its store link would refer to different apps.
                    checkStoreUpdate("com.samsung.accessory");
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        /*
         * Updating GM Update Button
         */

        updateButtonState();

        mUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d(TAG, "mUpdateButton onClick");

                    // Exceptions from launching the update module are logged and swallowed, so a
                    // failed launch leaves this screen open.
                    startUHM();

                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mOpenSourceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mOpenSourceButton onClick");

                alertDialogOpenSourceLicense();
            }
        });

        mPermissionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mPermissionsButton onClick");

                // Permissions open as a second-level fragment inside the same activity rather than
                // as a new activity.
                Navigator.startSecondLvlFragment(getActivity(), HMPermissionFragment.class);
            }
        });

        /*
         * Apply New Version Check and Change the availability of Update Now
         */

        ApplicationUpdateSubscriber.getInstance().subscribe(this);

        // Five quick taps on the plugin version open the dump collection screen
        OnClickListener versionClickListener =new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current wall-clock time in milliseconds is compared with the previous tap
                // kept in the prevclicktime field.
                long curclicktime = Calendar.getInstance().getTimeInMillis();
                // Example: taps at t, t+300, t+700, t+1100 and t+1400 ms give counts 1, 2, 3, 4
                // and 5, which opens CollectDump and resets the count. A 600 ms gap anywhere
                // restarts the count at 1.
                if ((curclicktime - prevclicktime) <= 500) {
                    clickCount++;
                    if (clickCount == 5) {
                        clickCount = 0;
                        Navigator.startSecondLvlFragment(getActivity(), CollectDump.class);
                    }
                } else {
                    clickCount = 1;
                }
                prevclicktime = curclicktime;
            }
        };
        // One listener instance serves three views, so taps on any of them add to the same
        // sequence. The row text covers the Play Store layout, and the two text views cover the
        // Samsung-server layout.
        mPlugin.settextOnClickListener(versionClickListener);
        mPluginVersion.setOnClickListener(versionClickListener);
        gearFit2PluginText.setOnClickListener(versionClickListener);
        // The tap sound is turned off so the hidden gesture gives no audible feedback on the
        // version texts.
        mPluginVersion.setSoundEffectsEnabled(false);
        gearFit2PluginText.setSoundEffectsEnabled(false);
        return view;
    }


    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // Versions are re-read on every start, so a package updated while the screen was stopped
        // shows its new version when the user returns.
        updateUHMVersion();
        updatePluginVersion();
        updateSAPVersion();

        // Both layouts' version fields are filled even though only one set is visible.
        mGearVersion.setText(Utilities.getpackageVersionName(mContext, HostManagerApplication.getTuhmPackageName()));
        mPluginVersion.setText(Utilities.getpackageVersionName(mContext, mContext.getPackageName()));

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "CM::HMAboutDeviceActivity onDestory");
        super.onDestroy();
        // Unsubscribing here balances the subscribe call made in onCreateView, so the singleton
        // stops delivering onChanged to this fragment.
        ApplicationUpdateSubscriber.getInstance().unsubscribe(this);
    }

    @Override
    protected void customizeActionBar() {
        // Clears inherited action bar buttons before setting the title, so the screen shows only
        // its title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_about_galaxy_wearable);
    }

    @Override
    public void onChanged(boolean isExistGMUpdate) {
        Log.d(TAG, "onChanged [" + isExistGMUpdate + "]");
        // The boolean argument is only logged; the state is re-read from the subscriber inside
        // updateButtonState.
        updateButtonState();
    }

    private void updateButtonState() {
        Log.d(TAG, "updateButtonState");
        // When an update exists, the button is made visible, enabled and restyled. This also
        // applies to Play Store installs, where onCreateView had set the button to GONE.
        if (ApplicationUpdateSubscriber.getInstance().isExistGMUpdate()) {
            mLatestVersionText.setText(R.string.a_new_version_is_available);
            mUpdateButton.setEnabled(true);
            mUpdateButton.setText(R.string.update_button);
            mUpdateButton.setVisibility(View.VISIBLE);
            mUpdateButton.setBackgroundResource(R.xml.winset_btn_selector);
        } else {
            mLatestVersionText.setText(R.string.latest_version_is_already_installed);
            mUpdateButton.setVisibility(View.GONE);
        }

        // On non-Samsung devices the status line is hidden whatever its text, while the update
        // button still follows the update state.
        if (!CommonUtils.isSamsungDevice()) {
            mLatestVersionText.setVisibility(View.GONE);
        }
    }

    private void startUHM() {
        Log.d(TAG, "startUHM");
        // The current connection status is passed to the update module activity.
        tUHMUtilities.startUpdateModuleActivity(getActivity(), ConnectionManager.getInstance().getConnectionStatus());
        Handler mHandler = new Handler();
        // After 500 ms, every activity tracked by ActivityStackManager is finished, closing this
        // app's screens behind the launched update module.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStackManager.getInstance().finishAllActivity();
            }
        }, 500);
    }

    private void checkStoreUpdate(String packageName) {
        Log.d(TAG, "checkStoreUpdate, packagename [" + packageName + "]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK with CLEAR_TASK makes the store open in its own task with any earlier
        // activities of that task cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "checkStoreUpdate()", e);
        }
    }

    private void updateUHMVersion() {
        Log.d(TAG, "updateUHMVersion");
        // Shows the installed version name of the host manager package as the row's subtext.
        mUHM.setSubText(Utilities.getpackageVersionName(mContext, HostManagerApplication.getTuhmPackageName()));
    }

    private void updatePluginVersion() {
        Log.d(TAG, "updatePluginVersion");
        // Uses this app's own package name, so the plugin row always reports the running build's
        // version.
        mPlugin.setSubText(Utilities.getpackageVersionName(mContext, mContext.getPackageName()));
    }

    private void updateSAPVersion() {
        Log.d(TAG, "updateSAPVersion");
        String sapPackageName;

        sapPackageName = "com.samsung.accessory";

        // Shows the accessory package's version name as the row's subtext.
        mSAP.setSubText(Utilities.getpackageVersionName(mContext, sapPackageName));
    }

    private void alertDialogOpenSourceLicense() {
        // Returns without a dialog if the fragment is no longer attached, because inflating and
        // reading strings need the activity.
        if (getActivity() != null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            String openSourceDec = getString(R.string.setting_opensoucelicencesdec);
            LinearLayout layoutDisconnected = (LinearLayout) layoutInflater.inflate(R.layout.popup_stay_connected_body,
                    null);
            TextView textviewDisconnected = (TextView) layoutDisconnected.findViewById(R.id.popup_message_textview);
            final CommonDialog alertDialog = new CommonDialog(mContext, 1,
                    9,
                    1);
            alertDialog.createDialog();
            alertDialog.setTitle(getResources().getString(R.string.setting_opensource));
            textviewDisconnected.setText(openSourceDec);

            // The inflated body replaces the dialog's default scroll content. If that layout id is
            // absent, the license text is never added to the dialog.
            LinearLayout bodyLayout = (LinearLayout) alertDialog.getLayout(R.id.popup_scroll_message_layout);
            if (bodyLayout != null) {
                bodyLayout.removeAllViews();
                bodyLayout.addView(layoutDisconnected);
            }
            // The link movement method, web-URL autolink and clickability let links in the license
            // description respond to taps.
            textviewDisconnected.setMovementMethod(LinkMovementMethod.getInstance());
            textviewDisconnected.setAutoLinkMask(Linkify.WEB_URLS);
            textviewDisconnected.setClickable(true);
            // The dialog is switched to its legal button style, and its OK listener only dismisses
            // it.
            alertDialog.changeButtonTypeForLegalDialog();
            alertDialog.setLegalDialogOkBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

    }

    /**
     * These fields back the plugin-version tap listener. Because prevclicktime starts at 0, the
     * first tap always lands in the else branch and sets the count to 1.
     */
    int clickCount=0;
    long prevclicktime=0;
}
