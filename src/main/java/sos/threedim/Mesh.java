/*
 * Keeps vertices inherited from Object3D plus faces that refer to them by list index, and writes
 * both out as a Metasequoia text document.
 */
package sos.threedim;

import ij.IJ;

import java.util.ArrayList;

/**
 * Mesh
 * 
 * 
 */
public class Mesh extends Object3D {

  /**
   * Faces store indices only; nothing checks them against the vertex list.
   */
  private ArrayList<Face> faces = new ArrayList<Face>();


  /**
   * constructor
   */
  public Mesh() {

  }

	public void addFace3(int v1, int v2, int v3) {

		Face3 face = new Face3(v1, v2, v3);
		faces.add(face);

	}

	public void addFace4(int v1, int v2, int v3, int v4) {

		Face4 face = new Face4(v1, v2, v3, v4);
		faces.add(face);

	}

	public int getFaceNumber() {

		return faces.size();

	}

	/**
	 * Builds the whole document by string concatenation: fixed scene and object headers, a vertex
	 * block, a face block, then Eof, with every line ending in CRLF.
	 */
	public String toMetasequoia() {

		// First Part

		String text = "";
		text += "Metasequoia Document\r\n";
		text += "Format Text Ver 1.0\r\n";

		text += "\r\nScene {\r\n";
		text += "\tpos 0.0000 0.0000 1500.0000\r\n";
		text += "\tlookat 0.0000 0.0000 0.0000\r\n";
		text += "\thead -14.1736\r\n";
		text += "\tpich -0.0364\r\n";
		text += "\tortho 0\r\n";
		text += "\tzoom2 5.0000\r\n";
		text += "\tamb 0.250 0.250 0.250\r\n";
		text += "}\r\n";

		text += "Object \"obj1\" {\r\n";
		text += "\tvisible 15\r\n";
		text += "\tlocking 0\r\n";
		text += "\tshading 1\r\n";
		text += "\tfacet 59.5\r\n";
		text += "\tcolor 0.898 0.498 0.698\r\n";
		text += "\tcolor_type 0\r\n";

		// Vertex Sets
		text += "\tvertex " + vertices.size() + " {\r\n";

		// Each vertex is written in model coordinates, not passed through the local matrix, with
		// four decimals via IJ.d2s.
		for (int i = 0; i < vertices.size(); i++) {

			Vertex v = vertices.get(i);
			// use IJ.d2s to convert to 4 digit (when 0.000 case)
			text += "\t\t" + IJ.d2s(v.getX(), 4) + " " + IJ.d2s(v.getY(), 4)
					+ " " + IJ.d2s(v.getZ(), 4) + "\r\n";
		}
		text += "\t}\r\n";

		// Face Sets
		text += "\tface " + faces.size() + " {\r\n";

		// Face indices are written as stored, so they must match positions in the vertex list
		// written above.
		for (int i = 0; i < faces.size(); i++) {

			Face f = faces.get(i);
			int[] index = f.getVertexIndex();

			// Any face without exactly three indices is written as a four-index face with eight UV
			// values.
			if (index.length == 3) {
				text += "\t\t3 V(" + index[0] + " " + index[1] + " " + index[2]
						+ ") UV(1.00000 0.00000 1.00000 0.00000 0.00000 0.00000)\r\n";
			} else {
				text += "\t\t4 V(" + index[0] + " " + index[1] + " "
						+ index[2] + " " + index[3]
						+ ") UV(1.00000 0.00000 1.00000 0.00000 0.00000 0.00000 0.00000 0.00000)\r\n";
			}

		}
		text += "\t}\r\n";

		text += "}\r\n";

		text += "Eof\r\n";

		return text;

	}

}
