/*
 * Builds a polygon approximating a circle, or another shape when a 2x2 matrix is applied, and
 * draws it. setResolution precomputes unit-circle points. Each makeOval copies them into p,
 * optionally transforms and then scales them, and stores the centre; getPoint and draw read p
 * offset by that centre.
 */
package sos.util;

import java.awt.Graphics;
import java.awt.Point;

import sos.math.MathMx;

public class Oval{
  private double[][] basicPoints;
  private double basicRadius=1;
  
  private double[][] p;
  
  private double xCenter, yCenter;
  
  public Oval(int n){
    setResolution(n);
  }
  
  public int getResolution(){
    return basicPoints.length;
  }
    
  /**
   * Point i sits at angle 2πi/n, so n=4 gives (1,0), (0,1), (-1,0) and (0,-1) up to rounding. This
   * also resets p to zeros, so a shape must be remade after the call.
   */
  public final void setResolution(int n){	  
    basicPoints = new double[n][2];
    p = new double[n][2];
    for(int i=0;i<n;i++){
      double theta = i*2*Math.PI/n;
      basicPoints[i][0] = Math.cos(theta);
      basicPoints[i][1] = Math.sin(theta);
    }
  }

  public final void setBasicRadius(double r){
    basicRadius = r;
  }
  
  private void initialize(){
    for(int i=0;i<p.length;i++){
      p[i][0] = basicPoints[i][0];
      p[i][1] = basicPoints[i][1];
    }
  }
  
  private void setCenter(double x, double y){
    xCenter = x;
    yCenter = y;
  }
  
  /**
   * The effective radius is r times basicRadius, applied after any matrix.
   */
  private void scale(double r){
    r *= basicRadius;
    for(int i = 0;i < basicPoints.length;i++){
      p[i][0] *= r;
      p[i][1] *= r;
    }
  }
  
  public void deform(double[][] mx){
    for(int i = 0;i < p.length;i++)
      p[i] = MathMx.multiple(p[i], mx);
  }
    
  public final void makeOval(double x, double y, double r, double[][] mx){
    initialize();  
    setCenter(x, y);
    deform(mx);
    scale(r);
  } 

  public final void makeOval(double x, double y, double r){
    initialize();  
    setCenter(x, y);
    scale(r);
  }
  
  public Point getPoint(int index){
    int x=(int)Math.round(p[index][0]+xCenter);
    int y=(int)Math.round(p[index][1]+yCenter);
    return new Point(x, y);
  }
  
  /**
   * Starting pre at the last point closes the polygon with the edge from point n-1 back to point
   * 0.
   */
  public final void draw(Graphics g){
    int pre=p.length-1;
    for(int i=0;i<p.length;i++){
      Point p1=getPoint(pre);
      Point p2=getPoint(i);      
      g.drawLine(p1.x, p1.y, p2.x, p2.y);
      pre = i;
    }
  }
}
