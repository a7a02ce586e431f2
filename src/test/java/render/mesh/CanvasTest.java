/*
 * Exercises the mesh Canvas on a 200 by 100 buffer of its own, created with the running
 * GameActivity. It covers filled and outlined shapes, clipping, fonts and colour codes, aligned
 * and wrapped text, scaled and blended sprites, and PNG loading from the files folder. It also
 * tests the WidgetManager's fields and lists and the TextBuilder helpers. Tests read canvas.pixels
 * directly through at() and ink(), where any non-zero pixel counts as lit. The checks therefore
 * assume a zeroed buffer, and clear() restores one between drawings.
 */
package render.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import client.graphics.image.ImageBuffer;
import client.graphics.image.PixelArray;
import com.norvitia.android.GameHarness;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import util.TextBuilder;

/** Draws into a canvas of its own, loading through the real GameActivity, and reads its pixels. */
public class CanvasTest extends GameHarness {
    /**
     * Plain 24-bit RGB values with no alpha byte, matching what the canvas stores.
     */
    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;
    Canvas canvas;
    /** Red, transparent white; grey, blue. */
    ImageBuffer image = new ImageBuffer();

    @Before
    public void makeCanvas() {
        canvas = new Canvas(200, 100, activity);
        image.width = 2;
        image.height = 2;
        image.array = new PixelArray(null, new int[] {0xFFFF0000, 0x00FFFFFF, 0xFF808080, 0xFF0000FF}, 2, 2);
    }

    int at(int x, int y) {
        return canvas.pixels[y * canvas.width + x];
    }

