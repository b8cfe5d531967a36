/*
 * Static helpers for a notification service. They check device state (screen, keyguard, cover or
 * desktop mode, top app), build notification keys and IDs, launch apps and pending intents, and
 * fetch app icons and labels. They also turn bitmaps into PNG, JPEG or Base64, convert
 * notification text to capped HTML, serialise Bundles and messaging styles, and convert between
 * big-endian bytes and numbers. Every Context-dependent helper reads the Context from the
 * NotificationData singleton and returns a default (false, null, "" or nothing) when it is
 * missing, so that singleton must be set up first. Icons flow from Drawable through
 * convertDrawableToBitmap into convertBitmapToByte, which hands bitmaps over 1 MiB to
 * getB3ScaledPNGImage and then convertResizeBitmapToByte.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.SpannableString;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    /**
     * Upper bound on notification text length; longer text is cut to NOTI_TEXT_MAX_LENGTH - 1 =
     * 2047 characters by the two HTML helpers.
     */
    public static final int NOTI_TEXT_MAX_LENGTH = 2048;
    public static long NSCreateTime = 0;
    public static boolean gIsInitDone = false;

    /**
     * The two model strings matched by isSamsungGEDModel are checked first, so those devices
     * report false even if their manufacturer string would match. This result selects the
     * cover/desktop-aware branch in isDeviceActive.
     */
    public static boolean isSamsungDevice() {
        if (isSamsungGEDModel()) {
            return false;
        }
        NSLog.i(TAG, "isSamsungDevice()");
        return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }

    public static boolean isSamsungGEDModel() {
        String modelStr = Build.MODEL;
        // Uses substring containment, so any model string that includes one of the two values also
        // matches; a null model is treated as no match.
        if (modelStr != null
                && (modelStr.contains("SM-G900FG") || modelStr.contains("GT-I9505G"))) {
            NSLog.i(TAG, "SamsungGEDModel : " + modelStr);
            return true;
        }
        return false;
    }

    /**
     * True only when the notification's key equals the unit's window ID (ignoring case) and the
     * post time is the same as or later than the stored time. An older repost of the same key
     * returns false.
     */
    public static boolean isExistOrUpdatedNoti(StatusBarNotification sbn, NotificationUnit unit) {
        String key = getKey(sbn);

        return (key != null
                && key.equalsIgnoreCase(unit.getWindowID())
                && sbn.getPostTime() >= (unit.getTime()));
    }

    /**
     * From Lollipop on, the platform key is used. Below it, an equivalent ID is built from
     * package, id and tag with generateWindowId, so comparisons stay consistent within one device.
     */
    public static String getKey(StatusBarNotification sbn) {
        String key;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            key = sbn.getKey();
        } else {
            key = generateWindowId(sbn.getPackageName(), sbn.getId(), sbn.getTag());
        }
        return key;
    }

    public static int generateGearAppID(NotificationApp app) {
        return generateGearAppID(app.getPackageName());
    }

    /**
     * Prepends a fixed prefix to the package name and takes String.hashCode, so the result is
     * stable across runs and devices but can be negative and can collide. For example, two
     * packages with equal prefixed hashes share one ID.
     */
    public static int generateGearAppID(String packageName) {
        return new StringBuilder("Tizen").append(packageName).toString().hashCode();
    }

    /**
     * Despite the parameter name, each entry is compared by exact equality, not as a prefix. A
     * null package name returns false without looking at the array.
     */
    public static boolean isContainPackage(String pkgName, String[] pkgPrefix) {
        if (pkgName == null) {
            return false;
        }
        for (String item : pkgPrefix) {
            if (pkgName.equals(item)) {
                NSLog.i(TAG, "* " + pkgName + " is Inclued package");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds "pkg#id" or "pkg#id#tag". For example ("com.example", 5, null) gives "com.example#5"
     * and tag "t" gives "com.example#5#t". A null tag, an empty tag and the literal sentinel
     * "#%_VALUE_NULL_%#" all give the two-part form.
     */
    public static String generateWindowId(String pkgName, int notiId, String pkgTag) {
        String windowId = null;

        if (pkgTag == null || pkgTag.equals("#%_VALUE_NULL_%#") || pkgTag.isEmpty()) {
            windowId = pkgName + "#" + notiId;
        } else {
            windowId = pkgName + "#" + notiId + "#" + pkgTag;
        }

        return windowId;
    }

    /**
     * Decides whether the user is looking at the phone. On the branch chosen by isSamsungDevice,
     * desktop mode alone counts as active; otherwise the cover must be open, the screen
     * interactive and the keyguard unlocked. Other devices need only screen on and unlocked.
     */
    public static boolean isDeviceActive() {
        NotificationData ndi = NotificationData.getInstance();

        boolean isScreenOn = isScreenOn();
        boolean isKeyLocked = isKeyLocked();
        NSLog.i(TAG, "isDeviceActive isScreenOn: " + isScreenOn);
        NSLog.i(TAG, "isDeviceActive isKeyLocked: " + isKeyLocked);
        if (isSamsungDevice()) {
            boolean isDesktopMode = ndi.isDesktopMode();
            NSLog.i(TAG, "isDeviceActive isDesktopMode: " + isDesktopMode);
            if (isDesktopMode) {
                return true;
            }
            boolean isCoverOpened = ndi.isCoverOpen();
            NSLog.i(TAG, "isDeviceActive isCoverOpen: " + isCoverOpened);
            if (isCoverOpened && isScreenOn && !isKeyLocked) {
                NSLog.i(TAG, "[P_STATUS] DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
                return true;
            }
        } else {
            if (isScreenOn && !isKeyLocked) {
                NSLog.i(TAG, "[P_STATUS] DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the template class name from the notification extras and compares the part after the
     * first '$'. "android.app.Notification$MediaStyle" gives true, while
     * "android.app.Notification$DecoratedMediaCustomViewStyle" gives false.
     */
    public static boolean isMediaStyle(Notification n) {
        boolean isMediaStyle = false;
        String whatTemplate = null;
        Bundle extras = NotificationCompat.getExtras(n);

        if (extras != null) {
            whatTemplate = extras.getString(NotificationCompat.EXTRA_TEMPLATE);
            if (whatTemplate != null) {
                NSLog.i(TAG, "extra_template : " + whatTemplate);
                String className = null;
                try {
                    // A template with no '$' splits into one element, so temp[1] throws and the
                    // catch below leaves the result false.
                    String[] temp = whatTemplate.split("\\$");
                    className = temp[1];

                    if (className != null) {
                        if (className.equals("MediaStyle")) {
                            isMediaStyle = true;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        return isMediaStyle;
    }

    /**
     * Counts any active network as online. It does not check whether that network is actually
     * connected, and a missing context gives false.
     */
    public static boolean getInternetStatus() {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            if (ndi.getContext() != null) {
                ConnectivityManager cm = (ConnectivityManager) ndi.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Loads the app icon, badges it for a non-zero user (work profile or similar) on Lollipop and
     * later, and renders it to a bitmap. Any failure, including an unknown package or an icon with
     * no intrinsic size, is caught and yields null.
     */
    public static Bitmap getThumbnailFromPackageName(String szPackageName, int senderUserID) {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context ctx = ndi.getContext();
            if (ctx != null) {

                Bitmap btImage = null;
                Drawable icon = null;
                try {
                    PackageManager pm = ctx.getPackageManager();
                    icon = pm.getApplicationIcon(szPackageName);

                    if (senderUserID != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        NSLog.i(TAG, "getDrawableWithBadge");
                        icon = CommonUtil.getDrawableWithBadge(senderUserID, icon);
                    }

                    if (icon != null) {
                        btImage = CommonUtil.convertDrawableToBitmap(icon);
                    } else {
                        NSLog.i(TAG, "drawable is null");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return btImage;
            }
        }

        return null;
    }

    /**
     * Looks for the profile whose user ID equals userId among this user's profiles and asks
     * PackageManager for the badged version of src. If no profile matches, src is returned
     * unchanged; if the context is missing the result is null, not src.
     */
    public static Drawable getDrawableWithBadge(int userId, Drawable src) {
        NSLog.i(TAG, "getDrawableWithBadge()");
        Drawable badgeIcon = src;
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                List<UserHandle> userList = um.getUserProfiles();
                if (userList == null) {
                    return badgeIcon;
                }

                UserHandle ownerUser = null;

                for (UserHandle user : userList) {
                    // The ID comes back boxed and may be null, so it is checked before unboxing to
                    // avoid a NullPointerException.
                    Integer id = UserHandleFactory.get().getIdentifier(user);
                    if (id != null && id == userId) {
                        ownerUser = user;
                        break;
                    }
                }

                if (ownerUser != null) {
                    badgeIcon = context.getPackageManager().getUserBadgedIcon(src, ownerUser);
                }
                return badgeIcon;
            }
        }
        return null;
    }

    /**
     * Returns the app label, "unknown" when the package can't be resolved, and "" only when no
     * context is available. Callers can therefore tell a missing package from a missing context.
     */
    public static String getAppNameFromPackageName(String szPackageName) {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                String szApplicationName = "";
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(szPackageName, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                szApplicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "unknown";

                NSLog.i(TAG, "getAppNameFromPackageName(" + szPackageName + ") returns : " + szApplicationName);
                return szApplicationName;
            }
        }
        return "";
    }

    /**
     * Wakes the screen and then starts the package's launcher activity, unless the device was
     * unlocked and the app was already on top. The lock state is read before wakeUpScreen, which
     * may dismiss the keyguard and would otherwise change the answer.
     */
    public static void LaunchAppFromPackageName(String packageName) {
        NotificationData ndi = NotificationData.getInstance();
        boolean bForeGround = false;

        if (ndi != null && ndi.getContext() != null) {
            Context ctx = ndi.getContext();
            boolean bLock = isKeyLocked();
            wakeUpScreen();

            Intent intent = null;
            // A null or empty package name returns here, after the screen has already been woken.
            if ((packageName != null) && (packageName.length() > 0)) {
                PackageManager pm = ctx.getPackageManager();
                intent = pm.getLaunchIntentForPackage(packageName);
            } else {
                NSLog.i(TAG, "packageName is null");
                return;
            }

            bForeGround = isPackageInForeground(packageName);

            // Background launches get NEW_TASK (required when starting from a non-activity
            // context) and SINGLE_TOP, so an existing top instance is reused rather than stacked.
            if (bForeGround == false) {
                NSLog.i(TAG, "package in background");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }

            // Launch is skipped only in one of the four lock/foreground combinations. A locked
            // device with the app on top still relaunches, so the activity comes up after
            // unlocking.
            if (bLock == false && bForeGround == true) {
                NSLog.i(TAG, "package in foregfound and unlocked");
                NSLog.i(TAG, "bLock == false");
                NSLog.i(TAG, "bForeGround == true");
            } else {
                if (intent != null) {
                    NSLog.i(TAG, "startActivity(" + packageName + ") called");
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    NSLog.i(TAG, "intent null");
                }
            }
        } else {
            NSLog.e(TAG, "context is null");
        }

    }

    /**
     * Starts the activity from the shared context; a missing context is silently ignored.
     */
    private static void startActivity(Intent intent) {
        NotificationData ndi = NotificationData.getInstance();
        if (ndi != null) {
            Context ctx = ndi.getContext();
            if (ctx != null) {
                try {
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fires the pending intent as-is. It returns false when the sender has cancelled it or when
     * any other exception occurs.
     */
    public static boolean launchPendingIntent(android.app.PendingIntent pi) {
        try {
            pi.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            NSLog.i(TAG, "launchPendingIntent CanceledException");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            NSLog.i(TAG, "launchPendingIntent Exception");
            e.printStackTrace();
            return false;
        }
    }

    public static void sendBroadcast(Intent intent) {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                BroadcastHelper.sendBroadcast(context, intent);
            }
        }
    }

    /**
     * Fires the pending intent with a fill-in Intent that carries data under "extra_action_data";
     * the target sees this extra merged into its own intent. It returns false when no context is
     * available or sending fails.
     */
    public static boolean launchPendingIntentWithExtras(android.app.PendingIntent _pendingIntent, String data) {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_action_data", data);
                try {

                    _pendingIntent.send(context, 0, intent);
                    return true;
                } catch (PendingIntent.CanceledException e) {
                    NSLog.i(TAG, "launchPendingIntent CanceledException");
                    e.printStackTrace();
                } catch (Exception e) {
                    NSLog.i(TAG, "launchPendingIntent Exception");
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * If the screen is on, only the keyguard dismissal is requested. Otherwise it records that the
     * wake came from this service and takes a full wake lock that turns the screen on. The lock is
     * released automatically after the 5000 ms timeout, so no release call is needed.
     */
    public static void wakeUpScreen() {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean bIsScreenOn = pm.isScreenOn();

                if (bIsScreenOn) {
                    dismissKeyguard();
                } else {
                    NotificationData.getInstance().setWakeUpFromNS(true);
                    PowerManager.WakeLock wakeLock = pm
                            .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CommonUtil");
                    wakeLock.acquire(5 * 1000);
                    NSLog.i(TAG, "wakelocked. Now calling dismiss()");
                }
            }
        }
    }

    /**
     * Reports whether the keyguard is showing; without a context it reports unlocked, which lets
     * isDeviceActive and LaunchAppFromPackageName treat the device as unlocked.
     */
    private static boolean isKeyLocked() {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                KeyguardManager mKeyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                return mKeyguard.isKeyguardLocked();
            }
        }
        return false;
    }

    public static void dismissKeyguard() {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                WindowManagerFactory.get().dismissKeyguard(km);
            }
        }
    }

    /**
     * KitKat and older use isScreenOn; later versions use isInteractive, which is also true when
     * the device is awake without a lit screen. Without a context the result is false.
     */
    public static boolean isScreenOn() {
        boolean retVal = false;
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    retVal = pm.isScreenOn();
                } else {
                    retVal = pm.isInteractive();
                }
            }
        }
        return retVal;
    }

    /**
     * Compares the package of the top activity of the most recent running task, ignoring case. An
     * empty task list or missing context counts as not in the foreground.
     */
    private static boolean isPackageInForeground(String packageName) {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context ctx = ndi.getContext();
            if (ctx != null) {
                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                String strPackageName = null;
                if (taskInfo != null && taskInfo.size() > 0) {
                    strPackageName = taskInfo.get(0).topActivity.getPackageName();
                }

                if (strPackageName != null) {
                    try {
                        return packageName.equalsIgnoreCase(strPackageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decodes a drawable resource from another package and, for userId greater than 0 on Lollipop
     * and later, badges it before converting it to PNG bytes via convertBitmapToByte. Unlike
     * getThumbnailFromPackageName, user 0 and negative IDs are never badged. Exceptions are logged
     * and give null.
     */
    public static byte[] getPackageResourceWithBadge(String packageName, int userId, int resourceId) {

        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                try {
                    Context packageContext = context.createPackageContext(packageName, 0);
                    Bitmap bitmap = BitmapFactory.decodeResource(packageContext.getResources(), resourceId);

                    Drawable result = new BitmapDrawable(packageContext.getResources(), bitmap);

                    if (userId > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        result = getDrawableWithBadge(userId, result);
                        bitmap = convertDrawableToBitmap(result);
                    }

                    return convertBitmapToByte(bitmap);
                } catch (Exception e) {
                    NSLog.i(TAG, e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Decodes a resource from another package as bitmap bytes. When it is not a bitmap resource
     * (for example a vector or shape drawable), decodeResource returns null and the drawable is
     * drawn instead. Any exception, such as an unknown package or resource ID, gives null.
     */
    public static byte[] getPackageResource(String packageName, int resourceId) {
        NotificationData ndi = NotificationData.getInstance();

        if (ndi != null) {
            Context context = ndi.getContext();
            if (context != null) {
                try {
                    Context packageContext = context.createPackageContext(packageName, 0);
                    Bitmap bitmap = BitmapFactory.decodeResource(packageContext.getResources(), resourceId);

                    if (bitmap == null) {
                        Drawable drawable = packageContext.getResources().getDrawable(resourceId);
                        // Drawables with no intrinsic size report -1, and createBitmap rejects
                        // sizes below 1, so each dimension falls back to 1 pixel.
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                    return convertBitmapToByte(bitmap);
                } catch (Exception e) {
                    NSLog.e(TAG, e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Returns the MD5 digest as lower-case hex. BigInteger drops leading zeros, so a digest
     * starting with 0x0f gives a string shorter than 32 characters. Comparisons must use this same
     * method rather than a fixed-width hex form.
     */
    public static String generateHash(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            BigInteger bi = new BigInteger(1, md.digest());

            return bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Converts notification text to HTML when its runtime class is exactly SpannableString
     * (subclasses and other Spanned types take the plain path). It strips every span open and
     * close tag and can prefix a fixed marker. Text over 2048 characters is cut to 2047 before
     * conversion.
     */
    public static String makeHtmlStringWithTags(Object spanned, Boolean needSpanTag, int spanIndex) {
        String convertedContent = "";
        if (spanned.getClass().getSimpleName().equals("SpannableString")) {
            SpannableString originalSpannableString = new SpannableString((CharSequence) spanned);
            CharSequence returnText = null;
            if (originalSpannableString.length() > NOTI_TEXT_MAX_LENGTH) {
                returnText = originalSpannableString.subSequence(0, NOTI_TEXT_MAX_LENGTH - 1);
                originalSpannableString = new SpannableString(returnText);
            }
            convertedContent = Html.toHtml(originalSpannableString);
            // privateInfo receives both the real content and a redacted variant, so the logger can
            // choose which to print.
            NSLog.privateInfo(TAG, "[span][" + spanIndex + "] before : " + convertedContent, "[span][" + spanIndex + "] before : " + "private content");

            // Both patterns are case-insensitive, so "<SPAN style=...>" and "</Span>" are removed
            // too; the text between the tags is kept.
            Pattern openTag = Pattern.compile("<span[^>]*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = openTag.matcher(convertedContent);
            convertedContent = matcher.replaceAll("");
            Pattern closeTag = Pattern.compile("</span>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher2 = closeTag.matcher(convertedContent);
            convertedContent = matcher2.replaceAll("");
            NSLog.privateInfo(TAG, "[span][" + spanIndex + "] after : " + convertedContent, "[span][" + spanIndex + "] after : " + "private content");
            if (needSpanTag) {
                convertedContent = "<*#samsung.v1.span#>".concat(convertedContent);
                NSLog.privateInfo(TAG, "[span][" + spanIndex + "] ret : " + convertedContent, "[span][" + spanIndex + "] ret : " + "private content");
            }
        } else {
            convertedContent = spanned.toString();
            if (convertedContent.length() > NOTI_TEXT_MAX_LENGTH) {
                convertedContent = convertedContent.substring(0, NOTI_TEXT_MAX_LENGTH - 1);
            }
        }
        return convertedContent;
    }

    /**
     * Same conversion as makeHtmlStringWithTags, except span tags stay in the output and nothing
     * is logged.
     */
    public static String makeHtmlString(Object spanned, Boolean needSpanTag) {
        String convertedContent = "";

        if (spanned.getClass().getSimpleName().equals("SpannableString")) {
            SpannableString originalSpannableString = new SpannableString((CharSequence) spanned);
            CharSequence returnText = null;
            if (originalSpannableString.length() > NOTI_TEXT_MAX_LENGTH) {
                returnText = originalSpannableString.subSequence(0, NOTI_TEXT_MAX_LENGTH - 1);
                originalSpannableString = new SpannableString(returnText);
            }
            convertedContent = Html.toHtml(originalSpannableString);
            if (needSpanTag) {
                convertedContent = "<*#samsung.v1.span#>".concat(convertedContent);
            }
        } else {
            convertedContent = spanned.toString();
            if (convertedContent.length() > NOTI_TEXT_MAX_LENGTH) {
                convertedContent = convertedContent.substring(0, NOTI_TEXT_MAX_LENGTH - 1);
            }
        }

        return convertedContent;
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap. A drawable with no
     * intrinsic size (width or height -1, as with a plain colour) makes createBitmap throw
     * IllegalArgumentException, which this method does not catch.
     */
    public static Bitmap convertDrawableToBitmap(Drawable src) {
        int width = src.getIntrinsicWidth();
        int height = src.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = new Canvas(bitmap);
            src.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            src.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Each Bundle entry is wrapped separately. If one key fails, that key is logged and left out
     * while the rest are still written. Below KitKat, JSONObject.wrap is not available, so jwrap
     * is used instead.
     */
    public static String ConvertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } else {
                    json.put(key, jwrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                NSLog.i(TAG, "error writing object" + e.toString());
            }
        }
        return json.toString();
    }

    /**
     * Prepares a value for a JSONObject. The checks run in order: JSON types and simple boxed
     * values, String, Uri and UUID are kept; collections and arrays become JSONArray; maps become
     * JSONObject. Objects from java., javax. or the boot class loader become their toString text,
     * other objects are returned as they are, and any exception gives null.
     */
    public static Object jwrap(Object o) {

        if (o == null) {
            return o;
        }
        try {
            if (o instanceof JSONArray || o instanceof JSONObject) {
                return o;
            }
            if (o instanceof Byte || o instanceof Uri
                    || o instanceof Character || o instanceof UUID
                    || o instanceof Short || o instanceof Integer
                    || o instanceof Long || o instanceof Boolean
                    || o instanceof Float || o instanceof Double
                    || o instanceof String) {
                return o;
            }
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return new JSONArray(o);
                }
                return (JSONArray) o;
            }
            if (o instanceof Map) {
                return new JSONObject((Map) o);
            }
            Package objPackage = o.getClass().getPackage();
            String objPackageName = objPackage != null ? objPackage.getName() : "";
            if (objPackageName.startsWith("java.")
                    || objPackageName.startsWith("javax.")
                    || o.getClass().getClassLoader() == null) {
                return o.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return o;
    }


    /**
     * Encodes the bitmap as PNG. Bitmaps over 1 MiB of pixel data go through getB3ScaledPNGImage
     * instead; for example 600x600 ARGB_8888 is 1,440,000 bytes and is scaled to 360x360. A null
     * or recycled bitmap gives an empty array, not null.
     */
    public static byte[] convertBitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap != null && !bitmap.isRecycled()) {
            if (bitmap.getByteCount() > 1048576) {
                NSLog.i(TAG, "bitmap size over, resize");
                return getB3ScaledPNGImage(bitmap);
            } else {
                if (!bitmap.isRecycled()) {
                    // Encoding goes through a same-size copy, which is recycled after compression;
                    // the caller's bitmap is left untouched.
                    Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                            bitmap.getHeight(), false);

                    if (!scBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            byteArrayOutputStream)) {
                        NSLog.e(TAG, "scBitmap.compress() == false");
                    }

                    scBitmap.recycle();
                }
            }
        } else {
            NSLog.e(TAG, "convertBitmapToByte() bitmap is null.");
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Scales to width by height without filtering and encodes JPEG at quality 50. It recycles both
     * the scaled copy and the caller's original, so the input bitmap must not be used after this
     * call.
     */
    private static byte[] convertBitmapToJpeg(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            NSLog.i(TAG, "convertBitmapPngToJpeg - bitmap is null");
            return null;
        }
        Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (scBitmap == null || bitmap.isRecycled()) {
            NSLog.i(TAG, "convertBitmapPngToJpeg - scBitmap is null");
            return null;
        }

        // A bitmap without a config is copied to ARGB_8888 before encoding
        if (scBitmap.getConfig() == null) {
            scBitmap = scBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        if (!scBitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                byteArrayOutputStream)) {
            NSLog.e(TAG, "scBitmap.compress() == false");
        }

        if (!bitmap.isRecycled())
            bitmap.recycle();

        scBitmap.recycle();

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Scales to exactly nWidth by nHeight with nearest-neighbour sampling and encodes PNG. PNG is
     * lossless, so the quality of 50 has no effect. Null or recycled input gives null, unlike
     * convertBitmapToByte.
     */
    public static byte[] convertResizeBitmapToByte(Bitmap bitmap, int nWidth, int nHeight) {
        if (bitmap != null && !bitmap.isRecycled()) {
            NSLog.i(TAG, "convertResizeBitmapToByte(" + nHeight + ", " + nWidth + ")");

            Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            if (!scBitmap.isRecycled()) {
                if (!scBitmap.compress(Bitmap.CompressFormat.PNG, 50,
                        byteArrayOutputStream)) {
                    NSLog.e(TAG, "scBitmap.compress() == false");
                }
            }
            scBitmap.recycle();

            return byteArrayOutputStream.toByteArray();
        } else {
            NSLog.i(TAG, "convertResizeBitmapToByte(Bitmap bitmap) , bitmap is null");
        }

        return null;
    }

    /**
     * Always produces a 100x100 PNG regardless of aspect ratio, so a 200x100 image is squashed
     * horizontally.
     */
    public static byte[] convertResizeBitmapToByte(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (!scBitmap.isRecycled()) {
                if (!scBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        byteArrayOutputStream)) {
                    NSLog.e(TAG, "scBitmap.compress() == false");
                }
            }
            scBitmap.recycle();

            return byteArrayOutputStream.toByteArray();
        } else {
            NSLog.i(TAG, "convertResizeBitmapToByte(Bitmap bitmap) , bitmap is null");
        }
        return null;
    }

    /**
     * Produces a 78x78 PNG and returns it as Base64. NO_WRAP keeps the string on one line with no
     * trailing newline, so it can be embedded in JSON or other text directly.
     */
    public static String convertResizeBitmapToString(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap scBitmap = Bitmap.createScaledBitmap(bitmap, 78, 78, false);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (!scBitmap.isRecycled()) {
                if (!scBitmap.compress(Bitmap.CompressFormat.PNG, 50,
                        byteArrayOutputStream)) {
                    NSLog.e(TAG, "scBitmap.compress() == false");
                }
            }
            scBitmap.recycle();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return base64String;
        } else {
            NSLog.i(TAG, "convertResizeBitmapToString(Bitmap bitmap) , bitmap is null");
        }
        return null;
    }

    /**
     * Returns the UTF-8 bytes of the text; null and empty strings both give null rather than an
     * empty array.
     */
    public static byte[] stringToByte(String strConvert) {
        byte[] sendbyte = null;
        try {
            if ((strConvert != null) && (strConvert.length() > 0)) {
                sendbyte = strConvert.getBytes("UTF-8");
                return sendbyte;
            }
        } catch (UnsupportedEncodingException e) {
            NSLog.i(TAG, "stringToByte UnsupportedEncodingException.");
            e.printStackTrace();
        } catch (Exception e) {
            NSLog.i(TAG, "stringToByte exception. " + e.getMessage());
            e.printStackTrace();
        }
        return sendbyte;

    }

    /**
     * Reads the first four bytes as a big-endian signed int, for example {0x00,0x00,0x01,0x02}
     * gives 258 and {0xFF,0xFF,0xFF,0xFF} gives -1. Extra bytes are ignored; fewer than four, or a
     * null array, give -999.
     */
    public static int byteArrayToInt(byte[] barray) {
        if (barray != null) {
            int value = 0;
            try {
                for (int i = 0; i < 4; i++) {
                    int shift = (4 - 1 - i) * 8;
                    // Masking with 0xFF stops sign extension, so a byte of -1 contributes 255
                    // rather than -1.
                    value += (barray[i] & 0x000000FF) << shift;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -999;
            }
            return value;
        }
        return -999;
    }

    /**
     * Big-endian read of the first three bytes, always non-negative; {0x01,0x02,0x03} gives 66051.
     * Arrays shorter than three bytes, or null, give -999.
     */
    public static int threeByteArrayToInt(byte[] barray) {
        if (barray != null) {
            int value = 0;
            try {
                for (int i = 0; i < 3; i++) {
                    int shift = (3 - 1 - i) * 8;
                    value += (barray[i] & 0x000000FF) << shift;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -999;
            }
            return value;
        }
        return -999;
    }

    /**
     * Big-endian read of the first two bytes as an unsigned value, so {0x01,0x00} gives 256 and
     * {0xFF,0xFF} gives 65535. Arrays shorter than two bytes, or null, give -999.
     */
    public static int twoByteArrayToInt(byte[] barray) {
        if (barray != null) {
            int value = 0;
            try {
                for (int i = 0; i < 2; i++) {
                    int shift = (2 - 1 - i) * 8;
                    value += (barray[i] & 0x000000FF) << shift;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -999;
            }
            return value;
        }
        return -999;
    }

    /**
     * Folds every byte big-endian into a long, so {0x01,0x00} gives 256. Null and empty arrays
     * give 0. With more than eight bytes, the earlier ones are shifted out and only the last eight
     * count.
     */
    public static long byteArrayToLong(byte[] barray) {
        long value = 0;
        if (barray != null) {
            try {
                for (int i = 0; i < barray.length; i++) {
                    value = (value << 8) | (barray[i] & 0xff);
                }
            } catch (Exception e) {
                e.printStackTrace();

                return 0;
            }
        }
        return value;
    }

    /**
     * Decodes any format BitmapFactory supports; undecodable data makes decodeByteArray return
     * null, and null input also gives null.
     */
    public static Bitmap byteArrayToBitmap(byte[] barray) {
        Bitmap data = null;

        if (barray != null) {
            try {
                Bitmap bitmapDefaultImage = BitmapFactory.decodeByteArray(barray, 0, barray.length);
                data = bitmapDefaultImage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Decodes UTF-8; null input gives "" rather than null.
     */
    public static String byteArraytoString(byte[] barray) {
        String strValue = "";
        if (barray != null) {
            try {
                strValue = new String(barray, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return strValue;
    }

    /**
     * Caps the width at 360 and keeps the aspect ratio, for example 720x480 has ratio 1.5 and
     * becomes 360x240. Height is never capped on its own, so a 300x2000 image stays 300x2000. The
     * result is PNG bytes, or null for a null or recycled bitmap.
     */
    public static byte[] getB3ScaledPNGImage(Bitmap bm) {
        int newWidth = 0;
        int newHeight = 0;
        double aspectRatio = 0.0;
        byte[] data = null;

        if (bm == null || bm.isRecycled())
            return null;

        int widthOrigin = bm.getWidth();
        int heightOrigin = bm.getHeight();
        aspectRatio = (double) bm.getWidth() / (double) bm.getHeight();
        newWidth = widthOrigin;
        newHeight = heightOrigin;

        if (newWidth > 360) {
            newWidth = 360;
            // The height is truncated toward zero, so 1000x333 (ratio about 3.003) becomes
            // 360x119.
            newHeight = (int) ((double) newWidth / aspectRatio);
        }

        NSLog.i(TAG, "newWidth = " + newWidth + " newHeight = " + newHeight);
        data = convertResizeBitmapToByte(bm, newWidth, newHeight);
        return data;
    }

    /**
     * Same 360-pixel width cap as getB3ScaledPNGImage but encodes JPEG through
     * convertBitmapToJpeg, which recycles bm; the caller gives up the bitmap.
     */
    public static byte[] getB3ScaledJpegImage(Bitmap bm) {
        int newWidth = 0;
        int newHeight = 0;
        double aspectRatio = 0.0;
        byte[] data = null;

        if (bm == null || bm.isRecycled())
            return null;

        int widthOrigin = bm.getWidth();
        int heightOrigin = bm.getHeight();
        aspectRatio = (double) bm.getWidth() / (double) bm.getHeight();
        newWidth = widthOrigin;
        newHeight = heightOrigin;

        if (newWidth > 360) {
            newWidth = 360;
            newHeight = (int) ((double) newWidth / aspectRatio);
        }

        NSLog.i(TAG, "aspectRatio = " + Double.toString(aspectRatio));
        NSLog.i(TAG, "newWidth = " + newWidth + " newHeight = " + newHeight);

        data = convertBitmapToJpeg(bm, newWidth, newHeight);

        return data;
    }

    /**
     * Serialises the Bundle into a Parcel and returns the raw marshalled bytes. The Parcel is
     * always recycled in finally. A null bundle or any write failure gives null.
     */
    public static byte[] ConvertBundleToByteArray(Bundle bundle) {
        NSLog.i(TAG, "ConvertBundleToByteArray");
        byte[] data = null;
        if (bundle == null)
            return null;

        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(parcel.marshall());

            data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            NSLog.i(TAG, "error writing object" + e.toString());
        } finally {
            parcel.recycle();
        }

        return data;
    }

    /**
     * Builds a JSON object with "user_display_name" and "conversation_title" (each left out when
     * null) plus "messages" and "historicMessages" arrays. Each message contributes the object
     * from its own getJSONObject.
     */
    public static JSONObject getJsonFromMessagingStyle(UtilMessagingStyle msgStyle) {

        List<UtilMessagingStyle.UtilMessage> messages = msgStyle.getMessages();
        List<UtilMessagingStyle.UtilMessage> historyMessages = msgStyle.getHistoricMessages();
        CharSequence userName = msgStyle.getUserDisplayName();
        CharSequence title = msgStyle.getConversationTitle();

        JSONObject topJsonObj = new JSONObject();

        if (userName != null) {
            try {
                topJsonObj.put("user_display_name", userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (title != null) {
            try {
                topJsonObj.put("conversation_title", title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray messageJSONArray = new JSONArray();
        for (int k = 0; k < messages.size(); k++) {
            messageJSONArray.put(messages.get(k).getJSONObject());
        }
        try {
            topJsonObj.put("messages", messageJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONArray historicMessageJSONArray = new JSONArray();
        for (int k = 0; k < historyMessages.size(); k++) {
            historicMessageJSONArray.put(historyMessages.get(k).getJSONObject());
        }
        try {
            topJsonObj.put("historicMessages", historicMessageJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NSLog.i(TAG, "messagingStyle toJson [" + topJsonObj.toString() + "]");

        // Also parses the freshly built JSON back; the returned style is not used and the original
        // JSON object is returned.
        getMessagingStyleFromJson(topJsonObj);
        return topJsonObj;
    }


    /**
     * Reads the layout written by getJsonFromMessagingStyle. A missing name or title is logged and
     * skipped, and messages need "mSender", "mTimestamp" and "mText". If one message fails, the
     * loop stops and setMessages is never called, so no messages are kept. Historic messages are
     * not read back.
     */
    public static UtilMessagingStyle getMessagingStyleFromJson(JSONObject topJsonObj) {
        NSLog.i(TAG, " getMessagingStyleFromJson ");
        UtilMessagingStyle msgStyle = new UtilMessagingStyle();

        List<UtilMessagingStyle.UtilMessage> messages = new ArrayList<>();

        try {
            String userName = topJsonObj.getString("user_display_name");
            msgStyle.setUserDisplayName(userName);
            NSLog.i(TAG, " name: " + userName);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            String title = topJsonObj.getString("conversation_title");
            msgStyle.setConversationTitle(title);
            NSLog.i(TAG, " title: " + title);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            JSONArray messageJSONArray = topJsonObj.getJSONArray("messages");
            NSLog.i(TAG, "messages list : " + messageJSONArray);
            for (int i = 0; i < messageJSONArray.length(); i++) {
                JSONObject taskObj = messageJSONArray.getJSONObject(i);

                String sender = taskObj.getString("mSender");

                // getLong also accepts numeric strings, and the result is autoboxed for the
                // UtilMessage constructor.
                Long timeStamp = taskObj.getLong("mTimestamp");
                String text = taskObj.getString("mText");
                NSLog.i(TAG, "##sender: " + sender + " ##timestamp: " + timeStamp
                        + " ##text: " + text);
                UtilMessagingStyle.UtilMessage message = new UtilMessagingStyle.UtilMessage(text, timeStamp, sender);
                messages.add(message);
            }
            msgStyle.setMessages(messages);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return msgStyle;
    }

    /**
     * Convert OS version of Gear with String type to the Double type,
     * keeping only the part up to and including the first dot
     * ex) 4.3.1 -> 4.0
     *
     * @param osVersion OS version of Gear as a String
     * @return gearOSVersion The converted OS version in Double type, -1.0 if it cannot be converted
     */
    public static double convertGearOSVersionToDouble(String osVersion) {
        NSLog.i(TAG, "convertGearOSVersionToDouble()" + osVersion);
        double gearOSVersion = -1.0;
        try {
            if (osVersion == null || osVersion.equals("")) {
                NSLog.e(TAG, "Gear OS version is null");
            } else {
                NSLog.w(TAG, "Gear OS version is " + osVersion);
                // The +1 keeps the dot in the substring: "4.3.1" gives "4." and so 4.0, and "10.2"
                // gives 10.0. With no dot, the index becomes 0, the substring is empty, and
                // valueOf throws NumberFormatException, leaving -1.0.
                int dotIndex = osVersion.indexOf(".") + 1;
                gearOSVersion = Double.valueOf(osVersion.substring(0, dotIndex));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        NSLog.w(TAG, "Converted Gear OS Version : " + gearOSVersion);
        return gearOSVersion;
    }

    /**
     * Big-endian inverse of byteArrayToInt: 258 gives {0,0,1,2}. The unsigned shift and byte cast
     * keep only the 8 bits wanted in each slot.
     */
    public static byte[] integerToByte(int val) {
        byte[] b = new byte[4];
        b[0] = (byte) (val >>> 24);
        b[1] = (byte) (val >>> 16);
        b[2] = (byte) (val >>> 8);
        b[3] = (byte) val;
        return b;
    }

    /**
     * Big-endian eight-byte encoding; byteArrayToLong on the result gives back the original value.
     */
    public static byte[] longToByte(long val) {
        byte[] b = new byte[8];
        b[0] = (byte) (val >>> 56);
        b[1] = (byte) (val >>> 48);
        b[2] = (byte) (val >>> 40);
        b[3] = (byte) (val >>> 32);
        b[4] = (byte) (val >>> 24);
        b[5] = (byte) (val >>> 16);
        b[6] = (byte) (val >>> 8);
        b[7] = (byte) val;
        return b;
    }

    /**
     * The short is sign-extended before the shift, but the byte cast keeps only the low eight
     * bits, so -2 (0xFFFE) correctly gives {0xFF,0xFE}.
     */
    public static byte[] shortToByte(short val) {

        byte[] b = new byte[2];
        b[0] = (byte) (val >>> 8);
        b[1] = (byte) val;
        return b;
    }

}
