/*
 * Expandable list adapter for the detailed results screen that adds an icon to each child row.
 * SimpleExpandableListAdapter binds group and child text from the maps. getChildView then reads
 * the text shown in grp_child and asks MobileXPRT.iconForName for a drawable name. It sets the
 * matching image, using the ResultsDetailed instance as context and resource source.
 */
package com.briverix.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.util.List;

class DetailedResultsAdapter extends SimpleExpandableListAdapter {

    final ResultsDetailed detailed;

    DetailedResultsAdapter(ResultsDetailed resultsDetailed, Context context, List groupData, int groupLayout, String[] groupFrom, int[] groupTo, List childData, int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        detailed = resultsDetailed;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View cv = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        ImageView iv = (ImageView)cv.findViewById(R.id.list_image);
        TextView tv = (TextView)cv.findViewById(R.id.grp_child);
        String iconName = MobileXPRT.iconForName(tv.getText().toString(), detailed.getApplicationContext());
        // A drawable name that is not found yields id 0 from getIdentifier.
        int resource_id = detailed.getResources().getIdentifier(iconName, "drawable", "com.briverix");
        iv.setImageResource(resource_id);
        System.out.println("text view name "+tv.getText());



        return cv;

    }
}
