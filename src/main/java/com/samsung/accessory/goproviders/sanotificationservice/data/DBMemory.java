package com.samsung.accessory.goproviders.sanotificationservice.data;

import android.content.Context;

import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The in-memory store of the phone's panel notifications (source 5). Their sequence numbers lie
 * above 0x38000 (229376), where the watch reports the last panel number it holds, and below
 * 256 * 1024, the range the packet header carries.
 */
class DBMemory {
    private static final String TAG = "DBMemory";
    private static final int PANEL_SEQUENCE_BASE = 0x38000;
    private static final int PANEL_SEQUENCE_COUNT = 0x7FFF;

    private final List<NotificationUnit> mNotifications = new ArrayList<NotificationUnit>();
    private int mLastId = 0;

    DBMemory(Context context) {
        NSLog.i(TAG, "DBMemory()");
    }

    /**
     * Replaces the entries with the same window id, as the SQLite store does, and returns the new
     * entry's sequence number.
     */
    synchronized int addNotification(NotificationUnit noti) {
        removeByWindowId(noti.getWindowID());
        mLastId = mLastId % PANEL_SEQUENCE_COUNT + 1;
        int seqNumber = PANEL_SEQUENCE_BASE + mLastId;
        noti.setSequenceNumber(seqNumber);
        noti.setStatus(0);
        mNotifications.add(noti);
        return seqNumber;
    }

    private void removeByWindowId(String windowId) {
        if (windowId == null) {
            return;
        }
        Iterator<NotificationUnit> it = mNotifications.iterator();
        while (it.hasNext()) {
            if (windowId.equals(it.next().getWindowID())) {
                it.remove();
            }
        }
    }

    /**
     * True when the same notification, with the same content, is already stored.
     */
    synchronized Boolean checkDuplicationNotification(NotificationUnit noti) {
        for (NotificationUnit unit : mNotifications) {
            if (unit.getWindowID() != null && unit.getWindowID().equals(noti.getWindowID())
                    && unit.getTime() == noti.getTime()
                    && String.valueOf(unit.getJsonString()).equals(String.valueOf(noti.getJsonString()))) {
                return true;
            }
        }
        return false;
    }

    synchronized void deleteNotificationByPackageName(String packageName, int userId) {
        Iterator<NotificationUnit> it = mNotifications.iterator();
        while (it.hasNext()) {
            NotificationUnit unit = it.next();
            if (unit.getPackage().equals(packageName) && unit.getNotificationUserId() == userId) {
                it.remove();
            }
        }
    }

    synchronized boolean deleteNotificationbySequenceNumber(int seqNumber) {
        NotificationUnit unit = getNotificationByDBID(seqNumber);
        return unit != null && mNotifications.remove(unit);
    }

    synchronized List<NotificationUnit> getNotificationByUserId(int userId) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getNotificationUserId() == userId) {
                result.add(unit);
            }
        }
        return result;
    }

    synchronized NotificationUnit getNotificationByDBID(int seqNumber) {
        for (NotificationUnit unit : mNotifications) {
            if (unit.getSequenceNumber() == seqNumber) {
                return unit;
            }
        }
        return null;
    }

    synchronized NotificationUnit getNotificationByWindowId(String windowId) {
        for (NotificationUnit unit : mNotifications) {
            if (unit.getWindowID() != null && unit.getWindowID().equals(windowId)) {
                return unit;
            }
        }
        return null;
    }

    synchronized List<Integer> getDBIDByNotificationIDAndPackage(int notiID, String packageName) {
        return getDBIDByNotificationIDTagAndPackage(notiID, null, packageName);
    }

    /**
     * A null tag matches any tag.
     */
    synchronized List<Integer> getDBIDByNotificationIDTagAndPackage(int notiID, String notiTag, String packageName) {
        List<Integer> result = new ArrayList<Integer>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getNotificationID() == notiID && unit.getPackage().equals(packageName)
                    && (notiTag == null || notiTag.equals(unit.getTag()))) {
                result.add(unit.getSequenceNumber());
            }
        }
        return result;
    }

    synchronized List<NotificationUnit> getNotificationsByPackageName(String packageName, int userId) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getPackage().equals(packageName) && unit.getNotificationUserId() == userId) {
                result.add(unit);
            }
        }
        return result;
    }

    /**
     * 0 when the package has no entry.
     */
    synchronized int getMaxDbIdByPackageName(String packageName) {
        int max = 0;
        for (NotificationUnit unit : mNotifications) {
            if (unit.getPackage().equals(packageName)) {
                max = Math.max(max, unit.getSequenceNumber());
            }
        }
        return max;
    }

    synchronized List<NotificationUnit> getNotificationsLargerThan(int seqNumber) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getSequenceNumber() > seqNumber) {
                result.add(unit);
            }
        }
        return result;
    }

    synchronized List<NotificationUnit> getNotificationsByStatus(int status) {
        List<NotificationUnit> result = new ArrayList<NotificationUnit>();
        for (NotificationUnit unit : mNotifications) {
            if (unit.getStatus() == status) {
                result.add(unit);
            }
        }
        return result;
    }

    /**
     * Sequence number to window id.
     */
    synchronized HashMap<Integer, String> getSequencesByStatus(int status) {
        HashMap<Integer, String> result = new HashMap<Integer, String>();
        for (NotificationUnit unit : getNotificationsByStatus(status)) {
            result.put(unit.getSequenceNumber(), unit.getWindowID());
        }
        return result;
    }

    /**
     * Status 3 and above mean sent to the watch.
     */
    synchronized boolean getSentInfoExists(int seqNumber) {
        NotificationUnit unit = getNotificationByDBID(seqNumber);
        return unit != null && unit.getStatus() >= 3;
    }

    /**
     * Returns the number of entries changed, 0 or 1.
     */
    synchronized int updateNotificationStatus(int seqNumber, int status) {
        NotificationUnit unit = getNotificationByDBID(seqNumber);
        if (unit == null) {
            return 0;
        }
        unit.setStatus(status);
        return 1;
    }

    synchronized int updateNotificationJsonString(int seqNumber, String jsonString) {
        NotificationUnit unit = getNotificationByDBID(seqNumber);
        if (unit == null) {
            return 0;
        }
        unit.setJsonString(jsonString);
        return 1;
    }

    synchronized int getNotificationsCount() {
        return mNotifications.size();
    }

    synchronized void clearDataFromDB() {
        mNotifications.clear();
    }

    void releaseDb() {
        clearDataFromDB();
    }

    /**
     * Writes to the log as well, and only there when writer is null.
     */
    synchronized void printRecords(PrintWriter writer) {
        for (NotificationUnit unit : mNotifications) {
            String record = unit.getSequenceNumber() + " " + unit.getPackage() + " [" + unit.getNotificationUserId() + "/"
                    + unit.getNotificationID() + "] status " + unit.getStatus() + " " + unit.getWindowID();
            NSLog.i(TAG, record);
            if (writer != null) {
                writer.println(record);
            }
        }
    }
}
