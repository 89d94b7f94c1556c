package com.briverix;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  final SetupTask activity;

  PageChangeListener(final SetupTask paramSetupTask){
    this.activity = paramSetupTask;
  }

  @Override
  public void onPageSelected(final int value){
    // Moves the action bar selection to the given index.
    this.activity.activity.getActionBar().setSelectedNavigationItem(value);
  }
}
