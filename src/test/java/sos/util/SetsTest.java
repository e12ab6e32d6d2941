/*
 * Checks Sets, which covers several searches over vector sets. It enumerates every tuple over a
 * value list, computes factorials and builds permutation tables. It picks the permutation that
 * best pairs two vector sets by norm or cosine, and orders reference vectors by the data clusters
 * they match. It also finds nearest, second-nearest, largest-cosine and k nearest neighbours.
 */
package sos.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SetsTest {

	@Test
	void enumeratesAndPermutes() {
		int[][] all = Sets.enumerate(3, new int[] {0, 1});
		assertEquals(8, all.length);
		// Tuples count like binary digits with the first position most significant, so row 5 is 1,
		// 0, 1.
		assertArrayEquals(new int[] {1, 0, 1}, all[5]);
		assertEquals(720, Sets.permutation(6));
		assertEquals(1, Sets.permutation(0));
		int[][] p = Sets.permutationSets(0, 2);
		// The six orderings of 0 to 2 come in this fixed order, and the match methods return an
		// index into this table.
		assertArrayEquals(new int[][] {{0, 1, 2}, {1, 0, 2}, {2, 0, 1}, {0, 2, 1}, {1, 2, 0}, {2, 1, 0}}, p);
		assertArrayEquals(new int[][] {{5}}, Sets.permutationSets(5, 5));
	}

	@Test
	void matchesVectorSets() {
		double[][] criteria = {{0, 0}, {10, 0}, {0, 10}};
		double[][] value = {{0, 11}, {1, 1}, {9, 0}};
		int[][] rows = Sets.permutationSets(0, 2);
		// Entry i names the value row paired with criterion i: (1,1) goes with (0,0), (9,0) with
		// (10,0), and (0,11) with (0,10).
		assertArrayEquals(new int[] {1, 2, 0}, rows[Sets.matchNorm(criteria, value)]);
		assertArrayEquals(new int[] {1, 2, 0}, rows[Sets.matchCos(criteria, value)]);
		int[][] ic = {{0, 0}, {10, 0}, {0, 10}};
		int[][] iv = {{0, 11}, {1, 1}, {9, 0}};
		assertArrayEquals(new int[] {1, 2, 0}, rows[Sets.matchNorm(ic, iv)]);
		assertArrayEquals(new int[] {1, 2, 0}, rows[Sets.matchCos(ic, iv)]);
		assertArrayEquals(new int[] {1, 2, 0}, Sets.matchOrderNorm(ic, iv));
	}

	@Test
	void matchOrdersReferencesByTheClustersTheyCatch() {
		double[][] data = {{0, 0, 0}, {1, 0, 0}, {50, 50, 50}, {51, 50, 50}};
		int[] cluster = {1, 1, 0, 0};
		double[][] ref = {{2, 2, 2}, {45, 45, 45}};
		double[][] dest = {{0, 0, 0}, {50, 50, 50}};
		// The reference (2,2,2) lies nearest to cluster 1's points and (45,45,45) nearest to
		// cluster 0's, so the order is 1, 0.
		int[] order = Sets.match(data, null, ref, dest, cluster);
		assertArrayEquals(new int[] {1, 0}, order);
		ref = new double[][] {{2, 2, 2}, {45, 45, 45}};
		assertArrayEquals(new int[] {1, 0}, Sets.match(data, new int[] {1, 1, 5, 5}, ref, dest, cluster));

		// after (2, 1) is taken, rows 0 and 1 tie at zero in column 0; row 1's ref column is cleared
		double[][] line = {{0, 0, 0}, {50, 50, 50}, {51, 50, 50}, {100, 100, 100}};
		double[][] three = {{0, 0, 0}, {50, 50, 50}, {100, 100, 100}};
		ref = new double[][] {{0, 0, 0}, {50, 50, 50}, {100, 100, 100}};
		assertArrayEquals(new int[] {0, 2, 1}, Sets.match(line, null, ref, three, new int[] {2, 2, 2, 2}));
	}

	@Test
	void findsNearestSecondNearestAndLargestCosine() {
		double[][] vec = {{0, 0}, {3, 0}, {0, 5}};
		// The nearest point to (2, 1) is (3, 0) at √2. Excluding index 1 leaves the origin at √5.
		// For (0, 1), excluding 0 leaves (3, 0) at √10 ≈ 3.16, which beats (0, 5) at 4.
		assertEquals(1, Sets.findNearest(vec, new double[] {2, 1}));
		assertEquals(0, Sets.findSecondNearest(vec, new double[] {2, 1}, 1));
		assertEquals(1, Sets.findSecondNearest(vec, new double[] {0, 1}, 0));
		assertEquals(2, Sets.findNearest(new int[][] {{0, 0}, {3, 0}, {0, 5}}, new int[] {1, 4}));
		// Direction decides, not length: (0.1, 1) is closest in angle to (0, 5).
		assertEquals(2, Sets.findLargestCos(new double[][] {{1, 0}, {1, 1}, {0, 5}}, new double[] {0.1, 1}));
	}

	@Test
	void findsKNearestNeighboursInSpace() {
		double[][] input = {{0, 0, 0}, {1, 0, 0}, {0, 2, 0}, {10, 10, 10}, {10, 10, 13}};
		// Point 2 is 2 from point 0 and √5 from point 1, so its single neighbour is 0; point 3's
		// is point 4, at distance 3.
		int[][] nn = Sets.findKNearestNeighbor(input, 4, 1);
		assertArrayEquals(new int[] {1}, nn[0]);
		assertArrayEquals(new int[] {0}, nn[2]);
		assertArrayEquals(new int[] {4}, nn[3]);
		int[][] two = Sets.findKNearestNeighbor(input, 4, 2);
		// With two neighbours per point, the nearest one comes first.
		assertArrayEquals(new int[] {1, 2}, two[0]);
	}
}
