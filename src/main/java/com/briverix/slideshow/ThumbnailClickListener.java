/*
 * Toggles one image's selection when its thumbnail is tapped, taking the index from the view id
 * that ThumbnailAdapter.getView sets. It updates the shared selected flag and that view's alpha
 * and border in place, without notifying the adapter.
 */
package com.briverix.slideshow;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.briverix.R;

class ThumbnailClickListener implements View.OnClickListener {
    final ThumbnailAdapter adapter;

    ThumbnailClickListener(ThumbnailAdapter baseAdapter) {
        this.adapter = baseAdapter;
    }

    @Override
    public void onClick(View v) {
        ImageView img = (ImageView) v;
        int position;
        position = v.getId();
        Log.e(FirstScreen.logTag,
                "In onClick for position = " + position + "Selection = "
                + adapter.owner.selected[position]);
        // For example, tapping a selected cell 3 drops it to alpha 120 with no border and sets
        // selected[3] to false; tapping an unselected cell raises it to 255 and adds the border.
        if (adapter.owner.selected[position] == true) {
            adapter.owner.setThumbnailAlpha(img, adapter.owner.dimmedAlpha);
            adapter.owner.selected[position] = false;
            img.setBackgroundResource(0);
        } else {
            adapter.owner.setThumbnailAlpha(img, adapter.owner.selectedAlpha);
            adapter.owner.selected[position] = true;
            img.setBackgroundResource(R.drawable.border);
        }
        img.invalidate();
    }
}
