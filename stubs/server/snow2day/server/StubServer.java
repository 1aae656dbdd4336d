/*
 * Stand-in for the app's back end. The real hosts (the REST API, the database file host, the
 * statistics and notifications hosts, the video hosts, Google's static-map and street-view images)
 * can't be had here, so this small JDK HTTP server answers every endpoint the app calls, on
 * 127.0.0.1 and a free port. Replies are computed from the SQLite files the build makes (StubData)
 * and from what the app sent: authentication hands out tokens that later calls must carry; users,
 * reports, replies, likes, flags, deletions, ratings and uploads are kept in memory and read back.
 * The app reaches it through its one server setting, the system property snow2day.server.
 */
package snow2day.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is parsed into a Req (the query, then a url-encoded or multipart body) and routed
 * while the server's lock is held, so the in-memory users, reports, flags, votes and uploads
 * change one request at a time even though four pool threads accept requests. A route that answers
 * null becomes a 404 JSON error, and any exception becomes a 500 that quotes it. Under /api2, only
 * notifications, authenticate and report deletion work without a token. Every other call must send
 * "Bearer" and a token from authenticate, whose useruid header becomes the device that owns the
 * caller's votes and reports.
 */
public final class StubServer {

    private static final long DAY = 24L * 3600 * 1000;
    private static final int PAGE = 10;
    /** Attributes a resort is voted on (the vote options the server offers). */
    private static final String[][] VOTE_OPTIONS = {
            {"snow", "Snow quality"}, {"slopes", "Slopes"}, {"lifts", "Lifts"}, {"services", "Services"}, {"price", "Value for money"}};

    private final HttpServer http;
    private final ExecutorService pool;
    private final StubData data;

    // ---- what the app sent (kept in memory) ----
    private final Map<String, String> tokens = new HashMap<>();          // token -> device id
    private final Map<String, JSONObject> users = new LinkedHashMap<>(); // external id -> user
    private final List<Report> reports = new ArrayList<>();
    private final List<String[]> flags = new ArrayList<>();             // {report id, reporter}
    private final List<Vote> votes = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();         // path -> bytes
    private int nextReportId = 1, nextFileId = 1;

    private static final class Report {
        int id, resortId, parentId, verified;
        String user, device, text;
        Double suggested;
        long created;
        boolean deleted;
        final List<String> images = new ArrayList<>();
        final Map<String, Integer> loves = new HashMap<>();             // user -> 0/1
    }

    private static final class Vote {
        String device, field;
        int resortId;
        double value;
        long updated;
    }

