/*
 * Robolectric tests that fill each HR application form as 王经理 would, against a running test
 * server, then read the submitted data back from the approver 李人事's pending list. Each test opens
 * its form through open(), which also stores the form's controller in the shared form field. The
 * pickers, photo uploads and wage rows all act on that controller, so they must follow the open()
 * of the form they fill. submitToApprover then submits the current form and finds its entry by
 * table type, so the asserted values are the ones the server stored. Several tests first trigger a
 * validation toast to show which input the form checks.
 */
package com.renbevel.erp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevel.erp.activity.manager.EntryActivity;
import com.renbevel.erp.activity.manager.WorkflowActivity;
import com.renbevel.erp.util.AlertAddDialog2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application forms of the HR side, each started from the manager's 申请 tab and submitted to the server. */
public class HrFormsTest extends ServerTest {
    /**
     * Controller of the form under test. Each open() call replaces it, and the onboarding test
     * replaces it with the reopened form, so the helpers always act on the screen opened last.
     */
    private ActivityController<? extends Activity> form;

    @Test
    public void restoreWithheldPay() throws Exception {
        Activity a = open("暂发恢复");
        pickPersonOrPost(form, R.id.transactionalPerson, "张三");
        EditText record = a.findViewById(R.id.record);
        // The record arrives by a request after the pick, so the test waits for it instead of
        // reading the field at once.
        waitFor(() -> record.getText().toString().endsWith("暂发 手续未全"));
        pickPersonOrPost(form, R.id.transactionalPerson, "赵六"); // no holdings: 张三's record goes
        a.findViewById(R.id.login_btn).performClick();
        // Submitting with no withheld record selected is refused with this toast.
        assertEquals("请选择暂扣记录", ShadowToast.getTextOfLatestToast());
        pickPersonOrPost(form, R.id.transactionalPerson, "张三");
        // Picking 张三 again has to reload the record that the previous pick cleared.
        waitFor(() -> record.getText().toString().endsWith("暂发 手续未全"));
        chooseItem(a.findViewById(R.id.cause), "调查结束");
        type(a, R.id.remark, "手续已补齐");
        JSONObject d = submitToApprover("TABLE_ZFHFD");
        assertEquals("2", d.getString("userId"));
        // The record goes to the server as the exact text shown in the field.
        assertEquals(record.getText().toString(), d.getString("record"));
        assertEquals("调查结束", d.getString("cause"));
        assertEquals("第一项目部", d.getString("branchName"));
    }

    @Test
    public void causeListThatFailedToLoadOpensNoPicker() throws Exception {
        Activity main = home("13800000001");
        tapTile(main, "申请", "暂发恢复");
        // The server stops after the tile is tapped but before the controller creates the form, so
        // every request the form makes on start fails.
        stopServer(); // the form's requests, the cause list among them, fail
        form = openController(main, Activity.class);
        // With no cause items loaded, tapping the field opens no picker and leaves the field
        // empty.
        form.get().findViewById(R.id.cause).performClick();
        assertEquals("", text(form.get(), R.id.cause));
    }

