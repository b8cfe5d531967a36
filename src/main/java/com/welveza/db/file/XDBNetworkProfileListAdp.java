package com.welveza.db.file;

/**
 * The network profile to edit: the one network row there is.
 */
public class XDBNetworkProfileListAdp {
    public static XDBNetworkProfileList xdbGetNetProfileListInfo() {
        XDBNetworkProfileList list = new XDBNetworkProfileList();
        list.ConRef = XDBConRefAdp.xdbGetConRef();
        return list;
    }
}
