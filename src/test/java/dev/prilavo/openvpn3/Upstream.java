package dev.prilavo.openvpn3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIMatcher;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;

/** A server on this machine standing for the VPN server or the remote proxy: records what it receives. */
public class Upstream implements AutoCloseable {
    public final ServerSocket server;
    /**
     * Locked on itself, since the reader thread writes while tests read.
     */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public volatile String sni;
    /**
     * The accepted socket; null until a client connects.
     */
    public volatile Socket client;

    public Upstream(int port, boolean tls, String reply) throws Exception {
        server = tls ? tlsServer() : new ServerSocket();
        // Lets a test bind the same port again right after an earlier close.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        if (server instanceof SSLServerSocket) {
            SSLParameters params = ((SSLServerSocket) server).getSSLParameters();
            // Type 0 is the host name type; the matcher records the name and accepts every one, so
            // SNI never fails the handshake.
            params.setSNIMatchers(Collections.singletonList(new SNIMatcher(0) {
                @Override
                public boolean matches(SNIServerName name) {
                    sni = new String(name.getEncoded(), StandardCharsets.US_ASCII);
                    return true;
                }
            }));
            ((SSLServerSocket) server).setSSLParameters(params);
        }
        new Thread(() -> {
            try (Socket s = server.accept()) {
                client = s;
                InputStream in = s.getInputStream();
                byte[] buf = new byte[4096];
                int n;
                // A null reply means never reply.
                boolean replied = reply == null;
                // Reads until the client closes, when read returns -1.
                while ((n = in.read(buf)) >= 0) {
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                    // Checked after each chunk; the reply goes out at most once.
                    if (!replied && text().contains("\r\n\r\n")) {
                        s.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                        replied = true;
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    /** What it received, less the keepalive pings the VPN sends once a second when idle. */
    public String text() {
        synchronized (received) {
            // Strips each PING line before returning.
            return received.toString(StandardCharsets.UTF_8).replace("PING\n", "");
        }
    }

    static ServerSocket tlsServer() throws Exception {
        File store = new File("target/upstream.p12");
        // On first use keytool makes an RSA key pair in a PKCS12 store; waitFor blocks until the
        // file exists, and later runs reuse it.
        if (!store.exists())
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "up",
                    "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=upstream", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                    .inheritIO().start().waitFor();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // No trust managers or random source are given, so the defaults apply.
        ctx.init(kmf.getKeyManagers(), null, null);
        // The socket is returned unbound; the constructor binds it.
        return ctx.getServerSocketFactory().createServerSocket();
    }

    @Override
    public void close() throws Exception {
        // Closing the listening socket makes a pending accept throw, ending the thread; an
        // accepted client socket is left open here.
        server.close();
    }
}
