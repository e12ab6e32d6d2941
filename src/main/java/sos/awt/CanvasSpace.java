/*
 * Projects 3-D colour vectors onto the plane of two eigenvector rows and draws the resulting
 * distribution, markers and covariance ellipses on an off-screen image. setParameters or
 * setLocation computes the 2-D locations and their bounds; setScale turns the bounds into pixel
 * scales, the projection matrix weight and the offsets; setPixels then fills per-point pixel
 * coordinates. makeImage or makeOffImage must run before any overlay method, since those draw
 * through gOff, and the update methods copy offImage to the screen. tx, ty, weight, offsetX and
 * offsetY are static, so every instance shares the values from the last setScale and setPixels
 * call.
 */
package sos.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;
import java.util.Arrays;

import sos.math.MathMx;
import sos.math.MathVector;
import sos.util.ColorVector;

public class CanvasSpace extends Canvas implements Serializable{
	public static final int INIT_IMAGE = 0;
	public static final int OFF_IMAGE = 1;

	/**
	 * Cluster colours, reused cyclically by taking the cluster number modulo four.
	 */
	private static final Color[] unitColor = {
		Color.red, 
		Color.green, 
		new Color(100, 120, 255), 
		Color.yellow
	};

	private static final double ln10 = Math.log(10);

	/**
	 * 32 points on the unit circle, used as the template outline that update stretches into each
	 * covariance ellipse.
	 */
	private static double[][] pos = new double[32][2];

	static{
		for(int i = 0; i < pos.length; i++){
			// Step of 2π/32, so i = 8 gives (0, 1) and i = 16 gives (-1, 0).
			final double theta = i * 2 * Math.PI / pos.length;
			pos[i][0] = Math.cos(theta);
			pos[i][1] = Math.sin(theta);
		}
	}

	/**
	 * 表示点の位置．
	 */
	protected static int[] tx;
	/**
	 * Together with tx, the pixel position of each location column, filled by setPixels and
	 * indexed like locColor[0].
	 */
	protected static int[] ty;

	/**
	 * 初期画像．
	 */
	protected Image initImage;

	/**
	 * 書き込み用画像．
	 */
	protected Image offImage;

	/**
	 * Graphics of offImage, replaced each time makeOffImage runs.
	 */
	private Graphics gOff;

	/**
	 * 3次元から2次元への座標変換．
	 * <p>[i][j]i座標のj入力
	 */
	protected static double[][] weight = new double[2][3];

	/**
	 * weightの転置．
	 */
	protected double[][] weightT = new double[3][2];

	/**
	 * Pixel shift subtracted from scaled coordinates so the minimum of the bounds lands at 0, or
	 * at half the marker margin with the sized setScale.
	 */
	protected static int offsetX;

	protected static int offsetY;

	/**
	 * 元画像オフセット．
	 */
	protected static int imageOffsetX, imageOffsetY;

	/**
	 * マーカの位置などの2次元位置ベクトル．	
	 */
	private double[][] locColor;

	/**
	 * 元3次元ベクトルの固有ベクトル．
	 */
	private double[][] eigenVector = new double[3][3];

	/**
	 * 2次元ベクトルの範囲．
	 */
	private Rectangle2D.Double colorRect;
	
//非等幅（等比で２次元固有ベクトルにより色位置を計算）
//=================================================================================================
	/**
	 * 座標の識別半径（確率用）．
	 */
	private double radius = 2;
	
//等幅（各色軸別個に当て嵌め）
//=================================================================================================
	/**
	 * 色軸のスケール．
	 */
	private double scaleX, scaleY;
	
	/**
	 * Set by setParameters when the axes were swapped; 2-component positions passed to overlayRect
	 * and update are swapped to match.
	 */
	private boolean rotate;

//固有ベクトル
//=================================================================================================
	public final int getNumber(){
		return locColor.length;
	}

	/**
	 * 固有ベクトルの取得．
	 * @return 固有ベクトル
	 */
	public final double[][] getEigenVector(){
		return eigenVector;
	}

	/**
	 * 表示への重み取得．
	 * @return 表示への重み
	 */
	public final double[][] getWeight(){
		return weight;
	}