    @Test
    public void changePostSalary() throws Exception {
        Activity a = open("岗位调薪");
        pickSeveral(form, R.id.post_gw, "人事专员", "行政专员");
        chooseItem(a.findViewById(R.id.salaryType), "岗位津贴");
        chooseItem(a.findViewById(R.id.cause), "绩效优秀");
        pickDate(a.findViewById(R.id.effectiveDate), LocalDate.now().plusYears(1));
        // The date is read back as it is displayed, so the assertion holds whatever format the
        // form uses.
        String date = text(a, R.id.effectiveDate);
        type(a, R.id.salaryNum, "500");
        type(a, R.id.remark, "年度调薪");
        JSONObject d = submitToApprover("TABLE_GWTXD");
        // The two picked posts reach the server as a JSON array of their ids.
        assertEquals("[2,3]", d.getJSONArray("posts").toString());
        // salaryType is sent as the item's value, not as the label that was chosen.
        assertEquals("2", d.getString("salaryType"));
        assertEquals("500", d.getString("salaryNum"));
        assertEquals(date, d.getString("effectiveDate"));
        // The name field is filled with the logged-in applicant, not with anyone who was picked.
        assertEquals("王经理", ((EditText) a.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void swapTwoPeoplesPosts() throws Exception {
        Activity a = open("岗位互调");
        pickPersonOrPost(form, R.id.name, "张三");
        pickPersonOrPost(form, R.id.afterposition, "钱七");
        EditText branchB = a.findViewById(R.id.blabel2);
        // The second person's branch is filled by a separate request, and waiting for it makes the
        // submit carry both people's data.
        waitFor(() -> branchB.getText().toString().equals("第二项目部"));
        type(a, R.id.remark, "互相支援");
        JSONObject d = submitToApprover("TABLE_GWHTD");
        // Both users and both of their current posts are sent: a for the first pick and b for the
        // second.
        assertEquals("2", d.getString("useraid"));
        assertEquals("4", d.getString("userapostid"));
        assertEquals("5", d.getString("userbid"));
        assertEquals("6", d.getString("userbpostid"));

        open("岗位互调").findViewById(R.id.login_btn).performClick(); // the next form starts without these two
        assertEquals("请选择用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWagesOnBehalf() throws Exception {
        Activity a = open("代发工资");
        ViewGroup rows = a.findViewById(R.id.outPost);
        wageRow("甲", "1000");
        a.findViewById(R.id.post_gw).performClick();
        tap(dialogView(), "取消"); // a cancelled 添加 leaves no row
        wageRow("乙", "2000");
        wageRow("丙", "3000");
        // At this point the rows are 甲, 乙 and 丙. Deleting index 0 removes 甲 and shifts the others
        // up, so index 1 is then 丙, and only 乙 is left.
        rows.getChildAt(0).findViewById(R.id.caozuo_del).performClick();
        rows.getChildAt(1).findViewById(R.id.caozuo_del).performClick();
        assertEquals(1, rows.getChildCount());
        chooseItem(a.findViewById(R.id.cause), "外包结算");
        type(a, R.id.remark, "临时工工资");
        // Only the remaining row is sent in list, with its amount as typed.
        JSONArray list = submitToApprover("TABLE_DFGZSQD").getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals("乙", list.getJSONObject(0).getString("name"));
        assertEquals("2000", list.getJSONObject(0).getString("totalMoney"));
    }

    @Test
    public void onboardNewHireChecksIdNumber() throws Exception {
        Activity a = open("入职申请");
        type(a, R.id.label, "孙八");
        type(a, R.id.age, "30");
        type(a, R.id.phone, "13800000008");
        pickPersonOrPost(form, R.id.postName, "行政专员");
        type(a, R.id.bankNum, "6222000000000008");
        // This number differs from the accepted one below only in its last character, so the
        // rejection comes from that character.
        type(a, R.id.idNumber, "110101199503071249");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("身份证号错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.idNumber, "110101199503071248");
        // The array is indexed from 1 to match the slot numbers, and element 0 stays unused.
        String[] captions = new String[7];
        for (int i = 1; i <= 6; i++) { // a slot's caption names its message (slots 1-4) and the field it is sent as
            View slot = a.findViewById(a.getResources().getIdentifier("imgIV0" + i, "id", a.getPackageName()));
            // The caption is the second child of the slot's parent. It is read from the layout, so
            // the test does not hard-code which picture each slot holds.
            captions[i] = ((TextView) ((ViewGroup) slot.getParent()).getChildAt(1)).getText().toString();
            // Before each of slots 1 to 4 is filled, submitting names that slot. This shows the
            // form checks them in order and reports the first empty one. Slots 5 and 6 get no such
            // check here.
            if (i <= 4) {
                a.findViewById(R.id.login_btn).performClick();
                assertEquals(captions[i] + "不可为空", ShadowToast.getTextOfLatestToast());
            }
            // photo() waits until the upload sets the private field img0i, and the final data must
            // match that field.
            photo(slot, "img0" + i);
        }
        chooseItem(a.findViewById(R.id.nation), "回族");
        chooseItem(a.findViewById(R.id.culture), "高中");
        chooseItem(a.findViewById(R.id.state), "不缴纳");
        type(a, R.id.hobby, "篮球");
        type(a, R.id.contact2, "孙九");
        type(a, R.id.tel2, "13900000009");
        // Tapping the three _no options gives the value 1 for insuranceFlag, securityFlag and
        // probationFlag, as asserted below.
        for (int no : new int[]{R.id.shangxian_no, R.id.shebao_no, R.id.shiyong_no}) a.findViewById(no).performClick();
        pickDate(a.findViewById(R.id.entry), LocalDate.now().plusDays(7));
        a.findViewById(R.id.quit).performClick();
        DatePickerDialog paidFrom = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 appears as 05 in the securityDate asserted
        // below.
        paidFrom.updateDate(2024, 4, 1);
        tap(paidFrom.getButton(DialogInterface.BUTTON_POSITIVE));
        JSONObject d = submitToApprover("TABLE_RZSQD");
        assertEquals("孙八", d.getString("label"));
        assertEquals("3", d.getString("postId"));
        assertEquals("人事行政部", d.getString("branchName"));
        // Maps each caption to its JSON field, so the photo check follows the captions read above,
        // whatever the slot order is.
        Map<String, String> fieldOf = Map.of("一寸照片", "imgUrl", "身份证正面", "idFrontImg", "身份证反面", "idBackImg",
                "银行卡照片", "bankIdImg", "证件照片", "certificateImg", "技术证件照", "titleCertificateImg");
        for (int i = 1; i <= 6; i++)
            assertEquals(privateField(a, "img0" + i), d.getString(fieldOf.get(captions[i])));
        // The values are joined into one string so that a mismatch shows all of them at once.
        assertEquals("回族 高中 不缴纳 篮球 孙九 13900000009 1 1 1 2024-05-01", String.join(" ", d.getString("nation"),
                d.getString("culture"), d.getString("state"), d.getString("hobby"), d.getString("contact2"), d.getString("tel2"),
                d.getString("insuranceFlag"), d.getString("securityFlag"), d.getString("probationFlag"), d.getString("securityDate")));
        assertEquals(LocalDate.now().plusDays(7).toString(), d.getString("entryDate"));

        Activity hr = home("13800000003"); // 李人事 sends it back to 王经理, who resubmits it unchanged
        tap(hr, "协同");
        tap(hr, "王经理的入职申请单");
        Activity review = open(hr, EntryActivity.class);
        type(review, R.id.opinion, "请核对");
        // 流程回退 offers a list of earlier steps. Choosing the applicant and confirming closes the
        // review screen.
        tap(review, "流程回退");
        tap(dialogView(), "王经理(申请人)");
        tap(dialogView(), "确认");
        waitFor(review::isFinishing);
        Activity main = home("13800000001");
        tap(main, "我的");
        tap(main, "待发事项");
        // The form that was sent back waits in 王经理's 待发事项 list.
        WorkflowActivity toSend = open(main, WorkflowActivity.class);
        tap(toSend, "王经理的入职申请单");
        // The reopened form replaces form so that submitToApprover sends it. Nothing is edited
        // before it is resubmitted.
        form = openController(toSend, EntryActivity.class);
        JSONObject again = submitToApprover("TABLE_RZSQD");
        // Each key is passed as the assertion message, so a failure names the field that the
        // reopened form did not restore.
        for (String k : new String[]{"postId", "branchId", "branchName", "entryDate", "securityDate", "insuranceFlag", "securityFlag",
                "probationFlag", "nation", "culture", "state", "hobby", "contact2", "tel2"})
            assertEquals(k, d.getString(k), again.getString(k));
    }

    @Test
    public void confirmProbation() throws Exception {
        Activity a = open("转正申请");
        pickPersonOrPost(form, R.id.userId, "赵六");
        EditText probation = a.findViewById(R.id.probation);
        // The probation period is filled in from the server after the person is picked.
        waitFor(() -> probation.getText().toString().equals("3个月"));
        photo(a.findViewById(R.id.addimg), "imgUrl");
        type(a, R.id.remark, "工作认真");
        JSONObject d = submitToApprover("TABLE_ZZSQD");
        assertEquals("4", d.getString("userId"));
        // The stored picture reference ends in .jpg, the format that photo() writes.
        assertTrue(d.getString("imgUrl").endsWith(".jpg"));
    }

    @Test
    public void transferWithPayChange() throws Exception {
        Activity a = open("调岗调薪");
        pickPersonOrPost(form, R.id.name, "张三");
        pickPersonOrPost(form, R.id.afterposition, "行政专员");
        EditText wages2 = a.findViewById(R.id.wages2);
        // The new post's wage is filled by a request, and waiting for it makes sure that reply
        // arrived before the submit.
        waitFor(() -> wages2.getText().toString().equals("5000"));
        chooseItem(a.findViewById(R.id.cause), "绩效优秀");
        type(a, R.id.specialAllowance, "300");
        type(a, R.id.remark, "业务需要");
        JSONObject d = submitToApprover("TABLE_TGTXD");
        assertEquals("2", d.getString("userId"));
        // postId is the person's current post, and newPostId is the post that was picked.
        assertEquals("4", d.getString("postId"));
        assertEquals("3", d.getString("newPostId"));
        assertEquals("300", d.getString("specialAllowance"));
    }

    @Test
    public void takeSecondPost() throws Exception {
        Activity a = open("兼岗申请");
        pickPersonOrPost(form, R.id.userId, "张三");
        pickPersonOrPost(form, R.id.conPost, "行政专员");
        chooseItem(a.findViewById(R.id.cause), "个人申请");
        type(a, R.id.remark, "周末兼职");
        JSONObject d = submitToApprover("TABLE_JGSQD");
        assertEquals("2", d.getString("userId"));
        // postId comes from 张三's current post and is not picked on this form.
        assertEquals("4", d.getString("postId"));
        assertEquals("3", d.getString("conPostId"));
        assertEquals("个人申请", d.getString("cause"));
    }

    @Test
    public void endSecondPost() throws Exception {
        Activity a = open("取消兼岗");
        pickPersonOrPost(form, R.id.userId, "钱七");
        EditText conPost = a.findViewById(R.id.conPostName);
        // The person's second post loads after the pick, and the form sends its record id as
        // conStaffId.
        waitFor(() -> conPost.getText().toString().equals("保安员"));
        type(a, R.id.remark, "兼岗结束");
        pickPersonOrPost(form, R.id.userId, "张三"); // no second post: 钱七's goes
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("兼岗不可为空", ShadowToast.getTextOfLatestToast());
        pickPersonOrPost(form, R.id.userId, "钱七");
        waitFor(() -> conPost.getText().toString().equals("保安员"));
        JSONObject d = submitToApprover("TABLE_QXJGD");
        assertEquals("5", d.getString("userId"));
        assertEquals("1", d.getString("conStaffId"));
    }

    @Test
    public void applyForSocialInsurance() throws Exception {
        Activity a = open("社保申请");
        // Each insurance group is a row of options, and the test taps one option by its label.
        tap(a.findViewById(R.id.yanglaoLL), "已缴纳");
        tap(a.findViewById(R.id.yiliaoLL), "单位缴纳");
        tap(a.findViewById(R.id.shiyeLL), "已缴纳");
        type(a, R.id.detailedAddress, "北京市东城区一号");
        type(a, R.id.remark, "新参保");
        JSONObject d = submitToApprover("TABLE_SBSQD");
        assertEquals("1", d.getString("userId"));
        // yiliao arrives as a string that holds a JSON array of the chosen option, so it is parsed
        // again. Both the option's label and its value are sent.
        assertEquals("单位缴纳", new JSONArray(d.getString("yiliao")).getJSONObject(0).getString("groupText"));
        assertEquals("2", new JSONArray(d.getString("yiliao")).getJSONObject(0).getString("groupChar"));
    }

    @Test
    public void changeBankCard() throws Exception {
        Activity a = open("变更申请");
        pickPersonOrPost(form, R.id.userId, "张三");
        // The old card number is shown in the field whose id is probation.
        EditText oldCard = a.findViewById(R.id.probation);
        waitFor(() -> oldCard.getText().toString().equals("6222000000000002"));
        type(a, R.id.newBankNum, "6222999900000002");
        photo(a.findViewById(R.id.addimg), "imgUrl");
        chooseItem(a.findViewById(R.id.cause), "更换银行");
        type(a, R.id.remark, "工资卡变更");
        JSONObject d = submitToApprover("TABLE_BGSQD");
        assertEquals("2", d.getString("userId"));
        // oldBankNum is the number loaded for the person, not a number the test typed.
        assertEquals("6222000000000002", d.getString("oldBankNum"));
        assertEquals("6222999900000002", d.getString("newBankNum"));
        // The picture's reference is sent as newBankNumUrl, although photo() waits on the private
        // field imgUrl.
        assertTrue(d.getString("newBankNumUrl").endsWith(".jpg"));
    }

    @Test
    public void resign() throws Exception {
        Activity a = open("离职申请");
        pickPersonOrPost(form, R.id.userId, "张三");
        tap(a.findViewById(R.id.lizhiLL), "家庭原因");
        pickDate(a.findViewById(R.id.stopSalaryDate), LocalDate.now().plusYears(1));
        String date = text(a, R.id.stopSalaryDate);
        photo(a.findViewById(R.id.addimg), "imgUrl");
        type(a, R.id.remark, "回老家");
        JSONObject d = submitToApprover("TABLE_LZSQD");
        assertEquals("2", d.getString("userId"));
        assertEquals(date, d.getString("stopSalaryDate"));
        // leaveType is a JSON array holding the chosen reason with both its value and its label.
        assertEquals("[{\"itemValue\":\"2\",\"itemText\":\"家庭原因\"}]", d.getJSONArray("leaveType").toString());
    }

    // ---- steps a user takes ----

    /** Logs in as 王经理, opens the 申请 tab and taps the tile with this label; returns the form it opens. */
    private Activity open(String tile) throws Exception {
        // Every call logs in again and opens a new form, which replaces form.
        Activity main = home("13800000001");
        tapTile(main, "申请", tile);
        form = openController(main, Activity.class);
        return form.get();
    }

    /** Taps a photo slot, chooses 从相册中选择, hands back a JPEG and waits until its upload is done. */
    private void photo(View slot, String urlField) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        slot.performClick();
        tap(dialogView(), "从相册中选择");
        // The gallery intent is kept so that the result below answers that exact request.
        Intent gallery = nextScreen(form.get());
        // Stopping the form and then restarting it copies the user leaving for the gallery and
        // coming back, so the result is delivered as it would be on return.
        form.pause().stop();
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // A 4x4 bitmap is enough to give a real JPEG file to upload.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.restart();
        shadowOf(form.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        form.resume();
        // The named private field is empty until the upload's reply fills it.
        waitFor(() -> !privateField(form.get(), urlField).isEmpty());
    }

    /** Taps 添加 and fills the person dialog of the wages form, then 保存. */
    private void wageRow(String name, String total) throws Exception {
        // The click opens the add dialog. Its inputs are static fields of AlertAddDialog2, so they
        // can be set directly.
        form.get().findViewById(R.id.post_gw).performClick();
        AlertAddDialog2.name.setText(name);
        AlertAddDialog2.idNumber.setText("110101199503071248");
        AlertAddDialog2.bankNum.setText("6222000000000009");
        AlertAddDialog2.jbMoney.setText(total);
        // The other two amounts are zero, so the base amount and the total agree.
        AlertAddDialog2.bzMoney.setText("0");
        AlertAddDialog2.kkMoney.setText("0");
        AlertAddDialog2.totalMoney.setText(total);
        tap(dialogView(), "保存");
    }

    /** Submits the form and returns its data as the approver 李人事 finds it in the pending list. */
    private JSONObject submitToApprover(String tableType) throws Exception {
        submit(form.get());
        JSONArray list = pending("13800000003");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("tableType").equals(tableType))
                return new JSONObject(list.getJSONObject(i).getString("jsonFormData"));
        // The whole list goes into the failure message to show what was pending instead.
        throw new AssertionError(tableType + " not pending: " + list);
    }
}
