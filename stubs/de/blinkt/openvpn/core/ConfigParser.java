/* Stand-in for a piece of ics-openvpn, which is not served; written from the app's calls. */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.ServerProfile;

/** Parses an OpenVPN config (options a line, inline blocks) into a ServerProfile. */
public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final HashMap<String, List<List<String>>> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while (!("</" + tag + ">").equals(inner = in.readLine())) {
                    if (inner == null)
                        throw new ConfigParseError("No closing tag for <" + tag + ">");
                    body.append(inner).append('\n');
                }
                add(Arrays.asList(tag, body.toString()));
            } else {
                // This splits on whitespace only, whereas ics-openvpn's parser also honours quoted
                // and backslash-escaped arguments.
                add(Arrays.asList(line.split("\\s+")));
            }
        }
    }

    private void add(List<String> option) {
        options.computeIfAbsent(option.get(0), k -> new ArrayList<>()).add(option);
    }

    private List<String> first(String name) {
        List<List<String>> all = options.get(name);
        return all == null ? null : all.get(0);
    }

    public ServerProfile convertProfile() throws ConfigParseError {
        // Only the first remote line is used, whereas ics-openvpn turns each remote line into its
        // own connection entry.
        List<String> remote = first("remote");
        if (remote == null || remote.size() < 2)
            throw new ConfigParseError("No remote in the config");
        ServerProfile p = new ServerProfile();
        p.remoteHost = remote.get(1);
        if (remote.size() > 2)
            p.remotePort = remote.get(2);
        List<String> proto = first("proto");
        String protocol = remote.size() > 3 ? remote.get(3) : proto != null && proto.size() > 1 ? proto.get(1) : "udp";
        p.useTcp = protocol.startsWith("tcp");
        List<String> proxy = first("http-proxy");
        if (proxy != null) {
            if (proxy.size() < 3)
                throw new ConfigParseError("http-proxy needs a host and a port");
            p.proxyHost = proxy.get(1);
            p.proxyPort = proxy.get(2);
            p.useTcp = true;
        }
        List<List<String>> auth = options.get("auth-user-pass");
        p.authUserPass = auth != null;
        if (auth != null)
            for (List<String> a : auth)
                if (a.size() > 1 && a.get(1).contains("\n")) {
                    String[] lines = a.get(1).split("\n");
                    p.username = lines[0];
                    p.password = lines.length > 1 ? lines[1] : "";
                }
        return p;
    }
}
