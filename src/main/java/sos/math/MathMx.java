package sos.math;

import ij.IJ;

/**
 *  This is a static class, that contains some useful matrix functions.
 */
public final class MathMx {
    static final double EPS   = 1.0e-16;
    static final double TINY  = 1e-32;
    static final int MAX_ITER = 30000;
    
    /** Copies the values in source into dist. */
    public static final void copy (double[][] source, double[][] dist) {
        // Each row of dist must be at least as long as the same row of source.
        for (int y=0; y<source.length; y++)
            System.arraycopy(source[y],0,dist[y],0,source[y].length);
    }

    /** Return a new matrix, that contains the values in mx. */
    public static final double[][] copy (double[][] mx) {
        double[][] newMx = new double[mx.length][mx[0].length];
        copy(mx,newMx);
        return newMx;
    }
   
    /** Sets all values in the matrix to zero. */
    public static final void clear (double[][] mx) {
        for (int y=0; y<mx.length; y++) {
            // The column count is read from row 0, so every row must be at least that long.
            for (int x=0; x<mx[0].length; x++)
                mx[y][x] = 0.0;
        }
    }
    
    /** Sets to a value times the unity-matrix. */
    public static final void toUnit (double[][] mx, double alfa) {
        clear(mx);
        // The diagonal is written up to mx.length, which needs at least as many columns as rows.
        for (int y=0; y<mx.length; y++) 
            mx[y][y] = alfa;
    }
     
    public static final int[][] transpose (int[][] mx) {
        // mx must be rectangular with at least one row, otherwise mx[0] throws.
        int[][] result = new int[mx[0].length][mx.length];
        for (int y=0; y<mx.length; y++) 
            for (int x=0; x<mx[0].length; x++)
                result[x][y] = mx[y][x];
        return result;
    }
    
    public static final double[][] transpose (double[][] mx) {
        double[][] result = new double[mx[0].length][mx.length];
        for (int y=0; y<mx.length; y++) 
            for (int x=0; x<mx[0].length; x++)
                result[x][y] = mx[y][x];
        return result;
    }

    /** Return a new matrix, with the two rows exchanged */
    public static final double[][] exchangeRow (double[][] mx) {
        // Only matrices with exactly two rows are handled; any other size gives null.
        if (mx.length!=2) return null;
        // The new outer array shares its row arrays with mx, so writes through either one are seen
        // by both.
        double[][] newMx = new double[2][];
        newMx[1] = mx[0];
        newMx[0] = mx[1];
        return newMx;
    }

    /** Exchange two rows (i and j) */
    public static final void exchangeRow (int i, int j, double[][] mx) {
        double[] temp = mx[i];
        mx[i] = mx[j];
        mx[j] = temp;            
    }
        
    /** Adds mx2 to mx1. */
    public static final void add (int[][] mx1, int[][] mx2) {
        for (int y=0; y<mx1.length; y++) {
            for (int x=0; x<mx1[0].length; x++)
                mx1[y][x] += mx2[y][x];
        }
    }

    /** Adds mx2 to mx1. */
    public static final void add (double[][] mx1, double[][] mx2) {
        for (int y=0; y<mx1.length; y++) {
            for (int x=0; x<mx1[0].length; x++)
                mx1[y][x] += mx2[y][x];
        }
    }
    
    /** Multiplies mx with `value`. */
    public static final void scale (double[][] mx, double value) {
        for (int y=0; y<mx.length; y++)
            for (int x=0; x<mx[0].length; x++)
                mx[y][x] *= value;
    }

    /** Divides int-mx with `value`. */
    public static final void scaleDivide (int[][] mx, int value) {
        for (int y=0; y<mx.length; y++)
            for (int x=0; x<mx[0].length; x++)
                mx[y][x] = (int)Math.round( (1.0*mx[y][x])/(1.0*value) );
    }
    
    /** Divides double-mx with `value`. */
    public static final void scaleDivide (double[][] mx, double value) {
        for (int y=0; y<mx.length; y++)
            for (int x=0; x<mx[0].length; x++)
                mx[y][x] /= value;
    }
    
    /** Computes the weighted mean of mx1 and mx2 with the weights r1 and r2. */
    public static final double[][] harmonicMean (double[][] mx1, double[][] mx2, double r1, double r2) {
        double[][] result = new double[mx1.length][mx1[0].length];
        // This is a weighted arithmetic mean. With r1=1 and r2=3, the values 2 and 6 give (2+18)/4
        // = 5. If r1+r2 is 0, the result is NaN or infinite.
        double r = (r1+r2);
        for (int y=0; y<mx1.length; y++)
            for (int x=0; x<mx1[0].length; x++)
                result[y][x] = (r1 * mx1[y][x] + r2 * mx2[y][x])/ r;
        return result;
    }
        
