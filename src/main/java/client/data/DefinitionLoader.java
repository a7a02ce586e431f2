/*
 * Parses definitions.txt once, in the static initializer, into three maps keyed by id, which the
 * getters read; a getter returns null for an id that has no line. Each line is split on single
 * spaces, with its kind first and its id second. A later line with the same id replaces the
 * earlier one.
 */
package client.data;

import client.data.defs.AnimDef;
import client.data.defs.ItemDef;
import client.data.defs.ItemGroupDef;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The item, item group and animation definitions, read from definitions.txt beside this class
 * when the class is first used.
 */
public final class DefinitionLoader {
    public static final HashMap<Integer, ItemDef> items = new HashMap<>();
    public static final HashMap<Integer, ItemGroupDef> itemGroups = new HashMap<>();
    public static final HashMap<Integer, AnimDef> animations = new HashMap<>();

    static {
        // A missing resource or a read error makes class initialisation fail, the I/O error being
        // rethrown unchecked.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(DefinitionLoader.class.getResourceAsStream("definitions.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines starting with '#' are skipped; every other line needs at least an id after
                // its kind.
                if (line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split(" ");
                int id = Integer.parseInt(parts[1]);
                if (parts[0].equals("item")) {
                    // Format: item <id> <spriteId> <spriteZoom>.
                    items.put(id, new ItemDef(Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
                } else if (parts[0].equals("group")) {
                    // Format: group <id> <extra> <fallback> <ids...>; e.g. "group 5 1 2 10 11"
                    // gives ids {10, 11}, extra 1, fallback 2.
                    int[] ids = new int[parts.length - 4];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = Integer.parseInt(parts[4 + i]);
                    }
                    itemGroups.put(id, new ItemGroupDef(ids, Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
                } else {
                    // Any other kind is an animation line whose third field is the kind number and
                    // whose fourth field is the name.
                    animations.put(id, new AnimDef(parts[3], Integer.parseInt(parts[2])));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ItemDef getItem(int id) {
        return items.get(id);
    }

    public static ItemGroupDef getItemGroup(int id) {
        return itemGroups.get(id);
    }

    public static AnimDef getAnim(int id) {
        return animations.get(id);
    }
}
