/*
 * Keeps an RGB_565 bitmap at the game canvas's pixel size; onDraw stretches all of it over the
 * view.
 */
package app.android.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import client.GameClient;
import com.norvitia.android.GameActivity;

/**
 * Shows the game's latest frame, scaled to the view.
 */
public class GameView extends View {
    public GameClient model;
    public Bitmap bitmap;
    public final Rect bounds = new Rect();

    public GameView(GameActivity activity, GameClient model) {
        super(activity);
        this.model = model;
        this.bitmap = Bitmap.createBitmap(model.canvas.width, model.canvas.height, Bitmap.Config.RGB_565);
        // Lets requestFocus take focus in touch mode, which GameRuntime needs before it shows the
        // soft keyboard.
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on each draw so a resized view is still covered; a null source rect uses the whole
        // bitmap.
        this.bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(this.bitmap, null, this.bounds, null);
    }
}
