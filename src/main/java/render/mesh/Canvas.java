/*
 * Keeps the frame as an int array of 0xRRGGBB pixels that every drawing method writes through the
 * shared blend formula. Shapes and sprites are written straight into that array. Text is first
 * rasterised by the platform onto a bitmap layer, whose alpha becomes the blend coverage, and the
 * used area of the layer is then cleared. Images come from the activity's files folder through the
 * listener, are cached by file name and turned into palette form where they have few enough
 * colours.
 */
package render.mesh;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import client.graphics.image.ImageBuffer;
import client.graphics.image.PixelArray;
import client.platform.ActivityListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's software drawing surface. Every drawing call is clipped to clip, which lies inside
 * the canvas.
 */
public class Canvas {
    /**
     * A colour code switches the colour of the text after it; it is neither drawn nor measured.
     */
    public static final Pattern COLOR_CODE = Pattern.compile("@(red|gre|yel|dre|ora|whi)@");

    /**
     * Text size per font index; fontHeight returns these values, so wrapped lines are spaced by
     * the text size.
     */
    public static final int[] FONT_SIZES = {11, 12, 13, 14, 16, 18, 20, 24};

    /**
     * Pixels are row-major: the pixel at column c, row r is pixels[r * width + c].
     */
    public int width, height;
    public int[] pixels;
    public World world;
    public final ActivityListener listener;
    public final Bounds clip = new Bounds();
    /**
     * One anti-aliased Paint per entry of FONT_SIZES, picked by font index.
     */
    public final Paint[] fonts = new Paint[FONT_SIZES.length];
    /**
     * Text is drawn here in white; the alpha it leaves is the coverage blended into pixels.
     */
    public final Bitmap textLayer;
    /**
     * Platform canvas that draws only onto textLayer.
     */
    public final android.graphics.Canvas textCanvas;
    /**
     * Loaded images by file name; a file that is absent is kept as null.
     */
    public final Map<String, ImageBuffer> images = new HashMap<>();

