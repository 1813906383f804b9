// Stands in for the SDK's backend server: the endpoints and their in-memory state.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.BackendServer.Fail;
import stub.server.BackendServer.Req;
import stub.server.BackendServer.Upload;

/** Every endpoint the SDK calls, computed from the requests over plain in-memory state. */
public abstract class Endpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int RULE = 1001; // a request the server refuses; the SDK shows the message

    protected final String base;
    private final String dataText;
    private JsonObject data;

    private int seq;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> tokens = new LinkedHashMap<>(); // token -> uid, login type
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> roleReports = new ArrayList<>();
    private final List<String> crashTexts = new ArrayList<>();
    private final List<Map<String, String>> recharges = new ArrayList<>();
    private final Map<String, String> giftCodes = new LinkedHashMap<>();
    private final Map<String, String> faqVotes = new LinkedHashMap<>();
    private final Map<String, WorkOrder> workOrders = new LinkedHashMap<>();
    private final List<Req> requests = new ArrayList<>();
    protected final List<Path> uploads = Collections.synchronizedList(new ArrayList<>());

    Endpoints(String base, JsonObject rawData) {
        this.base = base;
        this.dataText = rawData.toString().replace("{base}", base);
        this.data = JsonParser.parseString(dataText).getAsJsonObject();
    }

    protected abstract Req open(String action, Map<String, String> fields);

    protected abstract String tokenCipher(String token, String idfa);

    protected abstract String keepFile(Upload file);

    // ---------------------------------------------------------------- state for tests

    /** The fixed data in use (from data.json); tests may change it, reset() restores it. */
    public synchronized JsonObject data() {
        return data;
    }

    /** Forgets every account, token, order, report and message, and restores the data file. */
    public synchronized void reset() {
        seq = 0;
        data = JsonParser.parseString(dataText).getAsJsonObject();
        accounts.clear(); tokens.clear(); smsCodes.clear(); orders.clear(); roleReports.clear();
        crashTexts.clear(); recharges.clear(); giftCodes.clear(); faqVotes.clear(); workOrders.clear();
        requests.clear(); uploads.clear();
    }

    /** The last code /kksendmobile issued for this phone, or null (a code is spent by its use). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Seeds an account with a login name and password. */
    public synchronized Account addAccount(String name, String pass) {
        Account a = newAccount(name);
        a.pass = pass;
        return a;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Every token issued so far stops working: the next call that needs one gets 400. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** Marks an order paid: only tests call this; its pay page then leads to pay_success.html. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.paid = true;
    }

    public synchronized List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    public synchronized List<String> crashTexts() {
        return new ArrayList<>(crashTexts);
    }

    /** The manual recharge requests of /kkpayAddNew. */
    public synchronized List<Map<String, String>> recharges() {
        return new ArrayList<>(recharges);
    }

    public synchronized List<WorkOrder> workOrders() {
        return new ArrayList<>(workOrders.values());
    }

    /** The service staff answers a work order with a text. */
    public synchronized void serviceReply(String workId, String text) {
        serviceSend(workId, "0", text);
    }

    /**
     * The service staff sends a message: contentType "0" text, "1" image URL, "2" video URL,
     * "3" emoji image URL, "4" a FAQ entry (content = its question_id).
     */
    public synchronized JsonObject serviceSend(String workId, String contentType, String content) {
        WorkOrder w = workOrders.get(workId);
        if (w == null) throw new IllegalArgumentException("no work order " + workId);
        if ("0".equals(w.state)) w.state = "1";
        return w.add(message(false, contentType, content));
    }

    /** Files kept by the upload endpoint. */
    public List<Path> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Every request the server answered, oldest first, with its decrypted parameters. */
    public synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    /** The parameters of the last request to this path, or null. */
    public synchronized Map<String, String> lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--)
            if (requests.get(i).path.equals(path)) return requests.get(i).params;
        return null;
    }

    public static final class Account {
        public final String uid;
        public String name;
        public String pass;
        public String phone;
        public String device;
        public boolean guest;
        public int vip = 1;
        public int yz;
        /** Bound sign-in providers: login type -> provider user id. */
        public final Map<String, String> third = new LinkedHashMap<>();
        int sysRead;

        Account(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }
    }

    public static final class Order {
        public final String id;
        public final String uid;
        /** The parameters the SDK sent (changeid, order, pay, money, info, ...). */
        public final Map<String, String> params;
        boolean paid;

        Order(String id, String uid, Map<String, String> params) {
            this.id = id;
            this.uid = uid;
            this.params = params;
        }
    }

    public static final class WorkOrder {
        public final String id;
        public final String uid;
        public final String content;
        public final String media;
        public final String date;
        public String state = "0";
        final List<JsonObject> chat = new ArrayList<>();

        WorkOrder(String id, String uid, String content, String media, String date) {
            this.id = id;
            this.uid = uid;
            this.content = content;
            this.media = media;
            this.date = date;
        }

        JsonObject add(JsonObject m) {
            chat.add(m);
            return m;
        }

        int unreadForUser() {
            int n = 0;
            for (JsonObject m : chat) if (!m.get("isOnUserId").getAsBoolean() && !m.has("seen")) n++;
            return n;
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JsonElement post(String path, Req r) {
        requests.add(r);
        switch (path) {
            case "/kkconfiguration": return configuration();
            case "/kkdeploy": return data.get("deploy");
            case "/adjustEvents": return data.get("adjustEvents");
            case "/kkerrors": crashTexts.add(r.params.getOrDefault("error", "")); return new JsonObject();
            case "/kkmenuRe": return menuRe(user(r));
            case "/kknewsconfiguration": return data.get("contacts");
            case "/kkenrolment": return enrolment(r);
            case "/kkland": return land(r);
            case "/kkvisitor": return visitor(r);
            case "/kksendmobile": return sendMobile(r);
            case "/kkphone": return phone(r);
            case "/kkrechange": return rechange(r);
            case "/kkthird": return third(r);
            case "/kkidentifier": return identifier(r);
            case "/kkeditPwdInfo": return editPwdInfo(user(r));
            case "/kkeditAcc": return editAcc(r);
            case "/kkeditPwd": return editPwd(r);
            case "/kkaccountList": return accountList(user(r));
            case "/kkaccountThird": return accountThird(r);
            case "/kkbinding": return binding(r);
            case "/kkpaylists": return payLists(r);
            case "/kk/vouchersList": return vouchersList(r);
            case "/pay": return pay(r);
            case "/kkpart": return part(r);
            case "/kkgiftcode": return giftCode(user(r));
            case "/kkpack": return pack(r);
            case "/kkgameBanner": return wrap("list", data.get("banners"));
            case "/kktranPayList": return tranPayList(r);
            case "/kkpayMain": return payMain();
            case "/kkpayRa": return payRa(r);
            case "/kkpayAddNew": return payAddNew(r);
            case "/kkuserMainList": return userMainList(user(r));
            case "/kksysMeList": return sysMeList(r);
            case "/kkservingMainList": return serviceMain(user(r));
            case "/serviceMainListNew": return serviceMain(null);
            case "/kkservingQuList": return quList(r);
            case "/kkservingQuSearch": return quSearch(r);
            case "/kkservingQuInfo": return quInfo(r);
            case "/kkservingQuInfoOperate": return quOperate(r);
            case "/kkservingWoOrList": return woList(r);
            case "/kkservingWorkOrAdd": return workOrAdd(r);
            case "/kkservingWoOrChInfo": return wrap("info", onLineBean(work(r)));
            case "/kkservingWoOrChListPre": return chatPre(r);
            case "/kkservingWoOrChListNext": return chatNext(r);
            case "/kkservingWoOrChAdd": return chatAdd(r);
            case "/kkservingWoOrChState": return chatState(r);
            case "/kkupload": return upload(r);
            default: throw new Fail(404, "Không có giao diện " + path);
        }
    }

    // ---------------------------------------------------------------- config

    private JsonObject configuration() {
        JsonObject o = new JsonObject();
        o.add("email", new JsonArray());
        o.add("line", new JsonArray());
        o.add("WeChat", new JsonArray());
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("url", base);
        o.addProperty("protocol", str(data, "protocol"));
        o.addProperty("fb_id", "");
        o.addProperty("fb_token", "");
        o.addProperty("line_id", "");
        o.addProperty("googleClientId", "");
        return o;
    }

    /** Unread flags of the floating menu: 2 service replies, 4 system messages. */
    private JsonObject menuRe(Account u) {
        JsonArray list = new JsonArray();
        for (JsonElement b : data.getAsJsonObject("deploy").getAsJsonArray("buttonConfigLs")) {
            int id = b.getAsJsonObject().get("id").getAsInt();
            boolean unread = id == 2 ? unreadService(u) > 0 : id == 4 && unreadSys(u) > 0;
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("isMessage", unread ? 1 : 0);
            list.add(m);
        }
        return wrap("list", list);
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(String name) {
        Account a = new Account(String.valueOf(100001 + accounts.size()), name);
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) if (name.equals(a.name)) return a;
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private Account byThird(String type, String openId) {
        for (Account a : accounts.values()) if (openId.equals(a.third.get(type))) return a;
        return null;
    }

    /** The account of the request's token; any token the server did not issue gets 400. */
    private Account user(Req r) {
        String[] t = tokens.get(r.p("token"));
        if (t == null || (!r.p("uid").isEmpty() && !t[0].equals(r.p("uid"))))
            throw new Fail(400, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
        return accounts.get(t[0]);
    }

    private Account userOrNull(Req r) {
        String[] t = tokens.get(r.p("token"));
        return t == null ? null : accounts.get(t[0]);
    }

    /** The LoggingModel the SDK reads, its token encrypted for the request's device. */
    private JsonObject login(Account a, Req r, boolean isNew, String type, String token) {
        if (token == null) {
            token = hex(16);
            tokens.put(token, new String[]{a.uid, type});
        }
        JsonObject update = data.getAsJsonObject("update");
        JsonObject o = new JsonObject();
        o.addProperty("token", tokenCipher(token, r.params.getOrDefault("idfa", "")));
        o.addProperty("uid", a.uid);
        o.addProperty("nick", a.name);
        o.addProperty("notice", "");
        o.addProperty("tips", (isNew ? "Tạo tài khoản thành công: " : "Xin chào ") + a.name);
        o.addProperty("vip", a.vip);
        o.addProperty("yz", a.yz);
        o.addProperty("yztime", "");
        o.addProperty("edition", str(update, "edition"));
        o.addProperty("version", update.get("version").getAsInt());
        o.addProperty("force", update.get("force").getAsInt());
        o.addProperty("download", str(update, "download"));
        o.addProperty("auth", 0);
        o.addProperty("openpay", 0);
        o.add("info", new JsonObject());
        o.addProperty("mLogInType", type);
        o.addProperty("isreg", isNew ? 1 : 0);
        return o;
    }

    private JsonObject enrolment(Req r) {
        String user = r.p("user"), pass = r.p("pass");
        if (user.isEmpty() || pass.isEmpty()) throw new Fail(RULE, "Vui lòng nhập tài khoản và mật khẩu");
        if (!pass.equals(r.p("verify"))) throw new Fail(RULE, "Mật khẩu nhập lại không khớp");
        if (byName(user) != null || byPhone(user) != null) throw new Fail(RULE, "Tên tài khoản đã được sử dụng");
        Account a = newAccount(user);
        a.pass = pass;
        return login(a, r, true, "", null);
    }

    private JsonObject land(Req r) {
        String user = r.p("user");
        Account a = byName(user) != null ? byName(user) : byPhone(user);
        if (user.isEmpty() || a == null) throw new Fail(RULE, "Tài khoản không tồn tại");
        if (a.pass == null || !a.pass.equals(r.p("pass"))) throw new Fail(RULE, "Sai mật khẩu");
        return login(a, r, false, "", null);
    }

    /** One guest account per device. */
    private JsonObject visitor(Req r) {
        String device = r.p("device").isEmpty() ? r.p("idfa") : r.p("device");
        for (Account a : accounts.values())
            if (a.guest && device.equals(a.device)) return login(a, r, false, "", null);
        Account a = newAccount("guest" + (100001 + accounts.size()));
        a.guest = true;
        a.device = device;
        return login(a, r, true, "", null);
    }

    private JsonObject sendMobile(Req r) {
        String phone = r.p("user"), type = r.p("type");
        if (!phone.matches("\\d{6,15}")) throw new Fail(RULE, "Số điện thoại không hợp lệ");
        if ("reset".equals(type) && byPhone(phone) == null)
            throw new Fail(RULE, "Số điện thoại chưa liên kết tài khoản nào");
        if ("bind".equals(type)) {
            Account owner = byPhone(phone);
            if (owner != null && owner != user(r)) throw new Fail(RULE, "Số điện thoại đã liên kết tài khoản khác");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, code);
        BackendServer.log("SMS code for " + r.p("sms_area") + " " + phone + " (" + type + "): " + code);
        JsonObject o = new JsonObject();
        o.addProperty("time", 60);
        o.addProperty("type", type);
        return o;
    }

    private void spendCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) throw new Fail(RULE, "Mã xác nhận không đúng");
        smsCodes.remove(phone);
    }

    private JsonObject phone(Req r) {
        String phone = r.p("user");
        spendCode(phone, r.p("code"));
        Account a = byPhone(phone);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(byName(phone) == null ? phone : "p" + phone);
            a.phone = phone;
        }
        return login(a, r, isNew, "", null);
    }

    private JsonObject rechange(Req r) {
        String phone = r.p("user");
        Account a = byPhone(phone);
        if (a == null) throw new Fail(RULE, "Số điện thoại chưa liên kết tài khoản nào");
        if (r.p("pass").isEmpty()) throw new Fail(RULE, "Vui lòng nhập mật khẩu mới");
        spendCode(phone, r.p("code"));
        a.pass = r.p("pass");
        return new JsonObject();
    }

    private JsonObject third(Req r) {
        String type = r.p("login_type"), openId = r.p("openid_login_type");
        if (type.isEmpty() || openId.isEmpty()) throw new Fail(RULE, "Đăng nhập bên thứ ba thất bại");
        Account a = byThird(type, openId);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(type.toLowerCase(Locale.ROOT) + (100001 + accounts.size()));
            a.third.put(type, openId);
        }
        return login(a, r, isNew, type, null);
    }

    /** Logs in again with a token the server issued: the same token comes back. */
    private JsonObject identifier(Req r) {
        Account a = user(r);
        String[] t = tokens.get(r.p("token"));
        return login(a, r, false, t[1], r.p("token"));
    }

    private JsonObject editPwdInfo(Account u) {
        JsonObject info = new JsonObject();
        info.addProperty("nick", u.name);
        info.addProperty("issetPwd", u.pass == null ? "0" : "1");
        return wrap("info", info);
    }

    private JsonObject editAcc(Req r) {
        Account u = user(r);
        String nick = r.p("nick");
        if (nick.isEmpty()) throw new Fail(RULE, "Vui lòng nhập tên tài khoản mới");
        if (u.pass == null || !u.pass.equals(r.p("pwd"))) throw new Fail(RULE, "Sai mật khẩu");
        Account other = byName(nick);
        if (other != null && other != u) throw new Fail(RULE, "Tên tài khoản đã được sử dụng");
        u.name = nick;
        return new JsonObject();
    }

    /** Sets or changes the password; the old tokens stop working, so the SDK logs in again. */
    private JsonObject editPwd(Req r) {
        Account u = user(r);
        String np = r.p("new_pass");
        if (np.isEmpty()) throw new Fail(RULE, "Vui lòng nhập mật khẩu mới");
        if (!np.equals(r.p("q_pass"))) throw new Fail(RULE, "Mật khẩu nhập lại không khớp");
        if (u.pass != null && !u.pass.equals(r.p("old_pass"))) throw new Fail(RULE, "Mật khẩu cũ không đúng");
        u.pass = np;
        tokens.values().removeIf(t -> t[0].equals(u.uid));
        return new JsonObject();
    }

    private JsonObject accountList(Account u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("bindTypes")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            String type = str(t, "name").toLowerCase(Locale.ROOT);
            boolean bound = "mobile".equals(type) ? u.phone != null : u.third.containsKey(type);
            t.addProperty("noLogin", base + "/img/bind_" + type + "_off_48x48.png");
            t.addProperty("logined", base + "/img/bind_" + type + "_on_48x48.png");
            t.addProperty("islogin", bound ? "1" : "0");
            list.add(t);
        }
        JsonObject o = wrap("list", list);
        o.add("questionList", data.get("bindQuestions"));
        return o;
    }

    private JsonObject accountThird(Req r) {
        Account u = user(r);
        String type = r.p("login_type"), openId = r.p("openid_login_type");
        if ("bind".equals(r.p("type"))) {
            Account owner = byThird(type, openId);
            if (openId.isEmpty()) throw new Fail(RULE, "Liên kết thất bại");
            if (owner != null && owner != u) throw new Fail(RULE, "Tài khoản này đã liên kết với người chơi khác");
            u.third.put(type, openId);
        } else {
            if (!u.third.containsKey(type)) throw new Fail(RULE, "Tài khoản chưa được liên kết");
            u.third.remove(type);
        }
        return new JsonObject();
    }

    private JsonObject binding(Req r) {
        Account u = user(r);
        String phone = r.p("user");
        Account owner = byPhone(phone);
        if (owner != null && owner != u) throw new Fail(RULE, "Số điện thoại đã liên kết tài khoản khác");
        spendCode(phone, r.p("code"));
        u.phone = phone;
        return new JsonObject();
    }

    // ---------------------------------------------------------------- pay and role

    private JsonObject payLists(Req r) {
        user(r);
        JsonObject o = data.getAsJsonObject("payChannels").deepCopy();
        o.addProperty("money", r.p("money"));
        return o;
    }

    private JsonObject vouchersList(Req r) {
        user(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (str(v, "payType").equals(r.p("payType"))) {
                v.remove("payType");
                list.add(v);
            }
        }
        return wrap("list", list);
    }

    /** Records the order unpaid and sends the SDK to its web-pay page. */
    private JsonObject pay(Req r) {
        Account u = user(r);
        String channel = r.p("pay");
        boolean known = false;
        for (JsonElement e : data.getAsJsonObject("payChannels").getAsJsonArray("list"))
            known |= str(e.getAsJsonObject(), "payType").equals(channel);
        if (!known) throw new Fail(RULE, "Kênh thanh toán không được hỗ trợ");
        Order o = newOrder(u, r);
        JsonObject d = new JsonObject();
        d.addProperty("mode", "webview");
        d.addProperty("url", base + "/paypage?order=" + o.id);
        d.addProperty("referer", base);
        d.addProperty("order", o.id);
        return d;
    }

    private Order newOrder(Account u, Req r) {
        Map<String, String> params = new LinkedHashMap<>(r.params);
        Order o = new Order("P" + (++seq + 10000), u.uid, params);
        orders.put(o.id, o);
        BackendServer.log("order " + o.id + " recorded unpaid: " + r.p("money") + " " + r.p("info"));
        return o;
    }

    private JsonObject part(Req r) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("uid", user(r).uid);
        for (String k : new String[]{"name", "server", "level", "gid", "area", "state"}) report.put(k, r.p(k));
        roleReports.add(report);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- user centre

    private JsonObject giftCode(Account u) {
        JsonArray gifts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            JsonObject g = new JsonObject();
            for (String k : new String[]{"id", "name", "info"}) g.add(k, e.getAsJsonObject().get(k));
            gifts.add(g);
        }
        JsonObject user = new JsonObject();
        user.addProperty("yz", u.yz);
        user.addProperty("vip", u.vip);
        JsonObject o = wrap("gift", gifts);
        o.add("user", user);
        return o;
    }

    /** One code per user and gift: asking again gives the same code. */
    private JsonObject pack(Req r) {
        Account u = user(r);
        JsonObject gift = find(data.getAsJsonArray("gifts"), "id", r.p("id"));
        if (gift == null) throw new Fail(404, "Gói quà không tồn tại");
        String code = giftCodes.computeIfAbsent(u.uid + "/" + r.p("id"), k -> hex(5).toUpperCase(Locale.ROOT));
        JsonObject o = new JsonObject();
        o.addProperty("content", str(gift, "content"));
        o.addProperty("explain", str(gift, "explain"));
        o.addProperty("code", code);
        return o;
    }

    private JsonObject tranPayList(Req r) {
        Account u = user(r);
        List<JsonElement> mine = new ArrayList<>();
        for (int i = recharges.size() - 1; i >= 0; i--) {
            Map<String, String> q = recharges.get(i);
            if (!q.get("uid").equals(u.uid)) continue;
            JsonObject row = new JsonObject();
            for (String k : new String[]{"ordernum", "date", "transfer", "goods", "money", "currency", "state", "stateName"})
                row.addProperty(k, q.get(k));
            mine.add(row);
        }
        JsonObject o = wrap("list", slice(mine, r));
        o.addProperty("submitName", str(data.getAsJsonObject("charge"), "submitName"));
        return o;
    }

    private JsonObject payMain() {
        JsonObject info = data.getAsJsonObject("charge").deepCopy();
        info.remove("submitName");
        info.remove("usdRates");
        return wrap("info", info);
    }

    private JsonObject payRa(Req r) {
        user(r);
        JsonObject rates = data.getAsJsonObject("charge").getAsJsonObject("usdRates");
        if (!rates.has(r.p("currency"))) throw new Fail(RULE, "Loại tiền không được hỗ trợ");
        double money;
        try {
            money = Double.parseDouble(r.p("money"));
        } catch (NumberFormatException e) {
            throw new Fail(RULE, "Số tiền không hợp lệ");
        }
        if (money <= 0) throw new Fail(RULE, "Số tiền không hợp lệ");
        JsonObject info = new JsonObject();
        info.addProperty("usdMoney", String.format(Locale.ROOT, "%.2f", money * rates.get(r.p("currency")).getAsDouble()));
        info.addProperty("currencyUsd", "USD");
        return wrap("info", info);
    }

    /** Records a manual recharge request, pending until the staff checks the transfer. */
    private JsonObject payAddNew(Req r) {
        Account u = user(r);
        JsonObject type = find(data.getAsJsonObject("charge").getAsJsonArray("accountTypeList"), "transfer_id", r.p("transfer_id"));
        if (type == null) throw new Fail(RULE, "Hình thức nạp không tồn tại");
        List<String> goods = new ArrayList<>();
        double total = 0;
        for (String item : BackendServer.list(r.p("pay_id"))) {
            String[] idCount = item.split(":");
            JsonObject g = find(type.getAsJsonArray("moneyList"), "pay_id", idCount[0].trim());
            if (g == null) throw new Fail(RULE, "Gói nạp không tồn tại");
            boolean custom = "1".equals(str(g, "is_cus"));
            int count = custom ? 1 : idCount.length > 1 ? Integer.parseInt(idCount[1].trim()) : 1;
            double money = custom ? Double.parseDouble(r.p("money").isEmpty() ? "0" : r.p("money")) : Double.parseDouble(str(g, "money"));
            if (money <= 0 || count <= 0) throw new Fail(RULE, "Số tiền không hợp lệ");
            goods.add(str(g, "name") + " x" + count);
            total += money * count;
        }
        if (goods.isEmpty()) throw new Fail(RULE, "Vui lòng chọn gói nạp");
        Map<String, String> q = new LinkedHashMap<>();
        q.put("uid", u.uid);
        q.put("ordernum", "R" + (++seq + 10000));
        q.put("date", now());
        q.put("transfer", str(type, "name"));
        q.put("goods", String.join(", ", goods));
        q.put("money", String.format(Locale.ROOT, "%.2f", total));
        q.put("currency", str(type, "currency"));
        q.put("state", "0");
        q.put("stateName", str(data.getAsJsonObject("states"), "0"));
        q.put("transfer_id", r.p("transfer_id"));
        q.put("pay_id", r.p("pay_id"));
        q.put("pic", r.p("pic"));
        recharges.add(q);
        return new JsonObject();
    }

    private JsonObject userMainList(Account u) {
        JsonObject o = data.getAsJsonObject("profile").deepCopy();
        double paid = 0;
        for (Order order : orders.values())
            if (order.paid && order.uid.equals(u.uid)) paid += parse(order.params.get("money"));
        o.addProperty("messageNum", unreadSys(u));
        o.addProperty("money", String.format(Locale.ROOT, "%.2f", paid));
        o.addProperty("currency", str(data, "currency"));
        o.addProperty("nick", u.name);
        o.addProperty("uid", u.uid);
        return o;
    }

    private JsonObject sysMeList(Req r) {
        Account u = user(r);
        List<JsonElement> all = new ArrayList<>();
        data.getAsJsonArray("sysMessages").forEach(all::add);
        u.sysRead = all.size();
        return wrap("list", slice(all, r));
    }

    private int unreadSys(Account u) {
        return u == null ? 0 : Math.max(0, data.getAsJsonArray("sysMessages").size() - u.sysRead);
    }

    // ---------------------------------------------------------------- customer service

    private JsonObject serviceMain(Account u) {
        JsonObject o = data.getAsJsonObject("service").deepCopy();
        for (String k : new String[]{"nick", "avatar", "userAvatar", "greeting", "queue", "loopTime"}) o.remove(k);
        for (JsonElement e : o.getAsJsonArray("list"))
            e.getAsJsonObject().addProperty("isMessage", "1".equals(str(e.getAsJsonObject(), "id")) && unreadService(u) > 0 ? "1" : "0");
        return o;
    }

    private int unreadService(Account u) {
        int n = 0;
        if (u != null) for (WorkOrder w : workOrders.values()) if (w.uid.equals(u.uid)) n += w.unreadForUser();
        return n;
    }

    private JsonObject quList(Req r) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("faq")) rows.add(pick(e.getAsJsonObject(), "question_id", "title", "description"));
        return wrap("list", slice(rows, r));
    }

    private JsonObject quSearch(Req r) {
        String q = r.p("search").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (!q.isEmpty()) for (JsonElement e : data.getAsJsonArray("faq")) {
            JsonObject f = e.getAsJsonObject();
            String text = (str(f, "title") + " " + str(f, "description") + " " + str(f, "content")).toLowerCase(Locale.ROOT);
            if (text.contains(q)) list.add(pick(f, "question_id", "title"));
        }
        return wrap("list", list);
    }

    private JsonObject faq(String id) {
        JsonObject f = find(data.getAsJsonArray("faq"), "question_id", id);
        if (f == null) throw new Fail(404, "Câu hỏi không tồn tại");
        return f;
    }

    /** types is the reader's own vote: "1" helpful, "2" not helpful, "0" none yet. */
    private JsonObject quInfo(Req r) {
        JsonObject f = faq(r.p("question_id"));
        JsonObject info = pick(f, "title", "content");
        info.addProperty("types", faqVotes.getOrDefault(voter(r) + "/" + r.p("question_id"), "0"));
        return wrap("info", info);
    }

    private JsonObject quOperate(Req r) {
        faq(r.p("question_id"));
        if (!r.p("types").matches("[12]")) throw new Fail(RULE, "Lựa chọn không hợp lệ");
        faqVotes.put(voter(r) + "/" + r.p("question_id"), r.p("types"));
        return new JsonObject();
    }

    private String voter(Req r) {
        Account u = userOrNull(r);
        return u != null ? u.uid : r.p("device");
    }

    private JsonObject woList(Req r) {
        Account u = user(r);
        List<JsonElement> rows = new ArrayList<>();
        List<WorkOrder> mine = new ArrayList<>();
        for (WorkOrder w : workOrders.values()) if (w.uid.equals(u.uid)) mine.add(0, w);
        for (WorkOrder w : mine) {
            JsonObject row = new JsonObject();
            row.addProperty("work_id", w.id);
            row.addProperty("description", w.content);
            row.addProperty("ordernum", "W" + w.id);
            row.addProperty("state", w.state);
            row.addProperty("stateName", str(data.getAsJsonObject("states"), w.state));
            row.addProperty("avatarImages", str(data.getAsJsonObject("service"), "avatar"));
            row.addProperty("date", w.date);
            row.addProperty("noReadNum", String.valueOf(w.unreadForUser()));
            row.addProperty("isLast", w == mine.get(mine.size() - 1));
            rows.add(row);
        }
        int size = r.p("pagesize").isEmpty() ? 10 : Integer.parseInt(r.p("pagesize"));
        return wrap("list", slice(rows, r, size));
    }

    /** A new work order; the staff greets it and, when the text matches a FAQ entry, points to it. */
    private JsonObject workOrAdd(Req r) {
        Account u = user(r);
        if (r.p("content").isEmpty() && r.p("media").isEmpty()) throw new Fail(RULE, "Vui lòng nhập nội dung");
        WorkOrder w = new WorkOrder(String.valueOf(workOrders.size() + 1), u.uid, r.p("content"), r.p("media"), now());
        workOrders.put(w.id, w);
        w.add(message(false, "0", str(data.getAsJsonObject("service"), "greeting")));
        JsonObject match = bestFaq(w.content);
        if (match != null) w.add(message(false, "4", str(match, "question_id")));
        JsonObject info = new JsonObject();
        info.addProperty("work_id", Integer.parseInt(w.id));
        return wrap("info", info);
    }

    private JsonObject bestFaq(String text) {
        JsonObject best = null;
        int bestHits = 0;
        for (JsonElement e : data.getAsJsonArray("faq")) {
            String title = str(e.getAsJsonObject(), "title").toLowerCase(Locale.ROOT);
            int hits = 0;
            for (String word : text.toLowerCase(Locale.ROOT).split("\\s+"))
                if (word.length() >= 3 && title.contains(word)) hits++;
            if (hits > bestHits) {
                bestHits = hits;
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    private WorkOrder work(Req r) {
        Account u = user(r);
        WorkOrder w = workOrders.get(r.p("work_id"));
        if (w == null || !w.uid.equals(u.uid)) throw new Fail(404, "Không tìm thấy yêu cầu");
        return w;
    }

    /** The work order as the chat screen reads it (state 0 waiting, 1 handled, 2 closed). */
    private JsonObject onLineBean(WorkOrder w) {
        JsonObject o = new JsonObject();
        o.addProperty("work_id", w.id);
        o.addProperty("content", w.content);
        o.addProperty("media", w.media);
        o.addProperty("state", w.state);
        o.addProperty("stateName", str(data.getAsJsonObject("states"), w.state));
        int ahead = 0;
        for (WorkOrder other : workOrders.values()) if ("0".equals(other.state) && Integer.parseInt(other.id) < Integer.parseInt(w.id)) ahead++;
        o.addProperty("queueContent", "0".equals(w.state) ? String.format(str(data.getAsJsonObject("service"), "queue"), ahead + 1) : "");
        o.addProperty("loopTime", data.getAsJsonObject("service").get("loopTime").getAsInt());
        o.addProperty("date", w.date);
        return o;
    }

    /** Up to 20 messages older than chat_id (the newest ones when chat_id is empty), oldest first. */
    private JsonObject chatPre(Req r) {
        WorkOrder w = work(r);
        long before = r.p("chat_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("chat_id"));
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject m : w.chat) if (Long.parseLong(str(m, "chatId")) < before) older.add(m);
        return wrap("list", deliver(older.subList(Math.max(0, older.size() - 20), older.size())));
    }

    /**
     * The messages newer than chat_id, and the read marks of the user's messages named in
     * noreadList: the staff has read each message it received.
     */
    private JsonObject chatNext(Req r) {
        WorkOrder w = work(r);
        long after = r.p("chat_id").isEmpty() ? -1 : Long.parseLong(r.p("chat_id"));
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject m : w.chat) if (Long.parseLong(str(m, "chatId")) > after) newer.add(m);
        JsonObject readList = new JsonObject();
        for (String id : BackendServer.list(r.p("noreadList")))
            for (JsonObject m : w.chat)
                if (str(m, "chatId").equals(id) && m.get("isOnUserId").getAsBoolean()) {
                    m.addProperty("read", "1");
                    m.addProperty("readContent", "Đã đọc");
                    readList.addProperty(id, "Đã đọc");
                }
        JsonObject o = wrap("list", deliver(newer));
        o.add("readList", readList);
        o.addProperty("dataTime", 1);
        o.add("info", onLineBean(w));
        return o;
    }

    private JsonArray deliver(List<JsonObject> messages) {
        JsonArray out = new JsonArray();
        for (JsonObject m : messages) {
            JsonObject copy = m.deepCopy();
            copy.remove("seen");
            out.add(copy);
            if (!m.get("isOnUserId").getAsBoolean()) m.addProperty("seen", true);
        }
        return out;
    }

    private JsonObject chatAdd(Req r) {
        WorkOrder w = work(r);
        String type = r.p("contenttype");
        if (!type.matches("[012]")) throw new Fail(RULE, "Loại tin nhắn không hợp lệ");
        if (r.p("content").isEmpty()) throw new Fail(RULE, "Vui lòng nhập nội dung");
        if ("2".equals(w.state)) throw new Fail(RULE, "Yêu cầu đã kết thúc");
        JsonArray list = new JsonArray();
        list.add(w.add(message(true, type, r.p("content"))).deepCopy());
        return wrap("list", list);
    }

    /** state 2 ends the service, 1 goes on with it. */
    private JsonObject chatState(Req r) {
        WorkOrder w = work(r);
        if (!r.p("state").matches("[12]")) throw new Fail(RULE, "Trạng thái không hợp lệ");
        w.state = r.p("state");
        return new JsonObject();
    }

    /**
     * One chat message: chatId (numeric, rising), contenttype ("0" text, "1" image, "2" video,
     * "3" emoji image, "4" FAQ entry), content (text or image URL; a video's thumbnail), video,
     * questionId/title/description (FAQ entry), isOnUserId (sent by the user), read/readContent.
     */
    private JsonObject message(boolean fromUser, String type, String content) {
        JsonObject service = data.getAsJsonObject("service");
        JsonObject m = new JsonObject();
        m.addProperty("chatId", String.valueOf(++seq));
        m.addProperty("contenttype", type);
        m.addProperty("content", "2".equals(type) ? base + "/img/video_thumb_160x90.png" : content);
        m.addProperty("video", "2".equals(type) ? content : "");
        if ("4".equals(type)) {
            JsonObject f = faq(content);
            m.addProperty("content", str(f, "title"));
            m.addProperty("questionId", str(f, "question_id"));
            m.addProperty("title", str(f, "title"));
            m.addProperty("description", str(f, "description"));
        }
        m.addProperty("serviceNick", fromUser ? "" : str(service, "nick"));
        m.addProperty("avatarImages", str(service, fromUser ? "userAvatar" : "avatar"));
        m.addProperty("dateStr", now());
        m.addProperty("isOnUserId", fromUser);
        m.addProperty("read", fromUser ? "0" : "1");
        m.addProperty("readContent", fromUser ? "Chưa đọc" : "");
        return m;
    }

    private JsonObject upload(Req r) {
        if (r.file == null) throw new Fail(RULE, "Thiếu tệp tải lên");
        JsonObject o = new JsonObject();
        o.addProperty("url", keepFile(r.file));
        return o;
    }

    // ---------------------------------------------------------------- web pages

    /** HTML pages: the web-pay page of an order, the custom-pay entry, and plain pages. */
    synchronized String page(String path, Map<String, String> query) {
        if ("/paypage".equals(path)) return orderPage(orders.get(query.get("order")));
        if ("/conversion".equals(path)) {
            try {
                Req r = open("/conversion?/conversion.html", query);
                requests.add(r);
                return orderPage(newOrder(user(r), r));
            } catch (Fail f) {
                return html("Lỗi", "<p>" + f.getMessage() + "</p>", "");
            }
        }
        if ("/pay_success.html".equals(path)) return html("Thanh toán thành công", "<p>Thanh toán thành công.</p>", "");
        if (path.startsWith("/page/") || path.endsWith(".html")) {
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
            return html(name, "<p>" + name + "</p>", "");
        }
        return null;
    }

    /** Unpaid: says so and looks again every 3 s. Paid: links (and goes) to pay_success.html. */
    private String orderPage(Order o) {
        if (o == null) return html("Lỗi", "<p>Đơn hàng không tồn tại</p>", "");
        String done = base + "/pay_success.html?order=" + o.id;
        String body = "<h3>Đơn hàng " + o.id + "</h3><p>" + esc(o.params.get("info")) + "</p><p>"
                + esc(o.params.get("money")) + " " + esc(o.params.get("ext")) + "</p>"
                + (o.paid ? "<p id=\"state\">Đã thanh toán</p><a id=\"done\" href=\"" + done + "\">Tiếp tục</a>"
                : "<p id=\"state\">Chưa thanh toán</p>");
        String head = o.paid ? "<meta http-equiv=\"refresh\" content=\"0;url=" + done + "\">"
                : "<meta http-equiv=\"refresh\" content=\"3;url=" + base + "/paypage?order=" + o.id + "\">";
        return html("Đơn hàng " + o.id, body, head);
    }

    private static String html(String title, String body, String head) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + head + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray slice(List<JsonElement> rows, Req r) {
        return slice(rows, r, data.get("pageSize").getAsInt());
    }

    /** Page n (from 1) of the rows; past the end an empty list, which ends the SDK's paging. */
    private static JsonArray slice(List<JsonElement> rows, Req r, int size) {
        int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(rows.size(), page * size); i++) out.add(rows.get(i));
        return out;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }
}
