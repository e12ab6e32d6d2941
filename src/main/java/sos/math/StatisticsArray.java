package sos.math;

final class StatisticsArray
{
	//--------------------------------------------------
	// variable for input
	/**Statistics array*/
	private Statistics[] sta;
	private int nCluster;
	private int[] minmax;
	
	//--------------------------------------------------
	/**
	  * initializes by array of Statistics
	  */
	public StatisticsArray(double[][] input, int nCluster, int[] cluster)
	{
		// Every cluster[in] must lie in [0, nCluster).
		this.nCluster = nCluster;
		int[] nBelong  = new int[nCluster];

		for(int in = 0; in < input.length; in++) {
			nBelong[ cluster[in] ]++;
		}

		double[][][] inputSeg = new double[nCluster][][];
		for(int un = 0; un < nCluster; un++) {
			// Every cluster needs at least one row, because Statistics reads the first row to set
			// its dimension.
			inputSeg[un] = new double[ nBelong[un] ][];
		}
		for(int in = 0; in < input.length; in++) {
			int index = cluster[in];
			// Counts down while filling, so each cluster's rows end up in reverse input order.
			// Rows are shared, not copied.
			nBelong[index]--;
			inputSeg[index][ nBelong[index] ] = input[in];
		}

		this.sta = new Statistics[nCluster];
		for(int un = 0; un < nCluster; un++) {
			this.sta[un] = new Statistics( inputSeg[un] );
		}
	}

	/**
	 * merges cluster.
	 */
	public final void merge(int source, int destiny) {
		// The destination appends the source rows and clears its caches; the source is left with
		// no rows.
		this.sta[destiny].addInput( this.sta[source].getInput() );
		this.sta[source].reset();
	}

	public final int getNumber(int cluster) { return this.sta[cluster].nInput; }
	
	/**
	  * calculates the mean for each element of a vector.
	  * @return	vector of means
	  */
	public final double[] getMean(int cluster) { return this.sta[cluster].getMean(); }
	/**
	 * returns variance vector
	 */
	public final double[] getVariance(int cluster) { return this.sta[cluster].getVariance(); }
	/**
	 * returns standard deviation vector
	 */
	public final double[] getSD(int cluster) { return this.sta[cluster].getSD(); }

	/**
	  * returns the minimum value for each element of a vector.
	  */
	public final double[] getMin(int cluster) { return this.sta[cluster].getMin(); }

	/**
	  * returns the maximum value for each element of a vector.
	  */
	public final double[] getMax(int cluster) { return this.sta[cluster].getMax(); }

	/**
	 * returns the minimum value of all vector elements. (Useful to set ranges such as histogram).
	 */
	public final int getMin() {
		this.calcMinMax();
		return this.minmax[0];
	}
	/**
	 * returns the maximum value of all vector elements. (Useful to set ranges such as histogram).
	 */
	public final int getMax() {
		this.calcMinMax();
		return this.minmax[1];
	}
	
	private final void calcMinMax() {
		// Computed once and then kept for the life of this object.
		if(this.minmax != null) return;
		double[] tempMin = this.sta[0].getMin();
		double[] tempMax = this.sta[0].getMax();

		this.minmax = new int[2];
		// Seeded from the first component of cluster 0. The values are truncated to int.
		this.minmax[0] = (int)tempMin[0];
		this.minmax[1] = (int)tempMax[0];
		
		for(int un = 0; un < this.nCluster; un++) {
			// Clusters emptied by merge are skipped.
			if(this.sta[un].nInput > 0) {
				tempMin = this.sta[un].getMin();
				tempMax = this.sta[un].getMax();
				for(int d = 0; d < tempMin.length; d++) {
					if((int)tempMin[d] < this.minmax[0]) this.minmax[0] = (int)tempMin[d];
					if((int)tempMax[d] > this.minmax[1]) this.minmax[1] = (int)tempMax[d];
				}
			}
		}
	}
	
	/**
	 * returns midpoint
	 */
	public final double[] getMidpoint(int cluster) { return this.sta[cluster].getMidpoint(); }

	/**
	 * returns eigen vectors
	 */
	public final double[][] getEigenVector(int cluster) { return this.sta[cluster].getEigenVector(); }

	/**
	 * returns eigen valued vectors
	 */
	public final double[][] getEigenValuedVector(int cluster) { return this.sta[cluster].getEigenValuedVector(); }

	/**
	 * returns relative cumulative histogram
	 * @param	number	number of classes for histogram
	 */
	public final double[][] getRelativeCumHistogram(int cluster, int number) { return this.sta[cluster].getRelativeCumHistogram(number); }

	/**
	 * calculates relative cumulative histograms for given range: histogram ranges [histMin, histMax]
	 * @param	histMin	minimum value of histogram
	 * @param	histMax	maximum value of histogram
	 */
	public final double[][] getRelativeCumHistogram(int cluster, int histMin, int histMax) { return this.sta[cluster].getRelativeCumHistogram(histMin, histMax); }
}
