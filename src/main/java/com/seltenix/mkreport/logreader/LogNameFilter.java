package com.seltenix.mkreport.logreader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the log files of a folder: names ending with ".log".
 */
class LogNameFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        return name.endsWith(".log");
    }
}
