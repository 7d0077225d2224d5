/*
 * Stand-in for the game's servers, which are not rebuilt here: one loopback HTTP server that holds
 * the platform server (/platform/<type>/<name>, JSON in and out), the SDK server (/sdk/...do, form
 * POST, JSON out) and the tracking collector (/track). It answers from its data file
 * (/stubserver-data.json on the classpath: app ids and keys, products, prices, client options,
 * config values) and from the users, guests, third-party accounts, bindings, sessions, orders and
 * events it keeps.
 *
 * Hooks: StubServer.start(port) starts one with fresh state on 127.0.0.1, stop() ends it; events(),
 * sdkOrders(), payResults(), invites() and bindings() return copies of what it keeps.
 * main() starts one on 18080 and keeps it running.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** The fields each SDK caller hashes after appId and the app key, in its order. */
    private static final Map<String, String[]> SIGNED = Map.of(
            "/config/client.do", new String[]{"clientId", "os", "sdkVer"},
            "/guest_user_init.do", new String[]{"sdkVer", "clientId", "ots", "token", "userId"},
            "/binding.do", new String[]{"accessToken", "clientId", "extInfo", "ots", "platform", "prePlatform", "preUserId", "sdkVer", "userId"},
            "/pay/products.do", new String[]{"channel", "clientId", "ots", "sdkVer"},
            "/pay/create_order.do", new String[]{"channel", "clientId", "currencyCode", "extInfo", "orderAmountMicros", "ots", "productId", "sdkVer", "serverId", "userId"},
            "/pay/pay_result.do", new String[]{"channel", "clientId", "orderId", "payAmountMicros", "sdkVer", "serverId", "status", "trxId", "trxToken", "userId"});

    /** Platform login component name -> the SDK server's account kind. */
    private static final Map<String, String> KINDS = Map.of("ghwFacebook", "FACEBOOK", "ghwGoogle", "GOOGLE");

    private static class User {
        final String id;
        int openId;
        String guestToken;
        final Map<String, String> accounts = new HashMap<>(); // kind -> third-party token

        User(String id) {
            this.id = id;
        }
    }

    private record Reply(int status, JSONObject body) {
    }

    private interface Service {
        Reply answer(String path, String body) throws Exception;
    }

    private final HttpServer server;
    private final JSONObject platformApp;
    private final JSONObject sdkApps;

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();   // guest token -> user
    private final Map<String, User> accounts = new HashMap<>(); // kind + " " + token -> user
    private final Map<Integer, User> byOpenId = new HashMap<>();
    private final Map<Integer, String> sessions = new HashMap<>();
    private final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> sdkOrders = new LinkedHashMap<>();
    private final List<JSONObject> payResults = new ArrayList<>();
    private final List<JSONObject> invites = new ArrayList<>();
    private final List<JSONObject> bindings = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private long nextUserId = 100001;
    private int nextOpenId = 5001;
    private long nextOrderId = 700000001L;
    private long nextSdkOrderId = 900000001L;

    private StubServer(int port) throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            platformApp = data.getJSONObject("platform");
            sdkApps = data.getJSONObject("sdkApps");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/platform/", ex -> serve(ex, this::platform));
        server.createContext("/sdk/", ex -> serve(ex, this::sdk));
        server.createContext("/track", ex -> serve(ex, this::track));
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server cannot start on " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        start(18080);
        System.out.println("[stubserver] listening on http://127.0.0.1:18080 (platform, sdk, track)");
    }

    public synchronized List<JSONObject> events() {
        return copy(events);
    }

    /** SDK orders: orderId, userId, serverId, channel, productId, currencyCode, orderAmountMicros, extInfo, defaultCurrency, defaultAmountMicro, status (created, paid, cancelled, failed, rejected). */
    public synchronized List<JSONObject> sdkOrders() {
        return copy(sdkOrders.values());
    }

    /** Each /pay/pay_result.do report: orderId, userId, reported, trxId, answered, msg. */
    public synchronized List<JSONObject> payResults() {
        return copy(payResults);
    }

    /** Each invite notice: faceBookId, accessToken, requestsId. */
    public synchronized List<JSONObject> invites() {
        return copy(invites);
    }

    /** Each binding made through /sdk/binding.do or a platform "-bind": userId, platform, accessToken. */
    public synchronized List<JSONObject> bindings() {
        return copy(bindings);
    }

    private static List<JSONObject> copy(Iterable<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (JSONObject o : list) {
                out.add(new JSONObject(o.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void serve(HttpExchange ex, Service service) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = new Reply(405, new JSONObject().put("ok", false).put("code", 405).put("message", "POST only"));
            } else {
                synchronized (this) {
                    reply = service.answer(path, body);
                }
            }
        } catch (Exception e) {
            reply = new Reply(400, new JSONObject());
            try {
                reply.body().put("ok", false).put("code", 400).put("message", "bad request: " + e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        System.out.println("[stubserver] " + path + " -> " + reply.status() + " " + reply.body());
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- platform server: /platform/<type>/<name>, answers "ok" and else "message" ----

    private Reply platform(String path, String body) throws JSONException {
        JSONObject request = new JSONObject(body);
        String service = path.substring("/platform/".length());
        String name = service.substring(service.indexOf('/') + 1);
        JSONObject response;
        if (service.equals("none/setup")) {
            response = setup(request);
        } else if (service.equals("payment/createOrder")) {
            response = createOrder(request);
        } else if (service.equals("payment/cancelOrder")) {
            response = cancelOrder(request);
        } else if (service.equals("social/inviteFaceBook")) {
            response = invite(request);
        } else if (service.startsWith("login/") && name.endsWith("-bind")) {
            response = platformBind(name.substring(0, name.length() - "-bind".length()), request);
        } else if (service.startsWith("login/")) {
            response = login(name, request);
        } else {
            return new Reply(404, fail("unknown service " + service));
        }
        return new Reply(200, response);
    }

    private JSONObject setup(JSONObject request) throws JSONException {
        if (request.optInt("appId") != platformApp.getInt("appId")) {
            return fail("unknown app id " + request.opt("appId"));
        }
        if (!platformApp.getString("appKey").equals(request.optString("appKey"))) {
            return fail("invalid app key");
        }
        if (request.optInt("channelId") != platformApp.getInt("channelId")) {
            return fail("unknown channel id " + request.opt("channelId"));
        }
        JSONObject response = ok();
        for (String key : new String[]{"chargeRate", "products", "latestVersion", "forceUpgrade", "storeLink", "action", "clientOptions"}) {
            response.put(key, platformApp.get(key));
        }
        return response;
    }

    private JSONObject login(String name, JSONObject request) throws JSONException {
        String token = request.optString("accessToken");
        String kind = KINDS.get(name);
        User user;
        if (name.equals("ghwGuest")) {
            user = guests.get(token);
            if (user == null) {
                return fail("unknown guest token");
            }
        } else if (kind != null) {
            if (token.isEmpty()) {
                return fail("no access token");
            }
            // The token cannot be checked with the provider: it names the account.
            user = accounts.get(kind + " " + token);
            if (user == null) {
                user = newUser();
                link(user, kind, token);
            }
        } else {
            return fail("unknown login type " + name);
        }
        return session(user).put("loginType", name)
                .put("thirdAccount", kind == null ? user.id : token)
                .put("ghwUid", user.id);
    }

    private JSONObject platformBind(String name, JSONObject request) throws JSONException {
        String kind = KINDS.get(name);
        if (kind == null) {
            return fail("cannot bind " + name);
        }
        User user = byOpenId.get(request.optInt("openId"));
        if (user == null) {
            return fail("unknown user " + request.opt("openId"));
        }
        String token = request.optString("accessToken");
        if (token.isEmpty()) {
            return fail("no access token");
        }
        String error = bind(user, kind, token);
        return error != null ? fail(error) : session(user);
    }

    /** A new session for the user's openId: openId, session, sign, timestamp. */
    private JSONObject session(User user) throws JSONException {
        if (user.openId == 0) {
            user.openId = nextOpenId++;
            byOpenId.put(user.openId, user);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        long timestamp = System.currentTimeMillis() / 1000;
        sessions.put(user.openId, session);
        return ok().put("openId", user.openId).put("session", session).put("timestamp", timestamp)
                .put("sign", md5(user.openId + session + timestamp + platformApp.getString("appKey")));
    }

    private JSONObject createOrder(JSONObject request) throws JSONException {
        User user = byOpenId.get(request.optInt("openId"));
        if (user == null) {
            return fail("unknown user " + request.opt("openId"));
        }
        String productId = request.optString("productId");
        int coins = request.optInt("coins");
        // An empty productId is a plain coin charge.
        if (!productId.isEmpty()) {
            JSONObject product = find(platformApp.getJSONArray("products"), productId);
            if (product == null) {
                return fail("unknown product " + productId);
            }
            if (product.getInt("coins") != coins) {
                return fail("coins do not match product " + productId);
            }
        } else if (coins <= 0) {
            return fail("invalid coins " + coins);
        }
        long orderId = nextOrderId++;
        orders.put(orderId, new JSONObject().put("orderId", orderId).put("openId", user.openId)
                .put("productId", productId).put("coins", coins).put("serverId", request.optInt("serverId"))
                .put("userdata", request.optString("userdata")).put("payType", request.optString("payType"))
                .put("status", "created"));
        return ok().put("orderId", orderId);
    }

    private JSONObject cancelOrder(JSONObject request) throws JSONException {
        JSONObject order = orders.get(request.optLong("orderId"));
        if (order == null || order.getInt("openId") != request.optInt("openId")) {
            return fail("unknown order " + request.opt("orderId"));
        }
        order.put("status", "cancelled").put("reason", request.optString("reason"));
        return ok();
    }

    private JSONObject invite(JSONObject request) throws JSONException {
        JSONArray requestsId = request.optJSONArray("requestsId");
        if (request.optString("faceBookId").isEmpty() || requestsId == null || requestsId.length() == 0) {
            return fail("faceBookId and requestsId are required");
        }
        invites.add(new JSONObject().put("faceBookId", request.optString("faceBookId"))
                .put("accessToken", request.optString("accessToken")).put("requestsId", requestsId));
        return ok();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", true);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("ok", false).put("message", message);
    }

    // ---- SDK server: /sdk/...do, form POST, answers "code" 200 ----

    private Reply sdk(String path, String body) throws JSONException {
        Map<String, String> form = parseForm(body);
        String endpoint = path.substring("/sdk".length());
        // The binding caller reads "message", the others "msg"; the config caller reads only the
        // HTTP status.
        String msgKey = endpoint.equals("/binding.do") ? "message" : "msg";
        boolean config = endpoint.equals("/config/client.do");
        if (!SIGNED.containsKey(endpoint)) {
            return new Reply(404, new JSONObject().put("code", 404).put(msgKey, "unknown path " + path));
        }
        JSONObject app = sdkApps.optJSONObject(String.valueOf(form.get("appId")));
        JSONObject refusal = app == null ? sdkError(4002, msgKey, "unknown app id " + form.get("appId"))
                : !signOk(form, app.getString("appKey"), SIGNED.get(endpoint)) ? sdkError(4001, msgKey, "invalid osign") : null;
        if (refusal != null) {
            return new Reply(config ? 403 : 200, refusal);
        }
        JSONObject response = switch (endpoint) {
            case "/config/client.do" -> new JSONObject(app.getJSONObject("config").toString());
            case "/guest_user_init.do" -> guestInit(form);
            case "/binding.do" -> sdkBind(form);
            case "/pay/products.do" -> products(app, form);
            case "/pay/create_order.do" -> createSdkOrder(app, form);
            default -> payResult(form);
        };
        if (!response.has("code")) {
            response.put("code", 200).put(msgKey, "success");
        }
        return new Reply(200, response);
    }

    /** A known user id with its token restores that guest; anything else makes a new guest. */
    private JSONObject guestInit(Map<String, String> form) throws JSONException {
        User user = users.get(form.get("userId"));
        if (user == null || user.guestToken == null || !user.guestToken.equals(form.get("token"))) {
            user = newUser();
            user.guestToken = UUID.randomUUID().toString().replace("-", "");
            guests.put(user.guestToken, user);
        }
        return new JSONObject().put("userId", user.id).put("token", user.guestToken);
    }

    private JSONObject sdkBind(Map<String, String> form) throws JSONException {
        User user = users.get(form.get("userId"));
        if (user == null) {
            return sdkError(4017, "message", "no such user " + form.get("userId"));
        }
        String kind = form.get("platform");
        if (!KINDS.containsValue(kind) || isEmpty(form.get("accessToken"))) {
            return sdkError(400, "message", "unsupported platform or no access token");
        }
        String error = bind(user, kind, form.get("accessToken"));
        return error != null ? sdkError(4015, "message", error) : new JSONObject();
    }

    private JSONObject products(JSONObject app, Map<String, String> form) throws JSONException {
        if (!has(app.getJSONArray("channels"), form.get("channel"))) {
            return sdkError(4003, "msg", "unsupported channel " + form.get("channel"));
        }
        if (!users.containsKey(form.get("userId"))) {
            return sdkError(4017, "msg", "no such user " + form.get("userId"));
        }
        JSONArray ids = new JSONArray();
        JSONArray products = app.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            ids.put(products.getJSONObject(i).getString("productId"));
        }
        return new JSONObject().put("productIds", ids);
    }

    private JSONObject createSdkOrder(JSONObject app, Map<String, String> form) throws JSONException {
        if (!has(app.getJSONArray("channels"), form.get("channel"))) {
            return sdkError(4003, "msg", "unsupported channel " + form.get("channel"));
        }
        if (!users.containsKey(form.get("userId"))) {
            return sdkError(4017, "msg", "no such user " + form.get("userId"));
        }
        JSONObject price = find(app.getJSONArray("products"), form.get("productId"));
        if (price == null) {
            return sdkError(4004, "msg", "unknown product " + form.get("productId"));
        }
        String orderId = String.valueOf(nextSdkOrderId++);
        sdkOrders.put(orderId, new JSONObject().put("orderId", orderId).put("userId", form.get("userId"))
                .put("serverId", form.get("serverId")).put("channel", form.get("channel"))
                .put("productId", form.get("productId")).put("currencyCode", form.get("currencyCode"))
                .put("orderAmountMicros", parseLong(form.get("orderAmountMicros"))).put("extInfo", form.get("extInfo"))
                .put("defaultCurrency", price.getString("currency"))
                .put("defaultAmountMicro", price.getLong("amountMicros")).put("status", "created"));
        return new JSONObject().put("orderId", orderId).put("defaultCurrency", price.getString("currency"))
                .put("defaultAmountMicro", price.getLong("amountMicros"));
    }

    /**
     * Checks the reported order: status 1 pays it when the user and amount (the store's or the
     * server's price) match and a purchase token came; 4 answers a failed check; a cancel or a
     * failure is recorded and echoed.
     */
    private JSONObject payResult(Map<String, String> form) throws JSONException {
        JSONObject order = sdkOrders.get(form.get("orderId"));
        int reported = (int) parseLong(form.get("status"));
        long amount = parseLong(form.get("payAmountMicros"));
        int answered = reported;
        String msg = "success";
        if (order == null || !order.getString("userId").equals(form.get("userId"))) {
            answered = 4;
            msg = "unknown order " + form.get("orderId");
        } else if (reported == 1) {
            if (amount != order.getLong("orderAmountMicros") && amount != order.getLong("defaultAmountMicro")) {
                answered = 4;
                msg = "amount does not match the order";
            } else if (isEmpty(form.get("trxToken"))) {
                answered = 4;
                msg = "no purchase token";
            } else {
                order.put("status", "paid").put("trxId", form.get("trxId"));
            }
            if (answered == 4 && !order.getString("status").equals("paid")) {
                order.put("status", "rejected");
            }
        } else if (!order.getString("status").equals("paid")) {
            order.put("status", reported == 3 ? "cancelled" : "failed");
        }
        payResults.add(new JSONObject().put("orderId", form.get("orderId")).put("userId", form.get("userId"))
                .put("reported", reported).put("trxId", form.get("trxId")).put("answered", answered).put("msg", msg));
        return new JSONObject().put("code", 200).put("msg", msg).put("status", answered);
    }

    private static JSONObject sdkError(int code, String msgKey, String text) throws JSONException {
        return new JSONObject().put("code", code).put(msgKey, text);
    }

    /**
     * The osign is MD5 of appId, the app key and the signed fields. HttpRequest sends a null value
     * empty while its caller hashed "null", so present empty fields are tried both ways; a field
     * sent without "=" (a null form pair) is "null", an absent one is empty.
     */
    private static boolean signOk(Map<String, String> form, String appKey, String[] fields) {
        for (boolean emptyIsNull : new boolean[]{false, true}) {
            StringBuilder sb = new StringBuilder().append(form.get("appId")).append(appKey);
            for (String field : fields) {
                String v = form.containsKey(field) ? form.get(field) : "";
                sb.append(emptyIsNull && "".equals(v) ? null : v);
            }
            if (md5(sb.toString()).equals(form.get("osign"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- tracking collector: /track, the event JSON, answers "code" 200 ----

    private Reply track(String path, String body) throws JSONException {
        JSONObject event = new JSONObject(body);
        if (!sdkApps.has(event.optString("appid"))) {
            return new Reply(200, new JSONObject().put("code", 4002).put("message", "unknown appid " + event.optString("appid")));
        }
        if (event.optString("event").isEmpty()) {
            return new Reply(200, new JSONObject().put("code", 400).put("message", "no event name"));
        }
        events.add(event);
        return new Reply(200, new JSONObject().put("code", 200));
    }

    // ---- shared state helpers ----

    private User newUser() {
        User user = new User(String.valueOf(nextUserId++));
        users.put(user.id, user);
        return user;
    }

    private void link(User user, String kind, String token) {
        user.accounts.put(kind, token);
        accounts.put(kind + " " + token, user);
    }

    /** Binds a third-party account to the user; null, or why it is refused. */
    private String bind(User user, String kind, String token) throws JSONException {
        if (user.accounts.containsKey(kind)) {
            return "user " + user.id + " already has a " + kind + " account bound";
        }
        if (accounts.containsKey(kind + " " + token)) {
            return "this " + kind + " account is already bound";
        }
        link(user, kind, token);
        bindings.add(new JSONObject().put("userId", user.id).put("platform", kind).put("accessToken", token));
        return null;
    }

    private static JSONObject find(JSONArray products, String productId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean has(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
