/*
 * Checks Threshold's Otsu splits (two or three classes, full range or limited, linear or log
 * levels), its EM split and its histogram entropy. Each check reads the public result fields after
 * the call.
 */
package sos.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ThresholdTest {

	private static final int[] THREE_GROUPS = {10, 10, 11, 50, 50, 51, 90, 90, 91};

	@Test
	void otsuSplitsIntoTwoAndThreeClasses() {
		Threshold t = new Threshold();
		t.setData(new int[] {10, 10, 10, 11, 11, 20, 20, 21, 21, 21});
		assertEquals(10, t.min);
		assertEquals(12, t.runLength);
		// runLength counts the levels 10..21, and the histogram starts at min, so index 0 holds
		// the three 10s.
		assertEquals(3, t.getHistogram()[0]);
		t.methodOtsu(false);
		assertEquals(11, t.thres[0]);
		// Values up to the threshold form the lower class: 52/5 = 10.4 and 103/5 = 20.6.
		assertArrayEquals(new double[] {10.4, 20.6}, t.classMu[0], 1e-9);
		assertTrue(t.q[0] > 0);

		t.setData(THREE_GROUPS);
		t.methodOtsu(true);
		// Three-class cuts sit at indices 1 and 2, after the two-class result at index 0.
		assertEquals(11, t.thres[1]);
		// any upper cut in the empty levels 51..89 splits the same way
		assertTrue(51 <= t.thres[2] && t.thres[2] < 90);
		assertArrayEquals(new double[] {31 / 3.0, 151 / 3.0, 271 / 3.0}, t.classMu[1], 1e-9);
	}

	@Test
	void otsuWithinLimitsAndOnALogScale() {
		Threshold t = new Threshold();
		t.setData(THREE_GROUPS);
		t.methodOtsu(40, 200, false);
		assertEquals(51, t.thres[0]);
		// 52 = 91 − 40 + 1, so the window ends at the data maximum, not at 200.
		assertEquals(52, t.runLength);
		// the window 40..91 holds 2, 1, 2 and 1 of six values
		assertEquals(Math.log(3) / Math.log(2) + 1.0 / 3, t.calcEntropy(), 1e-9);

		t.setData(new byte[] {1, 1, 2, 2, 100, 100, (byte) 200, (byte) 200});
		// Bytes are read as unsigned levels.
		assertEquals(200, t.max);
		t.methodOtsuLog(true);
		assertEquals(2, t.thres[0]);
		t.methodOtsuLog(50, 300, false);
		assertEquals(100, t.thres[0]);
		// level 0 is on the log scale too
		t.setData(new byte[] {0, 0, 1, 1, 100, 100, (byte) 200, (byte) 200});
		t.methodOtsuLog(false);
		assertEquals(1, t.thres[0]);
	}

	@Test
	void otsuOnAnImageOfElevenMillionPixels() {
		byte[] pixels = new byte[11_000_000];
		java.util.Arrays.fill(pixels, 0, 2_000_000, (byte) 10);
		java.util.Arrays.fill(pixels, 2_000_000, pixels.length, (byte) 250);
		Threshold t = new Threshold();
		t.setData(pixels);
		t.methodOtsu(false);
		assertEquals(10, t.thres[0]);
		assertArrayEquals(new double[] {10, 250}, t.classMu[0], 1e-9);
	}

	@Test
	void emFindsTheValleyBetweenTwoModes() {
		Threshold t = new Threshold();
		t.setData(new int[] {0, 10, 10, 11, 11, 12, 30, 30, 31, 31, 32});
		int th = t.methodEM(2);
		assertTrue(th > 12 && th < 30, "threshold " + th);
		// With 0 in the data, min is 0, so p[11] and p[30] belong to levels 11 and 30, each wholly
		// in one class.
		assertEquals(1, t.p[11][0], 1e-6);
		assertEquals(1, t.p[30][1], 1e-6);
	}

	@Test
	void entropyOfTheHistogram() {
		Threshold t = new Threshold();
		t.setData(new int[] {1, 1, 2, 2});
		assertEquals(1, t.calcEntropy(), 1e-12);
		t.setData(new int[] {5, 5, 5});
		assertEquals(0, t.calcEntropy(), 1e-12);
	}
}
