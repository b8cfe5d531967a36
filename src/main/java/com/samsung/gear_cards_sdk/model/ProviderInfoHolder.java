/*
 * Caches the receivers in the app's own package that handle the card-update action, queried once
 * with their meta-data, and filters them by the category value in that meta-data.
 */
package com.samsung.gear_cards_sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Cache class to hold {@link ResolveInfo} collections for better performance
 */
public class ProviderInfoHolder {

	List<ResolveInfo> providerInfoList;

	/**
	 * Double-checked locking on a volatile field: the first non-null context builds the cache,
	 * later contexts are ignored, and a null context before that returns null.
	 */
	private static volatile ProviderInfoHolder mInstance;

	public ProviderInfoHolder(Context context) {
		Intent intent = new Intent(GearCardManager.ACTION_CARD_UPDATE);
		// Limits the query to receivers declared in this app's own package.
		intent.setPackage(context.getPackageName());
		PackageManager packageManager = context.getPackageManager();
		providerInfoList = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
	}

	public static ProviderInfoHolder getInstance(Context context) {
		if (mInstance == null) {
			synchronized (ProviderInfoHolder.class) {
				if (mInstance == null && context != null) {
					mInstance = new ProviderInfoHolder(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Builds a new list holding only the receivers whose category meta-data string equals
	 * category, in query order.
	 */
	public List<ResolveInfo> filter(String category) {
		List<ResolveInfo> list = new LinkedList<ResolveInfo>();
		for (ResolveInfo packageInfo : providerInfoList) {
			if (packageInfo.activityInfo.metaData.getString(GearCardManager.META_DATA_CATEGORY_NAME).equals(category)) {
				list.add(packageInfo);
			}
		}

		return list;
	}
}
