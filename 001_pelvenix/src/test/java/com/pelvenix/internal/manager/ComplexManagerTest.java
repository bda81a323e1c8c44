/*
 * Drives ComplexManager against the booted Jzs host. It covers the OTA version check against a
 * local OtaServer, file reading and crash-log cleaning under the device root that mDevice
 * resolves, shell commands, and the DEVICE_CONTROL permission check. setUp must boot the host
 * before the manager is built. It also pins the running version name to M1-2.3.0, so every version
 * check compares against a known build. A new OtaServer is opened for each test, and tearDown
 * closes it so no server outlives its test.
 */
package com.pelvenix.internal.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.pelvenix.common.manager.ISystemVersionContent;
import com.pelvenix.common.os.Build;
import com.pelvenix.internal.R;
import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.LingYinFmDaemon;
import com.pelvenix.stubs.OtaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The complex manager's jobs through its service, with the daemon and OTA stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class ComplexManagerTest {
    private Context mContext;
    private ComplexManager mManager;
    private OtaServer mOta;
    /**
     * Maps device paths such as /proc and /data to local files, so the manager reads the files the
     * tests write.
     */
    private final LingYinFmDaemon mDevice = new LingYinFmDaemon();

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        JzsTestHost.boot(mContext);
        mManager = new ComplexManager(mContext);
        // The version checks below are judged against this name: a published build counts as new
        // only when it is later than 2.3.0.
        ShadowSystemProperties.override("ro.jzs.version.name", "M1-2.3.0");
        // The server answers for the project name Build reports, at the address in
        // R.string.ota_address_check_version. The no-argument checkSystemNewVersion therefore
        // reaches it without being given a URL.
        mOta = new OtaServer(Build.getProjectName(), mContext.getString(R.string.ota_address_check_version));
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each test's server is shut before the
        // next one opens.
        mOta.close();
    }

    @Test
    public void versionCheckAtTheConfiguredAddressReturnsTheNewVersion() {
        // 2.10.0 must count as newer than 2.3.0 even though the string "2.10.0" sorts before
        // "2.3.0", so the check has to compare the version parts as numbers.
        mOta.publish("M1-2.10.0", "fixes", 1234L);
        ISystemVersionContent version = mManager.checkSystemNewVersion();
        assertEquals("M1-2.10.0", version.getVersionName());
        assertEquals("fixes", version.getReleaseNote());
        assertEquals(1234L, version.getFileSize());
        // The download and detail addresses are built from the server's base URL and the version
        // name, with .zip only on the download path.
        assertEquals(mOta.baseUrl() + "/ota/download/M1-2.10.0.zip", version.getDownloadUrl());
        assertEquals(mOta.baseUrl() + "/ota/detail/M1-2.10.0", version.getDetailUrl());
    }

    @Test
    public void sameOrOlderBuildGivesNameAndNotesOnly() {
        // An equal version, and later 2.2.9, still give an object with name and notes but no
        // download URL. That is how a caller tells "no update" apart from a failed check, which
        // returns null.
        mOta.publish("M1-2.3.0", "current", 1L);
        ISystemVersionContent version = mManager.checkSystemNewVersion();
        assertEquals("M1-2.3.0", version.getVersionName());
        assertEquals("current", version.getReleaseNote());
        assertTrue(TextUtils.isEmpty(version.getDownloadUrl()));
        mOta.publish("M1-2.2.9", "older", 1L);
        assertTrue(TextUtils.isEmpty(mManager.checkSystemNewVersion().getDownloadUrl()));
    }

    @Test
    public void httpErrorEmptyBodyAndOtherStatusGiveNull() throws Exception {
        // Before anything is published the server sends an empty body, and the check turns that
        // into null.
        assertNull("empty body", mManager.checkSystemNewVersion(mOta.checkUrl(), 5000));
        mOta.publish("V9.0", "fixes", 1L);
        assertNull("HTTP 404", mManager.checkSystemNewVersion(mOta.baseUrl() + "/missing", 5000));
        // A server set up for another project answers with a non-success status, and that too must
        // give null rather than a version.
        OtaServer other = new OtaServer("another-project", "http://127.0.0.1:0/ota/check");
        try {
            other.publish("V9.0", "fixes", 1L);
            assertNull("status 1020", mManager.checkSystemNewVersion(other.checkUrl(), 5000));
        } finally {
            other.close();
        }
    }

    @Test
    public void readFileReturnsTheFileBytes() throws Exception {
        // The apostrophe in the path must reach the file unchanged.
        File file = mDevice.resolve("/proc/jzs/it's here");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "version 3\n".getBytes(StandardCharsets.UTF_8));
        // The second argument caps the read: 7 of the file's 10 bytes come back, "version".
        assertArrayEquals("version".getBytes(StandardCharsets.UTF_8),
                mManager.readFile("/proc/jzs/it's here", 7));
    }

    @Test
    public void cleanerReportsAndRemovesCookieFiles() throws Exception {
        File anr = mDevice.resolve("/data/anr/traces.txt");
        anr.getParentFile().mkdirs();
        Files.write(anr.toPath(), new byte[100]);
        File tombstone = mDevice.resolve("/data/tombstones/tombstone_00");
        tombstone.getParentFile().mkdirs();
        Files.write(tombstone.toPath(), new byte[20]);

        // 100 bytes in the ANR trace plus 20 in the tombstone give 120. startSystemCleaner returns
        // that same count as it deletes both files, after which the size is 0.
        assertEquals(120L, mManager.getSystemCookiesFilesSize());
        assertEquals(120L, mManager.startSystemCleaner());
        assertFalse(anr.exists());
        assertFalse(tombstone.exists());
        assertEquals(0L, mManager.getSystemCookiesFilesSize());
    }

    @Test
    public void deviceServicesRefuseCallersWithoutThePermission() {
        // With DEVICE_CONTROL denied, every call below must throw SecurityException. That holds
        // whether the call goes through a manager or straight to the service binder fetched from
        // ServiceManager.
        shadowOf((Application) mContext).denyPermissions("com.pelvenix.permission.DEVICE_CONTROL");
        IComplexManagerServ service = IComplexManagerServ.Stub.asInterface(ServiceManager.getService("LyComplexMgrSev"));
        ApplicationManager apps = (ApplicationManager) mManager.getSystemService("JzsAppsManagerSer");
        assertThrows(SecurityException.class, () -> mManager.sendCommand("true"));
        assertThrows(SecurityException.class, () -> apps.sendCommand("true"));
        assertThrows(SecurityException.class, () -> mManager.readFile("/proc/version", 7));
        assertThrows(SecurityException.class, () -> service.device_ioctl_set_int("/dev/null", 1, 0, false));
        assertThrows(SecurityException.class, () -> service.nvram_write_by_lid(1, 0, new byte[1]));
    }

    @Test
    public void sendCommandReturnsTheCommandStatusAndVersionComesFromDaemon() {
        // sendCommand returns the command's exit status, so "exit 3" gives 3 and "true" gives 0.
        assertEquals(3, mManager.sendCommand("exit 3"));
        assertEquals(0, mManager.sendCommand("true"));
        // The version number is the one LingYinFmDaemon reports.
        assertEquals(LingYinFmDaemon.VERSION_NO, mManager.getSystemVersionNo());
    }
}
