/*
 * Projects an Object3D onto a 2D canvas and turns mouse drags back into edits of that object.
 * Points are row vectors (x, y, z, 1) multiplied by transformMx, which updateTransformMx builds as
 * the object's local matrix times viewMx; columns 0 and 1 of the product are the pixel position.
 * viewMx keeps the view's rotation and scale in its upper-left 3x3 block and the canvas offset in
 * row 3, and rotation, panning and zooming all edit it. Drawing and hit tests send each point
 * through setVertexLocation, which leaves its result in the static location array, so a caller
 * must read it before the next projection. Drags go the other way, through the inverse of
 * transformMx, and setObject must run before any method that reads the object, including rotation
 * and panning.
 */
package sos.threedim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Line2D;

import sos.math.MathMx;

public class TransformedView {

  private static final BasicStroke SOLID_LINE = new BasicStroke();
  /**
   * Width 0 asks Java2D for the thinnest line the device can draw; the dash array {2} gives 2
   * units on and 2 off, with the pattern starting 2 units in.
   */
  private static final BasicStroke DASHED_LINE = new BasicStroke(0, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                                                                 10, new float[]{2}, 2);
  private static final Line3D[] AXIS;

  /**
   * Both are negative, so they can never match a real vertex index; getActiveVertex returns
   * INDEX_CENTER for a hit on the centre marker and INDEX_NO_VERTEX for a miss.
   */
  public static final int INDEX_NO_VERTEX = -2;
  public static final int INDEX_CENTER = -1;

  static {
    int length = 100;

    AXIS = new Line3D[6];
    AXIS[0] = new Line3D(new Vertex(0, 0, 0), new Vertex( length,       0,       0));
    AXIS[1] = new Line3D(new Vertex(0, 0, 0), new Vertex(      0,  length,      0));
    AXIS[2] = new Line3D(new Vertex(0, 0, 0), new Vertex(      0,       0, length));
    AXIS[3] = new Line3D(new Vertex(0, 0, 0), new Vertex(-length,       0,       0));
    AXIS[4] = new Line3D(new Vertex(0, 0, 0), new Vertex(      0, -length,      0));
    AXIS[5] = new Line3D(new Vertex(0, 0, 0), new Vertex(      0,       0, -length));
  }

  /**
   * Written by setVertexLocation and read by contains, the rectangle painters and calcSegment;
   * because it is static, every TransformedView instance shares it.
   */
  private static int[] location = new int[2];

  /**
   * Scratch buffers reused on every projection; slot 3 is the homogeneous w, which is 1 for points
   * and 0 for reverseTransform's displacements. dummyLocation is int, so projected coordinates
   * come back as whole pixels.
   */
  private double[] dummyVertex = {0, 0, 0, 1};
  private int[] dummyLocation = {0, 0, 0, 1};
  private double[] dVertex = new double[3];

  private double[][] transformMx = new double[4][4];
  private double[][] invTransformMx = new double[4][4];
  /**
   * Starts as identity; row 3 is the offset added to every projected point because points carry w
   * = 1.
   */
  private double[][] viewMx = {{1,0,0,0,},
                               {0,1,0,0,},
                               {0,0,1,0,},
                               {0,0,0,1}};

  private boolean useLocalMatrix;
  private boolean useLocalOffset;
  private boolean originAtCentroid = false;

  private double canvasCenterX;
  private double canvasCenterY;

  private double[][] rotMx = new double[4][4];

  private Object3D object;
  private int vertexRadius = 3;
  private int vertexDiameter = 5;

  private Image backgroundImage = null;

  /**
   * Puts the view origin at the canvas centre, e.g. 640 x 480 gives offset (320, 240); transformMx
   * stays all zeros until setObject builds it.
   */
  public TransformedView(double[][] mx, int width, int height) {
    double[] offset = new double[2];

    offset[0] = width / 2.0;
    offset[1] = height / 2.0;
    setView(mx, offset);

    canvasCenterX = offset[0];
    canvasCenterY = offset[1];
  }

