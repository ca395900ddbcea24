/*
 * Checks plain rules with no screen flow: version comparison on Main, byte and speed formatting in
 * OpenVPNService, and the state table in TunnelStatus.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.blinkt.openvpn.core.OpenVPNService;
import dev.ekbal.hzvpn.udp.R;
import unnamed.ConnectionLevel;
import unnamed.TunnelStatus;

/** The rules the jobs rest on: versions, byte counts, tunnel states. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void newerVersionComparesNumberByNumber() {
        Main main = new AppHost().start();
        // Parts compare as numbers, so 10 beats 9 where text order would not; 1.0.1 beats 1.0, and
        // equal versions are not newer.
        assertTrue(main.isNewerVersion("1.0.10", "1.0.9"));
        assertTrue(main.isNewerVersion("1.0.1", "1.0"));
        assertFalse(main.isNewerVersion("1.0.1", "1.0.1"));
        assertFalse(main.isNewerVersion("0.9.9", "1.0.0"));
    }

    @Test
    public void byteCountsAndSpeedsAreHumanReadable() {
        // Under 1024 bytes shows as is; 1536 is 1.5 times 1024 so 1.5 kB; 2 shifted left 20 is 2
        // times 1048576 so 2.0 MB.
        assertEquals("512 B", OpenVPNService.humanReadableByteCount(512, false, null));
        assertEquals("1.5 kB", OpenVPNService.humanReadableByteCount(1536, false, null));
        assertEquals("2.0 MB", OpenVPNService.humanReadableByteCount(2L << 20, false, null));
        // Speed mode counts bits on a base of 1000: 1000 bytes times 8 is 8000 bits, so 8.0
        // kbit/s.
        assertEquals("8.0 kbit/s", OpenVPNService.humanReadableByteCount(1000, true, null));
    }

    @Test
    public void tunnelStatesMapToTheirTexts() {
        TunnelStatus.updateState(TunnelStatus.STARTING, "", R.string.state_connecting, ConnectionLevel.LEVEL_START);
        // STARTING counts as running and DISCONNECTED does not.
        assertTrue(TunnelStatus.isRunning());
        TunnelStatus.updateState(TunnelStatus.DISCONNECTED, "", R.string.state_disconnected, ConnectionLevel.LEVEL_NOTCONNECTED);
        assertFalse(TunnelStatus.isRunning());
        assertEquals(R.string.state_connected, TunnelStatus.getStateResource(TunnelStatus.CONNECTED));
        assertEquals(R.string.state_connecting, TunnelStatus.getStateResource(TunnelStatus.STARTING));
        // NOPROCESS maps to the disconnected text.
        assertEquals(R.string.state_disconnected, TunnelStatus.getStateResource(TunnelStatus.NOPROCESS));
        assertEquals(R.string.state_user_vpn_permission, TunnelStatus.getStateResource(TunnelStatus.USER_VPN_PERMISSION));
    }
}