    /** Computes mx times  (0.9 < x < 1.1)  */
    public static final double[][] random (double[][] mx) {
        double[][] result = new double[mx.length][mx[0].length];
        for (int y=0; y<mx.length; y++)
            for (int x=0; x<mx[0].length; x++)
                result[y][x] = mx[y][x] * (0.9+0.2*Math.random());
        return result;
    }
    
    public static final double[] multiple (double[] vec, double[][] mx) {
        double[] result = new double[mx[0].length];
        multiple(vec,mx,result);
        return result;
    }

    /** Multiplies rowvektor vec with mx which gives the line-vektor result. */
    public static final void multiple (double[] vec, double[][] mx, double[] result) {
        for (int i=0; i<mx[0].length; i++) {        
            double value = 0.0;
            for (int j=0; j<mx.length; j++)
                value += vec[j]*mx[j][i];
            result[i] = value;
        }
    }
    
    /** Multiplies rowvektor vec with mx which gives the line-vektor result. */
    public static final void multiple (int[] vec, double[][] mx, double[] result) {
        for (int i=0; i<mx[0].length; i++) {        
            double value = 0.0;
            for (int j=0; j<mx.length; j++)
                value += vec[j]*mx[j][i];
            result[i] = value;
        }
    }
    
    /** Multiplies mx with line-vektor vec which gives the rowvektor result. */
    public static final void multiple (double[][] mx, int[] vec, double[] result) {
        for (int y=0; y<mx.length; y++) {
            double value = 0;
            for (int x=0; x<mx[0].length; x++)
                value += vec[x]*mx[y][x];
            result[y] = value;
        }
    }

    /** Multiplies vektor vec with matrix mx which gives the linie-vektor result.
     *  result[] contains rounded values. */
    public static final void multiple (double[] vec, double[][] mx, int[] result) {
        for (int i=0; i<mx[0].length; i++) {        
            double value = 0.0;
            for (int j=0; j<mx.length; j++)
                value += vec[j]*mx[j][i];
            result[i] = (int)Math.round(value);
        }
    }
    
    /** Multiplies linie-vektor vec with matrix mx which gives the linie-vektor result.
     *  result[] contains rounded values. 
     *  If vec and result are the same array, a temporary vector is used. */
    public static final void multiple (int[] vec, double[][] mx, int[] result) {
        if (vec==result) {
            // The temporary has vec.length entries while mx[0].length are written into it, so
            // sharing vec and result needs a square mx.
            int[] dist = new int[vec.length];
            multiple(vec,mx,dist);
            System.arraycopy(dist,0,result,0,dist.length);
            return;
        }
        for (int i=0; i<mx[0].length; i++) {        
            double value = 0.0;
            for (int j=0; j<mx.length; j++)
                value += vec[j]*mx[j][i];
            result[i] = (int)Math.round(value);
        }
    }
        
    /** Multiplies the matrices mx1 and mx2. */
    public static final double[][] multiple (double[][] mx1, double[][] mx2) {
        double[][] result = new double[mx1.length][mx2[0].length];
        multiple(mx1,mx2,result);
        return result;
    }
    
    /** Multiplies mx1 with mx2 into `result`. 
	Observe, `result` must not be mx1 or mx2. */
    public static final void multiple (double[][] mx1, double[][] mx2, double[][] result) {  
        // result is zeroed element by element while mx1 and mx2 are still being read, so an
        // aliased argument would be corrupted.
        for (int y=0; y<result.length; y++) {
            for (int x=0; x<result[y].length; x++) {
                result[y][x] = 0.0;
                for (int i=0; i<mx1[y].length; i++)
                    result[y][x] += mx1[y][i]*mx2[i][x];
            }
        }
    }    
    
    /** Multiplies mx1 with mx2, and returns values (int) */
    public static final int[][] multiple (int[][] mx1, int[][] mx2) {
        // Products and sums wrap silently on int overflow.
        int[][] result = new int[mx1.length][mx2[0].length];       
        for (int y=0; y<result.length; y++) {
            for (int x=0; x<result[y].length; x++) {
                int value = 0;
                for (int i=0; i<mx1[y].length; i++)
                    value += mx1[y][i]*mx2[i][x];
                result[y][x] = value;
            }
        }
        return result;
    }

