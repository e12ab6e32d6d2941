/*
 * Handles the extension after a name's last period: get returns it, remove strips it, and toTxt
 * replaces it with txt.
 */
package sos.util;

public class Extension{
	public static final String get(String arg){
		int startOfExt = arg.lastIndexOf(".");										/** Index of the last period */
		// A leading period at index 0 counts as no extension, so get returns null.
		if( 0 < startOfExt){ return( arg.substring( startOfExt + 1 ) ); }
		else{ return( null ); }
	}

	public static final String remove(String arg){
		int startOfExt = arg.lastIndexOf(".");										/** Index of the last period */
		if( 0 < startOfExt){ return( arg.substring( 0, startOfExt ) ); }
		else{ return( arg ); }
	}

	public static final String toTxt(String arg){
		String name = remove(arg);
		return(name + ".txt");
	}
}
