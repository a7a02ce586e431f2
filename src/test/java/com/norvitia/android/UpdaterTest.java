/*
 * Tests the Updater activity in three cases. In the first, a cache update fetches only files that
 * differ and then starts the game. In the second, a newer app version prompts a dialog and its
 * positive button downloads and installs an apk. In the third, no server is listening and the
 * status must end in failure. serve() points GameConfig.downloadUrl at a DownloadServer on a
 * folder, and waitFor runs the main looper until a condition holds. stop() shuts both executors
 * and any server after each test.
 */
package com.norvitia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import client.GameConfig;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.DownloadServer;

/**
 * The Updater against the download server's stand-in: the cache update, the app update, no server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();
    /**
     * Stays null when a test starts no server, which is why stop() checks it.
     */
    public DownloadServer server;
    public Updater updater;
    public File files = RuntimeEnvironment.getApplication().getFilesDir();

    public void serve(File folder) throws Exception {
        server = new DownloadServer(folder);
        GameConfig.downloadUrl = "http://127.0.0.1:" + server.port + "/client/";
    }

    @After
    public void stop() throws Exception {
        // shutdownNow interrupts tasks still running so they do not carry into the next test.
        updater.executor.shutdownNow();
        updater.downloadExecutor.shutdownNow();
        if (server != null) {
            server.close();
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 800 passes of 25 ms make the 20 s limit. Each pass idles the main looper so work posted
        // from background threads runs.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs anything posted during the final sleep before the condition is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadsWhatDiffersAndStartsTheGame() throws Exception {
        serve(new File("stubs/files"));
        File matching = new File(files, "icons_5.png");
        File stale = new File(files, "icons_6.png");
        Files.copy(new File("stubs/files/icons_5.png").toPath(), matching.toPath());
        // A fixed old timestamp marks this identical copy; if the updater rewrote it, the later
        // lastModified check would fail.
        matching.setLastModified(1000000000000L);
        // Three bytes that differ from the served icons_6.png, so this file must be downloaded
        // again.
        Files.write(stale.toPath(), new byte[] {1, 2, 3});

        updater = Robolectric.buildActivity(Updater.class).setup().get();
        waitFor(updater::isFinishing);

        Properties listed = new Properties();
        // The checksum list is read as a properties file whose keys are file names. Every listed
        // file must end up byte for byte equal to the served one.
        listed.load(new ByteArrayInputStream(server.checksums()));
        assertTrue(listed.containsKey("icons_6.png"));
        for (String name : listed.stringPropertyNames()) {
            assertArrayEquals(name, server.read(name), Files.readAllBytes(new File(files, name).toPath()));
        }
        assertEquals(1000000000000L, matching.lastModified());
        assertEquals(100, updater.progressBar.getProgress());
        assertEquals("Updating completed...", updater.statusText.getText().toString());
        Intent started = shadowOf(updater).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void installsTheNewVersionOnUpdateNow() throws Exception {
        File folder = temporary.newFolder();
        for (File file : new File("stubs/files").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        // Advertising version 18 makes the Updater show a dialog, which the test waits for and
        // accepts.
        Files.write(new File(folder, "android_version.txt").toPath(), "18\n".getBytes());
        serve(folder);

        updater = Robolectric.buildActivity(Updater.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(updater::isFinishing);

        assertArrayEquals(server.read("norvitia.apk"), Files.readAllBytes(new File(files, "norvitia.apk").toPath()));
        Intent install = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The apk is handed to the installer as a content URI under the app's provider, with read
        // permission granted, rather than as a path into the private files folder.
        assertEquals("content://com.norvitia.android.provider/files/norvitia.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void reportsFailureWithoutServer() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port with nothing listening, so
        // every request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GameConfig.downloadUrl = "http://127.0.0.1:" + port + "/client/";
        ActivityController<Updater> controller = Robolectric.buildActivity(Updater.class);
        updater = controller.get();
        CountDownLatch latch = new CountDownLatch(1);
        // A task blocked on the latch is queued on the executor before setup, ahead of anything
        // setup submits there. countDown below releases it once the watcher is attached.
        updater.executor.submit(() -> {
            latch.await();
            return null;
        });
        controller.setup();
        List<String> statuses = new ArrayList<>();
        // Records each status text in order, so both an intermediate message and the last one can
        // be checked.
        updater.statusText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                statuses.add(text.toString());
            }
        });
        latch.countDown();

        waitFor(() -> statuses.contains("Updating failed..."));

        // Passing the recorded list as the message shows every status if the check fails.
        assertTrue(statuses.toString(), statuses.contains("Couldn't check for application updates"));
        // An unreachable server must not lead to an update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Updating failed...", statuses.get(statuses.size() - 1));
    }
}
