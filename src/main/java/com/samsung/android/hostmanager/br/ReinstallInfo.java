/*
 * Parcelable record of an app to reinstall: a display name plus hPackageName and bPackageName. All
 * three are written and read as strings in one fixed order.
 */
package com.samsung.android.hostmanager.br;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ReinstallInfo implements Parcelable {

	private String appName;
	private String hPackageName;
	private String bPackageName;
	private static String TAG = "Bmanager.ReinstallInfo";

	/**
	 * CREATOR uses this; readFromParcel is final, so a subclass cannot change what this
	 * constructor reads.
	 */
	public ReinstallInfo(Parcel in) {
		readFromParcel(in);
	}

	public ReinstallInfo(String name, String hostpackageName, String bPackage){
		appName = name;
		hPackageName = hostpackageName;
		bPackageName = bPackage;
	}

	public String getName(){
		return appName;
	}

	/**
	 * Returns hPackageName; bPackageName has its own getter below.
	 */
	public String getPackageName(){
		return hPackageName;
	}

	public String getbPackageName(){
		return bPackageName;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Logs the flags on every write.
		Log.w(TAG, "writeToParcel..."+flags);
		dest.writeString(appName);
		dest.writeString(hPackageName);
		dest.writeString(bPackageName);
	}

	/**
	 * Reads appName, then hPackageName, then bPackageName, in the same order writeToParcel writes them.
	 */
	public final void readFromParcel(Parcel in){
		appName =  in.readString();
		hPackageName = in.readString();
		bPackageName = in.readString();
	}

	public static final Parcelable.Creator<ReinstallInfo> CREATOR = new Parcelable.Creator<ReinstallInfo>()
	{
		@Override
		public ReinstallInfo createFromParcel(Parcel in)
		{
			return new ReinstallInfo(in);
		}

		@Override
		public ReinstallInfo[] newArray(int size) {
			return new ReinstallInfo[size];
		}

	};
}
