/*
 * Joins a list of strings with a delimiter and strips directories from paths.
 */
package com.selrifen.equar;

import java.util.List;

public class StringHelper {
	
	public static String Join(List<String> strings, char delimiter)
	{
		String joined = "";
		
		for (String string : strings) {
			// Every element gets a trailing delimiter, so [a, b] with ',' gives "a,b,".
			joined += string + delimiter;
		}
		
		return joined;
	}
	
	/**
	 * Returns file name (without directory sub-path) by cutting directory sub-path.
	 * @param pathArray 
	 * @return
	 */
	public static String[] getFileNameArray(final String[] pathArray) {
		String[] fileNameArray = new String[pathArray.length];
		
		for (int i=0; i<pathArray.length; i++) {
			String path = pathArray[i];
			// Only '/' separates, so "img/x.jpg" gives "x.jpg".
			int index = path.lastIndexOf("/");
			if (index > -1) 
				fileNameArray[i] = path.substring(index+1);
			else
				fileNameArray[i] = path; 
		}
		return fileNameArray;
	}
}
