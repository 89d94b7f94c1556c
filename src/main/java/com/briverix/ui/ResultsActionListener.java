package com.briverix.ui;

import android.content.DialogInterface;

import java.io.File;

class ResultsActionListener implements DialogInterface.OnClickListener {

    final int position;
    final ResultsLongClickListener parent;

    ResultsActionListener(ResultsLongClickListener resultsLongClickListener, int i) {
        parent = resultsLongClickListener;
        position = i;
    }

    /**
     * Deletes the folder whichever item was chosen, since i is not read. folderNames is rescanned
     * here, as the adapter rescans in getCount, so row positions keep matching it.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.fragment.deleteRecursive(new File(parent.fragment.resultsPath + "/" + parent.fragment.folderNames.get(position)) );
        parent.fragment.loadResultFolders(parent.fragment.resultsPath);
        parent.fragment.resultsAdapter.notifyDataSetChanged();
    }
}
