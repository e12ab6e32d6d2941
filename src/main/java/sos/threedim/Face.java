/*
 * Holds a face's vertex indices; getNumber returns their count.
 */
package sos.threedim;

public class Face {

	protected int[] vertexIndex;

	public int getNumber() {
		return vertexIndex.length;
	}

	public int[] getVertexIndex() {
		return vertexIndex;
	}

}
