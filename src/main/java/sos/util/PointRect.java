/*
 * Models a square marker centred on a point, used for hit tests and drawing. The size is static
 * and shared by all markers.
 */
package sos.util;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PointRect{
  private static int rectSize=3;
  private static int halfSize=1;
	
  public int label=-1;

  private Point p; 
  private Rectangle rect;

  public PointRect(int x, int y){
    p=new Point(x, y);
    rect=new Rectangle(x-halfSize, y-halfSize, rectSize, rectSize);
  }  
  
  /**
   * Affects only markers created later; moving a marker keeps its old width. An odd size centres
   * exactly, so 5 covers x-2 to x+2, while 4 covers x-2 to x+1.
   */
  public final static void setSize(int value){
    rectSize=value;
    halfSize=value/2;
  }  

  public final void setLocation(int x, int y){
    p.setLocation(x, y);
    rect.setLocation(x-halfSize, y-halfSize);
  }
  
  public final boolean contains(int x, int y){
    return rect.contains(x, y);
  }
  
  public final void drawRect(Graphics g){
    g.drawRect(rect.x, rect.y, rect.width, rect.height);
  }
  
  public final void fillRect(Graphics g){
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
  }

  public final int getX(){
    return p.x;
  }
  
  public final int getY(){
    return p.y;
  }  
}
