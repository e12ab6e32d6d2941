package sos.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

import sos.math.MathMx;
import sos.math.MathVector;

/** This class is to do calculations for color conversion and comparison. It internally uses double type values of
CIELAB (3-component vector) or NTSC YIQ.
int[] array contains in each element:
&nbsp; red * 65536 + green * 256 + blue.
&nbsp; or red * 256 * 256 + green * 256 + blue.
Therefore the maximum is 16777215 and the minimum is 0, 
which helps making a histogram array with no overflow. */

public final class ColorVector{
/** This is the dimension of the color vector which is set to be 3 in the CIELAB system and in the NTSC system. */
	public final static int dim = 3;
	/**
	 * Exponent for cube roots; the lookup table below is filled with it.
	 */
	final private static double oneThird = 1/3d;
	final private static double inverseGamma = 1/2.4;
	final private static double labOffset = 16/116d;									/** Used as an offset */

	private static FirstInFirstOut fifo = new FirstInFirstOut(1);
	/**
	 * Index is (int)(v * 10000) for v up to 1.0890, the Z of white (0.0193 + 0.1192 + 0.9505).
	 * That makes 10890 the last valid index, so any XYZ component above 1.0890 would overrun the
	 * table.
	 */
	private static double[] cubeRoot = new double[10891];								/** This array holds values of the cubic root of i/10000 (i = 0; i < 10891; i++). */
	private static double[] sRGB = new double[256];
	static {
		// Values 0 to 10 fall below 0.04045 on the 0..1 scale and use the linear segment: 3294.6 =
		// 255 * 12.92. For example, 11/255 = 0.0431 is the first value past the threshold.
		for( int i = 0; i < 11; i++){ sRGB[i] = i / 3294.6;}							/** Linear transformation */
		for( int i = 11; i < 256; i++){ sRGB[i] = Math.pow( (i / 255.0 + 0.055)/1.055, 2.4);}
		for( int i = 0; i < cubeRoot.length; i++) cubeRoot[i] = Math.pow( i/10000.0, oneThird);
	}
	/**
	 * Shared scratch buffer; like x, y, z, yRatio and fValue, it is overwritten by every
	 * conversion call.
	 */
	private static int[] tempRGB = new int[ColorVector.dim];							/** used in getLAB() */

/* Formulas */
	private static double x, y, z, yRatio;
	
/* Variables and values created and used by functions but declared on the top for the efficiency reason. */
	private static double fValue;														/** used in fLAB(), invfLAB() and invsRGB() */

//************************************************************************************************//
//*** int ( combination of R, G, and B ) <--> int[] (R, G, B, explicitly)					 ***//
//********************************************************************************************************************************//

	/** This method converts RGB[n][3] to int[n]. */
	public static int[] RGBtoInt( int[][] rgbs ){
		int[] result = new int[rgbs.length];
		for( int i = 0; i < result.length; i++){ result[i] = RGBtoInt( rgbs[i] ); }
		return( result );
	}

	/** This method converts RGB[3] to int. */
	public static int RGBtoInt( int[] rgb ){ return( (rgb[0] << 16) + (rgb[1] << 8) + rgb[2] ); }

	/** This method converts int to RGB[3]. */
	public static int[] intToRGB(int value){
		int[] result = new int[dim];
		result[0] = ( value & 0xff0000 ) >> 16;
		result[1] = ( value & 0x00ff00 ) >> 8;
		result[2] = ( value & 0x0000ff );
		return( result );
	}

	public static void intToRGB(int value, int[] result){
		result[0] = ( value & 0xff0000 ) >> 16;
		result[1] = ( value & 0x00ff00 ) >> 8;
		result[2] = ( value & 0x0000ff );
	}

	/** This method converts int[data.length] to RGB[data.length][3]. */
	public static final void getRGB(int[] data, int[][] result){
		for( int pn = 0; pn < data.length; pn++){
			result[pn][0] = ( data[pn] & 0xff0000 ) >> 16;
			result[pn][1] = ( data[pn] & 0x00ff00 ) >> 8;
			result[pn][2] = ( data[pn] & 0x0000ff );
		}
	}

