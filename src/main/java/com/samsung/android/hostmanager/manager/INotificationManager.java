/*
 * Defines what a device's notification manager must offer: notification app lists by display or
 * app type, their marked state, notification settings, per-app switches and lifecycle calls.
 * GearDeviceManager relies on three lifecycle calls. It calls destroy before dropping an instance,
 * checks isInitialized to decide whether a cached instance must be replaced, and calls restore on
 * a freshly created one.
 */
package com.samsung.android.hostmanager.manager;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public interface INotificationManager {

    int getMarkedAppsCount();
    NotificationSettings getNotificationSettings();
    /**
     * GearDeviceManager calls this just before it drops its reference, and it never reuses an
     * instance afterwards.
     */
    void destroy();
    void reset(Context context);
    String isContainsPackage(int displayType, String packageName);
    NotificationApp isExistAndMarked(int displayType, String packageName, int appType);
    NotificationApp getNotificationApp(String packageName, int appType);
    void updateAppListAll();
    void prepareAppList(boolean forceUpdate);
    void updateAppList(int displayType, boolean needUpdateSettings, int appType);
    boolean setAppMarked(int appType, boolean marked, boolean showMsg);
    boolean setGearAppMarked(String packageName, boolean show);
    void markAll(boolean marked);
    void addToList(int appType, NotificationApp notiApp);
    NotificationApp checkNormalNotification(NotificationApp notiApp, boolean forceUpdate);
    void setNotificationAppList(int appType, ArrayList<NotificationApp> notilist);

    void updateGreyOutApps();
    ArrayList<NotificationApp> getNotificationList(int appType, boolean requestTop);
    void updateAppName(Context context);
    String getPackageName(String packageName, int notiType);

    NotificationApp getNotificationAppByAppId(int appId, Context context);
    void dumpNotificationData(PrintWriter mWriter);
    /**
     * The per-app setters declare RemoteException, so callers must catch it, while
     * setNotificationSettings declares the broader Exception.
     */
    void setNotificationOnOff(String applicationName, boolean value) throws RemoteException;
    void setNotiIndication(String applicationName, boolean value) throws RemoteException;
    void setNotificationScreenOnOff(String applicationName, boolean value) throws RemoteException;
    void setDetailByGesture(String applicationName, boolean value) throws RemoteException;
    void setNotificationSettings(NotificationSettings settings) throws Exception;
    boolean isListCreated();
    /**
     * restoreNotificationManager calls this only on a newly built instance, right after the
     * previous one was destroyed.
     */
    void restore();
    /**
     * Returning false makes GearDeviceManager.getNotificationManager destroy this instance and
     * build a new one on that same request.
     */
    boolean isInitialized();
    String getDeviceId();
    void setShowWhileWearingGear(String name, boolean value) throws RemoteException;
    boolean getDefaultSet(String clockPackage);
    List<NotificationInfo> getNotificationInfo(int type, String packageName, int id);
    boolean getShowWhileWearingGear(String name);
    boolean isNotificationEnabled(String packageName, int id, String label, int type);
    String getPackageNameByAppId(int id, Context cr);
}
