/*
 * Static helpers that read device state through a Context: the active network type, whether NFC is
 * on, the app's version name and the Android ID. A further helper opens the system NFC settings
 * screen. The methods keep no state and don't depend on each other.
 */
package com.galbedor.shoes.tools.hardware;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.provider.Settings;

public class Hardware {

    /**
     * getConnectivityStatus otherwise gives the ConnectivityManager.TYPE_* of the active network.
     */
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * The network type is returned only when the active network reports connected. A missing
     * ConnectivityManager, no active network, or a network that is still connecting all give
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType();
        }
        return TYPE_NOT_CONNECTED;
    }

    public static boolean isNfcEnable(Context context) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // A device without NFC hardware has no default adapter, so null counts as disabled.
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * The package's versionName, or "" when it can't be read.
     */
    public static String getVersionInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details, because only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, such as an unknown package name, gives "" instead of an exception.
            return "";
        }
    }

    public static String getUniqueDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void startNfcSettingActivity(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
}
