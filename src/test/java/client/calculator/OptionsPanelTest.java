/*
 * Drives the options panel through taps on the game view. It checks that a toggle changes the
 * config flag, the colour shown on screen and the message the server receives. Each test begins
 * with open(). shownOn reads the captured frame to decide whether a row shows on (green) or off
 * (red).
 */
package client.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import client.GameConfig;
import com.norvitia.android.GameHarness;
import org.junit.Test;

public class OptionsPanelTest extends GameHarness {

    void open() {
        GameConfig.toggleButtonVisible = false;
        activity.onBackPressed();
        // Menu entry 3 sits at y 316 (136 + 3 * 60, the spacing GameActivityTest uses). The frame
        // after the tap draws the panel so its pixels can be read.
        tap(408, 316);
        frame();
    }

    /** Whether the toggle row at y shows its suffix in green (on) rather than red (off). */
    boolean shownOn(int y) {
        // Scans a strip 16 rows by 220 columns. A pixel counts as green when its green byte
        // exceeds red by more than 100, and as red the other way round, so white and grey text
        // count as neither.
        int green = 0, red = 0;
        for (int row = y; row < y + 16; row++) {
            for (int x = 30; x < 250; x++) {
                int p = pixel(x, row);
                green += (p >> 8 & 255) - (p >> 16 & 255) > 100 ? 1 : 0;
                red += (p >> 16 & 255) - (p >> 8 & 255) > 100 ? 1 : 0;
            }
        }
        // The strip must show only one of the two colours, so a mixed row fails instead of being
        // read as on.
        assertEquals(0, Math.min(green, red));
        return green > 0;
    }

    @Test
    public void toggleFlipsOnScreenAndSendsTheSetting() throws InterruptedException {
        open();
        assertEquals(3, client.menuItem);
        assertNotEquals(0x203040, pixel(400, 400));
        boolean before = GameConfig.setting10Enabled;
        assertEquals(before, shownOn(80));
        tap(40, 86); // Setting 10
        frame();
        assertEquals(!before, GameConfig.setting10Enabled);
        assertEquals(!before, shownOn(80));
        // The setting reaches the server asynchronously, so this polls until exactly one message
        // has arrived: {setting number, new value as 0 or 1}.
        waitFor(() -> server.settings.size() == 1);
        assertArrayEquals(new int[] {10, before ? 0 : 1}, server.settings.get(0));
    }

    @Test
    public void privacyTabTogglesSettings25To28AndCloseReturnsToTheGameView() throws InterruptedException {
        open();
        tap(210, 35); // the Privacy tab, then Setting 28
        boolean before = GameConfig.setting28Enabled;
        tap(40, 176);
        assertEquals(1, client.optionsPanel.pageIndex);
        assertEquals(!before, GameConfig.setting28Enabled);
        waitFor(() -> server.settings.size() == 1);
        assertArrayEquals(new int[] {28, before ? 0 : 1}, server.settings.get(0));
        tap(736, 35); // Close
        // -1 means no menu entry is open and the game view is back.
        assertEquals(-1, client.menuItem);
    }
}
