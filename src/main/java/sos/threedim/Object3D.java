/*
 * Holds a list of model-space vertices with their mean center and bounds radius, plus a 3x3 local
 * matrix and offset that are packed into a 4x4 matrix for transforming points. Modifiers such as
 * removeVertex and translate call update, which recomputes the center and radius; addVertex and
 * subdivide leave them as they were. Transformed queries read the 4x4 matrix, which changes only
 * when setLocalMatrix runs, so setLocalCondition, scaleLocalMatrix and translateLocalOffset take
 * effect only after that call.
 */
package sos.threedim;

import java.io.Serializable;
import java.util.ArrayList;

import sos.math.MathMx;
import sos.math.MathVector;
import sos.util.MinMaxDouble;

public class Object3D implements Serializable {

	// model coordinates
	protected ArrayList<Vertex> vertices = new ArrayList<Vertex>();

	// world coordinates: base of model coordinates. this is changed by local
	// conditions.
	protected Vertex center = new Vertex();
	/**
	 * Largest distance from the center to any vertex; 0 when there are no vertices.
	 */
	protected double boundsRadius;

	// local coordinates: condition for world coordinates. basically, this
	// should start with unit matrix.
	private static final double[][] UNIT_LOCAL_MATRIX = { { 1.0, 0.0, 0.0 },
			{ 0.0, 1.0, 0.0 }, { 0.0, 0.0, 1.0 } };
	private static final double[] NO_OFFSET = { 0.0, 0.0, 0.0 };
	/**
	 * 4x4 matrix used by transform: the 3x3 part sits top-left and the offset fills the first
	 * three entries of the fourth row.
	 */
	private double[][] localDummyMatrix = { { 1.0, 0.0, 0.0, 0.0 },
			{ 0.0, 1.0, 0.0, 0.0 }, { 0.0, 0.0, 1.0, 0.0 },
			{ 0.0, 0.0, 0.0, 1.0 } };
	protected double[][] localMatrix = { { 1.0, 0.0, 0.0 }, { 0.0, 1.0, 0.0 },
			{ 0.0, 0.0, 1.0 } };
	protected double[] localOffset = { 0.0, 0.0, 0.0 };

	private int userIndex = -1;
	/**
	 * Static scratch arrays shared by every instance; each transform call overwrites them.
	 */
	private static double[] dummyPreVertex = new double[4];
	private static double[] dummyPostVertex = new double[4];

	// constructor
	public Object3D() {
	}

	/**
	 * Builds the 4x4 matrix from either localMatrix or the identity, and from either localOffset
	 * or zero, optionally shifted by minus the center. Example: useWorldOffset false,
	 * originAtCenter true and center (2, 3, 4) give a fourth row of -2, -3, -4, 1.
	 */
	public void setLocalMatrix(boolean useWorldMx, boolean useWorldOffset,
			boolean originAtCenter) {

		double[][] mx;
		if (useWorldMx) {
			mx = localMatrix;
		} else {
			mx = UNIT_LOCAL_MATRIX;
		}

		for (int y = 0; y < 3; y++) {
			System.arraycopy(mx[y], 0, localDummyMatrix[y], 0, 3);
		}

		double[] offset;
		if (useWorldOffset) {
			// Cloning keeps the center subtraction below from changing localOffset or the shared
			// NO_OFFSET constant.
			offset = localOffset.clone();
		} else {
			offset = NO_OFFSET.clone();
		}

		if (originAtCenter) {
			double[] center = getCenterLocation();
			for (int i = 0; i < 3; i++) {
				offset[i] -= center[i];
			}
		}

		for (int i = 0; i < 3; i++) {
			localDummyMatrix[3][i] = offset[i];
		}

	}

	/**
	 * Returns the internal array, so edits by the caller change later transforms.
	 */
	public double[][] getLocalMatrix() {
		return localDummyMatrix;
	}

	public Vertex getCenter() {
		return center;
	}

