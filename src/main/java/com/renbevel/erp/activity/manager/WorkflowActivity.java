/*
 * Shows the current user's workflow items in a paged list with pull-to-refresh and load-more, and
 * opens a detail screen for each row. onCreate wires the tabs, the filter panel and the list
 * listeners, chooses the endpoint path in fun from the leibie extra, reads the user id from the
 * "login" preferences and fetches the form types for the type picker. Each tab switch, filter
 * change, search, onResume and list gesture sets page and calls loadData with a flag that says
 * whether to rebuild, replace or extend the adapter's data. The fields page, fun, listData and the
 * four filter strings are shared state read by loadData, and click indexes listData by the row's
 * tag, so listData must hold exactly the rows on screen.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.adapter.ApplyAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowActivity extends BaseActivity implements ApplyAdapter.Callback {

    /**
     * One-based page number sent with each request. It is reset to 1 before a fresh load, raised
     * before a load-more, and lowered again when a load-more fails or returns a non-200 code, so a
     * retry asks for the same page.
     */
    private int page = 1;
    String userId = "";
    /**
     * Endpoint path that loadData posts to. It stays empty until onCreate matches leibie against
     * "4", "2" or "3", or until a tab is tapped.
     */
    String fun = "";
    ImageView back;
    /**
     * True while the filter panel menuLl is visible; the menu icon toggles it.
     */
    boolean swiftMenu = false;
    ImageView menu;
    LinearLayout menuLl;
    TextView no;
    /**
     * listData holds every row shown, in display order, across all loaded pages, and click reads
     * it by position. listData2 holds only the latest load-more page before it is appended.
     */
    private JSONArray listData, listData2;
    TextView xietong00, xietong01, xietong02, xietong03;
    private XRecyclerView mRecyclerView;
    private ApplyAdapter mAdapter;
    /**
     * Parallel lists filled by getfindTableAll: textList holds each tableName shown in the type
     * picker, and valueList holds the tableType at the same index, which is sent as processName.
     * Both are null until that request succeeds with a non-empty list.
     */
    ArrayList textList, valueList;
    TextView startTime, endTime, selecttype;
    /**
     * An empty string means the filter is not set; loadData sends these values unchanged as
     * beginTime, endTime and processName.
     */
    String startTimeStr = "", endTimeStr = "", selecttypeStr = "";
    EditText search;
    String searchStr = "";
    TextView title;
    /**
     * Selects the list category. It comes from the intent extra, and each tab overwrites it with
     * "4", "2" or "3" together with the matching endpoint in fun.
     */
    String leibie = "";

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_fragment);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        no = findViewById(R.id.no);
        title = findViewById(R.id.title);
        menuLl = findViewById(R.id.menuLl);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        selecttype = findViewById(R.id.selecttype);
        selecttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkflowActivity.this);
                    // Until getfindTableAll has filled textList it is null, and the exception this
                    // raises is caught below, so the tap shows no dialog.
                    final String[] titles = (String[]) textList.toArray(new String[textList.size()]);//类型汉字

                    final String[] titlesValue = (String[]) valueList.toArray(new String[valueList.size()]);//类型编号

                    // The chosen index reads the same position in both arrays, so the label shown
                    // and the value sent stay paired. A choice restarts from page 1 with a full
                    // load.
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            selecttype.setText(titles[i]);
                            selecttypeStr = titlesValue[i];
                            dialog.dismiss();
                            page = 1;
                            loadData(0);
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Read before the tab listeners and the initial tab setup below, which both use leibie to
        // pick fun and the title.
        leibie = getIntent().getStringExtra("leibie");
        xietong00 = findViewById(R.id.xietong00);
        xietong01 = findViewById(R.id.xietong01);
        xietong02 = findViewById(R.id.xietong02);
        xietong03 = findViewById(R.id.xietong03);
        // The first tab opens no list of its own: it closes this screen with the slide-back
        // animation and sets MeFragment.xt to true.
        xietong00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
                MeFragment.xt = true;
            }
        });
        // Each of the three list tabs sets leibie, fun and the title, colours itself blue and
        // bold, sets the other tabs back to normal, then reloads from page 1. The handlers differ
        // only in these values, so a new tab must update the styling of all four views.
        xietong01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leibie = "4";
                fun = "/api/process/service/stayhairMatter";
                title.setText("待发事项");
                xietong00.setTextColor(getResources().getColor(R.color.textColor));
                xietong01.setTextColor(getResources().getColor(R.color.actionsheet_blue));
                xietong02.setTextColor(getResources().getColor(R.color.textColor));
                xietong03.setTextColor(getResources().getColor(R.color.textColor));
                xietong01.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                xietong00.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                xietong02.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                xietong03.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                page = 1;
                loadData(0);
            }
        });
        xietong02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leibie = "2";
                fun = "/api/process/service/alreadyissued";
                title.setText("已发事项");
                xietong00.setTextColor(getResources().getColor(R.color.textColor));
                xietong02.setTextColor(getResources().getColor(R.color.actionsheet_blue));
                xietong01.setTextColor(getResources().getColor(R.color.textColor));
                xietong03.setTextColor(getResources().getColor(R.color.textColor));
                xietong02.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                xietong00.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                xietong01.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                xietong03.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                page = 1;
                loadData(0);
            }
        });
        xietong03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leibie = "3";
                fun = "/api/process/service/alreadydone";
                title.setText("已办事项");
                xietong00.setTextColor(getResources().getColor(R.color.textColor));
                xietong03.setTextColor(getResources().getColor(R.color.actionsheet_blue));
                xietong01.setTextColor(getResources().getColor(R.color.textColor));
                xietong02.setTextColor(getResources().getColor(R.color.textColor));
                xietong03.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                xietong00.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                xietong01.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                xietong02.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                page = 1;
                loadData(0);
            }
        });
        search = findViewById(R.id.search);
        menu = findViewById(R.id.menu);
        // Closing the panel clears the four filter labels and strings but does not call loadData.
        // The rows stay filtered until the next load, which then sends empty filters.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swiftMenu) {
                    menuLl.setVisibility(View.GONE);
                    swiftMenu = false;
                    startTime.setText("开始时间");
                    endTime.setText("结束时间");
                    selecttype.setText("选择类型");
                    search.setText("");
                    startTimeStr = "";
                    endTimeStr = "";
                    selecttypeStr = "";
                    searchStr = "";
                } else {
                    menuLl.setVisibility(View.VISIBLE);
                    swiftMenu = true;
                }
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker allows five years either side. The chosen date is formatted as
                // yyyy-MM-dd for both the label and startTimeStr, so the text shown and the
                // beginTime sent are the same string.
                DatePickDialog dialog = new DatePickDialog(WorkflowActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        startTime.setText(android.text.format.DateFormat.format("yyyy-MM-dd", date).toString());
                        startTimeStr = android.text.format.DateFormat.format("yyyy-MM-dd", date).toString();
                        page = 1;
                        loadData(0);
                    }
                });
                dialog.show();
            }
        });
        // Works like the start picker but fills endTimeStr. Each date is picked and sent on its
        // own, with no comparison against the other.
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(WorkflowActivity.this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        endTime.setText(android.text.format.DateFormat.format("yyyy-MM-dd", date).toString());
                        endTimeStr = android.text.format.DateFormat.format("yyyy-MM-dd", date).toString();
                        page = 1;
                        loadData(0);
                    }
                });
                dialog.show();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search. Returning true consumes
                // that event, and other actions return false so their default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//如果是搜索事件触发
                    /**执行搜索事件*/
                    searchStr = v.getText().toString();
                    // The keyboard is hidden only when a view has focus and that view has a window
                    // token, so neither call gets null.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive() && getCurrentFocus() != null) {
                        if (getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    page = 1;
                    loadData(0);
                    return true;
                }
                return false;
            }
        });

        // Sets up the first screen the same way the tab handlers do, but makes only the selected
        // tab bold. A leibie other than "4", "2" or "3" leaves fun empty and the title unchanged.
        if (leibie.equals("4")) {
            fun = "/api/process/service/stayhairMatter";
            title.setText("待发事项");
            xietong00.setTextColor(getResources().getColor(R.color.textColor));
            xietong01.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            xietong02.setTextColor(getResources().getColor(R.color.textColor));
            xietong03.setTextColor(getResources().getColor(R.color.textColor));
            xietong01.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (leibie.equals("2")) {
            fun = "/api/process/service/alreadyissued";
            title.setText("已发事项");
            xietong00.setTextColor(getResources().getColor(R.color.textColor));
            xietong02.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            xietong01.setTextColor(getResources().getColor(R.color.textColor));
            xietong03.setTextColor(getResources().getColor(R.color.textColor));
            xietong02.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (leibie.equals("3")) {
            fun = "/api/process/service/alreadydone";
            title.setText("已办事项");
            xietong00.setTextColor(getResources().getColor(R.color.textColor));
            xietong03.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            xietong01.setTextColor(getResources().getColor(R.color.textColor));
            xietong02.setTextColor(getResources().getColor(R.color.textColor));
            xietong03.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // The first tab is always shown in normal weight, whatever leibie is.
        xietong00.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        // Vertical list managed by XRecyclerView, which reports pull-down and scroll-to-end
        // through the LoadingListener set below.
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);  //设置下拉刷新样式
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);  //设置下拉箭头图标
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(2);
            }
        });
        // The user id is read from the "currentuser" key of the "login" preferences and is an
        // empty string if it was never stored.
        SharedPreferences pref = getSharedPreferences("login", MODE_PRIVATE);
        userId = pref.getString("currentuser", "");
        // The type list is fetched once per onCreate. The first list load happens in onResume,
        // which runs right after onCreate.
        getfindTableAll();
    }

    /**
     * Posts an empty parameter map and, on success, reads the "list" array into textList and
     * valueList. Failed requests and parse errors are ignored, so the type picker stays empty
     * until a call succeeds.
     */
    private void getfindTableAll() {
        ArrayMap<String, Object> map_param = new ArrayMap<String, Object>();
        Okhttp3.postJSON(this, "/api/process/service/findTableAll" , map_param, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }

            @Override
            public void onSuccess(HttpInfo info) {
                String jsonObjectData = info.getRetDetail();
                try {
                    JSONObject jsonMessageObject = new JSONObject(jsonObjectData);
                    JSONArray jsonArr = new JSONArray(jsonMessageObject.getString("list"));
                    // The lists are rebuilt only for a non-empty array, so an empty reply keeps
                    // whatever was loaded before, which is null on the first call.
                    if (jsonArr.length() > 0) {
                        textList = new ArrayList();
                        valueList = new ArrayList();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArr.getJSONObject(i);
                                textList.add(jsonObject.getString("tableName"));//汉字
                                valueList.add(jsonObject.getString("tableType"));//值
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        loadData(0);
    }

    /**
     * flag: 0 加载 1 下拉刷新 2 加载更多
     */
    public void loadData(final int flag) {
        if (flag == 0) {
            showProgressDialog(this);
        }
        ArrayMap<String, Object> map_param = new ArrayMap<String, Object>();
        map_param.put("page", String.valueOf(page));
        map_param.put("size", "10");
        map_param.put("userId", userId);
        map_param.put("beginTime", startTimeStr);
        map_param.put("endTime", endTimeStr);
        map_param.put("processName", selecttypeStr);
        map_param.put("search", searchStr);
        Okhttp3.postJSON(this, fun , map_param, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                if (flag == 1) {
                    mRecyclerView.refreshComplete();
                } else if (flag == 2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onSuccess(HttpInfo info) {
                String jsonObjectData = info.getRetDetail();
                if (flag == 0) {
                    hideProgressDialog();
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonMessageObject = new JSONObject(jsonObjectData);
                    // The code is compared as the string "200". A non-200 reply stops the refresh
                    // or load-more spinner and lowers page for a load-more. With flag 0 it leaves
                    // the previous adapter and rows in place.
                    if (jsonMessageObject.getString("code").equals("200")) {
                        if (flag == 0) {
                            // A full load replaces listData and rebuilds the adapter, so an empty
                            // first page clears the items shown before.
                            listData = new JSONArray(jsonMessageObject.getString("list"));
                            if (listData != null) {
                                mAdapter = new ApplyAdapter(listData, WorkflowActivity.this, WorkflowActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        } else if (flag == 1) {
                            // A refresh replaces listData with the first page and passes it to the
                            // adapter that already exists. This needs an earlier flag 0 load to
                            // have created mAdapter.
                            listData = new JSONArray(jsonMessageObject.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            // The new page is appended item by item into listData rather than
                            // replacing it, so row positions from earlier pages keep matching the
                            // tags that click reads. The whole list is then passed to the adapter.
                            listData2 = new JSONArray(jsonMessageObject.getString("list"));
                            if (listData2.length() > 0) {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page means there are no more pages. setNoMore stops
                                // further load-more calls, and page keeps its raised value.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // The "no" view is the empty state. It is shown only when listData has no
                        // rows after any successful load.
                        no.setVisibility(listData.length() > 0 ? View.GONE : View.VISIBLE);
                    } else if (flag == 1) {
                        mRecyclerView.refreshComplete();
                    } else if (flag == 2) {
                        page--;
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // Reached when the reply has no "code" or "list", or cannot be parsed. Further
                    // load-more is stopped, and on page 1 the list is hidden and the empty view
                    // shown. For flag 0 the dialog was already hidden above.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        mRecyclerView.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void click(View v) {
        try {
            JSONObject json = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            Intent intent = null;
            Bundle bundle = new Bundle();
            bundle.putString("jsonFormData", json.getString("jsonFormData"));
            bundle.putString("processInstanceId", json.getString("processInstanceId"));
            bundle.putString("leibie", json.getString("leibie"));
            bundle.putString("id", json.getString("id"));
            bundle.putString("all", json.toString());
            // The row's tableType picks the detail screen. A type matched by none of these
            // branches leaves intent null, so nothing opens. A missing key throws JSONException,
            // which is caught, so no screen opens either.
            if (json.getString("tableType").equals("TABLE_RZSQD")){
                intent = new Intent(WorkflowActivity.this, EntryActivity.class);
            }else if (json.getString("tableType").equals("TABLE_JLD")){
                intent = new Intent(WorkflowActivity.this, RewardActivity.class);
            }else if (json.getString("tableType").equals("TABLE_BZD")){
                intent = new Intent(WorkflowActivity.this, SubsidyActivity.class);
            }else if (json.getString("tableType").equals("TABLE_KKD")){
                intent = new Intent(WorkflowActivity.this, DeductionActivity.class);
            }else if (json.getString("tableType").equals("TABLE_ZZSQD")){
                intent = new Intent(WorkflowActivity.this, FormalActivity.class);
            }else if (json.getString("tableType").equals("TABLE_BGSQD")){
                intent = new Intent(WorkflowActivity.this, ChangeActivity.class);
            }else if (json.getString("tableType").equals("TABLE_SBSQD")){
                intent = new Intent(WorkflowActivity.this, SocialActivity.class);
            }else if (json.getString("tableType").equals("TABLE_WCKQD")){
                intent = new Intent(WorkflowActivity.this, AttMapActivity.class);
            }else if (json.getString("tableType").equals("TABLE_QJD")){
                intent = new Intent(WorkflowActivity.this, LeaveActivity.class);
            }else if (json.getString("tableType").equals("TABLE_XJD")){
                intent = new Intent(WorkflowActivity.this, CancelLeaveActivity.class);
            }else if (json.getString("tableType").equals("TABLE_JGD")){
                intent = new Intent(WorkflowActivity.this, SubPostActivity.class);
            }else if (json.getString("tableType").equals("TABLE_LZSQD")){
                intent = new Intent(WorkflowActivity.this, QuitActivity.class);
            }else if (json.getString("tableType").equals("TABLE_GWTXD")){
                intent = new Intent(WorkflowActivity.this, AdjuetPostActivity.class);
            }else if (json.getString("tableType").equals("TABLE_ZGD")){
                intent = new Intent(WorkflowActivity.this, AddPostActivity.class);
            }else if (json.getString("tableType").equals("TABLE_GWQTD")){
                intent = new Intent(WorkflowActivity.this, PostSwichActivity.class);
            }else if (json.getString("tableType").equals("TABLE_JGSQD")){
                intent = new Intent(WorkflowActivity.this, ParttimeActivity.class);
            }else if (json.getString("tableType").equals("TABLE_JBD")){
                intent = new Intent(WorkflowActivity.this, OverTimeActivity.class);
            }else if (json.getString("tableType").equals("TABLE_TGTXD")){
                intent = new Intent(WorkflowActivity.this, AdjustingActivity.class);
            }else if (json.getString("tableType").equals("TABLE_QXJGD")){
                intent = new Intent(WorkflowActivity.this, Cancel_ParttimeActivity.class);
            }else if (json.getString("tableType").equals("TABLE_CXD")){
                intent = new Intent(WorkflowActivity.this, ChuanxiuActivity.class);
            }else if (json.getString("tableType").equals("TABLE_TSKQD")){
                intent = new Intent(WorkflowActivity.this, SpecialActivity.class);
            }else if (json.getString("tableType").equals("TABLE_QXTSKQD")){
                intent = new Intent(WorkflowActivity.this, CancelSpecialActivity.class);
            }else if (json.getString("tableType").equals("TABLE_GWHTD")){
                intent = new Intent(WorkflowActivity.this, IntermodulationActivity.class);
            }else if (json.getString("tableType").equals("TABLE_DFGZSQD")){
                intent = new Intent(WorkflowActivity.this, SubstituteWagesActivity.class);
            }else if (json.getString("tableType").equals("TABLE_ZKFD")){
                intent = new Intent(WorkflowActivity.this, TemporarySendActivity.class);
            }else if (json.getString("tableType").equals("TABLE_ZFHFD")){
                intent = new Intent(WorkflowActivity.this, TemRecoveryActivity.class);
            }
            // The forward slide animation is the reverse of the one used when closing this screen.
            if (intent != null) {
                intent.putExtra("Message", bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
