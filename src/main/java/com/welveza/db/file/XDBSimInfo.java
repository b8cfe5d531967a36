package com.welveza.db.file;

/**
 * The siminfo row.
 */
public class XDBSimInfo {
    public String m_szIMSI;
    public String m_szIMSI2;
}