	public int getVertexNumber() {
		return vertices.size();
	}

	// this method should be called after modifier methods (eg. methods
	// starting with add*, remove*, subdivide())

	protected void update() {
		// An object without vertices has its center at the origin and no radius.
		if (vertices.isEmpty()) {
			center.reset();
			boundsRadius = 0;
			return;
		}
		calculateCenter();
		calculateBoundsRadius();
	}

	private void calculateBoundsRadius() {

		MinMaxDouble mmd = new MinMaxDouble();
		// Compares squared distances and takes one square root at the end; vertices (0,0,0) and
		// (2,0,0) around center (1,0,0) give a radius of 1.
		mmd.setInit(center.distanceSq(vertices.get(0)));
		for (int i = 1; i < vertices.size(); i++) {
			mmd.compareMax(center.distanceSq(vertices.get(i)));
		}
		boundsRadius = Math.sqrt(mmd.getValue());

	}

	/**
	 * get Center Location
	 * 
	 * @return center Location
	 */
	public double[] getCenterLocation() {
		return center.getLocation();
	}

	public double[] getTransformedCenterLocation() {
		return transform(center);
	}

	public double getBoundsRadius() {
		return boundsRadius;
	}

	/**
	 * remove a vertex
	 * 
	 * @param index
	 */
	public final void removeVertex(int index) {

		// A negative index is ignored; an index at or past the size is rejected by the list with
		// an exception.
		if (index < 0) {
			return;
		}
		vertices.remove(index);
		update();
	}

	public int getNearestVertexIndex(double[] coordinate) {
		return getNearestVertexIndex(coordinate, 0, vertices.size());
	}

	/**
	 * Searches vertices in [start, end) by the MathVector.norm distance between each transformed
	 * position and coordinate; start must be a valid index below end. The result adds start to the
	 * position the tracker reports.
	 */
	public int getNearestVertexIndex(double[] coordinate, int start, int end) {
		MinMaxDouble mmd = new MinMaxDouble();
		double d = MathVector.norm(transform(vertices.get(start)), coordinate);
		mmd.setInit(d);
		for (int i = start + 1; i < end; i++) {
			d = MathVector.norm(transform(vertices.get(i)), coordinate);
			mmd.compareMin(d);
		}
		return start + mmd.getIndex();
	}

