package com.briverix.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.aa;

public class ResultsPagerAdapter extends aa {

    Context context = null;
    public ResultsPagerAdapter(Context c, android.support.v4.app.s fm) {
        super(fm);
        context = c;
    }

    /**
     * Position 0 is the test configuration page and 1 is the results list. Any other position
     * returns null.
     */
    @Override
    public Fragment a(int i) {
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
     * Must match the number of positions handled in a(int).
     */
    @Override
    public int b() {
        return 2;
    }
}
