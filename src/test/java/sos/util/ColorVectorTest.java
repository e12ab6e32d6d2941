/*
 * Checks the static colour helpers of ColorVector. They convert between packed RGB, component
 * arrays, Lab, luminance and YIQ, and extract distinct colours with histograms from pixel arrays.
 * They also project colours onto principal axes and snap colours to the nearest of a given set.
 * Several methods fill arrays supplied by the caller or reorder their inputs, and these checks
 * inspect those arrays directly.
 */
package sos.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ColorVectorTest {

	@Test
	void convertsBetweenPackedRgbLabAndLuminance() {
		assertEquals(0x0a141e, ColorVector.RGBtoInt(new int[] {10, 20, 30}));
		// intToRGB ignores the alpha byte.
		assertArrayEquals(new int[] {10, 20, 30}, ColorVector.intToRGB(0xff0a141e));
		double[][] lab = new double[2][3];
		ColorVector.getLAB(new int[] {0xffffff, 0xff0000}, lab);
		assertEquals(100, lab[0][0], 0.1);
		// White has lightness 100 and pure red about 53.2; red's double Lab converts back to
		// exactly 255, 0, 0.
		assertEquals(53.2, lab[1][0], 0.2);
		int[] rgb = new int[3];
		ColorVector.LABtoRGB(lab[1], rgb);
		assertArrayEquals(new int[] {255, 0, 0}, rgb);
		int[] intLab = new int[3];
		// The int overload rounds Lab, so blue's round trip only holds within 3.
		ColorVector.RGBtoLAB(new int[] {0, 0, 255}, intLab);
		ColorVector.LABtoRGB(intLab, rgb);
		// rounded Lab comes back near the colour
		assertEquals(255, rgb[2], 3);
		assertEquals(0, rgb[0], 3);
		// 0.299 x 255 = 76.2 gives 76 for red, and 0.587 x 255 = 149.7 rounds to 150 for green.
		assertEquals(76, ColorVector.RGBtoL(new int[] {255, 0, 0}));
		assertArrayEquals(new int[] {76, 150}, ColorVector.intRGBtoL(new int[] {0xff0000, 0x00ff00}));
		double[] yiq = new double[3];
		ColorVector.RGBtoYIQ(new int[] {100, 100, 100}, yiq);
		assertArrayEquals(new double[] {100, 0, 0}, yiq, 1e-9);
		assertEquals(255, ColorVector.RGBtoAny(new int[] {200, 0, 0}, 1, 0, 0, 100));
		// Half of 200 and 101 is 150.5, and the red byte comes out as 150 (0x96); the mask keeps
		// only alpha and red.
		assertEquals(0xff96_0000, ColorVector.mixtureToInt(new int[] {200, 0, 0}, new int[] {101, 0, 0}, 0.5) & 0xffff0000);
		// Each component is subtracted from 255.
		assertEquals(new Color(245, 0, 135), ColorVector.invert(new Color(10, 255, 120)));
		assertEquals("1,2,3", ColorVector.toString(new int[] {1, 2, 3}));
	}

	@Test
	void extractsDistinctColoursAndCountsThem() {
		int[] pixels = {0xff000009, 5, 9, 0x00000005, 7};
		// Alpha is ignored, so 0xff000009 and 9 count as one colour; colours keep their order of
		// first appearance.
		assertArrayEquals(new int[] {9, 5, 7}, ColorVector.extractUsedColor(pixels));
		// seeds come first and are not listed again
		assertArrayEquals(new int[] {9, 5}, ColorVector.extractUsedColor(new int[] {9, 5}, new int[] {9}));
		// Seed colours come first, followed by new colours from the pixels.
		assertArrayEquals(new int[] {3, 9, 5, 7}, ColorVector.extractUsedColor(pixels, new int[] {3}));

		int[] colors = {9, 5, 7};
		int[] table = new int[pixels.length];
		// The colours are sorted in place to 5, 7, 9, and the counts follow that order. The table
		// gets each pixel's index into the sorted colours: 9 gives 2, 5 gives 0, 7 gives 1.
		assertArrayEquals(new int[] {2, 1, 2}, ColorVector.makeHistogram(pixels, colors, table));
		assertArrayEquals(new int[] {5, 7, 9}, colors);
		assertArrayEquals(new int[] {2, 0, 2, 0, 1}, table);
		// Colours 9, 7, 5 sort to 5, 7, 9, giving counts 1, 1, 2 for the pixels 9, 9, 5, 7.
		assertArrayEquals(new int[] {1, 1, 2}, ColorVector.makeHistogram(new int[] {9, 9, 5, 7}, new int[] {9, 7, 5}));

		// Equal values 4 and 4 share label 0, and 6 gets label 1, giving two clusters.
		ArrayList list = ColorVector.makeCluster(new int[] {4, 6, 4}, table);
		assertEquals(2, list.size());
		assertArrayEquals(new int[] {0, 1, 0}, new int[] {table[0], table[1], table[2]});
	}

	@Test
	void addHistogramMovesOldCountsToAscendingColourOrder() {
		int[] colors = {30, 10, 20};
		// Counts move with their colours when the colours sort to 10, 20, 30. The two extra pixels
		// of colour 30 raise its count from 3 to 5.
		assertArrayEquals(new int[] {1, 2, 3}, ColorVector.addHistogram(new int[0], colors, new int[] {3, 1, 2}));
		colors = new int[] {30, 10, 20};
		assertArrayEquals(new int[] {1, 2, 5}, ColorVector.addHistogram(new int[] {30, 30}, colors, new int[] {3, 1, 2}));
	}

	@Test
	void projectsColoursOnTheirPrincipalAxes() {
		double[][] eigen = new double[3][3];
		double[][] input = {{0, 0, 0}, {10, 10, 0}, {20, 20, 0}, {10, 10, 2}};
		// The samples lie along the (1,1,0) diagonal with one raised by 2 in z. loc is indexed
		// [axis][sample], so the endpoints differ by 20√2 on axis 0, and samples 1 and 3 differ by
		// 2 on axis 1.
		double[][] loc = ColorVector.colorToLoc(input, eigen);
		assertEquals(1, Math.abs(eigen[0][0] + eigen[0][1]) / Math.sqrt(2), 1e-6);
		assertEquals(20 * Math.sqrt(2), Math.abs(loc[0][2] - loc[0][0]), 1e-6);
		assertEquals(2, Math.abs(loc[1][3] - loc[1][1]), 1e-6);
		int[][] intLoc = ColorVector.colorToLoc(new int[][] {{0, 0, 0}, {10, 10, 0}, {20, 20, 0}, {10, 10, 2}}, eigen);
		// The int overload gives 28 for the 20√2 ≈ 28.28 span.
		assertEquals(28, Math.abs(intLoc[0][2] - intLoc[0][0]));
		// The single-vector overloads give that colour's coordinates; comparisons use absolute
		// values because an axis may point either way.
		double[] one = ColorVector.colorToLoc(new double[] {10, 10, 0}, eigen);
		assertEquals(Math.abs(loc[0][1]), Math.abs(one[0]), 1e-6);
		assertEquals(Math.abs(one[0]), Math.abs(ColorVector.colorToLoc(new int[] {10, 10, 0}, eigen)[0]), 1e-6);
	}

	@Test
	void findsTheNearestDataColourForEachRandomColour() {
		int[][] random = {{250, 5, 5}, {0, 0, 200}};
		// Each random colour is overwritten in place with the components of its nearest data
		// colour.
		ColorVector.findNearestColor(new int[] {0x00ff00, 0xff0000, 0x0000ff}, random);
		assertArrayEquals(new int[] {255, 0, 0}, random[0]);
		assertArrayEquals(new int[] {0, 0, 255}, random[1]);
	}
}
