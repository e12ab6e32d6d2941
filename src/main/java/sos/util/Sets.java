package sos.util;

import java.util.ArrayList;

import sos.math.MathVector;
import sos.math.Statistics;

/**
 * Provides static methods for set operation and simple analysis.
 * 
 */
public final class Sets {
    /**
     * Return all combinations of the values of given template. For example,
     * if template is {0, 1} and dimension is 3, then
     * {{0,0,0},{0,0,1},{0,1,0},...,{1,1,1}} is returned.
     */
    public static final int[][] enumerate(int dim, int[] template) {
        // number[d] holds template.length^d, the count of combinations of length d. For template
        // {0,1} and dim 3 it is {1,2,4,8}. The int products wrap once the count passes
        // Integer.MAX_VALUE.
        int[] number = new int[dim+1];
        number[0] = 1;
        for (int d=1; d<=dim; d++) {
            number[d] = number[d-1] * template.length;
        }
        int[][] result = new int[number[dim]][dim];
        for (int n=0; n<result.length; n++) {
            for (int d=1; d<=dim; d++) {
                // Row n is n written in base template.length, one digit per column, with the last
                // column changing fastest. With {0,1}, n=5 gives {1,0,1}. With dim 0 a single
                // empty row is returned.
                result[n][dim-d] = template[(n/number[d-1])%template.length];
            }
        }
        return result;
    }
    /**
     * Compute n!.
     * @param n integer
     * @return integer
     */
    public static final int permutation(int n) {
        int result = 1;
        // Returns 1 for n<=1. 12! (479001600) is the largest factorial that fits in int, so larger
        // n wraps.
        for (int i=2; i<=n; i++) result*=i;
        return result;
    }
    /**
     * Return all permutations of the integers from first to last.
     * [0,1,2] returns {012},{102},{201},{021},{120},{210}.
     * Notice: For large range of integers, the required memory
     * (n! * n integers) becomes too large.
     */
    public static final int[][] permutationSets(int first, int last) {
        int n = last - first + 1;
        int[] unit = new int[n];
        // There is one row per permutation, so n! rows of n ints; n must stay at most 12 for
        // permutation(n) to fit.
        int[][] set = new int[permutation(n)][n];
        for (int i=first; i<=last; i++) unit[i-first] = i;
        int[] c = new int[n+1];
        // c[k] counts the swaps left at level k. c[n] starts at n and stays nonzero until the last
        // step, so the reset scan below always stops by k=n.
        for (int i=1; i<=n; i++) c[i] = i;
        int count = 0; int k = 1;
        // Row 0 is first..last unchanged, also for n=1, where the loop below never runs.
        System.arraycopy(unit,0,set[0],0,n);
        while (k<n) {
            // Odd levels swap with c[k] and even levels with 0. The first pass has k=1 and c[1]=1,
            // so unit[1] swaps with itself and row 0 is first..last unchanged. Each later pass
            // exchanges one pair: n=3 yields {012},{102},{201},{021},{120},{210}.
            int i; if (k%2==0) i=0; else i=c[k];
            int swap=unit[k]; unit[k]=unit[i]; unit[i]=swap;
            System.arraycopy(unit,0,set[count],0,n);
            count++;
            // Levels with no swaps left are reset, and the first level with swaps left is
            // decremented. Reaching k=n ends the loop after exactly n! rows.
            for (k=1; c[k]==0; k++) c[k]=k;
            c[k]--;
        }
        return set;
    }
    /**
     * Return permutation set whose sum of cosin between all pair
     * of vectors becomes maximal.
     */
    public static final int matchCos(double[][] criteria, double[][] value) {
        // Each set is passed through MathVector.zeroSet with its own mean before cosines are
        // taken.
        double[][] zCriteria = MathVector.zeroSet(criteria,MathVector.mean(criteria));
        double[][] zValue = MathVector.zeroSet(value,MathVector.mean(value));
        // The result is a row index into this table, so callers rebuild permutationSets(0,
        // criteria.length-1) to read the pairing. Row m pairs criteria[n] with
        // value[matchSet[m][n]], so value needs at least criteria.length vectors. Time and memory
        // grow as n!.
        int[][] matchSet = permutationSets(0,criteria.length-1);
        int matchIndex = 0;
        // Row 0 seeds the best sum, so a negative total can still be the answer.
        double sentinel = 0.0;
        for (int n=0; n<criteria.length; n++){
            sentinel += MathVector.cos(zCriteria[n],zValue[matchSet[0][n]]);
        }
        for (int m=1; m<matchSet.length; m++){
            double totalCos = 0d;
            for (int n=0; n<criteria.length; n++){
                totalCos += MathVector.cos(zCriteria[n],zValue[matchSet[m][n]]);
            }
            // Strict comparison keeps the earliest row among equal sums.
            if (sentinel < totalCos){
                sentinel = totalCos; matchIndex = m;
            }
        }
        return matchIndex;
    }
    /**
     * Return permutation set whose sum of cosin between all pair
     * of vectors becomes maximal.
     * <br>
     * Coefficient of correlation is usually 
     * normalized by the variance and the mean, and thus becomes [-1,1].
     * See the comments of MathVector.correlCoef().
     */
    public static final int matchCos(int[][] criteria, int[][] value) {
        // Same search as the double version, on int vectors.
        int[][] zCriteria = MathVector.zeroSet(criteria,MathVector.mean(criteria));
        int[][] zValue = MathVector.zeroSet(value,MathVector.mean(value));
        int[][] matchSet = permutationSets(0,criteria.length-1);
        int matchIndex = 0;
        double sentinel = 0d;
        for (int n=0; n<criteria.length; n++){
            sentinel += MathVector.cos(zCriteria[n],zValue[matchSet[0][n]]);
        }
        for (int m=1; m<matchSet.length; m++){
            double totalCos = 0d;
            for (int n=0; n<criteria.length; n++){
                totalCos += MathVector.cos(zCriteria[n],zValue[matchSet[m][n]]);
            }
            if (sentinel < totalCos){
                sentinel = totalCos; matchIndex = m;
            }
        }
        return matchIndex;
    }
    
