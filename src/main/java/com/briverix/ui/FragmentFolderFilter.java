/*
 * File filter for ResultsListFragment's folder scan: accept passes directories and rejects every
 * other entry, such as plain files.
 */
package com.briverix.ui;

import java.io.File;
import java.io.FileFilter;

class FragmentFolderFilter implements FileFilter {

    final ResultsListFragment fragment;

    FragmentFolderFilter(ResultsListFragment resultsListFragment) {
        fragment = resultsListFragment;
    }


    public boolean accept(File file) {
        if( file.isDirectory() ){
            return true;
        }
        return false;
    }
}
