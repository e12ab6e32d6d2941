/*
 * Runs Clustering on small hand-made inputs whose results can be worked out by hand. Every run
 * starts with init(input, nUnit) and then setUnit(seeds), and getCluster gives one label per
 * input. Optional histograms weight each input by a count. The tests cover hard and fuzzy c-means,
 * a self-organising map, EM and its tempered and mean-field forms, Markov relabelling, and changes
 * to units (add, remove, split, merge, reorder). They also cover nearest-neighbour voting.
 */
package sos.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import sos.process.ImageInfo;

class ClusteringTest {

	/** Two groups of four colours, near black and near grey 100. */
	private static final double[][] TWO_GROUPS = {
		{0, 0, 0}, {2, 0, 0}, {0, 2, 0}, {0, 0, 2},
		{100, 100, 100}, {102, 100, 100}, {100, 102, 100}, {100, 100, 102}};
	private static final int[] GROUP = {0, 0, 0, 0, 1, 1, 1, 1};

	private static Clustering twoUnits(double[][] input) {
		Clustering c = new Clustering();
		c.init(input, 2);
		// Grey 10 lies nearer every input of the first group and grey 90 nearer every input of the
		// second.
		c.setUnit(new double[][] {{10, 10, 10}, {90, 90, 90}});
		return c;
	}

	private static Clustering line(int nUnit, double[]... units) {
		double[][] input = {{0}, {1}, {10}, {11}, {20}, {21}};
		Clustering c = new Clustering();
		c.init(input, nUnit);
		c.setUnit(units);
		return c;
	}

	@Test
	void hardCMeansConvergesOnTheGroups() {
		Clustering c = twoUnits(TWO_GROUPS);
		// One pass assigns the inputs and moves the units; the group-0 mean is 0.5 per channel,
		// which getMean gives as 1, and 100.5 gives 101.
		c.doHCM();
		assertArrayEquals(GROUP, c.getCluster());
		assertTrue(c.totalDelta > 0);
		assertArrayEquals(new int[][] {{1, 1, 1}, {101, 101, 101}}, c.getMean());
		assertEquals(4, c.getNumber(1));
		c.doHCM();
		// The second pass moves nothing, so totalDelta is 0.
		assertEquals(0, c.totalDelta, 1e-12);

		// Unit 0's weights are 1, 1, 2, 0, so channel 0 is 2 / 4 = 0.5, channel 1 is (2 * 2) / 4 =
		// 1, and the count is the weight sum, 4.
		c.doHCM(new int[] {1, 1, 2, 0, 1, 1, 1, 1});
		assertArrayEquals(new double[] {0.5, 1, 0}, c.getMeanD(0), 1e-12);
		assertEquals(4, c.getNumber(0));

		c.setUnit(new double[][] {{90, 90, 90}, {10, 10, 10}});
		// doHC only reassigns, so swapping the seeds swaps the labels.
		c.doHC();
		assertArrayEquals(new int[] {1, 1, 1, 1, 0, 0, 0, 0}, c.getCluster());
		c.doHC(new int[][] {{1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}}, new int[] {1, 2, 2, 2, 2, 2, 2, 1});
		assertArrayEquals(new int[] {0, 1, 1, 1, 0, 0, 0, 0}, c.getCluster());
	}

