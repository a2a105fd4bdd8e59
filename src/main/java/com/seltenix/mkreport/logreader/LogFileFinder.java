package com.seltenix.mkreport.logreader;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * This class does several things:
 *    - filter the given path for .log files
 *    - guarantee files are sorted in a natural order.
 */
class LogFileFinder
{
    public LogFileFinder(String dirPath)
    {
        m_dirPath = dirPath;
        m_comparator = new LogFileComparator();
        refresh();
    }

    /**
     * The name list is a snapshot, so files added later are seen only after refresh.
     */
    public void refresh()
    {
        File dir = new File(m_dirPath);
        // list returns null if the directory is missing or unreadable. getNextFile then returns
        // null and exist false.
        m_filesNames = dir.list(new LogNameFilter());
        if (m_filesNames != null && m_filesNames.length > 1) {
            // binarySearch in getNextFile and exist relies on this ordering and this same
            // comparator.
            Arrays.sort(m_filesNames, m_comparator);
        }
    }

    public String getFirstFile()
    {
        return getNextFile(null);
    }

    public String getNextFile(String currentFile)
    {
        if (m_filesNames == null || m_filesNames.length == 0) return null;

        if (currentFile == null) return m_filesNames[0];

        // binarySearch returns a negative insertion point when the name is not found
        int pos = Arrays.binarySearch(m_filesNames, currentFile, m_comparator);
        // Returns null when currentFile is not in the snapshot or is the last file.
        if (pos < 0 || pos+1 == m_filesNames.length) return null;
        return m_filesNames[pos+1];
    }

    public boolean exist(String logFileName)
    {
        return (m_filesNames != null && Arrays.binarySearch(m_filesNames, logFileName, m_comparator) >= 0);
    }
        
    private String[] m_filesNames;
    private String m_dirPath;
    private Comparator m_comparator;
}
