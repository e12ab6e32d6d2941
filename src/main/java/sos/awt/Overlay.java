package sos.awt;

import java.awt.image.MemoryImageSource;
import java.util.Arrays;

/**
 * The class is super utility to manage overlay graphics for image processing.
 */
public class Overlay {
    // //////////////////////////////////////////////////
    // Constant
    public static final int TRUE = 0;
    /**
     * Map values that mark the selection: TRUE normally, FALSE while inverted. In make(int, int[])
     * any value above FALSE is a color index instead.
     */
    public static final int FALSE = -1;
    // //////////////////////////////////////////////////
    // Variable
    // //////////////////////////////////////////////////
    /**
     * Substance of the graphics.
     */
    public int[] map = null;
    /**
     * Selected area as a ratio of all pixels.
     */
    public double selectedArea;
    /**
     * Source for making image to show in GUI.
     */
    private MemoryImageSource source;
    /**
     * Source of graphics in this class.
     */
    private int[] pixels = null;
    /**
     * Graphics equals to "map" are displayed when invert is FALSE.
     */
    private boolean invert = false;

    // //////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////
    /**
     * @param width Width of the graphics.
     * @param height Height of the graphics.
     */
    public Overlay(int width, int height) {
        this.invert = false;
        this.map = new int[width * height];
        this.pixels = new int[width * height];
        // The source reads this same pixels array, so writes to pixels appear after newPixels().
        this.source = new MemoryImageSource(width, height, this.pixels, 0,
                width);
        // Without animation, newPixels() would not send later changes to image consumers.
        this.source.setAnimated(true);
    }

    public Overlay(int width, int height, int[] pixels) {
        this.map = new int[width * height];
        this.pixels = pixels;
        this.source = new MemoryImageSource(width, height, pixels, 0, width);
        this.source.setAnimated(true);
    }

    // //////////////////////////////////////////////////
    /**
     * @return MemoryImageSource.
     */
    public final MemoryImageSource getMemoryImageSource() {
        return this.source;
    }

    /**
     * Show graphics grouped by RGB.
     * 
     * @param alpha min(0)-max(255)
     * @param color int RGB
     */
    public final void make(int alpha, int color) {
        // Alpha goes in the top byte over the low 24 RGB bits, e.g. alpha 128 and 0xFF0000 give
        // 0x80FF0000.
        int newColor = alpha << 24 | color & 0xffffff;

        this.selectedArea = 0;
        // Unselected pixels stay 0, which is fully transparent.
        Arrays.fill(this.pixels, 0);
        int index = this.invert ? FALSE : TRUE;
        for (int i = 0; i < this.pixels.length; i++) {
            if (this.map[i] == index) {
                this.pixels[i] = newColor;
                this.selectedArea++;
            }
        }
        // Turns the count into a ratio, e.g. 50 selected of 200 pixels gives 0.25.
        this.selectedArea /= this.pixels.length;

        this.source.newPixels();
    }

    /**
     * Show graphics grouped by pixels.
     * 
     * @param alpha min(0)-max(255)
     * @param colors color array
     */
    public final void make(int alpha, int[] colors) {
        int[] newColor = new int[colors.length];
        // Colors are not masked, so any high byte in them is OR'ed into alpha.
        for (int i = 0; i < colors.length; i++)
            newColor[i] = alpha << 24 | colors[i];

        Arrays.fill(this.pixels, 0);
        // Map values from 0 up index colors and must be below colors.length; FALSE leaves the
        // pixel transparent.
        for (int i = 0; i < this.pixels.length; i++)
            if (this.map[i] > FALSE) this.pixels[i] = newColor[this.map[i]];

        this.source.newPixels();
    }

    /**
     * Fill a color to "input".
     * 
     * @param input Source and destination of the image.
     * @param color int RGB
     */
    public final void fill(int[] input, int color) {
        int index = this.invert ? FALSE : TRUE;
        // Input must hold at least map.length pixels; only the selected ones change.
        for (int i = 0; i < this.map.length; i++)
            if (this.map[i] == index) input[i] = color;
    }

    /**
     * Fill average color of "input" to "input".
     * 
     * @param input Source and destination of the image.
     */
    public final void fill(int[] input) {
        int index = this.invert ? FALSE : TRUE;
        int[] cumRGB = new int[3];
        int n = 0;
        for (int i = 0; i < this.map.length; i++)
            if (this.map[i] == index) {
                cumRGB[0] += (input[i] & 0x00FF0000) >> 16;
                cumRGB[1] += (input[i] & 0x0000FF00) >> 8;
                cumRGB[2] += (input[i] & 0x000000FF);
                n++;
            }

        // If nothing is selected, there is nothing to fill. The result has alpha 0, e.g. sums 30,
        // 60, 90 over 3 pixels give 0x0A141E.
        if (n == 0) return;
        int color = (cumRGB[0] / n) << 16
                | (cumRGB[1] / n) << 8
                | (cumRGB[2] / n);
        for (int i = 0; i < this.map.length; i++)
            if (this.map[i] == index) input[i] = color;
    }

    /**
     * Clear overlay graphics.
     */
    public final void clearImage() {
        // Cleared pixels show only after update().
        Arrays.fill(this.pixels, 0);
    }

    /**
     * Apply graphics to overlay image.
     */
    public final void update() {
        this.source.newPixels();
    }

    /**
     * Reverse "map" and the overlay image.
     */
    public final void invert() {
        // Only flips which map value counts as selected; pixels change at the next make call.
        this.invert = !this.invert;
    }

    public final void setInvert(boolean newState) {
        this.invert = newState;
    }
}
