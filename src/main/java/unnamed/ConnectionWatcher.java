package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity and tells its listener when a network comes up.
 */
public final class ConnectionWatcher {
    public interface Listener {
        /** A network is available again. */
        void onNetworkAvailable();

        /** The type of the network now in use. */
        void onNetworkType(String value);
    }

    private ConnectionWatcher() {
    }

    public static <T extends Context & Listener> BroadcastReceiver register(T host) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() && !isInitialStickyBroadcast()) {
                    host.onNetworkType(info.getTypeName());
                    host.onNetworkAvailable();
                }
            }
        };
        host.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }
}
