/*
 * Keeps a benchmark run in the foreground. A start command with the FOREGROUND action posts an
 * ongoing notification and calls startForeground. The static isRunning flag tells the controller
 * whether a run is already under way; it is set after every start command and cleared when the
 * service is destroyed, which also removes the notification.
 */
package com.briverix.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.briverix.R;

public class ForegroundService extends Service {
	public static boolean isRunning = false;

	@SuppressLint("NewApi")
	void handleIntent(Intent intent) {
		// Any other action leaves the service in the background. A null intent, which the system
		// passes when it restarts a sticky service, throws here and is caught in onStartCommand.
		if ("com.mobilexprt.FOREGROUND".equals(intent.getAction())) {
			/* Tapping the notification brings up the controller. */
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, WorkloadController.class), 0);

			// Notification.Builder.build() exists only from Jelly Bean on, so older releases use
			// getNotification(); both branches post the same notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification notification = new Notification.Builder(this)
						.setContentTitle(getText(R.string.foreground_service_label))
						.setContentText(getText(R.string.foreground_service_started))
						.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent).build();

				// The string resource id doubles as the notification id, which must not be zero.
				startForeground(R.string.foreground_service_started, notification);
			} else {
				Notification notification = new Notification.Builder(this)
						.setContentTitle(getText(R.string.foreground_service_label))
						.setContentText(getText(R.string.foreground_service_started))
						.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent).getNotification();

				startForeground(R.string.foreground_service_started, notification);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		isRunning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			handleIntent(intent);
		} catch (NullPointerException e) {
			Log.e("MobileXPRT", "Handle command exception");
		}
		isRunning = true;
		// START_STICKY asks the system to recreate the service after it is killed, and the restart
		// sets isRunning to true again.
		return START_STICKY;
	}
}
