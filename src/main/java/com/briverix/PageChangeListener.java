/*
 * Keeps the action-bar tabs in step with swipes: when the ViewPager settles on a page, the tab at
 * the same index is selected.
 */
package com.briverix;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
  final SetupTask owner;

  PageChangeListener(final SetupTask paramSetupTask){
    this.owner = paramSetupTask;
  }

  /**
   * value is the page index; SetupTask adds the tabs in page order with tags 0 and 1, so the index
   * maps directly to a tab.
   */
  @Override
  public void onPageSelected(final int value){
    this.owner.activity.getActionBar().setSelectedNavigationItem(value);
  }
}
