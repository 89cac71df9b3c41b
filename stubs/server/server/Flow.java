// Backend replacement (test stub): the workflow engine of the stand-in HR server
// (/api/process/service/*). An instance walks the seed's approver route; tasks are submit, approve or
// resubmit tasks; complete/reject/revoke/hangUp/resubmit move it on, and a finished instance applies
// the business effect of its form.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import server.Store.Rec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Store.err;
import static server.Store.ok;
import static server.Store.rec;

final class Flow {
    private static final String P = "/api/process/service/";
    private final Store st;

    Flow(Store st) {
        this.st = st;
    }

    void register(Map<String, Server.Handler> m) {
        m.put(P + "findTableAll", r -> {
            List<Rec> l = new ArrayList<>();
            for (List<?> t : tables(st)) l.add(rec("tableName", t.get(1), "tableType", t.get(0)));
            return Store.list(l);
        });
        m.put(P + "taskList", r -> lists(r, "1"));
        m.put(P + "alreadyissued", r -> lists(r, "2"));
        m.put(P + "alreadydone", r -> lists(r, "3"));
        m.put(P + "stayhairMatter", r -> lists(r, "4"));
        m.put(P + "start", this::start);
        m.put(P + "stayhairMatterCompl", this::resubmit);
        m.put(P + "complete", this::complete);
        m.put(P + "hangUp", this::hangUp);
        m.put(P + "RevokeRejectJump", r -> r.s("type").equals("revoke") ? revoke(r) : reject(r));
        m.put(P + "getProcessInfo", this::processInfo);
        m.put(P + "findHandleOpinion", r -> {
            List<Rec> l = new ArrayList<>();
            for (Rec o : st.where("opinions", o -> o.s("pi").equals(r.s("processInstanceId"))))
                l.add(o.copy("handlePeople", "examinationName", "handlePeopleTime", "opinion"));
            return Store.list(l);
        });
    }

    @SuppressWarnings("unchecked")
    static List<List<String>> tables(Store st) {
        Object t = st.cfg.get("tables");
        return t instanceof List ? (List<List<String>>) t : new ArrayList<>();
    }

    // ---- rows ----
    Rec inst(String pi) {
        return st.find("procs", "processInstanceId", pi);
    }

    private Rec pending(Rec inst) {
        for (Rec t : st.t("tasks")) if (t.s("pi").equals(inst.s("processInstanceId")) && t.s("state").equals("pending")) return t;
        return null;
    }

    /** The row a list, or a message, hands to a form screen. */
    static Rec row(Store st, Rec inst, String leibie, Rec task, String viewer) {
        Rec r = Store.obj(inst.s("datas"));
        r.with("id", inst.s("id"), "processInstanceId", inst.s("processInstanceId"), "tableType", inst.s("tableType"),
                "leibie", leibie, "processName", inst.s("processName"), "applyTime", inst.s("createTime"),
                "cause", inst.s("cause"), "jsonFormData", inst.s("datas"), "templateId", inst.s("templateId"),
                "processDefinitionId", inst.s("processDefinitionId"), "taskId", task == null ? "" : task.s("taskId"),
                "taskName", task == null ? "" : task.s("taskName"), "createTime", inst.s("createTime"),
                "startUserId", inst.s("startUserId"), "startUserName", inst.s("startUserName"),
                "actType", inst.s("startUserId").equals(viewer) ? "1" : "0", "isSuspended", inst.s("isSuspended"),
                "isRevoke", inst.s("isRevoke"), "flowState", inst.s("flowState"));
        r.putIfAbsent("daysOff", "");
        return r;
    }

    /** A message row's data: the process row plus the same row as the string "all". */
    static String messageData(Store st, Rec m) {
        Rec inst = st.find("procs", "processInstanceId", m.s("pi"));
        if (inst == null) return "";
        Rec r = row(st, inst, m.s("leibie"), st.find("tasks", "taskId", m.s("taskId")), m.s("userId"));
        r.put("all", Store.GSON.toJson(r));
        return Store.GSON.toJson(r);
    }

