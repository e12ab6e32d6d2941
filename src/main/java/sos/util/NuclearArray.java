/*
 * Collects per-nucleus geometry and colour from a labelled pixel image, then derives rotated
 * textures and summary statistics. When a pixel's label in the cluster array is above the
 * threshold, the label is used directly as an index into the nuclei array. adjustBound must
 * therefore run first to settle every bounding box, then setTexture to fill colour and sizes, and
 * only then rotate or the results methods. Statistics are computed on the first getResults call
 * and cached in results and stat, which getHistogram and getMeanClass read. The caller must fill
 * the public distance and nearestNeighbor arrays before that call.
 */
package sos.util;

import ij.IJ;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;

import sos.math.MathMx;
import sos.math.MathVector;
import sos.math.Statistics;

public class NuclearArray{
  /** nuclear area */
  Nucleus[] nuclei;
  /** unrotated statistics */  
  Statistics stat;

  /**
   * Largest unrotated bounding-box width and height, raised at the end of adjustBound and never
   * lowered.
   */
  public int maxWidth=0, maxHeight=0;
  
  /** maximum rectangle width of rotation nucleus */
  public int maxRWidth;
  /** maximum rectangle height of rotation nucleus */
  public int maxRHeight;
  /** rotation nucleus top left on zero-based image */
  private Point[] rTopLefts;
  /** rectangle width of rotation nuclei */
  private int[] rWidths;
  /** rectangle height of rotation nuclei */
  private int[] rHeights;
  /**
   * Starts as the identity order 0 to n-1; nothing here reorders it.
   */
  public int[] sortedIndex;
  
  
  /**
   * Rotated colour rasters, one per nucleus, stored row-major with rWidths[n] columns, with -1 for
   * cells outside the nucleus.
   */
  public int[][] rTexture;
  /** sum of nuclear area */
  public int totalArea;
  /** statistics per measured feature */
  private double[][] results=null;
  public int[] nearestNeighbor;
  public int[] distance;
  /**
   * Row stride that splits a flat pixel index pn into x = pn % imageWidth and y = pn / imageWidth.
   */
  private int imageWidth;
  
  /**
   * @param n number of nuclei
   * @param width image width
   */
  public NuclearArray(int n, int width){
    
    nuclei=new Nucleus[n];    
    for(int i=0;i<nuclei.length;i++){
      nuclei[i]=new Nucleus();
    }
    
    maxRWidth=0;
    maxRHeight=0;
    
    rTopLefts=new Point[n];
    rTexture=new int[n][];
    rWidths=new int[n];
    rHeights=new int[n];
    sortedIndex=new int[n];
    for(int i=0;i<n;i++) sortedIndex[i]=i;
    imageWidth=width;
  }
    
  public final
  int[] getSizes(){
    int[] sizes=new int[nuclei.length];
    for(int i=0;i<sizes.length;i++) sizes[i]=nuclei[i].size;
    return sizes;
  }
  
  public final int getSize(int i){
    return nuclei[i].size;
  }
  
  public final int[] getTexture(int i){
    return nuclei[i].texture;
  }
  
  public final
  int getWidth(int i){
    return nuclei[i].width;
  }
  
  public final
  int getHeight(int i){
    return nuclei[i].height;
  }
  
  public final int getRotateWidth(int i){
    return rWidths[i];
  }
  
  public final int getRotateHeight(int i){
    return rHeights[i];
  }
  
