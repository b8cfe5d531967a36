/*
 * Shows notices about a master or companion app that an installed app needs, picking the notice
 * from the launching intent's action, and can open a store or web deeplink. For each action,
 * onCreate reads the extras into a formatted message. setDialog then installs a layout, title and
 * scrollable message before the buttons are looked up in that layout. The error layout with only
 * OK is used when nothing can be opened: the link extra is the text "empty", or the notice reports
 * an uninstall. Otherwise a confirm layout offers to open the link. Companion links go through
 * executeDeepLink, which can redirect the intent to one store package. Unknown actions and missing
 * extras close the activity at once.
 */
package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class MasterAppDialogActivity extends Activity {

  private static final String TAG = MasterAppDialogActivity.class.getSimpleName();

  /**
   * Filled from extras in onCreate and read by the button handlers created there.
   */
  private String masterAppDeeplink;
  private String masterAppName;
  private String installedAppName;

  /**
   * Intent actions that decide which notice onCreate shows.
   */
  private static final String COMPANION_APP_INSTALL_NOTI = "com.samsung.android.gearfit2plugin.ACTION_COMPANION_APP_INSTALL_NOTI";
  private static final String MASTER_APP_INSTALL_NOTI = "com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_INSTALL_NOTI";
  private static final String MASTER_APP_UNINSTALLED_NOTI = "com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_UNINSTALLED_NOTI";

  /**
   * Package of one specific store. mkIntentForSpecific3rdParty joins it to the class constant with
   * a dot to name that store's launch component explicitly.
   */
  private static final String T_STORE_PACKAGENAME = "com.skt.skaf.A000Z00040";
  private static final String T_STORE_DEEPLINK_CLASSNAME = "A000Z00040";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    String masterAppAction = getIntent().getAction();
    Log.d(TAG, "masterAppAction" + " = " + masterAppAction);

    if(null != masterAppAction && masterAppAction.equals(MASTER_APP_INSTALL_NOTI)) {
      Bundle bundle = getIntent().getExtras();

      if(null != bundle) {
        // retrieve masterApp deeplink from extras.
        masterAppDeeplink = bundle.getString("deeplink");
        masterAppName = bundle.getString("masterAppName");
        installedAppName = bundle.getString("installedAppName");

        // The literal text "empty" in place of a deeplink means there is nothing to open, so only
        // an OK dialog is shown.
        if(masterAppDeeplink.equals("empty")) {
          Log.d(TAG, "masterAppDeepLink" + " = " + masterAppDeeplink);

          // The string resource takes the master app name first and the installed app name second.
          String notiMessage = String.format(getResources().getString(R.string.masterapp_not_installed), masterAppName, installedAppName);
          setDialog(notiMessage, masterAppName, R.layout.dialog_pm_error, R.id.textTitle, R.id.contentView);

          TextView tvOkBtn = (TextView)findViewById(R.id.btn_error_ok);
          tvOkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
          });
        } else {
          Log.d(TAG, "masterAppDeepLink" + " = " + masterAppDeeplink);

          String notiMessage = String.format(getResources().getString(R.string.masterapp_not_installed_goto_deeplink),
                  masterAppName,
                  installedAppName);
          setDialog(notiMessage, masterAppName, R.layout.dialog_pm_unknown_source, R.id.textPmTitle, R.id.contentPmView);

          TextView tvYesBtn = (TextView)findViewById(R.id.btn_pm_ok);
          tvYesBtn.setOnClickListener(new OnClickListener() {
            @Override
              public void onClick(View v) {
              Log.d(TAG, "master app's deeplink" + " = " + masterAppDeeplink);

              Intent intent;

              // Links with the store scheme or a market details URL get an intent with data but no
              // action; any other link is opened with ACTION_VIEW.
              if(masterAppDeeplink.contains(PMConstant.SAMSUNG_APPS_SCHEME) ||
                      masterAppDeeplink.contains("market://details?id=")) {
                intent = new Intent();
              } else {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
              }

              intent.setData(Uri.parse(masterAppDeeplink));
              // The target starts in a new task, separate from this dialog, which finishes right
              // after.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                      | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

              // A missing handler or any other failure is only logged, and the dialog finishes
              // either way, so pressing OK always closes it.
              try {
                startActivity(intent);
              } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.d("masterAppDialogActivity" , "samsungapps ActivityNotFoundException");
              } catch (Exception e) {
                e.printStackTrace();
              }
              finish();
              }
          });

          TextView tvCancelBtn = (TextView)findViewById(R.id.btn_pm_cancel);
          tvCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
          });
        }
      } else {
        Log.e(TAG, "Dialog created without Extras!");
        finish();
      }
    } else if(null != masterAppAction && masterAppAction.equals(MASTER_APP_UNINSTALLED_NOTI)) {
      Bundle bundle = getIntent().getExtras();

      if(null != bundle) {
        masterAppName = bundle.getString("masterAppName");
        installedAppName = bundle.getString("installedAppName");
        // The uninstall notice only informs, so it uses the error layout with a single OK button.
        String notiMessage = String.format(getResources().getString(R.string.masterapp_uninstalled), masterAppName, installedAppName);
        setDialog(notiMessage, masterAppName, R.layout.dialog_pm_error, R.id.textTitle, R.id.contentView);

        TextView tvOkBtn = (TextView)findViewById(R.id.btn_error_ok);
        Log.d(TAG, " Uninstall()");
        tvOkBtn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
      } else {
        Log.e(TAG, "Dialog created without Extras!");
        finish();
      }
    } else if(null != masterAppAction && masterAppAction.equals(COMPANION_APP_INSTALL_NOTI)) {
      Bundle bundle = getIntent().getExtras();
      if(null != bundle) {
        // The companion path reads its link from "finalURL". The app name, store package and
        // third-party flag come from their own keys.
        String companionAppDeeplink = bundle.getString("finalURL");
        String companionAppName = bundle.getString("installedAppName");
        String thirdPartySpecificPkgName = bundle.getString("mThirdPartySpecificPackageName");
        boolean is3rdURLdeeplink = bundle.getBoolean("is3rdURLDeeplink");
        Log.d(TAG, "marketAppDeepLinkPkgname:" + thirdPartySpecificPkgName);

        String notiMessage;
        if(companionAppDeeplink.equals("empty")) {
          Log.d(TAG, "Companion DeepLink" + " = " + companionAppDeeplink);

          // This message reuses the uninstall string but passes only the companion app name.
          notiMessage = String.format(getResources().getString(R.string.masterapp_uninstalled), companionAppName);
          setDialog(notiMessage, companionAppName, R.layout.dialog_pm_error, R.id.textTitle, R.id.contentView);

          TextView tvOkBtn = (TextView)findViewById(R.id.btn_error_ok);
          Log.d(TAG, " Install()");
          tvOkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
          });
        } else {
          Log.d(TAG, "Companion DeepLink" + " = " + companionAppDeeplink);

          // A name equal to the text "null" means launch straight away. No layout is ever set on
          // this path, and executeDeepLink finishes the activity afterwards.
          if(companionAppName != null && companionAppName.equals("null")) {
            Log.d(TAG, "Launching deeplink without creating dialog.");
            executeDeepLink(companionAppDeeplink, thirdPartySpecificPkgName, is3rdURLdeeplink);
          } else {
            Log.d(TAG, "Launching deeplink with dialog.");
            notiMessage = String.format(getResources().getString(R.string.companionapp_not_installed_goto_deeplink),
                                         companionAppName);

            setDialog(notiMessage, companionAppName, R.layout.dialog_pm_unknown_source, R.id.textPmTitle, R.id.contentPmView);
            TextView tvYesBtn = (TextView)findViewById(R.id.btn_pm_ok);
            tvYesBtn.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                // Confirming launches the link, and executeDeepLink then finishes the activity.
                executeDeepLink(companionAppDeeplink, thirdPartySpecificPkgName, is3rdURLdeeplink);
              }
            });

            TextView tvCancelBtn = (TextView)findViewById(R.id.btn_pm_cancel);
            tvCancelBtn.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                finish();
              }
            });
         }
        }
      } else {
        Log.e(TAG, "Dialog created without Extras!");
        finish();
      }
    } else {
      Log.e(TAG, "Companion App Deeplink: Unknown case!");
      finish();
    }
    // These run on every branch, including the ones that just called finish, because finish does
    // not return early.
    setFinishOnTouchOutside(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
}

  /**
   * Redirects the launch to one store package. When the name equals the case label and that store
   * app is installed, the intent becomes an explicit single-top call to the store's launch
   * component, with its own action, the deeplink as bytes and a requester extra. If that app is
   * not installed, or for any other name, only setPackage is applied, so ACTION_VIEW resolves
   * inside that package. The caller has already excluded empty names, so the switch never sees
   * null.
   */
  private Intent mkIntentForSpecific3rdParty(Intent storeLaunchIntent, String mThirdPartySpecificPackageName, String deeplink) {
    switch (mThirdPartySpecificPackageName) {
      case "T_STORE_PACKAGENAME":
        if(CommonUtils.isInstalledApplication(getApplicationContext(), T_STORE_PACKAGENAME)) {
          storeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          storeLaunchIntent.setClassName(T_STORE_PACKAGENAME, (T_STORE_PACKAGENAME + '.' + T_STORE_DEEPLINK_CLASSNAME));
          storeLaunchIntent.setAction("COLLAB_ACTION");
          // getBytes encodes the link with the platform default charset.
          byte[] bytedeeplink = deeplink.getBytes();
          storeLaunchIntent.putExtra("com.skt.skaf.COL.URI", bytedeeplink);
          storeLaunchIntent.putExtra("com.skt.skaf.COL.REQUESTER", "T_STORE_DEEPLINK_CLASSNAME");
        } else {
          storeLaunchIntent.setPackage(mThirdPartySpecificPackageName);
        }
        break;
      default:
        storeLaunchIntent.setPackage(mThirdPartySpecificPackageName);
        break;
      }

      return storeLaunchIntent;
  }

  private void executeDeepLink(String deeplink, String thirdPartySpecificPkgName, boolean is3rdURLdeeplink) {
    Log.d("executeDeepLink", "Companion app's deeplink" + " = " + deeplink);

    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

    // Links with this scheme get a source parameter appended; a link ending in /detail becomes one
    // ending in /detail?source=gmfromgear.
    if(deeplink.startsWith("samsungapps://"))
      deeplink += "?source=gmfromgear";

    intent.setData(Uri.parse(deeplink));
    // When the store version check fails, MULTIPLE_TASK is added to NEW_TASK; when it passes,
    // NEW_TASK is used alone.
    if (!HostManagerUtils.isAvailableSamsungAppsVersion(getApplicationContext(), GlobalConst.EXPECTED_VERSION_FOR_RENEWAL)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    } else {
      Log.d(TAG, "Samsung app Store is renewed");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // The store redirect needs a package name that is non-empty and not the text "null", plus the
    // flag marking the link as meant for that store.
    if (!TextUtils.isEmpty(thirdPartySpecificPkgName) && !thirdPartySpecificPkgName.equals("null") && is3rdURLdeeplink) {
      Log.d(TAG, "executeDeepLink" + "  : Check 3rd party specific deeplink");
      intent = mkIntentForSpecific3rdParty(intent, thirdPartySpecificPkgName, deeplink);
    }

    // A missing handler is only logged, and the activity still finishes after the attempt.
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.d(TAG, "executeDeepLink ActivityNotFoundException");
    }

    finish();
  }

  /**
   * Installs the given layout, so callers must call it before they look up that layout's buttons.
   * The title and message views are found through the ids passed in, because the two layouts use
   * different ids.
   */
  private void setDialog(String notiMessage, String dialogTitle, int layout, int titleId, int contentId) {
    setContentView(layout);

    TextView tvTitle = (TextView) findViewById(titleId);
    tvTitle.setText(dialogTitle);

    TextView tvContent = (TextView) findViewById(contentId);
    tvContent.setText(notiMessage);
    // Phones cap the message at 7 lines in landscape and 16 in portrait, and the rest is reached
    // by scrolling; tablets have no cap.
    if(!Utilities.isTablet()) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tvContent.setMaxLines(7);
        } else {
            tvContent.setMaxLines(16);
        }
    }
    tvContent.setMovementMethod(new ScrollingMovementMethod());
  }
}
