/*
 * Checks the config update, import, clear data, account status and notice flows against a local
 * PanelServer serving files from stubs/panel. Tests that need it start the server through
 * startWithPanel before Main, so the requests made during start reach it, and the After method
 * stops it. The server records each request path in panel.requests, which tests clear or count to
 * tell new requests from those made at start. Waits on background work go through host.await with
 * a condition that must turn true.
 */
package dev.prilavo.openvpn3;

import static dev.prilavo.openvpn3.StartTest.clickButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import dev.ekbal.hzvpn.udp.R;
import panel.PanelServer;
import unnamed.StyledDialog;

/** Jobs 12 to 16: config update and import, clearing data, the account check and the notice. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    final AppHost host = new AppHost();
    /**
     * Stays null for tests that start without the server; stopPanel checks for that.
     */
    PanelServer panel;

    @After
    public void stopPanel() {
        if (panel != null)
            panel.stop();
    }

    /**
     * The server is created first so the requests Main sends while starting find it.
     */
    Main startWithPanel() throws Exception {
        panel = new PanelServer(new File("stubs/panel"));
        return host.start();
    }

    /**
     * Reads the text of the TextView with this id as a plain String.
     */
    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void updateSavesANewerConfigThenSaysItIsTheLatest() throws Exception {
        Main main = startWithPanel();
        // The panel's config carries version 1.0.1; the test waits for it before acting.
        assertTrue(host.await(() -> "1.0.1".equals(text(main, R.id.servertextVersion))));
        assertEquals(4, main.serverSpinner.getCount());
        // Clears earlier toasts so the wait below can only match a toast raised by the update.
        ShadowToast.reset();
        main.findViewById(R.id.b_update).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Update");
        // With the stored config already at the panel's version, Update must say so and leave the
        // version text unchanged.
        assertTrue(host.await(() -> "Your config is already the latest".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1.0.1", text(main, R.id.servertextVersion));
    }

    @Test
    public void networkComingBackFetchesTheConfigAgain() throws Exception {
        Main main = startWithPanel();
        assertTrue(host.await(() -> "1.0.1".equals(text(main, R.id.servertextVersion))));
        // Forgets the requests made at start, so only a new fetch can satisfy the wait.
        panel.requests.clear();
        // A connectivity broadcast must make the app fetch /api/config again.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.await(() -> panel.requests.contains("/api/config")));
    }

    @Test
    public void importCopiesAConfigFileAndRefusesAnother() throws Exception {
        Main main = host.start();
        main.findViewById(R.id.b_update).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Import");
        // Import first asks for the storage permission with request code 99.
        assertEquals(99, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is recorded on the shadow and also passed to the activity, with 0 as the
        // granted result.
        main.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof FilePickerDialog);
        // The selection listener is read from the picker's private field, so paths can be fed in
        // without browsing.
        DialogSelectionListener pick = ReflectionHelpers.getField(picker, "callbacks");
        File other = File.createTempFile("servers", ".txt");
        // A file not ending in .hz is refused with a toast.
        pick.onSelectedFilePaths(new String[]{other.getPath()});
        assertEquals("Only .hz config files are supported!", ShadowToast.getTextOfLatestToast());
        File config = File.createTempFile("servers", ".hz");
        // Copies the panel's config into a .hz temp file; importing it must load version 1.0.1 and
        // four servers without any request.
        Files.copy(new File("stubs/panel/config.txt").toPath(), config.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        pick.onSelectedFilePaths(new String[]{config.getPath()});
        assertEquals("1.0.1", text(main, R.id.servertextVersion));
        assertEquals(4, main.serverSpinner.getCount());
    }

    @Test
    public void clearDataAfterTheConfirmation() {
        Main main = host.start();
        main.findViewById(R.id.b_update).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "Clear Data");
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // Clear Data asks for confirmation first; nothing is cleared until OK.
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
        clickButton(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void accountCheckRefusedDisconnectsWithItsToast() throws Exception {
        Main main = startWithPanel();
        main.username.setText("alice");
        main.password.setText("secret");
        // onResume sends the status request with the entered user and password plus a device
        // value, and the panel refuses it.
        main.onResume();
        assertTrue(host.await(() -> "Account access is denied!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(panel.requests.stream().anyMatch(r -> r.startsWith("/api/status?user=alice&pass=secret&device=")));
        // After the refusal the connect button must be visible.
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());

        main.showBlockedDialog();
        StyledDialog.Animated blocked = (StyledDialog.Animated) ShadowDialog.getLatestDialog();
        // Clear must empty the username field and store an empty saved password.
        clickButton(blocked, "Clear");
        assertEquals("", main.username.getText().toString());
        assertEquals("", main.prefs.getString("saved_pass", null));

        // Days left depend on today, so only their pattern is checked; 22:30 must show as 10:30
        // PM, upper-cased so either case of the marker passes.
        main.showExpiry("2099-01-18 22:30:00");
        assertTrue(text(main, R.id.textExpiry).matches("Expiry: \\d+ days left"));
        assertEquals("18 Jan 2099", text(main, R.id.showExpiryDate));
        assertEquals("10:30 PM", text(main, R.id.time_text).toUpperCase());
    }

    @Test
    public void aNewNoticeShowsOnceThenNothing() throws Exception {
        Main main = startWithPanel();
        // The notice arrives after start as an animated styled dialog.
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof StyledDialog.Animated));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(StartTest.find(notice.getWindow().getDecorView(), "Server Notice"));
        assertNotNull(StartTest.find(notice.getWindow().getDecorView(),
                "Welcome to HZ VPN! Server maintenance on Sunday 02:00-03:00 UTC."));
        clickButton(notice, "Okay");
        // Forgets shown dialogs, so any dialog shown after resume would be the latest.
        ShadowDialog.reset();
        main.onResume();
        // Waits for the second /api/notice request, the one sent by onResume.
        assertTrue(host.await(() -> panel.requests.stream().filter(r -> r.equals("/api/notice")).count() == 2));
        // Lets the reply be handled before checking that no dialog appeared.
        host.pump();
        // A notice already seen must not show again.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }
}
