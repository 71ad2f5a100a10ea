package iconserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the icon server that Restful.getIcon asks at start (the real one is not rebuilt).
 * It listens on loopback and answers every GET, whatever its query (platform, clientId), with an
 * IconResult JSON object built from its arguments, given as name=value:
 * <pre>
 * java stubs/iconserver/IconServer.java port=8765 success=true classicIcon=false force=true country=vn
 * </pre>
 * port is the listening port; success, classicIcon and force are booleans; country and message are
 * strings. A field left out is left out of the answer, so the game applies its own default. Any
 * country code is passed on; the skin has flags for us, jp, vn, gb, de and fr. The game reads the
 * URL from the setting blockbattle.icon.url, e.g. -Dblockbattle.icon.url=http://127.0.0.1:8765/icon
 */
public class IconServer {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("expected name=value, got " + arg);
            }
            options.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        String port = options.remove("port");
        if (port == null) {
            throw new IllegalArgumentException("port=<number> is required");
        }

        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> option : options.entrySet()) {
            String name = option.getKey();
            String value = option.getValue();
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('"').append(name).append("\":");
            if (name.equals("success") || name.equals("classicIcon") || name.equals("force")) {
                json.append(Boolean.parseBoolean(value));
            } else if (name.equals("country") || name.equals("message")) {
                json.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                throw new IllegalArgumentException("unknown field " + name);
            }
        }
        final byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("icon server on http://127.0.0.1:" + server.getAddress().getPort() + "/ answering " + new String(body, StandardCharsets.UTF_8));
    }
}