	/**
	 * 色ベクトルの座標についての情報を設定．
	 * <br>座標や表示色などの情報が入った行列を設定する．
	 * @param input 3次元色ベクトル
	 */
	public final void setParameters(double[][] input){
		// The wider extent always ends up on the first row (x). When the bounds are taller than
		// wide, the rows of the locations, the rectangle and the first two eigenvector rows are
		// all swapped together, and rotate tells the 2-D drawing methods to swap their axes too.
		locColor = ColorVector.colorToLoc(input, eigenVector);
		// Bounds of the 2-D locations; later scales map their width and height onto the canvas.
		colorRect = MathVector.getBounds(locColor);
		rotate = colorRect.height > colorRect.width;
		if(rotate){
			locColor = sos.math.MathMx.exchangeRow(locColor);
			// The rectangle is rebuilt with x, y and width, height exchanged so it matches the
			// swapped rows.
			colorRect = new Rectangle2D.Double(
				colorRect.y, colorRect.x, colorRect.height, colorRect.width);
			// Swapping the first two eigenvector rows makes weight, built from them in setScale,
			// project onto the swapped axes as well.
			sos.math.MathMx.exchangeRow(0, 1, eigenVector);
		}
	}

	/**
	 * 色ベクトルの座標についての情報を設定．
	 * <br>座標のみの情報を設定する．
	 * @param input 3次元色ベクトル
	 */
	public final void setLocation(double[][] input){
		// Uses the eigenvectors already held, which may have rows swapped by setParameters, so the
		// projected locations come out in the same axis order; rotate is left unchanged.
		locColor = new double[2][input.length];
		for(int i = 0; i < input.length; i++){
			final double[] currentLoc = ColorVector.colorToLoc(input[i], eigenVector);
			locColor[0][i] = currentLoc[0];
			locColor[1][i] = currentLoc[1];
		}
		colorRect = MathVector.getBounds(locColor);
	}

//キャンバスの基準設定
//=================================================================================================
	/**
	 * 色ベクトル用のスケール変換データの準備．
	 * <br>軸方向ベクトル，位置のオフセット値
	 * @param aspectRatio アスペクト比を保持するかどうか
	 */
	public final void setScale(boolean aspectRatio){
		// Maps the bounds' width onto width - 1 pixels so the extremes fall on the first and last
		// column; a width of 0.5 on a 201 pixel canvas gives scaleX = 400.
		scaleX = (getWidth() - 1) / colorRect.width;
		if(aspectRatio){
			scaleY = scaleX;
			// The canvas height is resized to fit the same scale; with bounds height 0.25 and
			// scale 400 it becomes 101 pixels.
			setSize(getWidth(), (int) (scaleY * colorRect.height) + 1);
		}
		else{
			scaleY = (getHeight() - 1) / colorRect.height;
		}

		// weight rows are the first two eigenvectors times the axis scales, so dot(weight[0],
		// colour) gives the scaled x of a 3-D colour directly; weightT is used to project
		// covariance matrices.
		System.arraycopy(eigenVector[0], 0, weight[0], 0, 3);
		System.arraycopy(eigenVector[1], 0, weight[1], 0, 3);
		MathVector.scale(weight[0], scaleX);
		MathVector.scale(weight[1], scaleY);
		weightT = sos.math.MathMx.transpose(weight);
		offsetX = (int) (colorRect.x * scaleX);
		offsetY = (int) (colorRect.y * scaleY);
	}

	/**
	 * 色ベクトル用のスケール変換データの準備．
	 * <br>軸方向ベクトル，位置のオフセット値
	 * @param aspectRatio アスペクト比を保持するかどうか
	 * @param size 表示用点のサイズ
	 */
	public final void setScale(boolean aspectRatio, int size){
		// Reserves size + 2 pixels for a marker and its border; a 300 pixel canvas with size 10
		// leaves 288 pixels for the span.
		scaleX = (getWidth() - size - 2) / colorRect.width;
		if(aspectRatio){
			scaleY = scaleX;
			setSize(getWidth(), (int) (scaleY * colorRect.height) + size + 2);
		}
		else{
			scaleY = (getHeight() - size - 2) / colorRect.height;
		}

		System.arraycopy(eigenVector[0], 0, weight[0], 0, 3);
		System.arraycopy(eigenVector[1], 0, weight[1], 0, 3);
		MathVector.scale(weight[0], scaleX);
		MathVector.scale(weight[1], scaleY);
		weightT = sos.math.MathMx.transpose(weight);
		// Shifts back by half the margin so the minimum lands at (size + 2) / 2, which is 6 for
		// size 10.
		offsetX = (int) (colorRect.x * scaleX - (size + 2) / 2.0);
		offsetY = (int) (colorRect.y * scaleY - (size + 2) / 2.0);
	}

