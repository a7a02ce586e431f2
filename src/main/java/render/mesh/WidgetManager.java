package render.mesh;

import android.graphics.Paint;

/**
 * Text fields and scroll lists, by id in the order they are added. Every widget is shown at first.
 */
public class WidgetManager {
    /**
     * Every array below is indexed by widget id and sized to maxWidgets at construction.
     */
    public final Canvas canvas;
    public int count;
    public final boolean[] lists;
    public final int[] x, y, width, height, font, maxLength;
    public final boolean[] mask;
    public final boolean[] shown;
    public final String[] texts;
    public final String[][] entries;
    /**
     * The highest index set since the list was reset, plus one.
     */
    public final int[] entryCount;
    public final int[] scrollPosition;
    public final int[] scrollOffset;
    public final boolean[] openLists;
    /**
     * -1 means no field takes keys.
     */
    public int activeId = -1;

    public WidgetManager(Canvas canvas, int maxWidgets) {
        this.canvas = canvas;
        this.lists = new boolean[maxWidgets];
        this.x = new int[maxWidgets];
        this.y = new int[maxWidgets];
        this.width = new int[maxWidgets];
        this.height = new int[maxWidgets];
        this.font = new int[maxWidgets];
        this.maxLength = new int[maxWidgets];
        this.mask = new boolean[maxWidgets];
        this.shown = new boolean[maxWidgets];
        this.texts = new String[maxWidgets];
        this.entries = new String[maxWidgets][];
        this.entryCount = new int[maxWidgets];
        this.scrollPosition = new int[maxWidgets];
        this.scrollOffset = new int[maxWidgets];
        this.openLists = new boolean[maxWidgets];
    }

    public int addField(int x, int y, int w, int h, int font, int maxLength, boolean mask, boolean active) {
        int id = add(x, y, w, h, font);
        this.maxLength[id] = maxLength;
        this.mask[id] = mask;
        return id;
    }

    /**
     * A list holds at most maxEntries rows; setListEntry with a higher index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int addList(int x, int y, int w, int h, int maxEntries, int font, boolean flag) {
        int id = add(x, y, w, h, font);
        this.lists[id] = true;
        this.entries[id] = new String[maxEntries];
        return id;
    }

    /**
     * Ids count up from 0 and are never reused, so adding past maxWidgets throws. Text starts
     * empty, so typeKey and draw never see null.
     */
    public int add(int x, int y, int w, int h, int font) {
        int id = this.count++;
        setBounds(id, x, y, w, h);
        this.font[id] = font;
        this.shown[id] = true;
        this.texts[id] = "";
        return id;
    }

    public void setBounds(int id, int x, int y, int w, int h) {
        this.x[id] = x;
        this.y[id] = y;
        this.width[id] = w;
        this.height[id] = h;
    }

    public String getText(int id) {
        return this.texts[id];
    }

    /**
     * Key 8 deletes the last character; printable ASCII is appended while the text is shorter
     * than maxLength. Only the active field takes keys, and only while it is shown.
     */
    public void typeKey(int key) {
        // Lists and hidden fields never take keys, even when active.
        if (this.activeId == -1 || this.lists[this.activeId] || !this.shown[this.activeId]) {
            return;
        }
        String text = this.texts[this.activeId];
        // Key 8 on empty text changes nothing, because 8 is below the printable range.
        if (key == 8 && text.length() > 0) {
            this.texts[this.activeId] = text.substring(0, text.length() - 1);
        } else if (key >= 32 && key <= 126 && text.length() < this.maxLength[this.activeId]) {
            this.texts[this.activeId] = text + (char) key;
        }
    }

    public void show(int id) {
        this.shown[id] = true;
    }

    public void hide(int id) {
        this.shown[id] = false;
    }

    public boolean isShown(int id) {
        return this.shown[id];
    }

    /**
     * Only the count drops. Old strings stay in entries and come back if a later setListEntry
     * raises the count past them.
     */
    public void resetList(int id) {
        this.entryCount[id] = 0;
    }

    /**
     * Setting index 4 on an empty list makes entryCount 5, even though rows 0 to 3 stay null.
     */
    public void setListEntry(int id, int index, String text, int unused1, String unused2, String unused3) {
        this.entries[id][index] = text;
        this.entryCount[id] = Math.max(this.entryCount[id], index + 1);
    }

    /**
     * Scrolls each shown list under the pointer by wheel rows, never above its first row.
     */
    public void handleMouse(int x, int y, int down, int wheel) {
        for (int id = 0; id < this.count; id++) {
            // Right and bottom edges are exclusive: a list at x 10 and width 100 takes x 10 to
            // 109.
            if (this.lists[id] && this.shown[id] && x >= this.x[id] && x < this.x[id] + this.width[id] && y >= this.y[id] && y < this.y[id] + this.height[id]) {
                // Only the lower bound is applied here; draw caps the position at entryCount - 1
                // on the next frame.
                this.scrollPosition[id] = Math.max(0, this.scrollPosition[id] + wheel);
            }
        }
    }

    /**
     * Keeps each list's scroll position on one of its entries and draws the shown fields, with a
     * cursor in the active one. The owners draw their lists' rows.
     */
    public void draw() {
        for (int id = 0; id < this.count; id++) {
            if (this.lists[id]) {
                // An empty list gives min(position, -1) = -1, which max lifts to 0.
                this.scrollPosition[id] = Math.max(0, Math.min(this.scrollPosition[id], this.entryCount[id] - 1));
            } else if (this.shown[id]) {
                // A masked field shows one asterisk per character, so its width still tracks the
                // text length.
                String text = this.mask[id] ? "*".repeat(this.texts[id].length()) : this.texts[id];
                Paint.FontMetricsInt metrics = this.canvas.fonts[this.font[id]].getFontMetricsInt();
                int textX = this.x[id] + 2;
                // Centres the font's ascent and descent in the height
                int baseline = this.y[id] + (this.height[id] - metrics.ascent - metrics.descent) / 2;
                this.canvas.setClip(this.x[id], this.x[id] + this.width[id], this.y[id] + this.height[id], this.y[id]);
                this.canvas.drawString(text, textX, baseline, 0xFFFFFF, this.font[id]);
                if (id == this.activeId) {
                    // Android's ascent is negative, so the 1-pixel cursor runs from baseline +
                    // ascent down for descent - ascent pixels, the full font height, one pixel
                    // past the text.
                    this.canvas.fillBox(textX + this.canvas.stringWidth(this.font[id], text) + 1, baseline + metrics.ascent, 1, metrics.descent - metrics.ascent, 0xFFFFFF);
                }
                this.canvas.resetClip();
            }
        }
    }
}
