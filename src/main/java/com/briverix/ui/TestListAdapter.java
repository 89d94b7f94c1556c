/*
 * Supplies the rows of the performance test list. The constructor clears the selected flag of
 * every benchmark. For each performance benchmark it stores the title, description and icon
 * resource id in three parallel lists, so one position indexes all three. getView then binds those
 * values to a recycled or newly inflated row.
 */
package com.briverix.ui;

import android.content.Context;
import android.content.res.Resources;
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

/**
 * Builds one row per "performance" benchmark in array order. Row positions therefore match
 * ConfigureTestsFragment.performanceIndexes.
 */
public class TestListAdapter extends BaseAdapter {
	ArrayList titles = new ArrayList();
	ArrayList descriptions = new ArrayList();
	List iconResIds = new ArrayList();

	private Context context;

	public TestListAdapter(Context context) {

		this.context = context;
		for (int menIdx = 0; menIdx < MobileXPRT.benchmarks.length; menIdx++) {
			if (MobileXPRT.benchmarks[menIdx].category
					.equals("performance")) {
				MobileXPRT.benchmarks[menIdx].selected = false;
				titles.add(context.getString(getTextResId(menIdx,
						WorkloadTextType.WORKLOAD)));
				descriptions.add(context.getString(getTextResId(menIdx,
						WorkloadTextType.WORKLOAD_DESC)));

				String resourceNameString = MobileXPRT.benchmarks[menIdx].iconName;
				Resources res = context.getResources();
				// getIdentifier returns 0 when no drawable with that name exists in the
				// com.briverix package.
				final int iconResId = res.getIdentifier(resourceNameString,
						"drawable", "com.briverix");
				iconResIds.add(iconResId);
			} else {
				MobileXPRT.benchmarks[menIdx].selected = false;
			}
		}
	}

	/**
	 * Maps a benchmark's array index from 0 to 4 to its title or description string resource; any
	 * other index returns 0. The mapping is by position in MobileXPRT.benchmarks, so reordering
	 * that array changes which text each benchmark gets.
	 */
	public int getTextResId(int menIdx, WorkloadTextType type) {
		int id = 0;
		switch (menIdx) {
		case 0: {
			id = type == WorkloadTextType.WORKLOAD ? R.string.apply_photo_effects
					: R.string.apply_photo_effects_desc;
			break;
		}
		case 1: {
			id = type == WorkloadTextType.WORKLOAD ? R.string.create_photo_collages
					: R.string.create_photo_collages_desc;
			break;
		}
		case 2: {
			id = type == WorkloadTextType.WORKLOAD ? R.string.create_slideshow
					: R.string.create_slideshow_desc;
			break;
		}
		case 3: {
			id = type == WorkloadTextType.WORKLOAD ? R.string.encrypt_personal_content
					: R.string.encrypt_personal_content_desc;
			break;
		}
		case 4: {
			id = type == WorkloadTextType.WORKLOAD ? R.string.detect_faces_to_organize_photos
					: R.string.detect_faces_to_organize_photos_desc;
			break;
		}
		}
		return id;
	}

	@Override
	public int getCount() {
		return titles.size();
	} // set to the total number of tests you are creating

	@Override
	public Object getItem(int position) {
		// Returns the position itself; ConfigureTestsFragment maps positions to benchmarks through
		// performanceIndexes.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reuses a recycled row when the list offers one and inflates a new one otherwise. Every
		// view is rebound below, so a reused row never keeps old content.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xprt_configure_tests_row,
					null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView description = (TextView) convertView
				.findViewById(R.id.description);
		ImageView iv = (ImageView) convertView.findViewById(R.id.list_image);
		iv.setImageResource((int) iconResIds.get(position));

		title.setText((String) titles.get(position)); // textviews in the listview
												// row
		description.setText((String) descriptions.get(position));

		return convertView;
	}
}
