package com.welveza.agent.fota;

import com.welveza.adapter.XDMTargetAdapter;
import com.welveza.db.file.XDBFlexibleBuffer;
import com.welveza.interfaces.XDBInterface;
import com.sec.android.fotaprovider.common.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the received pieces of the package to its file.
 */
public class XFOTADlAgentHandler implements XDBInterface {

    /**
     * 0 when written, XDB_FS_ERR_NO_MEM_READY when the phone has no room, XDB_FS_FAIL when the file fails. With
     * no content length each piece is written at once.
     */
    public int xfotaDlAgentHdlrWriteFirmwareObject(int nFileId, int nLength, byte[] piece, FileOutputStream out,
                                                   XDBFlexibleBuffer buffer, long lReceived, long lContentLength) {
        if (XDMTargetAdapter.xdmGetAvailableStorageSize() < nLength) {
            return XDB_FS_ERR_NO_MEM_READY;
        }
        try {
            buffer.xdbAppend(out, piece, nLength, lContentLength <= 0 || lReceived >= lContentLength);
        } catch (IOException e) {
            Log.E(e.toString());
            return XDB_FS_FAIL;
        }
        return XDB_FS_OK;
    }
}