    /** Multiplies mx1 (int) with mx2, and returns values (int) */
    public static final int[][] multiple (int[][] mx1, double[][] mx2) {
        int[][] result = new int[mx1.length][mx2[0].length];
        for (int y=0; y<result.length; y++) {
            for (int x=0; x<result[y].length; x++) {
                double value = 0.0;
                for (int i=0; i<mx1[y].length; i++)
                    value += mx1[y][i]*mx2[i][x];
                result[y][x] = (int)Math.round(value);
            }
        }
        return result;  // rounded
    }
        
    /** Does the LU-decomposition.
     *  Computes the inverse-matrix, wich multiplied with the originalMx 
     *  which gives an unity-matrix. Must be non-singular. Returns Det[A], 
     *  or 0.0 (singular matrix) 
     * <p>
     *   There are two local methods:
     *  <br>lu(double[][] LU-mx, int[] rowOrder)
     *          ->Do the LU-decomposition of mx, sentinel error if value is "0" 
     *  <br>copy(double[][] source, double[][] dist) ->Copies source in dist
     */
    public static final double inverse (double[][] originalMx, double[][] iMx) {
        double[][] mx = new double[originalMx.length][originalMx[0].length];
        copy(originalMx,mx);
        // Clearing first means iMx holds only zeros when the matrix is singular.
        clear(iMx);     
        int nRow = mx.length;
        int[] rowOrder = new int[nRow];
    
        // lu changes its argument, which is why it works on the copy made above and originalMx
        // stays unchanged.
        double det = lu(mx,rowOrder);
        if (det==0.0) return 0.0;    
        
        for (int x=0; x<nRow; x++) {
            for (int y=0; y<nRow; y++) {    
                // The unit column e_x is permuted through rowOrder. Forward substitution with
                // unit-diagonal L fills entries 0..y-1 of this column, and back substitution with
                // U then overwrites them in place.
                int row = rowOrder[y];
                double value = (row==x) ? 1.0 : 0.0;
                for (int j=0; j<y; j++) 
                    value -= mx[row][j]*iMx[j][x];
                iMx[y][x] = value;
            }
            for (int y=nRow-1; y>=0; y--) {
                double value = iMx[y][x];
                int row = rowOrder[y];
                for (int j=y+1; j<nRow; j++)
                    value -= mx[row][j]*iMx[j][x];
                iMx[y][x] = value/mx[row][y];
            }
        }
        return det;
    }    
    
    /**
     * Factors mx in place with partial pivoting and returns Det[A], or 0.0 when a row is all zero
     * or a pivot is zero. Rows are never moved; rowOrder[p] names the row of mx that holds pivot
     * position p. Below the pivot, mx keeps the L multipliers, and L has an implicit unit
     * diagonal. On and above the pivot, mx keeps U. Example [[1,2],[3,4]]: the weights are 1/2 and
     * 1/4, and the scaled column 0 gives 0.5 and 0.75, so row 1 pivots. det becomes -1, then -3.
     * The multiplier is 1/3, so mx[0][1] = 2-4/3 = 2/3 and det = -2.
     */
    private static final double lu (double[][] mx, int[] rowOrder) {
    //  Does the LU-decomposition, and computes the Det[A].
    //  Sentinel error if the value is "0" at i,i. OBSERV: No copy of mx
    //  Input: nxn-mx A, rowOrder[n] (empty)
    //  Output: the LU-decomposed mx A[][], rowOrder[n] with permutation
    //   (permutation corresponds row A[n])      
        int nRow   = mx.length;
        double[] weight = new double[nRow];
        int m=nRow;
        
        double sentinel = 0.0;
        for (int y=0; y<nRow; y++) {
        //  Computes the implicit scaling of the mx
            rowOrder[y] = y;
            sentinel = 0.0;
            for (int x=0; x<nRow; x++) {
                double value = Math.abs(mx[y][x]);
                if (value > sentinel) sentinel = value;
            }
            if (sentinel==0.0) return 0.0;  //-> singular matrix (err)
            // Each row is weighted by 1/(largest magnitude), so the pivot choice does not depend
            // on how a row was scaled.
            weight[y] = 1.0/sentinel;
        }
        
        double det = 1.0;
        for (int y=0; y<nRow; y++) {
        //  Searches the pivot row, using the scaled values
            sentinel = -1.0;
            for (int i=y; i<nRow; i++) {
                int ii = rowOrder[i];
                double value = Math.abs(mx[ii][y])*weight[ii];
                if (value>sentinel) {
                    sentinel = value;
                    m = i;
                }
            }
            
            int iy = rowOrder[m];
            if (m!=y) {
            //  Interchanges rows               
                rowOrder[m] = rowOrder[y];        
                rowOrder[y] = iy;       
                // Each row swap flips the sign of the determinant.
                det = -det;             
            }       
                
            sentinel = mx[iy][y];
            det *= sentinel;  
            if (sentinel==0.0) return 0.0; //-> singular matrix (err)
            for (int i=y+1; i<nRow; i++) {
            //  All rows below the pivot row
                int ii = rowOrder[i];            
                mx[ii][y] /= sentinel;
                double value = mx[ii][y];
                for (int x=y+1; x<nRow; x++)
                    mx[ii][x] -= value*mx[iy][x]; 
            }                             
        }
        return det;
    }    

