/*
 * Defines the contract for list adapters that show notification apps with a per-row switch, along
 * with a row view holder and a callback for marking an app or showing a dialog for one. The nested
 * NotiUtils helpers turn an app into an icon Bitmap in one of two ways. The first fetches image
 * bytes from HostManagerInterface for the current device, copies them to a file and decodes them.
 * The second asks the package manager for the app's icon, badging it for a non-zero user profile,
 * and draws the resulting Drawable into an ARGB bitmap.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PackageManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.NotificationApp;

import java.util.ArrayList;
import java.util.List;

public interface INotificationListAdapter extends ListAdapter {
    String TAG = "INotificationListAdapter/NotiUtils";

    /**
     * Plain holder for one list row's views; all fields are public and filled in by whoever
     * inflates the row.
     */
    class ViewHolder {
        public ImageView appImage;
        public TextView appName;
        public CustomSwitch selectApp;
        public View layout;
        public View whitelist_divider;
    }

    interface IMarkedNotificationApp {
        public void setMarkedApp(int pos);
        public void showDailog(Context ctx, String packageName);
        public void showDailog(Context ctx, String packageName, int userID);
    }

    ArrayList<NotificationApp> getList();
    void setList(ArrayList<NotificationApp> list);
    void checkItem(final int position);
    boolean isChecked(int position);
    View getView(int position, View convertView, ViewGroup parent);
    int getCount();
    Object getItem(int position);
    long getItemId(int position);
    void setEnabled(boolean isEnabled);
    void destroyAdapter();
    int getMarkCount();

    public static class NotiUtils {

        /**
         * Builds a PNG path under the app's data directory files folder; user 0 gives
         * "<package>.png", any other user appends the id, so package com.example.app with user 10
         * gives dataDir/files/com.example.app_10.png.
         */
        public static String getAppIconName(Context ctx, String packageName, int userID) {
            String fileName = "";
            if (userID != 0) {
                fileName = ctx.getApplicationContext().getApplicationInfo().dataDir + "/files/" + packageName + "_" + userID + ".png";
            } else {
                fileName = ctx.getApplicationContext().getApplicationInfo().dataDir + "/files/" + packageName + ".png";
            }
            return fileName;
        }

        /**
         * Passing a null NotificationApp means this overload always takes the package manager
         * route.
         */
        public static Bitmap getBitmapByPackageName(Context ctx, String packageName, int userID) {
            NotificationApp setApp = null;
            return getBitmapByPackageName(ctx, packageName, userID, setApp);
        }

        /**
         * Only NameNotFoundException is caught, so other failures propagate; null comes back when
         * the image bytes are missing or undecodable, no launcher activity matches, or the package
         * is not installed.
         */
        public static Bitmap getBitmapByPackageName(Context ctx, String packageName, int userID, NotificationApp setApp) {
            Bitmap bitmap = null;
            Drawable drawable = null;
            try {
                // A max byte of exactly Integer.MAX_VALUE selects the route that fetches the icon
                // bytes from the host for the current device rather than from the phone's package
                // manager.
                if (setApp != null && setApp.getMaxByte() == Integer.MAX_VALUE) {
                    Log.i(TAG, "[gearApp] extract bitmap: " + setApp.getLabel() + " - "+ setApp.getGearIconImageFileName());
                    byte[] image = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(ctx),
                            setApp.getGearIconImageFileName());
                    if (image != null) {
                        // The bytes are written to a file under the gear icon file name before
                        // decoding; decodeByteArray returns null if the bytes are not a decodable
                        // image.
                        HostManagerUtils.copyAppImageFile(ctx, setApp.getGearIconImageFileName(), image);

                        bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    }
                } else {
                    // For a non-zero user the first launcher activity of the package in that user
                    // supplies the icon, then gets that user's badge; getUserBadgedIcon exists
                    // only from Lollipop on, hence the version check. With no match the drawable
                    // stays null and the conversion returns null.
                    if (userID != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setPackage(packageName);
                        List<ResolveInfo> totalAppInfo2 = PackageManagerFactory.get().queryIntentActivitiesAsUser(ctx.getPackageManager(), intent, 0, userID);
                        Log.i(TAG, "getBitmapByPackageName() packageName : " + packageName);
                        if (totalAppInfo2 != null && totalAppInfo2.size() > 0) {
                            drawable = totalAppInfo2.get(0).loadIcon(ctx.getPackageManager());
                            drawable = getBitmapWithUserBadge(ctx, userID, drawable);
                        }
                    } else {
                        // Uses the calling user's application icon; throws NameNotFoundException
                        // when the package is not installed.
                        drawable = ctx.getPackageManager().getApplicationIcon(packageName);
                    }

                    bitmap = convertDrawableToBitmap(drawable);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "NameNotFoundException : " + packageName);
            }
            return bitmap;
        }

        /**
         * Picks the profile whose identifier equals userID and badges the drawable for it; with a
         * null profile list or no match the drawable is returned unchanged.
         */
        private static Drawable getBitmapWithUserBadge(Context context, int userID, Drawable drawable) {
            List<UserHandle> infos = ((UserManager)context.getSystemService(Context.USER_SERVICE)).getUserProfiles();
            if (infos != null) {
                UserHandle handle = null;
                for (UserHandle info : infos) {
                    if (UserHandleFactory.get().getIdentifier(info) == userID) {
                        handle = info;
                        break;
                    }
                }

                if (handle != null) {
                    drawable = context.getPackageManager().getUserBadgedIcon(drawable, handle);
                }
            }
            return drawable;
        }

        public static Bitmap convertDrawableToBitmap(Drawable drawable) {
            if (drawable == null) {
                Log.e(TAG, "convertDrawableToBitmap() Drawable is NULL!");
                return null;
            }
            // createBitmap needs positive sizes, so a drawable reporting no intrinsic size (-1)
            // makes this throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's bounds start empty, so without setting them to the full canvas nothing
            // would be drawn.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
