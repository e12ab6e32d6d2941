package sos.util;

/** This class implements First-In-First-Out buffer to store data which can be an element of int array. */
public final class FirstInFirstOut{
	private int[] elements;															/** FIFO */
	private int first, last, marker;												/** Index for head, tail and marker */
	/**
	 * Tells full from empty when first equals last.
	 */
	private boolean overFlow = false;												/** True when the tail has wrapped around to the start of the array */

/** This constructor makes an array.length = capacity. */
	public FirstInFirstOut( int capacity){
		elements = new int[ capacity];
		for( int i = 0; i < capacity; i++){ elements[i] = - 1;}						/** Elements is initialized */
		first = 0; last = 0;
	}

/** A new element is added at the tail of FIFO. */
	public final void add( int value){
		// Callers must keep the size within capacity. A further add lands on the head slot.
		elements[ last] = value;
		last++;
		if( last == elements.length){ last = 0; overFlow = true;}
	}

/** This method gets the element at the head of FIFO. */
	public final int get(){
		int value = elements[ first];
		first++;
		if( first == elements.length){ first = 0; overFlow = false;}
		return( value );
	}

/** Elements in FIFO is checked. */
	public final boolean isEmpty(){ return( first == last && ! overFlow ); }

	public final void setMarker(){ marker = first; }

	public final void rewindToMarker(){
		first = marker;
		// A rewound head at or after the tail is treated as wrapped.
		if( last <= first){ overFlow = true; }
	}

/** The elements in FIFO are returned as int[] and FIFO is reset to be capable of storing new elements.
The order of the elements in the new array is maintained. */
	public final int[] toArray(){
		int[] result = makeArray( first, last);
		overFlow = false;
		// The buffer is emptied here, but the array is kept for reuse.
		first = last;
		return(result);
	}

/** This method returns an array as int[] constructed from the designated part of the original array.
The elements are copied keeping their order. */
	private final int[] makeArray(int startPoint, int endPoint){
		int[] result;
		if( overFlow){
			// Example: capacity 5, first 3, last 2, wrapped. That copies indices 3 and 4, then 0
			// and 1, giving length 4.
			int latter = elements.length - startPoint;
			result = new int[ latter + endPoint];
			System.arraycopy( elements, startPoint, result, 0, latter);
			System.arraycopy( elements, 0, result, latter, endPoint);
		}else{
			result = new int[ endPoint - startPoint];
			System.arraycopy( elements, startPoint, result, 0, result.length);
		}
		return( result);
	}

	public final int getSize(){
		int n = 0;
		if( overFlow){
			n = elements.length - first + last;
		}else{
			n = last - first;
		}
		return( n);
	}

	public final int getCapacity(){ return( elements.length ); }
}
