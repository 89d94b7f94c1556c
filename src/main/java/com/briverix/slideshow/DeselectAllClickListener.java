/*
 * Clears every flag in the picker's shared selected array at once, with no press highlight or
 * delay, then has the grid adapter rebind all cells so each shows dimmed and without a border.
 */
package com.briverix.slideshow;

import android.view.View;

class DeselectAllClickListener implements View.OnClickListener {
    final FirstScreen owner;

    DeselectAllClickListener(FirstScreen slideShowFirstScreen) {
        this.owner = slideShowFirstScreen;
    }

    @Override
    public void onClick(View arg0) {
        for (int ind = 0; ind < owner.imageFiles.length; ind++) {
            owner.selected[ind] = false;
        }
        owner.adapter.notifyDataSetChanged();
    }
}
