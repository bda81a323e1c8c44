/*
 * Read-only fields of one offered version: two URLs, name, release note and size as a long.
 */
package com.pelvenix.common.manager;

/**
 * A system version that the update server offers.
 */
public interface ISystemVersionContent {
    String getDownloadUrl();

    String getDetailUrl();

    String getVersionName();

    String getReleaseNote();

    long getFileSize();
}
