package c.g.a.places;

public class RunToggleTask extends WorldMap.Callback {
    public final WorldMap outer_;

    @Override
    public void run() {
        // flip the state, then show or hide the list accordingly
        outer_.listOpen ^= true;
        if (outer_.listOpen) {
            outer_.widgets.show(outer_.listId);
        } else {
            outer_.widgets.hide(outer_.listId);
        }
    }

    public RunToggleTask(WorldMap outer) {
        this.outer_ = outer;
    }
}