	public static final void getRGB(int[] data, double[][] result){
		for( int pn = 0; pn <  data.length; pn++){
			result[pn][0] = ( data[pn] & 0xff0000 ) >> 16;
			result[pn][1] = ( data[pn] & 0x00ff00 ) >> 8;
			result[pn][2] = ( data[pn] & 0x0000ff );
		}
	}

	/** This method converts int[data.length] to LAB[data.length][3]. */
	public static final void getLAB(int[] data, double[][] result){
		for( int pn = 0; pn < data.length; pn++){
			tempRGB[0] = ( data[pn] & 0xff0000 ) >> 16;
			tempRGB[1] = ( data[pn] & 0x00ff00 ) >> 8;
			tempRGB[2] = ( data[pn] & 0x0000ff );
			RGBtoLAB(tempRGB, result[pn]);
		}
	}

	/** This method converts RGB[3] to LAB[3]. */   
	public static final void RGBtoLAB(int[] rgb, double[] lab){              
		// Each rgb component must be 0..255 because it indexes the sRGB table directly.
		x = 0.4124 * sRGB[ rgb[0] ] + 0.3576 * sRGB[ rgb[1] ] + 0.1805 * sRGB[ rgb[2] ];
		y = 0.2126 * sRGB[ rgb[0] ] + 0.7152 * sRGB[ rgb[1] ] + 0.0722 * sRGB[ rgb[2] ];
		z = 0.0193 * sRGB[ rgb[0] ] + 0.1192 * sRGB[ rgb[1] ] + 0.9505 * sRGB[ rgb[2] ];
		// f(Y) is computed once and reused for all three Lab components.
		yRatio = fLAB(y);
		lab[0] = 116 * yRatio - 16;
		lab[1] = 500 * ( fLAB(x) - yRatio);
		lab[2] = 200 * ( yRatio - fLAB(z));
	}

	/** This method converts RGB[3] to LAB[3] (rounded). */
	public static final void RGBtoLAB(int[] rgb, int[] lab){
		x = 0.4124 * sRGB[ rgb[0] ] + 0.3576 * sRGB[ rgb[1] ] + 0.1805 * sRGB[ rgb[2] ];
		y = 0.2126 * sRGB[ rgb[0] ] + 0.7152 * sRGB[ rgb[1] ] + 0.0722 * sRGB[ rgb[2] ];
		z = 0.0193 * sRGB[ rgb[0] ] + 0.1192 * sRGB[ rgb[1] ] + 0.9505 * sRGB[ rgb[2] ];
		yRatio = fLAB(y);
		// Each component is rounded separately after the same math as the double version.
		lab[0] =(int)Math.round( 116 * yRatio - 16 );
		lab[1] =(int)Math.round( 500 * ( fLAB(x) - yRatio ));
		lab[2] =(int)Math.round( 200 * ( yRatio - fLAB(z) ));
	}

	/** This method converts LAB[3] to RGB[3]. */
	public static final void LABtoRGB( double[] lab, int[] rgb ){
		yRatio = ( lab[0] + 16 ) / 116;
		x = invfLAB( yRatio + lab[1] / 500 );
		y = invfLAB( yRatio );
		z = invfLAB( yRatio - lab[2] / 200 );

		double RR = 3.2406 * x - 1.5372 * y - 0.4986 * z;
		double GG = -0.9689 * x + 1.8758 * y + 0.0415 * z;
		double BB = 0.0557 * x - 0.2040 * y + 1.0570 * z;

		rgb[0] = invsRGB(RR);
		rgb[1] = invsRGB(GG);
		rgb[2] = invsRGB(BB);
	}

