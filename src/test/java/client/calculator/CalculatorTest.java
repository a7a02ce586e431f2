/*
 * Drives the calculator panel by tapping at offsets from its origin, typing keys and running
 * frames, then checks its fields and what it draws. Drawn text is checked by count. ink renders
 * the expected string on an offscreen Canvas in the same font and colour over the same background,
 * and a colour test must match as many pixels there as in the box on screen. Helpers open the
 * panel, its Skill tab or Cooking, and wait until the entry list matches. The last tests call the
 * level, clamp and key methods directly.
 */
package client.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import client.GameConfig;
import client.data.DefinitionLoader;
import com.norvitia.android.GameHarness;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;
import org.junit.Test;
import render.mesh.Canvas;

public class CalculatorTest extends GameHarness {
    Calculator calculator;

    /** Opens the calculator from the menu; a frame places it. */
    void open() {
        GameConfig.toggleButtonVisible = false;
        activity.onBackPressed();
        // This menu row is the calculator's, the one that sets menuItem to 2.
        tap(408, 256);
        frame();
        calculator = client.calculator;
    }

    /** Taps at (x, y) from the calculator's origin. */
    void at(int x, int y) {
        tap(calculator.originX + x, calculator.originY + y);
    }

    void type(String keys) {
        // Typing under the client's monitor keeps anything else that locks client, such as
        // waitForEntries, from seeing a half-typed value.
        synchronized (client) {
            keys.chars().forEach(client::handleKey);
        }
    }

    void openSkillTab() throws InterruptedException {
        at(58, 101); // the Skill tab asks for Prayer
        waitForEntries("Bury bones", "Bury big bones");
        frame();
    }

    /** Opens the calculator's Skill tab on Cooking, the stand-in's skill with seven entries. */
    void openCooking() throws InterruptedException {
        open();
        openSkillTab();
        at(50, 152);
        waitForEntries("Cook shrimp", "Cook meat", "Cook trout", "Cook salmon", "Cook tuna", "Cook lobster", "Cook swordfish");
        frame();
    }

    void waitForEntries(String... descriptions) throws InterruptedException {
        waitFor(() -> {
            synchronized (client) {
                // Entries must match the descriptions exactly and in order, and they are read
                // under the client's lock.
                return calculator.entries.stream().map(entry -> entry.description).toList().equals(List.of(descriptions));
            }
        });
    }

