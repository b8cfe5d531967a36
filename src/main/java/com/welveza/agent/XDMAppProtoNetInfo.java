package com.welveza.agent;

import android.content.Context;

import com.welveza.db.file.XDBConRefAdp;
import com.welveza.db.file.XDBConRefInfo;

/**
 * The network account the test screens show: its name is the stored access point's profile name.
 */
public class XDMAppProtoNetInfo {
    public XDMAppConnectSetting napAddr = new XDMAppConnectSetting();
    public XDMAuthInfo authInfo = new XDMAuthInfo();
    public String szAccountName;

    public static class XDMAuthInfo {
    }

    public XDMAppProtoNetInfo(Context context) {
        XDBConRefInfo conRef = XDBConRefAdp.xdbGetConRef();
        if (conRef != null) {
            szAccountName = conRef.NAP.NetworkProfileName;
        }
    }

    public void xdmAgentAppProtoSetAccount(XDMAppProtoNetInfo info) {
        XDBConRefInfo conRef = XDBConRefAdp.xdbGetConRef();
        if (conRef != null) {
            conRef.NAP.NetworkProfileName = info.szAccountName;
            XDBConRefAdp.xdbSetConRef(conRef);
        }
    }
}
