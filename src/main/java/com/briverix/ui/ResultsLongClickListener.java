package com.briverix.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.briverix.R;

class ResultsLongClickListener implements AdapterView.OnItemLongClickListener {

    final ResultsListFragment fragment;

    ResultsLongClickListener(ResultsListFragment resultsListFragment) {
        fragment = resultsListFragment;
    }

    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long l) {
        AlertDialog.Builder builder = new AlertDialog.Builder( fragment.getActivity() );
        builder.setTitle("Pick an Action");

        // Every dialog item gets the long-pressed row position. Returning true reports the long
        // press as consumed, so the list does not also perform a click.
        builder.setItems(R.array.results_long_click, new ResultsActionListener(this, position) ).show();
        return true;
    }
}
