/*
 * Reads a log file byte by byte from a start offset up to a byte limit, and reports end of stream
 * once the count of consumed bytes reaches that limit.
 */
package com.seltenix.mkreport.logreader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends InputStream
{
    public LimitedInputStream(File logFile)
        throws IOException
    {
        this(logFile, 0);
    }
    public LimitedInputStream(File logFile, long startFrom)
        throws IOException
    {
        this(logFile, startFrom, -1);
    }

    public LimitedInputStream(File logFile, long startFrom, long maxSize)
        throws IOException
    {
        m_stream = new BufferedInputStream(new FileInputStream(logFile));
        if (maxSize == -1)
            m_maxSize = logFile.length();
        else
            m_maxSize = maxSize;
        // The inherited skip reads through read, so skipped bytes count toward m_maxSize, which
        // acts as an end offset: startFrom 100 on a 1000-byte file leaves 900 bytes.
        m_count = skip(startFrom);
    }

    public int read()
        throws IOException
    {
        if (m_count >= m_maxSize) return -1;

        int val = m_stream.read();
        if (val != -1) m_count++;

        return val;
    }

    public void close()
        throws IOException
    {
        m_stream.close();
    }

    private BufferedInputStream m_stream;
    private long m_count = 0;
    private long m_maxSize;
}