    /** Computes eigenvalues and eigenvektors of the symmetric mx a.
     *  The eigenvalues end on the diagonal of a, sorted in descending order,
     *  and the eigenvektors are returned as the rows of w.
     *  Returns false if it does not converge within MAX_ITER sweeps.
     */
    public static boolean eigenJacobi (double[][] a, double[][] w) {
        int n = a.length;
        double s = 0.0, offdiag = 0.0;
    // Initializes to the unitmatrix.
        for (int j=0; j<n; j++) {
            for (int k=0; k<n; k++) w[j][k] = 0.0;
            w[j][j]=1.0;
            s += a[j][j]*a[j][j];
            for (int k=j+1; k<n; k++)
                offdiag += a[j][k]*a[j][k];
        }
        // The stop threshold is relative: EPS squared times (half the diagonal sum of squares plus
        // the upper off-diagonal sum of squares).
        double tolerance=EPS*EPS*(s/2.0+offdiag);
    //  Iterates at most MAX_ITER sweeps
        int iter;
        for (iter=1; iter<=MAX_ITER; iter++) {
            offdiag = 0.0;
            for (int j=0; j<n-1; j++) {
                for (int k=j+1; k<n; k++) offdiag += a[j][k]*a[j][k];
            }
            if (offdiag < tolerance) { break; }
            for (int j=0; j<n-1; j++) {
                for (int k=j+1; k<n; k++) {
                    // Near-zero elements are skipped, so t never divides by a tiny a[j][k].
                    if (Math.abs(a[j][k])<TINY) continue;
                    double t = (a[k][k]-a[j][j])/(2.0*a[j][k]);
                    // This takes the smaller root of t*t + 2*theta*t - 1 = 0, so |t| <= 1. c and u
                    // are then the cosine and sine of the rotation.
                    if (t >= 0.0) t = 1.0/(t+Math.sqrt(t*t+1.0));
                    else t=1.0/(t-Math.sqrt(t*t+1.0));
                    double c=1.0/Math.sqrt(t*t+1);
                    double u=t*c;
                    t*=a[j][k];
                //  Rotates rows and columns j and k
                    a[j][j] -= t;
                    a[k][k] += t;
                    a[j][k] = 0.0;
                    // Only the upper triangle (row < column) is read or written. The index order
                    // in these three loops keeps every access above the diagonal, and the lower
                    // triangle of a is left as it was.
                    for (int i=0; i<j; i++)
                        rotate(a,i,j,i,k,c,u);
                    for (int i=j+1; i<k; i++)
                        rotate(a,j,i,i,k,c,u);
                    for (int i=k+1; i<n; i++)
                        rotate(a,j,i,k,i,c,u);
                    // Rows j and k of w are rotated, so the eigenvectors build up as rows of w.
                    for(int i=0; i<n; i++)
                //  Accumulates the eigenvektor matrix w
                        rotate(w,j,i,k,i,c,u);
                }
            }
        }
        // iter only exceeds MAX_ITER when the loop never broke on the tolerance test.
        if (iter>MAX_ITER) return false;
        for (int i=0; i<n-1; i++) {
        //  Sort eigenvals and vectors
            int k=i;
            double t=a[k][k];
            for (int j=i+1; j<n; j++)
                if (a[j][j]>t) { k=j; t=a[k][k]; }
            a[k][k]=a[i][i];
            a[i][i]=t;
            double[] v=w[k]; w[k]=w[i]; w[i]=v;
        }
        return true;        
    }
    
    /**
     * Rotates the pair a[i][j] and a[k][l] by (c, s).
     */
    private static void rotate (double[][] a, int i, int j, int k, int l, double c, double s) {  
        double x = a[i][j];        
        double y = a[k][l];
        a[i][j] = x*c-y*s;
        a[k][l] = x*s+y*c;
    }
            
    /** Writes the mx to the ImageJ text window. */
    public static void write (double[][] mx, int dec) {
        for (int y = 0; y<mx.length; y++) {
            String arg = "";
            for (int x=0; x<mx[y].length; x++)
                arg += IJ.d2s(mx[y][x],dec)+", ";
            IJ.write(arg);
        }
    }   
}
