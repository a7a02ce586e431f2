package client.platform;

import client.graphics.image.ImageBuffer;

import java.io.ByteArrayInputStream;

/**
 * What the game client asks of the Android activity that hosts it.
 */
public interface ActivityListener {

    /**
     * File names are appended straight to this, so it must end with a separator.
     */
    String getFilesDirPath();

    ImageBuffer decodeImage(ByteArrayInputStream stream);
}
