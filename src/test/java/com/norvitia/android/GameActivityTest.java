/*
 * Checks the activity end to end on top of GameHarness. Frames drawn by the client reach the
 * view's bitmap, and the back key moves menuItem between -1 (game view), 0 (the list) and 1 to 3
 * (windows). Hardware keys reach the focused calculator field, touches are scaled into canvas
 * coordinates, and the shutdown timer stops the game thread. Every test starts after the harness
 * has seen the player's name arrive from the server.
 */
package com.norvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class GameActivityTest extends GameHarness {

    @Test
    public void showsTheGamesFramesWithThePlayerFromTheServer() throws Exception {
        frame();
        int background = pixel(5, 5);
        waitFor(() -> activity.gameView.bitmap.getPixel(5, 5) != Color.BLACK);
        int shown = activity.gameView.bitmap.getPixel(5, 5);
        // background >> 19 drops the green, blue and low three red bits of the canvas pixel, so
        // only the top five bits of red are compared with the bitmap.
        assertEquals(Color.red(shown) >> 3, background >> 19);
        assertEquals(1, client.screenState);
        assertEquals("Adventurer", client.localPlayer.name);
        // The player's position is base plus offset on each axis.
        assertEquals(113, client.playerBaseX + client.playerOffsetX);
        assertEquals(661, client.playerBaseY + client.playerOffsetY);
    }

    @Test
    public void backOpensTheMenuAndPressedAgainClosesIt() {
        frame();
        int background = pixel(408, 196);
        activity.onBackPressed();
        frame();
        assertEquals(0, client.menuItem);
        assertNotEquals(background, pixel(408, 186));
        activity.onBackPressed();
        frame();
        assertEquals(-1, client.menuItem);
        assertEquals(background, pixel(408, 186));
    }

    @Test
    public void theMenuOpensEachWindowAndBackReturnsToTheList() {
        activity.onBackPressed();
        for (int item = 1; item <= 3; item++) {
            frame();
            // Entries are 60 px apart: entry 1 at y 196, 2 at 256, 3 at 316.
            tap(408, 136 + item * 60);
            assertEquals(item, client.menuItem);
            activity.onBackPressed();
            frame();
            assertEquals(0, client.menuItem);
        }
        // Backing out of each window must also close it, not just return to the list.
        assertFalse(client.worldMap.active || client.calculator.open || client.optionsPanel.open);
    }

    @Test
    public void aWindowThatClosesItselfReturnsToTheGameView() {
        activity.onBackPressed();
        frame();
        tap(408, 316);
        // Closing the panel directly, with no menu action, must still drop the menu to -1 on the
        // next frame.
        client.optionsPanel.open = false;
        frame();
        assertEquals(-1, client.menuItem);
    }

    @Test
    @Config(qualifiers = "+qwerty")
    public void typedKeysReachTheOpenTextField() {
        openCalculatorStrengthField();
        // The result "98" shows the letter A was not kept and DEL removed one 9 before the 8 went
        // in.
        type(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_8);
        assertEquals("98", client.calculator.widgets.getText(client.calculator.strengthLevelField));
        // Returning false for volume keys leaves them to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back, sent as a down and up pair through dispatchKeyEvent, leaves the calculator for the
        // list (menuItem 0).
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
        assertEquals(0, client.menuItem);
    }

    @Test
    public void withoutAHardwareKeyboardKeysAreNotTyped() {
        openCalculatorStrengthField();
        type(KeyEvent.KEYCODE_9);
        assertEquals("", client.calculator.widgets.getText(client.calculator.strengthLevelField));
    }

    private void openCalculatorStrengthField() {
        activity.onBackPressed();
        frame();
        tap(408, 256);
        frame();
        tap(client.calculator.originX + 200, client.calculator.originY + 40);
        assertEquals(client.calculator.strengthLevelField, client.calculator.widgets.activeId);
    }

    private void type(int... codes) {
        for (int code : codes) {
            activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    @Config(qualifiers = "w408dp-h256dp-land-mdpi")
    public void touchesAreScaledToTheCanvasAndAVerticalDragScrollsARowPer16Pixels() throws Exception {
        // The game thread is stopped first so the mouse fields are read as the touch listener left
        // them.
        client.shutdownTimer = -1;
        client.gameThread.join();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        assertEquals(200, client.mouseX);
        assertEquals(400, client.mouseY);
        assertEquals(1, client.mouseButton);
        assertEquals(1, client.mouseDown);
        touch(MotionEvent.ACTION_MOVE, 100, 180);
        touch(MotionEvent.ACTION_MOVE, 100, 170);
        // A 30 px upward drag (60 canvas px) gives 3; moving back down 20 px then leaves 2.
        assertEquals(3, client.mouseWheel);
        touch(MotionEvent.ACTION_MOVE, 100, 190);
        assertEquals(2, client.mouseWheel);
        touch(MotionEvent.ACTION_UP, 100, 190);
        assertEquals(0, client.mouseDown);
    }

    @Test
    public void aPositiveShutdownTimerCountsDownToAStop() throws Exception {
        // A timer of 5 must count down and end the game thread within 2 s, leaving threadState at
        // 0.
        client.shutdownTimer = 5;
        client.gameThread.join(2000);
        assertFalse(client.gameThread.isAlive());
        assertEquals(0, client.threadState);
    }

    @Test
    public void theXpTableHoldsTheTotalXpOfLevels2To100() {
        // Index 0 is level 2 at 83 XP, and index 97 is level 99.
        assertEquals(99, client.xpTable.length);
        assertEquals(83, client.xpTable[0]);
        assertEquals(13034431, client.xpTable[97]);
        assertTrue(client.xpTable[98] > client.xpTable[97]);
    }
}