	@Test
	void hardCMeansVariantsFindTheSameGroups() {
		Clustering c = twoUnits(TWO_GROUPS);
		c.initHCMcos();
		c.doHCMcos();
		assertArrayEquals(GROUP, c.getCluster());
		c.doHCMcos();
		assertArrayEquals(GROUP, c.getCluster());

		c = twoUnits(TWO_GROUPS);
		c.doHCM();
		c.initEM();
		c.doHCMA(1);
		assertArrayEquals(GROUP, c.getCluster());
		assertArrayEquals(new int[][] {{1, 1, 1}, {101, 101, 101}}, c.getMean());

		c = twoUnits(TWO_GROUPS);
		c.doFCMs(2, -1);
		assertArrayEquals(GROUP, c.getCluster());
		assertEquals(1, c.getMeanD(0)[0], 0.5);
		assertEquals(101, c.getMeanD(1)[0], 1);
		// an input on a unit takes full membership
		c.setUnit(new double[][] {{0, 0, 0}, {100, 100, 100}});
		c.doFCMs(2, -1);
		assertArrayEquals(GROUP, c.getCluster());

		c = twoUnits(TWO_GROUPS);
		// A large second argument leaves memberships soft, while 10 gives the crisp mean 0.5.
		c.doFCMe(1, 100000);
		assertArrayEquals(GROUP, c.getCluster());
		double fuzzy = c.getMeanD(0)[0];
		assertTrue(fuzzy > 10 && fuzzy < 50, "soft membership pulls the mean toward the other group");
		c = twoUnits(TWO_GROUPS);
		c.doFCMe(1, 10);
		assertEquals(0.5, c.getMeanD(0)[0], 1e-9);
	}

	@Test
	void selfOrganisingMapPullsNeighbouringUnits() {
		Clustering c = new Clustering();
		c.init(new double[][] {{0}, {10}, {20}}, 3);
		c.setUnit(new double[][] {{0}, {10}, {20}});
		c.doSOM(1);
		assertArrayEquals(new int[] {0, 1, 2}, c.getCluster());
		double h = Math.exp(-0.5);
		// The neighbour weight exp(-0.5) pulls unit 0 toward input 10: (0 + 10h) / (1 + h) is
		// about 3.78; unit 1 is pulled equally from both sides and stays at 10.
		assertEquals(10 * h / (1 + h), c.getMeanD(0)[0], 1e-9);
		assertEquals(10, c.getMeanD(1)[0], 1e-9);
		c.setUnit(new double[][] {{0}, {10}, {20}});
		c.doSOM(0);
		// With 0 there is no neighbour pull.
		assertEquals(0, c.getMeanD(0)[0], 1e-12);
	}

	@Test
	void expectationMaximisationFitsTwoGaussians() {
		Clustering c = twoUnits(TWO_GROUPS);
		c.doHCM();
		c.initEM();
		double before = c.likelihood;
		assertTrue(Double.isFinite(before));
		c.maximize();
		c.estimateEM();
		// A maximize then estimate step must not lower the log-likelihood.
		assertTrue(c.likelihood >= before - 1e-9);
		assertEquals(0, c.segment(new double[] {1, 1, 1}));
		assertEquals(1, c.segment(new int[] {101, 100, 101}));
		double[][] cov = c.getMx(0);
		// With mean 0.5, channel 0 deviates by -0.5, 1.5, -0.5, -0.5, giving (3 * 0.25 + 2.25) / 4
		// = 0.75; the cross term is (0.25 - 0.75 - 0.75 + 0.25) / 4 = -0.25, so the divisor is the
		// count.
		assertEquals(0.75, cov[0][0], 1e-6);
		assertEquals(-0.25, cov[0][1], 1e-6);
		// getMx(0) returns the same array object that getMx() holds.
		assertSame(cov, c.getMx()[0]);

		double em = c.likelihood;
		// A parameter of 1 reproduces plain EM, and 0.5 raises densities below 1.
		c.estimateDAEM(1);
		assertEquals(em, c.likelihood, 1e-9);
		c.estimateDAEM(0.5);
		assertTrue(c.likelihood > em, "tempered densities below 1 grow");
	}

