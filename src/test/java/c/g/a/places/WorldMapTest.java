/*
 * Drives the world map panel with taps, drags and frames on the harness, then checks its state
 * fields and screen pixels. Setup opens the map and keeps client.worldMap. Helpers turn map
 * positions into image and screen pixels so that markers and icons can be hit and sampled. The
 * tests cover centring, panning, zoom, closing, tooltips, map-link jumps, search, the icon list
 * and corner resizing.
 */
package c.g.a.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.norvitia.android.GameHarness;
import org.junit.Before;
import org.junit.Test;

public class WorldMapTest extends GameHarness {
    WorldMap map;

    @Before
    public void openTheMap() {
        // The tap at (408, 196) picks the map from the menu, and each frame lets the client act on
        // the input before worldMap is read.
        activity.onBackPressed();
        frame();
        tap(408, 196);
        frame();
        map = client.worldMap;
    }

    /**
     * Image x runs backwards from the image's right edge at three pixels per map unit, so map x
     * 113 is width minus 339.
     */
    int imageX(int x) {
        return map.mapImage.array.width - x * 3;
    }

    /** Where a map position is drawn on the screen. */
    int screenX(int x) {
        return (int) ((imageX(x) - map.offsetX) * map.zoom) + map.left;
    }

    /**
     * Y is not mirrored. The added 12 is the strip above the view, the same 12 that the resize
     * test takes off height to get viewHeight.
     */
    int screenY(int y) {
        return (int) ((y * 3 - map.offsetY) * map.zoom) + map.top + 12;
    }

    /**
     * Holding for a set number of frames lets a held button act a measurable number of times
     * before release.
     */
    void press(int x, int y, int frames) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < frames; i++) {
            frame();
        }
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    @Test
    public void opensCentredOnThePlayerPansZoomsAndCloses() {
        assertEquals(1, client.menuItem);
        assertEquals(imageX(113), map.centerX);
        assertEquals(661 * 3, map.centerY);
        assertEquals(0xFFFFFF, pixel(screenX(113) + 2, screenY(661) + 2));

        // A drag of 50 left and 40 up moves the centre 50 right and 40 down, opposite to the
        // finger.
        drag(map.left + 300, map.top + 100, map.left + 250, map.top + 60);
        assertEquals(imageX(113) + 50, map.centerX);
        assertEquals(661 * 3 + 40, map.centerY);

        int buttonY = map.top + map.height + 10;
        // The buttons sit 10 px below the panel. Plus is 62 px in from the right edge, with its
        // neighbours 37 px to either side.
        int plus = map.left + map.width - 72 + 10;
        press(plus, buttonY, 3);
        assertTrue(map.zoom >= 1.0299f);
        float zoomed = map.zoom;
        press(plus - 37, buttonY, 2);
        assertTrue(map.zoom <= zoomed - 0.0199f);
        press(plus + 37, buttonY, 1);
        assertEquals(0.9999999f, map.zoom, 0f);

        tap(map.left + map.width - 72 - 37 - 20, buttonY);
        assertEquals(imageX(113), map.centerX);

        tap(map.left + map.width - 20, map.top + 5);
        assertFalse(map.active);
        assertEquals(-1, client.menuItem);
    }

    @Test
    public void tooltipsJumpThroughMapLinksAndSearchFindsPlaces() {
        map.centerOn(215, 455);
        frame();
        touch(MotionEvent.ACTION_MOVE, screenX(215), screenY(455));
        frame();
        assertTrue(map.tooltipVisible);
        assertEquals(PlaceType.MAP_LINK.index, map.hoveredIcon.iconId);
        assertEquals(0xFFFFA0, pixel(map.tooltipMouseX + 9, map.tooltipMouseY + 36));
        // Tapping the link jumps to its target, which keeps x at 215 but moves y to 3300, so
        // centerY becomes 9900.
        tap(screenX(215), screenY(455));
        assertEquals(3300 * 3, map.centerY);
        assertEquals(imageX(215), map.centerX);

        int searchY = map.top + map.height + 10;
        tap(map.left + 100, searchY);
        assertTrue(map.searchOpen);
        for (char key : "edge".toCharArray()) {
            client.handleKey(key);
        }
        frame();
        assertEquals("edge", map.widgets.getText(map.searchId));
        assertEquals(0x303030, pixel(map.left + 50, map.top + map.height - 30));
        // The first result row sits near the panel's bottom. Tapping it centres on (217, 452) and
        // empties the search text.
        tap(map.left + 60, map.top + map.height - 10);
        assertEquals(imageX(217), map.centerX);
        assertEquals(452 * 3, map.centerY);
        assertEquals("", map.widgets.getText(map.searchId));
    }

    @Test
    public void theIconListScrollsTogglesAndHighlightsAndTheWindowResizes() throws InterruptedException {
        int listButtonY = map.top + map.height + 10;
        tap(map.left + 20, listButtonY);
        assertTrue(map.listOpen);
        assertTrue(map.widgets.isShown(map.listId));

        // The toggles start below the icon rows: 31 px of top, 16 px per entry, then 3. With four
        // entries that is top + 98, and the toggles are 21 px apart.
        int toggles = map.top + 31 + 16 * map.labels.entries.size() + 3;
        int playerPixel = pixel(screenX(113) + 2, screenY(661) + 2);
        tap(map.left + 50, toggles + 10);
        assertFalse(map.showPosition);
        frame();
        assertNotEquals(playerPixel, pixel(screenX(113) + 2, screenY(661) + 2));
        tap(map.left + 50, toggles + 31);
        assertFalse(map.showLabels);
        tap(map.left + 50, toggles + 52);
        assertFalse(map.showTooltips);

        // Top + 54 falls inside the second 16 px row, which is entry index 1.
        tap(map.left + 50, map.top + 31 + 16 + 7);
        assertEquals(map.labels.entries.get(1).id, map.highlightIconId);
        frame();
        assertTrue(map.highlightTimer < 200);

        drag(map.left + 50, map.top + 150, map.left + 50, map.top + 110);
        assertEquals(2, map.widgets.scrollPosition[map.listId]);
        // A 60 px drag down would pass the first row, so the position stops at 0 and does not go
        // negative.
        drag(map.left + 50, map.top + 110, map.left + 50, map.top + 170);
        assertEquals(0, map.widgets.scrollPosition[map.listId]);
        Thread.sleep(100);
        assertTrue(client.gameThread.isAlive());

        tap(map.left + 20, map.top + map.height + 10);
        assertFalse(map.listOpen);

        int left = map.left;
        int top = map.top;
        // Grabbing the top-left corner and dragging outward resizes the panel rather than moving
        // it, and the new size holds over a later frame.
        drag(left + 5, top + 5, left - 20, top - 10);
        assertFalse(map.draggingPanel);
        assertTrue(map.width > 450 && map.height > 272);
        assertEquals(map.width, map.viewWidth);
        assertEquals(map.height - 12, map.viewHeight);
        int width = map.width;
        frame();
        assertEquals(width, map.width);
    }
}
