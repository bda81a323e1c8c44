/*
 * Adds a readable and settable int summary style to IJzsHelper.
 */
package com.pelvenix.common;

public interface IHeaderHelper extends IJzsHelper {
    int getSummaryStyle();

    void setSummaryStyle(int style);
}
