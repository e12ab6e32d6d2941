/*
 * Projects n-dimensional points onto two axes, taken from the first two rows of the matrix
 * MathMx.eigenJacobi fills from their covariance. It then shifts the projections so each axis
 * starts at 0 and paints one colored pixel per point into a ColorProcessor. setColors must run
 * before getImage. getImage sets the pixel scales rw and rh that convert uses; before any getImage
 * call they are 0.0, so convert returns (0, 0).
 */
package sos.threedim;

import ij.IJ;
import ij.process.ColorProcessor;

import sos.math.MathMx;
import sos.math.MathVector;
import sos.math.Statistics;

public class PointsToImage {

    private double[][] points = null;

    private double[][] viewMx = null;
    /**
     * Projected 2-D position of each point after subtracting minX and minY, so values run from 0
     * to colorWidth and colorHeight.
     */
    private double[][] location = null;
    private int[] colorsForPoints = null;
    private double minX;
    private double minY;
    private double colorWidth;
    private double colorHeight;
    /**
     * Pixels per projected unit, set by the latest getImage call.
     */
    private double rw;
    private double rh;

    // constructor
    public PointsToImage(double[][] points) {

        this.points = points;

        // from points to statistics
        Statistics stat = new Statistics(points);

        // eigen vectors
        double[][] covMx = stat.getCovariance();
        viewMx = new double[covMx.length][covMx.length];
        MathMx.eigenJacobi(covMx, viewMx);

        // location
        location = new double[points.length][2];
        for (int i = 0; i < points.length; i++) {

            location[i][0] = MathVector.dot(viewMx[0], points[i]);
            location[i][1] = MathVector.dot(viewMx[1], points[i]);

        }

        // Min and max come from the projections before the shift below; x from -3 to 5 gives minX
        // -3, shifted x from 0 to 8, and colorWidth 8.
        Statistics statLoc = new Statistics(location);

        double[] minPoints = statLoc.getMin();
        minX = minPoints[0];
        minY = minPoints[1];

        for (int i = 0; i < points.length; i++) {
            location[i][0] -= minX;
            location[i][1] -= minY;
        }

        double[] maxPoints = statLoc.getMax();

        colorWidth = maxPoints[0] - minX;
        colorHeight = maxPoints[1] - minY;

    }

    public final int getHeight(int width) {

        // Keeps the projected aspect ratio: colorHeight 4, colorWidth 8 and width 101 give 4 * 100
        // / 8 = 50.
        int result = (int) (colorHeight * (width - 1) / colorWidth);

        return result;

    }

    // one color per point
    public final void setColors(int[] colors) {

        // A count mismatch only writes a message through IJ.write; the array is stored anyway.
        checkNumbers(colors.length);
        this.colorsForPoints = colors;

    }

    // colors looked up by an index per point
    public final void setColors(int[] colorIndex, int[] colors) {

        checkNumbers(colorIndex.length);

        colorsForPoints = new int[colorIndex.length];

        for (int i = 0; i < colorIndex.length; i++) {

            // Each point's color is colors[colorIndex[i]], so every index must lie inside colors.
            colorsForPoints[i] = colors[colorIndex[i]];

        }

    }

    private final void checkNumbers(int n) {

        if (n != location.length) {
            IJ.write("Error: points=" + location.length + " and colors=" + n);
        }
    }

    // without mask and refer values from all points
    public final ColorProcessor getImage(int w, int h) {

        ColorProcessor cp = new ColorProcessor(w, h);

        // Maps 0..colorWidth onto 0..w-1: w 101 and colorWidth 8 give rw 12.5, so the largest x,
        // 8, lands on pixel 100.
        rw = (double) (w - 1) / colorWidth;
        rh = (double) (h - 1) / colorHeight;

        int[] pixels = (int[]) cp.getPixels();

        for (int i = 0; i < location.length; i++) {

            int x = (int) (rw * location[i][0]);
            int y = (int) (rh * location[i][1]);

            // Pixels are row-major with width w; a later point at the same pixel overwrites an
            // earlier one.
            pixels[x + y * w] = colorsForPoints[i];

        }

        return cp;

    }

    // with mask: only points whose mask entry is true are drawn
    public final ColorProcessor getImage(int w, int h, boolean[] mask) {

        ColorProcessor cp = new ColorProcessor(w, h);

        rw = (double) (w - 1) / colorWidth;
        rh = (double) (h - 1) / colorHeight;

        int[] pixels = (int[]) cp.getPixels();

        for (int i = 0; i < location.length; i++) {

            // mask is read at every point index, so it needs at least as many entries as there are
            // points.
            if (mask[i]) {

                int x = (int) (rw * location[i][0]);
                int y = (int) (rh * location[i][1]);

                pixels[x + y * w] = colorsForPoints[i];
            }

        }

        return cp;

    }

    // convert to image coordinates
    public final int[] convert(double[] p) {

        // Uses the same projection and shift as the constructor, with the scales from the last
        // getImage call.
        double x = MathVector.dot(viewMx[0], p) - minX;
        double y = MathVector.dot(viewMx[1], p) - minY;

        int[] result = new int[2];
        result[0] = (int) (rw * x);
        result[1] = (int) (rh * y);

        return result;

    }

    // convert to image coordinates
    public final double[][] convert(double[][] mx) {

        // Projects each row of mx and scales it into temp, then projects temp's two rows again, so
        // mx must have as many rows as viewMx has columns; no min shift is applied.
        double[][] temp = new double[2][mx.length];

        for (int i = 0; i < mx.length; i++) {

            temp[0][i] = rw * MathVector.dot(viewMx[0], mx[i]);
            temp[1][i] = rh * MathVector.dot(viewMx[1], mx[i]);

        }

        double[][] result = new double[2][2];

        for (int i = 0; i < 2; i++) {

            result[0][i] = rw * MathVector.dot(viewMx[0], temp[i]);
            result[1][i] = rh * MathVector.dot(viewMx[1], temp[i]);

        }

        return result;

    }

}
