/* Stand-in for a piece of ics-openvpn, which is not served; written from the app's calls. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ConnectionLevel;

/** The VPN's state, byte counts and log, with their listeners. */
public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionLevel level, Intent intent);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static final TrafficHistory trafficHistory = new TrafficHistory();
    /** Log lines: a String, or an Integer string resource. */
    public static final List<Object> log = new CopyOnWriteArrayList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static String state = "NOPROCESS", message = "", connectedProfile = "";
    private static int resid;
    private static ConnectionLevel level = ConnectionLevel.LEVEL_NOTCONNECTED;
    private static long in, out;

    public static synchronized void addStateListener(StateListener l) {
        if (!stateListeners.contains(l)) {
            stateListeners.add(l);
            l.updateState(state, message, resid, level, null);
        }
    }

    public static synchronized void addByteCountListener(ByteCountListener l) {
        if (!byteListeners.contains(l))
            byteListeners.add(l);
    }

    public static void removeListener(Object l) {
        stateListeners.remove(l);
        byteListeners.remove(l);
    }

    public static synchronized void updateStateString(String newState, String msg, int res, ConnectionLevel lvl) {
        state = newState;
        message = msg;
        resid = res;
        level = lvl;
        logInfo(newState + (msg.isEmpty() ? "" : ": " + msg));
        for (StateListener l : stateListeners)
            l.updateState(newState, msg, res, lvl, null);
    }

    /** Takes the totals; listeners and the history get them on the main thread. */
    public static void updateByteCount(long newIn, long newOut) {
        main.post(() -> {
            long diffIn = newIn - in, diffOut = newOut - out;
            in = newIn;
            out = newOut;
            trafficHistory.add(newIn, newOut, System.currentTimeMillis());
            for (ByteCountListener l : byteListeners)
                l.updateByteCount(newIn, newOut, diffIn, diffOut);
        });
    }

    /**
     * The context is not used, so the raw state name and message are joined, whereas ics-openvpn
     * builds localized text from the state's string resource.
     */
    public static String getLastCleanLogMessage(Context context) {
        return state + (message.isEmpty() ? "" : ": " + message);
    }

    public static String getLastConnectedVPNProfile() {
        return connectedProfile;
    }

    public static void setConnectedVPNProfile(String uuid) {
        connectedProfile = uuid;
    }

    public static void logInfo(String line) {
        log.add(line);
    }

    public static void logError(int res) {
        log.add(res);
    }
}
