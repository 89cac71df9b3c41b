/*
 * Robolectric UI tests of the support-order screens, run as the manager against the test server.
 * Most tests start from support(), which logs in and opens the support hub. fromMyOrder and
 * assertStaffCount reopen the 支援指派 list to act on, or check, the 缺员 order. Results are read from
 * the latest toast and from row texts. Server state carries from one step to the next within a
 * test, so each step depends on the ones before it.
 */
package com.renbevel.erp;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.renbevel.erp.activity.manager.SelectPeopleOragnCheck;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost;
import com.renbevel.erp.activity.manager.SendSupportActivity;
import com.renbevel.erp.activity.manager.SupportActivity;
import com.renbevel.erp.activity.manager.SupportCherenActivity;
import com.renbevel.erp.activity.manager.SupportHuanrenActivity;
import com.renbevel.erp.activity.manager.SupportInfoActivity;
import com.renbevel.erp.activity.manager.SupportPairenActivity;
import com.renbevel.erp.activity.manager.SupportShenheActivity;
import com.renbevel.erp.activity.manager.SupportWoyaoActivity;
import com.renbevel.erp.activity.manager.SupportXuqiuActivity;
import com.renbevel.erp.activity.manager.SupportZhipaiActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Support orders, as the manager 王经理. The seed holds order 1 (开荒, 待接单, his own),
 * order 2 (缺员 保洁员, taken by him, 钱七 and 赵六 on it) and order 3 (开荒 for 人事行政部, 待审核).
 */
public class SupportTest extends ServerTest {

    /**
     * Covers three stages: a refused empty save, a filled save, then an edit of the newly listed
     * request.
     */
    @Test
    public void requestStaffSupportAndEditTheRequest() throws Exception {
        SupportActivity support = support();
        SupportXuqiuActivity list = tapToOpen(support, R.id.supportxuqiu, SupportXuqiuActivity.class);
        SendSupportActivity form = tapToOpen(list, R.id.login_btn, SendSupportActivity.class);
        tap(form.findViewById(R.id.save_btn));
        // The first refusal expected for an empty form is the post prompt.
        assertEquals("请选择岗位", ShadowToast.getTextOfLatestToast());

        SelectPeopleOragnMultiplePost posts = tapToOpen(form, R.id.post, SelectPeopleOragnMultiplePost.class);
        tapInRow(posts, "保洁员", R.id.chk);
        tap(posts.findViewById(R.id.save_btn));
        // Once the picker is handed back, the form's post field must read 保洁员.
        handBack(form, posts);
        assertEquals("保洁员", text(form, R.id.post));
        pickDate(form.findViewById(R.id.endDate), LocalDate.now());
        SelectPeopleOragnCheck branches = tapToOpen(form, R.id.costOutBranchName, SelectPeopleOragnCheck.class);
        // tapGroup is wrapped in waitFor so the tap is retried until the branch group is present
        // in the expandable list.
        waitFor(() -> tapGroup(branches.findViewById(R.id.expendable_list), "第二项目部"));
        handBack(form, branches);
        assertEquals("第二项目部", text(form, R.id.costOutBranchName));
        type(form, R.id.remark, "保洁员临时缺员");
        tap(form.findViewById(R.id.save_btn));
        // The form finishing marks a completed save, so the toast is read only after it.
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The list is reopened from the hub rather than reused, so it shows rows loaded after the
        // save.
        SupportXuqiuActivity again = tapToOpen(support, R.id.supportxuqiu, SupportXuqiuActivity.class);
        waitFor(() -> row(again, "第二项目部") != null);
        // waitFor only proves the row exists, so the row view is fetched again for the assertions.
        View request = row(again, "第二项目部");
        assertNotNull(textView(request, "缺员"));
        assertNotNull(textView(request, "待审核"));
        tap(request.findViewById(R.id.editbt)); // only a request not yet audited can be edited
        // editbt opens the same SendSupportActivity form that created the request, now filled with
        // the stored values.
        SendSupportActivity edit = open(again, SendSupportActivity.class);
        assertEquals("缺员", text(edit, R.id.type));
        assertEquals("第二项目部", text(edit, R.id.costOutBranchName)); // its 核算部门, not its post's 第一项目部
        type(edit, R.id.remark, "保洁员缺员两天");
        tap(edit.findViewById(R.id.save_btn));
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        SupportXuqiuActivity edited = tapToOpen(support, R.id.supportxuqiu, SupportXuqiuActivity.class);
        // After the edit the row is found by its status, and its branch text must still be 第二项目部.
        waitFor(() -> row(edited, "待审核") != null);
        assertNotNull(textView(row(edited, "待审核"), "第二项目部")); // kept as stored
    }

