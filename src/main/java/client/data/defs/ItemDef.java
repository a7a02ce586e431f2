/*
 * An item's sprite id and sprite zoom, from one item line of the definitions.
 */
package client.data.defs;

public class ItemDef {
    public int spriteId;
    public int spriteZoom;

    public ItemDef(int spriteId, int spriteZoom) {
        this.spriteId = spriteId;
        this.spriteZoom = spriteZoom;
    }
}
