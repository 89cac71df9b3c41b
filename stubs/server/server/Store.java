// Backend replacement (test stub): the in-memory data store of the stand-in HR server, seeded from
// one JSON file, plus the reply envelope and row helpers the endpoint classes share.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter M = DateTimeFormatter.ofPattern("yyyy-MM");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /** A record: string keys, values are strings or nested records/lists. */
    static final class Rec extends LinkedHashMap<String, Object> {
        String s(String k) {
            Object v = get(k);
            return v == null ? "" : v instanceof String ? (String) v : GSON.toJson(v);
        }

        Rec with(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }

        Rec copy(String... keys) {
            Rec r = new Rec();
            for (String k : keys) r.put(k, s(k));
            return r;
        }
    }

    static Rec rec(Object... kv) {
        return new Rec().with(kv);
    }

    final Map<String, List<Rec>> tables = new HashMap<>();
    final Rec cfg = new Rec();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<String, String[]> tokens = new HashMap<>(); // token -> {userId, expiry ms, kind}
    final String base; // http://127.0.0.1:<port>
    private long seq = 1000;

    Store(String seedPath, String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        Map<String, Object> raw = GSON.fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> e : raw.entrySet()) {
            Object v = conv(e.getValue());
            if (v instanceof List && (((List<?>) v).isEmpty() || ((List<?>) v).get(0) instanceof Rec))
                tables.put(e.getKey(), castList(v));
            else cfg.put(e.getKey(), v);
        }
        Object pngs = cfg.get("pngs");
        if (pngs instanceof Rec) for (Map.Entry<String, Object> e : ((Rec) pngs).entrySet()) {
            files.put(e.getKey(), Png.solid(240, 120, Integer.parseInt((String) e.getValue(), 16)));
            fileTypes.put(e.getKey(), "image/png");
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Rec> castList(Object v) {
        List<Rec> out = new ArrayList<>();
        for (Object o : (List<Object>) v) if (o instanceof Rec) out.add((Rec) o);
        return out;
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("@(today|month|now|oss)(-\\d+)?");

    /** Seed values may say @today, @today-N (days back), @month, @now, @oss (file base URL). */
    @SuppressWarnings("unchecked")
    private Object conv(Object v) {
        if (v instanceof Map) {
            Rec r = new Rec();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) r.put(e.getKey(), conv(e.getValue()));
            return r;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(conv(o));
            return l;
        }
        if (v instanceof Double) {
            double d = (Double) v;
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        if (v instanceof String && ((String) v).indexOf('@') >= 0) {
            Matcher m = PLACEHOLDER.matcher((String) v);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int back = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).substring(1));
                String rep;
                switch (m.group(1)) {
                    case "today": rep = today().minusDays(back).format(D); break;
                    case "month": rep = today().minusMonths(back).format(M); break;
                    case "now": rep = now().minusDays(back).format(DT); break;
                    default: rep = base + "/oss/";
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            return sb.toString();
        }
        return v;
    }

    // ---- table helpers ----
    List<Rec> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Rec find(String table, String key, String value) {
        for (Rec r : t(table)) if (r.s(key).equals(value)) return r;
        return null;
    }

    List<Rec> where(String table, Predicate<Rec> p) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : t(table)) if (p.test(r)) out.add(r);
        return out;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static LocalDateTime now() {
        return LocalDateTime.now();
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static String nowStr() {
        return now().format(DT);
    }

    // ---- org helpers ----
    Rec user(String id) {
        return find("users", "id", id);
    }

    Rec branch(String id) {
        return find("branches", "id", id);
    }

    Rec post(String id) {
        return find("posts", "postId", id);
    }

    /** The branch and all branches below it. */
    List<String> subtree(String branchId) {
        List<String> out = new ArrayList<>();
        if (branchId == null || branchId.isEmpty()) return out;
        out.add(branchId);
        for (int i = 0; i < out.size(); i++)
            for (Rec b : t("branches")) if (b.s("pid").equals(out.get(i))) out.add(b.s("id"));
        return out;
    }

    /** The branch, then its parents up to the root. */
    List<Rec> chain(String branchId) {
        List<Rec> out = new ArrayList<>();
        for (Rec b = branch(branchId); b != null && out.size() < 50; b = branch(b.s("pid"))) out.add(b);
        return out;
    }

    String branchName(String id) {
        Rec b = branch(id);
        return b == null ? "" : b.s("name");
    }

    String postName(String id) {
        Rec p = post(id);
        return p == null ? "" : p.s("label");
    }

    Rec conPost(String userId) {
        for (Rec c : t("conposts")) if (c.s("userId").equals(userId) && c.s("endDate").isEmpty()) return c;
        return null;
    }

    /** Profile of a user as findSysUser sends it. */
    Rec profile(Rec u) {
        Rec r = new Rec();
        for (Map.Entry<String, Object> e : u.entrySet()) if (!e.getKey().equals("password")) r.put(e.getKey(), u.s(e.getKey()));
        Rec con = conPost(u.s("id"));
        String bid = u.s("branchId"), pid = u.s("postId");
        r.with("branchName", branchName(bid), "blabel", branchName(bid), "postName", postName(pid), "plabel", postName(pid),
                "conPostId", con == null ? "" : con.s("postId"), "conPostName", con == null ? "" : postName(con.s("postId")));
        for (String k : new String[]{"avatar", "workNum", "account", "bankNum", "entryDate", "probation", "idNumber", "appModel"})
            r.putIfAbsent(k, "");
        return r;
    }

    /** A user as the people pickers and the archive list show it. */
    Rec userRow(Rec u) {
        String bid = u.s("branchId");
        return rec("id", u.s("id"), "label", u.s("label"), "blabel", branchName(bid), "img_url", u.s("avatar"),
                "post_id", u.s("postId"), "post_name", postName(u.s("postId")), "account", u.s("account"),
                "branchName", branchName(bid), "newState", "0", "add_post_id", "");
    }

    Rec postRow(Rec p) {
        return rec("postId", p.s("postId"), "label", p.s("label"), "branchId", p.s("branchId"),
                "branchName", branchName(p.s("branchId")), "postSalary", p.s("postSalary").isEmpty() ? "0" : p.s("postSalary"), "newState", "0");
    }

    Rec holder(String postId) {
        for (Rec u : t("users")) if (u.s("postId").equals(postId) && u.s("workState").equals("1")) return u;
        return null;
    }

    /** A message to one user; proc rows are rendered when listed. */
    void message(String userId, String title, String content, String type, Rec extra) {
        Rec m = rec("id", nextId(), "userId", userId, "msgTitle", title, "content", content, "sendDate", nowStr(),
                "status", "1", "type", type, "data", "", "action", "");
        if (extra != null) m.putAll(extra);
        t("messages").add(0, m);
    }

    // ---- reply envelope ----
    static Rec ok(String msg) {
        return rec("code", "200", "msg", msg);
    }

    static Rec err(String code, String msg) {
        return rec("code", code, "msg", msg);
    }

    static Rec data(Object d) {
        return ok("操作成功").with("data", d);
    }

    static Rec list(List<?> l) {
        return ok("操作成功").with("list", l);
    }

    /** The requested 1-based page of rows. */
    static Rec page(List<?> all, Req r) {
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 10));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return list(new ArrayList<>(all.subList(from, to)));
    }

    static JsonElement parse(String s) {
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The fields of a JSON object string (form data), empty when it is not one. */
    static Rec obj(String s) {
        JsonElement e = parse(s);
        Rec r = new Rec();
        if (e != null && e.isJsonObject())
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                r.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue());
        return r;
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> c = new ArrayList<>(l);
        Collections.reverse(c);
        return c;
    }
}
