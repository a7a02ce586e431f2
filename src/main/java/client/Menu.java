package client;

import c.g.a.places.WorldMap;
import client.calculator.OptionsPanel;

/**
 * The in-game menu. GameClient.menuItem: -1 none (the game view), 0 the menu's list, 1 world
 * map, 2 calculator, 3 options.
 */
public class Menu {
    public final String[] items = new String[] { "World map", "Calculator", "Options" };

    /**
     * Set by the calculator's "< Go back": on the next frame the list shows again.
     */
    public boolean closing;

    /**
     * True for the windows (1..3); the list (0) has nothing to go back to.
     */
    public boolean canGoBack(int item) {
        return item > 0;
    }

    /**
     * Only the list closes straight to the game view.
     */
    public boolean canClose(int item) {
        return item == 0;
    }

    public void draw(final GameClient client) {
        for (int i = 0; i < items.length; i++) {
            // item is i + 1 because 0 is the list itself; it is final so the action below can
            // capture it.
            final int item = i + 1;
            // 200 by 40 buttons, centred and 60 apart: with a 512-high screen the first one starts
            // at y 176.
            client.optionsPanel.drawButton(client.canvas, items[i], client.screenWidth / 2 - 100, client.screenHeight / 2 - 80 + i * 60, 200, 40, new OptionsPanel.Action() {
                @Override
                public void perform() {
                    client.menuItem = item;
                    if (item == 1) {
                        // The map is created once and kept for later openings.
                        if (client.worldMap == null) {
                            client.worldMap = new WorldMap(client);
                        }
                        client.worldMap.active = true;
                    } else if (item == 2) {
                        client.calculator.open = true;
                    } else {
                        client.optionsPanel.open = true;
                    }
                }
            });
        }
    }
}
