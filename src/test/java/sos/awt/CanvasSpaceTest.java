/*
 * CanvasSpace plots colour vectors as points in a 2-D projection, and each test checks where and
 * in what colour they are drawn. Point positions are read from the static arrays tx and ty, which
 * setPixels fills; being static, they hold the values from the last canvas that called it. The
 * order setParameters, setScale, setPixels, then makeImage and initToOff comes before any pixel
 * check. The tests then cover cluster and histogram colouring, covariance ellipses, marker
 * overlays, margins and the mapping from a pixel's colour back to its plotted location.
 */
package sos.awt;

import static org.junit.jupiter.api.Assertions.*;
import static sos.awt.CanvasZoomTest.pixel;

import java.awt.Color;
import java.awt.Frame;

import org.junit.jupiter.api.Test;

class CanvasSpaceTest {

	/**
	 * The first three colours lie on the grey diagonal and the fourth lies off it.
	 */
	private static final double[][] COLORS = {{0, 0, 0}, {100, 100, 100}, {200, 200, 200}, {100, 140, 60}};

	@Test
	void plotsColoursClustersUnitsAndReadsAColourBack() throws Exception {
		Frame frame = new Frame();
		CanvasSpace canvas = new CanvasSpace();
		canvas.setSize(201, 101);
		frame.add(canvas);
		frame.pack();
		try {
			canvas.setParameters(COLORS);
			canvas.setScale(false);
			canvas.setPixels();
			// the grey axis is the long one and spans the width
			assertEquals(200, Math.abs(CanvasSpace.tx[2] - CanvasSpace.tx[0]));
			assertEquals(CanvasSpace.ty[0], CanvasSpace.ty[2], 1);

			canvas.makeImage(new int[] {0xff0000, 0x00ff00, 0x0000ff, 0xffffff});
			canvas.initToOff();
			for (int i = 0; i < 4; i++) {
				int expected = new int[] {0xff0000, 0x00ff00, 0x0000ff, 0xffffff}[i];
				assertEquals(expected, pixel(canvas.getOffImage(), CanvasSpace.tx[i], CanvasSpace.ty[i]));
			}

			canvas.fillOffImage(Color.black);
			// The labels pick the point colours: here label 5 paints green and label 3 paints
			// yellow.
			canvas.updateCluster(new int[] {0, 1, 5, 3});
			assertEquals(0x00ff00, pixel(canvas.getOffImage(), CanvasSpace.tx[2], CanvasSpace.ty[2]));
			assertEquals(0xffff00, pixel(canvas.getOffImage(), CanvasSpace.tx[3], CanvasSpace.ty[3]));
			// A count of 9 paints the point grey 9, 9, 9, so the count sets the intensity.
			canvas.updateHistogram(new int[] {9, 9, 9, 9});
			assertEquals(0x090909, pixel(canvas.getOffImage(), CanvasSpace.tx[1], CanvasSpace.ty[1]));

			// a unit with its covariance ellipse: marker at the unit, outline along the grey axis
			canvas.fillOffImage(Color.black);
			// Every entry equal to 400 puts all the variance along (1,1,1): its eigenvalue is
			// 1200, so the standard deviation along the grey axis is sqrt(1200), about 34.6, and
			// there is no spread across it.
			double[][][] cov = {{{400, 400, 400}, {400, 400, 400}, {400, 400, 400}}};
			// 1 - exp(-0.5) is the mass of a 2-D Gaussian inside Mahalanobis radius 1, so the
			// ellipse is drawn at one standard deviation.
			canvas.setRadius(1 - Math.exp(-0.5));
			canvas.update(new double[][] {COLORS[1]}, new int[][] {{255, 255, 0}}, cov);
			int x = CanvasSpace.tx[1], y = CanvasSpace.ty[1];
			assertEquals(0xffff00, pixel(canvas.getOffImage(), x, y));
			// With no variance across the axis, the outline does not reach 20 pixels below the
			// marker.
			assertEquals(0, pixel(canvas.getOffImage(), x, y + 20));
			// The reach is the standard deviation in colour units converted to pixels by the first
			// axis's weight over its eigenvector component.
			int reach = (int) Math.round(Math.sqrt(1200) * canvas.getWeight()[0][0] / canvas.getEigenVector()[0][0]);
			assertEquals(0xffff00, pixel(canvas.getOffImage(), x + Math.abs(reach), y));

			canvas.overlayRect(COLORS[2], 4, new int[] {255, 0, 255});
			assertEquals(0xff00ff, pixel(canvas.getOffImage(), CanvasSpace.tx[2] - 1, CanvasSpace.ty[2]));
			canvas.overlayRect(3, 4, 0x00ffff, Color.white);
			assertEquals(0x00ffff, pixel(canvas.getOffImage(), CanvasSpace.tx[3], CanvasSpace.ty[3]));

			// a pixel's colour maps back to where that colour is plotted
			canvas.fillOffImage(new Color(200, 200, 200));
			int[] loc = canvas.getLoc(5, 5);
			assertEquals(CanvasSpace.tx[2], loc[0] - CanvasSpace.offsetX, 1);
			assertEquals(CanvasSpace.ty[2], loc[1] - CanvasSpace.offsetY, 1);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void twoDimensionalUnitsOnBoundsTallerThanWide() throws Exception {
		// eight colours 20 apart on the grey axis, the main one, two 30 apart across it and the centre
		double[][] tall = new double[11][];
		for (int i = 0; i < 8; i++) {
			double grey = i % 2 == 0 ? 94.23 : 105.77;
			tall[i] = new double[] {grey, grey, grey};
		}
		tall[8] = new double[] {110.6, 89.4, 100};
		tall[9] = new double[] {89.4, 110.6, 100};
		tall[10] = new double[] {100, 100, 100};
		// loc is indexed by axis first and colour second, so loc[0][10] and loc[1][10] are the
		// centre's 2-D coordinates.
		double[][] loc = sos.util.ColorVector.colorToLoc(tall, new double[3][3]);
		double[] centre = {loc[0][10], loc[1][10]};
		Frame frame = new Frame();
		CanvasSpace canvas = new CanvasSpace();
		canvas.setSize(201, 151);
		frame.add(canvas);
		frame.pack();
		try {
			canvas.setParameters(tall);
			canvas.setScale(false);
			canvas.setPixels();
			canvas.makeImage();
			canvas.fillOffImage(Color.black);
			int x = CanvasSpace.tx[10], y = CanvasSpace.ty[10];
			// a 2-D location in the order of colorToLoc lands on its colour's point
			canvas.overlayRect(centre, 4, new int[] {255, 0, 255});
			assertEquals(0xff00ff, pixel(canvas.getOffImage(), x, y));

			// a 2-D covariance: variance 100 across the grey axis, now on x, and 4 along it
			canvas.fillOffImage(Color.black);
			canvas.setRadius(1 - Math.exp(-0.5));
			canvas.update(new double[][] {centre}, new int[][] {{255, 255, 0}}, new double[][][] {{{4, 0}, {0, 100}}});
			int right = 0, down = 0;
			for (int dx = 0; x + dx < 201; dx++) if (pixel(canvas.getOffImage(), x + dx, y) != 0) right = dx;
			for (int dy = 0; y + dy < 151; dy++) if (pixel(canvas.getOffImage(), x, y + dy) != 0) down = dy;
			// A variance of 100 gives 10 units, and 30 units across fill 200 pixels, so the
			// outline reaches about 66.7 pixels to the right.
			assertEquals(10 * 200 / 30.0, right, 1.5);
			// A variance of 4 gives 2 units, and the 20-unit grey span fills 150 pixels, so the
			// outline reaches 15 pixels down.
			assertEquals(2 * 150 / 20.0, down, 1.5);
		} finally {
			frame.dispose();
		}
	}

	@Test
	void aspectRatioAndMarginScales() throws Exception {
		Frame frame = new Frame();
		CanvasSpace canvas = new CanvasSpace();
		canvas.setSize(201, 300);
		frame.add(canvas);
		frame.pack();
		try {
			canvas.setParameters(COLORS);
			// An equal scale makes both axes use the same pixels per unit, and it shrinks the
			// plotted height below the width.
			canvas.setScale(true);
			double[] e0 = canvas.getEigenVector()[0];
			double scale = canvas.getWeight()[0][0] / e0[0];
			assertEquals(canvas.getWeight()[1][1] / canvas.getEigenVector()[1][1], scale, 1e-9);
			assertTrue(canvas.getHeight() < 201);
			// A margin of 10 shortens the 200-pixel black-to-grey span to about 188 pixels.
			canvas.setScale(false, 10);
			canvas.setLocation(new double[][] {{0, 0, 0}, {200, 200, 200}});
			canvas.setPixels();
			assertEquals(188, Math.abs(CanvasSpace.tx[1] - CanvasSpace.tx[0]), 1);
			canvas.makeImage();
			canvas.fillOffImage(Color.black);
			canvas.overlayOval(100, 20, 6, Color.blue);
			assertEquals(0x0000ff, pixel(canvas.getOffImage(), 100, 20));
		} finally {
			frame.dispose();
		}
	}
}
