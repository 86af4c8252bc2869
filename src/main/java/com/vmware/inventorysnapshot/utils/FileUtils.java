/*
 * Provides file helpers that create directories and files and read and write whole files as UTF-16
 * text. Failures are printed to standard output or as stack traces instead of being thrown, so
 * callers see them only as null, false or a File that may not exist. createNewFileFromString
 * builds on createFile, which builds on createDirectory, and getFileContents reads back text in
 * the same UTF-16 encoding that createNewFileFromString writes.
 */
package com.vmware.inventorysnapshot.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

	/**
	 * Returns the File whether or not creation worked; an existing path is returned as-is, even if
	 * it is a regular file, and mkdirs also creates missing parents.
	 */
	public static File createDirectory(String fullDirName) {
		File dir = new File(fullDirName);
	    // attempt to create the directory here
	    if(dir.exists()) {
	    	return dir;
	    } else {
	    	boolean isDirCreated = false;
		    try{
		        isDirCreated = dir.mkdirs();
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		    	if(!isDirCreated) {
					System.out.println("*****Directory "+fullDirName+" could not be created");
		    	}
		    }
	    }
	    return dir;
	}
	
	public static File createFile(String fileName) {
		// fileName must contain File.separator, because otherwise lastIndexOf gives -1 and
		// substring(0, -1) throws.
		int fileNameInd = fileName.lastIndexOf(File.separator);
		String dirName = fileName.substring(0, fileNameInd);
		createDirectory(dirName);
		
		File file = new File(fileName);
		if(file.exists()) {
			return file;
		}
		else {
			boolean isFileCreated = false;
		    try{
		        isFileCreated = file.createNewFile();
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		    finally {
		    	if(!isFileCreated) {
					System.out.println("*****File "+fileName+" could not be created!!");
		    	}
		    }
		}
		return file;
	}
	
	/**
	 * Rebuilds the text with the platform separator after every line, including the last, so
	 * "a\r\nb" becomes "a"+sep+"b"+sep. A missing file gives null, and a read error gives whatever
	 * was gathered before it.
	 */
	public static String getFileContents(String fileName) {
		File file = new File(fileName);
		if(!file.exists()) {
			System.out.println("*****File "+fileName+" does not exist!!");
			return null;
		}
		String lineSep = System.getProperty("line.separator");
	    StringBuilder contents = new StringBuilder();
	    try {
	        BufferedReader input =  new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-16"));
	        try {
	            String line = null; //not declared within while loop
	            while (( line = input.readLine()) != null) {
	                contents.append(line);
	                contents.append(lineSep);
	            }
	        }
	        finally {
	            input.close();
	        }
	    }
	    catch (IOException ex){
	        ex.printStackTrace();
	    }
	    return contents.toString();
	}
	
	/**
	 * For example "out" becomes "out" plus File.separator, while null or blank input gives null.
	 */
	public static String getFullDirName(String dirName) {
		if(dirName != null && dirName.trim().length() > 0) {
			if(dirName.endsWith(File.separator)==false) {
				dirName += File.separator;
			}
			return dirName;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns false if opening, writing or closing fails; the parent directories and the file are
	 * created first through createFile.
	 */
	public static boolean createNewFileFromString(String contents, String outputFilename) {
		File outputFile = FileUtils.createFile(outputFilename);
		OutputStreamWriter fw = null;
		try {
			fw = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-16");
			fw.append(contents);
			fw.flush();
		}
		catch (Exception e) {
			System.out.println("Error: could not open file "+outputFilename+" for writing");
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if(fw != null) {
					fw.close();
				} else {
					return false;
				}
			}
			catch (Exception e) {
				System.out.println("Error: could not write file "+outputFilename);
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
