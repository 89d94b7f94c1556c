/*
 * File filter for listing result folders: accept passes directories and rejects every other entry,
 * such as plain files.
 */
package com.briverix.ui;

import java.io.File;
import java.io.FileFilter;

class AdapterFolderFilter implements FileFilter {

    final ResultsListAdapter adapter;

    AdapterFolderFilter(ResultsListAdapter resultsListAdapter) {
        adapter = resultsListAdapter;
    }


    public boolean accept(File file) {
        if( file.isDirectory() ){
            return true;
        }
        return false;
    }
}
