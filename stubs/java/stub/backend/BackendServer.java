// Stand-in for the app's PHP backend (Servicepda.php), for local runs and tests.
// It speaks the protocol of shared/PROTOCOL.md: form fields bsmystr1..bsmystr5, dispatch on
// (bsmystr4, bsmystr5), plain-text or {"posts":[...]} replies. Seed data comes from a JSON file;
// everything else (scans, photos, orders, device codes) lives in memory.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Default seed file, relative to the working directory (Maven runs from the repo root). */
    public static final String DEFAULT_SEED = "stubs/backend-seed.json";

    static final String ADD_OK = "添加成功", ADD_FAIL = "添加失败", DEL_OK = "删除成功", DEL_FAIL = "删除失败",
            EXISTS = "存在", NOT_EXISTS = "不存在", QUERY_FAIL = "查询失败", QUERY_OK = "查询成功";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The keys every scan insert carries (the literal *RiQi date key is not stored). */
    static final String[] COMMON = {"WangDianBianHao", "ZhangHao", "DanHao", "ShiBieMa", "ZhongLiang", "CaoZuoYuan"};

    /** Scan table -> {操作类型 in the trace, extra payload keys...}. */
    static final Map<String, String[]> SCAN = new LinkedHashMap<>();
    static {
        SCAN.put("DaoJianSaoMiao", new String[]{"到件扫描", "ShangYiWangDian", "CheQianHao"});
        SCAN.put("FaJianSaoMiao", new String[]{"发件扫描", "XiaYiWangDian", "CheQianHao"});
        SCAN.put("ZhuanChuSaoMiao", new String[]{"转出扫描", "XiaYiWangDian", "CheQianHao"});
        SCAN.put("PaiJianSaoMiao", new String[]{"派件扫描", "PaiJianYuan"});
        SCAN.put("QianShouSaoMiao", new String[]{"签收扫描", "FuKuanFangShi", "YunFei", "DaiShouJinE", "QianShouRen"});
        SCAN.put("WenTiSaoMiao", new String[]{"问题扫描", "WenTiMiaoShu"});
        SCAN.put("LanShouSaoMiao", new String[]{"揽收扫描", "LeiXing", "MuDeWangDian", "FuKuanFangShi", "YunFei",
                "DaiShouJinE", "BaoJiaEDu", "BaoJiaFeiYong", "YeWuYuan"});
    }

    /** APP统计 opcode -> {table, summed column or null for a row count, required FuKuanFangShi or null}. */
    static final Map<String, String[]> STATS = new HashMap<>();
    static {
        STATS.put("bs11", new String[]{"LanShouSaoMiao", null, null});
        STATS.put("bs12", new String[]{"FaJianSaoMiao", null, null});
        STATS.put("bs121", new String[]{"ZhuanChuSaoMiao", null, null});
        STATS.put("bs13", new String[]{"DaoJianSaoMiao", null, null});
        STATS.put("bs14", new String[]{"PaiJianSaoMiao", null, null});
        STATS.put("bs15", new String[]{"QianShouSaoMiao", null, null});
        STATS.put("bs16", new String[]{"WenTiSaoMiao", null, null});
        STATS.put("bs17", new String[]{"LanShouSaoMiao", "YunFei", "现付"});
        STATS.put("bs19", new String[]{"LanShouSaoMiao", "YunFei", "月结"});
        STATS.put("bs21", new String[]{"LanShouSaoMiao", "BaoJiaFeiYong", null});
        STATS.put("bs18", new String[]{"QianShouSaoMiao", "YunFei", "到付"});
        STATS.put("bs20", new String[]{"QianShouSaoMiao", "DaiShouJinE", null});
    }

    static final String[] ORDER_KEYS = {"YongHuID", "DingDanHao", "DingDanZhuangTai", "YingJianMa", "JiJianRenXingMing",
            "JiJianRenDianHua", "JiJianRenDiZhi", "ShouJianRenXingMing", "ShouJianRenDianHua", "ShouJianRenDiZhi",
            "WuPinMingCheng", "YuGuZhongLiang", "YuGuTiJi", "QiWangShangMenShiJian", "LiuYan", "JingDu", "WeiDu",
            "DanHao", "Chang", "Kuan", "Gao"};

    /** One stored scan row: its table, the payload keys, the operator from bsmystr1 and the server time. */
    static final class Scan {
        String table, time, opZhangHao, opXingMing, opWangDianBianHao, opWangDianMingCheng;
        final Map<String, String> f = new HashMap<>();
        String get(String k) { String v = f.get(k); return v == null ? "" : v; }
    }

    // ---- state (guarded by "this") ----
    private final List<Map<String, String>> users = new ArrayList<>();     // 账号 密码 姓名 编号 网点编号
    private final Map<String, String> deviceCodes = new HashMap<>();       // 账号 -> YiDongYingJianMa
    private final List<Map<String, String>> sites = new ArrayList<>();     // 网点编号 网点名称
    private final List<String> itemTypes = new ArrayList<>();
    private final List<String> problems = new ArrayList<>();
    private final Map<String, String> params = new LinkedHashMap<>();      // 键名 -> 键值
    private final List<Scan> scans = new ArrayList<>();                    // insertion order = oldest first
    private final Map<String, Map<String, String>> photos = new LinkedHashMap<>(); // ShiBieMa -> DanHao LeiXing TuPian
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, Map<String, String>> orderPhotos = new LinkedHashMap<>(); // DingDanHao -> photo

    private HttpServer http;
    private ExecutorService pool;

    private BackendServer() { }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the given seed file (null = no seed). */
    public static BackendServer start(int port, Path seedFile) throws IOException {
        BackendServer s = new BackendServer();
        if (seedFile != null) {
            try {
                s.loadSeed(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException("bad seed file " + seedFile + ": " + e.getMessage(), e);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/Servicepda.php"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The default seed file: DEFAULT_SEED under the working directory, or under the nearest parent that has it. */
    public static Path defaultSeedFile() {
        for (Path d = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.isRegularFile(d.resolve(DEFAULT_SEED))) return d.resolve(DEFAULT_SEED);
        }
        return Paths.get(DEFAULT_SEED);
    }

    /** Args: [port] [seedFile], defaults 8080 and stubs/backend-seed.json. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : defaultSeedFile();
        BackendServer s = start(port, seed);
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- seed ----

    private void loadSeed(String text) throws JSONException {
        JSONObject seed = new JSONObject(text);
        for (JSONObject o : rows(seed, "YongHuBiao")) {
            Map<String, String> u = new HashMap<>();
            for (String k : new String[]{"账号", "密码", "姓名", "编号", "网点编号"}) u.put(k, o.optString(k, ""));
            users.add(u);
        }
        for (JSONObject o : rows(seed, "WangDianXinXi")) {
            Map<String, String> w = new HashMap<>();
            w.put("网点编号", o.optString("网点编号", ""));
            w.put("网点名称", o.optString("网点名称", ""));
            sites.add(w);
        }
        for (JSONObject o : rows(seed, "WuPinLeiXing")) itemTypes.add(o.optString("物品类型", ""));
        for (JSONObject o : rows(seed, "WenTiMiaoShu")) problems.add(o.optString("问题描述", ""));
        for (JSONObject o : rows(seed, "XiTongCanShu")) params.put(o.optString("键名", ""), o.optString("键值", ""));
    }

    private static List<JSONObject> rows(JSONObject seed, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (!seed.has(key)) return out;
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String reply;
            try {
                reply = dispatch(form.getOrDefault("bsmystr1", ""), form.getOrDefault("bsmystr3", ""),
                        form.getOrDefault("bsmystr4", ""), form.getOrDefault("bsmystr5", ""));
            } catch (RuntimeException e) {
                reply = "服务器错误: " + e;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- dispatch ----

    synchronized String dispatch(String b1, String b3, String table, String op) {
        if (SCAN.containsKey(table)) {
            switch (op) {
                case "bs17": return exists(table, b3);
                case "bs12": return insertScan(table, b1, b3);
                case "bs11": return deleteScans(table, b3);
                default: return QUERY_FAIL;
            }
        }
        switch (table + "/" + op) {
            case "YongHuBiao/bs1041": return login(b3);
            case "YongHuBiao/bs1071": return sessionCheck(b3);
            case "YongHuBiao/bs16": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> u : users) out.add(obj("编号", u.get("编号"), "姓名", u.get("姓名")));
                return posts(out);
            }
            case "WangDianXinXi/bs13": {
                String bh = json(b3).optString("WangDianBianHao", "");
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> w : sites) if (w.get("网点编号").equals(bh)) out.add(obj("网点名称", w.get("网点名称")));
                return posts(out);
            }
            case "WangDianXinXi/bs16": {
                List<JSONObject> out = new ArrayList<>();
                for (Map<String, String> w : sites) out.add(obj("网点编号", w.get("网点编号"), "网点名称", w.get("网点名称")));
                return posts(out);
            }
            case "WuPinLeiXing/bs16": {
                List<JSONObject> out = new ArrayList<>();
                for (String t : itemTypes) out.add(obj("物品类型", t));
                return posts(out);
            }
            case "WenTiMiaoShu/bs16": {
                List<JSONObject> out = new ArrayList<>();
                for (String t : problems) out.add(obj("问题描述", t));
                return posts(out);
            }
            case "XiTongCanShu/bs13": {
                String v = params.get(json(b3).optString("JianMing", ""));
                return v == null ? QUERY_FAIL : posts(List.of(obj("键值", v)));
            }
            case "LuDanJiLu/bs131": return paymentTerms(b3);
            case "ZouJianLiuCheng/bs16": return trace(b3);
            case "TuPianShuJu/bs12":
            case "TuPianShuJu/YOUR_MD5_KEY": return uploadPhoto(b3);
            case "TuPianShuJu/bs13": {
                Map<String, String> p = photos.get(json(b3).optString("ShiBieMa", ""));
                return p == null ? QUERY_FAIL : posts(List.of(obj("图片", p.get("TuPian"))));
            }
            case "订单记录/bs120": return addOrder(b3);
            case "订单记录/bs121": {
                JSONObject p = json(b3);
                Map<String, String> m = new HashMap<>();
                for (String k : new String[]{"DanHao", "CaoZuoYuan", "WangDianBianHao", "TuPianShuJu", "LeiXing"}) m.put(k, p.optString(k, ""));
                m.put("时间", now());
                orderPhotos.put(m.get("DanHao"), m);
                return ADD_OK;
            }
            default:
                if (table.equals("APP统计") && STATS.containsKey(op)) return statistic(STATS.get(op), b1);
                return QUERY_FAIL;
        }
    }

    // ---- users ----

    private Map<String, String> findUser(JSONObject req) {
        String zh = req.optString("ZhangHao", ""), mm = req.optString("MiMa", "");
        for (Map<String, String> u : users) if (u.get("账号").equals(zh) && u.get("密码").equals(mm)) return u;
        return null;
    }

    private String login(String b3) {
        JSONObject req = json(b3);
        Map<String, String> u = findUser(req);
        if (u == null) return QUERY_FAIL;
        deviceCodes.put(u.get("账号"), req.optString("YiDongYingJianMa", ""));
        return posts(List.of(obj("账号", u.get("账号"), "密码", u.get("密码"), "网点编号", u.get("网点编号"), "姓名", u.get("姓名"))));
    }

    private String sessionCheck(String b3) {
        JSONObject req = json(b3);
        Map<String, String> u = findUser(req);
        if (u == null) return QUERY_FAIL;
        String stored = deviceCodes.getOrDefault(u.get("账号"), "");
        if (!stored.isEmpty() && !stored.equals(req.optString("YiDongYingJianMa", ""))) return QUERY_FAIL;
        return QUERY_OK;
    }

    // ---- scans ----

    private String exists(String table, String b3) {
        String dh = json(b3).optString("DanHao", "");
        for (Scan s : scans) if (s.table.equals(table) && s.get("DanHao").equals(dh)) return EXISTS;
        return NOT_EXISTS;
    }

    private String insertScan(String table, String b1, String b3) {
        JSONObject op = parse(b1), req = parse(b3);
        if (op == null || req == null) return ADD_FAIL;
        Scan s = new Scan();
        s.table = table;
        s.time = now();
        s.opZhangHao = op.optString("ZhangHao", "");
        s.opXingMing = op.optString("XingMing", "");
        s.opWangDianBianHao = op.optString("WangDianBianHao", "");
        s.opWangDianMingCheng = op.optString("WangDianMingCheng", "");
        for (String k : COMMON) s.f.put(k, req.optString(k, ""));
        String[] spec = SCAN.get(table);
        for (int i = 1; i < spec.length; i++) s.f.put(spec[i], req.optString(spec[i], ""));
        scans.add(s);
        return ADD_OK;
    }

    private String deleteScans(String table, String b3) {
        String dh = json(b3).optString("DanHao", "");
        boolean removed = scans.removeIf(s -> s.table.equals(table) && s.get("DanHao").equals(dh));
        return removed ? DEL_OK : DEL_FAIL;
    }

    private String trace(String b3) {
        String dh = json(b3).optString("DanHao", "");
        List<JSONObject> out = new ArrayList<>();
        for (Scan s : scans) {
            if (!s.get("DanHao").equals(dh)) continue;
            String yewuyuan = s.table.equals("PaiJianSaoMiao") ? s.get("PaiJianYuan")
                    : s.table.equals("LanShouSaoMiao") ? s.get("YeWuYuan") : "";
            String site = s.opWangDianMingCheng;
            if (site.isEmpty()) site = siteName(s.get("WangDianBianHao").isEmpty() ? s.opWangDianBianHao : s.get("WangDianBianHao"));
            String caozuoyuan = s.get("CaoZuoYuan").isEmpty() ? s.opXingMing : s.get("CaoZuoYuan");
            out.add(obj("操作类型", SCAN.get(s.table)[0], "识别码", s.get("ShiBieMa"), "操作日期", s.time,
                    "操作员", caozuoyuan, "业务员", yewuyuan, "网点名称", site,
                    "备注", s.table.equals("WenTiSaoMiao") ? s.get("WenTiMiaoShu") : ""));
        }
        return posts(out);
    }

    private String siteName(String bh) {
        for (Map<String, String> w : sites) if (w.get("网点编号").equals(bh)) return w.get("网点名称");
        return "";
    }

    /** LuDanJiLu/bs131: the payment terms of the latest LanShouSaoMiao row of DanHao. */
    private String paymentTerms(String b3) {
        String dh = json(b3).optString("DanHao", "");
        for (int i = scans.size() - 1; i >= 0; i--) {
            Scan s = scans.get(i);
            if (s.table.equals("LanShouSaoMiao") && s.get("DanHao").equals(dh)) {
                return posts(List.of(obj("付款方式", s.get("FuKuanFangShi"), "运费", s.get("YunFei"),
                        "代收金额", money(amount(s.get("DaiShouJinE"))))));
            }
        }
        return QUERY_FAIL;
    }

    /** APP统计: rows of bsmystr1.ZhangHao inserted today (server clock); counts, or sums with 2 decimals. */
    private String statistic(String[] spec, String b1) {
        String who = json(b1).optString("ZhangHao", ""), today = LocalDate.now().toString();
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Scan s : scans) {
            if (!s.table.equals(spec[0]) || !s.opZhangHao.equals(who) || !s.time.startsWith(today)) continue;
            if (spec[2] != null && !spec[2].equals(s.get("FuKuanFangShi"))) continue;
            count++;
            if (spec[1] != null) sum = sum.add(amount(s.get(spec[1])));
        }
        return posts(List.of(obj("CT1", spec[1] == null ? String.valueOf(count) : money(sum))));
    }

    // ---- photos and orders ----

    private String uploadPhoto(String b3) {
        JSONObject req = parse(b3);
        if (req == null) return ADD_FAIL;
        String key = req.optString("ShiBieMa", "");
        if (key.isEmpty()) return ADD_FAIL;
        Map<String, String> p = new HashMap<>();
        for (String k : new String[]{"DanHao", "ShiBieMa", "LeiXing", "TuPian"}) p.put(k, req.optString(k, ""));
        p.put("时间", now());
        photos.put(key, p);
        return ADD_OK;
    }

    private String addOrder(String b3) {
        JSONObject req = parse(b3);
        if (req == null) return ADD_FAIL;
        Map<String, String> o = new HashMap<>();
        for (String k : ORDER_KEYS) o.put(k, req.optString(k, ""));
        o.put("XiaDanRiQi", now());
        orders.add(o);
        return ADD_OK;
    }

    // ---- helpers ----

    private static String now() { return LocalDateTime.now().format(TS); }

    // Android's org.json throws the checked JSONException; these helpers keep it out of the logic.

    /** Parses a request JSON, or null when it is not a JSON object. */
    private static JSONObject parse(String s) {
        try { return new JSONObject(s); } catch (Exception e) { return null; }
    }

    /** Parses a request JSON; an unparsable one counts as empty (every look-up then finds nothing). */
    private static JSONObject json(String s) {
        JSONObject o = parse(s);
        return o == null ? new JSONObject() : o;
    }

    /** A reply element; every value is a string. */
    private static JSONObject obj(String... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String posts(List<JSONObject> rows) {
        try {
            JSONArray a = new JSONArray();
            for (JSONObject r : rows) a.put(r);
            return new JSONObject().put("posts", a).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BigDecimal amount(String s) {
        try { return new BigDecimal(s.trim()); } catch (RuntimeException e) { return BigDecimal.ZERO; }
    }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
}
