/*
 * Tests of the message list, the notice list, publishing a notice, approval messages, the phone
 * directory and the staff archives, all run against the test server. Screens are opened by tapping
 * and then taken over as activities. List contents are awaited with row() and shown() because
 * every list loads and reloads through server replies. call() posts straight to the server API
 * with the app's own client to create data, such as a notice or a started process, that a test
 * then finds in the lists. Read and deleted states are checked again on a freshly opened list,
 * which shows the server kept them.
 */
package com.renbevel.erp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.activity.manager.ArchivesActivity;
import com.renbevel.erp.activity.manager.BaseActivity;
import com.renbevel.erp.activity.manager.MesListActivity;
import com.renbevel.erp.activity.manager.NoticeActivity;
import com.renbevel.erp.activity.manager.NoticeListActivity;
import com.renbevel.erp.activity.manager.PersonalHome;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiple;
import com.renbevel.erp.activity.manager.SelectPeopleOragnTelList;
import com.renbevel.erp.activity.manager.SelectPeopleTelList;
import com.renbevel.erp.activity.manager.SpecialActivity;
import com.renbevel.erp.activity.manager.WebActivity;
import com.renbevel.erp.net.Okhttp3;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, notices, the directory and the staff archives. */
public class MessagesTest extends ServerTest {

    @Test
    public void markAllMessagesReadAndDeleteOne() throws Exception {
        Activity home = home("13800000001");
        MesListActivity list = tapToOpen(home, R.id.notice, MesListActivity.class);
        waitFor(() -> shown(list, "欢迎使用"));
        // A seeded unread message shows its new-message mark.
        assertEquals(View.VISIBLE, row(list, "欢迎使用").findViewById(R.id.newMes).getVisibility());

        tap(list.findViewById(R.id.allread));
        waitFor(() -> list(list).getVisibility() == View.VISIBLE && shown(list, "欢迎使用")
                && row(list, "欢迎使用").findViewById(R.id.newMes).getVisibility() == View.INVISIBLE); // the reply reloads the list

        // A fresh list confirms that the read state was stored on the server.
        MesListActivity again = tapToOpen(home, R.id.notice, MesListActivity.class);
        waitFor(() -> shown(again, "欢迎使用"));
        assertEquals(View.INVISIBLE, row(again, "欢迎使用").findViewById(R.id.newMes).getVisibility());
        // A long press asks to delete the row, and 确认 sends the deletion.
        row(again, "欢迎使用").performLongClick();
        tap(dialogView(), "确认");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row leaves the open list once the deletion succeeds.
        assertNull(row(again, "欢迎使用"));

        MesListActivity after = tapToOpen(home, R.id.notice, MesListActivity.class);
        // With the message gone the list may have no rows to wait for, so the test waits for the
        // adapter instead.
        waitFor(() -> list(after).getAdapter() != null);
        assertNull(row(after, "欢迎使用"));
    }

    @Test
    public void readMarkAllAndDeleteNotices() throws Exception {
        Activity home = home("13800000001");
        // Adds a second, unread notice addressed to user 1, so reading one notice can be checked
        // against another that stays unread.
        call(home, "/api/msg/sendNotice", "msgTitle", "放假通知", "content", "周一放假", "noticeData", "周一放假一天。",
                "type", "1", "typeName", "通知", "branchType", "1", "userIds", "1", "branchIds", "");
        NoticeListActivity list = tapToOpen(home, R.id.mymes, NoticeListActivity.class);
        waitFor(() -> shown(list, "系统上线通知") && row(list, "放假通知") != null);
        assertEquals(View.VISIBLE, row(list, "系统上线通知").findViewById(R.id.newMes).getVisibility());

        tap(row(list, "系统上线通知"));
        WebActivity web = open(list, WebActivity.class);
        waitFor(() -> text(web, R.id.mes_content).equals("人事系统已上线，请大家使用手机打卡。"));
        assertEquals("系统上线通知", text(web, R.id.mes_title));
        // Opening a notice clears its mark in the list behind it, while the other notice stays
        // marked.
        waitFor(() -> row(list, "系统上线通知").findViewById(R.id.newMes).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, row(list, "放假通知").findViewById(R.id.newMes).getVisibility());

        tap(list.findViewById(R.id.allread));
        // Marking all as read reloads the list, so the row is looked up again until the reloaded
        // list shows it read.
        waitFor(() -> row(list, "放假通知") != null && row(list, "放假通知").findViewById(R.id.newMes).getVisibility() == View.INVISIBLE);
        row(list, "系统上线通知").performLongClick();
        tap(dialogView(), "确认");
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        NoticeListActivity after = tapToOpen(home, R.id.mymes, NoticeListActivity.class);
        waitFor(() -> row(after, "放假通知") != null);
        assertNull(row(after, "系统上线通知"));
        // The read state survives a fresh load.
        assertEquals(View.INVISIBLE, row(after, "放假通知").findViewById(R.id.newMes).getVisibility());
    }

