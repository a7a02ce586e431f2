package c.g.a.places;

public class ZoomOutTask extends WorldMap.Callback {
    public final WorldMap outer_;

    @Override
    public void run() {
        // No lower bound is applied, so repeated steps can drive zoom toward zero.
        outer_.zoom = (float)(outer_.zoom - 0.01);
    }

    public ZoomOutTask(WorldMap outer) {
        this.outer_ = outer;
    }
}
