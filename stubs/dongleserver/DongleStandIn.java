/*
 * Stand-in for the meter dongles' own HTTP API, which is a device on its access point (the app's
 * string power_dongleBaseUrl, http://127.0.0.1:8099 for runs and tests). A small HTTP server
 * (com.sun.net.httpserver, bound to 127.0.0.1) that answers both dongle types the app knows:
 *   AMS reader (Amsleser_PowK):
 *     GET  /sysinfo.json        {"mac": "<MAC>"}
 *     POST /save                the Wi-Fi and MQTT settings as a form (s, ss, sp, q, qs, qh, qp, qu,
 *                               qa, qc, qb, qm); kept; answers "OK"
 *   Smart Gateways P1 reader (Smartgateways_P1):
 *     GET  /state               {"Station_MAC": "<MAC>"}
 *     GET  /scan                {"Access_Points": [{"SSID", "Encryption", "Quality"}, ...]}
 *     GET  /wifisave?s=&p=&...  the Wi-Fi and MQTT settings as query parameters; kept; answers "OK"
 * Everything is kept in memory only.
 *
 * A real dongle is one of the two types: started with a type name it answers only that type's paths.
 *
 * In-process (tests): DongleStandIn.start(port, mac, type) ... stop().
 */
package dongleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DongleStandIn {

    private final HttpServer server;
    private final String mac;
    private final String model;
    private final Map<String, String> saved = new LinkedHashMap<>();

    private DongleStandIn(int port, String mac, String model) throws IOException {
        this.mac = mac;
        this.model = model;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** @param type Amsleser_PowK or Smartgateways_P1 (null: both). */
    public static DongleStandIn start(int port, String mac, String type) throws IOException {
        DongleStandIn standIn = new DongleStandIn(port, mac, type);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** @return The parameters saved last (a copy). */
    public synchronized Map<String, String> getSaved() {
        return new LinkedHashMap<>(saved);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private synchronized void save(Map<String, String> params) {
        saved.clear();
        saved.putAll(params);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        String type = "application/json";
        String body;
        boolean ams = model == null || model.equals("Amsleser_PowK");
        boolean p1 = model == null || model.equals("Smartgateways_P1");
        if (!ams && (path.equals("/sysinfo.json") || path.equals("/save"))
                || !p1 && (path.equals("/state") || path.equals("/scan") || path.equals("/wifisave"))) {
            path = "";
        }
        if (path.equals("/sysinfo.json")) {
            body = "{\"mac\":" + quote(mac) + "}";
        } else if (path.equals("/state")) {
            body = "{\"Station_MAC\":" + quote(mac) + "}";
        } else if (path.equals("/scan")) {
            body = "{\"Access_Points\":[{\"SSID\":\"HomeNet\",\"Encryption\":true,\"Quality\":80},"
                    + "{\"SSID\":\"GuestNet\",\"Encryption\":false,\"Quality\":45}]}";
        } else if (path.equals("/save") && method.equals("POST")) {
            save(parseForm(readBody(exchange)));
            type = "text/plain";
            body = "OK";
        } else if (path.equals("/wifisave")) {
            save(parseForm(exchange.getRequestURI().getRawQuery()));
            type = "text/plain";
            body = "OK";
        } else {
            status = 404;
            type = "text/plain";
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