    private Object lists(Req r, String leibie) {
        String uid = r.s("userId").isEmpty() ? r.uid() : r.s("userId");
        List<Rec> rows = new ArrayList<>();
        if (leibie.equals("1") || leibie.equals("4")) {
            String kind = leibie.equals("1") ? "approve" : "resubmit";
            for (Rec t : st.t("tasks"))
                if (t.s("assigneeId").equals(uid) && t.s("state").equals("pending") && t.s("kind").equals(kind))
                    rows.add(row(st, inst(t.s("pi")), leibie, t, uid));
        } else for (Rec inst : st.t("procs")) {
            Rec task = null;
            if (leibie.equals("2")) {
                if (!inst.s("startUserId").equals(uid)) continue;
                task = pending(inst);
            } else for (Rec o : st.t("opinions"))
                if (o.s("pi").equals(inst.s("processInstanceId")) && o.s("handlePeopleId").equals(uid)
                        && "complete reject hangUp".contains(o.s("action"))) task = st.find("tasks", "taskId", o.s("taskId"));
            if (leibie.equals("2") || task != null) rows.add(row(st, inst, leibie, task, uid));
        }
        String from = r.s("beginTime"), to = r.s("endTime"), type = r.s("processName"), q = r.s("search");
        rows.removeIf(x -> {
            String day = x.s("applyTime").length() >= 10 ? x.s("applyTime").substring(0, 10) : "";
            return (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)
                    || (!type.isEmpty() && !x.s("tableType").equals(type))
                    || (!q.isEmpty() && !(x.s("processName") + x.s("startUserName") + x.s("cause")).contains(q));
        });
        rows.sort(Comparator.comparing((Rec x) -> x.s("applyTime")).thenComparing(x -> Long.parseLong(x.s("processInstanceId"))).reversed());
        Rec page = Store.page(rows, r);
        // An empty page has no "list": that is what makes the lists show 暂无数据 and stop loading more.
        if (((List<?>) page.get("list")).isEmpty()) page.remove("list");
        return page;
    }

    // ---- engine ----
    /** A new task; its assignee gets a message unless the assignee is the one acting. */
    private Rec task(Rec inst, int node, String name, String assignee, String kind, String state, String actor) {
        Rec u = st.user(assignee);
        Rec t = rec("taskId", st.nextId(), "pi", inst.s("processInstanceId"), "node", String.valueOf(node), "taskName", name,
                "assigneeId", assignee, "assigneeName", u == null ? "" : u.s("label"), "kind", kind, "state", state,
                "createTime", Store.nowStr(), "action", state.equals("done") ? "submit" : "");
        st.t("tasks").add(t);
        if (state.equals("pending") && !assignee.equals(actor)) {
            String what = kind.equals("approve") ? "待审批" : "被退回，请修改后重新提交";
            st.message(assignee, inst.s("processName") + what, inst.s("startUserName") + "的" + inst.s("tableName") + what, "4",
                    rec("pi", inst.s("processInstanceId"), "taskId", t.s("taskId"), "leibie", kind.equals("approve") ? "1" : "4"));
        }
        return t;
    }

    private void opinion(Rec inst, Rec task, Rec who, String text, String action) {
        st.t("opinions").add(rec("pi", inst.s("processInstanceId"), "taskId", task == null ? "" : task.s("taskId"),
                "handlePeopleId", who.s("id"), "handlePeople", who.s("label"),
                "examinationName", task == null ? action : task.s("taskName"), "handlePeopleTime", Store.nowStr(),
                "opinion", text, "action", action));
    }

    /** The approvers of the seed's flow for a starter: "manager" = nearest branch manager other than the starter. */
    private List<Rec> route(String starter, String branchId) {
        List<Rec> out = new ArrayList<>();
        for (Rec n : st.t("flow")) {
            String who = n.s("assignee");
            if (who.equals("manager")) {
                who = "";
                for (Rec b : st.chain(branchId))
                    if (!b.s("managerId").isEmpty() && !b.s("managerId").equals(starter)) {
                        who = b.s("managerId");
                        break;
                    }
            }
            if (!who.isEmpty() && !who.equals(starter) && st.user(who) != null) out.add(rec("taskName", n.s("taskName"), "assigneeId", who));
        }
        return out;
    }

    /** Opens the approval node after {@code node}, or finishes the instance. */
    private void advance(Rec inst, int node) {
        List<?> route = (List<?>) inst.get("route");
        int next = node + 1;
        if (next < route.size()) {
            Rec n = (Rec) route.get(next);
            task(inst, next, n.s("taskName"), n.s("assigneeId"), "approve", "pending", "");
            return;
        }
        inst.put("flowState", "2");
        Effects.apply(st, inst, Store.obj(inst.s("datas")));
        st.message(inst.s("startUserId"), inst.s("processName") + "已审批通过", "您的" + inst.s("tableName") + "已审批通过", "4",
                rec("pi", inst.s("processInstanceId"), "taskId", "", "leibie", "2"));
    }