	@Test
	void expectationMaximisationWithAHistogramAndGivenParameters() {
		Clustering c = twoUnits(TWO_GROUPS);
		c.doHCM();
		int[] histogram = {3, 1, 1, 1, 1, 1, 1, 1};
		c.initEM(histogram);
		// six weighted samples about the mean 0.5: (3 * 0.25 + 2.25 + 0.25 + 0.25) / 6
		assertEquals(3.5 / 6, c.getMx(0)[0][0], 1e-9);
		c.maximize(histogram, 10);
		// the first colour counts three times
		assertEquals(2.0 / 6, c.getMeanD(0)[0], 1e-6);
		c.estimateEM(histogram);
		double weighted = c.likelihood;
		c.estimateDAEM(1, histogram);
		assertEquals(weighted, c.likelihood, 1e-9);
		c.estimateDAEM(0.5, histogram);
		assertTrue(c.likelihood > weighted);
		assertEquals(1, c.segment(new double[] {99, 99, 99}));

		Clustering g = new Clustering();
		g.init(new double[][] {{0}, {10}}, 2);
		g.setUnit(new double[][] {{5}, {5}});
		g.initEM(new double[] {.5, .5}, new double[][] {{0}, {10}}, new double[][][] {{{1}}, {{1}}});
		double s = (.5 + .5 * Math.exp(-50)) / Math.sqrt(2 * Math.PI);
		// Each input has density 0.5 N(0) + 0.5 N(10) = s, and the two inputs give 2 log s.
		assertEquals(2 * Math.log(s), g.likelihood, 1e-9);
		assertEquals(1, g.segment(new int[] {9}));
	}

	@Test
	void markovRandomFieldRelabelsANoisyPixel() {
		int red = 0xc80000, blue = 0x0000c8, noisy = 0x5a006e;
		int[] pixels = new int[16];
		for (int pn = 0; pn < 16; pn++) pixels[pn] = pn % 4 < 2 ? red : blue;
		// Pixel 4, at (0, 1), is (90, 0, 110), nearer blue than red.
		pixels[4] = noisy;
		ImageInfo imi = new ImageInfo();
		imi.setSize(4, 4);
		imi.setColor(pixels);
		Clustering c = new Clustering();
		c.init(imi.getRGB(), 2);
		c.setUnit(new double[][] {{200, 0, 0}, {0, 0, 200}});
		c.doHCM(imi.getHistogram());
		imi.setLabel(c.getCluster());
		assertEquals(1, imi.getLabel(4), "by colour alone the noisy pixel is blue");

		double[] beta = new double[9];
		for (int n = 0; n < beta.length; n++) beta[n] = Math.exp(n);
		// After relabelling, the noisy pixel takes its red neighbours' label while pixel 3, in the
		// blue half, keeps blue.
		c.doHCMMarkov(beta, imi);
		assertEquals(0, imi.getLabel(4));
		assertEquals(1, imi.getLabel(3));
		c.setCluster(imi);
		assertArrayEquals(new int[] {1, 0, 0}, c.getCluster(), "each colour takes its pixels' label");
	}

	@Test
	void meanFieldEmLabelsTheImage() {
		int[] pixels = new int[16];
		// Adding pn % 2 gives each half two colours one step apart in blue.
		for (int pn = 0; pn < 16; pn++) pixels[pn] = (pn % 4 < 2 ? 0xc80000 : 0x0000c8) + pn % 2;
		ImageInfo imi = new ImageInfo();
		imi.setSize(4, 4);
		imi.setColor(pixels);
		Clustering c = new Clustering();
		c.init(imi.getRGB(), 2);
		c.setUnit(new double[][] {{150, 0, 50}, {50, 0, 150}});
		c.doHCM(imi.getHistogram());
		c.initMFAEM(1, imi);
		for (int i = 0; i < 3; i++) {
			c.estimateMFAEM(1, imi);
			c.maximize(imi);
		}
		assertTrue(Double.isFinite(c.likelihood));
		for (int pn = 0; pn < 16; pn++) assertEquals(pn % 4 < 2 ? 0 : 1, imi.getLabel(pn));
		assertEquals(200, c.getMeanD(0)[0], 1e-6);
		// A pixel's memberships over the two units sum to 1.
		assertEquals(1, imi.p[0][0] + imi.p[1][0], 1e-9);
	}