    /**
     * Return permutation set minimizing the sum of the norm
     * between all pair of vectors.
     */
    public static final int matchNorm(double[][] criteria, double[][] value) {
        // Row 0 seeds the smallest total. Strict < keeps the earliest row among equal totals, and
        // the index refers to permutationSets(0, criteria.length-1).
        int[][] matchSet = permutationSets(0,criteria.length-1);
        int matchIndex = 0;
        double sentinel = 0;
        for (int n=0; n<criteria.length; n++){
            sentinel += MathVector.norm(criteria[n],value[matchSet[0][n]]);
        }
        for (int m=1; m<matchSet.length; m++){
            double totalNorm = 0;
            for (int n=0; n<criteria.length; n++){
                totalNorm += MathVector.norm(criteria[n],value[matchSet[m][n]]);
            }
            if (totalNorm < sentinel){
                sentinel = totalNorm; matchIndex = m;
            }
        }
        return matchIndex;
    }
    
    public static final int matchNorm(int[][] criteria, int[][] value){
        int[][] matchSet = permutationSets(0,criteria.length-1);
        int matchIndex = 0;
        // Distances are summed in int, so totals wrap past Integer.MAX_VALUE.
        int sentinel = 0;
        for (int n=0; n<criteria.length; n++){
            sentinel += MathVector.norm(criteria[n],value[matchSet[0][n]]);
        }
        for (int m=1; m<matchSet.length; m++){
            int totalNorm = 0;
            for (int n=0; n<criteria.length; n++){
                totalNorm += MathVector.norm(criteria[n],value[matchSet[m][n]]);
            }
            if (totalNorm < sentinel){
                sentinel = totalNorm; matchIndex = m;
            }
        }
        return matchIndex;
    }
    