    /** {left, top, right, bottom, count} of the lit pixels in [left, right) x [top, bottom). */
    int[] ink(int left, int top, int right, int bottom) {
        // Starts from an empty box so the first lit pixel sets all four bounds. With nothing lit
        // the result is {MAX, MAX, -1, -1, 0}. Right and bottom come back inclusive even though
        // the scan bounds are exclusive.
        int[] found = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, 0};
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (at(x, y) != 0) {
                    found = new int[] {Math.min(found[0], x), Math.min(found[1], y), Math.max(found[2], x), Math.max(found[3], y), found[4] + 1};
                }
            }
        }
        return found;
    }

    int[] ink() {
        return ink(0, 0, canvas.width, canvas.height);
    }

    void clear() {
        Arrays.fill(canvas.pixels, 0);
    }

    @Test
    public void shapes() {
        // fillBox(2, 2, 4, 3) lights x 2-5, y 2-4 (12 pixels), and fillRect(4, 3, 4, 3) covers x
        // 4-7, y 3-5 (12), sharing 4. That gives 20 lit pixels in the box 2,2 to 7,5. At alpha 51,
        // red lands as 0x33 and keeps 0xCC of the blue beneath; over empty pixels only 0x33 red
        // remains.
        canvas.fillBox(2, 2, 4, 3, BLUE);
        canvas.fillRect(4, 3, 4, 3, RED, 51);
        canvas.fillBox(4, 3, 1, 1, GREEN);
        assertArrayEquals(new int[] {BLUE, 0x3300CC, 0x330000, GREEN}, new int[] {at(2, 2), at(5, 4), at(7, 5), at(4, 3)});
        assertArrayEquals(new int[] {2, 2, 7, 5, 20}, ink(0, 0, 20, 10));

        clear();
        // The outline covers x 10-17 and y 20-24: 2 * 8 + 2 * 3 = 22 pixels, with the inside left
        // empty.
        canvas.drawRect(10, 8, 20, 5, WHITE);
        assertArrayEquals(new int[] {10, 20, 17, 24, 22}, ink());
        assertEquals(WHITE, at(17, 24));
        assertEquals(0, ink(11, 21, 17, 24)[4]);

        clear();
        canvas.drawHLine(30, 5, 6, WHITE);
        assertArrayEquals(new int[] {30, 5, 35, 5, 6}, ink());
        clear();
        // Here the colour comes before the length: 4 pixels down from y 5 to 8.
        canvas.drawVLine(40, 5, WHITE, 4);
        assertArrayEquals(new int[] {40, 5, 40, 8, 4}, ink());

        clear();
        // A filled disc of radius 5. (63, 33) lies 4.24 from the centre and is lit; (64, 34) lies
        // 5.66 away and is not. That leaves 81 pixels inside 55-65 by 25-35.
        canvas.drawCircle(60, 30, 5, RED, 51);
        assertArrayEquals(new int[] {55, 25, 65, 35}, Arrays.copyOf(ink(), 4));
        assertArrayEquals(new int[] {0x330000, 0x330000, 0, 81}, new int[] {at(60, 30), at(63, 33), at(64, 34), ink()[4]});
    }

    @Test
    public void clipAppliesToEveryDrawing() {
        // The resulting clip is x 10-49 by y 20-39, which the full-canvas fill shows as 40 * 20 =
        // 800 pixels.
        canvas.setClip(10, 50, 40, 20);
        canvas.fillBox(0, 0, 200, 100, BLUE);
        assertArrayEquals(new int[] {10, 20, 49, 39, 800}, ink());
        clear();
        canvas.drawString("WWW", 40, 45, WHITE, 7);
        // Scaled to 4 by 4, each source pixel becomes a 2 by 2 block starting at (9, 19). The clip
        // cuts off column 9 and row 19 but keeps (10, 20) red and (12, 22) blue.
        canvas.drawSprite(image, 9, 19, 4, 4, 0, 0, false, 0, 0);
        int[] inside = ink(10, 20, 50, 40);
        assertEquals(inside[4], ink()[4]);
        assertEquals(RED, at(10, 20));
        assertEquals(BLUE, at(12, 22));
        // The text starting at x 40 is cut at x 50 but still leaves more than 20 pixels inside.
        assertTrue(ink(40, 20, 50, 40)[4] > 20);
        canvas.resetClip();
        canvas.drawSprite(image, 9, 19, 4, 4, 0, 0, false, 0, 0);
        canvas.drawString("WWW", 40, 45, WHITE, 7);
        assertEquals(RED, at(9, 19));
        assertTrue(ink(50, 0, 200, 100)[4] > 20);
        assertTrue(ink(0, 40, 200, 100)[4] > 0);
    }

    @Test
    public void drawStringDrawsGlyphsOnTheBaselineAndSwitchesColourAtACode() {
        int y = 40;
        // @red@ switches b to red and takes no width, so the colour boundary falls at 10 plus the
        // width of "a". Pixels more than a pixel left of it may hold only green bits, and those to
        // the right only red bits.
        canvas.drawString("a@red@b", 10, y, GREEN, 4);
        int split = 10 + canvas.stringWidth(4, "a");
        int[] all = ink();
        assertTrue(all[0] >= 10 && all[0] <= 12);
        assertTrue(all[2] <= 10 + canvas.stringWidth(4, "ab"));
        // Glyph tops stay within one font height above the baseline y, and the lowest ink is at
        // most 2 px above it.
        assertTrue(all[1] > y - canvas.fontHeight(4) && all[3] >= y - 2 && all[3] <= y);
        for (int i = 0; i < canvas.pixels.length; i++) {
            int x = i % canvas.width, color = canvas.pixels[i];
            assertTrue((x >= split - 1 || (color & ~GREEN) == 0) && (x <= split + 1 || (color & ~RED) == 0));
        }
        assertEquals(2, Arrays.stream(canvas.pixels).filter(color -> color == GREEN || color == RED).distinct().count());
        assertEquals(canvas.stringWidth(4, "ab"), canvas.stringWidth(4, "@red@ab"));
        for (int font = 0; font < 7; font++) {
            assertTrue(canvas.fontHeight(font) < canvas.fontHeight(font + 1));
        }
        assertTrue(canvas.stringWidth(0, "ab") < canvas.stringWidth(7, "ab"));
    }

    @Test
    public void alignedCentredAndWrappedText() {
        canvas.drawStringAligned(150, "abc", 40, WHITE, 4);
        int[] aligned = ink();
        // Right-aligned to x 150: the last lit column is within 3 px of 150.
        assertTrue(aligned[2] <= 150 && aligned[2] >= 147);
        assertTrue(aligned[0] < 150 - canvas.stringWidth(4, "ab"));

        clear();
        canvas.drawTextCentered(100, "abcdef", WHITE, 0, 4, 40);
        int[] centred = ink();
        // Centred on x 100: the left and right ink edges sum to within 2 of 200.
        assertTrue(Math.abs(centred[0] + centred[2] - 200) <= 2);

        int height = canvas.fontHeight(2);
        clear();
        // With the seventh argument false, % draws as a character and everything stays on one line
        // above y 32. With it true, % starts a second line whose lowest ink is within 2 px of 30
        // plus the font height.
        canvas.drawTextWrapped("aa%bb", 10, 30, 190, 2, WHITE, false, false);
        assertArrayEquals(ink(0, 0, 200, 32), ink());
        assertTrue(ink()[2] > 10 + canvas.stringWidth(2, "aa%"));
        clear();
        canvas.drawTextWrapped("aa%bb", 10, 30, 190, 2, WHITE, true, false);
        int[] first = ink(0, 0, 200, 32), second = ink(0, 32, 200, 100);
        assertTrue(first[2] < 10 + canvas.stringWidth(2, "aa"));
        assertTrue(second[3] >= 30 + height - 2 && second[3] <= 30 + height);

        clear();
        // A width that just fits "aa bb" forces "cc" onto the second line.
        int maxWidth = canvas.stringWidth(2, "aa bb");
        canvas.drawTextWrapped("aa bb cc", 10, 30, maxWidth, 2, WHITE, false, false);
        first = ink(0, 0, 200, 32);
        second = ink(0, 32, 200, 100);
        assertTrue(first[2] > 10 + canvas.stringWidth(2, "aa ") && first[2] <= 10 + maxWidth);
        assertTrue(second[2] <= 10 + canvas.stringWidth(2, "cc") && second[3] >= 30 + height - 2);
    }

    @Test
    public void sprites() {
        canvas.drawSprite(image, 10, 10);
        // Unscaled: the transparent pixel stays 0, and nothing is drawn past the 2 by 2 image.
        assertArrayEquals(new int[] {RED, 0, 0, 0x808080, BLUE, 0}, new int[] {at(10, 10), at(11, 10), at(12, 10), at(10, 11), at(11, 11), at(10, 12)});
        canvas.drawSprite(image, 20, 10, 4, 6, 0, 0, false, 0, 0);
        // A 4 by 6 scale makes each block 2 by 3. Lit pixels are 24 minus the 6 of the transparent
        // block, giving 18.
        assertArrayEquals(new int[] {20, 10, 23, 15, 18}, ink(20, 0, 200, 100));
        assertEquals(RED, at(21, 12));
        assertEquals(BLUE, at(23, 15));
        canvas.drawSprite(image, 30, 10, 2, 2, GREEN, 0, true, 0, 0);
        // With the flag true the image is mirrored left to right. The grey pixel takes the GREEN
        // tint as 0x008000, while red and blue keep their colours.
        assertArrayEquals(new int[] {0, RED, BLUE, 0x008000}, new int[] {at(30, 10), at(31, 10), at(30, 11), at(31, 11)});
        canvas.drawImage(image, 40, 10, 4, 4, 0, 0, 0, 51, false, 0, 0, false);
        // At alpha 51 over an empty canvas, red becomes 0x330000 and blue 0x000033, while the
        // transparent block at (43, 11) stays 0.
        assertEquals(0x330000, at(41, 11));
        assertEquals(0x000033, at(43, 13));
        assertEquals(0, at(43, 11));
        int[] before = canvas.pixels.clone();
        // A null image draws nothing and throws nothing for all three calls.
        canvas.drawSprite(null, 0, 0);
        canvas.drawSprite(null, 0, 0, 9, 9, 0, 0, false, 0, 0);
        canvas.drawImage(null, 0, 0, 9, 9, 0, 0, 0, 255, false, 0, 0, false);
        assertArrayEquals(before, canvas.pixels);
    }

    @Test
    public void loadSpriteAndLoadImageReadTheFilesFolder() throws Exception {
        int[] colors = {0xFF20C020, 0xFFC02020, 0xFF2020C0, 0xFF20C020, 0xFFC02020, 0x00000000};
        try (FileOutputStream file = new FileOutputStream(activity.getFilesDirPath() + "sprites_900.png")) {
            Bitmap.createBitmap(colors, 3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        ImageBuffer sprite = canvas.loadSprite("sprites", 900);
        assertArrayEquals(new int[] {3, 2, 6}, new int[] {sprite.width, sprite.height, sprite.array.indices.length});
        for (int i = 0; i < 6; i++) {
            // The loaded sprite stores one palette index per pixel. Each index must map back to
            // the original ARGB colour, including the fully transparent last pixel.
            assertEquals(colors[i], sprite.array.colors[sprite.array.indices[i] & 0xFF]);
        }
        // A missing file yields null.
        assertNull(canvas.loadSprite("sprites", 901));
        // This image comes from the files folder the harness filled and covers a 20 by 30 area,
        // 600 pixels, with no transparent pixel.
        canvas.drawSprite(canvas.loadImage("animations", "apron", 3), 0, 0);
        assertArrayEquals(new int[] {0, 0, 19, 29, 600}, ink());
    }

    @Test
    public void widgetManagerFieldsAndLists() {
        WidgetManager widgets = new WidgetManager(canvas, 4);
        int field = widgets.addField(10, 10, 100, 20, 2, 3, false, true);
        int other = widgets.addField(10, 40, 100, 20, 2, 9, false, false);
        int list = widgets.addList(120, 10, 60, 50, 10, 1, false);
        widgets.activeId = field;
        for (int key : new int[] {'a', 'b', 'c', 'd', 8, 1, 'e'}) {
            // Key 8 deletes one character, as the later step from "abe" to "ab" shows. Only the
            // active field receives keys.
            widgets.typeKey(key);
        }
        assertEquals("abe", widgets.getText(field));
        assertEquals("", widgets.texts[other]);
        widgets.hide(field);
        assertFalse(widgets.isShown(field));
        // While the field is hidden, backspace is ignored and draw renders nothing.
        widgets.typeKey(8);
        widgets.draw();
        assertEquals(0, ink()[4]);
        widgets.show(field);
        assertTrue(widgets.isShown(field));
        widgets.typeKey(8);
        assertEquals("ab", widgets.getText(field));

        widgets.draw();
        int[] text = ink();
        // The drawn text must stay inside the field's box, x 10-109 by y 10-29.
        assertTrue(text[0] >= 10 && text[2] < 110 && text[1] >= 10 && text[3] < 30);
        assertTrue(ink(10, 10, 12 + canvas.stringWidth(2, "ab"), 30)[4] > 20);

        // Only the call at (130, 20), inside the list's box from 120,10 to 180,60, scrolls it to
        // 3. The others land below the list or on a field, and once the list is hidden the same
        // call does nothing.
        widgets.handleMouse(130, 20, 0, 3);
        widgets.handleMouse(130, 70, 0, 5);
        widgets.handleMouse(20, 20, 0, 5);
        assertEquals(3, widgets.scrollPosition[list]);
        widgets.hide(list);
        widgets.handleMouse(130, 20, 0, 3);
        assertEquals(3, widgets.scrollPosition[list]);
        widgets.resetList(list);
        for (int index = 0; index < 5; index++) {
            widgets.setListEntry(list, index, "entry", 0, null, null);
        }
        widgets.scrollPosition[list] = 9;
        // With 5 entries, draw clamps the scroll position into 0 to 4: 9 becomes 4, and -2 below
        // becomes 0.
        widgets.draw();
        assertEquals(4, widgets.scrollPosition[list]);
        widgets.scrollPosition[list] = -2;
        widgets.draw();
        assertEquals(0, widgets.scrollPosition[list]);
    }

    @Test
    public void textBuilderCentresAndSumsTheBaseline() {
        // centerX returns 10 + 50 minus half the string's width.
        assertEquals(10 + 50 - canvas.stringWidth(4, "abcd") / 2, TextBuilder.centerX(canvas, 4, "abcd", 2, 50, 10));
        TextBuilder.drawText(20, 12, 5, canvas, "ab", 10, WHITE, 4);
        int[] drawn = canvas.pixels.clone();
        clear();
        // drawText(20, 12, 5, ...) must match drawString at baseline 37, the sum 20 + 12 + 5,
        // pixel for pixel.
        canvas.drawString("ab", 10, 37, WHITE, 4);
        assertArrayEquals(canvas.pixels, drawn);
        assertTrue(ink()[4] > 0);
    }
}
