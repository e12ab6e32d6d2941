/*
 * Holds one nucleus's bounding box, colour raster and derived shape measures. The texture array is
 * sized width*height, with -1 for empty cells, and serves as the mask for the centre of gravity
 * and the form factor. Both are computed on first request and cached. Size and topLeft are filled
 * from outside and must be set before getCenter or setCenterDifference.
 */
package sos.util;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * It has nucleus's information as follows,
 * - size&top-left
 * - texture
 * - center
 * - form-factor
 * - Skiz (Skeleton by Influance Zone)
 */
public class Nucleus{
  
  public int size;
  public Point topLeft=null;
  public Point2D.Double center;
  public int width=1;
  public int height=1;
  public int[] texture;
  private double formFactor=-1;
  
  public int sizeSKIZ;
    
  public int dNucleusNucleus;

  private double centerDifference;
  
  public final
  void initTexture(){
    texture=new int[width*height];
    for(int i=0;i<texture.length;i++)
      texture[i]=-1;
  }
	
  /** center of gravity in image coordinates */
  public final
  Point getCenter(){
    if(center==null) calcCenter();
    int x = (int)(topLeft.x+Math.round(center.x));
    int y = (int)(topLeft.y+Math.round(center.y));
    Point p = new Point(x, y);
    return p;
  }   
      
  /** difference between GCogR and GCog */
  public final
  void setCenterDifference(Point2D.Double p){
    if(center==null) calcCenter();
    
    double x = topLeft.x + center.x - p.x;
    double y = topLeft.y + center.y - p.y;
    centerDifference = Math.sqrt(x*x+y*y);
  }
    
  /** difference between GCogR and GCog */
  public final
  double getCenterDifference(){
    return centerDifference;
  }
  
  /**
   * Averages the local coordinates of filled cells and divides by size; a nucleus with size 0
   * yields NaN.
   */
  private void calcCenter(){
    double x=0, y=0;
    for(int i=0;i<texture.length;i++){
      if(texture[i]>-1){
        x += i%width;
        y += i/width;
      }
    }
    x /= size;
    y /= size;
    center = new Point2D.Double(x, y);
  }
  
  public final
  double getFormFactor(){
    // -1 marks a form factor not yet computed.
    if(formFactor==-1)
      calcFormFactor();
    return formFactor;
  }
  
  private void calcFormFactor(){
    
    // Copies the mask into a grid padded by one cell on each side, so the growth and the boundary
    // walk stay within the grid.
    boolean[] textureCircle=new boolean[(width+2)*(height+2)];
    for(int y=0, offset=0 ;y < height;y++, offset=y*width){
      for(int x=0 ;x < width;x++){
        if(texture[x+offset]!=-1)
          textureCircle[x+1+(y+1)*(width+2)]=true;
      }
    }
    
    int[] neighbor;
    NeighborFrame nf=new NeighborFrame(width+2, height+2);

    nf.set4();
    // The growth adds one ring: it reads only the cells set before it began.
    boolean[] inside=textureCircle.clone();
    for(int pn=0;pn<textureCircle.length;pn++){
      if(!textureCircle[pn]){
        neighbor=nf.getExist(pn);
        for(int n=0;n<neighbor.length;n++){
          if(inside[pn+neighbor[n]]){
            textureCircle[pn]=true;
            break;
          }
        }
      }
    }
      
    int index, cp, cn, circle, direction;
    // Scans from the start of the second padded row for the first set cell, where the walk begins.
    for(index=width+2;!textureCircle[index];index++);
      
    cp=index; 
    direction=-1; circle=0;
    
    nf.set8();
    // Walks the border using the 8 neighbour offsets. After each move, the direction gets 4 added
    // so the search resumes from near the reversed direction, and circle counts moves until the
    // walk returns to the start cell. A zero offset is skipped by the cn!=cp test.
    do{
      neighbor=nf.getDir(cp);
      for(int i=0;i<8;i++){
        direction=(direction+1)%8;
        cn = cp + neighbor[direction];
        if(cn!=cp && textureCircle[cn]){
          cp = cn;
          direction+=4;
          circle++;
          break;
        }
      }
    }while(cp!=index);
    
    // Circularity is 4πA/P²; area 100 with perimeter 40 gives about 0.785, and a longer perimeter
    // for the same area gives a smaller value.
    formFactor=4*Math.PI*size/(circle*circle);    
  }  
}
