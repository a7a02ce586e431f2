/*
 * Runs the whole program once under Robolectric against local download and game servers. The
 * Updater runs until it finishes, and the intent it started launches GameActivity. After three
 * seconds the view's bitmap is saved to target/screen.png. The game thread, render thread and both
 * servers are then stopped.
 */
package com.norvitia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import client.GameConfig;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.DownloadServer;
import stubs.GameServer;

/**
 * Starts the program under Robolectric, its host here: `mvn test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        DownloadServer downloads = new DownloadServer(new File("stubs/files"));
        GameServer server = new GameServer();
        GameConfig.downloadUrl = "http://127.0.0.1:" + downloads.port + "/client/";
        GameConfig.serverHost = "127.0.0.1";
        GameConfig.serverPort = server.port;

        Updater updater = Robolectric.buildActivity(Updater.class).setup().get();
        // Under Robolectric the main looper runs only when idled, so the loop idles it until the
        // Updater finishes.
        while (!updater.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        // Gives the game a fixed three seconds to draw frames before the bitmap is saved.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            game.gameView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A timer of -1 ends the game thread and the interrupt ends the render thread. Both are
        // joined before the servers close.
        GameActivity.game.shutdownTimer = -1;
        game.renderThread.interrupt();
        GameActivity.game.gameThread.join();
        game.renderThread.join();
        server.close();
        downloads.close();
    }
}
