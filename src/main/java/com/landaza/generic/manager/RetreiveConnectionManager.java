/*
 * Watches connectivity broadcasts and calls connectionRetreive when mobile or Wi-Fi connectivity
 * is present after a failed reload. Subclasses report each reload: reloadWithFailure sets the
 * dirty flag and shows a no-internet toast, and reloadWithSuccess clears it. connectListener must
 * run before disconnectListener, on the same context.
 */
package com.landaza.generic.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.landaza.generic.R;
import com.landaza.generic.utils.NetworkUtils;

public abstract class RetreiveConnectionManager {

    private boolean mIsDirty = false;

    // Network manager
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = NetworkUtils.getConnectivityStatus(context);
            // The flag is not cleared here; it stays set until reloadWithSuccess, so every
            // broadcast before then triggers another reload.
            if ((status == NetworkUtils.TYPE_MOBILE || status == NetworkUtils.TYPE_WIFI) && mIsDirty) {
                connectionRetreive();
            }
        }
    };

    /**
     * reload all
     */
    public abstract void connectionRetreive();

    public void connectListener(Context context) {
        // Register Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mBroadcastReceiver, filter);
    }

    public void disconnectListener(Context context) {
        // Android throws IllegalArgumentException when the receiver was not registered on this
        // context.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    public void reloadWithSuccess() {
        mIsDirty = false;
    }

    public void setDirty(boolean dirty) {
        mIsDirty = dirty;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public void reloadWithFailure(Context context) {
        mIsDirty = true;
        showNoInternetToast(context);
    }

    private void showNoInternetToast(Context context) {
        Toast.makeText(context, R.string.networking_noInternet_message, Toast.LENGTH_SHORT).show();
    }

}
