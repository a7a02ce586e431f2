package c.g.a.places;

public class ZoomInTask extends WorldMap.Callback {
    public final WorldMap outer_;

    @Override
    public void run() {
        // Each run adds 0.01 to zoom; no upper bound is applied here.
        outer_.zoom = (float)(outer_.zoom + 0.01);
    }

    public ZoomInTask(WorldMap outer) {
        this.outer_ = outer;
    }
}
