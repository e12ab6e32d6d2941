package sos.awt;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.VolatileImage;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * This class manages image scaling and shiffiting.
 * 
 */
public class ScalableImage implements Serializable {
    // //////////////////////////////////////////////////
    // variable
    // //////////////////////////////////////////////////
    /**
     * The original image. For scnsitive recalculation, it is better than
     * using img.getGraphics().drawImage() each time.
     */
    private ImageIcon originalImage = new ImageIcon();
    /**
     * Transform matrix of the image at real world.
     */
    private AffineTransform worldMx = new AffineTransform();
    /**
     * Transform matrix of the image on the canvas.
     */
    private AffineTransform viewMx = new AffineTransform();
    /**
     * Conbination of worldMx and viewMx.
     */
    private AffineTransform transformMx = new AffineTransform();
    /**
     * Magnification of the image. 1 represents that displayed image is equal to
     * the original one.
     */
    private double magnification = 1.;
    /**
     * The image added above and displayed on the canvas.
     */
    private transient VolatileImage distImage;
    /**
     * Point of cursor on real image two-dimensionally.
     */
    private transient Point2D.Double pointAtImage;
    /**
     * Point of cursor on the canvas two-dimensionally.
     */
    private transient Point2D.Double pointAtScreen;
    /**
     * Point of the center of the canvas two-dimensionally.
     */
    private transient Point2D.Double canvasCenter;

    /**
     * Constructor.
     */
    public ScalableImage() {
    }

    /**
     * @param srcImg The original image.
     * @param distImg The image added above and displayed on the canvas.
     */
    public ScalableImage(Image srcImg, VolatileImage distImg) {
        // Image and canvas must be set first, because setFullSrc reads both sizes and the canvas
        // center.
        setImage(srcImg);
        setCanvas(distImg);
        setFullSrc();
    }

    // //////////////////////////////////////////////////
    /**
     * Sets the parent canvas for displaying this image.
     * 
     * @param img Canvas object to display this iamge.
     */
    public void setCanvas(VolatileImage img) {
        distImage = img;
        if (canvasCenter == null) canvasCenter = new Point2D.Double();
        // Center in canvas pixels, e.g. 640x480 gives (320, 240).
        canvasCenter.x = this.distImage.getWidth() / 2.;
        canvasCenter.y = this.distImage.getHeight() / 2.;
    }

    /**
     * Sets the original image.
     * 
     * @param img Image to display.
     */
    public void setImage(Image img) {
        // A null image is ignored and the previous one is kept.
        if (img != null) this.originalImage.setImage(img);
    }

    /**
     * Scale the image on same center.
     * 
     * @param newRatio Ratio of expantion/contraction : 1 is same with original
     *            image.
     */
    public void scaleImage(double newRatio) {
        // Requires setCanvas to have run so that canvasCenter exists.
        scaleImage(newRatio, canvasCenter.x, canvasCenter.y);
    }

    /**
     * Scale the image on specified center point.
     * 
     * @param newRatio Ratio of expantion/contraction : 1 is same with original
     *            image.
     * @param screenX Center point x on the canvas.
     * @param screenY Center point y on the canvas.
     */
    public void scaleImage(double newRatio, double screenX, double screenY) {
        // Magnification accumulates as a product, e.g. 2 then 0.5 gives 1.
        magnification *= newRatio;

        // Maps the pivot back through the transform last built by updateImage.
        convertScreenPointToImagePoint(screenX, screenY);

        // Translate, scale, translate back, so the pivot image point stays under the same screen
        // point.
        worldMx.translate(pointAtImage.x, pointAtImage.y);
        worldMx.scale(newRatio, newRatio);
        worldMx.translate(-pointAtImage.x, -pointAtImage.y);

        updateImage();
    }

    /**
     * Sets the center of the image to the center of the canvas.
     */
    private void fitImageCenterToCanvasCenter() {
        // Puts the image center at the origin, e.g. a 200x100 image shifts by (-100, -50); viewMx
        // then moves the origin to the canvas center. Earlier scaling and rotation are discarded.
        worldMx.setToTranslation(-getOriginalImageWidth() / 2.,
                -getOriginalImageHeight() / 2.);
        viewMx.setToTranslation(canvasCenter.x, canvasCenter.y);
        updateImage();
    }

