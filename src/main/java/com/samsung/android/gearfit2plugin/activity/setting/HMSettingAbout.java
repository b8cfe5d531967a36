/*
 * Runs a settings screen whose main live control is an "unknown sources" toggle stored per device
 * through HostManagerInterface. onStart binds rows from the hosting activity, hides the
 * security-update and XML rows, reads the current preference into the checkbox and attaches click
 * handlers. Turning the toggle off writes "false" at once. Turning it on goes through a
 * confirmation dialog unless a local "do not ask again" flag is set. The XML-load handler starts a
 * background task that downloads an XML file over HTTP into the app's data directory.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithCheckboxItem;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HMSettingAbout extends BaseFragment {
    private static String TAG = "HMSettingAbout";

    /**
     * Set once in onStart from getActivity() and reused for SharedPreferences, the dialog, the
     * connectivity service and file paths.
     */
    private Activity mContext;
    private SettingDoubleTextWithCheckboxItem mUnknownLayout = null;
    private SettingDoubleTextItem mSecurityUpdateLayout = null;
    private SettingSingleTextItem mXMLLoadLayout = null;
    private SettingSingleTextItem mXMLSaveLayout = null;

    private View mSecurityDivider = null;
    private View mXMLSaveDivider = null;
    private View mXMLLoadDivider = null;
    private HostManagerInterface mHostManagerInterface;
    /**
     * The SharedPreferences file name and key holding the local flag that lets later enables skip
     * the confirmation dialog.
     */
    private static final String PREF_SETTING_UNKNOWN = "PrefSettingsUnknown";
    private static final String PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN = "PrefUnknownAgain";
    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
     * gives false.
     */
    private boolean mGetUnknownSourceMSG;
    /**
     * Key under which the unknown-sources preference is read and written for the current watch.
     */
    private String deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_setting_about, container, false);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keeps the first activity seen, so later onStart calls do not replace it.
        if (mContext == null) {
            mContext = getActivity();
        }

        mHostManagerInterface = HostManagerInterface.getInstance();

        deviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // These rows are looked up through the activity, not the fragment's own view, so they are
        // only found once the inflated layout is part of the activity's hierarchy, which holds by
        // onStart. A cast fails with ClassCastException if an id belongs to a different view type.
        mUnknownLayout = (SettingDoubleTextWithCheckboxItem) getActivity().findViewById(R.id.WatchSettingsUnkownSources);
        mSecurityUpdateLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.SettingSecurityLayout);
        mXMLLoadLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.GearAboutXMLLoadLayout);
        mXMLSaveLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.GearAboutXMLSaveLayout);

        mSecurityDivider = getActivity().findViewById(R.id.SecurityCategoryDivide);
        mXMLSaveDivider = getActivity().findViewById(R.id.xmlSaveDivider);
        mXMLLoadDivider = getActivity().findViewById(R.id.xmlLoadDivider);

        // Both calls pass false, so after onStart the security-update row, the XML rows and their
        // dividers are GONE unless another caller shows them again. Their click listeners are
        // still attached.
        showMobileAegisLayout(false);
        showCallForwardLayout(false);

        // The result is only logged here and does not change what the screen shows.
        Log.e(TAG, "gw:: isNetworkAvailable : " + isNetworkAvailable());

        // For example, a stored value of "true" starts the checkbox checked, while a missing value
        // starts it unchecked.
        mGetUnknownSourceMSG = Boolean.parseBoolean(mHostManagerInterface.getPreference(deviceId, "unknown_sources"));
        mUnknownLayout.setChecked(mGetUnknownSourceMSG);
        // Each click handler below catches every exception from its handler and logs it, so a
        // failure never reaches the view's click dispatch.
        mUnknownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickUnknown(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }

            }
        });

        mSecurityUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickSecurityUpdates(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }

            }
        });

        mXMLLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickXMLLoad(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }

            }
        });

        mXMLSaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickXMLSave(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "onOptionsItemSelected home");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null mContext means onStart never ran, so there are no listeners to detach.
        if (mContext == null) {
            return;
        }

        if (mUnknownLayout != null) {
            mUnknownLayout.setOnClickListener(null);
            mUnknownLayout = null;
        }

        if (mSecurityUpdateLayout != null) {
            mSecurityUpdateLayout.setOnClickListener(null);
            mSecurityUpdateLayout = null;
        }
    }

    /**
     * Checked means the user is disabling, which needs no confirmation: the checkbox is cleared
     * and "false" is stored at once. Enabling is handed to showUnknownSourceDialog, which decides
     * whether the value becomes "true".
     */
    public void onClickUnknown(View view) {
        if (mUnknownLayout.isChecked()) {
            mUnknownLayout.setChecked(false);
            mHostManagerInterface.updatePreference(deviceId, "unknown_sources", String.valueOf(false));
        } else {
            showUnknownSourceDialog();
        }
    }

    private void showUnknownSourceDialog() {
        // The flag defaults to false when absent, so the first enable always shows the dialog.
        SharedPreferences setting = mContext.getSharedPreferences(PREF_SETTING_UNKNOWN, Context.MODE_PRIVATE);
        boolean prefValue = setting.getBoolean(PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN, false);
        if (!prefValue) {
            final CommonDialog commonDialog = new CommonDialog(mContext, 1, 1, 3);
            commonDialog.createDialog();
            commonDialog.setTitle(getString(R.string.unknown_sources_title));
            commonDialog.setMessage(getString(R.string.gear_unknown_sources_dialog));
            // The checkbox only toggles its own state; its value is read when OK is pressed.
            commonDialog.setCheckBoxListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.setCheckCB();
                }
            });
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ticked checkbox is saved with apply(), which writes asynchronously. After
                    // that, later enables take the else branch and skip the dialog.
                    if (commonDialog.isCheckedCB()) {
                        SharedPreferences mPref = mContext.getSharedPreferences(PREF_SETTING_UNKNOWN, Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEdit = mPref.edit();
                        mEdit.putBoolean(PREF_ITEM_UNKNOWN_DIALOG_DO_NOT_AGAIN, true);
                        mEdit.apply();
                    }
                    // The checkbox is updated and "true" is stored only after the user confirms.
                    mUnknownLayout.setChecked(true);
                    mHostManagerInterface.updatePreference(deviceId, "unknown_sources", String.valueOf(true));
                    commonDialog.dismiss();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves the checkbox unchecked and the stored preference
                    // unchanged.
                    commonDialog.cancel();
                }
            });
        } else {
            // With the flag set, enabling happens immediately, with the same two effects as
            // pressing OK.
            mUnknownLayout.setChecked(true);
            mHostManagerInterface.updatePreference(deviceId, "unknown_sources", String.valueOf(true));
        }
    }

    /**
     * Only logs; pressing the row has no other effect.
     */
    public void onClickSecurityUpdates(View view) throws Exception {
        Log.d(TAG, "onClickSecurityUpdates is called.");
    }

    /**
     * Each click creates and executes a new task, because an AsyncTask instance can only be
     * executed once.
     */
    public void onClickXMLLoad(View view) {
        Log.d(TAG, "onClickXMLLoad is called.");
        (new DownloadFilesTask()).execute();
    }

    /**
     * Only logs; no file is written.
     */
    public void onClickXMLSave(View view) {
        Log.d(TAG, "onClickXMLSave is called.");
    }

    /**
     * Shows or hides the security-update row together with its divider, so the two never differ in
     * visibility.
     */
    public void showMobileAegisLayout(boolean showNetwork) {

        if (showNetwork) {
            mSecurityDivider.setVisibility(View.VISIBLE);
            mSecurityUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            mSecurityDivider.setVisibility(View.GONE);
            mSecurityUpdateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides both XML rows and both dividers as one group.
     */
    public void showCallForwardLayout(boolean showNetwork) {

        if (showNetwork) {
            mXMLLoadLayout.setVisibility(View.VISIBLE);
            mXMLSaveLayout.setVisibility(View.VISIBLE);

            mXMLLoadDivider.setVisibility(View.VISIBLE);
            mXMLSaveDivider.setVisibility(View.VISIBLE);
        } else {
            mXMLLoadLayout.setVisibility(View.GONE);
            mXMLSaveLayout.setVisibility(View.GONE);

            mXMLLoadDivider.setVisibility(View.GONE);
            mXMLSaveDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_security);
    }

    /**
     * Runs on the background task's thread. It derives the app data root, opens a GET connection,
     * ensures a "callforwardlist" directory exists, replaces callfwdlist.xml and streams the
     * response body into it. For example, a files dir of "/data/data/pkg/files" gives
     * "/data/data/pkg/callforwardlist/callfwdlist.xml".
     */
    void copyCallFwdFileFromNetwork(Context context) {

        Log.d(TAG, "gw:: copyCallFwdFileFromNetwork()");
        String rootofSrc =context.getFilesDir().getPath();
        // drop the trailing "/files" segment to get the app data root
        rootofSrc = rootofSrc.substring(0, rootofSrc.length()-6);
        Log.d(TAG, "gw:: rootofSrc : " + rootofSrc);

        String callfwdURL = "https://img.appstore.example/wearable/callfwdlist.xml";

        HttpURLConnection urlConnection;
        URL url = null;
        FileOutputStream fileOutput = null;

        InputStream in = null;


        try {
            url = new URL(callfwdURL);
            Log.d(TAG, "gw:: before openconnection urlConnection.connect()");
            urlConnection = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "gw:: urlConnection.connect()");

            try {
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();

                final String PATH = rootofSrc + "/callforwardlist";
                Log.i(TAG, "gw:: --- file path : " + PATH);

                File file = new File(PATH);
                // The result of mkdirs is not checked. If the directory cannot be created, opening
                // the output stream throws FileNotFoundException, which the IOException handler
                // below catches.
                if(!file.exists()){
                    try{
                        file.mkdirs();
                    }catch(Exception e){
                        Log.i(TAG, "gw:: file fail...");
                        e.printStackTrace();
                    }
                }

                file = new File(PATH + File.separator + "callfwdlist.xml");
                Boolean isDeleted = false;
                // isDeleted stays false when there was no earlier file, and is only logged.
                if(file.exists()){
                    isDeleted = file.delete();
                }

                Log.d(TAG, "gw:: is file deleted : " + isDeleted);
                fileOutput = new FileOutputStream(file);
                in = urlConnection.getInputStream();

                byte[] buf = new byte[1024];
                int n;

                // read returns -1 at end of stream, and the n <= 0 test also stops on a
                // zero-length read. Each chunk of up to 1024 bytes is written as it arrives.
                while(true) {
                    n = in.read(buf);
                    if(n <= 0) break;
                    fileOutput.write(buf, 0, n);
                    Log.d(TAG, "gw:: fileOutput wrighting....!!!");
                }

            } catch (MalformedURLException e){
                Log.i(TAG, "gw:: URL connect fail...");
                e.printStackTrace();
            } catch (IOException e){
                Log.i(TAG, "gw:: file I/O fail...");
                e.printStackTrace();
            } catch (Exception e){
                Log.i(TAG, "gw:: file fail...");
                e.printStackTrace();
            } finally {
                if(in != null){
                    in.close();
                }
                if(fileOutput != null){
                    fileOutput.close();
                }
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network counts as unavailable.
     */
    boolean isNetworkAvailable() {
        Log.d(TAG, "gw:: check for network availability.");
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;

        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;

    }

    /**
     * Moves the download off the UI thread. onProgressUpdate and onPostExecute are empty, so
     * nothing on screen changes when the download ends.
     */
    private class DownloadFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            // AsyncTask runs on pooled worker threads, so this name stays on the thread after the
            // task finishes.
            Thread.currentThread().setName("AST:DownloadFilesTask");
            Log.d(TAG, "DownloadFilesTask starts");
            copyCallFwdFileFromNetwork(mContext);
            Log.d(TAG, "DownloadFilesTask ends");

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
