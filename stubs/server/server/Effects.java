// Backend replacement (test stub): what a finished (approved) process changes in the stand-in HR
// server's store, per form type, so that the read-back endpoints (leave records, overtime, posts,
// concurrent posts, withholding records, users) reflect approved forms.
package server;

import com.google.gson.JsonElement;
import server.Store.Rec;

import static server.Store.rec;

final class Effects {
    private Effects() {
    }

    static void apply(Store st, Rec inst, Rec d) {
        String today = Store.today().format(Store.D);
        Rec u = st.user(d.s("userId"));
        switch (inst.s("tableType")) {
            case "TABLE_QJD":
            case "TABLE_CXD": {
                String end = d.s("endDate").isEmpty() ? d.s("startDate") : d.s("endDate");
                st.t("leaves").add(rec("id", st.nextId(), "userId", d.s("userId"), "postId", d.s("postId"), "conPostId", d.s("conPostId"),
                        "startDate", d.s("startDate"), "endDate", end, "halfDay", d.s("halfDay"), "halfDayType", d.s("halfDayType"),
                        "daysOff", d.s("daysOff"), "typeText", d.s("typeText"), "cancelled", "0",
                        "label", d.s("startDate") + "~" + end + " " + d.s("typeText")));
                for (JsonElement e : Flow.arr(d.get("overTimeRecord"))) {
                    Rec o = e.isJsonObject() ? st.find("overtimes", "id", e.getAsJsonObject().has("id") ? e.getAsJsonObject().get("id").getAsString() : "") : null;
                    if (o != null) o.put("used", "1");
                }
                break;
            }
            case "TABLE_XJD": {
                Rec l = st.find("leaves", "id", d.s("id"));
                if (l != null) l.with("cancelled", "1", "cancelDate", d.s("cancelDate"));
                break;
            }
            case "TABLE_JBD":
                for (String id : Store.split(d.s("userIds")))
                    st.t("overtimes").add(rec("id", st.nextId(), "userId", id, "postId", d.s("postId"), "startTime", d.s("startTime"),
                            "endTime", d.s("endTime"), "date", d.s("overTime"), "hourCount", d.s("hourCount"),
                            "exchangeType", d.s("exchangeType"), "used", "0"));
                break;
            case "TABLE_TSKQD":
            case "TABLE_QXTSKQD":
                for (String id : Store.split(d.s("postId"))) {
                    Rec p = st.post(id);
                    if (p != null) p.put("special", inst.s("tableType").equals("TABLE_TSKQD") ? "1" : "0");
                }
                break;
            case "TABLE_ZGD": {
                Rec p = null;
                for (Rec x : st.t("posts")) if (x.s("label").equals(d.s("postLabel")) && x.s("branchId").equals(d.s("branchId"))) p = x;
                if (p == null) st.t("posts").add(p = OrgApi.newPost(st, d));
                p.put("enabled", "1");
                break;
            }
            case "TABLE_GWQTD":
            case "TABLE_JGD":
                for (JsonElement e : Flow.arr(d.get("posts"))) {
                    Rec p = e.isJsonObject() && e.getAsJsonObject().has("postId") ? st.post(e.getAsJsonObject().get("postId").getAsString()) : null;
                    if (p != null) p.put("enabled", inst.s("tableType").equals("TABLE_GWQTD") && d.s("ptype").equals("0") ? "1" : "0");
                }
                break;
            case "TABLE_GWTXD": {
                double n = num(d.s("salaryNum"));
                for (JsonElement e : Flow.arr(d.get("posts"))) {
                    Rec p = e.isJsonPrimitive() ? st.post(e.getAsString()) : null;
                    if (p != null) p.put("postSalary", fmt(num(p.s("postSalary")) + (d.s("updateType").equals("1") ? -n : n)));
                }
                break;
            }
            case "TABLE_RZSQD": {
                Rec nu = st.find("users", "account", d.s("phone"));
                if (nu == null) st.t("users").add(nu = OrgApi.newUser(st, d));
                nu.put("workState", "1");
                break;
            }
            case "TABLE_ZZSQD":
                if (u != null) u.put("probation", "");
                break;
            case "TABLE_LZSQD":
                if (u != null) u.put("workState", "2");
                break;
            case "TABLE_TGTXD": {
                Rec p = st.post(d.s("newPostId"));
                if (u != null && p != null) u.with("postId", p.s("postId"), "branchId", p.s("branchId"));
                break;
            }
            case "TABLE_GWHTD": {
                Rec a = st.user(d.s("useraid")), b = st.user(d.s("userbid"));
                if (a != null && b != null) {
                    String ap = a.s("postId"), ab = a.s("branchId");
                    a.with("postId", b.s("postId"), "branchId", b.s("branchId"));
                    b.with("postId", ap, "branchId", ab);
                }
                break;
            }
            case "TABLE_JGSQD":
                st.t("conposts").add(rec("conStaffId", st.nextId(), "userId", d.s("userId"), "postId", d.s("conPostId"),
                        "startDate", d.s("startDate").isEmpty() ? today : d.s("startDate"), "endDate", ""));
                break;
            case "TABLE_QXJGD": {
                Rec c = st.find("conposts", "conStaffId", d.s("conStaffId"));
                if (c != null) c.put("endDate", d.s("endDate").isEmpty() ? today : d.s("endDate"));
                break;
            }
            case "TABLE_BGSQD":
                if (u != null) u.put("bankNum", d.s("newBankNum"));
                break;
            case "TABLE_ZKFD":
                st.t("holdings").add(rec("id", st.nextId(), "userId", d.s("userId"), "restored", "0",
                        "text", d.s("date") + " " + (d.s("type").equals("2") ? "扣发" : "暂发") + " " + d.s("cause")));
                break;
            case "TABLE_ZFHFD":
                for (Rec h : st.t("holdings"))
                    if (h.s("userId").equals(d.s("userId")) && h.s("text").equals(d.s("record"))) h.put("restored", "1");
                break;
            case "TABLE_WCKQD":
                st.t("punches").add(rec("userId", d.s("userId").isEmpty() ? inst.s("startUserId") : d.s("userId"),
                        "time", d.s("punchTime").isEmpty() ? Store.nowStr() : d.s("punchTime"), "location", d.s("punchLocation"),
                        "faceUrl", d.s("faceUrl"), "kind", "out"));
                break;
            default: // payroll and social items (JLD, KKD, BZD, DFGZSQD, SBSQD) have no read-back here
                st.t("payItems").add(rec("pi", inst.s("processInstanceId"), "tableType", inst.s("tableType"), "datas", inst.s("datas")));
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
