package c.g.a.places;

public class RunToggleTask extends WorldMap.Callback {
    public final WorldMap outer_;

    @Override
    public void run() {
        // flip the state, then register or unregister the entry accordingly
        outer_.toggled ^= true;
        if (outer_.toggled) {
            outer_.registry.register(outer_.entry);
        } else {
            outer_.registry.unregister(outer_.entry);
        }
    }

    public RunToggleTask(WorldMap outer) {
        this.outer_ = outer;
    }
}
