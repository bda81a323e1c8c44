/*
 * Gives the current mode and the alternate of any mode as values of the nested enum; Invalid and
 * None sit beside the lock and SIM modes.
 */
package com.pelvenix.common.keyguard;

/**
 * The host keyguard's security model, as the Jzs keyguard sees it.
 */
public interface JzsKeyguardSecurityModel {
    enum JzsSecurityMode {
        Invalid, None, Pattern, PIN, Password, SimPin, SimPuk
    }

    JzsSecurityMode getJzsSecurityMode();

    JzsSecurityMode getJzsAlternateFor(JzsSecurityMode mode);

    /** The alternate of the current security mode. */
    JzsSecurityMode getJzsAlternateFor();
}