    private static String cause(Rec d) {
        for (String k : new String[]{"causeTypeText", "cause", "cancelCause", "zgsy", "ldaType", "typeText", "remark"})
            if (!d.s(k).isEmpty()) return d.s(k);
        return "";
    }

    private Object start(Req r) {
        String type = r.s("tableType"), name = null;
        int tpl = 0;
        for (List<String> t : tables(st)) {
            tpl++;
            if (t.get(0).equals(type)) {
                name = t.get(1);
                break;
            }
        }
        if (name == null) return err("500", "未知的表单类型");
        Rec starter = st.user(r.s("startUserId"));
        if (starter == null) starter = r.user;
        String pi = st.nextId();
        String branchId = r.s("branchId").isEmpty() ? starter.s("branchId") : r.s("branchId");
        Rec d = Store.obj(r.s("datas"));
        Rec inst = rec("processInstanceId", pi, "id", st.nextId(), "templateId", String.valueOf(tpl),
                "processDefinitionId", type + ":1:" + tpl, "tableType", type, "tableName", name,
                "processName", starter.s("label") + "的" + name, "datas", r.s("datas"), "startUserId", starter.s("id"),
                "startUserName", starter.s("label"), "branchId", branchId, "cause", r.s("cause").isEmpty() ? cause(d) : r.s("cause"),
                "clientType", r.s("clientType"), "createTime", Store.nowStr(), "isSuspended", "0", "isRevoke", "0", "flowState", "1",
                "route", route(starter.s("id"), branchId));
        st.t("procs").add(inst);
        Rec submit = task(inst, -1, "提交申请", starter.s("id"), "submit", "done", "");
        opinion(inst, submit, starter, "提交申请", "submit");
        advance(inst, -1);
        return ok("提交成功");
    }

    /** The pending task {@code taskId} of the current user, checked for the given kind. */
    private Rec mine(Req r, String kind) {
        Rec t = st.find("tasks", "taskId", r.s("taskId"));
        if (t == null || !t.s("state").equals("pending") || !t.s("kind").equals(kind)) return null;
        return t.s("assigneeId").equals(r.uid()) ? t : null;
    }

    private Object resubmit(Req r) {
        Rec t = mine(r, "resubmit");
        if (t == null) return err("500", "该任务已处理或不属于您");
        Rec inst = inst(t.s("pi"));
        if (!r.s("datas").isEmpty()) {
            inst.put("datas", r.s("datas"));
            inst.put("cause", cause(Store.obj(r.s("datas"))));
        }
        t.with("state", "done", "action", "submit", "endTime", Store.nowStr());
        opinion(inst, t, r.user, "重新提交", "submit");
        inst.with("isRevoke", "0", "isSuspended", "0");
        advance(inst, -1);
        return ok("提交成功");
    }

    private Object complete(Req r) {
        Rec t = mine(r, "approve");
        if (t == null) return err("500", "该任务已处理或不属于您");
        Rec inst = inst(t.s("pi"));
        opinion(inst, t, r.user, r.s("opinion").isEmpty() ? "通过" : r.s("opinion"), "complete");
        t.with("state", "done", "action", "complete", "endTime", Store.nowStr());
        inst.put("isSuspended", "0");
        advance(inst, Integer.parseInt(t.s("node")));
        return ok("审批成功");
    }

    private Object hangUp(Req r) {
        Rec t = mine(r, "approve");
        if (t == null) return err("500", "该任务已处理或不属于您");
        Rec inst = inst(t.s("pi"));
        opinion(inst, t, r.user, r.s("opinion"), "hangUp");
        inst.put("isSuspended", "1");
        return ok("已挂起");
    }