    /**
     * Pair each vector in array[] criteria with a distinct vector
     * in array[] finValue, taking the pairs with the smallest distance
     * first. For each index of criteria, the corresponding index of
     * array[] finValue is returned. You can get the distance by
     * MathVector.norm().
     */
    public static final int[] matchOrderNorm(int[][] criteria,
                                              int[][] finValue){
        int[] result = new int[criteria.length];
        ArrayList<int[]> initArray = new ArrayList<int[]>();
        ArrayList<int[]> finArray = new ArrayList<int[]>();
        // The lists share the vector references but are nulled on their own, so criteria and
        // finValue stay intact. finValue needs at least criteria.length vectors; extras are
        // ignored.
        for (int i=0; i<result.length; i++){ //copy
            initArray.add(criteria[i]);
            finArray.add(finValue[i]);
        }     
        // Greedy pairing: each of the n passes takes the closest remaining pair over all unused
        // rows and columns, O(n^2) per pass.
        for (int n=0; n<result.length; n++){
            int indexInit = 0;
            int indexFin = 0;
            // Only distances below this value can be selected.
            int sentinel = 999999999;
            for (int i=0; i<initArray.size(); i++){
                if (initArray.get(i) != null){
                    for (int j=0; j<finArray.size(); j++){
                        if (finArray.get(j) != null){
                            int difference = MathVector.norm(initArray.get(i),
                                                             finArray.get(j));
                            // Strict < keeps the first pair in scan order among equal distances.
                            if (difference < sentinel){
                                sentinel = difference;
                                indexInit = i;
                                indexFin = j;
                            }
                        }
                    }
                }
            }
            result[indexInit] = indexFin;
            // Nulling marks both vectors as used, so later passes skip them.
            initArray.set(indexInit,null);
            finArray.set(indexFin,null);
        }
        return result;
    }

    /*
     * Return order of vectors for ref (refferences).
     * Step 1: fill nMatch, the number of matches between 
     *         each pair of vectors of data and vectors of ref.
     * Step 2: set the order of ref makimizing nMatch.
     * [note] ties in nMatch are resolved by the ratio of norm to normSum
     */
    public static final int[] match(double[][] data, int[] histogram,
                                    double[][] ref, double[][] dest,
                                    int[] cluster) {
        int n; int m; int i;
        int nRef = ref.length;
        double[][] nMatch = new double[nRef][nRef];
        // ref is changed in place: the first three components of each ref[n] are overwritten with
        // those of its nearest data point. By the end every ref[] entry is null. Data and ref
        // vectors need at least three components.
        for (n=0; n<nRef; n++){ // move each ref[] onto its nearest data point
            m = findNearest(data, ref[n]);
            System.arraycopy(data[m],0,ref[n],0,3); //copy xyz
        }
        // nMatch[c][m] counts the data points of cluster c whose nearest moved ref is m. When
        // histogram is given, each point is weighted by histogram[i]. cluster[i] must lie in [0,
        // nRef).
        if (histogram == null){
            for (i=0; i<data.length; i++){
                m = findNearest(ref, data[i]);
                nMatch[cluster[i]][m]++;
            }
        } else {
            for (i=0; i<data.length; i++){
                m = findNearest(ref, data[i]);
                nMatch[cluster[i]][m]+=histogram[i];
            }
        }
        // the moved ref points, kept for the tie break after their columns are cleared
        double[][] refPoint = ref.clone();
        // store order
        int[] order = new int[nRef];
        // search max match and set order
        int indexOld = 0;
        int indexNew = 0;
        // Each pass takes the largest remaining count, then removes its row and column, so every
        // ref index gets exactly one cluster row.
        for (int k=0; k<order.length; k++){
            // With non-negative weights every count is at least 0, so the first remaining cell
            // always beats -1.
            double sentinel = -1;
            for (i=0; i<nRef; i++){
                if (nMatch[i] != null){ // in case of null
                    for (int j=0; j<nRef; j++){
                        if (ref[j] != null){ // in case of null
                            if (nMatch[i][j] > sentinel){
                                // takes the correspondence with largest of nMatch
                                sentinel = nMatch[i][j];
                                indexOld = i;
                                indexNew = j;
                            } else if (nMatch[i][j] == sentinel
                                       && indexNew == j){
                                /* for the number of matching agree, 
                                   make the order minimizing "inter edge length" */
                                double r1 = MathVector.norm(dest[indexNew], 
                                                            refPoint[indexOld])
                                    /MathVector.normSum(dest,refPoint[indexOld]);
                                // On an equal count in the same ref column, the current row is
                                // kept only if its ref point has the smaller share of summed
                                // distance to dest[indexNew]. Otherwise, including equal ratios, i
                                // replaces it.
                                double r2 = MathVector.norm(dest[indexNew], 
                                                            refPoint[i])
                                    /MathVector.normSum(dest,refPoint[i]);                             
                                indexOld = (r1<r2? indexOld : i);
                            }
                        }
                    }
                }
            }
            // order[j] is the cluster row assigned to ref index j.
            order[indexNew] = indexOld; // set order
            nMatch[indexOld]=null; ref[indexNew] = null; // make cleared
        }
        return order;
    }
    /**
     * Find nearest vector in vec1 to vec2. Return index of vec1.
     */
    public static final int findNearest(int[][] vec1, int[] vec2) {
        // Squared Euclidean distance over vec2.length components, summed in int. vec1 must be
        // non-empty, and the lowest index wins among equal distances.
        int m = 0; int norm; int minNorm = 0;
        for (int d=0; d<vec2.length; d++){
            minNorm += (vec1[0][d]-vec2[d])*(vec1[0][d]-vec2[d]);
        }
        for (int n=1; n<vec1.length; n++){
            norm = 0;
            for (int d=0; d<vec2.length; d++){
                norm += (vec1[n][d]-vec2[d])*(vec1[n][d]-vec2[d]);
            }
            if (norm < minNorm){ m = n; minNorm = norm; }
        }
        return m;
    }
    /**
     * Find nearest vector in vec1 to vec2. Return index of vec1.
     */
    public static final int findNearest(double[][] vec1, double[] vec2) {
        // Squared distance over vec2.length components. vec1 must be non-empty, and the lowest
        // index wins among equal distances.
        int m = 0; double norm; double minNorm = 0.0;
        for (int d=0; d<vec2.length; d++){
            minNorm += (vec1[0][d]-vec2[d])*(vec1[0][d]-vec2[d]);
        }
        for (int n=1; n<vec1.length; n++){
            norm = 0.0;
            for (int d=0; d<vec2.length; d++){
                norm += (vec1[n][d]-vec2[d])*(vec1[n][d]-vec2[d]);
            }
            if (norm < minNorm){ m = n; minNorm = norm; }
        }
        return m;
    }

