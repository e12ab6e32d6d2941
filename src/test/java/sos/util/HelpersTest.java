/*
 * Checks small helpers. They cover an int queue with a rewind marker, min/max trackers that keep
 * the index of the first extreme, and a neighbour table for a pixel grid. They also cover an oval
 * polygon that can be scaled and deformed by a 2x2 matrix, and a small square hit box that can be
 * drawn.
 */
package sos.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class HelpersTest {

	@Test
	void queueKeepsOrderAcrossTheWrap() {
		// The capacity is 3, but a fourth item follows one get, so the storage wraps around.
		FirstInFirstOut fifo = new FirstInFirstOut(3);
		assertTrue(fifo.isEmpty());
		fifo.add(1);
		fifo.add(2);
		fifo.add(3);
		assertFalse(fifo.isEmpty());
		assertEquals(3, fifo.getSize());
		assertEquals(1, fifo.get());
		fifo.setMarker();
		fifo.add(4);
		assertEquals(2, fifo.get());
		assertEquals(3, fifo.get());
		// Rewinding returns to the position marked after the first get, so 2 and 3 come back along
		// with 4; toArray drains the queue.
		fifo.rewindToMarker();
		assertArrayEquals(new int[] {2, 3, 4}, fifo.toArray());
		assertTrue(fifo.isEmpty());
	}

	@Test
	void minMaxTrackTheFirstExtremeIndex() {
		MinMaxDouble d = new MinMaxDouble();
		d.setInit(2.5);
		// setInit counts as index 0, so the first 1.0 is at index 1; the equal value at index 2
		// does not replace it, and the same holds for the max.
		d.compareMin(1.0);
		d.compareMin(1.0);
		d.compareMin(3.0);
		assertEquals(1, d.getIndex());
		assertEquals(1.0, d.getValue());
		MinMaxInteger i = new MinMaxInteger();
		i.setInit(5);
		i.compareMax(7);
		i.compareMax(7);
		i.compareMax(2);
		assertEquals(1, i.getIndex());
		assertEquals(7, i.getValue());
	}

	@Test
	void neighbourFrameListsOnlyNeighboursInsideTheImage() {
		NeighborFrame nf = new NeighborFrame(3, 3);
		// Offsets are index deltas on a grid of width 3. The centre pixel 4 has all eight; corner
		// 0 has only down (3), diagonal (4) and right (1), and corner 8 has their negatives.
		assertEquals(8, nf.getExist(4).length);
		assertArrayEquals(new int[] {3, 4, 1}, nf.getExist(0));
		assertArrayEquals(new int[] {-3, -4, -1}, nf.getExist(8));
		// In four-neighbour mode, pixel 5 on the right edge has down, up and left. getDir keeps
		// four slots and puts 0 where a neighbour is missing.
		nf.set4();
		assertEquals(4, nf.getNumber());
		assertArrayEquals(new int[] {3, -3, -1}, nf.getExist(5));
		assertArrayEquals(new int[] {0, 0, -3, -1}, nf.getDir(8));
	}

	@Test
	void ovalIsScaledDeformedAndDrawn() {
		Oval oval = new Oval(4);
		oval.setBasicRadius(2);
		// Base radius 2 scaled by 10 puts vertex 0 twenty pixels right of (5, 5) and vertex 1
		// twenty pixels below it.
		oval.makeOval(5, 5, 10);
		assertEquals(new Point(25, 5), oval.getPoint(0));
		assertEquals(new Point(5, 25), oval.getPoint(1));
		// an off-diagonal matrix swaps x and y
		oval.setBasicRadius(1);
		oval.makeOval(0, 0, 10, new double[][] {{0, 1}, {1, 0}});
		assertEquals(new Point(0, 10), oval.getPoint(0));
		assertEquals(new Point(10, 0), oval.getPoint(1));
		// The matrix multiplies the point as a row vector, (x, y)·M, so this shear sends (10, 0)
		// to (10, 10) and leaves (0, 10) unchanged.
		oval.makeOval(0, 0, 10, new double[][] {{1, 1}, {0, 1}});
		assertEquals(new Point(10, 10), oval.getPoint(0));
		assertEquals(new Point(0, 10), oval.getPoint(1));

		BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		oval.makeOval(15, 15, 10);
		// The four-vertex oval is a diamond through (25, 15) and (15, 5), so (20, 10) lies on its
		// drawn outline and the centre stays black.
		oval.draw(image.getGraphics());
		assertEquals(0xffffff, image.getRGB(20, 10) & 0xffffff);
		assertEquals(0, image.getRGB(15, 15) & 0xffffff);
	}

	@Test
	void pointRectCoversItsSquare() {
		PointRect r = new PointRect(10, 10);
		// The box reaches one pixel either way from (10, 10), so (9, 11) is inside and (12, 10) is
		// not; after moving to (20, 20), fillRect paints (19, 21) but not (23, 20).
		assertTrue(r.contains(9, 11));
		assertFalse(r.contains(12, 10));
		r.setLocation(20, 20);
		assertTrue(r.contains(21, 19));
		assertEquals(20, r.getX());
		BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		r.fillRect(image.getGraphics());
		assertEquals(0xffffff, image.getRGB(19, 21) & 0xffffff);
		assertEquals(0, image.getRGB(23, 20) & 0xffffff);
	}
}
