/*
 * Gives the index offsets from each pixel of a row-major width-by-height image to its neighbors.
 * set8 or set4 selects eight or four neighbors. setNeighbors sorts every pixel into inner (8) or
 * one of eight border positions (0 to 7). setElements then builds two tables for each position:
 * one of fixed length with 0 where a neighbor is missing, and one holding only the neighbors that
 * exist. The constructor runs both setup steps and then selects eight neighbors.
 */
package sos.util;

public class NeighborFrame{
	public int width, height, size;
	private int[] neighborIndex;													/** Position type of each pixel: 8 for inner pixels, 0 to 7 for borders and corners */
	private int neighborNumber;

	int[][] direct = null;
	int[][] exist = null;
	int[][] dir4 = new int[9][4];
	int[][] ex4 = new int[9][];
	int[][] dir8 = new int[9][8];
	int[][] ex8 = new int[9][];

	public NeighborFrame(int w, int h){
		width = w; height = h;
		size = width * height;
		setNeighbors();
		setElements();
		set8();
	}

	private void setNeighbors(){
		neighborIndex = new int[size];
		for( int i = 0; i < neighborIndex.length; i++){ neighborIndex[i] = 8; }
		// The edge loops skip the first and last column and row, because the four corner
		// assignments below set those pixels.
		for( int i = 1; i < width - 1; i++){
			neighborIndex[i] = 5;
			neighborIndex[size - 1 - i] = 1;
		}
		for( int i = 1; i < height - 1; i++){
			neighborIndex[width * i] = 7;
			neighborIndex[width * i + width - 1] = 3;
		}
		neighborIndex[0] = 6;
		neighborIndex[width - 1] = 4;
		neighborIndex[size - 1] = 2;
		neighborIndex[size - width] = 0;
	}

	private final void setElements(){
		// dir8 slots run below-left, below, below-right, right, above-right, above, above-left,
		// left. For example, with width 10, pixel 0 (position 6) gets {0, 10, 11, 1, 0, 0, 0, 0}.
		dir8[0] = new int[ ]{0, 0, 0, 1, - width + 1, - width, 0, 0};
		dir8[1] = new int[ ]{0, 0, 0, 1, - width + 1, - width, - width - 1, - 1};
		dir8[2] = new int[ ]{0, 0, 0, 0, 0, - width, - width - 1, - 1};
		dir8[3] = new int[ ]{width - 1, width, 0, 0, 0, - width, - width - 1, - 1};
		dir8[4] = new int[ ]{width - 1, width, 0, 0, 0, 0, 0, - 1};
		dir8[5] = new int[ ]{width - 1, width, width + 1, 1, 0, 0, 0, - 1};
		dir8[6] = new int[ ]{0, width, width + 1, 1, 0, 0, 0, 0};
		dir8[7] = new int[ ]{0, width, width + 1, 1, - width + 1, - width, 0, 0};
		dir8[8] = new int[ ]{width - 1, width, width + 1, 1, - width + 1, - width, - width - 1, - 1};

		ex8[0] = new int[ ]{1, - width + 1, - width};
		ex8[1] = new int[ ]{1, - width + 1, - width, - width - 1, - 1};
		ex8[2] = new int[ ]{- width, - width - 1, - 1};
		ex8[3] = new int[ ]{width - 1, width, - width, - width - 1, - 1};
		ex8[4] = new int[ ]{width - 1, width, - 1};
		ex8[5] = new int[ ]{width - 1, width, width + 1, 1, - 1};
		ex8[6] = new int[ ]{width, width + 1, 1};
		ex8[7] = new int[ ]{width, width + 1, 1, - width + 1, - width};
		ex8[8] = new int[ ]{width - 1, width, width + 1, 1, - width + 1, - width, - width - 1, - 1};
	

		// dir4 slots run below, right, above, left, with 0 for a missing side.
		dir4[0] = new int[ ]{0, 1, - width, 0};
		dir4[1] = new int[ ]{0, 1, - width, - 1};
		dir4[2] = new int[ ]{0, 0, - width, - 1};
		dir4[3] = new int[ ]{width, 0, - width, - 1};
		dir4[4] = new int[ ]{width, 0, 0, - 1};
		dir4[5] = new int[ ]{width, 1, 0, - 1};
		dir4[6] = new int[ ]{width, 1, 0, 0};
		dir4[7] = new int[ ]{width, 1, - width, 0};
		dir4[8] = new int[ ]{width, 1, - width, - 1};

		ex4[0] = new int[ ]{1, - width};
		ex4[1] = new int[ ]{1, - width, - 1};
		ex4[2] = new int[ ]{- width,- 1};
		ex4[3] = new int[ ]{width, - width, - 1};
		ex4[4] = new int[ ]{width, - 1};
		ex4[5] = new int[ ]{width, 1, - 1};
		ex4[6] = new int[ ]{width, 1};
		ex4[7] = new int[ ]{width, 1, - width};
		ex4[8] = new int[ ]{width, 1, - width, - 1};
	}

	/**
	 * Both lookups follow whichever table set8 or set4 selected last.
	 */
	public final int[] getDir(int pn){return(direct[neighborIndex[pn]]); }

	public final int[] getExist(int pn){return(exist[neighborIndex[pn]]); }

	public final void set8(){
		direct = dir8;
		exist = ex8;
		neighborNumber = 8;
	}

	public final void set4(){
		direct = dir4;
		exist = ex4;
		neighborNumber = 4;
	}

	public final int getNumber(){ return( neighborNumber);}
}