	@Test
	void unitsAreAddedRemovedSplitAndMerged() {
		double[][] input = new double[20][];
		for (int i = 0; i < 19; i++) input[i] = new double[] {0};
		// Nineteen zeros and one 10 give a single unit with its mean at 0.5.
		input[19] = new double[] {10};
		Clustering c = new Clustering();
		c.init(input, 1);
		c.setUnit(new double[][] {{0}});
		c.doHCM();
		assertEquals(1, c.splitUnit());
		assertEquals(2, c.getNUnit());
		// The new unit sits at 5, and the next pass gives it the 10.
		assertArrayEquals(new double[] {5}, c.getMeanD(1), 1e-12);
		c.doHCM();
		assertEquals(19, c.getNumber(0));
		assertEquals(0, c.splitUnit(), "a unit with its mean at the midpoint does not split");

		c.addUnit();
		assertEquals(3, c.getNUnit());
		assertArrayEquals(new double[] {0}, c.getMeanD(2), 1e-12);
		c.removeUnit(0);
		assertEquals(2, c.getNUnit());
		// Removing unit 0 shifts the unit at 10 down to index 0 with its one input.
		assertArrayEquals(new double[] {10}, c.getMeanD(0), 1e-12);
		assertEquals(1, c.getNumber(0));

		Clustering m = line(3, new double[] {0.5}, new double[] {10.5}, new double[] {20.5});
		m.doHCM();
		int[][] neighbours = m.getNeighboredCluster();
		assertArrayEquals(new int[] {1}, neighbours[0]);
		assertArrayEquals(new int[] {2}, neighbours[1]);
		assertNull(neighbours[2]);
		// unit 0 is second nearest only to the inputs of unit 1
		Clustering corner = new Clustering();
		corner.init(new double[][] {{0, 1}, {9, 0}, {0, 9}}, 3);
		corner.setUnit(new double[][] {{0, 0}, {10, 0}, {0, 10}});
		corner.setCluster(new int[] {0, 1, 2});
		assertArrayEquals(new int[] {1, 2}, corner.getNeighboredCluster()[0]);
		// Units 0 and 1 merge into 0 with the mean of 0, 1, 10 and 11, which is 5.5; unit 2
		// becomes unit 1.
		m.mergeCluster(new int[] {0, 0, 2});
		assertArrayEquals(new int[] {0, 0, 0, 0, 1, 1}, m.getCluster());
		assertArrayEquals(new double[] {5.5}, m.getMeanD(0), 1e-12);
		assertArrayEquals(new double[] {20.5}, m.getMeanD(1), 1e-12);
	}

	@Test
	void meansMoveToMidpointsAndSplitMergeSwaps() {
		Clustering c = line(2, new double[] {0}, new double[] {20});
		c.doHCM();
		c.setUnit(new double[][] {{8}, {20}});
		c.calcMeanMidpoint(0.75);
		// units hold {0, 1, 10} (a tie goes to the lower unit) and {11, 20, 21}
		assertEquals(0.75 * 8 + 0.25 * 5, c.getMeanD(0)[0], 1e-12);
		double[][] mid = c.calcMidpoint();
		// (11 + 21) / 2 = 16.
		assertArrayEquals(new double[] {16}, mid[1], 1e-12);

		Clustering s = line(3, new double[] {0.5}, new double[] {10.5}, new double[] {20.5});
		s.doHCM();
		s.calcMidpoint();
		s.setSMUnit(new int[] {0, 1, 2});
		assertArrayEquals(new double[] {5.5}, s.getMeanD(0), 1e-12);
		assertArrayEquals(new double[] {20.5}, s.getMeanD(1), 1e-12);

		Clustering n = line(2, new double[] {3}, new double[] {18});
		// Each unit moves to its nearest input: 3 to 1, which is 2 away, and 18 to 20, also 2 away
		// against 3 for 21.
		n.nearestInputToUnit();
		assertArrayEquals(new double[] {1}, n.getMeanD(0), 1e-12);
		assertArrayEquals(new double[] {20}, n.getMeanD(1), 1e-12);
		// Changing the copy leaves the units unchanged.
		double[][] copy = n.getCopyOfUnitD();
		copy[0][0] = 99;
		assertEquals(1, n.getMean(0)[0]);
	}

