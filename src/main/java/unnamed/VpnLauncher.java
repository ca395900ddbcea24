/*
 * Turns the injector config's OpenVPN text into a stored profile and starts OpenVPNService on it,
 * or asks that service to disconnect. start does nothing outside OpenVPN mode. Any failure is
 * reported as the NOPROCESS tunnel state instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.StringReader;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Starts plain OpenVPN once the VPN permission is granted (the profile Main put in InjectorConfig),
 * and stops the VPN.
 */
public final class VpnLauncher {
    /** The name Main gives the profile it connects with. */
    public static final String PROFILE_NAME = "HZ-VPN3";

    private VpnLauncher() {
    }

    public static void start(Context context) {
        InjectorConfig config = InjectorConfig.getInstance(context);
        if (!config.isOpenVpnMode())
            return;
        try {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(new StringReader(config.getVpnConfig()));
            ServerProfile profile = parser.convertProfile();
            profile.name = PROFILE_NAME;
            ProfileStore store = ProfileStore.getInstance(context);
            // Replaces any earlier profile of the same name, deleting its file, so repeated starts
            // keep only one such profile.
            ServerProfile existing = store.getProfileByName(PROFILE_NAME);
            if (existing != null)
                store.removeProfile(context, existing);
            // The service intent carries only the uuid, so the profile is put in memory, on disk
            // and in the list before the service is started.
            store.addProfile(profile);
            ProfileStore.saveProfile(context, profile);
            store.saveProfileList(context);
            ProfileStore.setLastUsedProfile(context, profile);
            context.startService(new Intent(context, OpenVPNService.class)
                    .putExtra(OpenVPNService.EXTRA_PROFILE, profile.getUuidString()));
        } catch (Exception e) {
            // Parse errors and all other exceptions are handled alike; a null message becomes
            // "null".
            TunnelStatus.updateState(TunnelStatus.NOPROCESS, String.valueOf(e.getMessage()),
                    dev.ekbal.hzvpn.udp.R.string.state_disconnected, ConnectionLevel.LEVEL_NOTCONNECTED);
        }
    }

    public static void stop(Context context) {
        context.startService(new Intent(context, OpenVPNService.class).setAction(OpenVPNService.DISCONNECT_VPN));
    }
}
