/*
 * Picks whether TestListAdapter.getTextResId returns a workload's title or its description.
 */
package com.briverix.ui;

public enum WorkloadTextType {
	WORKLOAD, WORKLOAD_DESC
}
