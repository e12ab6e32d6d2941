/*
 * Draws a volatile image created at the component's size on the first getOffGraphics call, and
 * keeps a source rectangle whose size follows setSize and whose origin is set by translateSrcRect.
 */
package sos.awt;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import javax.swing.JComponent;

/**
 * SOMで用いられる画像描画用のコンポーネント．
 * @see JComponent
 */
public class JImageCanvas extends JComponent implements SosCanvas{
	private VolatileImage image = null;

	private Rectangle2D.Double srcRect = new Rectangle2D.Double();

	public void paintComponent(Graphics g){
		g.drawImage(image, 0, 0, this);
	}
	
	public void setSize(int w, int h){
		super.setSize(w, h);
		srcRect.width = w;
		srcRect.height = h;
	}

	public Graphics getOffGraphics(){
		// The image is made only once, so a later setSize does not resize it.
		if(image == null){
			image = createVolatileImage(getWidth(), getHeight());
			srcRect.setRect(0, 0, getWidth(), getHeight());
		}
		return image.getGraphics();
	}

	public void translateSrcRect(double x, double y){
		srcRect.x = x;
		srcRect.y = y;
	}
	
	public Rectangle2D.Double getSrcRect(){
		return srcRect;
	}
}
