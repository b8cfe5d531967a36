package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDBInterface;

/**
 * Static accessors for profilelist row 1: the profile in use and the profile names.
 */
public class XDBProfileListAdp {

    public static XDBProfileListInfo xdbGetProfileListInfo() {
        XDBProfileListInfo info = xdbGetProfileListInfoForUpdate();
        return info != null ? info : new XDBProfileListInfo();
    }

    private static XDBProfileListInfo xdbGetProfileListInfoForUpdate() {
        try {
            XDBProfileListInfo info = XDMDbSqlQuery.xdmDbFetchProfileListRow(XDBInterface.XDM_SQL_DB_PROFILELIST_ROWID);
            return info != null ? info : new XDBProfileListInfo();
        } catch (XDBUserDBException e) {
            e.failHandling();
            return null;
        }
    }

    private static void xdbSetProfileListInfo(XDBProfileListInfo info) {
        try {
            XDMDbSqlQuery.xdmDbUpdateProfileListRow(XDBInterface.XDM_SQL_DB_PROFILELIST_ROWID, info);
        } catch (XDBUserDBException e) {
            e.failHandling();
        }
    }

    public static int xdbGetProfileIndex() {
        return xdbGetProfileListInfo().Profileindex;
    }

    public static void xdbSetProfileIndex(int nIndex) {
        XDBProfileListInfo info = xdbGetProfileListInfoForUpdate();
        if (info == null) return;
        info.Profileindex = nIndex;
        xdbSetProfileListInfo(info);
    }

    public static String[] xdbGetProfileName() {
        return xdbGetProfileListInfo().ProfileName;
    }

    public static void xdbSetProfileName(int nIndex, String szName) {
        XDBProfileListInfo info = xdbGetProfileListInfoForUpdate();
        if (info == null) return;
        info.ProfileName[nIndex] = szName;
        xdbSetProfileListInfo(info);
    }
}
