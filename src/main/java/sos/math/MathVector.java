/*
 * Static helpers that treat int and double arrays as vectors, plus a few statistics built on them.
 * The add, two-argument subtract and scale methods change their first argument in place; every
 * other method leaves its inputs alone and writes into a new array or a caller-supplied result
 * array. Most loops take their length from the first array, so the second array must be at least
 * that long. Methods that return int components round with Math.round. The mean, covariance and
 * correlation methods reuse the basic operations, and the class keeps no state between calls.
 */
package sos.math;

import java.awt.geom.Rectangle2D;

/**
 * All members are static methods and there are no fields, so calls can be made in any order.
 */
final public class MathVector {

// vector add: vec1 = vec1 + vec2
final static public void add(final int[] vec1, final int[] vec2){
  // The loop runs over vec1.length only: extra entries in vec2 are ignored, and a shorter vec2
  // throws ArrayIndexOutOfBoundsException. Int sums that overflow wrap around.
  for(int d=0;d<vec1.length;d++) vec1[d] += vec2[d];
}
final static public void add(final double[] vec1, final double[] vec2){
  for(int d=0;d<vec1.length;d++) vec1[d] += vec2[d];
}
/**
 * Each int component of vec2 is widened to double before it is added.
 */
final static public void add(final double[] vec1, final int[] vec2){
  for(int d=0;d<vec1.length;d++) vec1[d] += vec2[d];
}

// vector subtract
final static public void subtract(final int[] vec1, final int[] vec2){
  for(int d=0;d<vec1.length;d++) vec1[d] -= vec2[d];
}
final static public void subtract(final double[] vec1, final double[] vec2){
  for(int d=0;d<vec1.length;d++) vec1[d] -= vec2[d];
}
/**
 * Only result is written, so result may be the same array as vec1 to get in-place behaviour.
 */
final static public void subtract(final int[] vec1, final int[] vec2, final int[] result){
  for(int d=0;d<vec1.length;d++) result[d] = vec1[d] - vec2[d];
}
final static public void subtract(final double[] vec1, final double[] vec2, final double[] result){
  for(int d=0;d<vec1.length;d++) result[d] = vec1[d] - vec2[d];
}
final static public void subtract(final int[] vec1, final double[] vec2, final double[] result){
  for(int d=0;d<vec1.length;d++) result[d] = vec1[d] - vec2[d];
}
/**
 * Unlike the three-argument subtract, this allocates the result, so the inputs are never changed.
 */
final static public int[] diff(final int[] vec1, final int[] vec2){
  final int[] result = new int[vec1.length];
  for(int d=0;d<vec1.length;d++) result[d] = vec1[d] - vec2[d];
  return result;
}
final static public double[] diff(final double[] vec1, final double[] vec2){
  final double[] result = new double[vec1.length];
  for(int d=0;d<vec1.length;d++) result[d] = vec1[d] - vec2[d];
  return result;
}
final static public double[] diff(final int[] vec1, final double[] vec2){
  final double[] result = new double[vec1.length];
  for(int d=0;d<vec1.length;d++) result[d] = vec1[d] - vec2[d];
  return result;
}

// vector scale
final static public void scale(final int[] vec, final int value){
  for(int d=0;d<vec.length;d++) vec[d] *= value;
}
final static public void scale(final int[] vec, final double value){
  // The double product is rounded, not truncated: {3} scaled by 0.5 gives 1.5, which rounds to 2,
  // and -1.5 rounds to -1 because Math.round rounds halves up.
  for(int d=0;d<vec.length;d++) vec[d] = (int)Math.round(vec[d] * value);
}
final static public void scale(final double[] vec, final double value){
  for(int d=0;d<vec.length;d++) vec[d] *= value;
}
final static public int[] scaleD2I(final double[] vec, final double value){
  final int[] result = new int[vec.length];
  for(int d=0;d<vec.length;d++) result[d] = (int)Math.round(vec[d] * value);
  return result;
}
final static public double[] scaleI2D(final int[] vec, final double value){
  final double[] result = new double[vec.length];
  for(int d=0;d<vec.length;d++) result[d] = vec[d] * value;
  return result;
}

// vector divide
final static public int[] divide(final int[] vec, final int value){
  final int[] result = new int[vec.length];
  // Multiplying by 1.0 forces floating-point division so the quotient is rounded: 7/2 becomes 3.5
  // and then 4, where integer division would give 3.
  for(int d=0;d<vec.length;d++) result[d] = (int)Math.round(1.0 * vec[d] / value);
  return result;
}
final static public int[] divide(final int[] vec, final double value){
  final int[] result = new int[vec.length];
  for(int d=0;d<vec.length;d++) result[d] = (int)Math.round(vec[d] / value);
  return result;
}
final static public double[] divide(final double[] vec, final double value){
  final double[] result = new double[vec.length];
  // A value of zero gives Infinity or NaN components instead of an exception.
  for(int d=0;d<vec.length;d++) result[d] = vec[d] / value;
  return result;
}
final static public int[] divideD2I(final double[] vec, final double value){
  final int[] result = new int[vec.length];
  for(int d=0;d<vec.length;d++) result[d] = (int)Math.round(vec[d] / value);
  return result;
}
final static public double[] divideI2D(final int[] vec, final double value){
  final double[] result = new double[vec.length];
  for(int d=0;d<vec.length;d++) result[d] = vec[d] / value;
  return result;
}

// vector dot(inner product)
final static public int dot(final int[] vec1, final int[] vec2){
  int result = 0;
  // Products and sums stay in int, so large components can overflow silently.
  for(int d=0;d<vec1.length;d++) result += vec1[d] * vec2[d];
  return result;
}
final static public double dot(final double[] vec1, final double[] vec2){
  double result = 0.0;
  for(int d=0;d<vec1.length;d++) result += vec1[d] * vec2[d];
  return result;
}
final static public double dot(final double[] vec1, final int[] vec2){
  double result = 0.0;
  for(int d=0;d<vec1.length;d++) result += vec1[d] * vec2[d];
  return result;
}

// vector length
final static public double length(final int[] vec){
  double result=0.0;
  // vec[d]*vec[d] is computed in int before it is added to the double sum, so components above
  // 46340 in magnitude overflow.
  for(int d=0;d<vec.length;d++) result += vec[d] * vec[d];
  return Math.sqrt(result);
}
final static public double length(final double[] vec){
  double result=0.0;
  for(int d=0;d<vec.length;d++) result += vec[d] * vec[d];
  return Math.sqrt(result);
}

// vector cross
final static public int cross2d(final int[] vec1, final int[] vec2){
  // Gives the z component of the 3D cross product: {1,0} and {0,1} give 1, and the sign is
  // positive when vec2 lies counterclockwise of vec1.
  return vec1[0] * vec2[1] - vec1[1] * vec2[0];
}
final static public double cross2d(final double[] vec1, final double[] vec2){
  return vec1[0] * vec2[1] - vec1[1] * vec2[0];
}
final static public double[] cross3d(final double[] vec1, final double[] vec2){
  double[] result = new double[3];
  // Standard right-handed components; for example {1,0,0} crossed with {0,1,0} gives {0,0,1}. Only
  // indexes 0 to 2 are read.
  result[0] = vec1[1] * vec2[2] - vec1[2] * vec2[1];
  result[1] = vec1[2] * vec2[0] - vec1[0] * vec2[2];
  result[2] = vec1[0] * vec2[1] - vec1[1] * vec2[0];
  return result;
}

// vector normalize
final static public double[] normalize(final double[] vec){
  // Built on length and divide(double[],double); a zero vector divides 0 by 0 and yields NaN
  // components.
  return divide(vec,length(vec));
}


// vector mean
final static public int[] mean(final int[][] vec){
  // The component count comes from vec[0], so an empty outer array throws. Sums are accumulated in
  // int and each average is rounded once at the end.
  final int[] result = new int[vec[0].length];
  for(int n=0;n<vec.length;n++)
    for(int d=0;d<vec[0].length;d++) result[d] += vec[n][d];
  for(int d=0;d<vec[0].length;d++) result[d] = (int)Math.round(1.0 * result[d] / vec.length);
  return result;
}
final static public double[] meanI2D(final int[][] vec){
  final double[] result = new double[vec[0].length];
  for(int n=0;n<vec.length;n++)
    for(int d=0;d<vec[0].length;d++) result[d] += vec[n][d];
  for(int d=0;d<vec[0].length;d++) result[d] /= vec.length;
  return result;
}
final static public double[] mean(final double[][] vec){
  final double[] result = new double[vec[0].length];
  for(int n=0;n<vec.length;n++)
    for(int d=0;d<vec[0].length;d++) result[d] += vec[n][d];
  for(int d=0;d<vec[0].length;d++) result[d] /= vec.length;
  return result;
}
/**
 * Row n counts histogram[n] times: rows {1} and {3} with counts 1 and 3 give (1 + 9) / 4 = 2.5. A
 * total of zero yields NaN or Infinity.
 */
final static public double[] mean(final double[][] vec, final int[] histogram){
  final double[] result = new double[vec[0].length];
  int total = 0;
  for(int n=0;n<vec.length;n++){
    for(int d=0;d<vec[0].length;d++){
      result[d] += vec[n][d] * histogram[n];
    }
    total += histogram[n];
  }
  for(int d=0;d<vec[0].length;d++) result[d] /= total;
  return result;
}
/**
 * The weighted sum is not divided by the total of alpha, so it is a true mean only when the
 * weights already sum to 1.
 */
final static public double[] weightMean(final double[][] vec, final double[] alpha){
  final double[] result = new double[vec[0].length];
  for(int n=0;n<vec.length;n++){
    for(int d=0;d<result.length;d++){
      result[d] += alpha[n] * vec[n][d];
    }
  }
  return result;
}

// weighted mean(r1 is weight of vec1, r2 is weight of vec2)
final static public double[] weightMean(final double[] vec1, final double[] vec2, final double r1, final double r2){
  final double[] result = new double[vec1.length];
  final double r = r1 + r2;
  // Weights are normalised by r1 + r2: vec1 {0} and vec2 {4} with r1 = 1 and r2 = 3 give 3.
  // Weights that sum to zero divide by zero.
  for(int d=0;d<vec1.length;d++) result[d] = (r1 * vec1[d] + r2 * vec2[d]) / r;
  return result;
}
// weighted mean(r1 is weight of vec1, r2 is weight of vec2)
final static public int[] weightMean(final int[] vec1, final int[] vec2, final double r1, final double r2){
  final int[] result = new int[vec1.length];
  final double r = r1 + r2;
  for(int d=0;d<vec1.length;d++) result[d] = (int)Math.round((r1 * vec1[d] + r2 * vec2[d]) / r);
  return result;
}

// vector distance
final static public int blockDistance(final int[] vec1, final int[] vec2){
  int distance = 0;
  for(int d=0;d<vec1.length;d++) distance += Math.abs(vec1[d] - vec2[d]);
  return distance;
}
final static public double blockDistance(final double[] vec1, final double[] vec2){
  double distanceD = 0.0;
  for(int d=0;d<vec1.length;d++) distanceD += Math.abs(vec1[d] - vec2[d]);
  return distanceD;
}
/**
 * Returns the squared Euclidean distance with no square root: {0,0} and {3,4} give 25.
 */
final static public int norm(final int[] vec1, final int[] vec2){
  int distance = 0;
  for(int d=0;d<vec1.length;d++) distance += (vec1[d] - vec2[d]) * (vec1[d] - vec2[d]);
  return distance;
}
final static public double norm(final double[] vec1, final double[] vec2){
  double distanceD = 0.0;
  for(int d=0;d<vec1.length;d++) distanceD += (vec1[d] - vec2[d]) * (vec1[d] - vec2[d]);
  return distanceD;
}

// summation of each vec distance
final static public int normSum(final int[][] vec1, final int[][] vec2){
  // Adds the squared distances of paired rows; the component count comes from vec1[0].
  int distance = 0;
  for(int n=0;n<vec1.length;n++)
    for(int d=0;d<vec1[0].length;d++) distance += (vec1[n][d] - vec2[n][d]) * (vec1[n][d] - vec2[n][d]);
  return distance;
}
final static public double normSum(final double[][] vec1, final double[][] vec2){
  double distanceD = 0.0;
  for(int n=0;n<vec1.length;n++)
    for(int d=0;d<vec1[0].length;d++) distanceD += (vec1[n][d] - vec2[n][d]) * (vec1[n][d] - vec2[n][d]);
  return distanceD;
}
/**
 * Sums the squared distance from every row of vec1 to the single point vec2, which is the total
 * scatter around that point.
 */
final static public double normSum(final double[][] vec1, final double[] vec2){
  double distanceD = 0.0;
  for(int n=0;n<vec1.length;n++)
    for(int d=0;d<vec2.length;d++) distanceD += (vec1[n][d] - vec2[d]) * (vec1[n][d] - vec2[d]);
  return distanceD;
}

// vector cos, angle between vec1 and vec2
final static public double cos(final int[] vec1, final int[] vec2){
  // dot returns an int, but dividing it by the double denominator gives floating-point division. A
  // zero vector gives 0/0, which is NaN.
  int d1 = dot(vec1,vec1);
  int d2 = dot(vec2,vec2);
  double result = (dot(vec1,vec2) / (Math.sqrt(d1) * Math.sqrt(d2)));
  return result;
}
// vector cos, angle between (vec1-center1) and (vec2-center2)
final static public double cos(final int[] vec1, final int[] vec2, final int[] center1, final int[] center2){
  // Each vector is moved by its own center before the angle is measured, through the allocating
  // diff overload.
  return cos(diff(vec1, center1),diff(vec2, center2));
}
final static public double cos(final double[] vec1, final double[] vec2){
  double d1 = dot(vec1,vec1);
  double d2 = dot(vec2,vec2);
  double result = (dot(vec1,vec2) / (Math.sqrt(d1) * Math.sqrt(d2)));
  return result;
}
final static public double cos(final double[] vec1, final double[] vec2, final double[] center){
  return cos(diff(vec1, center),diff(vec2, center));
}

// substract each vec
final static public int[][] zeroSet(final int[][] vec1, final int[] vec2){
  // The component count comes from vec2, so rows of vec1 may be longer but not shorter.
  final int[][] result = new int[vec1.length][vec2.length];
  for(int n=0;n<vec1.length;n++)
    for(int d=0;d<vec2.length;d++) result[n][d] = vec1[n][d] - vec2[d];
  return result;
}
final static public double[][] zeroSet(final double[][] vec1, final double[] vec2){
  final double[][] result = new double[vec1.length][vec2.length];
  for(int n=0;n<vec1.length;n++)
    for(int d=0;d<vec2.length;d++) result[n][d] = vec1[n][d] - vec2[d];
  return result;
}

/**
 * Concatenation: the components of vec1 come first, followed by those of vec2.
 */
final static public int[] merge(final int[] vec1, final int[] vec2){
  final int[] result = new int[vec1.length + vec2.length];
  System.arraycopy(vec1,0,result,0,vec1.length);
  System.arraycopy(vec2,0,result,vec1.length,vec2.length);
  return result;
}

/**
 * Rounds each component to the nearest int, with halves rounded up.
 */
final static public int[] doubleToInt(final double[] vec){
  final int[] result = new int[vec.length];
  for(int d=0;d<vec.length;d++) result[d] = (int)Math.round(vec[d]);
  return result;
}

// this method can use all kinds of vector dimension
final static public double[][] covariance(final double[][] vec){
  // get dimmension
  final int dim = vec[0].length;

  // get center of vec
  double[] mean = mean(vec);

  // calc diff from center
  double[] difVec = new double[dim];
  // Population covariance, dividing by the number of rows and not by rows minus one. For the rows
  // {0} and {2} the mean is 1, the differences are -1 and 1, and the variance is 2 / 2 = 1.
  double[][] covMx = new double[dim][dim];
  for(int n=0;n<vec.length;n++){
    // calc difference vector
    for(int d=0;d<dim;d++) difVec[d] = vec[n][d] - mean[d];
    // calc covariance matrix
    for(int y=0;y<dim;y++){
      // Only the upper triangle (x >= y) is accumulated; the lower triangle is filled by the
      // mirror step below.
      for(int x=y;x<dim;x++){
        covMx[y][x] += difVec[y] * difVec[x];
      }
    }
  }

  // calc expectation values
  for(int y=0;y<dim;y++){
    for(int x=y;x<dim;x++){
      covMx[y][x] /= vec.length;
    }
  }

  // matrix copy
  for(int y=0;y<dim;y++){
    // The mirror must run after the division, otherwise the lower triangle would keep undivided
    // sums.
    for(int x=y+1;x<dim;x++){
      covMx[x][y] = covMx[y][x];
    }
  }

  return covMx;
}

// this method can use all kinds of vector dimension
final static public double[][][] covariance(final double[][] vec, final int[] cluster, final int nCluster){
  // get dimmension
  final int dim = vec[0].length;

  // get center of vec
  final double[][] mean = new double[nCluster][dim];
  // Cluster labels must lie in [0, nCluster). A cluster with no members divides by a zero count,
  // so its mean and covariance become NaN. cluster and vec must have the same length because the
  // means loop over cluster but the covariances loop over vec.
  final int[] nBelongs = new int[nCluster];
  for(int n=0;n<cluster.length;n++){
    add(mean[cluster[n]],vec[n]);
    nBelongs[cluster[n]]++;
  }
  // The int count is widened to double, so divide(double[],double) replaces each mean array with a
  // new one.
  for(int i=0;i<nCluster;i++) mean[i] = divide(mean[i],nBelongs[i]);

  // calc diff from center
  final double[] difVec = new double[dim];
  final double[][][] covMx = new double[nCluster][dim][dim];
  for(int n=0;n<vec.length;n++){
    // calc difference vector
    for(int d=0;d<dim;d++) difVec[d] = vec[n][d] - mean[cluster[n]][d];
    // calc covariance matrix
    for(int y=0;y<dim;y++){
      for(int x=y;x<dim;x++){
        covMx[cluster[n]][y][x] += difVec[y] * difVec[x];
      }
    }
  }

  // calc expectation values
  for(int n=0;n<nCluster;n++)
    for(int y=0;y<dim;y++)
      for(int x=y;x<dim;x++)
        covMx[n][y][x] /= nBelongs[n];

  // matrix copy
  for(int n=0;n<nCluster;n++){
    for(int y=0;y<dim;y++){
      for(int x=y+1;x<dim;x++){
        covMx[n][x][y] = covMx[n][y][x];
      }
    }
  }

  return covMx;
}

// covariance of vectors packed consecutively in one array, each of size dim
final static public double[][] covariance(final double[] vec, final int dim){
  // Vector n occupies vec[n*dim] to vec[n*dim+dim-1]; with dim = 2, {x0,y0,x1,y1} holds two
  // points. vec.length must be a multiple of dim, or the last partial vector indexes past the end.
  final int length = vec.length / dim;

  // get center of vec
  final double[] mean = new double[dim];
  for(int n=0;n<vec.length;n+=dim){
    for(int d=0;d<dim;d++) mean[d] += vec[n+d];
  }
  for(int d=0;d<dim;d++) mean[d] /= length;

  // calc diff from center
  final double[] difVec = new double[dim];
  final double[][] covMx = new double[dim][dim];
  for(int n=0;n<vec.length;n+=dim){
    // calc difference vector
    for(int d=0;d<dim;d++) difVec[d] = vec[n+d] - mean[d];
    // calc covariance matrix
    for(int y=0;y<dim;y++){
      for(int x=y;x<dim;x++){
        covMx[y][x] += difVec[y] * difVec[x];
      }
    }
  }

  // calc expectation values
  for(int y=0;y<dim;y++){
    for(int x=y;x<dim;x++){
      covMx[y][x] /= length;
    }
  }

  // matrix copy
  for(int y=0;y<dim;y++){
    for(int x=y+1;x<dim;x++){
      covMx[x][y] = covMx[y][x];
    }
  }

  return covMx;
}

/**
 * Uses the same packed layout as covariance(double[], int). The sums of products are never divided
 * by the count, because that factor cancels in the correlation ratio.
 */
final static public double[][] corelations(final double[] vec, final int dim){
  final int length = vec.length / dim;

  // get center of vec
  final double[] mean = new double[dim];
  for(int n=0;n<vec.length;n+=dim){
    for(int d=0;d<dim;d++) mean[d] += vec[n+d];
  }
  for(int d=0;d<dim;d++) mean[d] /= length;

  // calc diff from center
  final double[] difVec = new double[dim];
  final double[][] covMx = new double[dim][dim];
  for(int n=0;n<vec.length;n+=dim){
    // calc difference vector
    for(int d=0;d<dim;d++) difVec[d] = vec[n+d] - mean[d];
    // calc covariance matrix
    for(int y=0;y<dim;y++){
      for(int x=y;x<dim;x++){
        covMx[y][x] += difVec[y] * difVec[x];
      }
    }
  }

  // calc correlations
  for(int y=0;y<dim;y++){
    for(int x=y;x<dim;x++){
      // The diagonal is read here while it still holds the raw sums of squares; it is set to 1
      // only after this loop, so swapping the order would break every ratio. A component with zero
      // variance gives NaN.
      if(y != x) covMx[y][x] /= (Math.sqrt(covMx[y][y]) * Math.sqrt(covMx[x][x]));
    }
  }

  // set 1 as diagonal element
  for(int i=0;i<dim;i++) covMx[i][i] = 1.0;

  // matrix copy
  for(int y=0;y<dim;y++){
    for(int x=y+1;x<dim;x++){
      covMx[x][y] = covMx[y][x];
    }
  }

  return covMx;
}

// this method can use all kinds of vector dimension
final static public double[][] covariance(final int[][] vec){
  // get dimmension
  final int dim = vec[0].length;

  // get center of vec
  double[] mean = meanI2D(vec);

  // calc diff from center
  double[] difVec = new double[dim];
  // The mean is kept in double through meanI2D, so the differences are not rounded before they are
  // multiplied.
  double[][] covMx = new double[dim][dim];
  for(int n=0;n<vec.length;n++){
    // calc difference vector
    for(int d=0;d<dim;d++) difVec[d] = vec[n][d] - mean[d];
    // calc covariance matrix
    for(int y=0;y<dim;y++){
      for(int x=y;x<dim;x++){
        covMx[y][x] += difVec[y] * difVec[x];
      }
    }
  }

  // calc expectation values
  for(int y=0;y<dim;y++){
    for(int x=y;x<dim;x++){
      covMx[y][x] /= vec.length;
    }
  }

  // matrix copy
  for(int y=0;y<dim;y++){
    for(int x=y+1;x<dim;x++){
      covMx[x][y] = covMx[y][x];
    }
  }

  return covMx;
}


// bounding rectangle of points; data[0] holds x values, data[1] holds y values
final static public Rectangle2D.Double getBounds(double[][] data){
  // rect[xy][0] holds the minimum and rect[xy][1] the maximum. Both start at the first value,
  // which is why else-if is enough. An empty coordinate array throws.
  final double[][] rect = new double[2][2];
  for(int xy=0;xy<2;xy++){
    rect[xy][0] = data[xy][0];
    rect[xy][1] = data[xy][0];
    for(int pn=1;pn<data[xy].length;pn++){
      if(data[xy][pn] < rect[xy][0]) rect[xy][0] = data[xy][pn];
      else if(data[xy][pn] > rect[xy][1]) rect[xy][1] = data[xy][pn];
    }
  }
  // The result is (x, y, width, height): the points (1,5) and (3,2) give x = 1, y = 2, width = 2,
  // height = 3.
  return new Rectangle2D.Double(rect[0][0], rect[1][0], rect[0][1] - rect[0][0], rect[1][1] - rect[1][0]);
}


// angle of a 2d vector from the x axis, in [0, 2*PI)
final static public double radian(double[] vec){
  // acos only returns [0, PI], so an angle below the x axis is reflected: {0,-1} gives acos(0) =
  // PI/2, which becomes 3PI/2. A zero vector yields NaN.
  double theta = Math.acos(vec[0] / Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1]));
  if(vec[1] < 0.0) theta =  2.0 * Math.PI - theta;
  return theta;
}

}
