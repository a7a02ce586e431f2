/*
 * Starts the game activity from the Updater, then finishes the Updater so it is not left behind
 * the game.
 */
package app.android.runtime;

import android.content.Intent;

import com.norvitia.android.GameActivity;
import com.norvitia.android.Updater;

public class UpdateTask implements Runnable {

    public final Updater updater;

    public UpdateTask(Updater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        this.updater.startActivity(new Intent(this.updater, GameActivity.class));
        this.updater.finish();
    }
}
