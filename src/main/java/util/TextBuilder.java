package util;

import c.g.a.places.MapLabels;
import render.mesh.Canvas;

import java.util.Map;

public class TextBuilder {

    /**
     * The x at which text starts so that it is centred on x + halfWidth.
     */
    public static int centerX(Canvas canvas, int font, String text, int divisor, int halfWidth, int x) {
        // With divisor 2 this centres the text: a 40-pixel string at x 100 with halfWidth 50
        // starts at 130.
        return x + halfWidth - canvas.stringWidth(font, text) / divisor;
    }

    public static void drawText(int y1, int y2, int y3, Canvas canvas, String text, int x, int color, int font) {
        // The baseline is the sum of the three y parts.
        canvas.drawString(text, x, y1 + y2 + y3, color, font);
    }

    /**
     * Makes name a search entry that centres the world map on (x, y).
     */
    public static void addIcon(int x, int y, Map<String, MapLabels.MapLabelGroup> groups, String name) {
        // A second call with the same name replaces the earlier entry.
        groups.put(name, new MapLabels.MapLabelGroup(x, y));
    }
}
