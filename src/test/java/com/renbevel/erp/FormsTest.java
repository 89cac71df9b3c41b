/*
 * Robolectric tests that drive the manager's application forms against a running server, each test
 * stepping through one form as a user would. A test opens the form with openForm, fills it through
 * the shared UI helpers, submits it, and then reads the stored form back with newestForm from the
 * top of the approver's pending list, comparing the ids and values sent. The main field keeps the
 * home activity that openForm opened, so tests that later go to 我的 to reopen a withdrawn form rely
 * on openForm having run first. The two photo helpers feed a camera or gallery result into a form
 * and differ in whether they wait for the upload.
 */
package com.renbevel.erp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.renbevel.erp.activity.manager.AddPostActivity;
import com.renbevel.erp.activity.manager.CancelLeaveActivity;
import com.renbevel.erp.activity.manager.CancelSpecialActivity;
import com.renbevel.erp.activity.manager.ChuanxiuActivity;
import com.renbevel.erp.activity.manager.DeductionActivity;
import com.renbevel.erp.activity.manager.DefaultFragment;
import com.renbevel.erp.activity.manager.LeaveActivity;
import com.renbevel.erp.activity.manager.OverTimeActivity;
import com.renbevel.erp.activity.manager.PostSwichActivity;
import com.renbevel.erp.activity.manager.RewardActivity;
import com.renbevel.erp.activity.manager.SpecialActivity;
import com.renbevel.erp.activity.manager.SubPostActivity;
import com.renbevel.erp.activity.manager.SubsidyActivity;
import com.renbevel.erp.activity.manager.TemporarySendActivity;
import com.renbevel.erp.activity.manager.WorkflowActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application forms: from the manager's 申请 tab, fill a form, submit, and find it at the first approver. */
public class FormsTest extends ServerTest {
    /**
     * MANAGER starts the forms and APPROVER is the account whose pending list newestForm reads.
     * The staff test reads MANAGER instead, because there the manager is the first approver.
     */
    private static final String MANAGER = "13800000001", APPROVER = "13800000003";
    /**
     * Set on each login by openForm or home and left in place, so steps after a submit tap tabs on
     * the same manager home the form was started from.
     */
    private Activity main;

    /**
     * Only the end date is picked. With it set to tomorrow, the label reads 2 days and the same 2
     * must come back as daysOff, so the label and the payload are checked against each other.
     */
    @Test
    public void leaveIsAppliedForAPickedPerson() throws Exception {
        ActivityController<LeaveActivity> c = openForm("请假申请", LeaveActivity.class);
        LeaveActivity form = c.get();
        pickPersonOrPost(c, R.id.userId, "张三");
        // Picking the person fills the post label from that person's own post before any other
        // field is touched.
        assertEquals("保洁员", text(form, R.id.postIdTxt));
        chooseItem(form.findViewById(R.id.typeText), "病假");
        pickDate(form.findViewById(R.id.endDate), LocalDate.now().plusDays(1));
        assertEquals("本次请假共 2 天", text(form, R.id.day));
        type(form, R.id.remark, "发烧");
        submit(form);

        // The expected ids are the seed's ids for the picked person, their post and the chosen
        // leave type.
        JSONObject d = newestForm(APPROVER, "TABLE_QJD", "王经理");
        assertEquals("2", d.getString("userId"));
        assertEquals("4", d.getString("postId"));
        assertEquals("2", d.getString("typeId"));
        assertEquals("2", d.getString("daysOff"));
    }

