/*
 * Accepts a file only when its full path ends in lowercase ".jpg", so ".JPG" or ".jpeg" files are
 * left out of the picker.
 */
package com.briverix.slideshow;

import java.io.File;
import java.io.FileFilter;

class JpgFileFilter implements FileFilter {
	final FirstScreen owner;

	JpgFileFilter(FirstScreen firstScreen) {
		this.owner = firstScreen;
	}

	public boolean accept(File pathname) {
		if (pathname.toString().endsWith(".jpg"))
			return true;

		return false;
	}
}
