package sos.process;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ImageInfoTest {

	/** A 3x2 image: red, red, blue / green, red, blue. */
	private static ImageInfo image() {
		ImageInfo imi = new ImageInfo();
		imi.setName("six pixels");
		imi.setSize(3, 2);
		imi.setColor(new int[] {0xffff0000, 0xff0000, 0x0000ff, 0x00ff00, 0xff0000, 0x0000ff});
		return imi;
	}

	@Test
	void holdsColourTableHistogramAndLabels() {
		ImageInfo imi = image();
		assertEquals(6, imi.getImageSize());
		assertEquals(3, imi.getUsedColorNumber());
		// colours in ascending order, each pixel pointing at its colour
		assertArrayEquals(new int[] {0x0000ff, 0x00ff00, 0xff0000}, imi.getIntRGB());
		assertArrayEquals(new int[] {2, 2, 0, 1, 2, 0}, imi.getPixelColorTable());
		assertArrayEquals(new int[] {2, 1, 3}, imi.getHistogram());
		assertArrayEquals(new double[] {0, 255, 0}, imi.getRGB()[1], 0);
		assertEquals(87.7, imi.getLAB()[1][0], 0.5);

		imi.setLabel(new int[] {7, 8, 9});
		assertArrayEquals(new int[] {9, 9, 7, 8, 9, 7}, imi.getLabel());
		imi.setLabel(0, 1);
		assertEquals(1, imi.getLabel(0));
		imi.clearLabel();
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, imi.getLabel());

		int[][] table = imi.getColorPixelTable();
		assertArrayEquals(new int[] {2, 5}, table[0]);
		assertArrayEquals(new int[] {0, 1, 4}, table[2]);

		// the table follows the colours of the next image
		imi.setColor(new int[] {0x0000ff, 0x0000ff, 0x0000ff, 0x0000ff, 0x0000ff, 0xff0000});
		assertArrayEquals(new int[] {0, 1, 2, 3, 4}, imi.getColorPixelTable()[0]);
	}

	@Test
	void picksNeighboursClosestInColour() {
		ImageInfo imi = image();
		int[][] all = imi.pickupNeighbor();
		assertArrayEquals(new int[] {3, 4, 1}, all[0]);
		int[][] nearest = imi.pickupNeighbor(1);
		// pixel 0 is red: of its neighbours green, red and red, a red one comes first
		assertEquals(1, nearest[0].length);
		assertEquals(2, imi.getPixelColorTable(nearest[0][0]));
		assertEquals(5, imi.pickupNeighbor(2)[2][0]);
	}

	@Test
	void resizingKeepsArraysOfTheSamePixelCount() {
		ImageInfo imi = image();
		imi.setLabel(3, 4);
		imi.setSize(2, 3);
		assertEquals(2, imi.getWidth());
		assertEquals(3, imi.getHeight());
		assertEquals(4, imi.getLabel(3));
		imi.setSize(4, 4);
		assertEquals(16, imi.getLabel().length);
	}
}
