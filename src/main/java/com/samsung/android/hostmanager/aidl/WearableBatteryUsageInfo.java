/*
 * Parcelable snapshot of a wearable's battery usage: address, level and charging mode as strings,
 * remaining and usage times and an app count as ints, plus a list of per-app entries.
 * writeToParcel emits the scalars, then the list size, then each entry as a Parcelable.
 * readFromParcel consumes the same sequence and uses the size to know how many entries to read.
 * Setters are protected, so outside callers get only the getters.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WearableBatteryUsageInfo implements Parcelable
{
    private String address;
    private String batteryLevel;
    private String chargingMode;
    private int remainTime;
    private int usageTime;
    private int numOfApp;
    /**
     * writeToParcel calls size() on this list, so it must be non-null when the object is
     * parcelled.
     */
    private ArrayList<WearableBatteryUsageAppInfo> appInfoList;

    public WearableBatteryUsageInfo()
    {
        this.appInfoList = new ArrayList<>();
    }

    public WearableBatteryUsageInfo(Parcel in)
    {
        this.appInfoList = new ArrayList<>();
        readFromParcel(in);
    }

    public WearableBatteryUsageInfo(String address, String batteryLevel, String chargingMode, int remainTime, int usageTime, int numOfApp, ArrayList<WearableBatteryUsageAppInfo> appInfoList)
    {
        this.appInfoList = new ArrayList<>();
        this.address = address;
        this.batteryLevel = batteryLevel;
        this.chargingMode = chargingMode;
        this.remainTime = remainTime;
        this.usageTime = usageTime;
        this.numOfApp = numOfApp;
        // Replaces the empty list created above with the caller's own list, which is stored as is,
        // not copied, so later changes to it show here.
        this.appInfoList = appInfoList;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.address);
        dest.writeString(this.batteryLevel);
        dest.writeString(this.chargingMode);
        dest.writeInt(this.remainTime);
        dest.writeInt(this.usageTime);
        dest.writeInt(this.numOfApp);
        // numOfApp travels separately from this count and the two are not checked against each
        // other. Example: numOfApp 5 with a 3-item list writes 5, then 3, and the reader restores
        // both as given.
        dest.writeInt(this.appInfoList.size());

        for(WearableBatteryUsageAppInfo appInfo : this.appInfoList)
            dest.writeParcelable(appInfo, flags);
    }

    public void readFromParcel(Parcel in)
    {
        this.address = in.readString();
        this.batteryLevel = in.readString();
        this.chargingMode = in.readString();
        this.remainTime = in.readInt();
        this.usageTime = in.readInt();
        this.numOfApp = in.readInt();
        int listCount = in.readInt();

        if(this.appInfoList != null)
        {
            // Clearing first lets readFromParcel run on a reused object without keeping earlier
            // entries.
            this.appInfoList.clear();

            for(int i = 0; i < listCount; i++)
            {
                // Passes this class's loader so the entry type can be resolved while unparcelling.
                WearableBatteryUsageAppInfo appInfo = in.readParcelable(WearableBatteryUsageAppInfo.class.getClassLoader());
                this.appInfoList.add(appInfo);
            }
        }
    }

    public static final Creator<WearableBatteryUsageInfo> CREATOR = new Creator<WearableBatteryUsageInfo>()
    {
        @Override
        public WearableBatteryUsageInfo createFromParcel(Parcel in)
        {
            return new WearableBatteryUsageInfo(in);
        }

        @Override
        public WearableBatteryUsageInfo[] newArray(int size)
        {
            return new WearableBatteryUsageInfo[size];
        }
    };

    public String getAddress() { return this.address; }
    protected void setAddress(String str) { this.address = str; }

    public String getBatteryLevel() { return this.batteryLevel; }
    protected void setBatteryLevel(String str) { this.batteryLevel = str; }

    public String getChargingMode() { return this.chargingMode; }
    protected void setChargingMode(String str) { this.chargingMode = str; }

    public int getRemainTime() { return this.remainTime; }
    protected void setRemainTime(int time) { this.remainTime = time; }

    public int getUsageTime() { return this.usageTime; }
    protected void setUsageTime(int time) { this.usageTime = time; }

    public int getNumOfApp() { return this.numOfApp; }
    protected void setNumOfApp(int num) { this.numOfApp = num; }

    public ArrayList<WearableBatteryUsageAppInfo> getAppInfo() { return this.appInfoList; }
    protected void setAppInfo(ArrayList<WearableBatteryUsageAppInfo> appInfo) { this.appInfoList = appInfo; }
}