    public Canvas(int width, int height, ActivityListener listener) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        this.listener = listener;
        // The files path is joined to the name with no separator, so it must end with one; a
        // missing font file falls back to the default typeface.
        File fontFile = new File(listener.getFilesDirPath() + "DejaVuSans.ttf");
        Typeface typeface = fontFile.exists() ? Typeface.createFromFile(fontFile) : Typeface.DEFAULT;
        for (int font = 0; font < this.fonts.length; font++) {
            this.fonts[font] = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.fonts[font].setTypeface(typeface);
            this.fonts[font].setTextSize(FONT_SIZES[font]);
            this.fonts[font].setColor(0xFFFFFFFF);
        }
        this.textLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.textCanvas = new android.graphics.Canvas(this.textLayer);
        // Must follow the size fields, since setClip clamps to width and height.
        resetClip();
    }

    /**
     * Mixes each channel linearly: alpha 255 gives color and 0 gives background. E.g. red FF over
     * 00 at alpha 128 gives (255*128 + 0*127)/255 = 128. Top bytes of the inputs are ignored, and
     * the result has no alpha byte.
     */
    public static int blend(int background, int color, int alpha) {
        int red = ((color >> 16 & 0xFF) * alpha + (background >> 16 & 0xFF) * (255 - alpha)) / 255;
        int green = ((color >> 8 & 0xFF) * alpha + (background >> 8 & 0xFF) * (255 - alpha)) / 255;
        int blue = ((color & 0xFF) * alpha + (background & 0xFF) * (255 - alpha)) / 255;
        return red << 16 | green << 8 | blue;
    }

    /**
     * The arguments run left, right, bottom, top; right and bottom are exclusive. E.g. setClip(-5,
     * 900, 600, 10) on 816x512 gives 0, 816, 512, 10.
     */
    public void setClip(int left, int right, int bottom, int top) {
        this.clip.left = Math.max(left, 0);
        this.clip.right = Math.min(right, this.width);
        this.clip.bottom = Math.min(bottom, this.height);
        this.clip.top = Math.max(top, 0);
    }

    public void resetClip() {
        setClip(0, this.width, this.height, 0);
    }

    /**
     * Intersects the rectangle with the clip; a zero or negative w or h draws nothing because the
     * loops never run.
     */
    public void fillRect(int x, int y, int w, int h, int color, int alpha) {
        int right = Math.min(x + w, this.clip.right);
        int bottom = Math.min(y + h, this.clip.bottom);
        for (int row = Math.max(y, this.clip.top); row < bottom; row++) {
            for (int column = Math.max(x, this.clip.left); column < right; column++) {
                int index = row * this.width + column;
                this.pixels[index] = blend(this.pixels[index], color, alpha);
            }
        }
    }

    public void fillBox(int x, int y, int w, int h, int color) {
        fillRect(x, y, w, h, color, 255);
    }

    /**
     * Unlike fillRect the arguments run x, w, y, h; corners are written twice, which is harmless
     * at full alpha.
     */
    public void drawRect(int x, int w, int y, int h, int color) {
        drawHLine(x, y, w, color);
        drawHLine(x, y + h - 1, w, color);
        drawVLine(x, y, color, h);
        drawVLine(x + w - 1, y, color, h);
    }

    public void drawHLine(int x, int y, int length, int color) {
        fillBox(x, y, length, 1, color);
    }

    /**
     * Here color comes before length, the reverse of drawHLine.
     */
    public void drawVLine(int x, int y, int color, int length) {
        fillBox(x, y, 1, length, color);
    }

    /**
     * Scans the clipped bounding square and fills pixels whose squared distance is at most radius
     * squared, e.g. radius 1 fills the centre and its four neighbours.
     */
    public void drawCircle(int x, int y, int radius, int color, int alpha) {
        int right = Math.min(x + radius + 1, this.clip.right);
        int bottom = Math.min(y + radius + 1, this.clip.bottom);
        for (int row = Math.max(y - radius, this.clip.top); row < bottom; row++) {
            for (int column = Math.max(x - radius, this.clip.left); column < right; column++) {
                if ((column - x) * (column - x) + (row - y) * (row - y) <= radius * radius) {
                    int index = row * this.width + column;
                    this.pixels[index] = blend(this.pixels[index], color, alpha);
                }
            }
        }
    }

    /**
     * y is the baseline.
     */
    public void drawString(String text, int x, int y, int color, int font) {
        // Each run before a code is drawn in the current colour, and x moves on by its advance.
        // E.g. "a@red@b" draws "a" in the given colour and "b" in red; "whi" falls to the default,
        // white.
        Matcher code = COLOR_CODE.matcher(text);
        int start = 0;
        while (code.find()) {
            x = drawRun(text.substring(start, code.start()), x, y, color, font);
            color = switch (code.group(1)) {
                case "red" -> 0xFF0000;
                case "gre" -> 0x00FF00;
                case "yel" -> 0xFFFF00;
                case "dre" -> 0xC00000;
                case "ora" -> 0xFF9040;
                default -> 0xFFFFFF;
            };
            start = code.end();
        }
        drawRun(text.substring(start), x, y, color, font);
    }

    /**
     * Draws text that holds no colour code through the text layer and returns the x after it.
     */
    public int drawRun(String text, int x, int y, int color, int font) {
        Paint paint = this.fonts[font];
        int advance = Math.round(paint.measureText(text));
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Two extra pixels on each side cover glyphs that overhang the advance; metrics.top is
        // negative, above the baseline.
        int left = Math.max(x - 2, this.clip.left);
        int right = Math.min(x + advance + 2, this.clip.right);
        int top = Math.max(y + metrics.top, this.clip.top);
        int bottom = Math.min(y + metrics.bottom, this.clip.bottom);
        // A run fully outside the clip draws nothing but still returns the advanced x.
        if (left < right && top < bottom) {
            int w = right - left;
            this.textCanvas.save();
            // Confines the glyphs to the region read back below, so no alpha is left outside the
            // area that gets cleared.
            this.textCanvas.clipRect(left, top, right, bottom);
            this.textCanvas.drawText(text, x, y, paint);
            this.textCanvas.restore();
            int[] coverage = new int[w * (bottom - top)];
            this.textLayer.getPixels(coverage, 0, w, left, top, w, bottom - top);
            for (int row = top; row < bottom; row++) {
                for (int column = left; column < right; column++) {
                    int index = row * this.width + column;
                    // The layer pixel's top byte is its alpha, used as 0..255 coverage for the
                    // blend.
                    this.pixels[index] = blend(this.pixels[index], color, coverage[(row - top) * w + column - left] >>> 24);
                }
            }
            // Clears the area so later text does not pick up the coverage of these glyphs.
            Arrays.fill(coverage, 0);
            this.textLayer.setPixels(coverage, 0, w, left, top, w, bottom - top);
        }
        return x + advance;
    }

    /**
     * Colour codes are removed so the width matches the drawn text; drawString rounds each run on
     * its own, so both can differ by about a pixel per run.
     */
    public int stringWidth(int font, String text) {
        return Math.round(this.fonts[font].measureText(COLOR_CODE.matcher(text).replaceAll("")));
    }

    /**
     * The nominal text size, not the font's metric line height.
     */
    public int fontHeight(int font) {
        return FONT_SIZES[font];
    }

    /**
     * The text's right edge ends at rightX.
     */
    public void drawStringAligned(int rightX, String text, int y, int color, int font) {
        drawString(text, rightX - stringWidth(font, text), y, color, font);
    }

    /**
     * Starts the text half its width left of centreX; y is the last argument.
     */
    public void drawTextCentered(int centreX, String text, int color, int unused, int font, int y) {
        drawString(text, centreX - stringWidth(font, text) / 2, y, color, font);
    }

    /**
     * Wraps at spaces to lines no wider than maxWidth, fontHeight apart; y is the first baseline.
     * With percentBreaks a '%' starts a new line.
     */
    public void drawTextWrapped(String text, int x, int y, int maxWidth, int font, int color, boolean percentBreaks, boolean unused) {
        // Each paragraph starts on a new line; without percentBreaks the whole text is one
        // paragraph.
        for (String paragraph : percentBreaks ? text.split("%") : new String[] {text}) {
            String line = null;
            // The -1 limit keeps trailing empty words, so a trailing space stays in the line.
            for (String word : paragraph.split(" ", -1)) {
                // The first word of a line is placed even if it alone is wider than maxWidth. E.g.
                // with maxWidth 50, two 30-wide words and a 4-wide space measure 64, so the second
                // word goes one fontHeight lower.
                if (line != null && stringWidth(font, line + " " + word) > maxWidth) {
                    drawString(line, x, y, color, font);
                    y += fontHeight(font);
                    line = word;
                } else {
                    line = line == null ? word : line + " " + word;
                }
            }
            drawString(line, x, y, color, font);
            y += fontHeight(font);
        }
    }

    /**
     * Draws at the image's own size; a null image is skipped.
     */
    public void drawSprite(ImageBuffer image, int x, int y) {
        if (image != null) {
            drawScaled(image, x, y, image.width, image.height, 0, false, 255);
        }
    }

    /**
     * Scales to w x h with mask and flip at full alpha.
     */
    public void drawSprite(ImageBuffer image, int x, int y, int w, int h, int mask, int skin, boolean flip, int unused1, int unused2) {
        drawScaled(image, x, y, w, h, mask, flip, 255);
    }

    /**
     * Scales to w x h at the given overall alpha, with no mask or flip.
     */
    public void drawImage(ImageBuffer image, int x, int y, int w, int h, int unused1, int unused2, int unused3, int alpha, boolean unused4, int unused5, int unused6, boolean unused7) {
        drawScaled(image, x, y, w, h, 0, false, alpha);
    }

    /**
     * Draws image scaled to w x h (nearest neighbour). A mask other than 0 multiplies the grey
     * pixels by it; flip mirrors the image; fully transparent pixels are skipped.
     */
    public void drawScaled(ImageBuffer image, int x, int y, int w, int h, int mask, boolean flip, int alpha) {
        if (image == null) {
            return;
        }
        PixelArray array = image.array;
        int right = Math.min(x + w, this.clip.right);
        int bottom = Math.min(y + h, this.clip.bottom);
        for (int row = Math.max(y, this.clip.top); row < bottom; row++) {
            // Picks the nearest source row and its start index, e.g. a 16-high image drawn 32 high
            // maps rows 0 and 1 to source row 0. A w or h of 0 leaves the loops empty, so there is
            // no division by zero.
            int sourceRow = (row - y) * array.height / h * array.width;
            for (int column = Math.max(x, this.clip.left); column < right; column++) {
                int sourceColumn = (column - x) * array.width / w;
                // Mirrors within the source row, flipping the image horizontally.
                int source = sourceRow + (flip ? array.width - 1 - sourceColumn : sourceColumn);
                // Palette images read their colour through the index masked to 0..255; direct
                // images read it straight.
                int color = array.indices == null ? array.colors[source] : array.colors[array.indices[source] & 0xFF];
                int pixelAlpha = color >>> 24;
                if (pixelAlpha == 0) {
                    continue;
                }
                int grey = color & 0xFF;
                // Only pixels whose red, green and blue are equal are tinted; coloured pixels keep
                // their colour.
                if (mask != 0 && (color >> 16 & 0xFF) == grey && (color >> 8 & 0xFF) == grey) {
                    // The mask colour times the grey level
                    color = blend(0, mask, grey);
                }
                int index = row * this.width + column;
                // Overall and pixel alpha multiply, e.g. 255 and 128 give 128, and 128 and 128
                // give 64.
                this.pixels[index] = blend(this.pixels[index], color, alpha * pixelAlpha / 255);
            }
        }
    }

    public ImageBuffer getSprite(int id) {
        return loadSprite("sprites", id);
    }

    public ImageBuffer getIcon(int id) {
        return loadSprite("icons", id);
    }

    public ImageBuffer getItemImage(int id) {
        return loadSprite("items", id);
    }

    /**
     * File names have the form archive_id.png, e.g. getIcon(7) loads icons_7.png.
     */
    public ImageBuffer loadSprite(String archive, int id) {
        return load(archive + "_" + id + ".png");
    }

    /**
     * File names have the form archive_name_frame.png.
     */
    public ImageBuffer loadImage(String archive, String name, int frame) {
        return load(archive + "_" + name + "_" + frame + ".png");
    }

    /**
     * Reads and decodes a file of the files folder once, palette-indexed; null when it is absent.
     */
    public ImageBuffer load(String fileName) {
        // Uses containsKey because an absent file is cached as null, so it is not looked up again.
        if (!this.images.containsKey(fileName)) {
            File file = new File(this.listener.getFilesDirPath() + fileName);
            ImageBuffer image = null;
            if (file.exists()) {
                try {
                    // A read error is thrown before anything is cached, so a later call for that
                    // name tries again.
                    image = this.listener.decodeImage(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // toPalette reads array.colors as direct pixels, so the decoder must leave indices
                // null.
                toPalette(image.array);
            }
            this.images.put(fileName, image);
        }
        return this.images.get(fileName);
    }

    /**
     * Turns direct pixels into indices into a palette of their colours. An image of more than 256
     * colours stays direct. The last colour's index is kept, so runs of one colour cost no search.
     */
    public static void toPalette(PixelArray array) {
        // Up to 256 colours, searched linearly.
        int[] palette = new int[256];
        byte[] indices = new byte[array.colors.length];
        int count = 0;
        int last = -1;
        for (int i = 0; i < indices.length; i++) {
            // Searches only when the colour differs from the previous pixel's. E.g. A A B A: A
            // gets 0, the second A reuses it, B is added as 1, and the last A is found at 0.
            if (last == -1 || palette[last] != array.colors[i]) {
                last = 0;
                while (last < count && palette[last] != array.colors[i]) {
                    last++;
                }
                if (last == count) {
                    // A 257th distinct colour returns before the array is touched, so it stays
                    // direct and unchanged.
                    if (count == 256) {
                        return;
                    }
                    palette[count++] = array.colors[i];
                }
            }
            // The cast stores indices 128..255 as negative bytes; readers mask with 0xFF.
            indices[i] = (byte) last;
        }
        array.indices = indices;
        // The palette is trimmed to the colours found, so colors.length is the palette size.
        array.colors = Arrays.copyOf(palette, count);
    }
}
