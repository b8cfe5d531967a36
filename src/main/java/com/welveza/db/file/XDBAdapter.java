package com.welveza.db.file;

import com.welveza.tp.XTPHttpUtil;

/**
 * The connection type (1 https, 2 http) of a stored server address: 0 the management server, 1 the download.
 */
public class XDBAdapter {
    public static int xdbGetConnectType(int nAppId) {
        return XTPHttpUtil.xtpHttpGetConnectType(XDB.xdbGetServerUrl(nAppId));
    }
}
