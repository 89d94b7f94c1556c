/*
 * Gives the same name-only ordering as ContentFileNameComparator, held by a ContentDownloadTask
 * instead: Files compare by getName() with String.compareTo, so equal names in different folders
 * tie.
 */
package com.briverix;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator{

  final ContentDownloadTask owner;

  FileNameComparator(final ContentDownloadTask paramContentDownloadTask){
    this.owner = paramContentDownloadTask;
  }

  public int compareFileNames(final File file1, final File file2){
    return file1.getName().compareTo(file2.getName());
  }

  @Override
  public int compare(final Object obj1, final Object obj2){
    return compareFileNames((File) obj1, (File) obj2);
  }
}
