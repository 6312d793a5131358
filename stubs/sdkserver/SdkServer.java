/*
 * Stand-in for the SDK's own HTTP server (https://m.sdkhost.example/api/index.php, one endpoint
 * told apart by the form field "action") and its payment notify url, which cannot be had here.
 * Plain Java on 127.0.0.1; accounts, orders and roles live in memory. It cannot ask Facebook
 * whether an access token is good, nor Google whether a purchase signature is: it takes both as
 * given. Start it with: java -cp target/classes sdkserver.SdkServer 8099
 * and point the app at it with the system property sdk.server=http://127.0.0.1:8099.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer implements HttpHandler {

    static final String NOTIFY_URL = "https://m.sdkhost.example/api/notify";
    static final String GAME_ID = "1636";

    static class Account {
        String uid, token, sid, nickname, loginType;
        Map<String, String> role = new HashMap<>();
    }

    static class Order {
        String token, productId;
        boolean paid;
    }

    private final HttpServer server;
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byFacebook = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** The tokens whose login type was asked, in order. */
    public final List<String> loginTypeAsked = new ArrayList<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + s.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    /** The role last reported for the account with this token (status, game_level, role_name, server_id). */
    public synchronized Map<String, String> role(String token) {
        return byToken.get(token).role;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String body;
        synchronized (this) {
            body = exchange.getRequestURI().getPath().equals("/api/notify") ? notify(form) : action(form);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String action(Map<String, String> f) {
        String action = f.get("action") == null ? "" : f.get("action");
        Account account = byToken.get(f.get("token"));
        switch (action) {
            case "user.fastlogin": {
                String device = f.get("device_no");
                if (empty(device)) return refuse("no device_no");
                boolean made = !byDevice.containsKey(device);
                if (made) byDevice.put(device, newAccount("fast"));
                return login(byDevice.get(device), made);
            }
            case "user.login_by_token":
                return account == null ? refuse("token login failed") : login(account, false);
            case "user.connect": {
                if (!"facebook".equals(f.get("open_code"))) return refuse("unknown open_code");
                String data = f.get("open_data") == null ? "" : f.get("open_data");
                String id = field(data, "id");
                String key = empty(id) ? field(data, "access_token") : id;
                if (empty(key)) return refuse("no facebook user");
                boolean made = !byFacebook.containsKey(key);
                if (made) byFacebook.put(key, newAccount("facebook"));
                return login(byFacebook.get(key), made);
            }
            case "user.get_login_type":
                if (account == null) return refuse("unknown token");
                loginTypeAsked.add(account.token);
                return json("status", true, "login_type", account.loginType);
            case "game.info":
                if (account == null) return refuse("unknown token");
                if (!GAME_ID.equals(f.get("id"))) return refuse("unknown game");
                return json("status", true, "down_url", "https://m.sdkhost.example/game/" + GAME_ID + "/index.html",
                        "game_icon", "https://m.sdkhost.example/game/" + GAME_ID + "/icon.png", "game_name", "主城");
            case "order.create": {
                if (account == null) return refuse("请先登录");
                String item = f.get("item_name");
                if (empty(item)) return refuse("商品不存在");
                Order order = new Order();
                order.token = account.token;
                order.productId = item.toLowerCase().replaceAll("[^a-z0-9]+", "_");
                String orderId = "GM" + (nextOrder++);
                orders.put(orderId, order);
                return json("status", true, "order_id", orderId, "channel_order_info",
                        raw(json("notify_url", NOTIFY_URL, "productId", order.productId)));
            }
            case "system.update_role":
                if (account == null) return refuse("unknown token");
                for (String k : new String[]{"status", "game_level", "role_name", "server_id"}) {
                    account.role.put(k, f.get(k));
                }
                return json("status", true);
            default:
                return refuse("unknown action");
        }
    }

    /** The purchase's developerPayload is the order id; an unpaid order of that product is paid. */
    private String notify(Map<String, String> f) {
        String data = f.get("INAPP_PURCHASE_DATA") == null ? "" : f.get("INAPP_PURCHASE_DATA");
        Order order = orders.get(field(data, "developerPayload"));
        if (!"0".equals(f.get("RESPONSE_CODE")) || empty(f.get("INAPP_DATA_SIGNATURE"))
                || order == null || order.paid || !order.productId.equals(field(data, "productId"))) {
            return refuse("notify refused");
        }
        order.paid = true;
        return "{\"status\":true,\"message\":\"success\"}";
    }

    private Account newAccount(String loginType) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.token = UUID.randomUUID().toString();
        a.sid = UUID.randomUUID().toString();
        a.nickname = "玩家" + a.uid;
        a.loginType = loginType;
        byToken.put(a.token, a);
        return a;
    }

    private static String login(Account a, boolean made) {
        return json("status", true, "token", a.token, "sid", a.sid, "uid", a.uid,
                "nickname", a.nickname, "new_user", made);
    }

    private static String refuse(String errortext) {
        return json("status", false, "errortext", errortext);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static StringBuilder raw(String json) {
        return new StringBuilder(json);
    }

    /** A JSON object of key/value pairs: strings are quoted, booleans and nested raw objects are not. */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote((String) kv[i])).append(':');
            sb.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The string value of a top-level field in a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
