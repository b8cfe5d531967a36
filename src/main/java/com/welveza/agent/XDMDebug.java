package com.welveza.agent;

import com.sec.android.fotaprovider.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The test screen's debug switches: the management session's WBXML kept in files or dumped to the log.
 */
public class XDMDebug {
    private static boolean m_bWbxmlFile = false;
    private static boolean m_bWbxmlDump = false;
    private static boolean m_bPrivateLog = false;

    public static boolean xdmGetWbxmlFileStatus() {
        return m_bWbxmlFile;
    }

    public static boolean xdmGetWbxmlDumpStatus() {
        return m_bWbxmlDump;
    }

    public static void xdmSetWbxmlFileLogOnOff() {
        m_bWbxmlFile = !m_bWbxmlFile;
        Log.I("wbxml file " + m_bWbxmlFile);
    }

    public static void xdmSetWbxmlDumpLogOnOff() {
        m_bWbxmlDump = !m_bWbxmlDump;
        Log.I("wbxml dump " + m_bWbxmlDump);
    }

    public static void xdmSetPrivateLogOnOff() {
        m_bPrivateLog = !m_bPrivateLog;
        Log.I("private log " + m_bPrivateLog);
    }

    public static void xdmWriteFile(String path, byte[] data) throws IOException {
        if (data == null) {
            return;
        }
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    /**
     * Logs the bytes from the offset in lines of 16 hex values.
     */
    public static void XDM_DUMP(byte[] data, int offset) {
        if (data == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = offset; i < data.length; i++) {
            line.append(String.format("%02X ", data[i]));
            if ((i - offset) % 16 == 15 || i == data.length - 1) {
                Log.I(line.toString());
                line.setLength(0);
            }
        }
    }
}