    @Test
    public void leaveIsRefusedWithoutRemarkAndOverAnExistingLeave() throws Exception {
        ActivityController<LeaveActivity> c = openForm("请假申请", LeaveActivity.class);
        LeaveActivity form = c.get();
        // An empty form reports the missing remark first. Once a remark is typed, the missing end
        // date is reported next, which pins the order of the checks.
        form.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入假请备注", ShadowToast.getTextOfLatestToast());
        type(form, R.id.remark, "事假");
        form.findViewById(R.id.login_btn).performClick();
        assertEquals("请选择请假结束日期", ShadowToast.getTextOfLatestToast());

        pickPersonOrPost(c, R.id.userId, "赵六"); // on leave yesterday and today
        pickDate(form.findViewById(R.id.endDate), LocalDate.now());
        form.findViewById(R.id.login_btn).performClick();
        // The overlap refusal needs a round trip, so the toast is polled for rather than read at
        // once.
        waitFor(() -> "该时间段已有请假记录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The refused form stays open, and the approver's pending list remains empty.
        assertEquals("nothing reached the approver", 0, pending(APPROVER).length());
    }

    /**
     * Runs in user mode under a staff account, where the form fills the person and post from the
     * signed-in user instead of a picker.
     */
    @Test
    public void staffAppliesForHalfDayLeaveFromUserHome() throws Exception { // user mode
        Activity home = home("13800000002");
        // The tile is tapped only once the static user object carries this account's id "2", since
        // the prefilled person and post are asserted right after.
        waitFor(() -> DefaultFragment.objUser != null && DefaultFragment.objUser.optString("id").equals("2"));
        LeaveActivity form = tapToOpen(home, R.id.m_leave, LeaveActivity.class);
        waitFor(() -> text(form, R.id.postIdTxt).equals("保洁员"));
        assertEquals("张三", text(form, R.id.userId));
        ((RadioButton) form.findViewById(R.id.half_no)).performClick();
        ((RadioButton) form.findViewById(R.id.half_no2)).performClick();
        // Choosing half day (half_no, then half_no2) hides the end date, so no date is picked in
        // this test.
        assertEquals(View.GONE, form.findViewById(R.id.endDate).getVisibility());
        type(form, R.id.remark, "下午办事");
        submit(form);

        // Read at MANAGER, because a staff member's form goes to the manager first.
        JSONObject d = newestForm(MANAGER, "TABLE_QJD", "张三");
        assertEquals("1", d.getString("halfDay"));
        assertEquals("1", d.getString("halfDayType"));
        // Half a day is sent as daysOff "0.5", with halfDay and halfDayType both "1".
        assertEquals("0.5", d.getString("daysOff"));
    }

    @Test
    public void leavePickersDoNothingWithoutTheirLists() throws Exception {
        main = home(MANAGER);
        tapTile(main, "申请", "请假申请");
        // Stopped after the tile tap but before the form opens, so every list request the form
        // makes fails. The two picker taps below must neither crash nor close the form.
        stopServer(); // the form opens while the server cannot be reached
        LeaveActivity form = open(main, LeaveActivity.class);
        form.findViewById(R.id.typeText).performClick();
        form.findViewById(R.id.causeTypeText).performClick();
        // Restarted before the assertion, so the server is up again whatever the result.
        startServer();
        assertFalse(form.isFinishing());
    }

    /**
     * The delete is tapped while the upload is still running. waitForRequests lets that upload
     * finish, and the row must not reappear. The form is then sent with an empty imgUrls array.
     */
    @Test
    public void photoDeletedWhileUploadingIsNotSent() throws Exception {
        LeaveActivity form = openForm("请假申请", LeaveActivity.class).get();
        pickPhoto(form);
        LinearLayout photos = form.findViewById(R.id.outLL);
        // The delete button of the first, and only, photo row.
        photos.getChildAt(0).findViewById(R.id.del).performClick(); // its upload still running
        waitForRequests();
        assertEquals(0, photos.getChildCount());
        pickDate(form.findViewById(R.id.endDate), LocalDate.now().plusDays(1));
        type(form, R.id.remark, "事假");
        submit(form);
        assertEquals(0, newestForm(APPROVER, "TABLE_QJD", "王经理").getJSONArray("imgUrls").length());
    }

    @Test
    public void approvedLeaveIsCancelled() throws Exception {
        ActivityController<CancelLeaveActivity> c = openForm("销假申请", CancelLeaveActivity.class);
        CancelLeaveActivity form = c.get();
        pickPersonOrPost(c, R.id.userId, "赵六");
        String today = LocalDate.now().toString();
        // The label is built from the seeded leave of yesterday and today, as "start~end type",
        // and it loads asynchronously.
        waitFor(() -> text(form, R.id.leaveLabel).equals(LocalDate.now().minusDays(1) + "~" + today + " 事假"));
        chooseItem(form.findViewById(R.id.cancelType), "提前返岗");
        type(form, R.id.cancelCause, "病愈返岗");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_XJD", "王经理");
        assertEquals("4", d.getString("userId"));
        // The form's id is the id of the leave record being cancelled, not a new id.
        assertEquals("1", d.getString("id")); // the seeded leave record
        assertEquals("5", d.getString("postId"));
        // Choosing 提前返岗 is sent as the code "1".
        assertEquals("1", d.getString("cancelType"));

        // withdrawn, it waits in 我的 → 待发; reopened and sent again unchanged, it keeps the record and type
        String pi = new JSONObject(call(MANAGER, "/api/process/service/alreadyissued", "{}")).getJSONArray("list").getJSONObject(0).getString("processInstanceId");
        // Takes the process instance of the manager's first already-issued entry and revokes it
        // through the API. The reply is only checked to contain "200".
        assertTrue(call(MANAGER, "/api/process/service/RevokeRejectJump", "{\"piId\":\"" + pi + "\",\"type\":\"revoke\"}").contains("200"));
        // main is still the manager's home from openForm, so 我的 is tapped there.
        tap(main, "我的");
        WorkflowActivity drafts = tapToOpen(main, R.id.workflow01, WorkflowActivity.class);
        tapInRow(drafts, "王经理的销假单", R.id.rll);
        CancelLeaveActivity again = open(drafts, CancelLeaveActivity.class);
        // Sent again without touching any field, so every value below must come from the reopened
        // draft itself.
        submit(again);
        d = newestForm(APPROVER, "TABLE_XJD", "王经理");
        assertEquals("1", d.getString("id"));
        assertEquals("1", d.getString("cancelType"));
        // The leave label is also stored in the form data, and it survives the round trip
        // unchanged.
        assertEquals(LocalDate.now().minusDays(1) + "~" + today + " 事假", d.getString("leaveLabel"));
    }

    @Test
    public void cancelLeaveKeepsTheSecondPostWhenThePersonIsPickedAgain() throws Exception {
        ActivityController<CancelLeaveActivity> c = openForm("销假申请", CancelLeaveActivity.class);
        pickPersonOrPost(c, R.id.userId, "钱七");
        c.get().findViewById(R.id.conPostIdTxt).performClick();
        // Choosing the second post sets the static CancelLeaveActivity.post_id. The test reads
        // this field because it is the post that gets sent.
        assertEquals("7", CancelLeaveActivity.post_id);
        // Picking the same person a second time must not reset the post choice back to the first
        // post.
        pickPersonOrPost(c, R.id.userId, "钱七");
        assertTrue(((RadioButton) c.get().findViewById(R.id.conPostIdTxt)).isChecked());
        assertEquals("7", CancelLeaveActivity.post_id); // the post that is sent
    }

    @Test
    public void overtimeIsAppliedForTwoPeopleAtAPlace() throws Exception {
        ActivityController<OverTimeActivity> c = openForm("加班申请", OverTimeActivity.class);
        OverTimeActivity form = c.get();
        pickDate(form.findViewById(R.id.overTime), LocalDate.now().minusDays(1));
        // A date before today is refused with a toast. The date stays today, which is what the
        // payload check at the end confirms.
        assertEquals("只能选择今日或今日以后日期", ShadowToast.getTextOfLatestToast());
        pickSeveral(c, R.id.userIds, "张三", "赵六");
        // The label lists each picked name followed by a space, while the payload joins their ids
        // with commas, as in "2,4".
        assertEquals("张三 赵六 ", text(form, R.id.userIds));
        pickBranch(form, form.findViewById(R.id.overTimePlace), "瑞本集团", "第二项目部");
        chooseItem(form.findViewById(R.id.typeText), "休息日加班");
        type(form, R.id.remark, "设备检修");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_JBD", "王经理");
        assertEquals("2,4", d.getString("userIds"));
        assertEquals("第二项目部", d.getString("overTimePlace"));
        assertEquals("2", d.getString("type"));
        assertEquals(LocalDate.now().toString(), d.getString("overTime"));
    }

    @Test
    public void restDaySwapUsesOvertime() throws Exception {
        ActivityController<ChuanxiuActivity> c = openForm("串休申请", ChuanxiuActivity.class);
        ChuanxiuActivity form = c.get();
        pickPersonOrPost(c, R.id.userId, "钱七");
        // The second-post choice is shown only for a person who has a second post, and it is
        // hidden again once a person with one post is picked.
        assertEquals(View.VISIBLE, form.findViewById(R.id.conPostIdTxt).getVisibility()); // her second post
        pickPersonOrPost(c, R.id.userId, "张三");
        assertEquals(View.GONE, form.findViewById(R.id.conPostIdTxt).getVisibility());
        ((RadioButton) form.findViewById(R.id.half_no)).performClick();
        ((RadioButton) form.findViewById(R.id.complete_yes)).performClick();
        // complete_yes shows the end date that half_no alone does not.
        assertEquals(View.VISIBLE, form.findViewById(R.id.endDate).getVisibility());
        pickDate(form.findViewById(R.id.endDate), LocalDate.now());
        // With the end date set to today, the form reports 1 day.
        assertEquals("本次串休共 1 天", text(form, R.id.day));
        type(form, R.id.remark, "用加班换休");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_CXD", "王经理");
        assertEquals("2", d.getString("userId"));
        // The person picked last has no second post, so conPostId is sent empty.
        assertEquals("", d.getString("conPostId"));
        // The form carries the overtime records the swap draws on, here the seeded overtime with
        // id 1.
        assertEquals("1", d.getJSONArray("overTimeRecord").getJSONObject(0).getString("id")); // the seeded overtime
    }

    @Test
    public void specialAttendanceTakesTheLastPickedPost() throws Exception {
        ActivityController<SpecialActivity> c = openForm("特殊考勤", SpecialActivity.class);
        SpecialActivity form = c.get();
        // Two separate picks are made. Both the label and postId must show only the second pick,
        // id "2".
        pickSeveral(c, R.id.post_gw, "总经理");
        pickSeveral(c, R.id.post_gw, "人事专员");
        assertEquals("人事专员", text(form, R.id.post_gw));
        chooseItem(form.findViewById(R.id.cause), "驻场办公");
        type(form, R.id.remark, "驻场三个月");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_TSKQD", "王经理");
        assertEquals("2", d.getString("postId"));
        assertEquals("驻场办公", d.getString("cause"));
    }

    @Test
    public void specialAttendanceIsCancelled() throws Exception {
        ActivityController<CancelSpecialActivity> c = openForm("取消特殊考勤", CancelSpecialActivity.class);
        CancelSpecialActivity form = c.get();
        // The picker offers the post that the seed has under special attendance, id "3".
        pickSeveral(c, R.id.post_gw, "行政专员"); // the seed's special post
        type(form, R.id.remark, "培训结束");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_QXTSKQD", "王经理");
        assertEquals("3", d.getString("postId"));
        assertEquals("培训结束", d.getString("cause"));
        // Afterwards, another form's post picker must still be able to offer a post. The pick
        // succeeding is the whole check.
        tapTile(main, "申请", "岗位调薪"); // its post picker lists every post again
        pickSeveral(openController(main, Activity.class), R.id.post_gw, "人事专员");
    }

    @Test
    public void newPostIsSavedAndApplied() throws Exception {
        ActivityController<AddPostActivity> c = openForm("增岗申请", AddPostActivity.class);
        AddPostActivity form = c.get();
        type(form, R.id.postLabel, "绿化工");
        chooseItem(form.findViewById(R.id.postJob), "操作岗");
        pickBranch(form, form.findViewById(R.id.branchLabel), "瑞本集团", "第二项目部");
        // Salary, attendance mode, duties and requirements are plain text fields. The job type and
        // the reason come from dictionary lists.
        type(form, R.id.postSalary, "3800");
        type(form, R.id.kqms, "早八晚五");
        type(form, R.id.responsibility, "园区绿化养护");
        type(form, R.id.yrtj, "身体健康");
        chooseItem(form.findViewById(R.id.zgsy), "新项目进场");
        type(form, R.id.remark, "新园区");
        LinearLayout photos = form.findViewById(R.id.outLL);
        pickPhoto(form);
        photos.getChildAt(0).findViewById(R.id.del).performClick(); // before its upload is done
        waitForRequests();
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_ZGD", "王经理");
        // The branch picked by the two-step path is sent as its id "4", and no photo survives.
        assertEquals("4", d.getString("branchId"));
        assertEquals("2", d.getString("postJob"));
        assertEquals("新项目进场", d.getString("zgsy"));
        assertEquals(0, d.getJSONArray("imgArr").length());
        // the post now exists, held back until the form is approved
        assertTrue(call(MANAGER, "/api/org/addPostCheck", "{\"postNames\":\"绿化工\"}").contains("已存在"));

        // the starter withdraws it after the approver meanwhile hung it up: refused, the post stays
        WorkflowActivity sent = WorkflowTest.sentList(MANAGER);
        tap(sent, "王经理的增岗单");
        AddPostActivity mine = open(sent, AddPostActivity.class);
        // Between opening the sent form and tapping 流程撤回, the approver hangs up the pending task,
        // so the withdrawal meets a hung-up process.
        call(APPROVER, "/api/process/service/hangUp", "{\"taskId\":\"" + pending(APPROVER).getJSONObject(0).getString("taskId") + "\"}");
        tap(mine, "流程撤回");
        tap(dialogView(), "确认");
        // The withdrawal is refused with this toast, and the post created on submit still exists.
        assertEquals("流程已挂起，不能撤回", ShadowToast.getTextOfLatestToast());
        assertTrue(call(MANAGER, "/api/org/addPostCheck", "{\"postNames\":\"绿化工\"}").contains("已存在"));
    }

    @Test
    public void newPostPickersWaitForTheirLists() throws Exception { // the dictionary not loaded
        main = home(MANAGER);
        tapTile(main, "申请", "增岗申请");
        stopServer(); // the form's dictionary request fails
        AddPostActivity form = open(main, AddPostActivity.class);
        // With the dictionary request failed, tapping either picker leaves the job field empty and
        // the form open.
        form.findViewById(R.id.postJob).performClick();
        form.findViewById(R.id.zgsy).performClick();
        assertEquals("", text(form, R.id.postJob));
    }

    @Test
    public void disabledPostIsProposedForEnabling() throws Exception {
        ActivityController<PostSwichActivity> c = openForm("岗位启停", PostSwichActivity.class);
        PostSwichActivity form = c.get();
        // Only a disabled post is on offer here, and it is sent in posts with ptype "0", the
        // enabling direction.
        pickSeveral(c, R.id.post_gw, "维修工"); // the only disabled post
        chooseItem(form.findViewById(R.id.cause), "项目调整");
        type(form, R.id.remark, "一号楼启用");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_GWQTD", "王经理");
        assertEquals("0", d.getString("ptype"));
        assertEquals("8", d.getJSONArray("posts").getJSONObject(0).getString("postId"));
    }

    @Test
    public void postReductionIsApplied() throws Exception {
        ActivityController<SubPostActivity> c = openForm("减岗申请", SubPostActivity.class);
        SubPostActivity form = c.get();
        // The post to cut goes into posts as id "3", and the reason is sent as its text.
        pickSeveral(c, R.id.post_gw, "行政专员");
        chooseItem(form.findViewById(R.id.cause), "业务收缩");
        type(form, R.id.remark, "合并到人事专员");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_JGD", "王经理");
        assertEquals("3", d.getJSONArray("posts").getJSONObject(0).getString("postId"));
        assertEquals("业务收缩", d.getString("cause"));
    }

    @Test
    public void rewardCarriesAnUploadedPhoto() throws Exception {
        ActivityController<RewardActivity> c = openForm("奖励申请", RewardActivity.class);
        RewardActivity form = c.get();
        pickPersonOrPost(c, R.id.transactionalPerson, "张三");
        chooseItem(form.findViewById(R.id.ldaType), "全勤奖");
        type(form, R.id.ldaMoney, "200");
        type(form, R.id.remark, "全月无缺勤");
        // Takes a full-size camera shot and waits for its upload, unlike pickPhoto.
        takePhoto(form);
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_JLD", "王经理");
        assertEquals("2", d.getString("transactionalPersonId"));
        assertEquals("1", d.getString("typeId"));
        String photo = d.getJSONArray("relevantPhoto").getString(0);
        // The stored link is built on the app's imgUrl resource, and fetching it must return HTTP
        // 200.
        assertTrue(photo.startsWith(form.getString(R.string.imgUrl)));
        assertEquals(200, ((HttpURLConnection) new URL(photo).openConnection()).getResponseCode());
        BitmapFactory.Options uploaded = new BitmapFactory.Options();
        // Only the bounds are decoded, to read the uploaded width without loading the pixels.
        uploaded.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new URL(photo).openStream(), null, uploaded);
        // 3200 px scaled to 800 px is a factor of 4, so a 2400 px high shot that keeps its shape
        // would become 600 px high. Only the width is checked.
        assertEquals(800, uploaded.outWidth); // the 3200 px wide shot is scaled down before the upload
    }

