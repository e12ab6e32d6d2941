package sos.process;

import java.util.Arrays;

import sos.math.MathVector;
import sos.util.FirstInFirstOut;
import sos.util.NeighborFrame;

/**
 *	<P> 画像から一次元配列上に展開した色指標値に対するモルフォロジ演算、
 *	テクスチャ特徴量計算を行う。
 */
public class Morphology{
	
	/** FIFO（First In First Out）*/
	private static FirstInFirstOut fifo = new FirstInFirstOut(1);
	/** 画素周辺勢力図（近傍枠）*/
	private NeighborFrame neighborF = null;
	
	/**
	 *	<P> コンストラクタ
	 *	@param neighborF	画素周辺勢力図
	 */
	public Morphology(NeighborFrame neighborF){
		// The frame is stored, not copied. Each public operation below calls set4 or set8 on it
		// first, and openVector and closeVector use whichever of the two was called last.
		this.neighborF = neighborF;
	}
	
	
	/** 画像の幅を返す */
	public final int getWidth(){return neighborF.width;}
	
	/** 画像の高さを返す */
	public final int getHeight(){return neighborF.height;}
	
	/**
	 *	<P> 配列上に一次元展開された色指標値に対してSobel勾配画像を算出する。
	 *	@param color	1画素に対して3成分（色指標値）の色指標値が格納される配列変数
	 *	@return Sobel勾配画像を構成する勾配値の配列
	 */
	public final double[] calcSobel(int[][] color){
		// Forces the 8-neighbour frame, because indices n[0] to n[7] are all read for every pixel.
		neighborF.set8();
		double[] gradient = new double[color.length];	// 勾配画像
		int[] n = new int[8];	// 8近傍
		int[] vec = new int[3];
		int max = 0;
		for(int pn=0; pn<gradient.length; pn++){
			n = neighborF.getDir(pn);
			// First response per channel: weights 1,2,1 on directions 0-2 minus the same weights
			// on 4-6. The second loop uses 2-4 minus 6,7,0.
			for(int d=0; d<3; d++){
				int v1 = color[pn+n[0]][d] + 2*color[pn+n[1]][d] + color[pn+n[2]][d];
				int v2 = color[pn+n[4]][d] + 2*color[pn+n[5]][d] + color[pn+n[6]][d];
				vec[d] = v1 - v2;
			}
			// Sum of squares over the 3 channels. With components in 0..255, each difference is at
			// most 1020, so the six squares stay under 6.3 million and fit in an int.
			int value = MathVector.dot(vec, vec);
			
			for(int d=0; d<3; d++){
				int v1 = color[pn+n[2]][d] + 2*color[pn+n[3]][d] + color[pn+n[4]][d];
				int v2 = color[pn+n[6]][d] + 2*color[pn+n[7]][d] + color[pn+n[0]][d];
				vec[d] = v1 - v2;
			}
			value += MathVector.dot(vec, vec);
			// Euclidean length of the six differences. For example, one channel with differences 3
			// and 4 and the others 0 gives sqrt(9+16) = 5.
			gradient[pn] = Math.sqrt(value);
		}
		return(gradient);
	}
	
	/**
	 *	<P> 配列上に一次元展開された色指標値に対してSobel勾配画像を算出する。
	 *	@param color	1画素に対して3成分（色指標値）の色指標値が格納される配列変数（double型）
	 *	@return Sobel勾配画像を構成する勾配値の配列
	 */
	public final double[] calcSobel(double[][] color){
		// Same computation as the int version, done in double.
		neighborF.set8();
		double[] gradient = new double[color.length];	// 勾配画像
		int[] n = new int[8];	// 8近傍
		double[] vec = new double[3];
		double max = 0;
		for(int pn=0; pn<gradient.length; pn++){
			n = neighborF.getDir(pn);
			for(int d=0; d<3; d++){
				double v1 = color[pn+n[0]][d] + 2*color[pn+n[1]][d] + color[pn+n[2]][d];
				double v2 = color[pn+n[4]][d] + 2*color[pn+n[5]][d] + color[pn+n[6]][d];
				vec[d] = v1 - v2;
			}
			double value = MathVector.dot(vec, vec);
			
			for(int d=0; d<3; d++){
				double v1 = color[pn+n[2]][d] + 2*color[pn+n[3]][d] + color[pn+n[4]][d];
				double v2 = color[pn+n[6]][d] + 2*color[pn+n[7]][d] + color[pn+n[0]][d];
				vec[d] = v1 - v2;
			}
			value += MathVector.dot(vec, vec);
			gradient[pn] = Math.sqrt(value);
		}
		return(gradient);
	}
	
