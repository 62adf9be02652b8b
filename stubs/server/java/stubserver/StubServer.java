/*
 * Stands in for the sleep app's backend server: the endpoints declared by
 * com.brivirel.sleep.retrofit.http.API_Sleep and the update check of
 * com.brivirel.sleep.update.Yin_networkAPI, plus the media files they link to.
 * Users, tokens, orders and feedback live in memory; every answer is computed from the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 睡眠 App 后台的替身。单独运行：{@code java -cp <classes>:stubs/server/data stubserver.StubServer <端口> [版本号 [版本名]]}；
 * 测试中：{@code StubServer.start(0)}，再用 {@link #getBaseUrl()} 设置 sleep.server。
 */
public class StubServer {

    /** 成功；与 App 的 BaseEntity.CODE_SUCCESS 一致 */
    static final int CODE_OK = 200;
    /** token 缺失或无效 */
    static final int CODE_TOKEN = 401;
    /** 业务错误，msg 显示给用户 */
    static final int CODE_FAIL = 9999;

    /** VIP 套餐：config_id、名称、价格、原价、天数 */
    private static final Object[][] PLANS = {
            {1, "月度会员", "18", "30", 31},
            {2, "季度会员", "45", "90", 92},
            {3, "年度会员", "128", "360", 365},
    };

    private static final String CONTACT_QQ = "800012345";

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final SourceTree mTree;
    private final byte[] mApk;
    private final byte[] mImage;

    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, User> mAccounts = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, Map<String, Object>> mOrders = new LinkedHashMap<>();
    private final List<Map<String, Object>> mFeedback = new ArrayList<>();
    private int mNextUserId = 10001;

    private volatile int mVersionCode = 1;
    private volatile String mVersionName = "1.0.0";
    /** 仅测试用：覆盖版本更新接口的字段 */
    private final Map<String, Object> mUpdateFields = new java.util.concurrent.ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        mTree = new SourceTree(new String(readResource("sources.tsv"), StandardCharsets.UTF_8));
        mApk = readResource("sleep.apk");
        mImage = readResource("cover.png");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /**
     * 在 127.0.0.1 上启动；port 为 0 时使用任一空闲端口
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * 形如 http://127.0.0.1:端口/，即 sleep.server 的值
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * 仅测试调用：让用户成为会员，一年有效。用户不存在时返回 false
     */
    public synchronized boolean makeVip(String userId) {
        User user = mUsers.get(userId);
        if (user == null) {
            return false;
        }
        user.vipExpire = LocalDate.now().plusDays(365);
        return true;
    }

    /**
     * 仅测试调用：最近一笔订单（trade_no、user_id、config_id、days、pay_company、paid），没有时为 null
     */
    public synchronized Map<String, Object> lastOrder() {
        Map<String, Object> last = null;
        for (Map<String, Object> order : mOrders.values()) last = order;
        return last == null ? null : new LinkedHashMap<>(last);
    }

    /**
     * 仅测试调用：最近一条反馈（user_id、text、mobile、files），没有时为 null
     */
    public synchronized Map<String, Object> lastFeedback() {
        return mFeedback.isEmpty() ? null : new LinkedHashMap<>(mFeedback.get(mFeedback.size() - 1));
    }

    /**
     * 仅测试调用：设置版本更新接口提供的版本
     */
    public void setUpdateVersion(int versionCode, String versionName) {
        mVersionCode = versionCode;
        mVersionName = versionName;
    }

