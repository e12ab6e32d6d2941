package sos.awt;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;
import java.io.Serializable;

/**
 * ダブルバッファリングを行う<tt>Canvas</tt>．
 * @see Canvas
 */
public class BufferStrategyCanvas extends Canvas implements Serializable{
	/**
	 * バッファ用の<tt>BufferStrategy</tt>．
	 * <p>
	 * {@code BufferStrategy}を使用できない際は{@code null}．
	 * @see BufferStrategy
	 */
	private BufferStrategy bs = null;

	/**
	 * The graphics handed out by getBufferGraphics for the frame being drawn.
	 */
	private Graphics bufferGraphics = null;
	
	/**
	 * ダブルバッファのBufferStrategy設定を行う．
	 * <h1>このメソッドは最初に呼び出すこと！</h1>
	 * <p>フレームが構築されておらず設定できない場合は，プログラムを終了する．
	 */
	public void setBufferStrategy(){
		try {
			// Two buffers: one is shown while the next frame is drawn into the other. If the
			// canvas is not yet displayable, this throws IllegalStateException and the program
			// exits with status 0.
			this.createBufferStrategy(2);
			this.bs = this.getBufferStrategy();
		} catch (java.lang.IllegalStateException ex) {
			ex.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * キャンバスのバッファ画像取得．
	 * @return キャンバスのバッファ画像
	 * @see Graphics
	 */
	public Graphics getBufferGraphics() {
		// bs stays null until setBufferStrategy succeeds, so calling this earlier throws
		// NullPointerException.
		bufferGraphics = bs.getDrawGraphics();
		return bufferGraphics;
	}
	
	/**
	 * バッファ画像描画．
	 */
	public void drawBuffer(){
		//画像がロストしていては描画できない．
		if(bs == null || bs.contentsLost()){
			return;
		}
		if(bufferGraphics != null){
			bufferGraphics.dispose();
		}
		bs.show();
	}
	
    /**
     * 描画はバッファによるダブルバッファリングで行うため，何もしない．
	 * @param g <tt>Graphics</tt>
	 */
	public void update(Graphics g){
	}

    /**
     * paintはループ内でバッファを用いて行うため使用しない．
     */
	public void paint(Graphics g) {
    }
}
