/*
 * Wraps one game activity in a final field that the constructor sets once.
 */
package app.android.runtime;

import com.norvitia.android.GameActivity;

public class ActivityHost {
    public final GameActivity activity;

    public ActivityHost(GameActivity activity) {
        this.activity = activity;
    }
}