	/**
	 * 色ベクトルの表示画素への変換．
	 */
	public final void setPixels(){
		tx = new int[locColor[0].length];
		ty = new int[locColor[1].length];
		for(int i = 0; i < locColor[0].length; i++){
			// Shifted by offsetX and offsetY like the markers, so the margin of the second setScale
			// applies too. With the first setScale this puts the points in 0..width-1.
			tx[i] = (int) (scaleX * locColor[0][i]) - offsetX;
			ty[i] = (int) (scaleY * locColor[1][i]) - offsetY;
		}
	}

	/**
	 * 分布画像用画像の作成．
	 */
	public final void makeImage(){
		makeInitImage();
		makeOffImage();
	}

	/**
	 * 色ランク統計解析のための画像作成用．
	 * 各色の場所に設定した値を記録しておき，それをイメージとして画面全体に表現．
	 * @param colors 色ランク
	 */
	public final void makeImage(int[] colors){
		// Opaque black background; every tx and ty must lie inside the canvas and colors may not
		// have more entries than tx, or the index falls outside pix.
		final int[] pix = new int[getWidth() * getHeight()];
		Arrays.fill(pix, 0xff000000);

		for(int i = 0; i < colors.length; i++){
			// Row-major index; point (5, 2) on a 100 pixel wide canvas gives 205.
			final int offset = tx[i] + ty[i] * getWidth();
			// Alpha is forced to opaque whatever the colour value holds.
			pix[offset] = 0xff000000 | colors[i];
		}
		initImage = createImage(
			new MemoryImageSource(getWidth(), getHeight(), pix, 0, getWidth()));
		makeOffImage();
	}

	public final void makeInitImage(){
		initImage = createImage(getWidth(), getHeight());
	}

	public final void makeOffImage(){
		offImage = createImage(getWidth(), getHeight());
		gOff = offImage.getGraphics();
	}

	public final Image getOffImage(){
		return offImage;
	}