  /**
   * Expands each nucleus's bounding box to cover all of its labelled pixels.
   */
  public final
  void adjustBound(int[] cluster, int threshold){
    
    int x, y;
    
    // Labels must be below the nucleus count, or the lookup overflows the array. A nucleus's first
    // pixel only sets topLeft, and the box keeps the default size of 1 by 1. A later pixel either
    // moves the left or top edge outward, growing the size by the shift so the far edge stays put,
    // or pushes the far edge out. For example, with topLeft.x 5 and width 2, a pixel at x=3 gives
    // topLeft.x 3 and width 4.
    for(int pn=0;pn<cluster.length;pn++){
      if(cluster[pn]>threshold){
        x=pn%imageWidth;
        y=pn/imageWidth;
        int index=cluster[pn];
        if(nuclei[index].topLeft==null){        
          nuclei[index].topLeft=new Point(x, y);
        }
        else{
          if(x < nuclei[index].topLeft.x){
            nuclei[index].width +=
              nuclei[index].topLeft.x - x;
            nuclei[index].topLeft.x = x;
          }
          else if(x > nuclei[index].topLeft.x + nuclei[index].width - 1){
            nuclei[index].width = x - nuclei[index].topLeft.x + 1;
          }
          if(y < nuclei[index].topLeft.y){
            nuclei[index].height += 
              nuclei[index].topLeft.y - y;
            nuclei[index].topLeft.y = y;
          }
          else if(y > nuclei[index].topLeft.y + nuclei[index].height - 1){
            nuclei[index].height = y - nuclei[index].topLeft.y + 1;
          }          
        }
      }
    }
    
    for(int n=0;n<nuclei.length;n++){
      if(maxWidth < nuclei[n].width)
        maxWidth = nuclei[n].width;
      if(maxHeight < nuclei[n].height)
        maxHeight = nuclei[n].height;
    }
  }
  
  public final
  void setTexture(int[][] colorData, int[] cluster, int threshold){
    
    // Each texture is reallocated at width*height and filled with -1, so the boxes from
    // adjustBound must already be final.
    for(int n=0;n<nuclei.length;n++) 
      nuclei[n].initTexture();    

    
    int index, x, y;
    int offset;
    totalArea = 0;
    for(int pn=0;pn<colorData.length;pn++){
      if(cluster[pn]>threshold){  
        x = pn%imageWidth;
        y = pn/imageWidth;        
        index = cluster[pn];
        // Row-major offset inside the nucleus box; a pixel at (12,7) in a box at (10,5) of width 4
        // lands at 2+2*4 = 10.
        offset = (x-nuclei[index].topLeft.x)+
           ((y-nuclei[index].topLeft.y)*
            nuclei[index].width);        
        // Packs channels 0, 1 and 2 into bits 16, 8 and 0, giving 0xRRGGBB for 8-bit values, so
        // the -1 fill still marks empty cells.
        nuclei[index].texture[offset]=
          ((colorData[pn][0]<<16)|(colorData[pn][1]<<8)|
           colorData[pn][2]);       
        nuclei[index].size++;
        totalArea++;
      }
    }     
  }

  public final void rotate(){    
    double[][] v=new double[2][2];
    double[] xy=new double[2];
    double[] rectPoints;
    AffineTransform at;
    double[][] cov;
    double[] loc;
    int[] intXY=new int[2];
    int i, n, count, x, y, index;
    
    for(n=0;n<nuclei.length;n++){
      loc=new double[nuclei[n].size*2];
      count=0;      
      // Gathers the local (x, y) of each filled cell as interleaved pairs; the count matches size
      // because setTexture raised size once per filled cell.
      for(i=0;i<nuclei[n].texture.length;i++){              
        if(nuclei[n].texture[i]>-1){
          loc[count] = i%nuclei[n].width; count++;
          loc[count] = i/nuclei[n].width; count++;
        }
      }      
            
      // The covariance of the pixel coordinates goes to the Jacobi eigen routine, and the first
      // row of v builds the matrix [[v00, v01], [-v01, v00]]. A failure is only reported, and the
      // transform still uses whatever v holds.
      cov=MathVector.covariance(loc, 2);
      if(!MathMx.eigenJacobi(cov, v)) IJ.write("eigen error!");
      at=new AffineTransform(v[0][0], -v[0][1], v[0][1], v[0][0], 0, 0);            
      // The four corners of the unrotated box, transformed in place so that getBounds can measure
      // the rotated extent.
      rectPoints=new double[]{0, 0, 0, nuclei[n].height-1, 
              nuclei[n].width-1, 0, nuclei[n].width-1, nuclei[n].height-1};      
      at.transform(rectPoints, 0, rectPoints, 0, 4);
            
      getBounds(n, rectPoints);
                  
      if(rWidths[n] > maxRWidth)
        maxRWidth = rWidths[n];
      if(rHeights[n] > maxRHeight)
        maxRHeight = rHeights[n];
      
      rTexture[n]=new int[rWidths[n]*rHeights[n]];
      Arrays.fill(rTexture[n], -1);
      // Fills the rotated raster by inverse mapping. Each target cell is mapped back to unrotated
      // local coordinates and rounded to the nearest pixel. It is copied only if it lies inside
      // the box and holds colour; otherwise it stays -1.
      for(y=0;y<rHeights[n];y++){
        for(x=0;x<rWidths[n];x++){
          try{
          at.inverseTransform(new double[]{
            rTopLefts[n].x+x,
            rTopLefts[n].y+y}, 0, xy, 0, 1);
          }
          catch(Exception e){ IJ.write("error inverse");}
          intXY[0]=(int)Math.round(xy[0]);
          intXY[1]=(int)Math.round(xy[1]);
          if(contain(intXY[0], intXY[1], n)){
            index = intXY[0]+(intXY[1]*nuclei[n].width);
            if(nuclei[n].texture[index]>-1)
              rTexture[n][x+(y*rWidths[n])]=nuclei[n].texture[index];
          }
        }
      }
    }
  }
  
