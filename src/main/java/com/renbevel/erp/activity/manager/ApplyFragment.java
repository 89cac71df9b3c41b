/*
 * Shows a paged, filterable list of workflow tasks for the logged-in user and opens the matching
 * form screen when a row is tapped. onStart finds the views, reads the user id from the "login"
 * preferences, fetches the filter types and then calls loadData(0). loadData posts the page, a
 * page size of 10, the user id and the four filter strings to the task-list endpoint. Depending on
 * its flag it replaces, refreshes or extends listData, which both the adapter and click read.
 * After each successful response getMesCount fetches the unread backlog count for MainActivity,
 * and any MessageEvent posted on EventBus reloads page 1.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.adapter.ApplyAdapter;
import com.renbevel.erp.bean.MessageEvent;
import com.renbevel.erp.net.Okhttp3;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFragment extends Fragment implements ApplyAdapter.Callback{

    /**
     * Pull-to-refresh list whose loading listener drives flags 1 and 2 of loadData.
     */
    private XRecyclerView mRecyclerView;
    private ApplyAdapter mAdapter;
    /**
     * 1-based page number sent to the server; onLoadMore raises it before the request, and a
     * failed or rejected load-more lowers it again.
     */
    private int page = 1;
    /**
     * Rows shown so far; load-more appends to this same array, and click indexes into it by the
     * tapped row's tag.
     */
    private JSONArray listData;
    /**
     * Holds only the latest load-more page until its rows are copied into listData.
     */
    private JSONArray listData2;
    /**
     * Filled from the "currentuser" entry of the "login" preferences in onStart; stays empty if
     * nothing is stored there.
     */
    String userId = "";
    TextView xietong01;
    TextView xietong02;
    TextView xietong03;
    TextView no;
    LinearLayout menuLl;
    TextView startTime;
    TextView endTime;
    TextView selecttype;
    /**
     * Display names and type codes for the type filter, filled together by getfindTableAll so that
     * index i in one belongs to index i in the other; both stay null until that request returns at
     * least one row.
     */
    ArrayList textList;
    ArrayList valueList;
    EditText search;
    ImageView menu;
    /**
     * True while the filter panel menuLl is visible.
     */
    boolean swiftMenu = false;
    /**
     * Filter values sent with every loadData request; empty strings are sent when no filter is
     * set, and dates use the yyyy-MM-dd pattern.
     */
    String startTimeStr = "";
    String endTimeStr = "";
    String selecttypeStr = "";
    String searchStr = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.apply_fragment, container, false);
    }

    /**
     * Any MessageEvent reloads page 1 on the main thread as a refresh (flag 1).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        page=1;
        loadData(1);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when a subscriber is registered twice; onStart runs on each return to
        // the foreground while unregister waits for onDestroy, so the catch absorbs the repeated
        // registration.
        try {
            EventBus.getDefault().register(this);
        }catch (Exception e){}
        // These lookups go through the activity window, which contains this fragment's inflated
        // layout once it is attached.
        no = getActivity().findViewById(R.id.no);
        menuLl = getActivity().findViewById(R.id.menuLl);
        startTime = getActivity().findViewById(R.id.startTime);
        endTime = getActivity().findViewById(R.id.endTime);
        selecttype = getActivity().findViewById(R.id.selecttype);
        selecttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // If the types have not arrived yet, textList is null and the exception is
                    // caught below, so no dialog opens.
                    final String[] titles = (String[]) textList.toArray(new String[textList.size()]);
                    final String[] titlesValue = (String[]) valueList.toArray(new String[valueList.size()]);
                    builder.setItems(titles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking item i shows titles[i] and sends titlesValue[i] as
                            // processName; loadData(0) restarts the list from page 1.
                            selecttype.setText(titles[which]);
                            selecttypeStr = titlesValue[which];
                            dialog.dismiss();
                            loadData(0);
                        }
                    });
                    builder.show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        search = getActivity().findViewById(R.id.search);
        menu = getActivity().findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The first tap opens the panel; the next tap closes it, restores the placeholder
            // labels, clears all four filters and reloads page 1 with no filters.
            if(!swiftMenu) {
                menuLl.setVisibility(View.VISIBLE);
                swiftMenu = true;
            }else {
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
                loadData(0);
            }
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The picker is limited by setYearLimt(5) and shows year, month and day.
                    // Choosing a start date only stores it; it takes effect at the next reload,
                    // triggered by the end date, type, search or menu.
                    DatePickDialog dialog = new DatePickDialog(getActivity());
                    dialog.setYearLimt(5);
                    dialog.setTitle("选择时间");
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    dialog.setOnChangeLisener(null);
                    dialog.setOnSureLisener(new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            startTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                            // The same yyyy-MM-dd pattern is used for the label and for the
                            // beginTime value sent to the server.
                            startTimeStr = DateFormat.format("yyyy-MM-dd", date).toString();
                        }
                    });
                    dialog.show();
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(getActivity());
                dialog.setYearLimt(5);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMD);
                dialog.setMessageFormat("yyyy-MM-dd");
                dialog.setOnChangeLisener(null);
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        endTime.setText(DateFormat.format("yyyy-MM-dd", date).toString());
                        endTimeStr = DateFormat.format("yyyy-MM-dd", date).toString();
                        // Choosing an end date reloads from page 1 at once, using whichever start
                        // date is stored.
                        loadData(0);
                    }
                });
                dialog.show();
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; any other action returns false so
                // the default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchStr = v.getText().toString();
                    // The keyboard is hidden only when some view has focus and a window token,
                    // because hideSoftInputFromWindow needs that token.
                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(im.isActive()){
                        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    loadData(0);
                    return true;
                }
                return  false;
            }
        });

        xietong01 = getActivity().findViewById(R.id.xietong01);
        xietong01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three shortcuts open WorkflowActivity and differ only in the "leibie" extra:
                // 4, 2 and 3 respectively.
                startActivity(new Intent(getActivity(), WorkflowActivity.class).putExtra("leibie", "4"));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        xietong02 = getActivity().findViewById(R.id.xietong02);
        xietong02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WorkflowActivity.class).putExtra("leibie", "2"));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        xietong03 = getActivity().findViewById(R.id.xietong03);
        xietong03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WorkflowActivity.class).putExtra("leibie", "3"));
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        mRecyclerView = getActivity().findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh resets page before loading, so it always fetches page 1.
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // Incrementing first means that after page 1 the next load-more requests page 2.
                page++;
                loadData(2);
            }
        });
        // userId must be set before the first loadData call below, because every request sends it.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
        userId = sharedPreferences.getString("currentuser", "");
        // Both requests run asynchronously and their replies can arrive in either order, so the
        // type dialog may be opened before the types are known.
        getfindTableAll();
        loadData(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Expects a "list" array whose objects carry tableName and tableType. An empty array leaves
     * both lists as they were, which is null on the first call. A row that fails to parse is
     * logged and the loop moves on.
     */
    private void getfindTableAll(){
        ArrayMap<String, Object> map = new ArrayMap<>();
        Okhttp3.postJSON(getActivity(), "/api/process/service/findTableAll", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                String content = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray data = new JSONArray(jsonObject.getString("list"));
                    if(data.length()>0){
                        textList = new ArrayList();
                        valueList = new ArrayList();
                        for(int i = 0;i < data.length();i++){
                            try {
                                JSONObject jobj = data.getJSONObject(i);
                                textList.add(jobj.getString("tableName"));
                                valueList.add(jobj.getString("tableType"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    // flag: 0 = initial load, 1 = refresh, 2 = load more
    public void loadData(final int flag) {
        // Flag 0 always restarts at page 1, while flags 1 and 2 use page as the loading listener
        // set it.
        if (flag == 0) {
            page = 1;
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        // After an initial load and two load-mores page is 3, so with size 10 the server is asked
        // for rows 21 to 30.
        map.put("page", String.valueOf(page));
        map.put("size", "10");
        map.put("userId", userId);
        map.put("beginTime", startTimeStr);
        map.put("endTime", endTimeStr);
        map.put("processName", selecttypeStr);
        map.put("search", searchStr);
        Okhttp3.postJSON(getActivity(), "/api/process/service/taskList", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info)  {
                String content = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The list is shown for any response that parses as JSON; an empty initial
                    // result hides it again below.
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // The code is compared as a string. On a non-200 code with flag 0 nothing
                    // below changes the list.
                    if (jsonObject.getString("code").equals("200")) {
                        if (flag == 0) {
                            listData = new JSONArray(jsonObject.getString("list"));
                            if(listData!=null&&listData.length()>0){
                                // When the first page has rows the adapter is replaced and
                                // refresh() then calls the loading listener's onRefresh, which
                                // reloads page 1 with flag 1.
                                mAdapter = new ApplyAdapter(listData,ApplyFragment.this,getActivity());
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }else{
                                // An empty first page still gets an adapter so later refreshes and
                                // load-mores have one, but the list itself is hidden.
                                mAdapter = new ApplyAdapter(listData,ApplyFragment.this,getActivity());
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        }else if (flag == 1) {
                            // A refresh replaces listData with page 1 alone, and builds the adapter
                            // if no earlier initial load did.
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (listData != null) {
                                if (mAdapter == null) {
                                    mAdapter = new ApplyAdapter(listData,ApplyFragment.this,getActivity());
                                    mRecyclerView.setAdapter(mAdapter);
                                } else {
                                    mAdapter.more(listData);
                                }
                                mRecyclerView.refreshComplete();
                            }
                        }else if(flag==2){
                            // The new rows are appended to listData so that row indices stay
                            // continuous for click. For example, with 10 rows shown and 10 new
                            // ones, the new rows get indices 10 to 19 and the adapter receives the
                            // whole array.
                            listData2 = new JSONArray(jsonObject.getString("list"));
                            if(listData2!=null&&listData2.length()>0){
                                try {
                                    for (int i=0 ; i<listData2.length(); i++){
                                       listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // An empty page marks the end of the data, so the list stops
                                // offering further load-more.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // The placeholder appears only after an initial load with zero rows;
                        // refresh and load-more always hide it.
                        no.setVisibility(flag == 0 && listData.length() == 0 ? View.VISIBLE : View.GONE);
                    }else if (flag == 1) {
                        mRecyclerView.refreshComplete();
                    }else if (flag == 2) {
                        // A rejected load-more undoes the increment from onLoadMore, so the next
                        // pull asks for the same page again.
                        page--;
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or one missing "code" or "list", disables
                    // load-more; if this was page 1, the empty placeholder is shown instead of the
                    // list.
                    mRecyclerView.setNoMore(true);
                    if(page==1){
                        mRecyclerView.setVisibility(View.GONE);
                        no.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
                // Runs after every response that reaches onSuccess, whatever its code or parse
                // result.
                getMesCount();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Only the refresh and load-more spinners are stopped; a failed initial load
                // leaves the screen as it was.
                if (flag == 1) {
                    mRecyclerView.refreshComplete();
                } else if (flag == 2) {
                    page--;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Reads data.backlog from the unread-message endpoint as a number in text, for example "7"
     * becomes 7, and passes it to MainActivity.setMarker; it is not called on a non-200 code or a
     * parse error.
     */
    private void getMesCount(){
        ArrayMap<String, Object> map = new ArrayMap<>();
        Okhttp3.get("/api/msg/getUnReadMsg", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info)  {
                String content = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getString("code").equals("200")) {
                        JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
                        MainActivity.setMarker(Integer.valueOf(jsonObjectData.getString("backlog")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Nothing is updated on failure, so MainActivity.setMarker is not called.
                info.getRetDetail();
            }
        });

    }
    /**
     * Adapter callback for a row tap; the view's tag holds the row's index in listData as text, so
     * tag "3" selects the fourth row.
     */
    @Override
    public void click(View v) {
        try {
            JSONObject jsonObject = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            Intent intent = null;
            // This bundle goes to the target screen under the "Message" extra, with "all" carrying
            // the whole row as JSON text.
            Bundle bundle = new Bundle();
            bundle.putString("jsonFormData", jsonObject.getString("jsonFormData"));
            bundle.putString("processInstanceId", jsonObject.getString("processInstanceId"));
            bundle.putString("all", jsonObject.toString());
            bundle.putString("id", jsonObject.getString("id"));
            bundle.putString("leibie", jsonObject.getString("leibie"));
            // The row's tableType chooses the detail screen; a code not matched below leaves
            // intent null and the tap does nothing.
            if(jsonObject.getString("tableType").equals("TABLE_RZSQD")){
                intent = new Intent(getActivity(), EntryActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_JLD")){
                intent = new Intent(getActivity(), RewardActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_BZD")){
                intent = new Intent(getActivity(), SubsidyActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_KKD")){
                intent = new Intent(getActivity(), DeductionActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_ZZSQD")){
                intent = new Intent(getActivity(), FormalActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_BGSQD")){
                intent = new Intent(getActivity(), ChangeActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_SBSQD")){
                intent = new Intent(getActivity(), SocialActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_WCKQD")){
                intent = new Intent(getActivity(), AttMapActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_QJD")){
                intent = new Intent(getActivity(), LeaveActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_XJD")){
                intent = new Intent(getActivity(), CancelLeaveActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_JGD")){
                intent = new Intent(getActivity(), SubPostActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_LZSQD")){
                intent = new Intent(getActivity(), QuitActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_GWTXD")){
                intent = new Intent(getActivity(), AdjuetPostActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_ZGD")){
                intent = new Intent(getActivity(), AddPostActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_GWQTD")){
                intent = new Intent(getActivity(), PostSwichActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_JGSQD")){
                intent = new Intent(getActivity(), ParttimeActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_JBD")){
                intent = new Intent(getActivity(), OverTimeActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_TGTXD")){
                intent = new Intent(getActivity(), AdjustingActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_QXJGD")){
                intent = new Intent(getActivity(), Cancel_ParttimeActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_CXD")){
                intent = new Intent(getActivity(), ChuanxiuActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_TSKQD")){
                intent = new Intent(getActivity(), SpecialActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_QXTSKQD")){
                intent = new Intent(getActivity(), CancelSpecialActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_GWHTD")){
                intent = new Intent(getActivity(), IntermodulationActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_DFGZSQD")){
                intent = new Intent(getActivity(), SubstituteWagesActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_ZKFD")){
                intent = new Intent(getActivity(), TemporarySendActivity.class);
            }else if(jsonObject.getString("tableType").equals("TABLE_ZFHFD")){
                intent = new Intent(getActivity(), TemRecoveryActivity.class);
            }
            // The slide animation is applied only when a screen was actually started.
            if(intent!=null) {
                intent.putExtra("Message", bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        } catch (JSONException e) {
            // A row missing any of the keys read above fails before any screen opens, and the
            // error is only logged.
            e.printStackTrace();
        }
    }
}