    /**
     * Find 2nd nearest vector in vec1 to vec2
     * except for the first neighbor index given by first
     * <br>
     * Return index of vec1.
     */
    public static final int findSecondNearest(double[][] vec1, double[] vec2,
						  int first) {
	int m; double norm; double minNorm = 0.0;
	// The start candidate is the lowest index other than first, so first == 0 needs at least two
	// vectors. The result is never first, and ties go to the lowest index.
	if (first != 0){
	    m = 0;
	    for (int d=0; d<vec2.length; d++){
		minNorm += (vec1[0][d]-vec2[d])*(vec1[0][d]-vec2[d]);
	    }
	} else {
	    m = 1;
	    for (int d=0; d<vec2.length; d++){
		minNorm += (vec1[1][d]-vec2[d])*(vec1[1][d]-vec2[d]);
	    }
	}

	for (int n=0; n<vec1.length; n++){
	    if (n != first){
		norm = 0.0;
		for (int d=0; d<vec2.length; d++){
		    norm += (vec1[n][d]-vec2[d])*(vec1[n][d]-vec2[d]);
		}
		if (norm < minNorm){ m = n; minNorm = norm; }
	    }
	}
	return m;
    }
    
    /**
     * Find the vector in vec1 with the largest cosine to vec2.
     * Return index of vec1.
     */
    public static final int findLargestCos(double[][] vec1, double[] vec2) {
        int m = 0;
        // vec1 must be non-empty; strict > keeps the lowest index among equal cosines.
        double maxCos = MathVector.cos(vec1[0],vec2); double cos;
        for (int n=1; n<vec1.length; n++){
            cos = MathVector.cos(vec1[n],vec2);
            if (cos > maxCos){ m = n; maxCos = cos; }
        }
        return m;
    }

