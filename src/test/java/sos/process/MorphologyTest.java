/*
 * Checks Morphology on 3x3 and 4x4 NeighborFrame grids: Sobel response, scalar and vector erosion
 * and dilation with their openings and closings, means, reconstruction under a mask and geodesic
 * distance. It also covers texture features of a co-occurrence matrix and connected-component
 * labels.
 */
package sos.process;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import sos.util.NeighborFrame;

class MorphologyTest {

	private static final int[] DOT = {0, 0, 0, 0, 9, 0, 0, 0, 0};

	@Test
	void sobelGradientOfAVerticalEdge() {
		Morphology m = new Morphology(new NeighborFrame(3, 3));
		int[][] color = new int[9][3];
		double[][] colorD = new double[9][3];
		for (int pn = 0; pn < 9; pn++) {
			color[pn][0] = pn % 3 == 0 ? 0 : 10;
			colorD[pn][0] = color[pn][0];
		}
		// Columns 1 and 2 are 10 and column 0 is 0, so the centre's x response is 10·(1 + 2 + 1) =
		// 40.
		assertEquals(40, m.calcSobel(color)[4], 1e-12);
		assertEquals(40, m.calcSobel(colorD)[4], 1e-12);
		assertEquals(40, m.calcSobel(colorD, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8})[4], 1e-12);
		assertEquals(3, m.getWidth());
	}

	@Test
	void erodeDilateOpenCloseAndMean() {
		Morphology m = new Morphology(new NeighborFrame(3, 3));
		// erode keeps the largest value around a pixel, dilate the smallest
		assertArrayEquals(new int[] {0, 9, 0, 9, 9, 9, 0, 9, 0}, m.erode4(DOT));
		assertArrayEquals(new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9}, m.erode8(DOT));
		assertArrayEquals(new int[9], m.dilate8(DOT));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0}, m.dilate4(DOT));
		// Opening erodes and then dilates: the cross from erode4 shrinks back to the dot.
		assertArrayEquals(DOT, m.open4(DOT, 1));
		// Closing dilates first, and dilate8 already clears the dot.
		assertArrayEquals(new int[9], m.close8(DOT, 1));
		assertArrayEquals(DOT, m.close4(DOT, 0));
		assertArrayEquals(new int[] {9, 9, 9, 9, 9, 9, 9, 9, 9}, m.open8(DOT, 1));
		// The centre averages 9 with four zeros, which is 1.8, stored as 2.
		assertArrayEquals(new int[] {0, 2, 0, 2, 2, 2, 0, 2, 0}, m.mean4(DOT));
		assertEquals(1, m.mean8(DOT)[4]);
	}

	@Test
	void reconstructionRaisesTheMarkerUnderTheMask() {
		Morphology m = new Morphology(new NeighborFrame(3, 3));
		int[] marker = {0, 3, 0, 0, 0, 0, 0, 0, 0};
		m.reconstruct4(new int[] {5, 5, 5, 0, 0, 0, 7, 7, 7}, marker);
		// The 3 spreads along the top row but cannot cross the row of zeros.
		assertArrayEquals(new int[] {3, 3, 3, 0, 0, 0, 0, 0, 0}, marker);
		marker = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 4};
		m.reconstruct8(new int[] {2, 0, 0, 0, 6, 0, 0, 0, 6}, marker);
		// From corner 8 the marker 4 climbs diagonally through mask 6, keeping 4, and reaches
		// corner 0 capped at its mask 2.
		assertArrayEquals(new int[] {2, 0, 0, 0, 4, 0, 0, 0, 4}, marker);
	}

	@Test
	void geodesicDistanceFromTheOutside() {
		Morphology m = new Morphology(new NeighborFrame(4, 4));
		boolean[] map = new boolean[16];
		java.util.Arrays.fill(map, true);
		map[0] = false;
		int[] d4 = m.geodesicDistance4(map);
		assertEquals(0, d4[0]);
		assertEquals(1, d4[1]);
		// 6 is the 4-step path from corner 0 to corner 15, so the grid border does not count as
		// outside.
		assertEquals(6, d4[15]);
		assertEquals(3, m.geodesicDistance8(map)[15]);
		assertEquals(0, m.geodesicDistance4(new boolean[16])[5]);
	}

	@Test
	void vectorMorphologyCopiesTheWinningVector() {
		Morphology m = new Morphology(new NeighborFrame(3, 3));
		int[][] data = new int[9][];
		for (int pn = 0; pn < 9; pn++) data[pn] = new int[] {pn, -pn};
		int[] order = {1, 1, 1, 1, 5, 1, 1, 1, 0};
		int[][] eroded = m.erodeVector4(data, order);
		assertArrayEquals(new int[] {4, -4}, eroded[1]);
		// Pixel 0 and its 4-neighbours 1 and 3 all have order 1, and pixel 0 keeps its own vector.
		assertArrayEquals(new int[] {0, 0}, eroded[0]);
		assertArrayEquals(new int[] {4, -4}, m.erodeVector8(data, order)[0]);
		assertArrayEquals(new int[] {8, -8}, m.dilateVector8(data, order)[4]);
		assertArrayEquals(new int[] {8, -8}, m.dilateVector4(data, order)[5]);
		assertArrayEquals(new int[] {4, -4}, m.openVector(data, order)[4]);
		assertArrayEquals(new int[] {0, 0}, m.closeVector(data, order)[0]);
		assertArrayEquals(new int[] {7, -7}, m.closeVector(data, order)[1]);
	}

	@Test
	void haralickFeaturesOfADiagonalMatrix() {
		Morphology m = new Morphology(new NeighborFrame(2, 2));
		double[][] mx = {{.5, 0}, {0, .5}};
		// 0.5² + 0.5² = 0.5.
		assertEquals(0.5, m.texturalFeature(mx, 0), 1e-12);
		assertEquals(0, m.texturalFeature(mx, 1), 1e-12);
		// perfectly correlated
		assertEquals(1, m.texturalFeature(mx, 2), 1e-12);
		assertEquals(0.25, m.texturalFeature(mx, 3), 1e-12);
		assertEquals(1, m.texturalFeature(mx, 4), 1e-12);
		assertEquals(3, m.texturalFeature(mx, 5), 1e-12);
		// Two entries of 0.5 give −2·0.5·ln 0.5 = ln 2, so natural logarithms are used.
		assertEquals(Math.log(2), m.texturalFeature(mx, 7), 1e-12);
		assertEquals(Math.log(2), m.texturalFeature(mx, 8), 1e-12);
		assertEquals(0, m.texturalFeature(mx, 9), 1e-12);
		assertEquals(0, m.texturalFeature(mx, 10), 1e-12);
		// Off the diagonal, (0 − 1)²·0.5 + (1 − 0)²·0.5 = 1.
		assertEquals(1, m.texturalFeature(new double[][] {{0, .5}, {.5, 0}}, 1), 1e-12);
		assertEquals(-1, m.texturalFeature(new double[][] {{0, .5}, {.5, 0}}, 2), 1e-12);
	}

	@Test
	void connectedPixelsShareALabel() {
		NeighborFrame nf = new NeighborFrame(3, 3);
		nf.set4();
		Morphology m = new Morphology(nf);
		int[][] connection = new int[9][0];
		connection[0] = new int[] {1, 3};
		connection[4] = new int[] {1, 3};
		int[] map = new int[9];
		// Pixels 0 and 4 both join 1 and 3, which makes one group {0, 1, 3, 4}; with 2, 5, 6, 7
		// and 8 alone, that is six labels.
		assertEquals(6, m.makeConnectMap(connection, map));
		assertEquals(0, map[4]);
		assertEquals(map[0], map[3]);
		assertEquals(1, map[2]);
		// The group takes label 0, and the single pixels get 1 to 5 in pixel order.
		assertEquals(5, map[8]);
	}
}