    /**
     * 仅测试调用：改写版本更新接口的一个字段（如 IsUpdate、MarketPackages、Md5）；value 为 null 时恢复原值
     */
    public void setUpdateField(String key, Object value) {
        if (value == null) {
            mUpdateFields.remove(key);
        } else {
            mUpdateFields.put(key, value);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.setUpdateVersion(Integer.parseInt(args[1]), args.length > 2 ? args[2] : args[1] + ".0.0");
        }
        System.out.println("stub server: " + server.getBaseUrl() + " (-Dsleep.server=" + server.getBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- 请求分发

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + host(ex) + "/";
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            if (path.equals("/share")) {
                send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h3>萤火虫睡眠</h3><p>邀请人："
                        + escape(params.get("uid")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/Browser/AppData/GetAppUpdate")) {
                sendJson(ex, 200, appUpdate(base, params));
                return;
            }
            Map<String, Object> answer;
            if (post) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (type != null && type.startsWith("multipart/form-data")) {
                    params.putAll(parseMultipart(body, type));
                } else {
                    params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
                }
            }
            String token = ex.getRequestHeaders().getFirst("token");
            synchronized (this) {
                answer = api(path, post, params, token, base);
            }
            if (answer == null) {
                sendJson(ex, 404, entity(404, "接口不存在：" + ex.getRequestMethod() + " " + path, null));
            } else {
                sendJson(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, entity(500, "服务器错误：" + e, null));
        } finally {
            ex.close();
        }
    }

    /**
     * API_Sleep 的各接口；路径或方法不对时返回 null
     */
    private Map<String, Object> api(String path, boolean post, Map<String, String> p, String token, String base) {
        User user = token == null ? null : mTokens.get(token);
        switch (path) {
            case "/api/user/loginSkip":
                return post ? loginSkip(p) : null;
            case "/api/user/baseInfo":
                if (post) return null;
                return user == null ? tokenError() : entity(CODE_OK, "成功", userJson(user, token));
            case "/api/user/bindUser":
                if (!post) return null;
                return user == null ? tokenError() : bindUser(user, token, p);
            case "/api/user/loginOut":
                if (!post) return null;
                if (user == null) return tokenError();
                mTokens.remove(token);
                return entity(CODE_OK, "已退出登录", null);
            case "/api/user/cancel":
                if (!post) return null;
                if (user == null) return tokenError();
                mTokens.values().removeIf(u -> u == user);
                mUsers.values().removeIf(u -> u == user);
                if (user.account != null) mAccounts.remove(user.account);
                return entity(CODE_OK, "账户已注销", null);
            case "/api/feedback/suggestion":
                return post ? suggestion(user, p) : null;
            case "/api/config/share":
                if (post) return null;
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("title", "萤火虫睡眠");
                share.put("description", "白噪音、冥想课程和睡眠记录，陪你好好睡一觉");
                share.put("url", base + "share?uid=" + (user == null ? "" : user.id));
                share.put("icon", base + "media/img/share.png");
                return entity(CODE_OK, "成功", share);
            case "/api/config/contact":
                if (post) return null;
                Map<String, Object> contact = new LinkedHashMap<>();
                contact.put("qq", CONTACT_QQ);
                return entity(CODE_OK, "成功", contact);
            case "/api/vip/config":
                if (post) return null;
                List<Object> plans = new ArrayList<>();
                for (Object[] plan : PLANS) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("config_id", plan[0]);
                    m.put("title", plan[1]);
                    m.put("price", plan[2]);
                    m.put("origin", plan[3]);
                    plans.add(m);
                }
                return entity(CODE_OK, "成功", plans);
            case "/api/vip/order":
                if (!post) return null;
                return user == null ? tokenError() : order(user, p, base);
            case "/pay/ali/notify":
                return post ? aliNotify(p) : null;
            case "/api/source/list":
                if (post) return null;
                List<Object> items = mTree.list(toInt(p.get("source_type"), -1), base);
                return items.isEmpty() ? entity(CODE_FAIL, "素材不存在", null) : entity(CODE_OK, "成功", items);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 用户

    /** 一个账户；account 为 "登录方式:账号"，游客为 null */
    private static class User {
        String id;
        String nickname;
        String avatar = "";
        String loginType = "skip";
        String account;
        LocalDate vipExpire;
    }

    private Map<String, Object> loginSkip(Map<String, String> p) {
        String deviceId = p.get("device_id");
        if (isEmpty(deviceId) || isEmpty(p.get("platform"))) {
            return entity(CODE_FAIL, "缺少设备信息", null);
        }
        User user = newUser();
        user.nickname = "游客" + user.id;
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user);
        return entity(CODE_OK, "成功", userJson(user, token));
    }

    /**
     * 按登录方式与账号找到或创建账户，并让当前 token 指向它
     */
    private Map<String, Object> bindUser(User user, String token, Map<String, String> p) {
        String code = p.get("code");
        String id;
        if ("mobile".equals(code)) {
            id = p.get("mobile");
            if (id == null || !id.matches("1\\d{10}")) {
                return entity(CODE_FAIL, "手机号格式不正确", null);
            }
        } else if ("qq".equals(code) || "wx".equals(code)) {
            id = p.get("account");
            if (isEmpty(id)) {
                return entity(CODE_FAIL, "缺少账号", null);
            }
        } else {
            return entity(CODE_FAIL, "不支持的登录方式", null);
        }
        String account = code + ":" + id;
        User bound = mAccounts.get(account);
        if (bound == null) {
            // 游客直接升级为该账户；已绑定其他账户时另建一个
            bound = user.account == null ? user : newUser();
            bound.account = account;
            bound.loginType = code;
            if ("mobile".equals(code)) {
                bound.nickname = id.substring(0, 3) + "****" + id.substring(7);
            }
            mAccounts.put(account, bound);
        } else if (user.account == null && bound != user) {
            // 游客并入已有账户：App 仍用游客的 user_id，它从此指向该账户
            mUsers.put(user.id, bound);
        }
        if (!isEmpty(p.get("nickname"))) bound.nickname = p.get("nickname");
        if (!isEmpty(p.get("avatar"))) bound.avatar = p.get("avatar");
        mTokens.put(token, bound);
        return entity(CODE_OK, "绑定成功", userJson(bound, token));
    }

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(mNextUserId++);
        mUsers.put(user.id, user);
        return user;
    }

