package dev.prilavo.openvpn3.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.InputStreamReader;

import de.blinkt.openvpn.core.ConfigParser;

import unnamed.ProfileStore;
import unnamed.ServerProfile;

/**
 * Imports the OpenVPN config at its data URI into a profile and returns the profile's UUID.
 */
public class ConfigConverter extends Activity {
    public static final String RESULT_PROFILE = "de.blinkt.openvpn.profileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStreamReader in = new InputStreamReader(getContentResolver().openInputStream(getIntent().getData()))) {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(in);
            ServerProfile profile = parser.convertProfile();
            profile.name = String.valueOf(getIntent().getData().getLastPathSegment());
            ProfileStore store = ProfileStore.getInstance(this);
            store.addProfile(profile);
            ProfileStore.saveProfile(this, profile);
            store.saveProfileList(this);
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PROFILE, profile.getUuidString()));
        } catch (Exception e) {
            Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
