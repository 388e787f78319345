/*
 * Runs the app's self-update flow against a local upgrade server. Each test points the shared
 * `Constant.UPGRADE_SERVER` at a server on a free port, launches the app through `TvHost`, and
 * waits in real time for the app's network work. When the server has a newer version, the app
 * should download it to the external-storage file and offer it with its notes once the menu is
 * shown again. An equal version, or a failing or stopped server, should leave the main screen and
 * any existing file untouched. The last test checks that OK hands the file to the system installer
 * only when the file's signature matches the app's own.
 */
package com.alnofen.nhwc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.alnofen.nhwc.activity.MainActivity;
import com.alnofen.nhwc.activity.UpdateActivity;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.start.TvHost;
import com.alnofen.upgradeserver.UpgradeServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class UpdateTest {
    private static final String NOTES = "新版本：修复若干问题";
    private TvHost host;
    private UpgradeServer server;
    private File apk;
    /**
     * Where the app is expected to store a fetched APK. Tests check that it exists and compare its
     * bytes, and some write it in advance to see that it is left alone.
     */
    private final File downloaded = new File(Environment.getExternalStorageDirectory(), "nhwc.apk");

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
        // `commit()` writes `isFirstIn` = false synchronously, so every later launch in the test
        // reads it.
        host.app.getSharedPreferences("nhwc", 0).edit().putBoolean("isFirstIn", false).commit();
        apk = File.createTempFile("nhwc-2.0", ".apk");
        // The served APK's content is the ZIP header signature plus one byte, which is enough for
        // a byte-for-byte download check.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 42});
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // The static address outlives the test while the server's port does not, so it is put back
        // after each test.
        Constant.UPGRADE_SERVER = "http://upgrade.example";
    }

    private void serve(String version) throws Exception {
        // Port 0 lets the server pick a free port. The tests serve 2.0 to get an offer and 1.0,
        // the version the app reports, to get none.
        server = new UpgradeServer(0, apk, version, NOTES);
        server.start();
        Constant.UPGRADE_SERVER = server.getUrl();
    }

    // the app's network threads answer in real time
    private boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds, each advancing the host clock 100 ms and sleeping 30 ms of real
        // time so background threads can finish. The final check decides the result, so a
        // condition met in the last round still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.waitFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return condition.getAsBoolean();
    }

    private void comeBackToTheMenu() {
        // The tests expect any offer to appear after this MENU then BACK sequence, not straight
        // after launch.
        host.press("MENU");
        host.press("BACK");
    }

    @Test
    public void aNewerApkIsDownloadedAndOfferedWithItsNotes() throws Exception {
        serve("2.0");
        host.launch();
        assertTrue(waitUntil(downloaded::exists));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
        assertTrue(server.lastQuery.contains("version=1.0"));
        assertTrue(server.lastQuery.contains("mac="));

        comeBackToTheMenu();
        // The offer is an `UpdateActivity` whose description view shows the server's notes
        // unchanged.
        assertTrue(waitUntil(() -> host.top() instanceof UpdateActivity));
        assertEquals(NOTES, ((TextView) host.top().findViewById(R.id.tv_updatedesc)).getText().toString());
    }

    @Test
    public void theSameVersionIsNeitherDownloadedNorOffered() throws Exception {
        serve("1.0");
        host.launch();
        // Waiting for the query proves the version check reached the server before the test looks
        // for an offer that must not come.
        assertTrue(waitUntil(() -> server.lastQuery != null));
        comeBackToTheMenu();
        host.waitFor(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(downloaded.exists());
    }

    @Test
    public void anUnreachableOrFailingServerOffersNothing() throws Exception {
        // This one-byte file must survive: neither the 500 answer nor the stopped server may
        // overwrite or delete it.
        Files.write(downloaded.toPath(), new byte[]{1});
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        Constant.UPGRADE_SERVER = "http://127.0.0.1:" + failing.getAddress().getPort();
        host.launch();
        comeBackToTheMenu();
        host.waitFor(Duration.ofSeconds(2));
        // Once stopped, the same port refuses connections, so the second menu visit covers the
        // unreachable case.
        failing.stop(0);
        Constant.UPGRADE_SERVER = "http://127.0.0.1:" + failing.getAddress().getPort();
        comeBackToTheMenu();
        host.waitFor(Duration.ofSeconds(2));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, downloaded.length());
    }

    private void pressOkOnTheOffer() throws Exception {
        // Puts a copy of the APK where the app looks for it, so OK has a file to check without any
        // download.
        Files.write(downloaded.toPath(), Files.readAllBytes(apk.toPath()));
        host.launch();
        host.start(new Intent(host.app, UpdateActivity.class).putExtra("newContent", NOTES));
        host.press("OK");
    }

    /**
     * Builds what the shadowed package manager reports for the downloaded file: the app's package
     * name with one given signature.
     */
    private PackageInfo archive(byte[] signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = host.app.getPackageName();
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    @Test
    public void okInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
        // The installed app gets signature 1,2,3 and the first archive is signed 9,9,9, so OK must
        // return to the main screen without sending any intent.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(downloaded.getPath(), archive(new byte[]{9, 9, 9}));
        pressOkOnTheOffer();
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.others.isEmpty());

        // The archive's signature now equals the app's, so OK sends exactly one installer intent.
        shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(downloaded.getPath(), archive(new byte[]{1, 2, 3}));
        host.start(new Intent(host.app, UpdateActivity.class).putExtra("newContent", NOTES));
        host.press("OK");
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, host.others.size());
        Intent installer = host.others.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(downloaded), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
