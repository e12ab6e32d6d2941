package sos.process;

import sos.math.MathVector;
import sos.util.FirstInFirstOut;
import sos.util.NeighborFrame;
import sos.util.Sort;
import sos.util.SortDouble;
import sos.util.SortInteger;

/**
 *	<P> 画像から一次元配列上に展開された勾配値に対して自動的に領域抽出を行う。
 *	このクラスは画像処理用に用いられているが、点群分類に対する最短距離法
 *	<I>（k</I>= 1の単連結法<I>）</I>による連結にも応用できる。
 *	
 *	すなわち、各点が画像の画素に対応しているものと見立て、その2次元の
 *	連結関係を多次元に拡張したものになっている。
*/
public class Watershed{
	/** 未確定画素を表すラベル */
	private static int UNDETERMINED,
	/** 境界画素を表すラベル */
		WATERSHED;
	/** FIFO（First In First Out）-- main -- */
	private static FirstInFirstOut fifoMain = new FirstInFirstOut(1);
	/** FIFO（First In First Out）-- 境界画素（同じ水位内の他画素との連結がない画素）-- */
	private static FirstInFirstOut fifoWshed = new FirstInFirstOut(1);
	/** 近傍枠 */
	private NeighborFrame neighborF = null;	// 近傍枠
	/** 画像情報 */
	private ImageInfo imi = null;
	/** 画素の処理順 */
	private int[] order = null;
	/** 水位ごとの処理範囲（処理順の累積分布） */
	private int[] denomination = null;
	/** 現在の水位 */
	private int waterLevel;
	
	/**
	 *	<P> コンストラクタ
	 *	@param imi	画像情報
	 *	@param firstLabel	最初に振られるラベル番号
	*/
	public Watershed(ImageInfo imi, int firstLabel){
		// UNDETERMINED and WATERSHED are static, so the last constructed instance sets them for
		// all. Determined labels are those above UNDETERMINED, i.e. firstLabel and up. Both FIFOs
		// are shared and only grow, and they are replaced together.
		this.imi = imi;
		// 作業領域のメモリサイズを増やす（拡大のみ対応）
		if(fifoMain.getCapacity()<imi.getImageSize()){	// キャパシティが小さすぎる場合
			fifoMain = new FirstInFirstOut(imi.getImageSize());	// バッファサイズの変更
			fifoWshed = new FirstInFirstOut(imi.getImageSize());
		}
		// The first flood covers order positions denomination[1] up to denomination[2].
		waterLevel = 2;
		WATERSHED = firstLabel-2;
		UNDETERMINED = firstLabel-1;
		neighborF = imi.getNeighborFrame();
	}
	
	/**
	 *	<P> 画素の処理順をdouble型の配列を渡して設定する。
	 *	@param gradient	入力画素値
	 */
	public final void setOrder(double[] gradient){
		for(int pn=0; pn<imi.getImageSize(); pn++){	// 画素ループ
			// Modifies gradient in place: labelled pixels get 0 and all others shift up by 1, so
			// only labelled pixels sort at 0.
			if(imi.getLabel(pn)>UNDETERMINED) gradient[pn] = 0;
			else gradient[pn] += 1;	// 範囲の確定
		}
		setOrderAndDenomination( new SortDouble(gradient) );
	}
	
	/**
	 *	<P> 画素の処理順をint型の配列を渡して設定する。
	 *	@param gradient	入力画素値
	 */
	public final void setOrder(int[] gradient){
		for(int pn=0; pn<imi.getImageSize(); pn++){
			if(imi.getLabel(pn)>UNDETERMINED) gradient[pn] = 0;
			else gradient[pn]++;
		}
		setOrderAndDenomination( new SortInteger(gradient) );	// 小さい順
	}
	
	/** 画素の処理順と水位ごとの処理範囲の設定 --setOrder(gradient)の補助メソッド-- */
	private final void setOrderAndDenomination(Sort so){
		order = so.getOrder();
		denomination = so.getDistributive();
	}
	
	/**
	 *	<P> 処理の収束の判定を行う。
	 *	@return 処理の収束の判定結果
	*/
	public final boolean isConvergence(){
		// Advances one level per call and is never reset. For example, with denomination of length
		// 5, flood runs at levels 2, 3 and 4, and the call after level 4 returns true.
		if(waterLevel+1<denomination.length){
			waterLevel++;
			return(false);
		}else return(true);
		
	}
	
	/**
	 *	<P> 4近傍で定義された分水嶺変換を行う。
	 */
	public final void flood4(){
		neighborF.set4();
		flood();
	}
	
	/**
	 *	<P> 8近傍で定義された分水嶺変換を行う。
	 */
	public final void flood8(){
		neighborF.set8();
		flood();
	}
	
