package c.g.a.places;

public class ZoomResetTask extends WorldMap.Callback {
    public final WorldMap outer_;

    @Override
    public void run() {
        // Resets zoom to just under 1.0 rather than adding or subtracting a step.
        outer_.zoom = 0.9999999f;
    }

    public ZoomResetTask(WorldMap outer) {
        this.outer_ = outer;
    }
}
