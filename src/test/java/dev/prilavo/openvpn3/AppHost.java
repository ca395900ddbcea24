/*
 * Lets Robolectric tests run the app's connect flow. It creates the injector, OpenVPN and SOCKS
 * DNS services once, registers the first two as bind targets, launches Main, and delivers
 * started-service intents by hand. pump and await move queued intents and main-looper work
 * forward. Tests call them after each action so that service starts and posted UI updates take
 * effect.
 */
package dev.prilavo.openvpn3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import dev.prilavo.openvpn3.vpn.SocksDNSService;

/** Does the host's part that Android does and Robolectric doesn't: creates, binds and starts the services. */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, matching the component class name of started intents.
     */
    public final Map<String, Service> services = new HashMap<>();
    public ActivityController<Main> controller;
    public Main main;

    public AppHost() {
        bind(InjectorService.class, Robolectric.buildService(InjectorService.class).create().get());
        bind(OpenVPNService.class, Robolectric.buildService(OpenVPNService.class).create().get());
        // Registered only for started intents; nothing binds to it here.
        services.put(SocksDNSService.class.getName(), Robolectric.buildService(SocksDNSService.class).create().get());
    }

    private void bind(Class<? extends Service> type, Service service) {
        services.put(type.getName(), service);
        Intent intent = new Intent(app, type);
        // The OpenVPN binder is registered for an intent carrying the START_SERVICE action, so
        // only bind intents with that action receive it.
        if (type == OpenVPNService.class)
            intent.setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    public Main start() {
        controller = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main = controller.get();
        pump();
        return main;
    }

    /** Hands each started intent to its service (in the order they were started), then runs what the main looper holds. */
    public void pump() {
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 20; round++) {
            boolean started = false;
            // The update clause sets started only after a body has run, so it is true exactly when
            // at least one intent was drained this round. Intents with no component, or for
            // unregistered services, are dropped. The round number serves as the startId.
            for (Intent intent; (intent = shadow.getNextStartedService()) != null; started = true) {
                Service service = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
                if (service != null)
                    service.onStartCommand(intent, 0, round);
            }
            // Runs posted work, which may start more services and so calls for another round.
            ShadowLooper.idleMainLooper();
            // The loop stops after 20 rounds at most, so services that keep starting each other
            // can't stall a test.
            if (!started && shadow.peekNextStartedService() == null)
                return;
        }
    }

    /** Pumps until the condition holds, for at most ten seconds. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 tries of 50 ms give the ten seconds, and the sleep lets background threads advance
        // between pumps. The final pump and check mean a condition met on the last try still
        // returns true.
        for (int n = 0; n < 200 && !condition.getAsBoolean(); n++) {
            pump();
            Thread.sleep(50);
        }
        pump();
        return condition.getAsBoolean();
    }
}
