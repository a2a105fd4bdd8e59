/*
 * Checked exception carrying a message and an integer error code, which is -2 unless one is given.
 */
package com.seltenix.mkreport;

public class ReportException extends Exception {

    private int m_error = -2;

    public ReportException() {
    }

    public ReportException(String msg) {
        this(msg, -2);
    }

    public ReportException(String msg, int error) {
        super(msg);
        m_error = error;
    }

    public int getError() {
        return m_error;
    }

}
