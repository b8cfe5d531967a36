package com.welveza.agent;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.welveza.XDMDmUtils;
import com.welveza.adapter.XDMDevinfAdapter;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.file.XDBPostPoneAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.interfaces.XTPInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.interfaces.XUIInterface;
import com.welveza.tp.XTPAdapter;
import com.welveza.ui.XUIDialogActivity;
import com.welveza.ui.handler.XDMToastHandler;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.FotaProviderUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The session with the device-management server, for the watch: one SyncML DM 1.2 package each way, in WBXML,
 * through XTPAdapter (appid 0). A check sends the watch's device info with a client-initiated alert (1201); the
 * server answers with the FUMO nodes of the package it offers, with its install terms (force flag, most times the
 * install may be put off), or with none. A report sends the update's result
 * code with a generic alert (1226).
 */
public class XDMAgent {
    public static final String XDM_FUMO_PKG_URL = "./FUMO/DownloadAndUpdate/PkgURL";
    public static final String XDM_FUMO_PKG_VERSION = "./FUMO/PkgVersion";
    public static final String XDM_FUMO_PKG_SIZE = "./FUMO/Ext/PkgSize";
    public static final String XDM_FUMO_PKG_HASH = "./FUMO/Ext/PkgHash";
    public static final String XDM_FUMO_PKG_DESC = "./FUMO/Ext/PkgDesc";
    public static final String XDM_FUMO_FORCE = "./FUMO/Ext/Force";
    public static final String XDM_FUMO_POSTPONE_MAX_COUNT = "./FUMO/Ext/PostponeMaxCount";
    private static final String ACTION_CHECKED_DATE = "com.sec.android.fotaprovider.FOTA_CHECKED_DATE_UPDATE";
    private static final int XDM_STATUS_REPORT = 80;

    /** SyncML code page 0, from token 0x05 on. */
    private static final String[] XDM_WBXML_TAGS = {"Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID",
            "CmdRef", "Copy", "Cred", "Data", "Delete", "Exec", "Final", "Get", "Item", "Lang", "LocName", "LocURI",
            "Map", "MapItem", "Meta", "MsgID", "MsgRef", "NoResp", "NoResults", "Put", "Replace", "RespURI",
            "Results", "Search", "Sequence", "SessionID", "SftDel", "Source", "SourceRef", "Status", "Sync",
            "SyncBody", "SyncHdr", "SyncML", "Target", "TargetRef", "", "VerDTD", "VerProto"};
    /** WBXML 1.2, "-//SYNCML//DTD SyncML 1.2//EN", UTF-8, no string table. */
    private static final byte[] XDM_WBXML_HEADER = {0x02, (byte) 0xA4, 0x01, 0x6A, 0x00};

    private static volatile int m_nSyncMode = 0;
    private static XTPAdapter m_Tp = null;
    private static int m_nSessionId = 0;

    /**
     * Above 0 while a session runs.
     */
    public static int xdmAgentGetSyncMode() {
        return m_nSyncMode;
    }

