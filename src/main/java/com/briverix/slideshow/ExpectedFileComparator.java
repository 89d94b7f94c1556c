/*
 * Orders File objects by bare name with String.compareTo, which is case-sensitive and character by
 * character, so "B.jpg" sorts before "a.jpg" and "img10.jpg" before "img2.jpg".
 */
package com.briverix.slideshow;

import java.io.File;
import java.util.Comparator;

class ExpectedFileComparator implements Comparator {
	final FirstScreen owner;
	ExpectedFileComparator(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}

	public int compareByName(File o1, File o2) {
		return o1.getName().compareTo(o2.getName());
	}

	public int compare(Object arg0, Object arg1) {
		return compareByName((File) arg0, (File) arg1);
	}
}
