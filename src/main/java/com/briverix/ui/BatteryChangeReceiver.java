/*
 * Passes every broadcast it receives, unfiltered, to SystemInfo.updateBatteryInfo together with
 * its intent; which broadcasts arrive is decided where the receiver is registered.
 */
package com.briverix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each battery broadcast that SystemInfo registered for on to its battery lines.
 */
class BatteryChangeReceiver extends BroadcastReceiver {

    final SystemInfo info;

    BatteryChangeReceiver(SystemInfo systemInfo) {
        super();
        info = systemInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        info.updateBatteryInfo(intent);
    }
}
