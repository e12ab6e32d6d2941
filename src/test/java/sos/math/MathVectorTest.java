/*
 * Checks MathVector's array arithmetic: in-place sums and scaling, products, squared and block
 * distances, plain, counted and weighted means, covariance divided by the row count, correlation,
 * cosine, bounds and polar angle. The last test calls norm from two threads at once.
 */
package sos.math;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class MathVectorTest {

	@Test
	void vectorAlgebra() {
		double[] v = {1, 2, 3};
		MathVector.add(v, new double[] {1, 1, 1});
		MathVector.subtract(v, new double[] {0, 1, 2});
		assertArrayEquals(new double[] {2, 2, 2}, v);
		MathVector.scale(v, 1.5);
		assertArrayEquals(new double[] {3, 3, 3}, v);
		assertArrayEquals(new double[] {1, 1, 1}, MathVector.divide(v, 3));
		assertArrayEquals(new int[] {2, -1}, MathVector.diff(new int[] {3, 1}, new int[] {1, 2}));
		assertEquals(11, MathVector.dot(new int[] {1, 2}, new int[] {3, 4}));
		assertEquals(5, MathVector.length(new double[] {3, 4}), 1e-12);
		assertEquals(-2, MathVector.cross2d(new int[] {1, 2}, new int[] {3, 4}));
		assertArrayEquals(new double[] {0, 0, 1}, MathVector.cross3d(new double[] {1, 0, 0}, new double[] {0, 1, 0}), 1e-12);
		assertArrayEquals(new double[] {0.6, 0.8}, MathVector.normalize(new double[] {3, 4}), 1e-12);
		// norm gives the squared distance: 3² + 4² = 25, not 5.
		assertEquals(25, MathVector.norm(new double[] {0, 0}, new double[] {3, 4}), 1e-12);
		assertEquals(7, MathVector.blockDistance(new int[] {0, 0}, new int[] {3, -4}));
		// Squared distances summed row by row: 25 + 1 = 26.
		assertEquals(26, MathVector.normSum(new double[][] {{0, 0}, {1, 0}}, new double[][] {{3, 4}, {0, 0}}), 1e-12);
		assertArrayEquals(new int[] {1, 2, 3}, MathVector.merge(new int[] {1}, new int[] {2, 3}));
		// 2.5 becomes 3 and −2.5 becomes −2, as Math.round would give.
		assertArrayEquals(new int[] {3, -2}, MathVector.doubleToInt(new double[] {2.5, -2.5}));
	}

	@Test
	void meansAndWeightedMeans() {
		assertArrayEquals(new double[] {2, 4}, MathVector.mean(new double[][] {{1, 2}, {3, 6}}), 1e-12);
		// (1 + 2) / 2 = 1.5 is stored as 2.
		assertArrayEquals(new int[] {2, 3}, MathVector.mean(new int[][] {{1, 2}, {2, 4}}));
		// each row counts as often as its histogram says
		assertArrayEquals(new double[] {1.5}, MathVector.mean(new double[][] {{0}, {2}}, new int[] {1, 3}), 1e-12);
		assertArrayEquals(new double[] {4}, MathVector.mean(new double[][] {{4}, {4}}, new int[] {2, 2}), 1e-12);
		// Each vector is weighted by the number after it: (0·1 + 4·3) / (1 + 3) = 3.
		assertArrayEquals(new double[] {3}, MathVector.weightMean(new double[] {0}, new double[] {4}, 1, 3), 1e-12);
		assertArrayEquals(new double[] {2.5}, MathVector.weightMean(new double[][] {{1}, {4}}, new double[] {0.5, 0.5}), 1e-12);
	}

	@Test
	void covarianceAndCorrelation() {
		double[][] cov = MathVector.covariance(new double[][] {{0, 0}, {2, 4}});
		// The means are (1, 2) and the deviations ±(1, 2); dividing the summed products by 2 rows
		// gives 1, 2 and 4, not the n − 1 estimate.
		assertArrayEquals(new double[][] {{1, 2}, {2, 4}}, cov);
		assertArrayEquals(new double[][] {{1, 2}, {2, 4}}, MathVector.covariance(new int[][] {{0, 0}, {2, 4}}));
		assertArrayEquals(new double[][] {{1, 2}, {2, 4}}, MathVector.covariance(new double[] {0, 0, 2, 4}, 2));
		double[][] corr = MathVector.corelations(new double[] {0, 0, 2, -4, 4, -8}, 2);
		// The flat array holds the rows (0, 0), (2, −4), (4, −8), which lie on y = −2x.
		assertEquals(-1, corr[0][1], 1e-12);
		assertEquals(1, corr[1][1], 1e-12);
		double[][][] perCluster = MathVector.covariance(new double[][] {{0}, {2}, {10}, {10}}, new int[] {0, 0, 1, 1}, 2);
		assertEquals(1, perCluster[0][0][0], 1e-12);
		// The labels split the rows into {0, 2}, with variance 1, and {10, 10}, with variance 0.
		assertEquals(0, perCluster[1][0][0], 1e-12);
	}

	@Test
	void cosineBoundsAndAngle() {
		assertEquals(0, MathVector.cos(new double[] {1, 0}, new double[] {0, 2}), 1e-12);
		// The two difference vectors point opposite ways along one diagonal.
		assertEquals(-1, MathVector.cos(new int[] {2, 2}, new int[] {0, 0}, new int[] {1, 1}, new int[] {2, 2}), 1e-12);
		assertEquals(1, MathVector.cos(new double[] {3, 1}, new double[] {5, 1}, new double[] {1, 1}), 1e-12);
		assertTrue(Double.isNaN(MathVector.cos(new double[] {0, 0}, new double[] {1, 0})));
		Rectangle2D.Double r = MathVector.getBounds(new double[][] {{3, -1, 5}, {2, 8, 4}});
		// The first row holds x values and the second y values: x spans −1..5 and y 2..8, so width
		// and height are both 6.
		assertEquals(new Rectangle2D.Double(-1, 2, 6, 6), r);
		assertEquals(Math.PI / 2, MathVector.radian(new double[] {0, 1}), 1e-12);
		// (0, −1) gives 3π/2, not −π/2.
		assertEquals(3 * Math.PI / 2, MathVector.radian(new double[] {0, -1}), 1e-12);
		assertEquals(Math.PI, MathVector.radian(new double[] {-1, 0}), 1e-12);
	}

	@Test
	void distancesOnTwoThreadsAtOnce() throws Exception {
		double[] zero = new double[100_000];
		double[] ones = new double[100_000];
		java.util.Arrays.fill(ones, 1);
		java.util.concurrent.Callable<Boolean> sums = () -> {
			boolean right = true;
			// Each call sums 100,000 squared differences of 1, which is exact in double, so == is
			// a fair check; &= keeps any mismatch.
			for (int i = 0; i < 200; i++) right &= MathVector.norm(zero, ones) == ones.length;
			return right;
		};
		java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(2);
		java.util.concurrent.Future<Boolean> other = pool.submit(sums);
		// The pool thread and this thread run the loop at the same time, so calls that interfere
		// would show up as a wrong sum.
		boolean right = sums.call();
		assertTrue(right && other.get());
		pool.shutdown();
	}
}