	/** flood() */
	private final void flood(){
		for(int i=denomination[waterLevel-1]; i<denomination[waterLevel]; i++){
			// 処理対象画素メインループ
			int[] neighbor = neighborF.getExist(order[i]);	// 注目画素周辺の因果近傍枠
			// Every pixel of this level is first marked undetermined; only those touching a
			// determined label seed the queue.
			imi.setLabel(order[i], UNDETERMINED);	// 対象画素に未決定ラベルを割り当てる
			for(int n=0; n<neighbor.length; n++){	// 近傍画素ループ
				if(imi.getLabel(order[i]+neighbor[n])>UNDETERMINED){
					// 領域が確定している近傍画素と隣接している場合
					fifoMain.add(order[i]);
					break;
				}
			}
		}
		while(!fifoMain.isEmpty()){	// 連結する画素群の整理（主）
			int cp = fifoMain.get();
			// A pixel can be queued several times; once labelled, its later copies are skipped.
			if(imi.getLabel(cp)==UNDETERMINED){
				// 未処理画素に対してのみ以下の処理を行う
				int[] neighbor = neighborF.getExist(cp);	// 注目画素周辺の因果近傍枠
				for(int n=0; n<neighbor.length; n++){	// 近傍画素ループ
					int cn = cp + neighbor[n];
					// WATERSHED is below UNDETERMINED, so boundary pixels never pass a label on.
					if(imi.getLabel(cn)>UNDETERMINED){
						// 確定した近傍画素が存在する場合
						if(imi.getLabel(cp)==UNDETERMINED){
							// 未割当画素に対して領域ラベルを付与する
							imi.setLabel(cp, imi.getLabel(cn));
						}else if(imi.getLabel(cp)!=imi.getLabel(cn)){
							// 異なる領域に接している場合
							imi.setLabel(cp, WATERSHED);	// 境界画素のマーク
							fifoWshed.add(cp);
							break;
						}
					}
				}
				
				// 境界画素としなかった画素についてのみ、
				// 隣接する未決定画素をfifoMainへ追加する
				if(imi.getLabel(cp)>UNDETERMINED){
					// Only pixels given a region label spread to undetermined neighbours. Pixels
					// this level never reaches stay undetermined until undeterminedToWatershed.
					for(int n=0; n<neighbor.length; n++){	// 近傍画素ループ
						int cn = cp + neighbor[n];
						if(imi.getLabel(cn)==UNDETERMINED) fifoMain.add(cn);
					}
				}
			}
		}	// 該当領域画素のループ
	}
	
	/**
	 *	<P> 未確定のまま残った画素を境界画素に置き換える。<BR>
	 *	具体的な処理としては、同水位内の他画素と連結のなかった画素を
	 *	境界画素とするものである。
	 *	置き換えられた画素はfifoWshedに格納される。
	 *	@see #getWatershed()
	 */
	public final void undeterminedToWatershed(){
		for(int pn=0; pn<neighborF.size; pn++){	// 画素ループ
			if( imi.getLabel(pn)==UNDETERMINED ){	// 未確定の画素である場合
				imi.setLabel(pn, WATERSHED);	// 境界画素として登録する
				fifoWshed.add(pn);
			}
		}
	}
	
	/**
	 *	<P> 入力画像値の近傍画素間の距離によって、
	 *	境界画素の領域を確定させる。<BR>
	 *	具体的な処理としては、fifoWshedに格納された各境界画素に、
	 *	近傍内で最も近い確定済み画素のラベルを割り当てるものである。
	 *	@param input 入力画像値
	 */
	public final void assignLabelOfClosest(int[][] input){
		undeterminedToWatershed();
		while(!fifoWshed.isEmpty()){
			int pn = fifoWshed.get();
			int[] neighbor = neighborF.getExist(pn);
			int[] norm = new int[neighbor.length];	// 近傍画素間の距離
			for(int n=0; n<neighbor.length; n++){
				norm[n] = MathVector.norm(input[pn], input[pn + neighbor[n]]);
			}
			// Pixels labelled earlier in this loop count as determined for later ones.
			setClosestLabel(pn, neighbor, new SortInteger(norm));
		}
	}
	
	/**
	 *	<P> 処理する画素pnsを指定して、
	 *	境界画素の領域を確定させる。<BR>
	 *	具体的な処理としては、入力された配列pnsの各画素に、
	 *	近傍内で最も近い確定済み画素のラベルを割り当てるものである。
	 *	@param input 入力画像値
	 *	@param pns 処理するポイント（境界画素）
	 */
	public final void assignLabelOfClosest(int[][] input, int[] pns){
		for(int i=0; i<pns.length; i++){
			int pn = pns[i];
			int[] neighbor = neighborF.getExist(pn);
			int[] norm = new int[neighbor.length];	// 近傍画素間の距離
			for(int n=0; n<neighbor.length; n++){
				norm[n] = MathVector.norm(input[pn], input[pn + neighbor[n]]);
			}
			setClosestLabel(pn, neighbor, new SortInteger(norm));
		}
	}
	
	/**
	 *	<P> 入力画像値の近傍画素間の距離によって、
	 *	境界画素の領域を確定させる。<BR>
	 *	具体的な処理としては、fifoWshedに格納された各境界画素に、
	 *	近傍内で最も近い確定済み画素のラベルを割り当てるものである。
	 *	@param input 入力画像値
	 */
	public final void assignLabelOfClosest(double[][] input){
		undeterminedToWatershed();
		while(!fifoWshed.isEmpty()){
			int pn = fifoWshed.get();
			int[] neighbor = neighborF.getExist(pn);
			double[] norm = new double[neighbor.length];	// 近傍画素間の距離
			for(int n=0; n<neighbor.length; n++){
				norm[n] = MathVector.norm(input[pn], input[pn + neighbor[n]]);
			}
			setClosestLabel(pn, neighbor, new SortDouble(norm));
		}
	}
	
	/** 境界画素に、距離の近い順で最初に見つかった確定済み近傍画素のラベルを割り当てる */
	private final void setClosestLabel(int pn, int[] neighbor, Sort so){
		// If no neighbour is determined, the pixel keeps the WATERSHED label.
		int[] order = so.getOrder();
		for(int n=0; n<neighbor.length; n++){	// 近傍画素ループ
			int cn = pn + neighbor[order[n]];
			if(imi.getLabel(cn)>UNDETERMINED){
				imi.setLabel(pn, imi.getLabel(cn));
				return;
			}
		}
	}
	
	/**
	 *	<P> 境界画素として確定した点の配列を用意する。<BR>
	 *	@return 境界画素の配列
	 */
	public final int[] getWatershed(){
		return( fifoWshed.toArray() );
	}
	
}
