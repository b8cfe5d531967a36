package com.welveza.db.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Gathers the downloaded pieces and writes them to the file in blocks of the given size, and the rest at the end.
 */
public class XDBFlexibleBuffer {
    private final byte[] m_Buffer;
    private int m_nLength = 0;
    private int m_nRealWrite = 0;

    public XDBFlexibleBuffer(int nBlockSize, int nMaxPiece) {
        m_Buffer = new byte[nBlockSize + nMaxPiece];
    }

    /**
     * Adds a piece; once a block is full, or with bLast, writes what it holds.
     */
    public void xdbAppend(OutputStream out, byte[] piece, int nLength, boolean bLast) throws IOException {
        System.arraycopy(piece, 0, m_Buffer, m_nLength, nLength);
        m_nLength += nLength;
        m_nRealWrite = 0;
        if (bLast || m_nLength >= m_Buffer.length - piece.length) {
            out.write(m_Buffer, 0, m_nLength);
            out.flush();
            m_nRealWrite = m_nLength;
            m_nLength = 0;
        }
    }

    /**
     * The bytes the last append wrote to the file.
     */
    public int getRealWriteBufferLenth() {
        return m_nRealWrite;
    }
}
