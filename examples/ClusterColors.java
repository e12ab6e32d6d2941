/*
 * Reads an image, converts it to RGB and clusters its distinct colours into K units by repeated
 * hard c-means passes weighted by the colour histogram. It then writes an image in which each
 * pixel takes its unit's integer mean colour, and prints each unit's mean and pixel count. The
 * arguments are the input path, the output path and K.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ColorProcessor;

import sos.math.Clustering;
import sos.process.ImageInfo;
import sos.util.ColorVector;

/**
 * Clusters the colours of an image into K units with hard c-means and paints every pixel its
 * unit's mean colour.
 *
 * java -cp "target/classes:target/dependency/*" examples/ClusterColors.java IN.png OUT.png K
 */
public class ClusterColors {

	public static void main(String[] args) {
		ImagePlus imp = IJ.openImage(args[0]);
		int k = Integer.parseInt(args[2]);
		ColorProcessor cp = (ColorProcessor) imp.getProcessor().convertToRGB();
		int[] pixels = (int[]) cp.getPixels();

		ImageInfo imi = new ImageInfo();
		imi.setSize(cp.getWidth(), cp.getHeight());
		imi.setColor(pixels);

		double[][] rgb = imi.getRGB();
		double[][] seeds = new double[k][];
		// Seeds are spaced evenly through the colour list: with 100 colours and K = 4 they are
		// entries 0, 25, 50 and 75.
		for (int i = 0; i < k; i++)
			seeds[i] = rgb[i * rgb.length / k];
		Clustering clustering = new Clustering();
		clustering.init(rgb, k);
		clustering.setUnit(seeds);
		// Passes repeat until the units' total movement in one pass is 0.01 or less; init and
		// setUnit must both come before the first pass.
		do {
			clustering.doHCM(imi.getHistogram());
		} while (clustering.totalDelta > 0.01);
		imi.setLabel(clustering.getCluster());

		int[][] mean = clustering.getMean();
		int[] out = new int[pixels.length];
		for (int pn = 0; pn < out.length; pn++) {
			// Each pixel's label indexes the per-unit integer means.
			int[] m = mean[imi.getLabel(pn)];
			out[pn] = ColorVector.RGBtoInt(m);
		}
		new FileSaver(new ImagePlus("clustered", new ColorProcessor(cp.getWidth(), cp.getHeight(), out))).saveAsPng(args[1]);

		for (int i = 0; i < k; i++) {
			int[] m = mean[i];
			System.out.println("unit " + i + ": mean " + m[0] + "," + m[1] + "," + m[2] + " count " + (int) clustering.getNumber(i));
		}
	}
}
