package com.briverix;

import android.support.v4.view.bu;

class PageChangeListener extends bu {
  final SetupTask activity;

  PageChangeListener(final SetupTask paramSetupTask){
    this.activity = paramSetupTask;
  }

  @Override
  public void a(final int value){
    // Moves the action bar selection to the given index.
    this.activity.activity.getActionBar().setSelectedNavigationItem(value);
  }
}
