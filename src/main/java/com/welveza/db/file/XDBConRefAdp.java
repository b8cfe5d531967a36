package com.welveza.db.file;

import com.welveza.db.sql.XDMDbSqlQuery;

/**
 * The network settings (access point, proxy) of network row 1.
 */
public class XDBConRefAdp {

    /**
     * Null when the row cannot be read.
     */
    public static XDBConRefInfo xdbGetConRef() {
        try {
            return XDMDbSqlQuery.xdmDbFetchNetworkRow(1);
        } catch (XDBUserDBException e) {
            e.failHandling();
            return null;
        }
    }

    public static void xdbSetConRef(XDBConRefInfo info) {
        try {
            XDMDbSqlQuery.xdmDbUpdateNetworkRow(1, info);
        } catch (XDBUserDBException e) {
            e.failHandling();
        }
    }
}
