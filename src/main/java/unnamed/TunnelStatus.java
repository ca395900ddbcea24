/*
 * Holds the injector tunnel's current state as a shared string and sends each change to the
 * registered listeners, also writing it to the VPN log. updateState is the only method that sets
 * the state. getState and isRunning read the volatile field from any thread.
 */
package unnamed;

import android.content.Intent;

import de.blinkt.openvpn.core.VpnStatus;

import dev.ekbal.hzvpn.udp.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The injector tunnel's state, with its listeners.
 */
public final class TunnelStatus {
    public static final String STARTING = "STARTING", CONNECTED = "CONNECTED", STOPPING = "STOPPING",
            NOPROCESS = "NOPROCESS", DISCONNECTED = "DISCONNECTED", USER_VPN_PERMISSION = "USER_VPN_PERMISSION";

    public interface StateListener {
        void updateTunnelState(String state, String logmessage, int resid, ConnectionLevel level, Intent intent);
    }

    /**
     * Copy-on-write, so updateState iterates a snapshot and listeners may add or remove themselves
     * during a callback.
     */
    private static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile String state = NOPROCESS;

    private TunnelStatus() {
    }

    public static void updateState(String newState, String msg, int resid, ConnectionLevel level) {
        state = newState;
        // msg must be non-null. For example, STARTING with "" logs "STARTING", and with "x" logs
        // "STARTING: x". Listeners always receive a null intent.
        VpnStatus.logInfo(newState + (msg.isEmpty() ? "" : ": " + msg));
        for (StateListener l : listeners)
            l.updateTunnelState(newState, msg, resid, level, null);
    }

    public static void addListener(StateListener l) {
        // Duplicates are ignored, so a listener registered twice still gets each update once.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public static void removeListener(StateListener l) {
        listeners.remove(l);
    }

    public static String getState() {
        return state;
    }

    public static boolean isRunning() {
        // True for every state except NOPROCESS and DISCONNECTED, including USER_VPN_PERMISSION.
        return !NOPROCESS.equals(state) && !DISCONNECTED.equals(state);
    }

    public static int getStateResource(String state) {
        // NOPROCESS, DISCONNECTED and any unknown state map to the disconnected text; a null state
        // throws.
        switch (state) {
            case STARTING:
                return R.string.state_connecting;
            case CONNECTED:
                return R.string.state_connected;
            case STOPPING:
                return R.string.state_exiting;
            case USER_VPN_PERMISSION:
                return R.string.state_user_vpn_permission;
            default:
                return R.string.state_disconnected;
        }
    }

    public static void logError(int resid) {
        VpnStatus.logError(resid);
    }
}
