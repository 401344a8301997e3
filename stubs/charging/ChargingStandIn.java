/*
 * Stand-in for the charging API that the EV charger plugin talks to (se.evrivik.lib.enode, base
 * address string charger_api_base_url = http://127.0.0.1:8093/v1). The real service is not to be
 * had, so this small HTTP server (com.sun.net.httpserver, bound to 127.0.0.1) keeps users, chargers,
 * actions, smart charging policies, schedules, locations, interventions and charging sessions in
 * memory, seeded from charging-seed.json beside this file, and computes every answer from that
 * state: starting or stopping charging creates a PENDING action that a later poll sees CONFIRMED
 * (after actionDelayMs) and the charger then charging or stopped; cancelling, policy, schedule,
 * location and charger edits change what later reads return; statistics are summed from the
 * recorded sessions. Errors answer {"type","title","detail"} with 4xx codes (404 unknown id, 422
 * charger controlled by an enabled schedule, 400 bad body, 409 action no longer pending).
 */
package charging;

import backend.BackendStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class ChargingStandIn {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** Error answer. */
    static final class ApiError extends Exception {
        final int status;
        final String type;
        final String title;

        ApiError(int status, String type, String title, String detail) {
            super(detail);
            this.status = status;
            this.type = type;
            this.title = title;
        }
    }

    private final Map<String, Object> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> chargers = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> actions = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> policies = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> schedules = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> locations = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> interventions = new LinkedHashMap<>();
    private final List<Map<String, Object>> sessions = new ArrayList<>();
    private final List<String> linkableChargers = new ArrayList<>();
    private long actionDelayMs = 3000;
    private double chargeRateKw = 7.4;
    private double pricePerKwh = 1.2;
    private double nonSmartPricePerKwh = 1.6;

    @SuppressWarnings("unchecked")
    ChargingStandIn(Map<String, Object> seed) {
        Object delay = seed.get("actionDelayMs");
        if (delay instanceof Number) {
            actionDelayMs = ((Number) delay).longValue();
        }
        if (seed.get("chargeRateKw") instanceof Number) {
            chargeRateKw = ((Number) seed.get("chargeRateKw")).doubleValue();
        }
        if (seed.get("pricePerKwh") instanceof Number) {
            pricePerKwh = ((Number) seed.get("pricePerKwh")).doubleValue();
        }
        if (seed.get("nonSmartPricePerKwh") instanceof Number) {
            nonSmartPricePerKwh = ((Number) seed.get("nonSmartPricePerKwh")).doubleValue();
        }
        for (Object o : list(seed.get("users"))) {
            Map<String, Object> u = (Map<String, Object>) o;
            users.put((String) u.get("id"), bool(u.get("linked")));
        }
        for (Object o : list(seed.get("chargers"))) {
            Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
            chargers.put((String) c.get("id"), c);
            if (c.get("userId") == null) {
                linkableChargers.add((String) c.get("id"));
            }
        }
        for (Object o : list(seed.get("locations"))) {
            Map<String, Object> l = new LinkedHashMap<>((Map<String, Object>) o);
            locations.put((String) l.get("id"), l);
        }
        for (Object o : list(seed.get("schedules"))) {
            Map<String, Object> s = new LinkedHashMap<>((Map<String, Object>) o);
            schedules.put((String) s.get("id"), s);
        }
        for (Object o : list(seed.get("interventions"))) {
            Map<String, Object> i = (Map<String, Object>) o;
            interventions.put((String) i.get("id"), i);
        }
        for (Object o : list(seed.get("sessions"))) {
            sessions.add(new LinkedHashMap<>((Map<String, Object>) o));
        }
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static boolean bool(Object o) {
        return Boolean.TRUE.equals(o);
    }

    private static SimpleDateFormat isoFormat(boolean millis) {
        SimpleDateFormat f = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(UTC);
        return f;
    }

    static String iso(long time) {
        return isoFormat(true).format(new Date(time));
    }

    static long parseIso(String s) throws ApiError {
        if (s == null) {
            throw new ApiError(400, "VALIDATION", "Bad request", "date missing");
        }
        try {
            return isoFormat(true).parse(s).getTime();
        } catch (ParseException e) {
            try {
                return isoFormat(false).parse(s).getTime();
            } catch (ParseException e2) {
                throw new ApiError(400, "VALIDATION", "Bad request", "bad date: " + s);
            }
        }
    }

    /** Minutes of day from "HH:mm". */
    static int minutesOf(String hhmm) throws ApiError {
        if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}")) {
            throw new ApiError(400, "VALIDATION", "Bad request", "time must be HH:mm: " + hhmm);
        }
        String[] p = hhmm.split(":");
        int h = Integer.parseInt(p[0]);
        int m = Integer.parseInt(p[1]);
        if (h > 23 || m > 59) {
            throw new ApiError(400, "VALIDATION", "Bad request", "time out of range: " + hhmm);
        }
        return h * 60 + m;
    }

    private static ApiError notFound(String what, String id) {
        return new ApiError(404, "NOT_FOUND", "Not found", what + " " + id + " does not exist");
    }

    private void requireLinked(String uid) throws ApiError {
        if (!bool(users.get(uid))) {
            throw new ApiError(404, "NOT_FOUND", "User not linked", "user " + uid + " has no linked vendor account");
        }
    }

    private Map<String, Object> charger(String id) throws ApiError {
        Map<String, Object> c = chargers.get(id);
        if (c == null || c.get("userId") == null) {
            throw notFound("charger", id);
        }
        return c;
    }

    private static Map<String, Object> page(List<Object> data) {
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("before", null);
        pagination.put("after", null);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", data);
        page.put("pagination", pagination);
        return page;
    }

    // ---------------------------------------------------------------- chargers and actions

    /** Applies actions whose time has come, so every read sees the current state. */
    private void advance(long now) {
        for (Map<String, Object> a : actions.values()) {
            if (!"PENDING".equals(a.get("state")) || now < ((Number) a.get("dueAt")).longValue()) {
                continue;
            }
            Map<String, Object> c = chargers.get(a.get("targetId"));
            String kind = (String) a.get("kind");
            String failure = null;
            String detail = null;
            if (!bool(c.get("isReachable"))) {
                failure = "NO_RESPONSE";
                detail = "The charger did not respond.";
            } else if (!bool(c.get("isPluggedIn"))) {
                failure = "FAILED_PRECONDITION";
                detail = "No vehicle is plugged in.";
            }
            a.put("updatedAt", iso(now));
            a.put("completedAt", iso(now));
            if (failure != null) {
                a.put("state", "FAILED");
                Map<String, Object> reason = new LinkedHashMap<>();
                reason.put("type", failure);
                reason.put("detail", detail);
                a.put("failureReason", reason);
            } else {
                a.put("state", "CONFIRMED");
                setCharging(c, "START".equals(kind), now);
            }
        }
    }

    private void setCharging(Map<String, Object> c, boolean charging, long now) {
        boolean was = bool(c.get("isCharging"));
        c.put("isCharging", charging);
        c.put("chargeRate", charging ? chargeRateKw : 0.0);
        c.put("powerDeliveryState", charging ? "PLUGGED_IN:CHARGING" : "PLUGGED_IN:STOPPED");
        c.put("lastUpdated", iso(now));
        if (charging && !was) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("chargerId", c.get("id"));
            s.put("start", iso(now));
            s.put("kw", chargeRateKw);
            s.put("price", pricePerKwh);
            s.put("nonSmartPrice", nonSmartPricePerKwh);
            sessions.add(s);
        } else if (!charging && was) {
            for (Map<String, Object> s : sessions) {
                if (c.get("id").equals(s.get("chargerId")) && s.get("end") == null) {
                    s.put("end", iso(now));
                }
            }
        }
    }

    private static Map<String, Object> capability(boolean capable, List<Object> interventionIds) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isCapable", capable);
        m.put("interventionIds", capable ? new ArrayList<>() : interventionIds);
        return m;
    }

    private Map<String, Object> chargerJson(Map<String, Object> c) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", c.get("id"));
        j.put("vendor", c.get("vendor"));
        j.put("lastSeen", c.get("lastUpdated"));
        j.put("isReachable", bool(c.get("isReachable")));
        j.put("locationId", c.get("locationId"));
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("powerDeliveryState", c.get("powerDeliveryState"));
        state.put("isPluggedIn", bool(c.get("isPluggedIn")));
        state.put("isCharging", bool(c.get("isCharging")));
        state.put("chargeRate", c.get("chargeRate"));
        state.put("lastUpdated", c.get("lastUpdated"));
        state.put("maxCurrent", c.get("maxCurrent"));
        j.put("chargeState", state);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("brand", c.get("brand"));
        info.put("model", c.get("model"));
        info.put("year", c.get("year"));
        j.put("information", info);
        boolean controllable = !bool(c.get("controlBlocked"));
        List<Object> blockers = list(c.get("interventionIds"));
        Map<String, Object> caps = new LinkedHashMap<>();
        caps.put("startCharging", capability(controllable, blockers));
        caps.put("stopCharging", capability(controllable, blockers));
        caps.put("setMaxCurrent", capability(bool(c.get("canSetMaxCurrent")), blockers));
        j.put("capabilities", caps);
        return j;
    }

    private static Map<String, Object> actionJson(Map<String, Object> a) {
        Map<String, Object> j = new LinkedHashMap<>(a);
        j.remove("dueAt");
        return j;
    }

    private boolean controlledBySchedule(String chargerId) {
        for (Map<String, Object> s : schedules.values()) {
            if (chargerId.equals(s.get("targetId")) && bool(s.get("isEnabled"))) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> startCharging(String chargerId, Map<String, Object> body, long now) throws ApiError {
        Map<String, Object> c = charger(chargerId);
        Object kind = body == null ? null : body.get("action");
        if (!"START".equals(kind) && !"STOP".equals(kind)) {
            throw new ApiError(400, "VALIDATION", "Bad request", "action must be START or STOP");
        }
        if (controlledBySchedule(chargerId)) {
            throw new ApiError(422, "CONTROLLED_BY_SCHEDULE", "Controlled by schedule",
                    "The charger follows an enabled schedule and cannot be controlled by hand.");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", UUID.randomUUID().toString());
        a.put("state", "PENDING");
        a.put("targetId", chargerId);
        a.put("targetType", "charger");
        a.put("kind", kind);
        a.put("createdAt", iso(now));
        a.put("updatedAt", iso(now));
        a.put("completedAt", null);
        a.put("failureReason", null);
        a.put("dueAt", now + actionDelayMs);
        boolean charging = bool(c.get("isCharging"));
        if ("START".equals(kind) == charging) {
            a.put("state", "FAILED");
            a.put("completedAt", iso(now));
            Map<String, Object> reason = new LinkedHashMap<>();
            reason.put("type", "UNNECESSARY");
            reason.put("detail", charging ? "The charger is already charging." : "The charger is not charging.");
            a.put("failureReason", reason);
        } else {
            // A newer request replaces a pending one for the same charger.
            for (Map<String, Object> other : actions.values()) {
                if (chargerId.equals(other.get("targetId")) && "PENDING".equals(other.get("state"))) {
                    other.put("state", "CANCELLED");
                    other.put("updatedAt", iso(now));
                    Map<String, Object> reason = new LinkedHashMap<>();
                    reason.put("type", "CONFLICT");
                    reason.put("detail", "Replaced by a newer action.");
                    other.put("failureReason", reason);
                }
            }
        }
        actions.put((String) a.get("id"), a);
        return actionJson(a);
    }

    Map<String, Object> getAction(String id, long now) throws ApiError {
        Map<String, Object> a = actions.get(id);
        if (a == null) {
            throw notFound("action", id);
        }
        advance(now);
        return actionJson(a);
    }

    Map<String, Object> cancelAction(String id, long now) throws ApiError {
        Map<String, Object> a = actions.get(id);
        if (a == null) {
            throw notFound("action", id);
        }
        advance(now);
        if (!"PENDING".equals(a.get("state"))) {
            throw new ApiError(409, "CONFLICT", "Conflict", "action " + id + " is " + a.get("state"));
        }
        a.put("state", "CANCELLED");
        a.put("updatedAt", iso(now));
        a.put("completedAt", iso(now));
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("type", "REQUEST_CANCELLATION");
        reason.put("detail", "Cancelled by the user.");
        a.put("failureReason", reason);
        return actionJson(a);
    }

    // ---------------------------------------------------------------- policy and status

    private Map<String, Object> policy(String chargerId) {
        Map<String, Object> p = policies.get(chargerId);
        if (p == null) {
            p = new LinkedHashMap<>();
            p.put("isEnabled", false);
            p.put("deadline", "07:00");
            p.put("chargingDuration", "04:00");
            policies.put(chargerId, p);
        }
        return p;
    }

    Map<String, Object> putPolicy(String chargerId, Map<String, Object> body) throws ApiError {
        charger(chargerId);
        if (body == null || !(body.get("isEnabled") instanceof Boolean)) {
            throw new ApiError(400, "VALIDATION", "Bad request", "isEnabled, deadline and chargingDuration are required");
        }
        minutesOf((String) body.get("deadline"));
        minutesOf((String) body.get("chargingDuration"));
        Map<String, Object> p = policy(chargerId);
        p.put("isEnabled", body.get("isEnabled"));
        p.put("deadline", body.get("deadline"));
        p.put("chargingDuration", body.get("chargingDuration"));
        return p;
    }

    Map<String, Object> status(String chargerId, long now) throws ApiError {
        Map<String, Object> c = charger(chargerId);
        advance(now);
        Map<String, Object> p = policy(chargerId);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("chargerId", chargerId);
        s.put("userId", c.get("userId"));
        List<Object> intervals = new ArrayList<>();
        String state;
        if (!bool(p.get("isEnabled"))) {
            state = "DISABLED";
        } else if (!bool(c.get("isReachable"))) {
            state = "CHARGER_NOT_REACHABLE";
        } else if (!bool(c.get("isPluggedIn"))) {
            state = "VEHICLE_NOT_PLUGGED_IN";
        } else {
            // The window ends at the next deadline and lasts chargingDuration.
            Calendar cal = Calendar.getInstance(UTC);
            cal.setTimeInMillis(now);
            int deadline = minutesOf((String) p.get("deadline"));
            int duration = minutesOf((String) p.get("chargingDuration"));
            cal.set(Calendar.HOUR_OF_DAY, deadline / 60);
            cal.set(Calendar.MINUTE, deadline % 60);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (cal.getTimeInMillis() <= now) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            long end = cal.getTimeInMillis();
            long start = end - duration * 60_000L;
            Map<String, Object> interval = new LinkedHashMap<>();
            interval.put("startTime", iso(start));
            interval.put("endTime", iso(end));
            if (start <= now) {
                interval.put("status", "IN_PROGRESS");
                state = "CHARGING";
            } else {
                interval.put("status", "PLANNED");
                state = "CHARGING_PAUSED";
            }
            intervals.add(interval);
        }
        s.put("state", state);
        s.put("chargingIntervals", intervals);
        return s;
    }

    // ---------------------------------------------------------------- schedules

    private Map<String, Object> scheduleFromBody(Map<String, Object> body, String uid, String id) throws ApiError {
        if (body == null || !(body.get("isEnabled") instanceof Boolean) || !(body.get("defaultShouldCharge") instanceof Boolean)) {
            throw new ApiError(400, "VALIDATION", "Bad request", "isEnabled and defaultShouldCharge are required");
        }
        String target = (String) body.get("targetId");
        Map<String, Object> c = charger(target);
        if (!uid.equals(c.get("userId"))) {
            throw notFound("charger", target);
        }
        List<Object> rules = new ArrayList<>();
        for (Object o : list(body.get("rules"))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> r = (Map<String, Object>) o;
            Object hm = r.get("hourMinute");
            if (hm instanceof Map) {
                minutesOf((String) ((Map<?, ?>) hm).get("from"));
                minutesOf((String) ((Map<?, ?>) hm).get("to"));
            }
            for (Object d : list(r.get("weekdays"))) {
                int day = ((Number) d).intValue();
                if (day < 0 || day > 6) {
                    throw new ApiError(400, "VALIDATION", "Bad request", "weekday out of range: " + day);
                }
            }
            rules.add(r);
        }
        Object locationId = body.get("chargingLocationId"); // the field a schedule answers with
        if (locationId != null && !locations.containsKey(locationId)) {
            throw notFound("location", String.valueOf(locationId));
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("userId", uid);
        s.put("isEnabled", body.get("isEnabled"));
        s.put("defaultShouldCharge", body.get("defaultShouldCharge"));
        s.put("rules", rules);
        s.put("targetId", target);
        s.put("targetType", "charger");
        s.put("chargingLocationId", locationId);
        return s;
    }

    private static Map<String, Object> scheduleJson(Map<String, Object> s) {
        Map<String, Object> j = new LinkedHashMap<>(s);
        j.remove("userId");
        return j;
    }

    // ---------------------------------------------------------------- locations

    private Map<String, Object> locationFromBody(Map<String, Object> body, String uid, String id) throws ApiError {
        if (body == null || !(body.get("name") instanceof String) || !(body.get("latitude") instanceof Number)
                || !(body.get("longitude") instanceof Number) || !(body.get("timezoneName") instanceof String)) {
            throw new ApiError(400, "VALIDATION", "Bad request", "name, latitude, longitude and timezoneName are required");
        }
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("id", id);
        l.put("userId", uid);
        l.put("name", body.get("name"));
        l.put("latitude", body.get("latitude"));
        l.put("longitude", body.get("longitude"));
        l.put("timezoneName", body.get("timezoneName"));
        return l;
    }

    // ---------------------------------------------------------------- statistics

    List<Object> statistics(String uid, Map<String, String> query, long now) throws ApiError {
        long from = parseIso(query.get("startDate"));
        long to = parseIso(query.get("endDate"));
        String resolution = query.get("resolution");
        int field;
        if ("HOUR".equals(resolution)) {
            field = Calendar.HOUR_OF_DAY;
        } else if ("DAY".equals(resolution)) {
            field = Calendar.DAY_OF_MONTH;
        } else if ("WEEK".equals(resolution)) {
            field = Calendar.WEEK_OF_YEAR;
        } else if ("MONTH".equals(resolution)) {
            field = Calendar.MONTH;
        } else {
            throw new ApiError(400, "VALIDATION", "Bad request", "unsupported resolution: " + resolution);
        }
        if (to <= from) {
            throw new ApiError(400, "VALIDATION", "Bad request", "endDate must be after startDate");
        }
        advance(now);
        List<Object> result = new ArrayList<>();
        Calendar cal = Calendar.getInstance(UTC);
        cal.setTimeInMillis(from);
        while (cal.getTimeInMillis() < to) {
            long bucketStart = cal.getTimeInMillis();
            cal.add(field, 1);
            long bucketEnd = Math.min(cal.getTimeInMillis(), to);
            double kwh = 0;
            double cost = 0;
            double nonSmartCost = 0;
            double kwMin = Double.MAX_VALUE, kwMax = 0, priceMin = Double.MAX_VALUE, priceMax = 0, nsMin = Double.MAX_VALUE, nsMax = 0;
            for (Map<String, Object> s : sessions) {
                Map<String, Object> owner = chargers.get(s.get("chargerId"));
                if (owner == null || !uid.equals(owner.get("userId"))) {
                    continue;
                }
                long start = parseIso((String) s.get("start"));
                long end = s.get("end") == null ? now : parseIso((String) s.get("end"));
                long overlap = Math.min(end, bucketEnd) - Math.max(start, bucketStart);
                if (overlap <= 0) {
                    continue;
                }
                double kw = ((Number) s.get("kw")).doubleValue();
                double price = ((Number) s.get("price")).doubleValue();
                double ns = ((Number) s.get("nonSmartPrice")).doubleValue();
                double e = kw * overlap / 3_600_000.0;
                kwh += e;
                cost += e * price;
                nonSmartCost += e * ns;
                kwMin = Math.min(kwMin, kw);
                kwMax = Math.max(kwMax, kw);
                priceMin = Math.min(priceMin, price);
                priceMax = Math.max(priceMax, price);
                nsMin = Math.min(nsMin, ns);
                nsMax = Math.max(nsMax, ns);
            }
            if (kwh <= 0) {
                continue;
            }
            Map<String, Object> stat = new LinkedHashMap<>();
            stat.put("date", iso(bucketStart));
            stat.put("kwhSum", round(kwh));
            stat.put("costSum", round(cost));
            stat.put("estimatedSavings", round(nonSmartCost - cost));
            stat.put("kw", minMaxMean(kwMin, kwMax, kwh / ((bucketEnd - bucketStart) / 3_600_000.0)));
            stat.put("price", minMaxMean(priceMin, priceMax, cost / kwh));
            stat.put("nonSmartPrice", minMaxMean(nsMin, nsMax, nonSmartCost / kwh));
            result.add(stat);
        }
        return result;
    }

    private static double round(double v) {
        return Math.round(v * 1000.0) / 1000.0;
    }

    private static Map<String, Object> minMaxMean(double min, double max, double mean) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("min", round(min));
        m.put("max", round(max));
        m.put("mean", round(mean));
        return m;
    }

    // ---------------------------------------------------------------- routing

    /** Answers one request: [status, body or null]. */
    @SuppressWarnings("unchecked")
    synchronized Object[] handle(String method, String path, Map<String, String> query, Object body, long now) {
        try {
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            if (p.length < 2 || !"v1".equals(p[0])) {
                throw new ApiError(404, "NOT_FOUND", "Not found", path);
            }
            Map<String, Object> b = body instanceof Map ? (Map<String, Object>) body : null;
            String root = p[1];
            int n = p.length;
            if ("users".equals(root) && n >= 3) {
                String uid = p[2];
                if (n == 3 && "GET".equals(method)) {
                    requireLinked(uid);
                    Map<String, Object> u = new LinkedHashMap<>();
                    u.put("id", uid);
                    u.put("linked", true);
                    return new Object[]{200, u};
                }
                if (n == 4 && "link".equals(p[3]) && "POST".equals(method)) {
                    if (b == null || !"charger".equals(b.get("vendorType")) || !(b.get("redirectUri") instanceof String)) {
                        throw new ApiError(400, "VALIDATION", "Bad request", "vendorType charger and redirectUri are required");
                    }
                    // Linking completes at once: the user's account gets the linkable chargers and
                    // the link URL leads straight back to the app.
                    users.put(uid, true);
                    for (String id : linkableChargers) {
                        chargers.get(id).put("userId", uid);
                    }
                    linkableChargers.clear();
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("linkUrl", b.get("redirectUri"));
                    return new Object[]{200, r};
                }
                requireLinked(uid);
                if (n == 4 && "chargers".equals(p[3]) && "GET".equals(method)) {
                    advance(now);
                    List<Object> data = new ArrayList<>();
                    for (Map<String, Object> c : chargers.values()) {
                        if (uid.equals(c.get("userId"))) {
                            data.add(chargerJson(c));
                        }
                    }
                    return new Object[]{200, page(data)};
                }
                if (n == 4 && "schedules".equals(p[3])) {
                    if ("GET".equals(method)) {
                        List<Object> data = new ArrayList<>();
                        for (Map<String, Object> s : schedules.values()) {
                            if (uid.equals(s.get("userId"))) {
                                data.add(scheduleJson(s));
                            }
                        }
                        return new Object[]{200, page(data)};
                    }
                    if ("POST".equals(method)) {
                        Map<String, Object> s = scheduleFromBody(b, uid, UUID.randomUUID().toString());
                        for (Map<String, Object> earlier : schedules.values()) { // one enabled schedule per charger
                            if (bool(s.get("isEnabled")) && uid.equals(earlier.get("userId")) && s.get("targetId").equals(earlier.get("targetId"))) {
                                earlier.put("isEnabled", false);
                            }
                        }
                        schedules.put((String) s.get("id"), s);
                        return new Object[]{200, scheduleJson(s)};
                    }
                }
                if (n == 4 && "locations".equals(p[3])) {
                    if ("GET".equals(method)) {
                        List<Object> data = new ArrayList<>();
                        for (Map<String, Object> l : locations.values()) {
                            if (uid.equals(l.get("userId"))) {
                                data.add(l);
                            }
                        }
                        return new Object[]{200, page(data)};
                    }
                    if ("POST".equals(method)) {
                        Map<String, Object> l = locationFromBody(b, uid, UUID.randomUUID().toString());
                        locations.put((String) l.get("id"), l);
                        return new Object[]{200, l};
                    }
                }
                if (n == 5 && "statistics".equals(p[3]) && "charging".equals(p[4]) && "GET".equals(method)) {
                    return new Object[]{200, statistics(uid, query, now)};
                }
            }
            if ("chargers".equals(root) && n >= 3) {
                if ("actions".equals(p[2]) && n >= 4) {
                    if (n == 4 && "GET".equals(method)) {
                        return new Object[]{200, getAction(p[3], now)};
                    }
                    if (n == 5 && "cancel".equals(p[4]) && "POST".equals(method)) {
                        return new Object[]{200, cancelAction(p[3], now)};
                    }
                }
                String id = p[2];
                if (n == 3 && "GET".equals(method)) {
                    Map<String, Object> c = charger(id);
                    advance(now);
                    return new Object[]{200, chargerJson(c)};
                }
                if (n == 3 && "PUT".equals(method)) {
                    Map<String, Object> c = charger(id);
                    Object locationId = b == null ? null : b.get("locationId");
                    if (locationId != null && (!locations.containsKey(locationId)
                            || !c.get("userId").equals(locations.get(locationId).get("userId")))) {
                        throw notFound("location", String.valueOf(locationId));
                    }
                    c.put("locationId", locationId);
                    return new Object[]{200, chargerJson(c)};
                }
                if (n == 4 && "charging".equals(p[3]) && "POST".equals(method)) {
                    return new Object[]{200, startCharging(id, b, now)};
                }
                if (n == 4 && "smart-charging-policy".equals(p[3])) {
                    if ("GET".equals(method)) {
                        charger(id);
                        return new Object[]{200, policy(id)};
                    }
                    if ("PUT".equals(method)) {
                        return new Object[]{200, putPolicy(id, b)};
                    }
                }
                if (n == 4 && "smart-charging-status".equals(p[3]) && "GET".equals(method)) {
                    return new Object[]{200, status(id, now)};
                }
                if (n == 4 && "refresh-hint".equals(p[3]) && "POST".equals(method)) {
                    Map<String, Object> c = charger(id);
                    advance(now);
                    c.put("lastUpdated", iso(now));
                    return new Object[]{204, null};
                }
            }
            if ("schedules".equals(root) && n == 3) {
                Map<String, Object> s = schedules.get(p[2]);
                if (s == null) {
                    throw notFound("schedule", p[2]);
                }
                if ("GET".equals(method)) {
                    return new Object[]{200, scheduleJson(s)};
                }
                if ("PUT".equals(method)) {
                    Map<String, Object> updated = scheduleFromBody(b, (String) s.get("userId"), p[2]);
                    schedules.put(p[2], updated);
                    return new Object[]{200, scheduleJson(updated)};
                }
                if ("DELETE".equals(method)) {
                    schedules.remove(p[2]);
                    return new Object[]{204, null};
                }
            }
            if ("locations".equals(root) && n == 3 && "PUT".equals(method)) {
                Map<String, Object> l = locations.get(p[2]);
                if (l == null) {
                    throw notFound("location", p[2]);
                }
                Map<String, Object> updated = locationFromBody(b, (String) l.get("userId"), p[2]);
                locations.put(p[2], updated);
                return new Object[]{200, updated};
            }
            if ("interventions".equals(root) && n == 3 && "GET".equals(method)) {
                Map<String, Object> i = interventions.get(p[2]);
                if (i == null) {
                    throw notFound("intervention", p[2]);
                }
                return new Object[]{200, i};
            }
            throw new ApiError(404, "NOT_FOUND", "Not found", method + " " + path);
        } catch (ApiError e) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("type", e.type);
            err.put("title", e.title);
            err.put("detail", e.getMessage());
            return new Object[]{e.status, err};
        } catch (RuntimeException e) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("type", "VALIDATION");
            err.put("title", "Bad request");
            err.put("detail", String.valueOf(e));
            return new Object[]{400, err};
        }
    }

    // ---------------------------------------------------------------- server

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int r;
        while ((r = in.read(buf)) > 0) {
            out.write(buf, 0, r);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Starts the server on 127.0.0.1:port; returns it so tests can stop it. */
    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, Path seedFile) throws IOException {
        final Map<String, Object> seed = (Map<String, Object>) BackendStandIn.JsonReader.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        final ChargingStandIn api = new ChargingStandIn(seed);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange ex) -> {
            Object[] answer;
            try {
                String raw = readAll(ex.getRequestBody());
                Object body = raw.trim().isEmpty() ? null : BackendStandIn.JsonReader.parse(raw);
                answer = api.handle(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        parseQuery(ex.getRequestURI().getRawQuery()), body, System.currentTimeMillis());
            } catch (RuntimeException e) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("type", "VALIDATION");
                err.put("title", "Bad request");
                err.put("detail", "body is not JSON: " + e.getMessage());
                answer = new Object[]{400, err};
            }
            int status = (Integer) answer[0];
            if (answer[1] == null) {
                ex.sendResponseHeaders(status, -1);
            } else {
                byte[] out = BackendStandIn.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(status, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
            ex.close();
        });
        server.start();
        return server;
    }
}
