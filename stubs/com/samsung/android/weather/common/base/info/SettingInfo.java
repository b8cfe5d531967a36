// Part of the weather SDK stand-in (see README, "Stand-ins"): the weather settings as the local store keeps them.
// Temperature scale 1 is Celsius, 0 Fahrenheit. DBRetriever.setSettingInfo writes every value the object holds.
package com.samsung.android.weather.common.base.info;

import org.json.JSONObject;

public class SettingInfo extends JsonInfo {

    public SettingInfo(JSONObject data) {
        super(data);
    }

    public int getTempScale() { return i("tempScale"); }
    public void setTempScale(int scale) { put("tempScale", scale); }
    public int getAutoRefreshTime() { return i("autoRefreshTime"); }
    public void setAutoRefreshTime(int time) { put("autoRefreshTime", time); }
    public long getAutoRefNextTime() { return l("autoRefNextTime"); }
    public void setAutoRefNextTime(long time) { put("autoRefNextTime", time); }
    public int getCheckCurrentCityLocation() { return i("checkCurrentCityLocation"); }
    public void setCheckCurrentCityLocation(int check) { put("checkCurrentCityLocation", check); }
    public int getShowUseLocationPopup() { return i("showUseLocationPopup"); }
    public void setShowUseLocationPopup(int show) { put("showUseLocationPopup", show); }
    public String getPpGrantVersion() { return s("ppGrantVersion"); }
    public void setPpGrantVersion(String version) { put("ppGrantVersion", version); }
    public int getAutoScroll() { return i("autoScroll"); }
    public int getRefreshEntering() { return i("refreshEntering"); }
    public String getLastSelLocation() { return s("lastSelLocation"); }
    public int getCurrentLocationError() { return i("currentLocationError"); }
    public int getNotification() { return i("notification"); }
    public long getNotificationSetTime() { return l("notificationSetTime"); }
    public String getInitialCpType() { return s("initialCpType"); }

    /** The store takes the whole object on each write, so there are no pending changes to forget. */
    public void clearChanges() {
    }
}
