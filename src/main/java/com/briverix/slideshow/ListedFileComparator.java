/*
 * Sorts Files by getName() using String.compareTo, the same order ExpectedFileComparator gives, so
 * two lists of the same names sort identically and can be compared element by element.
 */
package com.briverix.slideshow;

import java.io.File;
import java.util.Comparator;

class ListedFileComparator implements Comparator {
	final FirstScreen owner;
	ListedFileComparator(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}

	public int compareByName(File o1, File o2) {
		return o1.getName().compareTo(o2.getName());
	}

	public int compare(Object arg0, Object arg1) {
		return compareByName((File) arg0, (File) arg1);
	}

}