    @Test
    public void publishANoticeThatTheRecipientReads() throws Exception {
        Activity home = home("13800000001");
        tapTile(home, "应用", "通知公告");
        NoticeActivity form = open(home, NoticeActivity.class);
        // The notice types arrive by request, so the form is filled only after 通知 shows.
        waitFor(() -> text(form, R.id.quittype).equals("通知"));
        type(form, R.id.name, "安全培训");
        type(form, R.id.zhaiyao, "周五下午培训");
        type(form, R.id.reason, "周五14:00在三楼会议室进行安全培训。");
        tap(form.findViewById(R.id.save_btn));
        // Saving with no recipients is refused with this toast.
        assertEquals("请选择部门或人", ShadowToast.getTextOfLatestToast());

        SelectPeopleOragnMultiple pick = tapToOpen(form, R.id.fanwei, SelectPeopleOragnMultiple.class);
        tapInRow(pick, "李人事", R.id.chk);
        tap(pick.findViewById(R.id.save_btn));
        // Returns the picker's result to the notice form.
        handBack(form, pick);
        // Each chosen name is shown followed by a space.
        assertEquals("李人事 ", text(form, R.id.fanwei));
        tap(form.findViewById(R.id.save_btn));
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // the recipient gets a message about it (action 6) that opens the notice
        Activity other = home("13800000003");
        MesListActivity mes = tapToOpen(other, R.id.notice, MesListActivity.class);
        waitFor(() -> shown(mes, "安全培训"));
        tap(row(mes, "安全培训"));
        WebActivity web = open(mes, WebActivity.class);
        waitFor(() -> text(web, R.id.mes_content).equals("周五14:00在三楼会议室进行安全培训。"));
        waitFor(() -> row(mes, "安全培训").findViewById(R.id.newMes).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void anApprovalMessageOpensItsForm() throws Exception {
        // 王经理 files a special-attendance form through the server's API; 李人事 approves it
        Activity home = home("13800000001");
        // datas is sent as one JSON string, not as nested fields.
        call(home, "/api/process/service/start", "startUserId", "1", "tableType", "TABLE_TSKQD",
                "datas", "{\"type\":\"1\",\"postId\":\"4\",\"postName\":\"保洁员\",\"cause\":\"外派培训\",\"remark\":\"培训一周\"}");

        MesListActivity mes = tapToOpen(home("13800000003"), R.id.notice, MesListActivity.class);
        waitFor(() -> shown(mes, "王经理的特殊考勤单待审批"));
        tap(row(mes, "王经理的特殊考勤单待审批"));
        Intent next = nextScreen(mes);
        assertEquals(SpecialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getBundleExtra("Message").getString("leibie")); // to approve
    }

    @Test
    public void findAColleagueAndCallThem() throws Exception {
        Activity home = home("13800000001");
        SelectPeopleOragnTelList tree = tapToOpen(home, R.id.tellistll, SelectPeopleOragnTelList.class);
        waitFor(() -> row(tree, "张三") != null);
        tap(row(tree, "张三"));
        PersonalHome person = open(tree, PersonalHome.class);
        assertEquals("电话：13800000002", text(person, R.id.m_tel));
        assertEquals("单位：第一项目部", text(person, R.id.m_unit));

        SelectPeopleTelList search = tapToOpen(tree, R.id.search, SelectPeopleTelList.class);
        type(search, R.id.searchEdt, "钱");
        // Typing filters the list by request. 张三 has to drop out, not just 钱七 appear.
        waitFor(() -> row(search, "钱七") != null && row(search, "张三") == null);
        tap(row(search, "钱七"));
        PersonalHome qian = open(search, PersonalHome.class);
        assertEquals("职位：保洁员", text(qian, R.id.m_department));

        // the first tap only asks for the permission; a denial says so, a grant lets the next tap call
        tap(qian.findViewById(R.id.m_tel));
        forgetStartedScreens(); // the permission request, no call
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(qian).getLastRequestedPermission().requestedPermissions[0]);
        // The permission answer is passed to the screen directly, using the request code the
        // screen uses for calls.
        qian.onRequestPermissionsResult(BaseActivity.REQUEST_CALL_PERMISSION, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许拨号权限后再试", ShadowToast.getTextOfLatestToast());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(qian.findViewById(R.id.m_tel));
        // Once the permission is held, the second tap starts the call straight away.
        Intent call = shadowOf(qian).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000005", call.getDataString());
    }

    @Test
    public void theDirectoryLetsGoWhenTheServerRefusesTheTree() throws Exception {
        Activity home = home("13800000001");
        stopServer();
        startServer(); // the server forgot every session
        SelectPeopleOragnTelList tree = tapToOpen(home, R.id.tellistll, SelectPeopleOragnTelList.class);
        // Even when the request is refused, the directory's progress dialog must be closed.
        assertFalse(tree.progDialog.isShowing());
    }

    @Test
    public void searchTheArchivesAndOpenAProfile() throws Exception {
        Activity home = home("13800000001");
        tapTile(home, "应用", "员工档案");
        ArchivesActivity archives = open(home, ArchivesActivity.class);
        waitFor(() -> row(archives, "王经理") != null);
        type(archives, R.id.name, "赵");
        // The archive list filters by the typed name, so 王经理 drops out once 赵 is entered.
        waitFor(() -> row(archives, "赵六") != null && row(archives, "王经理") == null);
        tap(row(archives, "赵六"));
        PersonalHome person = open(archives, PersonalHome.class);
        assertEquals("赵六", text(person, R.id.m_name));
        assertEquals("职位：保安员", text(person, R.id.m_department));
        assertEquals("电话：13800000004", text(person, R.id.m_tel));
    }

    // ---- helpers ----

    /** Posts to the server through the app's own client, as the user logged in last, and waits for the reply. */
    static String call(Activity a, String path, String... kv) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The arguments pair up as key and value, and the loop needs i + 1 to be inside the array.
        // So five arguments give two pairs, and the fifth is dropped.
        for (int i = 0; i + 1 < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        // A one-element array lets the callbacks, which can only capture effectively final locals,
        // store the reply.
        String[] reply = new String[1];
        Okhttp3.postJSON(a, path, params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                reply[0] = info.getRetDetail();
            }

            @Override
            public void onFailure(HttpInfo info) {
                // A failure also stores its detail, so the wait ends and the assertion below
                // reports it.
                reply[0] = info.getRetDetail();
            }
        });
        waitFor(() -> reply[0] != null);
        // Only replies that contain code 200 as a string pass, and the reply text serves as the
        // failure message.
        assertTrue(reply[0], reply[0].contains("\"code\":\"200\""));
        return reply[0];
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    /** The row is shown and the list is not refreshing (a tap now acts on the rows that stay). */
    static boolean shown(Activity a, String text) {
        // While the 正在刷新... text is present the list is still reloading, so a found row does not
        // count yet.
        return row(a, text) != null && textView(list(a), "正在刷新...") == null;
    }
}
