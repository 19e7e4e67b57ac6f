// Stand-in for the app's backend server (api.healthapp.example, air.acmeband.example and the other
// placeholder hosts), which cannot be had. One small HTTP server on the JDK's com.sun.net.httpserver:
// it answers the paths that the app calls, from the data file it is started with and from what the
// app posts, which it keeps and lists back. The app reaches it through the system property
// air.server (see util.HttpUtil.serverUrl). Run: see README.
package backend;

import com.drariro.android.air.util.HttpUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    private final HttpServer server;
    /** The data file's content; "records" holds the stored records by kind, each with its "uid". */
    private final JSONObject data;
    /** Files posted in the last multipart request, by field name; stored uploads by their path. */
    private final Map<String, byte[]> uploadedFiles = new HashMap<>(), uploads = new HashMap<>();
    /** The paths of the device image and of the pictures that the data file names; the placeholder image beside that file. */
    private final java.util.Set<String> pictures = new java.util.HashSet<>();
    private File placeholder;

    public BackendServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, File dataFile) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), "UTF-8");
        BackendServer server = new BackendServer(port, new JSONObject(text));
        server.pictures.add("/air/deviceimg/imageurl.php");
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("://[^/\"]+(/[^\"]+\\.(png|jpg))\"").matcher(text); m.find(); ) {
            server.pictures.add(m.group(1));
        }
        server.placeholder = new File(dataFile.getParentFile(), "placeholder.png");
        return server;
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backend stand-in at " + server.getUrl() + " (set -Dair.server=" + server.getUrl() + ")");
    }

    /** Scheme, host and port, the value for the air.server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored records of one kind (steps, weight, bp, bs, spo2, temperature, ecg, sleep, hr, rawsteps, deviceinfo, devices, tracks). */
    public synchronized JSONArray records(String kind) {
        JSONObject all = data.optJSONObject("records");
        if (all == null) {
            all = new JSONObject();
            put(data, "records", all);
        }
        JSONArray list = all.optJSONArray(kind);
        if (list == null) {
            list = new JSONArray();
            put(all, kind, list);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith("/upload/") || path.startsWith("/data/attach/") || path.startsWith("/ucenter/data/avatar/")
                || path.startsWith("/firmware/") || pictures.contains(path)) {
            byte[] file;
            synchronized (this) {
                file = uploads.get(path);
                // a firmware file that the data offers: its "hex" text, at its "downLoad" path
                JSONArray firmware = data.optJSONArray("firmware");
                for (int i = 0; file == null && firmware != null && i < firmware.length(); i++) {
                    if (firmware.optJSONObject(i).optString("downLoad").endsWith(path)) {
                        file = firmware.optJSONObject(i).optString("hex").getBytes("UTF-8");
                    }
                }
            }
            // the device image (asked for by the band's name) and each picture that the data file names: the placeholder
            if (file == null && pictures.contains(path)) {
                file = Files.readAllBytes(placeholder.toPath());
            }
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
            return;
        }
        Map<String, String> params = new HashMap<>();
        String action = parsePath(path, params);
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body.toString("UTF-8"), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), params);
        }
        String reply;
        synchronized (this) {
            reply = answerSocial(action, params, body.toByteArray());
            if (reply == null) {
                reply = answer(action, params, body.toByteArray());
            }
        }
        byte[] out = (reply == null ? "{\"status\":404,\"message\":\"unknown path\"}" : reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** /index.php/home/controller/action/k1/v1/k2/v2: returns "action" lower-cased, puts the pairs in params; a shorter path gives its last part. */
    private static String parsePath(String path, Map<String, String> params) throws IOException {
        String[] seg = path.replaceFirst("^/(index\\.php/)?", "").split("/");
        for (int i = 3; i + 1 < seg.length; i += 2) {
            params.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
        }
        return seg.length > 2 ? seg[2].toLowerCase() : seg[seg.length - 1].toLowerCase();
    }

    /** Text parts go into params; a file part's bytes are kept under the key "<name>.bytes". */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (part.substring(0, head).contains("filename=")) {
                uploadedFiles.put(name.group(1), value.getBytes("ISO-8859-1"));
            } else {
                params.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The reply body for one call, or null for a path this stand-in does not know. */
    private String answer(String action, Map<String, String> p, byte[] body) {
        JSONObject user = findUser(p);
        int uid = user == null ? 0 : user.optInt("uid");
        switch (action) {
            case "getlogin": {
                JSONObject u = find(data.optJSONArray("users"), "user", p.get("user"));
                // the data file keeps plain passwords, registerWithSN the MD5 that the app sends
                String password = u == null ? "" : u.optString("password");
                if (u == null || !(password.length() == 32 ? password : md5(password)).equalsIgnoreCase(p.get("pwd"))) {
                    return status(1, "wrong user name or password");
                }
                return loginReply(u);
            }
            case "tryloginsnuser": {
                JSONObject u = find(data.optJSONArray("users"), "openid", p.get("openid"));
                return u == null ? status(1, "not registered") : loginReply(u);
            }
            case "registerwithsn": {
                if (find(data.optJSONArray("users"), "user", p.get("username")) != null) {
                    return status(1, "user name taken");
                }
                JSONObject u = new JSONObject();
                put(u, "uid", 1000 + data.optJSONArray("users").length() + 1);
                put(u, "user", p.get("username"));
                put(u, "nickname", p.get("screenName"));
                put(u, "openid", p.get("openid"));
                put(u, "source", p.get("source"));
                put(u, "password", p.get("password"));
                data.optJSONArray("users").put(u);
                return loginReply(u);
            }
            case "setuserdevice3": {
                if (user == null) {
                    return status(1, "not logged in");
                }
                JSONObject bound = find(records("devices"), "did", p.get("deviceid"));
                if (bound != null && bound.optInt("uid") != uid) {
                    return status(1, "device bound to another user");
                }
                if (bound == null) {
                    store("devices", uid, "did", p.get("deviceid"), "devicetype", p.get("devicetype"), "hosdbname", "lovefit");
                }
                return reply(0, "did", p.get("deviceid"));
            }
            case "setuserdevicetype":
                if (user == null) {
                    return status(1, "not logged in");
                }
                put(user, "devicetype", p.get("devicetype"));
                return status(0, "ok");
            case "addjpush":
                if (user == null) {
                    return status(1, "not logged in");
                }
                put(user, "jpushid", p.get("jpushid"));
                return status(0, "ok");
            case "bindwechat":
                // WeChat's server would turn the authorisation code into the account's openid
                if (user == null) {
                    return status(1, "not logged in");
                }
                put(user, "wechat_openid", "wx-" + p.get("code"));
                return status(0, "ok");
            case "getplatformbind": {
                if (user == null) {
                    return status(1, "not logged in");
                }
                JSONObject bind = new JSONObject();
                put(bind, "bind", user.has("openid") ? 1 : 0);
                put(bind, "source", user.optString("source"));
                put(bind, "openid", user.optString("openid"));
                put(bind, "screenName", user.optString("nickname"));
                put(bind, "wechat", user.has("wechat_openid") ? 1 : 0);
                put(bind, "wechat_openid", user.optString("wechat_openid"));
                return reply(0, "content", new JSONArray().put(bind));
            }
            case "resetuserdevice": {
                JSONObject bound = find(records("devices"), "did", p.get("deviceid"));
                if (user == null || bound == null || bound.optInt("uid") != uid) {
                    return status(1, "device not bound");
                }
                remove(records("devices"), bound);
                return status(0, "ok");
            }
            case "uploadstepdatabyuid":
            case "uploadspdata": {
                String date = p.get("time").substring(0, 10);
                remove(records("steps"), findRecord("steps", uid, "time", date));
                store("steps", uid, "time", date, "step", p.get("step"), "calorie", p.get("calorie"), "distance", p.get("distance"));
                return action.equals("uploadspdata") ? "1" : status(0, "ok");
            }
            case "getstep": {
                JSONArray content = new JSONArray();
                for (JSONObject r : list("steps", uid)) {
                    String time = r.optString("time");
                    if (time.compareTo(p.get("begin")) >= 0 && time.compareTo(p.get("end")) <= 0) {
                        content.put(r);
                    }
                }
                return reply(0, "content", content);
            }
            case "uploadwgdata":
                store("weight", uid, "weight", p.get("weight"), "fat", p.get("fat"), "water", p.get("water"),
                        "muscle", p.get("muscle"), "bone", p.get("bone"), "bmi", p.get("bmi"), "time", p.get("time"));
                return status(0, "ok");
            case "getdevicebpdata":
                return reply(0, "content", new JSONArray(list("bp", uid)), "device", new JSONArray(list("devices", uid)));
            case "uploadbsvalue":
                store("bs", uid, "sugval", p.get("bs"), "time", p.get("date"));
                return status(0, "ok");
            case "getdevicebsdata":
                return reply(0, "content", new JSONArray(list("bs", uid)));
            case "uploadspo2value":
                store("spo2", uid, "hr", p.get("hr"), "spo2", p.get("spo2"), "date", p.get("date"));
                return status(0, "ok");
            case "uploadtemperaturevalue":
                store("temperature", uid, "bytes", body.length);
                return status(0, "ok");
            case "uploadecgvalue":
                store("ecg", uid, "date", p.get("date"), "bytes", body.length);
                return status(0, "ok");
            case "uploadhrdata":
                store("hr", uid, "time", p.get("time"), "value", p.get("value"), "count", p.get("count"), "name", p.get("name"));
                return "1";
            case "uploadsprawdatajson":
                store("rawsteps", uid, "data", p.get("data"));
                return "1";
            case "uploadsleepdatajson": {
                JSONObject night;
                try {
                    night = new JSONObject(p.get("data"));
                } catch (JSONException | NullPointerException e) {
                    return "0";
                }
                remove(records("sleep"), findRecord("sleep", uid, "time", night.optString("time")));
                put(night, "uid", uid);
                records("sleep").put(night);
                return "1";
            }
            case "getsleep": {
                JSONObject night = findRecord("sleep", uid, "time", p.get("time"));
                return night == null ? status(1, "no sleep data") : reply(0, "content", night);
            }
            case "uploaddeviceinfo":
                store("deviceinfo", uid, "deviceid", p.get("deviceid"), "time", p.get("time"), "battery", p.get("battery"));
                return status(0, "ok");
            case "getweatherinfo": {
                JSONObject weather = data.optJSONObject("weather").optJSONObject(String.valueOf(p.get("cityname")));
                if (weather == null) {
                    return status(1, "no weather for this city");
                }
                put(weather, "cityName", p.get("cityname"));
                return reply(0, "content", weather);
            }
            case "getcityidbylocation": {
                JSONObject nearest = null;
                double best = Double.MAX_VALUE;
                JSONArray cities = data.optJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.optJSONObject(i);
                    double d = Math.hypot(c.optDouble("la") - Double.parseDouble(p.get("la")), c.optDouble("lo") - Double.parseDouble(p.get("lo")));
                    if (d < best) {
                        best = d;
                        nearest = c;
                    }
                }
                return nearest == null ? status(1, "no city") : reply(0, "content", nearest.optString("districtId"), "cityname", nearest.optString("cityName"));
            }
            case "searchcityidbyname": {
                JSONArray found = new JSONArray();
                JSONArray cities = data.optJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.optJSONObject(i);
                    if ((c.optString("provinceName") + c.optString("cityName") + c.optString("districtName")).contains(p.get("name"))) {
                        found.put(c);
                    }
                }
                return found.length() == 0 ? status(1, "no city") : reply(0, "content", found);
            }
            case "uploadtrack": {
                if (user == null) {
                    return status(1, "not logged in");
                }
                JSONObject track;
                try {
                    track = new JSONObject(p.get("data"));
                } catch (JSONException | NullPointerException e) {
                    return status(1, "no track");
                }
                remove(records("tracks"), findRecord("tracks", uid, "tid", track.optString("tid")));
                put(track, "uid", uid);
                put(track, "id", records("tracks").length() + 1);
                records("tracks").put(track);
                return status(0, "ok");
            }
            case "uploadgpssteps": {
                JSONObject track = findRecord("tracks", uid, "tid", p.get("tid"));
                if (track == null) {
                    return status(1, "no such track");
                }
                put(track, "stepArr", new String(body, java.nio.charset.StandardCharsets.UTF_8));
                return status(0, "ok");
            }
            case "gettrackbyuid": {
                java.util.List<JSONObject> tracks = list("tracks", uid);
                JSONArray page = new JSONArray();
                for (int i = Integer.parseInt(p.getOrDefault("start", "0")); i < tracks.size() && page.length() < 20; i++) {
                    JSONObject track = new JSONObject();
                    for (java.util.Iterator<String> k = tracks.get(i).keys(); k.hasNext(); ) {
                        String key = k.next();
                        if (!key.equals("route")) {
                            put(track, key, tracks.get(i).opt(key));
                        }
                    }
                    page.put(track);
                }
                return page.length() == 0 ? status(1, "no more tracks") : reply(0, "content", page);
            }
            case "getroutebytid": {
                JSONArray tracks = records("tracks");
                JSONObject track = find(tracks, "tid", p.get("tid"));
                JSONArray route = track == null ? null : track.optJSONArray("route");
                return route == null || route.length() == 0 ? status(1, "no route") : reply(0, "content", route);
            }
            case "daysign": {
                String today = java.time.LocalDate.now().toString();
                remove(records("emoji"), findRecord("emoji", uid, "date", today));
                store("emoji", uid, "date", today, "emoji", Integer.parseInt(p.get("emoji")));
                return reply(0, "content", findRecord("emoji", uid, "date", today));
            }
            case "getmyemoji":
                return reply(0, "content", new JSONArray(list("emoji", uid)));
            case "getnextchallenge": {
                JSONArray all = data.optJSONArray("challenges");
                JSONObject done = findRecord("challenge", uid, "date", java.time.LocalDate.now().toString());
                if (done != null) {
                    JSONObject c = new JSONObject(), given = find(all, "id", done.optString("challengeid"));
                    for (java.util.Iterator<String> k = given.keys(); k.hasNext(); ) {
                        String key = k.next();
                        put(c, key, given.opt(key));
                    }
                    put(c, "img", done.optString("img"));
                    put(c, "date", done.optString("date"));
                    return reply(1, "content", c);
                }
                for (int i = 0; all != null && i < all.length(); i++) {
                    if (findRecord("challenge", uid, "challengeid", all.optJSONObject(i).optString("id")) == null) {
                        return reply(0, "content", all.optJSONObject(i));
                    }
                }
                return status(2, "all challenges done");
            }
            case "getmychallenge":
                return reply(0, "content", new JSONArray(list("challenge", uid)));
            case "submitchallenge": {
                byte[] image = uploadedFiles.remove("image");
                if (user == null || image == null || find(data.optJSONArray("challenges"), "id", p.get("challengeId")) == null) {
                    return status(1, "no such user, image or challenge");
                }
                String key = uid + "_" + p.get("challengeId");
                uploads.put("/upload/" + key + ".jpg", image);
                String img = getUrl() + "/upload/" + key + ".jpg";
                store("challenge", uid, "challengeid", p.get("challengeId"), "img", img, "date", java.time.LocalDate.now().toString());
                JSONObject content = new JSONObject();
                put(content, "img", img);
                put(content, "key", key);
                return reply(0, "content", content);
            }
            case "checkappversion":
                return data.optJSONObject("appVersion").toString();
            case "checkdfu": {
                JSONObject fw = find(data.optJSONArray("firmware"), "name", p.get("name"));
                if (fw == null || fw.optString("lastVersion").compareTo(p.get("version")) <= 0) {
                    return status(1, "firmware is up to date");
                }
                return reply(0, "content", fw);
            }
            case "mobilegetqrocde.php": {
                // the WeChat device platform's QR link for a band, made from the MAC in the JSON body
                String mac = new String(body, java.nio.charset.StandardCharsets.UTF_8).replaceAll(".*\"mac\":\"([0-9A-Fa-f]*)\".*", "$1");
                JSONObject qr = new JSONObject();
                put(qr, "errorcode", 0);
                put(qr, "message", "http://we.qq.example/d/" + mac);
                return qr.toString();
            }
            case "checkjtcity": {
                JSONObject city = find(data.optJSONArray("cardCities"), "code", p.get("code"));
                return city == null ? status(1, "no such card city") : reply(0, "content", city);
            }
            case "devicepermission": {
                JSONObject guide = data.optJSONObject("devicePermission").optJSONObject(String.valueOf(p.get("name")).toLowerCase());
                return guide == null ? status(1, "no guide for this phone") : guide.toString();
            }
            case "getorder":
            case "cardorderacquire":
            case "orderstatue":
            case "chargesucconfirm":
                return answerCard(action, body);
            default:
                return answerClubs(action, p, user);
        }
    }

    // ---- Transit-card orders: top-up ("1") and activation ("0") orders, paid only by markOrderPaid.

    /**
     * Marks an order paid (paystatue 1), as a payment provider's notice would; only a test calls it,
     * since the app's WeChat Pay and Alipay answer unpaid here. False for an unknown order.
     */
    public synchronized boolean markOrderPaid(String orderId) {
        JSONObject order = find(records("cardorders"), "orderid", orderId);
        if (order != null) {
            put(order, "paystatue", "1");
        }
        return order != null;
    }

    /** The body is {"txninfo": json text, "sign": Base64 of the SHA-256 of txninfo}; a wrong sign is refused. */
    private String answerCard(String action, byte[] body) {
        JSONObject txn;
        try {
            JSONObject root = new JSONObject(new String(body, "UTF-8"));
            String txnText = root.getString("txninfo");
            byte[] sign = java.util.Base64.getMimeDecoder().decode(root.getString("sign"));
            if (!MessageDigest.isEqual(sign, MessageDigest.getInstance("SHA-256").digest(txnText.getBytes("UTF-8")))) {
                return status(2, "bad sign");
            }
            txn = new JSONObject(txnText);
        } catch (Exception e) {
            return status(3, "bad request");
        }
        JSONObject order = find(records("cardorders"), "orderid", txn.optString("orderid"));
        switch (action) {
            case "getorder": {
                boolean wechat = "wechat".equals(txn.optString("paytype"));
                String orderId = String.valueOf(System.currentTimeMillis()) + records("cardorders").length();
                JSONObject o = new JSONObject();
                put(o, "orderid", orderId);
                put(o, "uid", txn.optString("uid"));
                put(o, "paytype", wechat ? "0" : "1");
                put(o, "ordertype", "charge".equals(txn.optString("ordertype")) ? "1" : "0");
                put(o, "fee", String.valueOf(txn.optInt("fee")));
                put(o, "paystatue", "0");
                put(o, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                put(o, "mchid", wechat ? "wechat" : "alipay");
                put(o, "cardno", "");
                records("cardorders").put(o);
                JSONObject payInfo = new JSONObject();
                put(payInfo, "appid", "WECHAT_APP_ID_PLACEHOLDER");
                put(payInfo, "partnerid", o.optString("mchid"));
                put(payInfo, "prepayid", orderId);
                put(payInfo, "noncestr", orderId);
                put(payInfo, "timestamp", o.optString("timestamp"));
                put(payInfo, "package", "Sign=WXPay");
                put(payInfo, "sign", orderId);
                JSONObject message = new JSONObject();
                put(message, "orderid", orderId);
                put(message, "payinfo", wechat ? payInfo.toString() : "out_trade_no=" + orderId + "&total_fee=" + o.optString("fee"));
                return reply(0, "message", message.toString());
            }
            case "cardorderacquire": {
                JSONArray mine = new JSONArray();
                for (JSONObject o : listBy("cardorders", "uid", txn.optString("uid"))) {
                    mine.put(o);
                }
                return reply(0, "message", mine.toString());
            }
            case "orderstatue":
                if (order == null || "0".equals(order.optString("paystatue"))) {
                    return status(1, "not paid");
                }
                return reply(0, "message", order.toString());
            default: // chargesucconfirm
                if (order == null || "0".equals(order.optString("paystatue"))) {
                    return status(1, "not paid");
                }
                put(order, "paystatue", "3");
                return status(0, "confirmed");
        }
    }

    // ---- Clubs and step competitions: clubs, members, groups, join requests, day ranking, matches.

    /** The reply for a club or match path, or null for a path this stand-in does not know. */
    private String answerClubs(String action, Map<String, String> p, JSONObject user) {
        int uid = user == null ? 0 : user.optInt("uid");
        JSONObject club = find(records("clubs"), "id", p.get("clubid"));
        String mid = p.containsKey("matchid") ? p.get("matchid") : p.get("mid");
        JSONObject match = find(records("matches"), "id", mid);
        switch (action) {
            case "createclub":
            case "editclub": {
                if (user == null || action.equals("editclub") && (club == null || club.optInt("uid") != uid)) {
                    return status(1, "not allowed");
                }
                if (club == null) {
                    store("clubs", uid, "id", String.valueOf(nextId("clubs")), "recommend", "0");
                    club = records("clubs").optJSONObject(records("clubs").length() - 1);
                    store("clubmembers", uid, "clubid", club.optString("id"), "groupid", "");
                }
                for (String key : new String[]{"name", "intro", "provicne", "city", "district", "ispublic"}) {
                    if (p.containsKey(key)) {
                        put(club, key, p.get(key));
                    }
                }
                return reply(0, "content", club.optString("id"));
            }
            case "getmyclub":
            case "getallclub":
            case "searchclub": {
                JSONArray content = new JSONArray();
                JSONArray clubs = records("clubs");
                int index = Integer.parseInt(p.getOrDefault("index", "0"));
                int num = Integer.parseInt(p.getOrDefault("num", "100000"));
                for (int i = 0, seen = 0; i < clubs.length() && content.length() < num; i++) {
                    JSONObject c = clubs.optJSONObject(i);
                    boolean mine = clubMember(c.optString("id"), uid) != null;
                    if ((action.equals("getmyclub") && !mine)
                            || (action.equals("searchclub") && !decode(c.optString("name")).contains(p.getOrDefault("search", "")))
                            || seen++ < index) {
                        continue;
                    }
                    content.put(clubJson(c, uid));
                }
                return reply(0, "content", content);
            }
            case "getclubdetail":
                return club == null ? status(1, "no such club") : reply(0, "content", clubJson(club, uid));
            case "joinclub": {
                if (club == null || user == null) {
                    return status(1, "no such club");
                }
                if (clubMember(club.optString("id"), uid) != null) {
                    return status(4, "already a member");
                }
                if ("1".equals(club.optString("ispublic"))) {
                    store("clubmembers", uid, "clubid", club.optString("id"), "groupid", "");
                    return status(0, "joined");
                }
                if (findRecord("clubrequests", uid, "clubid", club.optString("id")) == null) {
                    store("clubrequests", uid, "id", String.valueOf(nextId("clubrequests")), "clubid", club.optString("id"));
                }
                return status(3, "request sent");
            }
            case "quitclub":
                remove(records("clubmembers"), club == null ? null : clubMember(club.optString("id"), uid));
                return status(0, "ok");
            case "getclubjoinrequest": {
                JSONArray content = new JSONArray();
                JSONArray requests = records("clubrequests");
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject r = requests.optJSONObject(i);
                    JSONObject c = find(records("clubs"), "id", r.optString("clubid"));
                    if (c != null && c.optInt("uid") == uid) {
                        JSONObject row = new JSONObject();
                        put(row, "id", r.optString("id"));
                        put(row, "clubname", c.optString("name"));
                        put(row, "uid", r.optInt("uid"));
                        put(row, "nickname", nickname(r.optInt("uid")));
                        content.put(row);
                    }
                }
                return reply(0, "content", content);
            }
            case "dealclubjoin": {
                JSONObject r = find(records("clubrequests"), "id", p.get("id"));
                JSONObject c = r == null ? null : find(records("clubs"), "id", r.optString("clubid"));
                if (c == null || c.optInt("uid") != uid) {
                    return status(1, "no such request");
                }
                remove(records("clubrequests"), r);
                if ("1".equals(p.get("agree"))) {
                    store("clubmembers", r.optInt("uid"), "clubid", c.optString("id"), "groupid", "");
                }
                return status(0, "ok");
            }
            case "getclubgroup": {
                JSONArray content = new JSONArray();
                JSONArray groups = records("clubgroups");
                for (int i = 0; i < groups.length(); i++) {
                    if (club != null && groups.optJSONObject(i).optString("clubid").equals(club.optString("id"))) {
                        content.put(groups.optJSONObject(i));
                    }
                }
                return reply(0, "content", content);
            }
            case "transfergroup":
            case "batchdeleteclubmembers": {
                if (club == null || club.optInt("uid") != uid) {
                    return status(1, "not the club's manager");
                }
                for (String member : p.getOrDefault("uids", "").split(",")) {
                    JSONObject m = clubMember(club.optString("id"), Integer.parseInt(member.trim()));
                    if (m != null && action.equals("transfergroup")) {
                        put(m, "groupid", p.get("groupid"));
                    } else if (m != null) {
                        remove(records("clubmembers"), m);
                    }
                }
                return status(0, "ok");
            }
            case "getclubmemberbypage": {
                JSONArray content = new JSONArray();
                List<JSONObject> members = clubMembers(club == null ? "" : club.optString("id"));
                for (int i = Integer.parseInt(p.getOrDefault("page", "0")) * 48; i < members.size() && content.length() < 48; i++) {
                    JSONObject row = new JSONObject();
                    JSONObject group = find(records("clubgroups"), "id", members.get(i).optString("groupid"));
                    put(row, "uid", members.get(i).optString("uid"));
                    put(row, "nickname", nickname(members.get(i).optInt("uid")));
                    put(row, "gname", group == null ? "" : group.optString("groupname"));
                    content.put(row);
                }
                return reply(0, "content", content);
            }
            case "getclubrankday": {
                String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                JSONArray data = new JSONArray();
                for (JSONObject m : clubMembers(club == null ? "" : club.optString("id"))) {
                    data.put(rankRow(m.optInt("uid"), today, today));
                }
                JSONObject content = new JSONObject();
                put(content, "data", data);
                return reply(0, "content", content);
            }
            case "creatematch": {
                if (club == null || club.optInt("uid") != uid) {
                    return status(1, "not the club's manager");
                }
                store("matches", uid, "id", String.valueOf(nextId("matches")), "clubid", club.optString("id"),
                        "title", p.get("title"), "poster", "", "start_time", p.get("start_time"), "end_time", p.get("end_time"),
                        "target", p.getOrDefault("target", ""), "ispublic", p.getOrDefault("ispublic", "1"));
                return status(0, "ok");
            }
            case "getallmatch":
            case "searchmatch":
            case "getmymatch":
            case "getclubmatch":
            case "getmatchbyid": {
                JSONArray content = new JSONArray();
                JSONArray matches = records("matches");
                int index = Integer.parseInt(p.getOrDefault("index", "0"));
                int num = Integer.parseInt(p.getOrDefault("num", "100000"));
                for (int i = 0, seen = 0; i < matches.length() && content.length() < num; i++) {
                    JSONObject m = matches.optJSONObject(i);
                    if ((action.equals("searchmatch") && !m.optString("title").contains(p.getOrDefault("search", "")))
                            || (action.equals("getmymatch") && matchMember(m.optString("id"), uid) == null)
                            || (action.equals("getclubmatch") && !m.optString("clubid").equals(p.get("clubid")))
                            || (action.equals("getmatchbyid") && m != match)
                            || seen++ < index) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    for (java.util.Iterator<String> k = m.keys(); k.hasNext(); ) {
                        String key = k.next();
                        put(row, key, m.opt(key));
                    }
                    put(row, "membernum", matchMembers(m.optString("id")).size());
                    put(row, "ismember", matchMember(m.optString("id"), uid) == null ? "0" : "1");
                    long now = System.currentTimeMillis() / 1000;
                    put(row, "status", now < m.optLong("start_time") ? 0 : now <= m.optLong("end_time") ? 1 : 2);
                    content.put(row);
                }
                return reply(0, "content", content);
            }
            case "joinmatch":
                if (match == null || user == null) {
                    return status(3, "no such competition");
                } else if (matchMember(match.optString("id"), uid) != null) {
                    return status(4, "already joined");
                } else if (System.currentTimeMillis() / 1000 > match.optLong("end_time")) {
                    return status(5, "the competition is over");
                } else if (!"1".equals(match.optString("ispublic")) && clubMember(match.optString("clubid"), uid) == null) {
                    return status(6, "for club members only");
                }
                store("matchmembers", uid, "matchid", match.optString("id"));
                return status(0, "joined");
            case "quitmatch":
                if (match == null || matchMember(match.optString("id"), uid) == null) {
                    return status(3, "not in this competition");
                }
                remove(records("matchmembers"), matchMember(match.optString("id"), uid));
                return status(0, "ok");
            case "getmatchrank": {
                JSONArray content = new JSONArray();
                java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
                for (JSONObject m : matchMembers(match == null ? "" : match.optString("id"))) {
                    content.put(rankRow(m.optInt("uid"), day.format(new java.util.Date(match.optLong("start_time") * 1000)),
                            day.format(new java.util.Date(match.optLong("end_time") * 1000))));
                }
                return reply(0, "content", content);
            }
            default:
                return null;
        }
    }

    /** The app sends club names URL-encoded. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }

    private JSONObject clubJson(JSONObject club, int uid) {
        JSONObject c = new JSONObject();
        for (String key : new String[]{"id", "name", "intro", "provicne", "city", "district", "ispublic", "recommend"}) {
            put(c, key, club.optString(key));
        }
        int groups = 0;
        for (int i = 0; i < records("clubgroups").length(); i++) {
            groups += records("clubgroups").optJSONObject(i).optString("clubid").equals(club.optString("id")) ? 1 : 0;
        }
        put(c, "groupnum", groups);
        put(c, "membernum", clubMembers(club.optString("id")).size());
        put(c, "admin_uid", club.optInt("uid"));
        put(c, "ismember", clubMember(club.optString("id"), uid) == null ? 0 : 1);
        return c;
    }

    private List<JSONObject> clubMembers(String clubId) {
        return listBy("clubmembers", "clubid", clubId);
    }

    private JSONObject clubMember(String clubId, int uid) {
        return findRecord("clubmembers", uid, "clubid", clubId);
    }

    private List<JSONObject> matchMembers(String matchId) {
        return listBy("matchmembers", "matchid", matchId);
    }

    private JSONObject matchMember(String matchId, int uid) {
        return findRecord("matchmembers", uid, "matchid", matchId);
    }

    private List<JSONObject> listBy(String kind, String key, String value) {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < records(kind).length(); i++) {
            if (records(kind).optJSONObject(i).optString(key).equals(value)) {
                out.add(records(kind).optJSONObject(i));
            }
        }
        return out;
    }

    /** One more than the highest "id" of a kind. */
    private int nextId(String kind) {
        int max = 0;
        for (int i = 0; i < records(kind).length(); i++) {
            max = Math.max(max, records(kind).optJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    private String nickname(int uid) {
        JSONObject u = find(data.optJSONArray("users"), "uid", String.valueOf(uid));
        return u == null ? "" : u.optString("nickname");
    }

    /** uid, name and the steps stored for the user from day first to day last. */
    private JSONObject rankRow(int uid, String first, String last) {
        int steps = 0;
        for (JSONObject r : list("steps", uid)) {
            String time = r.optString("time");
            steps += time.compareTo(first) >= 0 && time.compareTo(last) <= 0 ? r.optInt("step") : 0;
        }
        JSONObject row = new JSONObject();
        put(row, "uid", uid);
        put(row, "name", nickname(uid));
        put(row, "step", steps);
        return row;
    }

    // ---- end of clubs and step competitions

    /** The user named by the uid or session parameter, or null. */
    private JSONObject findUser(Map<String, String> p) {
        JSONArray users = data.optJSONArray("users");
        if (p.containsKey("uid")) {
            return find(users, "uid", p.get("uid"));
        }
        return p.containsKey("session") ? find(users, "session", p.get("session")) : null;
    }

    private String loginReply(JSONObject u) {
        put(u, "session", "session" + u.optInt("uid"));
        JSONObject content = new JSONObject();
        put(content, "uid", u.optInt("uid"));
        put(content, "session_id", u.optString("session"));
        put(content, "username", u.optString("user"));
        put(content, "nickname", u.optString("nickname"));
        put(content, "sex", u.optInt("sex"));
        put(content, "height", u.opt("height"));
        put(content, "weight", u.opt("weight"));
        JSONObject account = new JSONObject();
        put(account, "email", u.optString("email"));
        put(account, "mobile", u.optString("mobile"));
        return reply(0, "content", content, "account", account, "device", new JSONArray(list("devices", u.optInt("uid"))));
    }

    private void store(String kind, int uid, Object... fields) {
        JSONObject r = new JSONObject();
        put(r, "uid", uid);
        for (int i = 0; i < fields.length; i += 2) {
            put(r, (String) fields[i], fields[i + 1]);
        }
        records(kind).put(r);
    }

    private java.util.List<JSONObject> list(String kind, int uid) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = records(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("uid") == uid) {
                out.add(all.optJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject findRecord(String kind, int uid, String key, String value) {
        for (JSONObject r : list(kind, uid)) {
            if (r.optString(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            if (array.optJSONObject(i).optString(key).equals(value)) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    private static void remove(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                array.remove(i);
                return;
            }
        }
    }

    private static String status(int status, String message) {
        return reply(status, "message", message);
    }

    private static String reply(int status, Object... fields) {
        JSONObject r = new JSONObject();
        put(r, "status", status);
        for (int i = 0; i < fields.length; i += 2) {
            put(r, (String) fields[i], fields[i + 1]);
        }
        return r.toString();
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- Feed, comments, likes, friends, friend requests, user search, rankings and user info ----

    /** The reply for a feed, friend, rank or user-info path, or null for another path. */
    private String answerSocial(String action, Map<String, String> p, byte[] body) {
        JSONObject user = findUser(p);
        int uid = user == null ? 0 : user.optInt("uid");
        switch (action) {
            case "ajaxupload": {
                byte[] image = multipartFile(body);
                java.awt.image.BufferedImage picture = null;
                try {
                    picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
                } catch (IOException e) {
                    // not an image: stored without its size
                }
                int id = records("attach").length() + 1;
                uploads.put("/data/attach/" + id + ".jpg", image);
                store("attach", uid, "attach_id", String.valueOf(id), "url", "http://fitness.example/data/attach/" + id + ".jpg",
                        "width", picture == null ? 0 : picture.getWidth(), "height", picture == null ? 0 : picture.getHeight());
                return reply(0, "content", new JSONArray().put(find(records("attach"), "attach_id", String.valueOf(id))));
            }
            case "uploadavatar.php": // the profile wizard's avatar, served where the app asks for the user's avatar
                if (user == null) {
                    return status(1, "not logged in");
                }
                uploads.put(avatarPath(uid), multipartFile(body));
                return status(0, "ok");
            case "postfeed": {
                if (user == null) {
                    return status(1, "not logged in");
                }
                JSONObject attach = find(records("attach"), "attach_id", p.get("attach_id"));
                JSONObject feed = new JSONObject();
                int id = data.optInt("lastFeedId") + 1;
                put(data, "lastFeedId", id);
                put(feed, "feed_id", String.valueOf(id));
                put(feed, "uid", uid);
                put(feed, "uname", user.optString("nickname"));
                put(feed, "avatar", "http://www.vendor.example" + avatarPath(uid));
                put(feed, "ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                put(feed, "feed_content", p.containsKey("content") ? p.get("content") : "");
                put(feed, "clubid", p.getOrDefault("clubid", "0"));
                put(feed, "attach", attach == null ? new JSONArray() : new JSONArray().put(attach));
                put(feed, "comments", new JSONArray());
                put(feed, "digg", new JSONArray());
                records("feeds").put(feed);
                return reply(0, "feed_id", String.valueOf(id));
            }
            case "getimagedata": // the viewer's own feeds and his friends'
            case "getdata": // the message board: every feed
            case "clubdongtai":
            case "dongtaiuid": {
                java.util.List<JSONObject> feeds = new java.util.ArrayList<>();
                JSONArray all = records("feeds");
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject f = all.optJSONObject(i);
                    int owner = f.optInt("uid");
                    if (action.equals("getdata") || (action.equals("clubdongtai") && f.optString("clubid").equals(p.get("clubid")))
                            || (action.equals("dongtaiuid") && String.valueOf(owner).equals(p.get("uid")))
                            || (action.equals("getimagedata") && (owner == uid || friends(uid).contains(owner)))) {
                        feeds.add(f);
                    }
                }
                JSONArray page = new JSONArray();
                int first = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * 10;
                for (int i = Math.max(first, 0); i < feeds.size() && page.length() < 10; i++) {
                    page.put(feeds.get(i));
                }
                JSONObject content = new JSONObject();
                put(content, "friend_dym", page);
                return reply(0, "content", content);
            }
            case "doeditfeed": {
                JSONObject feed = find(records("feeds"), "feed_id", p.get("feedId"));
                if (feed == null || feed.optInt("uid") != uid) {
                    return status(1, "not your feed");
                }
                remove(records("feeds"), feed);
                return status(0, "deleted");
            }
            case "addlike":
            case "addcomment": {
                JSONObject feed = find(records("feeds"), "feed_id", p.get("feed_id"));
                if (feed == null || user == null) {
                    return status(1, "no such feed");
                }
                JSONArray list = feed.optJSONArray(action.equals("addlike") ? "digg" : "comments");
                if (action.equals("addlike") && find(list, "uid", String.valueOf(uid)) != null) {
                    return status(1, "already liked");
                }
                JSONObject item = new JSONObject();
                put(item, "uid", String.valueOf(uid));
                put(item, "name", user.optString("nickname"));
                if (action.equals("addcomment")) {
                    put(item, "content", p.get("content"));
                }
                list.put(item);
                return status(0, "ok");
            }
            case "addfriend": {
                if (user == null) {
                    return status(2, "not logged in");
                }
                int fuid = p.containsKey("fuid") ? Integer.parseInt(p.get("fuid")) : 0;
                if (fuid == 0) {
                    return status(1, "no friend given");
                }
                if (fuid == uid) {
                    return status(3, "cannot add oneself");
                }
                JSONObject other = find(data.optJSONArray("users"), "uid", String.valueOf(fuid));
                if (other == null) {
                    return status(4, "no such user");
                }
                if (friends(uid).contains(fuid)) {
                    return status(5, "already friends");
                }
                JSONObject theirs = request(fuid, uid);
                if (theirs != null && theirs.optInt("isdown") == 1) {
                    put(theirs, "isdown", 2);
                    store("friends", uid, "fuid", fuid);
                    store("friends", fuid, "fuid", uid);
                    return status(0, "now friends");
                }
                if (request(uid, fuid) != null) {
                    return status(6, "waiting for an answer");
                }
                store("requests", fuid, "fromid", uid, "nickname", user.optString("nickname"),
                        "msgtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()),
                        "tomsg", p.getOrDefault("note", ""), "isdown", 1);
                return status(0, "request sent");
            }
            case "deletefriend": {
                int fuid = Integer.parseInt(p.getOrDefault("fuid", "0"));
                JSONObject theirs = request(fuid, uid);
                if (friends(uid).contains(fuid)) {
                    remove(records("friends"), findRecord("friends", uid, "fuid", String.valueOf(fuid)));
                    remove(records("friends"), findRecord("friends", fuid, "fuid", String.valueOf(uid)));
                } else if (theirs != null && theirs.optInt("isdown") == 1) {
                    put(theirs, "isdown", 2);
                } else {
                    return status(1, "not a friend");
                }
                return status(0, "ok");
            }
            case "getuserfriend": {
                JSONArray content = new JSONArray();
                for (int fuid : friends(uid)) {
                    JSONObject f = new JSONObject();
                    put(f, "fuid", String.valueOf(fuid));
                    put(f, "nickname", find(data.optJSONArray("users"), "uid", String.valueOf(fuid)).optString("nickname"));
                    put(f, "jid", "");
                    content.put(f);
                }
                return reply(0, "content", content);
            }
            case "getfriendmessage": {
                int count = 0;
                for (JSONObject r : list("requests", uid)) {
                    count += r.optInt("isdown") == 1 ? 1 : 0;
                }
                return reply(0, "count", count, "all", new JSONArray(list("requests", uid)));
            }
            case "searchuser": {
                JSONArray content = new JSONArray();
                JSONArray users = data.optJSONArray("users");
                String keyword = p.getOrDefault("keyword", "").toLowerCase();
                for (int i = 0; i < users.length() && !keyword.isEmpty(); i++) {
                    JSONObject u = users.optJSONObject(i);
                    if (u.optString("nickname").toLowerCase().contains(keyword) || u.optString("user").toLowerCase().contains(keyword)) {
                        JSONObject f = new JSONObject();
                        put(f, "uid", u.optInt("uid"));
                        put(f, "nickname", u.optString("nickname"));
                        put(f, "avatar", "http://www.vendor.example" + avatarPath(u.optInt("uid")));
                        content.put(f);
                    }
                }
                return content.length() == 0 ? status(1, "no user found") : reply(0, "content", content);
            }
            case "getallrankday": case "getallrankweek": case "getallrankmonth":
            case "getallranktoday": case "getfriendranktoday": case "getfriendrankday": case "getfriendrankweek": case "getfriendrankmonth":
                return rank(action, uid, Integer.parseInt(p.getOrDefault("sindex", "0")), Integer.parseInt(p.getOrDefault("size", "30")));
            case "getmyinfo": {
                JSONObject u = find(data.optJSONArray("users"), "uid", p.get("uid"));
                if (u == null) {
                    return status(1, "no such user");
                }
                int distance = 0;
                for (JSONObject r : list("steps", u.optInt("uid"))) {
                    distance += r.optInt("distance");
                }
                JSONObject content = new JSONObject();
                put(content, "name", u.optString("nickname"));
                put(content, "distance", distance);
                put(content, "message", u.optString("message"));
                put(content, "avatar_middle", "http://www.vendor.example" + avatarPath(u.optInt("uid")));
                return reply(0, "content", content);
            }
            case "personalnote":
                if (user == null) {
                    return status(1, "not logged in");
                }
                put(user, "message", p.get("message"));
                return status(0, "ok");
            case "getpabindinfo": {
                if (user == null) {
                    return status(1, "not logged in");
                }
                JSONObject content = new JSONObject();
                put(content, "name", user.optString("user"));
                put(content, "vusername", user.optString("vusername"));
                java.util.List<JSONObject> devices = list("devices", uid);
                put(content, "ldevice", devices.isEmpty() ? "" : devices.get(0).optString("did"));
                put(content, "bindldevice", user.optString("bindldevice"));
                return reply(0, "content", content);
            }
            case "getuserinfo":
            case "setuserinfo": {
                if (user == null) {
                    return status(1, "not logged in");
                }
                for (String key : new String[]{"nickname", "sex", "height", "weight"}) {
                    if (action.equals("setuserinfo") && p.containsKey(key)) {
                        put(user, key, p.get(key));
                    }
                }
                JSONObject content = new JSONObject();
                for (String key : new String[]{"nickname", "sex", "height", "weight"}) {
                    put(content, key, user.opt(key));
                }
                return reply(0, "content", content);
            }
            default:
                return null;
        }
    }

    /** The uids of a user's friends. */
    private java.util.List<Integer> friends(int uid) {
        java.util.List<Integer> out = new java.util.ArrayList<>();
        for (JSONObject r : list("friends", uid)) {
            out.add(r.optInt("fuid"));
        }
        return out;
    }

    /** The friend request from one user to another, or null. */
    private JSONObject request(int from, int to) {
        return findRecord("requests", to, "fromid", String.valueOf(from));
    }

    /** Steps summed per user over the period that the path names (today, yesterday, 7 or 30 days), most first. */
    private String rank(String action, int uid, int start, int size) {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate from = action.endsWith("rankday") ? today.minusDays(1)
                : action.endsWith("week") ? today.minusDays(6) : action.endsWith("month") ? today.minusDays(29) : today;
        java.time.LocalDate to = action.endsWith("rankday") ? today.minusDays(1) : today;
        java.util.List<Integer> members = friends(uid);
        members.add(uid);
        Map<Integer, Integer> steps = new HashMap<>();
        JSONArray all = records("steps");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            String date = r.optString("time");
            if (date.compareTo(from.toString()) >= 0 && date.compareTo(to.toString()) <= 0
                    && (action.contains("all") || members.contains(r.optInt("uid")))) {
                steps.merge(r.optInt("uid"), r.optInt("step"), Integer::sum);
            }
        }
        java.util.List<Map.Entry<Integer, Integer>> sorted = new java.util.ArrayList<>(steps.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray content = new JSONArray();
        for (int i = start; i < sorted.size() && content.length() < size; i++) {
            JSONObject e = new JSONObject();
            JSONObject u = find(data.optJSONArray("users"), "uid", String.valueOf(sorted.get(i).getKey()));
            put(e, "uid", String.valueOf(sorted.get(i).getKey()));
            put(e, "name", u == null ? "" : u.optString("nickname"));
            put(e, "step", String.valueOf(sorted.get(i).getValue()));
            content.put(e);
        }
        return reply(0, "content", content);
    }

    /** Where a user's avatar is kept and served: the path that the app asks for (HttpUtil.getAvatarPath). */
    private static String avatarPath(int uid) {
        return "/ucenter/data/avatar/" + HttpUtil.getAvatarPath(String.valueOf(uid));
    }

    /** The file's bytes in a multipart/form-data body with one part. */
    private static byte[] multipartFile(byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        return start < 0 || end <= start ? body : java.util.Arrays.copyOfRange(body, start + 4, end);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