	public void translate(double dx, double dy, double dz) {

		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = vertices.get(i);
			v.translate(dx, dy, dz);
		}
		update();
	}

	public void translate(double[] d) {

		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = vertices.get(i);
			v.translate(d);
		}
		update();
	}

	/**
	 * Averages the vertex positions into center; vertices (0,0,0) and (2,4,6) give (1,2,3). With
	 * no vertices this would divide by zero, which update avoids by returning early.
	 */
	public void calculateCenter() {

		this.center.reset();

		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = vertices.get(i);
			center.translate(v.getLocation());
		}

		double[] centerArray = center.getLocation();
		centerArray[0] /= vertices.size();
		centerArray[1] /= vertices.size();
		centerArray[2] /= vertices.size();

	}

	/**
	 * subdivide Points like this, 1st to 2nd 2nd to 1st + 2nd /2
	 */

	public void subdivide() {

		// Inserts a midpoint after each vertex and, after the last one, the midpoint of the last
		// and first: A, B, C becomes A, AB, B, BC, C, CA, doubling the count. Needs at least one
		// vertex.
		ArrayList<Vertex> newPoints = new ArrayList<Vertex>();
		for (int i = 0; i < vertices.size() - 1; i++) {
			newPoints.add(vertices.get(i));
			Vertex newP = calcMeanPoint(i, i + 1);
			newPoints.add(newP);
		}
		newPoints.add(vertices.get(vertices.size() - 1));
		Vertex newP = calcMeanPoint(0, vertices.size() - 1);
		newPoints.add(newP);
		vertices = newPoints;

	}

	private Vertex calcMeanPoint(int index1, int index2) {

		Vertex p1 = vertices.get(index1);
		Vertex p2 = vertices.get(index2);

		double x = (p1.getX() + p2.getX()) / 2.0;
		double y = (p1.getY() + p2.getY()) / 2.0;
		double z = (p1.getZ() + p2.getZ()) / 2.0;

		return new Vertex(x, y, z);

	}

	public void setLocalCondition(double[][] mx, double[] offset) {

		// Stores the given arrays themselves, so scaleLocalMatrix and translateLocalOffset later
		// modify the caller's arrays too.
		this.localMatrix = mx;
		this.localOffset = offset;
	}

	/**
	 * get Vertex
	 * 
	 * @param index
	 *            vertex number definition
	 * @return vertex
	 */
	public Vertex getVertex(int index) {
		return vertices.get(index);
	}

	public double[] getVertexLocation(int index) {
		return vertices.get(index).getLocation();
	}

	public double[] getTransformedVertexLocation(int index) {

		return this.transform(vertices.get(index));

	}

	/**
	 * addVertex
	 * 
	 * @param v
	 */
	public void addVertex(Vertex v) {

		// The vertex is added as given; the center and bounds radius are not recomputed here.
		vertices.add(v);
	}

	/**
	 * addVertex
	 * 
	 * @param coordinates
	 */

	public void addVertex(double[] coordinates) {

		Vertex newVertex = new Vertex(coordinates);
		vertices.add(newVertex);

	}

	/*
	 * get minimum x value of model
	 * 
	 * @return minimum x value
	 */
	public double getMinX() {

		// Scans untransformed model x values; throws on an empty list because get(0) is read
		// first.
		MinMaxDouble mmd = new MinMaxDouble();
		mmd.setInit(vertices.get(0).getX());
		for (int i = 1; i < vertices.size(); i++) {
			mmd.compareMin(vertices.get(i).getX());
		}
		return mmd.getValue();

	}

	/*
	 * get minimum y value of model
	 * 
	 * @return minimum y value
	 */
	public double getMinY() {

		MinMaxDouble mmd = new MinMaxDouble();
		mmd.setInit(vertices.get(0).getY());
		for (int i = 1; i < vertices.size(); i++) {
			mmd.compareMin(vertices.get(i).getY());
		}
		return mmd.getValue();

	}

	/*
	 * get minimum z value of model
	 * 
	 * @return minimum z value
	 */
	public double getMinZ() {

		MinMaxDouble mmd = new MinMaxDouble();
		mmd.setInit(vertices.get(0).getZ());
		for (int i = 1; i < vertices.size(); i++) {
			mmd.compareMin(vertices.get(i).getZ());
		}
		return mmd.getValue();

	}

	// set user Index
	public void setUserIndex(int value) {
		userIndex = value;
	}

	public int getUserIndex() {

		return userIndex;
	}

	/**
	 * scaleLocalMatrix
	 * 
	 * @param ratio
	 */
	public void scaleLocalMatrix(double ratio) {
		// Scales only the diagonal: ratio 2 turns an identity into 2, 2, 2 on the diagonal and
		// leaves the other entries alone.
		for (int i = 0; i < 3; i++) {

			localMatrix[i][i] *= ratio;
		}
	}

	public void translateLocalOffset(double[] d) {
		for (int i = 0; i < 3; i++) {
			localOffset[i] += d[i];
		}
	}

	private double[] transform(Vertex vertex) {

		double[] v = vertex.getLocation();
		// The trailing 1.0 pairs with the offset stored in the fourth matrix row. The result is
		// copied into a fresh array, so callers never hold the shared buffer.
		dummyPreVertex[3] = 1.0;
		System.arraycopy(v, 0, dummyPreVertex, 0, 3);
		MathMx.multiple(dummyPreVertex, localDummyMatrix, dummyPostVertex);
		double[] transVertex = new double[3];
		System.arraycopy(dummyPostVertex, 0, transVertex, 0, 3);
		return transVertex;

	}

}
