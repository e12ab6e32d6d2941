/*
 * Keeps an off-screen image the size of the canvas, copies into it a region of an ImageJ
 * processor's image, and paints that buffer to the screen. setInitImage builds the buffer on first
 * use with a source rectangle covering the whole image, then runs initToOff and update in that
 * order. setSrcRect decides whether the region is copied pixel for pixel or scaled to fill the
 * canvas, and clear drops the buffer so the next setInitImage rebuilds it.
 */
package sos.awt;

import ij.process.ImageProcessor;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * SOMで用いられる画像描画用の<tt>Canvas</tt>
 * @see Canvas
 */
public class CanvasImage extends Canvas implements Serializable{
	private Image offImage = null;
	
	private Graphics offGraphics = null;
	
	private Image initImage = null;

	private Rectangle2D.Double srcRect = new Rectangle2D.Double();
	
	private boolean originalSize = true;

	public final void setSrcRect(double x, double y, double w, double h){
		srcRect.setRect(x, y, w, h);
		// Sizes are truncated before comparing, so a 320.7 by 240 region on a 320 by 240 canvas
		// still counts as original size.
		if((int) srcRect.width == getWidth() && (int) srcRect.height == getHeight()){
			originalSize = true;
		}
		else{
			originalSize = false;
		}
	}

	public final void clear(){
		offImage = null;
	}
	
	public void setInitImage(ImageProcessor ip) {
		// The source rectangle is reset to the full image only when a new buffer is made; later
		// calls keep whatever setSrcRect chose.
		if(offImage == null){
			makeOffImage();
			setSrcRect(0, 0, ip.getWidth(), ip.getHeight());
		}
		initImage = ip.createImage();
		initToOff();
		update();
	}

	public final void initToOff() {
		if(originalSize){
			// Drawn at a negative offset so that image pixel (srcRect.x, srcRect.y) lands at the
			// canvas origin.
			offGraphics.drawImage(initImage, -(int) srcRect.x, -(int) srcRect.y, null);
		}
		else{
			offGraphics.drawImage(initImage, 0, 0, getWidth(), getHeight(), (int) srcRect.x, (int) srcRect.y, (int) (srcRect.x + srcRect.width), (int) (srcRect.y + srcRect.height), null);
		}
	}

	public final void makeOffImage(){
		offImage = createImage(getWidth(), getHeight());
		offGraphics = offImage.getGraphics();
	}
	
	public Image getOffImage(){
		return offImage;
	}
	
	public Graphics getOffGraphics(){
		return offGraphics;
	}

	/**
	 * 描画．
	 * @see Canvas
	 */
	public void update(){
		final Graphics g = getGraphics();
		paint(g);
		g.dispose();
	}
	
	public void update(Graphics g){
		paint(g);
	}
	
	/**
	 * Nothing is drawn until makeOffImage has created the buffer.
	 */
	public void paint(Graphics g){
		if(offImage != null){
			g.drawImage(offImage, 0, 0, null);
		}
	}
}
