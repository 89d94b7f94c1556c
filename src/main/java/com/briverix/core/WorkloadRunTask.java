/*
 * Calls the controller's dumpLogcat on an AsyncTask background thread. doInBackground forwards its
 * unused arguments and returns null.
 */
package com.briverix.core;

import android.os.AsyncTask;

class WorkloadRunTask extends AsyncTask<Void, Integer, Void> {
	
	final WorkloadController controller;
	
	WorkloadRunTask(WorkloadController controller) {
		this.controller = controller;
	}


	protected Void dumpLogcat(Void ... v) {
				
		//--------------------------------
        //Logcat
        controller.dumpLogcat();
        //--------------------------------
        return null;
	}
	
    @Override
    protected Void doInBackground(Void ... v) {
    	return dumpLogcat(v);
    }


}
