package sos.util;

/**
 * Heap sort of an array of int. The values are not moved;
 * the ascending order of their indices is recorded instead.
 */
public final class SortInteger extends Sort{
    private int[] input; // values being sorted
    private int min;
    private int max;

    /**
     * Constructor for sorting ascendingOrder[0-length]
     */
    public SortInteger(int[] input){
	this.input = input;
	initAscendingOrder(input.length);
	setRange(0,input.length);
	sort();
    }

    /**
     * Constructor for sorting only ascendingOrder[start-end] elements.
     */
    public SortInteger(int[] input, int start, int end){
	this.input = input;
	initAscendingOrder(input.length);
	setRange(start,end);
	sort();
    }

    /**
     * Sort only element sepecified by start and end
     */
    @Override
    public void sortAdditional(int start,int end){
	setRange(start,end);
	sort();
    }

    /**
     * Heap sort of the indices in the current range.
     */
    @Override
    protected void sort() {
	heap = new int[range];
	int num;
	int i,j,k;

	// generate heap
	num = 0;
	for (i=0; i<range; ++i) {
	    // heap holds input indices at 1-based positions read as j-1 and k-1. New entries are
	    // sifted up, building a min-heap.
	    heap[num++] = i+offset; // store offset here
	    for (j=num, k=num/2;
		 1<j && input[heap[j-1]]<input[heap[k-1]];
		 j=k, k=j/2)
		swap(j-1, k-1);
	}
	
	// generate sorted sequence
	for (i=0; 0<num; ++i) {
	    // The root is the smallest remaining value; output fills
	    // ascendingOrder[offset..offset+range-1]. Equal values are not kept in index order.
	    ascendingOrder[i+offset] = heap[0]; // store offset here!!
	    // heap delete
	    heap[0] = heap[--num];
	    // Sift down toward the smaller child, swapping while the child is smaller.
	    for (j=1, k=j*2; k<=num; j=k, k=j*2) {
		if (k+1<=num && input[heap[k]]<input[heap[k-1]])
		    ++k;
		if (input[heap[k-1]]<input[heap[j-1]])
		    swap(j-1, k-1);
	    }
	}
	heap = null; // delete heap
    }

    /**
     * Obtain the array of ranking.
     * and ties are assigned the smallest value
     * See example.
     * e.g.        input[]       = {7, -3, 2, 2, 9, 2}
     *             ascendingOrder[] = {1  , 2   , 3  , 5, 0   , 4}
     *             rt       = {4  , 0   , 1  , 1, 5   , 1}
     */
    @Override
    public int[] getTieRank(){
	int[] tieRank = new int[ascendingOrder.length];
	if (tieRank.length > 0) tieRank[0]=0;

	int ranking;
	for (int i=1; i<tieRank.length; i++){
	    // Needs the whole input sorted. Equal values take the position of their first member, and
	    // the next distinct value takes its own position, so {7,-3,2,2,9,2} gives {4,0,1,1,5,1}.
	    if (input[ascendingOrder[i]]
		== input[ascendingOrder[i-1]]){
		ranking = tieRank[ascendingOrder[i-1]];
	    } else {
		ranking = i;
	    }
	    // record ascendingOrder[i] onto tieRank[0..n]
	    tieRank[ascendingOrder[i]] = ranking;
	}

	return tieRank;
    }

    /**
     * Return the positions in the sorted order where a new distinct
     * value starts, followed by the total length.
     */
    @Override
    public int[] getDistributive(){
	// At most ascendingOrder.length+1 entries are added, and 2 for an empty input. Sorted
	// {-3,2,2,2,7,9} gives {0,1,4,5,6}; an empty input gives {0,0}.
	FirstInFirstOut fifo = new FirstInFirstOut(ascendingOrder.length+2);
	fifo.add(0);
	for (int i=1; i<ascendingOrder.length; i++){
	    if (input[ascendingOrder[i]]
		 != input[ascendingOrder[i-1]]){
		fifo.add(i);
	    }
	}
	fifo.add(ascendingOrder.length);
	return fifo.toArray();
    }

    /**
     * Find the maximum if it is needed.
     */
    @Override
    public void findMax(){
	// input must be non-empty; the first index wins among equal maxima.
	if (maxIndex > -1) return; 
	maxIndex = 0;
	max = input[0];
	for (int i=1; i<input.length; i++){
	    if (input[i] > max){
		max = input[i];
		maxIndex = i;
	    }
	}
    }
    /**
     * Find the minimum if it is need.
     */
    @Override
    public void findMin(){
	// input must be non-empty; the first index wins among equal minima.
	if (minIndex > -1) return;
	minIndex = 0;
	min = input[0];
	for (int i=1; i<input.length; i++){
	    if (input[i] < min){
		min = input[i];
		minIndex = i;
	    }
	}
    }
}