  /**
   * Copies only the 3x3 block and two offset entries, so mx needs at least three rows of three;
   * viewMx[3][2] and [3][3] keep their values and transformMx is not rebuilt.
   */
  public void setView(double[][] mx, double[] offset) {
    for (int i = 0; i < 3; i++) System.arraycopy(mx[i], 0, viewMx[i], 0, 3);
    for (int i = 0; i < 2; i++) viewMx[3][i] = offset[i];
  }

  /**
   * INDEX_CENTER selects the object's centre; any other index selects that vertex. w is reset to 1
   * after the copy, then x and y of the product go to location.
   */
  private void setVertexLocation(Object3D object, int index) {
    double[] source;

    if (index == INDEX_CENTER) source = object.getCenterLocation();
    else source = object.getVertexLocation(index);

    System.arraycopy(source, 0, dummyVertex, 0, source.length);
    dummyVertex[3] = 1.0;

    MathMx.multiple(dummyVertex, transformMx, dummyLocation);
    System.arraycopy(dummyLocation, 0, location, 0, 2);
  }

  // Maps a screen displacement back into object space; w = 0 so the offset part is ignored.
  private void reverseTransform(int dx, int dy) {
    dummyLocation[0] = dx;
    dummyLocation[1] = dy;
    dummyLocation[2] = 0;
    dummyLocation[3] = 0;

    MathMx.inverse(transformMx, invTransformMx);
    MathMx.multiple(dummyLocation, invTransformMx, dummyVertex);

    System.arraycopy(dummyVertex, 0, dVertex, 0, dVertex.length);
  }

  /**
   * True when (x, y) is on or inside the circle; e.g. location (10, 10) and point (13, 14) are 5
   * apart, a hit for radius 5 but not 3.
   */
  private boolean contains(double radius, int x, int y) {
    double distance = Math.sqrt((location[0] - x) * (location[0] - x) +
                                (location[1] - y) * (location[1] - y));

    if (distance <= radius) return true;
    return false;
  }

  public boolean isWithinObject(int x, int y) {
    setVertexLocation(object, INDEX_CENTER);
    // The hit circle is the object's bounds radius plus vertexDiameter, centred on the projected
    // centre.
    double r = (object.getBoundsRadius() + vertexDiameter);

    return contains(r, x, y);
  }

  public boolean isWithinCenter(int x, int y) {
    setVertexLocation(object, INDEX_CENTER);

    return contains(vertexRadius, x, y);
  }

  public void drawVertices(Graphics g) {
    for (int i = 0; i < object.getVertexNumber(); i++) drawVertex(g, i);
  }

  public void drawVertex(Graphics g, int vertexIndex) {
    setVertexLocation(object, vertexIndex);
    drawLocationRect(g);
  }

  public void fillVertices(Graphics g) {
    for (int i = 0; i < object.getVertexNumber(); i++) fillVertex(g, i);
  }

  public void fillVertex(Graphics g, int vertexIndex) {
    setVertexLocation(object, vertexIndex);
    fillLocationRect(g);
  }

  public void drawCenter(Graphics g) {
    setVertexLocation(object, INDEX_CENTER);
    fillLocationRect(g);
  }

  public void drawOpenCurve(Graphics g) {
    // Draws n - 1 segments for n vertices; with fewer than two vertices nothing is drawn.
    for (int i = 0; i < object.getVertexNumber() - 1; i++) drawSegment(g, i, i + 1);
  }

  public void drawCloseCurve(Graphics g) {
    drawOpenCurve(g);
    // Closing segment from the first vertex to the last; with one vertex it is a zero-length line.
    drawSegment(g, 0, object.getVertexNumber() - 1);
  }

  private void drawSegment(Graphics g, int vertexIndex1, int vertexIndex2) {
    int[] p = calcSegment(object, vertexIndex1, vertexIndex2);

    g.drawLine(p[0], p[1], p[2], p[3]);
  }

