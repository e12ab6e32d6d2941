/*
 * Draws into AWT canvases placed in a packed Frame and reads the result back from the canvas's
 * off-screen image, from a painted BufferedImage, from the screen through Robot, or from a
 * VolatileImage snapshot. The pixel helper comes from CanvasZoomTest and masks off alpha. Each
 * test disposes its frame in finally, so a failed assertion does not leave a window open. The
 * buffer-strategy test needs a real display, because Robot cannot be created in a headless
 * environment.
 */
package sos.awt;

import static org.junit.jupiter.api.Assertions.*;
import static sos.awt.CanvasZoomTest.pixel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import ij.process.ColorProcessor;

import org.junit.jupiter.api.Test;

class CanvasImageTest {

	/** A 40x20 image: the left half red, the right half blue. */
	private static BufferedImage halves() {
		// Columns 0 to 19 are red and 20 to 39 are blue, so pixels 19 and 20 fall on either side
		// of the border.
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 20);
		g.setColor(Color.blue);
		g.fillRect(20, 0, 20, 20);
		return image;
	}

	@Test
	void imageCanvasShowsAnImageJImageWholeOrScaled() throws Exception {
		Frame frame = new Frame();
		CanvasImage canvas = new CanvasImage();
		canvas.setSize(40, 20);
		frame.add(canvas);
		frame.pack();
		try {
			canvas.setInitImage(new ColorProcessor(halves()));
			// The last red and first blue columns land at canvas x 19 and 20, which shows the
			// whole image drawn 1:1 on the 40x20 canvas.
			assertEquals(0xff0000, pixel(canvas.getOffImage(), 19, 10));
			assertEquals(0x0000ff, pixel(canvas.getOffImage(), 20, 10));
			// a region of the canvas's own size, offset into the image
			canvas.setSrcRect(20, 0, 40, 20);
			canvas.initToOff();
			assertEquals(0x0000ff, pixel(canvas.getOffImage(), 1, 10));
			// the right half scaled up to the whole canvas
			canvas.setSrcRect(20, 0, 20, 20);
			canvas.initToOff();
			assertEquals(0x0000ff, pixel(canvas.getOffImage(), 1, 10));
			// Drawing on the off-screen graphics after initToOff must show up in paint; the green
			// square checks that paint copies the off-screen image.
			canvas.getOffGraphics().setColor(Color.green);
			canvas.getOffGraphics().fillRect(0, 0, 5, 5);
			BufferedImage shown = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
			canvas.paint(shown.getGraphics());
			assertEquals(0x00ff00, shown.getRGB(2, 2) & 0xffffff);
			canvas.clear();
			assertNull(canvas.getOffImage());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void bufferStrategyCanvasShowsWhatWasDrawn() throws Exception {
		Frame frame = new Frame();
		BufferStrategyCanvas canvas = new BufferStrategyCanvas();
		canvas.setSize(60, 40);
		frame.add(canvas);
		frame.pack();
		frame.setVisible(true);
		try {
			Robot robot = new Robot();
			robot.waitForIdle();
			canvas.drawBuffer();
			canvas.setBufferStrategy();
			Color shown = null;
			// The loop makes up to 20 attempts, because the window may not yet show the flipped
			// buffer when the screen is first read.
			for (int i = 0; i < 20 && !Color.magenta.equals(shown); i++) {
				Graphics g = canvas.getBufferGraphics();
				g.setColor(Color.magenta);
				g.fillRect(0, 0, 60, 40);
				g.dispose();
				canvas.drawBuffer();
				robot.waitForIdle();
				Point p = canvas.getLocationOnScreen();
				shown = robot.getPixelColor(p.x + 30, p.y + 20);
			}
			assertEquals(Color.magenta, shown);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void volatileImageComponentPaintsItsOffGraphics() {
		Frame frame = new Frame();
		JImageCanvas canvas = new JImageCanvas();
		canvas.setPreferredSize(new java.awt.Dimension(30, 20));
		frame.add(canvas);
		frame.pack();
		try {
			SosCanvas sos = canvas;
			Graphics g = sos.getOffGraphics();
			g.setColor(Color.orange);
			g.fillRect(0, 0, 30, 20);
			// Before any translation, the source rectangle equals the component's 30x20 size at
			// the origin.
			assertEquals(new java.awt.geom.Rectangle2D.Double(0, 0, 30, 20), canvas.getSrcRect());
			BufferedImage shown = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
			canvas.paintComponent(shown.getGraphics());
			assertEquals(Color.orange.getRGB() & 0xffffff, shown.getRGB(10, 10) & 0xffffff);
			// The translation moves the origin to (5, 6), and a later resize changes only the
			// width and height of the source rectangle.
			canvas.translateSrcRect(5, 6);
			canvas.setSize(10, 8);
			assertEquals(new java.awt.geom.Rectangle2D.Double(5, 6, 10, 8), canvas.getSrcRect());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void scalableImageZoomsRotatesAndPans() {
		Frame frame = new Frame();
		JImageCanvas canvas = new JImageCanvas();
		canvas.setPreferredSize(new java.awt.Dimension(80, 40));
		frame.add(canvas);
		frame.pack();
		try {
			VolatileImage dist = canvas.createVolatileImage(80, 40);
			ScalableImage si = new ScalableImage(halves(), dist);
			assertEquals(40, si.getOriginalImageWidth());
			assertEquals(1, si.getMagnification(), 0);
			// centred: the image covers x 20..59
			assertEquals(0xff0000, rgb(dist, 21, 20));
			assertEquals(0x0000ff, rgb(dist, 58, 20));
			assertNotEquals(0xff0000, rgb(dist, 10, 20));

			// At twice the size the image is 80 wide and fills the canvas, so red starts at x 0.
			si.scaleImage(2);
			assertEquals(2, si.getMagnification(), 0);
			assertEquals(0xff0000, rgb(dist, 2, 20));
			// A half turn about the centre swaps the halves, so blue now sits at the left.
			si.rotateImage(Math.PI);
			assertEquals(0x0000ff, rgb(dist, 2, 20));
			// After the turn red covers x 40 to 79, and a shift of -30 moves it to 10 to 49, so x
			// 45 is red and x 52 is not.
			si.translateScreen(-30, 0);
			assertEquals(0xff0000, rgb(dist, 45, 20));
			assertNotEquals(0xff0000, rgb(dist, 52, 20));
			// The view matrix's x translation ends at 10, which is 40 plus the shift of -30.
			assertEquals(-30, si.getViewMx().getTranslateX() - 40, 1e-9);

			si.setFullSrc();
			si.deformImage(0, 0.5);
			assertEquals(0xff0000, rgb(dist, 31, 20));
			assertNotEquals(0xff0000, rgb(dist, 25, 20));

			// an image larger than the canvas is fitted into it
			BufferedImage big = new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB);
			si.setImage(big);
			si.setFullSrc();
			assertEquals(0.5, si.getMagnification(), 1e-12);
		} finally {
			frame.dispose();
		}
	}

	private static int rgb(VolatileImage image, int x, int y) {
		return image.getSnapshot().getRGB(x, y) & 0xffffff;
	}
}
