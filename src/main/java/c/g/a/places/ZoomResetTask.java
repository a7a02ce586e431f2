/*
 * Sets the shared map's zoom back to a fixed value just below 1.
 */
package c.g.a.places;

public class ZoomResetTask extends WorldMap.Callback {
    public final WorldMap map;

    @Override
    public void run() {
        map.zoom = 0.9999999f;
    }

    public ZoomResetTask(WorldMap map) {
        this.map = map;
    }
}
