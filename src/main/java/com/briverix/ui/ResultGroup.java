package com.briverix.ui;

import java.util.ArrayList;

/**
 * Use a Simple data structure to pass around the results
 */

class ResultGroup {

    public String title;
    public String subtitle;
    public String units;
    /**
     * children starts empty and is never null, and owner is fixed at construction.
     */
    public ArrayList children;
    final ResultsDetailed owner;

    public ResultGroup(ResultsDetailed o) {
        owner = o;
        children = new ArrayList();
    }
}
