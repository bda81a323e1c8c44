package com.pelvenix.internal.server;

/** The native framework daemon ("JzsLingYinFrameworkService"): commands, files, skins, ioctl and NVRAM. */
interface ILingYinFmService {
    int exec_cmd(String cmd);
    int reset_plugins_skin_by_package(String pkg, String skipPkg, int type);
    int init_plugin_target_by_package(String pkg);
    int install_plugin_skin_by_package(String sourceDir, String targetPkg, boolean replace);
    int install_plugin_skin(String srcDir, String destPath, boolean replace);
    void install_system_plugins_apps();
    byte[] read_data_cmd(String cmd, int bufsize);
    long cal_dir_size(String path);
    int remove_file(String path, int flags);
    int get_native_version_no();
    int device_ioctl_set_int(String devicename, int iocode, int iovalue, boolean isptrvalue);
    int device_ioctl_get_int(String devicename, int iocode);
    int device_ioctl_string(String devicename, int iocode, String ioctlsparm);
    int nvram_get_lid_by_name(String filename);
    byte[] nvram_read_by_lid(int file_lid, int size);
    int nvram_write_by_lid(int file_lid, int offset, in byte[] buff);
    int nvram_get_file_dessize(int file_lid);
}
