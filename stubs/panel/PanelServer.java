/*
 * Stand-in for the app's panel server, which can't be had here. It serves the config and the notice
 * from the files in its folder (config.txt, notice.txt) and, standing for a licence server, refuses
 * every account status query. Runs point the panel's host name at this machine (stubs/hosts).
 * Start by hand: java -cp target/classes panel.PanelServer stubs/panel
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanelServer {
    public static final int PORT = 8089;
    public final HttpServer server;
    /** The paths and queries asked, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public PanelServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/config", x -> file(x, new File(folder, "config.txt")));
        server.createContext("/api/notice", x -> file(x, new File(folder, "notice.txt")));
        server.createContext("/api/status", x -> answer(x, 200, "{\"accountState\":\"fail\"}"));
        server.start();
    }

    private void file(HttpExchange x, File f) throws IOException {
        if (f.exists())
            answer(x, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        else
            answer(x, 404, "");
    }

    private void answer(HttpExchange x, int code, String body) throws IOException {
        requests.add(x.getRequestURI().toString());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new PanelServer(new File(args.length > 0 ? args[0] : "stubs/panel"));
        System.out.println("Panel stand-in on port " + PORT);
    }
}
