package com.pelvenix.common.manager;

/**
 * The device control manager ("JzsDevCtrlMgr"): ioctl, serial port and NVRAM access.
 */
public interface IDeviceCtrlManager {
}
