package c.g.a.places;

import client.GameClient;

public class PositionUpdateTask extends WorldMap.Callback {
    public final WorldMap map;

    @Override
    public void run() {
        GameClient client = map.client;
        // The center is the base plus the local offset on each axis.
        map.centerOn(client.playerBaseX + client.playerOffsetX, client.playerBaseY + client.playerOffsetY);
        // top-left corner of the view, from the center, view size and zoom
        map.offsetX = (int)(map.centerX - map.width / map.zoom / 2.0f);
        map.offsetY = (int)(map.centerY - map.height / map.zoom / 2.0f);
    }

    public PositionUpdateTask(WorldMap map) {
        this.map = map;
    }
}
