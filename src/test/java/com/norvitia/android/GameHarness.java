package com.norvitia.android;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import client.GameClient;
import client.GameConfig;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.GameServer;

/**
 * Starts the game against the game server's stand-in, with the cache copied into the files
 * folder, and drives it through the game view's touch listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w816dp-h512dp-land-mdpi")
public abstract class GameHarness {
    public GameServer server;
    public GameActivity activity;
    public GameClient client;
    public int[] screen;

    @Before
    public void startGame() throws Exception {
        server = new GameServer();
        // Set before the activity is built, so the client it starts connects to the local server.
        GameConfig.serverHost = "127.0.0.1";
        GameConfig.serverPort = server.port;
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Overwrites files left by an earlier test in the same files folder.
        for (File file : new File("stubs/files").listFiles()) {
            Files.copy(file.toPath(), new File(files, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        client = GameActivity.game;
        // A non-empty name means the player has arrived from the server.
        waitFor(() -> client.localPlayer.name.length() > 0);
    }

    @After
    public void stopGame() throws Exception {
        // Stops both threads and waits for them before the server closes under them.
        client.shutdownTimer = -1;
        activity.renderThread.interrupt();
        client.gameThread.join();
        activity.renderThread.join();
        server.close();
    }

    public void touch(int action, int x, int y) {
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A press and release, each followed by a frame. */
    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A press, a move and a release, each followed by a frame. */
    public void drag(int x, int y, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        frame();
        touch(MotionEvent.ACTION_UP, toX, toY);
        frame();
    }

    /** Runs a frame and keeps a copy of what it drew in screen. */
    public void frame() {
        // The client's lock keeps the frame and the copy together; screen then stays fixed while
        // the game draws on.
        synchronized (client) {
            client.handleFrame();
            screen = client.canvas.pixels.clone();
        }
    }

    public int pixel(int x, int y) {
        // Pixels are stored row by row, width entries per row.
        return screen[y * client.canvas.width + x];
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries of 25 ms, about 5 s, then one last check so a timeout fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
