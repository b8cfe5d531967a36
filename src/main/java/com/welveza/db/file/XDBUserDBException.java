package com.welveza.db.file;

import com.sec.android.fotaprovider.common.Log;

/**
 * A failed read or write of the engine's database.
 */
public class XDBUserDBException extends Exception {
    private final int m_nCode;

    public XDBUserDBException(int nCode) {
        super("DB error " + nCode);
        m_nCode = nCode;
    }

    public void failHandling() {
        Log.E("DB error " + m_nCode + ": the value is left as it was");
    }
}
