package sos.math;

/**
 * Multivariate statistics.
 */
public final class Statistics
{
	//--------------------------------------------------
	// static
	static final double LN2 = Math.log(2.0);

	//--------------------------------------------------
	// variable for input
	/**dimension of data points*/
	int dim;
	/**number of data*/
	int nInput;
	
	/**mean vector*/
	double[] mean;
	/**variance vector*/
	double[] variance;
	/**standard deviation vector*/
	double[] sd;
	/**minimum value vector*/
	double[] min;
	/**maximum value vector*/	
	double[] max;
	/**midpoint between minimum value and maximum value*/
	double[] midpoint;
	/**eigen value*/
	double[] eigenValue;
	/**entropy of data divided into two classes by the mean*/
	double[] entropyBit;
	/**entropy of data divided into 10 classes between minimum and maximum*/
	double[] entropyDigit;
	/**conditional entropy for Markov random field*/
	double[] conditionalEntropy;
	/**covariance matrix (symmetric:[i][j]=[j][i])*/
	double[][] covarMx;
	/**correlation matrix by variance-covariance*/
	double[][] correlMx;
	/**eigen vectors: [number of vectors][dimension]*/
	double[][] eigenVector;
	/**eigen vectors scaled by the square root of their eigen values*/
	double[][] eigenValuedVector;
	/**relative cumulative histogram [dimension][class]*/
	double[][] relativeCumHistogram;

	/**histogram[dimension][class]*/
	int[][] histogram;
	/**cumulative histogram [dimension][class]*/
	int[][] cumHistogram;
	/**input*/
	private double[][] input;
	
	//--------------------------------------------------
	// method
	/**
	  * initializes matrix.
	  * @param	input	data set
	  */
	public Statistics(double[][] input)
	{
		// The array is stored as given, not copied. The first row fixes dim, so input needs at
		// least one row.
		this.input = input;
		this.nInput = this.input.length;
		this.dim = this.input[0].length;
	}

	/**
	 * clears data
	 */
	public final void reset()
	{
		// The data and every cached result are dropped; dim keeps its value.
		this.input = new double[0][];
		this.nInput = 0;
		this.clear();
	}
	
	/** returns input data */
	public final double[][] getInput() { return this.input; }
	
	/**
	 * adds inputs
	 */
	public final void addInput(double[][] input) {
		double[][] buf = this.input;
		// The row arrays allocated here are replaced by arraycopy, which copies row references, so
		// the added rows are shared with the caller's arrays.
		this.input = new double[this.nInput + input.length][this.dim];
		System.arraycopy(buf, 0, this.input, 0, this.nInput);
		System.arraycopy(input, 0, this.input, this.nInput, input.length);
		this.nInput = this.input.length;
		// Every cached result depends on the whole data set, so all of them must be recomputed
		// after rows are added.
		this.clear();
	}
	
	/**
	 * Drops every cached result so that the next getter recomputes it from the current input.
	 */
	public final void clear() {
		this.mean = null;
		this.variance = null;
		this.sd = null;
		this.min = null;
		this.max = null;
		this.midpoint = null;
		this.eigenValue = null;
		this.covarMx = null;
		this.correlMx = null;
		this.eigenVector = null;
		this.eigenValuedVector = null;
		this.relativeCumHistogram = null;
		this.histogram = null;
		this.cumHistogram = null;
		this.entropyBit = null;
		this.entropyDigit = null;
		this.conditionalEntropy = null;
	}
	/**
	  * calculates means.
	  * @return mean vector = { M1, M2 }
	  */
	public final double[] getMean()
	{
		// Cached until clear(). With nInput 0 each mean is 0/0, which is NaN.
		if(this.mean != null) return this.mean;
		this.mean = new double[this.dim];
		
		for(int in = 0; in < this.nInput; in++) {
			for(int d = 0; d < this.dim; d++) {
				this.mean[d] += this.input[in][d];
			}
		}

		// Example: rows {1,2} and {3,6} give the mean {2,4}.
		for(int d = 0; d < this.dim; d++) {
			this.mean[d] /= this.nInput;
		}
		return this.mean;
	}
	
