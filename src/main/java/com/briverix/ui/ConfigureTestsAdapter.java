/*
 * Feeds the test-configuration list with one row per benchmark in the "ux" category. The
 * constructor walks MobileXPRT.benchmarks once and clears each benchmark's selected flag. For each
 * ux entry it appends a title, a description and a drawable id to three parallel lists, so row
 * position n reads index n of each. getWorkloadStringId turns a benchmark's array index into
 * string resource ids. getView reuses or inflates a row and fills it from those lists.
 */
package com.briverix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigureTestsAdapter extends BaseAdapter{
    private Context context;

    ArrayList workloadTitles = new ArrayList();
    ArrayList workloadDescriptions = new ArrayList();
    List workloadIcons = new ArrayList();

    public ConfigureTestsAdapter(Context c) {
        context = c;

        // Both branches clear selected, so after construction no benchmark is selected.
        for (int i = 0; i < MobileXPRT.benchmarks.length; i++) {
            if (MobileXPRT.benchmarks[i].category.equals("ux")) {
                MobileXPRT.benchmarks[i].selected = false;
                workloadTitles.add(context.getString(getWorkloadStringId(i, WorkloadTextType.WORKLOAD)));
                workloadDescriptions.add(context.getString(getWorkloadStringId(i, WorkloadTextType.WORKLOAD_DESC)));
                String icon = MobileXPRT.benchmarks[i].iconName;
                System.out.println(MobileXPRT.benchmarks[i].displayName+ " icon " + icon);
                // getIdentifier returns 0 when no drawable of that name exists in the package.
                int resource_id = c.getResources().getIdentifier(icon, "drawable", "com.briverix");
                workloadIcons.add(resource_id);
            } else {
                MobileXPRT.benchmarks[i].selected = false;
            }
        }
    }

    /**
     * Maps the benchmark index by its offset from 5: index 5 gives list scroll, 6 grid, 7 gallery,
     * 8 browser and 9 zoom and pinch, and the type picks the title or the _desc string. Example: i
     * = 7 with WORKLOAD_DESC gives i-5 = 2, so R.string.gallery_scroll_desc. Any other index
     * returns 0, because the default branch overwrites the initial value.
     */
    private int getWorkloadStringId(int i, WorkloadTextType type) {
        int result = R.string.gallery_scroll;
        switch (i-5) {
            case 0:
                result = (type == WorkloadTextType.WORKLOAD) ? R.string.list_scroll : R.string.list_scroll_desc;
                break;
            case 1:
                result = (type == WorkloadTextType.WORKLOAD) ? R.string.grid_scroll : R.string.grid_scroll_desc;
                break;
            case 2:
                result = (type == WorkloadTextType.WORKLOAD) ? R.string.gallery_scroll : R.string.gallery_scroll_desc;
                break;
            case 3:
                result = (type == WorkloadTextType.WORKLOAD) ? R.string.browser_scroll : R.string.browser_scroll_desc;
                break;
            case 4:
                result = (type == WorkloadTextType.WORKLOAD) ? R.string.zoom_and_pinch : R.string.zoom_and_pinch_desc;
                break;
            default: result = 0;
                break;
        }
        return result;
    }

    public int getCount() {
        return workloadTitles.size();
    }

    /**
     * Returns the position itself rather than row data; rows are filled from the parallel lists.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=convertView;
        LayoutInflater vi = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row only when no recycled view is passed in; a recycled row has its icon,
        // title and description overwritten below.
        if (v == null)
            v = vi.inflate(R.layout.xprt_configure_tests_row, null);

        TextView componentTitle = (TextView)v.findViewById(R.id.title);
        TextView componentDescription = (TextView)v.findViewById(R.id.description);
        ImageView icon = (ImageView)v.findViewById(R.id.list_image);
        icon.setImageResource((Integer) workloadIcons.get(position));
        componentTitle.setText((CharSequence) workloadTitles.get(position));
        componentDescription.setText((CharSequence) workloadDescriptions.get(position));
        return v;
    }
}
