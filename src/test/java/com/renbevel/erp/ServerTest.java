package com.renbevel.erp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.activity.manager.AdjustingActivity;
import com.renbevel.erp.activity.manager.CancelLeaveActivity;
import com.renbevel.erp.activity.manager.Cancel_ParttimeActivity;
import com.renbevel.erp.activity.manager.ChangeActivity;
import com.renbevel.erp.activity.manager.ChuanxiuActivity;
import com.renbevel.erp.activity.manager.DeductionActivity;
import com.renbevel.erp.activity.manager.DefaultFragment;
import com.renbevel.erp.activity.manager.EntryActivity;
import com.renbevel.erp.activity.manager.FormalActivity;
import com.renbevel.erp.activity.manager.IntermodulationActivity;
import com.renbevel.erp.activity.manager.LeaveActivity;
import com.renbevel.erp.activity.manager.LoginActivity;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.MeFragment;
import com.renbevel.erp.activity.manager.OverTimeActivity;
import com.renbevel.erp.activity.manager.ParttimeActivity;
import com.renbevel.erp.activity.manager.QuitActivity;
import com.renbevel.erp.activity.manager.RewardActivity;
import com.renbevel.erp.activity.manager.SelectDep;
import com.renbevel.erp.activity.manager.SelectPeopleOragn;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiple;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost2;
import com.renbevel.erp.activity.manager.SendSupportActivity;
import com.renbevel.erp.activity.manager.SigninActivity;
import com.renbevel.erp.activity.manager.SocialActivity;
import com.renbevel.erp.activity.manager.SubsidyActivity;
import com.renbevel.erp.activity.manager.TemRecoveryActivity;
import com.renbevel.erp.activity.manager.TemporarySendActivity;
import com.renbevel.erp.activity.user.UserFragment;
import com.renbevel.erp.activity.user.UserMainActivity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.OssService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the backend replacement, listening where the app's server_url setting points,
 * and holds the steps that the tests share: logging in, waiting for the app's requests, opening screens,
 * tapping, the pickers and dialogs, and the server's HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected Server server;

    @Before
    public void startServer() throws IOException {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        server = Server.start(port, "stubs/server/seed.json");
    }

    /** The app's statics as a fresh process declares them: the JVM keeps them from one test to the next. */
    @Before
    public void freshProcess() {
        Okhttp3.token = null;
        DefaultFragment.arrUser = null;
        DefaultFragment.objUser = null;
        MainActivity.isOK = false;
        MainActivity.locationAddr = MainActivity.address = MainActivity.macAddress = "";
        MainActivity.peopleOrPost = "0";
        MainActivity.longValue = MainActivity.latValue = 0;
        MainActivity.checkAlert = true;
        MainActivity.gpsStatus = MainActivity.wifiStatus = MainActivity.sqType = MainActivity.pageName = "";
        MeFragment.xt = false;
        UserMainActivity.isOK = false;
        UserMainActivity.macAddress = UserMainActivity.gpsStatus = UserMainActivity.wifiStatus = "";
        UserFragment.status = "0";
        UserFragment.branchLocation = "";
        UserFragment.mac = null;
        UserFragment.objUser = null;
        SigninActivity.status = SigninActivity.oldFaceUrl = SigninActivity.branchLocation = "";
        SigninActivity.mac = null;
        SendSupportActivity.pageStatus = false;
        SelectPeopleOragnMultiple.arrData = new ArrayList<>();
        SelectPeopleOragnMultiplePost.arrData = new ArrayList<>();
        SelectPeopleOragnMultiplePost2.arrData = new ArrayList<>();
        LeaveActivity.user_id = LeaveActivity.post_id = LeaveActivity.conPostId = "";
        CancelLeaveActivity.user_id = CancelLeaveActivity.post_id = "";
        OverTimeActivity.conPostId = OverTimeActivity.post_id = "";
        ChuanxiuActivity.user_id = ChuanxiuActivity.post_id = ChuanxiuActivity.conPostId = "";
        RewardActivity.user_id = DeductionActivity.user_id = SubsidyActivity.user_id = TemporarySendActivity.user_id = "";
        TemRecoveryActivity.user_id = FormalActivity.user_id = ChangeActivity.user_id = SocialActivity.user_id = "";
        QuitActivity.user_id = Cancel_ParttimeActivity.user_id = "";
        ParttimeActivity.user_id = ParttimeActivity.conPostId = ParttimeActivity.postId = "";
        EntryActivity.post_id = EntryActivity.branchId = EntryActivity.branchName = "";
        AdjustingActivity.user_id = AdjustingActivity.post_id = AdjustingActivity.branchId = AdjustingActivity.newPostId = "";
        IntermodulationActivity.useraid = IntermodulationActivity.useraname = "";
        IntermodulationActivity.userapostid = IntermodulationActivity.userapostname = "";
        IntermodulationActivity.userbid = IntermodulationActivity.userbname = "";
        IntermodulationActivity.userbpostid = IntermodulationActivity.userbpostname = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ---- logging in ----

    /** Types the phone number and password into the login screen and taps login_btn. */
    protected static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        forgetStartedScreens(); // screens that earlier steps started (e.g. permission requests) are not login's
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the home screen it starts, keeping its controller. */
    protected static <T extends Activity> ActivityController<T> homeController(String phone) throws Exception {
        return openController(logIn(phone, "123456"), Activity.class);
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    protected static <T extends Activity> T home(String phone) throws Exception {
        return ServerTest.<T>homeController(phone).get();
    }

    /** Robolectric keeps one queue of started screens for the whole app: forgets what is in it. */
    protected static void forgetStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    // ---- waiting ----

    /** Network answers arrive on the main looper: idle it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the app's HTTP clients have no call running or queued and every answer has been handled. */
    protected static void waitForRequests() throws Exception {
        Dispatcher app = client(Okhttp3.class).dispatcher();
        for (int quiet = 0, i = 0; quiet < 2; i++) {
            assertTrue("the app's requests are still running", i < 1000);
            OkHttpClient uploads = client(OssService.class);
            int calls = app.runningCallsCount() + app.queuedCallsCount()
                    + (uploads == null ? 0 : uploads.dispatcher().runningCallsCount() + uploads.dispatcher().queuedCallsCount());
            idle(); // hands over the answers that came, which may send new requests
            quiet = calls == 0 ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        idle();
    }

    private static OkHttpClient client(Class<?> owner) throws ReflectiveOperationException {
        Field client = owner.getDeclaredField("client");
        client.setAccessible(true);
        return (OkHttpClient) client.get(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- screens ----

    /** Waits for the screen that the activity starts next, past the permission requests, and returns its intent. */
    protected static Intent nextScreen(Activity activity) throws Exception {
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))
                shadowOf(activity).getNextStartedActivity();
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that the activity starts next, checks that it is a {@code cls}, and waits for its requests. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> openController(Activity from, Class<? super T> cls) throws Exception {
        Intent next = nextScreen(from);
        Class<?> started = Class.forName(next.getComponent().getClassName(), true, ServerTest.class.getClassLoader());
        assertTrue(started.getName() + " is no " + cls.getName(), cls.isAssignableFrom(started));
        ActivityController<T> screen = (ActivityController<T>) Robolectric.buildActivity(started.asSubclass(Activity.class), next).setup();
        waitForRequests();
        return screen;
    }

    /** Opens the screen that the activity starts next and checks its class. */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        return ServerTest.<T>openController(from, cls).get();
    }

    /** Taps the control and opens the screen it starts, checking its class. */
    protected static <T extends Activity> T tapToOpen(Activity from, int control, Class<T> cls) throws Exception {
        tap(from.findViewById(control));
        return open(from, cls);
    }

    /** Hands what the finished picker set as its result back to the screen that started it. */
    protected static void handBack(Activity form, Activity picker) throws Exception {
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForRequests();
    }

    // ---- finding and tapping what the screen shows ----

    /** The first shown text view under root with exactly this text, or null. */
    protected static TextView textView(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown());
    }

    protected static TextView textView(Activity a, String text) {
        return textView(a.getWindow().getDecorView(), text);
    }

    /** Whether a view, shown or not (e.g. one an adapter made), holds a text view with exactly this text. */
    private static boolean holdsText(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null;
    }

    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view, or the nearest view holding it that takes taps, and waits for the requests the tap sends. */
    protected static void tap(View v) throws Exception {
        assertNotNull(v);
        while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        waitForRequests();
    }

    /** Waits until a view under root shows exactly this text (a button, a row, a tab, a dialog's item), then taps it. */
    protected static void tap(View root, String text) throws Exception {
        waitFor(() -> textView(root, text) != null);
        tap(textView(root, text));
    }

    protected static void tap(Activity a, String text) throws Exception {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The window of the dialog shown last. */
    protected static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The row of the screen's list (R.id.recyclerview) that shows this text, all rows laid out first; or null. */
    protected static View row(Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (textView(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    /** Waits for the row of the screen's list that shows this text and taps its view {@code target}. */
    protected static void tapInRow(Activity a, String text, int target) throws Exception {
        waitFor(() -> row(a, text) != null);
        tap(row(a, text).findViewById(target));
    }

    /** Taps the home screen's tab with this caption and, once the requests are answered, the tile with that caption. */
    protected static void tapTile(Activity home, String tab, String caption) throws Exception {
        tap(home, tab);
        AdapterView<?> grid = (AdapterView<?>) find(home.getWindow().getDecorView(), v -> v instanceof AdapterView
                && v.isShown() && ((AdapterView<?>) v).getAdapter() != null && tileOf((AdapterView<?>) v, caption) >= 0);
        assertNotNull("no tile " + caption, grid);
        int i = tileOf(grid, caption);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getItemIdAtPosition(i));
    }

    private static int tileOf(AdapterView<?> grid, String caption) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (holdsText(grid.getAdapter().getView(i, null, grid), caption)) return i;
        return -1;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the form's submit button (login_btn) and waits for the server's answer to close the form with 提交成功. */
    protected static void submit(Activity form) throws Exception {
        ShadowToast.reset();
        form.findViewById(R.id.login_btn).performClick();
        try {
            waitFor(form::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("form stayed open: " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- dialogs and pickers ----

    /** Taps a field that shows a list dialog (a dictionary, an action sheet) and picks the item with this text. */
    protected static void chooseItem(View field, String item) throws Exception {
        field.performClick();
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
                waitForRequests();
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** Taps a date field, turns the date dialog's year, month and (where it has one) day to the date and confirms. */
    protected static void pickDate(View field, LocalDate date) throws Exception {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((NumberPicker) root.findViewWithTag("year")).setValue(date.getYear());
        ((NumberPicker) root.findViewWithTag("month")).setValue(date.getMonthValue());
        NumberPicker day = root.findViewWithTag("day");
        if (day != null) {
            day.setMaxValue(date.lengthOfMonth());
            day.setValue(date.getDayOfMonth());
        }
        dialog.findViewById(android.R.id.button1).performClick();
        waitForRequests();
    }

    /** Taps the field, picks the person or post with this label in SelectPeopleOragn and returns to the form. */
    protected static void pickPersonOrPost(ActivityController<? extends Activity> form, int field, String label) throws Exception {
        form.get().findViewById(field).performClick();
        form.pause().stop();
        SelectPeopleOragn picker = open(form.get(), SelectPeopleOragn.class);
        tapInRow(picker, label, R.id.rll);
        assertTrue(picker.isFinishing());
        form.restart().resume();
        waitForRequests();
    }

    /** Taps the field, ticks the rows with these labels in SelectPeopleOragnMultiplePost2, saves and returns to the form. */
    protected static void pickSeveral(ActivityController<? extends Activity> form, int field, String... labels) throws Exception {
        form.get().findViewById(field).performClick();
        form.pause().stop();
        SelectPeopleOragnMultiplePost2 picker = open(form.get(), SelectPeopleOragnMultiplePost2.class);
        for (String label : labels) tapInRow(picker, label, R.id.chk);
        picker.findViewById(R.id.save_btn).performClick();
        form.restart();
        handBack(form.get(), picker);
        form.resume();
        waitForRequests();
    }

    /** Taps the field and, in SelectDep, opens each branch of the path from the root and chooses its last; hands the choice back. */
    protected static void pickBranch(Activity form, View field, String... path) throws Exception {
        field.performClick();
        SelectDep picker = open(form, SelectDep.class);
        ExpandableListView tree = picker.findViewById(R.id.expendable_list);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        for (int i = 0; i < path.length - 1; i++) assertTrue(tapGroup(tree, path[i]));
        assertTrue(chooseGroup(tree, path[path.length - 1]));
        handBack(form, picker);
    }

    /** Taps the group of the tree that shows this name; false while the tree shows no such group. */
    protected static boolean tapGroup(ExpandableListView tree, String name) {
        ExpandableListAdapter groups = tree.getExpandableListAdapter();
        for (int g = 0; groups != null && g < groups.getGroupCount(); g++) {
            View row = groups.getGroupView(g, false, null, tree);
            if (holdsText(row, name)) {
                tree.performItemClick(row, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), groups.getGroupId(g));
                return true;
            }
        }
        return false;
    }

    /** The value of a String field that the object keeps to itself. */
    protected static String privateField(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (String) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps 选择 in the row of the tree that shows this name; false while the tree shows no such row. */
    protected static boolean chooseGroup(ExpandableListView tree, String name) {
        ExpandableListAdapter groups = tree.getExpandableListAdapter();
        for (int g = 0; groups != null && g < groups.getGroupCount(); g++) {
            View row = groups.getGroupView(g, false, null, tree);
            if (holdsText(row, name)) return row.findViewById(R.id.subtv).performClick();
        }
        return false;
    }

    // ---- the server, through its HTTP API ----

    /** Logs the account in with the server's token endpoint. */
    protected static String token(String phone) throws Exception {
        return new JSONObject(api("/oauth/token", "grant_type=password&username=" + phone + "&password=123456", null))
                .getString("access_token");
    }

    /** Posts to the server as another device would: a body starting with "{" as JSON, else as a form. */
    protected static String api(String path, String body, String token) throws IOException {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs the account in and posts the JSON body to path. */
    protected static String call(String phone, String path, String json) throws Exception {
        return api(path, json, token(phone));
    }

    /** The approval tasks waiting for the account, newest first (an empty page may come without a list). */
    protected static JSONArray pending(String phone) throws Exception {
        JSONArray rows = new JSONObject(call(phone, "/api/process/service/taskList", "{}")).optJSONArray("list");
        return rows == null ? new JSONArray() : rows;
    }
}
