/*
 * Checks NuclearArray on a synthetic labelled image where -1 marks background. adjustBound and
 * then setTexture derive bounds, areas, centres and packed texture from the cluster map. Distance,
 * nearest-neighbour and centre fields are then set before getResults reads them, and rotate fills
 * the rotated texture.
 */
package sos.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class NuclearArrayTest {

	/** A 10x10 square labelled 0 and a disk of radius 10 labelled 1, on a 40x40 image. */
	private static NuclearArray squareAndDisk() {
		int width = 40;
		int[] cluster = new int[width * width];
		int[][] color = new int[cluster.length][3];
		for (int pn = 0; pn < cluster.length; pn++) {
			int x = pn % width, y = pn / width;
			cluster[pn] = -1;
			if (2 <= x && x < 12 && 2 <= y && y < 12) cluster[pn] = 0;
			// A disk of radius 10 covers 317 lattice pixels and spans 21 rows; it does not overlap
			// the square, which covers 2 to 11.
			if ((x - 26) * (x - 26) + (y - 26) * (y - 26) <= 100) cluster[pn] = 1;
			// Channel 0 is 20 for the square and 30 for the disk; getTexture returns it packed in
			// the red byte as 20 << 16.
			color[pn][0] = 10 * cluster[pn] + 20;
		}
		NuclearArray na = new NuclearArray(2, width);
		na.adjustBound(cluster, -1);
		na.setTexture(color, cluster, -1);
		return na;
	}

	@Test
	void measuresBoundsCentresAndFormFactors() {
		NuclearArray na = squareAndDisk();
		assertEquals(10, na.getWidth(0));
		assertEquals(21, na.getHeight(1));
		assertArrayEquals(new int[] {100, 317}, na.getSizes());
		assertEquals(417, na.totalArea);
		// The square's pixel centre is 6.5, which is reported as 7.
		assertEquals(new Point(7, 7), na.getCenter(0));
		assertEquals(new Point(26, 26), na.getCenter(1));
		assertEquals(20 << 16, na.getTexture(0)[0]);

		na.distance = new int[] {3, 5};
		na.nearestNeighbor = new int[] {1, 0};
		na.setCenterDifference(0, 6.5, 9.5);
		na.setCenterDifference(1, 26, 26);
		double[] size = na.getResults(0);
		assertEquals(100, size[0]);
		assertEquals(317, size[1]);
		// The third size is the mean area: (100 + 317) / 2 = 208.5.
		assertEquals(208.5, size[2], 1e-9);
		double[] formFactor = na.getResults(1);
		// the square: area 100, perimeter 40; the disk: about 1
		assertEquals(Math.PI / 4, formFactor[0], 1e-3);
		assertEquals(1.1, formFactor[1], 0.05);
		assertEquals(3, na.getResults(3)[1], 1e-9);
	}

	@Test
	void rotateKeepsEveryCellOfAnAxisAlignedSquare() {
		NuclearArray na = squareAndDisk();
		na.rotate();
		int set = 0;
		// Cells left at -1 are empty; the axis-aligned square keeps all 100 pixels after rotation.
		for (int v : na.rTexture[0]) if (v > -1) set++;
		assertEquals(100, set);
		assertTrue(na.getRotateWidth(0) >= 10 && na.maxRWidth >= na.getRotateWidth(1));
	}
}
