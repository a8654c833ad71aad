/*
 * A small stand-in for the app's backend server. It is NOT the real server: it answers the protocol the
 * app's tasks (com.elvavia.gtonline.tasks) use, from an in-memory copy of stubs/backend/data.json, so the
 * app and its tests have something real to talk to.
 *
 * - POST (form fields opt, auth, info) at any path: the opt protocol. Each request's crc is checked:
 *   crc = md5(time_stamp + imei + uid + app_key + info), all but info taken from the auth JSON.
 *   Every reply has "error" ("0" = success), "msg" and "info"; info carries lists/objects as JSON text.
 * - POST .../trainland/file-upload/upload (multipart uid + imgComFile): avatar upload.
 * - GET .../trainland/explain/zifei, /img/..., /media/*.wav, /apk/..., /news/ID.html, /html/..., /uploads/...
 * URLs in the data are host-relative ("/img/a.png"); replies make them absolute from the request's Host header.
 *
 * Run: java -cp gson.jar:. backend.BackendServer PORT   (data file: -Dbackend.data=..., default stubs/backend/data.json)
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] USER_FIELDS =
            {"userId", "userName", "imusername", "imid", "headImg", "signature", "gender", "area", "trainNo", "status"};
    private static final Set<String> EDITABLE_FIELDS = Set.of("userName", "signature", "gender", "area", "headImg");
    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();

    // Read-only seed parts (news, trains, ...) are used straight from this tree; the rest is copied below.
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Map<String, String>> remarks = new HashMap<>(); // uid -> friend uid -> remark name
    /** Friend request notices: msgId, owner (whose list), other, reply (owner sent it), isRead, isAgree, pair. */
    private final List<JsonObject> applyMsgs = new ArrayList<>();
    private final Map<String, JsonArray> mails = new HashMap<>();
    private final Map<String, Map<String, Date>> followedLines = new HashMap<>(); // uid -> trainno -> since
    private final Map<String, Set<String>> focus = new HashMap<>(); // "uid|trainno" -> followed stationInterNo
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private int nextId = 1;

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    /** A failed request: error code and message for the reply. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    private BackendServer(int port, Path dataFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port), seeded from -Dbackend.data or stubs/backend/data.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, Path.of(System.getProperty("backend.data", "stubs/backend/data.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on http://" + s.http.getAddress().getHostString() + ":" + s.getPort()
                + "/trainland/interface/telInterfaceService");
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(str(u, "userId"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("friendships")) {
            JsonArray p = e.getAsJsonArray();
            makeFriends(p.get(0).getAsString(), p.get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("friendRequests")) {
            newRequest(str(e.getAsJsonObject(), "from"), str(e.getAsJsonObject(), "to"));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("mails").entrySet()) {
            for (JsonElement m : e.getValue().getAsJsonArray()) {
                addMail(e.getKey(), str(m.getAsJsonObject(), "name"), str(m.getAsJsonObject(), "url"));
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("news").entrySet()) {
            for (JsonElement n : e.getValue().getAsJsonArray()) {
                JsonObject o = n.getAsJsonObject();
                if (!o.has("url")) o.addProperty("url", "/news/" + str(o, "id") + ".html");
            }
            sortNewestFirst(e.getValue().getAsJsonArray());
        }
        sortNewestFirst(seed.getAsJsonArray("jokes"));
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            followedLines.computeIfAbsent(str(f, "uid"), k -> new LinkedHashMap<>()).put(str(f, "trainno"), new Date());
            for (JsonElement st : f.getAsJsonArray("stations")) {
                focus.computeIfAbsent(str(f, "uid") + "|" + str(f, "trainno"), k -> new LinkedHashSet<>()).add(st.getAsString());
            }
        }
        for (JsonElement t : seed.getAsJsonArray("musicTypes")) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject o = m.getAsJsonObject();
                if (!o.has("musicUrl")) o.addProperty("musicUrl", "/media/song-" + str(o, "id") + ".wav");
                if (!o.has("lyric")) o.addProperty("lyric", "");
            }
        }
    }

    private static void sortNewestFirst(JsonArray list) {
        List<JsonElement> items = new ArrayList<>(list.asList());
        items.sort(Comparator.comparing((JsonElement e) -> str(e.getAsJsonObject(), "time")).reversed());
        for (int i = 0; i < items.size(); i++) list.set(i, items.get(i));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = http.getAddress().getHostString() + ":" + getPort();
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && path.endsWith("trainland/file-upload/upload")) {
                sendJson(ex, upload(ex, host));
            } else if ("POST".equals(method)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                sendJson(ex, call(form.getOrDefault("opt", ""), form.get("auth"), form.getOrDefault("info", ""), host));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serveGet(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JsonObject reply(String error, String msg, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        o.addProperty("info", info);
        return o;
    }

    // ------------------------------------------------------------------ the opt protocol

    /** Checks auth and crc, runs the operation, and wraps its result (null = nothing) as the reply. */
    synchronized JsonObject call(String opt, String authText, String infoText, String host) {
        try {
            JsonObject auth = parseObject(authText, "1", "auth 不是有效的 JSON");
            String crc = md5(str(auth, "time_stamp") + str(auth, "imei") + str(auth, "uid") + str(auth, "app_key") + infoText);
            if (!crc.equalsIgnoreCase(str(auth, "crc"))) throw new ApiError("1", "crc 校验失败");
            JsonObject info = infoText.isBlank() ? new JsonObject() : parseObject(infoText, "3", "info 不是有效的 JSON 对象");
            JsonElement out = operation(opt, info, str(auth, "uid"));
            return reply("0", "成功", out == null ? "" : GSON.toJson(absolute(out, host)));
        } catch (ApiError e) {
            return reply(e.code, e.getMessage(), "");
        }
    }

    private JsonElement operation(String opt, JsonObject info, String authUid) {
        JsonObject news = seed.getAsJsonObject("news"), videos = seed.getAsJsonObject("videos"), apps = seed.getAsJsonObject("apps");
        switch (opt) {
            case "0": return seed.get("appVersion");
            case "1": return sendSmsCode(req(info, "phone"));
            case "2": return login(req(info, "mobile"), req(info, "checkcode"));
            case "3": {
                JsonObject u = user(req(info, "uid")), o = userView(u, authUid);
                o.addProperty("phoneNum", str(u, "phone"));
                return o;
            }
            case "4": return registField(info.has("uid") ? str(info, "uid") : authUid, req(info, "field"), req(info, "value"));
            case "6": return seed.get("newsTypes");
            case "7": // with a begintime: the items newer than it (pull down for newer)
                if (!req(info, "begintime").isEmpty()) return newerThan(listOf(news, req(info, "typeid"), "没有该新闻类型"), req(info, "begintime"), num(info, "pagesize"));
            case "8": return olderThan(listOf(news, req(info, "typeid"), "没有该新闻类型"), req(info, "begintime"), num(info, "pagesize"));
            case "9": return city(req(info, "cityname"));
            case "10": {
                JsonElement w = seed.getAsJsonObject("weather").get(cityKey(req(info, "cityname")));
                if (w == null) throw new ApiError("4", "没有该城市的天气: " + str(info, "cityname"));
                return w;
            }
            case "11": return seed.get("videoTypes");
            case "12": return page(listOf(videos, req(info, "typeid"), "没有该视频类型"), info);
            case "13": return findIn(videos, "id", req(info, "vid"), "没有该视频");
            case "14": return seed.get("musicTypes");
            case "15": return page(find(seed.getAsJsonArray("musicTypes"), "typeCode", req(info, "typeid"), "没有该音乐类型").getAsJsonArray("list"), info);
            case "16": return searchUsers(req(info, "username"), authUid);
            case "17": return addFriend(req(info, "fromuid"), req(info, "touid"));
            case "18": {
                String uid = str(user(req(info, "uid")), "userId");
                JsonArray out = new JsonArray();
                for (int i = applyMsgs.size() - 1; i >= 0; i--) if (uid.equals(str(applyMsgs.get(i), "owner"))) out.add(msgView(applyMsgs.get(i)));
                return out;
            }
            case "19": return processRequest(req(info, "msgid"), req(info, "uid"), req(info, "type"));
            case "20": case "66": return wrap("friendsList", friendList(req(info, "uid")));
            case "21": return lineView(currentTrain(req(info, "uid")), str(info, "uid"));
            case "24": return seed.get("appTypes");
            case "25": return page(listOf(apps, req(info, "typeid"), "没有该应用类型"), info);
            case "26": {
                JsonObject app = findIn(apps, "id", req(info, "appid"), "没有该应用");
                app.addProperty("count", app.get("count").getAsInt() + 1);
                return null;
            }
            case "27": case "28": return olderThan(seed.getAsJsonArray("jokes"), req(info, "begintime"), num(info, "pagesize"));
            case "29": case "36":
                user(req(info, "uid")).addProperty("onTrain", "29".equals(opt));
                return null;
            case "30": {
                JsonObject u = user(req(info, "uid"));
                u.addProperty("latitude", coordinate(info, "latitude"));
                u.addProperty("longitude", coordinate(info, "longitude"));
                return null;
            }
            case "31": return page(nearBy(req(info, "uid")), info);
            case "32": {
                JsonArray all = new JsonArray();
                for (Map.Entry<String, JsonElement> e : news.entrySet()) all.addAll(e.getValue().getAsJsonArray());
                sortNewestFirst(all);
                return olderThan(all, "", 5);
            }
            case "33": {
                String uid = req(info, "uid"), no = str(train(req(info, "trainno")), "trainno");
                return lineView(train(no), uid);
            }
            case "34": case "37": {
                String uid = req(info, "uid"), station = req(info, "stationinterno");
                JsonObject train = train(req(info, "trainno"));
                if (stationEntry(train, station) == null) throw new ApiError("4", "车次 " + str(train, "trainno") + " 不经过车站 " + station);
                Set<String> set = focus.computeIfAbsent(uid + "|" + str(train, "trainno"), k -> new LinkedHashSet<>());
                if ("34".equals(opt)) {
                    set.add(station);
                    followedLines.computeIfAbsent(uid, k -> new LinkedHashMap<>()).putIfAbsent(str(train, "trainno"), new Date());
                } else if (set.remove(station) && set.isEmpty()) followedLines.getOrDefault(uid, new HashMap<>()).remove(str(train, "trainno"));
                return null;
            }
            case "35":
                user(req(info, "uid")).addProperty("onmsg", req(info, "onmsg"));
                return null;
            case "38": return page(mails.getOrDefault(req(info, "uid"), new JsonArray()), info);
            case "39": {
                if (req(info, "name").isBlank()) throw new ApiError("3", "邮箱名称不能为空");
                addMail(req(info, "uid"), str(info, "name"), req(info, "url"));
                return null;
            }
            case "40": {
                String id = req(info, "emailid");
                for (JsonArray list : mails.values()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (id.equals(str(list.get(i).getAsJsonObject(), "id"))) {
                            list.remove(i);
                            return null;
                        }
                    }
                }
                throw new ApiError("4", "没有该邮箱: " + id);
            }
            case "41": { // the user's (first) followed line, else the current train
                String uid = req(info, "uid");
                Map<String, Date> lines = followedLines.getOrDefault(uid, Map.of());
                return lineView(lines.isEmpty() ? currentTrain(uid) : train(lines.keySet().iterator().next()), uid);
            }
            case "45": {
                JsonObject train = train(req(info, "trainno"));
                JsonArray out = new JsonArray();
                for (JsonElement p : train.getAsJsonArray("positions")) {
                    JsonObject o = p.getAsJsonObject().deepCopy();
                    o.add("trainNo", train.get("trainno"));
                    out.add(o);
                }
                return out;
            }
            case "47": return wrap("url", seed.get("introUrl"));
            case "48": {
                String part = req(info, "trainno").trim().toUpperCase();
                JsonArray out = new JsonArray();
                for (JsonElement t : seed.getAsJsonArray("trains")) {
                    JsonElement no = t.getAsJsonObject().get("trainno");
                    if (no.getAsString().toUpperCase().contains(part)) out.add(wrap("trainno", no));
                }
                return out;
            }
            case "49": {
                String im = req(info, "imusername");
                for (JsonObject u : users.values()) if (im.equals(str(u, "imusername"))) return userView(u, authUid);
                throw new ApiError("4", "没有该用户: " + im);
            }
            case "50": {
                String uid = req(info, "uid");
                for (JsonObject m : applyMsgs) if (uid.equals(str(m, "owner"))) m.addProperty("isRead", "1");
                return null;
            }
            case "51": {
                String uid = req(info, "uid"), fid = req(info, "fid");
                if (!friendsOf(uid).remove(fid)) throw new ApiError("4", "对方不是你的好友");
                friendsOf(fid).remove(uid);
                return null;
            }
            case "56": {
                String uid = req(info, "uid");
                JsonArray list = new JsonArray();
                for (String no : followedLines.getOrDefault(uid, Map.of()).keySet()) list.add(lineView(train(no), uid));
                return wrap("trainList", list);
            }
            case "57": return lineView(train(req(info, "trainno")), req(info, "uid"));
            case "58": {
                JsonArray list = new JsonArray();
                for (JsonElement p : seed.getAsJsonArray("provinces")) {
                    JsonObject o = p.getAsJsonObject().deepCopy();
                    o.remove("cities");
                    list.add(o);
                }
                return wrap("provinceList", list);
            }
            case "59": {
                JsonArray list = new JsonArray();
                for (JsonElement c : find(seed.getAsJsonArray("provinces"), "code", req(info, "code"), "没有该省份").getAsJsonArray("cities")) list.add(wrap("name", c));
                return wrap("cityList", list);
            }
            case "60": {
                String no = str(train(req(info, "trainno")), "trainno");
                if (followedLines.getOrDefault(req(info, "uid"), new HashMap<>()).remove(no) == null) throw new ApiError("4", "没有关注车次 " + no);
                return null;
            }
            case "61": return stationDetail(req(info, "stationinterno"));
            case "62": {
                JsonObject train = train(req(info, "trainno"));
                JsonArray points = new JsonArray();
                for (JsonElement p : train.getAsJsonArray("points")) {
                    JsonObject o = wrap("latitude", p.getAsJsonArray().get(0));
                    o.add("longitude", p.getAsJsonArray().get(1));
                    points.add(o);
                }
                JsonObject o = wrap("direction", train.get("direction"));
                o.add("points", points);
                return o;
            }
            case "65": {
                String uid = str(user(req(info, "uid")), "userId"), fid = str(user(req(info, "fid")), "userId");
                remarks.computeIfAbsent(uid, k -> new HashMap<>()).put(fid, req(info, "remarkname"));
                return null;
            }
            case "69": return seed.get("problems");
            case "70": {
                if (req(info, "id").isBlank() && req(info, "user_suggest").isBlank()) throw new ApiError("3", "请选择问题或填写建议");
                JsonObject f = info.deepCopy();
                f.addProperty("uid", req(info, "uid"));
                f.addProperty("time", now());
                feedback.add(f);
                System.out.println("Feedback: " + f);
                return null;
            }
            case "71": return seed.get("business");
            default: throw new ApiError("2", "未知的操作 opt=" + opt);
        }
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ------------------------------------------------------------------ users, friends, requests

    private JsonElement sendSmsCode(String phone) {
        if (!phone.matches("\\d{11}")) throw new ApiError("3", "手机号码格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    private JsonElement login(String mobile, String checkcode) {
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(checkcode)) throw new ApiError("4", "验证码错误");
        smsCodes.remove(mobile);
        JsonObject u = null;
        for (JsonObject x : users.values()) if (mobile.equals(str(x, "phone"))) u = x;
        if (u == null) {
            int max = 0;
            for (String id : users.keySet()) max = Math.max(max, Integer.parseInt(id));
            String id = String.valueOf(max + 1);
            u = new JsonObject();
            u.addProperty("userId", id);
            u.addProperty("userName", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            u.addProperty("phone", mobile);
            u.addProperty("pass", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
            u.addProperty("imusername", "gt" + mobile);
            u.addProperty("imid", String.valueOf(1000 + max + 1));
            u.addProperty("headImg", "/img/avatar/" + id + ".png");
            for (String k : new String[] {"signature", "gender", "area", "trainNo"}) u.addProperty(k, "");
            users.put(id, u);
        }
        u.addProperty("status", "online");
        JsonObject o = new JsonObject();
        o.addProperty("uid", str(u, "userId"));
        o.addProperty("pass", str(u, "pass"));
        o.addProperty("phoneNum", str(u, "phone"));
        for (String k : new String[] {"userName", "headImg", "gender", "area", "signature", "imusername", "imid"}) o.addProperty(k, str(u, k));
        return o;
    }

    private JsonElement registField(String uid, String field, String value) {
        JsonObject u = user(uid);
        if (!EDITABLE_FIELDS.contains(field)) throw new ApiError("3", "不能修改的字段: " + field);
        if ("userName".equals(field) && value.isBlank()) throw new ApiError("3", "昵称不能为空");
        u.addProperty(field, value);
        return userView(u, uid);
    }

    private JsonObject user(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) throw new ApiError("4", "用户不存在: " + uid);
        return u;
    }

    private Set<String> friendsOf(String uid) {
        return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private void makeFriends(String a, String b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
    }

    /** A user as the app's User entity, seen by viewer (remark name and friend flag are the viewer's). */
    private JsonObject userView(JsonObject u, String viewer) {
        JsonObject o = new JsonObject();
        for (String k : USER_FIELDS) o.addProperty(k, str(u, k));
        String id = str(u, "userId");
        o.addProperty("remarkName", remarks.getOrDefault(viewer, Map.of()).getOrDefault(id, ""));
        o.addProperty("friendFlag", friendsOf(viewer).contains(id) ? "yes" : "no");
        return o;
    }

    private JsonArray friendList(String uid) {
        user(uid);
        List<JsonObject> list = new ArrayList<>();
        for (String fid : friendsOf(uid)) if (users.containsKey(fid)) list.add(userView(users.get(fid), uid));
        list.sort(Comparator.comparing((JsonObject o) -> "online".equals(str(o, "status")) ? 0 : 1));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonElement searchUsers(String name, String searcher) {
        if (name.isBlank()) throw new ApiError("3", "请输入要查找的用户名");
        String part = name.trim().toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonObject u : users.values()) {
            if (str(u, "userId").equals(searcher)) continue;
            if (str(u, "userName").toLowerCase().contains(part) || str(u, "phone").equals(name.trim())) out.add(userView(u, searcher));
        }
        if (out.size() == 0) throw new ApiError("4", "没有找到该用户");
        return out;
    }

    private JsonArray nearBy(String uid) {
        user(uid);
        JsonArray out = new JsonArray();
        for (JsonObject u : users.values()) {
            if (str(u, "userId").equals(uid) || str(u, "latitude").isEmpty()) continue;
            JsonObject v = userView(u, uid);
            JsonObject o = new JsonObject();
            o.add("id", v.get("userId"));
            o.add("user_name", v.get("userName"));
            for (String k : new String[] {"imusername", "imid", "headImg", "remarkName", "signature", "gender", "area", "friendFlag"}) o.add(k, v.get(k));
            o.add("latitude", u.get("latitude"));
            o.add("longitude", u.get("longitude"));
            out.add(o);
        }
        return out;
    }

    private JsonElement addFriend(String from, String to) {
        user(from);
        user(to);
        if (from.equals(to)) throw new ApiError("4", "不能添加自己为好友");
        if (friendsOf(from).contains(to)) throw new ApiError("4", "你们已经是好友了");
        for (JsonObject m : applyMsgs) {
            if (to.equals(str(m, "owner")) && from.equals(str(m, "other")) && !m.get("reply").getAsBoolean() && "0".equals(str(m, "isAgree"))) {
                throw new ApiError("4", "已发送过好友申请，请等待对方处理");
            }
        }
        newRequest(from, to);
        return null;
    }

    /** A request from -> to: an unread notice for "to", and a "reply" notice for "from" that shows the answer. */
    private void newRequest(String from, String to) {
        JsonObject sent = notice(from, to, true, "1");
        JsonObject received = notice(to, from, false, "0");
        received.addProperty("pair", str(sent, "msgId"));
        applyMsgs.add(sent);
        applyMsgs.add(received);
    }

    private JsonObject notice(String owner, String other, boolean reply, String isRead) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", String.valueOf(nextId++));
        m.addProperty("owner", owner);
        m.addProperty("other", other);
        m.addProperty("reply", reply);
        m.addProperty("isRead", isRead);
        m.addProperty("isAgree", "0");
        return m;
    }

    private JsonObject msgView(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"msgId", "isRead", "isAgree", "reply"}) o.add(k, m.get(k));
        JsonObject other = users.get(str(m, "other"));
        if (other != null) o.add("userBack", userView(other, str(m, "owner")));
        return o;
    }

    private JsonElement processRequest(String msgId, String uid, String type) {
        JsonObject m = null;
        for (JsonObject x : applyMsgs) if (msgId.equals(str(x, "msgId")) && uid.equals(str(x, "owner"))) m = x;
        if (m == null) throw new ApiError("4", "没有这条好友申请");
        if ("3".equals(type)) {
            applyMsgs.remove(m);
            return null;
        }
        if (!"1".equals(type) && !"2".equals(type)) throw new ApiError("3", "type 应为 1(同意)、2(拒绝) 或 3(忽略)");
        if (m.get("reply").getAsBoolean()) throw new ApiError("4", "这是你发出的申请，不能处理");
        applyMsgs.remove(m);
        for (JsonObject x : applyMsgs) {
            if (str(x, "msgId").equals(str(m, "pair"))) {
                x.addProperty("isAgree", type);
                x.addProperty("isRead", "0");
            }
        }
        if ("1".equals(type)) makeFriends(uid, str(m, "other"));
        return null;
    }

    private void addMail(String uid, String name, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("name", name);
        m.addProperty("url", url);
        mails.computeIfAbsent(uid, k -> new JsonArray()).add(m);
    }

    // ------------------------------------------------------------------ trains, stations, places

    private JsonObject train(String trainno) {
        for (JsonElement t : seed.getAsJsonArray("trains")) {
            if (str(t.getAsJsonObject(), "trainno").equalsIgnoreCase(trainno.trim())) return t.getAsJsonObject();
        }
        throw new ApiError("4", "没有该车次: " + trainno);
    }

    /** The train the user is on: the user's trainNo, else the first train. */
    private JsonObject currentTrain(String uid) {
        JsonObject u = users.get(uid);
        String no = u == null ? "" : str(u, "trainNo");
        return no.isEmpty() ? seed.getAsJsonArray("trains").get(0).getAsJsonObject() : train(no);
    }

    private static JsonObject stationEntry(JsonObject train, String stationInterNo) {
        for (JsonElement s : train.getAsJsonArray("stations")) {
            if (stationInterNo.equals(str(s.getAsJsonObject(), "stationInterNo"))) return s.getAsJsonObject();
        }
        return null;
    }

    /** A train as the app's LineInfos, with uid's followed stations (focus) and follow date. */
    private JsonObject lineView(JsonObject train, String uid) {
        String no = str(train, "trainno");
        Set<String> followed = focus.getOrDefault(uid + "|" + no, Set.of());
        JsonArray list = new JsonArray();
        for (JsonElement e : train.getAsJsonArray("stations")) {
            JsonObject s = stationView(str(e.getAsJsonObject(), "stationInterNo"), e.getAsJsonObject());
            s.addProperty("focus", followed.contains(str(s, "stationInterNo")) ? "yes" : "no");
            list.add(s);
        }
        Calendar since = Calendar.getInstance();
        since.setTime(followedLines.getOrDefault(uid, Map.of()).getOrDefault(no, new Date()));
        JsonObject o = new JsonObject();
        o.addProperty("trainno", no);
        o.add("trainStationList", list);
        o.add("departurethumb", train.get("departurethumb"));
        o.addProperty("attentionMonth", (since.get(Calendar.MONTH) + 1) + "月");
        o.addProperty("attentionDay", String.valueOf(since.get(Calendar.DAY_OF_MONTH)));
        return o;
    }

    /** A station as the app's TrainStation; times come from the train's stop (null = not on a train). */
    private JsonObject stationView(String code, JsonObject stop) {
        JsonObject st = seed.getAsJsonObject("stations").getAsJsonObject(code);
        JsonObject o = new JsonObject();
        o.addProperty("stationName", st == null ? code : str(st, "stationName"));
        o.addProperty("stationInterNo", code);
        for (String k : new String[] {"arriveTime", "driveTime", "stopTime"}) o.addProperty(k, str(stop, k));
        o.addProperty("past", stop == null ? "0" : str(stop, "past"));
        o.addProperty("focus", "no");
        o.addProperty("cityUrl", str(st, "cityUrl"));
        return o;
    }

    private JsonElement stationDetail(String code) {
        JsonObject st = seed.getAsJsonObject("stations").getAsJsonObject(code);
        if (st == null) throw new ApiError("4", "没有该车站: " + code);
        JsonObject o = st.deepCopy();
        o.addProperty("stationInterNo", code);
        o.add("stationList", stationsIn(str(st, "city")));
        return o;
    }

    private JsonArray stationsIn(String city) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("stations").entrySet()) {
            if (city.equals(str(e.getValue().getAsJsonObject(), "city"))) out.add(stationView(e.getKey(), null));
        }
        return out;
    }

    private static String cityKey(String name) {
        String n = name.trim();
        return n.endsWith("市") && n.length() > 1 ? n.substring(0, n.length() - 1) : n;
    }

    private JsonElement city(String name) {
        String key = cityKey(name);
        for (JsonElement p : seed.getAsJsonArray("provinces")) {
            JsonObject prov = p.getAsJsonObject();
            for (JsonElement c : prov.getAsJsonArray("cities")) {
                if (!c.getAsString().equals(key)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("name", key);
                o.add("province", prov.get("name"));
                o.add("provinceCode", prov.get("code"));
                o.add("stationList", stationsIn(key));
                o.addProperty("hasWeather", seed.getAsJsonObject("weather").has(key));
                return o;
            }
        }
        throw new ApiError("4", "没有该城市: " + name);
    }

    // ------------------------------------------------------------------ small helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A required info key; a missing key is an error. Values may be "" (e.g. begintime). */
    static String req(JsonObject info, String key) {
        if (!info.has(key) || info.get(key).isJsonNull()) throw new ApiError("3", "缺少参数 " + key);
        return str(info, key);
    }

    static int num(JsonObject info, String key) {
        String v = req(info, key).trim();
        if (!v.matches("-?\\d{1,9}")) throw new ApiError("3", "参数 " + key + " 应为整数: " + v);
        return Integer.parseInt(v);
    }

    private static String coordinate(JsonObject info, String key) {
        String v = req(info, key).trim();
        if (!v.matches("-?\\d+(\\.\\d+)?")) throw new ApiError("3", "参数 " + key + " 应为数字: " + v);
        return v;
    }

    private static JsonObject parseObject(String text, String code, String msg) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiError(code, msg);
    }

    /** Page pageindex (from 1) of pagesize items. */
    private static JsonArray page(JsonArray list, JsonObject info) {
        long index = Math.max(1, num(info, "pageindex"));
        int size = num(info, "pagesize");
        if (size < 1) throw new ApiError("3", "pagesize 应大于 0");
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) out.add(list.get((int) i));
        return out;
    }

    /** Up to size items (list is newest first) strictly older than begintime; "" = the newest. */
    private static JsonArray olderThan(JsonArray list, String begintime, int size) {
        if (!begintime.isEmpty() && !TIME.matcher(begintime).matches()) throw new ApiError("3", "begintime 格式应为 yyyy-MM-dd HH:mm:ss");
        if (size < 1) throw new ApiError("3", "pagesize 应大于 0");
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (out.size() >= size) break;
            if (begintime.isEmpty() || str(e.getAsJsonObject(), "time").compareTo(begintime) < 0) out.add(e);
        }
        return out;
    }

    /** Up to size items (list is newest first) strictly newer than begintime, the oldest of them first. */
    private static JsonArray newerThan(JsonArray list, String begintime, int size) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0 && out.size() < size; i--) {
            if (str(list.get(i).getAsJsonObject(), "time").compareTo(begintime) > 0) out.add(list.get(i));
        }
        return out;
    }

    private static JsonArray listOf(JsonObject byType, String type, String msg) {
        JsonElement e = byType.get(type);
        if (e == null) throw new ApiError("4", msg + ": " + type);
        return e.getAsJsonArray();
    }

    private static JsonObject find(JsonArray list, String key, String value, String msg) {
        for (JsonElement e : list) if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        throw new ApiError("4", msg + ": " + value);
    }

    private static JsonObject findIn(JsonObject byType, String key, String value, String msg) {
        for (Map.Entry<String, JsonElement> e : byType.entrySet()) {
            for (JsonElement x : e.getValue().getAsJsonArray()) if (value.equals(str(x.getAsJsonObject(), key))) return x.getAsJsonObject();
        }
        throw new ApiError("4", msg + ": " + value);
    }

    /** A copy of e in which host-relative URLs ("/img/a.png") become http://host/img/a.png. */
    private static JsonElement absolute(JsonElement e, String host) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absolute(x, host));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) out.add(x.getKey(), absolute(x.getValue(), host));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/") && !s.startsWith("//")) return new JsonPrimitive("http://" + host + s);
        }
        return e;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ------------------------------------------------------------------ avatar upload and GET resources

    private synchronized JsonObject upload(HttpExchange ex, String host) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/form-data") || !bm.find()) return reply("3", "需要 multipart/form-data 上传", "");
        // ISO-8859-1 maps bytes 1:1 to chars, so file bytes survive the string split.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String uid = null, fileName = null;
        byte[] file = null;
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if ("uid".equals(name.group(1))) uid = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
            if ("imgComFile".equals(name.group(1))) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                fileName = fn.find() ? fn.group(1) : "";
            }
        }
        if (uid == null) return reply("3", "缺少参数 uid", "");
        if (file == null || file.length == 0) return reply("3", "缺少文件 imgComFile", "");
        JsonObject u = users.get(uid);
        if (u == null) return reply("4", "用户不存在: " + uid, "");
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".png";
        String name = "u" + uid + "-" + (nextId++) + ext;
        uploads.put(name, file);
        u.addProperty("headImg", "/uploads/" + name);
        JsonObject info = new JsonObject();
        info.addProperty("url", "http://" + host + "/uploads/" + name);
        return reply("0", "上传成功", GSON.toJson(info));
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        String html = "text/html; charset=utf-8";
        if (path.startsWith("/uploads/")) {
            String name = path.substring("/uploads/".length());
            byte[] data;
            synchronized (this) {
                data = uploads.get(name);
            }
            if (data == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, guessType(name), data);
        } else if (path.endsWith("trainland/explain/zifei")) {
            StringBuilder rows = new StringBuilder("<table border=\"1\"><tr><th>项目</th><th>资费</th></tr>");
            for (JsonElement r : seed.getAsJsonArray("tariffs")) {
                rows.append("<tr><td>").append(esc(r.getAsJsonArray().get(0).getAsString())).append("</td><td>")
                        .append(esc(r.getAsJsonArray().get(1).getAsString())).append("</td></tr>");
            }
            send(ex, 200, html, page("通话资费说明", rows.append("</table>").toString()));
        } else if (path.startsWith("/media/")) {
            send(ex, 200, "audio/wav", wav(440 + Math.floorMod(path.hashCode(), 8) * 55));
        } else if (path.startsWith("/apk/")) {
            send(ex, 200, "application/vnd.android.package-archive", "PK\u0003\u0004 stand-in apk".getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.startsWith("/news/") && path.endsWith(".html")) {
            String id = path.substring("/news/".length(), path.length() - ".html".length());
            JsonObject n = null; // news items are never changed, so no lock is needed to read them
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("news").entrySet()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) if (id.equals(str(x.getAsJsonObject(), "id"))) n = x.getAsJsonObject();
            }
            if (n == null) send(ex, 404, html, page("没有这条新闻", ""));
            else send(ex, 200, html, page(str(n, "title"), "<p>" + esc(str(n, "time")) + "</p><p>" + esc(str(n, "title")) + "。（示例新闻正文）</p>"));
        } else if (path.endsWith(".html")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
            JsonObject st = seed.getAsJsonObject("stations").getAsJsonObject(name);
            String title = path.startsWith("/html/intro") ? "关于高铁在线" : st != null ? str(st, "city") + " · " + str(st, "stationName") : name;
            send(ex, 200, html, page(title, "<p>" + esc(title) + "（示例页面）</p>"));
        } else if (path.startsWith("/img/") || path.matches("(?i).*\\.(png|jpe?g|gif)")) {
            send(ex, 200, "image/png", png(path));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String guessType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif" : "image/png";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A 96x96 PNG: a background colour picked from key, with a light disc in the middle. */
    private static byte[] png(String key) throws IOException {
        int size = 96;
        int[] palette = {0x4A90D9, 0x50B37A, 0xE8A33D, 0xD9534F, 0x8E6BBF, 0x3BB3C3};
        int bg = palette[Math.floorMod(key.hashCode(), palette.length)];
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2, dy = y - size / 2;
                img.setRGB(x, y, dx * dx + dy * dy < 24 * 24 ? 0xF5F5F5 : bg);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of a sine tone as a WAV file: 8 kHz, mono, 8-bit unsigned PCM. */
    private static byte[] wav(int freq) {
        int rate = 8000, n = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + (int) Math.round(100 * Math.sin(2 * Math.PI * freq * i / rate))));
        return b.array();
    }
}
