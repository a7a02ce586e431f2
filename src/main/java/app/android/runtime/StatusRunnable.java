/*
 * When run, sets the Updater's status text view to the fixed string given at construction.
 */
package app.android.runtime;

import com.norvitia.android.Updater;

public class StatusRunnable implements Runnable {

    public final Updater updater;
    public final String status;

    public StatusRunnable(Updater updater, String status) {
        this.updater = updater;
        this.status = status;
    }

    @Override
    public void run() {
        this.updater.statusText.setText(this.status);
    }
}
