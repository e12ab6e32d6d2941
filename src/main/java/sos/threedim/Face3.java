package sos.threedim;

/**
 * Triangle Model
 * 
 * 
 */
public class Face3 extends Face {

	/**
	 * constructor
	 * 
	 * @param v1
	 *            index for vertex1
	 * @param v2
	 *            index for vertex2
	 * @param v3
	 *            index for vertex3
	 */
	public Face3(int v1, int v2, int v3) {

		// Indices are positions in the owning object's vertex list, kept in the given order.
		vertexIndex = new int[3];

		vertexIndex[0] = v1;
		vertexIndex[1] = v2;
		vertexIndex[2] = v3;

	}

}
