package dev.prilavo.openvpn3;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

import unnamed.ProfileStore;
import unnamed.ServerProfile;

/**
 * Started with a profile's UUID and the credentials: asks for the VPN permission, then starts
 * OpenVPNService with the profile.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    public static final String EXTRA_USERNAME = "username", EXTRA_PASSWORD = "password";
    static final int VPN_PERMISSION = 70;
    private ServerProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        profile = ProfileStore.get(this, intent.getStringExtra(EXTRA_KEY));
        if (profile == null) {
            finish();
            return;
        }
        if (intent.hasExtra(EXTRA_USERNAME)) {
            profile.username = intent.getStringExtra(EXTRA_USERNAME);
            profile.password = intent.getStringExtra(EXTRA_PASSWORD);
        }
        Intent permission = VpnService.prepare(this);
        if (permission != null)
            startActivityForResult(permission, VPN_PERMISSION);
        else
            onActivityResult(VPN_PERMISSION, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_PERMISSION && resultCode == RESULT_OK)
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra(OpenVPNService.EXTRA_PROFILE, profile.getUuidString()));
        finish();
    }
}
