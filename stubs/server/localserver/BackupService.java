/*
 * Local replacement of the app's backup service REST API (https://service.example/backup/rest/*
 * and /rest/faqlist), served by LocalServer. It is NOT the real service: accounts, devices,
 * backups, sessions and questions live in memory and every answer is computed from the requests;
 * only the FAQ is read from a data file (<localserver.home>/faq.json). Answers are
 * {"resultcode":int,"message":str,"data":...}: 1 ok, -1 token expired, -3 bad parameter,
 * -6 device blocked, -8 forced update, -9 not permitted.
 *
 * A request's device is the one its token was issued to at sign-in (LocalServer's code exchange
 * calls signedIn); a token made without a sign-in belongs to device "0". Backups belong to the
 * device of the token that registered them, are unique per user by filepath (createbackup again
 * updates the record), and are listed newest (highest id) first; backuplist's fromid continues
 * below that id.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static localserver.LocalServer.jsonString;

public class BackupService {

    /** A question sent through addinquery. */
    public static class Inquiry {
        public final String subject, body, deviceId, apiKey, date;

        Inquiry(String subject, String body, String deviceId, String apiKey, String date) {
            this.subject = subject;
            this.body = body;
            this.deviceId = deviceId;
            this.apiKey = apiKey;
            this.date = date;
        }
    }

    private static class Device {
        final String id;
        String name, ip = "", lastAction = "";
        int version = -1;
        boolean blocked;

        Device(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Backup {
        int id;
        String deviceId, title, desc, filePath, createDate, status;
        long size;
        boolean encrypted, periodic;
        final int[] counts = new int[ITEMS.length];
    }

    private static class Account {
        String aesKey;
        final Map<String, Device> devices = new LinkedHashMap<String, Device>();
        final List<Backup> backups = new ArrayList<Backup>(); // ascending ids
        final List<Inquiry> inquiries = new ArrayList<Inquiry>();
        final Map<String, Long> paid = new HashMap<String, Long>(); // purchase token -> time
    }

    /** The keys of createbackup's "items" and of the backup's counts, in the same order. */
    private static final String[] ITEMS = {"sms", "contact", "calllog", "calender", "setting"};
    private static final String[] COUNTS = {"smsCount", "contactCount", "callLogCount", "calenderCount", "settingCount"};
    public static final String NO_DEVICE = "0";

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String[]> tokenDevices = new HashMap<String, String[]>(); // token -> {deviceId, name}
    private final Map<Integer, String[]> forced = new HashMap<Integer, String[]>(); // version -> {message, link}
    private int lastBackupId;

    BackupService(LocalServer server) {
        this.server = server;
    }

    void register() {
        for (final String name : new String[]{"regdevice", "createbackup", "backuplist", "editbackup", "deletebackup",
                "activesession", "setblock", "addinquery", "cafesubscriptions"}) {
            server.route("POST", "/backup/rest/" + name, new LocalServer.Route() {
                public void handle(HttpExchange ex) throws IOException { call(ex, name); }
            });
        }
        server.route("POST", "/rest/faqlist",
                new LocalServer.Route() { public void handle(HttpExchange ex) throws IOException { faq(ex); } });
    }

    // Calls for tests.

    /** regdevice for this version, and every later call from a device on it, answers -8 with these. */
    public synchronized void forceUpdate(int version, String message, String link) {
        forced.put(version, new String[]{message, link});
    }

    public synchronized void clearForceUpdate(int version) {
        forced.remove(version);
    }

    /** Makes cafesubscriptions verify this purchase token for this account only (and make it "GOLD"). */
    public synchronized void setPaid(String phone, String purchaseToken) {
        account(phone).paid.put(purchaseToken, System.currentTimeMillis());
    }

    public synchronized void blockDevice(String phone, String deviceId) {
        device(account(phone), deviceId, null).blocked = true;
    }

    /** The questions the user sent, oldest first. */
    public synchronized List<Inquiry> questions(String phone) {
        return accounts.containsKey(phone) ? new ArrayList<Inquiry>(accounts.get(phone).inquiries) : new ArrayList<Inquiry>();
    }

    /** The user's backup file paths, newest first. */
    public synchronized List<String> backups(String phone) {
        List<String> paths = new ArrayList<String>();
        if (accounts.containsKey(phone)) for (Backup b : accounts.get(phone).backups) paths.add(0, b.filePath);
        return paths;
    }

    /** The user's AES key (Base64), as regdevice hands it out. */
    public synchronized String aesKey(String phone) {
        return account(phone).aesKey;
    }

    /** Signs a device in without the login page: a token of phone that belongs to deviceId. */
    public String addDevice(String phone, String deviceId, String deviceName) {
        String token = server.addUser(phone);
        signedIn(phone, token, deviceId, deviceName, "127.0.0.1");
        return token;
    }

    /** Called by the sign-in's code exchange: the token belongs to this device. */
    synchronized void signedIn(String phone, String token, String deviceId, String deviceName, String ip) {
        String id = deviceId == null || deviceId.isEmpty() ? NO_DEVICE : deviceId;
        String name = deviceName == null || deviceName.isEmpty() ? "Android" : deviceName;
        tokenDevices.put(token, new String[]{id, name});
        Device d = device(account(phone), id, name);
        d.name = name;
        d.ip = ip;
        d.lastAction = now();
    }

    private Account account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            a = new Account();
            a.aesKey = Base64.getEncoder().encodeToString(key);
            accounts.put(phone, a);
        }
        return a;
    }

    private static Device device(Account a, String id, String name) {
        Device d = a.devices.get(id);
        if (d == null) a.devices.put(id, d = new Device(id, name == null ? "Android" : name));
        return d;
    }

    // The REST API.

    private void call(HttpExchange ex, String name) throws IOException {
        Map<String, String> p = LocalServer.form(ex);
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        int[] status = {200};
        String body = answer(name, p, ip, status);
        LocalServer.send(ex, status[0], body);
    }

    private synchronized String answer(String name, Map<String, String> p, String ip, int[] status) {
        LocalServer.User u = server.session(p.get("username"), p.get("token"));
        boolean billing = name.equals("cafesubscriptions");
        if (u == null) {
            status[0] = billing ? 401 : 200;
            return result(-1, "token expired", null);
        }
        Account a = account(u.phone);
        String[] owner = tokenDevices.get(p.get("token"));
        if (owner == null) tokenDevices.put(p.get("token"), owner = new String[]{NO_DEVICE, "Android"});
        Device d = device(a, owner[0], owner[1]);
        d.ip = ip;
        d.lastAction = now();
        if (d.blocked) {
            status[0] = billing ? 403 : 200;
            return result(-6, "device blocked", null);
        }
        if (name.equals("regdevice")) {
            Integer v = number(p.get("version"));
            if (v == null) return result(-3, "bad parameter: version", null);
            d.version = v;
        }
        String update = update(d);
        if (forced.containsKey(d.version) && !billing) return result(-8, "update required", "{" + update + "}");
        if (name.equals("regdevice")) return ok("{\"AesCode\":" + jsonString(a.aesKey) + "," + update + "}");
        if (name.equals("createbackup")) return createBackup(a, d, p, update);
        if (name.equals("backuplist")) return backupList(a, p, update);
        if (name.equals("activesession")) return sessions(a, d, update);
        if (name.equals("editbackup")) {
            Backup b = byPath(a, p.get("filepath"));
            if (b == null) return result(-3, "bad parameter: filepath", null);
            if (p.containsKey("title")) b.title = p.get("title");
            if (p.containsKey("desc")) b.desc = p.get("desc");
        } else if (name.equals("deletebackup")) {
            String err = delete(a, p.containsKey("backups") ? p.get("backups") : p.get("filepaths"));
            if (err != null) return result(-3, "bad parameter: " + err, null);
        } else if (name.equals("setblock")) {
            Device target = a.devices.get(p.get("deviceid"));
            if (target == null || !("true".equals(p.get("set")) || "false".equals(p.get("set"))))
                return result(-3, "bad parameter: deviceid or set", null);
            if (target == d) return result(-9, "a device can not block itself", null);
            target.blocked = "true".equals(p.get("set"));
        } else if (name.equals("addinquery")) {
            if (blank(p.get("subject")) || blank(p.get("body"))) return result(-3, "bad parameter: subject or body", null);
            a.inquiries.add(new Inquiry(p.get("subject"), p.get("body"), blank(p.get("deviceid")) ? d.id : p.get("deviceid"),
                    p.get("apikey"), now()));
        } else { // cafesubscriptions: only the HTTP status counts for the app
            Long since = a.paid.get(p.get("purchase_token"));
            if (since == null) {
                status[0] = 402;
                return LocalServer.json("error", "payment not verified");
            }
            server.setAccountLevel(u.phone, "GOLD");
            // validUntilTimestampMsec is always 30 days after setPaid stored the token, whatever
            // the subscription's period, and autoRenewing is always true, while a real store
            // answer takes both from the purchase.
            return "{\"kind\":\"androidpublisher#subscriptionPurchase\",\"initiationTimestampMsec\":\"" + since
                    + "\",\"validUntilTimestampMsec\":\"" + (since + 30L * 24 * 3600 * 1000) + "\",\"autoRenewing\":true}";
        }
        return ok("{" + update + "}");
    }

    private String createBackup(Account a, Device d, Map<String, String> p, String update) {
        String path = p.get("filepath"), created = p.get("createtime");
        Long size = p.containsKey("size") ? longNumber(p.get("size")) : Long.valueOf(0);
        if (blank(path)) return result(-3, "bad parameter: filepath", null);
        if (size == null || size < 0) return result(-3, "bad parameter: size", null);
        if (created != null) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                f.setLenient(false);
                f.parse(created);
            } catch (ParseException e) {
                return result(-3, "bad parameter: createtime", null);
            }
        }
        Backup b = byPath(a, path);
        if (b == null) {
            b = new Backup();
            b.id = ++lastBackupId;
            b.filePath = path;
            b.createDate = now();
            a.backups.add(b);
        }
        b.deviceId = d.id;
        if (created != null) b.createDate = created;
        if (p.containsKey("title")) b.title = p.get("title");
        if (p.containsKey("desc")) b.desc = p.get("desc");
        if (p.containsKey("size")) b.size = size;
        if (p.containsKey("encrypt")) b.encrypted = "true".equals(p.get("encrypt"));
        if (p.containsKey("priodic")) b.periodic = "true".equals(p.get("priodic"));
        if (p.containsKey("status")) b.status = p.get("status");
        for (int i = 0; p.containsKey("items") && i < ITEMS.length; i++) {
            Matcher m = Pattern.compile("\"" + ITEMS[i] + "\"\\s*:\\s*\"?(\\d+)").matcher(p.get("items"));
            b.counts[i] = m.find() ? Integer.parseInt(m.group(1)) : 0;
        }
        return ok("{" + update + "}");
    }

    /** Each device with up to limit backups below fromid, newest first; deviceid picks one device. */
    private String backupList(Account a, Map<String, String> p, String update) {
        Integer from = number(p.get("fromid")), limit = number(p.get("limit"));
        String only = p.get("deviceid"), start = p.get("starttime"), end = p.get("endtime");
        if (!blank(p.get("fromid")) && from == null || !blank(p.get("limit")) && (limit == null || limit < 1))
            return result(-3, "bad parameter: fromid or limit", null);
        if (!blank(only) && !a.devices.containsKey(only)) return result(-3, "bad parameter: deviceid", null);
        StringBuilder sb = new StringBuilder("{\"devices\":[");
        for (Device dev : a.devices.values()) {
            if (!blank(only) && !only.equals(dev.id)) continue;
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"deviceId\":").append(jsonString(dev.id))
                    .append(",\"deviceName\":").append(jsonString(dev.name)).append(",\"backups\":[");
            int n = 0;
            for (int i = a.backups.size() - 1; i >= 0 && (limit == null || n < limit); i--) {
                Backup b = a.backups.get(i);
                if (!b.deviceId.equals(dev.id) || from != null && b.id >= from || !contains(b.title, p.get("title"))
                        || !contains(b.desc, p.get("desc")) || !blank(start) && b.createDate.compareTo(start) < 0
                        || !blank(end) && b.createDate.compareTo(end) > 0) continue;
                sb.append(n++ > 0 ? "," : "").append("{\"id\":").append(b.id).append(",\"title\":").append(jsonString(b.title))
                        .append(",\"desc\":").append(jsonString(b.desc)).append(",\"filePath\":").append(jsonString(b.filePath))
                        .append(",\"createDate\":").append(jsonString(b.createDate)).append(",\"size\":").append(b.size)
                        .append(",\"encrypted\":").append(b.encrypted);
                for (int k = 0; k < COUNTS.length; k++) sb.append(",\"").append(COUNTS[k]).append("\":").append(b.counts[k]);
                sb.append('}');
            }
            sb.append("]}");
        }
        return ok(sb.append("],").append(update).append('}').toString());
    }

    /** Devices with a live token, blocked devices and the asking one. */
    private String sessions(Account a, Device asking, String update) {
        StringBuilder sb = new StringBuilder("{").append(update).append(",\"sessions\":[");
        int n = 0;
        for (Device dev : a.devices.values()) {
            boolean live = dev == asking || dev.blocked;
            for (Map.Entry<String, String[]> e : tokenDevices.entrySet()) {
                String owner = server.userOf(e.getKey());
                live |= e.getValue()[0].equals(dev.id) && owner != null && accounts.get(owner) == a;
            }
            if (!live) continue;
            sb.append(n++ > 0 ? "," : "").append("{\"DEVICE_ID\":").append(jsonString(dev.id))
                    .append(",\"DEVICE_NAME\":").append(jsonString(dev.name)).append(",\"IP\":").append(jsonString(dev.ip))
                    .append(",\"LAST_ACTION\":").append(jsonString(dev.lastAction)).append(",\"BLOCKED\":").append(dev.blocked).append('}');
        }
        return ok(sb.append("]}").toString());
    }

    /** Deletes the backups of {"id":"path",...}; an error text, or null when done. */
    private static String delete(Account a, String json) {
        List<Backup> gone = new ArrayList<Backup>();
        Matcher m = Pattern.compile("\"(\\d+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|null)").matcher(json == null ? "" : json);
        while (m.find()) {
            Backup b = null;
            for (Backup x : a.backups) if (String.valueOf(x.id).equals(m.group(1))) b = x;
            if (b == null || m.group(3) != null && !unescape(m.group(3)).isEmpty() && !unescape(m.group(3)).equals(b.filePath))
                return "no backup " + m.group(1) + " with that path";
            gone.add(b);
        }
        if (gone.isEmpty()) return "backups";
        a.backups.removeAll(gone);
        return null;
    }

    private void faq(HttpExchange ex) throws IOException {
        String app = LocalServer.form(ex).get("appname");
        if (blank(app)) {
            LocalServer.send(ex, 200, result(-3, "bad parameter: appname", null));
            return;
        }
        File file = new File(System.getProperty("localserver.home", "stubs"), "faq.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("[");
        Matcher obj = Pattern.compile("\\{[^{}]*\\}").matcher(text);
        for (int id = 0; obj.find(); ) {
            Map<String, String> f = new HashMap<String, String>();
            Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(obj.group());
            while (kv.find()) f.put(kv.group(1), unescape(kv.group(2)));
            if (!app.equals(f.get("app"))) continue;
            sb.append(id++ > 0 ? "," : "").append("{\"id\":").append(id).append(",\"question\":").append(jsonString(f.get("question")))
                    .append(",\"answer\":").append(jsonString(f.get("answer"))).append('}');
        }
        LocalServer.send(ex, 200, ok(sb.append(']').toString()));
    }

    // Helpers.

    private String update(Device d) {
        String[] f = forced.get(d.version);
        return "\"UpdateMessage\":" + jsonString(f == null ? null : f[0]) + ",\"DownloadLink\":" + jsonString(f == null ? null : f[1]);
    }

    private static Backup byPath(Account a, String path) {
        for (Backup b : a.backups) if (b.filePath.equals(path)) return b;
        return null;
    }

    private static String ok(String data) {
        return result(1, "OK", data);
    }

    private static String result(int code, String message, String data) {
        return "{\"resultcode\":" + code + ",\"message\":" + jsonString(message) + ",\"data\":" + (data == null ? "null" : data) + "}";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean contains(String value, String part) {
        return blank(part) || value != null && value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static Integer number(String s) {
        Long l = longNumber(s);
        return l == null || l != l.intValue() ? null : Integer.valueOf(l.intValue());
    }

    private static Long longNumber(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Undoes JSON string escapes (\" \\ \/ \n \t \r \b \f \\uXXXX). */
    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) { sb.append(c); continue; }
            c = s.charAt(++i);
            if (c == 'u' && i + 4 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int k = "nrtbf".indexOf(c);
                sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : c);
            }
        }
        return sb.toString();
    }
}
