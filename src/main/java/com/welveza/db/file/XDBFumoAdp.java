package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.sec.android.fotaprovider.common.Log;

/**
 * Static accessors for fumo row 1. Each setter reads the whole row, changes one field and writes it back; a row
 * that cannot be read reads as a fresh one, and is not written over.
 */
public class XDBFumoAdp {

    public static XDBFumoInfo xdbGetObjectFUMO() {
        XDBFumoInfo fumoInfo = xdbGetObjectFUMOForUpdate();
        return fumoInfo != null ? fumoInfo : new XDBFumoInfo();
    }

    private static XDBFumoInfo xdbGetObjectFUMOForUpdate() {
        try {
            XDBFumoInfo fumoInfo = XDMDbSqlQuery.xdmDbFetchFUMORow(1);
            return fumoInfo != null ? fumoInfo : new XDBFumoInfo();
        } catch (XDBUserDBException e) {
            e.failHandling();
            return null;
        }
    }

    public static void xdbSetObjectFUMO(XDBFumoInfo fumoInfo) {
        try {
            XDMDbSqlQuery.xdmDbUpdateFUMORow(1, fumoInfo);
        } catch (XDBUserDBException e) {
            e.failHandling();
        }
    }

    public static int xdbGetFUMOStatus() {
        return xdbGetObjectFUMO().nStatus;
    }

    public static void xdbSetFUMOStatus(int nStatus) {
        Log.I("FUMO status : " + nStatus);
        XDBFumoInfo fumoInfo = xdbGetObjectFUMOForUpdate();
        if (fumoInfo == null) return;
        fumoInfo.nStatus = nStatus;
        xdbSetObjectFUMO(fumoInfo);
    }

    public static int xdbGetFUMOInitiatedType() {
        return xdbGetObjectFUMO().nInitiatedType;
    }

    public static void xdbSetFUMOInitiatedType(int nType) {
        XDBFumoInfo fumoInfo = xdbGetObjectFUMOForUpdate();
        if (fumoInfo == null) return;
        fumoInfo.nInitiatedType = nType;
        xdbSetObjectFUMO(fumoInfo);
    }

    public static int xdbGetUiMode() {
        return xdbGetObjectFUMO().nUiMode;
    }

    public static void xdbSetUiMode(int nUiMode) {
        XDBFumoInfo fumoInfo = xdbGetObjectFUMOForUpdate();
        if (fumoInfo == null) return;
        fumoInfo.nUiMode = nUiMode;
        xdbSetObjectFUMO(fumoInfo);
    }

    public static void xdbSetFUMOResultCode(String szResultCode) {
        XDBFumoInfo fumoInfo = xdbGetObjectFUMOForUpdate();
        if (fumoInfo == null) return;
        fumoInfo.ResultCode = szResultCode;
        xdbSetObjectFUMO(fumoInfo);
    }

    public static long xdbGetObjectSizeFUMO() {
        return xdbGetObjectFUMO().nObjectSize;
    }

    public static String xdbGetFUMODeltaHash() {
        return xdbGetObjectFUMO().szObjectHash;
    }

    public static boolean xdbGetFUMOWifiOnlyDownload() {
        return xdbGetObjectFUMO().m_bWifiOnlyDownload;
    }

    public static String xdbGetFUMODDContentType() {
        return xdbGetObjectFUMO().m_szContentType;
    }

    public static String xdbGetFUMODDAcceptType() {
        return xdbGetObjectFUMO().m_szAcceptType;
    }
}