    @Test
    public void photoIsDeletedWhileItUploads() throws Exception {
        RewardActivity form = openForm("奖励申请", RewardActivity.class).get();
        pickPhoto(form);
        LinearLayout photos = form.findViewById(R.id.outLL);
        photos.getChildAt(0).findViewById(R.id.del).performClick(); // its upload has not finished
        // The row goes at once, before the upload ends. The wait afterwards lets that upload
        // finish within this test.
        assertEquals(0, photos.getChildCount());
        waitForRequests();
    }

    @Test
    public void clothingDeductionIsComputedFromPriceAndMonths() throws Exception {
        ActivityController<DeductionActivity> c = openForm("扣款申请", DeductionActivity.class);
        DeductionActivity form = c.get();
        pickPersonOrPost(c, R.id.transactionalPerson, "赵六");
        type(form, R.id.deductionProject, "工服");
        chooseItem(form.findViewById(R.id.ldaType), "服装折旧");
        // Choosing 服装折旧 shows the clothes block with price and months.
        assertEquals(View.VISIBLE, form.findViewById(R.id.clothesLL).getVisibility());
        type(form, R.id.clothesprice, "120");
        // The months field is focused before typing, so that moving focus to the remark counts as
        // leaving it.
        form.findViewById(R.id.depreciation).requestFocus();
        type(form, R.id.depreciation, "3");
        form.findViewById(R.id.remark).requestFocus(); // leaving the months field computes the amount
        // A price of 120 and 3 months give "30.0", written with one decimal, and the same string
        // is what the form sends.
        assertEquals("30.0", text(form, R.id.ldaMoney));
        type(form, R.id.remark, "提前离岗未还工服");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_KKD", "王经理");
        assertEquals("4", d.getString("transactionalPersonId"));
        assertEquals("2", d.getString("typeId"));
        assertEquals("30.0", d.getString("ldaMoney"));
    }