    private static final class Req {
        String method, path, host;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>();
        HttpExchange ex;

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String base() {
            return "http://" + host;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(File dataDir) throws IOException {
        data = new StubData(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 and a free port over the built data (target/assets). */
    public static StubServer start() {
        try {
            return new StubServer(new File(System.getProperty("snow2day.server.data", "target/assets")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP plumbing ----------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            reply = json(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
        if (reply == null) reply = json(404, "{\"error\":\"not found\"}");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** URL-decodes a form or query value; a malformed escape (such as "%%7C") stays as written. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart body: named fields go to params, parts with a file name to files. */
    private static void multipart(byte[] body, String type, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) return;
        byte[] sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                r.files.add(content);
                r.fileNames.add(file.group(1));
            } else if (name.find()) {
                r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data) throws JSONException {
        return json(200, new JSONObject().put("data", data));
    }

    private static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    private static Reply error(int status, String message) throws JSONException {
        return json(status, new JSONObject().put("error", message));
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- routes -----------------------------------------------------------------------------

    private Reply route(Req r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.startsWith("/api2/")) return api(r, p.substring(5));
        if (p.startsWith("/devices/program_files/")) return databaseFile(p.substring("/devices/program_files/".length()));
        if (p.equals("/api/surficeopen.php")) return stats(r);
        if ((m = Pattern.compile("/videos/([^/]+)\\.mp4").matcher(p)).matches()) return video(m.group(1));
        if (p.equals("/maps/api/staticmap")) return staticMap(r);
        if (p.equals("/maps/api/streetview")) return streetView(r);
        if (p.equals("/maps/api/streetview/metadata")) return streetViewMetadata(r);
        if (p.equals("/")) return weatherIndex();
        if (uploads.containsKey(p)) return bytes("image/jpeg", uploads.get(p));
        if ((m = Pattern.compile("/general/profilePicture(Small|Big)\\.png").matcher(p)).matches())
            return bytes("image/png", StubData.png(m.group(1).equals("Big") ? 400 : 100, m.group(1).equals("Big") ? 400 : 100, p, true));
        if (data.isImagePath(p)) return bytes("image/png", StubData.png(320, 200, p, false));
        return null;
    }

    /** The REST API (https://service.example/api2, and api.example/api2 for notifications). */
    private Reply api(Req r, String p) throws Exception {
        Matcher m;
        boolean post = r.method.equals("POST");
        if (p.equals("/v2/resorts/apps/notifications")) return notifications(r);
        if (p.equals("/v1/authenticate") && post) return authenticate(r);
        if ((m = Pattern.compile("/v1/userReport/(\\d+)/delete").matcher(p)).matches()) return deleteReport(r, intOf(m.group(1), 0));

        String device = tokens.get(r.header("Authorization").replaceFirst("^Bearer ", ""));
        if (device == null) return error(401, "missing or unknown token");

        if (p.equals("/v1/user/create") && post) return createUser(r, device);
        if (p.equals("/v1/user/update") && post) return updateUser(r);
        if ((m = Pattern.compile("/v1/user/info/([^/]+)").matcher(p)).matches()) return userInfo(m.group(1));
        if ((m = Pattern.compile("/v2/user/([^/]+)/kpis/?").matcher(p)).matches()) return kpis(m.group(1));
        if ((m = Pattern.compile("/v1/user/([^/]+)/votes").matcher(p)).matches()) return userVotes(m.group(1));
        if (p.equals("/v2/files/upload") && post) return uploadFiles(r);
        if (p.equals("/v1/userReport/create") && post) return createReport(r, device);
        if (p.equals("/v1/userReport/upload") && post) return uploadReportImages(r);
        if (p.equals("/v1/userReportss/preview") && post) return favouritesPreview(r);
        if ((m = Pattern.compile("/v1/userReport/(\\d+)/preview").matcher(p)).matches()) return resortPreview(r, intOf(m.group(1), 0));
        if ((m = Pattern.compile("/v1/userReport/(\\d+)/lastRowId/(-?\\d+)/withAds/([01])/generate/([01])").matcher(p)).matches())
            return reportList(r, intOf(m.group(1), 0), intOf(m.group(2), 0), m.group(3).equals("1"));
        if ((m = Pattern.compile("/v1/userReport/(\\d+)/currentUsersValue").matcher(p)).matches()) return currentValue(intOf(m.group(1), 0));
        if ((m = Pattern.compile("/v1/userReport/messages/(\\d+)").matcher(p)).matches()) return thread(r, intOf(m.group(1), 0));
        if ((m = Pattern.compile("/v1/resort/(\\d+)/ranking").matcher(p)).matches()) return ranking(intOf(m.group(1), 0));
        if (p.equals("/v1/moderation/message/create") && post) return flag(r);
        if ((m = Pattern.compile("/v1/love/message/(\\d+)/create").matcher(p)).matches() && post) return love(r, intOf(m.group(1), 0));
        if (p.equals("/v1/attribute/voteResort/options")) return voteOptions();
        if ((m = Pattern.compile("/v1/resort/(\\d+)/rate").matcher(p)).matches())
            return post ? rate(r, device, intOf(m.group(1), 0)) : resortRates(intOf(m.group(1), 0));
        if ((m = Pattern.compile("/v1/resort/(\\d+)").matcher(p)).matches()) return resortRating(intOf(m.group(1), 0));
        if (p.equals("/v1/resorts/")) return allResortRatings();
        if (p.equals("/v1/webcams/")) return allWebcams();
        if (p.equals("/v1/partes/")) return allPartes();
        if ((m = Pattern.compile("/v6/(snowtoday|snowforecast)(?:/country/([^/]+))?").matcher(p)).matches())
            return snow(m.group(1).equals("snowforecast"), m.group(2) == null ? null : URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        return null;
    }

    // ---- authentication and users -------------------------------------------------------------

    private Reply authenticate(Req r) throws JSONException {
        // The device id (ANDROID_ID, header useruid) names the device's votes; a host without one sends it empty.
        if (r.header("s2dkey").isEmpty()) return error(401, "no api key");
        String token = UUID.randomUUID().toString();
        tokens.put(token, r.header("useruid"));
        return json(200, new JSONObject().put("token", token));
    }

    private static String loginLabel(String type) {
        return "2".equals(type) ? "Facebook" : "3".equals(type) ? "Google" : "Email";
    }

    private Reply createUser(Req r, String device) throws JSONException {
        String ext = r.params.getOrDefault("_externalId", "");
        if (ext.isEmpty()) return error(400, "no _externalId");
        JSONObject u = users.get(ext);
        long now = System.currentTimeMillis();
        if (u == null) {
            u = new JSONObject().put("_externalId", ext).put("active", 1).put("banned", 0).put("created", iso(now)).put("aboutMe", "");
            users.put(ext, u);
        }
        for (String k : new String[]{"email", "firstName", "lastName", "profilePicSmall", "profilePicBig", "logingType", "acceptNewsletter"})
            if (r.params.containsKey(k)) u.put(k, r.params.get(k));
        u.put("_uid_user", r.params.getOrDefault("_uid_user", device));
        u.put("logingTypeLabel", loginLabel(u.optString("logingType")));
        u.put("updated", iso(now));
        return json(200, new JSONObject().put("data", u).put("meta", new JSONObject().put("insertId", users.size())));
    }

    private Reply updateUser(Req r) throws JSONException {
        JSONObject u = users.get(r.params.getOrDefault("_externalId", ""));
        if (u == null) return error(404, "unknown user");
        for (String k : new String[]{"firstName", "lastName", "aboutMe", "profilePicSmall", "profilePicBig"})
            if (r.params.containsKey(k)) u.put(k, r.params.get(k));
        u.put("updated", iso(System.currentTimeMillis()));
        return ok(u);
    }

    private Reply userInfo(String ext) throws JSONException {
        JSONObject u = users.get(ext);
        return u == null ? error(404, "unknown user") : ok(u);
    }

    private Reply kpis(String ext) throws JSONException {
        if (!users.containsKey(ext)) return error(404, "unknown user");
        int images = 0, verified = 0, likes = 0;
        Map<Integer, long[]> visits = new LinkedHashMap<>();
        for (Report rep : reports) {
            if (rep.deleted || !rep.user.equals(ext)) continue;
            images += rep.images.size() / 2;
            if (rep.parentId == 0 && rep.verified == 1) verified++;
            for (int v : rep.loves.values()) likes += v;
            if (rep.parentId == 0) {
                long[] fl = visits.computeIfAbsent(rep.resortId, k -> new long[]{rep.created, rep.created});
                fl[0] = Math.min(fl[0], rep.created);
                fl[1] = Math.max(fl[1], rep.created);
            }
        }
        JSONArray passport = new JSONArray();
        for (Map.Entry<Integer, long[]> e : visits.entrySet()) {
            Map<String, Object> resort = data.resort(e.getKey());
            Map<String, Object> country = data.countryById((int) StubData.num(StubData.col(resort, 9, "_id_country")));
            passport.put(new JSONObject().put("_id_resort", e.getKey()).put("name_resort", data.resortName(e.getKey()))
                    .put("gps_latitude_resort", StubData.num(StubData.col(resort, 7, "gps_latitude")))
                    .put("gps_longitude_resort", StubData.num(StubData.col(resort, 8, "gps_longitude")))
                    .put("nombre_internacional", country == null ? "" : StubData.str(country.get("nombre_internacional")))
                    .put("visited_first", iso(e.getValue()[0])).put("visited_last", iso(e.getValue()[1])));
        }
        return ok(new JSONObject().put("multimediaCount", images).put("userReportVerifiedCount", verified)
                .put("likesTotalCount", likes).put("whitePassport", passport));
    }

    /** Profile pictures: each file is kept and offered in a big ("high") and a small ("micro") form. */
    private Reply uploadFiles(Req r) throws JSONException {
        if (r.files.isEmpty()) return error(400, "no file");
        JSONArray out = new JSONArray();
        for (int i = 0; i < r.files.size(); i++) {
            int id = nextFileId++;
            JSONArray transforms = new JSONArray();
            for (String t : new String[]{"high", "micro"}) {
                String path = "/uploads/files/" + id + "/" + t + ".jpg";
                uploads.put(path, r.files.get(i));
                transforms.put(new JSONObject().put("id", t).put("location", r.base() + path));
            }
            out.put(new JSONObject().put("_id", id).put("name", r.fileNames.get(i)).put("transforms", transforms));
        }
        return ok(out);
    }

    // ---- user reports -------------------------------------------------------------------------

    private String currentUser(Req r) {
        String ext = r.header("userexternalid");
        return ext.isEmpty() ? r.header("_user_externalId") : ext;
    }

    private Report report(int id) {
        for (Report rep : reports) if (rep.id == id && !rep.deleted) return rep;
        return null;
    }

    private boolean flaggedBy(Report rep, String user) {
        for (String[] f : flags) if (f[0].equals(String.valueOf(rep.id)) && f[1].equals(user)) return true;
        return false;
    }

    /** Root reports of a resort that this user may see, newest first. */
    private List<Report> rootReports(int resortId, String viewer) {
        List<Report> out = new ArrayList<>();
        for (Report rep : reports)
            if (!rep.deleted && rep.parentId == 0 && rep.resortId == resortId && !flaggedBy(rep, viewer)) out.add(rep);
        out.sort(Comparator.comparingInt((Report x) -> x.id).reversed());
        return out;
    }

    private int replies(Report root) {
        int n = 0;
        for (Report rep : reports) if (!rep.deleted && rep.parentId == root.id) n++;
        return n;
    }

    /** Users by points (root reports at the resort over the last 60 days), best first. */
    private List<Map.Entry<String, int[]>> rankingOf(int resortId) {
        long since = System.currentTimeMillis() - 60 * DAY;
        Map<String, int[]> points = new LinkedHashMap<>();  // user -> {points, newest report id}
        for (Report rep : reports)
            if (!rep.deleted && rep.parentId == 0 && rep.resortId == resortId && rep.created >= since) {
                int[] p = points.computeIfAbsent(rep.user, k -> new int[2]);
                p[0]++;
                p[1] = Math.max(p[1], rep.id);
            }
        List<Map.Entry<String, int[]>> list = new ArrayList<>(points.entrySet());
        list.sort((a, b) -> a.getValue()[0] != b.getValue()[0] ? b.getValue()[0] - a.getValue()[0] : a.getValue()[1] - b.getValue()[1]);
        return list;
    }

    private String leader(int resortId) {
        List<Map.Entry<String, int[]>> list = rankingOf(resortId);
        return list.isEmpty() ? null : list.get(0).getKey();
    }

    private JSONObject message(Report rep, String viewer) throws JSONException {
        JSONObject u = users.getOrDefault(rep.user, new JSONObject());
        int stamps = 0;
        List<Integer> seen = new ArrayList<>();
        for (Report o : reports)
            if (!o.deleted && o.parentId == 0 && o.user.equals(rep.user) && !seen.contains(o.resortId)) {
                seen.add(o.resortId);
                stamps++;
            }
        int loves = 0;
        for (int v : rep.loves.values()) loves += v;
        boolean recent = rep.created >= System.currentTimeMillis() - DAY;
        return new JSONObject().put("_id", rep.id).put("_user_externalId", rep.user).put("_resort_id", String.valueOf(rep.resortId))
                .put("_parent_messageId", rep.parentId).put("isPromotion", 0)
                .put("suggestedValueUsedAverage", rep.suggested != null && recent ? 1 : 0)
                .put("suggestedValueRounded", rep.suggested == null ? -1 : Math.round(rep.suggested))
                .put("suggestedValue", rep.suggested == null ? -1 : rep.suggested)
                .put("text", rep.text).put("firstName", u.optString("firstName")).put("lastName", u.optString("lastName"))
                .put("stampsPassport", String.valueOf(stamps)).put("updated", iso(rep.created)).put("verified", rep.verified)
                .put("active", u.optInt("active", 1)).put("profilePicBig", u.optString("profilePicBig"))
                .put("profilePicSmall", u.optString("profilePicSmall"))
                .put("loved", rep.loves.getOrDefault(viewer, 0)).put("loves", loves).put("messagesCounter", replies(rep))
                .put("rank", rep.user.equals(leader(rep.resortId)) ? 1 : 0).put("images", new JSONArray(rep.images));
    }

    private Reply createReport(Req r, String device) throws JSONException {
        String user = r.params.getOrDefault("_user_externalId", "");
        String text = r.params.getOrDefault("text", "");
        if (user.isEmpty() || text.trim().isEmpty()) return error(400, "no user or text");
        Report rep = new Report();
        rep.parentId = intOf(r.params.getOrDefault("_parent_messageId", "0"), 0);
        if (rep.parentId != 0) {
            Report parent = report(rep.parentId);
            if (parent == null) return error(404, "unknown report");
            rep.resortId = parent.resortId;
        } else {
            rep.resortId = intOf(r.params.getOrDefault("_resort_id", ""), -1);
            if (data.resort(rep.resortId) == null) return error(404, "unknown resort");
        }
        String before = leader(rep.resortId);
        rep.id = nextReportId++;
        rep.user = user;
        rep.device = device;
        rep.text = text;
        rep.verified = intOf(r.params.getOrDefault("verified", "0"), 0);
        if (r.params.containsKey("suggestedValue")) rep.suggested = StubData.num(r.params.get("suggestedValue"));
        rep.created = System.currentTimeMillis();
        reports.add(rep);
        boolean became = rep.parentId == 0 && user.equals(leader(rep.resortId)) && !user.equals(before);
        JSONObject u = users.getOrDefault(user, new JSONObject());
        return json(200, new JSONObject().put("meta", new JSONObject().put("insertId", rep.id))
                .put("data", new JSONObject().put("becameBigfoot", became ? 1 : 0).put("profilePicBig", u.optString("profilePicBig"))));
    }

    /** Report pictures: each is kept and listed on the report in a "high" and a "medium" form. */
    private Reply uploadReportImages(Req r) throws JSONException {
        Report rep = report(intOf(r.header("_userReport_id"), -1));
        if (rep == null) return error(404, "unknown report");
        if (r.files.isEmpty()) return error(400, "no file");
        for (byte[] file : r.files) {
            int n = rep.images.size() / 2 + 1;
            for (String size : new String[]{"high", "medium"}) {
                String path = "/uploads/userReport/" + rep.id + "/" + n + "_" + size + ".jpg";
                uploads.put(path, file);
                rep.images.add(r.base() + path);
            }
        }
        return ok(new JSONObject().put("_userReport_id", rep.id).put("images", new JSONArray(rep.images)));
    }

    private Reply deleteReport(Req r, int id) throws JSONException {
        Report rep = report(id);
        if (rep == null) return error(404, "unknown report");
        boolean token = tokens.containsKey(r.header("Authorization").replaceFirst("^Bearer ", ""));
        if (!token && !rep.user.equals(currentUser(r))) return error(401, "not allowed");
        rep.deleted = true;
        for (Report o : reports) if (o.parentId == id) o.deleted = true;
        return ok(new JSONObject().put("_id", id).put("deleted", 1));
    }

    private Reply flag(Req r) throws JSONException {
        Report rep = report(intOf(r.params.getOrDefault("_userReport_id", ""), -1));
        if (rep == null) return error(404, "unknown report");
        String reporter = r.params.getOrDefault("_reporter_externalId", currentUser(r));
        flags.add(new String[]{String.valueOf(rep.id), reporter});
        return ok(new JSONObject().put("_userReport_id", rep.id).put("flags", flags.size()));
    }

    private Reply love(Req r, int id) throws JSONException {
        Report rep = report(id);
        if (rep == null) return error(404, "unknown report");
        rep.loves.put(currentUser(r), intOf(r.params.getOrDefault("value", "1"), 1) == 0 ? 0 : 1);
        return ok(message(rep, currentUser(r)));
    }

    private Reply reportList(Req r, int resortId, int lastRow, boolean withAds) throws JSONException {
        String viewer = currentUser(r);
        JSONArray out = new JSONArray();
        int n = 0;
        for (Report rep : rootReports(resortId, viewer)) {
            if (lastRow > 0 && rep.id >= lastRow) continue;
            if (n == PAGE) break;
            out.put(message(rep, viewer));
            // With ads, a promoted slot (filled by the list with a banner) follows every third report.
            if (withAds && ++n % 3 == 0) out.put(new JSONObject().put("_id", 0).put("isPromotion", 1).put("stampsPassport", "0")
                    .put("profilePicSmall", r.base() + "/general/profilePictureSmall.png").put("updated", iso(rep.created)).put("images", new JSONArray()));
            else if (!withAds) n++;
        }
        return ok(out);
    }

    private Reply thread(Req r, int rootId) throws JSONException {
        if (report(rootId) == null) return error(404, "unknown report");
        JSONArray out = new JSONArray();
        for (Report rep : reports) if (!rep.deleted && rep.parentId == rootId) out.put(message(rep, currentUser(r)));
        return ok(out);
    }

    private Reply resortPreview(Req r, int resortId) throws JSONException {
        JSONArray out = new JSONArray();
        for (Report rep : rootReports(resortId, currentUser(r))) {
            if (out.length() == 3) break;
            JSONObject u = users.getOrDefault(rep.user, new JSONObject());
            out.put(new JSONObject().put("_id", rep.id).put("text", rep.text).put("firstName", u.optString("firstName"))
                    .put("lastName", u.optString("lastName")).put("updated", iso(rep.created)).put("images", new JSONArray(rep.images)));
        }
        return ok(out);
    }

    /** Mean face value (1, 5, 9) of the last 24 hours' reports of a resort, or -1 with none. */
    private int average24h(int resortId) {
        long since = System.currentTimeMillis() - DAY;
        double sum = 0;
        int n = 0;
        for (Report rep : reports)
            if (!rep.deleted && rep.parentId == 0 && rep.resortId == resortId && rep.created >= since && rep.suggested != null) {
                sum += rep.suggested;
                n++;
            }
        return n == 0 ? -1 : (int) Math.round(sum / n);
    }

    private Reply currentValue(int resortId) throws JSONException {
        JSONObject row = new JSONObject().put("_resort_id", resortId);
        int avg = average24h(resortId);
        if (avg != -1) row.put("average", avg);
        return ok(new JSONArray().put(row));
    }

    private Reply favouritesPreview(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        long since = System.currentTimeMillis() - DAY;
        for (String s : r.params.getOrDefault("resortIds", "").split(",")) {
            int resortId = intOf(s, -1);
            if (data.resort(resortId) == null) continue;
            int count = 0;
            String image = "";
            for (Report rep : rootReports(resortId, currentUser(r))) {
                if (rep.created < since) continue;
                count++;
                if (image.isEmpty() && !rep.images.isEmpty()) image = rep.images.get(0);
            }
            out.put(new JSONObject().put("resortId", resortId).put("messagesCounter", count).put("imageLast", image)
                    .put("usersValueAverage", average24h(resortId)));
        }
        return ok(out);
    }

    private Reply ranking(int resortId) throws JSONException {
        JSONArray out = new JSONArray();
        int position = 0;
        for (Map.Entry<String, int[]> e : rankingOf(resortId)) {
            JSONObject u = users.getOrDefault(e.getKey(), new JSONObject());
            Report newest = report(e.getValue()[1]);
            out.put(new JSONObject().put("_externalId", e.getKey()).put("firstName", u.optString("firstName"))
                    .put("lastName", u.optString("lastName")).put("profilePicSmall", u.optString("profilePicSmall"))
                    .put("updated", newest == null ? "" : iso(newest.created)).put("points", e.getValue()[0]).put("position", ++position));
        }
        return ok(out);
    }

    // ---- ratings ------------------------------------------------------------------------------

    private Reply voteOptions() throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] o : VOTE_OPTIONS) out.put(new JSONObject().put("field", o[0]).put("label", o[1]));
        return ok(out);
    }

    private Reply rate(Req r, String device, int resortId) throws JSONException {
        if (data.resort(resortId) == null) return error(404, "unknown resort");
        JSONObject given = new JSONObject(r.params.getOrDefault("json", "{}"));
        JSONArray stored = new JSONArray();
        for (java.util.Iterator<String> it = given.keys(); it.hasNext(); ) {
            String field = it.next();
            boolean known = false;
            for (String[] o : VOTE_OPTIONS) known |= o[0].equals(field);
            double value = given.getDouble(field);
            if (!known || value < 0 || value > 5) return error(400, "bad vote " + field);
            votes.removeIf(v -> v.device.equals(device) && v.resortId == resortId && v.field.equals(field));
            Vote v = new Vote();
            v.device = device;
            v.resortId = resortId;
            v.field = field;
            v.value = value;
            v.updated = System.currentTimeMillis();
            votes.add(v);
            stored.put(new JSONObject().put("field", field).put("value", value));
        }
        return ok(stored);
    }

    /** {votes, mean} of one attribute of a resort. */
    private double[] attribute(int resortId, String field) {
        double sum = 0;
        int n = 0;
        for (Vote v : votes)
            if (v.resortId == resortId && v.field.equals(field)) {
                sum += v.value;
                n++;
            }
        return new double[]{n, n == 0 ? 0 : sum / n};
    }

    private Reply resortRates(int resortId) throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] o : VOTE_OPTIONS) {
            double[] a = attribute(resortId, o[0]);
            if (a[0] > 0)
                out.put(new JSONObject().put("field", o[0]).put("label", o[1]).put("votes", (int) a[0]).put("value", a[1]));
        }
        return ok(out);
    }

    /** {mean of the voted attributes' means, number of voting devices}, or null without votes. */
    private double[] overall(int resortId) {
        double sum = 0;
        int n = 0;
        for (String[] o : VOTE_OPTIONS) {
            double[] a = attribute(resortId, o[0]);
            if (a[0] > 0) {
                sum += a[1];
                n++;
            }
        }
        if (n == 0) return null;
        List<String> devices = new ArrayList<>();
        for (Vote v : votes) if (v.resortId == resortId && !devices.contains(v.device)) devices.add(v.device);
        return new double[]{sum / n, devices.size()};
    }

    private Reply resortRating(int resortId) throws JSONException {
        if (data.resort(resortId) == null) return error(404, "unknown resort");
        double[] o = overall(resortId);
        JSONObject row = new JSONObject().put("_id", resortId)
                .put("rateValue", o == null ? JSONObject.NULL : o[0]).put("votesValue", o == null ? 0 : (int) o[1])
                .put("rateLabel", o == null ? "" : String.format(Locale.US, "%.1f", o[0]));
        return ok(new JSONArray().put(row));
    }

    private Reply userVotes(String device) throws JSONException {
        JSONArray out = new JSONArray();
        for (Vote v : votes)
            if (v.device.equals(device))
                out.put(new JSONObject().put("objectId", String.valueOf(v.resortId)).put("entity", "resort")
                        .put("field", v.field).put("value", v.value).put("updated", iso(v.updated)));
        return ok(out);
    }

    // ---- resort data from the databases -------------------------------------------------------

    private Reply allResortRatings() throws JSONException {
        JSONArray out = new JSONArray();
        for (Map<String, Object> resort : data.resorts()) {
            int id = StubData.id(resort, "_id");
            double[] o = overall(id);
            out.put(new JSONObject().put("_id", id).put("name", data.resortName(id))
                    .put("rateValue", o == null ? JSONObject.NULL : String.valueOf(o[0])));
        }
        return ok(out);
    }

    private Reply allWebcams() throws JSONException {
        JSONArray out = new JSONArray();
        for (Map<String, Object> cams : data.allDynamicRows("webcams")) {
            int resortId = (int) StubData.num(cams.get("_id_resort"));
            JSONObject row = new JSONObject().put("_id_resort", resortId);
            for (int n = 1; n <= 6; n++) {
                String image = data.webcamImage(resortId, n);
                row.put("url_webcam" + n, image == null ? JSONObject.NULL : image);
                row.put("url_posicion" + n, StubData.str(StubData.col(cams, 2 + 2 * n, "url_posicion" + n)));
            }
            out.put(row);
        }
        return ok(out);
    }

    private static Object nullIfEmpty(Object v) {
        return v == null || StubData.str(v).isEmpty() ? JSONObject.NULL : StubData.str(v);
    }

    private Reply allPartes() throws JSONException {
        JSONArray out = new JSONArray();
        for (Map<String, Object> parte : data.allDynamicRows("parte_nieve")) {
            out.put(new JSONObject().put("_id_resort", (int) StubData.num(parte.get("_id_resort")))
                    .put("is_opened", nullIfEmpty(StubData.col(parte, 4, "opening_hours", "is_opened")))
                    .put("max_thickness", nullIfEmpty(StubData.col(parte, 5, "max_thickness")))
                    .put("km_opened", nullIfEmpty(StubData.col(parte, 13, "km_opened")))
                    .put("surfice_type", nullIfEmpty(StubData.col(parte, 14, "surfice_type", "unit")))
                    .put("snow_quality_up", nullIfEmpty(StubData.col(parte, 8, "snow_quality_up")))
                    .put("measurement_system", (int) StubData.num(parte.get("measurement_system"))));
        }
        return ok(out);
    }

    /** The resort's forecast (Myweather2 JSON in meteo.json): {cm coming, hours until it starts}, or null. */
    private double[] forecast(int resortId) {
        Map<String, Object> meteo = data.dynamicRow(resortId, "meteo");
        String text = StubData.str(meteo == null ? null : meteo.get("json"));
        if (text.isEmpty()) return null;
        try {
            JSONObject f = new JSONObject(text);
            double cms = 0;
            JSONArray spans = f.optJSONArray("forecastsSnow");
            for (int i = 0; spans != null && i < spans.length() && cms <= 0; i++) cms = spans.getJSONObject(i).optDouble("cms", 0);
            JSONArray days = f.optJSONArray("data");
            int firstDay = -1;
            double daysSum = 0;
            for (int i = 0; days != null && i < days.length(); i++) {
                JSONObject d = days.getJSONObject(i).optJSONObject("data");
                if (d == null) continue;
                double snow = Math.max(d.optJSONObject("top") == null ? 0 : d.getJSONObject("top").optDouble("cmsSnow", 0),
                        d.optJSONObject("base") == null ? 0 : d.getJSONObject("base").optDouble("cmsSnow", 0));
                if (snow > 0 && firstDay < 0) firstDay = i;
                daysSum += snow;
            }
            if (cms <= 0) cms = daysSum;
            return cms > 0 ? new double[]{cms, Math.max(0, firstDay) * 24} : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** New snow of the last 24 hours (meteo snowfall). */
    private double snowfall(int resortId) {
        return StubData.num(StubData.col(data.dynamicRow(resortId, "meteo"), 26, "snowfall"));
    }

    /** New snow of the last 24 hours of the report (variaciones), else of the weather (meteo). */
    private double newSnow(int resortId) {
        Map<String, Object> variation = data.dynamicRow(resortId, "variaciones");
        return variation != null ? StubData.num(StubData.col(variation, 8, "new_snow")) : snowfall(resortId);
    }

    private String thumb(int resortId) {
        for (int n = 1; n <= 6; n++) if (data.webcamImage(resortId, n) != null) return data.webcamImage(resortId, n);
        return StubData.str(StubData.col(data.resort(resortId), 14, "trailmap_url"));
    }

    private Reply snow(boolean forecast, String countryKey) throws JSONException {
        Map<String, Object> country = countryKey == null ? null : data.country(countryKey);
        if (countryKey != null && country == null) return error(404, "unknown country " + countryKey);
        List<JSONObject> items = new ArrayList<>();
        for (Map<String, Object> resort : data.resorts()) {
            int id = StubData.id(resort, "_id");
            if (country != null && StubData.num(StubData.col(resort, 9, "_id_country")) != StubData.num(country.get("_id_country"))) continue;
            double[] f = forecast ? forecast(id) : (snowfall(id) > 0 ? new double[]{snowfall(id), 0} : null);
            if (f == null) continue;
            items.add(new JSONObject().put("_id_resort", id).put("name_resort", data.resortName(id)).put("thumbImage", thumb(id))
                    .put("snowfallCms", f[0]).put("snowfallHoursToStart", f[1]));
        }
        items.sort((a, b) -> Double.compare(b.optDouble("snowfallCms"), a.optDouble("snowfallCms")));
        return ok(new JSONArray(items));
    }

    // ---- the other hosts ----------------------------------------------------------------------

    /** The notifications host: one JSON line per resort asked for. */
    private Reply notifications(Req r) throws JSONException {
        StringBuilder out = new StringBuilder();
        for (String s : r.params.getOrDefault("resid", "").split(",")) {
            int id = intOf(s, -1);
            if (data.resort(id) == null) continue;
            Map<String, Object> parte = data.dynamicRow(id, "parte_nieve");
            String opened = StubData.str(StubData.col(parte, 4, "opening_hours", "is_opened")).toLowerCase(Locale.ROOT).replace(" ", "");
            int isOpened = opened.matches("\\d+") ? Integer.parseInt(opened)
                    : opened.contains("parcial") || opened.contains("turistico") ? 2 : opened.contains("abiert") || opened.contains("open") ? 1 : 0;
            String quality = StubData.str(StubData.col(parte, 8, "snow_quality_up")).toLowerCase(Locale.ROOT);
            int qualityInt = quality.matches("\\d+") ? Integer.parseInt(quality)
                    : quality.contains("polvo") || quality.contains("powder") ? 1 : quality.contains("primavera") || quality.contains("slush") || quality.contains("humeda") ? 2 : 0;
            int access = 0;
            if (parte != null)
                for (Map.Entry<String, Object> e : parte.entrySet())
                    if (e.getKey().matches("(status|state)_?\\d") && StubData.str(e.getValue()).toLowerCase(Locale.ROOT).matches(".*(cadenas|precaucion|cerrad).*")) access++;
            Report last = null;
            for (Report rep : reports) if (!rep.deleted && rep.parentId == 0 && rep.resortId == id && (last == null || rep.id > last.id)) last = rep;
            double[] f = forecast(id);
            JSONObject item = new JSONObject().put("_id_resort", id).put("is_opened", isOpened).put("snow_quality_up_int", qualityInt)
                    .put("horas24", (int) Math.round(newSnow(id))).put("access", access)
                    .put("km_opened", (int) Math.round(StubData.num(StubData.col(parte, 13, "km_opened"))))
                    .put("_lastmessage_id", last == null ? 0 : last.id).put("_lastmessage_text", last == null ? "" : last.text)
                    .put("_uid_user", last == null ? "" : last.device).put("forecastsSnow", f == null ? 0 : f[0]);
            out.append(new JSONObject().put("data", new JSONArray().put(item))).append('\n');
        }
        return new Reply(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The database file host: program_files/<file>.db and program_files/<cc>/datos_dinamicos_<cc>.db. */
    private Reply databaseFile(String rest) throws IOException {
        String[] parts = rest.split("/");
        String name = parts[parts.length - 1];
        if (parts.length > 2 || (parts.length == 2 && !name.equals(StubData.dynamicDb(parts[0])))) return null;
        File f = data.file(name);
        return f == null ? null : bytes("application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** The statistics host: km opened in a country per day, newest first, over the days asked. */
    private Reply stats(Req r) throws JSONException {
        if (!"surficeopen76".equals(r.params.get("ac"))) return error(400, "unknown action");
        int countryId = intOf(r.params.getOrDefault("countryid", ""), -1);
        int days = intOf(r.params.getOrDefault("vals", ""), 0);
        if (data.countryById(countryId) == null || days <= 0) return error(400, "bad country or days");
        LocalDate today = LocalDate.now(), first = today.minusDays(days - 1);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : data.rows(StubData.LIGHT_DB, "totales")) {
            if ((int) StubData.num(t.get("_id_country")) != countryId) continue;
            try {
                LocalDate d = LocalDate.parse(StubData.str(t.get("date")).substring(0, 10));
                if (!d.isBefore(first) && !d.isAfter(today)) rows.add(t);
            } catch (RuntimeException e) {
                // a row without a date is no day of the series
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> t) -> StubData.str(t.get("date"))).reversed());
        JSONArray out = new JSONArray();
        for (Map<String, Object> t : rows)
            out.put(new JSONObject().put("_id", countryId).put("fecha", StubData.str(t.get("date")).substring(0, 10))
                    .put("kms", StubData.num(t.get("surfice_total_today"))));
        return json(200, out);
    }

    /** The video hosts: <resort name><webcam number>[_3d].mp4 exists for each webcam a resort has. */
    private Reply video(String file) {
        Matcher m = Pattern.compile("(.+?)(\\d+)(_3d)?").matcher(file);
        if (!m.matches()) return null;
        for (Map<String, Object> resort : data.resorts()) {
            int id = StubData.id(resort, "_id");
            if (StubData.sanitizeName(data.resortName(id)).equals(m.group(1)) && data.webcamImage(id, intOf(m.group(2), 0)) != null)
                return bytes("video/mp4", StubData.mp4(file));
        }
        return null;
    }

    private static double[] latLng(String text) {
        // Only a "lat,lng" pair is read; Google also accepts an address or place name for center
        // and location, which gets a 400 here.
        String[] p = text == null ? new String[0] : text.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int[] size(Req r) {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(r.params.getOrDefault("size", ""));
        return m.matches() ? new int[]{intOf(m.group(1), 0), intOf(m.group(2), 0)} : null;
    }

    private Reply staticMap(Req r) throws JSONException {
        double[] c = latLng(r.params.get("center"));
        int[] s = size(r);
        // Google needs no center when markers are given, and it draws markers, zoom and map type;
        // here center and size are always required, and the picture is one flat colour with a dot
        // in the middle, whatever else was asked.
        if (c == null || s == null) return error(400, "center and size needed");
        return bytes("image/png", StubData.png(s[0], s[1], "map" + c[0] + "," + c[1], true));
    }

    /** A place has a street view when a resort or a service of the data lies within about 5 km. */
    private double[] nearestPlace(double[] at) {
        double[] best = null;
        double bestD = 0.05;
        List<double[]> places = new ArrayList<>();
        for (Map<String, Object> x : data.resorts())
            places.add(new double[]{StubData.num(StubData.col(x, 7, "gps_latitude")), StubData.num(StubData.col(x, 8, "gps_longitude"))});
        for (Map<String, Object> x : data.rows(StubData.STATIC_DB, "services"))
            places.add(new double[]{StubData.num(StubData.col(x, 13, "latitude")), StubData.num(StubData.col(x, 14, "longitude"))});
        for (double[] p : places) {
            double d = Math.abs(p[0] - at[0]) + Math.abs(p[1] - at[1]);
            if (d <= bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    private Reply streetView(Req r) throws JSONException {
        double[] at = latLng(r.params.get("location"));
        int[] s = size(r);
        if (at == null || s == null) return error(400, "location and size needed");
        // Where there is no imagery, Google answers 200 with a generic grey picture unless
        // return_error_code=true is sent; this route always answers 404 with JSON. Heading, pitch
        // and fov are ignored, so the picture depends only on location and size.
        if (nearestPlace(at) == null) return error(404, "no street view here");
        return bytes("image/png", StubData.png(s[0], s[1], "street" + at[0] + "," + at[1], false));
    }

    private Reply streetViewMetadata(Req r) throws JSONException {
        double[] at = latLng(r.params.get("location"));
        if (at == null) return json(200, new JSONObject().put("status", "INVALID_REQUEST"));
        // Google's metadata looks for a panorama within the radius parameter, 50 metres by
        // default, and reports the panorama's own position; here any resort or service within the
        // summed 0.05 degrees counts, and its own coordinates are returned.
        double[] p = nearestPlace(at);
        if (p == null) return json(200, new JSONObject().put("status", "ZERO_RESULTS"));
        return json(200, new JSONObject().put("status", "OK").put("location", new JSONObject().put("lat", p[0]).put("lng", p[1])));
    }

    /** The default weather link: a page listing each resort's weather links from the data. */
    private Reply weatherIndex() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ski resorts</title></head><body><ul>");
        List<Map<String, Object>> resorts = new ArrayList<>(data.resorts());
        resorts.sort(Comparator.comparing(x -> StubData.str(StubData.col(x, 1, "name"))));
        for (Map<String, Object> x : resorts) {
            int id = StubData.id(x, "_id");
            html.append("<li>").append(escape(data.resortName(id)));
            for (Map<String, Object> w : data.rows(StubData.STATIC_DB, "web"))
                if ((int) StubData.num(w.get("_id_resort")) == id && StubData.num(w.get("is_weather")) == 1)
                    html.append(" <a href=\"").append(escape(StubData.str(w.get("url")))).append("\">")
                            .append(escape(StubData.str(w.get("title")))).append("</a>");
            html.append("</li>");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
