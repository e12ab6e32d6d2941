/*
 * Checks MathMx on small matrices: int and double products with vectors on either side, inversion
 * that returns the determinant, Jacobi eigen-decomposition sorted largest first, elementwise
 * helpers and printed output. The last test captures System.out to read what write prints.
 */
package sos.math;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MathMxTest {

	@Test
	void productsOfMatricesAndVectors() {
		double[][] a = {{1, 2}, {3, 4}};
		assertArrayEquals(new double[][] {{7, 10}, {15, 22}}, MathMx.multiple(a, a));
		assertArrayEquals(new int[][] {{7, 10}, {15, 22}}, MathMx.multiple(new int[][] {{1, 2}, {3, 4}}, new int[][] {{1, 2}, {3, 4}}));
		// [1, 1] times the double matrix is [1.9, 3], and the int result holds 2, so products are
		// rounded, not truncated.
		assertArrayEquals(new int[][] {{2, 3}}, MathMx.multiple(new int[][] {{1, 1}}, new double[][] {{0.5, 1}, {1.4, 2}}));
		// A vector on the left acts as a row: [1·1 + 2·3, 1·2 + 2·4] = [7, 10].
		assertArrayEquals(new double[] {7, 10}, MathMx.multiple(new double[] {1, 2}, a), 1e-12);
		double[] r = new double[2];
		MathMx.multiple(new int[] {1, 2}, a, r);
		assertArrayEquals(new double[] {7, 10}, r, 1e-12);
		MathMx.multiple(a, new int[] {1, 2}, r);
		assertArrayEquals(new double[] {5, 11}, r, 1e-12);
		int[] v = {1, 2};
		// the same array in and out
		MathMx.multiple(v, new double[][] {{0, 1}, {1, 0}}, v);
		// Multiplying by the swap matrix still gives [2, 1] when the output array is also the
		// input.
		assertArrayEquals(new int[] {2, 1}, v);
		int[] rounded = new int[2];
		MathMx.multiple(new double[] {0.4, 0.4}, a, rounded);
		assertArrayEquals(new int[] {2, 2}, rounded);
	}

	@Test
	void inverseAndDeterminant() {
		double[][] a = {{1, 2}, {3, 4}};
		double[][] inv = new double[2][2];
		// The return value is the determinant 1·4 − 2·3 = −2.
		assertEquals(-2, MathMx.inverse(a, inv), 1e-12);
		assertArrayEquals(new double[] {-2, 1}, inv[0], 1e-12);
		assertArrayEquals(new double[] {1.5, -0.5}, inv[1], 1e-12);
		assertArrayEquals(new double[] {1, 2}, a[0], 0, "the input is left as it was");
		double[][] b = {{2, 0, 1}, {1, 3, 2}, {1, 1, 2}};
		double[][] bi = new double[3][3];
		double det = MathMx.inverse(b, bi);
		// Expanding along the first row: 2·(3·2 − 2·1) + 1·(1·1 − 3·1) = 8 − 2 = 6.
		assertEquals(6, det, 1e-12);
		double[][] unit = MathMx.multiple(b, bi);
		for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++) assertEquals(x == y ? 1 : 0, unit[y][x], 1e-12);
		// A singular matrix returns determinant 0, and the next line expects zeros in the output's
		// first row.
		assertEquals(0, MathMx.inverse(new double[][] {{1, 2}, {2, 4}}, inv));
		assertArrayEquals(new double[] {0, 0}, inv[0], 0);
		assertEquals(0, MathMx.inverse(new double[][] {{0, 0}, {1, 1}}, inv));
	}

	@Test
	void jacobiEigenvectorsAreSortedDescending() {
		double[][] a = {{2, 1}, {1, 2}};
		double[][] w = new double[2][2];
		// Eigenvalues overwrite the diagonal of a, largest first; row 0 of w is (1, 1)/√2 up to
		// sign and row 1 lies along (1, −1).
		assertTrue(MathMx.eigenJacobi(a, w));
		assertEquals(3, a[0][0], 1e-12);
		assertEquals(1, a[1][1], 1e-12);
		assertEquals(1, Math.abs(w[0][0] + w[0][1]) / Math.sqrt(2), 1e-12);
		assertEquals(0, w[1][0] + w[1][1], 1e-12);
		double[][] d = {{1, 0, 0}, {0, 5, 0}, {0, 0, 3}};
		assertTrue(MathMx.eigenJacobi(d, w = new double[3][3]));
		// Eigenvalues 1, 5, 3 sort to 5, 3, 1, so w starts with the second axis and then the
		// third.
		assertArrayEquals(new double[] {0, 1, 0}, w[0], 0);
		assertArrayEquals(new double[] {0, 0, 1}, w[1], 0);
	}

	@Test
	void elementwiseHelpersAndPrinting() {
		double[][] m = {{1, 2}, {3, 4}};
		assertArrayEquals(new double[][] {{1, 3}, {2, 4}}, MathMx.transpose(m));
		assertArrayEquals(new int[][] {{1}, {2}}, MathMx.transpose(new int[][] {{1, 2}}));
		assertArrayEquals(new double[][] {{3, 4}, {1, 2}}, MathMx.exchangeRow(m));
		// The one-argument form swaps a two-row matrix only; three rows give null.
		assertNull(MathMx.exchangeRow(new double[3][1]));
		double[][] c = MathMx.copy(m);
		MathMx.exchangeRow(0, 1, c);
		MathMx.add(c, m);
		assertArrayEquals(new double[][] {{4, 6}, {4, 6}}, c);
		MathMx.scale(c, 0.5);
		MathMx.scaleDivide(c, 2);
		assertArrayEquals(new double[][] {{1, 1.5}, {1, 1.5}}, c);
		int[][] i = {{3, 5}};
		MathMx.add(i, new int[][] {{1, 1}});
		MathMx.scaleDivide(i, 4);
		// {{3, 5}} + {{1, 1}} = {{4, 6}}; divided by 4 this is 1 and 1.5, stored as 1 and 2.
		assertArrayEquals(new int[][] {{1, 2}}, i);
		// The expected 5 is (2·1 + 6·3) / (1 + 3).
		assertArrayEquals(new double[][] {{5, 5}}, MathMx.harmonicMean(new double[][] {{2, 2}}, new double[][] {{6, 6}}, 1, 3));
		double[][] r = MathMx.random(new double[][] {{10}});
		assertTrue(r[0][0] >= 9 && r[0][0] <= 11);
		MathMx.toUnit(c, 2);
		assertArrayEquals(new double[][] {{2, 0}, {0, 2}}, c);

		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text));
		try {
			MathMx.write(new double[][] {{1, 2.34}, {3, 4}}, 1);
		} finally {
			// Restoring in finally keeps System.out intact even if write throws.
			System.setOut(out);
		}
		// Each value has one decimal and is followed by ", ", and each row ends with a newline;
		// carriage returns are stripped so the check ignores the platform line separator.
		assertEquals("1.0, 2.3, \n3.0, 4.0, \n", text.toString().replace("\r", ""));
	}
}
