/*
 * Fills the SystemInfo screen's communications text once per registration. On a signal-strength
 * callback it unregisters the listener and converts the GSM reading to dBm and asu. It adds Wi-Fi
 * enabled and connected state, Wi-Fi RSSI and the airplane-mode setting. It then writes the lines
 * to commsInfoView and invalidates the content view.
 */
package com.briverix.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class SignalStrengthListener extends PhoneStateListener {

    final SystemInfo info;

    SignalStrengthListener(SystemInfo systemInfo) {
        super();
        info=systemInfo;
    }


    public void onSignalStrengthsChanged(SignalStrength signalStrength){
        super.onSignalStrengthsChanged(signalStrength);
        // stop listening until the listener is registered again
        info.telephonyManager.listen(info.phoneSignalListener, PhoneStateListener.LISTEN_NONE);
        // Converts asu to dBm as -113 + 2·asu; for example asu 10 gives -113 + 20 = -93 dBm.
        int nDbm = -113 + 2*signalStrength.getGsmSignalStrength();
        int nAsu = signalStrength.getGsmSignalStrength();
        String str= nDbm + " dBm " + nAsu + " asu";
        ConnectivityManager cm = (ConnectivityManager)info.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        String signalInfo = "Network Signal Strength: " + str;
        signalInfo += "\n";
        WifiManager wifiManager = (WifiManager) info.getSystemService(Context.WIFI_SERVICE);
        signalInfo += "WiFi State: " + (wifiManager.isWifiEnabled() ? "Enabled" : "Disabled");
        signalInfo += "\n";
        signalInfo += "WiFi: " + (wifi.isConnected() ? "Connected" : "Not connected");
        signalInfo += "\n";
        signalInfo += "WiFi Signal Strength: " + wifiManager.getConnectionInfo().getRssi() + " dBm";
        signalInfo += "\n";
        // The setting defaults to 0, shown as disabled, when it is absent.
        signalInfo +="AIRPLANE MODE: "  + ((Settings.System.getInt(info.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1) ? "Enabled" : "Disabled");
        signalInfo += "\n";
        info.commsInfoView.setText(signalInfo);
        info.findViewById(android.R.id.content).invalidate();
    }
}
