/*
 * Shows a dialog on the Updater activity saying that a new version is available, and stores the
 * user's answer in the given version-check task's decision field. The task holds the answer, not
 * this runnable, so any code holding the task can read it after the click.
 */
package app.android.runtime;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvitia.android.Updater;

public class DecisionRunnable implements Runnable {

    public final Updater updater;
    public final Updater.VersionCheckTask task;

    public DecisionRunnable(Updater updater, Updater.VersionCheckTask task) {
        this.updater = updater;
        this.task = task;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(this.updater)
                .setMessage("A new version of the game is available.")
                .setCancelable(false)
                .setPositiveButton("Update now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 stands for "Update now" and 1 for "Later".
                        DecisionRunnable.this.task.decision = 0;
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DecisionRunnable.this.task.decision = 1;
                    }
                })
                .show();
    }
}
