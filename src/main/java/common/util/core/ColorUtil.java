/*
 * Packs red, green and blue into 0xRRGGBB; inputs are not masked to 0..255.
 */
package common.util.core;

public final class ColorUtil {

	public static int rgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}
}
