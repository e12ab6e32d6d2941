/*
 * Groups the rows of an input matrix into a variable number of units, keeping one label per row in
 * cluster and one mean per unit in unitMean. The hard, SOM, fuzzy and direction-based passes each
 * clear the cumInput/number accumulators, add every row's (possibly weighted) contribution, then
 * call calcMean, which turns sums into means and records how far they moved in totalDelta. The
 * Gaussian-mixture methods alternate an E-step filling responsibilities p with an M-step
 * rebuilding alpha, means and covariances, and setMx refreshes inverses and normalizers after each
 * covariance change. init must run first and setUnit before anything that reads unitMean; the EM
 * calls need one of the initEM or initMFAEM variants first.
 */
package sos.math;

import java.util.Arrays;

import sos.process.ImageInfo;
import sos.util.MinMaxDouble;
import sos.util.NeighborFrame;
import sos.util.Sets;

//! It implements clustering.
public final class Clustering {
	
	/**
	 * Holds (2π)^dim, written by initEMparameters.
	 */
	private double normConst;
	/**
	 * Summed distance the means moved in the last calcMean or calcMeanMidpoint, as
	 * MathVector.normSum of the new and previous means; usable as a convergence test.
	 */
	public double totalDelta=0;
	/**
	 * Log-likelihood from the last E-step; histogram variants multiply each row's log term by its
	 * count, and estimateMFAEM sums over pixels instead of rows.
	 */
	public double likelihood=0;
	

	/**
	 * dim comes from the first input row; nUnit changes through addUnit, removeUnit and splitUnit.
	 */
	private int dim,nInput,nUnit;
	private int[] cluster;
	
	private double[][] inputD;
	
	/**
	 * cumInput and number hold per-unit weighted sums and total weights between a pass and
	 * calcMean; p is indexed [unit][input] and holds EM responsibilities, except inside
	 * estimateMFAEM, where it briefly holds densities per row.
	 */
	private double[][] cumInput,unitMean,preUnit,midpoint,p;
	private double[][][] covMx,invCovMx;
	
	/**
	 * dif is a scratch vector shared by gaussian and covariance; scDet is sqrt(normConst*det), the
	 * density normalizer gaussian divides by.
	 */
	private double[] centroid,alpha,dif,number,det,scDet;
	
	
	// input data, number of units;
	public void init(double[][] i, int u){
		// inputD keeps the caller's array itself, and dim is read from row 0, so an empty input
		// throws here; unitMean is not allocated until setUnit.
		inputD=i; nInput=i.length; cluster=new int[nInput]; dim=inputD[0].length; nUnit=u;
		preUnit=new double[nUnit][dim];
		midpoint=new double[nUnit][dim];
		cumInput=new double[nUnit][dim];
		
		number=new double[nUnit];
		
		
	}
	
