package com.seltenix.mkreport;

import java.io.File;
import java.io.IOException;

public class Data {

    private static final String m_columnSetName = "Reporting";
    private static String m_dataPath = ".";

    public static String getColumnSetName() {
        return m_columnSetName;
    }

    public static String getDataPath() {
        return m_dataPath;
    }

    /**
     * setDataPath() - Set the data generation folder for mkreport. The mkreport
     * will generate all the data and artifact files into this directory
     * @param dataPath the path of the data generation folder and files
     */

    public static void setDataPath(String dataPath) {
        if (dataPath == null)
            return;
        
        // Be sure terminate dataPath without trailing separator
        
        int last = dataPath.length();
        // Only one trailing separator is dropped, so on Unix "out//" becomes "out/".
        if (dataPath.charAt(last-1) == File.separatorChar)
            dataPath = dataPath.substring(0, last-1);
        m_dataPath = dataPath;
    }

    public static String getTempFileName(String prefix, String suffix)
        throws IOException {

        // The file is created inside the current data path rather than the system temp folder, and
        // it is deleted when the JVM exits.
        File tempFile = File.createTempFile(prefix, suffix, new File(m_dataPath));
        tempFile.deleteOnExit();
        return tempFile.getAbsolutePath();
    }

}
