/*
 * Asks the user whether to go ahead with a forced Wi-Fi Direct install for the package named in
 * the launching intent, and sends the answer as a broadcast with
 * FORCE_WIFI_DIRECT_INSTALL_RESULT_ACTION. onCreate reads the package name, device id and origin
 * from the extras into fields. Each reporting path passes those same fields to prepareIntent, so
 * the receiver can match the answer to its request. The install button reports YES; cancel, back,
 * the home key and leaving the activity report NO. Without extras or a non-empty package name, the
 * activity closes without showing or reporting anything.
 */
package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class ForceWifiDirectInstallDialog extends Activity {
  protected static final String TAG = ForceWifiDirectInstallDialog.class.getSimpleName();

  /**
   * Extra keys shared by the launching intent and the result broadcast, so the request and the
   * answer use the same names.
   */
  public static final String PACKAGE_NAME = "consumer_package_name";
  public static final String DEVICE_ID = "force_wifi_install_deviceId";
  public static final String FROM = "from";

  private static final String FORCE_WIFI_DIRECT_INSTALL_RESULT_ACTION =
          "com.samsung.android.hostmanager.FORCE_WIFI_DIRECT_INSTALL_RESULT";

  private static final String RESULT_VALUE = "result";
  /**
   * Result codes stored under RESULT_VALUE; every outcome except the install button is sent as NO.
   */
  private static final int YES = 1;
  private static final int NO = 2;

  private String mPackageName;
  private String mDeviceId;
  private int mFrom;

  private Context mContext;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    Log.d(TAG, "onCreate()");

    mContext = this;

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Intent intent = getIntent();
    Bundle bundleData = intent.getExtras();

    // Missing extras or an empty package name end the activity at once. finish only schedules
    // teardown, so the window setup after this block still runs.
    if (bundleData != null) {
      mPackageName = bundleData.getString(PACKAGE_NAME);
      mDeviceId = bundleData.getString(DEVICE_ID);
      // getInt yields 0 when the origin extra is absent, and that 0 is echoed back in the result.
      mFrom = bundleData.getInt(FROM);

      if (mPackageName != null && mPackageName.length() > 0) {
        setContentView(R.layout.dialog_pm_wifi_direct);

        TextView tvTitle = (TextView) findViewById(R.id.textPmTitle);
        tvTitle.setText(getResources().getString(R.string.force_wifi_direct_title));

        TextView tvContent = (TextView) findViewById(R.id.contentPmView);
        tvContent.setText(getResources().getString(R.string.force_wifi_direct_msg));
        // Phones cap the message at 7 lines in landscape and 16 in portrait, and longer text
        // scrolls inside the view through the movement method set below. Tablets keep no cap.
        if(!Utilities.isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                tvContent.setMaxLines(7);
            } else {
                tvContent.setMaxLines(16);
            }
        }
        tvContent.setMovementMethod(new ScrollingMovementMethod());

        TextView tvYesBtn = (TextView) findViewById(R.id.btn_pm_install);
        tvYesBtn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            BroadcastHelper.sendBroadcast(mContext, prepareIntent(mPackageName, mDeviceId, mFrom, YES));
            Log.d(TAG, "Sending force wifi direct broadcast from plugin back to Hostmanager - install confirmed");
            finish();
          }
        });

        TextView tvCancelBtn = (TextView) findViewById(R.id.btn_pm_cancel);
        tvCancelBtn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            BroadcastHelper.sendBroadcast(mContext, prepareIntent(mPackageName, mDeviceId, mFrom, NO));
            Log.d(TAG, "Sending force wifi direct broadcast from plugin back to Hostmanager - do not install");
            finish();
          }
        });
      } else {
        Log.e(TAG, "No PackageName is delivered!");
        finish();
      }
    } else {
      Log.e(TAG, "Dialog created without Extras!");
      finish();
    }

    // Touches outside cannot close the dialog, because that way out would end it without
    // broadcasting an answer.
    setFinishOnTouchOutside(false);
    // A fully transparent window background leaves only the dialog layout visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
  }
    private Intent prepareIntent(String packageName, String deviceId, int from, int result) {
        Intent intent = new Intent();
        intent.setAction(FORCE_WIFI_DIRECT_INSTALL_RESULT_ACTION);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(DEVICE_ID, deviceId);
        intent.putExtra(FROM, from);
        intent.putExtra(RESULT_VALUE, result);
        return intent;
    }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The home key reports NO and closes the dialog, but the event is still handed to the
    // superclass; other keys are only logged.
    if(event.getKeyCode() == KeyEvent.KEYCODE_HOME){
      BroadcastHelper.sendBroadcast(mContext, prepareIntent(mPackageName, mDeviceId, mFrom, NO));
      Log.d(TAG, "Sending force wifi direct broadcast from plugin back to Hostmanager - do not install");
      finish();
    }else{
      Log.d(TAG, "User pressed some key other than home key.");
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected void onUserLeaveHint() {
    // Home press reaches the activity here as a user-initiated leave, treated as a decline.
    BroadcastHelper.sendBroadcast(mContext, prepareIntent(mPackageName, mDeviceId, mFrom, NO));
    Log.d(TAG, "Sending force wifi direct broadcast from plugin back to Hostmanager - do not install");
    finish();
    super.onUserLeaveHint();
  }

  @Override
  protected void onDestroy() {
    Log.d(TAG, "onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed()");
    // Back reports NO, and the superclass call then finishes the activity.
    BroadcastHelper.sendBroadcast(mContext, prepareIntent(mPackageName, mDeviceId, mFrom, NO));
    Log.d(TAG, "Sending force wifi direct broadcast from plugin back to Hostmanager - do not install");
    super.onBackPressed();
  }
}
