// Stand-in for the SDK vendor's servers (login, store, pay, gift), which cannot be had: one small in-memory
// HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server that serves by path whatever host was named.
// Accounts, sessions, guests, points, orders and gift codes live in memory; store items, games, pay channels
// and gifts come from stubs/server/vendor-data.json. Billing (/pay.do chargeToGame) answers unpaid unless a
// test has called setPaid(true).
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VendorServer {
    static final String KEYSTORE = System.getProperty("vendor.keystore", "target/vendor-stand-in.p12");
    static final String KEYSTORE_PASSWORD = System.getProperty("vendor.keystore.password", "vendor-stand-in");
    static final String DATA = System.getProperty("vendor.data", "stubs/server/vendor-data.json");
    static final String STOP = "vendor.stand-in.stop";
    static final String[] SWITCHES = {"code_note", "code_note_content", "code_bang", "code_bang_content"};

    private static HttpServer http;
    private static HttpsServer https;
    private static JSONObject data;
    private static boolean paid;
    private static int seq;
    private static final Random random = new Random();
    private static final Map<String, String> switches = new HashMap<>();
    private static final Map<String, Account> byPassport = new HashMap<>(), byName = new HashMap<>(),
            byGuest = new HashMap<>(), byFbToken = new HashMap<>(), sessions = new HashMap<>(), fbTickets = new HashMap<>();
    private static final Map<String, Charge> authCodes = new HashMap<>(), orders = new HashMap<>();
    private static final Map<String, String> gameParams = new HashMap<>(), giftCodes = new HashMap<>();

    private VendorServer() {
    }

    /** One player: registered (type 1), guest (type 2) or Facebook (type 3). */
    static final class Account {
        String passport, type, username, password = "", email = "", t, ck, guestId, siteCode, ps;
        boolean upgraded;
        int total, used;
    }

    /** A MyCard auth code or a LanreVan order: whose, what for, and whether it is settled. */
    static final class Charge {
        Account account;
        int lpoint;
        String amount, channel;
        boolean done;
    }

    // ---- API for tests and the run ----

    /** Binds 127.0.0.1:80 and :443 (TLS with the build's keystore); does nothing when already running. */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        if (data == null) reset();
        // a Robolectric sandbox of another configuration loads its own copy of this class: stop that copy's server
        Object other = System.getProperties().get(STOP);
        if (other instanceof Runnable) ((Runnable) other).run();
        HttpServer plain = bind(HttpServer.create(), 80);
        try {
            HttpsServer tls = HttpsServer.create();
            tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            https = bind(tls, 443);
        } catch (IOException | RuntimeException e) {
            plain.stop(0);
            throw e;
        }
        http = plain;
        System.getProperties().put(STOP, (Runnable) VendorServer::stop);
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
        System.getProperties().remove(STOP);
    }

    /** Forgets every account, session, order and taken gift, reads the data file again (seeding its accounts anew),
     *  sets the switches back and answers unpaid. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA + " (run from the project's root)", e);
        }
        paid = false; // seq goes on: no passport, guest id or order id is handed out twice in one JVM
        for (Map<?, ?> m : new Map<?, ?>[] {byPassport, byName, byGuest, byFbToken, sessions, fbTickets, authCodes,
                orders, gameParams, giftCodes}) {
            m.clear();
        }
        JSONObject sw = data.optJSONObject("switch");
        for (String key : SWITCHES) switches.put(key, sw == null ? "0" : sw.optString(key, "0"));
        JSONArray seeds = data.optJSONArray("accounts");
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject s = seeds.optJSONObject(i);
            Account a = newAccount("1");
            a.username = s.optString("username");
            a.password = s.optString("password");
            a.email = s.optString("email");
            a.total = s.optInt("totalpoint");
            a.used = s.optInt("usepoint");
            a.upgraded = true;
            byName.put(a.username, a);
        }
    }

    /** Billing: chargeToGame answers 3000 (points spent) only while paid is true; it starts false. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    /** Sets one of code_note, code_note_content, code_bang, code_bang_content (index_all.jsp) until reset(). */
    public static synchronized void setSwitch(String name, String value) {
        if (!switches.containsKey(name)) throw new IllegalArgumentException("no switch " + name);
        switches.put(name, value);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("vendor stand-in on 127.0.0.1:80 and :443, data " + DATA);
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private static <S extends HttpServer> S bind(S server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            throw new BindException("127.0.0.1:" + port + " is taken (run tests under flock /tmp/vendor-port.lock)");
        }
        server.createContext("/", VendorServer::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-stand-in");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler((th, e) -> e.printStackTrace()); // not the app's handler, which exits
            return t;
        }));
        server.start();
        return server;
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            // the first provider's TLS: under Robolectric that is Conscrypt, beside which SunJSSE cannot start
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw new IOException("cannot load " + KEYSTORE + " (made by the build's process-classes phase)", e);
        } catch (Exception e) {
            throw new IOException("cannot use " + KEYSTORE, e);
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            synchronized (VendorServer.class) {
                out = route(ex.getRequestURI().getPath(), p);
            }
            if (out == null) {
                status = 404;
                out = ans("404", "no such address: " + ex.getRequestURI().getPath());
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            status = 500;
            out = ans("500", String.valueOf(e));
        }
        boolean html = out instanceof String;
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static Object route(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/login.do": return login(p);
            case "/partner/portOpenWebAccess.do": return facebookUrl(p);
            case "/partner/fbsession": return facebookSession(p);
            case "/switch/sdk/index_all.jsp": {
                JSONObject o = ans("1000", "ok");
                for (String key : SWITCHES) o.put(key, switches.get(key));
                return o;
            }
            case "/store/mobile/dict/mobile_store_cashFlow.jsp": {
                JSONArray names = new JSONArray();
                JSONArray all = data.getJSONArray("cashFlow");
                for (int i = 0; i < all.length(); i++) {
                    names.put(new JSONObject().put("name", all.getJSONObject(i).getString("name")));
                }
                return ans("003", "ok", "cashFlow", names);
            }
            case "/store/mobile/dict/mobile_store_cashFlow_items.jsp": return channelItems(p);
            case "/store/mobile/dict/mobile_store_getgameInfo_public.jsp": {
                JSONObject game = find(data.getJSONArray("games"), "gameCode", s(p, "gameCode"));
                String server = game == null ? "" : game.getJSONObject("servers").optString(s(p, "serverCode"));
                if (server.isEmpty()) return ans("0", "unknown game or server");
                return ans("1", "ok", "gameName", game.getString("gameName"), "serverName", server);
            }
            case "/store/mobile/dict/mobile_store_getPayItemByGame.jsp": {
                JSONObject item = find(data.getJSONArray("gameItems"), "itemCode", s(p, "itemCode"));
                if (item == null) return ans("002", "unknown item");
                return ans("003", "ok", "title", item.getString("title"), "itemCont", item.getString("itemCont"),
                        "lpoint", item.getInt("lpoint"));
            }
            case "/mgameparam/mobileGameParam.do": {
                Account a = byPassport.get(s(p, "passport"));
                if (a == null) return ans("005", "unknown passport");
                gameParams.put(a.passport, s(p, "param"));
                return ans("003", "game parameter saved");
            }
            case "/pay.do": return chargeToGame(p);
            case "/openWeb/payListConvert.do": return convert(p);
            case "/store/mycard/dj/getAuthCode_lp.jsp": {
                Account a = checked(p);
                int lpoint = num(s(p, "lpoint"));
                if (a == null) return ans("1405", "passport check failed");
                if (lpoint <= 0) return ans("002", "lpoint required");
                String code = "AC" + token();
                authCodes.put(code, charge(a, lpoint, "", s(p, "itemCode")));
                return ans("011", "ok", "authCode", code, "sandBoxMode", "true");
            }
            case "/store/mycard/dj/paysuccess_lp.jsp": return settle(authCodes.get(s(p, "authCode")), "012", "013");
            case "/bluepayth/initLanreVanTH.do": {
                Account a = byPassport.get(s(p, "passport"));
                if (a == null) return ans("005", "unknown passport");
                if (s(p, "amount").isEmpty()) return ans("002", "amount required");
                return ans("004", "ok", "amount", s(p, "amount"), "siteCode", site(p, "siteCode"), "passport", a.passport,
                        "t", a.t, "ck", a.ck, "roleID", s(p, "roleID"), "serverCode", s(p, "serverCode"));
            }
            case "/bluepayth/getSDKLanreVanOrderID.do":
            case "/bluepayth/gotoWebLanreVanTH.do": {
                Account a = checked(p);
                if (a == null) return ans("1405", "passport check failed");
                String id = "LV" + (100000 + ++seq);
                orders.put(id, charge(a, lpointOf(s(p, "channel"), s(p, "amount")), s(p, "amount"), s(p, "channel")));
                if (path.endsWith("OrderID.do")) return ans("1000", id);
                return ans("1000", "ok", "url", "http://pay3.sdkvendor.example/bluepayth/webPay?lpOrderID=" + id);
            }
            case "/bluepayth/webPay": {
                Charge c = orders.get(s(p, "lpOrderID"));
                return c == null ? null : "<html><body><h1>LanreVan web top-up</h1><p>Order " + s(p, "lpOrderID")
                        + ": " + c.amount + " THB by " + c.channel + "</p></body></html>";
            }
            case "/bluepayth/SDKCallBack.do": {
                Charge c = orders.get(s(p, "lpOrderID"));
                return settle(c != null && c.account.passport.equals(s(p, "passport")) ? c : null, "1000", "1001");
            }
            case "/ggc/getDesc.do": return gifts(p);
            case "/ggc/getGiftNumber.do": return giftNumber(p);
            case "/ggc/evaluationCall.do":
            case "/ggc/shareSuccessCallback.do":
            case "/ggc/inviteSuccessCallback.do": {
                if (!sessions.containsKey(sid(p))) return ans("1002", "please log in again");
                String what = path.contains("share") ? "share" : path.contains("invite") ? "invitation" : "review";
                return ans("1000", "thank you, your " + what + " is recorded");
            }
            default: return null;
        }
    }

    // ---- /login.do and Facebook ----

    private static JSONObject login(Map<String, String> p) throws JSONException {
        String method = s(p, "method"), name = s(p, "username"), pw = s(p, "password");
        Account a;
        switch (method) {
            case "js_register": {
                JSONObject refused = refuseName(name, pw, p);
                if (refused != null) return refused;
                a = newAccount("1");
                a.username = name;
                a.password = pw;
                a.email = s(p, "email");
                a.upgraded = true;
                byName.put(name, a);
                return ans("1100", "register success", "sessionID", session(a), "type", a.type);
            }
            case "js_login":
                a = byName.get(name);
                if (a == null) return ans("1401", "account does not exist");
                if (!a.password.equals(pw)) return ans("1402", "wrong password");
                return ans("1400", "login success", "sessionID", session(a), "type", a.type);
            case "mobile_fast_login":
                if ("yes".equals(s(p, "isFirst"))) {
                    a = newAccount("2");
                    a.guestId = String.valueOf(500000 + seq);
                    a.username = "guest" + a.guestId;
                    a.siteCode = site(p, "siteCode");
                    a.ps = token();
                    byGuest.put(a.guestId, a);
                } else {
                    a = byGuest.get(s(p, "id"));
                    if (a == null || !a.siteCode.equals(s(p, "siteCode")) || !a.t.equals(s(p, "t"))
                            || !a.ps.equals(s(p, "ps"))) {
                        return ans("1403", "guest login failed");
                    }
                }
                return ans("1400", "login success", "sessionID", session(a), "type", a.type, "id", a.guestId,
                        "siteCode", a.siteCode, "t", a.t, "ps", a.ps);
            case "mobile_auth":
                a = sessions.get(sid(p));
                if (a == null) return ans("1004", "session expired, please log in again");
                return ans("1406", "ok", "passport", a.passport, "username", a.username, "t", a.t, "ck", a.ck,
                        "sitecode", site(p, "sitecode"), "type", a.type);
            case "mobile_passport_login":
                a = checked(p);
                if (a == null) return ans("1405", "passport check failed");
                return ans("1000", "login success", "sessionID", session(a), "type", a.type);
            case "js_getUser": {
                a = sessions.get(sid(p));
                if (a == null) return ans("1004", "session expired, please log in again");
                JSONObject user = new JSONObject().put("username", a.username).put("totalpoint", a.total)
                        .put("usepoint", a.used).put("isupgrade", a.upgraded ? 1 : 0);
                JSONObject o = ans("1000", "ok", "user", user);
                // a guest's answer also carries its fast-login keys, as the one of mobile_fast_login does
                if (a.guestId != null) o.put("id", a.guestId).put("siteCode", a.siteCode).put("t", a.t).put("ps", a.ps);
                return o;
            }
            case "upgradeUserAccount": {
                a = sessions.get(sid(p));
                if (a == null) return ans("1004", "session expired, please log in again");
                if (a.upgraded) return ans("1109", "this account is already bound");
                JSONObject refused = refuseName(name, pw, p);
                if (refused != null) return refused;
                a.username = name;
                a.password = pw;
                a.email = s(p, "email");
                a.upgraded = true;
                byName.put(name, a);
                return ans("1108", "account bound");
            }
            case "mobile_updatePassword": {
                a = sessions.get(sid(p));
                if (a == null) a = checked(p);
                if (a == null) return ans("1004", "session expired, please log in again");
                if (!a.upgraded || !a.password.equals(s(p, "oldPassword"))) return ans("1402", "wrong password");
                if (s(p, "newPassword").isEmpty()) return ans("1101", "new password required");
                a.password = s(p, "newPassword");
                return ans("1000", "password changed");
            }
            default:
                return ans("1999", "unknown method " + method);
        }
    }

    private static JSONObject refuseName(String name, String pw, Map<String, String> p) throws JSONException {
        if (name.isEmpty() || pw.isEmpty()) return ans("1101", "username and password required");
        if (p.containsKey("repassword") && !pw.equals(p.get("repassword"))) return ans("1103", "passwords differ");
        if (byName.containsKey(name)) return ans("1102", "username already taken");
        return null;
    }

    private static JSONObject facebookUrl(Map<String, String> p) throws JSONException {
        String token = s(p, "access_token");
        if (!"fbuserLoginGameForMobile".equals(s(p, "method")) || token.isEmpty()) {
            return ans("002", "Facebook access_token required");
        }
        Account a = byFbToken.get(token);
        if (a == null) {
            a = newAccount("3");
            a.username = "fb" + a.passport;
            byFbToken.put(token, a);
        }
        String ticket = token();
        fbTickets.put(ticket, a);
        return ans("003", "ok", "url", "http://port.sdkvendor.example/partner/fbsession?ticket=" + ticket);
    }

    private static JSONObject facebookSession(Map<String, String> p) throws JSONException {
        Account a = fbTickets.remove(s(p, "ticket"));
        if (a == null) return ans("1401", "Facebook login expired");
        return ans("1400", "login success", "sessionID", session(a), "type", a.type);
    }

    // ---- store and pay ----

    private static JSONObject channelItems(Map<String, String> p) throws JSONException {
        JSONObject ch = find(data.getJSONArray("cashFlow"), "name", s(p, "cashFlow"));
        if (ch == null) return ans("002", "unknown pay channel");
        String type = s(p, "paymentType"), coin = data.optString("coinname", "LPoint"), cur = ch.getString("currency");
        JSONArray items = new JSONArray(), src = ch.getJSONArray("items");
        for (int i = 0; i < src.length(); i++) {
            JSONObject it = src.getJSONObject(i);
            String itemType = it.optString("PaymentType", ch.optString("PaymentType"));
            if (!type.isEmpty() && !type.equals(itemType)) continue;
            String amount = it.getString("amount");
            int lpoint = it.getInt("lpoint");
            items.put(new JSONObject().put("amount", amount).put("ItemCode", ch.getString("name") + "_" + itemType + "_" + amount)
                    .put("lpoint", lpoint).put("PaymentType", itemType).put("coinname", coin).put("currency", cur)
                    .put("desc", amount + " " + cur + " = " + lpoint + " " + coin));
        }
        JSONArray payTypes = ch.optJSONArray("payTypes");
        return ans("003", "ok", "cashFlowItemArray", items, "payTypeArray", payTypes == null ? new JSONArray() : payTypes);
    }

    private static JSONObject chargeToGame(Map<String, String> p) throws JSONException {
        if (!"chargeToGame".equals(s(p, "method"))) return ans("1999", "unknown method " + s(p, "method"));
        Account a = sessions.get(sid(p));
        int lpoint = num(s(p, "LPoint"));
        if (a == null) return ans("1004", "session expired, please log in again");
        if (lpoint <= 0) return ans("3005", "LPoint required");
        if (!paid) return ans("3001", "payment not completed");
        if (a.total - a.used < lpoint) return ans("3002", "not enough L-points");
        a.used += lpoint;
        return ans("3000", "payment success", "orderID", "PG" + (100000 + ++seq), "passport", a.passport,
                "lpoint", lpoint, "balance", a.total - a.used, "gameCode", s(p, "gamecode"),
                "serverCode", s(p, "servercode"), "param", gameParams.getOrDefault(a.passport, ""));
    }

    private static JSONObject convert(Map<String, String> p) throws JSONException {
        String method = s(p, "method");
        if ("mycardConvertMobile".equals(method)) {
            Account a = byPassport.get(s(p, "passport"));
            if (a == null) return ans("005", "unknown passport");
            if (num(s(p, "lpoint")) <= 0) return ans("002", "lpoint required");
            return ans("004", "ok", "lpoint", s(p, "lpoint"), "siteCode", site(p, "siteCode"), "passport", a.passport,
                    "t", a.t, "ck", a.ck);
        }
        if ("payConvertMolTH".equals(method)) {
            Account a = sessions.get(sid(p));
            if (a == null) return ans("1004", "session expired, please log in again");
            if (s(p, "amount").isEmpty()) return ans("002", "amount required");
            return ans("004", "ok", "amount", s(p, "amount"), "siteCode", site(p, "siteCode"), "passport", a.passport,
                    "t", a.t, "ck", a.ck);
        }
        return ans("1999", "unknown method " + method);
    }

    /** Credits a MyCard auth code's or LanreVan order's points once (012 / 1000), refuses an unknown or used one. */
    private static JSONObject settle(Charge c, String ok, String refused) throws JSONException {
        if (c == null || c.done) return ans(refused, "unknown or settled order");
        c.done = true;
        c.account.total += c.lpoint;
        return ans(ok, "top-up success", "lpoint", c.lpoint,
                "balance", c.account.total - c.account.used);
    }

    private static int lpointOf(String channel, String amount) throws JSONException {
        JSONObject ch = find(data.getJSONArray("cashFlow"), "name", channel);
        JSONObject item = ch == null ? null : find(ch.getJSONArray("items"), "amount", amount);
        return item == null ? 0 : item.getInt("lpoint");
    }

    // ---- gifts ----

    /** The gift centre names its player by session (sessionID_LP) or, failing that, by passport. */
    private static Account player(Map<String, String> p) {
        Account a = sessions.get(sid(p));
        return a != null ? a : byPassport.get(s(p, "passport"));
    }

    private static JSONObject gifts(Map<String, String> p) throws JSONException {
        Account a = player(p);
        if (a == null) return ans("1002", "please log in again");
        JSONObject g = data.getJSONObject("gifts");
        String gameCode = s(p, "gameCode").isEmpty() ? data.getJSONArray("games").getJSONObject(0).getString("gameCode")
                : s(p, "gameCode");
        JSONArray info = new JSONArray(), src = g.getJSONArray("info");
        for (int i = 0; i < src.length(); i++) {
            JSONObject gift = new JSONObject(src.getJSONObject(i).toString()).put("gameCode", gameCode);
            info.put(gift.put("status", giftCodes.containsKey(a.passport + "/" + gift.getString("giftType")) ? "1" : "0"));
        }
        return ans("1000", "ok", "info", info, "shareInfo", g.getJSONObject("shareInfo"),
                "inviteTitle", g.getString("inviteTitle"), "inviteType", g.getString("inviteType"), "evaDesc", g.getString("evaDesc"));
    }

    private static JSONObject giftNumber(Map<String, String> p) throws JSONException {
        Account a = player(p);
        String type = s(p, "giftType");
        if (a == null) return ans("1002", "please log in again");
        if (find(data.getJSONObject("gifts").getJSONArray("info"), "giftType", type) == null) {
            return ans("1003", "no such gift");
        }
        String key = a.passport + "/" + type;
        if (giftCodes.containsKey(key)) return ans("1001", "you already took this gift: " + giftCodes.get(key));
        String code = type.replaceAll("[^A-Za-z]", "").toUpperCase() + "-" + a.passport + "-" + (1000 + ++seq);
        giftCodes.put(key, code);
        return ans("1000", code);
    }

    // ---- helpers ----

    private static Account newAccount(String type) {
        Account a = new Account();
        a.type = type;
        a.passport = String.valueOf(10000 + ++seq);
        a.t = String.valueOf(System.currentTimeMillis() / 1000);
        a.ck = token();
        byPassport.put(a.passport, a);
        return a;
    }

    /** The account whose passport, t and ck all match the request's, or null. */
    private static Account checked(Map<String, String> p) {
        Account a = byPassport.get(s(p, "passport"));
        return a != null && a.t.equals(s(p, "t")) && a.ck.equals(s(p, "ck")) ? a : null;
    }

    private static Charge charge(Account a, int lpoint, String amount, String channel) {
        Charge c = new Charge();
        c.account = a;
        c.lpoint = lpoint;
        c.amount = amount;
        c.channel = channel;
        return c;
    }

    private static String session(Account a) {
        String id = "S" + token();
        sessions.put(id, a);
        return id;
    }

    private static String token() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || "null".equals(v) ? "" : v;
    }

    private static String sid(Map<String, String> p) {
        return !s(p, "SessionID_LP").isEmpty() ? s(p, "SessionID_LP") : s(p, "sessionID_LP");
    }

    private static String site(Map<String, String> p, String key) {
        return s(p, key).isEmpty() ? data.optString("siteCode", "LP") : s(p, key);
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    /** The answer: code, msg, then the given key-value pairs. */
    private static JSONObject ans(String code, String msg, Object... more) {
        try {
            JSONObject o = new JSONObject().put("code", code).put("msg", msg);
            for (int i = 0; i + 1 < more.length; i += 2) o.put((String) more[i], more[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