  /**
   * Returns {x1, y1, x2, y2}; the first endpoint is copied out before the second projection
   * overwrites location.
   */
  private int[] calcSegment(Object3D object, int vertexIndex1, int vertexIndex2) {
    int[] result = new int[4];

    setVertexLocation(object, vertexIndex1);
    System.arraycopy(location, 0, result, 0, location.length);

    setVertexLocation(object, vertexIndex2);
    System.arraycopy(location, 0, result, 2, location.length);

    return result;
  }

  private void drawAxisComponent(Graphics2D g2, BasicStroke stroke, Object3D object) {
    g2.setStroke(stroke);

    int[] p = calcSegment(object, 0, 1);

    g2.draw(new Line2D.Double(p[0], p[1], p[2], p[3]));
  }

  public void drawAxis(Graphics g) {
    // Puts columns 0 and 1 of viewMx into transformMx, so the axes are projected by the view
    // alone, without the local matrix. Vertex drawing and hit tests after this use the same
    // view-only columns until updateTransformMx or setObject runs again.
    for (int i = 0; i < transformMx.length; i++) {
      System.arraycopy(viewMx[i], 0, transformMx[i], 0, 2);
    }

    Graphics2D g2 = (Graphics2D)g;

    // Red, green and blue stand for x, y and z; the positive half is solid, the negative half
    // dashed.
    g2.setColor(Color.red);
    drawAxisComponent(g2, SOLID_LINE, AXIS[0]);
    drawAxisComponent(g2, DASHED_LINE, AXIS[3]);

    g2.setColor(Color.green);
    drawAxisComponent(g2, SOLID_LINE, AXIS[1]);
    drawAxisComponent(g2, DASHED_LINE, AXIS[4]);

    g2.setColor(Color.blue);
    drawAxisComponent(g2, SOLID_LINE, AXIS[2]);
    drawAxisComponent(g2, DASHED_LINE, AXIS[5]);

    g2.setStroke(new BasicStroke());
  }

  private void drawLocationRect(Graphics g) {
    g.drawRect(location[0] - vertexRadius,
               location[1] - vertexRadius, vertexDiameter, vertexDiameter);
  }

  private void fillLocationRect(Graphics g) {
    g.fillRect(location[0] - vertexRadius,
               location[1] - vertexRadius, vertexDiameter, vertexDiameter);
  }

  public void setOriginAtCentroid(boolean value) {
    originAtCentroid = value;
  }

  public void setObject(Object3D object) {
    this.object = object;
    updateTransformMx();
  }

  /**
   * With row vectors the local matrix acts first, then the view; this must run after any change to
   * viewMx or the world flags for drawing to see it.
   */
  public void updateTransformMx() {
    object.setLocalMatrix(useLocalMatrix, useLocalOffset, originAtCentroid);
    double[][] localMx = object.getLocalMatrix();

    MathMx.multiple(localMx, viewMx, transformMx);
  }

  public void setBackgroundImage(Image img) {
    backgroundImage = img;
  }

  /**
   * The centre is tested first, so it wins over a vertex lying within vertexRadius of it; among
   * vertices the lowest index wins.
   */
  public int getActiveVertex(int x, int y) {
    setVertexLocation(object, INDEX_CENTER);
    if (contains(vertexRadius, x, y)) return INDEX_CENTER;

    for (int i = 0; i < object.getVertexNumber(); i++) {
      setVertexLocation(object, i);
      if (contains(vertexRadius, x, y)) return i;
    }

    return INDEX_NO_VERTEX;
  }

  /**
   * Only stores the flags; they take effect at the next updateTransformMx.
   */
  public void setWorldCondition(boolean matrix, boolean offset, boolean centroid) {
    useLocalMatrix = matrix;
    useLocalOffset = offset;
    originAtCentroid = centroid;
  }

  /**
   * Because w is 0 in reverseTransform, the view offset has no effect on the delta; only the
   * view's rotation and scale and the local matrix do.
   */
  public void moveVertex(int vertexIndex, int dx, int dy) {
    reverseTransform(dx, dy);

    Vertex v = object.getVertex(vertexIndex);
    v.translate(dVertex);

    object.update();
  }

