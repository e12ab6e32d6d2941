/*
 * Builds an integer histogram from int or unsigned byte samples, with bin 0 holding the smallest
 * value, and derives thresholds from it. The Otsu methods work over a window of bins given by
 * startPoint and runLength. They build cumulative weights (omega) and first moments (mu), pick a
 * two-class threshold in binaryProcess and, if asked, a three-class pair in trinaryProcess, which
 * reuses the omega, rho1 and g1 arrays left by binaryProcess. The log variant measures each level
 * as log(level + 1). methodEM fits a Gaussian mixture by alternating maximize and estimate, and
 * calcEntropy measures the window's spread in bits; all of these need setData first.
 */
package sos.math;

import java.util.Arrays;

public class Threshold {
	private static final double LOG2 = Math.log(2);
	/**
	 * thres[0] is the two-class threshold and thres[1], thres[2] the three-class pair, all as
	 * sample values rather than bin indexes.
	 */
	public int[] thres = new int[3];
	/**
	 * Separation scores for the two-class and three-class split, written by binaryProcess and
	 * trinaryProcess.
	 */
	public double[] q = new double[2];
	public double[][] classMu = new double[2][];
	public int min, max;
	/**
	 * offset is the sample value of bin 0, and startPoint and runLength select the bins the later
	 * methods read. The range methods overwrite them, so a narrowed window carries into later
	 * calls until setData runs again.
	 */
	public int offset, startPoint, runLength;
	private int[] histogram;
	/**
	 * Finds min and max in one pass, then counts each value into bin value - min. For {3, 5, 5}:
	 * min 3, max 5, runLength 3, histogram [1, 0, 2]. An empty array fails on rowData[0].
	 */
	public final void setData(int[] rowData) {
		this.initVariables();
		this.min = rowData[0];
		this.max = rowData[0];
		for (int i = 0; i < rowData.length; i++) {
			if (rowData[i] < this.min) this.min = rowData[i];
			if (this.max < rowData[i]) this.max = rowData[i];
		}
		this.offset = this.min;
		this.startPoint = 0;
		this.runLength = this.max - this.min + 1;
		this.histogram = new int[this.runLength];
		for (int i = 0; i < rowData.length; i++)
			this.histogram[rowData[i] - this.offset]++;
	}
	public final void setData(byte[] rowData) {
		this.initVariables();
		// Masking with 0xff reads each byte as 0..255, so the histogram never has more than 256
		// bins.
		this.min = rowData[0] & 0xff;
		this.max = rowData[0] & 0xff;
		int temp; 
		for (int i = 0; i < rowData.length; i++) {
			temp = rowData[i] & 0xff;
			if (temp < this.min) this.min = temp;
			if (this.max < temp) this.max = temp;
		}
		this.offset = this.min;
		this.startPoint = 0;
		this.runLength = this.max - this.min + 1;
		this.histogram = new int[this.runLength];
		for (int i = 0; i < rowData.length; i++) {
			temp = (rowData[i] & 0xff) - this.offset;
			this.histogram[temp]++;
		}
	}
	private final void initVariables() {
		this.thres[0] = 0;
		this.thres[1] = 0;
		this.thres[2] = 0;
		this.q[0] = 0;
		this.q[1] = 0;
	}
	public final void methodOtsu(boolean doTrinary) {
		// co turns a window index into its sample value.
		int co = this.offset + this.startPoint;
		int N = 0;
		for(int i = 0; i < this.runLength; i++)
			N += this.histogram[i + this.startPoint];
		this.omega = new double[this.runLength];
		double mu[] = new double[this.runLength];
		int cumHist = 0;
		long cumArea = 0;
		for(int i = 0; i < this.runLength; i++) {
			cumHist += this.histogram[i + this.startPoint];
			// omega[i] is the share of window samples at or below window index i, and mu[i] is
			// their summed value divided by the whole window count N.
			this.omega[i] = (double)cumHist / N;
			cumArea += (long)(i + co) * this.histogram[i + this.startPoint];
			mu[i] = (double)cumArea / N;
		}
		double temp;
		double rhoT = 0;
		for(int i = 0; i < this.runLength; i++) {
			// mu at the last index is the mean of the whole window, so rhoT ends up as the total
			// variance.
			temp = i + co - mu[this.runLength - 1];
			rhoT += temp * temp * this.histogram[i + this.startPoint];
		}
		rhoT /= N;
		this.classMu[0] = new double[2];
		this.binaryProcess(mu, rhoT);
		if(doTrinary) {
			this.classMu[1] = new double[3];
			this.trinaryProcess(mu, rhoT);
		}
		// The work arrays are dropped once both passes have read them.
		this.omega = null;
		this.rho1 = null;
		this.g1 = null;
	}
	public final void methodOtsu(int limitMin, int limitMax, boolean doTrinary) {
		// Clamps the requested range to the histogram's values before turning it into startPoint
		// and runLength.
		if(limitMin < this.offset) limitMin = this.offset;
		if(this.offset + this.histogram.length - 1 < limitMax)
			limitMax = this.offset + this.histogram.length - 1;
		this.startPoint = limitMin - this.offset;
		this.runLength = limitMax - limitMin + 1;
		this.methodOtsu(doTrinary);
	}
	public final void methodOtsuLog(int limitMin, int limitMax, boolean doTrinary) {
		if(limitMin < this.offset) limitMin = this.offset;
		if(this.offset + this.histogram.length - 1 < limitMax)
			limitMax = this.offset + this.histogram.length - 1;
		this.startPoint = limitMin - this.offset;
		this.runLength = limitMax - limitMin + 1;
		this.methodOtsuLog(doTrinary);
	}
	public final void methodOtsuLog(boolean doTrinary) {
		int co = this.offset + this.startPoint;
		int N = 0;
		for(int i = 0; i < this.runLength; i++)
			N += this.histogram[i + this.startPoint];
		this.omega = new double[this.runLength];
		double mu[] = new double[this.runLength];
		int cumHist = 0;
		double cumArea = 0;
		for(int i = 0; i < this.runLength; i++) {
			cumHist += this.histogram[i + this.startPoint];
			this.omega[i] = (double)cumHist / N;
			// The + 1 keeps the logarithm finite when a level is 0.
			cumArea += Math.log(i + co + 1) * this.histogram[i + this.startPoint];
			mu[i] = (double)cumArea / N;
		}
		double temp;
		double rhoT = 0;
		for(int i = 0; i < this.runLength; i++) {
			temp = Math.log(i + co + 1) - mu[this.runLength - 1];
			rhoT += temp * temp * this.histogram[i + this.startPoint];
		}
		rhoT /= N;
		this.classMu[0] = new double[2];
		this.binaryProcess(mu, rhoT);
		if(doTrinary) {
			this.classMu[1] = new double[3];
			this.trinaryProcess(mu, rhoT);
		}
		this.omega = null;
		this.rho1 = null;
		this.g1 = null;
	}
	private double[] omega, rho1, g1;
	/**
	 * For each split index i, rho1[i] + g1[i] equals omega0 * m0^2 + omega1 * m1^2, where m0 and
	 * m1 are the two class means. The largest sum gives the largest between-class variance. Where
	 * omega is 0 or 1, a division yields NaN, which never passes the maxrho comparison, so
	 * empty-class splits are skipped.
	 */
	private final void binaryProcess(double mu[], double rhoT) {
		this.rho1 = new double[this.runLength];
		this.g1 = new double[this.runLength];
		double temp;
		int k21 = 0;
		double maxrho = 0;
		for(int i = 0; i < this.runLength; i++) {
			this.rho1[i] = mu[i] * mu[i] / this.omega[i];
			this.g1[i] = (mu[this.runLength - 1] - mu[i]) * (mu[this.runLength - 1] - mu[i]) / (1 - this.omega[i]);
			temp = this.rho1[i] + this.g1[i];
			if(maxrho < temp) {
				maxrho = temp;
				k21 = i;
			}
		}
		this.thres[0] = k21 + this.offset + this.startPoint;
		this.classMu[0][0] = mu[k21] / this.omega[k21];
		this.classMu[0][1] = (mu[this.runLength - 1] - mu[k21]) / (1 - this.omega[k21]);
		// Subtracting the squared overall mean turns the best sum into the between-class variance.
		// q[0] is the log of its ratio to the within-class remainder, minus log 3.
		maxrho -= mu[this.runLength - 1] * mu[this.runLength - 1];
		this.q[0] = Math.log(maxrho / (rhoT - maxrho)) - Math.log(3);
	}
	/**
	 * Searches every pair with the first cut i at or below the binary threshold and the second cut
	 * j above it. g2 is the middle class term, and the outer classes reuse rho1[i] and g1[j].
	 * Pairs whose middle class is empty are skipped by the omega check.
	 */
	private final void trinaryProcess(double mu[], double rhoT) {
		double temp;
		int k31 = 0;
		int k32 = 0;
		double maxrho = 0;
		int k21 = this.thres[0] - this.offset - this.startPoint;
		for(int j = k21 + 1; j < this.runLength; j++) {
			for(int i = 0; i <= k21; i++) {
				if(this.omega[j] - this.omega[i] > 0) {
					double g2 = (mu[j] - mu[i]) * (mu[j] - mu[i]) / (this.omega[j] - this.omega[i]);
					temp = this.rho1[i] + this.g1[j] + g2;
					if(maxrho < temp) {
						maxrho = temp;
						k31 = i;
						k32 = j;
					}
				}
			}
		}
		this.thres[1] = k31 + this.offset + this.startPoint;
		this.thres[2] = k32 + this.offset + this.startPoint;
		this.classMu[1][0] = mu[k31] / this.omega[k31];
		this.classMu[1][1] = (mu[k32] - mu[k31]) / (this.omega[k32] - this.omega[k31]);
		this.classMu[1][2] = (mu[this.runLength - 1] - mu[k32]) / (1 - this.omega[k32]);
		maxrho -= mu[this.runLength - 1] * mu[this.runLength - 1];
		this.q[1] = Math.log(maxrho / (rhoT - maxrho)) - Math.log(8);
	}
	final double c = Math.sqrt(2 * Math.PI);
	double likelihood;
	int nInput, nUnit;
	double[] alpha, myu, var;
	public double[][] p;
	// Fits a Gaussian mixture to the histogram by EM and returns the highest level still assigned to the first unit.
	public final int methodEM(int n) {
		// Starting at 1 and shrinking runLength leaves the lowest bin out of the fit. For values
		// 0..255 the fit covers 1..255.
		this.startPoint = 1;
		this.runLength--;
		int co = this.startPoint + this.offset;
		this.nUnit = n;
		this.alpha = new double[this.nUnit];
		this.myu = new double[this.nUnit];
		this.var = new double[this.nUnit];
		this.p = new double[this.runLength][this.nUnit];
		this.nInput = 0;
		for(int i = 0; i < this.runLength; i++)
			this.nInput += this.histogram[i + this.startPoint];
		// The two starting means are the data extremes. Bins up to half seed unit 0's weight and
		// spread, and the rest seed unit 1's.
		this.myu[0] = this.min;
		this.myu[1] = this.max;
		int half = this.runLength / 2;
		for(int i = 0; i <= half; i++) {
			this.alpha[0] += this.histogram[i + this.startPoint];
			this.var[0] += (i + co - this.myu[0]) * (i + co - this.myu[0]) * this.histogram[i + this.startPoint];
		}
		for(int i = half + 1; i < this.runLength; i++) {
			this.alpha[1] += this.histogram[i + this.startPoint];
			this.var[1] += (i + co - this.myu[1]) * (i + co - this.myu[1]) * this.histogram[i + this.startPoint];
		}
		for(int un = 0; un < this.nUnit; un++) {
			this.var[un] /= this.alpha[un];
			this.alpha[un] /= this.nInput;
		}
		this.estimate();
		double preLikelihood;
		int iteration = 0;
		do {
			this.maximize();
			preLikelihood = this.likelihood;
			this.estimate();
			iteration++;
		} while(this.likelihood - preLikelihood > 0.000001 && iteration <= 1000);
		int th = 0;
		// Scans from the top bin down, so th is the highest level where unit 0's posterior exceeds
		// unit 1's. It stays 0 if there is no such level.
		for(int i = this.runLength - 1; i >= 0; i--)
			if(this.p[i][0] > this.p[i][1]) {
				th = i + co;
				break;
			}
		return th;
	}
	/**
	 * Normal density at value i using unit un's mean and variance. c is sqrt(2*pi).
	 */
	private final double gaussian(int i, int un) {
		double dif = i - this.myu[un];
		return Math.exp(-0.5 * dif * dif / this.var[un]) / (this.c * Math.sqrt(this.var[un]));
	}
	// E step: posterior of each unit per level, and the mean log-likelihood
	private void estimate() {
		int co = this.offset + this.startPoint;
		double sumP;
		this.likelihood = 0;
		for(int i = 0; i < this.runLength; i++) {
			sumP = 0;
			for(int un = 0; un < this.nUnit; un++) {
				this.p[i][un] = this.alpha[un] * this.gaussian(i + co, un);
				// A non-positive or NaN product is forced to 0 so it cannot corrupt the sum.
				if(this.p[i][un] > 0)
					sumP += this.p[i][un];
				else this.p[i][un] = 0;
			}
			// Each level's log of the mixture density is weighted by its sample count, then
			// averaged by nInput.
			this.likelihood += this.histogram[i + this.startPoint] * Math.log(sumP);
			for(int un = 0; un < this.nUnit; un++)
				this.p[i][un] /= sumP;
		}
		this.likelihood /= this.nInput;
	}
	// M step: re-estimates weights, means and variances
	private void maximize() {
		int co = this.startPoint + this.offset;
		Arrays.fill(this.alpha, 0);
		Arrays.fill(this.myu, 0);
		Arrays.fill(this.var, 0);
		for(int i = 0; i < this.runLength; i++) {
			for(int un = 0; un < this.nUnit; un++) {
				// alpha gathers each unit's expected sample count and myu its weighted value sum,
				// both divided later. A unit with zero weight keeps a raw sum instead of being
				// divided.
				this.alpha[un] += this.p[i][un] * this.histogram[i + this.startPoint];
				this.myu[un] += this.p[i][un] * this.histogram[i + this.startPoint] * (i + co);
			}
		}
		for(int un = 0; un < this.nUnit; un++)
			if(this.alpha[un] > 0) this.myu[un] /= this.alpha[un];
		double dif;
		for(int i = 0; i < this.runLength; i++) {
			for(int un = 0; un < this.nUnit; un++) {
				dif = i + co - this.myu[un];
				this.var[un] += this.p[i][un] * this.histogram[i + this.startPoint] * dif * dif;
			}
		}
		for(int un = 0; un < this.nUnit; un++) {
			if(this.alpha[un] > 0) this.var[un] /= this.alpha[un];
			this.alpha[un]  /= this.nInput;
		} 
	}
	/**
	 * Shannon entropy in bits of the windowed histogram. For two bins with equal counts, each
	 * share is 0.5, and the result is 1.
	 */
	public final double calcEntropy() {
		int nTotal = 0;
		for(int i = 0; i < this.runLength; i++)
			nTotal += this.histogram[i + this.startPoint];
		double[] occurence = new double[this.runLength];
		double entropy = 0;
		for(int i = 0; i < occurence.length; i++) {
			occurence[i] = 1d * this.histogram[i + this.startPoint] / nTotal;
			if(occurence[i] > 0)
				entropy += - occurence[i] * Math.log(occurence[i]) / LOG2;
		}
		return entropy;
	}
	public final int[] getHistogram() { return this.histogram; }
}
