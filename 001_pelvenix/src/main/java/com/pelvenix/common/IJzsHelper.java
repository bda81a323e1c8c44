package com.pelvenix.common;

/**
 * Marker type of the UI helpers that a ContextHelper hands out.
 */
public interface IJzsHelper {
}