    /**
     * The form is opened while the server is down, then 活动 is chosen, a staff row is added and its
     * chooser is tapped; the form must stay open.
     */
    @Test
    public void activityRowTypeTappedWithoutTheDictionaryKeepsTheForm() throws Exception {
        SupportXuqiuActivity list = tapToOpen(support(), R.id.supportxuqiu, SupportXuqiuActivity.class);
        tap(list.findViewById(R.id.login_btn));
        // Stopping between the tap and open() makes whatever the form requests on opening fail.
        stopServer(); // the type dictionary cannot be loaded
        SendSupportActivity form = open(list, SendSupportActivity.class);
        // Restarted so the server is back for later steps in this test.
        startServer();
        chooseItem(form.findViewById(R.id.type), "活动");
        tap(form.findViewById(R.id.add));
        // xuanze is looked up inside outPost2, the container the add tap fills, not across the
        // whole form.
        tap(((View) form.findViewById(R.id.outPost2)).findViewById(R.id.xuanze));
        assertFalse(form.isFinishing());
    }

    @Test
    public void refreshWithoutNetworkStopsSpinning() throws Exception {
        SupportXuqiuActivity list = tapToOpen(support(), R.id.supportxuqiu, SupportXuqiuActivity.class);
        waitFor(() -> row(list, "待接单") != null);
        stopServer();
        XRecyclerView rows = list.findViewById(R.id.recyclerview);
        rows.refresh();
        // The refresh is allowed to fail against the stopped server before the server is
        // restarted.
        waitForRequests();
        startServer();
        row(list, "待接单");
        // No "正在刷新..." text may remain in the list, so the refresh header must have returned to
        // rest.
        assertNull(textView(rows, "正在刷新..."));
    }

    /**
     * Order 1 is already audited, so its edit button is hidden while close still works. After
     * confirming, the same order shows as 已关闭.
     */
    @Test
    public void closeMyRequestFromTheList() throws Exception {
        SupportXuqiuActivity list = tapToOpen(support(), R.id.supportxuqiu, SupportXuqiuActivity.class);
        waitFor(() -> row(list, "待接单") != null);
        assertEquals(View.GONE, row(list, "待接单").findViewById(R.id.editbt).getVisibility()); // audited: no edit
        tap(row(list, "待接单").findViewById(R.id.closebt));
        tap(dialogView(), "确认");
        waitFor(() -> row(list, "已关闭") != null);
    }

    /**
     * Auditing order 3 removes it from the audit list and makes it appear as 待接单 on the list
     * opened by R.id.woyaozhiyuan.
     */
    @Test
    public void auditARequestSoThatItCanBeTaken() throws Exception {
        SupportActivity support = support();
        SupportShenheActivity audit = tapToOpen(support, R.id.supportshenhe, SupportShenheActivity.class);
        waitFor(() -> row(audit, "人事行政部") != null);
        assertNotNull(textView(row(audit, "人事行政部"), "待审核"));
        tap(row(audit, "人事行政部").findViewById(R.id.selectbt));
        tap(dialogView(), "确认");
        // The row vanishing from the audit list is the sign that the audit was accepted.
        waitFor(() -> row(audit, "人事行政部") == null);

        SupportWoyaoActivity open = tapToOpen(support, R.id.woyaozhiyuan, SupportWoyaoActivity.class);
        waitFor(() -> row(open, "人事行政部") != null);
        assertNotNull(textView(row(open, "人事行政部"), "待接单"));
    }

