/*
 * Reads and updates the postpone record kept in database row 1 through XDMDbSqlQuery. The record
 * holds postpone counts, limits, status, force, auto-install and current-version values.
 * xdbGetPostPoneInfo and xdbSetPostPoneInfo do the storage work. Each field accessor fetches the
 * whole row, reads or changes one field, and for setters writes the whole row back. Failures are
 * logged and swallowed, so getters fall back to a default value and setters silently leave the row
 * unchanged.
 */
package com.welveza.db.file;

import android.text.TextUtils;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDMInterface;
import com.welveza.interfaces.XUIInterface;
import com.sec.android.fotaprovider.common.Log;

public class XDBPostPoneAdp implements XDMInterface {

    /**
     * Returns null on any failure, and additionally calls failHandling when the failure is an
     * XDBUserDBException; every accessor below dereferences the result inside its own try block.
     */
    public static XDBPostPoneInfo xdbGetPostPoneInfo() {
        XDBPostPoneInfo postPoneInfo = null;
        try {
            postPoneInfo = XDMDbSqlQuery.xdmDbFetchPostPoneRow(1);
        } catch (XDBUserDBException e) {
            Log.E( e.toString() );
            e.failHandling();
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return postPoneInfo;
    }

    /**
     * Replaces all columns of row 1 with this object, so pass a record read from
     * xdbGetPostPoneInfo rather than a new partial one.
     */
    public static void xdbSetPostPoneInfo(XDBPostPoneInfo postPoneInfo ){
        try {
            XDMDbSqlQuery.xdmDbUpdatePostPoneRow(1, postPoneInfo);
        } catch (XDBUserDBException e) {
            Log.E( e.toString() );
            e.failHandling();
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static long xdbGetPostponeEndTime() {
        // Returned as 0 when the row cannot be read; the log line below still prints, showing 0.
        long nEndTime = 0;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            nEndTime =  info.tEndTime;

        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Get Postpone endtime : " + nEndTime );
        return nEndTime;
    }

    public static int xdbGetPostponeCount() {
        int nPostPoneCount = 0;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            nPostPoneCount =  info.nPostPoneCount;
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Get Postpone count : " + nPostPoneCount );
        return nPostPoneCount;
    }

    public static void xdbSetPostponeCount(int nCount) {
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            info.nPostPoneCount = nCount;
            xdbSetPostPoneInfo(info);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        // Logged after the try block, so the message appears even when the write failed.
        Log.I( "Set Postpone count : " + nCount );
        return;
    }

    public static int xdbGetPostponeMaxCount() {
        // Unlike the other getters, which fall back to 0 or false, this one falls back to the XUI
        // default count. A null row raises NullPointerException on the next read, and the first
        // catch handles it with the same logging as any other error.
        int nPostPoneMaxCount = XUIInterface.XUI_MAX_POSTPONE_DEFAULT_COUNT;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            nPostPoneMaxCount = info.nPostPoneMaxCount;

        } catch (NullPointerException e) {
            Log.E( e.toString() );
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Get Postpone Max Count : " + nPostPoneMaxCount );
        return nPostPoneMaxCount;
    }

    public static void xdbSetPostponeMaxCount(int nMaxCount) {
        // Logged before the write is attempted, so a log entry does not prove the value was
        // stored.
        Log.I("Set Postpone Max Count : " + nMaxCount);
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            info.nPostPoneMaxCount = nMaxCount;
            xdbSetPostPoneInfo(info);
        } catch (NullPointerException e) {
            Log.E( e.toString() );
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return;
    }

    public static int xdbGetPostponeStatus() {
        // An int status despite the name; it falls back to 0 on failure.
        int bDownload = 0;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            bDownload = info.nPostPoneDownload;
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Get Postpone status : " + bDownload );
        return bDownload;
    }

    public static void xdbSetPostponeStatus(int nDownload) {
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            info.nPostPoneDownload = nDownload;
            xdbSetPostPoneInfo(info);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Set Postpone status : " + nDownload );
        return;
    }

    public static String xdbGetPostPoneCurrentVersion() {
        String szCurrentVersion = "";
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            // TextUtils.isEmpty treats both null and "" as empty, so this getter never returns
            // null, only the stored text or "".
            if (TextUtils.isEmpty(info.CurrentVersion) == false) {
                szCurrentVersion = info.CurrentVersion;
            }
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return szCurrentVersion;
    }

    public static void xdbSetPostPoneCurrentVersion(Object ObjCurrentVersion) {
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            // Stores the argument's toString form; for example, passing the Integer 5 stores "5".
            // A null argument throws NullPointerException here, which is caught, so the stored
            // version stays as it was.
            info.CurrentVersion = ObjCurrentVersion.toString();
            xdbSetPostPoneInfo(info);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return;
    }

    public static boolean xdbGetPostponeAutoinstall() {
        // Falls back to false when the row cannot be read.
        boolean bAutoInstall = false;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            bAutoInstall = info.bAutoInstall;

        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return bAutoInstall;
    }

    public static void xdbSetPostponeAutoinstall(boolean bInstall) {
        Log.I("Set Autoinstall status : " + bInstall);
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            info.bAutoInstall = bInstall;
            xdbSetPostPoneInfo(info);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return;
    }

    public static int xdbGetPostponeForce() {
       // Falls back to 0 when the row cannot be read.
       int nForce = 0;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            nForce= info.nForce;
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Get Force status : "+nForce);
        return nForce;
    }

    public static void xdbSetPostponeForce(int nForce) {
        Log.I("Set Force status : " + nForce);
        try {
            XDBPostPoneInfo info =  xdbGetPostPoneInfo();
            info.nForce=nForce;
            xdbSetPostPoneInfo(info);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return;
    }

    public static int xdbGetPostponeWifiCount() {
        // A separate counter from nPostPoneCount, stored in its own field of the same row; it
        // falls back to 0 on failure.
        int nWifiPostPoneCount = 0;
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            nWifiPostPoneCount = info.nWifiPostPoneCount;
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        Log.I( "Get WifiPostponeCount : " + nWifiPostPoneCount );
        return nWifiPostPoneCount;
    }

    public static void xdbSetPostponeWifiCount(int nCount) {
        Log.I("Set WifiPostponeCount : " + nCount);
        try {
            XDBPostPoneInfo info = xdbGetPostPoneInfo();
            info.nWifiPostPoneCount = nCount;
            xdbSetPostPoneInfo(info);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
        return;
    }
}