    @Test
    public void subsidyIsApplied() throws Exception {
        ActivityController<SubsidyActivity> c = openForm("补助申请", SubsidyActivity.class);
        SubsidyActivity form = c.get();
        pickPersonOrPost(c, R.id.transactionalPerson, "钱七");
        chooseItem(form.findViewById(R.id.ldaType), "餐费补助");
        ((RadioButton) form.findViewById(R.id.sex_no)).performClick();
        type(form, R.id.ldaMoney, "300");
        type(form, R.id.remark, "夜班餐费");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_BZD", "王经理");
        assertEquals("5", d.getString("transactionalPersonId"));
        assertEquals("3", d.getString("typeId"));
        assertEquals("1", d.getString("isAundertakes"));
        assertEquals("餐费补助", d.getString("ldaType"));
    }

    @Test
    public void payIsWithheldForAPickedPerson() throws Exception {
        ActivityController<TemporarySendActivity> c = openForm("暂发扣发", TemporarySendActivity.class);
        TemporarySendActivity form = c.get();
        pickPersonOrPost(c, R.id.transactionalPerson, "张三");
        // A month ahead is picked. The form sends only the month number, padded to two digits, so
        // March is sent as "03".
        LocalDate month = LocalDate.now().plusMonths(1);
        pickDate(form.findViewById(R.id.occurrenceTime), month);
        ((RadioButton) form.findViewById(R.id.sex_no)).performClick();
        chooseItem(form.findViewById(R.id.cause), "违纪调查");
        type(form, R.id.remark, "调查期间扣发");
        submit(form);

        JSONObject d = newestForm(APPROVER, "TABLE_ZKFD", "王经理");
        assertEquals("2", d.getString("userId"));
        // The branch name and job number are not typed anywhere. They are sent from the picked
        // person's record.
        assertEquals("第一项目部", d.getString("branchName"));
        assertEquals("RB0002", d.getString("jobNumber"));
        assertEquals(String.format("%02d", month.getMonthValue()), d.getString("month"));
        assertEquals("2", d.getString("type"));

        // withdrawn, reopened from 我的 → 待发 and sent again unchanged, it keeps the month
        String pi = new JSONObject(call(MANAGER, "/api/process/service/alreadyissued", "{}")).getJSONArray("list").getJSONObject(0).getString("processInstanceId");
        assertTrue(call(MANAGER, "/api/process/service/RevokeRejectJump", "{\"piId\":\"" + pi + "\",\"type\":\"revoke\"}").contains("200"));
        tap(main, "我的");
        WorkflowActivity drafts = tapToOpen(main, R.id.workflow01, WorkflowActivity.class);
        tapInRow(drafts, "王经理的暂发扣发单", R.id.rll);
        // Reopened from 待发 and sent unchanged, the form must keep the picked month.
        submit(open(drafts, TemporarySendActivity.class));
        d = newestForm(APPROVER, "TABLE_ZKFD", "王经理");
        assertEquals(String.format("%02d", month.getMonthValue()), d.getString("month"));
    }

