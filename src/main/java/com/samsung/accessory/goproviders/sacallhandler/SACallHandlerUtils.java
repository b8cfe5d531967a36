/*
 * Static helpers used while handling call requests. They read reject messages from a call-settings
 * content provider, silence the ringer on an incoming call and later restore it, and look up a
 * contact's name and photo by phone number. Photos are returned in SACallHandlerImageStructure as
 * Base64 JPEG with their size. Further helpers pick a phone or subscription id on multi-SIM
 * devices through a system property and reflection, and SDK-level checks gate these paths. The
 * ringer pair shares the static mOriginalRingerMode, so runSilenceRinger must run before
 * returnToOriginalRingerMode for the restore to do anything.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * SACallHandlerUtils is a helper class that assist on handling the requests.
 */
public class SACallHandlerUtils {

    private final static String LOG_TAG = "SecCallHandlerProviderUtils";
    private final static String ACTION_SENDTO_NO_CONFIRMATION = "com.android.mms.intent.action.SENDTO_NO_CONFIRMATION";
    /**
     * Ringer mode saved by runSilenceRinger and read by returnToOriginalRingerMode, with -1
     * meaning nothing is stored. Being static, it is shared by all callers. If runSilenceRinger
     * runs twice, the second call stores RINGER_MODE_SILENT (0), and the restore then does
     * nothing.
     */
    private static int mOriginalRingerMode = -1;
    private static final String AUTHORITY = "com.android.phone.callsettings";
    private static final String REJECTMSG_TABLE = "reject_msg_list";
    private static final Uri REJECTMSG_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + REJECTMSG_TABLE);
    /**
     * Column read from each row of that table.
     */
    private static final String REJECT_MESSAGE = "reject_message";

    /**
     * \if KOR
     * \brief 거절 메시지를 Provider로 부터 가져오는 메소드<br> 설명: 거절메시지에 대한 콜리스트<br>
     * \else ENG
     * \brief Method to get reject message from Provider
     * Description: Colist for rejected messages
     * \endif
     *
     * @param context
     *            - get Current Application Context information.
     */
    public static SACallHandlerRejectMessageList getRejectMsgList(Context context) {
        Cursor rejectmsgCursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Rows are sorted by _id descending, so the newest message is first in the list. A
            // query that throws is logged and leaves the cursor null.
            rejectmsgCursor = contentResolver.query(REJECTMSG_CONTENT_URI, null, null, null, "_id desc");
        } catch (Exception e) {
            Log.e(LOG_TAG, "getRejectMsgList exception");
        }
        // Null tells the caller the provider could not be read. This differs from an empty list,
        // which means the table had no usable rows.
        if (rejectmsgCursor == null) {
            Log.e(LOG_TAG, "rejectmsg cursor is null");
            return null;
        }
        SACallHandlerRejectMessageList list = new SACallHandlerRejectMessageList();
        try {
            if (rejectmsgCursor.moveToFirst()) {
                do {
                    String value = rejectmsgCursor.getString(rejectmsgCursor.getColumnIndex(REJECT_MESSAGE));
                    // Rows with a null message are skipped, so the list can hold fewer entries
                    // than the cursor has rows.
                    if (value != null) {
                        Log.e(LOG_TAG, "rejectmsg : " + value);
                        list.add(value);
                    }
                } while (rejectmsgCursor.moveToNext());
            }

        } catch (Exception e) {
            // An exception part way through still returns the messages gathered up to that row.
            Log.e(LOG_TAG, "rejectmsg exception");
        } finally {
            rejectmsgCursor.close();
        }
        return list;
    }

    /**
     * \if KOR
     * \brief 핸드폰의 진동 벨소리의 진동 mute처리하기 위한 메소드<br> 설명: incoming call 발생시 호출하어 주세요.<br>
     * \else ENG
     * \brief Method to mute the vibration of the phone's vibrating touch<br>
     * Description: Call when an incoming call occurs.<br>
     * \endif
     *
     * @param context
     *            - get Current Application Context information.
     * @param callState
     *            - Context information on call state. <br> CALL_STATE_RINGING(1)
     *            <br> CALL_STATE_OFFHOOK(2) <br> CALL_STATE_IDLE(0)
     */
    public static void runSilenceRinger(Context context, int callState, boolean bRinging) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The current mode is saved on every call, even when nothing below changes it. For
        // example, a normal-mode phone that is not ringing stores its mode, and the restore later
        // writes that same mode back.
        mOriginalRingerMode = audioManager.getRingerMode();

        Log.i(LOG_TAG, "runSilenceRinger, mOriginalRingerMode = " + mOriginalRingerMode);
        // Acts only on a ringing call on a phone that is not already silent. For example,
        // callState 2 (off-hook) falls through to the log-only branch.
        if (callState == TelephonyManager.CALL_STATE_RINGING && mOriginalRingerMode != AudioManager.RINGER_MODE_SILENT) {
            Log.i(LOG_TAG, "Set RingerMode to SILENT");
            // On API 21 and 22 only, STREAM_RING is muted first, in addition to the step below.
            if (SACallHandlerUtils.isLos()) {
                Log.i(LOG_TAG, "RINGER_MODE_VIBRATE : mute true");
                audioManager.setStreamMute(AudioManager.STREAM_RING, true);
            }

            // From API 21 with bRinging true, TelecomManager.silenceRinger stops the current ring
            // and leaves the ringer mode alone. Otherwise the mode itself is set to silent, which
            // returnToOriginalRingerMode later reverts.
            if (SACallHandlerUtils.overLos() && bRinging == true) {
                try {
                    TelecomManager mTelecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    // Any exception is only logged, and there is no fallback to setRingerMode.
                    mTelecomManager.silenceRinger();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(LOG_TAG, "Exception silenceRinger");
                }
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            Log.i(LOG_TAG, "Already In SILENT or Not Ringing, DO NOTHING!");
        }
    }

    /**
     * \if KOR
     * \brief 진동으로 설정 변경시, 다시 원복 하기 위함
     * \else ENG
     * \brief To revert back to change back to vibration
     * \endif
     *
     * @param context
     *            - get Current Application Context information.
     */
    public static void returnToOriginalRingerMode(Context context) {
        Log.i(LOG_TAG, "returnToOriginalRingerMode = " + mOriginalRingerMode);
        // Any value above 0 means a mode was stored. RINGER_MODE_SILENT is 0, so a phone that was
        // already silent is never touched. The reset to -1 makes a second call do nothing.
        if (mOriginalRingerMode > 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Undoes the API 21–22 stream mute applied in runSilenceRinger.
            if (SACallHandlerUtils.isLos()) {
                Log.i(LOG_TAG, "RINGER_MODE_VIBRATE : mute false");
                audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            }
            // The saved mode is written back, then STREAM_RING is unmuted with flag 0, so no
            // volume UI is shown.
            audioManager.setRingerMode(mOriginalRingerMode);
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
            mOriginalRingerMode = -1;
        }
    }

    /**
     * Both contact lookups ask only for the contact id and display name. getImageFromContact uses
     * the id to build the contact URI.
     */
    private static final String[] PROJECTION = {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
    };

    /**
     * \if KOR
     * \brief 해당 번호가 연락처에 등록되어 있을시, Contact name을 가져오기 위함.
     * \else ENG
     * \brief Contact namefor contact form address book when phone number is registered in address book
     * \endif
     *
     * @param context
     *            - get Current Application Context information.
     */

    public static String getContactName(Context context, String phoneNumber) {
        Cursor contactsCursor = null;
        // Returned unchanged when no row matches or the query throws. Callers therefore get "" for
        // an unknown number, and null only for a null number or a missing permission.
        String clientContacts = "";
        Log.i(LOG_TAG, "getContactName ");
        if (phoneNumber == null)
            return null;

        // From API 23, without READ_CONTACTS, SACallPermissionsNoti.isShowNotification is called
        // with that permission and null is returned before any query.
        if (SACallHandlerUtils.overMos()) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "no permission for READ_CONTACTS");
                SACallPermissionsNoti.isShowNotification(context, android.Manifest.permission.READ_CONTACTS);
                return null;
            }
        }

        try {
            // The PhoneLookup filter URI matches the number against stored contact numbers.
            // Uri.encode escapes characters such as + or # so the number fits in one path segment.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            contactsCursor = context.getContentResolver().query(
                    lookupUri, PROJECTION, null, null, null);

            // Only the first matching contact is used.
            if (contactsCursor != null && contactsCursor.moveToFirst()) {
                // An index of -1 leaves the result as "".
                int columnIndex = contactsCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                if (columnIndex != -1)
                    clientContacts = contactsCursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (contactsCursor != null)
                contactsCursor.close();
        }

        return clientContacts;
    }

    /**
     * Builds the image structure from picture bytes handed in by the caller, not from the contacts
     * provider. If either argument is null, the result has an empty number, 0×0 and "", with
     * exists false. Otherwise the bytes are decoded, re-encoded as JPEG at quality 80 and stored
     * as Base64 together with the bitmap's width and height.
     */
    public static SACallHandlerImageStructure getImageFromCoreApps(String no, byte[] imageData) {
        boolean callerImageExists = false;
        String cnEnIMGStr = "";
        int imgWidth = 0;
        int imgHeight = 0;
        SACallHandlerImageStructure result;

        if (null == imageData || null == no) {
            result = new SACallHandlerImageStructure("", 0, 0, "", false);
        } else {
            // decodeByteArray returns null for bytes it cannot decode. The result then keeps the
            // number, 0×0 and "", yet still has exists true.
            Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            ByteArrayOutputStream bArray = new ByteArrayOutputStream();

            if (null != bm) {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bArray);
                byte[] headshotImage = bArray.toByteArray();
                if (null != headshotImage) {
                    imgWidth = bm.getWidth();
                    imgHeight = bm.getHeight();
                    // NO_WRAP keeps the Base64 on one line. For example, a 3000-byte JPEG becomes
                    // exactly 4000 characters.
                    cnEnIMGStr = android.util.Base64.encodeToString(headshotImage, android.util.Base64.NO_WRAP);
                    try {
                        bArray.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    result = new SACallHandlerImageStructure(no, imgWidth, imgHeight, cnEnIMGStr, true);
                } else
                    result = new SACallHandlerImageStructure(no, bm.getWidth(), bm.getHeight(), cnEnIMGStr, true);

                // Frees the bitmap's pixels once they are encoded, so bm must not be used after
                // this line.
                bm.recycle();
            } else
                result = new SACallHandlerImageStructure(no, imgWidth, imgHeight, cnEnIMGStr, true);
            // Set whenever both inputs were non-null, whatever the decode result. It only feeds
            // the log line below.
            callerImageExists = true;
        }

        // Logs only whether a number was given, never the number itself.
        Log.d(LOG_TAG, "getImageFromCoreApps - phoneNumber : " + ((null != no) ? true : false) + " callerImageExists : " + callerImageExists);

        return result;
    }

    /**
     * Finds the contact for a number and encodes its photo the same way as getImageFromCoreApps. A
     * contact with a 96×96 photo gives (no, 96, 96, Base64, true). A contact with no photo gives
     * (no, 0, 0, "", true). A number with no contact gives (no, 0, 0, "", false).
     */
    public static SACallHandlerImageStructure getImageFromContact(Context context, String no) {
        SACallHandlerImageStructure result;
        boolean callerImageExists = false;

        // From API 23, without READ_CONTACTS, an empty structure with exists false is returned and
        // no query is made.
        if (SACallHandlerUtils.overMos()) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "no permission for READ_CONTACTS");
                SACallPermissionsNoti.isShowNotification(context, android.Manifest.permission.READ_CONTACTS);
                return new SACallHandlerImageStructure("", 0, 0, "", false);
            }
        }

        // no phone number null
        if (no != null) {
            // stays null when the contact photo cannot be decoded
            result = null;
            ContentResolver contentResolver = context.getContentResolver();
            Cursor phoneCursor = null;
            Uri contact = null;
            try {
                final Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(no));
                phoneCursor = contentResolver.query(phoneUri, PROJECTION, null, null, null);
                if (phoneCursor != null && phoneCursor.moveToFirst()) {
                    phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

                    // The lookup row's _ID becomes a Contacts content URI. contact stays null if
                    // no row matches, the column is missing or the query throws.
                    final int contactUriColumnIndex = phoneCursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                    if (contactUriColumnIndex != -1) {
                        final long contactId = phoneCursor.getLong(contactUriColumnIndex);
                        contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                    }
                }
            } catch (Exception ex) {} finally {
                if (null != phoneCursor) {
                    phoneCursor.close();
                }
            }

            String cnEnIMGStr = "";
            int imgWidth = 0;
            int imgHeight = 0;
            if (null != contact) {
                // Gives null when the contact has no photo. The else branch below still reports
                // exists true with an empty image, because the contact itself was found.
                InputStream openStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
                if (null != openStream) {
                    final Bitmap bmap1 = BitmapFactory.decodeStream(openStream);
                    ByteArrayOutputStream bArray1 = new ByteArrayOutputStream();

                    if (null != bmap1) {
                        bmap1.compress(Bitmap.CompressFormat.JPEG, 80, bArray1);

                        byte[] headshotImage = bArray1.toByteArray();

                        if (null != headshotImage) {
                            imgWidth = bmap1.getWidth();
                            imgHeight = bmap1.getHeight();
                            cnEnIMGStr = android.util.Base64.encodeToString(headshotImage, android.util.Base64.NO_WRAP);
                            try {
                                bArray1.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            result = new SACallHandlerImageStructure(no, imgWidth, imgHeight, cnEnIMGStr, true);
                        } else
                            result = new SACallHandlerImageStructure(no, bmap1.getWidth(), bmap1.getHeight(), cnEnIMGStr, true);

                        bmap1.recycle();
                        try {
                            // The photo stream is closed only after a successful decode.
                            openStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    result = new SACallHandlerImageStructure(no, imgWidth, imgHeight, cnEnIMGStr, true);
                }
                // contact found
                callerImageExists = true;
            } else {
                // No matching contact: the number is kept with 0×0, an empty image and exists
                // false.
                result = new SACallHandlerImageStructure(no, imgWidth, imgHeight, cnEnIMGStr, callerImageExists);
            }
        } else {
            // A null number yields the same empty result as a missing permission.
            result = new SACallHandlerImageStructure("", 0, 0, "", false);
        }

        Log.d(LOG_TAG, "getImageFromContact - phoneNumber : " + ((null != no) ? true : false) + " callerImageExists : " + callerImageExists);
        return result;
    }

    private static String formatTimeString(long duration) {
        // Formats a count of seconds as elapsed time. For example, 125 gives "02:05" and 3725
        // gives "1:02:05".
        return DateUtils.formatElapsedTime(duration);
    }

    public static boolean isMultiSimConfigEnabled() {
        boolean isMultiSim = false;
        // Reads a radio system property. Only the three values checked below mark a multi-SIM
        // device; an unset property or any other value yields false.
        String multiSimPropertyVal = SystemPropertyFactory.getAndroidSystemProperty().get(
                "persist.radio.multisim.config");
        if (multiSimPropertyVal != null) {
            if ("dsds".equals(multiSimPropertyVal) || "dsda".equals(multiSimPropertyVal)
                    || "tsts".equals(multiSimPropertyVal)) {
                isMultiSim = true;
            }
        }
        return isMultiSim;
    }

    /**
     * Returns 0 on single-SIM devices or when the reflective call fails. On multi-SIM devices it
     * loads a platform class by name and calls its getMultiSimPhoneId with argument 0. Passing the
     * Class object as the receiver works only if that method is static.
     */
    public static int getPhoneId() {
        int mPhoneId = 0;
        boolean isMultiSimEnabled = isMultiSimConfigEnabled();
        if (isMultiSimEnabled) {
            try {
                Class<?> multiSimManager =
                        Class.forName("com.samsung.android.telephony.MultiSimManager");
                Method m = multiSimManager.getDeclaredMethod("getMultiSimPhoneId", int.class);
                m.setAccessible(true);
                mPhoneId = (Integer) m.invoke(multiSimManager, 0);
                Log.d(LOG_TAG, "getMultiSimPhoneId, mPhoneId : " + mPhoneId);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Get correct getPhoneId Exception happen:" + e);
            }
        }
        return mPhoneId;
    }

    /**
     * Returns 0 below API 23, when TelephonyManager is unavailable, or on a single-SIM device. On
     * a multi-SIM device with isSmsCall on API 27 or later, getSubIdPOS picks the SIM with an
     * active call.
     */
    public static int getSubId(Context context, boolean isSmsCall) {
        int mSubId = 0;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return mSubId;
        }

        if (!overMos()) {
            return mSubId;
        }

        boolean isMultiSimEnabled = isMultiSimConfigEnabled();
        if (isMultiSimEnabled) {
            if (overPos() && isSmsCall) {
                mSubId = getSubIdPOS(context, tm);
            } else {
                try {
                    // Class.forName of the runtime class name yields tm's own class.
                    // getDeclaredMethod searches only that class, not its superclasses. Any
                    // failure leaves 0.
                    Class<?> c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getSubId");
                    m.setAccessible(true);
                    mSubId = (Integer) m.invoke(tm);
                    Log.d(LOG_TAG, "getSubId, mSubId : " + mSubId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mSubId;
    }

    /**
     * Chooses a subscription id by slot and call state, and returns 0 when none can be chosen.
     */
    private static int getSubIdPOS(Context context, TelephonyManager tm) {
        Log.d(LOG_TAG, "getSubIdPOS");
        int mSubId = 0;
        /* dual sim: pick the SIM whose call state is not idle */
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if (subscriptionManager != null) {
            // Only slots 0 and 1 are checked. Each lookup is null when that slot has no active
            // subscription.
            SubscriptionInfo subInfo1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            SubscriptionInfo subInfo2 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);

            // With both slots active, SIM 1 wins if its call state is not idle, then SIM 2 if its
            // state is not idle; otherwise the result is 0. For example, SIM 1 idle and SIM 2
            // ringing gives subId2.
            if (subInfo1 != null && subInfo2 != null) {
                int subId1 = subInfo1.getSubscriptionId();
                int subId2 = subInfo2.getSubscriptionId();

                Log.d(LOG_TAG, "getSubIdPOS subId1: " + subId1 + " subId2: " + subId2);

                try {
                    Class<?> c = Class.forName(tm.getClass().getName());
                    // The per-subscription getCallState(int) is found by reflection. A failure is
                    // logged and leaves 0.
                    Method m = c.getDeclaredMethod("getCallState", int.class);
                    m.setAccessible(true);

                    int callstate1 = (Integer) m.invoke(tm, subId1);
                    Log.d(LOG_TAG, "getSubIdPOS callState SIM1: " + callstate1);
                    if (callstate1 != TelephonyManager.CALL_STATE_IDLE) {
                        mSubId = subId1;
                    } else {
                        int callstate2 = (Integer) m.invoke(tm, subId2);
                        Log.d(LOG_TAG, "getSubIdPOS callState SIM2: " + callstate2);
                        if (callstate2 != TelephonyManager.CALL_STATE_IDLE) {
                            mSubId = subId2;
                        }
                    }
                    Log.d(LOG_TAG, "getSubIdPOS mSubId : " + mSubId);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "getSubIdPOS exception");
                    e.printStackTrace();
                }
            } else if (subInfo1 != null && subInfo2 == null) {
                mSubId = subInfo1.getSubscriptionId();
                Log.d(LOG_TAG, "getSubIdPOS, subId1 : " + mSubId);
            } else if (subInfo2 != null) {
                mSubId = subInfo2.getSubscriptionId();
                Log.d(LOG_TAG, "getSubIdPOS, subId2 : " + mSubId);
            }
        }
        return mSubId;
    }

    public static boolean overSdk22() {
        // True from API 22.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * \if KOR
     * \brief lollipop 버전이상시 true 반환하기 위함.
     * \else ENG
     * \brief To return true when lollipop version or higher.
     * \endif
     *
     * @return overLos
     */
    public static boolean overLos() {
        // Every SDK check below logs the current level each time it is called.
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLos() {
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        // True only on API 21 or 22, unlike overLos, which stays true on every later level.
        return (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP
                || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * \if KOR
     * \brief Marshmallow 버전이상시 true 반환하기 위함. (6.0.X)
     * \else ENG
     * \brief To return true when Marshmallow version or higher (6.0.X)
     * \endif
     *
     * @return overMos
     */
    public static boolean overMos() {
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
    }

    /**
     * \if KOR
     * \brief SDK 버전이 26보다 클 때 true 반환하기 위함.
     * \else ENG
     * \brief To return true when the SDK version is higher than 26
     * \endif
     *
     * @return overPos
     */
    public static boolean overPos() {
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        // Strictly greater than O (26), so true from API 27 and false on 26 itself.
        return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O);
    }

    public static boolean overQos() {
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        // Strictly greater than P (28), so true from API 29.
        return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P);
    }

    public static boolean overSos() {
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
        // True from API 31.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S);
    }

    public static boolean isSupportSemLite(Context context) {
        boolean available = false;
        try {
            // Asks the package manager for a named system feature. Any exception is logged and
            // gives false.
            available = context.getPackageManager()
                    .hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "isSupportSemLite available: " + available);
        return available;
    }
}
