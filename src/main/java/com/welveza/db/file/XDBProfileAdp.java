package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;

/**
 * Static accessors for the profile rows; profile index i is row i + 1. The setters without an index change the
 * profile in use.
 */
public class XDBProfileAdp {

    public static XDBProfileInfo xdbGetProfileInfo(int nIndex) {
        XDBProfileInfo info = xdbGetProfileInfoForUpdate(nIndex);
        return info != null ? info : new XDBProfileInfo();
    }

    private static XDBProfileInfo xdbGetProfileInfoForUpdate(int nIndex) {
        try {
            XDBProfileInfo info = XDMDbSqlQuery.xdmDbFetchProfileRow(nIndex + 1);
            return info != null ? info : new XDBProfileInfo();
        } catch (XDBUserDBException e) {
            e.failHandling();
            return null;
        }
    }

    public static void xdbSetProfileInfo(int nIndex, XDBProfileInfo info) {
        try {
            XDMDbSqlQuery.xdmDbUpdateProfileRow(nIndex + 1, info);
        } catch (XDBUserDBException e) {
            e.failHandling();
        }
    }

    public static String xdbGetProfileName(int nIndex) {
        return xdbGetProfileInfo(nIndex).ProfileName;
    }

    public static void xdbSetServerUrl(String szUrl) {
        XDBProfileInfo info = xdbGetProfileInfoForUpdate(XDBProfileListAdp.xdbGetProfileIndex());
        if (info == null) return;
        info.ServerUrl = szUrl;
        xdbSetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex(), info);
    }

    public static void xdbSetServerAddress(String szAddress) {
        XDBProfileInfo info = xdbGetProfileInfoForUpdate(XDBProfileListAdp.xdbGetProfileIndex());
        if (info == null) return;
        info.ServerIP = szAddress;
        xdbSetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex(), info);
    }

    public static void xdbSetServerPort(int nPort) {
        XDBProfileInfo info = xdbGetProfileInfoForUpdate(XDBProfileListAdp.xdbGetProfileIndex());
        if (info == null) return;
        info.ServerPort = nPort;
        xdbSetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex(), info);
    }

    public static void xdbSetServerProtocol(String szProtocol) {
        XDBProfileInfo info = xdbGetProfileInfoForUpdate(XDBProfileListAdp.xdbGetProfileIndex());
        if (info == null) return;
        info.Protocol = szProtocol;
        xdbSetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex(), info);
    }
}
