package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Asks for hosts (one per line, host or host:port), checks them in the background with an HTTP
 * request and hands the first that answers to onResult; onCancel when cancelled.
 */
public class HostScanner {
    public interface Listener {
        void onCancel();

        void onResult(String host);
    }

    private final Activity activity;
    private Listener listener;
    private volatile boolean cancelled;

    public HostScanner(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        EditText hosts = new EditText(activity);
        hosts.setHint("one host per line");
        new AlertDialog.Builder(activity)
                .setTitle("Scan hosts")
                .setView(hosts)
                .setPositiveButton("Scan", (d, w) -> scan(hosts.getText().toString().split("\\s+")))
                .setNegativeButton("Cancel", (d, w) -> cancel())
                .show();
    }

    public void cancel() {
        cancelled = true;
        listener.onCancel();
    }

    void scan(String[] hosts) {
        new Thread(() -> {
            for (String host : hosts) {
                if (cancelled)
                    return;
                if (!host.isEmpty() && answers(host)) {
                    activity.runOnUiThread(() -> listener.onResult(host));
                    return;
                }
            }
            activity.runOnUiThread(listener::onCancel);
        }).start();
    }

    static boolean answers(String host) {
        try (Socket socket = new Socket()) {
            String name = host;
            int port = 80, colon = host.lastIndexOf(':');
            if (colon > 0) {
                name = host.substring(0, colon);
                port = Integer.parseInt(host.substring(colon + 1));
            }
            socket.connect(new InetSocketAddress(name, port), 3000);
            socket.setSoTimeout(3000);
            OutputStream out = socket.getOutputStream();
            out.write(("HEAD / HTTP/1.1\r\nHost: " + name + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            return line != null && line.startsWith("HTTP/");
        } catch (Exception e) {
            return false;
        }
    }
}