    /**
     * Runs on the task thread: a report when a result waits (status 80), otherwise a check.
     */
    public static void xdmAgentStartSession() {
        boolean bReport = XDBFumoAdp.xdbGetFUMOStatus() == XDM_STATUS_REPORT;
        XDBFumoInfo fumo = XDBFumoAdp.xdbGetObjectFUMO();
        Map<String, String> items = new HashMap<>();
        if (bReport) {
            items.put("./FUMO/DownloadAndUpdate", fumo.ResultCode);
        } else {
            items.put("./DevInfo/DevId", XDMDevinfAdapter.xdmDevAdpGetFullDeviceID());
            items.put("./DevInfo/Man", XDMDevinfAdapter.xdmDevAdpGetManufacturer());
            items.put("./DevInfo/Mod", XDMDevinfAdapter.xdmDevAdpGetModel());
            items.put("./DevInfo/Lang", XDMDevinfAdapter.xdmDevAdpGetLanguage());
            items.put("./DevDetail/FwV", XDMDevinfAdapter.xdmDevAdpGetFirmwareVersion());
        }
        m_nSyncMode = 1;
        // With no server set (a new install) there is no one to ask: the session fails as one without network.
        byte[] reply = TextUtils.isEmpty(XDB.xdbGetServerUrl(0)) ? null
                : xdmAgentExchange(xdmAgentMakeMessage(bReport ? "1226" : "1201", items));
        m_nSyncMode = 0;
        XUIDialogActivity.xuiDlgRemove();
        if (reply == null) {
            Log.W("session failed");
            if (XDBFumoAdp.xdbGetUiMode() == 1) {
                XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(R.string.STR_DM_UNABLE_NETWORK), Toast.LENGTH_SHORT);
            }
            return;
        }
        fumo = XDBFumoAdp.xdbGetObjectFUMO();
        fumo.ServerUrl = XDB.xdbGetServerUrl(0);
        fumo.ServerIP = XDB.xdbGetServerAddress(0);
        if (bReport) {
            // The result stays as the last one; the update is over.
            XDB.xdbDeleteFile(XDB.xdbGetFileIdFirmwareData());
            fumo.nStatus = 0;
            fumo.nInitiatedType = 0;
            XDBFumoAdp.xdbSetObjectFUMO(fumo);
            return;
        }
        XDMDmUtils.getContext().sendBroadcast(new Intent(ACTION_CHECKED_DATE).putExtra("time", System.currentTimeMillis()));
        try {
            items = xdmWbxmlItems(reply);
        } catch (RuntimeException e) {
            Log.E("reply not understood: " + e);
            return;
        }
        String size = items.get(XDM_FUMO_PKG_SIZE);
        if (TextUtils.isEmpty(items.get(XDM_FUMO_PKG_URL)) || TextUtils.isEmpty(size) || !TextUtils.isDigitsOnly(size)) {
            Log.I("no update");
            XDBFumoAdp.xdbSetObjectFUMO(fumo);
            if (XDBFumoAdp.xdbGetUiMode() == 1) {
                XDMToastHandler.xdmShowToast(XDMDmUtils.getContext().getString(R.string.STR_FOTA_NO_UPDATE), Toast.LENGTH_SHORT);
            }
            return;
        }
        fumo.m_szObjectDownloadUrl = items.get(XDM_FUMO_PKG_URL);
        fumo.szUpdateFWVer = items.get(XDM_FUMO_PKG_VERSION);
        fumo.szObjectHash = items.get(XDM_FUMO_PKG_HASH);
        fumo.szDescription = items.get(XDM_FUMO_PKG_DESC);
        fumo.nObjectSize = Long.parseLong(size);
        fumo.ResultCode = null;
        fumo.nStatus = 200;
        XDBFumoAdp.xdbSetObjectFUMO(fumo);
        XDBPostPoneAdp.xdbSetPostponeForce(xdmAgentGetInt(items.get(XDM_FUMO_FORCE), 0));
        XDBPostPoneAdp.xdbSetPostponeMaxCount(xdmAgentGetInt(items.get(XDM_FUMO_POSTPONE_MAX_COUNT),
                XUIInterface.XUI_MAX_POSTPONE_DEFAULT_COUNT));
        XDB.xdbDeleteFile(XDB.xdbGetFileIdFirmwareData());
        XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO);
        FotaProviderUtil.sendIntentBadgeCount(1);
    }

    /**
     * The offer's number, or the default where the offer gives none.
     */
    private static int xdmAgentGetInt(String value, int nDefault) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) ? Integer.parseInt(value) : nDefault;
    }

    private static byte[] xdmAgentExchange(byte[] message) {
        XTPAdapter tp = new XTPAdapter();
        m_Tp = tp;
        try {
            int ret = tp.xtpAdpInit(0);
            if (ret == XTPInterface.XTP_RET_OK) {
                ret = tp.xtpAdpSetHttpObj(XDB.xdbGetServerUrl(0), null, null, XTPInterface.XTP_HTTP_METHOD_POST, 0);
                if (ret == 2) {
                    // The stored address was brought in line with the URL; go on with it.
                    ret = tp.xtpAdpSetHttpObj(XDB.xdbGetServerUrl(0), null, null, XTPInterface.XTP_HTTP_METHOD_POST, 0);
                }
            }
            if (ret == XTPInterface.XTP_RET_OK) {
                ret = tp.xtpAdpOpen(0);
            }
            if (ret == XTPInterface.XTP_RET_OK) {
                ret = tp.xtpAdpSendData(message, message.length, 0);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (ret == XTPInterface.XTP_RET_OK) {
                ret = tp.xtpAdpReceiveData(reply, 0);
            }
            Log.I("session ret " + ret);
            return ret == XTPInterface.XTP_RET_OK ? reply.toByteArray() : null;
        } catch (SocketTimeoutException e) {
            Log.E(e.toString());
            return null;
        } finally {
            tp.xtpAdpClose(0);
            m_Tp = null;
        }
    }

    public static void xdmAgentTpClose() {
        XTPAdapter tp = m_Tp;
        if (tp != null) {
            tp.xtpAdpClose(0);
        }
    }

    private static byte[] xdmAgentMakeMessage(String alert, Map<String, String> items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(XDM_WBXML_HEADER, 0, XDM_WBXML_HEADER.length);
        xdmWbxmlOpen(out, "SyncML");
        xdmWbxmlOpen(out, "SyncHdr");
        xdmWbxmlText(out, "VerDTD", "1.2");
        xdmWbxmlText(out, "VerProto", "DM/1.2");
        xdmWbxmlText(out, "SessionID", String.valueOf(++m_nSessionId));
        xdmWbxmlText(out, "MsgID", "1");
        xdmWbxmlOpen(out, "Target");
        xdmWbxmlText(out, "LocURI", XDB.xdbGetServerUrl(0));
        out.write(0x01);
        xdmWbxmlOpen(out, "Source");
        xdmWbxmlText(out, "LocURI", XDMDevinfAdapter.xdmDevAdpGetFullDeviceID());
        out.write(0x01);
        out.write(0x01);
        xdmWbxmlOpen(out, "SyncBody");
        xdmWbxmlOpen(out, "Alert");
        xdmWbxmlText(out, "CmdID", "1");
        xdmWbxmlText(out, "Data", alert);
        out.write(0x01);
        xdmWbxmlOpen(out, "Replace");
        xdmWbxmlText(out, "CmdID", "2");
        for (Map.Entry<String, String> item : items.entrySet()) {
            xdmWbxmlOpen(out, "Item");
            xdmWbxmlOpen(out, "Source");
            xdmWbxmlText(out, "LocURI", item.getKey());
            out.write(0x01);
            xdmWbxmlText(out, "Data", item.getValue() != null ? item.getValue() : "");
            out.write(0x01);
        }
        out.write(0x01);
        out.write(xdmWbxmlToken("Final"));
        out.write(0x01);
        out.write(0x01);
        return out.toByteArray();
    }

    private static int xdmWbxmlToken(String tag) {
        for (int i = 0; i < XDM_WBXML_TAGS.length; i++) {
            if (XDM_WBXML_TAGS[i].equals(tag)) {
                return i + 5;
            }
        }
        throw new IllegalArgumentException(tag);
    }

    /**
     * A tag with content; 0x01 ends it.
     */
    private static void xdmWbxmlOpen(ByteArrayOutputStream out, String tag) {
        out.write(0x40 | xdmWbxmlToken(tag));
    }

    private static void xdmWbxmlText(ByteArrayOutputStream out, String tag, String text) {
        xdmWbxmlOpen(out, tag);
        out.write(0x03);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
        out.write(0x01);
    }

    /**
     * The Data of each Item of the message, by the LocURI of its Target or Source.
     */
    static Map<String, String> xdmWbxmlItems(byte[] wbxml) {
        Map<String, String> items = new HashMap<>();
        Deque<String> tags = new ArrayDeque<>();
        String locUri = null;
        int i = 1;
        for (int field = 0; field < 3; field++) {
            int value = 0;
            while ((wbxml[i] & 0x80) != 0) {
                value = (value << 7) | (wbxml[i++] & 0x7F);
            }
            value = (value << 7) | wbxml[i++];
            if (field == 2) {
                i += value;
            }
        }
        while (i < wbxml.length) {
            int token = wbxml[i++] & 0xFF;
            if (token == 0x00) {
                i++;
            } else if (token == 0x01) {
                if ("Item".equals(tags.pop())) {
                    locUri = null;
                }
            } else if (token == 0x03 || token == 0xC3) {
                // An inline string ends at 0; opaque data (0xC3) gives its length first.
                int len = 0;
                if (token == 0x03) {
                    while (wbxml[i + len] != 0) {
                        len++;
                    }
                } else {
                    while ((wbxml[i] & 0x80) != 0) {
                        len = (len << 7) | (wbxml[i++] & 0x7F);
                    }
                    len = (len << 7) | wbxml[i++];
                }
                String text = new String(wbxml, i, len, StandardCharsets.UTF_8);
                i += token == 0x03 ? len + 1 : len;
                String tag = tags.pop();
                if ("LocURI".equals(tag) && tags.contains("Item")) {
                    locUri = text;
                } else if ("Data".equals(tag) && "Item".equals(tags.peek()) && locUri != null) {
                    items.put(locUri, text);
                }
                tags.push(tag);
            } else if ((token & 0x40) != 0) {
                tags.push(XDM_WBXML_TAGS[(token & 0x3F) - 5]);
            }
        }
        return items;
    }
}
