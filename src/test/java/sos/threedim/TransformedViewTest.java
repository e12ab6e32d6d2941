/*
 * Checks how TransformedView maps an Object3D through a 3x3 view matrix onto a 200x100 canvas.
 * Under the identity matrix the model origin lands at pixel (100, 50). Vertices and the object
 * centre are hit-tested by pixel, and drags move the whole object or one vertex in model
 * coordinates. One check draws into an AWT offscreen image made from a packed frame; the others
 * need no graphics. Every object has its vertices added and update called before setObject.
 */
package sos.threedim;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

import org.junit.jupiter.api.Test;

class TransformedViewTest {

	private static final double[][] IDENTITY = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

	/** Vertices at x = 0 and x = 20, so the centre is apart from them. */
	private static Object3D twoPoints() {
		Object3D object = new Object3D();
		object.addVertex(new Vertex(0, 0, 0));
		object.addVertex(new Vertex(20, 0, 0));
		object.update();
		return object;
	}

	private static int pixel(Image image, int x, int y) throws InterruptedException {
		int[] p = new int[1];
		// The grabber copies a single pixel, and the mask drops the alpha byte.
		new PixelGrabber(image, x, y, 1, 1, p, 0, 1).grabPixels();
		return p[0] & 0xffffff;
	}

	@Test
	void drawsTheModelAndMovesItWithADrag() throws Exception {
		Frame frame = new Frame();
		Canvas canvas = new Canvas();
		canvas.setSize(200, 100);
		frame.add(canvas);
		// Packing makes the canvas displayable, which AWT requires before createImage returns an
		// image.
		frame.pack();
		try {
			Image image = canvas.createImage(200, 100);
			TransformedView view = new TransformedView(IDENTITY, 200, 100);
			Object3D object = twoPoints();
			view.setObject(object);
			Graphics g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 200, 100);
			g.setColor(Color.black);
			view.fillVertices(g);
			assertEquals(0, pixel(image, 100, 50));
			// Vertex 0 sits at (100, 50) and is still picked one pixel off. The centre of vertices
			// at x 0 and 20 is at pixel 110, and pixel 150 hits nothing.
			assertEquals(0, view.getActiveVertex(101, 51));
			assertEquals(TransformedView.INDEX_CENTER, view.getActiveVertex(110, 50));
			assertEquals(TransformedView.INDEX_NO_VERTEX, view.getActiveVertex(150, 50));
			// The vertices span pixels 100 to 120, yet 125 still counts as within the object while
			// 150 does not.
			assertTrue(view.isWithinObject(125, 50));
			assertFalse(view.isWithinObject(150, 50));

			// Under the identity matrix, a (10, -5) pixel drag moves vertex 0 to model (10, -5,
			// 0), and it is redrawn at (110, 45).
			view.moveObject(10, -5);
			view.fillVertex(g, 0);
			assertEquals(0, pixel(image, 110, 45));
			assertArrayEquals(new double[] {10, -5, 0}, object.getVertexLocation(0), 1e-9);
			g.dispose();
		} finally {
			frame.dispose();
		}
	}

	@Test
	void objectStillMovesAfterARotation() {
		TransformedView view = new TransformedView(IDENTITY, 200, 100);
		Object3D object = twoPoints();
		view.setObject(object);
		// A zero rotation keeps the mapping unchanged, so a 10-pixel drag still moves the object
		// 10 along x.
		view.rotateXAxis(0);
		view.moveObject(10, 0);
		assertArrayEquals(new double[] {10, 0, 0}, object.getVertexLocation(0), 1e-9);

		// a quarter turn about the view's x axis: a drag down moves the object along z
		view.rotateXAxis(Math.PI / 2);
		// After the quarter turn, a 4-pixel vertical drag lands on model z; only its size is
		// checked, not its sign.
		view.moveVertex(0, 0, 4);
		assertEquals(4, Math.abs(object.getVertexLocation(0)[2]), 1e-9);
		assertEquals(0, object.getVertexLocation(0)[1], 1e-9);
	}

	@Test
	void scalingAndPanningMoveWhereTheModelIsDrawn() {
		TransformedView view = new TransformedView(IDENTITY, 200, 100);
		Object3D object = new Object3D();
		object.addVertex(new Vertex(10, 0, 0));
		object.addVertex(new Vertex(-10, 0, 0));
		object.update();
		view.setObject(object);
		// Scaling by 2 about (100, 50) puts the vertices at x = 10 and -10 on pixels 120 and 80.
		// updateTransformMx runs before hit-testing.
		view.scaleViewMx(2, 100, 50);
		view.updateTransformMx();
		assertEquals(0, view.getActiveVertex(120, 50));
		assertEquals(1, view.getActiveVertex(80, 50));
		// The pan shifts everything by (-20, 5): vertex 0 goes from 120 to (100, 55), and the
		// origin centre from 100 to (80, 55).
		view.translateViewMx(-20, 5);
		assertEquals(0, view.getActiveVertex(100, 55));
		assertTrue(view.isWithinCenter(80, 55));
	}
}