	// equivalent is array that you want to indicate the label index -> new label index
	public final void mergeCluster(int[] equivalent){
		// Each index that maps to itself is a root and receives the next consecutive label j, and
		// every entry pointing at it is rewritten. Example {0,0,2,2}: i=0 is a root and gives
		// label 0, i=2 is a root and rewrites entries 2 and 3 to 1, giving {0,0,1,1}.
		int j=0;
		for(int i=0;i<equivalent.length;i++){
			
			if(equivalent[i]==i){
				for(int k=0;k<nUnit;k++){
					if(equivalent[k]==i) equivalent[k]=j;
				}
				j++;
			}
		}
		// Sums are rebuilt from scratch under the new labels; nUnit is not reduced, so labels no
		// longer used get weight 0 and calcMean leaves their old mean in place.
		for(int i=0;i<nInput;i++){
			cluster[i]=equivalent[cluster[i]];
		}
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0); Arrays.fill(unitMean[i],0);
		}
		for(int i=0;i<nInput;i++){
			for(int k=0;k<dim;k++){
				cumInput[cluster[i]][k]+=inputD[i][k];
			}
			number[cluster[i]]++;
		}
		calcMean();
		
	}
	
	// return [0,1...nUnit-1][neighbor units]; only neighbors with a higher index are listed
	public final int[][] getNeighboredCluster(){
		boolean[][] neighbor=new boolean[nUnit][nUnit];
		for(int i=0;i<nInput;i++){
			// Each input marks the link between its own cluster and m both ways.
			int m=Sets.findSecondNearest(unitMean, inputD[i], cluster[i]);
			neighbor[cluster[i]][m]=neighbor[m][cluster[i]]=true;
		}
		int[] nNeighbor=new int[nUnit];
		for(int i=0;i<nUnit;i++){
			// Only pairs with k>i are read; the marks are symmetric, so no link is lost.
			for(int k=i+1;k<nUnit;k++){
				if(neighbor[i][k]) nNeighbor[i]++;
			}
		}
		// Rows with no higher-index neighbor stay null, so callers must check before iterating.
		int[][] neighborCluster=new int[nUnit][];
		for(int i=0;i<nUnit;i++){
			if(nNeighbor[i]>0){
				neighborCluster[i]=new int[nNeighbor[i]];
				int j=0;
				for(int k=i+1;k<nUnit;k++){
					if(neighbor[i][k]){
						neighborCluster[i][j]=k; j++;
					}
				}
			} else {
				neighborCluster[i]=null;
			}
		}
		
		return neighborCluster;
	}
	
	
	
	
	
	
	
	public final int getNUnit(){
		return nUnit;
	}
	
	
	public final double getNumber(int n){
		return number[n];
	}
	
	
	/**
	 * Allocates a fresh unitMean sized from init and copies values into it, so later changes to u
	 * do not affect this object.
	 */
	public final void setUnit(double[][] u){
		unitMean=new double[nUnit][dim];
		for(int i=0;i<nUnit;i++){
			System.arraycopy(u[i],0,unitMean[i],0,dim);
		}
	}
	
	
	/**
	 * Deep copy, unlike getMeanD, which hands out the live arrays that every pass overwrites.
	 */
	public final double[][] getCopyOfUnitD(){
		double[][] m=new double[nUnit][dim];
		for(int i=0;i<nUnit;i++){
			for(int k=0;k<dim;k++){
				m[i][k]=unitMean[i][k];
			}
		}
		return m;
	}
	
	public final int[][] getMean(){
		int[][] mean=new int[nUnit][dim];
		for(int i=0;i<nUnit;i++){
			for(int j=0;j<dim;j++){
				mean[i][j]=(int)Math.round(unitMean[i][j]);
			}
		}
		return mean;
	}
	
	
	public final int[] getMean(int n){
		int[] m=new int[dim];
		for(int i=0;i<dim;i++){
			m[i]=(int)Math.round(unitMean[n][i]);
		}
		return m;
	}
	
	public final double[][] getMeanD(){
		return unitMean;
	}
	
	public final double[] getMeanD(int n){
		return unitMean[n];
	}
	
	/**
	 * Previous means are saved to preUnit before updating so totalDelta can compare them; a unit
	 * whose total weight is 0 keeps its previous mean rather than dividing by zero.
	 */
	private final void calcMean(){
		for(int i=0;i<nUnit;i++){
			System.arraycopy(unitMean[i],0,preUnit[i],0,dim);
			if(number[i]!=0){
				unitMean[i]=MathVector.divide(cumInput[i],number[i]);
			}
		}
		totalDelta=MathVector.normSum(unitMean,preUnit);
	}
	
	
	/**
	 * Builds a per-dimension min/max box for each unit's members and returns its centre. Example:
	 * members with x = 2, 5, 9 give a box 2..9 and midpoint 5.5. Every unit needs at least one
	 * member, since an empty unit's box stays null.
	 */
	public final double[][] calcMidpoint(){
		double[][][] contour=new double[nUnit][][];
		for(int i=0;i<nInput;i++){
			int j=cluster[i];
			if(contour[j]==null){
				contour[j]=new double[dim][2];
				for(int k=0;k<dim;k++){
					contour[j][k][0]=inputD[i][k];
					contour[j][k][1]=inputD[i][k];
				}
			} else {
				for(int k=0;k<dim;k++){
					if(inputD[i][k]<contour[j][k][0]){
						contour[j][k][0]=inputD[i][k];
					} else {
						if(inputD[i][k]>contour[j][k][1]) contour[j][k][1]=inputD[i][k];
					}
				}
			}
		}
		for(int i=0;i<nUnit;i++){
			for(int j=0;j<dim;j++){
				midpoint[i][j]=(contour[i][j][0]+contour[i][j][1])/2;
			}
		}
		return midpoint;
	}
	
	
	/**
	 * A unit splits when its box centre lies more than twice the mean member distance from its
	 * mean. Example: average distance 3 and midpoint 7 away gives 6 < 7, so a new unit is placed
	 * at the midpoint. Returns how many units were added.
	 */
	public final int splitUnit(){
		calcMidpoint();
		// Counts are rebuilt as plain integers because earlier SOM or fuzzy passes may have left
		// fractional weights.
		Arrays.fill(number,0);
		double[] meanNorm=new double[nUnit];
		for(int i=0;i<nInput;i++){
			int k=cluster[i];
			meanNorm[k]+=MathVector.norm(inputD[i],unitMean[k]);
			number[k]++;
		}
		for(int i=0;i<nUnit;i++){
			meanNorm[i]/=number[i];
		}
		int delta=0;
		// The bound is the original unit count, so units added in this loop are not tested again
		// in the same call; they get no members until the next assignment pass.
		for(int i=0;i<meanNorm.length;i++){
			if(2*meanNorm[i]<MathVector.norm(midpoint[i],unitMean[i])){
				addUnit();
				System.arraycopy(midpoint[i],0,unitMean[nUnit-1],0,dim);
				delta++;
			}
		}	
		return delta;
	}
	
	/**
	 * Grows the means, midpoints, sums and counts by one row; the new unit starts at the zero
	 * vector with weight 0, and preUnit is reset to zeros. cluster, alpha, p and the covariance
	 * arrays are not resized here.
	 */
	public final void addUnit(){
		preUnit=new double[nUnit+1][dim];
		double[][] newmean=new double[nUnit+1][dim];
		double[][] newmidpoint=new double[nUnit+1][dim];
		double[][] newcumInput=new double[nUnit+1][dim];
		double[] newnumber=new double[nUnit+1];
		for(int i=0;i<nUnit;i++){
			System.arraycopy(unitMean[i],0,newmean[i],0,dim);
			System.arraycopy(midpoint[i],0,newmidpoint[i],0,dim);
			System.arraycopy(cumInput[i],0,newcumInput[i],0,dim);			
		}
		System.arraycopy(number,0,newnumber,0,nUnit);
		unitMean=newmean;
		midpoint=newmidpoint;
		cumInput=newcumInput;
		number=newnumber;
		nUnit+=1;
	}
	
	/**
	 * Labels in cluster are left as they are; a following assignment pass such as doHCM or doHC
	 * recomputes them against the shortened unit list.
	 */
	public final void removeUnit(int index){
		preUnit=new double[nUnit-1][dim];
		double[][] newmean=new double[nUnit-1][dim];
		double[][] newmidpoint=new double[nUnit-1][dim];
		double[][] newcumInput=new double[nUnit-1][dim];
		double[] newnumber=new double[nUnit-1];
		// copy every unit except the removed one
		for(int i=0,j=0;i<nUnit;i++){
			if(i==index) continue;
			System.arraycopy(unitMean[i],0,newmean[j],0,dim);
			System.arraycopy(midpoint[i],0,newmidpoint[j],0,dim);
			System.arraycopy(cumInput[i],0,newcumInput[j],0,dim);
			newnumber[j]=number[i];
			j++;
		}
		unitMean=newmean;
		midpoint=newmidpoint;
		cumInput=newcumInput;
		number=newnumber;
		nUnit-=1;
		
	}
	
	
	
	/**
	 * Each row's nearest unit m and the units within rho index steps of it receive the row scaled
	 * by h = exp(-(m-j)²/(2rho²)). Example rho=2: j=m±1 gives h≈0.882 and j=m±2 gives h≈0.607;
	 * rho=0 reduces to hard c-means with h=1.
	 */
	public final void doSOM(int rho){
		for(int i=0;i<nUnit;i++){
			number[i]=0;
			Arrays.fill(cumInput[i],0);
		}
		for(int i=0;i<nInput;i++){
			int m=Sets.findNearest(unitMean, inputD[i]);
			cluster[i]=m;
			for(int j=m-rho;j<=m+rho;j++){
				if(0<=j && j<nUnit){
					double h=rho==0? 1:Math.exp(-(m-j)*(m-j)/(2.*rho*rho));
					for(int k=0;k<dim;k++){
						cumInput[j][k]+=inputD[i][k]*h;
					}
					number[j]+=h;
				}
			}
		}
		calcMean();
	}
	
	
	/**
	 * Each row takes the majority label among the rows listed in neighborsIndex[i]; the strict >
	 * hands ties to the lowest unit. Labels go into a new array, so every vote reads the old
	 * labels. k is read from row 0, so every row must list the same number of neighbors.
	 */
	public final void kNearestNeighbors(int[][] neighborsIndex){
		int k=neighborsIndex[0].length;
		int[] vote=new int[nUnit];
		int max; int[] newCluster=new int[nInput];
		for(int i=0;i<nInput;i++){
			Arrays.fill(vote,0);
			for(int nb=0;nb<k;nb++){
				vote[cluster[neighborsIndex[i][nb]]]++;
			}
			max=0;
			for(int n=0;n<nUnit;n++){
				if(vote[n]>max){
					max=vote[n];
					newCluster[i]=n;
				}
			}
		}
		cluster=newCluster;
	}
	
	public final void setCluster(int i, int c){
		
		cluster[i]=c;
	}
	
	//it is supervised
	public final void kNearestNeighbors(int[][] neighborsIndex, double[][] p){
		int k=neighborsIndex[0].length;
		double[] vote=new double[nUnit];
		double max; int[] newCluster=new int[nInput];
		for(int i=0;i<nInput;i++){
			Arrays.fill(vote,0);
			for(int nb=0;nb<k;nb++){
				for(int n=0;n<nUnit;n++){
					vote[n]+=p[neighborsIndex[i][nb]][n];
				}
			}
			max=0;
			for(int n=0;n<nUnit;n++){
				if(vote[n]>max){
					max=vote[n];
					newCluster[i]=n;
				}
			}
		}
		cluster=newCluster;
	}
	
	
	/**
	 * Visits pixels in order and scores unit j by distance divided by a prior from betaArray,
	 * indexed by how many of the existing 8 neighbors carry label j. betaArray needs at least 9
	 * entries, one for each count 0..8. Labels are written back immediately, so later pixels see
	 * labels already updated in this pass. Means are weighted by pixel count, since every pixel
	 * adds its color row.
	 */
	public final void doHCMMarkov(double[] betaArray, ImageInfo imi){
		
		
		int[] table=imi.getPixelColorTable();
		int[] nn=new int[nUnit];
		double sumP; int[] neighbor; double[] preP=new double[nUnit]; double[] inp;
		NeighborFrame nf=imi.getNeighborFrame();
		nf.set8();
		
		MinMaxDouble mmd=new MinMaxDouble();
		
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		
		for(int i=0;i<imi.getImageSize();i++){
			
			neighbor=nf.getExist(i);
			Arrays.fill(nn,0);
			for(int j=0;j<neighbor.length;j++){
				nn[imi.getLabel(i+neighbor[j])]++;
			}
			sumP=0;
			for(int j=0;j<nUnit;j++){
				preP[j]=betaArray[nn[j]];
				
				sumP+=preP[j];
			}
			for(int j=0;j<nUnit;j++){
				preP[j]/=sumP;
			}
			inp=inputD[table[i]];
			// mmd keeps the smallest score, and its getIndex is read as the winning unit; the
			// first unit seeds it.
			mmd.setInit(MathVector.norm(inp,unitMean[0])/preP[0]);
			for(int j=1;j<nUnit;j++){
				mmd.compareMin(MathVector.norm(inp,unitMean[j])/preP[j]);
			}
			imi.setLabel(i,mmd.getIndex());
			for(int k=0;k<dim;k++){
				cumInput[mmd.getIndex()][k]+=inp[k];
			}
			number[mmd.getIndex()]++;
		}
		
		
		calcMean();
	}
	
	
	
	/**
	 * Reassigns labels only; means and counts are left unchanged.
	 */
	public final void doHC(){
		for(int i=0;i<nInput;i++){
			cluster[i]=Sets.findNearest(unitMean, inputD[i]);
		
		}
	}
	
	
	
	public final void doHCM(){
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		int m;
		for(int i=0;i<nInput;i++){
			m=Sets.findNearest(unitMean, inputD[i]);
			MathVector.add(cumInput[m],inputD[i]);
			number[m]++;
			cluster[i]=m;
		}
		calcMean();
	}
	
	/**
	 * A row whose sum[i] equals prob[i][0] is labelled 0 without a distance search; all other rows
	 * go to their nearest unit.
	 */
	public final void doHC(int[][] prob, int[] sum){
		for(int i=0;i<nInput;i++){
			
			int max=0; int index=0;
			
			if(sum[i]!=prob[i][index]){
				
				index=Sets.findNearest(unitMean, inputD[i]);
				
			}	
				
			
			
			cluster[i]=index;
		}
	}
	
	
	/**
	 * Rows are matched against finer subunits, and each row's label is the unit that its subunit
	 * belongs to. Subunit means are recomputed into the caller's array and returned; unitMean is
	 * untouched.
	 */
	public final double[][] doMultiHCM(double[][] subunitMean, int[] subunitLabel){
		double[] nSubBelong=new double[subunitMean.length];
		double[][] cumSubInput=new double[subunitMean.length][dim];
		for(int i=0;i<nInput;i++){
			int m=Sets.findNearest(subunitMean, inputD[i]);
			MathVector.add(cumSubInput[m],inputD[i]);
			nSubBelong[m]++;
			cluster[i]=subunitLabel[m];
		}
		
		for(int i=0;i<subunitMean.length;i++){
			if(nSubBelong[i]!=0){
				subunitMean[i]=MathVector.divide(cumSubInput[i],nSubBelong[i]);
			}
		}
		
		
		return subunitMean;
	}
	
	
	
	/**
	 * Each row stands for histogram[i] samples. Example: a row counted 5 times adds 5 times its
	 * value and 5 to its unit's weight.
	 */
	public final void doHCM(int[] histogram){
		
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		int m;
		for(int i=0;i<nInput;i++){
			m=Sets.findNearest(unitMean, inputD[i]);
			
			for(int j=0;j<dim;j++){
				cumInput[m][j]+=inputD[i][j]*histogram[i];
			}
			number[m]+=histogram[i];
			cluster[i]=m;
		}
		calcMean();
	}
	
	
	
	/**
	 * Blends each mean toward its box centre. Example: rMean 0.75, mean 4 and midpoint 8 give 5.
	 * preUnit still holds the means from before the last calcMean, so totalDelta here spans both
	 * steps.
	 */
	public final void calcMeanMidpoint(double rMean){
		calcMidpoint();
		for(int i=0;i<nUnit;i++){
			for(int j=0;j<dim;j++){
				unitMean[i][j]=rMean*unitMean[i][j]+(1-rMean)*midpoint[i][j];
			}
		}
		totalDelta=MathVector.normSum(unitMean,preUnit);	
	}
	
	
	/**
	 * Merges unit j into i by count-weighted mean, then reuses slot j at unit k's midpoint, which
	 * must be current from a calcMidpoint call.
	 */
	public final void setSMUnit(int[] combination){
		int i=combination[0]; int j=combination[1]; int k=combination[2];
		unitMean[i]=MathVector.weightMean(unitMean[i],unitMean[j],number[i],number[j]);
		System.arraycopy(midpoint[k],0,unitMean[j],0,dim);
	}
	
	
	
	// clustering by direction from the centroid
	
	
	public final void initHCMcos(){
		centroid=null; 
		alpha=new double[nUnit];
		
	}
	
	
	/**
	 * Assigns each row to the unit whose offset from the centroid has the largest cosine with the
	 * row's offset, so direction matters and distance does not. Means are plain averages, and the
	 * centroid then becomes the mean of the unit means for the next call.
	 */
	public final void doHCMcos(){
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		
		if(centroid==null) centroid=MathVector.mean(inputD);
		
		
		double[][] modUnitD=new double[nUnit][];
		
		
		for(int i=0;i<nUnit;i++){
			modUnitD[i]=MathVector.diff(unitMean[i],centroid);
		}
		
		
		
		double[] modInput=new double[dim]; 
		
		for(int i=0;i<nInput;i++){
			MathVector.subtract(inputD[i],centroid,modInput);
			int m=Sets.findLargestCos(modUnitD, modInput);
			cluster[i]=m;
			MathVector.add(cumInput[m],inputD[i]);
			number[m]++;
		}
		
		calcMean();
		centroid=MathVector.mean(unitMean);
		
		
	}
	
	
	
	
	
	// hard c-means with a penalty from the log of each cluster's share
	public final void doHCMA(double ramda){
		
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		int m;
		for(int i=0;i<nInput;i++){
			m=0;
			double max=MathVector.norm(unitMean[0],inputD[i])-Math.log(alpha[0])/ramda;
			double dif;
			
			for(int j=1;j<nUnit;j++){
				dif=MathVector.norm(unitMean[j],inputD[i])-Math.log(alpha[j])/ramda;
				if(dif<max){
					m=j;
					max=dif;
				}
			}
			cluster[i]=m;
			MathVector.add(cumInput[m],inputD[i]);
			number[m]++;
		}
		
		// Shares are recomputed here for use by the next call.
		for(int i=0;i<nUnit;i++){
			alpha[i]=number[i]/nInput;
		}
		
		calcMean();
	}
	
	
	
	
	
	/**
	 * Membership is proportional to distance^(k-1) and normalized, then raised to m as the weight.
	 * Example k=0, m=2, distances 1 and 3: 1 and 1/3 normalize to 0.75 and 0.25, giving weights
	 * 0.5625 and 0.0625. A row that sits exactly on a unit gets membership 1 there and 0
	 * elsewhere. Its label is the unit with the largest weight.
	 */
	public final void doFCMs(int m, double k){
		
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		double[] membership=new double[nUnit];
		double sum, myu, max;
		double dif;
		for(int i=0;i<nInput;i++){
			sum=0;
			for(int j=0;j<nUnit;j++){
				dif=MathVector.norm(unitMean[j],inputD[i]);
				if(dif==0){
					Arrays.fill(membership,0);
					membership[j]=1;
					sum=1;break;
				}
				
				membership[j]=Math.pow(dif,k-1);
				sum+=membership[j];
			}
			membership=MathVector.divide(membership, sum);
			
			max=0;
			for(int j=0;j<nUnit;j++){
				myu=Math.pow(membership[j],m);
				number[j]+=myu;
				
				
				if(max<myu){
					max=myu;
					cluster[i]=j;	
				}
				
				for(int k2=0;k2<dim;k2++){
					cumInput[j][k2]+=inputD[i][k2]*myu;
				}
			}
			
		}
		calcMean();
	}
	
	
	
	// Entropy-regularized fuzzy c-means
	public final void doFCMe(double ramda, int calib){
		
		for(int i=0;i<nUnit;i++){
			number[i]=0; Arrays.fill(cumInput[i],0);
		}
		double[] membership=new double[nUnit];
		double sum;
		double max;
		for(int i=0;i<nInput;i++){
			sum=0;
			for(int j=0;j<nUnit;j++){
				membership[j]=Math.exp(-ramda*MathVector.norm(unitMean[j],inputD[i])/calib);
				sum+=membership[j];
			}
			membership=MathVector.divide(membership, sum);
			
			max=0;
			for(int j=0;j<nUnit;j++){
				
				for(int k2=0;k2<dim;k2++){
					cumInput[j][k2]+=inputD[i][k2]*membership[j];
				}
				number[j]+=membership[j];
				if(membership[j]>max){
					max=membership[j];
					cluster[i]=j;	
				}
			}
			
			
		}
		calcMean();
	}
	
	
	
	