    private Object reject(Req r) {
        Rec t = mine(r, "approve");
        if (t == null) return err("500", "该任务已处理或不属于您");
        Rec inst = inst(t.s("pi")), target = st.find("tasks", "taskId", r.s("rejectTaskId"));
        if (target == null || !target.s("pi").equals(t.s("pi")) || !target.s("state").equals("done")
                || Integer.parseInt(target.s("node")) >= Integer.parseInt(t.s("node")))
            return err("500", "请选择回退节点");
        opinion(inst, t, r.user, r.s("opinion"), "reject");
        t.with("state", "done", "action", "reject", "endTime", Store.nowStr());
        boolean toStart = target.s("node").equals("-1");
        String who = st.user(r.s("rejectUserId")) != null ? r.s("rejectUserId") : target.s("assigneeId");
        task(inst, Integer.parseInt(target.s("node")), target.s("taskName"), who, toStart ? "resubmit" : "approve", "pending", r.uid());
        inst.with("isSuspended", "0", "isRevoke", toStart ? "2" : inst.s("isRevoke"));
        if (!toStart) st.message(inst.s("startUserId"), inst.s("processName") + "被退回", "您的" + inst.s("tableName") + "被退回到" + target.s("taskName"), "4",
                rec("pi", inst.s("processInstanceId"), "taskId", "", "leibie", "2"));
        return ok("退回成功");
    }

    private Object revoke(Req r) {
        Rec inst = inst(r.s("piId").isEmpty() ? r.s("processInstanceId") : r.s("piId"));
        if (inst == null) return err("500", "流程不存在");
        if (!inst.s("startUserId").equals(r.uid())) return err("500", "只有发起人才能撤回流程");
        if (inst.s("flowState").equals("2")) return err("500", "流程已结束，不能撤回");
        if (inst.s("isSuspended").equals("1")) return err("500", "流程已挂起，不能撤回");
        if (inst.s("isRevoke").equals("2")) return err("500", "流程已撤回");
        for (Rec t : st.t("tasks"))
            if (t.s("pi").equals(inst.s("processInstanceId")) && t.s("state").equals("pending")) t.with("state", "cancelled", "endTime", Store.nowStr());
        opinion(inst, null, r.user, "发起人撤回", "撤回");
        task(inst, -1, "提交申请", inst.s("startUserId"), "resubmit", "pending", r.uid());
        inst.put("isRevoke", "2");
        return ok("撤回成功");
    }

    /** Earlier completed nodes that the pending task can be sent back to. */
    private Object processInfo(Req r) {
        Rec inst = inst(r.s("processInstanceId"));
        if (inst == null) return err("500", "流程不存在");
        Rec cur = pending(inst);
        int upTo = cur == null ? Integer.MAX_VALUE : Integer.parseInt(cur.s("node"));
        Map<Integer, Rec> byNode = new java.util.TreeMap<>();
        for (Rec t : st.t("tasks"))
            if (t.s("pi").equals(inst.s("processInstanceId")) && t.s("state").equals("done")
                    && (t.s("action").equals("submit") || t.s("action").equals("complete")) && Integer.parseInt(t.s("node")) < upTo)
                byNode.put(Integer.parseInt(t.s("node")), t);
        List<Rec> l = new ArrayList<>();
        for (Rec t : byNode.values())
            l.add(rec("taskId", t.s("taskId"), "taskUserId", t.s("assigneeId"),
                    "taskUserName", t.s("assigneeName") + (t.s("node").equals("-1") ? "(申请人)" : "(" + t.s("taskName") + ")")));
        return Store.list(l);
    }

    /** The route as coloured boxes: submit node, then each approval node. */
    static byte[] diagram(Store st, String pi) {
        Rec inst = st.find("procs", "processInstanceId", pi);
        List<Integer> colors = new ArrayList<>();
        if (inst == null) colors.add(Png.TODO);
        else {
            int n = ((List<?>) inst.get("route")).size();
            Rec cur = null;
            for (Rec t : st.t("tasks")) if (t.s("pi").equals(pi) && t.s("state").equals("pending")) cur = t;
            int at = inst.s("flowState").equals("2") ? n : cur == null ? -1 : Integer.parseInt(cur.s("node"));
            for (int i = -1; i < n; i++)
                colors.add(i < at ? Png.DONE : i > at ? Png.TODO : cur != null && cur.s("kind").equals("resubmit") ? Png.BACK : Png.CURRENT);
        }
        return Png.diagram(colors);
    }

    /** A JSON array held in a form field (a real array or its string). */
    static JsonArray arr(Object v) {
        JsonElement e = v instanceof JsonElement ? (JsonElement) v : v instanceof String ? Store.parse((String) v) : null;
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
