/*
 * Runs the app's runtime permission flow as one shared instance; each getInstance call swaps in
 * the host Activity and the result callback. The flow is a state machine held in mState.
 * checkForPermissionNeedToGuide first asks for background location, and that answer comes back
 * through onPermissionResult. Only after background location is confirmed does
 * checkForPermissionExtra check about two dozen other permissions and request all missing ones in
 * one batch. Denials the platform will no longer prompt for are stored as per-permission
 * never-show flags in PermissionsUtil and cleared again once granted. When prompts are blocked,
 * dialogs list the missing groups and open system settings, and the outcome reaches the caller
 * through PermissionInterface.
 */
package com.samsung.android.gearfit2plugin.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    /**
     * Action of the broadcast that sendAcceptedCallPermission sends at the start of every
     * permission result. It is sent whether anything was granted or not, and it carries no extras.
     */
    public static final String ACTION_CALL_PERMISSION_ACCEPTED = "com.samsung.android.gearplugin.permission_result";
    /**
     * The single shared instance, created lazily by getInstance. Nothing in this class clears it,
     * so it keeps the last context and interface passed in, along with the current mState, for the
     * life of the process.
     */
    private static PermissionHelper mInstance = null;
    /**
     * Cast to Activity wherever a prompt or a rationale query is needed, so the context passed to
     * getInstance must be an Activity whenever those paths run. Any other Context type would throw
     * ClassCastException at the cast.
     */
    private Context mContext;
    /**
     * Receives the one outcome of a finished flow. permissionGranted is called when nothing is
     * missing or when every requested grant succeeds. permissionDenied is called on any denial in
     * the batch result, or when the settings dialog is cancelled.
     */
    private PermissionInterface permissionInterface;

    /**
     * Optional permission defined by another package. Every check, request, rationale clause and
     * flag update first asks isPermissionAvailable, so on devices that do not define it, it is
     * never counted as missing and never requested.
     */
    public static final String EXTERNAL_MESSAGING_API_PERMISSION = "com.google.android.apps.messaging.EXTERNAL_MESSAGING_API";
    /**
     * Checked only on SDK levels above P throughout this class, since background location is a
     * separate permission only from Q onward. It also serves as a switch label in
     * onPermissionResult.
     */
    public static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Passed around as a plain string but handled like the Manifest permissions: it is checked,
     * requested, swept for never-show and matched in the result switch, and it has its own
     * never-show key.
     */
    private final String READ_PROFILE = "android.permission.READ_PROFILE";
    private final String READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";

    /**
     * Protected, so instances come only from getInstance or a subclass.
     */
    protected PermissionHelper() {
    }

    // Singleton
    public static PermissionHelper getInstance(Context context, PermissionInterface perInterface) {
        // Only the first call creates the instance. Later calls reuse it together with its mState,
        // so a flow already under way carries on even if another screen calls getInstance in the
        // middle.
        if (mInstance == null) {
            mInstance = new PermissionHelper();
        }
        // The context and callback are rebound on every call, so the latest caller's Activity is
        // used for later prompts and dialogs. That caller's interface also receives the outcome of
        // any flow already in progress.
        mInstance.setContext(context);
        mInstance.setPermissionInterface(perInterface);

        return mInstance;
    }

    /**
     * Replaces the context used by every permission check, prompt, dialog and broadcast in this
     * class.
     */
    protected void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the callback that receives permissionGranted or permissionDenied when a flow ends.
     */
    protected void setPermissionInterface(PermissionInterface permissionInterface) {
        this.permissionInterface = permissionInterface;
    }

    /**
     * Kept so that a second showPreGuideDialog call can dismiss the dialog built by the first one
     * before building a new one.
     */
    private CommonDialog mPreGuideDialog = null;

    /**
     * Entry point of the flow. With bNowTrigger false it starts only from STATE_NONE. With true it
     * calls checkForBGLocationPermission anyway, but that method still proceeds only from
     * STATE_NONE or STATE_FAILED_BG_LOCATION, so forcing mainly matters for retrying after a
     * background-location denial. From any other state nothing happens.
     */
    public void checkForPermissionNeedToGuide(boolean bNowTrigger) {
        Log.i(TAG, "checkForPermissionNeedToGuide() mState = "
                + mState + " isForce = " + bNowTrigger);

        if (bNowTrigger || mState == STATE_NONE) {
            checkForBGLocationPermission();
        } else {
            return;
        }
    }

    /**
     * First step of the flow. It moves to STATE_REQUEST_BG_LOCATION and then takes one of two
     * paths. If background location is missing on Q or later, it prompts for it and leaves the
     * rest to onPermissionResult with REQUEST_PERMISSION_BG_LOCATION. Otherwise it confirms at
     * once and goes straight on to checkForPermissionExtra.
     */
    private void checkForBGLocationPermission() {
        Log.i(TAG, "checkForBGLocationPermission() mState = "
                + mState);
        // Blocks re-entry. While a request is pending, after a confirmation, or after a kept
        // failure, a second call returns without touching the state or prompting again.
        if (!((mState == STATE_NONE) || (mState == STATE_FAILED_BG_LOCATION))) {
            return;
        }
        // Set before any request is made, so onPermissionResult acts on the background-location
        // result only while this state still holds.
        changeState(STATE_REQUEST_BG_LOCATION);
        boolean hasBGLocation = false;
        // On P and below, hasBGLocation stays false. The else branch below is still taken there,
        // because the request branch also requires an SDK level above P.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            hasBGLocation = (ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Called with false, so when background location is already granted its stored never-show
        // flag is cleared here. When it is not granted, nothing is written.
        writePreferenceIfGrantedLocationPermission(false);
        Log.i(TAG, "checkForBGLocationPermission()  hasBGLocation = " + hasBGLocation);

        // Both conditions matter. For example, at SDK 28 no prompt is made and background location
        // counts as confirmed; at SDK 29 with the permission missing, the prompt below is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !hasBGLocation) {
            final List<String> permissionList = new ArrayList<String>();
            permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            Log.i(TAG, "checkForBGLocationPermission requestPermission");
            // Background location is asked for on its own, before the batch in
            // checkForPermissionExtra. The system answer reaches the host Activity, which must
            // pass it to onPermissionResult with this request code for the flow to continue.
            ActivityCompat.requestPermissions((Activity) mContext,
                    permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSION_BG_LOCATION);
        } else {
            // Passing through STATE_CONFIRMED_BG_LOCATION is required, because
            // checkForPermissionExtra returns at once from any other state.
            changeState(STATE_CONFIRMED_BG_LOCATION);
            checkForPermissionExtra();
        }
    }

    /**
     * Builds a one-button dialog that explains location use and lists three related features; its
     * OK button restarts the flow with a forced trigger. It is skipped when background location is
     * already confirmed or the flow is parked in STATE_FAILED_AND_KEEP. Unlike
     * showLocationPermissionGuideDialog, this method leaves mState unchanged and labels the button
     * with a different string.
     */
    public void showPreGuideDialog() {
        Log.i(TAG, "showPreGuideDialog");
        if(mState == STATE_CONFIRMED_BG_LOCATION || mState == STATE_FAILED_AND_KEEP) return;
        // An earlier copy that is still showing is dismissed first, so repeated calls never stack
        // two of these dialogs.
        if (mPreGuideDialog != null && mPreGuideDialog.isShowing()) {
            Log.i(TAG, "showPreGuideDialog, dismiss");
            mPreGuideDialog.dismiss();
        }
        // No title, plain text message and a single OK button.
        mPreGuideDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_NOTHING, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_ONLY_OK);
        mPreGuideDialog.createDialog();
        mPreGuideDialog.setCancelable(false);
        mPreGuideDialog.setCanceledOnTouchOutside(false);
        String messageStr = mContext.getResources().getString(R.string.location_permission_guide_dialog_message);
        // The message is the guide text, a blank line, a heading string, and then one line per
        // related feature, each starting with a bullet and a run of spaces.
        SpannableStringBuilder strb = new SpannableStringBuilder(messageStr);
        strb.append("\n\n" + mContext.getResources().getString(R.string.location_permission_related_apps));
        strb.append("\n\u2022     " + mContext.getResources().getString(R.string.location_permission_related_sos));
        strb.append("\n\u2022     " + mContext.getResources().getString(R.string.location_permission_related_find_my_phone));
        strb.append("\n\u2022     " + mContext.getResources().getString(R.string.app_name_weather));
        mPreGuideDialog.setMessage(strb);
        // The OK label reuses a string resource from the notification-access screens.
        mPreGuideDialog.setTextToOkBtn(mContext.getResources().getString(R.string.enable_notification_access_ok));
        mPreGuideDialog.setOkBtnListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The forced trigger lets the flow restart even from
                        // STATE_FAILED_BG_LOCATION. The dialog is dismissed only after the check
                        // has run, so any system prompt has already been requested by then.
                        checkForPermissionNeedToGuide(true);
                        mPreGuideDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Second step. From STATE_CONFIRMED_BG_LOCATION only, it checks every remaining permission and
     * ends one of three ways. Nothing missing gives STATE_NONE and permissionGranted. A missing
     * permission that can no longer be prompted gives STATE_FAILED_AND_KEEP and the settings
     * dialog. Otherwise all missing permissions are requested together with
     * REQUEST_PERMISSION_CONNECTION, and the flow continues in onPermissionResult.
     */
    private void checkForPermissionExtra() {
        Log.i(TAG, "checkForPermissionExtra() mState = " + mState);
        if (mState != STATE_CONFIRMED_BG_LOCATION) {
            return;
        }

        // Set before anything else, so onPermissionResult handles a REQUEST_PERMISSION_CONNECTION
        // result only while this state is current.
        changeState(STATE_REQUEST_EXTRA);
        // These four flags are declared up front and assigned further down, in the same
        // missing-means-true form as the others.
        boolean writeContacts = false;
        boolean callPhone = false;
        boolean readCalendar = false;
        boolean answer_calls = false;

        // Each flag in this method is true when the permission is missing, not when it is granted.
        // A flag that cannot apply on this SDK level or device stays false, so it never forces a
        // request.
        boolean receiveSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean sendSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean readSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean externalGoogleMessageAPI = false;
        // Counted only when the permission is defined on this device; otherwise its flag stays
        // false.
        if (isPermissionAvailable(EXTERNAL_MESSAGING_API_PERMISSION)) {
            externalGoogleMessageAPI = (ActivityCompat.checkSelfPermission(mContext,
                    EXTERNAL_MESSAGING_API_PERMISSION) != PackageManager.PERMISSION_GRANTED);
        }
        boolean receiveWapPush = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED);
        boolean receiveMms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED);

        boolean readPhoneState = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
        boolean writeExternalStorage = false;
        // WRITE_EXTERNAL_STORAGE is considered only up to S_V2. For example, at SDK 33 this flag
        // stays false, and the READ_MEDIA permissions checked under TIRAMISU further down take
        // part instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            writeExternalStorage = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        }
        boolean readContacts = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);
        writeContacts = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED);

        boolean accessCoarseLocation = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        boolean accessFineLocation = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);

        // Checked by plain string like the Manifest permissions; a missing grant sets the flag
        // just the same.
        boolean read_profile = (ActivityCompat.checkSelfPermission(
                mContext,
                READ_PROFILE) != PackageManager.PERMISSION_GRANTED);
        boolean read_call_log = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED);
        boolean write_call_log = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED);
        callPhone = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED);
        boolean process_outgoing_calls = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED);
        // The SDK test comes first, so ANSWER_PHONE_CALLS is never queried below O, where that
        // permission does not exist.
        answer_calls = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED);
        readCalendar = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED);

        // Background location is checked again even though the first step confirmed it, so if it
        // was revoked in between it joins this batch. On P and below the flag stays false.
        boolean background_location = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            background_location = (ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);
        // These five flags default to false, so on levels below TIRAMISU they never trigger a
        // request or a rationale check.
        boolean post_notifications = false;
        boolean nearby_wifi_devices = false;
        boolean read_media_images = false;
        boolean read_media_audio = false;
        boolean read_media_video = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            post_notifications = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
            nearby_wifi_devices = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED);
            read_media_images = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED);
            read_media_audio = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED);
            read_media_video = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED);
        }

        // Runs before the rationale expression reads the flags.
        // shouldShowRequestPermissionRationale returns false for a permission that is already
        // granted, so a granted permission satisfies its clause below only through a cleared
        // never-show flag. Clearing the flags here keeps a grant made in settings, after an
        // earlier permanent denial, from still counting as blocked.
        writePreferenceIfGranted();

        // Each printed value is true for a permission that is still missing.
        Log.i(TAG, "receive_sms: " + receiveSms +
                "read_phone_state: " + readPhoneState +
                "write_external_storage: " + writeExternalStorage +
                "read_contacts: " + readContacts +
                "write_contacts: " + writeContacts +
                "call_phone: " + callPhone +
                "process_outgoing_calls: " + process_outgoing_calls +
                "receive_sms: " + receiveSms +
                "access_coarse_location: " + accessCoarseLocation +
                "access_fine_location: " + accessFineLocation +
                "read_profile: " + read_profile +
                "write_call_log: " + write_call_log +
                "send_sms: " + sendSms +
                "read_sms: " + readSms +
                "external_messaging_api: " + externalGoogleMessageAPI +
                "receive_wap_push: " + receiveWapPush +
                "receive_mms: " + receiveMms +
                "answer_calls: " + answer_calls +
                " read_calendar: " + readCalendar +
                "background_location" + background_location +
                "post_notifications: " + post_notifications +
                " nearby_wifi_devices: " + nearby_wifi_devices +
                " read_media_images: " + read_media_images +
                " read_media_audio: " + read_media_audio +
                " read_media_video: " + read_media_video
        );

        // One missing permission is enough to enter the request path. When none are missing, the
        // flow ends as granted with no prompt.
        if (receiveSms
                || readPhoneState
                || writeExternalStorage
                || readContacts
                || writeContacts
                || accessCoarseLocation
                || accessFineLocation
                || read_profile
                || read_call_log
                || write_call_log
                || sendSms
                || readSms
                || externalGoogleMessageAPI
                || receiveWapPush
                || receiveMms
                || callPhone
                || process_outgoing_calls
                || answer_calls
                || readCalendar
                || background_location
                || post_notifications
                || nearby_wifi_devices
                || read_media_images
                || read_media_audio
                || read_media_video) {

            // False as soon as any permission was denied with "don't ask again"
            boolean shouldShowRequestPermissionRationale
                    = (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECEIVE_SMS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_SMS))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_PHONE_STATE)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_PHONE_STATE))
                    && (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_STORAGE))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_READ_CONTACTS))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_CONTACTS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_WRITE_CONTACTS))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_COARSE_LOCATION))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_FINE_LOCATION))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, READ_PROFILE)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_PROFILE))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CALL_LOG)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CALL_LOG))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_CALL_LOG)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_WRITE_CALL_LOG))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.SEND_SMS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_SEND_SMS))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_SMS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_SMS))
                    && (!isPermissionAvailable(EXTERNAL_MESSAGING_API_PERMISSION)
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, EXTERNAL_MESSAGING_API_PERMISSION)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_AM_API))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECEIVE_WAP_PUSH)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_WAP_PUSH))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.RECEIVE_MMS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_MMS))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CALL_PHONE)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_CALL_PHONE))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CALENDAR)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_CALENDAR))
                    && (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.PROCESS_OUTGOING_CALLS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_PROCESS_OUTGOING_CALLS))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ANSWER_PHONE_CALLS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ANSWER_CALL))
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, ACCESS_BACKGROUND_LOCATION)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.NEARBY_WIFI_DEVICES)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_NEARBY_WIFI_DEVICES))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.POST_NOTIFICATIONS)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_IMAGES)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_IMAGES))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_AUDIO)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_AUDIO))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_VIDEO)
                    || !PermissionsUtil.isNeverShowEnabled(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_VIDEO));

            // Reached when some clause fails, meaning the platform wants no rationale and the
            // never-show flag is set. The whole flow parks in STATE_FAILED_AND_KEEP. The settings
            // dialog lists every missing group, including groups that could still be prompted, and
            // its buttons return the state to STATE_NONE.
            if (!shouldShowRequestPermissionRationale) {
                Log.e(TAG, "User keep denying!");
                changeState(STATE_FAILED_AND_KEEP);
                showPermissionDialogBox();
            } else {
                // Every flag that can make the condition above true has a matching add here, so on
                // this path the list always holds at least one name.
                final List<String> permissionList = new ArrayList<String>();
                String[] permissions = null;
                // The adds follow their own order, not the order in which the flags were computed;
                // READ_CALENDAR, for example, comes second here.
                if (receiveSms) {
                    permissionList.add(Manifest.permission.RECEIVE_SMS);
                }
                if (readCalendar) {
                    permissionList.add(Manifest.permission.READ_CALENDAR);
                }

                if (readPhoneState) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (writeExternalStorage) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                if (readContacts) {
                    permissionList.add(Manifest.permission.READ_CONTACTS);
                }
                if (writeContacts) {
                    permissionList.add(Manifest.permission.WRITE_CONTACTS);
                }
                if (accessCoarseLocation) {
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (accessFineLocation) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // These flags can only be true from TIRAMISU on, so below that level none of these
                // names are added.
                if (nearby_wifi_devices) {
                    permissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);
                }
                if (post_notifications) {
                    permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                if (read_media_images) {
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
                if (read_media_audio) {
                    permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
                }

                if (read_media_video) {
                    permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                }

                if (read_profile) {
                    permissionList.add(READ_PROFILE);
                }
                if (read_call_log) {
                    permissionList.add(Manifest.permission.READ_CALL_LOG);
                }
                if (write_call_log) {
                    permissionList.add(Manifest.permission.WRITE_CALL_LOG);
                }
                if (sendSms) {
                    permissionList.add(Manifest.permission.SEND_SMS);
                }
                if (readSms) {
                    permissionList.add(Manifest.permission.READ_SMS);
                }
                // True only when the permission is defined on the device, as checked when the flag
                // was computed.
                if (externalGoogleMessageAPI) {
                    permissionList.add(EXTERNAL_MESSAGING_API_PERMISSION);
                }
                if (receiveWapPush) {
                    permissionList.add(Manifest.permission.RECEIVE_WAP_PUSH);
                }
                if (receiveMms) {
                    permissionList.add(Manifest.permission.RECEIVE_MMS);
                }
                if (callPhone) {
                    permissionList.add(Manifest.permission.CALL_PHONE);
                }
                if (process_outgoing_calls) {
                    permissionList.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (answer_calls) {
                        permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (background_location) {
                        permissionList.add(ACCESS_BACKGROUND_LOCATION);
                    }
                }

                // The request result reaches the host Activity, which must pass it to
                // onPermissionResult with REQUEST_PERMISSION_CONNECTION for the flow to leave
                // STATE_REQUEST_EXTRA.
                permissions = permissionList.toArray(new String[permissionList.size()]);
                if ((permissions != null) && (permissions.length > 0))
                    ActivityCompat.requestPermissions((Activity) mContext, permissions, REQUEST_PERMISSION_CONNECTION);

            }
        } else {
            // Nothing is missing, so no prompt appears. The state returns to STATE_NONE before the
            // callback runs, so the callback may start a new flow.
            Log.i(TAG, "checkForWriteContactsPermission() permission has been granted");
            changeState(STATE_NONE);
            permissionInterface.permissionGranted();
        }
    }

    /**
     * Sets the background-location never-show flag to bGranted, but only when that permission is
     * currently granted and the SDK level is above P. If the permission is missing, or the level
     * is P or lower, nothing is written.
     */
    public void writePreferenceIfGrantedLocationPermission(boolean bGranted) {
        Log.i(TAG, "writePreferenceIfGrantedLocationPermission");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION, bGranted);
            }
        }
    }

    /**
     * Clears the never-show flag of each permission that is currently granted. The keys used here
     * must match those in the rationale expression and in onPermissionResult, or a grant would
     * never undo a stored denial. READ_CONTACTS, WRITE_CONTACTS and ACCESS_COARSE_LOCATION share
     * one key, so it is cleared only while all three are granted.
     */
    public void writePreferenceIfGranted() {
        Log.i(TAG, "write Preference if granted");
        boolean contactsAndCoarseGranted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Each block here only clears a flag and never sets one, so stored denials come solely
        // from the failure sweeps in onPermissionResult.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 0");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_SMS, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 1");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_PHONE_STATE, false);
        }
        // Unlike checkForPermissionExtra, this storage check is not limited to S_V2 and runs on
        // every SDK level.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 2");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_STORAGE, false);
        }
        if (contactsAndCoarseGranted) {
            Log.i(TAG, "true lamba 4");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_READ_CONTACTS, false);
        }
        if (contactsAndCoarseGranted) {
            Log.i(TAG, "true lamba 5");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_WRITE_CONTACTS, false);
        }
        if (contactsAndCoarseGranted) {
            Log.i(TAG, "true lamba 6");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_COARSE_LOCATION, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 7");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_FINE_LOCATION, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 8");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_PROFILE, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 9");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CALL_LOG, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 10");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_WRITE_CALL_LOG, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 11");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_SEND_SMS, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 12");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_SMS, false);
        }
        // Skipped entirely on devices where the permission is not defined, which leaves its flag
        // as it was.
        if (isPermissionAvailable(EXTERNAL_MESSAGING_API_PERMISSION)) {
            if (ActivityCompat.checkSelfPermission(mContext, EXTERNAL_MESSAGING_API_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_AM_API, false);
            }
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_WAP_PUSH) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 13");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_WAP_PUSH, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_MMS) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 14");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_MMS, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 16");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_CALL_PHONE, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 19");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_PROCESS_OUTGOING_CALLS, false);
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "true lamba 03");
            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_CALENDAR, false);
        }
        // ANSWER_PHONE_CALLS exists only from O, so below that level its flag is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ANSWER_CALL, false);
            }
        }
        // Background location is also cleared here, on the same SDK condition used by
        // writePreferenceIfGrantedLocationPermission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION, false);
            }
        }
        // These five permissions are defined only from TIRAMISU on, so below that level their
        // checks are skipped and their flags stay as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.i(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU");

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "true lamba 20");
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_NEARBY_WIFI_DEVICES, false);
            }
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "true lamba 21");
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS, false);
            }
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "true lamba 22");
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_IMAGES, false);
            }
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "true lamba 23");
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_AUDIO, false);
            }
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "true lamba 24");
                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_VIDEO, false);
            }
        }
    }

    /**
     * Current step of the flow. It starts at 0, which is STATE_NONE, and is written only through
     * changeState.
     */
    private int mState;
    /**
     * Hash code of the most recently built guide dialog, recorded each time
     * showLocationPermissionGuideDialog builds a new one.
     */
    private int mLocationPermissionGuideDialogHash = 0;
    /**
     * Kept so that a later showLocationPermissionGuideDialog call can dismiss the previous dialog,
     * and so that the dismiss and is-showing helpers have a dialog to act on.
     */
    private CommonDialog mLocationPermissionGuideDialog = null;

    /**
     * Flow states. NONE is idle. The REQUEST states are set while a check or its system prompt is
     * pending. CONFIRMED_BG_LOCATION is the hand-off from the first step to the second.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_REQUEST_BG_LOCATION = 1;
    /**
     * Held while onPermissionResult inspects the background-location answer. A duplicate answer
     * arriving then no longer matches STATE_REQUEST_BG_LOCATION and is ignored.
     */
    private static final int STATE_CHECKING_BG_LOCATION = 2;
    /**
     * Left after a background-location denial. checkForBGLocationPermission accepts it, so a
     * forced trigger can retry without first returning to NONE.
     */
    private static final int STATE_FAILED_BG_LOCATION = 3;
    private static final int STATE_CONFIRMED_BG_LOCATION = 4;
    private static final int STATE_REQUEST_EXTRA = 5;
    private static final int STATE_CHECKING_EXTRA = 6;
    /**
     * Set when a prompt can no longer appear. In this state checkForBGLocationPermission,
     * showPreGuideDialog and checkForPermissionExtra all do nothing until a settings-dialog button
     * resets the state.
     */
    private static final int STATE_FAILED_AND_KEEP = 7;

    /**
     * Request codes passed to requestPermissions and matched in onPermissionResult. Together with
     * mState, they tell the background prompt and the batch prompt apart.
     */
    private static final int REQUEST_PERMISSION_CONNECTION = 1;
    private static final int REQUEST_PERMISSION_BG_LOCATION = 2;

    /**
     * Returns the permissions that are missing right now, using the same checks as
     * checkForPermissionExtra but without touching mState or any flag. A new list is built on each
     * call, and an empty list means nothing is missing. showPermissionDialogBox uses it to decide
     * which groups to list.
     */
    public ArrayList<String> getPermissionList() {
        boolean receiveSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean readPhoneState = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
        boolean writeExternalStorage = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            writeExternalStorage = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        }
        boolean readContacts = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);
        boolean writeContacts = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED);

        boolean accessCoarseLocation = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        boolean accessFineLocation = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        boolean nearby_wifi_devices = false;
        boolean post_notifications = false;
        boolean read_media_images = false;
        boolean read_media_audio = false;
        boolean read_media_video = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            nearby_wifi_devices = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED);
            post_notifications = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
            read_media_images = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED);
            read_media_audio = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED);
            read_media_video = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED);
        }
        boolean read_profile = (ActivityCompat.checkSelfPermission(
                mContext,
                READ_PROFILE) != PackageManager.PERMISSION_GRANTED);
        boolean read_call_log = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED);
        boolean write_call_log = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED);
        boolean sendSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean readSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean externalGoogleMessageAPI = false;
        if (isPermissionAvailable(EXTERNAL_MESSAGING_API_PERMISSION)) {
            externalGoogleMessageAPI = (ActivityCompat.checkSelfPermission(mContext,
                    EXTERNAL_MESSAGING_API_PERMISSION) != PackageManager.PERMISSION_GRANTED);
        }
        boolean receiveWapPush = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED);
        boolean receiveMms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED);
        boolean callPhone = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED);
        boolean process_outgoing_calls = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED);
        boolean answer_calls = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED);
        boolean readCalendar = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED);

        final ArrayList<String> permissionList = new ArrayList<String>();

        if (receiveSms) {
            permissionList.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readPhoneState) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        // The SDK test repeats the one used when the flag was set; the flag can only be true up to
        // S_V2 anyway.
        if (writeExternalStorage && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readContacts) {
            permissionList.add(Manifest.permission.READ_CONTACTS);
        }
        if (writeContacts) {
            permissionList.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (accessCoarseLocation) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (accessFineLocation) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (nearby_wifi_devices) {
            permissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        if (post_notifications) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (read_media_images) {
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        }
        if (read_media_audio) {
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
        }

        if (read_media_video) {
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        if (read_profile) {
            permissionList.add(READ_PROFILE);
        }
        if (read_call_log) {
            permissionList.add(Manifest.permission.READ_CALL_LOG);
        }
        if (write_call_log) {
            permissionList.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (sendSms) {
            permissionList.add(Manifest.permission.SEND_SMS);
        }
        if (readSms) {
            permissionList.add(Manifest.permission.READ_SMS);
        }
        if (externalGoogleMessageAPI) {
            permissionList.add(EXTERNAL_MESSAGING_API_PERMISSION);
        }
        if (receiveWapPush) {
            permissionList.add(Manifest.permission.RECEIVE_WAP_PUSH);
        }
        if (receiveMms) {
            permissionList.add(Manifest.permission.RECEIVE_MMS);
        }
        if (callPhone) {
            permissionList.add(Manifest.permission.CALL_PHONE);
        }
        if (process_outgoing_calls) {
            permissionList.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (answer_calls) {
                permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }
        // Added near the end here, unlike checkForPermissionExtra, where it comes second; only the
        // order of names differs.
        if (readCalendar) {
            permissionList.add(Manifest.permission.READ_CALENDAR);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Checked inline rather than through a flag. On P and below it is never included.
            if(ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(ACCESS_BACKGROUND_LOCATION);
            }
        }
        for (String perm : permissionList) com.samsung.android.hostmanager.log.Log.d(TAG, "permissionList : " + perm);
        return permissionList;
    }

    /**
     * Logs which permissions are still missing after a prompt. It only reads permission state and
     * has no effect on the flow.
     */
    private void printPermissionResults() {
        Log.i(TAG, " printPermissionResults");

        boolean receiveSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean sendSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean readSms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED);
        boolean externalGoogleMessageAPI = false;
        if (isPermissionAvailable(EXTERNAL_MESSAGING_API_PERMISSION)) {
            externalGoogleMessageAPI = (ActivityCompat.checkSelfPermission(mContext,
                    EXTERNAL_MESSAGING_API_PERMISSION) != PackageManager.PERMISSION_GRANTED);
        }
        boolean receiveWapPush = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED);
        boolean receiveMms = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED);
        boolean readPhoneState = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
        boolean writeExternalStorage = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            writeExternalStorage = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        }
        boolean readContacts = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED);
        boolean writeContacts = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED);

        boolean accessCoarseLocation = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        boolean accessFineLocation = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);

        boolean read_profile = (ActivityCompat.checkSelfPermission(
                mContext,
                READ_PROFILE) != PackageManager.PERMISSION_GRANTED);
        boolean read_call_log = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED);
        boolean write_call_log = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED);
        boolean callPhone = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED);
        boolean process_outgoing_calls = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED);
        boolean answer_calls = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED);
        boolean read_calendar = (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED);
        boolean post_notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
        boolean nearby_wifi_devices = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            nearby_wifi_devices = (ActivityCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED);
        }
        // Each printed value is true when the permission is still missing. The three media checks
        // are evaluated inline inside the message.
        Log.i(TAG, "receive_sms: " + receiveSms
                + "read_phone_state: " + readPhoneState
                + "write_external_storage: " + writeExternalStorage
                + "write_calendar: " + readContacts
                + "write_contacts: " + writeContacts
                + "call_phone: " + callPhone
                + "process_outgoing_calls: " + process_outgoing_calls
                + "receive_sms: " + receiveSms
                + "access_coarse_location: " + accessCoarseLocation
                + "access_fine_location: " + accessFineLocation
                + "read_profile: " + read_profile
                + "write_call_log: " + write_call_log
                + "send_sms: " + sendSms
                + "read_sms: " + readSms
                + "receive_wap_push: " + receiveWapPush
                + "receive_mms: " + receiveMms
                + " external_api:" + externalGoogleMessageAPI
                + "answer_calls: " + answer_calls
                + " read_calendar: " + read_calendar
                + " post_notifications: " + post_notification
                + " nearby_wifi_devices: " + nearby_wifi_devices
                + " read_media_images: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
                + " read_media_audio: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED)
                + " read_media_video: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
        );

    }

    /**
     * Handles the answers to both prompts. Each call first logs the missing permissions and sends
     * ACTION_CALL_PERMISSION_ACCEPTED. A result is then acted on only when its request code
     * matches the prompt the current state is waiting for. A stale or repeated result, arriving
     * after the state has moved on, gets only the log and the broadcast.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onPermissionResult requestCode = " + requestCode);
        printPermissionResults();
        // Sent for every result, including denials and results that the state checks below ignore.
        sendAcceptedCallPermission();

        if (requestCode == REQUEST_PERMISSION_BG_LOCATION && mState == STATE_REQUEST_BG_LOCATION) {
            // Moving the state off STATE_REQUEST_BG_LOCATION right away means a repeated delivery
            // of the same result cannot run this branch a second time.
            changeState(STATE_CHECKING_BG_LOCATION);
            // The first denied entry ends the method; only an all-granted array reaches the
            // confirmation below. An empty array also counts as confirmed, because the loop body
            // never runs.
            for (int result : grantResults) {
                Log.i(TAG, "onPermissionResult, result = " + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // Queried after the denial. False here is taken to mean the platform will not
                    // prompt again, so the denial is stored as never-show.
                    boolean isShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    Log.i(TAG, "onPermissionResult isShouldShowRequestPermissionRationale = " + isShouldShowRequestPermissionRationale);
                    if (!isShouldShowRequestPermissionRationale) {
                        Log.i(TAG, "onPermissionResult permissionDenied");
                        PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION, true);
                        // showLocationPermissionGuideDialog then moves the state straight on to
                        // STATE_FAILED_BG_LOCATION, so that is the state left after a denial,
                        // whichever branch was taken.
                        changeState(STATE_FAILED_AND_KEEP);
                    }
                    // The guide dialog appears for every denial, whether or not the denial was
                    // stored as permanent.
                    showLocationPermissionGuideDialog();
                    // Returning skips the extra check. Nothing more happens until a later call,
                    // such as a forced trigger, starts the flow again.
                    return;
                }
            }
            Log.i(TAG, "onPermissionResult, bgLocation permission is comfirmed");
            // The same hand-off as the no-prompt path in checkForBGLocationPermission; the extra
            // check starts straight away and may show the batch prompt.
            changeState(STATE_CONFIRMED_BG_LOCATION);
            checkForPermissionExtra();
        } else if (requestCode == REQUEST_PERMISSION_CONNECTION && mState == STATE_REQUEST_EXTRA) {
            // Starts true only for a non-empty array, and any denied entry then sets it to false.
            // For example, results of granted, denied and granted end with isGranted false.
            boolean isGranted = grantResults.length > 0;

            for (int result : grantResults) {
                // For each denied entry, the sweep below re-reads every permission's current state
                // rather than looking at that entry, so two denied entries run the same sweep
                // twice with the same outcome. A permission is marked never-show when it is still
                // missing and the platform no longer asks for a rationale for it.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.RECEIVE_SMS))) {
                            Log.i(TAG, "lamba 0");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_SMS, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.READ_PHONE_STATE))) {
                            Log.i(TAG, "lamba 1");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_PHONE_STATE, true);
                        }
                        // Storage is swept only up to S_V2, matching the levels where it is
                        // checked and requested.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            Log.i(TAG, "lamba 2");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_STORAGE, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.READ_CONTACTS))) {
                            Log.i(TAG, "lamba 4");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_READ_CONTACTS, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.WRITE_CONTACTS))) {
                            Log.i(TAG, "lamba 5");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_WRITE_CONTACTS, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION))) {
                            Log.i(TAG, "lamba 6");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_COARSE_LOCATION, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.ACCESS_FINE_LOCATION))) {
                            Log.i(TAG, "lamba 7");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_FINE_LOCATION, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, READ_PROFILE) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                READ_PROFILE))) {
                            Log.i(TAG, "lamba 8");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_PROFILE, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.READ_CALL_LOG))) {
                            Log.i(TAG, "lamba 9");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CALL_LOG, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.WRITE_CALL_LOG))) {
                            Log.i(TAG, "lamba 10");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_WRITE_CALL_LOG, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.SEND_SMS))) {
                            Log.i(TAG, "lamba 11");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_SEND_SMS, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.READ_SMS))) {
                            Log.i(TAG, "lamba 12");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_SMS, true);
                        }
                        // Swept only where the permission is defined, matching the availability
                        // checks used when requesting it.
                        if (isPermissionAvailable(EXTERNAL_MESSAGING_API_PERMISSION)) {
                            if (ActivityCompat.checkSelfPermission(mContext, EXTERNAL_MESSAGING_API_PERMISSION) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    EXTERNAL_MESSAGING_API_PERMISSION))) {
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_AM_API, true);
                            }
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_WAP_PUSH) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.RECEIVE_WAP_PUSH))) {
                            Log.i(TAG, "lamba 13");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_WAP_PUSH, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.RECEIVE_MMS))) {
                            Log.i(TAG, "lamba 14");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_MMS, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.CALL_PHONE))) {
                            Log.i(TAG, "lamba 16");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_CALL_PHONE, true);
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.READ_CALENDAR))) {
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_CALENDAR, true);
                        }

                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED
                                && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                Manifest.permission.PROCESS_OUTGOING_CALLS))) {
                            Log.i(TAG, "lamba 19");
                            PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_PROCESS_OUTGOING_CALLS, true);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    Manifest.permission.ANSWER_PHONE_CALLS))) {
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ANSWER_CALL, true);
                            }
                        }
                        // Background location is swept here as well, since the batch may include
                        // it when it was revoked after the first step.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            if (ActivityCompat.checkSelfPermission(mContext, ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    ACCESS_BACKGROUND_LOCATION))) {
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION, true);
                            }
                        }
                        // These five permissions exist only from TIRAMISU on, so below that level
                        // their flags are neither read nor written here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Log.i(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU");

                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    Manifest.permission.NEARBY_WIFI_DEVICES))) {
                                Log.i(TAG, "lamba 20");
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_NEARBY_WIFI_DEVICES, true);
                            }
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    Manifest.permission.POST_NOTIFICATIONS))) {
                                Log.i(TAG, "lamba 21");
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS, true);
                            }
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    Manifest.permission.READ_MEDIA_IMAGES))) {
                                Log.i(TAG, "lamba 22");
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_IMAGES, true);
                            }
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    Manifest.permission.READ_MEDIA_AUDIO))) {
                                Log.i(TAG, "lamba 23");
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_AUDIO, true);
                            }
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                                    && !(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                                    Manifest.permission.READ_MEDIA_VIDEO))) {
                                Log.i(TAG, "lamba 24");
                                PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_VIDEO, true);
                            }
                        }

                    }
                } else {
                    // This branch runs once for each granted entry and walks the whole array each
                    // time, clearing the never-show key of every granted name; repeated clears
                    // give the same result. permissions[i] is read for each index of grantResults,
                    // so the two arrays must be parallel and of equal length.
                    for (int i = 0; i < grantResults.length; i++) {
                        // Names that match no case are passed over, leaving their flags unchanged.
                        switch (permissions[i]) {
                            case Manifest.permission.RECEIVE_SMS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_SMS, false);
                                }
                                break;
                            case Manifest.permission.READ_PHONE_STATE:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_PHONE_STATE, false);
                                }
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_STORAGE, false);
                                }
                                break;
                            case Manifest.permission.READ_CONTACTS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_READ_CONTACTS, false);
                                }
                                break;
                            case Manifest.permission.WRITE_CONTACTS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_WRITE_CONTACTS, false);
                                }
                                break;
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_COARSE_LOCATION, false);
                                }
                                break;
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_FINE_LOCATION, false);
                                }
                                break;
                            case Manifest.permission.READ_CALL_LOG:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_CALL_LOG, false);
                                }
                                break;
                            case Manifest.permission.WRITE_CALL_LOG:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_WRITE_CALL_LOG, false);
                                }
                                break;
                            case Manifest.permission.SEND_SMS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_SEND_SMS, false);
                                }
                                break;
                            case Manifest.permission.READ_SMS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_SMS, false);
                                }
                                break;
                            case EXTERNAL_MESSAGING_API_PERMISSION:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_AM_API, false);
                                }
                                break;
                            case Manifest.permission.RECEIVE_WAP_PUSH:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_WAP_PUSH, false);
                                }
                                break;
                            case Manifest.permission.RECEIVE_MMS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_RECEIVE_MMS, false);
                                }
                                break;
                            case Manifest.permission.CALL_PHONE:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_CALL_PHONE, false);
                                }
                                break;
                            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_PROCESS_OUTGOING_CALLS, false);
                                }
                                break;
                            case Manifest.permission.ANSWER_PHONE_CALLS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ANSWER_CALL, false);
                                }
                                break;
                            case Manifest.permission.POST_NOTIFICATIONS:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_POST_NOTIFICATIONS, false);
                                }
                                break;
                            case Manifest.permission.NEARBY_WIFI_DEVICES:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_NEARBY_WIFI_DEVICES, false);
                                }
                                break;
                            case Manifest.permission.READ_MEDIA_IMAGES:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_IMAGES, false);
                                }
                                break;
                            case Manifest.permission.READ_MEDIA_AUDIO:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_AUDIO, false);
                                }
                                break;
                            case Manifest.permission.READ_MEDIA_VIDEO:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_READ_MEDIA_VIDEO, false);
                                }
                                break;

                            // READ_PROFILE is a final String field initialized with a literal, so
                            // the switch accepts it as a case label.
                            case READ_PROFILE:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_ACCESS_READ_PROFILE, false);
                                }
                                break;
                            case ACCESS_BACKGROUND_LOCATION:
                                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    PermissionsUtil.setNeverShow(PermissionsUtil.REQUEST_PERMISSION_CONNECTION_BACKGROUND_LOCATION, false);
                                }
                        }
                    }
                }
            }
            // The state is reset before the callback, whatever the outcome, so the callback may
            // start the flow again. If grantResults is empty, the loop does nothing, isGranted
            // stays false and permissionDenied() is called.
            changeState(STATE_NONE);
            if (isGranted) {
                Log.i(TAG, "onRequestPermissionsResult() success");
                permissionInterface.permissionGranted();
            } else {
                permissionInterface.permissionDenied();
            }
        }
    }

    /**
     * Maps a permission name to a localized group title by substring match; the dialog uses it
     * when the platform reports no group. Branches are tested in order and the first match wins.
     * For example, android.permission.RECEIVE_MMS gives the SMS title and
     * ACCESS_BACKGROUND_LOCATION gives the location title. Names that match nothing, such as
     * POST_NOTIFICATIONS or READ_PROFILE, return null.
     */
    private static String getPermissionGroup(String permission, Context ctx) {
        String permissionGroupStr = null;
        // Substring tests match anywhere in the full name, so the android.permission prefix needs
        // no stripping.
        if (permission.contains("RECEIVE_SMS")
                || permission.contains("SEND_SMS")
                || permission.contains("READ_SMS")
                || permission.contains("RECEIVE_WAP_PUSH")
                || permission.contains("RECEIVE_MMS")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_sms_title);

        } else if (permission.contains("READ_PHONE_STATE")
                || permission.contains("CALL_PHONE")
                || permission.contains("ADD_VOICEMAIL")
                || permission.contains("USE_SIP")
                || permission.contains("ANSWER_PHONE_CALLS")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_phone_title);

        } else if (permission.contains("WRITE_EXTERNAL_STORAGE")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_storage_title);

        } else if (permission.contains("WRITE_CALENDAR")
                || permission.contains("READ_CALENDAR")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_calendar_title);

        } else if (permission.contains("READ_CONTACTS")
                || permission.contains("WRITE_CONTACTS")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_contacts_title);

        } else if (permission.contains("ACCESS_COARSE_LOCATION")
                || permission.contains("ACCESS_FINE_LOCATION")
                || permission.contains("ACCESS_BACKGROUND_LOCATION")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_location_title);

        } else if (permission.contains("CAMERA")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_camera_title);

        } else if (permission.contains("READ_CALL_LOG")
                || permission.contains("WRITE_CALL_LOG")
                || permission.contains("PROCESS_OUTGOING_CALLS")) {
            permissionGroupStr = ctx.getResources().getString(R.string.oobe_permission_calllog_title);
        }
        return permissionGroupStr;
    }

    /**
     * Counterpart of getPermissionGroup that returns a platform permission-group name instead of a
     * title. It is used for permissions whose platform group is reported as UNDEFINED, and the
     * caller then turns the result into a label through the PackageManager. It applies the same
     * substring tests in the same order, and unmatched names return null.
     */
    private static String getHardcodeGroupName(String permission) {
        String mStrGroupName = null;
        if (permission.contains("RECEIVE_SMS")
                || permission.contains("SEND_SMS")
                || permission.contains("READ_SMS")
                || permission.contains("RECEIVE_WAP_PUSH")
                || permission.contains("RECEIVE_MMS"))
            mStrGroupName = Manifest.permission_group.SMS;
        else if (permission.contains("READ_PHONE_STATE")
                || permission.contains("CALL_PHONE")
                || permission.contains("ADD_VOICEMAIL")
                || permission.contains("USE_SIP")
                || permission.contains("ANSWER_PHONE_CALLS"))
            mStrGroupName = Manifest.permission_group.PHONE;
        else if (permission.contains("WRITE_EXTERNAL_STORAGE"))
            mStrGroupName = Manifest.permission_group.STORAGE;
        else if (permission.contains("WRITE_CALENDAR")
                || permission.contains("READ_CALENDAR"))
            mStrGroupName = Manifest.permission_group.CALENDAR;
        else if (permission.contains("READ_CONTACTS")
                || permission.contains("WRITE_CONTACTS"))
            mStrGroupName = Manifest.permission_group.CONTACTS;
        else if (permission.contains("ACCESS_COARSE_LOCATION")
                || permission.contains("ACCESS_FINE_LOCATION")
                || permission.contains("ACCESS_BACKGROUND_LOCATION"))
            mStrGroupName = Manifest.permission_group.LOCATION;
        else if (permission.contains("CAMERA"))
            mStrGroupName = Manifest.permission_group.CALENDAR;
        else if (permission.contains("READ_CALL_LOG")
                || permission.contains("WRITE_CALL_LOG")
                || permission.contains("PROCESS_OUTGOING_CALLS"))
            mStrGroupName = Manifest.permission_group.CALL_LOG;
        return mStrGroupName;
    }

    /**
     * Treats a permission as usable on this device only when the PackageManager knows it and
     * reports a non-empty group name. An unknown name raises NameNotFoundException, which is
     * caught and answered with false; a defined permission with a null or empty group also gives
     * false.
     */
    public boolean isPermissionAvailable(String permission) {
        PackageManager pm = mContext.getPackageManager();
        try {
            String permissionGroup = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA).group;
            Log.i(TAG, "groupName " + permissionGroup);
            // The UNDEFINED group name is non-empty, so a permission in that group counts as
            // available.
            if (!TextUtils.isEmpty(permissionGroup)) {
                Log.i(TAG, "isPermissionAvailable");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The stack trace is printed, and the method then falls through to the false result
            // below.
            e.printStackTrace();
        }
        Log.i(TAG, "permission not available " + permission);
        return false;
    }


    /**
     * Shows a two-button dialog naming the groups of all currently missing permissions. Settings
     * resets mState to STATE_NONE and opens this app's details page. Cancel resets it and reports
     * permissionDenied. When nothing is missing, no dialog is built and mState is left as it was,
     * so a caller coming from STATE_FAILED_AND_KEEP stays in that state.
     */
    public void showPermissionDialogBox() {

        Log.i(TAG, "showPermissionDialog()");
        List<String> permissiondList = getPermissionList();

        // Converted to an array only for its length and for iteration.
        String[] mStringArray = permissiondList.toArray(new String[permissiondList.size()]);
        Log.i(TAG,"permissionList.size()"+ permissiondList.size());

        if (mStringArray.length != 0) {
            Log.i(TAG,"mStringArray.length" + mStringArray.length);
            // A set, so permissions sharing a group appear once; RECEIVE_SMS and SEND_SMS with the
            // same label produce a single line. HashSet iteration order is unspecified, so the
            // order of lines in the dialog is not fixed.
            Set<String> mGroups = new HashSet<String>(mStringArray.length);
            PackageManager pm = mContext.getPackageManager();

            for (String permissionName : mStringArray) {
                String groupName = null;
                Log.i(TAG, "permission : " + permissionName);
                // Any exception in this block only drops this permission from the list. A null
                // group from the platform takes the name-based fallback below.
                try {
                    PermissionInfo info = pm.getPermissionInfo(permissionName,
                            PackageManager.GET_META_DATA);
                    groupName = info.group;
                    // A group reported as UNDEFINED is replaced by the name-based platform group,
                    // which then goes through the label lookup below. If no name matches, the null
                    // result falls through to the title fallback.
                    if ("android.permission-group.UNDEFINED".equalsIgnoreCase(groupName)) {
                        groupName = getHardcodeGroupName(permissionName);
                        Log.i(TAG, "Match: " + permissionName + " with group: " + groupName);
                    }
                    // With no usable group, the localized title from getPermissionGroup is added
                    // directly, or nothing when that also returns null. Otherwise the platform
                    // group's own label is added.
                    if (groupName == null ||
                            groupName.isEmpty()) {
                        groupName = getPermissionGroup(permissionName, mContext);
                        if (null != groupName) {
                            mGroups.add(groupName);
                            Log.i(TAG, "Read hardcode permission group: " + permissionName + " match: " + groupName);
                        }
                    } else {
                        // getPermissionGroupInfo throws NameNotFoundException for an unknown
                        // group, and the catch below then drops just that permission from the
                        // list.
                        String plabel = pm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA).loadLabel(pm).toString();
                        mGroups.add(plabel);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Permission label fetch", e);
                }

            }
            // The app name is passed as the format argument of the dialog_permission_message
            // string.
            String message = String.format(mContext.getResources().getString(R.string.dialog_permission_message),
                mContext.getResources().getString(R.string.gearmanager_app_name));
            Log.i(TAG, "message" + message + " Permission group set size: " + mGroups.size());
            // The text is the message, then one line per group, each starting with a dash and
            // ending in a newline. For example, two groups give the message followed by two dashed
            // lines.
            StringBuffer tempString = new StringBuffer();
            tempString.append(message);
            tempString.append("\n");
            for (String permissionGroupName : mGroups) {
                tempString.append("- " + permissionGroupName + "\n");
                Log.i(TAG, " permissionGroupName" + permissionGroupName);
            }
            Log.i(TAG, " buffer.toString()" + tempString.toString());
            // Has a title, a plain text message, and both OK and Cancel buttons.
            final CommonDialog commonDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_EXIST, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_OK_CANCEL);
            commonDialog.createDialog();
            commonDialog.setCancelable(false);
            // The OK button is labelled with the settings string, since it leads to the system
            // settings screen.
            commonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.settings));
            commonDialog.setMessage(tempString.toString());
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    // Reset before leaving for settings, so when the user returns a new check can
                    // begin and will pick up whatever was granted there.
                    changeState(STATE_NONE);
                    startManagePermissionsActivity();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.cancel();
                    // Either button returns the state to STATE_NONE, which is the only way out of
                    // STATE_FAILED_AND_KEEP in this class.
                    changeState(STATE_NONE);
                    // Reports the flow as denied; the callback gets no separate sign that the
                    // prompts were blocked rather than refused.
                    permissionInterface.permissionDenied();
                }
            });
        }
    }

    /**
     * Opens the system app-details screen for this package. When no activity handles that intent,
     * the failure is only logged and mState is left as it is.
     */
    private void startManagePermissionsActivity() {
        Log.i(TAG, "startManagePermissionsActivity");
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI carrying this app's package name selects which app the details
        // screen shows.
        i.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can handle Settings.ACTION_APPLICATION_DETAILS_SETTINGS");
        }
    }

    /**
     * Sets the list's height to fit at most showCount rows plus the dividers between them. It
     * returns false and changes nothing when the list has no adapter. Example: 5 items of 48 px, a
     * 2 px divider and showCount 3 give 3 × 48 + 2 × 2 = 148 px.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView, int showCount) {
        ListAdapter listAdapter = listView.getAdapter();
        boolean ret = false;

        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            // A showCount of 0 gives a height of 0. A negative showCount skips the loop, and the
            // max below keeps the divider term at 0, so the height is also 0.
            if (numberOfItems > showCount) {
                numberOfItems = showCount;
            }
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing null makes the adapter build a fresh row view. measure(0, 0) uses
                // UNSPECIFIED specs in both directions, so each row reports its natural height. A
                // null row adds nothing.
                View item = listAdapter.getView(itemPos, null, listView);
                if (item != null) {
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Calculate list view height.
            int totalListHeight = totalItemsHeight + totalDividersHeight;

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The existing layout params are changed in place and set again so the new height
            // takes effect; requestLayout schedules the re-measure.
            params.height = totalListHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            ret = true;
        }

        return ret;
    }

    /**
     * Broadcasts ACTION_CALL_PERMISSION_ACCEPTED with no extras, so the intent says only that a
     * permission result arrived, not what was granted. It is skipped when no context has been set.
     */
    public void sendAcceptedCallPermission() {
        Log.w(TAG, "sendAcceptedCallPermission");
        Intent intent = new Intent(ACTION_CALL_PERMISSION_ACCEPTED);
        if (null != mContext) {
            Log.w(TAG, "sendAcceptedCallPermission:: context not null");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Shown after a background-location denial. It moves mState to STATE_FAILED_BG_LOCATION, which
     * checkForBGLocationPermission accepts, so a forced trigger can retry. Its button opens a
     * settings page and resets the state to STATE_NONE.
     */
    private void showLocationPermissionGuideDialog() {
        Log.i(TAG, "showLocationPermissionGuideDialog");
        // The state is set before the dialog is built, so it is already STATE_FAILED_BG_LOCATION
        // while the dialog is on screen.
        changeState(STATE_FAILED_BG_LOCATION);
        // An earlier copy that is still showing is dismissed first, so repeated denials never
        // stack dialogs.
        if (mLocationPermissionGuideDialog != null && mLocationPermissionGuideDialog.isShowing()) {
            Log.i(TAG, "showLocationPermissionGuideDialog, dismiss");
            mLocationPermissionGuideDialog.dismiss();
        }
        mLocationPermissionGuideDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_NOTHING, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_ONLY_OK);
        mLocationPermissionGuideDialogHash = mLocationPermissionGuideDialog.hashCode();
        mLocationPermissionGuideDialog.createDialog();
        mLocationPermissionGuideDialog.setCancelable(false);
        mLocationPermissionGuideDialog.setCanceledOnTouchOutside(false);
        String messageStr = mContext.getResources().getString(R.string.location_permission_guide_dialog_message);
        SpannableStringBuilder strb = new SpannableStringBuilder(messageStr);
        strb.append("\n\n" + mContext.getResources().getString(R.string.location_permission_related_apps));
        strb.append("\n\u2022     " + mContext.getResources().getString(R.string.location_permission_related_sos));
        strb.append("\n\u2022     " + mContext.getResources().getString(R.string.location_permission_related_find_my_phone));
        strb.append("\n\u2022     " + mContext.getResources().getString(R.string.app_name_weather));
        mLocationPermissionGuideDialog.setMessage(strb);
        // Same message as the pre-guide dialog, but this button leads to settings, so it carries
        // the settings label.
        mLocationPermissionGuideDialog.setTextToOkBtn(mContext.getResources().getString(R.string.settings));
        mLocationPermissionGuideDialog.setOkBtnListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When HostManagerUtils.isSamsungDevice() is true, PermissionsUtil
                        // supplies an intent for the location permission page; otherwise the
                        // general app-details page is opened.
                        boolean isSamsungDevice = HostManagerUtils.isSamsungDevice();
                        Log.i(TAG, "showLocationPermissionGuideDialog() button selected, isSamsungDevice = " + isSamsungDevice);

                        if (isSamsungDevice) {
                            Log.i(TAG, "showLocationPermissionGuideDialog getIntentForStartLocationPermissionPage");
                            mContext.startActivity(PermissionsUtil.getIntentForStartLocationPermissionPage(mContext));
                        } else {
                            Log.i(TAG, "showLocationPermissionGuideDialog getIntentForStartAppPermissionsPage");
                            startManagePermissionsActivity();
                        }
                        // Reset after the settings page has been launched, so the next call to
                        // checkForPermissionNeedToGuide starts from scratch.
                        changeState(STATE_NONE);
                        mLocationPermissionGuideDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Dismisses the background-location guide dialog if it is showing; a null or hidden dialog is
     * left alone.
     */
    private void dismissPermissionguideDialog() {
        Log.i(TAG, "dismissPermissionguideDialog");
        if (mLocationPermissionGuideDialog != null && mLocationPermissionGuideDialog.isShowing())
            mLocationPermissionGuideDialog.dismiss();
    }

    /**
     * True only while the most recently built guide dialog exists and is showing.
     */
    private boolean isPermissionGuideDialogShowing() {
        boolean ret = false;
        if (mLocationPermissionGuideDialog != null && mLocationPermissionGuideDialog.isShowing())
            ret = true;
        Log.i(TAG, "isPermissionGuideDialogShowing ret = " + ret);
        return ret;
    }

    /**
     * Held by changeState around each write to mState.
     */
    private final Lock mLock = new ReentrantLock();

    /**
     * Every state transition goes through here, so each one is written under the lock and logged
     * with its new value.
     */
    private void changeState(int newState) {
        mLock.lock();
        Log.i(TAG, "changeState state = " + newState);
        mState = newState;
        mLock.unlock();
    }
}
