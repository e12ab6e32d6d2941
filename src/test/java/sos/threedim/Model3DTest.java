/*
 * Checks the threedim types: Mesh written as Metasequoia text, and Object3D centre, bounds radius,
 * nearest-vertex search, translation, removal, local transforms and subdivision. It also covers
 * Line3D squared distance from a point to a segment, and Curve3D points on a circle or ellipse.
 */
package sos.threedim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Model3DTest {

	@Test
	void meshIsWrittenAsAMetasequoiaDocument() {
		Mesh mesh = new Mesh();
		mesh.addVertex(new Vertex(0, 0, 0));
		mesh.addVertex(new Vertex(1.5, 0, 0));
		mesh.addVertex(new double[] {1.5, 2, 0});
		mesh.addVertex(new Vertex(0, 2, -1));
		mesh.addFace3(0, 1, 2);
		mesh.addFace4(0, 1, 2, 3);
		assertEquals(2, mesh.getFaceNumber());

		String text = mesh.toMetasequoia();
		// Lines end with CRLF, and vertex coordinates print with four decimals.
		assertTrue(text.startsWith("Metasequoia Document\r\nFormat Text Ver 1.0\r\n"));
		assertTrue(text.contains("\tvertex 4 {\r\n\t\t0.0000 0.0000 0.0000\r\n\t\t1.5000 0.0000 0.0000\r\n"));
		assertTrue(text.contains("\t\t0.0000 2.0000 -1.0000\r\n\t}\r\n"));
		assertTrue(text.contains("\tface 2 {\r\n\t\t3 V(0 1 2) UV("));
		// a quad has four UV pairs
		assertTrue(text.contains("\t\t4 V(0 1 2 3) UV(1.00000 0.00000 1.00000 0.00000 0.00000 0.00000 0.00000 0.00000)\r\n"));
		assertTrue(text.endsWith("}\r\nEof\r\n"));
	}

	@Test
	void objectKeepsCentreBoundsAndFindsTheNearestVertex() {
		Object3D object = new Object3D();
		for (int x = 0; x < 4; x++) object.addVertex(new Vertex(x, 0, 0));
		object.update();
		assertArrayEquals(new double[] {1.5, 0, 0}, object.getCenterLocation(), 1e-12);
		// The centre is (1.5, 0, 0), and the farthest vertices, at x = 0 and 3, are 1.5 away.
		assertEquals(1.5, object.getBoundsRadius(), 1e-12);
		assertEquals(0, object.getNearestVertexIndex(new double[] {-1, 0, 0}));
		// the index of the vertex, not its position counted from start
		assertEquals(3, object.getNearestVertexIndex(new double[] {3, 0, 0}, 2, 4));
		// Only vertices 2 and 3 are searched, and (0, 0, 0) is closest to 2.
		assertEquals(2, object.getNearestVertexIndex(new double[] {0, 0, 0}, 2, 4));

		object.translate(1, 2, 3);
		// translate moves the centre without another update().
		assertArrayEquals(new double[] {2.5, 2, 3}, object.getCenterLocation(), 1e-12);
		object.removeVertex(-1);
		object.removeVertex(0);
		assertEquals(3, object.getVertexNumber());
		assertEquals(2, object.getMinX(), 1e-12);
		// The two calls remove one vertex; the shifted x values left are 2, 3 and 4, and z stays
		// 3.
		assertEquals(3, object.getMinZ(), 1e-12);
		// removing every vertex leaves the centre at the origin
		for (int i = 0; i < 3; i++) object.removeVertex(0);
		assertArrayEquals(new double[] {0, 0, 0}, object.getCenterLocation(), 1e-12);
		assertEquals(0, object.getBoundsRadius(), 1e-12);
	}

	@Test
	void localMatrixAndOffsetTransformVertices() {
		Object3D object = new Object3D();
		object.addVertex(new Vertex(2, 0, 0));
		object.addVertex(new Vertex(4, 0, 0));
		object.update();
		object.setLocalCondition(new double[][] {{0, 1, 0}, {-1, 0, 0}, {0, 0, 1}}, new double[] {0, 0, 5});
		object.scaleLocalMatrix(2);
		object.setLocalMatrix(true, false, false);
		// the diagonal is scaled, the off-diagonal terms rotate x into y
		assertArrayEquals(new double[] {0, 2, 0}, object.getTransformedVertexLocation(0), 1e-12);
		object.translateLocalOffset(new double[] {1, 0, 0});
		object.setLocalMatrix(false, true, true);
		assertArrayEquals(new double[] {1, 0, 5}, object.getTransformedCenterLocation(), 1e-12);
		assertArrayEquals(new double[] {2, 0, 5}, object.getTransformedVertexLocation(1), 1e-12);
	}

	@Test
	void subdivideAddsAMidpointAfterEveryVertex() {
		Object3D object = new Object3D();
		object.addVertex(new Vertex(0, 0, 0));
		object.addVertex(new Vertex(2, 0, 0));
		object.addVertex(new Vertex(2, 4, 0));
		object.subdivide();
		// Three vertices gain three midpoints, one after each vertex.
		assertEquals(6, object.getVertexNumber());
		assertArrayEquals(new double[] {1, 0, 0}, object.getVertexLocation(1), 1e-12);
		assertArrayEquals(new double[] {2, 2, 0}, object.getVertexLocation(3), 1e-12);
		// The last midpoint closes the loop: halfway between (2, 4, 0) and (0, 0, 0) is (1, 2, 0).
		assertArrayEquals(new double[] {1, 2, 0}, object.getVertexLocation(5), 1e-12);
	}

	@Test
	void lineMeasuresDistanceToItsSegment() {
		Line3D line = new Line3D(new Vertex(0, 0, 0), new Vertex(2, 0, 0));
		assertArrayEquals(new double[] {2, 0, 0}, line.toVector(), 1e-12);
		// (1, 1, 0) projects inside the segment at (1, 0, 0), one unit away.
		assertEquals(1, line.ptSegDistSq(new double[] {1, 1, 0}), 1e-12);
		// beyond either end the distance is to that end
		assertEquals(2, line.ptSegDistSq(new Vertex(-1, 1, 0)), 1e-12);
		// Past the end at (2, 0, 0): 3² + 1² = 10.
		assertEquals(10, line.ptSegDistSq(new double[] {5, 1, 0}), 1e-12);
		line.setLine(new double[] {0, 0, 0}, new double[] {0, 0, 0});
		// A zero-length segment measures to its single point: 3² = 9.
		assertEquals(9, line.ptSegDistSq(new double[] {0, 3, 0}), 1e-12);
	}

	@Test
	void curvesLieOnACircleOrAnEllipse() {
		Curve3D circle = new Curve3D(4, 10);
		// Point 1 of four is a quarter turn from +x, at (0, 10, 0).
		assertArrayEquals(new double[] {0, 10, 0}, circle.getVertexLocation(1), 1e-12);
		assertEquals(10, circle.getBoundsRadius(), 1e-12);
		Curve3D ellipse = new Curve3D(4, 40, 20);
		assertArrayEquals(new double[] {40, 0, 0}, ellipse.getVertexLocation(0), 1e-12);
		assertArrayEquals(new double[] {0, 20, 0}, ellipse.getVertexLocation(1), 1e-12);
	}
}
