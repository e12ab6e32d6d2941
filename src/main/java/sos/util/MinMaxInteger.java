/*
 * Tracks a running maximum or minimum over a sequence of ints, and the zero-based position where
 * it first occurred.
 */
package sos.util;

public class MinMaxInteger{
	private int current = - 1;
	private int index = - 1;
	private int sentinel;

	public void setInit(int value){
		sentinel = value;
		index = 0;
		current = 1;
	}

	public void compareMax(int value){
		// The strict comparison keeps the earlier index on ties.
		if( sentinel < value){
			sentinel = value;
			index = current;
		}
		current++;
	}

	public void compareMin(int value){
		if( value < sentinel){
			sentinel = value;
			index = current;
		}
		current++;
	}

	public final int getIndex(){ return( index);}

	public final int getValue(){ return( sentinel);}
}
