/*
 * Runs on an AsyncTask background thread and sets the system screen-off timeout to 3,600,000 ms
 * (one hour). Before that, it saves the current timeout into the controller's savedTimeout field,
 * where -1 marks that nothing has been saved yet.
 */
package com.briverix.core;

import android.os.AsyncTask;
import android.provider.Settings;

class ScreenTimeoutTask extends AsyncTask<Void, Integer, Void> {

	final WorkloadController controller;
	
	ScreenTimeoutTask(WorkloadController controller) {
		this.controller = controller;
	}
	
    protected Void disableScreenTimeout(Void ... v) {				
    	
        // The current timeout is read only while savedTimeout is still -1, so later runs keep the
        // first saved value instead of saving the one-hour value; if the setting is missing, the
        // stack trace is printed and -1 stays.
        if(controller.savedTimeout == -1) {
            try {
            	controller.savedTimeout = Settings.System.getInt(controller.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }   
        }
        // Set the screen timeout to one hour
        Settings.System.putInt(controller.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 3600000);
        
		return null;
	}

    @Override
    protected Void doInBackground(Void ... v) {
    	return disableScreenTimeout(v);
    }

}
