// Backend replacement (test stub): one parsed request of the stand-in HR server – query string,
// form, JSON or multipart body merged into string parameters, uploaded files, and the user that
// its token belongs to.
package server;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final Map<String, String> p = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    final Store st;
    Store.Rec user;

    Req(Store st, String query, String contentType, byte[] body) {
        this.st = st;
        form(query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("multipart/")) multipart(contentType, body);
        else if (ct.contains("json") || text.startsWith("{")) json(text);
        else form(text);
    }

    String s(String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    int i(String k, int def) {
        try {
            return Integer.parseInt(s(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String uid() {
        return user == null ? "" : user.s("id");
    }

    private void form(String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // values may arrive unencoded
        }
    }

    private void json(String text) {
        JsonElement e = Store.parse(text);
        if (e == null || !e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            JsonElement v = f.getValue();
            if (v.isJsonNull()) continue;
            p.put(f.getKey(), v.isJsonPrimitive() ? v.getAsString() : Store.GSON.toJson(v));
        }
    }

    private void multipart(String contentType, byte[] body) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String b = contentType.substring(bi + 9).split(";")[0].trim();
        if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headEnd + 4, next - headEnd - 4);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) {
                    files.put(name, content.toByteArray());
                    fileNames.put(name, file);
                } else p.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
