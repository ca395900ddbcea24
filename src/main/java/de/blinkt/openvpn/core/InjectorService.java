package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import dev.ekbal.hzvpn.udp.R;
import dev.prilavo.openvpn3.vpn.SocksDNSService;
import unnamed.ConnectionLevel;
import unnamed.InjectorConfig;
import unnamed.TunnelStatus;

/**
 * The app's payload injector: a local HTTP proxy (the address the OpenVPN profile names as
 * http-proxy) that opens the upstream InjectorConfig names, sends the payload, answers the local
 * client once the upstream accepts and relays both ways until stopped.
 * Tunnel types: 0 direct, 2 HTTP proxy + payload, 3 SSL/SNI, 4 SSL + payload,
 * 5 proxy + payload to the server's own port.
 */
public class InjectorService extends Service {
    public static final String START = "START";
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 14) HZVPN";

    /** The injector's listener. */
    public interface Listener {
        /** A state message of the tunnel. */
        void onMessage(String state);

        /** The tunnel is starting: controls off, any old VPN stopped. */
        void onStarting();

        /** The tunnel is ready: start OpenVPN through it. */
        void onReady();
    }

    public class LocalBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;
    /** Counts starts and stops, so that a start stopped before its tunnel is up reports nothing. */
    private volatile int generation;
    private Listener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && START.equals(intent.getAction()))
            start(InjectorConfig.getInstance(this));
        return START_NOT_STICKY;
    }

    private void tell(Runnable r) {
        if (listener != null)
            main.post(r);
    }

    private void say(String message) {
        VpnStatus.logInfo(message);
        tell(() -> listener.onMessage(message));
    }

    void start(InjectorConfig config) {
        close();
        TunnelStatus.updateState(TunnelStatus.STARTING, "", R.string.state_connecting, ConnectionLevel.LEVEL_START);
        tell(() -> listener.onStarting());
        say("Starting tunnel");
        String[] local = localProxy(config.getVpnConfig());
        int started = ++generation;
        new Thread(() -> {
            ServerSocket ss = null;
            try {
                if (local != null) {
                    ss = new ServerSocket();
                    ss.setReuseAddress(true);
                    ss.bind(new InetSocketAddress(local[0], Integer.parseInt(local[1])));
                    server = ss;
                }
                if (started != generation) {
                    if (ss != null)
                        ss.close();
                    return;
                }
                TunnelStatus.updateState(TunnelStatus.CONNECTED, "", R.string.state_connected, ConnectionLevel.LEVEL_CONNECTED);
                startService(new Intent(this, SocksDNSService.class));
                say("Tunnel is ready");
                tell(() -> listener.onReady());
                while (ss != null) {
                    Socket client = ss.accept();
                    sockets.add(client);
                    new Thread(() -> handle(config, client)).start();
                }
            } catch (IOException | RuntimeException e) {
                if (ss == null || !ss.isBound() || server == ss) {
                    say("Proxy connection failed: " + e.getMessage());
                    stopTunnel();
                }
                closeQuietly(ss);
            }
        }).start();
    }

    /** The host and port of the profile's http-proxy line, or null when it has none. */
    static String[] localProxy(String profile) {
        for (String line : profile.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 3 && parts[0].equals("http-proxy"))
                return new String[]{parts[1], parts[2]};
        }
        return null;
    }

    static String[] hostPort(String value, String host, String port) {
        int colon = value.lastIndexOf(':');
        return colon > 0 ? new String[]{value.substring(0, colon), value.substring(colon + 1)}
                : new String[]{host, port};
    }

    /** The payload with its placeholders filled. */
    static String fillPayload(String payload, String host, String port, String sni) {
        return payload.replace("[crlf]", "\r\n").replace("[cr]", "\r").replace("[lf]", "\n")
                .replace("[host_port]", host + ":" + port).replace("[host]", host).replace("[port]", port)
                .replace("[shost]", sni).replace("[sni]", sni).replace("[ua]", USER_AGENT)
                .replace("[protocol]", "HTTP/1.1");
    }

    private void handle(InjectorConfig config, Socket client) {
        Socket upstream = null;
        try {
            String request = OpenVPNService.readHeader(client.getInputStream());
            int type = config.getTunnelType();
            String host = config.getServerHost();
            String port = type == 5 && !config.getServerKey().isEmpty() ? config.getServerKey() : config.getServerPort();
            String[] target = new String[]{host, port};
            if ((type == 2 || type == 5) && config.isInjectorEnabled() && !config.getInjectorConfig().isEmpty())
                target = hostPort(config.getInjectorConfig(), host, port);
            if ((type == 3 || type == 4) && !config.getSocksConfig().isEmpty())
                target = hostPort(config.getSocksConfig(), host, port);
            upstream = new Socket();
            sockets.add(upstream);
            upstream.connect(new InetSocketAddress(target[0], Integer.parseInt(target[1])), 10000);
            String sni = config.getSni().isEmpty() ? host : config.getSni();
            if (type == 3 || type == 4)
                upstream = tls(upstream, sni, target);
            if (type == 2 || type == 4 || type == 5) {
                String payload = config.getUserAgent().isEmpty() ? request
                        : fillPayload(config.getUserAgent(), host, port, sni);
                OutputStream out = upstream.getOutputStream();
                out.write(payload.getBytes(StandardCharsets.UTF_8));
                out.flush();
                String answer = OpenVPNService.readHeader(upstream.getInputStream());
                say("Proxy response: " + answer.split("\r\n")[0]);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket up = upstream;
            new Thread(() -> relay(client, up)).start();
            relay(up, client);
        } catch (IOException | RuntimeException e) {
            say("Proxy connection failed: " + e.getMessage());
            closeQuietly(client);
            closeQuietly(upstream);
        }
    }

    private Socket tls(Socket plain, String sni, String[] target) throws IOException {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket(plain, target[0], Integer.parseInt(target[1]), true);
            SSLParameters params = socket.getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(sni)));
            socket.setSSLParameters(params);
            socket.startHandshake();
            sockets.add(socket);
            sockets.remove(plain);
            return socket;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void relay(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        closeQuietly(from);
        closeQuietly(to);
    }

    private void closeQuietly(Closeable s) {
        sockets.remove(s);
        try {
            if (s != null)
                s.close();
        } catch (IOException ignored) {
        }
    }

    private void close() {
        ServerSocket ss = server;
        server = null;
        try {
            if (ss != null)
                ss.close();
        } catch (IOException ignored) {
        }
        for (Socket s : sockets)
            closeQuietly(s);
        sockets.clear();
    }

    /** Stops the tunnel. */
    public void stopTunnel() {
        generation++;
        close();
        stopService(new Intent(this, SocksDNSService.class));
        if (TunnelStatus.isRunning())
            TunnelStatus.updateState(TunnelStatus.DISCONNECTED, "", R.string.state_disconnected,
                    ConnectionLevel.LEVEL_NOTCONNECTED);
    }

    @Override
    public void onDestroy() {
        stopTunnel();
        super.onDestroy();
    }
}
