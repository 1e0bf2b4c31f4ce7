// Stand-in for the app's servers: the jmq backend (jmq-app-inf, jmq-exp-inf), the WeChat web API and Aliyun OSS.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * One HTTP server on 127.0.0.1 for all three services, keeping its state in memory:
 * /jmq-app-inf/app/..., /jmq-exp-inf/explorer/... (backend), /sns/... (WeChat), /files/... (images and
 * pages it links to); any other path is OSS in path style, /<bucket>/<key> (or a Host of <bucket>.127.0.0.1).
 * Backend replies are {"resultCode","resultMsg","data"}; data is left out on failures.
 */
public final class Backend {
    static final String OK = "000000", TOKEN_FAIL = "400401", CODE_EMPTY = "400108", CODE_WRONG = "400109",
            BAD_SIGN = "400107", WECHAT_FAIL = "400110";

    private static final class User {
        final int id;
        int logins;
        final JsonObject profile = JsonParser.parseString("{\"sex\": \"2\", \"height\": 0, \"weight\": 0, \"nickname\": \"\", "
                + "\"birthday\": \"\", \"device_id\": \"\", \"user_id\": 0, \"device_name\": \"\"}").getAsJsonObject();
        final List<JsonObject> devices = new ArrayList<>(), records = new ArrayList<>(), journals = new ArrayList<>();