    private static Map<String, Object> userJson(User user, String token) {
        boolean vip = user.vipExpire != null && !user.vipExpire.isBefore(LocalDate.now());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", user.id);
        m.put("token", token);
        m.put("nickname", user.nickname);
        m.put("avatar", user.avatar);
        m.put("login_type", user.loginType);
        m.put("status", vip ? "2" : "1");
        m.put("vip_expire_date", vip ? user.vipExpire.toString() : "");
        return m;
    }

    // ---------------------------------------------------------------- 订单、反馈

    private Map<String, Object> order(User user, Map<String, String> p, String base) {
        Object[] plan = null;
        for (Object[] candidate : PLANS) {
            if (candidate[0].equals(toInt(p.get("config_id"), -1))) plan = candidate;
        }
        if (plan == null) {
            return entity(CODE_FAIL, "套餐不存在", null);
        }
        String pay = p.get("pay_company");
        if (!"ali".equals(pay) && !"wx".equals(pay)) {
            return entity(CODE_FAIL, "不支持的支付方式", null);
        }
        String tradeNo = LocalDate.now().toString().replace("-", "") + String.format("%06d", mOrders.size() + 1);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("trade_no", tradeNo);
        order.put("user_id", user.id);
        order.put("config_id", plan[0]);
        order.put("days", plan[4]);
        order.put("pay_company", pay);
        order.put("paid", false);
        mOrders.put(tradeNo, order);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trade_no", tradeNo);
        if ("ali".equals(pay)) {
            // This link only carries the trade number, amount, subject and notify address, signed
            // with a plain MD5 of that text. A real Alipay app-pay string also names the app and
            // method and is signed with the merchant's RSA key.
            String info = "out_trade_no=" + tradeNo + "&total_amount=" + plan[2] + "&subject=" + urlEncode((String) plan[1])
                    + "&notify_url=" + urlEncode(base + "pay/ali/notify");
            data.put("link", info + "&sign=" + md5(info.getBytes(StandardCharsets.UTF_8)));
        } else {
            Map<String, String> wx = new TreeMap<>();
            wx.put("appid", "wxstub0000000000");
            wx.put("partnerid", "1900000109");
            // The prepayid is made here from the trade number, while in the WeChat Pay app flow a
            // backend gets prepayid from the payment service's own order call, so this value means
            // nothing outside this stub.
            wx.put("prepayid", "wx" + tradeNo);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sign = new StringBuilder();
            for (Map.Entry<String, String> e : wx.entrySet()) {
                sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            // The parameters are sorted by key, joined as key=value&, given a trailing key= and
            // hashed with uppercase MD5, the same form as the WeChat Pay app sign, but the key is
            // the fixed word stub where WeChat Pay uses the merchant's own API key.
            sign.append("key=stub");
            data.putAll(wx);
            data.put("sign", md5(sign.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        }
        return entity(CODE_OK, "下单成功", data);
    }

    /**
     * 支付宝的支付结果通知：未知或已支付的订单被拒绝；否则记为已支付，会员从今天或更晚的到期日起延长套餐天数
     */
    private Map<String, Object> aliNotify(Map<String, String> p) {
        // Alipay notifications carry a sign, but this stub reads only out_trade_no and checks no
        // signature or amount. Any POST naming an unpaid ali trade number marks that order paid.
        Map<String, Object> order = mOrders.get(p.get("out_trade_no"));
        if (order == null || !"ali".equals(order.get("pay_company")) || (Boolean) order.get("paid")) {
            return entity(CODE_FAIL, "订单不存在或已支付", null);
        }
        order.put("paid", true);
        User user = mUsers.get((String) order.get("user_id"));
        if (user != null) {
            LocalDate from = user.vipExpire != null && user.vipExpire.isAfter(LocalDate.now()) ? user.vipExpire : LocalDate.now();
            user.vipExpire = from.plusDays((Integer) order.get("days"));
        }
        return entity(CODE_OK, "成功", order);
    }

    private Map<String, Object> suggestion(User user, Map<String, String> p) {
        if (isEmpty(p.get("text"))) {
            return entity(CODE_FAIL, "意见内容不能为空", null);
        }
        if (isEmpty(p.get("mobile"))) {
            return entity(CODE_FAIL, "联系方式不能为空", null);
        }
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("id", mFeedback.size() + 1);
        feedback.put("user_id", user == null ? "" : user.id);
        feedback.put("text", p.get("text"));
        feedback.put("mobile", p.get("mobile"));
        feedback.put("files", toInt(p.get("files"), 0));
        mFeedback.add(feedback);
        return entity(CODE_OK, "提交成功", feedback);
    }

    // ---------------------------------------------------------------- 版本更新与文件

    private Map<String, Object> appUpdate(String base, Map<String, String> p) {
        Map<String, Object> m = new LinkedHashMap<>();
        String app = p.get("appname");
        if (isEmpty(app)) {
            m.put("Code", 400);
            m.put("Message", "缺少 appname");
            m.put("Data", null);
            return m;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Md5", md5(mApk));
        info.put("Version", mVersionName);
        info.put("Description", "萤火虫睡眠 " + mVersionName + "（" + (isEmpty(p.get("channel")) ? "默认" : p.get("channel"))
                + "渠道）\n1. 优化播放体验\n2. 修复已知问题");
        info.put("VersionTime", LocalDate.now().toString());
        info.put("IsUpdate", 0);
        info.put("MarketPackages", "");
        info.put("IsOut", 0);
        info.put("VersionCode", mVersionCode);
        info.put("AppUrl", base + "media/app/" + app + "-" + mVersionCode + ".apk");
        info.putAll(mUpdateFields);
        m.put("Code", CODE_OK);
        m.put("Message", "成功");
        m.put("Data", info);
        return m;
    }

    /**
     * sound/<key>.wav 按素材时长生成；img/*.png 为同一张图；app/<包名>-<版本号>.apk 为安装包
     */
    private void serveMedia(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (name.startsWith("sound/") && name.endsWith(".wav")) {
            bytes = mTree.wav(name.substring(6, name.length() - 4));
            type = "audio/wav";
        } else if (name.startsWith("img/") && name.endsWith(".png")) {
            String key = name.substring(4, name.length() - 4).replaceAll("_(on|off)$", "");
            bytes = key.equals("share") || mTree.hasKey(key) ? mImage : null;
            type = "image/png";
        } else if (name.startsWith("app/") && name.endsWith("-" + mVersionCode + ".apk")) {
            bytes = mApk;
            type = "application/vnd.android.package-archive";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    // ---------------------------------------------------------------- 工具

    private static Map<String, Object> entity(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> tokenError() {
        return entity(CODE_TOKEN, "登录已失效，请重新登录", null);
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return isEmpty(host) ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host;
    }

    private static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new HashMap<>();
        if (isEmpty(query)) return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
        }
        return m;
    }

    /**
     * multipart/form-data：文字字段按名称取值，带 filename 的部分只计数（files）
     */
    private static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> m = new HashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 保留原始字节，文字字段再按 UTF-8 解码
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int files = 0;
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (headers.contains("filename=")) {
                files++;
            } else if (headers.contains("name=\"")) {
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                m.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        m.put("files", String.valueOf(files));
        return m;
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) in = StubServer.class.getResourceAsStream("/" + name);
        if (in == null) throw new IOException("数据文件不在 classpath 上：" + name);
        try (InputStream closing = in) {
            return readAll(closing);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
