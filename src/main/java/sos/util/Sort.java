package sos.util;

/**
 * The abstract class for the more extended, readable and efficient
 * sorting/ranking. The classes which inherite this class can be
 * used like Sort sort = new SortXXX(inputArray); and you can easily
 * replace other classes by changing the constructor variables in the
 * line. If you had the classes which are directly used (like
 * SortDouble.java), you had to rewrite all of the lines and classes.
 *
 */
public abstract class Sort {
    /**
     * ascendingOrder is the field stores orders.
     */
    protected int[] ascendingOrder = null;
    /**
     * -1 means not yet computed; findMin and findMax fill these once and then reuse them.
     */
    protected int minIndex = -1;
    protected int maxIndex = -1;

    /**
     * These variables are used only in the sort()s.
     */
    protected int inputLength;
    /**
     * range is end-start (end exclusive) and offset is start; setRange sets both before sort().
     */
    protected int range;
    protected int offset;
    /**
     * heap exists only while sort() runs, so swap() is usable only then.
     */
    protected int[] heap;

    /**
     * Return the order as an array below:
     * ex) ascendingOrder[0] = 4, ascendingOrder[1] = 0, ascendingOrder[2] = 1,
     * ascendingOrder[3] = 3, ascendingOrder[4] = 2.
     * Then the smallest element is 4, the second smallest is 0, the third
     * smallest is 1 and so on. 
     */
    public final int[] getOrder(){
	// Returns the internal array itself, so changing it changes this object's order.
	return ascendingOrder;
    }

    /**
     * Set the order array directly from an external array.
     */
    public final void setOrder(int[] order){
	// Keeps the given array itself, so later changes to it are seen here.
	ascendingOrder = order;
    }

    /**
     * Return the nth element of ascendingOrder array.
     * Note that this method returns NOT n-th smallest element
     * but the index of it.
     * ex) ascendingOrder[0] = 4, ascendingOrder[1] = 0, ascendingOrder[2] = 1,
     * getOrder(2) returns 1, getOrder(1) returns 0.
     */
    public final int getOrder(int index){
	return ascendingOrder[index];
    }

    /**
     * Return the ranking obtained from ascendingOrder[].
     * e.g.    input[0] = 7.3 , input[1] = -3.5, input[2] = 2.1
     * ascendingOrder[] = {1  , 2   , 0   }
     * ranking[]= {2 , 0   , 1   }
     */
    public final int[] getRank(){
	int[] ranking = new int[ascendingOrder.length];
	// ranking is the inverse permutation of ascendingOrder: {1,2,0} gives {2,0,1}.
	for (int i=0; i<ascendingOrder.length; i++){
	    // record ascendingOrder[i] into ranking[0..n]
	    ranking[ascendingOrder[i]] = i;
	}
	return ranking;
    }

    /**
     * Return an array storing ranking including tie.
     */
    public abstract int[] getTieRank();

    /**
     * Find the minimum of the array and set minIndex as the index
     * of it.
     */
    public abstract void findMin();

    /**
     * Find the maximum of the array and set maxIndex as the index
     * of it.
     */
    public abstract void findMax();

    /**
     * Swap heap[i] and heap[j]. This is used only in the sort()s.
     */
    protected void swap(int i, int j){
	int value = heap[i];
	heap[i] = heap[j];
	heap[j] = value;
    }

    /**
     * Return the positions in the sorted order where a new distinct
     * value starts, followed by the total length.
     */
    public abstract int[] getDistributive();

    /**
     * Sort only the elements from start to end.
     */
    public abstract void sortAdditional(int start, int end);

    /**
     * Sort the current range using min-heap sorting. After completion,
     * ascendingOrder[] will have the list of sort index, such that
     * input[ascendingOrder[offset]] is the lowest element of the range.
     * input[] itself is not modified.
     */
    protected abstract void sort();

    /**
     * Given a specific array, return the array rearranged by
     * ascendingOrder[].
     * e.g.)     ascendingOrder[] = {2, 0, 3, 1},
     * data[] = {d, y, b, e}
     * return {b, d, e, y}
     */
    public final Object[] sort(Object[] data){
	// clone keeps the runtime component type of data, so the result can be cast back, e.g. to
	// String[]. Every slot is then overwritten; data.length must not exceed ascendingOrder.length.
	Object[] result = data.clone();
	for (int i=0;i<data.length;i++){
	    result[i] = data[ascendingOrder[i]];
	}
	return result;
    }

    /**
     * The similar method for the array of double.
     */
    public final double[] sort(double[] data){
	double[] result = new double[data.length];
	for (int i=0;i<data.length;i++){
	    result[i] = data[ascendingOrder[i]];
	}
	return result;
    }

    /**
     * The similar method for the array of integer.
     */
    public final int[] sort(int[] data){
	int[] result = new int[data.length];
	for (int i=0;i<data.length;i++){
	    result[i] = data[ascendingOrder[i]];
	}
	return result;
    }

    /**
     * Set the internal fields for this sorting. offset and range are
     * used in sort().
     */
    protected void setRange(int start, int end){
	offset = start;
	// setRange(2,5) gives offset 2 and range 3, so positions 2, 3 and 4 are sorted.
	range = end-start;
    }

    /**
     * Set the internal ascendingOrder. All elements are set to its index at first.
     */
    protected void initAscendingOrder(int l){
	ascendingOrder = new int[l];
	// Starting from the identity lets positions outside a partial range keep their own index.
	for (int i=0; i<l; i++) ascendingOrder[i] = i;
    }
}
