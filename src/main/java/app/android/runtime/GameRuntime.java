package app.android.runtime;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import client.GameClient;
import client.GameConfig;
import com.norvitia.android.GameActivity;

/**
 * Static hooks into the running activity. activity must be set before any method here is called.
 */
public final class GameRuntime {
    public static GameActivity activity;
    public static boolean hardKeyboard;

    /**
     * Flips the keyboard button's state and shows or hides the soft keyboard for the game view.
     */
    public static void drawToggleButton() {
        // The flag flips first, so its new value decides whether the keyboard shows or hides.
        GameConfig.toggleButtonVisible = !GameConfig.toggleButtonVisible;
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (GameConfig.toggleButtonVisible) {
            // The view takes focus first so the soft keyboard has a view to type into.
            activity.gameView.requestFocus();
            keyboard.showSoftInput(activity.gameView, 0);
        } else {
            keyboard.hideSoftInputFromWindow(activity.gameView.getWindowToken(), 0);
        }
    }

    /**
     * The back button's actions: 0 opens the menu's list; 2 goes back, from a window to the list
     * and from the list to the game view.
     */
    public static void drawSidePanel(int action, String text, int value, boolean flag, boolean flag2) {
        // Locks the client, as the game loop and renderer do, so the menu state changes between
        // frames. Any other action leaves the state as it is.
        GameClient client = GameActivity.game;
        synchronized (client) {
            if (action == 0) {
                client.menuItem = 0;
            } else if (action == 2) {
                // The world map is created only when it is first opened, so it may still be null.
                if (client.worldMap != null) {
                    client.worldMap.active = false;
                }
                client.calculator.open = false;
                client.optionsPanel.open = false;
                // From a window (1..3) back to the list (0); from the list, or from none, to the
                // game view (-1).
                client.menuItem = client.menuItem > 0 ? 0 : -1;
            }
        }
    }
}