    /** Pixels of the colour in the box (from the origin) on the last frame. */
    int ink(int left, int top, int right, int bottom, IntPredicate colour) {
        int count = 0;
        // Both edges count, so the box 218..309 by 45..62 covers 92 by 18 pixels.
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                count += colour.test(pixel(calculator.originX + x, calculator.originY + y)) ? 1 : 0;
            }
        }
        return count;
    }

    /** Pixels of the colour that text drawn in it leaves on the panel's background, or on the given one. */
    int ink(String text, int colour, int font, IntPredicate match) {
        // The panel colour is sampled at (4, 24) from the origin, a spot taken to be plain
        // background.
        return ink(text, colour, font, match, pixel(calculator.originX + 4, calculator.originY + 24));
    }

    int ink(String text, int colour, int font, IntPredicate match, int background) {
        // Text edges blend with the background, so the counts match only when the reference is
        // drawn over the same colour. The 200 by 30 canvas must hold the whole string.
        Canvas canvas = new Canvas(200, 30, activity);
        canvas.fillBox(0, 0, 200, 30, background);
        canvas.drawString(text, 5, 20, colour, font);
        return (int) Arrays.stream(canvas.pixels).filter(match).count();
    }

    /**
     * Each predicate compares channels. 0xC00000 has red 192 against green 0, so it passes RED,
     * while 0xFFFF00 has red equal to green and fails it.
     */
    static final IntPredicate RED = p -> (p >> 16 & 255) - (p >> 8 & 255) > 80;
    static final IntPredicate YELLOW = p -> (p >> 8 & 255) - (p & 255) > 80;
    /**
     * 0xFF9040 gives red 255 against blue 64, a gap of 191.
     */
    static final IntPredicate ORANGE = p -> (p >> 16 & 255) - (p & 255) > 100;
    static final IntPredicate WHITE = p -> (p >> 16 & 255) > 180 && (p >> 8 & 255) > 180 && (p & 255) > 180;

    @Test
    public void maxHitShowsBothResultsFromTypedFieldsAndStyle() {
        open();
        at(150, 42); // Strength Level
        type("99");
        at(150, 77); // Weapon Power
        type("10");
        at(150, 191); // the style button, then its row 1 (Aggressive)
        at(150, 231);
        assertEquals(1, calculator.styleIndex);
        at(150, 191); // row 0 (Controlled)
        at(150, 215);
        assertEquals(0, calculator.styleIndex);
        // Both results come from Strength 99 and power 10 in Controlled style: one mode gives 4.0
        // and the other 4.05575.
        assertEquals(4.0, calculator.computeResult(true), 0);
        assertEquals(4.05575, calculator.computeResult(false), 1e-9);
        frame();
        // The typed field is drawn on its own box colour, so the reference for 99 uses that colour
        // instead of the panel's.
        int box = pixel(calculator.originX + 300, calculator.originY + 50);
        assertEquals(ink("99", 0xFFFFFF, 1, WHITE, box), ink(218, 45, 309, 62, WHITE));
        assertEquals(ink("4.0", 0xC00000, 1, RED), ink(117, 241, 278, 255, RED));
        assertEquals(ink("4.05575", 0xC00000, 1, RED), ink(282, 241, 406, 255, RED));
    }

    @Test
    public void potionAndPrayerDropdownsPickTheTappedRow() {
        open();
        at(150, 115); // the potion button; its rows start at 133, 20 apart
        assertTrue(calculator.dropdownOpen);
        // Rows start at 133 and are 20 apart, so y 161 is 28 in, which is row 1.
        at(150, 161);
        assertEquals(1, calculator.potionIndex);
        assertFalse(calculator.dropdownOpen);
        at(150, 157); // the prayer button; its rows start at 171
        // Counting from 171, y 219 is 48 in, which is row 2.
        at(150, 219);
        assertEquals(2, calculator.prayerIndex);
        assertFalse(calculator.dropdownOpen);
    }

    @Test
    public void combatTabShowsItsFieldsTheLevelAndAutoCalcFillsHits() {
        open();
        at(58, 71); // the Combat tab
        // The loop assumes the Combat fields take consecutive ids from attackField to magicField.
        for (int field = calculator.attackField; field <= calculator.magicField; field++) {
            assertTrue(calculator.widgets.isShown(field));
        }
        for (int field : new int[] {calculator.weaponPowerField, calculator.strengthLevelField, calculator.skillValueField, calculator.targetValueField}) {
            assertFalse(calculator.widgets.isShown(field));
        }
        at(150, 133); // Hits, then Auto Calc from 1/1/1
        // Two backspaces clear the old text before 5 is typed. Auto Calc then replaces the 5 with
        // 10.
        type("\b\b5");
        at(340, 133);
        assertEquals("10", calculator.widgets.getText(calculator.hitsField));
        for (int y : new int[] {37, 69, 101}) { // Attack, Defense, Strength
            at(150, y);
            // One backspace clears each single-digit level before 99 is typed. With all three at
            // 99, Auto Calc gives Hits 99.
            type("\b99");
        }
        at(340, 133);
        assertEquals("99", calculator.widgets.getText(calculator.hitsField));
        frame();
        // The combat level, 99.25, is drawn in yellow in the strip from 260 to 277.
        assertEquals(ink("99.25", 0xFFFF00, 1, YELLOW), ink(0, 260, 407, 277, YELLOW));
    }

    @Test
    public void skillListsTheStandInsEntriesFilteredByItem() throws InterruptedException {
        openCooking();
        assertEquals(List.of("All", "Fish", "Meat"), calculator.itemNames);
        int secondRow = pixel(calculator.originX + 119, calculator.originY + 220);
        at(150, 136); // the item button, then its row 2 (Meat)
        at(150, 193);
        assertEquals(2, calculator.selectedItem);
        frame();
        // Picking Meat filters the list, so the pixel sampled in the second row changes.
        assertNotEquals(secondRow, pixel(calculator.originX + 119, calculator.originY + 220));
    }

    @Test
    public void skillEntryListScrollsToLaterRowsAndStopsAtItsFirst() throws InterruptedException {
        openCooking();
        int firstRow = pixel(calculator.originX + 119, calculator.originY + 180);
        int listX = calculator.originX + 420;
        // A 32 px upward drag on the list scrolls it by two rows.
        drag(listX, calculator.originY + 250, listX, calculator.originY + 218);
        assertEquals(2, calculator.widgets.scrollPosition[calculator.entryListWidget]);
        assertNotEquals(firstRow, pixel(calculator.originX + 119, calculator.originY + 180));
        // The 60 px drag down overshoots the first row and stops at 0, so the first row is drawn
        // as before.
        drag(listX, calculator.originY + 218, listX, calculator.originY + 278);
        assertEquals(0, calculator.widgets.scrollPosition[calculator.entryListWidget]);
        assertEquals(firstRow, pixel(calculator.originX + 119, calculator.originY + 180));
        // The pause lets the game thread run after the scroll before its liveness is checked.
        Thread.sleep(100);
        assertTrue(client.gameThread.isAlive());
    }

    @Test
    public void skillProgressInXpModeUntilTheTargetIsReached() throws InterruptedException {
        open();
        openSkillTab();
        at(300, 92); // target level 10 (1154 XP)
        type("\b10");
        at(150, 51); // the current type button, then its row 1 (Skill XP)
        // Skill XP mode reads the current value as XP, not as a level.
        at(150, 88);
        assertEquals(1, calculator.skillMode);
        at(300, 51); // current XP: half the target
        type("\b577");
        frame();
        int bar = calculator.originX + 125;
        int barY = calculator.originY + 115;
        // At 577 of 1154 XP the bar is half filled: green 100 px in, still red 250 px in.
        assertEquals(0x90EE91, pixel(bar + 100, barY));
        assertEquals(0xF87373, pixel(bar + 250, barY));
        // Some white text shows in the line under the bar while the target is not met.
        assertTrue(ink(273, 138, 473, 147, WHITE) > 0);
        // Three backspaces remove 577, so the value becomes 1154, the target itself.
        type("\b\b\b1154");
        frame();
        assertEquals(0x90EE91, pixel(bar + 250, barY));
        assertEquals(ink("You have reached your target!", 0xFFFFFF, 0, WHITE), ink(273, 122, 473, 136, WHITE));
        assertEquals(0, ink(273, 138, 473, 147, WHITE));
    }

    @Test
    public void firemakingSendsNoRequestAndShowsTheFiresNeeded() throws InterruptedException {
        open();
        openSkillTab();
        // A snapshot of the sent bytes shows that picking Firemaking adds nothing to the stream.
        byte[] sent = client.packetStream.buffer.toByteArray();
        at(50, 212); // Firemaking
        assertEquals(6, calculator.selectedSkill);
        assertArrayEquals(sent, client.packetStream.buffer.toByteArray());
        at(300, 92); // target level 5: 4 fires a level from 1
        type("\b5");
        frame();
        // Four levels, from 1 to 5, at four fires each give 16.
        assertEquals(ink("16", 0xFF9040, 1, ORANGE), ink(125, 160, 330, 190, ORANGE));
        at(150, 51); // current XP 300, 24 into level 4: 3 fires to level 5
        at(150, 88);
        at(300, 51);
        type("\b300");
        frame();
        assertEquals(ink("3", 0xFF9040, 1, ORANGE), ink(125, 160, 330, 190, ORANGE));
        at(150, 92); // target 350 XP, in the same level: 2 fires
        at(150, 129);
        at(300, 92);
        type("\b350");
        frame();
        assertEquals(ink("2", 0xFF9040, 1, ORANGE), ink(125, 160, 330, 190, ORANGE));
    }

    @Test
    public void goBackReturnsToTheListAndTapToCloseToTheGameView() {
        open();
        // Go back drops to the list with menuItem 0, reopening sets it to 2, and Tap to close
        // clears it to -1 and closes the panel.
        at(260, 10); // < Go back
        frame();
        assertEquals(0, client.menuItem);
        tap(408, 256);
        frame();
        assertEquals(2, client.menuItem);
        at(360, 10); // Tap to close
        assertEquals(-1, client.menuItem);
        assertFalse(calculator.open);
    }

    @Test
    public void xpAndLevelAtTheirEdges() {
        Calculator calculator = client.calculator;
        // xpForLevel caps at level 99, so 120 gives the same 13034431, and levelForXp moves to 2
        // exactly at 83.
        assertEquals(0, calculator.xpForLevel(1));
        assertEquals(83, calculator.xpForLevel(2));
        assertEquals(13034431, calculator.xpForLevel(99));
        assertEquals(13034431, calculator.xpForLevel(120));
        assertEquals(1, calculator.levelForXp(82));
        assertEquals(2, calculator.levelForXp(83));
    }

    @Test
    public void clampValueKeepsEachModeInRange() {
        Calculator calculator = client.calculator;
        // Each case is mode, typed text and expected text. Mode 0 keeps levels within 1..99, so -5
        // and 0 become 1 and 150 becomes 99. Mode 1 caps XP at 13034431, the level 99 value.
        String[][] cases = {{"0", "-5", "1"}, {"1", "-5", "1"}, {"1", "20000000", "13034431"}, {"1", "0", "0"}, {"0", "150", "99"}, {"0", "0", "1"}, {"0", "50", "50"}};
        for (String[] clamp : cases) {
            calculator.widgets.texts[calculator.skillValueField] = clamp[1];
            calculator.clampValue(Integer.parseInt(clamp[0]), calculator.skillValueField);
            assertEquals(clamp[2], calculator.widgets.getText(calculator.skillValueField));
        }
    }

    @Test
    public void onlyDigitsAndBackspaceReachTheFieldsAndUnknownDefinitionsAreNull() {
        Calculator calculator = client.calculator;
        calculator.widgets.activeId = calculator.weaponPowerField;
        for (char key : "7a-8".toCharArray()) {
            // handleKeyTyped returns true for every key here, but only digits reach the field, so
            // 7a-8 leaves 78. Key 8 then deletes one character.
            assertTrue(calculator.handleKeyTyped(key));
        }
        assertEquals("78", calculator.widgets.getText(calculator.weaponPowerField));
        calculator.handleKeyTyped(8);
        assertEquals("7", calculator.widgets.getText(calculator.weaponPowerField));
        // An id with no definition, 9999 here, gives null from each of the three lookups.
        assertNull(DefinitionLoader.getItem(9999));
        assertNull(DefinitionLoader.getItemGroup(9999));
        assertNull(DefinitionLoader.getAnim(9999));
    }
}
