package app.android.runtime;

/**
 * Pushes the latest frame to the view about every 20 ms, until interrupted.
 */
public class RenderThread extends Thread {

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                GameRuntime.activity.drawFrame();
                Thread.sleep(20);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
