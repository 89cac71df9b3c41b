// Backend replacement (test stub): the organisation endpoints (/api/org/*) of the stand-in HR
// server – users, roles, the branch tree, posts, concurrent posts, and branch Wi‑Fi MACs.
package server;

import server.Store.Rec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Store.err;
import static server.Store.ok;
import static server.Store.rec;

final class OrgApi {
    private static final String P = "/api/org/";

    private OrgApi() {
    }

    static void register(Map<String, Server.Handler> m, Store st) {
        m.put(P + "findSysUser", r -> {
            Rec u = st.user(r.s("id").isEmpty() ? r.uid() : r.s("id"));
            return u == null ? err("500", "用户不存在") : Store.data(st.profile(u));
        });
        m.put(P + "findRoleByToken", r -> {
            List<Rec> l = new ArrayList<>();
            Rec role = st.find("roles", "id", r.user.s("roleId"));
            Object menus = st.cfg.get("menus");
            if (role != null && menus instanceof List) for (Object k : (List<?>) role.get("keyWords"))
                for (Object mn : (List<?>) menus)
                    if (((List<?>) mn).get(0).equals(k)) l.add(rec("keyWord", k, "label", ((List<?>) mn).get(1)));
            return Store.list(l);
        });
        m.put(P + "findTree", r -> Store.data(tree(st, "0", false)));
        m.put(P + "findAllBranchById", r -> Store.data(tree(st, "0", false)));
        m.put(P + "findAccountBranchTree", r -> Store.data(tree(st, "0", true)));
        m.put(P + "findUserByBrIdAndworkState", r -> Store.page(users(st, r.s("bId"), "", r.s("sqType")), r));
        m.put(P + "findUserLike", r -> Store.page(users(st, r.s("branchId"), r.s("str"), r.s("sqType")), r));
        m.put(P + "findOrgBranchPostByCondition", r -> Store.page(posts(st, r.s("brId"), "", r.s("sqType")), r));
        m.put(P + "findPostLike", r -> Store.page(posts(st, r.s("branchId"), r.s("str"), r.s("sqType")), r));
        m.put(P + "findPostByPostId", r -> {
            Rec p = st.post(r.s("postId"));
            if (p == null) return err("500", "岗位不存在");
            Rec h = st.holder(p.s("postId"));
            return Store.data(rec("userName", h == null ? "" : h.s("label"), "label", p.s("label"), "post_job_text", p.s("post_job_text"),
                    "post_category_text", p.s("post_category_text"), "service_category_text", p.s("service_category_text"),
                    "rank_name", p.s("rank_name"), "level_name", p.s("level_name"), "post_salary", p.s("postSalary"),
                    "work_num", h == null ? "" : h.s("workNum"), "blabel", st.branchName(p.s("branchId"))));
        });
        m.put(P + "findPostSalaryInf", r -> {
            List<Rec> l = new ArrayList<>();
            for (String id : Store.split(r.s("postIds"))) {
                Rec p = st.post(id);
                l.add(rec("postId", id, "postLabel", p == null ? "" : p.s("label"), "postSalary", p == null ? "0" : p.s("postSalary")));
            }
            return Store.list(l);
        });
        m.put(P + "findConPostByUserId", r -> {
            Rec c = st.conPost(r.s("userId"));
            if (c == null) return err("500", "该员工没有兼职岗位");
            long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(c.s("startDate")), Store.today()) + 1;
            return Store.data(rec("label", st.postName(c.s("postId")), "conStaffId", c.s("conStaffId"), "workDays", String.valueOf(Math.max(0, days))));
        });
        m.put(P + "staffConPostCheck", r -> {
            if (st.conPost(r.s("userId")) != null) return err("500", "该员工已有兼职岗位");
            for (Rec i : st.t("procs"))
                if (i.s("tableType").equals("TABLE_JGSQD") && i.s("flowState").equals("1") && !i.s("isRevoke").equals("2")
                        && Store.obj(i.s("datas")).s("userId").equals(r.s("userId")))
                    return err("500", "该员工已有审批中的兼岗申请");
            return ok("校验通过");
        });
        m.put(P + "addPostCheck", r -> {
            for (String n : Store.split(r.s("postNames")))
                if (st.find("posts", "label", n) != null) return err("500", "岗位名称“" + n + "”已存在");
            return ok("校验通过");
        });
        m.put(P + "savePostByForm", r -> {
            Rec d = Store.obj(r.s("datas"));
            if (d.s("postLabel").isEmpty()) return err("500", "岗位名称不能为空");
            for (Rec p : st.t("posts"))
                if (p.s("label").equals(d.s("postLabel")) && p.s("branchId").equals(d.s("branchId"))) return err("500", "该部门已有同名岗位");
            st.t("posts").add(newPost(st, d));
            return ok("保存成功");
        });
        m.put(P + "delOrgPostByLabel", r -> {
            Rec d = Store.obj(r.s("datas"));
            st.t("posts").removeIf(p -> p.s("label").equals(d.s("postLabel")) && p.s("branchId").equals(d.s("branchId"))
                    && p.s("enabled").equals("0") && st.holder(p.s("postId")) == null);
            return ok("删除成功");
        });
        m.put(P + "saveUserAndInf", r -> {
            Rec d = Store.obj(r.s("datas"));
            if (d.s("phone").isEmpty()) return err("500", "手机号不能为空");
            if (st.find("users", "account", d.s("phone")) != null) return err("500", "该手机号已存在");
            st.t("users").add(newUser(st, d));
            return ok("保存成功");
        });
        m.put(P + "delUserByPhone", r -> {
            String phone = Store.obj(r.s("datas")).s("phone");
            st.t("users").removeIf(u -> u.s("account").equals(phone) && u.s("workState").equals("0"));
            return ok("删除成功");
        });
        m.put(P + "saveSysUser", r -> {
            if (r.s("account").isEmpty()) return err("500", "手机号不能为空");
            if (st.find("users", "account", r.s("account")) != null) return err("500", "该手机号已存在");
            Rec d = new Rec();
            d.putAll(r.p);
            d.put("phone", r.s("account"));
            d.put("imgUrl", r.s("imgUrl"));
            Rec u = newUser(st, d);
            u.put("workState", "1");
            st.t("users").add(u);
            return Store.data(u.s("id"));
        });
        m.put(P + "saveUserInformation", r -> {
            Rec u = st.user(r.s("userId"));
            if (u == null) return err("500", "用户不存在");
            for (Map.Entry<String, String> e : r.p.entrySet())
                if (!e.getKey().equals("userId") && !e.getKey().equals("password") && !e.getKey().equals("id")) u.put(e.getKey(), e.getValue());
            return ok("保存成功");
        });
        m.put(P + "saveStaffStateRecord", r -> {
            Rec rec = new Rec();
            rec.putAll(r.p);
            st.t("staffStates").add(rec.with("id", st.nextId(), "createTime", Store.nowStr()));
            return ok("提交成功");
        });
        m.put(P + "updatePwd", r -> {
            Rec u = st.user(r.s("userId").isEmpty() ? r.uid() : r.s("userId"));
            if (u == null) return err("500", "用户不存在");
            if (r.s("pwd").isEmpty()) return err("500", "密码不能为空");
            u.put("password", r.s("pwd"));
            return ok("密码修改成功");
        });
        m.put(P + "findMacByBranchId", r -> {
            List<Rec> l = new ArrayList<>();
            for (Rec x : st.t("macs")) if (x.s("branchId").equals(r.s("branchId"))) l.add(x.copy("branchMacId", "wifiName", "mac"));
            return Store.page(l, r);
        });
        m.put(P + "saveMacBranch", r -> {
            if (r.s("branchId").isEmpty() || st.branch(r.s("branchId")) == null) return err("500", "请选择部门");
            if (r.s("mac").isEmpty()) return err("500", "MAC地址不能为空");
            for (Rec x : st.t("macs"))
                if (x.s("branchId").equals(r.s("branchId")) && x.s("mac").equals(r.s("mac"))) return err("500", "该MAC地址已存在");
            st.t("macs").add(rec("branchMacId", st.nextId(), "branchId", r.s("branchId"), "mac", r.s("mac"), "wifiName", r.s("wifiName")));
            return ok("保存成功");
        });
        m.put(P + "delMacBranch", r -> st.t("macs").removeIf(x -> x.s("branchMacId").equals(r.s("branchMacId")))
                ? ok("删除成功") : err("500", "记录不存在"));
        m.put(P + "findWifiNameByMac", r -> {
            Rec x = st.find("macs", "mac", r.s("mac"));
            return Store.data(x == null ? "" : x.s("wifiName"));
        });
    }

    /** Branch nodes under pid as the pickers' Gson bean reads them; accounting = only branches usable as cost branches. */
    static List<Rec> tree(Store st, String pid, boolean accounting) {
        List<Rec> out = new ArrayList<>();
        for (Rec b : st.t("branches")) {
            if (!b.s("pid").equals(pid)) continue;
            List<Rec> kids = tree(st, b.s("id"), accounting);
            if (accounting && kids.isEmpty() && !b.s("account").equals("1")) continue;
            out.add(rec("id", b.s("id"), "pid", b.s("pid"), "name", b.s("name"), "isExpand", false, "list", kids));
        }
        return out;
    }

    /** In-service users of a branch (and below) whose name or phone contains str. */
    static List<Rec> users(Store st, String branchId, String str, String sqType) {
        List<String> br = st.subtree(branchId);
        List<Rec> out = new ArrayList<>();
        for (Rec u : st.t("users")) {
            if (!u.s("workState").equals("1") || (!branchId.isEmpty() && !br.contains(u.s("branchId")))) continue;
            if (!str.isEmpty() && !u.s("label").contains(str) && !u.s("account").contains(str)) continue;
            if (sqType.equals("zhuanzhengshenqing") && u.s("probation").isEmpty()) continue;
            out.add(st.userRow(u));
        }
        return out;
    }

    /** Posts of a branch (and below) filtered by the picker's purpose. */
    static List<Rec> posts(Store st, String branchId, String str, String sqType) {
        List<String> br = st.subtree(branchId);
        List<Rec> out = new ArrayList<>();
        for (Rec p : st.t("posts")) {
            if ((!branchId.isEmpty() && !br.contains(p.s("branchId"))) || (!str.isEmpty() && !p.s("label").contains(str))) continue;
            boolean on = p.s("enabled").equals("1"), special = p.s("special").equals("1");
            boolean keep = sqType.equals("gangweiqiyong") ? !on : sqType.equals("teshushenqing") ? on && !special
                    : sqType.equals("quxiaoteshushenqing") ? on && special : on;
            if (keep) out.add(st.postRow(p));
        }
        return out;
    }

    /** A post created by an 增岗 form; disabled until the form is approved. */
    static Rec newPost(Store st, Rec d) {
        return rec("postId", st.nextId(), "label", d.s("postLabel"), "branchId", d.s("branchId"),
                "postSalary", d.s("postSalary").isEmpty() ? "0" : d.s("postSalary"), "postJob", d.s("postJob"),
                "post_job_text", d.s("postJobText"), "post_category_text", "", "service_category_text", "", "rank_name", "",
                "level_name", "", "enabled", "0", "special", "0");
    }

    /** A user created by an entry form; pending (workState "0") until the form is approved. */
    static Rec newUser(Store st, Rec d) {
        String id = st.nextId();
        Rec u = rec("id", id, "account", d.s("phone"), "password", "123456", "label", d.s("label"), "appModel", "1", "roleId", "2",
                "branchId", d.s("branchId"), "postId", d.s("postId"), "workNum", "RB" + id, "entryDate", d.s("entryDate"),
                "probation", d.s("probationPeriodName").isEmpty() ? d.s("probationPeriod") : d.s("probationPeriodName"),
                "idNumber", d.s("idNumber"), "bankNum", d.s("bankNum"), "sex", d.s("sex"), "avatar", d.s("imgUrl"), "faceUrl", "",
                "workState", "0");
        for (String k : new String[]{"age", "maritalStatus", "fertilityStatus", "politicalOutlook", "university", "major", "hducation",
                "address", "contacta", "contactPhonea", "idFrontImg", "idBackImg", "bankIdImg"})
            if (!d.s(k).isEmpty()) u.put(k, d.s(k));
        return u;
    }
}
