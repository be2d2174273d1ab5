package com.selrifen.androidar.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;

public class FileTools {
	private static void recurseDirectory (FilenameFilter fileFilter, File dir, List<File> chld) {
	        // Get filtered files
	        if(dir.isDirectory()) {

	            File[] files = dir.listFiles();
	            // listFiles returns null if the directory cannot be read
	            if (files == null) {
	                return;
	            }
	            for (File file : files) {
	                if(file.isDirectory()) {
	                    // Loop through all sub-files and folders and add them to the children if they pass the filter
	                	recurseDirectory(fileFilter, file, chld);
	                } else {
	                	// Also test files
	                	if (fileFilter.accept(file, file.getName())) {
	                		chld.add(file);
	                	}
	                }
	            }
	        }
	        return;
	 }
	
	
	/**
	 * Collect files that pass filter in directory and all subdirectories.
	 */
	public static List<File> recurseDirectory (FilenameFilter fileFilter, File dir) {
        //Declare new list object
        List<File> chld = new LinkedList<File>();
        recurseDirectory(fileFilter, dir, chld);
        return chld;
	}
}
