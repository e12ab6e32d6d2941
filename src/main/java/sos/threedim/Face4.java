package sos.threedim;

/**
 * Quadrangle Model
 * 
 * 
 */
public class Face4 extends Face {

	/**
	 * constructor
	 * 
	 * @param v1
	 *            index for vertex1
	 * @param v2
	 *            index for vertex2
	 * @param v3
	 *            index for vertex3
	 * @param v4
	 *            index for vertex4
	 */
	public Face4(int v1, int v2, int v3, int v4) {

		// Indices are positions in the owning object's vertex list, kept in the given order.
		vertexIndex = new int[4];

		vertexIndex[0] = v1;
		vertexIndex[1] = v2;
		vertexIndex[2] = v3;
		vertexIndex[3] = v4;

	}

}