	/**
	 *	<P> 配列上に一次元展開された色指標値に対してSobel勾配画像を算出する。
	 *	@param color	1画素に対して3成分（色指標値）の色指標値が格納される配列変数（double型）
	 *	@param table	画像を構成する画素番号の配列
	 *	@return Sobel勾配画像を構成する勾配値の配列
	 */
	public final double[] calcSobel(double[][] color, int[] table){
		// gradient has one entry per table entry. pn walks positions in table, and neighbour
		// offsets are added to the position before being mapped to a pixel number through table.
		neighborF.set8();
		double[] gradient = new double[table.length];	// 勾配画像
		int[] n = new int[8];	// 8近傍
		double[] vec = new double[3];
		for(int pn=0; pn<gradient.length; pn++){
			n = neighborF.getDir(pn);
			for(int d=0; d<3; d++){
				double v1 = color[table[pn+n[0]]][d] + 2*color[table[pn+n[1]]][d] + color[table[pn+n[2]]][d];
				double v2 = color[table[pn+n[4]]][d] + 2*color[table[pn+n[5]]][d] + color[table[pn+n[6]]][d];
				vec[d] = v1 - v2;
			}
			double value = MathVector.dot(vec, vec);
			
			for(int d=0; d<3; d++){
				double v1 = color[table[pn+n[2]]][d] + 2*color[table[pn+n[3]]][d] + color[table[pn+n[4]]][d];
				double v2 = color[table[pn+n[6]]][d] + 2*color[table[pn+n[7]]][d] + color[table[pn+n[0]]][d];
				vec[d] = v1 - v2;
			}
			value += MathVector.dot(vec, vec);
			gradient[pn] = Math.sqrt(value);
		}
		return(gradient);
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>に対して4近傍で定義されたディスクSEでの平均化a(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@return 画像汎関数
	 */
	public final int[] mean4(int[] data){
		neighborF.set4();
		return( mean(data) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>に対して8近傍で定義されたディスクSEでの平均化a(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@return 画像汎関数
	 */
	public final int[] mean8(int[] data){
		neighborF.set8();
		return( mean(data) );
	}
	
	/** mean(data) */
	private final int[] mean(int[] data){
		// Rounded average of the pixel and the neighbours returned by getExist, so the divisor
		// shrinks where fewer neighbours exist. For example, centre 10 with neighbours 11,12,13,14
		// gives 60/5 = 12. Results go to a new array, so every pixel reads the unmodified input.
		int[] result = new int[data.length];
		for(int pn=0; pn<data.length; pn++){
			int value = data[pn];
			int[] se = neighborF.getExist(pn);
			for(int n=0; n<se.length; n++) value += data[pn+se[n]];
			result[pn] = (int)Math.round( 1.0*value/(1+se.length) );
		}
		return(result);
	}
	
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>に対して4近傍で定義されたディスクSEでの浸食e(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@return 画像汎関数
	 */
	public final int[] erode4(int[] data){
		neighborF.set4();
		return( erode(data) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>に対して8近傍で定義されたディスクSEでの浸食e(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@return 画像汎関数
	 */
	public final int[] erode8(int[] data){
		neighborF.set8();
		return( erode(data) );
	}
	
	/** erode(data) */
	private final int[] erode(int[] data){
		// Keeps the largest value among the pixel and its existing neighbours. It writes to a new
		// array, so earlier results never feed later pixels.
		int[] result = new int[data.length];
		for(int pn=0; pn<data.length; pn++){
			int sentinel = data[pn];
			int[] se = neighborF.getExist(pn);
			for(int n=0; n<se.length; n++){
				if(sentinel<data[pn+se[n]]) sentinel = data[pn+se[n]];
			}
			result[pn] = sentinel;
		}
		return(result);
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>に対して、4近傍で定義されたディスクSEでの膨張d(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@return 画像汎関数
	 */
	public final int[] dilate4(int[] data){
		neighborF.set4();
		return( dilate(data) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>に対して、8近傍で定義されたディスクSEでの膨張d(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@return 画像汎関数
	 */
	public final int[] dilate8(int[] data){
		neighborF.set8();
		return( dilate(data) );
	}
	
	/** dilate(data) */
	private final int[] dilate(int[] data){
		// Mirror of erode: keeps the smallest value.
		int[] result = new int[data.length];
		for(int pn=0; pn<data.length; pn++){
			int sentinel = data[pn];
			int[] se = neighborF.getExist(pn);
			for(int n=0; n<se.length; n++){
				if(sentinel>data[pn+se[n]]) sentinel = data[pn+se[n]];
			}
			result[pn] = sentinel;
		}
		return(result);
	}
	
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における4近傍で定義されたディスクSEでの開閉r(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@param t	反復処理の回数
	 *	@return 画像汎関数
	 */
	public final int[] open4(int[] data, int t){
		neighborF.set4();
		return( open(data, t) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における8近傍で定義されたディスクSEでの開閉r(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@param t	反復処理の回数
	 *	@return 画像汎関数
	 */
	public final int[] open8(int[] data, int t){
		neighborF.set8();
		return( open(data, t) );
	}
	
	/** open(data, t) */
	private final int[] open(int[] data, int t){
		// Works on a copy, so data is left unchanged, and t <= 0 returns an unchanged copy.
		// Running erode before dilate is what separates this from close.
		int[] result = data.clone();
		for(int i=0; i<t; i++) result = erode(result);	// 浸食
		for(int i=0; i<t; i++) result = dilate(result);	// 膨張
		return(result);
	}
	
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における4近傍で定義されたディスクSEでの閉開r(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@param t	反復処理の回数
	 *	@return 画像汎関数
	 */
	public final int[] close4(int[] data, int t){
		neighborF.set4();
		return( close(data, t) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における8近傍で定義されたディスクSEでの閉開r(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。<P>
	 *	非原点因果対象で、縁は画素値が変化せず、そのまま保持される。
	 *
	 *	@param data	1次元配列の画像
	 *	@param t	反復処理の回数
	 *	@return 画像汎関数
	 */
	public final int[] close8(int[] data, int t){
		neighborF.set8();
		return( close(data, t) );
	}
	
	/** close(data, t) */
	private final int[] close(int[] data, int t){
		// Same as open with the two passes swapped: dilate runs first.
		int[] result = data.clone();
		for(int i=0; i<t; i++) result = dilate(result);	// 膨張
		for(int i=0; i<t; i++) result = erode(result);	// 浸食
		return(result);
	}
	
	
	/** 作業領域のサイズに応じてFIFOのバッファサイズを決定する */
	private final void setFifo(int n){
		// Grows only; a later call with a smaller n keeps the larger buffer.
		if(fifo.getCapacity()<n) fifo = new FirstInFirstOut(n);
	}
	
	/**
	 *	<P> 2つの勾配画像iMaskとiMarker（iMarker ≦ iMask）からの
	 *	4近傍で定義された画像再建を行う.
	 *	int型の入力データにより処理してint型で返す。
	 *
	 *	@param iMask	マスク画像D<sub>m</sub>
	 *	@param iMarker	マーク画像D<sub>i</sub>、処理結果としてマーク画像を返す。
	 */
	public final void reconstruct4(int[] iMask, int[] iMarker){
		neighborF.set4();
		reconstruct(iMask, iMarker);
	}
	
	/**
	 *	<P> 2つの勾配画像iMaskとiMarker（iMarker ≦ iMask）からの
	 *	8近傍で定義された画像再建を行う.
	 *	int型の入力データにより処理してint型で返す。
	 *
	 *	@param iMask	マスク画像D<sub>m</sub>
	 *	@param iMarker	マーク画像D<sub>i</sub>、処理結果としてマーク画像を返す。
	 */
	public final void reconstruct8(int[] iMask, int[] iMarker){
		neighborF.set8();
		reconstruct(iMask, iMarker);
	}
	
	/** reconstruct(iMask, iMarker) */
	private final void reconstruct(int[] iMask, int[] iMarker){
		// iMarker is overwritten in place and must not exceed iMask at any pixel. Every update
		// takes the min with iMask, so that bound is kept throughout.
		setFifo(iMask.length);
		// The forward scan reads directions nHalf and up, the backward scan 0 to nHalf-1. Together
		// the two passes see every direction of the frame once.
		int nHalf = neighborF.getNumber()/2;
		for(int pn=0; pn<iMask.length; pn++){
			int max = iMarker[pn];
			int[] neighbor = neighborF.getDir(pn);
			for(int n=nHalf; n<neighbor.length; n++){
				int cn = pn + neighbor[n];
				if(max<iMarker[cn]) max = iMarker[cn];
			}
			// Raises the marker toward the largest value seen, but never above the mask.
			iMarker[pn] = Math.min(iMask[pn], max);
		}
		
		for(int rpn=iMask.length-1; rpn>=0; rpn--){
			int max = iMarker[rpn];
			int[] neighbor = neighborF.getDir(rpn);
			for(int n=0; n<nHalf; n++){	// 逆方向へ
				int cn = rpn + neighbor[n];
				if(max<iMarker[cn]) max = iMarker[cn];
			}
			iMarker[rpn] = Math.min(iMask[rpn], max);
			
			// Queues a pixel when a neighbour on the scanned half could still be raised by it.
			// Only these pixels may carry changes the two passes left unfinished.
			for(int n=0; n<nHalf; n++){		// FIFOに追加
				int cn = rpn + neighbor[n];
				if(iMarker[cn]<iMarker[rpn] && iMarker[cn]<iMask[cn]){
					fifo.add(rpn);
					break;
				}
			}
		}
		
		while(!fifo.isEmpty()){	// FIFOの処理
			int cp = fifo.get();
			int[] neighbor = neighborF.getDir(cp);
			for(int n=0; n<neighbor.length; n++){
				int cn = cp + neighbor[n];
				// Because the marker never exceeds the mask, the != test amounts to the marker
				// being below the mask. A pixel is queued again each time it is raised.
				if(iMarker[cn]<iMarker[cp] && iMarker[cn]!=iMask[cn]){
					iMarker[cn] = Math.min(iMarker[cp], iMask[cn]);
					fifo.add(cn);
				}
			}
		}
	}
	
	
	/**
	 *	<P> 2値マスクに対する各画素の測地距離を4近傍で計算する.<P>
	 *	マスク外の画素に接するマスク上の画素を距離1とする。
	 *
	 *	@param binaryMap	入力2値マスク
	 *	@return 各画素の測地距離
	 */
	public final int[] geodesicDistance4(boolean[] binaryMap){
		neighborF.set4();
		return( geodesicDistance(binaryMap) );
	}
	
	/**
	 *	<P> 2値マスクに対する各画素の測地距離を8近傍で計算する.<P>
	 *	マスク外の画素に接するマスク上の画素を距離1とする。
	 *
	 *	@param binaryMap	入力2値マスク
	 *	@return 各画素の測地距離
	 */
	public final int[] geodesicDistance8(boolean[] binaryMap){
		neighborF.set8();
		return( geodesicDistance(binaryMap) );
	}
	
	/** geodesicDistance(binaryMap) */
	private final int[] geodesicDistance(boolean[] binaryMap){
		// Distances start at 1 on mask pixels next to a false pixel and grow by 1 per step through
		// mask pixels. Example on one row F T T T T F: 0 1 2 2 1 0. False pixels, and mask pixels
		// with no path to a false pixel, keep 0.
		setFifo(binaryMap.length);
		int[] distanceMap = new int[binaryMap.length];
		for(int pn=0; pn<binaryMap.length; pn++){
			if(binaryMap[pn]){	// 2値マスク
				int[] neighbor = neighborF.getExist(pn);
				for(int n=0; n<neighbor.length; n++){
					if(!binaryMap[pn+neighbor[n]]){
						distanceMap[pn] = 1;
						fifo.add(pn);
						break;
					}
				}
			}
		}
		
		while( !fifo.isEmpty() ){	// FIFOの処理
			int cp = fifo.get();
			int[] neighbor = neighborF.getExist(cp);
			for(int n=0; n<neighbor.length; n++){
				int cn = cp + neighbor[n];
				// 0 marks an unvisited pixel. The queue is first-in first-out, so each pixel is
				// first reached at its smallest distance and is written only once.
				if(distanceMap[cn]==0 && binaryMap[cn]){	// 未処理、2値画素の場合
					distanceMap[cn] = distanceMap[cp]+1;
					fifo.add(cn);
				}
			}
		}
		return(distanceMap);
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における4近傍で定義されたディスクSE
	 *	(L<sub>∞</sub>ノルムにより自動的に決まる)での浸食e(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。
	 *
	 *	@param data		1次元配列の画像
	 *	@param order	画像値の順序の重みを画素ごとに表現した配列
	 *	@return 浸食結果のベクトル行列
	 */
	public final int[][] erodeVector4(int[][] data, int[] order){
		neighborF.set4();
		return( erodeVector(data, order) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における8近傍で定義されたディスクSE
	 *	(L<sub>∞</sub>ノルムにより自動的に決まる)での浸食e(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。
	 *
	 *	@param data		1次元配列の画像
	 *	@param order	画像値の順序の重みを画素ごとに表現した配列
	 *	@return 浸食結果のベクトル行列
	 */
	public final int[][] erodeVector8(int[][] data, int[] order){
		neighborF.set8();
		return( erodeVector(data, order) );
	}
	
	/** erodeVector(data, order) */
	private final int[][] erodeVector(int[][] data, int[] order){
		// data[0] sets the vector length, so data must not be empty and every row needs at least
		// that length.
		int[][] result = new int[data.length][data[0].length];
		for(int pn=0; pn<data.length; pn++){
			// Copies the whole vector of the neighbour with the largest order. The comparison is
			// strict, so the pixel itself, then the earliest neighbour, wins ties.
			int sentinel = order[pn];
			int winner = pn;
			int[] se = neighborF.getExist(pn);
			for(int n=0; n<se.length; n++){
				int cse = pn+se[n];
				if(sentinel<order[cse]){
					sentinel = order[cse];
					winner = cse;
				}
			}
			System.arraycopy(data[winner], 0, result[pn], 0, data[0].length);
		}
		return(result);
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における4近傍で定義されたディスクSE
	 *	(L<sub>∞</sub>ノルムにより自動的に決まる)での膨張d(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。
	 *
	 *	@param data		1次元配列の画像
	 *	@param order	画像値の順序の重みを画素ごとに表現した配列
	 *	@return 膨張結果のベクトル行列
	 */
	public final int[][] dilateVector4(int[][] data, int[] order){
		neighborF.set4();
		return( dilateVector(data, order) );
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における8近傍で定義されたディスクSE
	 *	(L<sub>∞</sub>ノルムにより自動的に決まる)での膨張d(d,SE)の結果画像.
	 *	int型の入力データにより処理してint型で返す。
	 *
	 *	@param data		1次元配列の画像
	 *	@param order	画像値の順序の重みを画素ごとに表現した配列
	 *	@return 膨張結果のベクトル行列
	 */
	public final int[][] dilateVector8(int[][] data, int[] order){
		neighborF.set8();
		return( dilateVector(data, order) );
	}
	
	/** dilateVector(data, order) */
	private final int[][] dilateVector(int[][] data, int[] order){
		// Same as erodeVector, with the smallest order winning.
		int[][] result = new int[data.length][data[0].length];
		for(int pn=0; pn<data.length; pn++){
			int sentinel = order[pn];
			int winner = pn;
			int[] se = neighborF.getExist(pn);
			for(int n=0; n<se.length; n++){
				int cse = pn+se[n];
				if(sentinel>order[cse]){
					sentinel = order[cse];
					winner = cse;
				}
			}
			System.arraycopy(data[winner], 0, result[pn], 0, data[0].length);
		}
		return(result);
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における、現在設定されている近傍で定義されたディスクSE
	 *	(L<sub>∞</sub>ノルムにより自動的に決まる)での開閉r(d,SE)の結果画像,
	 *	int型の入力データにより処理してint型で返す。
	 *	
	 *	@param data		1次元配列の画像
	 *	@param order	画像値の順序の重みを画素ごとに表現した配列
	 *	@return 処理結果のベクトル行列
	 */
	public final int[][] openVector(int[][] data, int[] order){
		// Uses whatever neighbourhood set4 or set8 last left on the frame.
		int[][] result = erodeVector(data, order);
		result = dilateVector(result, order);
		return(result);
	}
	
	/**
	 *	<P> あるdによる結果画像D<sub>d</sub>における、現在設定されている近傍で定義されたディスクSE
	 *	(L<sub>∞</sub>ノルムにより自動的に決まる)での閉開r(d,SE)の結果画像,
	 *	int型の入力データにより処理してint型で返す。
	 *	
	 *	@param data		1次元配列の画像
	 *	@param order	画像値の順序の重みを画素ごとに表現した配列
	 *	@return 処理結果のベクトル行列
	 */
	public final int[][] closeVector(int[][] data, int[] order){
		int[][] result = dilateVector(data, order);
		result = erodeVector(result, order);
		return(result);
	}
	
	/**
	 *	<P> Haralickのテクスチャ特徴量を計算する.<p>
	 *	
	 *	@param mx	共起行列
	 *	@param index	テクスチャ特徴量のインデックス
	 *	@return 選択したテクスチャ特徴量
	 */
	public final double texturalFeature(double[][] mx, int index){
		// mx is read as a square matrix of joint probabilities. mu is the mean of the row index,
		// and cases 2 and 3 use it for both indices.
		int ng = mx.length;
		double mu = 0;	// 平均
		for(int i=0; i<ng; i++) for(int j=0; j<ng; j++) mu += i*mx[i][j];
		
		
		// pxpy[k] sums entries with i+j = k, so k runs 0..2ng-2. pxmy[k] sums entries with |i-j| =
		// k.
		double[] pxpy = new double[ng*2-1];
		for(int i=0; i<ng; i++){
			for(int j=0; j<ng; j++) pxpy[i+j] += mx[i][j];
		}
		double[] pxmy = new double[ng];
		for(int i=0; i<ng; i++){
			for(int j=0; j<ng; j++) pxmy[Math.abs(i-j)] += mx[i][j];
		}
		
		
		double result = 0;
		
		switch(index){
		case 0:	// Angular Second Moment
			for(int i=0; i<ng; i++) for(int j=0; j<ng; j++) result += mx[i][j]*mx[i][j];
			break;
			
		case 1:	// Contrast
			// Weights each entry by the square of |i-j|. For example, with ng = 3 the pairs (0,2)
			// and (2,0) count 4 times.
			for(int n=1; n<ng; n++){
				int v = n*n;
				for(int i=0; i<ng; i++){
					if(0<=i-n) result += v*mx[i][i-n];
					if(i+n<ng) result += v*mx[i][i+n];
				}
			}
			break;
			
		case 2:	// Correlation
			double sd = 0;	// 分散
			for(int i=0; i<ng; i++){
				double value = (i-mu)*(i-mu);
				for(int j=0; j<ng; j++) sd += value*mx[i][j];
			}
			for(int i=0; i<ng; i++){
				for(int j=0; j<ng; j++) result += i*j*mx[i][j];
			}
			result = (result - mu*mu) / sd;
			break;
			
		case 3:	// Variance
			for(int i=0; i<ng; i++){
				double value = (i-mu)*(i-mu);
				for(int j=0; j<ng; j++) result += value*mx[i][j];
			}
			break;
			
		case 4:	// Inverse Difference Moment
			for(int i=0; i<ng; i++) for(int j=0; j<ng; j++) result += mx[i][j] / (1 + (i-j)*(i-j));
			break;
			
		case 5:	// Sum Average
			// i+2 turns the zero-based index sum i+j into the sum of one-based gray levels.
			for(int i=0; i<pxpy.length; i++) result += (i+2)*pxpy[i];
			break;
			
		case 6:	// Sum Variance
			double f8 = 0;	// Sum Entropy
			// Zero probabilities are skipped because 0*log(0) would give NaN instead of 0.
			for(int i=0; i<pxpy.length; i++) if(0<pxpy[i]) f8 -= pxpy[i] * Math.log( pxpy[i] );
			// Squared distances are measured from f8 computed in the line above.
			for(int i=0; i<pxpy.length; i++) if(0<pxpy[i]) result += (i+2-f8)*(i+2-f8)*pxpy[i];
			break;
			
		case 7:	// Sum Entropy
			for(int i=0; i<pxpy.length; i++) if(0<pxpy[i]) result -= pxpy[i] * Math.log( pxpy[i] );
			break;
			
		case 8:	// Entropy
			for(int i=0; i<ng; i++) for(int j=0; j<ng; j++) if(0<mx[i][j]) result -= mx[i][j] * Math.log( mx[i][j] );
			break;
			
		case 10:	// Difference Entropy
			for(int i=0; i<pxmy.length; i++) if(0<pxmy[i]) result -= pxmy[i] * Math.log( pxmy[i] );
			break;
			
		// Index 9 and any index outside 0..10 return 0.
		default:	// その他no set
			break;
		}
		
		return(result);
	}
	
	/**
	 *	<P> 連結した画素に同じラベルを割り当てるアルゴリズムを実装したメソッド.
	 *	
	 *	@param connection	画素ごとの連結先画素番号の配列
	 *	@param map	連結マップ（処理結果のラベルが格納される）
	 *	@return 領域数
	 */
	public final int makeConnectMap(int[][] connection, int[] map){
		// map must cover neighborF.size pixels. -1 marks an unlabelled pixel, and labels run from
		// 0 to the returned count minus 1.
		Arrays.fill(map, -1);	// 初期化
		int numberRegion = 0;	// 領域数の初期値
		int pn, cp, cn;	// 注目画素と近傍画素
		int nHalf = neighborF.getNumber()/2;
		
		for(pn=0; pn<neighborF.size; pn++){	// 画素ループ
			// An unlabelled pixel first takes the label of a connected neighbour that already has
			// one.
			if(map[pn]==-1){	// 未処理画素
				int[] neighbor = neighborF.getDir(pn);	// 近傍枠
				for(int i=0; i<neighbor.length; i++){
					cn = pn + neighbor[i];
					// 連結している近傍画素
					if( checkConnection(pn, connection[pn], cn, connection[cn]) ){
						if( map[cn]>-1 ){	// ラベリング済みに隣接
							map[pn] = map[cn];	// 近傍画素と同じラベルに設定
							break;
						}
					}
				}
			}
			
			// Otherwise it opens a new region and walks from pn, labelling each unlabelled pixel
			// stepped on, until it is back at pn. A pixel with no connected neighbour never moves,
			// so the region is that one pixel.
			if(map[pn]==-1){	// 未処理画素
				cp = pn;
				int direction = -1;	// 次の移動方向
				do{
					if(map[cp]==-1) map[cp] = numberRegion;
					int[] neighbor = neighborF.getDir(cp);	// 近傍枠
					for(int i=0; i<neighbor.length; i++){	// 近傍画素ループ
						direction = (direction+1)%neighbor.length;
						cn = cp + neighbor[direction];
						// 境界か否かは対象の点だけでなく、隣接画素の接続も必要であることに注意
						if( checkConnection(cp, connection[cp], cn, connection[cn]) ){
							cp = cn;	// 更新画素の移動
							// The scan at the new pixel starts one past direction+nHalf, taken
							// modulo the frame size. For example, with 8 neighbours a move along 2
							// sets 6, and the next scan starts at 7.
							direction += nHalf;
							break;
						}
					}
				}while(cp!=pn);	// 開始画素pnに戻ってくるまで
				numberRegion++;	// 領域数を1つ増やす
			}
		}
		return(numberRegion);
	}
	
	/** 隣接する画素間に連結があるか否かの判断 */
	private boolean checkConnection(int c, int[] cNeighbor, int n, int[] nNeighbor){
		// Connection is symmetric: either pixel listing the other is enough. A pixel is never
		// connected to itself.
		if(c==n) return(false);
		for(int i=0; i<cNeighbor.length; i++) if(cNeighbor[i]==n) return(true);
		for(int i=0; i<nNeighbor.length; i++) if(nNeighbor[i]==c) return(true);
		return(false);
	}
	
}
