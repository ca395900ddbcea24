package dev.prilavo.openvpn3.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs while the injector tunnel is up and ticks its listeners every second with the session time.
 */
public class SocksDNSService extends Service {
    public interface Listener {
        /** A second of the session has passed. */
        void onSessionTick();
    }

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile long startedAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (Listener l : listeners)
                l.onSessionTick();
            handler.postDelayed(this, 1000);
        }
    };

    public static void addListener(Listener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public static void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** The session time, HH:MM:SS. */
    public static String getDuration() {
        long s = startedAt == 0 ? 0 : (System.currentTimeMillis() - startedAt) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (startedAt == 0) {
            startedAt = System.currentTimeMillis();
            handler.post(tick);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        startedAt = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
