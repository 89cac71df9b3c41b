// Backend replacement (test stub): a small stand-in for the HR app's unavailable server, built on
// the JDK's com.sun.net.httpserver. It binds 127.0.0.1 only, keeps all data in memory (reset from
// the seed file on every start), answers the app's /oauth and /api endpoints with the
// {code,msg,data|list} envelope, and stores files PUT under /oss/<key>.
// Start: Server.start(port, "stubs/server/seed.json") ... server.stop(); or run main [port] [seed].
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final int EXPIRES_IN = 43199; // seconds

    private final HttpServer http;
    private final ExecutorService pool;
    final Store st;
    private final Map<String, Handler> routes = new HashMap<>();

    private Server(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        st = new Store(seedPath, "http://127.0.0.1:" + http.getAddress().getPort());
        routes.put("/oauth/token", this::token);
        OrgApi.register(routes, st);
        MsgApi.register(routes, st);
        AdeApi.register(routes, st);
        new Flow(st).register(routes);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh store read from seedPath. */
    public static Server start(int port, String seedPath) throws IOException {
        Server s = new Server(port, seedPath);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Publishes a new app build: what /api/msg/getNewVersionNumber/v2 answers from now on. */
    public void publishVersion(String numberInt, String force) {
        synchronized (st) {
            st.cfg.put("version", Store.rec("explain", "新版本" + numberInt, "force", force, "number", numberInt + ".0",
                    "url", st.base + "/oss/app/updata.apk", "numberInt", numberInt));
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        Server s = start(port, args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Backend replacement listening on http://127.0.0.1:" + s.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/oss/")) {
                oss(ex, path.substring(5), body);
                return;
            }
            if (path.equals("/api/process/service/resource")) {
                byte[] png;
                synchronized (st) {
                    png = Flow.diagram(st, new Req(st, ex.getRequestURI().getRawQuery(), "", new byte[0]).s("processInstanceId"));
                }
                send(ex, 200, "image/png", png);
                return;
            }
            Object reply;
            int status = 200;
            synchronized (st) {
                Req r = new Req(st, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                Handler h = routes.get(path);
                if (h == null) reply = Store.err("404", "接口不存在：" + path);
                else if (!path.equals("/oauth/token") && (r.user = auth(ex, r)) == null) {
                    reply = Store.err("401", "登录已过期，请重新登录");
                    status = 401; // like an OAuth resource server: the app's failure callbacks read this body
                } else {
                    try {
                        reply = h.handle(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = Store.err("500", "服务器错误：" + e);
                    }
                }
            }
            send(ex, status, "application/json;charset=UTF-8", Store.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Store.Rec auth(HttpExchange ex, Req r) {
        String t = ex.getRequestHeaders().getFirst("Authorization");
        if (t != null && t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        else t = null;
        for (String k : new String[]{"access_token", "token"}) {
            if (t == null || t.isEmpty()) t = ex.getRequestHeaders().getFirst(k);
            if (t == null || t.isEmpty()) t = r.s(k);
        }
        String[] s = t == null ? null : st.tokens.get(t);
        if (s == null || !s[2].equals("access") || Long.parseLong(s[1]) < System.currentTimeMillis()) return null;
        Store.Rec u = st.user(s[0]);
        return u != null && u.s("workState").equals("1") ? u : null;
    }

    /** /oauth/token: grant_type password (username = account) or refresh_token. */
    private Object token(Req r) {
        Store.Rec u;
        if (r.s("grant_type").equals("refresh_token")) {
            String[] s = st.tokens.remove(r.s("refresh_token"));
            u = s == null || !s[2].equals("refresh") ? null : st.user(s[0]);
            if (u == null) return Store.err("401", "登录已过期，请重新登录");
        } else {
            u = st.find("users", "account", r.s("username").trim());
            if (u == null || !u.s("password").equals(r.s("password"))) return Store.err("500", "用户名或密码错误");
        }
        if (!u.s("workState").equals("1")) return Store.err("500", "该账号已停用");
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        st.tokens.put(access, new String[]{u.s("id"), String.valueOf(now + EXPIRES_IN * 1000L), "access"});
        st.tokens.put(refresh, new String[]{u.s("id"), String.valueOf(now + 30L * 24 * 3600 * 1000), "refresh"});
        return Store.ok("登录成功").with("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", String.valueOf(EXPIRES_IN), "appModel", u.s("appModel"), "userId", u.s("id"));
    }

    private void oss(HttpExchange ex, String key, byte[] body) throws IOException {
        String m = ex.getRequestMethod();
        if (m.equals("PUT") || m.equals("POST")) {
            synchronized (st) {
                st.files.put(key, body);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                st.fileTypes.put(key, ct == null ? "application/octet-stream" : ct);
            }
            send(ex, 200, "application/json;charset=UTF-8", Store.GSON.toJson(Store.ok("上传成功").with("url", st.base + "/oss/" + key)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        String type;
        synchronized (st) {
            data = st.files.get(key);
            type = st.fileTypes.get(key);
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, m.equals("HEAD") ? null : data);
    }

    /** Stores an uploaded file under /oss/<dir>/... and returns its URL. */
    static String keep(Store st, String dir, byte[] data, String name) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = dir + "/" + UUID.randomUUID() + ext;
        st.files.put(key, data);
        st.fileTypes.put(key, ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg");
        return st.base + "/oss/" + key;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
