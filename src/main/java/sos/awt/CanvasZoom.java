/*
 * Shows an ImageJ image zoomed and panned, with the colour overlay produced by Overlay drawn on
 * top, and records the colour under a mouse press. setImage(ImagePlus) must come first: it fits
 * the magnification to the canvas, resizes the canvas, and creates the Overlay, its image and the
 * off-screen buffer. The updateMap methods fill the overlay map, paint and updateOverlay have
 * Overlay rebuild and then redraw, and update copies the srcRect region of both images into the
 * buffer before painting. Pressing starts a drag that moves srcRect, which checkBounds keeps
 * inside the image.
 */
package sos.awt;

import ij.ImagePlus;
import ij.process.ColorProcessor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Arrays;

import sos.util.FirstInFirstOut;

/**
 * クリックしてマップを見るためのCanvasクラス．
 * @see Canvas
 */
public final class CanvasZoom extends Canvas implements MouseListener, MouseMotionListener, Serializable{
	/**
	 * 選択色．
	 */
	public Color color;
	
	/**
	 * 表示画像元画像．
	 */
	private ImagePlus imp = null;
	
	/**
	 * 元画像．
	 */
	private Image initImage = null;
	
	/**
	 * 色操作済み出力元．
	 */
	private Image overlayImage = null;
	
	/**
	 * カラーオーバーレイ．
	 * @see Overlay
	 */
	private Overlay source = null;
	
	/**
	 * 出力用．
	 */
	private Image offImage = null;
	
	private Graphics gOff;
	
	private Rectangle2D.Double srcRect = new Rectangle2D.Double();
	
	private Point2D.Double center = new Point2D.Double();
	
	private double magnification;
	
	/**
	 * Drag state is static, so it is shared by every instance.
	 */
	private static int oldX, oldY;
	
	private static double newSrcX, newSrcY;
	
	private static double newWidth, newHeight;
	
	private static double stX, stY;

