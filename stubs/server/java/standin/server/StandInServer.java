// Stand-in for the app's own server (NetUtils.BASE_URL, http://api.example:8070), which cannot be had:
// the /gtp/... endpoints NetUtils calls, answering the {"code","msg","data"} envelope ResponseDto reads,
// on its own state loaded fresh from stubs/server/data/catalogue.json, and every file it names under /files/.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * All state lives in memory: requests change only the objects loaded at start(), nothing is
 * written back to catalogue.json, and a restart loses every account, token, order and book added
 * since.
 */
public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Config { int memberPrice, memberDays; List<Integer> amounts = new ArrayList<>(); }
    static class User { String id, email, password, name, remark, head, memberEnd = ""; int coins; }
    static class Group { String type, kind, name, img, desc, userId; }
    static class Book {
        String id, belong, userId, name, title, remark, file, video, img, createdAt, examineStatus, examineReason;
        int lookCount, likeCount, collCount, buyCount, saleAmount, length;
        boolean deleted;
        List<String> groups = new ArrayList<>();
    }
    static class Mark { String userId, bookId, type, at; }
    static class Comment { String id, bookId, userId, content, createdAt; }
    static class Order { String orderNo, userId, kind, boundTo, deviceFlag, createdAt; int amount; boolean paid; }
    static class Withdrawal { String id, userId, gtpAmount, amount, status, zfbAccount, zfbYzName, examineReason, createdAt; }
    static class State {
        Config config;
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<Mark> marks = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Withdrawal> withdrawals = new ArrayList<>();
    }

    /** One request: its parameters (query, form or multipart text parts), files and token. */
    static class Req {
        Map<String, String> p = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String token;
        User user;
    }

    private final Path data = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
    private final Path work = Paths.get(System.getProperty("standin.files", "target/standin-files"));
    private final Path outbox = Paths.get(System.getProperty("standin.outbox", "target/outbox"));
    private final SecureRandom random = new SecureRandom();
    /**
     * Login tokens map to user ids in memory only; user/out removes one, and nothing else ever
     * expires them.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private State st;
    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private long seq;

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.st = GSON.fromJson(Files.readString(s.data.resolve("catalogue.json")), State.class);
            for (Book b : s.st.books) {
                if (b.video != null) b.length = videoLength(s.file(b.video));
                s.seq = Math.max(s.seq, Long.parseLong(b.id));
            }
            for (User u : s.st.users) s.seq = Math.max(s.seq, Long.parseLong(u.id));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.base = "http://" + System.getProperty("standin.host", "api.example") + ":" + s.http.getAddress().getPort() + "/files/";
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.pool = Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Path f = file(path.substring(7));
                if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(UTF8));
                else send(ex, 200, type(f.toString()), Files.readAllBytes(f));
                return;
            }
            Object answer;
            // One lock around parse and route serialises every API request, so the plain lists and
            // maps need no further guarding; /files/ reads run outside it.
            synchronized (this) {
                answer = path.startsWith("/gtp/") ? route(path.substring(5), parse(ex)) : null;
            }
            if (answer == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF8));
            else send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(String name) {
        String e = ext(name);
        return e.equals("png") ? "image/png" : e.equals("jpg") ? "image/jpeg" : e.equals("mp4") ? "video/mp4" : "application/octet-stream";
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        else form(r, new String(body, UTF8));
        // the token comes as the "token" header, or as a parameter where NetUtils sends one
        for (String t : new String[]{ex.getRequestHeaders().getFirst("token"), r.p.get("token")}) {
            // The header is tried first, so it wins when both name a logged-in user; an unknown
            // token just leaves the request anonymous.
            User u = t == null ? null : user(tokens.get(t));
            if (u != null && r.user == null) {
                r.user = u;
                r.token = t;
            }
        }
        return r;
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // Pairs without '=' or with an empty name are skipped; a repeated key keeps its last
            // value, so body values override query values of the same name.
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), UTF8), URLDecoder.decode(kv.substring(i + 1), UTF8));
        }
    }

    /** multipart/form-data as loopj's RequestParams sends it once a file is put: text parts and file parts. */
    private static void multipart(Req r, byte[] b, String boundary) {
        // Each part runs from one delimiter to the next; its head ends at the first blank line,
        // and the CRLF before the next delimiter is cut from its body. Parts with a filename go to
        // files, others to p; the closing delimiter ends the loop because no delimiter follows it.
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int split = indexOf(b, blank, start);
            if (split > 0 && split < next) {
                String head = new String(b, start, split - start, UTF8);
                byte[] content = Arrays.copyOfRange(b, split + 4, next - 2);
                String name = attr(head, "name"), fileName = attr(head, "filename");
                if (name != null && fileName != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, fileName);
                } else if (name != null) {
                    r.p.put(name, new String(content, UTF8));
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- endpoints

    /** The endpoints that answer -2 without a logged-in token; the others are open to everyone. */
    private static final Set<String> LOGIN = Set.of("user/out", "user/get", "user/edit", "user/get-book-opt", "user/book-opt",
            "user/book-opt-cancel", "user/free-time", "user/check-open", "user/apply_tx", "user/bang-ding-hui-yuan",
            "amount/is-bang-ding-hui-yuan", "amount/created-cz", "amount/buy-huiyuan", "amount/buy-book-check", "amount/buy-book",
            "amount/out-list", "book/add", "book/del", "book/list-opt", "comment/add");

    private Object route(String a, Req r) throws IOException {
        User me = r.user;
        // Endpoints outside LOGIN get me as null for anonymous callers; mark() answers null for a
        // null user, which leaves the isLike, isColl and isBuy flags out.
        if (me == null && LOGIN.contains(a)) return answer(-2, "请先登录", null);
        Book b = book(p(r, "bookId", p(r, "id", "")));
        switch (a) {
            case "user/reg": {
                String email = p(r, "loginAccount", ""), pass = p(r, "loginPassword", "");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不准确");
                if (byEmail(email) != null) return fail("该邮箱已注册");
                if (!pass.equals(p(r, "reLoginPassword", ""))) return fail("两次密码不一致");
                if (pass.length() < 6) return fail("最小6位密码");
                User u = new User();
                u.id = nextId();
                u.email = email;
                u.password = pass;
                u.name = "";
                u.remark = "";
                st.users.add(u);
                return ok(login(u));
            }
            case "user/login": {
                User u = byEmail(p(r, "loginAccount", ""));
                if (u == null || !u.password.equals(p(r, "loginPassword", ""))) return fail("账号或密码错误");
                return ok(login(u));
            }
            case "user/out":
                tokens.remove(r.token);
                return ok(null);
            case "user/is-out":
                return ok(me == null ? "1" : "0");
            case "user/get": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", me.id);
                m.put("loginAccount", me.email);
                m.put("name", me.name);
                m.put("remark", me.remark);
                m.put("headImg", url(me.head));
                m.put("gtpAmount", String.valueOf(me.coins));
                return ok(m);
            }
            case "user/edit": {
                String name = p(r, "name", "");
                if (name.isBlank()) return fail("昵称不能为空");
                me.name = name;
                me.remark = p(r, "remark", "");
                String img = p(r, "headImg", "");
                if (!img.isBlank()) {
                    byte[] bytes = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
                    me.head = store(bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "jpg" : "png", bytes);
                }
                return ok(null);
            }
            case "user/send-forget-email": {
                User u = byEmail(p(r, "loginAccount", ""));
                if (u == null) return fail("该邮箱未注册");
                String code;
                // The reset code is not mailed: the message is written as an .eml file under the
                // outbox folder (target/outbox by default), and reset-word removes the code on its
                // first use.
                do code = String.format("%06d", random.nextInt(1_000_000)); while (resetCodes.containsKey(code));
                resetCodes.put(code, u.id);
                Files.createDirectories(outbox);
                Files.writeString(outbox.resolve(u.email + "_" + System.currentTimeMillis() + "_" + nextId() + ".eml"),
                        "To: " + u.email + "\nSubject: 找回密码验证码\n\n您的验证码是：" + code + "\n请在应用中输入验证码并设置新密码，验证码只能使用一次。\n", UTF8);
                return ok(null);
            }
            case "user/reset-word": {
                String pass = p(r, "loginPassword", "");
                if (pass.length() < 6) return fail("最小6位密码");
                User u = user(resetCodes.remove(p(r, "code", "")));
                if (u == null) return fail("验证码错误或已失效");
                u.password = pass;
                return ok(null);
            }
            case "user/get-book-opt": {
                if (b == null) return fail("曲谱不存在");
                Map<String, Object> m = new LinkedHashMap<>();
                marks(m, b, me);
                return ok(m);
            }
            case "user/book-opt":
            case "user/book-opt-cancel": {
                String type = p(r, "type", "");
                if (b == null || !(type.equals("1") || type.equals("2"))) return fail("参数错误");
                Mark m = mark(me, b, type);
                boolean add = a.equals("user/book-opt");
                // add == (m != null) catches both a repeat add and a cancel of nothing; the counts
                // change only after that check.
                if (add == (m != null)) return fail(add ? (type.equals("1") ? "已经点过赞了" : "已经收藏过了") : "还未操作过");
                if (add) addMark(me, b, type);
                else st.marks.remove(m);
                int d = add ? 1 : -1;
                if (type.equals("1")) b.likeCount += d;
                else b.collCount += d;
                return ok(null);
            }
            case "user/free-time":
                return ok(member(me) ? me.memberEnd : "");
            case "user/check-open":
                if (b == null) return fail("曲谱不存在");
                if (me.id.equals(b.userId) || mark(me, b, "3") != null || member(me)) return ok(null);
                return fail("请先购买该曲谱");
            case "user/apply_tx": {
                Integer coins = amount(p(r, "type", ""));
                if (coins == null) return fail("请选择提现金额");
                if (!me.password.equals(p(r, "password", ""))) return fail("密码错误");
                if (p(r, "zfbAccount", "").isBlank() || p(r, "zfbYzName", "").isBlank()) return fail("支付宝账户和姓名不能为空");
                if (me.coins < coins) return fail("G币余额不足");
                me.coins -= coins;
                Withdrawal w = new Withdrawal();
                w.id = nextId();
                w.userId = me.id;
                w.gtpAmount = String.valueOf(coins);
                w.amount = String.valueOf(coins);
                w.status = "1";
                w.zfbAccount = p(r, "zfbAccount", "");
                w.zfbYzName = p(r, "zfbYzName", "");
                w.examineReason = "";
                w.createdAt = now();
                st.withdrawals.add(w);
                return ok(null);
            }
            case "user/bang-ding-hui-yuan": {
                String no = p(r, "orderNo", "").trim();
                Order o = st.orders.stream().filter(x -> x.orderNo.equals(no) && x.kind.equals("hy")).findFirst().orElse(null);
                // Orders start unpaid and no endpoint here marks one paid, so a membership code
                // binds only if catalogue.json already holds it as a paid, unbound hy order.
                if (o == null || !o.paid) return fail("会员码无效");
                if (o.boundTo != null) return fail("该会员码已被绑定");
                o.boundTo = me.id;
                // A still-valid membership is extended from its end date, a lapsed or absent one
                // from today, by memberDays days.
                LocalDate from = member(me) ? LocalDate.parse(me.memberEnd) : LocalDate.now();
                me.memberEnd = from.plusDays(st.config.memberDays).toString();
                return ok(me.memberEnd);
            }
            case "amount/is-bang-ding-hui-yuan":
                return ok(st.orders.stream().filter(o -> o.kind.equals("hy") && o.paid && o.boundTo == null && me.id.equals(o.userId))
                        .map(o -> o.orderNo).findFirst().orElse(""));
            case "amount/created-cz": {
                Integer coins = amount(p(r, "type", ""));
                if (coins == null) return fail("请选择充值金额");
                return ok(order(me, "cz", coins, "G币充值", r));
            }
            case "amount/buy-huiyuan":
                return ok(order(me, "hy", st.config.memberPrice, "会员", r));
            case "amount/buy-book-check":
            case "amount/buy-book": {
                if (b == null || !"2".equals(b.belong)) return fail("曲谱不存在");
                if (me.id.equals(b.userId)) return fail("不能购买自己的曲谱");
                if (mark(me, b, "3") != null) return fail("您已购买过了");
                if (a.equals("amount/buy-book-check")) return ok(me.coins >= b.saleAmount ? "1" : "0");
                if (me.coins < b.saleAmount) return fail("余额不足，请先充值");
                me.coins -= b.saleAmount;
                user(b.userId).coins += b.saleAmount;
                b.buyCount++;
                addMark(me, b, "3");
                return ok(null);
            }
            case "amount/out-list":
                return ok(page(r, st.withdrawals.stream().filter(w -> w.userId.equals(me.id))
                        .sorted(Comparator.comparing((Withdrawal w) -> w.createdAt).thenComparing(w -> Long.parseLong(w.id)).reversed())
                        .collect(Collectors.toList())));
            case "book/list": {
                String key = p(r, "keyWord", "").trim(), belong = p(r, "belong", "1");
                Comparator<Book> order = "1".equals(p(r, "orderByType", "")) ? NEWEST
                        : Comparator.comparingInt((Book x) -> x.lookCount).reversed().thenComparing(NEWEST);
                return ok(views(page(r, st.books.stream().filter(x -> x.belong.equals(belong) && visible(x)
                        && (x.name != null ? x.name : x.title).toLowerCase().contains(key.toLowerCase())).sorted(order)
                        .collect(Collectors.toList())), me));
            }
            case "book/view":
                if (b == null) return fail("曲谱不存在");
                b.lookCount++;
                return ok(String.valueOf(b.lookCount));
            case "book/get":
                return b == null ? fail("曲谱不存在") : ok(view(b, me));
            case "book/list-user-book": {
                boolean own = "wodefabu".equals(p(r, "form", ""));
                if (own && me == null) return answer(-2, "请先登录", null);
                return ok(views(page(r, st.books.stream().filter(x -> "2".equals(x.belong) && !x.deleted
                        && (own ? x.userId.equals(me.id) : "1".equals(x.examineStatus))).sorted(NEWEST)
                        .collect(Collectors.toList())), me));
            }
            case "book/add": {
                String title = p(r, "title", "").trim();
                int price;
                try {
                    price = Integer.parseInt(p(r, "saleAmount", "").trim());
                } catch (NumberFormatException e) {
                    price = 0;
                }
                if (!r.files.containsKey("gtpFile")) return fail("请上传吉他谱");
                if (!r.files.containsKey("videoFile")) return fail("请上传展示视频");
                if (title.isEmpty()) return fail("请输入曲谱名");
                if (price < 10 || price > 1000) return fail("售卖G币在10-1000之间");
                Book n = new Book();
                n.id = nextId();
                n.belong = "2";
                n.userId = me.id;
                n.title = title;
                n.remark = p(r, "remark", "");
                n.saleAmount = price;
                n.file = store(ext(r.fileNames.get("gtpFile")), r.files.get("gtpFile"));
                n.video = store(ext(r.fileNames.get("videoFile")), r.files.get("videoFile"));
                n.length = videoLength(file(n.video));
                // A new book gets cover.png and examineStatus 0, and nothing here approves it, so
                // it shows only in its author's own list, never in book/list, uploader groups or
                // the public user list.
                n.img = "cover.png";
                n.examineStatus = "0";
                n.examineReason = "";
                n.createdAt = now();
                st.books.add(n);
                return ok(n.id);
            }
            case "book/del":
                if (b == null || !me.id.equals(b.userId)) return fail("只能删除自己发布的曲谱");
                b.deleted = true;
                return ok(null);
            case "book/list-opt": {
                String type = p(r, "type", "");
                List<Book> l = new ArrayList<>();
                for (int i = st.marks.size() - 1; i >= 0; i--) {
                    Mark m = st.marks.get(i);
                    Book x = book(m.bookId);
                    if (m.userId.equals(me.id) && m.type.equals(type) && x != null && (type.equals("3") || !x.deleted)) l.add(x);
                }
                return ok(views(page(r, l), me));
            }
            case "book/cai-ni-like": {
                List<Book> l = st.books.stream().filter(x -> "1".equals(x.belong)).collect(Collectors.toList());
                Collections.shuffle(l, random);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = 0; i + 3 <= l.size() && rows.size() < 2; i += 3) rows.add(Map.of("likes", views(l.subList(i, i + 3), me)));
                return ok(rows);
            }
            case "book/zhuan-ji": {
                List<Object> albums = groups("album");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = 0; i + 3 <= albums.size() && rows.size() < 2; i += 3) rows.add(Map.of("likes", albums.subList(i, i + 3)));
                return ok(rows);
            }
            case "book/yi-shu-jia":
                return ok(groups("artist"));
            case "book/user-upload":
                return ok(groups("uploader"));
            case "book/book-config-list": {
                Group g = st.groups.stream().filter(x -> x.type.equals(p(r, "pType", ""))).findFirst().orElse(null);
                return ok(g == null ? List.of() : views(page(r, groupBooks(g)), me));
            }
            case "comment/list":
                return ok(page(r, st.comments.stream().filter(c -> c.bookId.equals(p(r, "bookId", "")))
                        .sorted(Comparator.comparing((Comment c) -> c.createdAt).thenComparing(c -> Long.parseLong(c.id)).reversed())
                        .map(c -> {
                            User u = user(c.userId);
                            Map<String, Object> m = new LinkedHashMap<>();
                            m.put("id", c.id);
                            m.put("bookId", c.bookId);
                            m.put("content", c.content);
                            m.put("userName", u.name);
                            m.put("headImg", url(u.head));
                            m.put("createdAt", c.createdAt);
                            m.put("updatedAt", c.createdAt);
                            return m;
                        }).collect(Collectors.toList())));
            case "comment/add": {
                String content = p(r, "content", "");
                if (b == null) return fail("曲谱不存在");
                if (content.isBlank() || content.length() > 500) return fail("评论内容为1-500个字符");
                Comment c = new Comment();
                c.id = nextId();
                c.bookId = b.id;
                c.userId = me.id;
                c.content = content;
                c.createdAt = now();
                st.comments.add(c);
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- state helpers

    private static final Comparator<Book> NEWEST =
            Comparator.comparing((Book x) -> x.createdAt).thenComparing(x -> Long.parseLong(x.id)).reversed();

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return answer(10000, "成功", data);
    }

    private static Map<String, Object> fail(String msg) {
        return answer(10001, msg, null);
    }

    private static String p(Req r, String key, String dflt) {
        String v = r.p.get(key);
        return v == null ? dflt : v;
    }

    private <T> List<T> page(Req r, List<T> all) {
        // pageNum and pageSize below 1 become 1, a page past the end comes back empty, and a
        // non-number throws so the request answers 500. Example: 40 items, pageNum 3, pageSize 15
        // gives items 30 to 39.
        int num = Math.max(1, Integer.parseInt(p(r, "pageNum", "1"))), size = Math.max(1, Integer.parseInt(p(r, "pageSize", "15")));
        int from = Math.min(all.size(), (num - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String login(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(t, u.id);
        return t;
    }

    private User user(String id) {
        return st.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    private User byEmail(String email) {
        return st.users.stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private Book book(String id) {
        return st.books.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null);
    }

    private static boolean visible(Book b) {
        return "1".equals(b.belong) || "1".equals(b.examineStatus) && !b.deleted;
    }

    private static boolean member(User u) {
        return !u.memberEnd.isEmpty() && !LocalDate.parse(u.memberEnd).isBefore(LocalDate.now());
    }

    private Integer amount(String type) {
        try {
            // type is a 1-based index into config.amounts; a non-number or out-of-range index
            // gives null. Example: amounts [10, 50, 100] and type 2 give 50.
            return st.config.amounts.get(Integer.parseInt(type) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Mark mark(User u, Book b, String type) {
        return u == null ? null : st.marks.stream()
                .filter(m -> m.userId.equals(u.id) && m.bookId.equals(b.id) && m.type.equals(type)).findFirst().orElse(null);
    }

    private void addMark(User u, Book b, String type) {
        Mark m = new Mark();
        m.userId = u.id;
        m.bookId = b.id;
        m.type = type;
        m.at = now();
        st.marks.add(m);
    }

    private void marks(Map<String, Object> m, Book b, User me) {
        String[] names = {"isLike", "isColl", "isBuy"};
        for (int i = 0; i < 3; i++) if (mark(me, b, String.valueOf(i + 1)) != null) m.put(names[i], "1");
    }

    /** A pending order; its answer is the order string the billing SDK is handed. Nothing here pays it. */
    private String order(User me, String kind, int amount, String subject, Req r) {
        Order o = new Order();
        o.orderNo = kind.toUpperCase() + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextId();
        o.userId = me.id;
        o.kind = kind;
        o.amount = amount;
        o.deviceFlag = r.p.get("deviceFlag");
        o.createdAt = now();
        st.orders.add(o);
        return "out_trade_no=" + o.orderNo + "&total_amount=" + amount + ".00&subject=" + URLEncoder.encode(subject, UTF8);
    }

    private List<Object> groups(String kind) {
        return st.groups.stream().filter(g -> g.kind.equals(kind)).map(g -> {
            Map<String, Object> m = new LinkedHashMap<>();
            User u = g.userId == null ? null : user(g.userId);
            m.put("id", g.type);
            m.put("type", g.type);
            m.put("name", u != null ? u.name : g.name);
            String img = url(u != null ? u.head : g.img);
            m.put("imgPath", img);
            m.put("imgUrl", img);
            m.put("remark", kind.equals("album") ? g.desc
                    : GSON.toJson(Map.of("desc", Objects.toString(u != null ? u.remark : g.desc, ""), "count", groupBooks(g).size())));
            return m;
        }).collect(Collectors.toList());
    }

    private List<Book> groupBooks(Group g) {
        return st.books.stream().filter(b -> g.userId != null ? "2".equals(b.belong) && g.userId.equals(b.userId) && visible(b)
                : "1".equals(b.belong) && b.groups.contains(g.type)).sorted(NEWEST).collect(Collectors.toList());
    }

    private List<Map<String, Object>> views(List<Book> books, User me) {
        return books.stream().map(b -> view(b, me)).collect(Collectors.toList());
    }

    /** A book as the app's models read it: GBookDto / CaiNiLikeItem for belong 1, UserBook for belong 2. */
    private Map<String, Object> view(Book b, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean platform = "1".equals(b.belong);
        m.put("id", b.id);
        m.put("belong", b.belong);
        m.put("name", platform ? b.name : b.title);
        m.put("remark", b.remark);
        m.put("gtpUrl", url(b.file));
        m.put("gtpFormat", ext(b.file));
        m.put("imgPath", url(b.img));
        m.put("createdAt", b.createdAt);
        if (platform) {
            m.put("lookCount", b.lookCount);
            m.put("likeCount", b.likeCount);
            return m;
        }
        User a = user(b.userId);
        m.put("title", b.title);
        m.put("userName", a.name);
        m.put("headImg", url(a.head));
        m.put("useRemark", a.remark);
        m.put("saleAmount", b.saleAmount);
        m.put("lookCount", String.valueOf(b.lookCount));
        m.put("likeCount", String.valueOf(b.likeCount));
        m.put("collCount", String.valueOf(b.collCount));
        m.put("buyCount", String.valueOf(b.buyCount));
        m.put("mediaUrl", url(b.video));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("imgUrl", url(b.img));
        info.put("length", b.length);
        m.put("videoInfo", GSON.toJson(info));
        m.put("examineStatus", b.examineStatus);
        m.put("examineReason", b.examineReason);
        marks(m, b, me);
        return m;
    }

    // ---------------------------------------------------------------- files

    private String url(String name) {
        return name == null ? null : base + name;
    }

    private static String ext(String name) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? "bin" : name.substring(i + 1).toLowerCase();
    }

    /** A file this server names: uploads in the work folder first, then the catalogue's files. */
    private Path file(String name) {
        // Empty names, and names with a slash, a backslash or a leading dot, give null, so /files/
        // reaches only plain names in the two folders; an upload shadows a catalogue file of the
        // same name.
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        for (Path dir : new Path[]{work, data.resolve("files")}) if (Files.isRegularFile(dir.resolve(name))) return dir.resolve(name);
        return null;
    }

    private String store(String ext, byte[] bytes) throws IOException {
        Files.createDirectories(work);
        String name = "up" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "." + ext.replaceAll("[^a-z0-9]", "");
        Files.write(work.resolve(name), bytes);
        return name;
    }

    /** Seconds of an MP4 from its mvhd box (timescale, duration); 0 when it has none. */
    static int videoLength(Path f) throws IOException {
        if (f == null) return 0;
        byte[] b = Files.readAllBytes(f);
        int i = indexOf(b, "mvhd".getBytes(UTF8), 0);
        if (i < 0 || i + 36 > b.length) return 0;
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(b);
        boolean v1 = b[i + 4] == 1;
        long scale = buf.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
        long duration = v1 ? buf.getLong(i + 28) : buf.getInt(i + 20) & 0xffffffffL;
        return scale == 0 ? 0 : (int) (duration / scale);
    }
}
