/*
 * Starts a load with FirstScreen.EFFECT_SEQUENCE on each click, or, while FirstScreen's progress
 * view is visible, only records that effect in pendingEffect and sets loadPending instead.
 */
package com.briverix.imagingeffects;

import android.view.View;

/**
 * The start button: a pass with the effect sequence, at once or once the thumbnails are loaded.
 */
class StartClickListener implements View.OnClickListener {
    final FirstScreen screen;

    StartClickListener(FirstScreen s) {
        this.screen = s;
    }

    public void onClick(View v) {
        if (screen.progressView.getVisibility() == View.VISIBLE) {
            screen.pendingEffect = FirstScreen.EFFECT_SEQUENCE;
            screen.loadPending = true;
        } else {
            screen.startLoad(FirstScreen.loadKey, FirstScreen.EFFECT_SEQUENCE);
        }
    }
}