    /**
     * Find K Nearest Neighbor. Be careful! 
     * input is assumed to be 3 dimensional.
     * 
     * This method devides space into many small cubes of side length of
     * 'interval' and allocates each data point to a cube which includes
     * the data point. To find k-nearest neighbor points of a certain data
     * point P, the block of cubes around P is enlarged until it holds
     * more than k points. And norms between P and all data points in
     * that block are calculated. Norms are sorted by SortDouble class.
     * Then this method outputs k data points with k smallest norms.
     * The above method is faster than the method to compare P and all other
     * data points, especially as the number of data points becomes large.
     * 
     * interval must be chosen with care.
     * A large interval may cause uneven cluster elements and can lead
     * nearest operations to tend to be O(n^2). On the other hand, A
     * small interval may cause many empty cubes which cannot
     * be used for assining or finding neighbor points.
     * 
     * @param input N data points devided by space
     * @param interval size of box in which data points are
     * @param k	         number of neighbors
     * @return an array storing k neighbors of each data
     */
    public static final int[][] findKNearestNeighbor(double[][] input,
						     int interval,
						     int k){

	Statistics stat = new Statistics(input);
	double[] max = stat.getMax();
	double[] min = stat.getMin();

	int[] l = new int[max.length]; // [x,y,z]
	for (int i=0; i<max.length; i++){
	    // Cells per axis; the +1 puts the point at max into the last cell. With min 0, max 10 and
	    // interval 4, l=3 and max falls in cell 10/4=2. Only the first three axes are used.
	    l[i] = (int)((max[i]-min[i])/interval)+1;
	}

	// allocate data points into small zones defined by interval
	ArrayList<String>[][][] zone = new ArrayList[l[0]][l[1]][l[2]];
	
	for (int x=0; x<l[0]; x++){
	    for (int y=0; y<l[1]; y++){
		for (int z=0; z<l[2]; z++){
		    zone[x][y][z] = new ArrayList<String>();
		}
	    }
	}

	for (int i=0; i<input.length; i++){
	    int a = (int)((input[i][0]-min[0])/interval);
	    int b = (int)((input[i][1]-min[1])/interval);
	    int c = (int)((input[i][2]-min[2])/interval);
	    // Indices are stored as strings and parsed back during the search.
	    zone[a][b][c].add(Integer.toString(i));
	}

	int[][] nearestNeighbors = new int[input.length][k];

	// search nearest neighbors of each data
	for (int in=0; in<input.length; in++){

	    int a = (int)((input[in][0]-min[0])/interval);
	    int b = (int)((input[in][1]-min[1])/interval);
	    int c = (int)((input[in][2]-min[2])/interval);

	    // coef starts at 1, so the first block is 3x3x3 cells, clipped at the grid border.
	    int coef=0; // half width of the searched block of cubes
	    int nPoints; // number of data points in the block

	    // enlarge the block until
	    // the number of data points is larger than k
	    do {
		// The block includes the point itself, so it must hold more than k points to give k
		// others. input needs more than k points; otherwise the block grows past the whole grid
		// and the loop never ends.
		coef++;
		nPoints=0;

		// calculate No. of datapoints in the block
		for (int x=-coef; x<=coef; x++){
		    if (0<=a+x && a+x<l[0]){
			for (int y=-coef; y<=coef; y++){
			    if (0<=b+y && b+y<l[1]){
				for (int z=-coef; z<=coef; z++){
				    if (0<=c+z && c+z<l[2]){
					nPoints += zone[a+x][b+y][c+z]
					    .size();
				    }
				}
			    }
			}
		    }
		}
	    } while (nPoints <= k);

	    // Exactly nPoints-1 entries: every point in the final block except the point itself.
	    double[] norms = new double[nPoints-1];
	    int[] indices = new int[nPoints-1];

	    // search all data points in the block
	    int count=0;
	    for (int x=-coef; x<=coef; x++){
		if (!(0<=a+x && a+x<l[0])) continue;
		for (int y=-coef; y<=coef; y++){
		    if (!(0<=b+y && b+y<l[1])) continue;
		    for (int z=-coef; z<=coef; z++){
			if (!(0<=c+z && c+z<l[2])) continue;
			for (int n=0; n<zone[a+x][b+y][c+z].size();
											   n++){
			    // index of point in a zone
			    int index = Integer
				.parseInt(zone[a+x][b+y][c+z]
							   .get(n));
			    // skip the point itself
			    if (index == in) continue;
			    norms[count]
				= MathVector.norm(input[in],
						  input[index]);
			    indices[count] = index;

			    count++;
			}
		    }
		}
	    }
	    // Ascending by distance. Equal distances come out in heap order, not index order.
	    SortDouble sd = new SortDouble(norms);

	    for (int i=0; i<k; i++){
		nearestNeighbors[in][i]
		    = indices[sd.getOrder(i)];
	    }
	}
	return nearestNeighbors;
    }
}
