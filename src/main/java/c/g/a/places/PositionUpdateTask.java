package c.g.a.places;

import client.GameClient;

public class PositionUpdateTask extends WorldMap.Callback {
    public final WorldMap outer_;

    @Override
    public void run() {
        GameClient client = outer_.client;
        // The center is the base plus the local offset on each axis.
        outer_.centerOn(client.playerBaseX + client.playerOffsetX, client.playerBaseY + client.playerOffsetY);
        // top-left corner of the view, from the center, view size and zoom
        outer_.offsetX = (int)(outer_.centerX - outer_.width / outer_.zoom / 2.0f);
        outer_.offsetY = (int)(outer_.centerY - outer_.height / outer_.zoom / 2.0f);
    }

    public PositionUpdateTask(WorldMap outer) {
        this.outer_ = outer;
    }
}
