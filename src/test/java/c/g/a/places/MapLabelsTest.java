/*
 * Tests MapLabels in two ways. After build then finish, it must hold one id-and-text row per icon
 * kind, in a fixed order, and target coordinates only on map-link icons. addLabel and addGroup
 * must store colour, font and y as given, with plain labels in white.
 */
package c.g.a.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MapLabelsTest {

    @Test
    public void theListHasARowForEachKindOfIconUsedInPlaceTypeOrder() {
        MapLabels labels = new MapLabels();
        labels.build();
        labels.finish();
        List<String> rows = new ArrayList<>();
        for (MapLabels.MapEntry entry : labels.entries) {
            rows.add(entry.id + " " + entry.text);
        }
        assertEquals(List.of("0 Altar", "1 Bank", "17 General store", "41 Map link"), rows);
        for (MapLabels.MapIcon icon : labels.icons) {
            // The boolean equality checks both ways: a map-link icon needs both targets above -1,
            // and any other icon must have at least one at -1 or below.
            assertEquals(icon.iconId == PlaceType.MAP_LINK.index, icon.targetX > -1 && icon.targetY > -1);
        }
    }

    @Test
    public void labelsAreWhiteAndGroupsTakeTheirColour() {
        MapLabels labels = new MapLabels();
        labels.addLabel("Varrock", 133, 498, 4);
        labels.addGroup("Wilderness", 185, 235, 5, 0xFF9040);
        assertEquals(0xFFFFFF, labels.labels.get(0).color);
        assertEquals(0xFF9040, labels.labels.get(1).color);
        assertTrue(labels.labels.get(1).font == 5 && labels.labels.get(1).y == 235);
    }
}
