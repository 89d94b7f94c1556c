/*
 * Compares two File objects by name with String.compareTo, so the order goes by character code:
 * upper case before lower case, and "10.jpg" before "9.jpg".
 */
package com.briverix.slideshow;

import java.io.File;
import java.util.Comparator;

/**
 * Orders ImageEffects' photos by file name, the order their frames take in the movie.
 */
class FileOrderComparator implements Comparator {
	final ImageEffects owner;
	FileOrderComparator(ImageEffects imageEffects) {
		this.owner = imageEffects;
	}

	public int compare(Object arg0, Object arg1) {
		// Comparator is used raw, so an argument that is not a File throws ClassCastException.
		return ((File) arg0).getName().compareTo(((File) arg1).getName());
	}
}
