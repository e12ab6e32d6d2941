/*
 * CanvasZoom shows an ImagePlus magnified to fit, picks the colour under a mouse press and pans on
 * drag, and these tests drive it with synthetic mouse events. Overlay holds a map with one entry
 * per pixel: -1 or FALSE marks an unselected pixel and any other value is a label, which fill and
 * make use to recolour the selected pixels. Pixel checks go through the shared pixel helper, which
 * grabs one pixel and masks off alpha.
 */
package sos.awt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;

import ij.ImagePlus;
import ij.process.ColorProcessor;

import org.junit.jupiter.api.Test;

import sos.util.FirstInFirstOut;

class CanvasZoomTest {

	static int pixel(Image image, int x, int y) throws InterruptedException {
		int[] p = new int[1];
		// PixelGrabber copies the single pixel at (x, y) into p as default RGB.
		new PixelGrabber(image, x, y, 1, 1, p, 0, 1).grabPixels();
		return p[0] & 0xffffff;
	}

	/** A 50x50 image whose pixel (x, y) is (5x, 5y, 0). */
	private static ImagePlus ramp() {
		ColorProcessor cp = new ColorProcessor(50, 50);
		// The colour encodes the position, so pixel (15, 10) is (75, 50, 0).
		for (int y = 0; y < 50; y++) for (int x = 0; x < 50; x++) cp.set(x, y, 0xff000000 | (5 * x) << 16 | (5 * y) << 8);
		return new ImagePlus("ramp", cp);
	}

