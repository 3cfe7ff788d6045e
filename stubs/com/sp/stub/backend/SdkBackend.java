/*
 * Stand-in for the SDK's backend server (SDK_URL in plugin_config.properties), which can't be had here.
 * It speaks the client's protocol (ParamsGenerate: AES/CBC/PKCS5 of {"uri", "_POST"|"_GET"} posted as form
 * field "data" to BASE_URL + "1" + iv; encrypted answers are [AES(key, iv2, json), iv2]) and keeps real
 * state in memory: accounts, sessions, phone captchas, open-auth identities, orders, work orders and
 * the WebSocket (wss) connections that paid orders are pushed on. Served by okhttp's MockWebServer on
 * loopback; /sdk/config answers from stubs/backend-config.properties.
 */
package com.sp.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class SdkBackend extends Dispatcher {

    static class Account {
        int uid;
        String username, password, phone = "", idCard = "", realName = "";
        /** The devices (device_imei) that signed this account in by phone code. */
        final Set<String> phoneDevices = new HashSet<>();
    }

    static class Session {
        String id, token;
        Account account;
        long timestamp;
    }

    static class Order {
        String id, username, amount, product, extra, serverId, role, platform, purchase;
        boolean paid, firstPay, delivered;
    }

    static class WorkOrder {
        int id;
        String username, title, email, status = "0", rate = "0";
        long time;
        List<JsonObject> entries = new ArrayList<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");

    private final String key, host;
    private final int port;
    private final File settingsFile;
    private final Properties settings = new Properties();
    private final MockWebServer http = new MockWebServer(), wss = new MockWebServer();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> openIds = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, WorkOrder> workOrders = new LinkedHashMap<>();
    private final List<String> devices = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();
    private final List<Ws> sockets = new ArrayList<>();
    private final List<String> uris = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private JsonObject notice = o("status", 0);
    private boolean answerPings = true;
    private int nextId = 10000;
    private Session newSession;

    private SdkBackend(String key, String host, int port, File settingsFile) {
        this.key = key;
        this.host = host;
        this.port = port;
        this.settingsFile = settingsFile;
    }

    /** Starts on the host:port of SDK_URL in src/main/assets/plugin_config.properties (under the working directory). */
    public static SdkBackend start() throws IOException {
        return start(new File("src/main/assets/plugin_config.properties"));
    }

    /** The project root is found from the plugin config: key from res/values, settings from stubs/. */
    public static SdkBackend start(File pluginConfig) throws IOException {
        File root = pluginConfig.getAbsoluteFile().getParentFile().getParentFile().getParentFile().getParentFile();
        Properties plugin = load(pluginConfig);
        URI url = URI.create(plugin.getProperty("SDK_URL").trim());
        String key = null;
        File[] values = new File(root, "src/main/res/values").listFiles();
        for (File f : values == null ? new File[0] : values) {
            Matcher m = Pattern.compile("name=\"pupu_client_id\"[^>]*>([^<]*)<")
                    .matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (m.find()) key = m.group(1).trim();
        }
        if (key == null) throw new IOException("string pupu_client_id not found under " + root + "/src/main/res/values");
        SdkBackend b = new SdkBackend(key, url.getHost(), url.getPort(), new File(root, "stubs/backend-config.properties"));
        b.settings.putAll(load(b.settingsFile));
        b.listen();
        return b;
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private void listen() throws IOException {
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (trustStore != null) {
            // the certificate is stored unencrypted, so the JVM reads it with or without a trustStorePassword
            String protection = System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
            try (OutputStream out = new FileOutputStream(trustStore)) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setCertificateEntry("sdk-backend", cert.certificate());
                ks.store(out, System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
            } catch (Exception e) {
                throw new IOException("can't write the trust store " + trustStore, e);
            } finally {
                if (protection == null) System.clearProperty("keystore.pkcs12.certProtectionAlgorithm");
                else System.setProperty("keystore.pkcs12.certProtectionAlgorithm", protection);
            }
        }
        wss.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        wss.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest req) {
                return socketConnect(req);
            }
        });
        http.setDispatcher(this);
        InetAddress loopback = InetAddress.getByName(host);
        if (!loopback.isLoopbackAddress()) throw new IOException("SDK_URL host " + host + " is not loopback");
        wss.start(loopback, 0);
        http.start(loopback, port);
    }

    public void stop() throws IOException {
        synchronized (this) {
            for (Ws s : new ArrayList<>(sockets)) s.ws.close(1001, "server stop");
        }
        wss.shutdown();
        http.shutdown();
    }

    public static void main(String[] args) throws Exception {
        SdkBackend b = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println("SDK backend stand-in on " + b.base() + " (wss port " + b.wss.getPort() + ")");
        Thread.currentThread().join();
    }

    // ---- API for tests ----

    /** The (decrypted) uri of each request, in order; plain requests and pages by their path. */
    public synchronized List<String> uris() {
        return new ArrayList<>(uris);
    }

    /** The fields of the last request to uri, or null. */
    public synchronized Map<String, String> lastParams(String uri) {
        return lastParams.get(norm(uri));
    }

    /** Overrides a value of backend-config.properties. */
    public synchronized void setConfig(String name, String value) {
        settings.setProperty(name, value);
    }

    /** The announcement /form/item/get/model/game_announcement serves (type 1 scroll, 2 dialog). */
    public synchronized void setNotice(int type, String text, String link, long startTime, long endTime) {
        notice = o("status", 1, "type", type, "notice", text, "link", link, "start_time", startTime, "end_time", endTime);
    }

    /** The order is paid (as the payment provider would report) and pushed to its account's sockets. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        pay(o, null);
    }

    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    public synchronized String lastOrderId() {
        String id = null;
        for (String k : orders.keySet()) id = k;
        return id;
    }

    /** The captcha last "sent" to a phone, or null. */
    public synchronized String captcha(String phone) {
        return captchas.get(phone);
    }

    /** Customer service answers a work order. */
    public synchronized void replyWorkOrder(int id, String text) {
        WorkOrder w = workOrders.get(id);
        if (w == null) throw new IllegalArgumentException("no work order " + id);
        w.entries.add(entry(2, text, new JsonArray()));
        w.status = "2";
        w.rate = "0";
    }

    /** Whether pings get their pong; false stands for a link that has stopped carrying the answers. */
    public synchronized void answerPings(boolean answer) {
        answerPings = answer;
    }

    public synchronized int openSockets() {
        return sockets.size();
    }

    public String base() {
        return "http://" + host + ":" + port + "/";
    }

    // ---- HTTP ----

    @Override
    public synchronized MockResponse dispatch(RecordedRequest req) {
        newSession = null;
        String path = req.getRequestUrl().encodedPath();
        Map<String, String> form = new LinkedHashMap<>();
        List<String[]> files = new ArrayList<>();
        for (String n : req.getRequestUrl().queryParameterNames()) form.put(n, req.getRequestUrl().queryParameter(n));
        readBody(req, form, files);
        String cookie = cookie(req.getHeader("Cookie"));
        try {
            MockResponse r;
            if (path.matches("/1[0-9A-Za-z]{16}")) {
                String data = form.get("data");
                if (data == null) return json(false, err(400, "missing data"));
                JsonObject root = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, path.substring(2), data)).getAsJsonObject();
                String uri = norm(root.get("uri").getAsString());
                JsonObject in = root.has("_POST") ? root.getAsJsonObject("_POST") : root.getAsJsonObject("_GET");
                Map<String, String> p = strings(in);
                record(uri, p);
                Session s = sessions.get(p.containsKey("session_id") ? p.get("session_id") : cookie);
                if (uri.equals("/pay/order/submit")) return paySubmit(p);
                r = json(!uri.equals("/sdk/valid_user"), api(uri, p, s));
            } else {
                record(path, form);
                Session s = sessions.get(cookie);
                if (path.equals("/work_order/item/submit")) r = json(false, submitWorkOrder(form, files, s));
                else if (path.equals("/form/item/get/model/game_announcement")) r = json(false, o("status", 0, "data", notice));
                else r = page(path, form, s, req.getMethod());
            }
            if (newSession != null) r.addHeader("Set-Cookie", "session_id=" + newSession.id + "; Path=/");
            return r;
        } catch (Exception e) {
            return json(false, err(400, "bad request: " + e));
        }
    }

    private JsonObject api(String uri, Map<String, String> p, Session s) throws Exception {
        Account a = s == null ? null : s.account;
        switch (uri) {
            case "/sdk/config": return config();
            case "/sdk/device_active":
                if (!devices.contains(p.get("device_imei"))) devices.add(p.get("device_imei"));
                return ok("激活成功");
            case "/sdk/enter_game":
            case "/sdk/valid_user":
                return a != null || accounts.containsKey(p.get("username")) ? ok("") : err(-1, "用户不存在");
            case "/user/center/anti_addiction":
                if (a == null) return err(-1, "未登录");
                if (a.idCard.isEmpty()) return err(-1, "未实名认证");
                int age = age(a.idCard);
                return o("status", 0, "is_adult", age >= 18 ? 1 : 0, "age", age, "msg", age >= 18 ? "已成年" : "未成年");
            case "/register": return register(p);
            case "/login": {
                Account acc = accounts.get(p.get("username"));
                if (acc == null) return err(3, "账号不存在");
                if (!acc.password.equals(p.get("password")) && !quickLogin(acc, p)) return err(2, "密码错误");
                return loginInfo(acc, false);
            }
            case "/bootstrap/login_way": return o("status", 0, "msg", "", "login_way", list("login_way"));
            case "/login/openid/!/type/cellphone": return phoneLogin(p);
            case "/user/center/get_pass": return getPass(p);
            case "/user/center/edit_pass":
                if (a == null) return err(-1, "未登录");
                if (!a.password.equals(p.get("old_password"))) return err(2, "原密码错误");
                if (empty(p.get("password"))) return err(2, "新密码不能为空");
                a.password = p.get("password");
                return ok("密码修改成功");
            case "/user/center/cellphone": return bindPhone(p, a);
            case "/user/center/certification": return certify(a, p.get("name"), p.get("id_card"));
            case "/user/cp_user/show":
                return a == null ? err(-1, "未登录") : o("status", 0, "msg", "", "cp_uid", String.valueOf(a.uid));
            case "/bootstrap/pay_way":
                return amount(p.get("amount")) <= 0 ? err(2, "金额错误") : o("status", 0, "msg", "", "pay_way", list("pay_way"));
            case "/sdk/yapsw": return o("status", 0, "msg", "", "bool", list("pay_way").contains("h5"));
            case "/pay/order/get_push_orders": {
                if (a == null) return err(-1, "未登录");
                JsonArray data = new JsonArray();
                for (Order o : orders.values())
                    if (o.paid && !o.delivered && o.username.equals(a.username)) data.add(push(o));
                return o("status", 0, "msg", "", "data", data);
            }
            case "/sdk/callback_pay_log": {
                Order o = orders.get(p.get("order_id"));
                if (o == null || !o.paid) return err(2, "订单不存在或未支付");
                o.delivered = true;
                return ok("");
            }
            case "/game/combine_sdk/login": {
                JsonObject r = openAuth(p.get("cp"), strings(JsonParser.parseString(p.getOrDefault("data", "{}")).getAsJsonObject()));
                if (r.get("status").getAsInt() != 0) return r;
                JsonObject u = r.getAsJsonObject("user");
                return o("status", 0, "msg", "登录成功", "username", u.get("username"), "token", u.get("token"),
                        "timestamp", r.get("timestamp"), "session_id", r.get("session_id"), "is_register", r.get("is_register"));
            }
            case "/game/combine_sdk/pay": return order(p, p.get("cp"), accounts.get(p.get("username")));
            case "/work_order/item/list": {
                if (a == null) return err(-1, "未登录");
                JsonArray data = new JsonArray();
                for (WorkOrder w : workOrders.values())
                    if (w.username.equals(a.username))
                        data.add(o("id", String.valueOf(w.id), "title", w.title, "status", w.status, "rate", w.rate, "create_time", w.time));
                return o("status", 0, "msg", "", "data", data);
            }
            case "/work_order/item/detail":
            case "/work_order/item/read": {
                WorkOrder w = workOrders.get(Integer.valueOf(p.getOrDefault("id", "0")));
                if (a == null || w == null || !w.username.equals(a.username)) return err(2, "工单不存在");
                if (uri.endsWith("read")) {
                    w.rate = "1";
                    return ok("");
                }
                JsonArray data = new JsonArray();
                for (JsonObject e : w.entries) data.add(e);
                return o("status", 0, "msg", "", "data", data);
            }
        }
        if (uri.startsWith("/pay/open_auth/order/!/platform/"))
            return order(p, uri.substring(uri.lastIndexOf('/') + 1), a);
        if (uri.startsWith("/pay/open_auth/callback/!/platform/google/game_id/")) return googleCallback(p);
        if (uri.startsWith("/login/open_auth/!/platform/")) return openAuth(uri.substring(uri.lastIndexOf('/') + 1), p);
        return err(404, "unknown uri " + uri);
    }

    private JsonObject config() {
        JsonObject c = new JsonObject();
        for (String k : settings.stringPropertyNames()) {
            if (k.equals("login_way") || k.equals("pay_way") || k.equals("latest_version") || k.equals("force_update")
                    || k.equals("register_open")) continue;
            if (k.equals("report_level")) {
                JsonArray levels = new JsonArray();
                for (String l : list(k)) levels.add(Integer.parseInt(l));
                c.add(k, levels);
            } else c.add(k, typed(settings.getProperty(k)));
        }
        c.add("version_control", o("latest_version", settings.getProperty("latest_version", ""),
                "force_update", Boolean.parseBoolean(settings.getProperty("force_update", "false").trim())));
        return o("status", 0, "msg", "", "config", c);
    }

    private JsonObject register(Map<String, String> p) {
        String u = p.get("username"), pw = p.get("password");
        if (empty(u) || empty(pw)) return err(2, "用户名和密码不能为空");
        if (!"1".equals(settings.getProperty("register_open", "1").trim())) return err(4, "暂停注册");
        if (accounts.containsKey(u)) return err(1, "用户名已存在");
        Account a = account(u, pw);
        return o("status", 0, "msg", "注册成功", "username", a.username);
    }

    private JsonObject phoneLogin(Map<String, String> p) {
        String phone = p.get("username");
        if (empty(phone) || !phone.matches("\\+?\\d{6,15}")) return err(2, "手机号格式错误");
        if ("1".equals(p.get("send_captcha"))) return sendCaptcha(phone);
        if (!checkCaptcha(phone, p.get("captcha"))) return err(2, "验证码错误");
        Account a = byPhone(phone);
        boolean created = a == null;
        if (created) {
            a = account(accounts.containsKey(phone) ? "phone_" + phone : phone, token());
            a.phone = phone;
        }
        a.phoneDevices.add(p.get("device_imei"));
        return loginInfo(a, created);
    }

    /** A phone-code account logs in again from that device with the client's quick-login password, AES of the device id. */
    private boolean quickLogin(Account a, Map<String, String> p) throws Exception {
        String device = p.get("device_imei");
        return !empty(device) && a.phoneDevices.contains(device)
                && aes(Cipher.ENCRYPT_MODE, "1234567890123456", device).equals(p.get("password"));
    }

    private JsonObject getPass(Map<String, String> p) {
        String u = p.get("username");
        Account a = accounts.containsKey(u) ? accounts.get(u) : byPhone(u);
        if (a == null) return err(3, "账号不存在");
        if (a.phone.isEmpty()) return err(2, "账号未绑定手机");
        if ("1".equals(p.get("step"))) return sendCaptcha(a.phone);
        if (!"2".equals(p.get("step"))) return err(2, "步骤错误");
        if (!checkCaptcha(a.phone, p.get("code"))) return err(2, "验证码错误");
        if (empty(p.get("password"))) return err(2, "新密码不能为空");
        a.password = p.get("password");
        return o("status", 0, "msg", "密码已重置", "username", a.username);
    }

    private JsonObject bindPhone(Map<String, String> p, Account a) {
        String phone = p.get("phone");
        if (a == null) return err(-1, "未登录");
        if (empty(phone) || !phone.matches("\\+?\\d{6,15}")) return err(2, "手机号格式错误");
        Account other = byPhone(phone);
        if (other != null && other != a) return err(2, "手机号已被绑定");
        if ("1".equals(p.get("step"))) return sendCaptcha(phone);
        if (!checkCaptcha(phone, p.get("captcha"))) return err(2, "验证码错误");
        a.phone = phone;
        return o("status", 0, "msg", "绑定成功", "phone", phone);
    }

    private JsonObject certify(Account a, String name, String idCard) {
        if (a == null) return err(-1, "未登录");
        if (empty(name)) return err(2, "姓名不能为空");
        if (idCard == null || !ID_CARD.matcher(idCard).matches() || age(idCard) < 0) return err(2, "身份证号码错误");
        a.realName = name;
        a.idCard = idCard.toUpperCase();
        return ok("认证成功");
    }

    /** Third-party sign-in: the token (or uid) the platform handed the client names the identity. */
    private JsonObject openAuth(String platform, Map<String, String> p) {
        String t = null;
        for (String k : new String[]{"id_token", "access_token", "token", "uid", "user_id", "openid"})
            if (t == null && !empty(p.get(k))) t = p.get(k);
        if (empty(platform) || t == null) return err(2, "缺少平台或令牌");
        String id = platform + ":" + t;
        Account a = openIds.get(id);
        boolean created = a == null;
        if (created) {
            a = account(platform + "_" + (nextId + 1), token());
            openIds.put(id, a);
        }
        return loginInfo(a, created);
    }

    private JsonObject order(Map<String, String> p, String platform, Account a) {
        if (a == null) return err(-1, "未登录");
        double amount = amount(p.get("amount"));
        if (amount <= 0) return err(2, "金额错误");
        Order o = new Order();
        o.id = "SP" + System.currentTimeMillis() + (++nextId);
        o.username = a.username;
        o.amount = p.get("amount");
        o.product = p.get("product");
        o.extra = p.get("extra");
        o.serverId = p.get("_sid");
        o.role = p.get("role_name");
        o.platform = platform;
        orders.put(o.id, o);
        return o("status", 0, "msg", "下单成功", "order_id", o.id, "amount", amount);
    }

    private JsonObject googleCallback(Map<String, String> p) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(p.get("purchase_data")).getAsJsonObject();
        } catch (Exception e) {
            return err(2, "purchase_data 无效");
        }
        String id = purchase.has("developerPayload") ? purchase.get("developerPayload").getAsString() : "";
        Order o = orders.get(id);
        if (o == null && purchase.has("orderId")) o = orders.get(purchase.get("orderId").getAsString());
        if (o == null) return err(2, "订单不存在");
        if (o.paid) return p.get("purchase_data").equals(o.purchase) ? ok("支付成功") : err(3, "订单已支付");
        pay(o, p.get("purchase_data"));
        return o("status", 0, "msg", "支付成功", "order_id", o.id);
    }

    private void pay(Order o, String purchase) {
        boolean first = true;
        for (Order x : orders.values()) if (x.paid && x.username.equals(o.username)) first = false;
        if (!o.paid) o.firstPay = first; // an order reported paid again keeps what it was
        o.paid = true;
        o.purchase = purchase;
        String msg = push(o).toString();
        for (Ws s : sockets) if (s.session.account.username.equals(o.username)) s.ws.send(msg);
    }

    private JsonObject push(Order o) {
        return o("status", 0, "order_id", o.id, "send", !o.delivered, "first_pay", o.firstPay, "amount", o.amount);
    }

    private MockResponse paySubmit(Map<String, String> p) {
        JsonObject r = order(p, "h5", accounts.get(p.get("username")));
        if (r.get("status").getAsInt() != 0)
            return html(400, "支付 / Pay", "<p>下单失败: " + esc(r.get("msg").getAsString()) + "</p>");
        String id = r.get("order_id").getAsString();
        return html(200, "支付订单 / Pay order", "<p>订单号 order: <b id='order_id'>" + id + "</b></p><p>商品 product: "
                + esc(p.get("product")) + "</p><p>金额 amount: " + esc(p.get("amount")) + "</p><p>账号 account: "
                + esc(p.get("username")) + "</p><p>等待支付 (waiting for payment)</p>");
    }

    private JsonObject submitWorkOrder(Map<String, String> p, List<String[]> files, Session s) {
        if (s == null) return err(-1, "未登录");
        if (empty(p.get("question"))) return err(2, "问题描述不能为空");
        int id = Integer.parseInt(p.getOrDefault("work_order_id", "0"));
        WorkOrder w = workOrders.get(id);
        if (id != 0 && (w == null || !w.username.equals(s.account.username))) return err(2, "工单不存在");
        if (w == null) {
            w = new WorkOrder();
            w.id = ++nextId;
            w.username = s.account.username;
            w.title = p.get("question");
            w.email = p.get("email");
            w.time = System.currentTimeMillis() / 1000;
            workOrders.put(w.id, w);
        }
        JsonArray imgs = new JsonArray();
        for (String[] f : files) {
            images.add(f[1].getBytes(StandardCharsets.ISO_8859_1));
            imgs.add(base() + "work_order/img/" + (images.size() - 1));
        }
        w.entries.add(entry(1, p.get("question"), imgs));
        w.status = "0";
        return o("status", 0, "msg", "提交成功", "id", String.valueOf(w.id));
    }

    private JsonObject entry(int type, String content, JsonArray imgs) {
        return o("type", type, "content", content, "imgs", imgs, "create_time", System.currentTimeMillis() / 1000);
    }

    // ---- pages ----

    private MockResponse page(String path, Map<String, String> p, Session s, String method) {
        if (path.startsWith("/work_order/img/")) {
            int n = Integer.parseInt(path.substring(16));
            if (n >= images.size()) return html(404, "Not found", "");
            return new MockResponse().setHeader("Content-Type", "image/*").setBody(new okio.Buffer().write(images.get(n)));
        }
        if (path.equals("/login"))
            return html(200, "登录 / Login", "<input id='u' placeholder='username'><input id='p' type='password' placeholder='password'>"
                    + "<button onclick=\"Native.wv_data(JSON.stringify({type:6,username:u.value,password:p.value,method_name:'onLogin'}))\">登录</button>"
                    + "<button onclick=\"Native.wv_data(JSON.stringify({type:8,username:u.value,password:p.value,method_name:'onLogin'}))\">注册</button>"
                    + "<p id='r'></p><script>function onLogin(r){document.getElementById('r').textContent=r}</script>");
        if (path.equals("/user/center/index")) {
            Account a = s == null ? null : s.account;
            return html(200, "用户中心 / User center", a == null ? "<p>未登录</p>" : "<p>账号: " + esc(a.username)
                    + "</p><p>手机: " + esc(a.phone) + "</p><p>实名: " + (a.idCard.isEmpty() ? "否" : "是") + "</p>");
        }
        if (path.startsWith("/game_gift/card/list/game_id/"))
            return html(200, "礼包 / Game gifts", "<p>game " + esc(path.substring(29)) + "</p>");
        if (path.equals("/api/taskSystem.php")) return html(200, "任务中心 / Task center", "");
        if (path.startsWith("/overseas_privacy/")) return html(200, "用户协议 / User agreement", "");
        if (path.equals("/game/index.html")) return html(200, "游戏 / Game", "<p>H5 game page</p>");
        if (path.equals("/kefu/kefu.html")) return html(200, "客服 / Customer service", "");
        if (path.equals("/special/id_card/")) {
            if (!"POST".equals(method))
                return html(200, "实名认证 / ID card verification", "<form method='post'><input name='name'><input name='id_card'>"
                        + "<button>认证</button></form>");
            JsonObject r = certify(s == null ? null : s.account, p.get("name"), p.get("id_card"));
            String msg = r.get("msg").getAsString().replace("'", "");
            return html(200, "实名认证 / ID card verification", "<p>" + esc(msg) + "</p><script>if(window.Native)Native.onVerifyResult("
                    + r.get("status").getAsInt() + ",'" + esc(msg) + "')</script>");
        }
        return html(404, "Not found", "<p>" + esc(path) + "</p>");
    }

    // ---- WebSocket (wss) ----

    private class Ws extends WebSocketListener {
        final Session session;
        WebSocket ws;

        Ws(Session session) {
            this.session = session;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (SdkBackend.this) {
                ws = webSocket;
                sockets.add(this);
                webSocket.send(o("ws_id", 1).toString());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (SdkBackend.this) {
                JsonObject m;
                try {
                    m = JsonParser.parseString(text).getAsJsonObject();
                } catch (Exception e) {
                    webSocket.send(err(400, "bad message").toString());
                    return;
                }
                String action = m.has("A") ? m.get("A").getAsString() : "";
                if (action.equals("socket_message_ping")) {
                    if (answerPings) webSocket.send(o("status", 0, "msg", "pong").toString());
                } else if (m.has("order_id")) {
                    Order o = orders.get(m.get("order_id").getAsString());
                    if (o == null || !o.paid || !o.username.equals(session.account.username)) {
                        webSocket.send(err(2, "订单不存在或未支付").toString());
                    } else {
                        o.delivered = true;
                        webSocket.send(o("status", 0, "msg", "", "data", o("order_id", o.id)).toString());
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            gone();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (SdkBackend.this) {
                sockets.remove(this);
            }
        }
    }

    private synchronized MockResponse socketConnect(RecordedRequest req) {
        record(req.getRequestUrl().encodedPath(), Collections.singletonMap("session_id", req.getRequestUrl().queryParameter("session_id")));
        Session s = sessions.get(req.getRequestUrl().queryParameter("session_id"));
        if (!req.getRequestUrl().encodedPath().equals("/pay/order/socket_connect")) return html(404, "Not found", "");
        if (s == null) return json(false, err(-1, "session 无效")).setResponseCode(403);
        return new MockResponse().withWebSocketUpgrade(new Ws(s));
    }

    // ---- helpers ----

    private Account account(String username, String password) {
        Account a = new Account();
        a.uid = ++nextId;
        a.username = username;
        a.password = password;
        accounts.put(username, a);
        return a;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private JsonObject loginInfo(Account a, boolean register) {
        Session s = new Session();
        s.id = token();
        s.token = token();
        s.account = a;
        s.timestamp = System.currentTimeMillis() / 1000;
        sessions.put(s.id, s);
        newSession = s;
        JsonObject user = o("username", a.username, "token", s.token, "phone", a.phone, "id_card", a.idCard,
                "wss_host", host, "wss_port", String.valueOf(wss.getPort()));
        return o("status", 0, "msg", "登录成功", "session_id", s.id, "timestamp", s.timestamp, "is_register", register, "user", user);
    }

    private JsonObject sendCaptcha(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        captchas.put(phone, code);
        // The code is only printed to standard output and kept in captchas for captcha(phone) to
        // read back; nothing is sent to the phone, unlike a real backend, which delivers the code
        // by text message.
        System.out.println("[sdk-backend] captcha for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private boolean checkCaptcha(String phone, String code) {
        if (code == null || !code.equals(captchas.get(phone))) return false;
        captchas.remove(phone);
        return true;
    }

    /** Age in years from the birth date in an 18-digit ID card number; -1 if it names no real date. */
    private static int age(String idCard) {
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private List<String> list(String name) {
        List<String> l = new ArrayList<>();
        for (String s : settings.getProperty(name, "").split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    private static JsonElement typed(String v) {
        v = v.trim();
        if (v.equals("true") || v.equals("false")) return new Gson().toJsonTree(Boolean.valueOf(v));
        if (v.matches("-?\\d{1,9}")) return new Gson().toJsonTree(Integer.valueOf(v));
        return new Gson().toJsonTree(v);
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Map<String, String> strings(JsonObject in) {
        Map<String, String> p = new LinkedHashMap<>();
        if (in != null) for (Map.Entry<String, JsonElement> e : in.entrySet())
            p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        return p;
    }

    private void record(String uri, Map<String, String> p) {
        uris.add(uri);
        lastParams.put(uri, Collections.unmodifiableMap(new LinkedHashMap<>(p)));
    }

    private static String norm(String uri) {
        return uri.startsWith("/") ? uri : "/" + uri;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String cookie(String header) {
        if (header != null) for (String c : header.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session_id")) return kv[1];
        }
        return null;
    }

    /** Form fields of a urlencoded, JSON ({"data": …}, as a WebView posts it) or multipart body; files as {name, bytes}. */
    private static void readBody(RecordedRequest req, Map<String, String> form, List<String[]> files) {
        String type = req.getHeader("Content-Type");
        String body = req.getBody().readString(StandardCharsets.ISO_8859_1);
        if (body.isEmpty()) return;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && b.find()) {
            for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (h < 0 || !n.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, h).contains("filename=")) files.add(new String[]{n.group(1), v});
                else form.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            return;
        }
        body = new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        if (body.trim().startsWith("{")) {
            form.putAll(strings(JsonParser.parseString(body).getAsJsonObject()));
            return;
        }
        try {
            for (String kv : body.split("&")) {
                String[] x = kv.split("=", 2);
                form.put(URLDecoder.decode(x[0], "UTF-8"), x.length > 1 ? URLDecoder.decode(x[1], "UTF-8") : "");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String aes(int mode, String iv, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        // a WebView-posted form may have turned '+' into ' '; line breaks (Android's Base64.DEFAULT) are skipped
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text.replace(' ', '+'))), StandardCharsets.UTF_8);
    }

    private MockResponse json(boolean encrypt, JsonObject answer) {
        String body = answer.toString();
        if (encrypt) {
            String iv = token().substring(0, 16);
            try {
                JsonArray a = new JsonArray();
                a.add(aes(Cipher.ENCRYPT_MODE, iv, body));
                a.add(iv);
                body = a.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static MockResponse html(int code, String title, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static JsonObject ok(String msg) {
        return o("status", 0, "msg", msg);
    }

    private static JsonObject err(int status, String msg) {
        return o("status", status, "msg", msg);
    }

    /** A JSON object from name, value pairs. */
    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        Gson g = new Gson();
        for (int i = 0; i < kv.length; i += 2)
            j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : g.toJsonTree(kv[i + 1]));
        return j;
    }
}
