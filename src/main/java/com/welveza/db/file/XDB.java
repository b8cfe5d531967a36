package com.welveza.db.file;

import com.welveza.XDMDmUtils;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XDBInterface;
import com.welveza.interfaces.XUIInterface;
import com.sec.android.fotaagent.polling.PollingInfo;
import com.sec.android.fotaprovider.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The engine's stored data as a whole: the first rows of its tables, the server addresses they hold, and the
 * downloaded firmware package. Appid 0 is the management server (the profile in use), 1 the download.
 */
public class XDB implements XDBInterface {
    private static final int XDB_FILE_ID_FIRMWARE_DATA = 1;
    private static final String XDB_FIRMWARE_FILE_NAME = "update.zip";

    /**
     * Adds the rows the engine reads and writes in place, where they are missing: two server profiles, the
     * network settings (no proxy), the profile list, the update state, the postpone state and the polling
     * settings (PollingInfo's default schedule). The server addresses stay empty until they are set.
     */
    public static void xdbInit() {
        if (!XDMDbSqlQuery.xdmDbExistsProfileRow(1)) {
            for (int i = 0; i < 2; i++) {
                XDBProfileInfo profile = new XDBProfileInfo();
                profile.ProfileName = "Profile " + (i + 1);
                XDMDbSqlQuery.xdmDbInsertProfileRow(profile);
            }
        }
        if (!XDMDbSqlQuery.xdmDbExistsNetworkRow(1)) {
            XDBConRefInfo conRef = new XDBConRefInfo();
            conRef.PX.Addr = "0.0.0.0";
            XDMDbSqlQuery.xdmDbInsertNetworkRow(conRef);
        }
        if (!XDMDbSqlQuery.xdmDbExistsProfileListRow(XDM_SQL_DB_PROFILELIST_ROWID)) {
            XDBProfileListInfo list = new XDBProfileListInfo();
            list.ProfileName[0] = "Profile 1";
            list.ProfileName[1] = "Profile 2";
            XDMDbSqlQuery.xdmDbInsertProfileListRow(list);
        }
        if (!XDMDbSqlQuery.xdmDbExistsFUMORow(1)) {
            XDMDbSqlQuery.xdmDbInsertFUMORow(new XDBFumoInfo());
        }
        if (!XDMDbSqlQuery.xdmDbExistsPostPoneRow(1)) {
            XDBPostPoneInfo postpone = new XDBPostPoneInfo();
            postpone.nPostPoneMaxCount = XUIInterface.XUI_MAX_POSTPONE_DEFAULT_COUNT;
            XDMDbSqlQuery.xdmDbInsertPostPoneRow(postpone);
        }
        if (!XDMDbSqlQuery.xdmDbExistsPollingRow(1)) {
            XDMDbSqlQuery.xdmDbInsertPollingRow(new XDBPollingInfo());
            new PollingInfo().setPollingDB();
        }
    }

    /**
     * Empties every table, deletes the package and adds the first rows again.
     */
    public static void xdbFullResetAll() {
        Log.I("");
        XDMDbSqlQuery.xdmDbFullReset();
        xdbDeleteFile(XDB_FILE_ID_FIRMWARE_DATA);
        xdbInit();
    }

    public static String xdbGetServerUrl(int nAppId) {
        if (nAppId == 0) {
            return XDBProfileAdp.xdbGetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex()).ServerUrl;
        }
        return XDBFumoAdp.xdbGetObjectFUMO().m_szObjectDownloadUrl;
    }

    public static String xdbGetServerAddress(int nAppId) {
        return XDBProfileAdp.xdbGetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex()).ServerIP;
    }

    public static int xdbGetServerPort(int nAppId) {
        return XDBProfileAdp.xdbGetProfileInfo(XDBProfileListAdp.xdbGetProfileIndex()).ServerPort;
    }

    public static boolean xdbGetWifiOnlyFlag() {
        return XDBProfileListAdp.xdbGetProfileListInfo().bWifiOnly;
    }

    public static XDBProfileInfo[] xdbGetReadProfileListInfo() {
        return new XDBProfileInfo[]{XDBProfileAdp.xdbGetProfileInfo(0), XDBProfileAdp.xdbGetProfileInfo(1)};
    }

    public static int xdbGetFileIdFirmwareData() {
        return XDB_FILE_ID_FIRMWARE_DATA;
    }

    public static String xdbFileGetNameFromCallerID(int nFileId) {
        return XDMDmUtils.getInstance().xdmGetWelvezaPath() + XDB_FIRMWARE_FILE_NAME;
    }

    public static long xdbGetFileSize(int nFileId) {
        return new File(xdbFileGetNameFromCallerID(nFileId)).length();
    }

    public static void xdbDeleteFile(int nFileId) {
        if (new File(xdbFileGetNameFromCallerID(nFileId)).delete()) {
            Log.I("package deleted");
        }
    }

    /**
     * The id of the file the download writes to.
     */
    public static int xdbAdpDlFileOpenStatus() {
        return XDB_FILE_ID_FIRMWARE_DATA;
    }

    /**
     * The package file, opened to append: a resumed download adds to what is there.
     */
    public static FileOutputStream setFileWriteMode() throws IOException {
        File file = new File(xdbFileGetNameFromCallerID(XDB_FILE_ID_FIRMWARE_DATA));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        return new FileOutputStream(file, true);
    }
}
