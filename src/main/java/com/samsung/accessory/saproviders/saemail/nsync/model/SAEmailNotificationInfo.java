/*
 * Simple holder for one synced notification's group ID, package name, notification ID, item ID and
 * item identifier, with a getter and setter per field and a multi-line toString for logs.
 */
package com.samsung.accessory.saproviders.saemail.nsync.model;

import android.os.Build;

public class SAEmailNotificationInfo {
	/**
	 * True only when Build.TYPE is "eng"; it decides whether toString includes the group ID and
	 * package name.
	 */
	private static final boolean DEBUG = (Build.TYPE.equals("eng")) ? true : false;

	private long mGroupID;
	private String mPackageName;
	private int mID;
	private int mItemID;
	private int mItemIdentifier;

	public long getGroupID() {
		return mGroupID;

	}

	public void setGroupID(long mGroupID) {
		this.mGroupID = mGroupID;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public int getItemID() {
		return mItemID;
	}

	public void setItemID(int mItemID) {
		this.mItemID = mItemID;
	}

	public int getItemIdentifier() {
		return mItemIdentifier;
	}

	public void setItemIdentifier(int mItemIdentifier) {
		this.mItemIdentifier = mItemIdentifier;
	}

	@Override
	public String toString() {
		// Writes one name:value line per field; on any non-eng build only the mID, mItemID and
		// mItemIdentifier lines appear.
		StringBuilder sb = new StringBuilder();
		if (DEBUG) {
			sb.append("mGroupID:").append(Long.toString(mGroupID)).append('\n');
			sb.append("mPackageName:").append(mPackageName).append('\n');
		}
		sb.append("mID:").append(Integer.toString(mID)).append('\n');
		sb.append("mItemID:").append(Integer.toString(mItemID)).append('\n');
		sb.append("mItemIdentifier:").append(Integer.toString(mItemIdentifier)).append('\n');

		return sb.toString();
	}
}
