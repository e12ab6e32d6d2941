/*
 * Turns an Oval into vertices at z = 0, one per resolution step, then calls update to set the
 * center and bounds radius.
 */
package sos.threedim;

import java.awt.Point;

import sos.util.Oval;

public class Curve3D extends Object3D {

	public Curve3D(int resolution, int radius) {
		Oval oval = new Oval(resolution);
		oval.makeOval(0.0, 0.0, radius);
		convertOvalToCurve(oval);
	}

	public Curve3D(int resolution, int radiusX, int radiusY) {
		// The 1.0 factor avoids integer division: radii 10 and 5 give a y factor of 0.5, not 0.
		double[][] mx = { { 1.0, 0.0 }, { 0.0, 1.0 * radiusY / radiusX } };
		Oval oval = new Oval(resolution);
		oval.makeOval(0.0, 0.0, radiusX, mx);
		convertOvalToCurve(oval);
	}

	private void convertOvalToCurve(Oval oval) {
		for (int i = 0; i < oval.getResolution(); i++) {
			Point p = oval.getPoint(i);
			Vertex v = new Vertex(p.x, p.y, 0.0);
			vertices.add(v);
		}
		super.update();
	}

}
