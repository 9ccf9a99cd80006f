/*
 * Reports whether the active network is connected each time a connectivity broadcast arrives.
 */
package fi.fenravo.kit.sanomakit_base.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fi.fenravo.kit.sanomakit_base.FenravoKit;
import fi.fenravo.kit.sanomakit_base.InitializationException;

/**
 * Passes each connectivity change to FenravoKit's network listeners.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as disconnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        try {
            // getInstance throws before initialization, and the catch then drops this change.
            FenravoKit.getInstance().notifyNetworkChanged(network != null && network.isConnected());
        } catch (InitializationException e) {
            // not initialized: nobody listens yet
        }
    }
}