    // ---- steps a user takes ----

    /** Logs the manager in, opens the 申请 tab, taps the tile and opens the form it starts. */
    private <T extends Activity> ActivityController<T> openForm(String tile, Class<T> form) throws Exception {
        // Logs in again for every form and replaces main, so later taps on 我的 use this session's
        // home.
        main = home(MANAGER);
        tapTile(main, "申请", tile);
        // Returns the controller rather than the activity, because the picker helpers take the
        // controller.
        return openController(main, form);
    }

    /** Adds a photo through the action sheet: 拍照, the permissions granted, the camera app writes a 3200x2400 picture. */
    private static void takePhoto(Activity form) throws Exception {
        // Granted before the tap, so that no permission step comes between the sheet and the
        // camera intent asserted below.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LinearLayout photos = form.findViewById(R.id.outLL);
        // The row count before the shot, so the new photo can be found at index before.
        int before = photos.getChildCount();
        form.findViewById(R.id.addimg).performClick();
        tap(dialogView(), "拍照");
        Intent camera = nextScreen(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera target is an app file, and only its last path segment is used to place the
        // picture in the app's external pictures folder.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // a file of the app's pictures folder
        try (OutputStream out = new FileOutputStream(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getLastPathSegment()))) {
            // A 3200x2400 JPEG at quality 90, the size that rewardCarriesAnUploadedPhoto expects
            // to see scaled down to 800 px.
            Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // A new row alone is not enough. The row's tag must also be set, which is taken here as
        // the upload having finished.
        waitFor(() -> photos.getChildCount() > before && photos.getChildAt(before).getTag() != null); // uploaded
    }

    /** Adds a photo through the action sheet: 从相册中选择, the permissions granted; returns while it uploads. */
    private static void pickPhoto(Activity form) throws Exception {
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.addimg).performClick();
        tap(dialogView(), "从相册中选择");
        Intent gallery = nextScreen(form);
        // A small 64x48 JPEG in the cache folder, given back as the gallery's chosen file.
        File jpeg = new File(form.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns right after handing over the result, without waiting, so callers can delete the
        // photo while it is still uploading.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
    }

    /** The form data of the newest request in the approver's pending list, checked to be of that type. */
    private static JSONObject newestForm(String approver, String tableType, String starter) throws Exception {
        JSONArray rows = pending(approver);
        assertTrue("nothing pending at the approver", rows.length() > 0);
        // The first row is taken as the newest. Its type and starter are asserted so a different
        // pending form cannot pass unnoticed.
        JSONObject row = rows.getJSONObject(0);
        assertEquals(tableType, row.getString("tableType"));
        assertEquals(starter, row.getString("startUserName"));
        // jsonFormData holds the form as a JSON string, so it is parsed a second time.
        return new JSONObject(row.getString("jsonFormData"));
    }
}
