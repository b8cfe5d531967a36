/*
 * Static helpers for gallery transfer: connection checks against a device registry content
 * provider, auto-sync start and stop, and assorted device, build and drawing utilities. Both
 * startAutoSync and stoptAutoSync require isAutoOn, which reads the stored album settings, and
 * isBTConnected, which looks for a connected device on the allowed list and then requires the host
 * manager to report a Bluetooth link. Starting stores the context and flag in static fields and
 * requests the transfer agent; mAgentCallback then sends the start broadcast from that stored
 * state. Stopping broadcasts at once. The two package checks cache their answer in static Boolean
 * fields after the first lookup.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryTransferFTService;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAGalleryAppFeatures {
    public static final String TAG = SAGalleryAppFeatures.class.getSimpleName();
    public final static String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    public static final String PREFS_NAME = "SAGalleryTransferPreference";
    public static final String ACTION_START_IMAGE_AUTO_SYNC = "com.samsung.accessory.goproviders.sagallery.start_image_auto_sync";
    public static final String ACTION_STOP_IMAGE_AUTO_SYNC = "com.samsung.accessory.goproviders.sagallery.stop_image_auto_sync";
    /**
     * Context stored by startAutoSync for mAgentCallback, which has no context of its own. The
     * callback uses whichever context the most recent start call stored.
     */
    private static Context mContext;

    private static final int N_VERSION = android.os.Build.VERSION_CODES.N;
    /**
     * Null means the package has not been looked up yet. isUsedCMH fills this field once, and it
     * then holds for the life of the process.
     */
    private static Boolean IS_USED_CMH = null;
    private static final String PACKAGE_NAME_CMH = "com.samsung.cmh";
    /**
     * Null until isUsedFACE first runs, then fixed for the life of the process.
     */
    private static Boolean IS_USED_FACE = null;
    private static final String PACKAGE_NAME_FACE = "com.sec.face";
    /**
     * Copied from the most recent startAutoSync call. mAgentCallback reads it to decide whether
     * the start broadcast carries the needStartAutoSyncAfterCompleted extra.
     */
    private static boolean mNeedStartAutoSyncAfterCompleted = false;

    /**
     * Table URI and column names of the device registry provider that isBTConnected and
     * getConntectedDeviceName query.
     */
    public interface DeviceInfo {
        public static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
        public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Device");
        public static final String DEVICE_CONNECTED = "connected";
        public static final String DEVICE_BT_ID = "bt_id";
        public static final String DEVICE_FIXED_NAME = "device_fixed_name";
    }

    /**
     * Values of the connected column; only BT_CONNECTED counts as connected anywhere in this
     * class.
     */
    public interface DeviceBTState {
        public static final int BT_UNPAIRED = 0;
        public static final int BT_DISCONNECTED = 1;
        public static final int BT_CONNECTED = 2;
    }

    public interface DeviceName {
        public static final String MODEL_NAME_GEARS = "Gear S";
        public static final String MODEL_NAME_GEARA = "Gear A";
        public static final String MODEL_NAME_GEAR2 = "Gear S2";
        public static final String MODEL_NAME_GEAR3 = "Gear 3";
        public static final String MODEL_NAME_GEAR_FIT2 = "Gear Fit2";
        public static final String MODEL_NAME_GEAR_FIT2_PRO = "Gear Fit2 Pro";
    }

    /**
     * Link types reported by the host manager; isBTConnected accepts only CONNECT_TYPE_BT.
     */
    public interface DeviceConnectType {
        public static final int CONNECT_TYPE_NONE = -1;
        public static final int CONNECT_TYPE_BT = 1;
        public static final int CONNECT_TYPE_SCS = 2;
    }

    /**
     * Matched exactly and case-sensitively by isAutoEnabledDevice, against the name without its
     * "(XXXX)" suffix.
     */
    private static final String[] AUTO_ENABLED_DEVICES = new String[]{
            DeviceName.MODEL_NAME_GEAR3,
            DeviceName.MODEL_NAME_GEARS,
            DeviceName.MODEL_NAME_GEARA,
            DeviceName.MODEL_NAME_GEAR2,
            DeviceName.MODEL_NAME_GEAR_FIT2,
            DeviceName.MODEL_NAME_GEAR_FIT2_PRO};

    /**
     * Walks the registry rows and skips any device whose simplified name is not in
     * AUTO_ENABLED_DEVICES. It stops at the first allowed device whose connected column equals
     * BT_CONNECTED, so deviceId then holds that device's bt_id. A null cursor or an empty table
     * gives false.
     */
    public static boolean isBTConnected(Context context) {
        boolean btConnected = false;
        String deviceId = null;

        final Cursor mDeviceCursor = context.getContentResolver().query(DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (mDeviceCursor != null && mDeviceCursor.moveToFirst()) {
            do {
                String device = CommonUtils.getSimpleBTName(mDeviceCursor.getString(mDeviceCursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME)));
                if (isAutoEnabledDevice(device)) {
                    int isConnected = mDeviceCursor.getInt(mDeviceCursor.getColumnIndex(DeviceInfo.DEVICE_CONNECTED));
                    deviceId = mDeviceCursor.getString(mDeviceCursor.getColumnIndex(DeviceInfo.DEVICE_BT_ID));
                    Log.i(TAG, "Connection status. device = " + device + ", deviceId = " + deviceId + ", isConnected = " + isConnected);
                    if (isConnected == DeviceBTState.BT_CONNECTED) {
                        btConnected = true;
                        break;
                    }
                }
            } while (mDeviceCursor.moveToNext());
        }

        // Reached after the loop on every path, including the break, so the cursor is closed
        // whether or not a device was found.
        if (mDeviceCursor != null) {
            mDeviceCursor.close();
        }

        // Only a direct Bluetooth link counts as connected
        if (btConnected) {
            // Example: an allowed device that the registry reports as connected, but whose type
            // comes back as CONNECT_TYPE_SCS, makes this method return false.
            int connectedType = ICHostManager.getInstance().getConnectedType(deviceId);
            Log.i(TAG, "Connection type = " + connectedType);
            if (connectedType != DeviceConnectType.CONNECT_TYPE_BT) {
                btConnected = false;
            }
        }
        return btConnected;
    }

    /**
     * Reads the auto-sync setting stored in the PREFS_NAME preferences. The feature check above
     * always passes, so the stored setting alone decides the result.
     */
    public static boolean isAutoOn(Context context) {
        if (!isSupoortAutoSync()) {
            return false;
        }
        return SAGallerySettings.getAlbumSettings(
                context.getSharedPreferences(SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE)).readAutoSyncLocked();
    }

    /**
     * Does nothing when the context is null. The agent is requested only when an allowed device is
     * on Bluetooth and auto sync is on; otherwise the two conditions are just logged. The start
     * broadcast goes out later, from mAgentCallback.
     */
    public static void startAutoSync(Context context, boolean needStartAutoSyncAfterCompleted) {
        if (context != null) {
            boolean isAutoOn = isAutoOn(context);
            boolean isBtConnected = isBTConnected(context);

            if (isBtConnected && isAutoOn) {
                Intent auto_intent = new Intent(context, SAGalleryTransferFTService.class);
                auto_intent.setAction(ACTION_START_IMAGE_AUTO_SYNC);
                if (needStartAutoSyncAfterCompleted) {
                    auto_intent.putExtra("needStartAutoSyncAfterCompleted", true);
                }
                // mContext is assigned before the agent request, because the callback builds its
                // intent and sends the broadcast with this context.
                mContext = context;
                SAGalleryAppFeatures.bindFTService(context);
                mNeedStartAutoSyncAfterCompleted = needStartAutoSyncAfterCompleted;
            } else {
                Log.d(TAG, "startAutoSync - isBTConnected :" + isBtConnected + ", isAutoOn :" + isAutoOn);
            }
        }
    }

    // Starts the auto sync once the transfer agent is available
    private static SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            Log.d(TAG, "RequestAgentCallback : onAgentAvailable");
            // The intent goes out through LocalBroadcastManager, so it reaches only receivers
            // registered with that manager in this process.
            Intent auto_intent = new Intent(mContext, SAGalleryTransferFTService.class);
            auto_intent.setAction(ACTION_START_IMAGE_AUTO_SYNC);
            if (mNeedStartAutoSyncAfterCompleted) {
                auto_intent.putExtra("needStartAutoSyncAfterCompleted", true);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(auto_intent);
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "Agent initialization error: " + errorCode + ", ErrorMessage: " + message);
        }
    };

    private static void bindFTService(Context context) {
        Log.d(TAG, "bindFTService");
        // Asks the accessory framework for the transfer agent by its class name. The result
        // arrives on mAgentCallback, as onAgentAvailable or onError.
        SAAgentV2.requestAgent(context, SAGalleryTransferFTService.class.getName(),
                mAgentCallback);
    }

    /**
     * Sends the stop broadcast at once, with no agent request, when an allowed device is on
     * Bluetooth and either auto sync is off or isForce is true. Example: connected, setting on and
     * isForce false only logs; the same state with isForce true sends the stop.
     */
    public static void stoptAutoSync(Context context, boolean isForce) {
        if (context != null) {
            boolean isAutoOn = isAutoOn(context);
            boolean isBtConnected = isBTConnected(context);

            if (isBtConnected && (!isAutoOn || isForce)) {
                Intent auto_intent = new Intent(context, SAGalleryTransferFTService.class);
                auto_intent.setAction(ACTION_STOP_IMAGE_AUTO_SYNC);
                LocalBroadcastManager.getInstance(context).sendBroadcast(auto_intent);
            } else {
                Log.d(TAG, "stoptAutoSync - isBTConnected :" + isBtConnected + ", isAutoOn :"
                        + isAutoOn + ". isForce : " + isForce);
            }
        }
    }

    public static boolean isSupoorResize() {
        return true;
    }

    public static boolean isSupoortAutoSync() {
        return true;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, not a copy. Any other drawable is drawn at its
     * intrinsic size onto a new ARGB_8888 bitmap, so it must report a positive intrinsic width and
     * height for createBitmap to accept them.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void brandGlowEffect(Context context) {
        try {
            Resources res = context.getResources();
            // If a drawable name is absent, getIdentifier returns 0 and getDrawable throws
            // NotFoundException. The catch below logs that and skips the rest of the method.
            int resId = res.getIdentifier("overscroll_glow", "drawable", "android");
            Drawable androidGlow = res.getDrawable(resId);
            androidGlow.setColorFilter(Color.parseColor("#f7bd70"),
                    PorterDuff.Mode.SRC_IN);

            res = context.getResources();
            resId = res.getIdentifier("overscroll_edge", "drawable", "android");
            androidGlow = res.getDrawable(resId);
            androidGlow.setColorFilter(Color.parseColor("#f7bd70"),
                    PorterDuff.Mode.SRC_IN);
        } catch (Resources.NotFoundException e) {
            iLog.e(TAG, "brandGlowEffect - not found resources");
        }

    }

    public static String getSalesCode() {
        // Reads the sales code system property through the plugin's system property wrapper.
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    }

    /**
     * True only on an exact, case-sensitive match with one of the listed codes. A null code
     * matches none, because equals is called on the constant strings.
     */
    public static boolean isUSModel() {
        String salesCode = getSalesCode();
        Log.d(TAG, "Sales code = " + salesCode);
        if ("ATT".equals(salesCode) || "VZW".equals(salesCode) || "SPR".equals(salesCode)
                || "TMB".equals(salesCode) || "USC".equals(salesCode) || "XAS".equals(salesCode)
                || "VMU".equals(salesCode) || "MTR".equals(salesCode) || "CRI".equals(salesCode)
                || "XAR".equals(salesCode) || "CSP".equals(salesCode) || "LRA".equals(salesCode)
                || "AIO".equals(salesCode) || "TFN".equals(salesCode) || "BST".equals(salesCode)) {
            return true;
        }
        return false;
    }

    /**
     * Matches either of two model substrings in Build.MODEL; isSamsungDevice returns false for
     * these models.
     */
    public static boolean isSamsungGEDModel() {
        String mModel = Build.MODEL;
        if (mModel != null && (Build.MODEL.contains("SM-G900FG") || Build.MODEL
                .contains("GT-I9505G"))) {
            Log.d("JDOE", "SamsungGEDModel : " + mModel);
            return true;
        }
        return false;
    }

    /**
     * A model matched by isSamsungGEDModel returns false before the manufacturer is checked.
     * Otherwise the manufacturer is compared case-insensitively.
     */
    public static boolean isSamsungDevice() {
        if (isSamsungGEDModel())
            return false;
        String mManufacturer = Build.MANUFACTURER;
        return mManufacturer.equalsIgnoreCase("SAMSUNG");
    }

    public static boolean isOverLollipopVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    public static boolean isOverNVersion() {
        // API level 24 is Android 7.0.
        if (android.os.Build.VERSION.SDK_INT >= N_VERSION) {
            return true;
        }
        return false;
    }

    public static void enableStatusBarOpenByNotification(Window window) {

        WindowManagerFactory.get().enableStatusBarOpenByNotification(window);

    }

    /**
     * Lower-cases the path and returns its String hash as decimal text. Paths that differ only in
     * case therefore share an id, the text can start with a minus sign, and different paths can
     * collide because the hash has only 32 bits.
     */
    public static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    // Returns the name of a connected Gear Fit2 family device, or null if none is connected
    public static String getConntectedDeviceName(Context context) {
        String connectedDeviceName = null;
        String deviceName;
        int connected;
        final Cursor mDeviceCursor = context.getContentResolver().query(DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (mDeviceCursor != null && mDeviceCursor.moveToFirst()) {
            do {
                connected = mDeviceCursor.getInt(mDeviceCursor.getColumnIndex(DeviceInfo.DEVICE_CONNECTED));
                // Rows that are not connected skip the name checks, are only logged, and the loop
                // moves on.
                if (connected == DeviceBTState.BT_CONNECTED) {
                    deviceName = mDeviceCursor.getString(mDeviceCursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME));
                    // MODEL_NAME_GEAR_FIT2_PRO is tested first because any name that starts with
                    // it also starts with MODEL_NAME_GEAR_FIT2. In the other order, such a device
                    // would be reported under the shorter name.
                    if (deviceName.startsWith(DeviceName.MODEL_NAME_GEAR_FIT2_PRO)){
                        connectedDeviceName = DeviceName.MODEL_NAME_GEAR_FIT2_PRO;
                        break;
                    } else if (deviceName.startsWith(DeviceName.MODEL_NAME_GEAR_FIT2)) {
                        connectedDeviceName = DeviceName.MODEL_NAME_GEAR_FIT2;
                        break;
                    }
                }
                // Only rows that do not end the loop reach this log, since both matches break
                // before it.
                iLog.d(TAG, "getAutoEnabledDeviceName - device name : " + mDeviceCursor.getString(mDeviceCursor.getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME))
                                + ",connected: " + connected);
            } while (mDeviceCursor.moveToNext());
        }

        if (mDeviceCursor != null) {
            mDeviceCursor.close();
        }

        return connectedDeviceName;
    }

    /**
     * Linear, case-sensitive scan of AUTO_ENABLED_DEVICES that stops at the first equal entry. A
     * null name returns false without scanning.
     */
    public static boolean isAutoEnabledDevice(String device) {
        int AUTO_ENABLED_DEVICE_COUNT = AUTO_ENABLED_DEVICES.length;
        boolean isAutoEnabledDevice = false;
        if (device != null) {
            for (int i = 0; i < AUTO_ENABLED_DEVICE_COUNT; i++) {
                if (AUTO_ENABLED_DEVICES[i].equals(device)) {
                    isAutoEnabledDevice = true;
                    break;
                }
            }
        }
        return isAutoEnabledDevice;
    }

    /**
     * The package counts as present when the package manager finds it, and a NameNotFoundException
     * means it is absent. The answer is cached, so later calls ignore the context and do not see
     * an install or removal made after the first lookup.
     */
    public static boolean isUsedCMH(Context context) {
        if (IS_USED_CMH != null) {
            return IS_USED_CMH.booleanValue();
        }

        boolean isExist = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME_CMH, 0);
            if (packageInfo != null) {
                isExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, PACKAGE_NAME_CMH + " is not exist");
        }
        IS_USED_CMH = isExist;
        return IS_USED_CMH.booleanValue();
    }

    /**
     * Same cached lookup as isUsedCMH, done for PACKAGE_NAME_FACE.
     */
    public static boolean isUsedFACE(Context context) {
        if (IS_USED_FACE != null) {
            return IS_USED_FACE.booleanValue();
        }

        boolean isExist = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME_FACE, 0);
            if (packageInfo != null) {
                isExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, PACKAGE_NAME_FACE + " is not exist");
        }
        IS_USED_FACE = isExist;
        return IS_USED_FACE.booleanValue();
    }

}
