/*
 * Shows one colour as a small swatch beside its "(r,g,b)" text on a 100 by 15 canvas. A Color and
 * an RGB int array are kept in step: each updateColor overload sets both and repaints at once when
 * the canvas is showing. update calls paint directly, skipping the default background clear.
 */
package sos.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * The Canvas to show color.
 * 
 * 
 */
final class CanvasColor extends Canvas {
    // //////////////////////////////////////////////////
    // Variabl
    // //////////////////////////////////////////////////
    /**
     * Color object.
     */
    private Color color = new Color(0, 0, 0);
    /**
     * RGB array.
     */
    private int[] RGB = new int[3];

    // //////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////
    protected CanvasColor() {
        setSize(100, 15);
    }

    // //////////////////////////////////////////////////
    // Getter
    // //////////////////////////////////////////////////
    /**
     * @return RGB
     */
    protected final Color getColor() {
        return this.color;
    }

    /**
     * @return RGB array
     */
    protected final int[] getColorArray() {
        return this.RGB;
    }

    /**
     * @return Color of the canvas as java Color object int.
     */
    protected final int getColorInt() {
        return this.color.getRGB();
    }

    // //////////////////////////////////////////////////
    // Setter
    // //////////////////////////////////////////////////
    protected final void updateColor(int[] data) {
        // The caller's array is stored, not copied, so later edits to it show in getColorArray but
        // not in color. Each of its first three values must be 0 to 255, or the Color constructor
        // throws.
        this.RGB = data;
        this.color = new Color(this.RGB[0], this.RGB[1], this.RGB[2]);
        // Painting directly while showing shows the change at once.
        if (isShowing()) paint(getGraphics());
    }

    protected final void updateColor(Color value) {
        this.color = value;
        // This writes into the current array, which may be one handed in earlier through the other
        // overload.
        this.RGB[0] = value.getRed();
        this.RGB[1] = value.getGreen();
        this.RGB[2] = value.getBlue();
        if (isShowing()) paint(getGraphics());
    }

    // //////////////////////////////////////////////////
    // Drawing
    // //////////////////////////////////////////////////
    @Override
    public final void update(Graphics g) {
        paint(g);
    }

    @Override
    public final void paint(Graphics g) {
        // Only the text area right of the swatch is cleared; the swatch itself is overdrawn by
        // fillRect below.
        g.clearRect(20, 0, 99, 14);
        g.setColor(Color.black);
        g.drawString("(" + this.RGB[0] + "," + this.RGB[1] + "," + this.RGB[2]
                + ")", 20, 11);
        // Black top and left edges frame the swatch filled from (1,1).
        g.drawLine(0, 0, 14, 0);
        g.drawLine(0, 0, 0, 14);
        g.setColor(this.color);
        g.fillRect(1, 1, 14, 14);
    }
}
