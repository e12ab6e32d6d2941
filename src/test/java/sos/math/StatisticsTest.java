/*
 * Checks Statistics and StatisticsArray on small data sets: component means, population variances,
 * extremes, covariance, correlation and principal axes. It also covers fixed-range and class-count
 * histograms and entropies, recomputation after input changes, and per-cluster results with
 * merging.
 */
package sos.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StatisticsTest {

	private static final double[][] DATA = {{1, 2}, {3, 6}, {5, 10}, {7, 14}};

	@Test
	void multivariateStatistics() {
		Statistics s = new Statistics(DATA);
		assertArrayEquals(new double[] {4, 8}, s.getMean(), 1e-12);
		// Deviations −3, −1, 1, 3 give (9 + 1 + 1 + 9) / 4 = 5; the doubled column gives 20.
		assertArrayEquals(new double[] {5, 20}, s.getVariance(), 1e-12);
		assertArrayEquals(new double[] {Math.sqrt(5), Math.sqrt(20)}, s.getSD(), 1e-12);
		assertArrayEquals(new double[] {1, 2}, s.getMin(), 1e-12);
		assertArrayEquals(new double[] {7, 14}, s.getMax(), 1e-12);
		assertArrayEquals(new double[] {4, 8}, s.getMidpoint(), 1e-12);
		assertArrayEquals(new double[][] {{5, 10}, {10, 20}}, s.getCovariance());
		assertEquals(1, s.getCorrelation()[0][1], 1e-12);
		// the principal axis is (1, 2) / sqrt(5) with all of the variance
		assertEquals(25, s.getEigenValue()[0], 1e-9);
		assertEquals(0, s.getEigenValue()[1], 1e-9);
		double[] axis = s.getEigenVector()[0];
		assertEquals(2, axis[1] / axis[0], 1e-9);
		// The scaled eigenvector has length √25 = 5, the square root of its eigenvalue.
		assertEquals(5, Math.hypot(s.getEigenValuedVector()[0][0], s.getEigenValuedVector()[0][1]), 1e-9);
	}

	@Test
	void histogramsAndEntropies() {
		Statistics s = new Statistics(new double[][] {{0}, {1}, {1}, {9}, {10}, {12}});
		// One bin per level 0..4: 0 and the two 1s fill bins 0 and 1, and 9, 10 and 12 all land in
		// the last bin.
		assertArrayEquals(new int[] {1, 2, 0, 0, 3}, s.getHistogram(0, 4)[0]);
		assertArrayEquals(new int[] {1, 3, 3, 3, 6}, s.getCumulativeHistogram(0, 4)[0]);
		assertEquals(0.5, s.getRelativeCumHistogram(0, 4)[0][2], 1e-12);
		s.clear();
		int[] h = s.getHistogram(3)[0];
		// After clear(), three equal classes over 0..12 hold {0, 1, 1}, nothing, and {9, 10, 12}.
		assertArrayEquals(new int[] {3, 0, 3}, h);
		assertArrayEquals(new int[] {3, 3, 6}, s.getCumulativeHistogram(3)[0]);
		assertEquals(1, s.getRelativeCumHistogram(3)[0][2], 1e-12);
		s.getMean();
		// The mean 33/6 = 5.5 lies in the middle class [4, 8).
		assertEquals(1, s.getMeanClass(0));
		// Three values on each side of the mean give one bit.
		assertEquals(1, s.getEntropyBit()[0], 1e-12);
		// ten classes of 1.2: three values in the first, one in each of the last three
		assertEquals(0.5 + 0.5 * Math.log(6) / Math.log(2), s.getEntropyDigit()[0], 1e-12);
		// each point's neighbour is on its own side of the mean
		assertEquals(0, s.getEntropyBit(0, new int[] {1, 2, 0, 4, 5, 3}), 1e-12);
		// one neighbour in three is across the mean
		double third = -(Math.log(1 / 3.0) / 3 + Math.log(2 / 3.0) * 2 / 3) / Math.log(2);
		// Only the pairs 1→3 (1 to 9) and 4→2 (10 to 1) cross the mean 5.5; point 5 is its own
		// neighbour.
		assertEquals(third, s.getEntropyBit(0, new int[] {1, 3, 0, 4, 2, 5}), 1e-12);
	}

	@Test
	void addingInputClearsTheCache() {
		Statistics s = new Statistics(new double[][] {{1}, {3}});
		assertEquals(2, s.getMean()[0], 1e-12);
		s.addInput(new double[][] {{8}});
		// (1 + 3 + 8) / 3 = 4, so the earlier mean is not reused.
		assertEquals(4, s.getMean()[0], 1e-12);
		assertEquals(3, s.getInput().length);
		s.reset();
		assertEquals(0, s.getInput().length);
		// input added after a reset is the whole data set
		s.addInput(new double[][] {{5}});
		assertEquals(5, s.getMean()[0], 1e-12);
	}

	@Test
	void perClusterStatistics() {
		// The labels put rows 0–1 in cluster 0, rows 2–3 in cluster 1 and row 4 in cluster 2.
		StatisticsArray sa = new StatisticsArray(new double[][] {{0, 0, 0}, {2, 4, 6}, {10, 10, 10}, {20, 30, 40}, {-5, 1, 1}},
				3, new int[] {0, 0, 1, 1, 2});
		assertEquals(2, sa.getNumber(0));
		assertArrayEquals(new double[] {1, 2, 3}, sa.getMean(0), 1e-12);
		// Cluster 1 deviates ±(5, 10, 15) from its mean (15, 20, 25).
		assertArrayEquals(new double[] {25, 100, 225}, sa.getVariance(1), 1e-12);
		assertArrayEquals(new double[] {5, 10, 15}, sa.getSD(1), 1e-12);
		assertArrayEquals(new double[] {20, 30, 40}, sa.getMax(1), 1e-12);
		assertArrayEquals(new double[] {10, 10, 10}, sa.getMin(1), 1e-12);
		assertArrayEquals(new double[] {15, 20, 25}, sa.getMidpoint(1), 1e-12);
		assertEquals(-5, sa.getMin());
		assertEquals(40, sa.getMax());
		assertEquals(1, sa.getRelativeCumHistogram(0, 2)[0][1], 1e-12);
		assertEquals(0.5, sa.getRelativeCumHistogram(1, 10, 20)[0][0], 1e-12);
		double[] axis = sa.getEigenVector(0)[0];
		assertEquals(2, axis[1] / axis[0], 1e-9);
		// Cluster 0 deviates ±(1, 2, 3), so its variance along the axis is 14 and the scaled
		// eigenvector has length √14.
		assertEquals(Math.sqrt(14), Math.sqrt(MathVector.dot(sa.getEigenValuedVector(0)[0], sa.getEigenValuedVector(0)[0])), 1e-9);

		sa.merge(1, 0);
		assertEquals(4, sa.getNumber(0));
		assertEquals(0, sa.getNumber(1));
		// (0 + 2 + 10 + 20) / 4 = 8, and likewise 11 and 14 for the other components.
		assertArrayEquals(new double[] {8, 11, 14}, sa.getMean(0), 1e-12);
		// an emptied cluster can be merged again
		sa.merge(1, 2);
		// Merging the emptied cluster 1 leaves cluster 2 with its one row.
		assertEquals(1, sa.getNumber(2));

		// the bounds cover every component, however many there are
		StatisticsArray flat = new StatisticsArray(new double[][] {{0, 7}, {3, -4}}, 1, new int[] {0, 0});
		assertEquals(-4, flat.getMin());
		assertEquals(7, flat.getMax());
	}
}
