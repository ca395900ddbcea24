/*
 * Feeds config text through ConfigParser and its profile conversion. The tests check which fields
 * the directives set and which configs are refused with ConfigParseError.
 */
package de.blinkt.openvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.StringReader;

import unnamed.ServerProfile;

/** The OpenVPN config parser: the lines the app's profiles hold, and its errors. */
public class ConfigParserTest {
    static ServerProfile parse(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(config));
        return parser.convertProfile();
    }

    @Test
    public void readsRemoteProxyProtocolAndInlineCredentials() throws Exception {
        // The http-proxy forces TCP despite "proto udp". The comment and the other directives
        // don't stop the parse, and a bare auth-user-pass only sets the flag.
        ServerProfile p = parse("remote sg1.hzvpn.test 1194\nhttp-proxy localhost 8989\n# comment\nclient\n"
                + "proto udp\nauth-user-pass\n");
        assertEquals("sg1.hzvpn.test", p.remoteHost);
        assertEquals("1194", p.remotePort);
        assertEquals("localhost", p.proxyHost);
        assertEquals("8989", p.proxyPort);
        assertTrue("an http-proxy needs TCP", p.useTcp);
        assertTrue(p.authUserPass);

        // The remote's tcp-client overrides proto, and an inline auth-user-pass block gives the
        // username line, then the password line.
        p = parse("remote a.test 443 tcp-client\nproto udp\n<auth-user-pass>\nalice\nsecret\n</auth-user-pass>\n");
        assertTrue("the remote's protocol wins", p.useTcp);
        assertEquals("alice", p.username);
        assertEquals("secret", p.password);
        // A remote with no port or protocol keeps the defaults: UDP on port 1194.
        assertFalse(parse("remote a.test\n").useTcp);
        assertEquals("1194", parse("remote a.test\n").remotePort);
    }

    @Test
    public void badConfigsAreRefused() {
        // Refused cases: a config with no remote, an inline block that is never closed, and an
        // http-proxy without a port.
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("client\ndev tun\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote a.test 1194\n<ca>\nabc\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote a.test 1194\nhttp-proxy localhost\n"));
    }
}
