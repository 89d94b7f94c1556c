/*
 * Records one finished test on a background thread. The first params array holds the end time, the
 * start time and the test index, in that order. The task appends a "name,start,end" line to the
 * controller's log, then writes START and END marker lines around the controller's logcat dump.
 */
package com.briverix.core;

import android.os.AsyncTask;

class WorkloadLogTask extends AsyncTask<long[], Integer, Boolean> {

	final WorkloadController controller;
	
	WorkloadLogTask(WorkloadController controller) {
		this.controller = controller;
	}
	
    protected Boolean recordWorkload(long [] ... params) {
	    String timingLine;
	    long last_end_time   = params[0][0];
	    long last_start_time = params[0][1];
	    long current_app_number  = params[0][2];

	    // The index is cast to int to select the entry in state.tests. Both branches append the
	    // same timing line.
	    if(controller.state.tests[(int) current_app_number].duration > controller.state.limit) {
	        timingLine = controller.state.tests[(int) current_app_number].displayName + "," + last_start_time + "," + last_end_time;	
	        controller.appendToLog(timingLine);
	    } else {
	        timingLine = controller.state.tests[(int) current_app_number].displayName + "," + last_start_time + "," + last_end_time;
	        controller.appendToLog(timingLine);
	    }
		// Writing the marker lines before and after dumpLogcat brackets the dump with the test's
		// display name.
		controller.writeLog("\n\n-----"+controller.state.tests[(int) current_app_number].displayName + " START---------\n");
		controller.dumpLogcat();
		controller.writeLog("\n-----"+controller.state.tests[(int) current_app_number].displayName + " END---------\n\n");
	    return true;
	}
	
    @Override
    protected Boolean doInBackground(long[] ... params) {
    	return recordWorkload(params);
    }

}
