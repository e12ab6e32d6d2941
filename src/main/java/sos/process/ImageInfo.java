/*
 * Holds one image's per-pixel data: its size via a NeighborFrame, the distinct colors in intRGB,
 * each pixel's index into that color list, a count per color and a label per pixel. setSize should
 * come before setColor, because the per-pixel index array that setColor hands to the histogram
 * call is sized by setSize. Labels can be set per pixel or mapped from per-color values.
 * getColorPixelTable inverts the pixel-to-color index into color-to-pixels lists and caches them
 * until the colors change.
 */
package sos.process;

import java.io.Serializable;
import java.util.Arrays;

import sos.math.MathVector;
import sos.util.ColorVector;
import sos.util.NeighborFrame;
import sos.util.SortDouble;

public class ImageInfo implements Serializable {
	private String fileName;
	private NeighborFrame neighborFrame;
	private int[] intRGB;
	private int[] pixelColorTable = null;//each component means the index of existent color in pixel
	/**
	 * For each color index, the pixel numbers using that color. It is built lazily and cleared
	 * whenever the colors change.
	 */
	private int[][] colorPixelTable = null;
	private int[] colorHistogram;
	private int labelOfPixels[];
	public double[][] p;
	public double[][] neighborP;
	private double[] confidence;
	private double[][] input;
	/**
	 * Starts as a 1x1 frame so setSize can compare against an existing size.
	 */
	public ImageInfo() {
		this.neighborFrame = new NeighborFrame(1, 1);
		this.labelOfPixels = new int[1];
		this.pixelColorTable = new int[1];
	}
	public final void setSize(int w, int h) {
		if(w != this.neighborFrame.width || h != this.neighborFrame.height)
			this.neighborFrame = new NeighborFrame(w, h);
		// Arrays are reallocated only when the pixel count changes, so same-sized images reuse
		// them with their old contents.
		if(this.labelOfPixels.length != this.neighborFrame.size) {
			this.pixelColorTable = new int[this.neighborFrame.size];
			this.labelOfPixels = new int[this.neighborFrame.size];
		}
	}
	public final int getWidth() { return this.neighborFrame.width; }
	public final int getHeight() { return this.neighborFrame.height; }
	public final int getImageSize() { return this.neighborFrame.size; }
	public final void setName(String name) { this.fileName = name; }
	public final String getName() { return this.fileName; }
	public final int getUsedColorNumber() { return this.intRGB.length; }
	public final int[] getIntRGB() { return this.intRGB; }
	public final int getIntRGB(int index) { return this.intRGB[index]; }
	public final int[] getPixelColorTable() { return this.pixelColorTable; }
	public final int getPixelColorTable(int index) { return this.pixelColorTable[index]; }
	public final void setColor(int[] pixels) {
		this.intRGB = ColorVector.extractUsedColor(pixels);
		this.colorHistogram = ColorVector.makeHistogram(pixels, this.intRGB, this.pixelColorTable);
		this.colorPixelTable = null;
	}
	public final void setIntRGB(int[] rgb) { this.intRGB = rgb; }
	public final void setColorHistogram(int[] h) { this.colorHistogram = h; this.colorPixelTable = null; }
	public final double[][] getRGB() {
		double input[][] = new double[this.intRGB.length][3];
		ColorVector.getRGB(this.intRGB, input);
		return input;
	}
	public final double[][] getLAB() {
		double[][] input = new double[this.intRGB.length][3];
		ColorVector.getLAB(this.intRGB, input);
		return input;
	}
	public final int[] getHistogram() { return this.colorHistogram; }
	public final NeighborFrame getNeighborFrame() { return this.neighborFrame; }
	/**
	 * values is indexed by color index, so it needs an entry for every color in use. Each pixel
	 * takes the value of its color.
	 */
	public final void setLabel(int[] values) {
		for(int pn = 0; pn < this.neighborFrame.size; pn++)
			this.labelOfPixels[pn] = values[this.pixelColorTable[pn]];
	}
	public final void setLabel(int index, int value) { this.labelOfPixels[index] = value; }
	public final int[] getLabel() { return this.labelOfPixels; }
	public final int getLabel(int index) { return this.labelOfPixels[index]; }
	public final void clearLabel() {
		for(int i = 0; i < this.labelOfPixels.length; i ++)
			this.labelOfPixels[i] = -1;
	}
	// For each pixel, the up to n neighbours closest in LAB color
	public final int[][] pickupNeighbor(int n) {
		int[][] nearestNeighbor = new int[this.neighborFrame.size][];
		double[][] LABs = this.getLAB();
		double[] norms;
		for(int pn = 0; pn < this.neighborFrame.size; pn++) {
			// getExist gives offsets relative to pn, so adding pn yields absolute pixel numbers.
			// Distances compare the two pixels' colors in LAB space.
			int neighbors[] = this.neighborFrame.getExist(pn);
			norms = new double[neighbors.length];
			for(int i = 0; i < neighbors.length; i ++)
				norms[i] = MathVector.norm(LABs[this.pixelColorTable[pn]], LABs[this.pixelColorTable[pn + neighbors[i]]]);
			SortDouble sd = new SortDouble(norms);
			// Edge pixels with fewer neighbours than n get shorter rows.
			int min = Math.min(n, neighbors.length);
			nearestNeighbor[pn] = new int[min];
			for(int k = 0; k < min; k++)
				nearestNeighbor[pn][k] = pn + neighbors[sd.getOrder(k)];
		}
		return nearestNeighbor;
	}
	/**
	 * Same shape as the LAB version, but keeps every existing neighbour in the frame's order.
	 */
	public final int[][] pickupNeighbor() {
		int[][] nearestNeighbor = new int[this.neighborFrame.size][];
		for(int pn = 0; pn < this.neighborFrame.size; pn++) {
			int neighbors[] = this.neighborFrame.getExist(pn);
			nearestNeighbor[pn] = new int[neighbors.length];
			for(int k = 0; k < neighbors.length; k++)
				nearestNeighbor[pn][k] = pn + neighbors[k];
		}
		return nearestNeighbor;
	}
	public final int[][] getColorPixelTable() {
		// The table is cached until setColor or setColorHistogram drops it.
		if(this.colorPixelTable != null) return this.colorPixelTable;
		this.colorPixelTable = new int[this.colorHistogram.length][];
		for(int in = 0; in < this.colorPixelTable.length; in++) {
			// Each row is sized by that color's histogram count, with -1 marking a free slot.
			this.colorPixelTable[in] = new int[this.colorHistogram[in]];
			Arrays.fill(this.colorPixelTable[in], -1);
		}
		// Pixels are visited in increasing order, and each takes the first free slot of its
		// color's row, so every row ends up sorted. This relies on the histogram counts matching
		// pixelColorTable.
		for(int pn = 0; pn < this.neighborFrame.size; pn ++) {
			int index = this.pixelColorTable[pn];
			for(int i = 0; i < this.colorPixelTable[index].length; i ++) {
				if(colorPixelTable[index][i] == -1) {
					colorPixelTable[index][i] = pn;
					break;
				}
			}
		}
		return colorPixelTable;
	}
}