  /**
   * Truncates the minimum, moving a negative one a further step down, and adds 2 to the extent as
   * a margin. For x from -2.3 to 5.7, left is -3 and width is 5-(-3)+2 = 10.
   */
  private void getBounds(int index, double[] bounds){
    double minX=bounds[0], minY=bounds[1],
      maxX=bounds[0], maxY=bounds[1];
    for(int i=2;i<bounds.length;i+=2){
      if(bounds[i] < minX) minX = bounds[i];
      else if(maxX < bounds[i]) maxX = bounds[i];
      if(bounds[i+1] < minY) minY = bounds[i+1];
      else if(maxY < bounds[i+1]) maxY = bounds[i+1];
    }
    rTopLefts[index] = new Point(minX < 0 ? (int)minX - 1 : (int)minX, minY < 0 ? (int)minY - 1 : (int)minY);
    rWidths[index] = (int)maxX - rTopLefts[index].x + 2;
    rHeights[index] = (int)maxY - rTopLefts[index].y + 2;
  }
  
  /**
   * True when (x, y) lies inside the unrotated box, which keeps the texture index in range.
   */
  private boolean contain(int x, int y, int index){
    if((0<=x && x<nuclei[index].width) && 
       (0<=y && y<nuclei[index].height)) return true;
    return false;
  }
  
  
  //================= RESULTS =================
  
  public final Point getCenter(int index){
    return nuclei[index].getCenter();
  }
    
  public final double[] getResults(int index){
    if(results==null)
      calcResults();
    return results[index];    
  }
  
  /** 
   * [0]min [1]max [2]mean [3]SD [4]entropy (bits) [5]entropy (digits)
   * [6]entropy with nearest neighbors
   * calculate unrotated statistics
   */
  private void calcResults(){
    
    // Rows are the seven statistics and columns are the four features: area, form factor,
    // caller-supplied distance and centre difference. Row 6 fills only columns 0 and 1. The final
    // transpose makes results[feature][statistic], so getResults takes a feature index from 0 to
    // 3.
    results = new double[7][4];
    
    double[][] input=new double[nuclei.length][4];
    for(int i=0;i<input.length;i++){
      input[i][0]= nuclei[i].size;
      input[i][1]= nuclei[i].getFormFactor();
      input[i][2]= distance[i];
      input[i][3]= nuclei[i].getCenterDifference();
    }
    stat=new Statistics(input);
    results[0]=stat.getMin();
    results[1]=stat.getMax();
    results[2]=stat.getMean();
    results[3]=stat.getSD();
    
    results[4]=stat.getEntropyBit();
    results[5]=stat.getEntropyDigit();
        
    results[6][0]=stat.getEntropyBit(0, nearestNeighbor);
    results[6][1]=stat.getEntropyBit(1, nearestNeighbor);
   
    results=MathMx.transpose(results);
  }
  
  /**
   * Reads stat, which exists only after getResults has run once.
   */
  public final int[] getHistogram(int index, int number){
    int[][] histogram=stat.getHistogram(number);
    return histogram[index];
  }
    
  public final int getMeanClass(int index){
    return stat.getMeanClass(index);
  }
  
  /** set distance between the given point and the nucleus's center of gravity */
  public final
  void setCenterDifference(int index, double x, double y){
    nuclei[index].setCenterDifference(new Point2D.Double(x, y));
  }
}
