/*
 * Stand-in for the native framework daemon ("JzsLingYinFrameworkService") that the device registers
 * at boot: it does the daemon's work on this machine. Absolute paths it is given (driver nodes,
 * cleaner folders, devices, NVRAM) resolve under the root folder that the system property
 * "jzs.daemon.root" names (default "/"); skin paths come from JzsEnvironment as they are.
 */
package com.pelvenix.stubs;

import com.pelvenix.internal.manager.DeviceCtrlManager;
import com.pelvenix.internal.os.JzsEnvironment;
import com.pelvenix.internal.server.ILingYinFmService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class LingYinFmDaemon extends ILingYinFmService.Stub {
    public static final int VERSION_NO = 3;
    private static final int O_RDWR = 2;

    private final File mRoot;

    public LingYinFmDaemon() {
        this(new File(System.getProperty("jzs.daemon.root", "/")));
    }

    public LingYinFmDaemon(File root) {
        mRoot = root;
    }

    /** A device path as this machine holds it. */
    public File resolve(String path) {
        return new File(mRoot, path);
    }

    @Override
    public int exec_cmd(String cmd) {
        if (cmd.startsWith("echo ")) {
            String[] args = cmd.substring(5).trim().split("\\s+", 2);
            if (args.length == 2) {
                try {
                    Files.write(resolve(args[0]).toPath(), (args[1] + "\n").getBytes(StandardCharsets.UTF_8));
                    return 0;
                } catch (IOException e) {
                    return 1;
                }
            }
        }
        String file = catFile(cmd);
        if (file != null) {
            return resolve(file).canRead() ? 0 : 1;
        }
        try {
            return shell(cmd).waitFor();
        } catch (IOException e) {
            return 127;
        } catch (InterruptedException e) {
            return 127;
        }
    }

    @Override
    public byte[] read_data_cmd(String cmd, int bufsize) {
        try {
            String file = catFile(cmd);
            InputStream in = file != null ? Files.newInputStream(resolve(file).toPath())
                    : shell(cmd).getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; out.size() < bufsize && (n = in.read(buffer, 0,
                        Math.min(buffer.length, bufsize - out.size()))) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The file of a "cat '<file>'" command (single-quoted as a shell would), else null. */
    private static String catFile(String cmd) {
        if (cmd.startsWith("cat '") && cmd.endsWith("'") && cmd.length() > 5) {
            return cmd.substring(5, cmd.length() - 1).replace("'\\''", "'");
        }
        return null;
    }

    private Process shell(String cmd) throws IOException {
        return new ProcessBuilder("/bin/sh", "-c", cmd).directory(mRoot).redirectErrorStream(true).start();
    }

    @Override
    public long cal_dir_size(String path) {
        return sizeOf(resolve(path));
    }

    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            for (File child : file.listFiles()) {
                size += sizeOf(child);
            }
            return size;
        }
        return file.exists() ? file.length() : 0;
    }

    @Override
    public int remove_file(String path, int flags) {
        File file = resolve(path);
        if (!file.exists()) {
            return -2;
        }
        return delete(file) ? 0 : -13;
    }

    private static boolean delete(File file) {
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }
        return file.delete();
    }

    @Override
    public int get_native_version_no() {
        return VERSION_NO;
    }

    // ---- ioctl through the project's JNI ----

    @Override
    public int device_ioctl_set_int(String devicename, int iocode, int iovalue, boolean isptrvalue) {
        int fd = DeviceCtrlManager.native_open_device(resolve(devicename).getPath(), O_RDWR);
        if (fd < 0) return fd;
        int r = isptrvalue ? DeviceCtrlManager.native_set_ioctl_int_ptr(fd, iocode, iovalue)
                : DeviceCtrlManager.native_set_ioctl_int(fd, iocode, iovalue);
        DeviceCtrlManager.native_close_device(fd);
        return r;
    }

    @Override
    public int device_ioctl_get_int(String devicename, int iocode) {
        int fd = DeviceCtrlManager.native_open_device(resolve(devicename).getPath(), O_RDWR);
        if (fd < 0) return fd;
        int r = DeviceCtrlManager.native_get_ioctl_int(fd, iocode);
        DeviceCtrlManager.native_close_device(fd);
        return r;
    }

    @Override
    public int device_ioctl_string(String devicename, int iocode, String ioctlsparm) {
        int fd = DeviceCtrlManager.native_open_device(resolve(devicename).getPath(), O_RDWR);
        if (fd < 0) return fd;
        int r = DeviceCtrlManager.native_set_ioctl_string(fd, iocode, ioctlsparm);
        DeviceCtrlManager.native_close_device(fd);
        return r;
    }

    // ---- NVRAM: one file a lid in <root>/data/nvram; a lid is a file's place in name order ----

    private File nvramDir() {
        return resolve("/data/nvram");
    }

    private File nvramFile(int lid) {
        String[] names = nvramDir().list();
        if (names == null || lid <= 0 || lid > names.length) return null;
        Arrays.sort(names);
        return new File(nvramDir(), names[lid - 1]);
    }

    @Override
    public int nvram_get_lid_by_name(String filename) {
        String[] names = nvramDir().list();
        if (names != null) {
            Arrays.sort(names);
            int index = Arrays.asList(names).indexOf(filename);
            if (index >= 0) return index + 1;
        }
        return -2;
    }

    @Override
    public byte[] nvram_read_by_lid(int file_lid, int size) {
        File file = nvramFile(file_lid);
        if (file == null) return null;
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            return size > 0 && size < data.length ? Arrays.copyOf(data, size) : data;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int nvram_write_by_lid(int file_lid, int offset, byte[] buff) {
        File file = nvramFile(file_lid);
        if (file == null) return -2;
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.seek(offset);
                raf.write(buff);
                return buff.length;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return -5;
        }
    }

    /** One record a file: (record count << 16) | record size. */
    @Override
    public int nvram_get_file_dessize(int file_lid) {
        File file = nvramFile(file_lid);
        if (file == null) return -2;
        return (1 << 16) | (int) (file.length() & 0xFFFF);
    }

    // ---- plugin skins, in JzsEnvironment's folders ----

    @Override
    public int init_plugin_target_by_package(String pkg) {
        File dir = JzsEnvironment.getPluginSkinLinkDirectory(pkg);
        return dir != null && (dir.isDirectory() || dir.mkdirs()) ? 0 : -2;
    }

    @Override
    public int install_plugin_skin_by_package(String sourceDir, String targetPkg, boolean replace) {
        File skin = JzsEnvironment.getPluginSkinLinkFile(targetPkg);
        if (skin == null || sourceDir == null) return -22;
        try {
            skin.getParentFile().mkdirs();
            if (replace || !skin.exists()) {
                Files.copy(new File(sourceDir).toPath(), skin.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return 0;
        } catch (IOException e) {
            return -5;
        }
    }

    @Override
    public int install_plugin_skin(String srcDir, String destPath, boolean replace) {
        File dest = new File(destPath);
        try {
            if (replace) delete(dest);
            if (!dest.exists()) {
                dest.getParentFile().mkdirs();
                Files.createSymbolicLink(dest.toPath(), new File(srcDir).toPath());
            }
            return 0;
        } catch (IOException e) {
            return -5;
        }
    }

    @Override
    public int reset_plugins_skin_by_package(String pkg, String skipPkg, int type) {
        if (pkg == null || pkg.equals(skipPkg)) return 0;
        File dir = JzsEnvironment.getPluginSkinLinkDirectory(pkg);
        if (dir != null && (dir.exists() || Files.isSymbolicLink(dir.toPath()))) {
            delete(dir);
        }
        return 0;
    }

    /** The system image of this machine holds no plugin apps. */
    @Override
    public void install_system_plugins_apps() {
    }
}