/**
 * Returns the live array, which kNearestNeighbors replaces and every pass overwrites.
 */
public final int[] getCluster(){
		
		return cluster;
	}
	
	public final void setCluster(int[] c){
		
		cluster=c;
	}
	
	/**
	 * Each color row takes the label held by most of the pixels mapped to it through the pixel
	 * table; ties go to the lowest unit.
	 */
	public final void setCluster(ImageInfo imi){
		int[][] n=new int[nInput][nUnit];
		int[] table=imi.getPixelColorTable();
		for(int i=0;i<imi.getImageSize();i++){
			n[table[i]][imi.getLabel(i)]++;
		}
		
		for(int i=0;i<nInput;i++){
			int max=n[i][0]; int m=0;
			for(int j=1;j<nUnit;j++){
				if(max<n[i][j]){
					max=n[i][j]; m=j;
				}
			}
			cluster[i]=m;
		}
		
	}
	
	/**
	 * Strict > starting from 0 means a row whose responsibilities are all zero keeps its previous
	 * label.
	 */
	public final void calcCluster(){
		
		for(int j=0;j<nInput;j++){
			double max=0;
			for(int i=0;i<nUnit;i++){
				if(p[i][j]>max){
					max=p[i][j]; cluster[j]=i;
				}
			}
		}
	}
	
	/**
	 * Each call allocates fresh zeroed EM arrays sized by the current nUnit, discarding earlier
	 * responsibilities, shares and covariances.
	 */
	private final void initEMparameters(){
		dif=new double[dim];
		
		normConst=2*Math.PI;
		for(int j=1;j<dim;j++){
			normConst*=2*Math.PI;
		}
		
		p=new double[nUnit][nInput];
		alpha=new double[nUnit];
		covMx=new double[nUnit][dim][dim];
		invCovMx=new double[nUnit][dim][dim];
		det=new double[nUnit];
		scDet=new double[nUnit];
	}
	
	
	
	/**
	 * Starts EM from hard responsibilities: p is 1 for a row's own label, and alpha is the label
	 * share, e.g. 4 of 10 rows gives 0.4. Covariances are computed around the current means, which
	 * are not recomputed here, before the first E-step runs.
	 */
	public final void initEM(){
		
		initEMparameters();
		
		Arrays.fill(number,0);
		for(int i=0;i<nInput;i++){
			int c=cluster[i];
			p[c][i]=1; number[c]++;
		}
		
		for(int j=0;j<nUnit;j++){
			alpha[j]=number[j]/nInput;
		}
		
		covariance();
		estimateEM();
	}
	
	public final void initEM(int[] histogram){
		
		initEMparameters();
		
		Arrays.fill(number,0);
		int nTotal=0;
		for(int i=0;i<nInput;i++){
			int c=cluster[i];
			p[c][i]=1; number[c]+=histogram[i]; nTotal+=histogram[i];
		}
		
		for(int j=0;j<nUnit;j++){
			alpha[j]=number[j]/nTotal;
		}
		
		covariance(histogram);
		
		estimateEM(histogram);
	}
	
	
	/**
	 * Copies the given shares, means and covariances, inverts them through setMx, then runs one
	 * E-step.
	 */
	public final void initEM(double[] a, double[][] u, double[][][] mxs){
		
		initEMparameters();
		
		for(int i=0;i<nUnit;i++){
			alpha[i]=a[i];
			System.arraycopy(u[i],0,unitMean[i],0,dim);
			MathMx.copy(mxs[i],covMx[i]);
		}
		setMx();
		estimateEM();
	}
	
	
	/**
	 * Moves each mean onto its nearest input row; two units can land on the same row.
	 */
	public final void nearestInputToUnit(){
		int m;
		for(int i=0;i<nUnit;i++){
			m=Sets.findNearest(inputD, unitMean[i]);
			System.arraycopy(inputD[m],0,unitMean[i],0,dim);
		}
	}
	
	
	
	
	/**
	 * E-step: each responsibility is alpha·density divided by the row total, and the log of that
	 * total adds to likelihood.
	 */
	public final void estimateEM(){
		likelihood=0;
		for(int i=0;i<nInput;i++){
			double s=0;
			
			for(int j=0;j<nUnit;j++){
				
				p[j][i]=alpha[j]*gaussian(inputD[i],j);
				
				s+=p[j][i];
				
			}
			
			for(int j=0;j<nUnit;j++){
				
				p[j][i]/=s;
				
			}
			
			likelihood+=Math.log(s);
		}
		
	}
	
	
	/**
	 * Raising each term to beta flattens responsibilities when beta < 1. Example terms 0.9 and 0.1
	 * with beta 0.5 give 0.949 and 0.316, which normalize to 0.75 and 0.25. Exactly 1 delegates to
	 * plain EM.
	 */
	public final void estimateDAEM(double beta){
		if(beta==1){
			estimateEM();
			
		} else {
			likelihood=0;
			for(int i=0;i<nInput;i++){
				double s=0;
				
				for(int j=0;j<nUnit;j++){
					
					p[j][i]=Math.pow(alpha[j]*gaussian(inputD[i],j),beta);
					
					s+=p[j][i];
					
				}
				
				for(int j=0;j<nUnit;j++){
					p[j][i]/=s;
					
				}
				
				likelihood+=Math.log(s);
			}
		}
		
	}
	
	
	
	public final void estimateEM(int[] histogram){
		likelihood=0;
		for(int i=0;i<nInput;i++){
			double s=0;
			
			for(int j=0;j<nUnit;j++){
				
				p[j][i]=alpha[j]*gaussian(inputD[i],j);
				
				s+=p[j][i];
				
			}
			
			for(int j=0;j<nUnit;j++){
				
				p[j][i]/=s;
				
			}
			
			likelihood+=histogram[i]*Math.log(s);
		}
		
	}

	
	
	
	
	public final void estimateDAEM(double beta, int[] histogram){
		
		if(beta==1){
			estimateEM(histogram);
			
		} else {
			likelihood=0;
			for(int i=0;i<nInput;i++){
				double s=0;
				
				
				for(int j=0;j<nUnit;j++){
					
					p[j][i]=Math.pow(alpha[j]*gaussian(inputD[i],j),beta);
					
					s+=p[j][i];
					
				}
				
				for(int j=0;j<nUnit;j++){
					
					p[j][i]/=s;
					
				}
				
				
				
				
				likelihood+=histogram[i]*Math.log(s);
				
			}
		}
		
	}
	
	
	/**
	 * M-step: soft counts, shares over nInput, and weighted means; a unit with zero weight keeps
	 * its old mean. Covariances follow from the new means.
	 */
	public final void maximize(){
		
		for(int i=0;i<nUnit;i++){
			number[i]=0;
			for(int j=0;j<dim;j++){	
				cumInput[i][j]=0;
			}
		}
		
		for(int i=0;i<nInput;i++){
			for(int j=0;j<nUnit;j++){
				number[j]+=p[j][i];
				for(int k=0;k<dim;k++){
					cumInput[j][k]+=p[j][i]*inputD[i][k];
				}
			}
		}
		
		for(int i=0;i<nUnit;i++){
			alpha[i]=number[i]/nInput;
			if(number[i]>0){
				for(int k=0;k<dim;k++){
					unitMean[i][k]=cumInput[i][k]/number[i];
				}
			}
		}
		
		covariance();
	}
	
	
	/**
	 * Accumulates only the upper triangle (x ≥ y), divides by the soft count, then mirrors it into
	 * the lower triangle, so each matrix comes out symmetric. A unit with zero weight is left with
	 * an all-zero matrix.
	 */
	private final void covariance(){
		for(int i=0;i<nUnit;i++){
			for(int y=0;y<dim;y++){
				for(int x=y;x<dim;x++){
					covMx[i][y][x]=0;
				}
			}
		}
		
		for(int sample=0;sample<nInput;sample++){
			for(int i=0;i<nUnit;i++){
				for(int j=0;j<dim;j++){
					dif[j]=inputD[sample][j]-unitMean[i][j];
				}
				for(int y=0;y<dim;y++){
					double value=p[i][sample]*dif[y];
					for(int x=y;x<dim;x++){
						covMx[i][y][x]+=value*dif[x];
					}
				}
			}
		}
		
		for(int i=0;i<nUnit;i++){
			if(number[i]>0){
				for(int y=0;y<dim;y++){
					for(int x=y;x<dim;x++){
						covMx[i][y][x]/=number[i];
					}
				}
			}
			for(int y=0;y<dim;y++){
				for(int x=y+1;x<dim;x++){
					covMx[i][x][y]=covMx[i][y][x];
				}
			}
		}
		setMx();
	}
	
	
	
	
	
	
	/**
	 * Like maximize but each row counts histogram times; nTotal must be the summed counts so the
	 * shares add to 1.
	 */
	public final void maximize(int[] histogram, int nTotal){
		
		for(int i=0;i<nUnit;i++){
			number[i]=0;
			for(int j=0;j<dim;j++){	
				cumInput[i][j]=0;
			}
		}
		
		for(int sample=0;sample<nInput;sample++){
			for(int i=0;i<nUnit;i++){
				number[i]+=histogram[sample]*p[i][sample];
				for(int j=0;j<dim;j++){
					cumInput[i][j]+=histogram[sample]*p[i][sample]*inputD[sample][j];
				}
			}
		}
		
		for(int i=0;i<nUnit;i++){
			alpha[i]=number[i]/nTotal;
			if(number[i]>0){
				for(int k=0;k<dim;k++){
					unitMean[i][k]=cumInput[i][k]/number[i];
				}
			}
		}
		
		covariance(histogram);
	}
	
	
	
	
	private final void covariance(int[] histogram){
		for(int i=0;i<nUnit;i++){
			for(int y=0;y<dim;y++){
				for(int x=y;x<dim;x++){
					covMx[i][y][x]=0;
				}
			}
		}
		
		for(int sample=0;sample<nInput;sample++){
			for(int i=0;i<nUnit;i++){
				for(int j=0;j<dim;j++){
					dif[j]=inputD[sample][j]-unitMean[i][j];
				}
				for(int y=0;y<dim;y++){
					double value=histogram[sample]*p[i][sample]*dif[y];
					for(int x=y;x<dim;x++){
						covMx[i][y][x]+=value*dif[x];
					}
				}
			}
		}
		
		for(int i=0;i<nUnit;i++){
			if(number[i]>0){
				for(int y=0;y<dim;y++){
					for(int x=y;x<dim;x++){
						covMx[i][y][x]/=number[i];
					}
				}
			}
			for(int y=0;y<dim;y++){
				for(int x=y+1;x<dim;x++){
					covMx[i][x][y]=covMx[i][y][x];
				}
			}
		}
		setMx();
		
	}
	
	
	
	/**
	 * Sets every pixel's posterior and neighbor prior to 1/nUnit, and gives each unit a diagonal
	 * covariance of 100 in fresh arrays; means stay as they are, and number counts pixels per
	 * label.
	 */
	public final void initMFAEM(double beta, ImageInfo imi){
		
		initEMparameters();
		imi.p=new double[nUnit][imi.getImageSize()];
		imi.neighborP=new double[nUnit][imi.getImageSize()];
		
		Arrays.fill(number,0);
		
		int[] table=imi.getPixelColorTable();
		int c; double value=1/(double)nUnit;
		for(int i=0;i<imi.getImageSize();i++){
			c=cluster[table[i]]; number[c]++;
			for(int j=0;j<nUnit;j++){
				imi.p[j][i]=value;
				imi.neighborP[j][i]=value;
			}
		}
		
		for(int j=0;j<nUnit;j++){
			for(int k=0;k<dim;k++){
				covMx[j][k][k]=100;
			}
		}
		
		
		setMx();
		
	}
	
	
	
	
	/**
	 * First fills p with each unit's density per color row, then forms each pixel's posterior from
	 * neighborP times density, raised to beta through exp(beta·log) with zero terms kept at 0.
	 * Posteriors are normalized and the pixel takes the label of the largest one.
	 */
	public final void estimateMFAEM(double beta, ImageInfo imi){
		
		
		
		for(int i=0;i<nInput;i++){
			for(int j=0;j<nUnit;j++){
				p[j][i]=gaussian(inputD[i],j);
			}
		}
		
		
		int[] table=imi.getPixelColorTable();
		double current, max, sum;
		int index;
		likelihood=0;
		for(int i=0;i<imi.getImageSize();i++){
			
			
			
			sum=0;
			for(int j=0;j<nUnit;j++){
				current=imi.neighborP[j][i]*p[j][table[i]];
				if(current>0)
				imi.p[j][i]=Math.exp(beta*Math.log(current));
				else imi.p[j][i]=0;
				sum+=imi.p[j][i];
			}
			if(sum>0){
			for(int j=0;j<nUnit;j++){
				imi.p[j][i]/=sum;
			}
			}
			likelihood+=Math.log(sum);
			
			index=0;
			max=0;
			for(int j=0;j<nUnit;j++){
				if(max<imi.p[j][i]){
					max=imi.p[j][i];
					index=j;				
				}
			}
			imi.setLabel(i, index);
		}
		
		
		
	}
	
	
	
	/**
	 * Rebuilds each pixel's neighbor prior from products of its posterior with those of its 4
	 * neighbors, then recomputes means from pixel posteriors. p is refilled with posteriors summed
	 * per color row, so each row of p totals number[j], which covariance divides by; alpha is not
	 * updated.
	 */
	public final void maximize(ImageInfo imi){
		
		
		
		NeighborFrame nf=imi.getNeighborFrame();
		nf.set4();
		int[] neighbor; 
		double sum;
		for(int i=0;i<imi.getImageSize();i++){
			neighbor=nf.getExist(i);
			
			sum=0;
			for(int j=0;j<nUnit;j++){
				imi.neighborP[j][i]=0;
				for(int k=0;k<neighbor.length;k++){
					// Only neighborP is written in this loop, so the posteriors it reads do not
					// depend on the visiting order.
					imi.neighborP[j][i]+=imi.p[j][i]*imi.p[j][i+neighbor[k]];
				}
				
				sum+=imi.neighborP[j][i];
			}
			if(sum>0){
			for(int j=0;j<nUnit;j++){
				imi.neighborP[j][i]/=sum;
			}
			}
		}
		
		
		
		for(int i=0;i<nUnit;i++){
			number[i]=0;
			for(int j=0;j<dim;j++){	
				cumInput[i][j]=0;
			}
		}
		
		
		int[] table=imi.getPixelColorTable();
		for(int i=0;i<imi.getImageSize();i++){
			
			for(int j=0;j<nUnit;j++){
				
				number[j]+=imi.p[j][i];

				for(int k=0;k<dim;k++){
					cumInput[j][k]+=imi.p[j][i]*inputD[table[i]][k];
				}
			}
		}
		
		for(int j=0;j<nUnit;j++){
			
			if(number[j]>0){
				for(int k=0;k<dim;k++){
					unitMean[j][k]=cumInput[j][k]/number[j];
				}
			}
		}
		
		for(int i=0;i<nInput;i++){
			for(int j=0;j<nUnit;j++){
				p[j][i]=0;
			}
		}
		
		
		
		for(int i=0;i<imi.getImageSize();i++){
			for(int j=0;j<nUnit;j++){
				p[j][table[i]]+=imi.p[j][i];
			}
		}
		
		covariance();
	}
	

	/**
	 * Multivariate normal density exp(-½dᵀΣ⁻¹d)/sqrt((2π)^dim·det). Example dim 1, variance 4,
	 * offset 2: exp(-0.5)/sqrt(8π) ≈ 0.121. Writes into the shared dif buffer.
	 */
	private final double gaussian(int[] i, int unit){
		
		for(int k=0;k<dim;k++){
			dif[k]=i[k]-unitMean[unit][k];
		}
		double valueT=0, value=0;
		for(int y=0;y<dim;y++){
			value=0;
			for(int x=0;x<dim;x++){
				value+=dif[x]*invCovMx[unit][y][x];
			}
			valueT+=value*dif[y];
		}
		valueT*=-0.5;
		return Math.exp(valueT)/scDet[unit];
	}
	
	

	private final double gaussian(double[] i, int unit){
		
		for(int k=0;k<dim;k++){
			dif[k]=i[k]-unitMean[unit][k];
		}
		double valueT=0, value=0;
		for(int y=0;y<dim;y++){
			value=0;
			for(int x=0;x<dim;x++){
				value+=dif[x]*invCovMx[unit][y][x];
			}
			valueT+=value*dif[y];
		}
		valueT*=-0.5;
		return Math.exp(valueT)/scDet[unit];
	}
	
	
	
	/**
	 * Refreshes inverse, determinant and normalizer for every unit; any change to covMx needs this
	 * call before gaussian is used again.
	 */
	private final void setMx(){
		for(int i=0;i<nUnit;i++){
			det[i]=MathMx.inverse(covMx[i],invCovMx[i]);
			if(det[i]==0){
				// covariance matrix cannot be inverted; fall back to the unit matrix
				det[i]=1; MathMx.toUnit(invCovMx[i],1);
			}
			// Computed after the fallback, so a fallback unit's normalizer is sqrt(normConst).
			scDet[i]=Math.sqrt(normConst*det[i]);
			
		}
	}
	
	
	/**
	 * Returns live matrices; changing them without calling setMx leaves invCovMx stale.
	 */
	public final double[][] getMx(int unit){
		return covMx[unit];
	}
	
	public final double[][][] getMx(){
		return covMx;
	}
	
	
	
	
	/**
	 * Picks the unit with the largest alpha·density; if every value is 0, unit 0 is returned.
	 */
	public final int segment(int[] data){
		int result=0;
		double max=0, value;
		for(int i=0;i<nUnit;i++){

			value=alpha[i]*gaussian(data,i);
			
			if(value>max){
				max=value;
				result=i;
			}
		}
		return result;
		
	}
	
	public final int segment(double[] data){
		int result=0;
		double max=0, value;
		for(int i=0;i<nUnit;i++){

			value=alpha[i]*gaussian(data,i);
			
			if(value>max){
				max=value;
				result=i;
			}
		}
		return result;
		
	}
	
	

	
	/**
	 * New slot i takes old unit order[i], and labels are remapped through the inverse permutation;
	 * order must be a permutation of 0..nUnit-1. Example {2,0,1}: old label 2 becomes 0. Counts,
	 * sums and EM arrays are not reordered.
	 */
	public final void sortUnits(int[] order){
		
		double[][] newUnitD=new double[nUnit][];
		
		for(int i=0;i<order.length;i++){
			newUnitD[i]=unitMean[order[i]];
		}
		unitMean=newUnitD;
		
		int[] invOrder=new int[order.length];
		for(int i=0;i<invOrder.length;i++){
			invOrder[order[i]]=i;
		}
		for(int i=0;i<nInput;i++){
			cluster[i]=invOrder[cluster[i]];
		}
	}
	

	/**
	 * Reorders shares, means, covariances and responsibility rows together, then rebuilds inverses
	 * with setMx and labels with calcCluster.
	 */
	public final void sortEMParameters(int[] order){
		double[] newAlpha=new double[nUnit];
		double[][] newUnitD=new double[nUnit][];
		double[][][] newCovMx=new double[nUnit][][];
		double[][] newP=new double[nUnit][];
		for(int i=0;i<order.length;i++){
			int index=order[i];
			newAlpha[i]=alpha[index];
			newUnitD[i]=unitMean[index];
			newCovMx[i]=covMx[index];
			newP[i]=p[index];
		}
		alpha=newAlpha;
		unitMean=newUnitD;
		covMx=newCovMx;
		p=newP;
		setMx();
		calcCluster();
	}
	
	
	// overwriting
	public final void setNewParameter(int[] combination){
		
		int i=combination[0]; int j=combination[1]; int k=combination[2];
		alpha[i]+=alpha[j];
		unitMean[i]=MathVector.weightMean(unitMean[i],unitMean[j],number[i],number[j]);
		covMx[i]=MathMx.harmonicMean(covMx[i],covMx[j],number[i],number[j]);
		alpha[k]/=2; alpha[j]=alpha[k];
		
		double[] tempVec=new double[dim];
		for(int c=0;c<dim;c++){
			tempVec[c]=(2*Math.random()-1)*Math.sqrt(covMx[k][c][c]);
		}

		System.arraycopy(unitMean[k],0,unitMean[j],0,dim);
		MathVector.add(unitMean[j],tempVec);
		for(int c=0;c<dim;c++){
			tempVec[c]=(2*Math.random()-1)*Math.sqrt(covMx[k][c][c]);
		}
		MathVector.add(unitMean[k],tempVec);
		MathMx.copy(covMx[k],covMx[j]);
	
		MathMx.scale(covMx[j],Math.random());
		MathMx.scale(covMx[k],Math.random());
		

		
		setMx();
		
		estimateEM();
	}
	
	
	
	
	
}