	/**
	 * calculates the entropy when dividing data into two classes by the mean
	 */
	public final double[] getEntropyBit() {
		if(this.entropyBit != null) return this.entropyBit;

		this.getMean();
		int[] histogram = new int[2];		
		this.entropyBit = new double[this.dim];
		
		for(int d = 0; d < this.dim; d++) {
			java.util.Arrays.fill(histogram, 0);
			
			for(int in = 0; in < this.nInput; in++) {
				// A value equal to the mean counts in the lower class.
				if(this.input[in][d] <= this.mean[d]) histogram[0]++;
				else                                  histogram[1]++;
			}
			// The result is in bits, from 0 to 1. Example: 3 rows at or below the mean and 1 above
			// give p = .75 and .25, about 0.811 bits.
			this.entropyBit[d] = this.calcEntropy(histogram);
		}
		return this.entropyBit;
	}

	public final double getEntropyBit(int dim, int[] nn) {
		// -1 marks a dimension that has not been computed. Because the test is > 0, a result of
		// exactly 0 is recomputed on every call.
		if(this.conditionalEntropy != null && this.conditionalEntropy[dim] > 0) return this.conditionalEntropy[dim];
		if(this.conditionalEntropy == null) {
			this.conditionalEntropy = new double[this.dim];
			java.util.Arrays.fill(this.conditionalEntropy, -1.0);
		}
		this.getMean();
		int[][] map = new int[2][2];
		// nn[in] is the row index of the neighbour of row in. It needs nInput entries, each a
		// valid row index. The parameter dim hides the field of the same name.
		for(int in = 0; in< this.nInput; in++) {
			int i = (this.input[in][dim] <= this.mean[dim]) ? 0 : 1;
			int j = (this.input[nn[in]][dim] <= this.mean[dim]) ? 0 : 1;
			map[i][j]++;
		}
		// Rows of map are the point's own class and columns are the neighbour's class. The result
		// is the entropy of the neighbour's class given the point's own class.
		this.conditionalEntropy[dim] = this.calcEntropy(map);
		return this.conditionalEntropy[dim];
	}
	/**
	 * calculates the entropy when dividing data in 10 class (min-max in 10 class whatever how many values are there in each class).
	 */
	public final double[] getEntropyDigit() {
		if(this.entropyDigit != null) return this.entropyDigit;

		this.calcMinMax();

		this.entropyDigit = new double[this.dim];
		
		this.getHistogram(10); // 10 equal classes between min and max
		for(int d = 0; d < this.dim; d++) {
			// With 10 classes the entropy is at most log2(10), about 3.32 bits.
			this.entropyDigit[d] = this.calcEntropy(this.histogram[d]);
		}
		return this.entropyDigit;
	}

	private double calcEntropy(int[] histogram) {
		double entropy = 0;
		
		for(int h = 0; h < histogram.length; h++) {
			// Probabilities are taken over nInput, not over the histogram's own total.
			double p = 1.0 * histogram[h] / this.nInput;
			// Empty classes are skipped, taking 0·log 0 as 0.
			if(p > 0) entropy += (-p * Math.log(p));
		}
		// Converts from natural log to bits.
		entropy /= Statistics.LN2;
		return entropy;
	}

	private double calcEntropy(int[][] map) {
		double entropyMarkov = 0.0;
		for(int i = 0; i < map.length; i++) {
			int sum = 0;
			for(int j = 0; j < map[i].length; j++) {
				sum += map[i][j];
			}
			// A row with no counts is skipped to avoid dividing by zero.
			if(sum > 0) {
				double entropyNeighbor = 0.0;
				for(int j = 0; j < map[i].length; j++) {
					double piJ = 1.0 * map[i][j] / sum;
					if(map[i][j] > 0) {
						entropyNeighbor += (-piJ * Math.log(piJ));
					}
				}
				// Each row's entropy is weighted by that row's share of all points.
				entropyMarkov += entropyNeighbor * sum / this.nInput;
			}
		}
		entropyMarkov /= Statistics.LN2;
		return entropyMarkov;
	}
	/**
	  * calculates variances.
	  * @return variance vector = { V1, V2 }
	  */
	public final double[] getVariance()
	{
		if(this.variance != null) return this.variance;
		if(this.mean == null) this.getMean();
		this.variance = new double[this.dim];

		for(int in = 0; in < this.nInput; in++) {
			for(int d = 0; d < this.dim; d++) {
				this.variance[d] += ((this.mean[d] - this.input[in][d]) * (this.mean[d] - this.input[in][d]));
			}
		}

		for(int d = 0; d < this.dim; d++) {
			// Divides by n, not n-1 (population variance). Example: values 1 and 3 give mean 2 and
			// variance 1.
			this.variance[d] /= this.nInput;
		}
		return this.variance;
	}
	/**
	  * calculates standard deviations.
	  * @return standard deviation vector = { SD1, SD2 }
	  */
	public final double[] getSD()
	{
		if(this.sd != null) return this.sd;
		if(this.variance == null) this.getVariance();
		this.sd = new double[this.dim];

		for(int d = 0; d < this.dim; d++) {
			this.sd[d] = Math.sqrt(this.variance[d]);
		}
		return this.sd;
	}
	