    /**
     * Sets the image to the center of the canvas, and update the image with
     * automatically adjusting expantion/contraction ratio in the canvas.
     */
    public void setFullSrc() {
        magnification = 1.;
        // This must run before scaleImage below, which inverts the transform it builds.
        fitImageCenterToCanvasCenter();

        if (this.distImage.getWidth() >= getOriginalImageWidth()
                && this.distImage.getHeight() >= getOriginalImageHeight()) {
            updateImage();
        } else { // If image is larger than distImage.
            // E.g. canvas 400x300 and image 800x400 give rw 0.5 and rh 0.75; the smaller ratio
            // fits the whole image.
            double rw = 1. * this.distImage.getWidth() / getOriginalImageWidth();
            double rh = 1. * this.distImage.getHeight() / getOriginalImageHeight();

            scaleImage(Math.min(rw, rh));
        }
    }

    /**
     * @return Width of the original image.
     */
    public int getOriginalImageWidth() {
        return this.originalImage.getIconWidth();
    }

    /**
     * @return Height of the original image.
     */
    public int getOriginalImageHeight() {
        return this.originalImage.getIconHeight();
    }

    /**
     * Update the image with current transform matrix.
     */
    public void updateImage() {
        Graphics2D g = (Graphics2D) distImage.getGraphics();
        g.clearRect(0, 0, distImage.getWidth(), distImage.getHeight());
        // worldMx is applied first, then viewMx: screen = viewMx(worldMx(p)).
        transformMx.setToIdentity(); // Initialize ogiginal matrix.
        transformMx.concatenate(viewMx);
        transformMx.concatenate(worldMx);
        g.drawImage(originalImage.getImage(), transformMx, null);
        g.dispose();
    }

    /**
     * @return entire magnification of the image.
     */
    public double getMagnification() {
        return magnification;
    }

    /**
     * Translates the image on the canvas.
     * 
     * @param dx magnification of one-dimension translation.
     * @param dy magnification of other dimension translation.
     */
    public void translateScreen(double dx, double dy) {
        // While viewMx holds only translations, dx and dy are in canvas pixels, unaffected by zoom
        // or rotation.
        viewMx.translate(dx, dy);
        updateImage();
    }

    /**
     * @param screenX X-value of a point on the canvas.
     * @param screenY Y-value of a point on the canvas.
     */
    private void convertScreenPointToImagePoint(double screenX, double screenY) {
        if (pointAtImage == null) pointAtImage = new Point2D.Double();
        if (pointAtScreen == null) pointAtScreen = new Point2D.Double();

        pointAtScreen.x = screenX;
        pointAtScreen.y = screenY;
        try {
            // A non-invertible transform throws here; pointAtImage then keeps its previous value.
            transformMx.inverseTransform(pointAtScreen, pointAtImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the image on the center of the canvas.
     * 
     * @param theta Angle of radian.
     */
    public void rotateImage(double theta) {
        convertScreenPointToImagePoint(canvasCenter.x, canvasCenter.y);
        // Rotates about the image point now under the canvas center.
        worldMx.rotate(theta, pointAtImage.x, pointAtImage.y);
        updateImage();
    }

    /**
     * Deforms the image and applies expantion/contraction.
     * 
     * @param theta Angle of radian.
     * @param scaleRatio Scaling factor of expantion/contraction.
     */
    public void deformImage(double theta, double scaleRatio) {
        convertScreenPointToImagePoint(canvasCenter.x, canvasCenter.y);

        // Scale and rotation pivot on the image point under the canvas center; magnification is
        // not updated here.
        worldMx.translate(pointAtImage.x, pointAtImage.y);
        worldMx.scale(scaleRatio, scaleRatio);
        worldMx.rotate(theta);
        worldMx.translate(-pointAtImage.x, -pointAtImage.y);

        updateImage();
    }

    /**
     * Returns the live matrix; changes to it take effect at the next updateImage.
     */
    public AffineTransform getViewMx() {
        return viewMx;
    }
}