        User(int id, String nickname) {
            this.id = id;
            profile.addProperty("user_id", id);
            profile.addProperty("nickname", nickname);
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String signKey;
    private final Map<String, User> users = new HashMap<>();       // "phone:<n>" / "wechat:<openid>"
    private final Map<Integer, User> byId = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();     // phone -> verify code
    private final Map<String, String> wxTokens = new HashMap<>();  // WeChat access token -> openid
    private final Map<String, byte[]> objects = new HashMap<>();   // "<bucket>/<key>"
    private final List<String> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId, resourceVersion, imageVersion;
    private boolean down;
    private JsonArray articles;

    private Backend(int port, String signKey) throws IOException {
        this.signKey = signKey;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on a free port with the sign key "YOUR_SIGN_KEY". */
    public static Backend start() throws IOException { return start(0); }

    /** Starts a server on the given port (0: a free one) with the sign key "YOUR_SIGN_KEY". */
    public static Backend start(int port) throws IOException { return start(port, "YOUR_SIGN_KEY"); }

    /** Starts a server on the given port checking verify-code signs with signKey. */
    public static Backend start(int port, String signKey) throws IOException { return new Backend(port, signKey); }

    /** Runs the server: args [port [signKey]]; prints its URL and keeps running. */
    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "YOUR_SIGN_KEY");
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    /** The base URL of every service, "http://127.0.0.1:<port>/". */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    /** Stops the server. */
    public void stop() { server.stop(0); }

    /** While down, every backend call answers 503, as a server that is out of service. */
    public synchronized void setDown(boolean down) { this.down = down; }

    /** Clears users, tokens, codes, records, reports and objects; versions back to 1 and 1; up again. */
    public synchronized void reset() {
        down = false;
        articles = null;
        users.clear(); byId.clear(); tokens.clear(); codes.clear(); wxTokens.clear(); objects.clear(); reports.clear();
        nextId = 1001;
        resourceVersion = imageVersion = 1;
    }

    /** Replaces the articles theme-articles lists (a JSON array) until reset. */
    public synchronized void setArticles(String json) { articles = JsonParser.parseString(json).getAsJsonArray(); }

    /** The last verify code sent to this phone, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** The status reports received, each as its JSON body. */
    public synchronized List<String> statusReports() { return new ArrayList<>(reports); }

    /** Sets the versions the version check answers. */
    public synchronized void setVersions(int resource, int image) { resourceVersion = resource; imageVersion = image; }

    /** Stores an OSS object. */
    public synchronized void putObject(String bucket, String key, byte[] bytes) { objects.put(bucket + "/" + key, bytes.clone()); }

    /** An OSS object's bytes, or null. */
    public synchronized byte[] getObject(String bucket, String key) {
        byte[] b = objects.get(bucket + "/" + key);
        return b == null ? null : b.clone();
    }

    /** Signs in a phone user as a right verify code would (creating it) and returns a new token. */
    public synchronized String signIn(String phone) { return userInfo(user("phone:" + phone, "")).get("access_token").getAsString(); }

    /** Whether the token is known and not revoked. */
    public synchronized boolean tokenValid(String token) { return tokens.containsKey(token); }

    /** The user id of a token, or 0. */
    public synchronized int userIdOf(String token) { return tokens.getOrDefault(token, 0); }

    /** The user's profile as SettingBean JSON, or null. */
    public synchronized String profile(int userId) { return byId.containsKey(userId) ? byId.get(userId).profile.toString() : null; }

    /** The user's devices as a JSON array of BleDeviceInfo. */
    public synchronized String devices(int userId) { return gson.toJson(of(userId).devices); }

    /** The user's records as a JSON array of {plan_id, plan_name, start_timestamp, end_timestamp, duration}. */
    public synchronized String records(int userId) { return gson.toJson(of(userId).records); }

    /** The user's journal entries as a JSON array of {start_timestamp, timestamp, total_time, speed_level}. */
    public synchronized String journals(int userId) { return gson.toJson(of(userId).journals); }

    /** Seeds a record of a known user (timestamp and duration in seconds). */
    public synchronized void addRecord(int userId, int timestamp, int planId, String planName, int duration) {
        JsonObject r = new JsonObject();
        r.addProperty("plan_id", planId);
        r.addProperty("plan_name", planName);
        r.addProperty("start_timestamp", timestamp);
        r.addProperty("end_timestamp", timestamp + duration);
        r.addProperty("duration", duration);
        of(userId).records.add(r);
    }

    private User of(int userId) {
        User u = byId.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        return u;
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                    host == null ? "" : host.replaceFirst(":\\d+$", ""), ex.getRequestHeaders().getFirst("X-TOKEN"), body);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        r.headers.forEach(ex.getResponseHeaders()::set);
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private synchronized Reply route(String method, String path, Map<String, String> q, String host, String token, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (down && path.startsWith("/jmq-")) return new Reply(503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
        if (host.matches(".+\\.(127\\.0\\.0\\.1|localhost)")) return oss(method, host.substring(0, host.indexOf('.')), path.substring(1), body);
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.startsWith("/sns/")) return weChat(path.substring(5), q);
        if (path.startsWith("/jmq-app-inf/app/")) return app(path.substring(17), q, token, text);
        if (path.startsWith("/jmq-exp-inf/explorer/")) return explorer(path.substring(22), q);
        int i = path.indexOf('/', 1);
        if (i < 0) return new Reply(404, "text/plain", "no object key".getBytes(StandardCharsets.UTF_8));
        return oss(method, path.substring(1, i), path.substring(i + 1), body);
    }

    private Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8)); }

    private Reply result(String code, String msg, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        r.addProperty("resultMsg", msg);
        r.add("data", gson.toJsonTree(data));
        return json(r);
    }

    private Reply ok(Object data) { return result(OK, "", data); }

    // ---- backend ----

    private Reply app(String op, Map<String, String> q, String token, String text) throws Exception {
        JsonObject in = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        switch (op) {
            case "passport/verifycode": {
                String phone = q.getOrDefault("passport", "");
                if (phone.isEmpty() || !hmacSha1(phone).equals(q.get("sign"))) return result(BAD_SIGN, "签名错误", null);
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok(0);
            }
            case "passport/login": {
                String phone = str(in, "passport"), code = str(in, "verifycode");
                if (code.isEmpty()) return result(CODE_EMPTY, "验证码为空", null);
                if (!code.equals(codes.get(phone))) return result(CODE_WRONG, "验证码错误", null);
                return ok(userInfo(user("phone:" + phone, "")));
            }
            case "passport/wechat/login": {
                String openid = str(in, "passport");
                if (openid.isEmpty() || !openid.equals(wxTokens.get(str(in, "access_token")))) return result(WECHAT_FAIL, "微信授权失败", null);
                return ok(userInfo(user("wechat:" + openid, wxNickname(openid))));
            }
            case "version": {
                JsonObject d = new JsonObject();
                d.addProperty("resource_android_version", resourceVersion);
                d.addProperty("image_android_version", imageVersion);
                return ok(d);
            }
            case "status":
                reports.add(text);
                return ok(0);
        }
        User u = byId.get(tokens.getOrDefault(token == null ? "" : token, 0));
        if (u == null) return result(TOKEN_FAIL, "登录已失效", null);
        switch (op) {
            case "passport/logout":
                tokens.remove(token);
                return ok(0);
            case "user/info":
                return ok(u.profile);
            case "user/update":
                for (String k : new String[]{"sex", "height", "weight", "nickname", "birthday", "device_id"})
                    if (in.has(k) && !in.get(k).isJsonNull()) u.profile.add(k, in.get(k));
                return ok(0);
            case "device/insert":
                u.devices.removeIf(d -> d.get("device_id").equals(in.get("device_id")));
                u.devices.add(in);
                u.profile.add("device_id", in.get("device_id"));
                u.profile.addProperty("device_name", "JMQ");
                return ok(0);
            case "device/delete":
                u.devices.clear();
                u.profile.addProperty("device_id", "");
                u.profile.addProperty("device_name", "");
                return ok(0);
            case "record/insert":
                for (JsonElement e : in.getAsJsonArray("massageRecordReqs")) u.records.add(e.getAsJsonObject());
                return ok(new JsonObject());
            case "record_journal/insert":
                for (JsonElement e : in.getAsJsonArray("journals")) {
                    JsonObject j = e.getAsJsonObject();
                    j.add("start_timestamp", in.get("start_timestamp"));
                    u.journals.add(j);
                }
                return ok(0);
            case "person/records": {
                // newest first by start time; the timestamp argument is not used
                List<JsonObject> all = new ArrayList<>(u.records);
                all.sort((a, b) -> Integer.compare(b.get("start_timestamp").getAsInt(), a.get("start_timestamp").getAsInt()));
                int from = Math.max(0, num(q, "offset", 0)), size = Math.max(0, num(q, "pageSize", 20));
                JsonArray page = new JsonArray();
                for (JsonObject r : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
                    JsonObject row = new JsonObject();
                    row.add("timestamp", r.get("start_timestamp"));
                    row.add("plan_id", r.get("plan_id"));
                    row.add("plan_name", r.get("plan_name"));
                    row.add("duration", r.get("duration"));
                    page.add(row);
                }
                return ok(page);
            }
        }
        return result("404000", "no such path: " + op, null);
    }

    private User user(String key, String nickname) {
        return users.computeIfAbsent(key, k -> {
            User u = new User(nextId++, nickname);
            byId.put(u.id, u);
            return u;
        });
    }

    /** Logs the user in: a new token and the UserInfo reply. */
    private JsonObject userInfo(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", u.id);
        d.addProperty("is_new_user", u.logins++ == 0 ? 1 : 0);
        d.addProperty("is_profile_img_exist", 0);
        d.add("nickname", u.profile.get("nickname"));
        d.addProperty("access_token", token);
        return d;
    }

    private String hmacSha1(String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private static int num(Map<String, String> q, String k, int dflt) {
        try {
            return Integer.parseInt(q.get(k));
        } catch (Exception e) {
            return dflt;
        }
    }

    private Reply explorer(String op, Map<String, String> q) {
        JsonObject data = JsonParser.parseString(EXPLORER.replace("{base}", url())).getAsJsonObject();
        if (op.equals("meta-data")) return ok(data.get("meta"));
        if (!op.equals("theme-articles")) return result("404000", "no such path: " + op, null);
        JsonArray all = articles != null ? articles : data.getAsJsonArray("articles"), some = new JsonArray();
        for (int i = 0; i < Math.min(all.size(), num(q, "size", all.size())); i++) some.add(all.get(i));
        JsonObject d = new JsonObject();
        d.add("articles", some);
        return ok(d);
    }

    // ---- WeChat ----

    private Reply weChat(String op, Map<String, String> q) {
        // Any non-empty code is accepted, and the same code can be traded again for a new token
        // each time, unlike WeChat, where a code works only once; the openid and unionid are just
        // the code with a prefix, so code "abc" gives openid "o-abc" and unionid "u-abc". The app
        // id and secret must equal the fixed strings checked just below.
        if (op.equals("oauth2/access_token")) {
            String code = q.getOrDefault("code", "");
            if (!"YOUR_WECHAT_APP_ID".equals(q.get("appid")) || !"YOUR_WECHAT_APP_SECRET".equals(q.get("secret"))
                    || !"authorization_code".equals(q.get("grant_type")) || code.isEmpty())
                return json(Map.of("errcode", 40029, "errmsg", "invalid code"));
            String token = "wx-" + UUID.randomUUID().toString().replace("-", "");
            wxTokens.put(token, "o-" + code);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("access_token", token);
            // The token is said to last 7200 seconds, but wxTokens never drops it, unlike WeChat,
            // where an access token stops working once it expires; here only reset clears it.
            r.put("expires_in", 7200);
            r.put("refresh_token", "wxr-" + UUID.randomUUID().toString().replace("-", ""));
            r.put("openid", "o-" + code);
            r.put("scope", "snsapi_userinfo");
            r.put("unionid", "u-" + code);
            return json(r);
        }
        if (op.equals("userinfo")) {
            String openid = q.getOrDefault("openid", "");
            if (!openid.equals(wxTokens.get(q.getOrDefault("access_token", ""))))
                return json(Map.of("errcode", 40001, "errmsg", "invalid credential"));
            // Only openid, nickname and headimgurl come back, fewer fields than WeChat's userinfo,
            // which also gives sex, region, privilege and unionid fields; the nickname is made up
            // from the openid's last four characters and the image is a generated PNG from
            // /files/.
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("openid", openid);
            r.put("nickname", wxNickname(openid));
            r.put("headimgurl", url() + "files/head-" + openid + ".png");
            return json(r);
        }
        return json(Map.of("errcode", 40066, "errmsg", "invalid url"));
    }

    private static String wxNickname(String openid) { return "微信用户" + openid.substring(Math.max(0, openid.length() - 4)); }

    // ---- OSS ----

    private Reply oss(String method, String bucket, String key, byte[] body) throws Exception {
        String k = bucket + "/" + key;
        // No Authorization header or signature is checked, unlike OSS, which turns away unsigned
        // requests to a private bucket. Any method other than PUT, DELETE included, only reads the
        // object, whereas OSS's DELETE removes it.
        if (method.equals("PUT")) objects.put(k, body);
        byte[] b = objects.get(k);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The specified key does not exist."
                + "</Message><RequestId>standin</RequestId><HostId>127.0.0.1</HostId><Key>" + key + "</Key></Error>";
        Reply r = b == null ? new Reply(404, "application/xml", xml.getBytes(StandardCharsets.UTF_8))
                : method.equals("PUT") ? new Reply(200, null, new byte[0]) : new Reply(200, "application/octet-stream", b);
        if (b != null) r.headers.put("ETag", etag(b));
        r.headers.put("x-oss-request-id", "standin");
        return r;
    }

    private static String etag(byte[] b) throws Exception {
        return "\"" + hex(MessageDigest.getInstance("MD5").digest(b)).toUpperCase() + "\"";
    }

    // ---- files: a solid PNG for any *.png name, a short page for anything else ----

    private static Reply file(String name) throws IOException {
        if (!name.endsWith(".png")) {
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + name + "</h1></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** Find tab data: meta-data's FindBannerData and the articles; {base} becomes url(). */
    private static final String EXPLORER = """
            {"meta": {"theme": 1, "banners": [
              {"resource": {"url": "{base}files/banner1.png"}, "target_url": "{base}files/news1.html", "title": "筋膜枪入门指南"},
              {"resource": {"url": "{base}files/banner2.png"}, "target_url": "{base}files/news2.html", "title": "运动后如何放松肌肉"}]},
             "articles": [
              {"id": 101, "title": "肩颈放松五分钟", "sub_title": "久坐族的日常按摩", "author": {"name": "康复师小王"},
               "resource": {"thumbnail": "{base}files/article101.png"}},
              {"id": 102, "title": "跑步前后的筋膜放松", "sub_title": "减少酸痛的小技巧", "author": {"name": "跑者老李"},
               "resource": {"thumbnail": "{base}files/article102.png"}},
              {"id": 103, "title": "正确使用按摩档位", "sub_title": "力度由轻到重", "author": {"name": "产品团队"},
               "resource": {"thumbnail": "{base}files/article103.png"}}]}
            """;
}
