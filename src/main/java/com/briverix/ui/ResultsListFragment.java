/*
 * List tab of saved result folders. onResume rescans the results directory into folderNames and
 * attaches a fresh ResultsListAdapter, which keeps its own scan. A tap opens ResultsDetailed with
 * the tapped folder's full path in the RESULT_FOLDER_PATH extra. A long press goes through
 * ResultsLongClickListener, whose dialog action calls deleteRecursive and loadResultFolders here.
 */
package com.briverix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briverix.R;

import java.io.File;
import java.util.ArrayList;

public class ResultsListFragment extends ListFragment {

    ArrayList folderNames = new ArrayList();
    final String resultsPath = Environment.getExternalStorageDirectory() + "/Android/data/com.briverix/MobileXPRT/results";
    ResultsListAdapter resultsAdapter;

    /**
     * Same scan as the adapter's: folderNames is cleared first and stays empty when listFiles
     * returns null.
     */
    void loadResultFolders(String resultPath ) {
        File baseFolder = new File( resultPath );
        File[] folders = baseFolder.listFiles(new FragmentFolderFilter(this) );
        folderNames.clear();
        if( folders == null ) {
            Log.e("MobileXPRT", "No Files in " + resultPath);
            return;
        }

        for( File f : folders ) {
            if( f.isDirectory() ) {
                folderNames.add( f.getName() );
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.xprt_results_tab, viewGroup, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intentDetailedResults = new Intent();
        intentDetailedResults.setClass( getActivity(), ResultsDetailed.class );
        intentDetailedResults.putExtra( "RESULT_FOLDER_PATH", resultsPath+"/"+folderNames.get( position ) );
        startActivity( intentDetailedResults );
    }

    /**
     * Deletes contents depth-first because File.delete cannot remove a non-empty directory; a
     * plain file is deleted directly.
     */
    void deleteRecursive(File folder) {
        if( folder.isDirectory() ) {
            for( File file : folder.listFiles() ) {
                deleteRecursive( file );
            }
        }
        folder.delete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the view built in onCreateView, which exists by onActivityCreated.
        ListView lv = getListView();
        lv.setOnItemLongClickListener(new ResultsLongClickListener( this ));

    }

    @Override
    public void onResume() {
        super.onResume();
        loadResultFolders( resultsPath );
        resultsAdapter = new ResultsListAdapter( getActivity() );
        setListAdapter( resultsAdapter );
    }
}
