/*
 * Tests DeviceCtrlManager, reached through ComplexManager's getSystemService after the host is
 * booted. It covers the ioctl code builders, the negative errno results of device calls, serial
 * port reads and writes over a pseudo-terminal, and NVRAM records backed by files under mDevice's
 * root. The manager holds one open device at a time, so get_ioctl_int and set_ioctl_int act on
 * whatever open_device last opened, and they return -9 when nothing is open. The serial test opens
 * the terminal's master side on a second manager so the two never share that state.
 */
package com.pelvenix.internal.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.LingYinFmDaemon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Device control: ioctl codes, a device of its own, a serial port, and NVRAM through the service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCtrlManagerTest {
    /**
     * Linux errno values, which the manager returns negated; -9 (EBADF) and -22 (EINVAL) are
     * written inline below.
     */
    private static final int ENOENT = 2;
    private static final int ENOTTY = 25;

    private Context mContext;
    private DeviceCtrlManager mManager;
    private final LingYinFmDaemon mDevice = new LingYinFmDaemon();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        JzsTestHost.boot(mContext);
        mManager = (DeviceCtrlManager) new ComplexManager(mContext).getSystemService("JzsDevCtrlMgr");
    }

    @Test
    public void codeBuildersGiveTheKernelNumbers() {
        // The codes follow the Linux ioctl layout of direction, size, type and number. For
        // CODE_IOR_INT(84, 3): read is 0x80000000, the int size 4 is 0x00040000, type 84 (0x54) is
        // 0x5400, and number 3 completes 0x80045403.
        assertEquals(0x80045403, mManager.CODE_IOR_INT(84, 3));
        // CODE_IO carries no direction and no size, so only type and number remain: 0x5401.
        assertEquals(0x5401, mManager.CODE_IO(84, 1));
        assertEquals(0x40045431, mManager.CODE_IOW(84, 0x31));
        // Read plus write sets both top bits, giving 0xC0000000 before size, type and number are
        // added.
        assertEquals(0xC0045402, mManager.CODE_IOWR_UNSIGNED_INT(84, 2));
        // The long variants encode a size of 8, so 0x0008 takes the place of 0x0004.
        assertEquals(0x80084F46, mManager.CODE_IOR_LONG(0x4F, 0x46));
        assertEquals(0x40084F46, mManager.CODE_IOW_UNSIGNED_LONG(0x4F, 0x46));
    }

    @Test
    public void deviceErrorsAreNegativeErrnos() throws Exception {
        // A missing path gives -ENOENT, and get_ioctl_int before any device is open gives -9.
        assertEquals(-ENOENT, mManager.open_device("/no/such/device"));
        assertEquals(-9, mManager.get_ioctl_int(mManager.CODE_IOR_INT(84, 3)));
        assertEquals(-22, mManager.open_device(""));

        // A plain file opens to a positive descriptor but rejects every ioctl with -ENOTTY. An
        // empty string passed to set_ioctl_string is refused with -22 before that.
        File file = File.createTempFile("device", ".bin");
        assertTrue(mManager.open_device(file.getPath()) > 0);
        assertEquals(-ENOTTY, mManager.get_ioctl_int(mManager.CODE_IOR_INT(84, 3)));
        assertEquals(-22, mManager.set_ioctl_string(mManager.CODE_IOW_INT(84, 3), ""));
        mManager.close_device();
        // After close_device no descriptor is held, so the next ioctl is -9 again.
        assertEquals(-9, mManager.set_ioctl_int(mManager.CODE_IOW_INT(84, 3), 1));

        Files.createDirectories(mDevice.resolve("/dev").toPath());
        Files.write(mDevice.resolve("/dev/graphics_fb0").toPath(), new byte[4]);
        // global_get_ioctl_int takes a path and opens it itself, so it needs no open_device. The
        // plain file under mDevice's /dev still answers -ENOTTY.
        assertEquals(-ENOTTY, mManager.global_get_ioctl_int("/dev/graphics_fb0", mManager.CODE_IOR_INT(84, 3)));
        // setStereoType reports failure in the same negative errno form.
        assertEquals(-ENOENT, mManager.setStereoType(2, 0x1FF));
    }

    @Test
    public void serialPortRoundTripsThroughPseudoTerminal() throws Exception {
        // The pseudo-terminal's master side, opened and unlocked through the project's own ioctl.
        DeviceCtrlManager master = new DeviceCtrlManager(mContext, null);
        int masterFd = master.open_device("/dev/ptmx");
        assertTrue(masterFd > 0);
        // On type 84, number 0x31 with a zero argument unlocks the pseudo-terminal and 0x30 reads
        // its number, which names the slave /dev/pts/<n> the serial port then opens.
        assertEquals(0, master.set_ioctl_int_ptr(master.CODE_IOW_INT(84, 0x31), 0));
        int pts = master.get_ioctl_int(master.CODE_IOR_UNSIGNED_INT(84, 0x30));

        assertTrue(mManager.serialport_open("/dev/pts/" + pts, 115200, 1, 8, 0, 'e') > 0);
        // adoptFd hands the master descriptor to masterSide, whose close at the end releases it.
        ParcelFileDescriptor masterSide = ParcelFileDescriptor.adoptFd(masterFd);

        // The given count of bytes goes from the buffer to the slave side, where the master reads
        // them.
        mManager.serialport_write(ByteBuffer.wrap("ping".getBytes(StandardCharsets.US_ASCII)), 4);
        byte[] received = new byte[4];
        assertEquals(4, new FileInputStream(masterSide.getFileDescriptor()).read(received));
        assertArrayEquals("ping".getBytes(StandardCharsets.US_ASCII), received);

        new FileOutputStream(masterSide.getFileDescriptor()).write("pong".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer reply = ByteBuffer.allocateDirect(4);
        // serialport_read returns the byte count and leaves the direct buffer's position at 0,
        // since get then takes the four bytes from the start.
        assertEquals(4, mManager.serialport_read(reply));
        byte[] text = new byte[4];
        reply.get(text);
        assertArrayEquals("pong".getBytes(StandardCharsets.US_ASCII), text);
        mManager.serialport_sendBreak();

        // Heap buffers are written from and read into at their position.
        ByteBuffer out = ByteBuffer.wrap("--ping".getBytes(StandardCharsets.US_ASCII));
        out.position(2);
        mManager.serialport_write(out, 4);
        assertEquals(4, new FileInputStream(masterSide.getFileDescriptor()).read(received));
        assertArrayEquals("ping".getBytes(StandardCharsets.US_ASCII), received);
        new FileOutputStream(masterSide.getFileDescriptor()).write("pong".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer in = ByteBuffer.wrap("--....".getBytes(StandardCharsets.US_ASCII));
        in.position(2);
        // For a heap buffer the read fills from position 2 and moves the position to 6, leaving
        // the first two bytes untouched.
        assertEquals(4, mManager.serialport_read(in));
        assertEquals(6, in.position());
        assertArrayEquals("--pong".getBytes(StandardCharsets.US_ASCII), in.array());

        // The port as a descriptor of its own, which stays open after the port is closed.
        ParcelFileDescriptor port = mManager.serialport_open_file("/dev/pts/" + pts, 115200);
        mManager.serialport_close();
        new FileOutputStream(port.getFileDescriptor()).write("ping".getBytes(StandardCharsets.US_ASCII));
        assertEquals(4, new FileInputStream(masterSide.getFileDescriptor()).read(received));
        assertArrayEquals("ping".getBytes(StandardCharsets.US_ASCII), received);
        new FileOutputStream(masterSide.getFileDescriptor()).write("pong".getBytes(StandardCharsets.US_ASCII));
        assertEquals(4, new FileInputStream(port.getFileDescriptor()).read(received));
        assertArrayEquals("pong".getBytes(StandardCharsets.US_ASCII), received);
        port.close();
        masterSide.close();
    }

    @Test
    public void nvramRoundTripsThroughTheService() throws Exception {
        File nvram = mDevice.resolve("/data/nvram/FILE_WIFI");
        Files.createDirectories(nvram.getParentFile().toPath());
        // A 16-byte file of zeros backs the FILE_WIFI record.
        Files.write(nvram.toPath(), new byte[16]);

        int lid = mManager.nvram_get_lid_by_name("FILE_WIFI");
        assertTrue(lid > 0);
        // Writing 3 bytes at offset 4 returns 3. Reading 8 bytes then shows them at indexes 4 to
        // 6, with the zeros around them kept.
        assertEquals(3, mManager.nvram_write_by_lid(lid, 4, new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 2, 3, 0}, mManager.nvram_read_by_lid(lid, 8));
        NvramFileDesSize size = mManager.nvram_get_file_dessize(lid);
        // The whole 16-byte file counts as one record of size 16.
        assertEquals(16, size.recSize);
        assertEquals(1, size.recNum);
        // A negative offset gives -22, and an unknown name gives -2, ENOENT.
        assertEquals(-22, mManager.nvram_write_by_lid(lid, -1, new byte[1]));
        assertEquals(-2, mManager.nvram_get_lid_by_name("FILE_NONE"));
    }
}
