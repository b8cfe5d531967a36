/*
 * Checks whether the app holds the contacts and call-log read permissions and, when one is
 * missing, posts a notification that opens the app's system details settings page.
 * startNotificationForPermissionCheck is the entry point and returns false when the notification
 * was posted. Title, text and button label are loaded by resource name from the device's contacts
 * app rather than from this app.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.samsung.accessory.goproviders.R;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class SAContactB2PermissionsNoti {

	private static final String TAG = "RuntimePermissions - RequestPermissionsActivity";
	/**
	 * Filled in as a side effect of hasPermissions and read by isShowNotification to build the
	 * settings URI, so the notification must only be built after a permission check.
	 */
	private static String packageName = null;
	private static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.READ_CALL_LOG
			};

	private static boolean hasPermissions(Context context) {
		packageName = context.getPackageName();
		for (String permission : REQUIRED_PERMISSIONS) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	// Notification
	public static boolean startNotificationForPermissionCheck(Context context) {
		// The && short-circuits: when the version check fails, hasPermissions is not called and
		// true is returned.
		if (SAContactB2Utils.isAPIVersionMoreThen22() && (!hasPermissions(context))) {
			isShowNotification(context);
			return false;
		}
		return true;
	}

	private static void isShowNotification(Context context) {
		Intent detailSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		detailSettingIntent.setData(Uri.parse("package:" + packageName));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls;
		// FLAG_IMMUTABLE keeps its intent from being altered by the notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, detailSettingIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String settingString = getStringFromContacts(context, "menu_settings");

		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.indicator_gear2);

		builder.setContentTitle(getStringFromContacts(context, "speech_recognizer_error_insufficient_permissions"));
		String text = getStringFromContacts(context, "speech_recognizer_error_insufficient_permissions");
		builder.setContentText(text);

		builder.setContentIntent(pendingIntent);
		builder.addAction(0, settingString, pendingIntent);
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_MAX);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {	// O
			builder.setChannelId(ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID);
		}

		//multi line
		text = getStringFromContacts(context, "permission_popup_app");
		// The expanded text uses an empty string when the lookup fails, so the Contact line is
		// still shown.
		text = (text == null ? "" : text) + "\n - Contact";

		Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
		style.bigText(text);

		Notification notification = style.build();
		// The id comes from the context's hash code, so a repeat call with the same context
		// replaces the earlier notification instead of adding one.
		int nId = context.hashCode();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(nId, notification);
	}
	
	/* Get StringResource from Contacts application */
	private static String getStringFromContacts(Context context, String id){
		String packageName = getContactsPackageName();
		String name = null;
		try {
			Resources res = context.getPackageManager().getResourcesForApplication(packageName);
			int nameRes = res.getIdentifier(id, "string",packageName);
			// The app's own package name is passed as a format argument for strings that contain a
			// placeholder; a missing name makes getIdentifier return 0, getString then throws, and
			// the catch returns null.
			name = res.getString(nameRes,context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			return name;
		}
        return name;
	}

	private static String getContactsPackageName() {
		String contactsPackageName = "com.android.contacts";
		if (CommonUtils.isSamsungDevice()) {
			FloatingFeatureFactory ff = FloatingFeatureFactory.get();
			contactsPackageName = ff.getString("SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME",
					"com.android.contacts");

			// The configured value com.andorid.contacts is mapped to com.android.contacts; any
			// other value is used as returned.
			if ("com.andorid.contacts".equals(contactsPackageName)) {
				contactsPackageName = "com.android.contacts";
			}
		}
		return contactsPackageName;
	}
}
