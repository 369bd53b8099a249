package com.lorrerio.clemenza.framework.util;

import java.io.File;

public class FileUtil {
	
	/**
	 * This function checks the existence of a File. Returns true if the file exists and is readable.
	 */
	public static boolean validExistanceOfFile(File file){
		boolean isValid = true;
		// A file that exists but cannot be read counts as invalid, so callers can open whatever
		// passes this check for reading.
		if(!file.exists() || !file.canRead()){
			isValid = false;
		}		
		return isValid;
	}
	
	/**
	 * This function checks the existence of a File. Returns true if the file exists and is readable,
	 * false for a null file name.
	 */
	public static boolean validExistanceOfFile(String fileName){
		// Starts false so a null name returns false instead of building a File from null.
		boolean isValid = false;
		
		if(null != fileName){
			isValid = validExistanceOfFile(new File(fileName));
		}		
		return isValid;
	}
	
	/**
	 * This function creates a file object from the name of the file provided as parameters in the calling function.
	 */
	public static File createFileObjectFromFileName(String fileName){
		return new File(fileName);
	}
	
	/**
	 * Returns true if the file is writable, exists and is readable.
	 */
	public static boolean validReadWriteExistance(String fileName)
	{
		File f = new File(fileName);
		// Write permission is checked first. Existence and readability are checked only when the
		// file is writable, so all three must hold for a true result.
		if(f.canWrite()){
			boolean isValid = false;
			
			if(null != fileName){
				isValid = validExistanceOfFile(new File(fileName));
			}		
			return isValid;			
		}else{
			return false;
		}
		
	}

}
