/*
 * Holds a mutable 3D point as a double array that is shared by reference: the array constructor
 * and setLocation(double[]) store the caller's array, and getLocation hands that same array out,
 * so writes through either side move the vertex.
 */
package sos.threedim;

import java.io.Serializable;

import sos.math.MathVector;

public class Vertex implements Serializable {

  private double[] coordinate;

  public Vertex() {
    coordinate = new double[3];
  }

  public Vertex(double[] coordinate) {
    setLocation(coordinate);
  }

  public Vertex(double x, double y, double z) {
    coordinate = new double[3];
    setLocation(x, y, z);
  }

  public void setLocation(double[] coordinate) {
    // No copy and no length check: translate and the getters expect at least three entries, which
    // the other two constructors always allocate.
    this.coordinate = coordinate;
  }

  public void setLocation(double x, double y, double z) {
    coordinate[0] = x;
    coordinate[1] = y;
    coordinate[2] = z;
  }

  public void translate(double[] d) {
    coordinate[0] += d[0];
    coordinate[1] += d[1];
    coordinate[2] += d[2];
  }

  public void translate(double dx, double dy, double dz) {
    coordinate[0] += dx;
    coordinate[1] += dy;
    coordinate[2] += dz;
  }

  public double distanceSq(Vertex v) {
    return MathVector.norm(coordinate, v.getLocation());
  }

  public double distanceSq(double[] co) {
    return MathVector.norm(coordinate, co);
  }

  public void reset() {
    setLocation(0, 0, 0);
  }

  public double getX() {
    return coordinate[0];
  }

  public double getY() {
    return coordinate[1];
  }

  public double getZ() {
    return coordinate[2];
  }

  public double[] getLocation() {
    return coordinate;
  }

}
