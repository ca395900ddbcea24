/*
 * Checks InjectorService's static helpers: filling placeholders in payloads, reading the local
 * proxy from the config, and splitting an upstream host:port with fallbacks.
 */
package de.blinkt.openvpn.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The injector's rules: payload placeholders, the local proxy and the upstream from their settings. */
@RunWith(RobolectricTestRunner.class)
public class InjectorRulesTest {
    @Test
    public void payloadPlaceholdersAreFilled() {
        // Worked example: [host_port] becomes "a.test:443", [protocol] becomes "HTTP/1.1", [crlf]
        // becomes CR LF, [sni] becomes the third value and [ua] becomes USER_AGENT. The trailing
        // [cr][lf][lf] becomes CR LF LF.
        assertEquals("CONNECT a.test:443 HTTP/1.1\r\nHost: a.test\r\nX-Sni: f.test\r\nUser-Agent: "
                        + InjectorService.USER_AGENT + "\r\n\n",
                InjectorService.fillPayload("CONNECT [host_port] [protocol][crlf]Host: [host][crlf]X-Sni: [sni]"
                        + "[crlf]User-Agent: [ua][cr][lf][lf]", "a.test", "443", "f.test"));
    }

    @Test
    public void localProxyAndUpstreamComeFromTheirSettings() {
        assertArrayEquals(new String[]{"localhost", "8989"},
                InjectorService.localProxy("remote a.test 1194\nhttp-proxy localhost 8989\nhttp-proxy-retry\n"));
        // A config with no http-proxy line gives null.
        assertNull(InjectorService.localProxy("remote a.test 1194\n#\nclient\n"));
        assertArrayEquals(new String[]{"p.test", "3128"}, InjectorService.hostPort("p.test:3128", "a.test", "1"));
        // A value without a colon is dropped entirely, and both defaults are used.
        assertArrayEquals(new String[]{"a.test", "1"}, InjectorService.hostPort("p.test", "a.test", "1"));
    }
}
