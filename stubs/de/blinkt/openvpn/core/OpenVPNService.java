/* Stand-in for a piece of ics-openvpn, which is not served; written from the app's calls. */
/*
 * The engine (tun device and native openvpn) can't run here: given a profile, this opens the TCP
 * connection it names (through its http-proxy when there is one), reports the states, counts the
 * bytes it moves and closes on stopVPN.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import dev.ekbal.hzvpn.udp.R;
import unnamed.ConnectionLevel;
import unnamed.ProfileStore;
import unnamed.ServerProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.profileUUID";
    private static volatile long connectedSince;
    private volatile Socket socket;
    private volatile boolean stopping;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction()))
            return binder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction()))
            stopVPN(false);
        else if (intent != null && intent.hasExtra(EXTRA_PROFILE)) {
            ServerProfile profile = ProfileStore.get(this, intent.getStringExtra(EXTRA_PROFILE));
            if (profile != null) {
                stopVPN(true);
                new Thread(() -> run(profile)).start();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * The replaceConnection flag is ignored here, unlike ics-openvpn, which hands it to its
     * management thread; the call only closes the socket that run holds and returns false when
     * none is open.
     */
    public synchronized boolean stopVPN(boolean replaceConnection) {
        Socket s = socket;
        if (s == null)
            return false;
        stopping = true;
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    private void run(ServerProfile profile) {
        VpnStatus.setConnectedVPNProfile(profile.getUuidString());
        VpnStatus.updateStateString("TCP_CONNECT", "", R.string.state_connecting,
                ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        long in = 0, out = 0;
        try (Socket s = new Socket()) {
            synchronized (this) {
                stopping = false;
                socket = s;
            }
            boolean viaProxy = !profile.proxyHost.isEmpty();
            s.connect(new InetSocketAddress(viaProxy ? profile.proxyHost : profile.remoteHost,
                    Integer.parseInt(viaProxy ? profile.proxyPort : profile.remotePort)), 10000);
            InputStream is = s.getInputStream();
            OutputStream os = s.getOutputStream();
            if (viaProxy) {
                byte[] connect = ("CONNECT " + profile.remoteHost + ":" + profile.remotePort + " HTTP/1.0\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                os.write(connect);
                out += connect.length;
                String status = readHeader(is);
                in += status.length();
                if (!status.startsWith("HTTP/1.") || status.length() < 10 || status.charAt(9) != '2')
                    throw new IOException("HTTP proxy refused: " + status.split("\r\n")[0]);
            }
            VpnStatus.updateStateString("WAIT", "", R.string.state_wait, ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            byte[] auth = (profile.username + "\n" + profile.password + "\n").getBytes(StandardCharsets.UTF_8);
            os.write(auth);
            out += auth.length;
            // These states follow one another without waiting for anything from the server, unlike
            // ics-openvpn, where each is reported by the running engine as it happens.
            VpnStatus.updateStateString("AUTH", "", R.string.state_auth, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
            VpnStatus.updateStateString("GET_CONFIG", "", R.string.state_get_config, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
            VpnStatus.updateStateString("ASSIGN_IP", "", R.string.state_assign_ip, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
            VpnStatus.updateStateString("ADD_ROUTES", "", R.string.state_add_routes, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
            connectedSince = System.currentTimeMillis();
            VpnStatus.updateStateString("CONNECTED", "SUCCESS", R.string.state_connected, ConnectionLevel.LEVEL_CONNECTED);
            VpnStatus.updateByteCount(in, out);
            s.setSoTimeout(1000);
            byte[] buf = new byte[8192];
            byte[] ping = "PING\n".getBytes(StandardCharsets.US_ASCII);
            while (true) {
                try {
                    int n = is.read(buf);
                    if (n < 0)
                        break;
                    in += n;
                } catch (java.net.SocketTimeoutException timeout) {
                    os.write(ping);
                    out += ping.length;
                }
                VpnStatus.updateByteCount(in, out);
            }
            throw new IOException("Connection closed by the server");
        } catch (IOException | RuntimeException e) {
            connectedSince = 0;
            if (stopping)
                VpnStatus.updateStateString("NOPROCESS", "", R.string.state_disconnected, ConnectionLevel.LEVEL_NOTCONNECTED);
            else
                VpnStatus.updateStateString("NOPROCESS", String.valueOf(e.getMessage()), R.string.state_disconnected,
                        ConnectionLevel.LEVEL_NOTCONNECTED);
        } finally {
            socket = null;
        }
    }

    static String readHeader(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while (!sb.toString().endsWith("\r\n\r\n") && (c = is.read()) >= 0)
            sb.append((char) c);
        return sb.toString();
    }

    /**
     * The res argument is not used, so the units are fixed English text, whereas ics-openvpn takes
     * them from string resources.
     */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        if (speed)
            bytes = bytes * 8;
        int unit = speed ? 1000 : 1024;
        String suffix = speed ? "bit/s" : "B";
        if (bytes < unit)
            return bytes + " " + suffix;
        int exp = Math.min((int) (Math.log(bytes) / Math.log(unit)), 4);
        return String.format(Locale.getDefault(), "%.1f %s%s", bytes / Math.pow(unit, exp),
                "kMGT".charAt(exp - 1), suffix);
    }

    /** The time connected, as HH:MM:SS. */
    public static String getDuration() {
        long since = connectedSince;
        long s = since == 0 ? 0 : (System.currentTimeMillis() - since) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
