/*
 * Local replacement of the app's cloud storage and profile service (WebDAV storage,
 * /rest2/common/filechecksum, /rest2/profile/*) and a plain stand-in for its sign-in service
 * (/guest/login, /guest/token, /members/logout), and through BackupService the backup REST
 * API, and the push token endpoint (/rest2/acm/token). Used by the Robolectric tests and the
 * start command. It is NOT the real service: users and sessions live in memory, files in a local
 * directory, and only what the app relies on is implemented.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {

    /** Handles one route; register with {@link #route(String, String, Route)}. */
    public interface Route {
        void handle(HttpExchange ex) throws IOException;
    }

    /** Profile state of one user. Change fields only while holding the server's lock. */
    public static class User {
        public final String phone;
        public String firstName = "", lastName = "", email = "", gender = "false", tel, level = "BASIC";
        public String fcmToken, topics;
        public final long planStart = System.currentTimeMillis();
        public final long planEnd = planStart + 365L * 24 * 3600 * 1000;

        User(String phone) {
            this.phone = phone;
            this.tel = phone;
        }
    }

    public static final long TOTAL_SPACE = 5L * 1024 * 1024 * 1024;
    private static LocalServer instance;

    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final SecureRandom random = new SecureRandom();
    private final File dataRoot = new File(System.getProperty("localserver.data", "target/localserver"));
    private final BackupService backup = new BackupService(this);
    private HttpsServer server;
    private ExecutorService executor;

    /** Starts the server on 127.0.0.1:443, or returns the running one. */
    public static synchronized LocalServer start() throws Exception {
        if (instance == null) {
            LocalServer s = new LocalServer();
            s.open();
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        LocalServer s = start();
        System.out.println("LocalServer on https://127.0.0.1:443, data in " + s.dataRoot.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void open() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("localserver.home", "stubs"), "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        registerRoutes();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        server.start();
    }

    public void stop() {
        synchronized (LocalServer.class) {
            if (server != null) server.stop(0);
            if (executor != null) executor.shutdownNow();
            server = null;
            if (instance == this) instance = null;
        }
    }

    /**
     * Adds a route. method is e.g. "POST", or "*" for any method; a path ending in '*' matches
     * by prefix. Exact routes win, then prefix routes in the order they were added.
     */
    public synchronized void route(String method, String path, Route r) {
        routes.put(method.toUpperCase(Locale.ROOT) + " " + path, r);
    }

    /** The next request to this exact route gets this status and body; later ones are served as before. */
    public synchronized void answerOnce(final String method, final String path, final int status, final String body) {
        final Route was = routes.get(method + " " + path);
        route(method, path, new Route() {
            public void handle(HttpExchange ex) throws IOException {
                route(method, path, was);
                readAll(ex.getRequestBody());
                send(ex, status, body);
            }
        });
    }

    private void registerRoutes() {
        route("*", "/webdav/*",
                new Route() { public void handle(HttpExchange ex) throws IOException { webdav(ex); } });
        route("POST", "/rest2/common/filechecksum",
                new Route() { public void handle(HttpExchange ex) throws IOException { checksum(ex); } });
        route("POST", "/rest2/profile/stats",
                new Route() { public void handle(HttpExchange ex) throws IOException { profileStats(ex); } });
        route("POST", "/rest2/profile/update",
                new Route() { public void handle(HttpExchange ex) throws IOException { profileUpdate(ex); } });
        route("POST", "/rest2/acm/token",
                new Route() { public void handle(HttpExchange ex) throws IOException { pushToken(ex); } });
        route("GET", "/guest/login",
                new Route() { public void handle(HttpExchange ex) throws IOException { loginPage(ex); } });
        route("POST", "/guest/login",
                new Route() { public void handle(HttpExchange ex) throws IOException { login(ex); } });
        route("POST", "/guest/token",
                new Route() { public void handle(HttpExchange ex) throws IOException { exchangeCode(ex); } });
        route("GET", "/members/logout",
                new Route() { public void handle(HttpExchange ex) throws IOException { logout(ex); } });
        backup.register();
    }

    /** The backup REST API's state and its calls for tests. */
    public BackupService backup() {
        return backup;
    }

    // Sign-in: a page that takes a phone number, redirects with a one-time code, and the
    // code-for-token exchange. Codes map to {phone, device unique id, device name}.
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<String, String> deviceIds = new HashMap<String, String>(); // unique id -> device id

    /** The numeric device id the sign-in hands out for a device's unique id ("" for none). */
    public synchronized String deviceId(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) return "";
        if (!deviceIds.containsKey(uniqueId)) deviceIds.put(uniqueId, String.valueOf(deviceIds.size() + 1));
        return deviceIds.get(uniqueId);
    }

    private void loginPage(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"/guest/login\">");
        for (String k : new String[]{"redirect_uri", "state", "device_unique_id", "device_name"}) {
            page.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                    .append(xml(p.get(k) == null ? "" : p.get(k))).append("\"/>");
        }
        page.append("Phone: <input name=\"phone\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, page.toString());
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        String phone = p.get("phone");
        String redirect = p.get("redirect_uri");
        if (phone == null || !phone.matches("\\d{6,15}") || redirect == null) {
            send(ex, 400, "phone and redirect_uri are required");
            return;
        }
        byte[] b = new byte[12];
        String code;
        synchronized (this) {
            if (!users.containsKey(phone)) users.put(phone, new User(phone));
            random.nextBytes(b);
            code = hex(b);
            codes.put(code, new String[]{phone, p.get("device_unique_id"), p.get("device_name")});
        }
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(p.get("state") == null ? "" : p.get("state"), "UTF-8"));
        send(ex, 302, (byte[]) null);
    }

    private void exchangeCode(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        String[] grant;
        synchronized (this) {
            grant = p.get("code") == null ? null : codes.remove(p.get("code"));
        }
        if (grant == null) {
            send(ex, 200, json("error", "invalid code"));
            return;
        }
        String token = addUser(grant[0]), deviceId = deviceId(grant[1]);
        backup.signedIn(grant[0], token, deviceId, grant[2], ex.getRemoteAddress().getAddress().getHostAddress());
        send(ex, 200, json("phone", grant[0], "token", token, "device_id", deviceId));
    }

    private void logout(HttpExchange ex) throws IOException {
        invalidateToken(form(ex).get("token"));
        send(ex, 200, "OK");
    }

    private synchronized Route find(String method, String path) {
        Route r = routes.get(method + " " + path);
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (r != null) break;
            String m = e.getKey().substring(0, e.getKey().indexOf(' '));
            String p = e.getKey().substring(m.length() + 1);
            if ((m.equals("*") || m.equals(method)) && p.endsWith("*") && path.startsWith(p.substring(0, p.length() - 1))) r = e.getValue();
        }
        return r;
    }

    private void dispatch(HttpExchange ex) {
        try {
            Route r = find(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getRawPath());
            if (r == null) send(ex, 404, "");
            else r.handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "");
            } catch (Exception ignored) { // the headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** Creates the user if missing and returns a fresh token for it. */
    public synchronized String addUser(String phone) {
        if (!users.containsKey(phone)) users.put(phone, new User(phone));
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, phone);
        return token;
    }

    public synchronized void invalidateToken(String token) {
        tokens.remove(token);
    }

    /** The phone the token belongs to, or null. */
    public synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    public synchronized void setAccountLevel(String phone, String level) {
        User u = users.get(phone);
        if (u != null) u.level = level;
    }

    /** The directory holding the user's files: <localserver.data>/<phone>. */
    public File userDir(String phone) {
        return new File(dataRoot, phone);
    }

    /** The user if the token is valid and belongs to phone, else null. */
    public synchronized User session(String phone, String token) {
        return phone != null && phone.equals(userOf(token)) ? users.get(phone) : null;
    }

    /** Checks the header "authorization: basic base64(phone:token)"; the user or null. */
    public User basicAuth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("authorization");
        String[] parts = h == null ? new String[0] : h.trim().split("\\s+", 2);
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("basic")) return null;
        try {
            String cred = new String(Base64.getDecoder().decode(parts[1].trim()), StandardCharsets.UTF_8);
            int c = cred.indexOf(':');
            return c < 0 ? null : session(cred.substring(0, c), cred.substring(c + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Maps an encoded path like "/webdav/mobile/a%20b.zip" to the user's file. Null if a
     * segment is badly encoded, decodes to "..", or contains a slash.
     */
    public File resolve(String phone, String rawPath) throws IOException {
        File f = userDir(phone);
        for (String seg : rawPath.split("/")) {
            String d;
            try {
                d = URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException e) {
                return null;
            }
            if (d.equals("..") || d.contains("/") || d.contains("\\")) return null;
            if (!d.isEmpty() && !d.equals(".")) f = new File(f, d);
        }
        return f;
    }

    private void webdav(HttpExchange ex) throws IOException {
        User u = basicAuth(ex);
        if (u == null) { send(ex, 401, ""); return; }
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());
        File f = resolve(u.phone, rawPath);
        if (f == null) { send(ex, 400, ""); return; }
        if (method.equals("PUT")) {
            File dir = f.getParentFile();
            // Missing parent directories are created first, so a PUT below a collection that does
            // not exist succeeds with 201, whereas WebDAV (RFC 4918) requires such a PUT to fail
            // with 409 Conflict; here 409 comes only when the target is a directory or its parent
            // cannot be made.
            dir.mkdirs();
            if (f.isDirectory() || !dir.isDirectory()) { send(ex, 409, ""); return; }
            boolean existed = f.exists();
            File tmp = File.createTempFile(".put", ".tmp", dir);
            Files.write(tmp.toPath(), body);
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            send(ex, existed ? 200 : 201, "");
        } else if (method.equals("GET") || method.equals("HEAD")) {
            if (!f.isFile()) { send(ex, 404, ""); return; }
            byte[] data = Files.readAllBytes(f.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (method.equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            send(ex, 200, method.equals("HEAD") ? null : data);
        } else if (method.equals("DELETE")) {
            if (!f.exists()) { send(ex, 404, ""); return; }
            deleteTree(f);
            send(ex, 204, "");
        } else if (method.equals("MKCOL")) {
            // MKCOL creates any missing parent collections through mkdirs, whereas WebDAV requires
            // 409 Conflict when the parent collection does not exist; here 409 is returned only
            // when mkdirs fails, and 405 when the path already exists.
            send(ex, f.exists() ? 405 : f.mkdirs() ? 201 : 409, "");
        } else if (method.equals("PROPFIND")) {
            if (!f.exists()) { send(ex, 404, ""); return; }
            String href = f.isDirectory() && !rawPath.endsWith("/") ? rawPath + "/" : rawPath;
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
            propResponse(sb, href, f);
            File[] children = f.listFiles();
            // Any Depth other than "0" lists only the resource and its direct children. That
            // includes "infinity" and a missing header, which WebDAV says to treat as infinity and
            // answer with the whole subtree. The request body was read and ignored, so the same
            // fixed set of properties is always returned instead of the ones the client asked for.
            if (children != null && !"0".equals(ex.getRequestHeaders().getFirst("Depth"))) {
                for (File c : children) {
                    if (c.getName().startsWith(".put")) continue; // an upload in progress
                    String name = URLEncoder.encode(c.getName(), "UTF-8").replace("+", "%20");
                    propResponse(sb, href + name + (c.isDirectory() ? "/" : ""), c);
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            send(ex, 207, sb.append("</D:multistatus>\n").toString());
        } else {
            // Other methods that WebDAV defines, such as OPTIONS, PROPPATCH, COPY, MOVE, LOCK and
            // UNLOCK, are not supported and all get 405 here.
            send(ex, 405, "");
        }
    }

    private static void propResponse(StringBuilder sb, String href, File f) {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        sb.append("<D:response><D:href>").append(xml(href)).append("</D:href><D:propstat><D:prop>")
                .append("<D:displayname>").append(xml(f.getName())).append("</D:displayname>")
                .append("<D:getcontentlength>").append(f.isDirectory() ? 0 : f.length()).append("</D:getcontentlength>")
                .append("<D:getlastmodified>").append(fmt.format(new Date(f.lastModified()))).append("</D:getlastmodified>")
                .append(f.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:resourcetype/>")
                .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
    }

    private void checksum(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        User u = session(p.get("username"), p.get("token"));
        if (u == null) { send(ex, 200, json("error", "invalid token")); return; }
        File f = resolve(u.phone, "/webdav/" + p.get("type") + "/" + p.get("file"));
        if (f == null || !f.isFile()) { send(ex, 200, json("error", "file not found")); return; }
        try {
            send(ex, 200, json("SHA1", hex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath())))));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void profileStats(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        User u = session(p.get("username"), p.get("token"));
        if (u == null) { send(ex, 200, json("error", "invalid token")); return; }
        long used = size(userDir(u.phone));
        String body;
        synchronized (this) {
            String level = u.level == null || u.level.isEmpty() ? "BASIC" : u.level;
            String plan = level.substring(0, 1).toUpperCase(Locale.ROOT) + level.substring(1).toLowerCase(Locale.ROOT) + " plan";
            body = json("TOTAL_SPACE", String.valueOf(TOTAL_SPACE), "FREE_SPACE", String.valueOf(TOTAL_SPACE - used),
                    "USED_SPACE", String.valueOf(used), "PLAN_START_DATE", String.valueOf(u.planStart),
                    "PLAN_END_DATE", String.valueOf(u.planEnd), "FIRST_NAME", u.firstName, "LAST_NAME", u.lastName,
                    "PLAN_DESCRIPTION", plan, "GENDER", u.gender, "TEL", u.tel,
                    "USED_SPACE_PERCENT", String.valueOf((float) (used * 100.0 / TOTAL_SPACE)),
                    "EMAIL", u.email, "ACCOUNT_LEVEL", level);
        }
        send(ex, 200, body);
    }

    private void profileUpdate(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        User u = session(p.get("username"), p.get("token"));
        if (u == null) { send(ex, 200, json("error", "invalid token")); return; }
        synchronized (this) {
            if (given(p.get("fname"))) u.firstName = p.get("fname");
            if (given(p.get("lname"))) u.lastName = p.get("lname");
            if (given(p.get("email"))) u.email = p.get("email");
            if (given(p.get("gender"))) u.gender = p.get("gender");
            if (given(p.get("tel"))) u.tel = p.get("tel");
        }
        send(ex, 200, json("result", "OK"));
    }

    /** Stores the user's push token and topics; TokenUpdateTask reads only {"TOKEN":"OK"}. */
    private void pushToken(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        User u = session(p.get("username"), p.get("token"));
        if (u == null) { send(ex, 200, json("error", "invalid token")); return; }
        if (p.get("fcmtoken") == null || p.get("fcmtoken").isEmpty()) { send(ex, 200, json("error", "fcmtoken is required")); return; }
        synchronized (this) {
            u.fcmToken = p.get("fcmtoken");
            u.topics = p.get("topicids");
        }
        send(ex, 200, json("TOKEN", "OK"));
    }

    /** The push token the user's app last posted, or null. */
    public synchronized String fcmToken(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.fcmToken;
    }

    private static boolean given(String v) {
        return v != null && !v.equals("N/A");
    }

    /** Fields of the query string and the form-urlencoded (UTF-8) body; body fields win. */
    public static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = parseQuery(ex.getRequestURI().getRawQuery());
        m.putAll(parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        return m;
    }

    public static Map<String, String> parseQuery(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                m.put(k, v); // badly encoded, keep it raw
            }
        }
        return m;
    }

    /** Sends a text body; one starting with '{' is labelled as JSON. */
    public static void send(HttpExchange ex, int status, String body) throws IOException {
        if (body != null && body.startsWith("{")) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends status and body; a null or empty body sends the headers only. */
    public static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        boolean empty = body == null || body.length == 0 || status == 204 || status == 304;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (empty) return;
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** {"k1":"v1",...} from alternating keys and string values. */
    public static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append(jsonString(kv[i])).append(':').append(jsonString(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    public static String jsonString(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static long size(File f) {
        long total = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) total += size(c);
        return total;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
