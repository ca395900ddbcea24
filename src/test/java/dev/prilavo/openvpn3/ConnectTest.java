/*
 * Drives Main end to end under Robolectric through AppHost. Each test picks a server and a payload
 * by tunnel type, connects, and answers the VPN permission through LaunchVPN or through Main
 * itself. It then checks what an Upstream on a local port received, along with the UI, the
 * preferences and TunnelStatus. Tunnel types 0, 2, 3, 4, 5 and 6 are covered. Other tests cover
 * the account panel, a refused proxy, an unusable profile, missing credentials and the traffic
 * display.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONObject;

import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import dev.ekbal.hzvpn.udp.R;
import panel.PanelServer;
import dev.prilavo.openvpn3.views.CircleProgressBar;
import unnamed.TunnelStatus;

/** Jobs 2 and 5: connecting through each payload tunnel type, and disconnecting. */
@RunWith(RobolectricTestRunner.class)
// JSSE on both ends, so that the test server can read the SNI the injector sends.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConnectTest {
    /**
     * The username and password one per line, as connectStarted types them. An Upstream whose text
     * ends with this has been reached by the VPN after any payload.
     */
    static final String AUTH = "alice\nsecret\n";
    AppHost host;

    /** Ends the tunnel and the VPN, so that no connection outlives its test and reports into the next. */
    @After
    public void stop() throws Exception {
        // Tests that end before building a host have nothing to stop.
        if (host == null)
            return;
        if (host.main.injectorService != null)
            host.main.injectorService.stopTunnel();
        OpenVPNService vpn = (OpenVPNService) host.services.get(OpenVPNService.class.getName());
        // Keeps pumping until stopVPN(false) reports false, and fails the test if that doesn't
        // happen within await's limit.
        assertTrue(host.await(() -> !vpn.stopVPN(false)));
    }

    /** Starts the app, chooses Singapore 1 and the payload of the type, types credentials and connects. */
    Main connect(int tunnelType) throws Exception {
        host = new AppHost();
        return connectStarted(host.start(), tunnelType);
    }

    Main connectStarted(Main main, int tunnelType) throws Exception {
        // Selects index 1 of the server spinner. The loop then takes the last payload whose
        // tunnelType matches, leaving the selection unchanged if none does.
        main.serverSpinner.setSelection(1);
        for (int n = 0; n < main.payloads.size(); n++)
            if (main.payloads.get(n).getInt("tunnelType") == tunnelType)
                main.payloadSpinner.setSelection(n);
        main.username.setText("alice");
        main.password.setText("secret");
        main.connectButton.performClick();
        // Delivers the services the click started and runs the posted UI work.
        host.pump();
        return main;
    }

    /** The host's part of LaunchVPN: it is started, asks for the VPN permission, the user grants it. */
    void grantVpn(Main main) throws Exception {
        // Waits for Main to start LaunchVPN and checks the target. It then builds LaunchVPN from
        // that same intent and answers its permission request with RESULT_OK. The pump hands on
        // whatever LaunchVPN then starts.
        assertTrue(host.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        Activity launchVpn = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
        Intent permission = shadowOf(launchVpn).getNextStartedActivityForResult().intent;
        shadowOf(launchVpn).receiveResult(permission, Activity.RESULT_OK, null);
        host.pump();
    }

    void assertConnected(Main main, Upstream server) throws Exception {
        // The failure message carries what the Upstream received, plus the VPN log.
        boolean received = host.await(() -> server.text().endsWith(AUTH));
        assertTrue(server.text() + VpnStatus.log, received);
        assertTrue(host.await(() -> "Connected".contentEquals(((TextView) main.findViewById(R.id.vpnstatus)).getText())));
        // A successful connect stores the username in Main's preferences and hides the connect
        // button.
        assertEquals("alice", main.prefs.getString("saved_user", ""));
        assertEquals(View.GONE, main.connectButton.getVisibility());
    }

    @Test
    public void httpProxyPayloadReachesTheProxyThenTheVpnConnects() throws Exception {
        // The Upstream listens on port 18080 and replies 200. Type 2 sends a CONNECT to the
        // server's port 1194 with Host and User-Agent headers, and the VPN's data then follows
        // through it.
        try (Upstream proxy = new Upstream(18080, false, "HTTP/1.1 200 OK\r\n\r\n")) {
            Main main = connect(2);
            grantVpn(main);
            assertConnected(main, proxy);
            assertTrue(proxy.text().startsWith("CONNECT sg1.hzvpn.test:1194 HTTP/1.1\r\nHost: sg1.hzvpn.test\r\n"
                    + "User-Agent: " + InjectorService.USER_AGENT + "\r\n\r\n"));
            assertEquals(TunnelStatus.CONNECTED, TunnelStatus.getState());

            // Disconnecting gives the controls back: the connect button is visible, the status
            // reads Disconnected, the tunnel state is DISCONNECTED and the username is editable
            // again.
            main.disconnectButton.performClick();
            assertTrue(host.await(() -> main.connectButton.getVisibility() == View.VISIBLE
                    && "Disconnected".contentEquals(((TextView) main.findViewById(R.id.status)).getText())));
            assertEquals(TunnelStatus.DISCONNECTED, TunnelStatus.getState());
            assertTrue(main.username.isEnabled());
        }
    }

    @Test
    public void proxyPayloadWithItsOwnPortUsesThatPort() throws Exception {
        try (Upstream proxy = new Upstream(18080, false, "HTTP/1.1 200 OK\r\n\r\n")) {
            // Type 5 sends an absolute-URI GET through the same proxy, and the config's server key
            // becomes 18443, the payload's own port.
            Main main = connect(5);
            grantVpn(main);
            assertConnected(main, proxy);
            assertTrue(proxy.text().startsWith("GET http://sg1.hzvpn.test/ HTTP/1.1\r\nHost: sg1.hzvpn.test\r\n"));
            assertTrue(main.injectorService != null && "18443".equals(unnamed.InjectorConfig.getInstance(main).getServerKey()));
        }
    }

    @Test
    public void sslTunnelsSendTheSniAndThePayload() throws Exception {
        // The true flag gives the TLS variant, whose SNI the Upstream records. With no reply
        // configured, type 3 sends no request of its own, so the server sees only AUTH.
        try (Upstream server = new Upstream(1194, true, null)) {
            Main main = connect(3);
            grantVpn(main);
            assertConnected(main, server);
            assertEquals("cdn-sg1.hzvpn.test", server.sni);
            assertEquals(AUTH, server.text());
        }
        // @After runs once per test, so the second connection here needs its own stop first.
        stop();
        // Here the Upstream answers 101 to type 4's websocket upgrade GET, which carries the Host
        // header.
        try (Upstream server = new Upstream(1194, true, "HTTP/1.1 101 Switching Protocols\r\n\r\n")) {
            Main main = connect(4);
            grantVpn(main);
            assertConnected(main, server);
            assertEquals("cdn-sg1.hzvpn.test", server.sni);
            assertTrue(server.text().startsWith("GET / HTTP/1.1\r\nHost: sg1.hzvpn.test\r\nUpgrade: websocket\r\n\r\n"));
        }
    }

    @Test
    public void directTunnelConnectsToTheServerItself() throws Exception {
        // Type 0 connects straight to port 1194, so the server sees nothing but AUTH.
        try (Upstream server = new Upstream(1194, false, null)) {
            Main main = connect(0);
            grantVpn(main);
            assertConnected(main, server);
            assertEquals(AUTH, server.text());
        }
    }

    @Test
    public void plainOpenVpnAsksPermissionThenConnectsToTheServer() throws Exception {
        try (Upstream server = new Upstream(1194, false, null)) {
            // Type 6 is plain OpenVPN: Main asks for the permission itself, without LaunchVPN, and
            // the tunnel state reads USER_VPN_PERMISSION while it waits.
            Main main = connect(6);
            Intent permission = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(TunnelStatus.USER_VPN_PERMISSION, TunnelStatus.getState());
            shadowOf(main).receiveResult(permission, Activity.RESULT_OK, null);
            host.pump();
            assertConnected(main, server);
            assertEquals(AUTH, server.text());
        }
    }

    @Test
    public void deniedVpnPermissionStartsNothing() throws Exception {
        // After the permission is cancelled, the started-service queue must be empty.
        Main main = connect(6);
        Intent permission = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void unusableProfileGivesItsToastAndStartsNoVpn() throws Exception {
        host = new AppHost();
        Main main = host.start();
        // A config with no remote makes the profile unusable. Earlier activity starts are cleared
        // so that the null check below sees only what onReady starts.
        unnamed.InjectorConfig.getInstance(main).setVpnConfig("client\n");
        shadowOf(main).clearNextStartedActivities();
        main.onReady();
        assertEquals("No remote in the config", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void customTweakAndEachAutoModeSendWhatTheyDescribe() throws Exception {
        // Expected text per mode: modes -1 and 0 use slot 0, and mode 2 uses slot 2. Slot 1 is
        // unused, because mode 1 is checked against AUTH alone.
        String[] expected = {"CONNECT sg1.hzvpn.test:1194 HTTP/1.1\r\nHost: sg1.hzvpn.test\r\n\r\n" + AUTH, null, AUTH};
        // Mode -1 is the custom tweak with auto mode off, and modes 0 to 2 are the auto modes. The
        // Upstream uses TLS only for mode 1, whose tunnel type becomes 3.
        for (int mode = -1; mode < 3; mode++) {
            try (Upstream server = new Upstream(1194, mode == 1, "HTTP/1.1 200 OK\r\n\r\n")) {
                host = new AppHost();
                host.main = host.start();
                // The settings are written, then the activity is destroyed and started again so
                // that the new Main is created with them.
                host.main.prefs.edit().putBoolean("showTweaks", true).putBoolean("useTweak", true).putBoolean("autoTunnelEnable", mode >= 0)
                        .putInt("autoTunnelModeSelect", mode).commit();
                host.controller.pause().stop().destroy();
                Main main = connectStarted(host.start(), 2);
                assertEquals("My Tweak", ((JSONObject) main.networksSpinner.getSelectedItem()).getString("name"));
                grantVpn(main);
                assertConnected(main, server);
                // Worked example: for mode 1 the index is 2, so the tunnel type must be 3. Modes
                // -1 and 0 keep the chosen type 2, and mode 2 gives 0.
                assertEquals(new int[]{2, 2, 3, 0}[mode + 1], unnamed.InjectorConfig.getInstance(main).getTunnelType());
                if (mode != 1)
                    assertEquals(expected[mode == -1 ? 0 : mode], server.text());
                else
                    assertEquals(AUTH, server.text());
            }
            // Each mode's connection is stopped before the next mode builds a new host.
            stop();
        }
    }

    @Test
    public void statusTrafficAndGraphFollowTheConnection() throws Exception {
        try (Upstream server = new Upstream(1194, false, null)) {
            Main main = connect(0);
            grantVpn(main);
            assertConnected(main, server);
            // Advances the main looper by one second so that time-based updates run before the
            // progress circle is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            CircleProgressBar circle = main.findViewById(R.id.custom_progressBar);
            assertEquals(100f, circle.getProgress(), 0.01f);
            assertEquals(main.getResources().getColor(R.color.connected), circle.getColor());
            assertEquals("Connected", ((TextView) main.findViewById(R.id.status)).getText().toString());
            // The 5000 bytes from the Upstream show as 4.9 kB: 5000 / 1024 = 4.88, rounded to one
            // decimal.
            server.client.getOutputStream().write(new byte[5000]);
            TextView in = main.findViewById(R.id.bytes_in);
            assertTrue(host.await(() -> in.getText().toString().equals("4.9 kB")));
            assertTrue(main.speedStatus.getText().toString().startsWith("\u2193" + "4.9 kB"));
            // The byte count arrives from another thread. Right after join the label still reads
            // 4.9 kB, so the update is posted to the main thread and shows only after a pump.
            Thread engine = new Thread(() -> main.updateByteCount(123456789, 0, 0, 0));
            engine.start();
            engine.join();
            assertEquals("4.9 kB", in.getText().toString());
            // 123456789 / 1048576 = 117.74, shown as 117.7 MB.
            assertTrue(host.await(() -> in.getText().toString().equals("117.7 MB")));
            // Row 0 of the graph list gets a chart with two data sets and a maximum above zero.
            View row = main.graphAdapter.getView(0, null, main.graphListView);
            LineChart chart = row.findViewById(R.id.chart);
            assertEquals(2, chart.getData().getDataSetCount());
            assertTrue(chart.getData().getYMax() > 0);
            assertTrue(host.await(() -> !"00:00:00".equals(main.durationText.getText().toString())));

            CheckBox logScale = main.findViewById(R.id.useLogScale);
            // Log scale is ticked before disconnecting, and the recreated activity must still show
            // it ticked, so the choice is persisted.
            logScale.performClick();
            main.disconnectButton.performClick();
            host.pump();
            host.controller.pause().stop().destroy();
            assertTrue(((CheckBox) host.start().findViewById(R.id.useLogScale)).isChecked());
        }
    }

    @Test
    public void refusedAccountCheckAfterConnectingDisconnects() throws Exception {
        // Serves the account panel from the stubs directory; it is stopped in finally even if an
        // assertion fails.
        PanelServer panel = new PanelServer(new File("stubs/panel"));
        try (Upstream server = new Upstream(1194, false, null)) {
            host = new AppHost();
            Main main = host.start();
            // Waits until the server spinner holds four entries before connecting, so that the
            // selection at index 1 exists.
            assertTrue(host.await(() -> main.serverSpinner.getCount() == 4));
            // No permission is granted here. The refused account check must give the controls back
            // with its toast, and leave the tunnel not running. It must also have sent the
            // credentials, the device hash and the model to the status endpoint.
            connectStarted(main, 0);
            assertTrue(host.await(() -> "Account access is denied!".equals(ShadowToast.getTextOfLatestToast())
                    && main.connectButton.getVisibility() == View.VISIBLE));
            assertTrue(panel.requests.contains("/api/status?user=alice&pass=secret&device=" + Main.getDeviceHash()
                    + "&model=" + android.os.Build.MODEL));
            assertTrue(host.await(() -> !TunnelStatus.isRunning()));
        } finally {
            panel.stop();
        }
    }

    @Test
    public void proxyDownFailsTheTunnelAndGivesTheControlsBack() throws Exception {
        // No Upstream listens on the proxy port, so the proxy connection fails.
        Main main = connect(2);
        grantVpn(main);
        assertTrue(host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Proxy connection failed")));
        assertTrue(host.await(() -> main.connectButton.getVisibility() == View.VISIBLE
                && "Disconnected".contentEquals(((TextView) main.findViewById(R.id.status)).getText())));
        // The log line follows the "state: message" form that TunnelStatus.updateState writes.
        assertTrue(VpnStatus.getLastCleanLogMessage(main).startsWith("NOPROCESS: HTTP proxy refused"));
    }

    @Test
    public void emptyPasswordGivesTheToastAndStartsNothing() throws Exception {
        host = new AppHost();
        Main main = host.start();
        main.username.setText("alice");
        // Only the username is filled in. The click must show the toast, start no service and
        // leave the connect button shown.
        main.connectButton.performClick();
        assertEquals("Please enter username and password!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());
    }
}
