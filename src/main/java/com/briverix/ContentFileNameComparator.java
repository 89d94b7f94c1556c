/*
 * Orders File objects by the case-sensitive String order of getName() alone, ignoring any parent
 * path, so SetupTask.filesMatchArray can pair expected and found files by position.
 */
package com.briverix;

import java.io.File;
import java.util.Comparator;

class ContentFileNameComparator implements Comparator{

  final SetupTask owner;

  ContentFileNameComparator(final SetupTask paramSetupTask){
    this.owner = paramSetupTask;
  }

  public int compareFileNames(final File file1, final File file2){
    return file1.getName().compareTo(file2.getName());
  }

  @Override
  public int compare(final Object obj1, final Object obj2){
    return compareFileNames((File) obj1, (File) obj2);
  }
}
