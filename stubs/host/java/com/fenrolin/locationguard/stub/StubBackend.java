/*
 * Stand-in for the app's own server, which can't be had here: the form-POST / JSON backend behind
 * RequestService, plus the track service that the AMap track stand-in asks (track/terminal,
 * track/history) and the operator gateway that the one-tap login stand-in asks (quicklogin/token).
 * JDK HttpServer and Gson, all state in memory. Tests and the host launcher start it in-process on a
 * free loopback port and point the system property locationguard.server at url().
 * Billing stays unpaid: only a test's own setMember call makes someone a member.
 */
package com.fenrolin.locationguard.stub;

import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StubBackend {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int PAGE_SIZE = 20;

    /** A user account; tests may read it (see user(phone)). */
    public static class User {
        public final String uuid;
        public final long sid;
        public final String phone;
        public volatile String nick;
        final long tid;
        long memberUntil;
        final List<Position> positions = new ArrayList<>();

        User(String uuid, long sid, long tid, String phone, String nick) {
            this.uuid = uuid;
            this.sid = sid;
            this.tid = tid;
            this.phone = phone;
            this.nick = nick;
        }
    }

    static class Position {
        double lat, lng;
        long time;
        String address;
    }

    static class Message {
        String uuid, owner, phoneUser, comments;
        String from; // requester's uuid for a guard request, else null
        long time, seq;
        int effective;
        boolean read;
    }

    static class Relation {
        String uuid, guardian, guarded;
        long until;
    }

    static class Contact {
        String uuid, owner, phone;
    }

    static class Alert {
        String uuid, owner, guarded, place;
        boolean inside;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private HttpServer server;

    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();        // phone -> code waiting for use
    private final Map<String, List<String>> outbox = new HashMap<>(); // phone -> SMS texts sent
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();     // token -> {accessToken, mobile}
    private final List<Message> messages = new ArrayList<>();
    private final List<Relation> relations = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final List<String[]> orders = new ArrayList<>();          // {orderNo, nonce_str, id_user, guige_name}
    private long seq;

    // ------------------------------------------------------------------ lifecycle and test API

    public synchronized StubBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    /** The base URL, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The last SMS text (code or help message) sent to the phone, or null. */
    public synchronized String lastSms(String phone) {
        List<String> texts = outbox.get(phone);
        return texts == null || texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** Test-only: makes the user a member for the given days from now (0 or less ends it). */
    public synchronized void setMember(String uuid, int days) {
        User user = byUuid(uuid);
        if (user != null) {
            user.memberUntil = days > 0 ? System.currentTimeMillis() + days * DAY : 0;
        }
    }

    /** Test-only: the account of the phone, created as toLogin would. */
    public synchronized User user(String phone) {
        return userFor(phone);
    }

    /** Test-only: stores a position of the user at the given time (epoch ms). */
    public synchronized void addPosition(String uuid, double lat, double lng, long time, String address) {
        User user = byUuid(uuid);
        if (user != null) {
            storePosition(user, lat, lng, time, address);
        }
    }

    /** The number of the last order toPrePay created, or null. Orders stay unpaid. */
    public synchronized String lastOrderNo() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1)[0];
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        parseForm(readBody(exchange.getRequestBody()), form);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("track/terminal") || path.endsWith("track/history") || path.endsWith("quicklogin/token")) {
            name = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1);
        }
        Map<String, Object> answer;
        try {
            answer = dispatch(name, form);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = answer("1002", "服务器错误", null);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static Map<String, Object> answer(String status, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", message);
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    private static Map<String, Object> ok(String message, Object data) {
        return answer("1001", message, data);
    }

    private static Map<String, Object> fail(String message) {
        return answer("1002", message, null);
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // ------------------------------------------------------------------ the calls

    private synchronized Map<String, Object> dispatch(String name, Map<String, String> f) {
        long now = System.currentTimeMillis();
        User user = byUuid(f.get("id_user"));
        switch (name) {
            case "getCode": {
                if (!keyOk(f, "send_verification_code", "phone", "versions", "date_time")) return fail("签名校验失败");
                String phone = text(f.get("phone"));
                if (phone.length() != 11) return fail("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                lastCodes.put(phone, code);
                sendSms(phone, "您的验证码是" + code + "，请勿告诉他人。");
                return ok("发送成功", "");
            }
            case "toLogin": {
                // The app signs the fields it puts before the key; device fields come after it.
                if (!keyOk(f, "user_Login", "phone", "code", "login_method", "versions", "date_time")) return fail("签名校验失败");
                String phone = text(f.get("phone"));
                if (phone.length() != 11) return fail("手机号格式不正确");
                if (!"2".equals(f.get("login_method"))) {
                    String error = useCode(phone, f.get("code"));
                    if (error != null) return fail(error);
                }
                User u = userFor(phone);
                return ok("登录成功", obj("uuid", u.uuid, "gd_web_api_sid", u.sid, "phone", u.phone, "nick_name", u.nick));
            }
            case "getphonebytoken": {
                String[] pair = tokens.get(text(f.get("token")));
                if (pair == null || !pair[0].equals(f.get("accessToken"))) return fail("一键登录校验失败");
                tokens.remove(f.get("token"));
                return ok("获取成功", pair[1]);
            }
            case "isVip": {
                boolean member = user != null && user.memberUntil > now;
                return ok("查询成功", obj("is_member", member ? 1 : 0,
                        "time_to", member ? dayFormat.format(new Date(user.memberUntil)) : ""));
            }
            case "getPayGuiGe": {
                List<Object> list = new ArrayList<>();
                for (String[] tier : tiers()) {
                    list.add(obj("guige_name", tier[0], "price", tier[1], "days", tier[2], "description", tier[3]));
                }
                return ok("查询成功", list);
            }
            case "getWxConfig":
                return ok("查询成功", obj("appid", "wxstubappid", "mchid", "stubmch", "key", "stubpaykey", "id_sys_wx_config", "1"));
            case "toPrePay": {
                if (user == null || tier(f.get("guige_name")) == null) return fail("下单失败");
                String orderNo = "LG" + now + random.nextInt(1000);
                String nonce = UUID.randomUUID().toString().replace("-", "");
                orders.add(new String[]{orderNo, nonce, user.uuid, f.get("guige_name")});
                return ok("下单成功", obj("orderNo", orderNo, "nonce_str", nonce));
            }
            case "addPersonGuiJi": {
                if (user == null) return answer("1003", "请先登录", null);
                String phone = text(f.get("phone")).replace(" ", "");
                if (phone.equals(user.phone)) return answer("1003", "不能添加自己", null);
                User target = usersByPhone.get(phone);
                if (target == null) return fail("对方还未注册");
                Message m = message(target.uuid, user.phone,
                        user.nick + "(" + user.phone + ")申请守护您的位置，同意后对方可查看您的位置", 1);
                m.from = user.uuid;
                return ok("申请已发送", "");
            }
            case "getNotify": {
                if (user == null) return fail("暂无消息");
                List<Message> mine = messagesOf(user.uuid);
                int page = Math.max(1, (int) number(f.get("page"), 1));
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * PAGE_SIZE; i < mine.size() && i < page * PAGE_SIZE; i++) {
                    Message m = mine.get(i);
                    list.add(obj("uuid", m.uuid, "comments", m.comments, "time", timeFormat.format(new Date(m.time)),
                            "is_effective", m.effective, "phone_user", m.phoneUser));
                }
                return list.isEmpty() ? fail("暂无消息") : ok("查询成功", list);
            }
            case "passCommit": {
                Message m = messageByUuid(f.get("uuid"));
                if (m == null || m.from == null || m.effective != 1) return fail("该申请已失效");
                User owner = byUuid(m.owner);
                String phone = text(f.get("phone_user"));
                if (owner == null || !owner.phone.equals(phone)) return fail("手机号与账号不符");
                long days = number(f.get("license_days"), 0);
                if (days <= 0) return fail("请选择授权天数");
                String error = useCode(phone, f.get("code"));
                if (error != null) return fail(error);
                Relation r = relation(m.from, owner.uuid);
                if (r == null) {
                    r = new Relation();
                    r.uuid = newId();
                    r.guardian = m.from;
                    r.guarded = owner.uuid;
                    relations.add(r);
                }
                r.until = now + days * DAY;
                m.effective = 0;
                m.read = true;
                message(m.from, owner.phone, owner.nick + "(" + owner.phone + ")已同意您的守护申请，有效期" + days + "天", 0);
                return ok("已同意", "");
            }
            case "changeNotify":
                if (user != null) {
                    for (Message m : messagesOf(user.uuid)) m.read = true;
                }
                return ok("已读", "");
            case "commitInfo": {
                Message m = messageByUuid(f.get("uuid"));
                if (m == null) return fail("消息不存在");
                m.read = true;
                return ok("已读", "");
            }
            case "getNewNotify": {
                if (user != null) {
                    for (Message m : messagesOf(user.uuid)) {
                        if (!m.read) return ok("有新消息", obj("count", 1, "uuid", m.uuid, "comments", m.comments));
                    }
                }
                return fail("暂无新消息");
            }
            case "getShouHuList": {
                List<Object> list = new ArrayList<>();
                for (Relation r : relations) {
                    User guarded = byUuid(r.guarded);
                    if (user != null && r.guardian.equals(user.uuid) && guarded != null) {
                        list.add(obj("uuid", r.uuid, "id_user", guarded.uuid, "name", guarded.nick, "phone", guarded.phone,
                                "sid", guarded.sid, "is_daoqi", r.until < now ? 1 : 0));
                    }
                }
                return list.isEmpty() ? fail("暂无守护的人") : ok("查询成功", list);
            }
            case "getCanKans": {
                List<Object> list = new ArrayList<>();
                for (Relation r : relations) {
                    User guardian = byUuid(r.guardian);
                    if (user != null && r.guarded.equals(user.uuid) && guardian != null) {
                        list.add(obj("uuid", r.uuid, "name", guardian.nick, "phone", guardian.phone));
                    }
                }
                return list.isEmpty() ? fail("暂无守护您的人") : ok("查询成功", list);
            }
            case "deleteContracts": {
                String uuid = text(f.get("uuid"));
                for (Iterator<Contact> it = contacts.iterator(); it.hasNext(); ) {
                    if (it.next().uuid.equals(uuid)) {
                        it.remove();
                        return ok("删除成功", "");
                    }
                }
                for (Iterator<Relation> it = relations.iterator(); it.hasNext(); ) {
                    if (it.next().uuid.equals(uuid)) {
                        it.remove();
                        return ok("删除成功", "");
                    }
                }
                return fail("联系人不存在");
            }
            case "addPerson": {
                if (user == null) return answer("1003", "请先登录", null);
                String phone = text(f.get("phone")).replace(" ", "");
                if (phone.isEmpty()) return fail("请填写手机号");
                for (Contact c : contacts) {
                    if (c.owner.equals(user.uuid) && c.phone.equals(phone)) return fail("该联系人已添加");
                }
                Contact c = new Contact();
                c.uuid = newId();
                c.owner = user.uuid;
                c.phone = phone;
                contacts.add(c);
                return ok("添加成功", "");
            }
            case "getContracts": {
                List<Object> list = new ArrayList<>();
                for (Contact c : contactsOf(user)) {
                    User account = usersByPhone.get(c.phone);
                    list.add(obj("uuid", c.uuid, "name", account != null ? account.nick : c.phone, "phone", c.phone));
                }
                return list.isEmpty() ? fail("暂无紧急联系人") : ok("查询成功", list);
            }
            case "callContracts": {
                List<Contact> mine = contactsOf(user);
                if (mine.isEmpty()) return fail("请先添加紧急联系人");
                String help = "紧急求助：" + user.nick + "(" + user.phone + ")需要帮助，当前位置：" + text(f.get("address"));
                for (Contact c : mine) {
                    sendSms(c.phone, help);
                    User account = usersByPhone.get(c.phone);
                    if (account != null) message(account.uuid, user.phone, help, 0);
                }
                return ok("求助信息已发送", "");
            }
            case "editLatestAddress": {
                if (user == null) return fail("请先登录");
                double lat = decimal(f.get("weidu")), lng = decimal(f.get("jingdu"));
                if (lat == 0 && lng == 0) return fail("位置无效");
                storePosition(user, lat, lng, now, text(f.get("address")));
                return ok("更新成功", "");
            }
            case "updateSelfName": {
                String nick = text(f.get("name")).trim();
                if (user == null || nick.isEmpty()) return fail("修改失败");
                user.nick = nick;
                return ok("修改成功", "");
            }
            case "addAddressWarn": {
                if (user == null) return answer("1003", "请先登录", null);
                String place = text(f.get("address")).trim();
                if (place.isEmpty()) return fail("请输入地点");
                if (relation(user.uuid, text(f.get("id_user_other"))) == null) return fail("请选择您守护的人");
                Alert a = new Alert();
                a.uuid = newId();
                a.owner = user.uuid;
                a.guarded = f.get("id_user_other");
                a.place = place;
                alerts.add(a);
                return ok("设置成功", a.uuid);
            }
            case "track/terminal": {
                User u = byUuid(f.get("name"));
                if (u == null || u.sid != number(f.get("sid"), -1)) return fail("终端不存在");
                return ok("查询成功", obj("tid", u.tid));
            }
            case "track/history": {
                long sid = number(f.get("sid"), -1), tid = number(f.get("tid"), -1);
                long start = number(f.get("start"), 0), end = number(f.get("end"), now);
                List<Object> points = new ArrayList<>();
                for (User u : usersByPhone.values()) {
                    if (u.tid != tid || u.sid != sid) continue;
                    for (Position p : u.positions) {
                        if (p.time >= start && p.time <= end) points.add(obj("lat", p.lat, "lng", p.lng, "time", p.time));
                    }
                }
                return points.isEmpty() ? fail("暂无轨迹") : ok("查询成功", points);
            }
            case "quicklogin/token": {
                String mobile = text(f.get("mobile"));
                if (mobile.isEmpty()) return fail("无法获取本机号码");
                String token = newId(), accessToken = newId();
                tokens.put(token, new String[]{accessToken, mobile});
                return ok("获取成功", obj("token", token, "accessToken", accessToken));
            }
            default:
                return fail("未知接口: " + name);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Recomputes the key over the signed fields present, as the app signs them. */
    private static boolean keyOk(Map<String, String> f, String method, String... signed) {
        Map<String, String> fields = new HashMap<>();
        for (String name : signed) {
            if (f.containsKey(name)) fields.put(name, f.get(name));
        }
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(fields, true, true), method);
        return key != null && key.equals(f.get("key"));
    }

    /** Checks and uses the code sent to the phone; answers the error text, or null when right. */
    private String useCode(String phone, String code) {
        String expected = codes.get(phone);
        if (expected == null) return "请先获取验证码";
        if (!expected.equals(code)) return "验证码错误";
        codes.remove(phone);
        return null;
    }

    private void sendSms(String phone, String text) {
        List<String> texts = outbox.get(phone);
        if (texts == null) {
            texts = new ArrayList<>();
            outbox.put(phone, texts);
        }
        texts.add(text);
        System.out.println("[StubBackend SMS to " + phone + "] " + text);
    }

    private User userFor(String phone) {
        User u = usersByPhone.get(phone);
        if (u == null) {
            int n = usersByPhone.size() + 1;
            u = new User(newId(), 880000L + n, 70000L + n, phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            usersByPhone.put(phone, u);
        }
        return u;
    }

    private User byUuid(String uuid) {
        if (uuid == null) return null;
        for (User u : usersByPhone.values()) {
            if (u.uuid.equals(uuid)) return u;
        }
        return null;
    }

    private Relation relation(String guardian, String guarded) {
        for (Relation r : relations) {
            if (r.guardian.equals(guardian) && r.guarded.equals(guarded)) return r;
        }
        return null;
    }

    private List<Contact> contactsOf(User user) {
        List<Contact> list = new ArrayList<>();
        for (Contact c : contacts) {
            if (user != null && c.owner.equals(user.uuid)) list.add(c);
        }
        return list;
    }

    private Message message(String owner, String phoneUser, String comments, int effective) {
        Message m = new Message();
        m.uuid = newId();
        m.owner = owner;
        m.phoneUser = phoneUser;
        m.comments = comments;
        m.effective = effective;
        m.time = System.currentTimeMillis();
        m.seq = ++seq;
        messages.add(m);
        return m;
    }

    private Message messageByUuid(String uuid) {
        for (Message m : messages) {
            if (m.uuid.equals(uuid)) return m;
        }
        return null;
    }

    /** The user's messages, newest first. */
    private List<Message> messagesOf(String owner) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.owner.equals(owner)) list.add(m);
        }
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return Long.compare(b.seq, a.seq);
            }
        });
        return list;
    }

    /** Stores a position (kept in time order) and tells members whose place alert it enters. */
    private void storePosition(User user, double lat, double lng, long time, String address) {
        Position p = new Position();
        p.lat = lat;
        p.lng = lng;
        p.time = time;
        p.address = address;
        user.positions.add(p);
        Collections.sort(user.positions, new Comparator<Position>() {
            @Override
            public int compare(Position a, Position b) {
                return Long.compare(a.time, b.time);
            }
        });
        for (Alert a : alerts) {
            if (!a.guarded.equals(user.uuid)) continue;
            boolean inside = address != null && address.contains(a.place);
            if (inside && !a.inside) {
                message(a.owner, user.phone, "位置提醒：" + user.nick + "(" + user.phone + ")已到达" + a.place + "，当前位置：" + address, 0);
            }
            a.inside = inside;
        }
    }

    private static List<String[]> tiers() {
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"月度会员", "30.00", "30", "30天守护、轨迹、紧急联系人和地点提醒"});
        list.add(new String[]{"季度会员", "68.00", "90", "90天守护、轨迹、紧急联系人和地点提醒"});
        list.add(new String[]{"年度会员", "198.00", "365", "365天守护、轨迹、紧急联系人和地点提醒"});
        return list;
    }

    private static String[] tier(String name) {
        for (String[] tier : tiers()) {
            if (tier[0].equals(name)) return tier;
        }
        return null;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static long number(String s, long fallback) {
        try {
            return Long.parseLong(text(s).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(text(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
