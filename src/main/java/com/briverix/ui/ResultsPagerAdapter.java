/*
 * Supplies the two pages of a fragment pager: position 0 is the test configuration page and
 * position 1 the saved results list.
 */
package com.briverix.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ResultsPagerAdapter extends FragmentPagerAdapter {

    Context context = null;
    public ResultsPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        context = c;
    }

    @Override
    public Fragment getItem(int i) {
        // Each call builds a new fragment; any position other than 0 or 1 returns null.
        Fragment f = null;
        switch(i) {
            case 0:
                f = new ConfigureTestsFragment();
                break;
            case 1:
                f = new ResultsListFragment();
                break;
        }
        return f;

    }

    /**
     * Must match the number of positions handled in getItem(int).
     */
    @Override
    public int getCount() {
        return 2;
    }
}