	/**
	 * 画像のベタ塗り．
	 * @param color 塗色
	 */
	public final void fillOffImage(Color color){
		gOff.setColor(color);
		gOff.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * 初期画像を表示用画像へ．
	 */
	public final void initToOff(){
		// initImage from makeInitImage is a blank image of the canvas size unless something has
		// drawn into it.
		gOff.drawImage(initImage, 0, 0, null);
	}

//マーカの挿入
//=================================================================================================
	/**
	 * オーバーレイ線．
	 * @param pos1 線の始端位置
	 * @param pos2 線の終端位置
	 * @param color 線の色
	 */
	public final void overlayLine(double[] pos1, double[] pos2, int[] color){
		// Same mapping as setPixels for 3-D colours, but rounded and computed from weight rather
		// than from stored locations.
		final int x1 = (int) Math.round(MathVector.dot(weight[0], pos1)) - offsetX;
		final int y1 = (int) Math.round(MathVector.dot(weight[1], pos1)) - offsetY;
		final int x2 = (int) Math.round(MathVector.dot(weight[0], pos2)) - offsetX;
		final int y2 = (int) Math.round(MathVector.dot(weight[1], pos2)) - offsetY;

		gOff.setColor(new Color(color[0], color[1], color[2]));
		gOff.drawLine(x1, y1, x2, y2);
	}
	
	/**
	 * オーバーレイ長方形．
	 * @param pos 中心位置
	 * @param size サイズ
	 * @param color 色
	 */
	public final void overlayRect(double[] pos, int size, int[] color){
		int x = -1;
		int y = -1;
		// Three components are projected through weight; two components are already plane
		// coordinates and only scaled, with their order swapped when rotate is set.
		if(pos.length == 3){
			x =(int) Math.round(MathVector.dot(weight[0], pos)) - offsetX;
			y =(int) Math.round(MathVector.dot(weight[1], pos)) - offsetY;
		}
		else if(rotate){
			x =(int) Math.round(scaleX * pos[1]) - offsetX;
			y =(int) Math.round(scaleY * pos[0]) - offsetY;
		}
		else{
			x =(int) Math.round(scaleX * pos[0]) - offsetX;
			y =(int) Math.round(scaleY * pos[1]) - offsetY;
		}

		overlayRect(x, y, size, new Color(color[0], color[1], color[2]), Color.black);
	}

	/**
	 * オーバーレイ長方形．
	 * @param n 場所
	 * @param size サイズ
	 * @param c 色
	 */
	public final void overlayRect(int n, int size, int c, Color border){
		// Uses the point's precomputed pixel position; c is a packed RGB value.
		overlayRect(tx[n], ty[n], size, new Color(c), border);
	}

	/**
	 * オーバーレイ長方形．
	 * @param x x座標
	 * @param y y座標
	 * @param size サイズ
	 * @param color 色
	 */
	public final void overlayRect(int x, int y, int size, Color color, Color border){
		// The border lies one pixel outside the fill: size 10 at (50, 50) fills 45 to 54 and
		// outlines 44 to 55.
		final int halfSize = size / 2;
		gOff.setColor(border);
		gOff.drawRect(x - halfSize - 1, y - halfSize - 1, size + 1, size + 1);
		gOff.setColor(color);
		gOff.fillRect(x - halfSize, y - halfSize, size, size);
	}

	/**
	 * オーバーレイ楕円．
	 * @param x x座標
	 * @param y y座標
	 * @param size サイズ
	 * @param color 色
	 */
	public final void overlayOval(int x, int y, int size, Color color){
		final int halfSize = size / 2;
		// The one pixel ring around the oval is always red, whatever colour is passed.
		gOff.setColor(Color.red);
		gOff.fillOval(x - halfSize - 1, y - halfSize - 1, size + 2, size + 2);
		gOff.setColor(color);
		gOff.fillOval(x - halfSize, y - halfSize, size, size);
	}

	/**
	 * 選択MAP用の多角形描画．
	 */
	public final void overlayPolygon(Polygon p, Color color){
		gOff.setColor(color);
		gOff.drawPolygon(p);
	}

	/**
	 * オーバーレイ文字．
	 * @param arg 文字列
	 * @param x x座標
	 * @param y y座標
	 * @param color 色
	 */
	public final void overlayString(String arg, int x, int y, Color color){
		gOff.setColor(color);
		gOff.drawString(arg, x, y);
	}

//SOM用更新情報
//=================================================================================================
	/**
	 * クラスタリング状態を表示．
	 */
	public final void updateCluster(int[] cluster){
		// Draws through a fresh Graphics on offImage and disposes it, then shows the result on
		// screen.
		final Graphics g = offImage.getGraphics();

		for(int in = 0; in < cluster.length; in++){
			g.setColor(unitColor[cluster[in] % unitColor.length]); 
			g.fillRect(tx[in], ty[in], 1, 1);
		}
		g.dispose();
		updateScreen();
	}

	public final void updateHistogram(int[] histogram){
		final Graphics g = offImage.getGraphics();

		for(int in = 0; in < histogram.length; in++){
			// Each histogram value is used for all three colour components, so it must lie in 0 to
			// 255.
			g.setColor(new Color(histogram[in], histogram[in], histogram[in])); 
			g.fillRect(tx[in], ty[in], 1, 1);
		}
		g.dispose();
		updateScreen();
	}

	/**
	 * SOMの結果の表示．
	 * @param unit ベクトル位置
	 * @param color ベクトル色
	 * @param covMx 共分散行列
	 */
	public final void update(double[][] unit, int[][] color, double[][][] covMx){
		double[][] ovalMx = new double[2][2];
		final double[][] eVec = new double[2][2];
		final int[] tPos = new int[2];

		int x;
		int y;
		for(int un = 0; un < unit.length; un++){
			//中央マーカの表示
			//=================================
			if(unit[un].length == 3){
				x = (int) Math.round(MathVector.dot(weight[0], unit[un])) - offsetX;
				y = (int) Math.round(MathVector.dot(weight[1], unit[un])) - offsetY;
			}
			else if(rotate){
				x =(int) Math.round(scaleX * unit[un][1]) - offsetX;
				y =(int) Math.round(scaleY * unit[un][0]) - offsetY;
			}
			else{
				x =(int) Math.round(scaleX * unit[un][0]) - offsetX;
				y =(int) Math.round(scaleY * unit[un][1]) - offsetY;
			}

			// Centre marker is a fixed 10 pixel square with a black border.
			overlayRect(x, y, 10, new Color(color[un][0], color[un][1], color[un][2]), Color.black);

			//共分散楕円の表示
			//=================================
			if(unit[un].length == 3){
				//2次元共分散行列
				ovalMx = MathMx.multiple(MathMx.multiple(weight, covMx[un]), weightT);
			}
			else{
				//等幅片方ずつスケール: S C S, with rows and columns swapped like the position
				final double[] scale = {scaleX, scaleY};
				final int r = rotate ? 1 : 0;
				for(int i = 0; i < ovalMx.length; i++){
					for(int j = 0; j < ovalMx.length; j++){
						// XOR with r exchanges indices 0 and 1 when rotate is set; then
						// ovalMx[0][0] = C[1][1] · scaleX².
						ovalMx[i][j] = covMx[un][i ^ r][j ^ r] * scale[i] * scale[j];
					}
				}
			}
			MathMx.eigenJacobi(ovalMx, eVec);
			// Each eVec row is stretched by radius times the square root of the matching diagonal
			// entry of ovalMx after eigenJacobi.
			MathVector.scale(eVec[0], radius * Math.sqrt(ovalMx[0][0]));
			MathVector.scale(eVec[1], radius * Math.sqrt(ovalMx[1][1]));
			// Starting from the last circle point makes the first segment close the loop, so the
			// 32 segments form a closed ellipse.
			MathMx.multiple(pos[pos.length - 1], eVec, tPos);
			int preX = tPos[0];
			int preY = tPos[1];

			for(int i = 0; i < pos.length; i++){
				MathMx.multiple(pos[i], eVec, tPos);
				// Ellipse points are relative, so each is shifted by the marker centre.
				gOff.drawLine(tPos[0] + x, tPos[1] + y, preX + x, preY + y);
				preX = tPos[0];
				preY = tPos[1];
			}
		}
		updateScreen();
	}

	/**
	 * 楕円半径．
	 * @param p 該当中心に含まれる確率
	 */
	public final void setRadius(double p){
		// Radius of the 2-D Gaussian region holding probability p: p = 0.5 gives about 1.18 and p
		// = 0.95 about 2.45; the default 2 matches p = 1 - e⁻² ≈ 0.865, and p = 1 gives infinity.
		radius = Math.sqrt(-2 * Math.log(1 - p));
	}

//描画
//=================================================================================================
	public void update(Graphics g){
		paint(g);
	}

	private void updateScreen(){
		final Graphics screen = getGraphics();
		update(screen);
		screen.dispose();
	}

	public void paint(Graphics g){
		g.drawImage(offImage, 0, 0, this);
	}

//出力画像の座標読み取り
//=================================================================================================
	/**
	 * 画像座標の色を読み取り，該当座標を読み取る．
	 */
	public final int[] getLoc(int x, int y){
		final int[] intRGB = new int[1];
		// Grabs the single pixel at (x, y) from offImage.
		final PixelGrabber grabber = new PixelGrabber(offImage, x, y, 1, 1, intRGB, 0, getWidth());
		try{
			grabber.grabPixels();
		}
		catch(InterruptedException e){
			// The interrupt flag is restored and the method goes on with whatever the grab wrote
			// into intRGB.
			Thread.currentThread().interrupt();
		}

		final int[] rgb = new int[3];
		// Unpacks red, green and blue from the packed pixel, dropping alpha.
		rgb[0] = (intRGB[0] & 0xFF0000) >> 16;
		rgb[1] = (intRGB[0] & 0x00FF00) >>  8;
		rgb[2] = (intRGB[0] & 0x0000FF);

		//座標は弱い線形変換になる．
		final int[] result = new int[2];
		for(int i = 0; i < result.length; i++){
			// Projects the colour through weight without subtracting offsetX or offsetY.
			result[i] = (int) MathVector.dot(weight[i], rgb);
		}
		return result;
	}
}
