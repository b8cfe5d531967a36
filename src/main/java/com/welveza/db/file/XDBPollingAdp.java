/*
 * Reads and updates the single polling settings record kept in database row 1, using XDMDbSqlQuery
 * for storage. xdbGetPollingInfo and xdbSetPollingInfo are the only methods that touch the
 * database. Each field setter fetches the whole row through the getter, changes one field and
 * writes the whole row back through the setter. Errors are logged and swallowed, never thrown, so
 * callers cannot tell a failed write from a successful one.
 */
package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDBInterface;
import com.welveza.interfaces.XPollingInterface;
import com.sec.android.fotaprovider.common.Log;

public class XDBPollingAdp implements XDBInterface, XPollingInterface {

    /**
     * Returns null when the fetch fails; on XDBUserDBException it also calls that exception's
     * failHandling before returning.
     */
    public static XDBPollingInfo xdbGetPollingInfo() {
        XDBPollingInfo pollingInfo = null;

        try {
            pollingInfo = XDMDbSqlQuery.xdmDbFetchPollingRow(1);
        }catch (XDBUserDBException e) {
            Log.E( e.toString() );
            e.failHandling();
        }catch (Exception e) {
            Log.E( e.toString() );
        }

        return pollingInfo;
    }

    /**
     * Overwrites every column of row 1 with the given object, so it should be a fully populated
     * record, normally one obtained from xdbGetPollingInfo.
     */
    public static void xdbSetPollingInfo(XDBPollingInfo _pollingInfo) {
        try {
            XDMDbSqlQuery.xdmDbUpdatePollingRow(1, _pollingInfo);
        }catch (XDBUserDBException e) {
            Log.E( e.toString() );
            e.failHandling();
        }catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingUrl(String _szUrl) {
        try {
            // When the fetch returned null, the assignment below throws NullPointerException,
            // which the catch logs; the row is then left unchanged and the value is dropped. The
            // same holds for every setter that follows.
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_szUrl = _szUrl;
            // Each single-field setter costs one fetch and one update, so changing three fields
            // this way means six database calls.
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingPeriodUnit(String _szPeriodUnit) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_szPeriodUnit = _szPeriodUnit;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingPeriod(int _nPeriod) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_nPeriod = _nPeriod;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingTime(int _nTime) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_nTime = _nTime;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingRange(int _nRange) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_nRange = _nRange;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingCycleOfDeviceHeartbeat(int _nCycleOfDeviceHeartbeat) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_nCycleOfDeviceHeartbeat = _nCycleOfDeviceHeartbeat;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingServiceURL(String _szServiceURL) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_szServiceURL = _szServiceURL;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static long xdbGetPollingNextPollingTime() {
        // Stays 0 if the row cannot be read, so a caller cannot tell a failed read from a stored
        // time of 0.
        long lastPollingTime = 0;
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            lastPollingTime = tInfo.m_nNextPollingTime;
        } catch (Exception e) {
            Log.E( e.toString() );
        }

        return lastPollingTime;
    }

    public static void xdbSetPollingNextPollingTime(long _nNextPollingTime) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_nNextPollingTime = _nNextPollingTime;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }

    public static void xdbSetPollingVersionFileName(String _szVersionFileName) {
        try {
            XDBPollingInfo tInfo = xdbGetPollingInfo();
            tInfo.m_szVersionFileName= _szVersionFileName;
            xdbSetPollingInfo(tInfo);
        } catch (Exception e) {
            Log.E( e.toString() );
        }
    }
}