	/** This method converts LAB[3] to RGB[3]. */
	public static final void LABtoRGB( int[] lab, int[] rgb ){
		// The .0 literals keep integer Lab values out of integer division.
		yRatio = ( lab[0] + 16 ) / 116.0;
		x = invfLAB( yRatio + lab[1] / 500.0 );
		y = invfLAB( yRatio );
		z = invfLAB( yRatio - lab[2] / 200.0 );

		double RR = 3.2406 * x - 1.5372 * y - 0.4986 * z;
		double GG = -0.9689 * x + 1.8758 * y + 0.0415 * z;
		double BB = 0.0557 * x - 0.2040 * y + 1.0570 * z;

		rgb[0] = invsRGB(RR);
		rgb[1] = invsRGB(GG);
		rgb[2] = invsRGB(BB);
	}

/** The function f(t) defined as follows is used in calculations of RGB to CIELAB conversions. */
	private static final double fLAB(double v){
		// The table lookup truncates v to steps of 1/10000. For example, v = 0.5 reads index 5000,
		// whose entry is 0.7937. v = 0.008856 is the boundary where both branches meet.
		if ( v > 0.008856){ fValue = cubeRoot[(int)(v*10000)];}							/** cube root */
		else{ fValue = 7.787 * v + labOffset;}											/** linear function */
		return( fValue );
	}

/** This is the inverse function of fLAB(). */
	private static final double invfLAB( double v){
		// This threshold is the cube root of 0.008856, so the two branches mirror fLAB and meet at
		// the same point.
		if( v > 0.2068927064827586){ fValue = v * v * v;}
		else{ fValue = ( v - labOffset ) / 7.787;}
		return( fValue );
	}

/** This function is the inverse function of sRGB. */
	private static final int invsRGB( double v){
		// Lab values outside the sRGB gamut give linear values below 0 or above 1. They are
		// clamped to 0..255 after rounding.
		if( v > 0.0031308){ fValue = 1.055 * Math.pow( v, inverseGamma ) - 0.055;}
		else{ fValue = 12.92 * v;}
		int result = (int)Math.round(fValue*255);
		if( result < 0){ result = 0;}
		else if( 255 < result){ result = 255;}
		return( result );
	}

/***********************************************C o n v e r s i o n****************************************************************/

	public static final void RGBtoYIQ(int[] rgb, double[] yiq){
		yiq[0] = 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2];
		yiq[1] = 0.596 * rgb[0] - 0.274 * rgb[1] - 0.322 * rgb[2];
		yiq[2] = 0.211 * rgb[0] - 0.522 * rgb[1] + 0.311 * rgb[2];
	}

	public static final int RGBtoL(int[] rgb){ return((int)Math.round(0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2]));}

	public static final int[] intRGBtoL(int[] intRGB){
		int[] luminance = new int[intRGB.length];
		int[] rgb = new int[dim];
		for( int i = 0; i < intRGB.length; i++){
			rgb[0] = (intRGB[i] & 0xff0000) >> 16;
			rgb[1] = (intRGB[i] & 0x00ff00) >> 8;
			rgb[2] = (intRGB[i] & 0x0000ff);
			luminance[i] = (int)Math.round(0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2]);
		}
		return( luminance );
	}

	public static int RGBtoAny(int[] rgb, double r, double g, double b, int c){
		// The constant c is added after rounding, and the result is clamped to 0..255.
		int result = (int)Math.round(r * rgb[0] + g * rgb[1] + b * rgb[2]) + c;
		if( result < 0){ result = 0;}
		if( result > 255){ result = 255;}
		return( result );
	}

	/**
	 * ratio 1 gives color1 and ratio 0 gives color2. Components are truncated, not rounded: 200
	 * and 101 at 0.5 give 150. With ratio outside 0..1, components can leave 0..255 and spill into
	 * neighbouring bits. Alpha is always 0xff.
	 */
	public static int mixtureToInt( int[] color1, int[] color2, double ratio){
		int r = (int)( color1[0] * ratio + color2[0] * (1.0 - ratio) );
		int g = (int)( color1[1] * ratio + color2[1] * (1.0 - ratio) );
		int b = (int)( color1[2] * ratio + color2[2] * (1.0 - ratio) );
		return( 0xff000000 | r << 16 | g << 8 | b );
	}

/****************************************************Histogram*********************************************************************/

