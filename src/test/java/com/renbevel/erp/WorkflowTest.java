/*
 * Robolectric tests of the approval side, driven across several phone logins against the test
 * server. Leaves are filed from one user's home screen and acted on from another's. The helpers
 * chain home(phone), the 协同 tab and a row into a LeaveActivity, then act through the confirm
 * dialog. Some tests keep the home screen's ActivityController, stop it while a form covers it,
 * and restart it to check that the list and badge reload. Each home(phone) call logs in as that
 * user, so a screen opened earlier needs a fresh log-in as its owner before it is used again.
 */
package com.renbevel.erp;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevel.erp.activity.manager.LeaveActivity;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.SalaryAuditingActivity;
import com.renbevel.erp.activity.manager.WorkflowActivity;
import com.renbevel.erp.bean.MessageEvent;
import com.renbevel.erp.util.AlertEditDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The approval side: the 协同 lists, opening an item, approve / hang up / reject / withdraw / resubmit, payroll audit. */
public class WorkflowTest extends ServerTest {
    /**
     * WANG files as 王经理 and approves first. ZHANG's leave shows as 张三的请假单 and QIAN's as 钱七的请假单. LI
     * approves after WANG.
     */
    static final String WANG = "13800000001", ZHANG = "13800000002", LI = "13800000003", QIAN = "13800000005";

    static boolean empty(Activity list) {
        // isShown also needs every ancestor to be visible, so a hidden list page counts as not
        // empty.
        return list.findViewById(R.id.no).isShown();
    }

    /** Another screen covers the home screen ... */
    static void away(ActivityController<MainActivity> c) {
        // The controller stays stopped until back() restarts it.
        c.pause().stop();
    }

    /** ... and closes again. */
    static void back(ActivityController<MainActivity> c) throws Exception {
        c.restart().resume();
        // Waiting for requests lets the reload started on resume finish before the test checks the
        // list.
        waitForRequests();
    }

    /** Files today's one-day leave from the home screen of the phone's user. */
    static void fileLeave(String phone, String remark) throws Exception {
        Activity home = home(phone);
        // Home screens differ by user: MainActivity reaches the form through a tile, any other
        // home screen through its m_leave button.
        if (home instanceof MainActivity) tapTile(home, "申请", "请假申请");
        else home.findViewById(R.id.m_leave).performClick();
        LeaveActivity form = open(home, LeaveActivity.class);
        type(form, R.id.remark, remark);
        pickDate(form.findViewById(R.id.endDate), LocalDate.now());
        submit(form);
    }

    /** Opens the pending item with this title from the 协同 tab. */
    static LeaveActivity openPending(MainActivity main, String title) throws Exception {
        tap(main, "协同");
        return openRow(main, title);
    }

    /** Opens 已发 from the 协同 tab of the phone's home screen. */
    static WorkflowActivity sentList(String phone) throws Exception {
        MainActivity main = home(phone);
        tap(main, "协同");
        tap(main, "已发");
        return open(main, WorkflowActivity.class);
    }

