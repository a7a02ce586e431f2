/*
 * Raises the shared map's zoom by 0.01 each time it runs.
 */
package c.g.a.places;

public class ZoomInTask extends WorldMap.Callback {
    public final WorldMap map;

    @Override
    public void run() {
        map.zoom = (float)(map.zoom + 0.01);
    }

    public ZoomInTask(WorldMap map) {
        this.map = map;
    }
}
