/*
 * One callback, systemReady, with no arguments and no result.
 */
package com.pelvenix.common;

/**
 * A Jzs system service that the system server readies once the system is up.
 */
public interface JzsServiceInterface {
    void systemReady();
}
