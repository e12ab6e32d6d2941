/*
 * Declares the canvas operations needed: size, repaint, off-screen graphics, and volatile image
 * creation.
 */
package sos.awt;

import java.awt.Graphics;
import java.awt.image.VolatileImage;

/**
 * This interface contains method in Canvas.
 * 
 */
public interface SosCanvas {
    public Graphics getOffGraphics();

    public int getWidth();

    public int getHeight();

    public void repaint();

    public VolatileImage createVolatileImage(int width, int height);

}
