package c.g.a.places;

public class RunToggleTask extends WorldMap.Callback {
    public final WorldMap map;

    @Override
    public void run() {
        // flip the state, then show or hide the list accordingly
        map.listOpen ^= true;
        if (map.listOpen) {
            map.widgets.show(map.listId);
        } else {
            map.widgets.hide(map.listId);
        }
    }

    public RunToggleTask(WorldMap map) {
        this.map = map;
    }
}
