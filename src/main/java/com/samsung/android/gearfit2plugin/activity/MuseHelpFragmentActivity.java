/*
 * Shows a help screen whose three menu rows each open a web support page, and can open an online
 * user manual for the connected wearable. onStart wires the rows to startContactUsActivity, which
 * gets the page address from makeMUSEUri. makeMUSEUri combines a target path with the country,
 * language, account name, model, app version and OS version read by the static helpers below. The
 * static mContext is shared by all of these and is filled by getInstance or onCreate, so the
 * helpers that read it need one of those to run first. The my-questions row is hidden when no
 * matching account is on the phone.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Locale;

public class MuseHelpFragmentActivity extends BaseFragment {
    private static String TAG = "MuseHelpFragmentActivity";

    /**
     * Shared instance handed out by getInstance; created on the first call and never reset here.
     */
    public static MuseHelpFragmentActivity _instance;

    /**
     * Ids of the clickable rows; setMenuClickListener switches on these same ids, so a row added
     * here also needs a case there.
     */
    private final int[] mMenu = {
            R.id.menu_myquestions,
            R.id.menu_faq,
            R.id.menu_contact_us
    };

    /**
     * Static, so it outlives any one fragment instance; makeMUSEUri reads it for the package name.
     */
    private static Context mContext;
    private HostManagerInterface mHostManagerInterface;
    private DeviceInfo mDeviceInfo = null;
    private RelativeLayout menu_question;
    private View v_menu_question;
    private String mDeviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_muse_help, container, false);
    }

    /**
     * Creates the shared instance on first use and fills the static context if it is still null,
     * so the static helpers work even before onCreate has run.
     */
    public static MuseHelpFragmentActivity getInstance() {
        if (_instance == null)
            _instance = new MuseHelpFragmentActivity();

        if (mContext == null) {
            mContext = HostManagerApplication.getAppContext();
        }
        return _instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");

        // Rows are found through getActivity().findViewById, which needs the fragment's inflated
        // layout attached to the activity; by onStart it is.
        setMenuClickListener(mMenu);
        decidedHelpVisibility();
    }

    /**
     * Hides the my-questions row and its divider when getSamsungAccountName finds no account;
     * nothing here makes them visible again, so otherwise they keep the visibility the layout
     * gives them.
     */
    public void decidedHelpVisibility() {
        menu_question = (RelativeLayout) getActivity().findViewById(R.id.menu_myquestions);
        v_menu_question = getActivity().findViewById(R.id.MuseScreenDivider_menu_myquestions);
        if (getSamsungAccountName() == null) {
            menu_question.setVisibility(View.GONE);
            v_menu_question.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Filled once and kept; startUserManual calls it without a null check, so it relies on
        // this having run.
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        if (mContext == null) {
            mContext = HostManagerApplication.getAppContext();
        }
    }

    private void setMenuClickListener(int[] menu) {
        Log.d(TAG, "setMenuClickListener::menu");

        // A null or empty array leaves every row without a listener.
        if (menu == null || menu.length == 0) {
            Log.d(TAG, "setMenuClickListener::menu is null. return.");
            return;
        }

        // item is final so each anonymous listener captures its own id; the switch then maps that
        // id to a log code and a target path.
        for (final int item : menu) {
            getActivity().findViewById(item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "setMenuClickListener::" + item);

                    switch (item) {
                        case R.id.menu_myquestions:
                            Log.d(TAG, "onClicked menu_my_questions");

                            // Each row records its own usage code before its page is opened.
                            LoggerUtil.insertLog(mContext, "M406");
                            startContactUsActivity(getActivity(), FEEDBACK_MY_QUESTION);

                            break;
                        case R.id.menu_faq:
                            Log.d(TAG, "onClicked menu_faq");

                            LoggerUtil.insertLog(mContext, "M405");
                            startContactUsActivity(getActivity(), FEEDBACK_FAQ);

                            break;
                        case R.id.menu_contact_us:
                            Log.d(TAG, "onClicked menu_contact_us");

                            LoggerUtil.insertLog(mContext, "M407");
                            startContactUsActivity(getActivity(), FEEDBACK_CONTACT_US);

                            break;
                    }
                }
            });
        }
    }

    public void startUserManual() {
        Log.i(TAG, "startUserManual");

        // Asks the host interface for the status of the currently selected device; a null result
        // means nothing happens, not even the offline dialog.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mDeviceInfo = mHostManagerInterface.getWearableStatus(mDeviceId);

        if (mDeviceInfo != null) {
            String deviceType = mDeviceInfo.getModelNumber();

            Log.d(TAG, "device model number :: " + deviceType);

            if (HostManagerUtils.getConnectivityStatus(mContext)) {
                Log.d(TAG, "Online Manual Access Success");

                // The manual page is chosen by appending the model number to a fixed base path;
                // NEW_TASK is added because the start goes through the stored application context
                // rather than an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samsung.com/m-manual/mod/" + deviceType));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing browser or any other failure to start is only logged.
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.i(TAG, "user manual exception : " + e);
                }
            } else {
                // Offline branch: a one-button dialog whose message text depends on
                // Utilities.isChinaModel(); its OK button dismisses and cancels it.
                final CommonDialog noNetworkConnectDialog = new CommonDialog(getActivity(), 1, 7, 1);
                noNetworkConnectDialog.createDialog();
                noNetworkConnectDialog.setTitle(mContext.getString(R.string.ss_no_network_connection));
                noNetworkConnectDialog.setMessage(Utilities.isChinaModel() ? mContext.getString(R.string.ss_mobile_data_is_disabled)
                        : mContext.getString(R.string.ss_mobile_data_is_disabled2));
                noNetworkConnectDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noNetworkConnectDialog.dismiss();
                        noNetworkConnectDialog.cancel();
                    }
                });
                noNetworkConnectDialog.show();
            }
        }
    }

    @Override
    protected void customizeActionBar() {
        // Action bar setup is skipped while the helper is not yet available.
        if (mActionBarHelper == null) {
            Log.d(TAG, "customizeActionBar::mActionBarHelper is null.. return.");
            return;
        }

        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.muse_help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like back; the event is still passed on to the superclass.
        if ((item.getItemId()) == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Target paths, sent as the targetUrl query parameter by startContactUsActivity.
     */
    public static final String FEEDBACK_MY_QUESTION = "/ticket/searchTicketList.do";
    public static final String FEEDBACK_FAQ = "/faq/searchFaq.do";
    public static final String FEEDBACK_CONTACT_US = "/ticket/createQuestionTicket.do";

    /**
     * Opens the built address with ACTION_VIEW from the given context; no NEW_TASK flag is added,
     * so the context should be an activity, as the click listeners pass.
     */
    public static void startContactUsActivity(Context context, String param) {
        final String webURL = makeMUSEUri(param);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webURL)));
    }

    /**
     * Builds an https address on a fixed host and path, with query parameters in a fixed order:
     * service code, country, language, target path, channel code, account name, model, app version
     * and OS version. With no account the saccountID value is empty, and an unknown country also
     * gives an empty value. mContext is read for the package name, so it must be set first.
     */
    public static String makeMUSEUri(String param) {
        Uri.Builder details = new Uri.Builder();
        Account samsungAccountName = getSamsungAccountName();
        String mSaAccountAddress = "";
        if (samsungAccountName != null)
            mSaAccountAddress = samsungAccountName.name;
        details.scheme("https").encodedAuthority("help.content.samsung.com").appendPath("csweb").appendPath("auth").appendPath("gosupport.do").appendQueryParameter("serviceCd", "sgear").appendQueryParameter("_common_country", getCountryISO()).appendQueryParameter("_common_lang", getLanguage()).appendQueryParameter("targetUrl", param).appendQueryParameter("chnlCd", "ODC").appendQueryParameter("saccountID", mSaAccountAddress).appendQueryParameter("dvcModelCd", getModelName()).appendQueryParameter("odcVersion", getVersionNameForPackage(mContext.getPackageName())).appendQueryParameter("dvcOSVersion", getOsVersion());
        // build() runs twice, once for the log and once for the return value; both give the same
        // string.
        Log.d(TAG, details.build().toString());
        return details.build().toString();

    }

    /**
     * Locales starting with zh go through HostManagerUtils.handleUnsupportableLocaleUpdate and are
     * then lowercased in full. Locales starting with en, fr, pt, es or ar keep the full locale
     * string lowercased, so en_US gives en_us. Any other locale gives only its language, so de_DE
     * gives de.
     */
    private static String getLanguage() {
        Locale curLocale = HostManagerApplication.getAppContext().getResources().getConfiguration().locale;
        String local = curLocale.toString();
        if (local.startsWith("zh")) {
            curLocale =  HostManagerUtils.handleUnsupportableLocaleUpdate(curLocale);
            String zhLanguage = curLocale.toString().toLowerCase();
            return zhLanguage;
        } else if (local.startsWith("en") || local.startsWith("fr") || local.startsWith("pt") || local.startsWith("es") || local.startsWith("ar")) {
            return local.toLowerCase();
        } else
            return curLocale.getLanguage();
    }

    /**
     * Returns false only when both the Wi-Fi and mobile entries exist and neither is connected; a
     * missing entry, or either one connected, gives true.
     */
    public boolean checkNetWorkState() {
        final ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((null != wifi) && (false == wifi.isConnected())
                && (null != mobile) && (false == mobile.isConnected())) {
            return false;
        }
        return true;
    }

    /**
     * Version name of the given package, or NA when the package manager does not find it.
     */
    public static String getVersionNameForPackage(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = HostManagerApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null)
            return packageInfo.versionName;

        return "NA";
    }

    /**
     * Returns the first account whose type is com.osp.app.signin, or null when there is none;
     * callers read the returned Account's name field.
     */
    public static Account getSamsungAccountName() {
        AccountManager am = AccountManager.get(HostManagerApplication.getAppContext());
        if (am == null)
            return null;
        Account list[] = am.getAccounts();
        for (Account account : list) {
            if ("com.osp.app.signin".equals(account.type))
                return account;
        }
        return null;
    }

    /**
     * Returns the system property only when it is exactly two characters long; null, any other
     * length or any exception gives an empty string.
     */
    public static String getCountryISO() {
        String iso_code;
        try {
            iso_code = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.countryiso_code");
            if (iso_code != null) {
                if (iso_code.length() == 2) {
                    return iso_code;
                }
            }
        } catch (Exception e) {
        }
        iso_code = "";
        return iso_code;
    }

    /**
     * Prefixes the platform release, so release 9 gives Android 9.
     */
    public static String getOsVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    /**
     * When the model contains the tested word, the first 8 characters and the last one are
     * dropped, so a 12-character name keeps characters 8 to 10.
     */
    public static String getModelName() {
        String name = Build.MODEL;
        if (name.contains("SAMSUNG"))
            name = name.substring(8, name.length() - 1);
        return name;

    }

}
