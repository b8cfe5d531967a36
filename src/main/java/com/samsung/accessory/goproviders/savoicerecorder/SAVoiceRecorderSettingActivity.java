/*
 * Hosts the voice recorder settings screen. On creation it finishes the tasks of the activities in
 * the application's shared list, inflates its layout and, on a fresh start, installs
 * SAVoiceRecorderSettingFragment. On every resume it checks the read-external-storage permission,
 * either requesting it with request code 1 or showing a permission dialog.
 * onRequestPermissionsResult closes the screen when that request comes back denied or empty. Entry
 * and exit use fade transitions, and destruction sends a kill-process broadcast.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.samsung.accessory.goproviders.GoProviderApplication;
import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.view.GMShealthProvidersSettingActivity;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;

public class SAVoiceRecorderSettingActivity extends Activity {
    private static final String TAG = SAVoiceRecorderSettingActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        LayoutInflater inflater = LayoutInflater.from(this);
        int id = Color.argb(255, 255, 238, 194);
        GMShealthProvidersSettingActivity.brandGlowEffect(this, id);
        View mRoot = inflater.inflate(R.layout.activity_voice_recorder_setting, null);
        // Each listed activity calls finishAffinity, which closes it and the activities below it
        // in its task that share its affinity. A failure on one entry is swallowed so the loop
        // still reaches the rest.
        ArrayList<Activity> mActivityList = GoProviderApplication.getActivityList();

        if (mActivityList != null) {
            int size = mActivityList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    try {
                        mActivityList.get(i).finishAffinity();
                    } catch (Exception e) {
                      // Just catch to prevent exceptions
                    }
                }
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(mRoot);

        // After a restore the fragment manager has already recreated the fragment, so replacing it
        // again would discard its restored state. Only a fresh launch installs a new one.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.setting_view_fragment, new SAVoiceRecorderSettingFragment(), null);
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade pair replaces the default close animation.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent("android.intent.action.KILL_PROCCESS_ACTION");
        BroadcastHelper.sendBroadcast(this, intent);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // Runs on every resume, so coming back from the dialog or system settings re-checks the
        // grant. A false result only logs, because checkStoragePermission has already asked.
        if (!checkStoragePermission(this)) {
            Log.d(TAG, "Storage permission is not granted!!");
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");

        // An empty result means the request was cancelled
        if (requestCode == 1 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
          // Permission Denied
            Log.d(TAG, "Storage permission is not granted - finish activity");
            // Request code 1 matches the one used in checkStoragePermission; other codes are
            // ignored.
            finish();
        }
    }

    private void runApplicationSettings() {
        Log.d(TAG, "runApplicationSettings");
        // The tag lookup keeps repeated resumes from stacking copies of the permission dialog.
        if (getFragmentManager().findFragmentByTag("FRAGMENT_DIALOG") != null) {
            return;
        }

        SAVoiceRecorderPermissionDialogFragment.setArguments(Manifest.permission.READ_EXTERNAL_STORAGE)
                .show(getFragmentManager(), "FRAGMENT_DIALOG");
    }

    // Returns true if storage permission is granted; otherwise requests it or shows the settings dialog
    public boolean checkStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user has blocked further prompts, so both cases go to the dialog. A denied
            // but still askable permission gets a direct system request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                runApplicationSettings();
            } else {
                Log.d(TAG, "Request Storage Permissions");
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
            }
            // Returns false whenever the permission is missing, even right after launching a
            // request, because the grant only arrives later through onRequestPermissionsResult.
            return false;
        }
        return true;
    }
}