    /** Taps the row with this title and waits for the form it opens to show the opinion history. */
    static LeaveActivity openRow(Activity list, String title) throws Exception {
        tap(list, title);
        LeaveActivity form = open(list, LeaveActivity.class);
        // A non-empty opinion history is taken as the sign that the form has loaded its item.
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.opinionLL)).getChildCount() > 0);
        return form;
    }

    /** Taps an approval button, then 确认, and waits for the screen to close. */
    static void act(LeaveActivity form, String button) throws Exception {
        tap(form, button);
        tap(dialogView(), "确认");
        // The form finishing is the signal that the action was accepted.
        waitFor(form::isFinishing);
    }

    /** Approves the pending item through the 协同 tab, as the approver with this phone. */
    static void approve(String phone, String title) throws Exception {
        act(openPending(home(phone), title), "任务完成");
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
    }

    /** Sends the pending item back to the step shown so, as the approver with this phone. */
    static void reject(String phone, String title, String to) throws Exception {
        LeaveActivity form = openPending(home(phone), title);
        type(form, R.id.opinion, "请核对");
        tap(form, "流程回退");
        tap(dialogView(), to);
        tap(dialogView(), "确认");
        waitFor(form::isFinishing);
        assertEquals("退回成功", ShadowToast.getTextOfLatestToast());
    }

    static TextView badge(MainActivity main) {
        // Second child of the second item in R.id.navigation; this lookup depends on the
        // navigation bar's child order.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(1)).getChildAt(1);
    }

    static void search(Activity list, String q) throws Exception {
        EditText box = list.findViewById(R.id.search);
        box.setText(q);
        // Sends the search editor action, like pressing the keyboard's search key; setText alone
        // does not search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRequests();
    }

    // ---- jobs ----

    @Test
    public void pendingListFiltersByTypeDateAndText() throws Exception {
        fileLeave(ZHANG, "家中有事");
        MainActivity main = home(WANG);
        tap(main, "协同");
        waitFor(() -> textView(main, "张三的请假单") != null);
        assertNotNull(textView(main, "审批"));
        // One pending item so far, so the badge reads 1; after 钱七's leave it must read 2.
        assertEquals("1", badge(main).getText().toString());
        fileLeave(QIAN, "看病"); // meanwhile, on another phone
        // Filing as QIAN logged that user in, so WANG logs in again before the list is refreshed.
        nextScreen(logIn(WANG, "123456")); // this phone's session again
        ((XRecyclerView) main.findViewById(R.id.recyclerview)).refresh(); // pulled down
        waitFor(() -> textView(main, "钱七的请假单") != null && badge(main).getText().toString().equals("2"));

        main.findViewById(R.id.menu).performClick();
        chooseItem(main.findViewById(R.id.selecttype), "销假单");
        // No 销假单 is pending, so that type filter leaves the list empty.
        waitFor(() -> empty(main));
        chooseItem(main.findViewById(R.id.selecttype), "请假单");
        waitFor(() -> textView(main, "张三的请假单") != null);

        // An end date a year back lies before today's leave, which excludes it.
        pickDate(main.findViewById(R.id.endTime), LocalDate.now().minusYears(1)); // an end date a year back
        waitFor(() -> empty(main));

        main.findViewById(R.id.menu).performClick(); // closing the panel drops the filters
        search(main, "李四");
        // Nothing pending matches 李四, while 张三 matches his leave only.
        waitFor(() -> empty(main));
        search(main, "张三");
        waitFor(() -> textView(main, "张三的请假单") != null && textView(main, "钱七的请假单") == null);
    }

    @Test
    public void aPushFillsThePendingListThatWasEmpty() throws Exception {
        MainActivity main = home(WANG);
        tap(main, "协同");
        waitFor(() -> empty(main));
        fileLeave(ZHANG, "家中有事");
        nextScreen(logIn(WANG, "123456")); // this phone's session again
        // The event is posted straight on the default EventBus; the list must reload without a
        // manual refresh.
        EventBus.getDefault().post(new MessageEvent("4", "pushMes")); // the push about the new item
        waitForRequests();
        waitFor(() -> textView(main, "张三的请假单") != null);
    }

    @Test
    public void pendingItemOpensReadOnlyWithHistoryAndDiagram() throws Exception {
        fileLeave(ZHANG, "家中有事");
        LeaveActivity form = openPending(home(WANG), "张三的请假单");
        EditText remark = form.findViewById(R.id.remark);
        assertEquals("家中有事", remark.getText().toString());
        // A remark that cannot take focus, together with the hidden submit button, marks the form
        // as read-only for the approver.
        assertFalse(remark.isFocusable());
        assertFalse(form.findViewById(R.id.login_btn).isShown());
        for (String b : new String[]{"挂起", "流程回退", "任务完成"}) assertNotNull(textView(form, b));
        assertNotNull(textView(form.findViewById(R.id.opinionLL), "张三 (提交申请)"));

        tap(form, "查看流程图");
        assertNotNull(textView(dialogView(), "关闭"));
    }

    @Test
    public void approvalMovesLeaveToTheNextApprover() throws Exception {
        fileLeave(ZHANG, "家中有事");
        ActivityController<MainActivity> c = homeController(WANG);
        MainActivity main = c.get();
        // Waiting for the badge makes sure the first load has finished before the item is opened.
        waitFor(() -> badge(main).isShown());
        LeaveActivity form = openPending(main, "张三的请假单");
        // Home is stopped before the approval, so the later restart is what must reload it.
        away(c);
        type(form, R.id.opinion, "同意");
        act(form, "任务完成");
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());

        back(c);
        // After the restart the approved item must be gone and the badge hidden.
        waitFor(() -> empty(main) && !badge(main).isShown());
        LeaveActivity next = openPending(home(LI), "张三的请假单");
        // The next approver sees WANG's opinion in the history.
        assertNotNull(textView(next.findViewById(R.id.opinionLL), "审批意见：同意"));
    }

    @Test
    public void hangUpKeepsItemPendingWithTheOpinion() throws Exception {
        fileLeave(ZHANG, "家中有事");
        ActivityController<MainActivity> c = homeController(WANG);
        LeaveActivity form = openPending(c.get(), "张三的请假单");
        away(c);
        type(form, R.id.opinion, "等材料");
        act(form, "挂起");
        assertEquals("已挂起", ShadowToast.getTextOfLatestToast());

        back(c);
        LeaveActivity again = openPending(c.get(), "张三的请假单");
        assertNotNull(textView(again.findViewById(R.id.opinionLL), "审批意见：等材料"));
    }

    @Test
    public void rejectSendsLeaveBackToTheEarlierApprover() throws Exception {
        fileLeave(ZHANG, "家中有事");
        approve(WANG, "张三的请假单");
        // The dialog option names the step the item returns to, here the department manager's
        // step.
        reject(LI, "张三的请假单", "王经理(部门经理审批)");
        LeaveActivity back = openPending(home(WANG), "张三的请假单");
        assertNotNull(textView(back.findViewById(R.id.opinionLL), "审批意见：请核对"));
    }

    @Test
    public void starterWithdrawsOwnLeave() throws Exception {
        fileLeave(WANG, "回老家");
        WorkflowActivity sent = sentList(WANG);
        LeaveActivity form = openRow(sent, "王经理的请假单");
        // The starter gets no 任务完成 button on his own sent item.
        assertNull(textView(form, "任务完成"));
        act(form, "流程撤回");
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());

        tap(sent, "待发");
        // After the withdraw, the request is listed under 待发 with an 编辑 action.
        waitFor(() -> textView(sent, "编辑") != null);
        MainActivity hr = home(LI);
        tap(hr, "协同");
        // LI no longer has the item pending.
        waitFor(() -> empty(hr));
    }

    @Test
    public void withdrawIsOfferedOnlyWhileTheRequestRuns() throws Exception { // suspended or finished
        fileLeave(WANG, "回老家");
        act(openPending(home(LI), "王经理的请假单"), "挂起");
        // A hung-up request offers no 流程撤回. After LI's approval, which the test name treats as
        // finished, none is offered either.
        assertNull(textView(openRow(sentList(WANG), "王经理的请假单"), "流程撤回"));
        approve(LI, "王经理的请假单");
        assertNull(textView(openRow(sentList(WANG), "王经理的请假单"), "流程撤回"));
    }

    @Test
    public void returnedLeaveIsEditedAndResubmitted() throws Exception {
        fileLeave(WANG, "回老家");
        // Rejecting to the applicant's step places the request in WANG's 待发事项.
        reject(LI, "王经理的请假单", "王经理(申请人)");
        MainActivity main = home(WANG);
        tap(main, "我的");
        tap(main, "待发事项");
        WorkflowActivity toSend = open(main, WorkflowActivity.class);
        LeaveActivity form = openRow(toSend, "王经理的请假单");
        EditText remark = form.findViewById(R.id.remark);
        // Unlike the approver's read-only view, the returned form lets the starter edit the
        // remark.
        assertTrue(remark.isFocusable());
        remark.setText("回老家办事");
        tap(form, "提交");
        waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        LeaveActivity again = openPending(home(LI), "王经理的请假单");
        assertEquals("回老家办事", ((EditText) again.findViewById(R.id.remark)).getText().toString());
    }

    @Test
    public void sentAndHandledListsOpenReadOnly() throws Exception {
        fileLeave(ZHANG, "家中有事");
        fileLeave(WANG, "回老家");
        approve(WANG, "张三的请假单");
        ActivityController<MainActivity> c = homeController(WANG);
        MainActivity main = c.get();
        tap(main, "我的");
        tap(main, "已办事项");
        WorkflowActivity list = open(main, WorkflowActivity.class);
        away(c);
        LeaveActivity done = openRow(list, "张三的请假单");
        // Handled items hide the approval panel.
        assertFalse(done.findViewById(R.id.shenheLL).isShown());
        assertNotNull(textView(done.findViewById(R.id.opinionLL), "审批意见：通过"));

        tap(list, "已发");
        waitFor(() -> textView(list, "王经理的请假单") != null && textView(list, "张三的请假单") == null);
        tap(list, "待办");
        // Tapping 待办 finishes the list screen, so the home screen is restarted and its 协同 view
        // must show again.
        assertTrue(list.isFinishing());
        back(c);
        waitFor(() -> main.findViewById(R.id.xietong01).isShown());
    }

    @Test
    public void salaryRollIsApproved() throws Exception {
        MainActivity main = home(WANG);
        tapTile(main, "应用", "薪酬审核");
        SalaryAuditingActivity audit = open(main, SalaryAuditingActivity.class);
        tap(audit, "第一项目部工资表");
        // The dialog's static edit_msg field is filled directly before 通过 is tapped.
        AlertEditDialog.edit_msg.setText("核对无误");
        tap(dialogView(), "通过");
        // The toast is polled because the audit result arrives asynchronously.
        waitFor(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast()));
        // Only after the toast does the roll move from 未审核 to 已审核.
        waitFor(() -> textView(audit, "已审核") != null && textView(audit, "未审核") == null);
    }
}
