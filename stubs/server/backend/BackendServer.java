/*
 * Stand-in for the app's REST backend, which cannot be had: the EMP7 mobile platform (app params, modules,
 * device check, update, feedback, crash logs), its OAuth2/SSO service, the contact (org tree, address book,
 * personal info) and message services, the check-in (kaoqin) service, attachment upload/download and the
 * BJM (bid hall) calls. It answers exactly the paths the app calls, in the app's envelope
 * {"status":{"code":1,"text":""},"custom":...}; business errors are HTTP 200 with status.code 0 and the
 * message in status.text; a missing, unknown or expired Bearer token is HTTP 403.
 *
 * Every reply is computed from the request and the data of seed.json, which is read at start and then
 * changed in memory (passwords, check-ins, feedback, groups, messages, uploads kept in a temp dir).
 * Paths are matched on their last segment (two for oauth2/* and common/*), so any base URL prefix works.
 * Plain JDK com.sun.net.httpserver plus Gson; listens on 127.0.0.1 only.
 *
 * Run alone: java -cp gson.jar:classes backend.BackendServer [port] [seed.json]   (-Dbackend.port=8089)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Endpoints that need no Bearer token (called before login, or identified by their own fields). */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("getAppParams", "update", "getversion",
            "uploaderrorlog", "checkUser", "addReliableDevice", "oauth2/token", "oauth2/cancelauthorize",
            "createCertLoginQrCode"));
    /** User fields never sent to the app. */
    private static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("password", "certdata", "deviceverify",
            "devicecode", "reliabledevices", "disabled", "createtime", "updatetime", "devicenumbers"));
    /** Personal fields the user may change with personalinfo_edit_v7. */
    private static final Set<String> EDITABLE = new HashSet<>(Arrays.asList("displayname", "title", "mobile",
            "shortmobile", "email", "telephoneoffice", "telephonehome", "sex", "fax", "postaladdress", "postalcode"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject db;
    private final Path fileDir;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> oneTimePasswords = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Token {
        final String value, loginid;
        volatile long expiresAt;
        Token(String value, String loginid, long expiresAt) {
            this.value = value;
            this.loginid = loginid;
            this.expiresAt = expiresAt;
        }
        boolean valid() {
            return System.currentTimeMillis() < expiresAt;
        }
    }

    /** Ends a request: HTTP 200 means a business error (status.code 0), other codes are sent as they are. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http;
        Fail(int http, String msg) {
            super(msg);
            this.http = http;
        }
    }

    private static Fail fail(String msg) {
        return new Fail(200, msg);
    }

    private static final class Part {
        String name, filename, type;
        byte[] data;
    }

    private static final class Req {
        String name;
        Map<String, String> form = new LinkedHashMap<>();
        List<Part> files = new ArrayList<>();
        JsonObject p = new JsonObject();
        String auth;
        JsonObject user;
    }

    // ------------------------------------------------------------------ lifecycle

    private BackendServer(int port, String seedPath) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        fileDir = Files.createTempDirectory("backend-files");
        long now = System.currentTimeMillis();
        for (String list : new String[]{"users", "ous"}) {
            for (JsonElement e : arr(db, list)) {
                e.getAsJsonObject().addProperty("createtime", now);
                e.getAsJsonObject().addProperty("updatetime", now);
            }
        }
        for (JsonElement e : arr(db, "files")) {
            JsonObject f = e.getAsJsonObject();
            byte[] data = f.has("base64") ? Base64.getMimeDecoder().decode(str(f, "base64"))
                    : str(f, "content").getBytes(StandardCharsets.UTF_8);
            Files.write(fileDir.resolve(str(f, "attachguid")), data);
            f.remove("content");
            f.remove("base64");
        }
        for (String list : new String[]{"feedback", "errorlogs", "attendance", "groups", "messages"}) {
            if (!db.has(list)) db.add(list, new JsonArray());
        }
        if (!db.has("msgsettings")) db.add("msgsettings", new JsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the given seed file. */
    public static BackendServer start(int port, String seedPath) {
        try {
            return new BackendServer(port, seedPath);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL every reply uses, e.g. http://127.0.0.1:8089/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The live data (seed plus changes); for tests to look at. Lock on it while reading. */
    public JsonObject data() {
        return db;
    }

    /** Test hook: every access token issued so far is expired (the next call with it gets HTTP 403). */
    public void expireTokens() {
        for (Token t : tokens.values()) t.expiresAt = 0;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = fileDir.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        fileDir.toFile().delete();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8089);
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        BackendServer s = start(port, seed);
        System.out.println("backend stand-in listening on " + s.baseUrl() + " (seed " + seed + "); Ctrl-C stops it");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (("GET".equals(method) || "HEAD".equals(method)) && serveStatic(ex, path, query)) return;
            Req r = readRequest(ex, path, query);
            JsonElement custom;
            synchronized (db) {
                if (!PUBLIC.contains(r.name)) r.user = authUser(r.auth);
                custom = expand(dispatch(r));
            }
            sendJson(ex, 200, envelope(1, "", custom));
        } catch (Fail f) {
            if (f.http == 200) {
                sendJson(ex, 200, envelope(0, f.getMessage(), new JsonObject()));
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("error", f.getMessage());
                sendJson(ex, f.http, o);
            }
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("error", String.valueOf(e));
            sendJson(ex, 500, o);
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int code, String text, JsonElement custom) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("text", text == null ? "" : text);
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("custom", custom == null ? new JsonObject() : custom);
        return o;
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Req readRequest(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Req r = new Req();
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String[] segs = trimmed.split("/");
        String last = segs.length == 0 ? "" : segs[segs.length - 1];
        String two = segs.length > 1 ? segs[segs.length - 2] + "/" + last : last;
        r.name = Arrays.asList("oauth2/token", "oauth2/cancelauthorize", "common/getOneTimePassword").contains(two)
                ? two : last;
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.form.putAll(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            for (Part part : parseMultipart(body, type)) {
                if (part.filename == null) r.form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                else r.files.add(part);
            }
        } else {
            r.form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        String params = r.form.get("params");
        if (params != null && !params.trim().isEmpty()) {
            try {
                r.p = JsonParser.parseString(params).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail("参数格式错误");
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** multipart/form-data, parsed on an ISO-8859-1 view of the bytes (one char per byte). */
    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(boundary, start);
            if (next < 0) break;
            String chunk = all.substring(start + 2, next - 2); // skip CRLF after the boundary, and before the next
            int split = chunk.indexOf("\r\n\r\n");
            if (split >= 0) {
                Part part = new Part();
                for (String h : chunk.substring(0, split).split("\r\n")) {
                    String lower = h.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = headerParam(h, "name");
                        part.filename = headerParam(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.type = h.substring(13).trim();
                    }
                }
                part.data = chunk.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (part.filename != null) {
                    part.filename = new String(part.filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    /** GET/HEAD of a stored file (attach/<guid>, download/<filename>, getFile?fileName=) or of a seed page. */
    private boolean serveStatic(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String last = path.substring(path.lastIndexOf('/') + 1);
        String key = query.containsKey("fileName") ? query.get("fileName") : last;
        JsonObject file;
        synchronized (db) {
            file = findFile(key);
        }
        if (file != null) {
            sendFile(ex, file);
            return true;
        }
        JsonObject pages = db.getAsJsonObject("pages");
        if (pages != null && pages.has(last)) {
            byte[] html = pages.get(last).getAsString().replace("${base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : html.length);
            if (!head) try (OutputStream os = ex.getResponseBody()) {
                os.write(html);
            }
            ex.close();
            return true;
        }
        return false;
    }

    private JsonObject findFile(String key) {
        if (key.isEmpty()) return null;
        for (JsonElement e : arr(db, "files")) {
            JsonObject f = e.getAsJsonObject();
            if (key.equals(str(f, "attachguid")) || key.equals(str(f, "filename"))) return f;
        }
        return null;
    }

    /** Sends a stored file, honouring a single "Range: bytes=a-b" (206 + Content-Range) as resumable downloads need. */
    private void sendFile(HttpExchange ex, JsonObject f) throws IOException {
        File file = fileDir.resolve(str(f, "attachguid")).toFile();
        long len = file.length(), start = 0, end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", str(f, "contenttype").isEmpty() ? "application/octet-stream" : str(f, "contenttype"));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + str(f, "attachguid") + "-" + len + "\"");
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(str(f, "filename"), "UTF-8").replace("+", "%20"));
        if (range != null && range.startsWith("bytes=")) {
            String r = range.substring(6).split(",")[0].trim();
            int dash = r.indexOf('-');
            try {
                String a = r.substring(0, dash).trim(), b = r.substring(dash + 1).trim();
                if (a.isEmpty()) {
                    start = Math.max(0, len - Long.parseLong(b));
                } else {
                    start = Long.parseLong(a);
                    if (!b.isEmpty()) end = Math.min(Long.parseLong(b), len - 1);
                }
            } catch (RuntimeException e) {
                start = len; // malformed: answered as unsatisfiable below
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        long count = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod()) || count <= 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(Math.max(count, 0)));
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream os = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[16384];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                os.write(buf, 0, n);
                count -= n;
            }
        }
        ex.close();
    }

    // ------------------------------------------------------------------ dispatch

    private JsonElement dispatch(Req r) throws Exception {
        JsonObject p = r.p;
        switch (r.name) {
            // platform
            case "getAppParams": checkApp(p); return appParams();
            case "modulelist": checkApp(p); return db.get("modules");
            case "checkUser": return checkUser(p);
            case "addReliableDevice": return addReliableDevice(p);
            case "update": return update(p);
            case "getversion": return version(p);
            case "feedback": return feedback(r);
            case "uploaderrorlog": return record("errorlogs", p, str(p, "loginid"));
            case "updateiosdevicenum_v7": return deviceNumber(r);
            case "getcornercountlist_v7": return cornerCounts(r);
            // OAuth / SSO
            case "oauth2/token": return token(r);
            case "oauth2/cancelauthorize": return cancelAuthorize(r);
            case "common/getOneTimePassword": return oneTimePassword(r);
            // contacts and personal info
            case "getuserinfo_guid_v7": case "personal_getdetail_v7": return userDetail(r.user);
            case "address_getuserdetail_v7": return userDetail(userBy("userguid", str(p, "userguid")));
            case "address_getuserdetail_seqid_v7": return userDetail(userBy("sequenceid", str(p, "sequenceid")));
            case "address_getoudetail_v7": return obj("ouinfo", ouItem(ou(str(p, "ouguid"))));
            case "address_getalloulist_v7": return obj("oulist", allOus());
            case "address_getalluserlist_v7": return allUsers(p);
            case "address_getoulistwithuser_v7": return ouListWithUser(str(p, "ouguid"));
            case "address_getallparentou_v7": return parentOus(str(p, "ouguid"));
            case "address_searchuserbycondition_v7": return search(p);
            case "address_getuserinfolist_v7": return userInfoList(p);
            case "org_makesame_ou_v7": return delta("ous", str(p, "lasttime"));
            case "org_makesame_user_v7": return delta("users", str(p, "lasttime"));
            case "personalinfo_edit_v7": return editPersonalInfo(r.user, p);
            case "personalpasswod_edit_v7": return changePassword(r.user, p);
            case "personalphoto_edit_v7": return setPhoto(r.user, str(p, "piccontenttype"), decodeBase64(str(p, "piccontent")));
            case "personalphoto_edit2_v7": return setPhoto(r.user, r.form.get("piccontenttype"), filePart(r).data);
            case "frame_myaddressgrouplist_v7": return groupList(r.user, str(p, "type"));
            case "frame_myaddressbooklist_v7": return addressBook(r.user, p);
            case "frame_myaddressgroup_add_v7": return addGroup(r.user, p);
            case "frame_myaddressgroup_edit_v7": return editGroup(r.user, p);
            case "frame_myaddressgroup_delete_v7": return deleteGroup(r.user, p);
            case "frame_myaddressbook_add_v7": return groupMembers(r.user, p, true);
            case "frame_myaddressbook_delete_v7": return groupMembers(r.user, p, false);
            // messages
            case "message_getlastmsg_v7": return lastMessages(r.user);
            case "message_getalltype_v7": return allMessageTypes(r.user);
            case "message_gethistorymsg_v7": return history(r.user, p, false);
            case "message_gethistorymsgbystatus_v7": return history(r.user, p, true);
            case "message_getenableandtop_v7": return obj("info", typeSetting(r.user, messageType(str(p, "typeid"))));
            case "message_settop_v7": return setTypeSetting(r.user, p, "istop", str(p, "istop"));
            case "message_setenable_v7":
                return setTypeSetting(r.user, p, "isenable", p.has("isenable") ? str(p, "isenable") : str(p, "isnodisturb"));
            case "message_deletebytype_v7": return deleteMessages(r.user, str(messageType(str(p, "typeid")), "typeid"), null);
            case "message_delete_v7": return deleteMessages(r.user, null, str(p, "messageguid"));
            case "message_getstatus_v7": return messageStatus(r.user, p, false);
            case "message_setstatus_v7": return messageStatus(r.user, p, true);
            case "message_setstatusbytype_v7": return statusByType(r.user, p);
            // check-in
            case "user_getdatetime_v7": return obj("datetime", new JsonPrimitive(now()));
            case "kq_getworkattendancerecord": return attendRecords(r.user, str(p, "dt"));
            case "kq_mobileworkattendanceinsertmulti": return insertAttendance(r.user, str(p, "attendinfo"));
            // attachments
            case "uploadattach_v7": return uploadAttach(r);
            // BJM
            case "getcameralist": return cameraList(str(p, "biaoduanguid"));
            case "createCertLoginQrCode": return certLoginQrCode();
            default: throw new Fail(404, "no such endpoint: " + r.name);
        }
    }

    // ------------------------------------------------------------------ platform

    private void checkApp(JsonObject p) {
        String appguid = str(p, "appguid");
        if (!appguid.isEmpty() && !appguid.equals(str(db, "appguid"))) throw fail("应用不存在：" + appguid);
    }

    private JsonObject appParams() {
        JsonObject common = db.getAsJsonObject("commonparams").deepCopy();
        common.addProperty("card", GSON.toJson(db.get("cards")));
        JsonObject o = obj("commonparams", common);
        if (db.has("entermenuparams")) o.add("entermenuparams", db.get("entermenuparams"));
        return o;
    }

    private JsonObject checkUser(JsonObject p) {
        JsonObject u = find("users", "userguid", str(p, "userid"));
        if (u == null) u = find("users", "loginid", str(p, "loginid"));
        JsonObject o = new JsonObject();
        o.addProperty("version", str(db, "platformversion"));
        if (u == null) {
            o.addProperty("code", 1001);
            o.addProperty("desc", "用户不存在");
        } else if (bool(u, "disabled")) {
            o.addProperty("code", 1002);
            o.addProperty("desc", "账号已被禁用");
        } else if (bool(u, "deviceverify") && !contains(arr(u, "reliabledevices"), str(p, "deviceid"))) {
            o.addProperty("code", 1010);
            o.addProperty("desc", "新设备登录，需要进行设备验证");
        } else {
            o.addProperty("code", 1);
            o.addProperty("desc", "验证通过");
        }
        return o;
    }

    private JsonObject addReliableDevice(JsonObject p) {
        JsonObject u = userBy("userguid", str(p, "userguid"));
        if (str(u, "devicecode").isEmpty() || !str(u, "devicecode").equals(str(p, "code"))) throw fail("验证码错误");
        String device = str(p, "deviceId");
        if (device.isEmpty()) throw fail("缺少设备标识");
        if (!contains(arr(u, "reliabledevices"), device)) arr(u, "reliabledevices").add(device);
        JsonObject o = new JsonObject();
        o.addProperty("deviceid", device);
        o.add("reliabledevices", arr(u, "reliabledevices"));
        return o;
    }

    private JsonObject update(JsonObject p) {
        checkApp(p);
        JsonObject best = null;
        for (JsonElement e : arr(db, "versions")) {
            JsonObject v = e.getAsJsonObject();
            boolean samePlatform = str(p, "platform").isEmpty() || str(p, "platform").equals(str(v, "platform"));
            if (samePlatform && (best == null || compareVersions(str(v, "versionname"), str(best, "versionname")) > 0)) best = v;
        }
        if (best == null) throw fail("没有该平台的版本");
        JsonObject o = new JsonObject();
        o.addProperty("versionname", str(best, "versionname"));
        o.addProperty("message", str(best, "message"));
        o.addProperty("url", "${base}download/" + str(best, "file"));
        o.addProperty("must", num(best, "must", 0));
        return o;
    }

    private JsonObject version(JsonObject p) {
        String app = str(p, "appversion"), min = str(db, "minappversion");
        if (app.isEmpty()) throw fail("缺少版本号");
        if (compareVersions(app, min) < 0) throw fail("当前版本" + app + "过低，最低支持" + min + "，");
        JsonObject o = new JsonObject();
        o.addProperty("appversion", app);
        o.addProperty("minappversion", min);
        o.addProperty("platformversion", str(db, "platformversion"));
        return o;
    }

    private JsonObject feedback(Req r) {
        if (str(r.p, "content").trim().isEmpty()) throw fail("反馈内容不能为空");
        return record("feedback", r.p, str(r.user, "loginid"));
    }

    /** Appends the request's params (plus who and when) to a list of the data; answers with its id. */
    private JsonObject record(String list, JsonObject p, String loginid) {
        JsonObject rec = p.deepCopy();
        rec.addProperty("rowguid", UUID.randomUUID().toString());
        rec.addProperty("by", loginid);
        rec.addProperty("time", now());
        arr(db, list).add(rec);
        return obj("rowguid", new JsonPrimitive(str(rec, "rowguid")));
    }

    private JsonObject deviceNumber(Req r) {
        String number = str(r.p, "devicenumber");
        if (number.isEmpty()) throw fail("缺少设备号");
        if (!r.user.has("devicenumbers")) r.user.add("devicenumbers", new JsonArray());
        if (!contains(arr(r.user, "devicenumbers"), number)) arr(r.user, "devicenumbers").add(number);
        return obj("devicenumber", new JsonPrimitive(number));
    }

    /** Corner badge per tip-type: the user's unread messages of the message type with that id. */
    private JsonObject cornerCounts(Req r) {
        JsonArray list = new JsonArray();
        for (String type : splitList(str(r.p, "typestr"))) {
            int count = 0;
            for (JsonObject m : messagesOf(r.user)) if (type.equals(str(m, "typeid")) && num(m, "status", 0) == 0) count++;
            JsonObject c = new JsonObject();
            c.addProperty("type", type);
            c.addProperty("count", count);
            list.add(c);
        }
        return obj("cornerlist", list);
    }

    // ------------------------------------------------------------------ OAuth

    private JsonObject token(Req r) {
        Map<String, String> f = new HashMap<>(r.form);
        for (Map.Entry<String, JsonElement> e : r.p.entrySet()) f.put(e.getKey(), str(r.p, e.getKey()));
        JsonObject oauth = db.getAsJsonObject("oauth");
        if (!str(oauth, "client_id").equals(f.get("client_id")) || !str(oauth, "client_secret").equals(f.get("client_secret"))) {
            throw fail("客户端认证失败");
        }
        String grant = String.valueOf(f.get("grant_type"));
        JsonObject user;
        if ("password".equals(grant)) {
            user = passwordLogin(String.valueOf(f.get("username")), String.valueOf(f.get("password")));
        } else if ("refresh_token".equals(grant)) {
            Token old = refreshTokens.remove(String.valueOf(f.get("refresh_token")));
            if (old == null) throw new Fail(401, "invalid refresh_token");
            user = userBy("loginid", old.loginid);
        } else {
            throw fail("不支持的授权类型：" + grant);
        }
        if (bool(user, "disabled")) throw fail("账号已被禁用");
        long ttl = num(oauth, "expires_in", 3600);
        Token access = new Token(randomToken(), str(user, "loginid"), System.currentTimeMillis() + ttl * 1000);
        Token refresh = new Token(randomToken(), str(user, "loginid"), Long.MAX_VALUE);
        tokens.put(access.value, access);
        refreshTokens.put(refresh.value, refresh);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access.value);
        o.addProperty("refresh_token", refresh.value);
        o.addProperty("expires_in", ttl);
        o.addProperty("token_type", "Bearer");
        o.addProperty("scope", str(oauth, "scope"));
        return o;
    }

    /** username is "<loginid>" or "<id>★<password|ca>★<usertype>★<platform>"; ca logins carry cert data as id. */
    private JsonObject passwordLogin(String username, String password) {
        String[] parts = username.split("★");
        String id = parts[0], kind = parts.length > 1 ? parts[1] : "password";
        if ("ca".equals(kind)) {
            JsonObject u = find("users", "certdata", id);
            if (id.isEmpty() || u == null) throw fail("证书未绑定用户");
            if (!"1".equals(password) && !"MQ==".equals(password.trim())) throw fail("证书登录参数错误");
            return u;
        }
        JsonObject u = find("users", "loginid", id);
        if (u != null && passwordMatches(u, password) != null) return u;
        Token otp = oneTimePasswords.get(password);
        if (u != null && otp != null && otp.valid() && otp.loginid.equals(id)) {
            oneTimePasswords.remove(password);
            return u;
        }
        throw fail("用户名或密码错误");
    }

    /** The password as given (plain) or Base64 of it (the guess for EncryptUtil.encrypt); returns which, or null. */
    private static String passwordMatches(JsonObject user, String given) {
        String real = str(user, "password");
        if (real.equals(given)) return "plain";
        if (Base64.getEncoder().encodeToString(real.getBytes(StandardCharsets.UTF_8)).equals(given.trim())) return "base64";
        return null;
    }

    private JsonObject cancelAuthorize(Req r) {
        String t = r.form.containsKey("access_token") ? r.form.get("access_token") : str(r.p, "access_token");
        if (t.isEmpty() && r.auth != null && r.auth.startsWith("Bearer ")) t = r.auth.substring(7).trim();
        Token removed = tokens.remove(t);
        JsonObject o = new JsonObject();
        o.addProperty("revoked", removed != null);
        return o;
    }

    private JsonObject oneTimePassword(Req r) {
        String otp = String.format("%06d", random.nextInt(1000000));
        oneTimePasswords.put(otp, new Token(otp, str(r.user, "loginid"), System.currentTimeMillis() + 300000));
        JsonObject o = new JsonObject();
        o.addProperty("onetimepassword", otp);
        o.addProperty("expires_in", 300);
        return o;
    }

    private JsonObject authUser(String header) {
        String t = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        Token token = tokens.get(t);
        if (token == null || !token.valid()) throw new Fail(403, "token无效或已过期");
        JsonObject u = find("users", "loginid", token.loginid);
        if (u == null || bool(u, "disabled")) throw new Fail(403, "用户不可用");
        return u;
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ------------------------------------------------------------------ contacts

    private JsonObject userBy(String field, String value) {
        JsonObject u = value.isEmpty() ? null : find("users", field, value);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private JsonObject ou(String ouguid) {
        JsonObject o = ouguid.isEmpty() ? null : find("ous", "ouguid", ouguid);
        if (o == null) throw fail("部门不存在");
        return o;
    }

    /** The OU and its ancestors, nearest first. */
    private List<JsonObject> chain(String ouguid) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject o = find("ous", "ouguid", ouguid);
        while (o != null && list.size() < 64) {
            list.add(o);
            o = find("ous", "ouguid", str(o, "parentouguid"));
        }
        return list;
    }

    private boolean under(String ouguid, String ancestor) {
        for (JsonObject o : chain(ouguid)) if (str(o, "ouguid").equals(ancestor)) return true;
        return false;
    }

    /** A user for lists: primitive values only (the app reads lists as List<Map<String,String>>). */
    private JsonObject userItem(JsonObject u) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!PRIVATE.contains(e.getKey()) && e.getValue().isJsonPrimitive()) o.add(e.getKey(), e.getValue());
        }
        List<JsonObject> c = chain(str(u, "ouguid"));
        o.addProperty("ouname", c.isEmpty() ? "" : str(c.get(0), "ouname"));
        o.addProperty("baseouname", c.isEmpty() ? "" : str(c.get(c.size() - 1), "ouname"));
        return o;
    }

    private JsonObject userDetail(JsonObject u) {
        JsonObject o = userItem(u);
        List<JsonObject> c = chain(str(u, "ouguid"));
        o.addProperty("danweiguid", c.isEmpty() ? "" : str(c.get(c.size() - 1), "ouguid"));
        o.addProperty("previewurl", str(db.getAsJsonObject("commonparams"), "previewurl"));
        JsonArray second = new JsonArray();
        for (JsonElement e : arr(u, "secondoulist")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            JsonObject so = find("ous", "ouguid", str(s, "ouguid"));
            s.addProperty("ouname", so == null ? "" : str(so, "ouname"));
            second.add(s);
        }
        o.add("secondoulist", second);
        return o;
    }

    private JsonObject ouItem(JsonObject ou) {
        String guid = str(ou, "ouguid");
        int children = 0, direct = 0, total = 0;
        for (JsonElement e : arr(db, "ous")) if (guid.equals(str(e.getAsJsonObject(), "parentouguid"))) children++;
        for (JsonElement e : arr(db, "users")) {
            String uou = str(e.getAsJsonObject(), "ouguid");
            if (guid.equals(uou)) direct++;
            if (under(uou, guid)) total++;
        }
        List<String> names = new ArrayList<>();
        for (JsonObject o : chain(guid)) names.add(0, str(o, "ouname"));
        JsonObject o = new JsonObject();
        o.addProperty("ouguid", guid);
        o.addProperty("ouname", str(ou, "ouname"));
        o.addProperty("fullouname", String.join("/", names));
        o.addProperty("parentouguid", str(ou, "parentouguid"));
        o.addProperty("ordernum", str(ou, "ordernum"));
        o.addProperty("haschildou", children > 0 ? "1" : "0");
        o.addProperty("haschilduser", direct > 0 ? "1" : "0");
        o.addProperty("usercount", String.valueOf(total));
        return o;
    }

    private JsonArray allOus() {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(db, "ous")) list.add(ouItem(e.getAsJsonObject()));
        return list;
    }

    private JsonObject allUsers(JsonObject p) {
        String parent = str(p, "parentouguid"), keyword = str(p, "keyword");
        if (!parent.isEmpty()) ou(parent);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(db, "users")) {
            JsonObject u = e.getAsJsonObject();
            if ((parent.isEmpty() || under(str(u, "ouguid"), parent)) && matches(u, keyword)) hits.add(userDetail(u));
        }
        return paged("userlist", hits, p);
    }

    private JsonObject ouListWithUser(String ouguid) {
        if (!ouguid.isEmpty()) ou(ouguid);
        JsonArray ous = new JsonArray(), users = new JsonArray();
        for (JsonElement e : arr(db, "ous")) {
            if (ouguid.equals(str(e.getAsJsonObject(), "parentouguid"))) ous.add(ouItem(e.getAsJsonObject()));
        }
        for (JsonElement e : arr(db, "users")) {
            if (!ouguid.isEmpty() && ouguid.equals(str(e.getAsJsonObject(), "ouguid"))) users.add(userItem(e.getAsJsonObject()));
        }
        JsonObject o = obj("oulist", ous);
        o.add("userlist", users);
        return o;
    }

    private JsonObject parentOus(String ouguid) {
        ou(ouguid);
        JsonArray list = new JsonArray();
        for (JsonObject o : chain(ouguid)) {
            JsonObject item = new JsonObject();
            item.addProperty("ouguid", str(o, "ouguid"));
            item.addProperty("ouname", str(o, "ouname"));
            list.add(item);
        }
        return obj("parentoulist", list);
    }

    private JsonObject search(JsonObject p) {
        String keyword = str(p, "keyword").trim();
        List<JsonObject> hits = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonElement e : arr(db, "users")) if (matches(e.getAsJsonObject(), keyword)) hits.add(userItem(e.getAsJsonObject()));
        }
        return paged("userlist", hits, p);
    }

    private static boolean matches(JsonObject u, String keyword) {
        if (keyword == null || keyword.isEmpty()) return true;
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String f : new String[]{"displayname", "loginid", "mobile", "shortmobile", "pinyininitials", "title"}) {
            if (str(u, f).toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    private JsonObject userInfoList(JsonObject p) {
        JsonArray list = new JsonArray();
        for (String guid : splitList(str(p, "userguid"))) {
            JsonObject u = find("users", "userguid", guid);
            if (u != null) list.add(userItem(u));
        }
        for (String seq : splitList(str(p, "sequenceid"))) {
            JsonObject u = find("users", "sequenceid", seq);
            if (u != null) list.add(userItem(u));
        }
        return obj("infolist", list);
    }

    /** Org sync delta: entries created / changed since lasttime (yyyy-MM-dd HH:mm:ss; empty = everything). */
    private JsonObject delta(String list, String lasttime) {
        long since = 0;
        if (!lasttime.isEmpty()) {
            try {
                since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lasttime).getTime();
            } catch (ParseException e) {
                throw fail("时间格式错误：" + lasttime);
            }
        }
        JsonArray added = new JsonArray(), updated = new JsonArray();
        for (JsonElement e : arr(db, list)) {
            JsonObject x = e.getAsJsonObject();
            JsonObject item = "ous".equals(list) ? ouItem(x) : userDetail(x);
            if (x.get("createtime").getAsLong() >= since) added.add(item);
            else if (x.get("updatetime").getAsLong() >= since) updated.add(item);
        }
        JsonObject o = obj("addlist", added);
        o.add("updatelist", updated);
        o.add("deletelist", new JsonArray());
        o.addProperty("lasttime", now());
        return o;
    }

    private JsonObject editPersonalInfo(JsonObject u, JsonObject p) {
        if (p.entrySet().isEmpty()) throw fail("没有要修改的内容");
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!EDITABLE.contains(e.getKey())) throw fail("不支持修改该字段：" + e.getKey());
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) u.addProperty(e.getKey(), str(p, e.getKey()));
        u.addProperty("updatetime", System.currentTimeMillis());
        return userDetail(u);
    }

    private JsonObject changePassword(JsonObject u, JsonObject p) {
        if (!str(p, "loginid").isEmpty() && !str(p, "loginid").equals(str(u, "loginid"))) throw fail("只能修改自己的密码");
        String how = passwordMatches(u, str(p, "oldpwd"));
        if (how == null) throw fail("原密码错误");
        String newpwd = "base64".equals(how) ? new String(decodeBase64(str(p, "newpwd")), StandardCharsets.UTF_8) : str(p, "newpwd");
        if (newpwd.length() < 6) throw fail("新密码至少6位");
        if (newpwd.equals(str(u, "password"))) throw fail("新密码不能与原密码相同");
        u.addProperty("password", newpwd);
        u.addProperty("forcemodifypwd", "0");
        u.addProperty("updatetime", System.currentTimeMillis());
        return new JsonObject();
    }

    private JsonObject setPhoto(JsonObject u, String type, byte[] data) throws IOException {
        if (data == null || data.length == 0) throw fail("头像内容为空");
        String t = type == null ? "" : type;
        String ext = t.startsWith(".") ? t : t.contains("png") ? ".png" : t.contains("gif") ? ".gif" : ".jpg";
        String mime = ".png".equals(ext) ? "image/png" : ".gif".equals(ext) ? "image/gif" : "image/jpeg";
        JsonObject f = storeFile("photo-" + str(u, "loginid") + ext, mime, data, str(u, "loginid"));
        u.addProperty("photourl", "${base}attach/" + str(f, "attachguid"));
        u.addProperty("updatetime", System.currentTimeMillis());
        return obj("photourl", new JsonPrimitive(str(u, "photourl")));
    }

    // ------------------------------------------------------------------ address book groups

    private boolean visible(JsonObject group, JsonObject user) {
        return "public".equals(str(group, "type")) || str(user, "loginid").equals(str(group, "owner"));
    }

    private JsonObject group(JsonObject user, String guid, boolean toChange) {
        JsonObject g = guid.isEmpty() ? null : find("groups", "groupguid", guid);
        if (g == null || !visible(g, user)) throw fail("分组不存在");
        if (toChange && "public".equals(str(g, "type"))) throw fail("公共分组不能修改");
        return g;
    }

    /** type "public": the public groups and the user's own; type "": only the user's own groups. */
    private JsonObject groupList(JsonObject user, String type) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(db, "groups")) {
            JsonObject g = e.getAsJsonObject();
            boolean own = str(user, "loginid").equals(str(g, "owner")) && !"public".equals(str(g, "type"));
            if (own || ("public".equals(type) && "public".equals(str(g, "type")))) {
                JsonObject item = new JsonObject();
                item.addProperty("groupguid", str(g, "groupguid"));
                item.addProperty("groupname", str(g, "groupname"));
                item.addProperty("objectguid", str(g, "groupguid"));
                item.addProperty("type", str(g, "type"));
                item.addProperty("addresscount", String.valueOf(arr(g, "members").size()));
                list.add(item);
            }
        }
        return obj("grouplist", list);
    }

    private JsonObject addressBook(JsonObject user, JsonObject p) {
        String guid = str(p, "groupguid");
        List<JsonObject> groups = new ArrayList<>();
        if (!guid.isEmpty()) {
            groups.add(group(user, guid, false));
        } else {
            for (JsonElement e : groupList(user, str(p, "type")).getAsJsonArray("grouplist")) {
                groups.add(find("groups", "groupguid", str(e.getAsJsonObject(), "groupguid")));
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : groups) {
            for (JsonElement m : arr(g, "members")) {
                JsonObject u = find("users", "userguid", m.getAsString());
                if (u == null || !matches(u, str(p, "keyword"))) continue;
                JsonObject item = userItem(u);
                item.addProperty("objectguid", str(u, "userguid"));
                item.addProperty("objectname", str(u, "displayname"));
                item.addProperty("groupguid", str(g, "groupguid"));
                hits.add(item);
            }
        }
        return paged("userlist", hits, p);
    }

    private JsonObject addGroup(JsonObject user, JsonObject p) {
        String name = str(p, "groupname").trim();
        checkGroupName(user, name, "");
        JsonObject g = new JsonObject();
        g.addProperty("groupguid", UUID.randomUUID().toString());
        g.addProperty("groupname", name);
        g.addProperty("type", "");
        g.addProperty("owner", str(user, "loginid"));
        g.addProperty("ordernumber", num(p, "ordernumber", 0));
        g.add("members", new JsonArray());
        arr(db, "groups").add(g);
        return obj("groupguid", new JsonPrimitive(str(g, "groupguid")));
    }

    private void checkGroupName(JsonObject user, String name, String exceptGuid) {
        if (name.isEmpty()) throw fail("分组名称不能为空");
        for (JsonElement e : arr(db, "groups")) {
            JsonObject g = e.getAsJsonObject();
            if (visible(g, user) && name.equals(str(g, "groupname")) && !exceptGuid.equals(str(g, "groupguid"))) {
                throw fail("分组名称已存在");
            }
        }
    }

    private JsonObject editGroup(JsonObject user, JsonObject p) {
        JsonObject g = group(user, str(p, "groupguid"), true);
        String name = str(p, "groupname").trim();
        checkGroupName(user, name, str(g, "groupguid"));
        g.addProperty("groupname", name);
        if (p.has("ordernumber")) g.addProperty("ordernumber", num(p, "ordernumber", 0));
        return obj("groupguid", new JsonPrimitive(str(g, "groupguid")));
    }

    private JsonObject deleteGroup(JsonObject user, JsonObject p) {
        JsonObject g = group(user, str(p, "groupguid"), true);
        arr(db, "groups").remove(g);
        return obj("groupguid", new JsonPrimitive(str(g, "groupguid")));
    }

    /** objectguid may list several user guids separated by ';' or ','. */
    private JsonObject groupMembers(JsonObject user, JsonObject p, boolean add) {
        JsonObject g = group(user, str(p, "groupguid"), true);
        List<String> ids = splitList(str(p, "objectguid"));
        if (ids.isEmpty()) throw fail("请选择联系人");
        JsonArray members = arr(g, "members");
        for (String id : ids) {
            if (add && find("users", "userguid", id) == null) throw fail("用户不存在");
            if (!add && !contains(members, id)) throw fail("该联系人不在分组中");
        }
        for (String id : ids) {
            if (add && !contains(members, id)) members.add(id);
            if (!add) members.remove(new JsonPrimitive(id));
        }
        return obj("addresscount", new JsonPrimitive(String.valueOf(members.size())));
    }

    // ------------------------------------------------------------------ messages

    private List<JsonObject> messagesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(db, "messages")) {
            if (str(user, "loginid").equals(str(e.getAsJsonObject(), "touser"))) list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> str(b, "sendtime").compareTo(str(a, "sendtime")));
        return list;
    }

    private JsonObject messageType(String typeid) {
        JsonObject t = typeid.isEmpty() ? null : find("messagetypes", "typeid", typeid);
        if (t == null) throw fail("消息类型不存在");
        return t;
    }

    /** The user's settings of a message type: istop (default 0), isenable (default 1). */
    private JsonObject typeSetting(JsonObject user, JsonObject type) {
        JsonObject all = db.getAsJsonObject("msgsettings");
        String key = str(user, "loginid") + "/" + str(type, "typeid");
        if (!all.has(key)) {
            JsonObject s = new JsonObject();
            s.addProperty("istop", 0);
            s.addProperty("isenable", 1);
            all.add(key, s);
        }
        return all.getAsJsonObject(key);
    }

    private JsonObject setTypeSetting(JsonObject user, JsonObject p, String field, String value) {
        JsonObject type = messageType(str(p, "typeid"));
        if (!"0".equals(value) && !"1".equals(value)) throw fail("参数错误：" + field);
        JsonObject s = typeSetting(user, type);
        s.addProperty(field, Integer.parseInt(value));
        return obj("info", s);
    }

    private JsonObject messageItem(JsonObject user, JsonObject m) {
        JsonObject type = find("messagetypes", "typeid", str(m, "typeid"));
        JsonObject o = new JsonObject();
        for (String f : new String[]{"messageguid", "typeid", "sendtime", "fromusername"}) o.addProperty(f, str(m, f));
        o.addProperty("typename", type == null ? "" : str(type, "typename"));
        o.addProperty("moduleguid", type == null ? "" : str(type, "moduleguid"));
        o.addProperty("status", num(m, "status", 0));
        o.addProperty("title", str(m.getAsJsonObject("pushinfo"), "title"));
        o.add("pushinfo", m.has("pushinfo") ? m.get("pushinfo") : new JsonObject());
        if (type != null) {
            JsonObject s = typeSetting(user, type);
            o.add("istop", s.get("istop"));
            o.add("isenable", s.get("isenable"));
        }
        return o;
    }

    /** Latest message of each type, with tips = unread count; pinned types first, then newest first. */
    private JsonObject lastMessages(JsonObject user) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (JsonObject m : messagesOf(user)) {
            String t = str(m, "typeid");
            if (!latest.containsKey(t)) latest.put(t, messageItem(user, m));
            if (num(m, "status", 0) == 0) unread.put(t, unread.containsKey(t) ? unread.get(t) + 1 : 1);
        }
        List<JsonObject> list = new ArrayList<>(latest.values());
        for (JsonObject o : list) o.addProperty("tips", unread.containsKey(str(o, "typeid")) ? unread.get(str(o, "typeid")) : 0);
        list.sort((a, b) -> num(a, "istop", 0) != num(b, "istop", 0) ? num(b, "istop", 0) - num(a, "istop", 0)
                : str(b, "sendtime").compareTo(str(a, "sendtime")));
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) arr.add(o);
        return obj("infolist", arr);
    }

    private JsonObject allMessageTypes(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(db, "messagetypes")) {
            JsonObject t = e.getAsJsonObject(), o = t.deepCopy();
            JsonObject s = typeSetting(user, t);
            o.add("istop", s.get("istop"));
            o.add("isenable", s.get("isenable"));
            int unread = 0;
            for (JsonObject m : messagesOf(user)) if (str(t, "typeid").equals(str(m, "typeid")) && num(m, "status", 0) == 0) unread++;
            o.addProperty("tips", unread);
            list.add(o);
        }
        return obj("infolist", list);
    }

    /** A type's messages, newest first, paged; byStatus filters on status 0 (unread) or 1 (read) when given. */
    private JsonObject history(JsonObject user, JsonObject p, boolean byStatus) {
        String typeid = str(messageType(str(p, "typeid")), "typeid");
        String status = str(p, "status");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : messagesOf(user)) {
            if (!typeid.equals(str(m, "typeid"))) continue;
            if (byStatus && ("0".equals(status) || "1".equals(status)) && num(m, "status", 0) != Integer.parseInt(status)) continue;
            hits.add(messageItem(user, m));
        }
        return paged("infolist", hits, p);
    }

    private JsonObject deleteMessages(JsonObject user, String typeid, String guids) {
        List<JsonObject> mine = messagesOf(user), doomed = new ArrayList<>();
        if (typeid != null) {
            for (JsonObject m : mine) if (typeid.equals(str(m, "typeid"))) doomed.add(m);
        } else {
            List<String> ids = splitList(guids);
            if (ids.isEmpty()) throw fail("请选择消息");
            for (String id : ids) doomed.add(message(mine, id));
        }
        for (JsonObject m : doomed) arr(db, "messages").remove(m);
        return obj("count", new JsonPrimitive(doomed.size()));
    }

    private JsonObject message(List<JsonObject> mine, String guid) {
        for (JsonObject m : mine) if (guid.equals(str(m, "messageguid"))) return m;
        throw fail("消息不存在");
    }

    private JsonObject messageStatus(JsonObject user, JsonObject p, boolean set) {
        JsonObject m = message(messagesOf(user), str(p, "messageguid"));
        if (set) m.addProperty("status", status(p));
        JsonObject o = new JsonObject();
        o.addProperty("messageguid", str(m, "messageguid"));
        o.addProperty("status", num(m, "status", 0));
        return o;
    }

    private JsonObject statusByType(JsonObject user, JsonObject p) {
        String typeid = str(messageType(str(p, "typeid")), "typeid");
        int status = status(p), n = 0;
        for (JsonObject m : messagesOf(user)) {
            if (typeid.equals(str(m, "typeid"))) {
                m.addProperty("status", status);
                n++;
            }
        }
        return obj("count", new JsonPrimitive(n));
    }

    private static int status(JsonObject p) {
        String s = str(p, "status");
        if (!"0".equals(s) && !"1".equals(s)) throw fail("状态值错误");
        return Integer.parseInt(s);
    }

    // ------------------------------------------------------------------ check-in

    private JsonObject attendRecords(JsonObject user, String dt) {
        if (!dt.matches("\\d{4}-\\d{2}-\\d{2}")) throw fail("日期格式错误");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(db, "attendance")) {
            JsonObject a = e.getAsJsonObject();
            if (str(user, "loginid").equals(str(a, "loginid")) && str(a, "attendtime").startsWith(dt)) {
                JsonObject o = new JsonObject();
                o.addProperty("attendtime", str(a, "attendtime"));
                o.addProperty("attendlocation", str(a, "attendlocation"));
                list.add(o);
            }
        }
        return obj("kqinfo", list);
    }

    /** attendinfo = Base64(AES/CBC/PKCS5Padding(key=key2, iv=key1, {"attendlocation":[{"location","time"}]})). */
    private JsonObject insertAttendance(JsonObject user, String attendinfo) {
        if (attendinfo.isEmpty()) throw fail("缺少考勤数据");
        byte[] cipherText = decodeBase64(attendinfo);
        JsonObject plain = null;
        for (String[] keys : checkInKeys()) {
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[1].getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(keys[0].getBytes(StandardCharsets.UTF_8)));
                plain = JsonParser.parseString(new String(c.doFinal(cipherText), StandardCharsets.UTF_8)).getAsJsonObject();
                break;
            } catch (Exception e) {
                // not this module's keys: try the next
            }
        }
        if (plain == null || !plain.has("attendlocation")) throw fail("考勤数据解密失败");
        int n = 0;
        for (JsonElement e : plain.getAsJsonArray("attendlocation")) {
            JsonObject a = e.getAsJsonObject();
            String location = str(a, "location");
            if (location.isEmpty()) throw fail("缺少打卡地点");
            JsonObject rec = new JsonObject();
            rec.addProperty("loginid", str(user, "loginid"));
            rec.addProperty("attendtime", str(a, "time").isEmpty() ? now() : str(a, "time"));
            rec.addProperty("attendlocation", location);
            arr(db, "attendance").add(rec);
            n++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        o.addProperty("datetime", now());
        return o;
    }

    /** {key1 (iv), key2 (key)} of every module / enter menu that carries both. */
    private List<String[]> checkInKeys() {
        List<String[]> keys = new ArrayList<>();
        for (String list : new String[]{"modules", "entermenuparams"}) {
            for (JsonElement e : arr(db, list)) {
                Map<String, String> params = new HashMap<>();
                for (JsonElement pe : arr(e.getAsJsonObject(), "params")) {
                    params.put(str(pe.getAsJsonObject(), "name"), str(pe.getAsJsonObject(), "value"));
                }
                if (params.containsKey("key1") && params.containsKey("key2")) keys.add(new String[]{params.get("key1"), params.get("key2")});
            }
        }
        return keys;
    }

    // ------------------------------------------------------------------ attachments and BJM

    private JsonObject uploadAttach(Req r) throws IOException {
        Part part = filePart(r);
        String name = r.form.containsKey("attachfilename") && !r.form.get("attachfilename").isEmpty()
                ? r.form.get("attachfilename") : part.filename;
        String type = r.form.containsKey("contenttype") && !r.form.get("contenttype").isEmpty() ? r.form.get("contenttype")
                : part.type == null ? "application/octet-stream" : part.type;
        JsonObject f = storeFile(name, type, part.data, str(r.user, "loginid"));
        for (String k : new String[]{"documenttype", "clienttag", "clientinfo", "clientguid"}) {
            f.addProperty(k, r.form.containsKey(k) ? r.form.get(k) : "");
        }
        JsonObject o = new JsonObject();
        o.addProperty("attachguid", str(f, "attachguid"));
        o.addProperty("attachfilename", name);
        o.addProperty("size", part.data.length);
        o.addProperty("url", "${base}attach/" + str(f, "attachguid"));
        return o;
    }

    private static Part filePart(Req r) {
        if (r.files.isEmpty()) throw fail("没有上传文件");
        return r.files.get(0);
    }

    private JsonObject storeFile(String filename, String type, byte[] data, String owner) throws IOException {
        JsonObject f = new JsonObject();
        f.addProperty("attachguid", UUID.randomUUID().toString());
        f.addProperty("filename", filename);
        f.addProperty("contenttype", type);
        f.addProperty("owner", owner);
        f.addProperty("size", data.length);
        f.addProperty("uploadtime", now());
        Files.write(fileDir.resolve(str(f, "attachguid")), data);
        arr(db, "files").add(f);
        return f;
    }

    private JsonObject cameraList(String biaoduanguid) {
        JsonObject s = biaoduanguid.isEmpty() ? null : find("sections", "biaoduanguid", biaoduanguid);
        if (s == null) throw fail("标段不存在");
        return obj("cameralist", arr(s, "cameras"));
    }

    private JsonObject certLoginQrCode() {
        JsonObject bzt = db.getAsJsonObject("bzt");
        JsonObject params = new JsonObject();
        params.addProperty("qrcodeguid", UUID.randomUUID().toString());
        params.addProperty("appguid", str(db, "appguid"));
        params.addProperty("loginurl", "${base}oauth2/token");
        params.addProperty("createtime", now());
        JsonObject o = new JsonObject();
        o.addProperty("mobile", str(bzt, "mobile"));
        o.addProperty("pageno", str(bzt, "pageno"));
        o.add("params", params);
        return o;
    }

    // ------------------------------------------------------------------ small helpers

    private JsonElement expand(JsonElement e) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonPrimitive()) {
            return e.getAsJsonPrimitive().isString() ? new JsonPrimitive(e.getAsString().replace("${base}", baseUrl())) : e;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(expand(x));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), expand(en.getValue()));
        return o;
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : arr(db, list)) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null) o.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equals(str(o, key)) || "1".equals(str(o, key));
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static List<String> splitList(String s) {
        List<String> list = new ArrayList<>();
        for (String x : s.split("[;,]")) if (!x.trim().isEmpty()) list.add(x.trim());
        return list;
    }

    /** currentpageindex from 1, pagesize -1 (or absent) = everything; adds the total count. */
    private static JsonObject paged(String key, List<JsonObject> items, JsonObject p) {
        int size = num(p, "pagesize", -1), index = Math.max(1, num(p, "currentpageindex", 1));
        List<JsonObject> page = items;
        if (size > 0) {
            int from = Math.min(items.size(), (index - 1) * size);
            page = items.subList(from, Math.min(items.size(), from + size));
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : page) a.add(o);
        JsonObject o = obj(key, a);
        o.addProperty("userlist".equals(key) ? "usercount" : "total", items.size());
        return o;
    }

    private static byte[] decodeBase64(String s) {
        try {
            return Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            throw fail("Base64内容错误");
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? leadingInt(x[i]) : 0, yi = i < y.length ? leadingInt(y[i]) : 0;
            if (xi != yi) return Integer.compare(xi, yi);
        }
        return 0;
    }

    private static int leadingInt(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
