package client.graphics.image;

/**
 * Pixels of an image. Where indices is null, colors holds the pixels (0xAARRGGBB); else each
 * index byte, masked to 0..255, picks its pixel's colour from the palette in colors.
 */
public class PixelArray {
    /**
     * Set by Canvas.toPalette; stays null for images with more than 256 colours.
     */
    public byte[] indices;
    public int[] colors;
    public int width;
    public int height;

    public PixelArray(byte[] indices, int[] colors, int width, int height) {
        this.indices = indices;
        this.colors = colors;
        this.width = width;
        this.height = height;
    }
}
