/*
 * Orders File objects by the case-sensitive String order of their getName values, ignoring parent
 * folders; filesMatch sorts both listings with it.
 */
package com.briverix.content;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {

	public int compareNames(File file1, File file2){
		String str1 = file1.getName();
		String str2 = file2.getName();
    	return str1.compareTo(str2);
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareNames((File) obj1,(File) obj2);
	}

}