	public CanvasZoom(){
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public final double getMagnification(){
		return magnification;
	}

	public final int[] getPixels(){
		return (int[]) imp.getProcessor().getPixels();
	}
	
	public final double getSelectedArea(){
		return source.selectedArea;
	}
	
	public final String getTitle(){
		return imp.getTitle();
	}
	
	public final int[] getMap(){
		return source.map;
	}
	
	public final Image getLayeredImage(){
		// Composite of original and overlay at full image resolution, ignoring zoom and pan.
		Image temp = createImage(imp.getWidth(), imp.getHeight());
		Graphics g = temp.getGraphics();
		g.drawImage(initImage, 0, 0, null);
		g.drawImage(overlayImage, 0, 0, null);
		return temp;
	}
	
	public final void setMagnification(double magnification){
		this.magnification = magnification;
		// The visible source size is the canvas size divided by the magnification; a 400 pixel
		// canvas at 2.0 shows 200 image pixels, centred on the current centre.
		newWidth = getWidth() / magnification;
		newHeight = getHeight() / magnification;
		newSrcX = center.getX() - (newWidth - 1) / 2.0;
		newSrcY = center.getY() - (newHeight - 1) / 2.0;
		this.srcRect.setRect(newSrcX, newSrcY, newWidth, newHeight);
		checkBounds();
		repaint();
		Thread.yield();
	}
	
	/**
	 * Clamps the left and top edges first, then the right and bottom; an image 300 wide with a 200
	 * wide rectangle at x = 150 moves it to x = 100.
	 */
	private final void checkBounds(){
		if(srcRect.x < 0){
			srcRect.x = 0;
		}
		else if(srcRect.x + srcRect.width > imp.getWidth()){
			srcRect.x = imp.getWidth() - srcRect.width;
		}
		
		if(srcRect.y < 0){
			srcRect.y = 0;
		}
		else if(srcRect.y + srcRect.height > imp.getHeight()){
			srcRect.y = imp.getHeight() - srcRect.height;
		}
		
		// The centre is recomputed from the clamped rectangle so the next zoom stays centred
		// there.
		center.setLocation(srcRect.x + (srcRect.width - 1) / 2.0, srcRect.y + (srcRect.height - 1) / 2.0);
	}
	
	public final void setImage(ImagePlus imp){
		this.imp = imp;
		initImage = imp.getImage();
		center.setLocation((imp.getWidth() - 1) / 2.0, (imp.getHeight() - 1) / 2.0);
		srcRect.setRect(0, 0, imp.getWidth(), imp.getHeight());
		double scaleX = 1.0 * getWidth() / imp.getWidth();
		double scaleY = 1.0 * getHeight() / imp.getHeight();
		// The smaller ratio is taken so the whole image fits; a 400 by 400 canvas with an 800 by
		// 400 image gets magnification 0.5 and height 200.
		if(scaleX < scaleY){
			magnification = scaleX;
			setSize(getWidth(), (int) Math.round(imp.getHeight() * magnification));
		}
		else{
			magnification = scaleY;
			setSize((int) Math.round(imp.getWidth() * magnification), getHeight());
		}
		source = new Overlay(imp.getWidth(), imp.getHeight());
		overlayImage = createImage(source.getMemoryImageSource());
		// Created after setSize so the buffer uses the size just set.
		offImage = createImage(getWidth(), getHeight());
		gOff = offImage.getGraphics();
	}
	
	public final void setImage(ColorProcessor cp){
		offImage = cp.createImage();
		paint(getGraphics());
	}
	
	public final void clearImage(){
		offImage = null;
		getGraphics().clearRect(0, 0, getWidth(), getHeight());
	}

	public final Image getOffImage(){
		return offImage;
	}

	public final void updateMap(){
		final int[] pixels = (int[]) imp.getProcessor().getPixels();
		// A pixel is marked only when its packed value, alpha included, equals the colour picked
		// by the last mouse press.
		final int selectionColor = color.getRGB();
		for(int i = 0; i < pixels.length; i++){
			if(pixels[i] == selectionColor){
				source.map[i] = Overlay.TRUE;
			}
			else{
				source.map[i] = Overlay.FALSE;
			}
		}
	}
	
	public final void updateMap(FirstInFirstOut[] fifos){
		// Each queue is drained; a position gets the index of the queue it came from, and
		// positions in no queue stay FALSE.
		Arrays.fill(source.map, Overlay.FALSE);
		for(int i = 0; i < fifos.length; i++){
			while(!fifos[i].isEmpty()){
				source.map[fifos[i].get()] = i;
			}
		}
	}
	
	public final void updateMap(FirstInFirstOut fifoLoc, FirstInFirstOut fifoIndex){
		Arrays.fill(source.map, Overlay.FALSE);
		while(!fifoLoc.isEmpty()){
			// Locations and indices are consumed in step, one index per location.
			source.map[fifoLoc.get()] = fifoIndex.get();
		}
	}
	
	public final void clearOverlay(){
		source.clearImage();
		source.update();
		repaint();
	}
	
	public final void paint(int alpha, int[] currentColors){
		source.make(alpha, currentColors);
		paint(getGraphics());
	}
	
	public final void updateOverlay(int alpha, int currentColor){
		source.make(alpha, currentColor);
		update(getGraphics());
	}

	public final void updateOverlay(int alpha, int[] currentColors){
		source.make(alpha, currentColors);
		update(getGraphics());
	}
	
	public final void setInvert(boolean value){
		source.setInvert(value);
		source.clearImage();
	}

	public void update(Graphics g){
		if(initImage != null){
			// Scales the srcRect region of the original onto the whole canvas, then the overlay
			// over it with the same mapping.
			gOff.drawImage(initImage, 0, 0, getWidth(), getHeight(), (int) srcRect.x, (int) srcRect.y, (int) (srcRect.x + srcRect.width), (int) (srcRect.y + srcRect.height), null);
		}
		if(overlayImage != null){
			gOff.drawImage(overlayImage, 0, 0, getWidth(), getHeight(), (int) srcRect.x, (int) srcRect.y, (int) (srcRect.x + srcRect.width), (int) (srcRect.y + srcRect.height), null);
		}
		paint(g);
	}
	
	public void paint(Graphics g){
		g.drawImage(offImage, 0, 0, null);
	}
	
	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
		if(imp == null){
			return;
		}
		oldX = e.getX();
		oldY = e.getY();
		stX = srcRect.x;
		stY = srcRect.y;
		
		// Converts the press point to image coordinates; x = 100 at magnification 2 with srcRect.x
		// = 50 gives image x = 100.
		int imageX = (int) (stX + oldX / magnification);
		int imageY = (int) (stY + oldY / magnification);
		ColorProcessor cp = (ColorProcessor) imp.getProcessor();
		color = cp.getColor(imageX, imageY);
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseDragged(MouseEvent e) {
		if(imp == null){
			return;
		}
		// Measured from the press point, not the last event, so repeated drags do not accumulate
		// rounding; dragging right moves the source left so the image follows the pointer.
		double deltaX = (oldX - e.getX()) / magnification;
		double deltaY = (oldY - e.getY()) / magnification;
		srcRect.x = stX + deltaX;
		srcRect.y = stY + deltaY;
		checkBounds();
		repaint();
		Thread.yield();
	}
	
	public void mouseMoved(MouseEvent e) {
	}
}
