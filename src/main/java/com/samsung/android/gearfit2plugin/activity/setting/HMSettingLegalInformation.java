/*
 * Shows a settings screen with two legal entries, open-source licences and the end-user terms, and
 * opens a scrolling popup dialog with the matching text when either is tapped. onStart looks up
 * the connected wearable's sales code through HostManagerInterface and attaches click listeners
 * that log an event and pass a flag to alertDialogForConfirmation. That method fills the popup's
 * text views from string resources. It picks text variants by region checks (isSupportPP against
 * GDPR_LIST, Japan model or MCC) and, on KitKat or older, appends the text in delayed chunks and
 * swaps the scrollbar thumb by reflection. onStart must run before any click because it sets
 * mContext, which the dialog code uses; onDestroy detaches the listeners.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HMSettingLegalInformation extends BaseFragment {

    private static String TAG = HMSettingLegalInformation.class.getSimpleName();

    private ScrollView mScrollView;
    private SettingSingleTextItem mOpenSourceLicensesLayout = null;
    private SettingSingleTextItem mSamsungLegalLayout = null;
    /**
     * Set from getActivity() in onStart only while still null, then reused by dialog building and
     * the telephony lookups; onDestroy treats null as "onStart never ran" and skips cleanup.
     */
    private Activity mContext = null;

    /**
     * Filled from the wearable's DeviceInfo in onStart; it keeps its earlier value, null on first
     * run, when no device info is returned.
     */
    private String mSalesCode;

    /**
     * Flag values that alertDialogForConfirmation switches on; any other value matches no case, so
     * the dialog shows with its text views left unfilled.
     */
    private final int OPEN_SOURCE = 0;
    private final int SAMSUNG_LEGAL = 1;
    /**
     * Two-letter country codes that isSupportPP compares case-insensitively against the SIM or
     * network country; the double-brace initializer builds an anonymous ArrayList subclass filled
     * once at class load.
     */
    private static final List<String> GDPR_LIST = new ArrayList<String>() {
        {
            add("GR"); //GREECE
            add("NL"); // NETHERLANDS
            add("DK"); // DENMARK
            add("DE"); // GERMANY
            add("LV"); // LATVIA
            add("RO"); // ROMANIA
            add("LU"); // LUXEMBOURG
            add("LT"); // LITHUANIA
            add("MT"); // MALTA
            add("BE"); // BELGIUM
            add("BG"); // BULGARIA
            add("SE"); // SWEDEN
            add("ES"); // SPAIN
            add("SK"); // SLOVAKIA
            add("SI"); // SLOVENIA
            add("IE"); // IRELAND
            add("EE"); // ESTONIA
            add("GB"); // UNITED KINGDOM
            add("AT"); // AUSTRIA
            add("IT"); // ITALY
            add("CZ"); // CZECH REPUBLIC
            add("HR"); // CROATIA
            add("CY"); // CYPRUS
            add("PT"); // PORTUGAL
            add("PL"); // POLAND
            add("FR"); // FRANCE
            add("FI"); // FINLAND
            add("HU"); // HUNGARY
            add("IS"); // ICELAND
            add("LI"); // LIECHTENSTEIN
            add("NO"); // NORWAY
            add("CH"); // SWITZERLAND
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_setting_legal_information, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keeps the first activity seen, so later onStart calls reuse the same reference.
        if (mContext == null) {
            mContext = getActivity();
        }
        HostManagerInterface mHMInterface;
        // The current device id is the key passed to getWearableStatus below.
        String mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);

        Log.d(TAG, "mBTAddress : " + mBTAddress);

        mHMInterface = HostManagerInterface.getInstance();
        // init must run with a context before getWearableStatus is queried on the shared instance.
        mHMInterface.init(mContext);

        DeviceInfo deviceInfo = mHMInterface.getWearableStatus(mBTAddress);

        if (deviceInfo != null) {
            mSalesCode = deviceInfo.getSalesCode();
            Log.d(TAG, "onCreate()::mSalesCode=" + mSalesCode);
        } else
            Log.e(TAG, "onCreate()::deviceInfo is null");

        // Both items are found through the activity rather than the fragment's own view, so the
        // inflated layout must already be attached when onStart runs; a missing id gives null and
        // a NullPointerException at setOnClickListener.
        mOpenSourceLicensesLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.settingOpenSourceLicensesLinear);
        mSamsungLegalLayout = (SettingSingleTextItem) getActivity().findViewById(R.id.settingSamsungLegalLinear);

        // Logs the event first, then opens the licence dialog; any exception from either step is
        // caught and logged so a tap cannot crash the screen.
        mOpenSourceLicensesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    LoggerUtil.insertLog(mContext, "H006");
                    onClickOpenSourceLicenses(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        // The catch is required here because onClickSamsungLegal declares throws Exception.
        mSamsungLegalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    LoggerUtil.insertLog(mContext, "H005");
                    onClickSamsungLegal(v);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is only logged; the superclass still decides what it does and supplies the
        // return value.
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "onOptionsItemSelected home");
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDestroy() {
        super.onDestroy();
        // A null mContext means onStart never ran, so no listeners were attached and nothing needs
        // clearing.
        if (mContext == null) return;

        // Clearing the listeners drops the anonymous classes that hold a reference to this
        // fragment before the fields are nulled.
        if (mOpenSourceLicensesLayout != null) {
            mOpenSourceLicensesLayout.setOnClickListener(null);
            mOpenSourceLicensesLayout = null;
        }
        if (mSamsungLegalLayout != null) {
            mSamsungLegalLayout.setOnClickListener(null);
            mSamsungLegalLayout = null;
        }
    }

    public void onClickOpenSourceLicenses(View v) {
        alertDialogForConfirmation(OPEN_SOURCE);
    }

    public void onClickSamsungLegal(View v) throws Exception {
        alertDialogForConfirmation(SAMSUNG_LEGAL);
    }

    @Override
    protected void customizeActionBar() {
        // Removes any buttons left by a previous screen before setting this screen's title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.settings_legal_information);
    }

    /**
     * Builds the popup for OPEN_SOURCE or SAMSUNG_LEGAL, shows it at once and returns; closing is
     * handled by the OK view and the back-key listener attached after show().
     */
    private void alertDialogForConfirmation(int flag) {

        LayoutInflater inflater = mContext.getLayoutInflater();
        // A null root is passed because the dialog supplies the parent when setView is called.
        View dialogview = inflater.inflate(R.layout.activity_privacypolicy_popup, null);

        // detailMsg carries all text except on the old-SDK licence path, which is the only path
        // that uses detailMsg1 to detailMsg13.
        final TextView detailMsg = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text);
        final TextView detailMsg1 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text1);
        final TextView detailMsg2 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text2);
        final TextView detailMsg3 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text3);
        final TextView detailMsg4 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text4);
        final TextView detailMsg5 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text5);
        final TextView detailMsg6 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text6);
        final TextView detailMsg7 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text7);
        final TextView detailMsg8 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text8);
        final TextView detailMsg9 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text9);
        final TextView detailMsg10 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text10);
        final TextView detailMsg11 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text11);
        final TextView detailMsg12 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text12);
        final TextView detailMsg13 = (TextView) dialogview.findViewById(R.id.privacypolicy_popup_text13);
        final TextView titleMsg = (TextView) dialogview.findViewById(R.id.popup_title_text);
        final ScrollView scrollPrivacyPolicy = (ScrollView) dialogview.findViewById(R.id.privacypolicy_popup_scroll);
        String mFileContents = null;
        switch (flag) {
            case OPEN_SOURCE:
                // The chunked path runs for API levels up to and including KitKat; newer levels
                // take the else branch and set the whole string in one call.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    // The array must hold at least 14 entries or the copy loop below throws
                    // ArrayIndexOutOfBoundsException; entries past index 13 are ignored.
                    String[] openSourseDecStr = mContext.getResources().getStringArray(R.array.setting_opensoucelicencesdec_LP);

                    // Only this path makes the thirteen extra text views visible; each receives
                    // one array entry.
                    detailMsg1.setVisibility(View.VISIBLE);
                    detailMsg2.setVisibility(View.VISIBLE);
                    detailMsg3.setVisibility(View.VISIBLE);
                    detailMsg4.setVisibility(View.VISIBLE);
                    detailMsg5.setVisibility(View.VISIBLE);
                    detailMsg6.setVisibility(View.VISIBLE);
                    detailMsg7.setVisibility(View.VISIBLE);
                    detailMsg8.setVisibility(View.VISIBLE);
                    detailMsg9.setVisibility(View.VISIBLE);
                    detailMsg10.setVisibility(View.VISIBLE);
                    detailMsg11.setVisibility(View.VISIBLE);
                    detailMsg12.setVisibility(View.VISIBLE);
                    detailMsg13.setVisibility(View.VISIBLE);

                    // Replace the scroll bar thumb drawable through reflection
                    try {
                        // Walks View's private mScrollCache and its scrollBar field, then invokes
                        // setVerticalThumbDrawable with manager_scrollbar; a missing field or
                        // method, or a null cache object, throws and is caught, so the dialog
                        // still opens with the default thumb.
                        Field mScrollCache = View.class.getDeclaredField("mScrollCache"); //NoSuchFieldException
                        mScrollCache.setAccessible(true);
                        Object mScrollCacheObject = mScrollCache.get(scrollPrivacyPolicy); // IllegalAccessException

                        Field sb = mScrollCacheObject.getClass().getDeclaredField("scrollBar");
                        sb.setAccessible(true);
                        Object mScrollBarObject = sb.get(mScrollCacheObject); // IllegalAccessException

                        Method setVerticalThumbDrawable = mScrollBarObject.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class); // NoSuchMethodException
                        setVerticalThumbDrawable.setAccessible(true);
                        setVerticalThumbDrawable.invoke(mScrollBarObject, getResources().getDrawable(R.drawable.manager_scrollbar));// InvocationTargetException
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int n;
                    // Copies the first 14 entries into a final array so the delayed Runnable can
                    // read them.
                    final String[] openDecStr = new String[14];
                    for (n = 0; n < 14; n++) {
                        openDecStr[n] = openSourseDecStr[n];
                    }

                    // Entries 0 to 3 go in now; because the Runnable can only run after this
                    // method returns, dialog.show() happens first and entries 4 to 13 follow about
                    // 100 ms later.
                    detailMsg.append(openDecStr[0]);
                    detailMsg1.append(openDecStr[1]);
                    detailMsg2.append(openDecStr[2]);
                    detailMsg3.append(openDecStr[3]);
                    // The remaining parts are appended after a short delay
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            detailMsg4.append(openDecStr[4]);
                            detailMsg5.append(openDecStr[5]);
                            detailMsg6.append(openDecStr[6]);
                            detailMsg7.append(openDecStr[7]);
                            detailMsg8.append(openDecStr[8]);
                            detailMsg9.append(openDecStr[9]);
                            detailMsg10.append(openDecStr[10]);
                            detailMsg11.append(openDecStr[11]);
                            detailMsg12.append(openDecStr[12]);
                            detailMsg13.append(openDecStr[13]);
                        }
                    }, 100);
                } else {
                    Log.d(TAG, "SDK less than KitKat");
                    // Newer SDKs get the whole licence text from one string resource in a single
                    // setText.
                    mFileContents = getString(R.string.setting_opensoucelicencesdec);
                    detailMsg.setText(mFileContents);
                }
                titleMsg.setText(R.string.setting_opensource);
                break;
            case SAMSUNG_LEGAL:
                // Compares the country from getCountryIS02 with "US".
                if ("US".equals(getCountryIS02(mContext))) {
                    mContext.getString(R.string.eula_arbitration_agreement);
                }
                // isSupportPP picks the _gdpr variants for sections 07 to 16; both branches share
                // the sections from tnc_eula_010 through 06_2.
                if (isSupportPP()) {
                    mFileContents = getString(R.string.tnc_eula_010)
                            + getString(R.string.tnc_eula_020) + getString(R.string.tnc_eula_detail_01)
                            + getString(R.string.tnc_eula_detail_01_1) + getString(R.string.tnc_eula_detail_01_2)
                            + getString(R.string.tnc_eula_detail_01_3) + getString(R.string.tnc_eula_detail_02)
                            + getString(R.string.tnc_eula_detail_03) + getString(R.string.tnc_eula_detail_04) + getString(R.string.tnc_eula_detail_05_0)
                            + getString(R.string.tnc_eula_detail_05_1) + getString(R.string.tnc_eula_detail_05_2) + getString(R.string.tnc_eula_detail_06_0) + getString(R.string.tnc_eula_detail_06_1)
                            + getString(R.string.tnc_eula_detail_06_2) + getString(R.string.tnc_eula_detail_07_gdpr)
                            + getString(R.string.tnc_eula_detail_08_gdpr) + getString(R.string.tnc_eula_detail_09_gdpr) + getString(R.string.tnc_eula_detail_10_gdpr)
                            + getString(R.string.tnc_eula_detail_11_gdpr) + getString(R.string.tnc_eula_detail_12_1);

                    // Japan models, or a network with MCC 440, get the jpn variant of section 12;
                    // either variant is followed by a blank line before section 13.
                    if (HostManagerUtils.isJapanModel(mContext) || "440".equals(HostManagerUtils.getMCC(mContext))) {
                        mFileContents += getString(R.string.tnc_eula_detail_12_gdpr_jpn) + "\n\n";
                    } else {
                        mFileContents += getString(R.string.tnc_eula_detail_12_gdpr) + "\n\n";
                    }

                    mFileContents += getString(R.string.tnc_eula_detail_13_gdpr) + getString(R.string.tnc_eula_detail_13_1_gdpr) +
                            getString(R.string.tnc_eula_detail_14_gdpr) + getString(R.string.tnc_eula_detail_15_gdpr) + getString(R.string.tnc_eula_detail_16_gdpr);
                } else {
                    // Non-GDPR regions get the plain sections 07 to 17, including 12_1, 14_1 and
                    // 17.
                    mFileContents = getString(R.string.tnc_eula_010)
                            + getString(R.string.tnc_eula_020) + getString(R.string.tnc_eula_detail_01)
                            + getString(R.string.tnc_eula_detail_01_1) + getString(R.string.tnc_eula_detail_01_2) + getString(R.string.tnc_eula_detail_01_3)
                            + getString(R.string.tnc_eula_detail_02) + getString(R.string.tnc_eula_detail_03) + getString(R.string.tnc_eula_detail_04) + getString(R.string.tnc_eula_detail_05_0)
                            + getString(R.string.tnc_eula_detail_05_1) + getString(R.string.tnc_eula_detail_05_2) + getString(R.string.tnc_eula_detail_06_0) + getString(R.string.tnc_eula_detail_06_1)
                            + getString(R.string.tnc_eula_detail_06_2) + getString(R.string.tnc_eula_detail_07)
                            + getString(R.string.tnc_eula_detail_08) + getString(R.string.tnc_eula_detail_09) + getString(R.string.tnc_eula_detail_10)
                            + getString(R.string.tnc_eula_detail_11) + getString(R.string.tnc_eula_detail_12)
                            + getString(R.string.tnc_eula_detail_12_1) + getString(R.string.tnc_eula_detail_13) + getString(R.string.tnc_eula_detail_14)
                            + getString(R.string.tnc_eula_detail_14_1) + getString(R.string.tnc_eula_detail_15)
                            + getString(R.string.tnc_eula_detail_16) + getString(R.string.tnc_eula_detail_17);
                }

                // Same SDK split as the licence path: old SDKs get chunked appends and the
                // reflected scrollbar thumb, newer ones a single setText.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    // Replace the scroll bar thumb drawable through reflection
                    try {
                        Field mScrollCache = View.class.getDeclaredField("mScrollCache"); //NoSuchFieldException
                        mScrollCache.setAccessible(true);
                        Object mScrollCacheObject = mScrollCache.get(scrollPrivacyPolicy); // IllegalAccessException

                        Field sb = mScrollCacheObject.getClass().getDeclaredField("scrollBar");
                        sb.setAccessible(true);
                        Object mScrollBarObject = sb.get(mScrollCacheObject); // IllegalAccessException

                        Method setVerticalThumbDrawable = mScrollBarObject.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class); // NoSuchMethodException
                        setVerticalThumbDrawable.setAccessible(true);
                        setVerticalThumbDrawable.invoke(mScrollBarObject, getResources().getDrawable(R.drawable.manager_scrollbar));// InvocationTargetException
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Split the text into five parts; all but the first are appended after a delay
                    int n;
                    // Integer division gives contiguous, non-overlapping pieces; for len 1003 the
                    // boundaries are 0, 200, 401, 601, 802 and 1003, so the pieces are 200, 201,
                    // 200, 201 and 201 characters. A cut may fall mid-word, but every piece goes
                    // into the same TextView in order, so the text reads as one.
                    int len = mFileContents.length();
                    final String[] samsungLegalStr = new String[5];

                    for (n = 0; n < samsungLegalStr.length; n++) {
                        samsungLegalStr[n] = mFileContents.substring(len * n / samsungLegalStr.length, len * (n + 1) / samsungLegalStr.length);
                        // Makes sure the last piece always ends at the final character.
                        if (n == samsungLegalStr.length - 1) {
                            samsungLegalStr[n] = mFileContents.substring(len * n / samsungLegalStr.length, len);
                        }
                    }

                    // The first fifth is shown with the dialog; the Runnable appends pieces 1 to 4
                    // in order about 500 ms later.
                    detailMsg.append(samsungLegalStr[0]);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 1; i < samsungLegalStr.length; i++) {
                                detailMsg.append(samsungLegalStr[i]);
                            }
                        }
                    }, 500);
                } else {
                    detailMsg.setText(mFileContents);
                }
                titleMsg.setText(R.string.setting_samsung_legal);
                break;
        }
        // Makes links inside the text respond to taps; the auto-link mask marks web URLs as links.
        detailMsg.setMovementMethod(LinkMovementMethod.getInstance());
        detailMsg.setAutoLinkMask(Linkify.WEB_URLS);
        detailMsg.setClickable(true);

        AlertDialog.Builder closeAlertDialogBuilder;
        // The builder uses the activity, since a dialog needs an activity window to attach to.
        closeAlertDialogBuilder = new AlertDialog.Builder(mContext);
        closeAlertDialogBuilder.setView(dialogview);
        final AlertDialog dialog = closeAlertDialogBuilder.create();
        // requestWindowFeature must be called before show(), because the window's features are
        // fixed once the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // The positive button is hidden after show(); the layout's own popup_ok_btn closes the
        // dialog instead.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        TextView okButton = (TextView) dialogview.findViewById(R.id.popup_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and runs any cancel listener.
                dialog.cancel();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back cancels the dialog unless the key event was cancelled; returning true
                // consumes it, and every other key falls through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                    arg0.cancel();
                    return true;
                }
                return false;
            }
        });
        return;
    }

    /**
     * Fills an asset path template, putting the lowercase language in place of "%y" and "_" plus
     * the lowercase country in place of "%z". It tries language plus country, then language alone,
     * then English. For "legal/%y%z.txt" under fr_CA it probes "legal/fr_ca.txt", then
     * "legal/fr.txt", and otherwise returns "legal/en.txt".
     */
    private String getFilePath(String path) {
        InputStream is = null;
        AssetManager am = getActivity().getAssets();
        Configuration config = getActivity().getResources().getConfiguration();
        Locale locale = config.locale;

        String filePath = null;
        // Opening and closing the stream only tests that the asset exists; any exception turns the
        // candidate into null.
        String file = path.replace("%y", locale.getLanguage().toLowerCase()).replace("%z", "_" + locale.getCountry().toLowerCase());
        try {

            is = am.open(file);
            is.close();
        } catch (Exception e) {
            Log.d(TAG, "country is not using in file path");
            file = null;
        }
        if (file != null) {
            return file;
        }
        file = path.replace("%y", locale.getLanguage().toLowerCase()).replace("%z", "");
        try {

            is = am.open(file);
            is.close();
            filePath = file;
        } catch (Exception e) {
            Log.d(TAG, "country is not using in file path");
            filePath = null;
        }
        if (filePath != null) {
            return filePath;
        }
        // The English fallback is returned without checking that the asset exists.
        filePath = path.replace("%y", "en").replace("%z", "");
        return filePath;
    }

    /**
     * Returns true when the chosen country code is in GDPR_LIST, case-insensitively. With a ready
     * SIM the SIM country replaces the network country, so SIM "de" matches "DE" at once. With no
     * SIM the network country is tested in the second loop, so network "fr" returns true there. An
     * empty code matches nothing and gives false.
     */
    private boolean isSupportPP() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        Log.d(TAG, "country :: " + countryCode);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            countryCode = tm.getSimCountryIso();
            Log.d(TAG, "country :: " + countryCode);
            for (String code : GDPR_LIST) {
                if (countryCode.equalsIgnoreCase(code)) {
                    return true;
                }
            }
        }

        for (String code : GDPR_LIST) {
            if (countryCode.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the network country, or the SIM country when the SIM is ready, and falls back to the
     * default locale's country when the result is empty; a null context returns "".
     */
    public static String getCountryIS02(Context context) {
        String countryCode = "";

        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getNetworkCountryIso();
            int simState = tm.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY)
                countryCode = tm.getSimCountryIso();

            if (countryCode.isEmpty()) {
                countryCode = Locale.getDefault().getCountry();
            }
        }

        return countryCode;
    }

}
