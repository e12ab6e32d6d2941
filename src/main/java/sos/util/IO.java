package sos.util;

import ij.ImagePlus;
import ij.WindowManager;
import ij.io.OpenDialog;
import ij.io.Opener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/** This class is for file I/O. */

public class IO{
/** ImagePlus is obtained from the current image or an opening dialog. */
	public static final ImagePlus getImp(){
		// The current image is preferred; the dialog appears only when none is open.
		ImagePlus imp = null;
		imp = WindowManager.getCurrentImage();
		if ( imp == null ){ imp = openAsImp(); }
		return( imp );
	}

/** OpenImageDialog is called and image chosen is opened as ImagePlus. */
	public static final ImagePlus openAsImp(){
		OpenDialog od = new OpenDialog("OPEN image...", "");
		return( new Opener().openImage(od.getDirectory(), od.getFileName()) );
	}

	public static final void writeStrings(File f, String[] args){
		// false overwrites an existing file.
		try( BufferedWriter bw = new BufferedWriter( new FileWriter(f, false) )){
			for( int j = 0; j < args.length; j++){
				bw.write(args[j]);
				bw.newLine();
			}
		}catch( Exception e){}
	}

	public static final void writeArray(File f, double[][] data){
		try( BufferedWriter bw = new BufferedWriter( new FileWriter(f, false) )){
			String str;
			int n;
			for( int j = 0; j < data.length; j++){
				str = "";
				// Each row needs at least one element. {1.0, 2.5} is written as "1.0,2.5" with no
				// trailing comma.
				n = data[j].length - 1;
				for( int i = 0; i < n; i++){ str += data[j][i] + ","; }
				str += Double.toString(data[j][n]);
				bw.write(str);
				bw.newLine();
			}
		}catch( Exception e){}
	}
}
