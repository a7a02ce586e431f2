package render.mesh;

/**
 * The game world as the windows see it: tiles[0] is the local player's appearance.
 */
public class World {
    public int[][] tiles;
    public Canvas canvas;
}
