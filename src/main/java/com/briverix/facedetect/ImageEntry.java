/*
 * Pairs an image path with the number of faces it is expected to hold.
 */
package com.briverix.facedetect;

class ImageEntry {
	ImageEntry(String thisPath, int numFaces) {
		path = thisPath;
		expectedFaces = numFaces;
	}

	public String path;
	public int expectedFaces;

}
