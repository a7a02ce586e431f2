/*
 * Writes into the client's mouse fields while holding the client's monitor. That is the same lock
 * the synchronized handleFrame holds, so a frame never sees a half-updated position or button.
 */
package app.android.runtime;

import android.view.MotionEvent;
import android.view.View;

import client.GameClient;
import com.norvitia.android.GameActivity;

/**
 * Turns touches into the client's mouse state, in canvas pixels. A vertical drag scrolls a row
 * for every 16 canvas pixels.
 */
public class TouchHandler implements View.OnTouchListener {
    public final GameActivity activity;
    public final GameClient client;
    public int dragY;

    public TouchHandler(GameActivity activity, GameClient client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Scales view pixels to canvas pixels, e.g. on a 1632-wide view with an 816-wide canvas, a
        // touch at x 400 gives 200.
        int x = (int) (event.getX() * client.canvas.width / view.getWidth());
        int y = (int) (event.getY() * client.canvas.height / view.getHeight());
        synchronized (client) {
            client.mouseX = x;
            client.mouseY = y;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // handleFrame clears mouseButton at the end of the frame, so this press counts
                    // as one click.
                    client.mouseDown = 1;
                    client.mouseButton = 1;
                    this.dragY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Whole 16-pixel steps go to the wheel and the remainder carries over, e.g.
                    // dragY 100 and y 60 give (100-60)/16 = 2 rows and dragY 68. Upward drags
                    // truncate toward zero the same way.
                    client.mouseWheel += (this.dragY - y) / 16;
                    this.dragY -= (this.dragY - y) / 16 * 16;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    client.mouseDown = 0;
                    break;
            }
        }
        // Consuming the down event makes the view keep sending this gesture's move and up events.
        return true;
    }
}
