/*
 * Serves FirstScreen's thumbnails array to a list view: the count, the items and the ids come
 * straight from it, and each cell is an ImageView, reused when the list hands one back.
 */
package com.briverix.imagingeffects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One cell per album photo, showing its thumbnail once loaded, FirstScreen.thumbnailHeight high.
 */
class ThumbnailAdapter extends BaseAdapter {
    final FirstScreen screen;

    ThumbnailAdapter(FirstScreen s) {
        this.screen = s;
    }

    @Override
    public int getCount() {
        return screen.thumbnails.length;
    }

    @Override
    public Object getItem(int position) {
        return screen.thumbnails[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays with a photo only while the array keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while every recycled view is one this adapter made.
        ImageView view = convertView == null ? new ImageView(screen) : (ImageView) convertView;
        // The width always fills the column; the height falls back to WRAP_CONTENT while
        // thumbnailHeight is zero or negative.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                FirstScreen.thumbnailHeight > 0 ? FirstScreen.thumbnailHeight
                        : AbsListView.LayoutParams.WRAP_CONTENT));
        // Set on every call, so a recycled cell never keeps the picture of the row it showed
        // before.
        view.setImageBitmap(screen.thumbnails[position]);
        return view;
    }
}
