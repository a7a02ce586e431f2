package client.graphics.image;

/**
 * An image: its size and its pixels.
 */
public class ImageBuffer {
    public int width;
    public int height;
    /**
     * Drawing samples from array using the array's own width and height.
     */
    public PixelArray array;
}