	/**
	  * calculates the minimum value.
	  * @return	min	min[] = { min1, min2 }
	  */
	public final double[] getMin()
	{
		this.calcMinMax();
		return this.min;
	}
	/**
	  * calculates the maximum value.
	  * @return	max	max[] = { max1, max2 }
	  */
	public final double[] getMax()
	{
		this.calcMinMax();
		return this.max;
	}
	
	private final void calcMinMax() {
		if(this.min != null && this.max != null) return;
		
		this.min = new double[this.dim];
		this.max = new double[this.dim];
		for(int d = 0; d < this.dim; d++) {
			// Seeding from row 0 avoids infinite sentinels. It also makes the else-if correct,
			// because min ≤ max always holds.
			this.min[d] = this.input[0][d];
			this.max[d] = this.input[0][d];
		}
		for(int in = 0; in < this.nInput; in++) {
			for(int d = 0; d < this.dim; d++) {
				if(this.input[in][d] < this.min[d]) {
					this.min[d] = this.input[in][d];
				} else if(this.max[d] < this.input[in][d]) {
					this.max[d] = this.input[in][d];
				}
			}
		}
	}
	
	/**
	 * returns midpoint
	 */
	public final double[] getMidpoint()
	{
		if(this.min == null || this.max == null) this.calcMinMax();
		// Not cached; the midpoint is rebuilt on every call.
		this.midpoint = new double[this.dim];
		for(int d = 0; d < this.dim; d++) {
			this.midpoint[d] = (this.min[d] + this.max[d]) / 2;
		}
		return this.midpoint;
	}

	/**
	 * calculates the variance-covariance matrix.
	 * @return variance-covariance symmetric matrix = { V1, V11, V2 }
	 * @see		#getMean()
	 * @see		#getCorrelation()
	 */
	public final double[][] getCovariance()
	{
		if(this.covarMx != null) return this.covarMx;
		this.getMean(); // required: this.mean

		this.covarMx = new double[this.dim][this.dim];
		double[] difVec = new double[this.dim];

		for(int n = 0; n < this.nInput; n++) {
			for(int d = 0; d < this.dim; d++) {
				difVec[d] = this.input[n][d] - this.mean[d];
			}
			for(int y = 0; y < this.dim; y++) {
				// Only the upper triangle (x ≥ y) is accumulated. It is mirrored below.
				for(int x = y; x < this.dim; x++) {
					this.covarMx[y][x] += (difVec[y] * difVec[x]);
				}
			}
		}

		for(int y = 0; y < this.dim; y++) {
			for(int x = y; x < this.dim; x++) {
				// Divides by n, the same as getVariance, so the diagonal equals the variances.
				this.covarMx[y][x] /= this.nInput;
			}
		}

		// symmetric covariance matrix
		for(int y = 0; y < this.dim; y++) {
			for(int x = y + 1; x < this.dim; x++) {
				this.covarMx[x][y] = this.covarMx[y][x];
			}
		}
		return this.covarMx;
	}
	/**
	  * calculates the correlation matrix.
	  * @see		#getCovariance()
	  */
	public final double[][] getCorrelation()
	{
		if(this.correlMx != null) return this.correlMx;
		this.getCovariance(); // required: this.covarMx

		if(this.sd == null) {
			if(this.variance == null) {
				// variances are the diagonal of the covariance matrix
				this.variance = new double[this.dim];
				for(int d = 0; d < this.dim; d++) {
					// The diagonal of the covariance matrix equals getVariance, so the input loop
					// need not run again.
					this.variance[d] = this.covarMx[d][d];
				}
			}
			this.getSD();
		}

		this.correlMx = new double[this.dim][this.dim];
		for(int y = 0; y < this.dim; y++) {
			for(int x = 0; x < this.dim; x++) {
				// The diagonal is 1 when sd > 0. A constant dimension gives sd 0 and a NaN or
				// infinite entry.
				this.correlMx[y][x] = this.covarMx[y][x] / (this.sd[y] * this.sd[x]);
			}
		}
		return this.correlMx;
	}

