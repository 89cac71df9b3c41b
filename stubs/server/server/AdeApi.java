// Backend replacement (test stub): attendance, punching, scheduling, leave/overtime checks, payroll
// rolls, the home banner and support orders (/api/ade/*) of the stand-in HR server.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.Store.Rec;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Store.err;
import static server.Store.ok;
import static server.Store.rec;

final class AdeApi {
    private static final String P = "/api/ade/";
    private final Store st;

    private AdeApi(Store st) {
        this.st = st;
    }

    static void register(Map<String, Server.Handler> m, Store st) {
        AdeApi a = new AdeApi(st);
        m.put(P + "getSlideShow", r -> Store.list(st.t("slides")));
        m.put(P + "v2/punchAttendances", a::settings);
        m.put(P + "savePunch", r -> {
            byte[] f = r.files.get("faceUrl");
            if (f == null || f.length == 0) return err("500", "请拍摄人脸照片");
            String url = Server.keep(st, "punch", f, r.fileNames.get("faceUrl"));
            st.t("punches").add(rec("userId", r.uid(), "time", Store.nowStr(), "location", r.s("punchLocation"), "faceUrl", url, "kind", "normal"));
            return ok("打卡成功");
        });
        m.put(P + "outPunchCheck", r -> {
            byte[] f = r.files.get("faceUrl");
            if (f == null || f.length == 0) return err("500", "请拍摄人脸照片");
            return Store.data(rec("punchTime", Store.nowStr(), "faceUrl", Server.keep(st, "punch", f, r.fileNames.get("faceUrl"))));
        });
        m.put(P + "saveAdeFaceEntry", r -> {
            Rec u = st.user(r.s("userId").isEmpty() ? r.uid() : r.s("userId"));
            if (u == null) return err("500", "用户不存在");
            if (r.s("faceImgUrl").isEmpty()) return err("500", "请上传人脸照片");
            u.put("faceUrl", r.s("faceImgUrl"));
            st.t("faceEntries").add(rec("userId", u.s("id"), "faceImgUrl", r.s("faceImgUrl"), "inputCauseType", r.s("inputCauseType"),
                    "inputCauseValue", r.s("inputCauseValue"), "inputCauseText", r.s("inputCauseText"), "time", Store.nowStr()));
            return ok("人脸录入成功");
        });
        m.put(P + "punchAttendancesByDay", r -> Store.ok("操作成功").with("data", Store.today().format(Store.D), "list", a.lines(r.uid(), Store.today())));
        m.put(P + "punchAttendancesByMrDate", r -> {
            YearMonth ym = month(r.s("mrDate"));
            if (ym == null) return err("500", "月份格式错误");
            List<Rec> l = new ArrayList<>();
            for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                LocalDate day = ym.atDay(d);
                List<Rec> p = a.punches(r.uid(), day);
                l.add(rec("workDate", day.format(Store.D), "schedulingStatus", a.status(r.uid(), day),
                        "offPunch", p.isEmpty() ? "" : hm(p.get(0)), "midPunch", p.size() > 2 ? hm(p.get(1)) : "",
                        "goPunch", p.size() > 1 ? hm(p.get(p.size() - 1)) : ""));
            }
            return Store.list(l);
        });
        m.put(P + "findMonthLyReportByUserId", r -> {
            YearMonth ym = month(r.s("yearMonth"));
            return ym == null ? err("500", "月份格式错误") : Store.data(a.report(r.uid(), ym));
        });
        m.put(P + "findMonthlyReportByBranchId", r -> {
            YearMonth ym = month(r.s("mrDate"));
            if (ym == null) return err("500", "月份格式错误");
            List<Rec> l = new ArrayList<>();
            for (Rec u : st.t("users"))
                if (u.s("workState").equals("1") && st.subtree(r.user.s("branchId")).contains(u.s("branchId"))) {
                    Rec row = rec("userId", u.s("id"), "userName", u.s("label"), "label", u.s("label"), "postName", st.postName(u.s("postId")),
                            "branchName", st.branchName(u.s("branchId")));
                    row.putAll(a.report(u.s("id"), ym));
                    l.add(row);
                }
            return Store.page(l, r);
        });
        m.put(P + "findSchedulingByBranchIdAndDay", r -> {
            LocalDate day = date(r.s("mrDate"));
            if (day == null) return err("500", "日期格式错误");
            String branch = r.s("branchId").isEmpty() ? r.user.s("branchId") : r.s("branchId");
            List<String> want = Store.split(r.s("schedulingStatus"));
            List<Rec> l = new ArrayList<>();
            for (Rec u : st.t("users")) {
                if (!u.s("workState").equals("1") || !st.subtree(branch).contains(u.s("branchId"))) continue;
                String s = a.status(u.s("id"), day);
                if (!want.isEmpty() && !want.contains("0") && !want.contains(s)) continue;
                List<Rec> p = a.punches(u.s("id"), day);
                String text = s.equals("5") ? "休息" : (p.isEmpty() ? "--" : hm(p.get(0))) + " / " + (p.size() > 1 ? hm(p.get(p.size() - 1)) : "--");
                l.add(rec("userId", u.s("id"), "userName", u.s("label"), "workPunch", text, "schedulingStatus", s));
            }
            return Store.page(l, r);
        });
        m.put(P + "schedulingByUserIdAndDate/v2", r -> {
            Rec u = st.user(r.s("userId"));
            YearMonth ym = month(r.s("date"));
            if (u == null || ym == null) return err("500", u == null ? "用户不存在" : "月份格式错误");
            List<Rec> l = new ArrayList<>();
            for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                LocalDate day = ym.atDay(d);
                Rec s = a.entry(u.s("id"), day);
                l.add(rec("date", day.format(Store.D), "type", a.work(u.s("id"), day) ? "1" : "0", "schedulingId", s == null ? "" : s.s("schedulingId")));
            }
            return Store.list(l).with("data", a.shift(u));
        });
        m.put(P + "updateSchedule/v2", r -> {
            LocalDate day = date(r.s("date"));
            if (st.user(r.s("userId")) == null || day == null) return err("500", "参数错误");
            if (!r.s("type").equals("0") && !r.s("type").equals("1")) return err("500", "排班类型错误");
            Rec s = a.entry(r.s("userId"), day);
            if (s == null) st.t("schedules").add(s = rec("schedulingId", st.nextId(), "userId", r.s("userId"), "date", day.format(Store.D)));
            s.with("type", r.s("type"), "postId", r.s("postId"));
            if (r.s("updateType").equals("1") || !r.s("workTime").isEmpty())
                s.with("workTime", r.s("workTime"), "leaveTime", r.s("leaveTime"), "leaveDay", r.s("leaveDay"));
            return ok("排班修改成功");
        });
        m.put(P + "breakRecordDateCheck", a::breakCheck);
        m.put(P + "getLeaveRecords", r -> {
            List<Rec> l = new ArrayList<>();
            for (Rec x : st.t("leaves"))
                if (x.s("userId").equals(r.s("userId")) && x.s("cancelled").equals("0") && x.s("endDate").compareTo(r.s("cancelDate")) >= 0
                        && (r.s("postId").isEmpty() || r.s("postId").equals(x.s("postId")) || r.s("postId").equals(x.s("conPostId"))))
                    l.add(x.copy("id", "label"));
            return Store.list(l);
        });
        m.put(P + "overtime/prove", a::overtimeCheck);
        m.put(P + "findHoldingRecord", r -> {
            List<String> l = new ArrayList<>();
            for (Rec h : st.t("holdings")) if (h.s("userId").equals(r.s("userId")) && h.s("restored").equals("0")) l.add(h.s("text"));
            return Store.list(l);
        });
        m.put(P + "findPayMonthRollByUserId", r -> {
            YearMonth ym = month(r.s("rollMonth"));
            List<Rec> l = new ArrayList<>();
            for (Rec x : st.t("rolls"))
                if (ym == null || x.s("rollMonth").equals(ym.toString()))
                    l.add(x.copy("roll_id", "roll_name", "person_count", "payable_wages", "real_pays", "audit_status"));
            return Store.page(l, r);
        });
        m.put(P + "updatePayRollUserStatus", r -> {
            Rec x = st.find("rolls", "roll_id", r.s("rollMonthId"));
            if (x == null) return err("500", "工资表不存在");
            if (!r.s("status").equals("1") && !r.s("status").equals("2")) return err("500", "审核状态错误");
            x.with("audit_status", r.s("status"), "remark", r.s("remark"), "auditorId", r.uid());
            return ok(r.s("status").equals("1") ? "审核通过" : "已驳回");
        });
        Support.register(m, st);
    }

    // ---- attendance model ----
    Rec shift(Rec u) {
        Object s = u.get("shift") instanceof Rec ? u.get("shift") : st.cfg.get("shift");
        return s instanceof Rec ? (Rec) s : rec("workType", "0", "workTime", "09:00", "leaveTime", "18:00", "levelDay", "1", "workTimeMiddle", new ArrayList<>());
    }

    Rec entry(String uid, LocalDate d) {
        for (Rec s : st.t("schedules")) if (s.s("userId").equals(uid) && s.s("date").equals(d.format(Store.D))) return s;
        return null;
    }

    /** A day is a work day by its schedule entry, else Monday to Friday. */
    boolean work(String uid, LocalDate d) {
        Rec s = entry(uid, d);
        return s != null ? s.s("type").equals("1") : d.getDayOfWeek().getValue() <= 5;
    }

    String[] times(String uid, LocalDate d) {
        Rec s = entry(uid, d), sh = st.user(uid) == null ? shift(rec()) : shift(st.user(uid));
        String w = s != null && !s.s("workTime").isEmpty() ? s.s("workTime") : sh.s("workTime");
        String l = s != null && !s.s("leaveTime").isEmpty() ? s.s("leaveTime") : sh.s("leaveTime");
        return new String[]{w, l};
    }

    List<Rec> punches(String uid, LocalDate d) {
        List<Rec> l = st.where("punches", p -> p.s("userId").equals(uid) && p.s("time").startsWith(d.format(Store.D)));
        l.sort((x, y) -> x.s("time").compareTo(y.s("time")));
        return l;
    }

    static String hm(Rec p) {
        return p.s("time").length() >= 16 ? p.s("time").substring(11, 16) : p.s("time");
    }

    /** schedulingStatus dictionary value of a day: 1 normal, 2 late, 3 left early, 4 missed punch, 5 rest, "" not yet due. */
    String status(String uid, LocalDate d) {
        if (!work(uid, d)) return "5";
        List<Rec> p = punches(uid, d);
        String[] t = times(uid, d);
        boolean past = d.isBefore(Store.today());
        if (p.isEmpty()) return past ? "4" : "";
        if (hm(p.get(0)).compareTo(t[0]) > 0) return "2";
        if (p.size() < 2) return past ? "4" : "1";
        return hm(p.get(p.size() - 1)).compareTo(t[1]) < 0 ? "3" : "1";
    }

    /** Today's punch points: remark (point and time), punchType (state), punchLabel (punch time). */
    List<Rec> lines(String uid, LocalDate d) {
        List<Rec> l = new ArrayList<>();
        if (!work(uid, d)) {
            l.add(rec("remark", "今日休息", "punchType", "", "punchLabel", ""));
            return l;
        }
        List<Rec> p = punches(uid, d);
        String[] t = times(uid, d);
        Rec in = p.isEmpty() ? null : p.get(0), out = p.size() > 1 ? p.get(p.size() - 1) : null;
        l.add(rec("remark", "上班 " + t[0], "punchType", in == null ? "未打卡" : hm(in).compareTo(t[0]) > 0 ? "迟到" : "正常",
                "punchLabel", in == null ? "" : in.s("time").substring(11)));
        l.add(rec("remark", "下班 " + t[1], "punchType", out == null ? "未打卡" : hm(out).compareTo(t[1]) < 0 ? "早退" : "正常",
                "punchLabel", out == null ? "" : out.s("time").substring(11)));
        return l;
    }

    Rec report(String uid, YearMonth ym) {
        int att = 0, actual = 0, rest = 0, num = 0, miss = 0, early = 0, late = 0, ot = 0;
        for (int i = 1; i <= ym.lengthOfMonth(); i++) {
            LocalDate d = ym.atDay(i);
            List<Rec> p = punches(uid, d);
            num += p.size();
            if (!work(uid, d)) {
                rest++;
                continue;
            }
            att++;
            if (!p.isEmpty()) actual++;
            if (d.isBefore(Store.today())) miss += Math.max(0, 2 - p.size());
            String s = status(uid, d);
            if (s.equals("2")) late++;
            if (s.equals("3")) early++;
        }
        for (Rec o : st.t("overtimes"))
            if (o.s("userId").equals(uid) && (o.s("date") + o.s("startTime")).contains(ym.toString())) ot++;
        return rec("attendanceDays", "" + att, "actualDays", "" + actual, "rest", "" + rest, "actualNum", "" + num,
                "missNum", "" + miss, "earlyNum", "" + early, "lateNum", "" + late, "overtimeNum", "" + ot);
    }

    // ---- leave / overtime checks ----
    private Object breakCheck(Req r) {
        LocalDate from = date(r.s("startDate")), to = r.s("endDate").isEmpty() || r.s("halfDay").equals("1") ? from : date(r.s("endDate"));
        if (from == null || to == null) return err("500", "请选择日期");
        if (to.isBefore(from)) return err("500", "结束日期不能早于开始日期");
        String uid = r.s("userId").isEmpty() ? r.uid() : r.s("userId");
        for (Rec l : st.t("leaves"))
            if (l.s("userId").equals(uid) && l.s("cancelled").equals("0") && overlaps(l.s("startDate"), l.s("endDate"), from, to))
                return err("500", "该时间段已有请假记录");
        for (Rec i : st.t("procs")) {
            if (!(i.s("tableType").equals("TABLE_QJD") || i.s("tableType").equals("TABLE_CXD")) || !i.s("flowState").equals("1")
                    || i.s("isRevoke").equals("2")) continue;
            Rec d = Store.obj(i.s("datas"));
            String e = d.s("endDate").isEmpty() ? d.s("startDate") : d.s("endDate");
            if (d.s("userId").equals(uid) && overlaps(d.s("startDate"), e, from, to)) return err("500", "该时间段已有审批中的请假申请");
        }
        List<Rec> use = new ArrayList<>();
        if (r.s("sqType").equals("chuanxiushenqing")) {
            double need = (r.s("halfDay").equals("1") ? 0.5 : to.toEpochDay() - from.toEpochDay() + 1) * 8, have = 0;
            for (Rec o : st.t("overtimes"))
                if (have < need && o.s("userId").equals(uid) && o.s("exchangeType").equals("0") && o.s("used").equals("0")) {
                    use.add(o.copy("id", "startTime", "endTime", "hourCount"));
                    have += Effects.num(o.s("hourCount"));
                }
            if (have < need) return err("500", "可串休的加班时长不足");
        }
        return ok("校验通过").with("list", use);
    }

    private static boolean overlaps(String s, String e, LocalDate from, LocalDate to) {
        LocalDate a = date(s), b = date(e);
        return a != null && b != null && !b.isBefore(from) && !a.isAfter(to);
    }

    private Object overtimeCheck(Req r) {
        LocalDateTime a = time(r.s("startTime"), false), b = r.s("endTime").isEmpty() ? time(r.s("startTime"), true) : time(r.s("endTime"), true);
        if (a == null || b == null) return err("500", "请选择加班时间");
        if (!b.isAfter(a)) return err("500", "结束时间必须晚于开始时间");
        List<String> ids = Store.split(r.s("userId"));
        if (ids.isEmpty()) return err("500", "请选择加班人员");
        for (Rec o : st.t("overtimes")) {
            LocalDateTime x = time(o.s("startTime").isEmpty() ? o.s("date") : o.s("startTime"), false);
            LocalDateTime y = time(o.s("endTime").isEmpty() ? o.s("date") : o.s("endTime"), true);
            if (ids.contains(o.s("userId")) && x != null && y != null && x.isBefore(b) && a.isBefore(y)) {
                Rec u = st.user(o.s("userId"));
                return err("500", (u == null ? "" : u.s("label")) + "在该时间段已有加班记录");
            }
        }
        return ok("校验通过");
    }

    // ---- parsing ----
    static LocalDate date(String s) {
        try {
            String[] p = s.trim().substring(0, Math.min(10, s.trim().length())).split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm[:ss]", or a bare date as the start (00:00) or end (24:00) of that day. */
    static LocalDateTime time(String s, boolean end) {
        LocalDate d = date(s);
        if (d == null) return null;
        String t = s.trim().length() > 10 ? s.trim().substring(11) : "";
        if (t.isEmpty()) return end ? d.plusDays(1).atStartOfDay() : d.atStartOfDay();
        try {
            String[] p = t.split(":");
            return d.atTime(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-M" or "yyyy-MM". */
    static YearMonth month(String s) {
        try {
            String[] p = s.trim().split("-");
            return YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Support orders (支援管理). */
    static final class Support {
        private static final String[][] STATUS = {{"0", "待审核"}, {"1", "待接单"}, {"4", "已接单"}, {"9", "已关闭"}};
        private static final String[] TYPES = {"", "缺员", "开荒", "活动"};

        static void register(Map<String, Server.Handler> m, Store st) {
            m.put(P + "sendSupOrder", r -> save(st, r, null));
            m.put(P + "updateSupOrder", r -> {
                Rec o = st.find("orders", "id", r.s("id"));
                if (o == null) return err("500", "订单不存在");
                if (!o.s("status").equals("0")) return err("500", "该订单已审核，不能修改");
                return save(st, r, o);
            });
            m.put(P + "findOrderByDynamic", r -> Store.page(rows(st, o -> o.s("creatorId").equals(r.uid())
                    && (r.s("status").isEmpty() || o.s("status").equals(r.s("status")))), r));
            m.put(P + "findOrderAllByDynamic", r -> Store.page(rows(st, o -> r.s("status").isEmpty() || o.s("status").equals(r.s("status"))), r));
            m.put(P + "findOrderByUserId", r -> {
                List<Rec> l = new ArrayList<>();
                for (Rec o : Store.reversed(st.t("orders"))) {
                    boolean mine = o.s("takerId").equals(r.uid());
                    for (Rec x : st.t("assigns")) mine |= x.s("orderId").equals(o.s("id")) && x.s("user_id").equals(r.uid());
                    if (!mine) continue;
                    Rec c = camel(st, o);
                    l.add(rec("id", o.s("id"), "type", o.s("type"), "branch_name", st.branchName(o.s("branchId")), "start_date", c.s("sDate"),
                            "end_date", c.s("eDate"), "need_post_count", c.s("needPostCount"),
                            "supporting_count_name", "已派" + active(st, o.s("id"), true).size() + "人",
                            "cost_out_branch_name", o.s("costOutBranchName")));
                }
                return Store.page(l, r);
            });
            m.put(P + "findOrderDetails", r -> {
                Rec o = st.find("orders", "id", r.s("orderIds"));
                if (o == null) return err("500", "订单不存在");
                Rec c = camel(st, o);
                return Store.data(rec("id", o.s("id"), "type", o.s("type"), "status", o.s("status"), "branch_name", st.branchName(o.s("branchId")),
                        "start_date", c.s("sDate"), "end_date", c.s("eDate"), "post_name", c.s("postName"),
                        "cost_out_branch_name", o.s("costOutBranchName"), "remark", o.s("remark"), "need_post_count", c.s("needPostCount"),
                        "activity_location", o.s("activityLocation"), "activity_content", o.s("activityContent"), "job_value", c.get("jobValue"),
                        "work_time", o.s("workTime"), "closeSupport", active(st, o.s("id"), false), "IsSupport", active(st, o.s("id"), true)));
            });
            m.put(P + "auditOrderStatus", r -> {
                Rec o = st.find("orders", "id", r.s("orderIds"));
                if (o == null) return err("500", "订单不存在");
                String to = r.s("status"), from = o.s("status");
                boolean okMove = to.equals("1") ? from.equals("0") || from.equals("4") : to.equals("4") ? from.equals("1")
                        : to.equals("9") ? !from.equals("9") : to.equals("0") && from.equals("1");
                if (!okMove) return err("500", "当前状态不能执行该操作");
                o.put("status", to);
                if (to.equals("4")) o.put("takerId", r.uid());
                return ok("操作成功");
            });
            m.put(P + "upDateOrderUser", r -> assign(st, r));
        }

        private static Object save(Store st, Req r, Rec old) {
            String type = r.s("type");
            if (!type.equals("1") && !type.equals("2") && !type.equals("3")) return err("500", "支援类型错误");
            if (r.s("costOutBranchId").isEmpty()) return err("500", "请选择核算部门");
            if (r.s("startDate").isEmpty()) return err("500", "请选择开始日期");
            List<Rec> base = new ArrayList<>();
            if (type.equals("1")) {
                for (JsonElement e : Flow.arr(r.s("posts")))
                    if (e.isJsonObject() && e.getAsJsonObject().has("postId")) {
                        Rec p = st.post(e.getAsJsonObject().get("postId").getAsString());
                        if (p != null) base.add(rec("postId", p.s("postId"), "branchId", p.s("branchId"), "postNum", "1"));
                    }
                if (base.isEmpty()) return err("500", "请选择岗位");
                if (old != null) base = base.subList(0, 1);
            } else {
                int need = 0;
                for (JsonElement e : Flow.arr(r.s("posts")))
                    if (e.isJsonObject()) need += (int) Effects.num(str(e.getAsJsonObject(), "needNum"));
                String num = type.equals("2") ? r.s("postNum") : String.valueOf(need);
                if (Effects.num(num) <= 0) return err("500", "请填写需要人数");
                base.add(rec("postId", "", "branchId", old == null ? r.user.s("branchId") : old.s("branchId"), "postNum", num));
            }
            for (Rec b : base) {
                Rec o = old != null ? old : rec("id", st.nextId(), "status", "0", "creatorId", r.uid(), "takerId", "");
                o.with("type", type, "costOutBranchId", r.s("costOutBranchId"), "costOutBranchName", r.s("costOutBranchName"),
                        "remark", r.s("remark"), "startDate", r.s("startDate"), "endDate", r.s("endDate"), "workTime", r.s("workTime"),
                        "activityLocation", r.s("activityLocation"), "activityContent", r.s("activityContent"),
                        "posts", type.equals("3") ? r.s("posts") : "");
                o.putAll(b);
                if (old == null) st.t("orders").add(o);
            }
            return ok(old == null ? "发布成功" : "修改成功");
        }

        private static String str(JsonObject o, String k) {
            return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
        }

        static Rec camel(Store st, Rec o) {
            String status = "";
            for (String[] s : STATUS) if (s[0].equals(o.s("status"))) status = s[1];
            String[] wt = o.s("workTime").split("-", 2);
            List<Rec> jobs = new ArrayList<>();
            for (JsonElement e : Flow.arr(o.s("posts")))
                if (e.isJsonObject())
                    jobs.add(rec("jobTypeName", str(e.getAsJsonObject(), "jobTypeName"), "jobTypeValue", str(e.getAsJsonObject(), "jobTypeValue"),
                            "needNum", str(e.getAsJsonObject(), "needNum")));
            int t = (int) Effects.num(o.s("type"));
            // The edit screen reads branchId/branchName as the order's 核算部门 and sends them back as costOut*.
            return rec("id", o.s("id"), "type", o.s("type"), "status", o.s("status"), "statusName", status,
                    "branchName", o.s("costOutBranchName"), "branchId", o.s("costOutBranchId"), "sDate", o.s("startDate"),
                    "eDate", o.s("endDate"), "typeName", t >= 1 && t <= 3 ? TYPES[t] : "", "needPostCount", o.s("postNum"),
                    "costOutBranchName", o.s("costOutBranchName"), "costOutBranchId", o.s("costOutBranchId"), "remark", o.s("remark"),
                    "postId", o.s("postId"), "postName", st.postName(o.s("postId")), "startTime", wt[0], "endTime", wt.length > 1 ? wt[1] : "",
                    "activityContent", o.s("activityContent"), "activityLocation", o.s("activityLocation"), "jobValue", jobs);
        }

        private static List<Rec> rows(Store st, java.util.function.Predicate<Rec> p) {
            List<Rec> l = new ArrayList<>();
            for (Rec o : Store.reversed(st.t("orders"))) if (p.test(o)) l.add(camel(st, o));
            return l;
        }

        static List<Rec> active(Store st, String orderId, boolean on) {
            List<Rec> l = new ArrayList<>();
            for (Rec x : st.t("assigns"))
                if (x.s("orderId").equals(orderId) && x.s("active").equals(on ? "1" : "0"))
                    l.add(x.copy("user_id", "user_name", "branch_name", "post_name", "start_date", "end_date"));
            return l;
        }

        private static Object assign(Store st, Req r) {
            Rec o = st.find("orders", "id", r.s("orderId"));
            if (o == null) return err("500", "订单不存在");
            String kind = r.s("updateType"), today = Store.today().format(Store.D);
            List<String> ids = Store.split(r.s("userIds"));
            if (ids.isEmpty()) return err("500", "请选择人员");
            if (!kind.equals("1") && !kind.equals("2") && !kind.equals("3")) return err("500", "操作类型错误");
            for (Rec x : st.t("assigns"))
                if (x.s("orderId").equals(o.s("id")) && x.s("active").equals("1") && (kind.equals("2") || (kind.equals("3") && ids.contains(x.s("user_id")))))
                    x.with("active", "0", "end_date", x.s("start_date").compareTo(today) > 0 ? x.s("start_date")
                            : x.s("end_date").isEmpty() || x.s("end_date").compareTo(today) > 0 ? today : x.s("end_date"));
            if (kind.equals("3")) return ok("撤人成功");
            String[] d = r.s("datas").split(",");
            for (String id : ids) {
                Rec u = st.user(id);
                if (u == null) continue;
                boolean on = false;
                for (Rec x : st.t("assigns")) on |= x.s("orderId").equals(o.s("id")) && x.s("user_id").equals(id) && x.s("active").equals("1");
                if (on) continue;
                st.t("assigns").add(rec("orderId", o.s("id"), "user_id", id, "user_name", u.s("label"), "branch_name", st.branchName(u.s("branchId")),
                        "post_name", st.postName(u.s("postId")), "start_date", d[0].trim().isEmpty() ? o.s("startDate") : d[0].trim(),
                        "end_date", d.length > 1 ? d[1].trim() : o.s("endDate"), "workTime", r.s("workTime").isEmpty() ? o.s("workTime") : r.s("workTime"),
                        "active", "1"));
            }
            return ok(kind.equals("1") ? "派人成功" : "换人成功");
        }
    }

    /** Punch-area settings of the user's branch (or the nearest parent that has them), face state and today's lines. */
    private Object settings(Req r) {
        Rec u = r.user, set = null;
        List<Rec> chain = st.chain(u.s("branchId"));
        for (Rec b : chain) if (set == null && b.containsKey("gpsStatus")) set = b;
        List<Rec> macs = new ArrayList<>();
        for (Rec b : chain) for (Rec x : st.t("macs")) if (x.s("branchId").equals(b.s("id"))) macs.add(rec("mac", x.s("mac")));
        Object loc = set == null ? null : set.get("branchLocation");
        return Store.data(rec("branchLocation", loc instanceof List && !((List<?>) loc).isEmpty() ? Store.GSON.toJson(loc) : "",
                "mac", macs, "gpsStatus", set == null ? "0" : set.s("gpsStatus"), "wifiStatus", set == null ? "0" : set.s("wifiStatus"),
                "status", u.s("faceUrl").isEmpty() ? "0" : "1", "faceUrl", u.s("faceUrl"), "lists", lines(u.s("id"), Store.today())));
    }
}
