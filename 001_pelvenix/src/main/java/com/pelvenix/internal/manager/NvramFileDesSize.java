package com.pelvenix.internal.manager;

/**
 * The record layout of an NVRAM file.
 */
public class NvramFileDesSize {
    public int recSize;
    public int recNum;
}
