/*
 * Checks Watershed on ImageInfo labels: markers are set with setLabel after clearLabel, and
 * setOrder gives each pixel's flooding level. flood4 repeats until isConvergence, then
 * getWatershed lists the line pixels and assignLabelOfClosest hands them to a neighbouring region
 * by colour.
 */
package sos.process;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WatershedTest {

	@Test
	void floodsFromTheMarkersAndLeavesAWatershedLine() {
		// a 5x2 image with markers 2 in column 0 and 3 in column 4
		ImageInfo imi = new ImageInfo();
		imi.setSize(5, 2);
		imi.clearLabel();
		for (int pn = 0; pn < 10; pn += 5) {
			imi.setLabel(pn, 2);
			imi.setLabel(pn + 4, 3);
		}
		Watershed ws = new Watershed(imi, 2);
		// Level 0 lies under the markers and rises to 5 at the middle column.
		ws.setOrder(new int[] {0, 1, 5, 1, 0, 0, 1, 5, 1, 0});
		do {
			ws.flood4();
		} while (!ws.isConvergence());
		// The floods meet at column 2, which keeps label 0.
		assertArrayEquals(new int[] {2, 2, 0, 3, 3, 2, 2, 0, 3, 3}, imi.getLabel());
		int[] line = ws.getWatershed();
		Arrays.sort(line);
		assertArrayEquals(new int[] {2, 7}, line);

		// the line joins the region whose colour is closest
		int[][] input = new int[10][];
		for (int pn = 0; pn < 10; pn++) input[pn] = new int[] {pn % 5 < 3 ? 0 : 100, 0, 0};
		// Column 2 has colour 0, like the region of marker 2.
		ws.assignLabelOfClosest(input, line);
		assertEquals(2, imi.getLabel(2));
		assertEquals(2, imi.getLabel(7));
	}

	@Test
	void anEnclosedPixelIsLeftUndeterminedThenTakesTheClosestLabel() {
		// four corner markers on a 3x3 image; the cross between them is one level
		ImageInfo imi = new ImageInfo();
		imi.setSize(3, 3);
		imi.clearLabel();
		imi.setLabel(0, 2);
		imi.setLabel(2, 3);
		imi.setLabel(6, 4);
		imi.setLabel(8, 5);
		Watershed ws = new Watershed(imi, 2);
		ws.setOrder(new double[] {0, 1, 0, 1, 1, 1, 0, 1, 0});
		ws.flood4();
		assertTrue(ws.isConvergence());
		// Edges where two floods meet get 0, and the enclosed centre gets 1.
		assertArrayEquals(new int[] {2, 0, 3, 0, 1, 0, 4, 0, 5}, imi.getLabel());

		double[] grey = {0, 90, 100, 25, 58, 95, 30, 60, 70};
		double[][] input = new double[9][];
		for (int pn = 0; pn < 9; pn++) input[pn] = new double[] {grey[pn], 0, 0};
		ws.assignLabelOfClosest(input);
		// Pixel 1 (90) is nearer pixel 2 (100) than pixel 0 (0), so it takes 3; the centre (58)
		// ends as 5, the label of pixel 7 (60) and pixel 8 (70).
		assertArrayEquals(new int[] {2, 3, 3, 4, 5, 3, 4, 5, 5}, imi.getLabel());
	}

	@Test
	void oneRegionLeavesNoWatershedToAssign() {
		ImageInfo imi = new ImageInfo();
		imi.setSize(2, 2);
		imi.clearLabel();
		imi.setLabel(0, 2);
		Watershed ws = new Watershed(imi, 2);
		ws.setOrder(new int[] {0, 1, 1, 2});
		do {
			ws.flood4();
		} while (!ws.isConvergence());
		ws.assignLabelOfClosest(new int[][] {{0}, {1}, {1}, {2}});
		ws.assignLabelOfClosest(new double[][] {{0}, {1}, {1}, {2}});
		// One marker floods everything, so the labels stay 2.
		assertArrayEquals(new int[] {2, 2, 2, 2}, imi.getLabel());
	}
}