	@Test
	void unitsAndEmParametersAreReordered() {
		Clustering c = twoUnits(TWO_GROUPS);
		c.doHCM();
		// The permutation swaps the units, and the labels follow them.
		c.sortUnits(new int[] {1, 0});
		assertArrayEquals(new int[] {1, 1, 1, 1, 0, 0, 0, 0}, c.getCluster());
		assertEquals(101, c.getMean(0)[0]);

		c = twoUnits(TWO_GROUPS);
		c.doHCM();
		c.initEM();
		double[][] cov1 = c.getMx(1);
		// The covariance arrays move with the units, so grey 100 now segments to 0.
		c.sortEMParameters(new int[] {1, 0});
		assertArrayEquals(new int[] {1, 1, 1, 1, 0, 0, 0, 0}, c.getCluster());
		assertSame(cov1, c.getMx(0));
		assertEquals(0, c.segment(new double[] {100, 100, 100}));
	}

	@Test
	void newParametersMergeTwoUnitsAndSplitAThird() {
		double[][] input = new double[12][];
		// Input i lies at corner (i % 4 % 2, i % 4 / 2) of a unit square offset by 100 times i /
		// 4; for example, input 5 is (101, 100).
		for (int i = 0; i < 12; i++) input[i] = new double[] {(i / 4) * 100 + i % 4 % 2, (i / 4) * 100 + i % 4 / 2};
		Clustering c = new Clustering();
		c.init(input, 3);
		c.setUnit(new double[][] {{0, 0}, {100, 100}, {200, 200}});
		c.doHCM();
		c.initEM();
		double[][] cov0 = MathMx.copy(c.getMx(0));
		double[] mean2 = c.getMeanD(2).clone();
		c.setNewParameter(new int[] {0, 1, 2});
		// Units 0 and 1 merge with mean 50.5, and unit 2 splits into two units near its old mean
		// with a variance of at most 0.25.
		assertArrayEquals(new double[] {50.5, 50.5}, c.getMeanD(0), 1e-9);
		assertEquals(cov0[0][0], c.getMx(0)[0][0], 1e-9);
		for (int unit = 1; unit < 3; unit++) {
			for (int d = 0; d < 2; d++) {
				assertEquals(mean2[d], c.getMeanD(unit)[d], 0.5 + 1e-9, "within one deviation of the split unit");
				assertTrue(c.getMx(unit)[d][d] <= 0.25);
			}
		}
	}

	@Test
	void nearestNeighboursVoteForTheLabel() {
		Clustering c = line(2, new double[] {0}, new double[] {20});
		c.setCluster(new int[] {0, 0, 1, 1, 1, 1});
		c.setCluster(1, 0);
		// Voting uses the labels from before the pass: input 1's neighbours 0, 0 and 2 read 0, 0
		// and 1, so it stays 0 even though input 0 turns to 1.
		c.kNearestNeighbors(new int[][] {{1, 2, 3}, {0, 0, 2}, {3, 4, 5}, {2, 4, 5}, {3, 5, 1}, {4, 3, 0}});
		assertArrayEquals(new int[] {1, 0, 1, 1, 1, 1}, c.getCluster());
		double[][] p = {{1, 0}, {1, 0}, {0.4, 0.6}, {0, 1}, {0, 1}, {0, 1}};
		// The result matches summing the neighbours' rows of p: input 0 gets 1 + 0.4 = 1.4 for
		// unit 0 against 0.6.
		c.kNearestNeighbors(new int[][] {{1, 2}, {0, 2}, {0, 1}, {4, 5}, {3, 5}, {3, 4}}, p);
		assertArrayEquals(new int[] {0, 0, 0, 1, 1, 1}, c.getCluster());
	}
}
