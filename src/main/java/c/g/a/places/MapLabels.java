/*
 * Collects the world map's content into public lists. Labels come from addLabel or addGroup, and
 * icons from build's fixed table. finish derives the side-list entries from the icons, so it must
 * run after build, and a second call adds every row again.
 */
package c.g.a.places;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the world map shows: its labels, its icons, the icon list beside it and the places the
 * search finds.
 */
public class MapLabels {

    public final List<MapLabel> labels = new ArrayList<>();

    public final List<MapIcon> icons = new ArrayList<>();

    public final List<MapEntry> entries = new ArrayList<>();

    public final Map<String, MapLabelGroup> groups = new LinkedHashMap<>();

    public void addLabel(String text, int x, int y, int font) {
        // Both methods add to labels; addLabel always uses white, and addGroup lets the caller
        // pick the colour.
        addGroup(text, x, y, font, 0xFFFFFF);
    }

    public void addGroup(String text, int x, int y, int font, int color) {
        labels.add(new MapLabel(text, x, y, font, color));
    }

    /**
     * The built-in icon table. An icon's target is the place a click on its tooltip jumps to.
     */
    public void build() {
        // Icons that jump nowhere pass -1 for both target coordinates; a '%' in a text is the
        // break that Canvas.drawTextWrapped honours when percentBreaks is set.
        addIcon(PlaceType.BANK, 128, 505, "Bank", -1, -1);
        addIcon(PlaceType.BANK, 290, 553, "Bank", -1, -1);
        addIcon(PlaceType.BANK, 216, 634, "Bank", -1, -1);
        addIcon(PlaceType.ALTAR, 118, 668, "Altar%Lumbridge church", -1, -1);
        addIcon(PlaceType.ALTAR, 252, 470, "Altar%Monastery", -1, -1);
        addIcon(PlaceType.GENERAL_STORE, 121, 651, "General store", -1, -1);
        addIcon(PlaceType.GENERAL_STORE, 136, 508, "General store", -1, -1);
        // Map links point to another map position, e.g. this icon at 215,455 targets 215,3300; the
        // two Mining Guild icons target points near each other.
        addIcon(PlaceType.MAP_LINK, 215, 455, "Edgeville%Go to the dungeon", 215, 3300);
        addIcon(PlaceType.MAP_LINK, 268, 569, "Mining Guild%Go underground", 265, 3406);
        addIcon(PlaceType.MAP_LINK, 265, 3410, "Mining Guild%Go up to Falador", 268, 573);
    }

    /**
     * Stores the type's index as iconId, the value finish matches against.
     */
    private void addIcon(PlaceType type, int x, int y, String text, int targetX, int targetY) {
        icons.add(new MapIcon(x, y, type.index, text, targetX, targetY));
    }

    /**
     * Fills the side list: a row for each kind of icon used, in PlaceType order.
     */
    public void finish() {
        // The outer loop over PlaceType sets the row order, not icon order. The break stops at the
        // first match, so each type gets at most one row, e.g. three BANK icons give one "Bank"
        // entry.
        for (PlaceType type : PlaceType.values()) {
            for (MapIcon icon : icons) {
                if (icon.iconId == type.index) {
                    // The constant's name becomes the row text, e.g. GENERAL_STORE becomes
                    // "general store", then "General store".
                    String name = type.name().replace('_', ' ').toLowerCase();
                    entries.add(new MapEntry(type.index, Character.toUpperCase(name.charAt(0)) + name.substring(1)));
                    break;
                }
            }
        }
    }

    /**
     * A text at map coordinates with a font number and an RGB colour.
     */
    public static class MapLabel {
        public String text;
        public int x, y, font, color;

        public MapLabel(String text, int x, int y, int font, int color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.font = font;
            this.color = color;
        }
    }

    public static class MapIcon {
        public int x, y, iconId;
        public String text;
        public int targetX, targetY;

        public MapIcon(int x, int y, int iconId, String text, int targetX, int targetY) {
            this.x = x;
            this.y = y;
            this.iconId = iconId;
            this.text = text;
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }

    /**
     * One side-list row: a PlaceType index and its display name.
     */
    public static class MapEntry {
        public int id;
        public String text;

        public MapEntry(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static class MapLabelGroup {
        public int x, y;

        public MapLabelGroup(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
