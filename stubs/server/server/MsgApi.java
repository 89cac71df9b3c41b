// Backend replacement (test stub): messages, notices, dictionaries and the app version
// (/api/msg/*) of the stand-in HR server.
package server;

import server.Store.Rec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Store.err;
import static server.Store.ok;
import static server.Store.rec;

final class MsgApi {
    private static final String P = "/api/msg/";

    private MsgApi() {
    }

    static void register(Map<String, Server.Handler> m, Store st) {
        m.put(P + "findDdItmeByChars", r -> {
            Rec out = new Rec();
            Object dicts = st.cfg.get("dicts");
            for (String g : Store.split(r.s("groupChars"))) {
                List<Rec> items = new ArrayList<>();
                Object l = dicts instanceof Rec ? ((Rec) dicts).get(g) : null;
                if (l instanceof List) for (Object it : (List<?>) l)
                    items.add(rec("itemText", ((List<?>) it).get(0), "itemValue", ((List<?>) it).get(1)));
                out.put(g, items);
            }
            return Store.data(out);
        });
        m.put(P + "getUnReadMsg", r -> {
            String uid = r.uid();
            int notices = 0, msgs = 0, backlog = 0;
            for (Rec n : st.t("notices")) if (status(n, uid).equals("1")) notices++;
            for (Rec x : st.t("messages")) if (x.s("userId").equals(uid) && x.s("status").equals("1")) msgs++;
            for (Rec t : st.t("tasks"))
                if (t.s("assigneeId").equals(uid) && t.s("state").equals("pending") && t.s("kind").equals("approve")) backlog++;
            return Store.data(rec("noticeUnRead", String.valueOf(notices), "msgUnRead", String.valueOf(msgs), "backlog", String.valueOf(backlog)));
        });
        m.put(P + "findMsgByDynamic", r -> {
            List<Rec> l = new ArrayList<>();
            for (Rec x : mine(st, r.uid()))
                l.add(rec("id", x.s("id"), "msgTitle", x.s("msgTitle"), "sendDate", x.s("sendDate"), "content", x.s("content"),
                        "status", x.s("status"), "type", x.s("type"), "data", x.s("pi").isEmpty() ? x.s("data") : Flow.messageData(st, x),
                        "action", x.s("action")));
            return Store.page(l, r);
        });
        m.put(P + "updeteStatus", r -> {
            for (Rec x : mine(st, r.uid()))
                if (x.s("id").equals(r.s("msgId"))) {
                    x.put("status", r.s("status").equals("3") ? "3" : "2");
                    return ok(r.s("status").equals("3") ? "删除成功" : "操作成功");
                }
            return err("500", "消息不存在");
        });
        m.put(P + "updeteStatusAll", r -> {
            for (Rec x : mine(st, r.uid())) x.put("status", "2");
            return ok("操作成功");
        });
        m.put(P + "findNoticeByDynamic", r -> {
            List<Rec> l = new ArrayList<>();
            for (Rec n : Store.reversed(st.t("notices"))) {
                String s = status(n, r.uid());
                if (s.equals("1") || s.equals("2"))
                    l.add(rec("id", n.s("id"), "noticeTitle", n.s("noticeTitle"), "sendDate", n.s("sendDate"), "typeName", n.s("typeName"),
                            "content", n.s("content"), "noticeData", n.s("noticeData"), "status", s));
            }
            return Store.page(l, r);
        });
        m.put(P + "updeteNoticeStatus", r -> {
            Rec n = st.find("notices", "id", r.s("noticeId"));
            if (n == null || status(n, r.uid()).isEmpty()) return err("500", "公告不存在");
            ((Rec) n.get("status")).put(r.uid(), r.s("status").equals("3") ? "3" : "2");
            return ok(r.s("status").equals("3") ? "删除成功" : "操作成功");
        });
        m.put(P + "updeteNoticeStatusAll", r -> {
            for (Rec n : st.t("notices")) if (status(n, r.uid()).equals("1")) ((Rec) n.get("status")).put(r.uid(), "2");
            return ok("操作成功");
        });
        m.put(P + "sendNotice", r -> {
            if (r.s("msgTitle").isEmpty() || r.s("content").isEmpty() || r.s("noticeData").isEmpty()) return err("500", "请填写完整");
            Set<String> to = new LinkedHashSet<>();
            for (String id : Store.split(r.s("userIds"))) if (st.user(id) != null) to.add(id);
            for (String b : Store.split(r.s("branchIds")))
                for (Rec u : st.t("users")) if (st.subtree(b).contains(u.s("branchId")) && u.s("workState").equals("1")) to.add(u.s("id"));
            if (to.isEmpty()) return err("500", "请选择接收人");
            Rec status = new Rec();
            for (String id : to) status.put(id, "1");
            String id = st.nextId();
            st.t("notices").add(rec("id", id, "noticeTitle", r.s("msgTitle"), "content", r.s("content"), "noticeData", r.s("noticeData"),
                    "type", r.s("type"), "typeName", r.s("typeName"), "branchType", r.s("branchType"), "sendDate", Store.nowStr(),
                    "senderId", r.uid(), "status", status));
            for (String u : to)
                st.message(u, r.s("msgTitle"), r.s("content"), "1", rec("data", Store.GSON.toJson(rec("action", "6", "id", id)), "action", "6"));
            return ok("发布成功");
        });
        m.put(P + "getNewVersionNumber/v2", r -> {
            Object v = st.cfg.get("version");
            Rec d = v instanceof Rec ? ((Rec) v).copy("explain", "force", "number", "url", "numberInt") : rec();
            if (d.s("numberInt").isEmpty()) d.put("numberInt", "1");
            return Store.data(d);
        });
    }

    /** A user's messages that are not deleted, newest first. */
    static List<Rec> mine(Store st, String uid) {
        List<Rec> l = st.where("messages", x -> x.s("userId").equals(uid) && !x.s("status").equals("3"));
        l.sort((a, b) -> b.s("sendDate").compareTo(a.s("sendDate")));
        return l;
    }

    /** A recipient's status of a notice: "1" unread, "2" read, "3" deleted, "" not a recipient. */
    static String status(Rec n, String uid) {
        Object s = n.get("status");
        return s instanceof Rec ? ((Rec) s).s(uid) : "";
    }
}
