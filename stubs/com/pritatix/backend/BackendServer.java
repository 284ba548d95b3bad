package com.pritatix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend, which cannot be had here: one small server (okhttp's
 * MockWebServer) on a loopback port that answers the paths the app calls, the Java version's
 * api/v1/auth/... and the Kotlin screens' api/..., plus the /ws WebSocket. Lists come from
 * backend-data.json; accounts, sessions, orders, referrals and logs are kept in memory and every
 * answer is computed from them. Control paths for a run or test: POST control/paid
 * (order_number) marks an order paid, POST control/push (device_id, message) pushes a WebSocket
 * message to a device.
 */
public class BackendServer extends Dispatcher {
    private static final String AES_KEY = "pritatix#net2024";
    private static final String AES_IV = "0102030405060708";
    private static final long DAY = 24L * 3600 * 1000;

    private static final class Account {
        String username;
        String password;
        long expire;
    }

    private static final class Device {
        int shareNum;
        int coins;
        int hours;
        String recommUp = "";
    }

    private static final class Order {
        String number;
        String username;
        String desc;
        String money;
        int days;
        int status = 1;
        long time = System.currentTimeMillis();
    }

    private final MockWebServer server = new MockWebServer();
    private final JSONObject data;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> logs = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    private BackendServer() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server.setDispatcher(this);
    }

    /** Starts on 127.0.0.1:port (0 for a free port). */
    public static BackendServer start(int port) throws Exception {
        BackendServer backend = new BackendServer();
        backend.server.start(InetAddress.getByName("127.0.0.1"), port);
        return backend;
    }

    /** Closes the port at once; a request still being served may outlive this call. */
    public void stop() {
        try {
            server.shutdown();
        } catch (IOException stillBusy) {
            // MockWebServer closed its port before it gave up waiting for its threads
        }
    }

    /** The base URL, ending in "/": the value of the app's backend setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** host:port: the value of the app's WebSocket setting (MMKV SECOND_B). */
    public String wsHost() {
        return "127.0.0.1:" + server.getPort();
    }

    public String uploadedLog(String deviceId) {
        return logs.get(deviceId);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            HttpUrl url = request.getRequestUrl();
            String path = url.encodedPath();
            Map<String, String> p = params(request);
            if (path.equals("/ws")) {
                return new MockResponse().withWebSocketUpgrade(socketListener(p.get("device_id")));
            }
            Account user = user(request, p);
            String device = p.containsKey("device_id") ? p.get("device_id") : p.getOrDefault("deviceid", "");
            Object reply = path.startsWith("/api/v1/auth/") ? auth(path.substring(13), p, user, device)
                    : path.startsWith("/api/") ? kotlin(path.substring(5), p, user, device)
                    : control(path, p);
            if (reply == null) {
                return new MockResponse().setResponseCode(404).setBody("not found");
            }
            String type = reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            return new MockResponse().setHeader("Content-Type", type).setBody(reply.toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The Java version's paths (success is code 1000; some data fields are AES). */
    private Object auth(String path, Map<String, String> p, Account user, String device) throws Exception {
        String base = baseUrl();
        switch (path) {
            case "official_uri":
                return new JSONObject().put("customer_url", base + "support").put("website_link", base)
                        .put("server_url", base).put("play_url", base + "download/app.apk");
            case "recharge/packages":
                return reply(1000, "ok").put("data", encrypt(data.getJSONArray("java_plans").toString()));
            case "install":
                return p.getOrDefault("android", "").isEmpty() ? reply(1001, "缺少设备标识") : reply(1000, "ok");
            case "login": {
                Account account = accounts.get(p.getOrDefault("username", ""));
                if (account == null) return reply(1001, "账号不存在");
                if (!account.password.equals(p.get("password"))) return reply(1002, "密码错误");
                Device d = device(device);
                return reply(1000, "登录成功").put("data", encrypt(new JSONObject().put("token", newToken(account))
                        .put("username", account.username).put("expire_time", expire(account))
                        .put("recommend_sum", String.valueOf(d.shareNum)).put("recommend_hours", String.valueOf(d.hours))
                        .put("recommend_up", d.recommUp).toString()));
            }
            case "visitor": {
                Device d = device(device);
                return reply(1000, "ok").put("device_id", device).put("recommend_sum", String.valueOf(d.shareNum))
                        .put("recommend_hours", String.valueOf(d.hours)).put("recommend_up", d.recommUp);
            }
            case "order/create": {
                if (user == null) return reply(1003, "请先登录");
                JSONObject plan = find(data.getJSONArray("java_plans"), "index", p.getOrDefault("index", ""));
                if (plan == null) return reply(1004, "套餐不存在");
                String payType = p.getOrDefault("pay_type", "");
                boolean uPay = payType.equals("U支付");
                Order order = newOrder(user, plan.getString("vipType"), uPay ? plan.getString("uPrice") : plan.getString("vipPrice"), plan.getInt("days"));
                return reply(1000, "下单成功").put("data", encrypt(new JSONObject()
                        .put("pay_url", uPay ? data.getString("usdt_address") : base + "pay/" + order.number)
                        .put("pay_channel", uPay ? "UPay" : payType).put("order_number", order.number).toString()));
            }
            case "order/status": {
                Order order = orders.get(p.getOrDefault("order_number", ""));
                if (order == null) return reply(1004, "订单不存在");
                return reply(1000, "ok").put("data", encrypt(new JSONObject().put("order_status", order.status).toString()));
            }
            case "logout":
                if (user == null) return reply(1003, "未登录");
                tokens.values().removeIf(name -> name.equals(user.username));
                return reply(1000, "退出成功");
            case "password":
                if (user == null) return reply(1003, "未登录");
                if (p.getOrDefault("password", "").trim().isEmpty()) return reply(1005, "密码不能为空");
                user.password = p.get("password");
                return reply(1000, "密码修改成功");
            case "delete":
                if (user == null) return reply(1003, "未登录");
                if (!user.password.equals(p.get("password"))) return reply(1002, "密码错误");
                accounts.remove(user.username);
                tokens.values().removeIf(name -> name.equals(user.username));
                return reply(1000, "账号已注销");
            case "referrer":
                return bind(device, p.getOrDefault("recommend_id", ""), user, 1000, 1006);
            case "log":
                if (p.getOrDefault("log", "").isEmpty()) return reply(1009, "日志为空");
                logs.put(device, p.get("log"));
                return reply(1000, "上传成功");
            default:
                return null;
        }
    }

    /** The Kotlin screens' paths (success is code 0), named by the config. */
    private Object kotlin(String path, Map<String, String> p, Account user, String device) throws Exception {
        String base = baseUrl();
        switch (path) {
            case "config": {
                JSONObject config = new JSONObject(data.getJSONObject("texts").toString());
                for (String name : new String[]{"login", "register", "info", "userinfo", "rules", "bind", "node",
                        "vips", "tickets", "free", "faq", "lines", "notice"}) {
                    config.put("api_" + name, base + "api/" + name);
                }
                return config.put("api_forgot", base + "forgot").put("api_share", base.substring(0, base.length() - 1))
                        .put("api_reward_action", base).put("reload_ad", "1").put("reload_interval", "60")
                        .put("ads_loops", "[{\"id\":1}]").put("videos_loops", "[{\"id\":1,\"action\":\"" + base + "\"}]")
                        .put("app_version", data.getString("app_version"))
                        .put("new_event_message", data.getString("new_event_message"));
            }
            case "register": {
                String name = p.getOrDefault("account", "");
                if (accounts.containsKey(name)) return new JSONObject().put("code", 1).put("msg", "账号已存在");
                Account account = new Account();
                account.username = name;
                account.password = p.getOrDefault("passwd", "");
                accounts.put(name, account);
                return kotlinLogin(account, device, "注册成功");
            }
            case "login": {
                Account account = accounts.get(p.getOrDefault("account", ""));
                if (account == null || !account.password.equals(p.get("passwd"))) {
                    return new JSONObject().put("code", 1).put("msg", "账号或密码错误");
                }
                return kotlinLogin(account, device, "登录成功");
            }
            case "info":
                return info(device, null);
            case "userinfo":
                return user == null ? new JSONObject().put("code", 1).put("msg", "未登录") : info(device, user);
            case "rules":
                return new JSONObject().put("rules", data.getJSONArray("rules").toString())
                        .put("colors", data.getJSONArray("rule_colors").toString());
            case "bind":
                return bind(device, p.getOrDefault("code", ""), user, 0, 1);
            case "node": {
                // an empty area_id is the automatic choice: the first line this user may use
                String area = p.getOrDefault("area_id", "");
                JSONArray groups = data.getJSONArray("lines");
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray lines = groups.getJSONObject(i).getJSONArray("data");
                    for (int j = 0; j < lines.length(); j++) {
                        JSONObject line = lines.getJSONObject(j);
                        boolean asked = area.isEmpty() || String.valueOf(line.getInt("id")).equals(area);
                        if (asked && (!line.getBoolean("vip") || isVip(user))) {
                            return new JSONObject().put("id", line.getInt("id")).put("name", line.getString("name"))
                                    .put("server", "127.0.0.1").put("port", 10800 + line.getInt("id"));
                        }
                    }
                }
                return "";
            }
            case "vips": {
                JSONArray result = new JSONArray();
                JSONArray plans = data.getJSONArray("vip_plans");
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject plan = plans.getJSONObject(i);
                    JSONObject ps = new JSONObject().put("title", plan.getString("title")).put("isprom", 0)
                            .put("issale", plan.getInt("issale")).put("sale_left", 0).put("sale_time", 0)
                            .put("price", plan.getInt("price")).put("o_price", plan.getInt("o_price"))
                            .put("mid_desc", plan.getString("mid_desc")).put("right_desc", plan.getString("right_desc"))
                            .put("product", plan.getString("product"));
                    result.put(new JSONObject().put("id", plan.getInt("id")).put("apiurl", base + "api/ticket?plan=" + plan.getInt("id"))
                            .put("enable", 1).put("enable_desc", "").put("level", plan.getInt("level")).put("ps", ps));
                }
                return new JSONObject().put("result", result);
            }
            case "ticket": {
                if (user == null) return new JSONObject().put("code", "1").put("msg", "请先登录");
                JSONObject plan = find(data.getJSONArray("vip_plans"), "id", p.getOrDefault("plan", ""));
                if (plan == null) return new JSONObject().put("code", "1").put("msg", "套餐不存在");
                Order order = newOrder(user, plan.getString("title"), String.valueOf(plan.getInt("price")), plan.getInt("days"));
                return new JSONObject().put("code", "0").put("msg", "订单已创建").put("orderno", order.number)
                        .put("notify", base + "api/notify?orderno=" + order.number);
            }
            case "notify":
                // Play purchase tokens cannot be verified here: no purchase is ever accepted.
                return new JSONObject().put("code", "1").put("msg", "支付凭证无效");
            case "tickets": {
                JSONArray list = new JSONArray();
                for (Order order : orders.values()) {
                    if (user != null && order.username.equals(user.username)) {
                        list.put(new JSONObject().put("id", order.number).put("ordno", order.number)
                                .put("time", format(order.time)).put("status", order.status)
                                .put("statustxt", order.status == 2 ? "已支付" : "待支付")
                                .put("rela_money", order.money).put("despt", order.desc));
                    }
                }
                return new JSONObject().put("data", list);
            }
            case "free": {
                JSONArray result = new JSONArray();
                JSONArray items = data.getJSONArray("free_items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject ps = new JSONObject().put("title", item.getString("title")).put("isprom", 0)
                            .put("issale", 0).put("sale_left", 0).put("sale_time", 0).put("price", item.getInt("price"))
                            .put("o_price", item.getInt("price")).put("mid_desc", item.getInt("days") + "天").put("right_desc", "");
                    result.put(new JSONObject().put("id", item.getInt("id")).put("apiurl", base + "api/exchange?item=" + item.getInt("id"))
                            .put("enable", 1).put("enable_desc", "").put("level", 2).put("ps", ps));
                }
                return new JSONObject().put("result", result);
            }
            case "exchange": {
                JSONObject item = find(data.getJSONArray("free_items"), "id", p.getOrDefault("item", ""));
                if (item == null) return new JSONObject().put("code", 1).put("msg", "兑换项目不存在");
                if (user == null) return new JSONObject().put("code", 1).put("msg", "请先登录");
                Device d = device(device);
                if (d.coins < item.getInt("price")) return new JSONObject().put("code", 1).put("msg", "雷币不足");
                d.coins -= item.getInt("price");
                extend(user, item.getInt("days"));
                return new JSONObject().put("code", 0).put("msg", "兑换成功");
            }
            case "faq":
                return new JSONObject().put("data", data.getJSONArray("faq"));
            case "lines": {
                JSONArray res = new JSONArray();
                JSONArray groups = data.getJSONArray("lines");
                boolean vip = isVip(user);
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    JSONArray lines = new JSONArray();
                    JSONArray from = group.getJSONArray("data");
                    for (int j = 0; j < from.length(); j++) {
                        JSONObject line = from.getJSONObject(j);
                        boolean enable = vip || !line.getBoolean("vip");
                        lines.put(new JSONObject().put("id", line.getInt("id")).put("name", line.getString("name"))
                                .put("enable", enable ? 1 : 0).put("enable_desc", enable ? "" : "该线路仅限VIP会员使用"));
                    }
                    res.put(new JSONObject().put("cid", group.getInt("cid")).put("cname", group.getString("cname"))
                            .put("open", group.getInt("open")).put("data", lines));
                }
                return new JSONObject().put("res", res);
            }
            case "notice":
                return data.getJSONObject("notice");
            default:
                return null;
        }
    }

    private Object control(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/control/paid": {
                Order order = orders.get(p.getOrDefault("order_number", ""));
                if (order == null) return reply(1004, "订单不存在");
                if (order.status != 2) {
                    order.status = 2;
                    Account account = accounts.get(order.username);
                    if (account != null) extend(account, order.days);
                }
                return reply(1000, "ok");
            }
            case "/control/push": {
                WebSocket socket = sockets.get(p.getOrDefault("device_id", ""));
                return socket != null && socket.send(p.getOrDefault("message", "")) ? reply(1000, "ok") : reply(1010, "设备未连接");
            }
            case "/support":
                return "<html><body><h3>在线客服</h3><p>请描述您遇到的问题。</p></body></html>";
            case "/forgot":
                return "<html><body><h3>找回密码</h3><p>请联系在线客服重置密码。</p></body></html>";
            default:
                return path.startsWith("/pay/") && orders.containsKey(path.substring(5))
                        ? "<html><body><h3>订单 " + path.substring(5) + "</h3><p>请完成支付。</p></body></html>" : null;
        }
    }

    private WebSocketListener socketListener(String deviceId) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.put(deviceId == null ? "" : deviceId, webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (text.contains("\"ping\"")) {
                    webSocket.send("{\"action\":\"pong\"}");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(deviceId == null ? "" : deviceId, webSocket);
                webSocket.close(1000, null);
            }
        };
    }

    /** Binds device to the device with share code [code]; both sides gain the referral reward. */
    private JSONObject bind(String device, String code, Account user, int ok, int fail) throws Exception {
        Device self = device(device);
        if (code.isEmpty() || !devices.containsKey(code)) return reply(fail, "分享码不存在");
        if (code.equals(device)) return reply(fail, "不能填写自己的分享码");
        if (!self.recommUp.isEmpty()) return reply(fail, "已经填写过分享码");
        Device referrer = devices.get(code);
        self.recommUp = code;
        referrer.shareNum++;
        referrer.hours += data.getInt("referral_hours");
        referrer.coins += data.getInt("referral_coins");
        if (user != null) extend(user, 1);
        return reply(ok, "绑定成功");
    }

    private JSONObject kotlinLogin(Account account, String device, String msg) throws Exception {
        boolean vip = isVip(account);
        return new JSONObject().put("code", 0).put("msg", msg).put("token", newToken(account))
                .put("level", vip ? 2 : 0).put("level_name", vip ? "VIP会员" : "普通用户")
                .put("endtime", expire(account)).put("username", account.username)
                .put("code_info", info(device, null));
    }

    private JSONObject info(String device, Account user) throws Exception {
        Device d = device(device);
        JSONObject info = new JSONObject().put("code", device).put("share_num", String.valueOf(d.shareNum))
                .put("share_mz", String.valueOf(d.coins)).put("recomm_code", d.recommUp);
        if (user != null) {
            info.put("user_level", isVip(user) ? "2" : "0").put("user_endtime", expire(user));
        }
        return info;
    }

    private Account user(RecordedRequest request, Map<String, String> p) {
        String auth = request.getHeader("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : p.getOrDefault("token", "");
        String name = tokens.get(token);
        return name == null ? null : accounts.get(name);
    }

    private Device device(String id) {
        return devices.computeIfAbsent(id, k -> new Device());
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.username);
        return token;
    }

    private Order newOrder(Account user, String desc, String money, int days) {
        Order order = new Order();
        order.number = "PX" + System.currentTimeMillis() + orders.size();
        order.username = user.username;
        order.desc = desc;
        order.money = money;
        order.days = days;
        orders.put(order.number, order);
        return order;
    }

    private static boolean isVip(Account account) {
        return account != null && account.expire > System.currentTimeMillis();
    }

    private static void extend(Account account, int days) {
        account.expire = Math.max(account.expire, System.currentTimeMillis()) + days * DAY;
    }

    private static String expire(Account account) {
        return account.expire == 0 ? "未开通" : format(account.expire);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).get(key).toString().equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject reply(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(RecordedRequest request) {
        Map<String, String> p = new HashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        String body = request.getBody().readUtf8();
        List<String> pairs = new ArrayList<>(List.of(body.split("&")));
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
