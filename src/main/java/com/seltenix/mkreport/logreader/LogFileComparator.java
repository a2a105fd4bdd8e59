/*
 * Orders log file names by the text before their last underscore, then numerically by the part
 * between that underscore and the last dot, so app_2.log sorts before app_10.log.
 */
package com.seltenix.mkreport.logreader;

import java.util.Comparator;

/**
 * name must end with _#.log (where # is a number)
 * base name and number separated by _
 */
class LogFileComparator implements Comparator
{
    public LogFileComparator() {}

    public int compare(Object o1, Object o2) {
        String name1 = (String)o1;
        String name2 = (String)o2;

        String basename1 = name1;
        String basename2 = name2;

        int num1 = 0;
        int num2 = 0;

        int underscorePos = name1.lastIndexOf('_');
        if (underscorePos != -1) {
            basename1 = name1.substring(0, underscorePos);
            int dotPos = name1.lastIndexOf('.');

            // Without a dot, the base still stops at the underscore and the number stays zero.
            if (dotPos != -1) {
                try {
                    // A non-numeric suffix makes the whole name the base with number zero, so it
                    // sorts among plain names by full text.
                    num1 = Integer.parseInt(name1.substring(underscorePos+1, dotPos));
                } catch (NumberFormatException e) {
                    basename1 = name1;
                    num1 = 0;
                }
            }
        }
        

        underscorePos = name2.lastIndexOf('_');
        if (underscorePos != -1) {
            basename2 = name2.substring(0, underscorePos);
            int dotPos = name2.lastIndexOf('.');
            if (dotPos != -1) {
                try {
                    num2 = Integer.parseInt(name2.substring(underscorePos+1, dotPos));
                } catch (NumberFormatException e) {
                    basename2 = name2;
                    num2 = 0;
                }
            }
        }

        int cmp = basename1.compareTo(basename2);

        if (cmp != 0) return cmp;
        else return (num1 - num2);
    }
}
