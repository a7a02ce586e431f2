package app.android.runtime;

import com.norvitia.android.GameActivity;

/**
 * Pushes the latest whole frame to the view about every 20 ms, until interrupted.
 */
public class RenderThread extends Thread {

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // Holds the game's lock so a frame is never pushed while handleFrame is drawing
                // it.
                synchronized (GameActivity.game) {
                    GameRuntime.activity.drawFrame();
                }
                // Sleeping outside the lock lets the game loop take it between frames.
                Thread.sleep(20);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
