/*
 * Wraps a native handle from the vrptjni library. openPI writes the outline text to a temporary
 * XML file, passes that path to the native open call and keeps the handle it returns. populate
 * then sends document and location arrays through that handle, and closePI releases it. A handle
 * of zero means nothing is open, so populate needs a successful openPI first, and repeated closePI
 * calls do nothing.
 */
package com.seltenix.mkreport.jni;

import com.seltenix.mkreport.Data;
import com.seltenix.mkreport.ReportException;
import com.seltenix.mkreport.configuration.ReportConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PIWrapper
{
    long m_piHandle;

    public void openPI(String piPath, String outline) throws ReportException
    {
        String outlinePath = null;
        try {
            outlinePath = Data.getTempFileName("RepOutline", ".xml");
            FileWriter writer = new FileWriter(outlinePath);
            try {
                writer.write(outline);
            } finally {
                writer.close();
            }
            // The outline file is needed only during this native call; the finally block deletes
            // it whether opening succeeds or fails.
            m_piHandle = callOpenPI(piPath, outlinePath);
            if (m_piHandle == 0) {
                throw new ReportException("OpenPI fails to create PI: " + piPath,
                                          -2518);
            }
        } catch (IOException e) {
            throw new ReportException(e.getMessage(), -2518);
        }
        finally {
            if (outlinePath != null) {
                new File(outlinePath).delete();
            }
        }
    }

    public void populate(String[] docData, String[] locationData) throws ReportException
    {
        if (m_piHandle == 0)
            throw new ReportException("PI was not open. need to open PI before populate",
                                      -19553);
        // Index size and column set name come from shared configuration, not from the caller.
        callPopulate(m_piHandle, ReportConfig.getInstance().getIndexSize(),
                   Data.getColumnSetName(), docData, locationData);
    }


    public void closePI()
    {
        if (m_piHandle == 0) return;
        callClosePI(m_piHandle);
        m_piHandle = 0;
    }
  
    static {
        System.loadLibrary("vrptjni");
    }

    private native static long callOpenPI(String piFile, String outlineFile);
    private native static void callPopulate(long piHandle, int indexSize,
                                            String columnSetName,
                                            String[] docData, String[] locationData);
    private native static void callClosePI(long piHandle);

}
