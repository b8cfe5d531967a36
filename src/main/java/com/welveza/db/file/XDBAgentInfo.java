package com.welveza.db.file;

/**
 * The DmAgnetInfo row.
 */
public class XDBAgentInfo {
    public int m_nAgentType;
}
