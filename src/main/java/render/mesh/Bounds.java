/*
 * Holds four integer edges of a rectangle as mutable public fields.
 */
package render.mesh;

public final class Bounds {
    public int bottom;
    public int right;
    public int top;
    public int left;
}
