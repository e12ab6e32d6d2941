package sos.threedim;

/**
 * Line3D
 * 
 *
 */
public class Line3D extends Object3D {

  /**
   * Line Model
   * 
   * 
   */
  public Line3D() {

      // Two placeholder endpoints, so setLine and the distance code can always address index 0 and
      // 1.
      vertices.add(new Vertex());
      vertices.add(new Vertex());


  }

  /**
   * Line Model
   * 
   * @param v1
   * @param v2
   */
  public Line3D(Vertex v1, Vertex v2) {

      // this() must run first so that both endpoints exist before setLine writes into them.
      this();
      setLine(v1, v2);

  }

  /**
   * set line by vertex
   * 
   * @param v1
   * @param v2
   */
  public void setLine(Vertex v1, Vertex v2) {
    setLine(v1.getLocation(), v2.getLocation());
  }

  /**
   * set line by coordinates
   * 
   * @param c1
   *            Vertex1 coordinate
   * @param c2
   *            Vertex2 coordinate
   */
  public void setLine(double[] c1, double[] c2) {

    vertices.get(0).setLocation(c1);
    vertices.get(1).setLocation(c2);

    // Moving the endpoints changes the center and bounds radius, so recompute them.
    update();
  }

  /**
   * get the squared distance from point to line segment
   * 
   * @param v
   *            point
   * @return distance square
   */
  public double ptSegDistSq(Vertex v) {
    return ptSegDistSq(v.getLocation());
  }

  /**
   * get the squared distance from point to line segment
   * 
   * @param coordinates
   *            point
   * @return distance square
   */
  public double ptSegDistSq(double[] coordinates) {

    // Example: segment (0,0,0)-(2,0,0) and point (1,1,0) give dotprod 2, reversed vector (1,-1,0),
    // projlenSq 4/4 = 1, and result 2 - 1 = 1.
    double XLine = vertices.get(1).getX() - vertices.get(0).getX();
    double YLine = vertices.get(1).getY() - vertices.get(0).getY();
    double ZLine = vertices.get(1).getZ() - vertices.get(0).getZ();

    double XPt = coordinates[0] - vertices.get(0).getX();
    double YPt = coordinates[1] - vertices.get(0).getY();
    double ZPt = coordinates[2] - vertices.get(0).getZ();

    // dot product between line and point
    double dotprod = XLine * XPt + YLine * YPt + ZLine * ZPt;

    double projlenSq;

    // The point projects before vertex 0, so the result is the plain squared distance to vertex 0.
    // A zero-length segment also lands here.
    if (dotprod <= 0.0) {
      projlenSq = 0.0;
    } else {

      // reverse vector between line and point
      XPt = XLine - XPt;
      YPt = YLine - YPt;
      ZPt = ZLine - ZPt;

      // This is the dot product with the point-to-end vector. A non-positive value means the point
      // lies past vertex 1, so the distance is measured to vertex 1.
      dotprod = XLine * XPt + YLine * YPt + ZLine * ZPt;

      if (dotprod <= 0.0) {
        projlenSq = 0.0;
      } else {
        // divide dot product by the length of the line squared
        projlenSq = (dotprod * dotprod)
            / (XLine * XLine + YLine * YLine + ZLine * ZLine);
      }
    }

    // distance squared to line

    double lenSq = XPt * XPt + YPt * YPt + ZPt * ZPt - projlenSq;

    // Rounding can leave the subtraction slightly below zero, so it is clamped.
    if (lenSq < 0) {
      lenSq = 0.0;
    }
    return lenSq;
  }

  /**
   * get vector for the line
   * 
   * @return vector
   */
  public double[] toVector() {
    // The vector points from vertex 0 to vertex 1.
    double[] result = new double[3];

    result[0] = vertices.get(1).getX() - vertices.get(0).getX();
    result[1] = vertices.get(1).getY() - vertices.get(0).getY();
    result[2] = vertices.get(1).getZ() - vertices.get(0).getZ();

    return result;
  }
}