	private static void mouse(CanvasZoom canvas, int id, int x, int y) {
		// dispatchEvent runs the canvas's mouse handling synchronously, so each assertion sees the
		// effect of the event before it.
		canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, x, y, 1, false));
	}

	@Test
	void clickPicksAColourAndDragPans() throws Exception {
		Frame frame = new Frame();
		CanvasZoom canvas = new CanvasZoom();
		canvas.setSize(100, 100);
		frame.add(canvas);
		frame.pack();
		try {
			canvas.setImage(ramp());
			// A 50x50 image on a 100x100 canvas fits at magnification 2.
			assertEquals(2, canvas.getMagnification(), 1e-12);
			assertEquals("ramp", canvas.getTitle());
			// the whole image shows at once, each quadrant in its place
			canvas.update(canvas.getGraphics());
			// Canvas (2, 2) shows image pixel (1, 1), which is (5, 5, 0); canvas x 97 shows image
			// x 48, which is red 240.
			assertEquals(0x050500, pixel(canvas.getOffImage(), 2, 2));
			assertEquals(0xf00500, pixel(canvas.getOffImage(), 97, 2));
			assertEquals(0x05f000, pixel(canvas.getOffImage(), 2, 97));
			assertEquals(0xf0f000, pixel(canvas.getOffImage(), 97, 97));
			// (30, 20) divided by 2 gives image pixel (15, 10), which is (75, 50, 0).
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 30, 20);
			assertEquals(new Color(75, 50, 0), canvas.color);

			// at x4 the view shows 25 pixels from 12.5; a drag of 40 to the left moves it 10 right
			canvas.setMagnification(4);
			// Canvas (0, 0) falls at image (12.5, 12.5), which is pixel 12, so the colour is (60,
			// 60, 0).
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 0, 0);
			assertEquals(new Color(60, 60, 0), canvas.color);
			// 40 canvas pixels at x4 are 10 image pixels, so the view starts at 22.5 and canvas 0
			// picks image x 22, which is red 110.
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, -40, 0);
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 0, 0);
			assertEquals(new Color(110, 60, 0), canvas.color);
			// a drag past the edge stops at it
			mouse(canvas, MouseEvent.MOUSE_DRAGGED, -400, 0);
			// The view stops at start 25, so canvas x 99 falls at image x 49.75, which is pixel 49
			// and red 245.
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 99, 0);
			assertEquals(new Color(245, 60, 0), canvas.color);
			canvas.update(canvas.getGraphics());
			assertEquals(0xf53c00, pixel(canvas.getOffImage(), 99, 0));
		} finally {
			frame.dispose();
		}
	}

	@Test
	void selectionMapIsOverlaidInItsColour() throws Exception {
		Frame frame = new Frame();
		CanvasZoom canvas = new CanvasZoom();
		canvas.setSize(50, 50);
		frame.add(canvas);
		frame.pack();
		try {
			canvas.setImage(ramp());
			// At magnification 1 the press picks the colour of pixel (3, 4), which occurs only
			// there in the ramp.
			mouse(canvas, MouseEvent.MOUSE_PRESSED, 3, 4);
			canvas.updateMap();
			// updateMap marks the pixels of the picked colour with 0 and all others with -1; index
			// 4 * 50 + 3 is pixel (3, 4).
			assertEquals(0, canvas.getMap()[4 * 50 + 3]);
			assertEquals(-1, canvas.getMap()[0]);
			canvas.updateOverlay(255, 0x0000ff);
			// One pixel of 2500 is selected.
			assertEquals(1 / 2500.0, canvas.getSelectedArea(), 1e-12);
			assertEquals(0x0000ff, pixel(canvas.getOffImage(), 3, 4));
			assertEquals(0x050500, pixel(canvas.getOffImage(), 1, 1));
			assertEquals(0x0000ff, pixel(canvas.getLayeredImage(), 3, 4));

			FirstInFirstOut a = new FirstInFirstOut(4), b = new FirstInFirstOut(4);
			a.add(0);
			b.add(1);
			b.add(2);
			// Each queue lists the pixels of one label: a gives pixel 0 label 0, b gives pixels 1
			// and 2 label 1, and the rest stay -1.
			canvas.updateMap(new FirstInFirstOut[] {a, b});
			assertArrayEquals(new int[] {0, 1, 1, -1}, java.util.Arrays.copyOf(canvas.getMap(), 4));
			FirstInFirstOut loc = new FirstInFirstOut(2), index = new FirstInFirstOut(2);
			loc.add(3);
			index.add(1);
			// Paired queues give pixel 3 label 1, and every other entry is reset to -1.
			canvas.updateMap(loc, index);
			assertArrayEquals(new int[] {-1, -1, -1, 1}, java.util.Arrays.copyOf(canvas.getMap(), 4));
			// With one colour per label, label 1 paints pixel 3, which is (3, 0), green.
			canvas.updateOverlay(255, new int[] {0xff0000, 0x00ff00});
			assertEquals(0x00ff00, pixel(canvas.getOffImage(), 3, 0));
			// Inverting selects every pixel but the one, 2499 of 2500.
			canvas.setInvert(true);
			canvas.updateOverlay(255, 0xffffff);
			assertEquals(2499 / 2500.0, canvas.getSelectedArea(), 1e-12);
			assertEquals(50 * 50, canvas.getPixels().length);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void overlayFillsTheSelection() {
		Overlay overlay = new Overlay(2, 2);
		overlay.map = new int[] {0, -1, 0, -1};
		int[] input = {0x0a0000, 0x111111, 0x1e0000, 0x222222};
		// The selected pixels 0 and 2 become their mean: (0x0a + 0x1e) / 2 = 0x14 in red, while
		// pixels 1 and 3 are left alone.
		overlay.fill(input);
		assertArrayEquals(new int[] {0x140000, 0x111111, 0x140000, 0x222222}, input);
		overlay.invert();
		// After invert, pixels 1 and 3 are selected and take the given white.
		overlay.fill(input, 0xffffff);
		assertArrayEquals(new int[] {0x140000, 0xffffff, 0x140000, 0xffffff}, input);
		overlay.make(128, 0xff0000);
		assertEquals(0.5, overlay.selectedArea, 1e-12);

		// an overlay over the caller's pixels, with nothing selected
		int[] pixels = new int[4];
		Overlay given = new Overlay(2, 2, pixels);
		given.map[3] = Overlay.FALSE;
		given.make(255, 0x00ff00);
		// Only entry 3 was set to FALSE; make writes opaque green into the caller's array at the
		// other three entries and leaves entry 3 at 0.
		assertArrayEquals(new int[] {0xff00ff00, 0xff00ff00, 0xff00ff00, 0}, pixels);
		given.map = new int[] {-1, -1, -1, -1};
		// With every entry -1, fill changes nothing.
		given.fill(input);
		assertArrayEquals(new int[] {0x140000, 0xffffff, 0x140000, 0xffffff}, input);
	}
}