/** This method analyzes pixels and returns the distinct colors, each of which
consists of red * 65536 + green *256 + blue, in the order of their first appearance.
A First-In-First-Out buffer is used to collect them. */
	public static int[] extractUsedColor( int[] pixels){
		return( extractUsedColor( pixels, new int[0]) );
	}

/** Same as the above but here seed colors are given. */
	public static int[] extractUsedColor(int[] pixels, int[] usedColors) {
		// The buffer only grows. Holding at least every pixel and seed means every distinct color
		// fits without wrapping.
		if( fifo.getCapacity() < pixels.length + usedColors.length){ fifo = new FirstInFirstOut( pixels.length + usedColors.length);}
		// One flag per 24-bit color, allocated on every call. The seeds are marked first, so they
		// head the result and a pixel of the same color is not listed again.
		boolean[] isUsed = new boolean[ 256 * 256 *256];
		if( usedColors != null ){
			for( int i = 0; i < usedColors.length; i++){
				isUsed[ usedColors[i] ] = true;
				fifo.add( usedColors[i]);
			}
		}
		int colorIndex;
		for( int pn = 0; pn < pixels.length; pn++){
			// Alpha is masked off, so pixels differing only in alpha count as one color.
			colorIndex = pixels[pn] & 0xffffff;
			if( ! isUsed[ colorIndex]){
				isUsed[ colorIndex] = true;
				fifo.add( colorIndex);
			}
		}
		// toArray empties the shared buffer, so each call starts from whatever was left in it.
		return( fifo.toArray() );
	}

/** This method finds for each pixel the color in given colors and returns the number of times. */
	public static int[] makeHistogram(int[] pixels, int[] colors){
		int[] histogram = new int[ colors.length];
		// Sorts the caller's colors array in place, as binarySearch requires. Every pixel color
		// must be present, or the negative search result fails as an index.
		java.util.Arrays.sort( colors);
		int value;
		int index;
		for( int pn = 0; pn < pixels.length; pn++){
			value = pixels[pn] & 0xffffff;
			index = java.util.Arrays.binarySearch( colors, value);
			histogram[ index]++;
		}
		return( histogram);
	}

/** This method finds for each pixel the color in a given set and returns the number of times and indices. */
	public static int[] makeHistogram(int[] pixels, int[] colors, int[] table){
		int[] histogram = new int[ colors.length];
		java.util.Arrays.sort(colors);
		int value;
		int index;
		for( int pn = 0; pn < pixels.length; pn++){
			value = pixels[pn] & 0xffffff;
			index = java.util.Arrays.binarySearch( colors, value);
			histogram[ index]++;
			// table[pn] receives the pixel's index in the sorted colors, so table needs at least
			// pixels.length entries.
			table[pn] = index;
		}
		return( histogram );
	}

/** This method moves the counts of oldHistogram to the order given by SortInteger and adds the counts of pixels. */
	public static int[] addHistogram(int[] pixels, int[] colors, int[] oldHistogram){
		int[] histogram = new int[ colors.length];
		SortInteger si = new SortInteger( colors);
		// oldHistogram[i] belongs to colors[i] in the order the caller passed in. Like makeHistogram,
		// this sorts the caller's colors in place, as binarySearch requires.
		for( int i = 0; i < colors.length; i++){ histogram[i] = oldHistogram[ si.getOrder(i) ];}
		java.util.Arrays.sort( colors);
		int value;
		int index;
		for( int pn = 0; pn < pixels.length; pn++){
			value = pixels[pn] & 0xffffff;
			// Every pixel color must be present in colors. A miss gives a negative index.
			index = java.util.Arrays.binarySearch( colors, value);
			histogram[ index]++;
		}
		return( histogram);
	}

	
//*******************************************************************************************************************************//
//********************************************Statistics********************************************************************************//
//*******************************************************************************************************************************//

	/** This method projects a color vector onto the first two vectors of eigenVec
	and returns a double[2] location. */
	public static double[] colorToLoc(double[] input, double[][] eigenVec){
		double[] loc = new double[2];
		loc[0] = MathVector.dot( eigenVec[0], input );
		loc[1] = MathVector.dot( eigenVec[1], input );
		return( loc );
	}

