// Stand-in for the app's tracking server (every TrackingApi and CourierApi call), used by the tests
// and by the start command. Everything lives in memory: users (keyed by the caller's auth token),
// their tracks, invite credits and fcm devices. Couriers, the free track limit and the parcel
// histories come from /trackingserver/data.json on the class path (status strings are listed there);
// a user may hold one track more than the free limit for each invite credit spent (invites/use/{n}).
//
// Requests:  header X-Api-Key (any non-empty value, else 401) on every call;
//            header Authorization: "Bearer <token>" (or a bare token) on all but couriers/*.
//            Path segments are URL-decoded; any leading base path before the first known segment
//            (couriers, tracks, users, invites, fcm) is ignored, so the endpoint may carry a prefix.
// Replies:   {"meta": {"name": "OK", "code": 200, "subCode": 0}, "data": ...}
// Errors:    the same HTTP code in {"meta": {"name": ..., "code": ..., "subCode": ...}}:
//            401/1 ApiKeyMissing, 401/2 TokenMissing, 400/1 BadRequest, 400/2 NotEnoughInvites,
//            400/3 SelfInvite, 403/1 TrackLimitReached, 404/1 NotFound (no such endpoint),
//            404/2 TrackNotFound, 409/1 TrackAlreadyExists, 409/2 InviteAlreadyUsed, 500/0 ServerError.
// Couriers:  GET couriers[?provider=trackingmore] carries an ETag header; If-None-Match equal to it
//            answers 304 with no body.
// Java API:  start(port) (0 = any free port), port(), stop(), reset(), setParcel(json), addCheckpoint(...);
//            main(args) listens on args[0] (default 8089) until the process is killed.
package trackingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class TrackingServer {
    public static final String PENDING = "pending", ARCHIVED = "completed";
    private static final Set<String> ROOTS = Set.of("couriers", "tracks", "users", "invites", "fcm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // --- data file shapes ---
    static final class Checkpoint { String status = "", substatus = "", message = "", location = "", time = ""; }
    static final class Parcel { String trackNumber = "", status = PENDING, expectedDelivery; List<Checkpoint> history = new ArrayList<>(); }
    static final class Courier { String slug, title, logo, pattern; List<String> providers = List.of(); }
    static final class Data { int freeLimit = 3; String defaultProvider = "trackingmore"; List<Courier> couriers = new ArrayList<>(); List<Parcel> parcels = new ArrayList<>(); }

    // --- in-memory state ---
    private static final class Track { String id, slug, trackNumber, title, provider, createdAt, updatedAt; boolean archived; }
    private static final class User {
        String id, nickname, trackProvider, createdAt, updatedAt, invitedBy;
        boolean notificationEnabled = true, paidStatus;
        int invitesAll, invitesAvailable, invitesSpent;
        final Map<String, Track> tracks = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    private record Reply(int code, String body, String etag) {}

    private static final class Fail extends RuntimeException {
        final int code, subCode;
        Fail(int code, int subCode, String name) { super(name, null, false, false); this.code = code; this.subCode = subCode; }
    }

    private final HttpServer http;
    private Data data;
    private final Map<String, Parcel> parcels = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> usedInvites = new HashSet<>();
    private int nextId;

    private TrackingServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TrackingServer start(int port) {
        try {
            return new TrackingServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("tracking server could not listen on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Forgets all users, tracks, invites and devices, and reloads the data file (undoing setParcel/addCheckpoint). */
    public synchronized void reset() {
        try (InputStream in = TrackingServer.class.getResourceAsStream("/trackingserver/data.json")) {
            if (in == null) throw new IllegalStateException("/trackingserver/data.json is not on the class path");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        parcels.clear();
        data.parcels.forEach(p -> parcels.put(norm(p.trackNumber), p));
        users.clear();
        usedInvites.clear();
    }

    /** Adds or replaces a parcel, given as JSON in the data file's parcel shape (trackNumber, status, expectedDelivery, history). */
    public synchronized void setParcel(String parcelJson) {
        Parcel p = GSON.fromJson(parcelJson, Parcel.class);
        parcels.put(norm(p.trackNumber), p);
    }

    /** Appends a checkpoint to a parcel's history (creating the parcel if needed) and makes its status the parcel's status. */
    public synchronized void addCheckpoint(String trackNumber, String status, String message, String location, String time) {
        Parcel p = parcels.computeIfAbsent(norm(trackNumber), k -> { Parcel n = new Parcel(); n.trackNumber = trackNumber; return n; });
        Checkpoint c = new Checkpoint();
        c.status = status;
        c.substatus = status;
        c.message = message == null ? "" : message;
        c.location = location == null ? "" : location;
        c.time = time == null ? now() : time;
        p.history = new ArrayList<>(p.history);
        p.history.add(c);
        p.status = status;
    }

    public static void main(String[] args) {
        TrackingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("tracking server listening on http://127.0.0.1:" + server.port() + "/");
    }

    // --- HTTP plumbing ---

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) { reply = route(ex); }
        } catch (Fail f) {
            reply = error(f.code, f.subCode, f.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException | NumberFormatException e) {
            reply = error(400, 1, "BadRequest");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, 0, "ServerError");
        }
        if (reply.etag() != null) ex.getResponseHeaders().set("ETag", reply.etag());
        if (reply.body() == null) {
            ex.sendResponseHeaders(reply.code(), -1);
            ex.close();
            return;
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static JsonObject metaBody(int code, int subCode, String name) {
        JsonObject meta = new JsonObject();
        meta.addProperty("name", name);
        meta.addProperty("code", code);
        meta.addProperty("subCode", subCode);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        return body;
    }

    private static Reply error(int code, int subCode, String name) { return new Reply(code, GSON.toJson(metaBody(code, subCode, name)), null); }

    private static String okBody(JsonElement payload) {
        JsonObject body = metaBody(200, 0, "OK");
        body.add("data", payload);
        return GSON.toJson(body);
    }

    private static Fail notFound() { return new Fail(404, 1, "NotFound"); }

    /** True when the path has exactly these segments; "*" matches any value. */
    private static boolean at(List<String> path, String... shape) {
        if (path.size() != shape.length) return false;
        for (int i = 0; i < shape.length; i++) if (!shape[i].equals("*") && !shape[i].equals(path.get(i))) return false;
        return true;
    }

    private Reply route(HttpExchange ex) throws IOException {
        var headers = ex.getRequestHeaders();
        if (blank(headers.getFirst("X-Api-Key"))) throw new Fail(401, 1, "ApiKeyMissing");
        List<String> p = segments(ex.getRequestURI().getRawPath());
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (p.isEmpty() || !method.equals("GET") && p.get(0).equals("couriers")) throw notFound();

        if (p.get(0).equals("couriers")) {
            String provider = query(ex.getRequestURI().getRawQuery()).getOrDefault("provider", "trackhive");
            if (at(p, "couriers")) {
                String body = okBody(couriersJson(provider, null));
                String etag = "\"" + sha256(body).substring(0, 32) + "\"";
                String seen = headers.getFirst("If-None-Match");
                if (seen != null) for (String tag : seen.split(",")) // quotes and a weak W/ prefix are optional
                    if (tag.trim().replaceFirst("^W/", "").replace("\"", "").equals(etag.replace("\"", ""))) return new Reply(304, null, etag);
                return new Reply(200, body, etag);
            }
            if (at(p, "couriers", "detect", "*")) return new Reply(200, okBody(couriersJson(provider, p.get(2))), null);
            throw notFound();
        }

        String auth = headers.getFirst("Authorization");
        String token = auth == null ? "" : auth.trim().replaceFirst("(?i)^Bearer\\s+", "").trim();
        if (token.isEmpty()) throw new Fail(401, 2, "TokenMissing");
        User u = user(userId(token));
        JsonElement in = readBody(ex);
        JsonElement out = switch (p.get(0)) {
            case "tracks" -> tracks(u, method, p, in);
            case "users" -> users(u, method, p, in);
            case "invites" -> { if (!method.equals("GET")) throw notFound(); yield invites(u, p); }
            default -> { if (!method.equals("PUT") || !at(p, "fcm", "set")) throw notFound(); yield fcm(u, in.getAsJsonObject()); }
        };
        return new Reply(200, okBody(out), null);
    }

    // --- couriers ---

    private JsonArray couriersJson(String provider, String trackNumber) {
        JsonArray list = new JsonArray();
        for (Courier c : data.couriers) {
            if (!c.providers.contains(provider)) continue;
            if (trackNumber != null && (c.pattern == null || !Pattern.matches(c.pattern, norm(trackNumber)))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("slug", c.slug);
            o.addProperty("title", c.title);
            o.addProperty("logo", c.logo);
            list.add(o);
        }
        return list;
    }

    // --- tracks ---

    private JsonElement tracks(User u, String method, List<String> p, JsonElement in) {
        if (at(p, "tracks") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            u.tracks.values().forEach(t -> list.add(trackJson(u, t)));
            return list;
        }
        if (at(p, "tracks") && method.equals("PUT")) return addTrack(u, in.getAsJsonObject());
        String key = p.size() > 2 ? key(p.get(1), p.get(2)) : "";
        if (at(p, "tracks", "*", "*", "delivered") && method.equals("POST")) {
            Track t = find(u, key);
            JsonObject body = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
            t.archived = !body.has("delivered") || body.get("delivered").isJsonNull() || body.get("delivered").getAsBoolean();
            t.updatedAt = now();
            return trackJson(u, t);
        }
        if (!at(p, "tracks", "*", "*")) throw notFound();
        Track t = find(u, key);
        return switch (method) {
            case "GET" -> trackJson(u, t);
            case "DELETE" -> { u.tracks.remove(key); yield trackJson(u, t); }
            case "PATCH" -> updateTrack(u, key, in.getAsJsonObject());
            default -> throw notFound();
        };
    }

    private JsonElement addTrack(User u, JsonObject body) {
        String slug = str(body, "slug"), number = str(body, "trackNumber");
        if (blank(slug) || blank(number)) throw new Fail(400, 1, "BadRequest");
        if (u.tracks.containsKey(key(slug, number))) throw new Fail(409, 1, "TrackAlreadyExists");
        if (!u.paidStatus && u.tracks.size() >= data.freeLimit + u.invitesSpent) throw new Fail(403, 1, "TrackLimitReached");
        Track t = new Track();
        t.id = newId();
        t.slug = slug;
        t.trackNumber = number;
        t.title = str(body, "title");
        t.provider = u.trackProvider;
        t.createdAt = t.updatedAt = now();
        u.tracks.put(key(slug, number), t);
        return trackJson(u, t);
    }

    private JsonElement updateTrack(User u, String oldKey, JsonObject body) {
        Track t = find(u, oldKey);
        String slug = blank(str(body, "slug")) ? t.slug : str(body, "slug");
        String number = blank(str(body, "trackNumber")) ? t.trackNumber : str(body, "trackNumber");
        String newKey = key(slug, number);
        if (!newKey.equals(oldKey) && u.tracks.containsKey(newKey)) throw new Fail(409, 1, "TrackAlreadyExists");
        t.slug = slug;
        t.trackNumber = number;
        if (body.has("title")) t.title = str(body, "title");
        t.updatedAt = now();
        Map<String, Track> order = new LinkedHashMap<>(u.tracks);
        u.tracks.clear();
        order.forEach((k, v) -> u.tracks.put(k.equals(oldKey) ? newKey : k, v));
        return trackJson(u, t);
    }

    private static Track find(User u, String key) {
        Track t = u.tracks.get(key);
        if (t == null) throw new Fail(404, 2, "TrackNotFound");
        return t;
    }

    private JsonObject trackJson(User u, Track t) {
        Parcel parcel = parcels.get(norm(t.trackNumber));
        List<Checkpoint> history = parcel == null ? List.of() : parcel.history;
        Checkpoint current = history.isEmpty() ? null : history.get(history.size() - 1);
        JsonObject o = new JsonObject();
        o.add("currentCheckpoint", GSON.toJsonTree(current));
        o.add("history", GSON.toJsonTree(history));
        o.addProperty("title", t.title);
        o.addProperty("owner", u.id);
        o.addProperty("trackNumber", t.trackNumber);
        o.addProperty("slugTitle", data.couriers.stream().filter(c -> c.slug.equals(t.slug)).map(c -> c.title).findFirst().orElse(t.slug));
        o.addProperty("dbEntityId", t.id);
        o.addProperty("createdAt", t.createdAt);
        o.addProperty("provider", t.provider);
        o.addProperty("slug", t.slug);
        o.addProperty("externalId", (String) null);
        o.addProperty("expectedDelivery", parcel == null ? null : parcel.expectedDelivery);
        o.addProperty("status", t.archived ? ARCHIVED : parcel == null ? PENDING : parcel.status);
        o.addProperty("updatedAt", t.updatedAt);
        o.addProperty("lastUpdatedAt", current == null ? t.updatedAt : current.time);
        return o;
    }

    // --- users ---

    private User user(String id) {
        return users.computeIfAbsent(id, k -> {
            User u = new User();
            u.id = k;
            u.trackProvider = data.defaultProvider;
            u.createdAt = u.updatedAt = now();
            return u;
        });
    }

    private JsonElement users(User u, String method, List<String> p, JsonElement in) {
        boolean patch = method.equals("PATCH");
        if (at(p, "users", "profile") && patch) {
            if (in.isJsonArray() && in.getAsJsonArray().size() > 0) u.trackProvider = in.getAsJsonArray().get(0).getAsString();
            if (in.isJsonPrimitive()) u.trackProvider = in.getAsString();
            if (in.isJsonObject()) {
                JsonObject b = in.getAsJsonObject();
                if (present(b, "nickname")) u.nickname = str(b, "nickname");
                if (present(b, "notificationEnabled")) u.notificationEnabled = b.get("notificationEnabled").getAsBoolean();
                for (String k : List.of("trackProvider", "provider", "serviceProvider")) if (present(b, k)) u.trackProvider = str(b, k);
            }
        } else if (at(p, "users", "paid") && patch) {
            JsonObject b = in.getAsJsonObject();
            u.paidStatus = !present(b, "paidStatus") || b.get("paidStatus").getAsBoolean();
        } else if (!at(p, "users", "profile") || !method.equals("GET")) {
            throw notFound();
        }
        if (patch) u.updatedAt = now();
        JsonObject o = new JsonObject();
        o.addProperty("createdAt", u.createdAt);
        o.addProperty("dbEntityId", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("notificationEnabled", u.notificationEnabled);
        o.addProperty("paidStatus", u.paidStatus);
        o.addProperty("trackProvider", u.trackProvider);
        o.addProperty("updatedAt", u.updatedAt);
        return o;
    }

    // --- invites and fcm ---

    private JsonElement invites(User u, List<String> p) {
        if (at(p, "invites", "use", "*")) {
            int n = Integer.parseInt(p.get(2));
            if (n < 0 || n > u.invitesAvailable) throw new Fail(400, 2, "NotEnoughInvites");
            u.invitesAvailable -= n;
            u.invitesSpent += n;
        } else if (at(p, "invites", "add", "*", "*")) {
            String referrerId = p.get(2), inviteToken = p.get(3);
            if (blank(referrerId) || referrerId.equals(u.id)) throw new Fail(400, 3, "SelfInvite");
            if (u.invitedBy != null || !blank(inviteToken) && usedInvites.contains(inviteToken)) throw new Fail(409, 2, "InviteAlreadyUsed");
            User referrer = user(referrerId);
            referrer.invitesAll++;
            referrer.invitesAvailable++;
            u.invitedBy = referrerId;
            if (!blank(inviteToken)) usedInvites.add(inviteToken);
        } else if (!at(p, "invites", "count")) {
            throw notFound();
        }
        JsonObject o = new JsonObject();
        o.addProperty("all", u.invitesAll);
        o.addProperty("available", u.invitesAvailable);
        return o;
    }

    private JsonElement fcm(User u, JsonObject b) {
        String deviceId = blank(str(b, "deviceId")) ? "" : str(b, "deviceId");
        JsonObject o = u.devices.get(deviceId);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("owner", u.id);
            o.addProperty("deviceId", deviceId);
            o.addProperty("dbEntityId", newId());
            o.addProperty("createdAt", now());
            u.devices.put(deviceId, o);
        }
        o.addProperty("deviceType", blank(str(b, "deviceType")) ? "" : str(b, "deviceType"));
        o.addProperty("token", blank(str(b, "token")) ? "" : str(b, "token"));
        o.addProperty("updatedAt", now());
        return o;
    }

    // --- small helpers ---

    /** The user id for a token: the uid claim ("user_id" or "sub") of a JWT-shaped token, else the token itself. */
    private static String userId(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                for (String k : List.of("user_id", "sub")) if (present(claims, k)) return claims.get(k).getAsString();
            } catch (RuntimeException ignored) {
                // not a JWT: the token itself is the id
            }
        }
        return token;
    }

    private static JsonElement readBody(HttpExchange ex) throws IOException {
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(s);
    }

    private static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/"))
            if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        int root = 0;
        while (root < out.size() && !ROOTS.contains(out.get(root))) root++;
        return root < out.size() ? out.subList(root, out.size()) : List.of();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static boolean present(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull(); }

    private static String str(JsonObject o, String k) { return present(o, k) ? o.get(k).getAsString() : null; }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String norm(String trackNumber) { return trackNumber.replaceAll("\\s", "").toUpperCase(Locale.ROOT); }

    private static String key(String slug, String number) { return slug + "\n" + number; }

    private String newId() { return String.format("%024x", ++nextId); }

    private static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
