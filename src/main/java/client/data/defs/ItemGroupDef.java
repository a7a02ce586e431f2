/*
 * A list of item ids with two more numbers, extra and fallback, from a group line.
 */
package client.data.defs;

public class ItemGroupDef {
    public int[] ids;
    public int extra;
    public int fallback;

    public ItemGroupDef(int[] ids, int extra, int fallback) {
        this.ids = ids;
        this.extra = extra;
        this.fallback = fallback;
    }
}