    /**
     * Taking order 1 removes it from the open list and moves it to 支援指派, where its huanrenbt
     * button stays hidden.
     */
    @Test
    public void takeAnOpenOrder() throws Exception {
        SupportActivity support = support();
        SupportWoyaoActivity open = tapToOpen(support, R.id.woyaozhiyuan, SupportWoyaoActivity.class);
        waitFor(() -> row(open, "开荒") != null);
        // On this list the closebt button carries the 接单 label, so the same id serves a different
        // action than on the request list.
        Button take = row(open, "开荒").findViewById(R.id.closebt);
        assertEquals("接单", take.getText().toString());
        tap(take);
        tap(dialogView(), "确认");
        waitFor(() -> row(open, "开荒") == null);

        SupportZhipaiActivity mine = tapToOpen(support, R.id.supportzhipai, SupportZhipaiActivity.class);
        waitFor(() -> row(mine, "开荒") != null);
        assertEquals(View.GONE, row(mine, "开荒").findViewById(R.id.huanrenbt).getVisibility());
    }

    @Test
    public void assignAColleagueToAnOrder() throws Exception {
        SupportActivity support = support();
        SupportPairenActivity assign = fromMyOrder(support, R.id.pairenbt, SupportPairenActivity.class);
        // The branch field filling in shows that the order has loaded before anything is
        // submitted.
        waitFor(() -> text(assign, R.id.q_branch_name).equals("第一项目部"));
        tap(assign.findViewById(R.id.login_btn));
        assertEquals("请选择员工", ShadowToast.getTextOfLatestToast());

        SelectPeopleOragnMultiplePost people = tapToOpen(assign, R.id.post, SelectPeopleOragnMultiplePost.class);
        tapInRow(people, "张三", R.id.chk);
        tapInRow(people, "李人事", R.id.chk);
        tap(people.findViewById(R.id.save_btn));
        assertEquals("只能选择一个", ShadowToast.getTextOfLatestToast()); // a 缺员 order takes one at a time
        // Tapping 李人事 a second time unchecks it, leaving only 张三 picked.
        tapInRow(people, "李人事", R.id.chk);
        tap(people.findViewById(R.id.save_btn));
        handBack(assign, people);
        tap(assign.findViewById(R.id.login_btn));
        // With staff chosen, the next refusal expected is the missing support date.
        assertEquals("支援日期不可为空", ShadowToast.getTextOfLatestToast());
        pickDates(assign);
        tap(assign.findViewById(R.id.login_btn));
        waitFor(assign::isFinishing);
        assertEquals("派人成功", ShadowToast.getTextOfLatestToast());
        // Order 2 starts with 钱七 and 赵六, so adding 张三 gives 2 + 1 = 已派3人.
        assertStaffCount(support, "已派3人");
    }

    /**
     * The two listed staff are replaced by the single pick 张三, so the count goes from 2 to 已派1人.
     */
    @Test
    public void replaceTheStaffOfAnOrder() throws Exception {
        SupportActivity support = support();
        SupportHuanrenActivity replace = fromMyOrder(support, R.id.huanrenbt, SupportHuanrenActivity.class);
        // Waiting for 钱七 makes sure the current staff have loaded before a new pick replaces them.
        waitFor(() -> textView(replace.findViewById(R.id.outPost), "钱七") != null);
        SelectPeopleOragnMultiplePost people = tapToOpen(replace, R.id.post, SelectPeopleOragnMultiplePost.class);
        tapInRow(people, "张三", R.id.chk);
        tap(people.findViewById(R.id.save_btn));
        handBack(replace, people);
        assertNotNull(textView(replace.findViewById(R.id.outPost), "张三"));
        pickDates(replace);
        tap(replace.findViewById(R.id.login_btn));
        waitFor(replace::isFinishing);
        assertEquals("换人成功", ShadowToast.getTextOfLatestToast());
        assertStaffCount(support, "已派1人");
    }

