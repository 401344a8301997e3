/*
 * Stand-in for the app's own server (string serverBaseUrl = http://127.0.0.1:8089/), which is not to
 * be had. A small HTTP server (com.sun.net.httpserver, bound to 127.0.0.1) that answers what the app
 * asks of its server on its way to the home screen:
 *   GET  /plugins?company=C     the plugin list {"plugins":[...]} (string pluginListUri), read from
 *                               plugins.json beside this file: one plugin of each type id the app's
 *                               resolvers know; relative "icon"/"background" URIs are served
 *                               absolute against this server;
 *   GET  /icons/NAME.png        a plugin icon: a PNG square in a colour of its own per name;
 *   POST /device/register       device registration (company_name, type, identifier, locale, sw, hw,
 *                               version), kept per company and identifier (string url_register);
 *                               answered with the cookie DEVICE_TOKEN, a token of company and identifier;
 *   POST /device/unregister     removes that registration (string url_unregister);
 *   POST /device/sync           answers the number of registrations of the company (url_sync);
 *   POST /device/params         the startup parameters (company_name and what the plugins add), kept
 *                               per company, the last post replacing the one before (url_params);
 *   GET  /device/params?company=C   answers the parameters posted last for the company;
 *   GET  /device/list?company=C     answers the registrations of the company;
 *   GET  /                      a small page (the web plugins' URL).
 * and, from backend-data.json beside the plugin list (contents served as kept, the rest computed
 * from the state it holds; each answer in the shape the app's parser reads):
 *   POST /auth/report?company=C the report after each login/logout (string authReportUrl), kept per
 *                               company;
 *   GET  /messages?company=C    {"messages":[{"Message":{...}}], "messagegroups":[...]} (msgListUrl):
 *                               the messages whose "from" time has come, by priority then newest;
 *   GET  /spotprices/REGION?company=C   {"timezone", "spotprices":[{"Spotprice":{region, start_time,
 *                               end_time, price}}]}: hourly prices of yesterday, today and tomorrow
 *                               from the region's base and swing (404 for an unknown region);
 *   GET  /categories/NAME?company=C     {"categories":[the named category with its children]};
 *   GET  /openinghours, /information, /featured, /contents, /locations, /contacts (?company=C)
 *                               {"KEY":[...]} as kept in the data file (relative image paths are
 *                               served by /icons/);
 *   GET  /feeds/news.xml        RSS 2.0 of the data file's news, newest first;
 *   GET  /weather/geotype/point/lon/LON/lat/LAT/data.json   {"timeSeries":[{"validTime",
 *                               "parameters":[{name, unit, values}]}]}: 72 hourly forecasts computed
 *                               from the data file's climate (weather_base_url = SERVER/weather); a
 *                               point outside the data file's forecast_area answers 404;
 *   GET  /weather/v2/history?lon&lat&from&to&interval&aggregation   {"lon","lat",
 *                               "temperature_station","humidity_station","data":[{timestamp, min/max/
 *                               avg_temperature, min/max/avg_humidity}]} per interval from the same
 *                               climate; GET /weather/v2/prefetch?lon&lat the stations;
 *   GET  /energy/facilities     [{facility_id, utility_name, address, fuse, contract_type_names}]
 *                               (plugin param energy_api_uri = SERVER/energy); none for an
 *                               X-Target-System other than the data file's target_system;
 *   GET  /energy/facilities/ID/consumption?from=MS&to=MS   hourly [{facility_id, unit, timestamp (s),
 *                               consumption}] from the facility's load profile and the temperature,
 *                               up to an hour ago;
 *   power usage (plugin param api_uri = SERVER/power, the app adds /v2):
 *   GET  /power/v2/mqtt?deviceId=ID     {"uri","topic","username","password"} of the broker settings;
 *   GET  /power/v2/meter?deviceId=ID | ?mac=MAC   {deviceId, mac, deviceType, reportedAt (now),
 *                               "data":{the current reading under both key namings the app's meter
 *                               sources read}, "mqtt":{secure, host, port, username, password, topic}};
 *   POST /power/v2/meter        {"mac","deviceType"}: 201 with a new meter, 200 with the one of that MAC;
 *   GET  /power/v2/meter/ID/stats?measurement=KEY&start=MS&end=MS[&distance=N]   [{time, mean, max}]
 *                               N samples (60 without distance) of the meter's load less its solar;
 *   POST /power/v2/alarm        {deviceId, meterDesc, alarmType, threshold, guid}: kept (201 new, 200
 *                               replaced); GET ?deviceId[&alarmType] the alarms; DELETE ?deviceId&
 *                               alarmType removes it (404 if there is none);
 *   POST /statistics/report, /app/message.php, /app/tips, /debug/log   kept; GET lists them (a
 *                               multipart post also with its parsed "fields" and "files").
 * Paths under /test/ (string testServerUrl) are served the same. Errors answer {"success":false,
 * "error"} with 400 or 404.
 * All posted data is kept in memory only. Answers to posts are JSON with "success": true unless
 * the app reads the posted item back (meter, alarm).
 * The connectivity probe of the app (connectivityHost:connectivityPort) connects to this port.
 *
 * Run: java stubs/backend/BackendStandIn.java [port] [plugin list file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendStandIn {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/backend/plugins.json";
    /** The content and simulation state, read from this file beside the plugin list. */
    public static final String CONTENT_FILE = "backend-data.json";

    private static final Pattern WEATHER_POINT =
            Pattern.compile("/weather/geotype/point/lon/([^/]+)/lat/([^/]+)/data\\.json");
    private static final Pattern CONSUMPTION = Pattern.compile("/energy/facilities/([^/]+)/consumption");
    private static final Pattern METER_STATS = Pattern.compile("/power/v2/meter/([^/]+)/stats");
    private static final List<String> CONTENT_LISTS =
            List.of("openinghours", "information", "featured", "contents", "locations", "contacts");
    private static final List<String> POSTED_PATHS =
            List.of("/statistics/report", "/app/message.php", "/app/tips", "/debug/log");

    private static final Pattern RELATIVE_IMAGE =
            Pattern.compile("(\"(?:icon|background)\"\\s*:\\s*\")(?!https?:)/?([^\"]*)\"");

    private final HttpServer server;
    private final String pluginList;
    private final String baseUrl;

    /** company -> identifier -> registration parameters */
    private final Map<String, Map<String, Map<String, String>>> registrations = new LinkedHashMap<>();
    /** company -> the startup parameters posted last */
    private final Map<String, Map<String, String>> startupParams = new LinkedHashMap<>();
    /** The data file: contents served as they are, and the state the computed answers come from. */
    private final Map<String, Object> data;
    /** company -> the auth reports posted */
    private final Map<String, List<Object>> authReports = new LinkedHashMap<>();
    /** path -> the other posts kept (statistics reports, messages, tips, debug logs) */
    private final Map<String, List<Object>> posted = new LinkedHashMap<>();

    public BackendStandIn(int port, Path pluginListFile) throws IOException {
        this.pluginList = new String(Files.readAllBytes(pluginListFile), StandardCharsets.UTF_8);
        Path dataFile = pluginListFile.toAbsolutePath().resolveSibling(CONTENT_FILE);
        this.data = map(JsonReader.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).trim()));
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the port (0: any free port) serving the plugin list file.
     */
    public static BackendStandIn start(int port, Path pluginListFile) throws IOException {
        BackendStandIn backend = new BackendStandIn(port, pluginListFile);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        BackendStandIn backend = start(port, data);
        System.out.println("Backend stand-in serving " + data + " at " + backend.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/test/")) {
                // the test server (string testServerUrl) is served from the same state
                path = path.substring("/test".length());
            }
            Matcher m;
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());

            if (path.equals("/plugins")) {
                send(ex, 200, "application/json", servedPluginList());
            } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
                String name = path.substring("/icons/".length(), path.length() - ".png".length());
                sendBytes(ex, 200, "image/png", icon(name));
            } else if (path.startsWith("/device/") && method.equals("POST")) {
                Map<String, String> form = parseForm(readBody(ex));
                form.putAll(query);
                String answer = device(path.substring("/device/".length()), form);
                if (form.containsKey("device_token"))  // a registration: the device's token as the cookie the app reads back
                    ex.getResponseHeaders().add("Set-Cookie", "DEVICE_TOKEN=" + form.get("device_token") + "; Path=/; Max-Age=31536000");
                send(ex, 200, "application/json", answer);
            } else if (path.equals("/device/params")) {
                send(ex, 200, "application/json", paramsOf(query.get("company")));
            } else if (path.equals("/device/list")) {
                send(ex, 200, "application/json", registrationsOf(query.get("company")));
            } else if (path.equals("/auth/report") && method.equals("POST")) {
                send(ex, 200, "application/json", authReport(query.get("company"), readBody(ex)));
            } else if (POSTED_PATHS.contains(path)) {
                send(ex, 200, "application/json", method.equals("POST")
                        ? keepPost(path, ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex)) : postsOf(path));
            } else if (path.equals("/messages")) {
                send(ex, 200, "application/json", messages());
            } else if (path.startsWith("/spotprices/")) {
                send(ex, 200, "application/json", spotPrices(path.substring("/spotprices/".length())));
            } else if (path.startsWith("/categories/")) {
                send(ex, 200, "application/json", categories(path.length() > "/categories/".length()
                        ? path.substring("/categories/".length()) : ""));
            } else if (CONTENT_LISTS.contains(path.substring(1))) {
                send(ex, 200, "application/json", contentList(path.substring(1)));
            } else if (path.equals("/feeds/news.xml")) {
                send(ex, 200, "application/rss+xml; charset=utf-8", newsFeed());
            } else if ((m = WEATHER_POINT.matcher(path)).matches()) {
                send(ex, 200, "application/json", forecast(parseDouble(m.group(1), "lon"), parseDouble(m.group(2), "lat")));
            } else if (path.equals("/weather/v2/history")) {
                send(ex, 200, "application/json", weatherHistory(query));
            } else if (path.equals("/weather/v2/prefetch")) {
                send(ex, 200, "application/json", weatherPrefetch(query));
            } else if (path.equals("/energy/facilities")) {
                send(ex, 200, "application/json", facilityList(ex.getRequestHeaders().getFirst("X-Target-System")));
            } else if ((m = CONSUMPTION.matcher(path)).matches()) {
                send(ex, 200, "application/json", consumption(m.group(1), query));
            } else if (path.equals("/power/v2/mqtt")) {
                send(ex, 200, "application/json", mqttOptions(query.get("deviceId")));
            } else if (path.equals("/power/v2/meter") && method.equals("POST")) {
                String[] answer = registerMeter(readBody(ex));
                send(ex, Integer.parseInt(answer[0]), "application/json", answer[1]);
            } else if (path.equals("/power/v2/meter")) {
                send(ex, 200, "application/json", meter(query));
            } else if ((m = METER_STATS.matcher(path)).matches()) {
                send(ex, 200, "application/json", meterStats(m.group(1), query));
            } else if (path.equals("/power/v2/alarm") && method.equals("POST")) {
                String[] answer = postAlarm(readBody(ex));
                send(ex, Integer.parseInt(answer[0]), "application/json", answer[1]);
            } else if (path.equals("/power/v2/alarm") && method.equals("DELETE")) {
                send(ex, 200, "application/json", deleteAlarm(query));
            } else if (path.equals("/power/v2/alarm")) {
                send(ex, 200, "application/json", getAlarms(query));
            } else if (path.equals("/")) {
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><body><h1>LanraDor</h1><p>Backend stand-in.</p></body></html>");
            } else {
                send(ex, 404, "application/json", "{\"success\":false,\"error\":\"not found: " + path + "\"}");
            }
        } catch (ApiError e) {
            send(ex, e.code, "application/json", e.getMessage().startsWith("{") ? e.getMessage()
                    : "{\"success\":false,\"error\":" + quote(e.getMessage()) + "}");
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", "{\"success\":false,\"error\":" + quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    /** The plugin list with relative image URIs made absolute against this server. */
    private String servedPluginList() {
        Matcher m = RELATIVE_IMAGE.matcher(pluginList);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + baseUrl + m.group(2) + "\""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private synchronized String device(String action, Map<String, String> form) {
        String company = form.getOrDefault("company_name", "");
        Map<String, Map<String, String>> devices = registrations.computeIfAbsent(company, k -> new LinkedHashMap<>());
        switch (action) {
            case "register":
                form.put("device_token", UUID.nameUUIDFromBytes((company + "/" + form.get("identifier")).getBytes(StandardCharsets.UTF_8)).toString());
                devices.put(form.getOrDefault("identifier", ""), form);
                return "{\"success\":true,\"registered\":" + devices.size() + "}";
            case "unregister":
                boolean removed = devices.remove(form.getOrDefault("identifier", "")) != null;
                return "{\"success\":true,\"removed\":" + removed + "}";
            case "sync":
                return "{\"success\":true,\"registered\":" + devices.size() + "}";
            case "params":
                startupParams.put(company, form);
                return "{\"success\":true,\"params\":" + form.size() + "}";
            default:
                return "{\"success\":false,\"error\":" + quote("unknown action: " + action) + "}";
        }
    }

    private synchronized String paramsOf(String company) {
        Map<String, String> params = startupParams.get(company == null ? "" : company);
        return params == null ? "{}" : toJson(params);
    }

    private synchronized String registrationsOf(String company) {
        Map<String, Map<String, String>> devices = registrations.get(company == null ? "" : company);
        StringBuilder sb = new StringBuilder("[");
        if (devices != null) {
            for (Map<String, String> d : devices.values()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(d));
            }
        }
        return sb.append(']').toString();
    }

    /** A PNG square in a colour derived from the name. */
    private static byte[] icon(String name) throws IOException {
        int size = 96;
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
        g.fillRoundRect(0, 0, size, size, 24, 24);
        g.setColor(Color.WHITE);
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String toJson(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        sendBytes(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- state from the data file

    /** An answer with a status code other than 200. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static double num(Object o, double def) {
        return o instanceof Number ? ((Number) o).doubleValue() : def;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    private static double parseDouble(String s, String name) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw new ApiError(400, "bad " + name + ": " + s);
        }
    }

    private static long parseLong(String s, String name) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            throw new ApiError(400, "bad " + name + ": " + s);
        }
    }

    private ZoneId zone() {
        return ZoneId.of(str(map(data.get("spot")).getOrDefault("timezone", "Europe/Stockholm")));
    }

    // ---------------------------------------------------------------- auth reports and posted data

    private synchronized String authReport(String company, String body) {
        List<Object> reports = authReports.computeIfAbsent(company == null ? "" : company, k -> new ArrayList<>());
        Object report;
        try {
            report = JsonReader.parse(body);
        } catch (RuntimeException e) {
            throw new ApiError(400, "report is not JSON: " + e.getMessage());
        }
        reports.add(report);
        return "{\"success\":true,\"reports\":" + reports.size() + "}";
    }

    private synchronized String keepPost(String path, String contentType, String body) {
        List<Object> kept = posted.computeIfAbsent(path, k -> new ArrayList<>());
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("received", Instant.now().toString());
        entry.put("content_type", contentType);
        entry.put("body", body);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, entry);
        }
        kept.add(entry);
        return "{\"success\":true,\"received\":" + kept.size() + "}";
    }

    /**
     * Puts the parts of a multipart/form-data body into the entry: "fields" (name -> text) and
     * "files" (name -> {filename, content_type, size}); a body without its boundary gives neither.
     */
    private static void parseMultipart(String contentType, String body, Map<String, Object> entry) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<String, Object> files = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\r\n]+)").matcher(head);
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("filename", file.group(1));
                f.put("content_type", type.find() ? type.group(1).trim() : null);
                f.put("size", content.getBytes(StandardCharsets.UTF_8).length);
                files.put(name.group(1), f);
            } else {
                fields.put(name.group(1), content);
            }
        }
        entry.put("fields", fields);
        entry.put("files", files);
    }

    private synchronized String postsOf(String path) {
        return toJson(posted.getOrDefault(path, new ArrayList<>()));
    }

    // ---------------------------------------------------------------- messages and contents

    /** The messages whose "from" time has come, highest priority first, then newest first. */
    private String messages() {
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Object o : list(data.get("messages"))) {
            Map<String, Object> m = map(map(o).get("Message"));
            String from = str(m.get("from"));
            if (from == null || !LocalDateTime.parse(from).isAfter(now)) {
                shown.add(map(o));
            }
        }
        shown.sort((a, b) -> {
            Map<String, Object> ma = map(a.get("Message")), mb = map(b.get("Message"));
            int c = Double.compare(num(mb.get("priority"), 0), num(ma.get("priority"), 0));
            return c != 0 ? c : String.valueOf(mb.get("from")).compareTo(String.valueOf(ma.get("from")));
        });
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("messages", shown);
        answer.put("messagegroups", list(data.get("messagegroups")));
        return toJson(answer);
    }

    /** {"categories":[the named category with its subtree]}, or an empty list for an unknown name. */
    private String categories(String name) {
        List<Object> found = new ArrayList<>();
        Map<String, Object> c = findCategory(list(data.get("categories")), name);
        if (c != null) {
            found.add(c);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("categories", found);
        return toJson(answer);
    }

    private static Map<String, Object> findCategory(List<Object> categories, String name) {
        for (Object o : categories) {
            Map<String, Object> c = map(o);
            if (name.equals(map(c.get("Category")).get("name"))) {
                return c;
            }
            Map<String, Object> sub = findCategory(list(c.get("children")), name);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** One of the content lists of the data file under its own key. */
    private String contentList(String key) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(key, list(data.get(key)));
        return toJson(answer);
    }

    /** An RSS 2.0 feed of the data file's news, newest first. */
    private String newsFeed() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : list(data.get("news"))) {
            items.add(map(o));
        }
        items.sort((a, b) -> String.valueOf(b.get("date")).compareTo(String.valueOf(a.get("date"))));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>News</title><link>" + baseUrl + "</link><description>News</description>");
        for (Map<String, Object> item : items) {
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    LocalDateTime.parse(str(item.get("date"))).atZone(zone()));
            sb.append("<item><title>").append(xml(str(item.get("title")))).append("</title><link>")
                    .append(xml(str(item.get("link")))).append("</link><description>")
                    .append(xml(str(item.get("description")))).append("</description><pubDate>")
                    .append(date).append("</pubDate></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- spot prices

    /** Hourly prices of yesterday, today and tomorrow (local days of the data file's time zone). */
    private String spotPrices(String region) {
        Map<String, Object> spot = map(data.get("spot"));
        Map<String, Object> r = map(spot.get("regions")).containsKey(region) ? map(map(spot.get("regions")).get(region)) : null;
        ZoneId zone = zone();
        List<Object> prices = new ArrayList<>();
        if (r != null) {
            double base = num(r.get("base"), 0.5), swing = num(r.get("swing"), 0.2);
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            LocalDate today = LocalDate.now(zone);
            for (LocalDate day = today.minusDays(1); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
                ZonedDateTime start = day.atStartOfDay(zone), end = day.plusDays(1).atStartOfDay(zone);
                double dayShift = swing * 0.3 * Math.sin(day.toEpochDay() * 1.3 + region.hashCode());
                for (ZonedDateTime t = start; t.isBefore(end); t = t.plusHours(1)) {
                    double price = base + dayShift + swing * dailyProfile(t.getHour());
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("region", region);
                    p.put("start_time", fmt.format(t));
                    p.put("end_time", fmt.format(t.plusHours(1)));
                    p.put("price", round(Math.max(price, 0.01), 4));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Spotprice", p);
                    prices.add(item);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("timezone", zone.getId());
        answer.put("spotprices", prices);
        if (r == null) {
            throw new ApiError(404, toJson(answer));
        }
        return toJson(answer);
    }

    /** Demand over the day, -0.4 at night to about 1 at the morning and evening peaks. */
    private static double dailyProfile(double hour) {
        return 0.6 * Math.exp(-Math.pow(hour - 8, 2) / 6) + Math.exp(-Math.pow(hour - 18.5, 2) / 8) - 0.4;
    }

    // ---------------------------------------------------------------- weather

    /** Air temperature (Cel) at the place and time (epoch seconds), from the data file's climate. */
    private double temperature(double lat, double lon, long epochSec) {
        Map<String, Object> w = map(data.get("weather"));
        ZonedDateTime t = Instant.ofEpochSecond(epochSec).atZone(ZoneOffset.UTC);
        double solarHour = t.getHour() + t.getMinute() / 60.0 + lon / 15.0;
        return num(w.get("mean_temperature"), 7)
                - num(w.get("latitude_gradient"), 0.6) * (lat - num(w.get("reference_latitude"), 59.3))
                - num(w.get("seasonal_amplitude"), 10) * Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.25)
                + num(w.get("daily_amplitude"), 3.5) * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
    }

    private double humidity(double lat, double lon, long epochSec) {
        double r = 78 - 2.5 * (temperature(lat, lon, epochSec) - num(map(data.get("weather")).get("mean_temperature"), 7))
                + 8 * Math.sin(epochSec / 40000.0 + lat);
        return Math.max(25, Math.min(100, Math.round(r)));
    }

    private static int cloudCover(double lon, long epochSec) {
        return (int) Math.max(0, Math.min(8, Math.round(4 + 4.5 * Math.sin(epochSec / (3600.0 * 17) + lon))));
    }

    /** Point forecast: hourly time series for the next 72 hours. */
    private String forecast(double lon, double lat) {
        Map<String, Object> area = map(map(data.get("weather")).get("forecast_area"));
        if (lat < num(area.get("min_lat"), -90) || lat > num(area.get("max_lat"), 90)
                || lon < num(area.get("min_lon"), -180) || lon > num(area.get("max_lon"), 180)) {
            throw new ApiError(404, "point outside the forecast area");
        }
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US).withZone(ZoneOffset.UTC);
        long first = (Instant.now().getEpochSecond() / 3600 + 1) * 3600;
        List<Object> series = new ArrayList<>();
        for (int i = 0; i < 72; i++) {
            long t = first + i * 3600L;
            double temp = temperature(lat, lon, t);
            int tcc = cloudCover(lon, t);
            double pmean = tcc >= 7 ? round(0.4 * (tcc - 6) * (1 + Math.sin(t / 5000.0)), 1) : 0;
            int pcat = pmean <= 0 ? 0 : temp < 0 ? 1 : temp < 2 ? 2 : 3;
            int symbol = pcat == 0 ? new int[] {1, 1, 2, 3, 3, 4, 4, 5, 6}[tcc] : pcat == 1 ? 25 : pcat == 2 ? 22 : 18;
            List<Object> params = new ArrayList<>();
            params.add(param("t", "Cel", round(temp, 1)));
            params.add(param("ws", "m/s", round(3 + 2 * Math.sin(t / (3600.0 * 11) + lat), 1)));
            params.add(param("gust", "m/s", round(6 + 3 * Math.sin(t / (3600.0 * 11) + lat), 1)));
            params.add(param("wd", "degree", (double) Math.round((200 + 90 * Math.sin(t / (3600.0 * 23))) % 360)));
            params.add(param("r", "percent", humidity(lat, lon, t)));
            params.add(param("msl", "hPa", round(1013 + 8 * Math.sin(t / (3600.0 * 37)), 1)));
            params.add(param("vis", "km", round(tcc >= 7 ? 8 : 30, 1)));
            params.add(param("tcc_mean", "octas", tcc));
            params.add(param("pcat", "category", pcat));
            params.add(param("pmean", "kg/m2/h", pmean));
            params.add(param("Wsymb2", "category", symbol));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("validTime", fmt.format(Instant.ofEpochSecond(t)));
            s.put("parameters", params);
            series.add(s);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("approvedTime", fmt.format(Instant.ofEpochSecond(first - 3600)));
        answer.put("geometry", geometry(lon, lat));
        answer.put("timeSeries", series);
        return toJson(answer);
    }

    private static Map<String, Object> param(String name, String unit, double value) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", name);
        p.put("unit", unit);
        p.put("values", new ArrayList<>(List.of(value)));
        return p;
    }

    private static Map<String, Object> geometry(double lon, double lat) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("type", "Point");
        List<Object> point = new ArrayList<>();
        point.add(new ArrayList<>(List.of(lon, lat)));
        g.put("coordinates", point);
        return g;
    }

    private static String station(String kind, double lon, double lat) {
        return String.format(Locale.US, "%s station %.1f,%.1f", kind, lat, lon);
    }

    /** Observed history: per interval (times aggregation) the min, max and mean of hourly samples. */
    private String weatherHistory(Map<String, String> q) {
        double lon = parseDouble(q.get("lon"), "lon"), lat = parseDouble(q.get("lat"), "lat");
        long from = parseLong(q.get("from"), "from"), to = Math.min(parseLong(q.get("to"), "to"), Instant.now().getEpochSecond());
        String interval = q.getOrDefault("interval", "hour").toLowerCase(Locale.US);
        int aggregation = Math.max(1, (int) parseLong(q.getOrDefault("aggregation", "1"), "aggregation"));
        ChronoUnit unit;
        switch (interval) {
            case "hour": unit = ChronoUnit.HOURS; break;
            case "day": unit = ChronoUnit.DAYS; break;
            case "month": unit = ChronoUnit.MONTHS; break;
            case "year": unit = ChronoUnit.YEARS; break;
            default: throw new ApiError(400, "bad interval: " + interval);
        }
        ZonedDateTime start = Instant.ofEpochSecond(from).atZone(ZoneOffset.UTC);
        start = unit == ChronoUnit.HOURS ? start.truncatedTo(ChronoUnit.HOURS)
                : unit == ChronoUnit.DAYS ? start.truncatedTo(ChronoUnit.DAYS)
                : unit == ChronoUnit.MONTHS ? start.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1)
                : start.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
        List<Object> rows = new ArrayList<>();
        for (ZonedDateTime b = start; b.toEpochSecond() < to && rows.size() < 2000; b = b.plus(aggregation, unit)) {
            long bs = b.toEpochSecond(), be = Math.min(b.plus(aggregation, unit).toEpochSecond(), to);
            long step = Math.max(3600, (be - bs) / 500 / 3600 * 3600);
            double tMin = Double.MAX_VALUE, tMax = -Double.MAX_VALUE, tSum = 0, hMin = 100, hMax = 0, hSum = 0;
            int n = 0;
            for (long t = bs; t < be || n == 0; t += step) {
                double temp = temperature(lat, lon, t), hum = humidity(lat, lon, t);
                tMin = Math.min(tMin, temp);
                tMax = Math.max(tMax, temp);
                tSum += temp;
                hMin = Math.min(hMin, hum);
                hMax = Math.max(hMax, hum);
                hSum += hum;
                n++;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("timestamp", bs);
            row.put("min_temperature", round(tMin, 1));
            row.put("max_temperature", round(tMax, 1));
            row.put("avg_temperature", round(tSum / n, 1));
            row.put("min_humidity", Math.round(hMin));
            row.put("max_humidity", Math.round(hMax));
            row.put("avg_humidity", Math.round(hSum / n));
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("lon", lon);
        answer.put("lat", lat);
        answer.put("temperature_station", station("Temperature", lon, lat));
        answer.put("humidity_station", station("Humidity", lon, lat));
        answer.put("data", rows);
        return toJson(answer);
    }

    /** Prefetch: the stations the place's history comes from, and the hour it is available up to. */
    private String weatherPrefetch(Map<String, String> q) {
        double lon = parseDouble(q.get("lon"), "lon"), lat = parseDouble(q.get("lat"), "lat");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("lon", lon);
        answer.put("lat", lat);
        answer.put("temperature_station", station("Temperature", lon, lat));
        answer.put("humidity_station", station("Humidity", lon, lat));
        answer.put("available_to", Instant.now().getEpochSecond() / 3600 * 3600);
        return toJson(answer);
    }

    // ---------------------------------------------------------------- energy

    private static final List<String> FACILITY_FIELDS =
            List.of("facility_id", "utility_name", "address", "fuse", "contract_type_names");

    private List<Object> facilities() {
        return list(map(data.get("energy")).get("facilities"));
    }

    private String facilityList(String targetSystem) {
        List<Object> out = new ArrayList<>();
        Object system = map(data.get("energy")).get("target_system");
        for (Object o : targetSystem == null || system == null || system.equals(targetSystem) ? facilities() : List.of()) {
            Map<String, Object> f = new LinkedHashMap<>();
            for (String k : FACILITY_FIELDS) {
                if (map(o).containsKey(k)) f.put(k, map(o).get(k));
            }
            out.add(f);
        }
        return toJson(out);
    }

    /** Hourly kWh from the first whole hour at or after from up to (not including) to, at most up to an hour ago. */
    private String consumption(String facilityId, Map<String, String> q) {
        Map<String, Object> fac = null;
        for (Object o : facilities()) {
            if (facilityId.equals(str(map(o).get("facility_id")))) fac = map(o);
        }
        if (fac == null) throw new ApiError(404, "unknown facility: " + facilityId);
        long from = parseLong(q.get("from"), "from"), to = parseLong(q.get("to"), "to");
        to = Math.min(to, System.currentTimeMillis() - 3600_000L);
        long hour = 3600_000L;
        long t = (from + hour - 1) / hour * hour;
        double base = num(fac.get("base_kwh"), 0.3), peak = num(fac.get("peak_kwh"), 1.5);
        double heating = num(fac.get("heating_kwh_per_degree"), 0);
        double lat = num(fac.get("latitude"), 59.3), lon = num(fac.get("longitude"), 18.0);
        ZoneId zone = zone();
        List<Object> out = new ArrayList<>();
        for (; t < to && out.size() < 24 * 800; t += hour) {
            ZonedDateTime local = Instant.ofEpochMilli(t).atZone(zone);
            double kwh = base + (peak - base) * Math.max(0, dailyProfile(local.getHour()) + 0.4) / 1.4
                    + heating * Math.max(0, 17 - temperature(lat, lon, t / 1000));
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("facility_id", facilityId);
            c.put("unit", "kWh");
            c.put("timestamp", t / 1000);
            c.put("consumption", round(kwh, 3));
            out.add(c);
        }
        return toJson(out);
    }

    // ---------------------------------------------------------------- power usage (v2)

    private Map<String, Object> power() {
        return map(data.get("power"));
    }

    private synchronized Map<String, Object> meterBy(String key, String value) {
        for (Object o : list(power().get("meters"))) {
            if (value != null && value.equalsIgnoreCase(str(map(o).get(key)))) return map(o);
        }
        return null;
    }

    /** Delivered and returned watts of the meter at the time: load over the day less solar production. */
    private static double[] meterWatts(Map<String, Object> m, long millis) {
        ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(ZoneId.of("Europe/Stockholm"));
        double hour = t.getHour() + t.getMinute() / 60.0 + t.getSecond() / 3600.0;
        double base = num(m.get("base_w"), 400), peak = num(m.get("peak_w"), 3000);
        double load = base + (peak - base) * Math.max(0, dailyProfile(hour) + 0.4) / 1.4
                + 0.05 * peak * Math.sin(millis / 37_000.0);
        double season = 0.55 - 0.45 * Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.25);
        double solar = num(m.get("solar_peak_w"), 0) * season * Math.max(0, Math.sin(Math.PI * (hour - 6) / 12));
        return new double[] {Math.max(0, load - solar), Math.max(0, solar - load)};
    }

    private static final String[] PHASES = {"", "_l1", "_l2", "_l3"};
    private static final double[] PHASE_SHARE = {1, 0.45, 0.30, 0.25};

    /** The value of a measurement key (either naming of the app's meter sources) at the time. */
    private static double measurement(Map<String, Object> m, String key, long millis) {
        double[] w = meterWatts(m, millis);
        double share = 1;
        for (int i = 1; i < PHASES.length; i++) {
            if (key.endsWith(PHASES[i])) share = PHASE_SHARE[i];
        }
        boolean current = key.startsWith("current") || key.startsWith("phase_power_current");
        boolean kw = key.startsWith("electricity_") || key.startsWith("phase_currently");
        double v = (key.contains("returned") ? w[1] : w[0]) * share;
        if (current) return round(v / 230, 2);
        return kw ? round(v / 1000, 3) : round(v, 1);
    }

    private static final DateTimeFormatter MILLIS_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).withZone(ZoneOffset.UTC);

    private Map<String, Object> mqttParams(Map<String, Object> meter) {
        Map<String, Object> cfg = map(power().get("mqtt"));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("secure", Boolean.TRUE.equals(cfg.get("secure")));
        p.put("host", cfg.get("host"));
        p.put("port", (long) num(cfg.get("port"), 1883));
        p.put("username", cfg.get("username"));
        p.put("password", cfg.get("password"));
        p.put("topic", str(cfg.getOrDefault("topic_prefix", "meters/")) + meter.get("deviceId"));
        return p;
    }

    private String mqttOptions(String deviceId) {
        Map<String, Object> meter = meterBy("deviceId", deviceId);
        if (meter == null) throw new ApiError(404, "unknown meter: " + deviceId);
        Map<String, Object> p = mqttParams(meter);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("uri", (Boolean.TRUE.equals(p.get("secure")) ? "ssl://" : "tcp://") + p.get("host") + ":" + p.get("port"));
        o.put("topic", p.get("topic"));
        o.put("username", p.get("username"));
        o.put("password", p.get("password"));
        return toJson(o);
    }

    /** The meter with its current reading (both key namings), reported now, and its MQTT parameters. */
    private Map<String, Object> meterJson(Map<String, Object> meter) {
        long now = System.currentTimeMillis();
        Map<String, Object> reading = new LinkedHashMap<>();
        for (String phase : PHASES) {
            for (String k : new String[] {"power_delivered", "power_returned", "current"}) {
                if (!(k.equals("current") && phase.isEmpty())) reading.put(k + phase, measurement(meter, k + phase, now));
            }
            if (phase.isEmpty()) {
                reading.put("electricity_currently_delivered", measurement(meter, "electricity_currently_delivered", now));
                reading.put("electricity_currently_returned", measurement(meter, "electricity_currently_returned", now));
            } else {
                for (String k : new String[] {"phase_currently_delivered", "phase_currently_returned", "phase_power_current"}) {
                    reading.put(k + phase, measurement(meter, k + phase, now));
                }
            }
        }
        long rssi = -50 - Math.round(10 * Math.abs(Math.sin(now / 60_000.0)));
        reading.put("rssi", rssi);
        reading.put("wifi_rssi", rssi);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", meter.get("deviceId"));
        m.put("mac", meter.get("mac"));
        m.put("deviceType", meter.get("deviceType"));
        m.put("reportedAt", MILLIS_UTC.format(Instant.ofEpochMilli(now)));
        m.put("data", reading);
        m.put("mqtt", mqttParams(meter));
        return m;
    }

    private String meter(Map<String, String> q) {
        Map<String, Object> meter = q.containsKey("deviceId") ? meterBy("deviceId", q.get("deviceId"))
                : q.containsKey("mac") ? meterBy("mac", q.get("mac")) : null;
        if (meter == null) throw new ApiError(404, "unknown meter: " + q);
        return toJson(meterJson(meter));
    }

    /** Registers a dongle by MAC: 201 with a new meter, or 200 with the meter already registered. */
    private synchronized String[] registerMeter(String body) {
        Map<String, Object> in = map(parseBody(body));
        String mac = str(in.get("mac"));
        if (mac == null || mac.isEmpty()) throw new ApiError(400, "missing mac");
        Map<String, Object> meter = meterBy("mac", mac);
        String code = "200";
        if (meter == null) {
            List<Object> meters = list(power().get("meters"));
            meter = new LinkedHashMap<>();
            meter.put("deviceId", "meter-" + (meters.size() + 1));
            meter.put("mac", mac);
            meter.put("deviceType", in.getOrDefault("deviceType", "unknown"));
            meter.put("base_w", 400L);
            meter.put("peak_w", 3000L);
            meter.put("solar_peak_w", 0L);
            meters.add(meter);
            power().put("meters", meters);
            code = "201";
        }
        return new String[] {code, toJson(meterJson(meter))};
    }

    /** Samples between start and end (ms): distance of them, or 60; each the mean and the max within its step. */
    private String meterStats(String deviceId, Map<String, String> q) {
        Map<String, Object> meter = meterBy("deviceId", deviceId);
        if (meter == null) throw new ApiError(404, "unknown meter: " + deviceId);
        String key = q.get("measurement");
        if (key == null || key.isEmpty()) throw new ApiError(400, "missing measurement");
        long start = parseLong(q.get("start"), "start"), end = parseLong(q.getOrDefault("end", String.valueOf(System.currentTimeMillis())), "end");
        int n = q.containsKey("distance") ? (int) Math.min(2000, Math.max(1, parseLong(q.get("distance"), "distance"))) : 60;
        List<Object> out = new ArrayList<>();
        if (end > start) {
            double step = (end - start) / (double) n;
            for (int i = 0; i < n; i++) {
                long t0 = start + Math.round(i * step);
                double sum = 0, max = -Double.MAX_VALUE;
                for (int j = 0; j < 5; j++) {
                    double v = measurement(meter, key, t0 + Math.round(j * step / 5));
                    sum += v;
                    max = Math.max(max, v);
                }
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("time", MILLIS_UTC.format(Instant.ofEpochMilli(t0)));
                s.put("mean", round(sum / 5, 3));
                s.put("max", max);
                out.add(s);
            }
        }
        return toJson(out);
    }

    private static Object parseBody(String body) {
        try {
            return JsonReader.parse(body.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, "body is not JSON: " + e.getMessage());
        }
    }

    private synchronized String[] postAlarm(String body) {
        Map<String, Object> in = map(parseBody(body));
        String deviceId = str(in.get("deviceId")), type = str(in.get("alarmType"));
        if (deviceId == null || type == null || !(in.get("threshold") instanceof Number)) {
            throw new ApiError(400, "deviceId, alarmType and a numeric threshold are required");
        }
        if (meterBy("deviceId", deviceId) == null) throw new ApiError(404, "unknown meter: " + deviceId);
        List<Object> alarms = list(power().get("alarms"));
        boolean replaced = alarms.removeIf(a -> deviceId.equals(map(a).get("deviceId")) && type.equalsIgnoreCase(str(map(a).get("alarmType"))));
        Map<String, Object> alarm = new LinkedHashMap<>();
        for (String k : new String[] {"deviceId", "meterDesc", "alarmType", "threshold", "guid"}) {
            alarm.put(k, in.get(k));
        }
        alarms.add(alarm);
        power().put("alarms", alarms);
        return new String[] {replaced ? "200" : "201", toJson(alarm)};
    }

    private synchronized String getAlarms(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Object a : list(power().get("alarms"))) {
            if (q.containsKey("deviceId") && !q.get("deviceId").equals(map(a).get("deviceId"))) continue;
            if (q.containsKey("alarmType") && !q.get("alarmType").equalsIgnoreCase(str(map(a).get("alarmType")))) continue;
            out.add(a);
        }
        return toJson(out);
    }

    private synchronized String deleteAlarm(Map<String, String> q) {
        String deviceId = q.get("deviceId"), type = q.get("alarmType");
        if (deviceId == null || type == null) throw new ApiError(400, "deviceId and alarmType are required");
        boolean removed = list(power().get("alarms")).removeIf(a -> deviceId.equals(map(a).get("deviceId"))
                && type.equalsIgnoreCase(str(map(a).get("alarmType"))));
        if (!removed) throw new ApiError(404, "no " + type + " alarm for " + deviceId);
        return "{\"success\":true}";
    }

    // ---------------------------------------------------------------- JSON

    /** Minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Double or Long. */
    public static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        public static Object parse(String s) {
            JsonReader r = new JsonReader(s);
            r.ws();
            Object v = r.value();
            r.ws();
            if (r.i != s.length()) {
                throw new IllegalArgumentException("trailing characters at " + r.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    ws();
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    ws();
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw new IllegalArgumentException("unexpected character at " + start);
            }
            if (num.matches("-?\\d+")) {
                return Long.parseLong(num);
            }
            return Double.parseDouble(num);
        }

        private void expect(char c) {
            if (s.charAt(i) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }
    }

    public static String toJson(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format(Locale.US, "\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        } else {
            b.append(v);
        }
    }
}
