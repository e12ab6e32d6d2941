/*
 * Checks that PointsToImage projects four coplanar points into a colour image. Points go in
 * through the constructor, colours are set per point or as palette indexes, getImage renders, and
 * convert maps a point to pixel coordinates. Every check calls setColors before getImage, then
 * compares pixel counts, colours at the converted spots and spacing along the long axis.
 */
package sos.threedim;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ij.process.ColorProcessor;

import org.junit.jupiter.api.Test;

class PointsToImageTest {

	private static final double[][] POINTS = {{0, 0, 0}, {10, 0, 0}, {0, 5, 0}, {10, 5, 0}};
	private static final int[] COLORS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};

	@Test
	void projectsColourPointsOntoTheirPrincipalPlane() {
		PointsToImage pti = new PointsToImage(POINTS);
		assertEquals(5, pti.getHeight(11));
		pti.setColors(COLORS);
		ColorProcessor cp = pti.getImage(11, 6);
		int set = 0;
		// An 11x6 image has 66 pixels; counting the non-black ones confirms that exactly the four
		// points are drawn.
		for (int pn = 0; pn < 66; pn++) if ((cp.get(pn) & 0xffffff) != 0) set++;
		assertEquals(4, set);
		for (int i = 0; i < 4; i++) {
			int[] xy = pti.convert(POINTS[i]);
			assertEquals(COLORS[i], cp.get(xy[0], xy[1]) & 0xffffff);
		}
		// the long axis of the points runs along x
		int[] a = pti.convert(POINTS[0]), b = pti.convert(POINTS[1]);
		// With width 11, the 10-unit x span covers columns 0 to 10, so the two points land 10
		// pixels apart on one row.
		assertEquals(10, Math.abs(a[0] - b[0]));
		assertEquals(a[1], b[1]);
	}

	@Test
	void maskAndIndexedColours() {
		PointsToImage pti = new PointsToImage(POINTS);
		// The first array gives each point an index into the palette, so points 0 and 1 both take
		// 0x654321.
		pti.setColors(new int[] {1, 1, 0, 0}, new int[] {0x123456, 0x654321});
		// The mask is false for point 0, so its pixel stays black while point 1 is drawn.
		ColorProcessor cp = pti.getImage(21, 11, new boolean[] {false, true, true, true});
		int[] first = pti.convert(POINTS[0]);
		int[] second = pti.convert(POINTS[1]);
		assertEquals(0, cp.get(first[0], first[1]) & 0xffffff);
		assertEquals(0x654321, cp.get(second[0], second[1]) & 0xffffff);
		assertEquals(20, Math.abs(first[0] - second[0]));

		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// setColors reports a length mismatch on standard output rather than throwing, so the
		// output is captured and restored in finally.
		System.setOut(new PrintStream(text));
		try {
			pti.setColors(new int[3]);
		} finally {
			System.setOut(out);
		}
		assertTrue(text.toString().contains("Error: points=4 and colors=3"));
	}
}