	/**
	 * returns eigen values of the variance-covariance matrix (principal component analysis).
	 * @see		#calcEigen()
	 */
	public final double[] getEigenValue() { this.calcEigen(); return this.eigenValue; }

	/**
	 * returns eigen vectors of the variance-covariance matrix (principal component analysis).
	 * @see		#calcEigen()
	 */
	public final double[][] getEigenVector()
	{
		this.calcEigen();
		return this.eigenVector;
	}

	private final void calcEigen()
	{
		if(this.eigenValue != null && this.eigenVector != null) return;
		this.getCovariance(); // required: this.covarMx

		this.eigenValue  = new double[this.dim];
		this.eigenVector = new double[this.dim][this.dim];
		
		// Works on a copy because eigenJacobi changes mx: afterwards its diagonal holds the eigen
		// values. covarMx must stay as it is.
		double[][] mx = MathMx.copy(this.covarMx); // required: square matrix
		
		MathMx.eigenJacobi(mx, this.eigenVector);
		
		for(int d = 0; d < this.dim; d++) {
			this.eigenValue[d] = mx[d][d];
		}
	}

	/**
	 * returns the eigen vectors, each multiplied by the square root of its eigen value.
	 */
	public final double[][] getEigenValuedVector()
	{
		if(this.eigenValuedVector != null) return this.eigenValuedVector;
		this.calcEigen();

		this.eigenValuedVector = new double[this.dim][this.dim];
		for(int n = 0; n < this.dim; n++) {
			// Row n is scaled by the square root of eigen value n. Example: eigen value 4 doubles
			// the vector. A negative eigen value gives NaN.
			double value = Math.sqrt(this.eigenValue[n]);
			for(int d = 0 ; d < this.dim; d++) {
				this.eigenValuedVector[n][d] = this.eigenVector[n][d] * value;
			}
		}
		return this.eigenValuedVector;
	}

	/**
	 * calculates histograms for given range: histogram ranges [histMin, histMax]
	 * @param	histMin	minimum value of histogram
	 * @param	histMax	maximum value of histogram
	 */
	public final int[][] getHistogram(int histMin, int histMax)
	{
		// Returned as cached, whatever range is asked for.
		if(this.histogram != null) return this.histogram;
		// One class per integer from histMin to histMax. Example: 0..255 gives 256 classes.
		int number = Math.abs(histMax - histMin) + 1;
		this.histogram = new int[this.dim][number];
		
		for(int in = 0; in < this.nInput; in++) {
			for(int d = 0; d < this.dim; d++) {
				// The cast truncates toward zero, and out-of-range values are clamped to the end
				// classes. Example: with 0..255, 3.7 goes to class 3 and -2 to class 0.
				int index = (int)this.input[in][d];
				if(index < histMin)      index = histMin;
				else if(histMax < index) index = histMax;
				this.histogram[d][index - histMin]++;
			}
		}
		return this.histogram;
	}

	/**
	 * calculates cumulative histograms for given range: histogram ranges [histMin, histMax]
	 * @param	histMin	minimum value of histogram
	 * @param	histMax	maximum value of histogram
	 */
	public final int[][] getCumulativeHistogram(int histMin, int histMax)
	{
		if(this.cumHistogram != null) return this.cumHistogram;
		this.getHistogram(histMin, histMax); // required: this.histogram
		this.cumHistogram = new int[this.dim][];
		
		for(int d = 0; d < this.dim; d++) {
			this.cumHistogram[d] = new int[this.histogram[d].length];
			this.cumHistogram[d][0] = this.histogram[d][0];
			for(int h = 1; h < this.histogram[d].length; h++) {
				// Running sum, so the last class equals nInput.
				this.cumHistogram[d][h] = this.cumHistogram[d][h - 1] + this.histogram[d][h];
			}
		}
		return this.cumHistogram;
	}