    @Test
    public void withdrawAllStaffOfAnOrder() throws Exception {
        SupportActivity support = support();
        // With nobody picked, confirming withdraws every listed person: 2 listed gives 已派0人.
        SupportCherenActivity withdraw = fromMyOrder(support, R.id.cherenbt, SupportCherenActivity.class);
        View staff = withdraw.findViewById(R.id.outPost);
        waitFor(() -> textView(staff, "钱七") != null && textView(staff, "赵六") != null);
        tap(withdraw.findViewById(R.id.login_btn));
        tap(dialogView(), "确认");
        waitFor(withdraw::isFinishing);
        assertEquals("撤人成功", ShadowToast.getTextOfLatestToast());
        assertStaffCount(support, "已派0人"); // both of the listed staff, not only the last one
    }

    @Test
    public void withdrawOnlyThePickedStaff() throws Exception {
        SupportActivity support = support();
        SupportCherenActivity withdraw = fromMyOrder(support, R.id.cherenbt, SupportCherenActivity.class);
        View staff = withdraw.findViewById(R.id.outPost);
        waitFor(() -> textView(staff, "钱七") != null);
        // Picking 赵六 narrows the withdraw list to that person alone.
        SelectPeopleOragnMultiplePost people = tapToOpen(withdraw, R.id.post, SelectPeopleOragnMultiplePost.class);
        tapInRow(people, "赵六", R.id.chk);
        tap(people.findViewById(R.id.save_btn));
        handBack(withdraw, people);
        assertNull(textView(staff, "钱七")); // the list shows only the picked staff
        tap(withdraw.findViewById(R.id.login_btn));
        tap(dialogView(), "确认");
        waitFor(withdraw::isFinishing);
        // Reopening the withdraw screen reloads the order's staff from the server.
        SupportCherenActivity again = fromMyOrder(support, R.id.cherenbt, SupportCherenActivity.class);
        waitFor(() -> textView(again.findViewById(R.id.outPost), "钱七") != null); // 钱七 stays on the order
        assertNull(textView(again.findViewById(R.id.outPost), "赵六"));
    }

    @Test
    public void viewOrderDetailsAndCloseTheOrder() throws Exception {
        // Opens order 2's detail screen, checks its post, remark and current staff, then closes
        // the order through the confirm dialog.
        SupportInfoActivity info = fromMyOrder(support(), R.id.selectbt, SupportInfoActivity.class);
        waitFor(() -> text(info, R.id.q_post_name).equals("保洁员"));
        assertEquals("保洁缺员", text(info, R.id.q_remark));
        assertNotNull(textView(info.findViewById(R.id.dangqianLL), "钱七"));
        assertNotNull(textView(info.findViewById(R.id.dangqianLL), "赵六"));
        tap(info.findViewById(R.id.login_btn));
        tap(dialogView(), "确认");
        waitFor(info::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Logs the manager in and opens 应用 → 支援管理. */
    private static SupportActivity support() throws Exception {
        // The manager's phone number is used to log in. tapTile switches to the 应用 tab and then
        // taps the 支援管理 tile.
        Activity home = home("13800000001");
        tapTile(home, "应用", "支援管理");
        return open(home, SupportActivity.class);
    }

    /** From 支援指派, taps a button on order 2 (缺员) and opens the screen it starts. */
    private static <T extends Activity> T fromMyOrder(SupportActivity support, int button, Class<T> cls) throws Exception {
        SupportZhipaiActivity mine = tapToOpen(support, R.id.supportzhipai, SupportZhipaiActivity.class);
        // The row is found by its 缺员 text, then the given button inside that row is tapped.
        tapInRow(mine, "缺员", button);
        return open(mine, cls);
    }

    private static void assertStaffCount(SupportActivity support, String count) throws Exception {
        // The list is reopened on every call so the count reflects the server's state after the
        // preceding action.
        SupportZhipaiActivity mine = tapToOpen(support, R.id.supportzhipai, SupportZhipaiActivity.class);
        waitFor(() -> row(mine, "缺员") != null);
        // The expected count string also serves as the assertion message.
        assertNotNull(count, textView(row(mine, "缺员"), count));
    }

    /**
     * Start and end are both today, a one-day span.
     */
    private static void pickDates(Activity a) throws Exception {
        pickDate(a.findViewById(R.id.startDate), LocalDate.now());
        pickDate(a.findViewById(R.id.endDate), LocalDate.now());
    }
}