/** Same as the above method but here the input is int[3]. */
	public static double[] colorToLoc(int[] input, double[][] eigenVec){
		double[] loc = new double[2];
		loc[0] = MathVector.dot( eigenVec[0], input );
		loc[1] = MathVector.dot( eigenVec[1], input );
		return( loc );
	}

	public static double[][] colorToLoc(double[][] input, double[][] eigenVec) {
		double[][] covMx = MathVector.covariance( input);
		MathMx.eigenJacobi( covMx, eigenVec );
		// Output is laid out [axis][pixel], the transpose of input.
		double[][] loc = new double[2][input.length];
		for( int pn = 0; pn < input.length; pn++){
			loc[0][pn] = MathVector.dot( eigenVec[0], input[pn]);
			loc[1][pn] = MathVector.dot( eigenVec[1], input[pn] );
		}
		return( loc );
	}

	public static int[][] colorToLoc(int[][] input, double[][] eigenVec) {
		double[][] covMx = MathVector.covariance(input);
		MathMx.eigenJacobi( covMx, eigenVec );
		int[][] loc = new int[2][input.length];
		for( int pn = 0; pn < input.length; pn++){
			loc[0][pn] =(int)Math.round( MathVector.dot( eigenVec[0], input[pn]));
			loc[1][pn] =(int)Math.round( MathVector.dot( eigenVec[1], input[pn]));
		}
		return( loc );
	}

	/**
	 * The new Color gets full alpha whatever the input's alpha was.
	 */
	public static Color invert( Color color){ return( new Color( 255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue()));}

	public static String toString( int[] rgb){ return( rgb[0] + "," + rgb[1] + "," + rgb[2]);}

	/** This method find different colors included in pixels and adds each color in a ArrayList. */
	public static ArrayList makeCluster(int[] pixels, int[] cluster) {
		ArrayList<Integer> colorArray = new ArrayList<Integer>();
		int pn, index;
		for( pn = 0; pn < pixels.length; pn++){
			// Linear search, so the cost grows with pixels times distinct colors. Full ARGB values
			// are compared, unlike extractUsedColor.
			for( index = 0; index < colorArray.size(); index++){					
				if( colorArray.get(index).equals( new Integer(pixels[pn]) )){ break; }
			}
			if( index == colorArray.size()){ colorArray.add( new Integer(pixels[pn]) ); }
			// cluster[pn] is the index of the pixel's color in order of first appearance. cluster
			// needs at least pixels.length entries.
			cluster[pn] = index;
		}
		return( colorArray );
	}

/** This method finds for each random color, the nearest data color and changes the random color to it. */
	public static void findNearestColor(int[] data, int[][] random){
		double[][] randomD = new double[ random.length][dim];
		for( int n = 0; n < random.length; n++){
			ColorVector.RGBtoLAB( random[n], randomD[n]);			
		}

		int[] rgb = new int[dim];
		double[] lab = new double[dim];		
		int[] m = new int[ random.length];
		double norm;
		double[] sentinel = new double[ random.length];
		// The start distance exceeds any Lab distance, so the first data color is always taken.
		java.util.Arrays.fill( sentinel, 99999999);
		for( int i = 0; i < data.length; i++){
			ColorVector.intToRGB( data[i], rgb);
			ColorVector.RGBtoLAB( rgb, lab);
			for( int n = 0; n < random.length; n++){
				norm = MathVector.norm( lab, randomD[n]);
				// Strict less-than keeps the earliest data index on ties.
				if( norm < sentinel[n]){
					sentinel[n] = norm;
					m[n] = i;
				}
			}
		}

		// With empty data, every m[n] stays 0 and data[0] fails. Each random[n] gets a new array,
		// leaving the old inner arrays untouched.
		for( int n = 0; n < random.length; n++){
			int[] rgba = new int[ dim];
			ColorVector.intToRGB( data[ m[n] ], rgba);
			random[n] = rgba;
		}
	}
}