	/**
	 * calculates relative cumulative histograms for given range: histogram ranges [histMin, histMax]
	 * @param	histMin	minimum value of histogram
	 * @param	histMax	maximum value of histogram
	 */
	public final double[][] getRelativeCumHistogram(int histMin, int histMax)
	{
		if(this.relativeCumHistogram != null) return this.relativeCumHistogram;
		this.getCumulativeHistogram(histMin, histMax); // required: this.cumHistogram
		this.relativeCumHistogram = new double[this.dim][];
		
		for(int d = 0; d < this.dim; d++) {
			this.relativeCumHistogram[d] = new double[this.cumHistogram[d].length];
			for(int h = 0; h < this.cumHistogram[d].length; h++) {
				// Divided by nInput, so the last class is 1.0.
				this.relativeCumHistogram[d][h] = 1.0 * this.cumHistogram[d][h] / this.nInput;
			}
		}
		return this.relativeCumHistogram;
	}

	/**
	 * calculates histogram for given data range
	 * @param	number	number of classes for histogram
	 */
	public final int[][] getHistogram(int number)
	{
		// A cached histogram is reused only when it has the requested number of classes.
		if(this.histogram != null && this.histogram[0].length == number) return this.histogram;
		this.calcMinMax(); // required: this.min, this.max
		this.histogram = new int[this.dim][number];

		for(int d = 0; d < this.dim; d++) {
			double classInterval = (this.max[d] - this.min[d]) / number;
			for(int in = 0; in < this.nInput; in++) {
				// When max equals min the interval is 0 and the quotient is NaN. Casting NaN to
				// int gives 0, so every value falls in class 0.
				int classID = (int)((this.input[in][d] - this.min[d]) / classInterval);
				// The maximum value maps to class number and is folded into the last class.
				// Example: min 0, max 10 and 10 classes give interval 1, and 10 goes to class 9.
				if(classID >= number) classID = number - 1;
				this.histogram[d][classID]++;
			}
		}
		return this.histogram;
	}


	/**
	 * returns mean class of ditribution
	 * @param d dimension
	 * @return mean class
	 */
	public final int getMeanClass(int d) {
		// Reads mean, min and histogram without computing them, so getMean() and a histogram must
		// already have been built.
		return (int)((this.mean[d] - this.min[d]) * this.histogram[d].length / (this.max[d] - this.min[d]));
	}
	/**
	 * calculates cumulative histogram for given data range
	 * @param	number	number of classes for histogram
	 */
	public final int[][] getCumulativeHistogram(int number)
	{
		if(this.cumHistogram != null && this.cumHistogram[0].length == number) return this.cumHistogram;
		this.getHistogram(number); // required: this.histogram
		this.cumHistogram = new int[this.dim][number];

		for(int d = 0; d < this.dim; d++) {
			this.cumHistogram[d][0] = this.histogram[d][0];
			for(int h = 1; h < number; h++) {
				this.cumHistogram[d][h] = this.cumHistogram[d][h - 1] + this.histogram[d][h];
			}
		}
		return this.cumHistogram;
	}

	/**
	 * calculates the relative cumulative histogram for given data range
	 * @param	number	number of classes for histogram
	 */
	public final double[][] getRelativeCumHistogram(int number)
	{
		if(this.relativeCumHistogram != null && this.relativeCumHistogram[0].length == number) return this.relativeCumHistogram;
		this.getCumulativeHistogram(number); // required: this.cumHistogram
		this.relativeCumHistogram = new double[this.dim][number];

		for(int d = 0; d < this.dim; d++) {
			for(int h = 0; h < number; h++) {
				this.relativeCumHistogram[d][h] = 1.0 * this.cumHistogram[d][h] / this.nInput;
			}
		}
		return this.relativeCumHistogram;
	}
}
