package com.pelvenix.common;

/**
 * What a preference group adapter hands its helper.
 */
public interface IPreferenceGroupAdapterHelperCallback {
}