  public void moveObject(int dx, int dy) {
    reverseTransform(dx, dy);
    object.translate(dVertex);
    object.update();
  }

  public void translateLocalOffset(int dx, int dy) {
    reverseTransform(dx, dy);

    object.translateLocalOffset(dVertex);
    object.update();
  }

  public void rotateXAxis(double theta) {
    // Column 0 of the view block is the world direction whose dot product with a point gives that
    // point's screen x before the offset; rotateYAxis uses column 1 the same way.
    rotate(viewMx[0][0], viewMx[1][0], viewMx[2][0], theta);
  }

  public void rotateYAxis(double theta) {
    rotate(viewMx[0][1], viewMx[1][1], viewMx[2][1], theta);
  }

  /**
   * Rotates the view by theta about the axis (x, y, z) using the axis-angle formula; a non-unit
   * axis would also scale the view. Row 3 of rotMx is (0, 0, 0, 1), so row 3 of the view, the
   * canvas offset, comes through the product whole.
   */
  private void rotate(double x, double y, double z, double theta) {
    double cos = Math.cos(theta);
    double cosInv = 1 - cos;
    double sin = Math.sin(theta);

    rotMx[0][0] = x * x * cosInv + cos;
    rotMx[1][0] = x * y * cosInv + z * sin;
    rotMx[2][0] = z * x * cosInv - y * sin;

    rotMx[0][1] = x * y * cosInv - z * sin;
    rotMx[1][1] = y * y * cosInv + cos;
    rotMx[2][1] = y * z * cosInv + x * sin;

    rotMx[0][2] = z * x * cosInv + y * sin;
    rotMx[1][2] = y * z * cosInv - x * sin;
    rotMx[2][2] = z * z * cosInv + cos;
    rotMx[3][3] = 1;

    // Left-multiplying applies the rotation in world space before the view, and the returned
    // product replaces viewMx.
    viewMx = MathMx.multiple(rotMx, viewMx);

    updateTransformMx();
  }

  /**
   * Drawn at the top-left corner at natural size; a null image is skipped.
   */
  public void drawBackgroundImage(Graphics g) {
    if (backgroundImage != null) {
      g.drawImage(backgroundImage, 0, 0, null);
    }
  }

  /**
   * Zooms about canvas point p = (x, y) while keeping it fixed, since the new offset is (1 -
   * ratio) * p + ratio * offset. E.g. for ratio 2, p = 100 and offset 50, a point with linear part
   * 50 sat at 100; the linear part becomes 100 and the offset -100 + 100 = 0, so it still lands at
   * 100. transformMx is not rebuilt here.
   */
  public void scaleViewMx(double ratio, double x, double y) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        viewMx[i][j] *= ratio;
      }
    }

    setViewOffset((1 - ratio) * x + ratio * viewMx[3][0],
                  (1 - ratio) * y + ratio * viewMx[3][1]);
  }

  /**
   * Pans by whole pixels and, unlike setViewOffset and scaleViewMx, rebuilds transformMx at once.
   */
  public void translateViewMx(int dx, int dy) {
    viewMx[3][0] += dx;
    viewMx[3][1] += dy;

    updateTransformMx();
  }

  public void setViewOffset(double x, double y) {
    viewMx[3][0] = x;
    viewMx[3][1] = y;
  }

  /**
   * Each non-zero entry becomes ratio with its sign, e.g. -0.5 becomes -2 for ratio 2, and zeros
   * stay zero; the result is a uniform scale by ratio only when each row and column has a single
   * non-zero entry. transformMx is not rebuilt.
   */
  public void setViewScale(double ratio) {
    for (int y = 0; y < 3; y++) {
      for (int x = 0; x < 3; x++) {
        if (viewMx[y][x] != 0) viewMx[y][x] *= (ratio / Math.abs(viewMx[y][x]));
      }
    }
  }

}
