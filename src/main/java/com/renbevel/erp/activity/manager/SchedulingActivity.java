/*
 * Lists the staff of one department page by page in a pull-to-refresh list, and opens the
 * scheduling editor for a tapped person. The department id comes back from SelectDep through
 * onActivityResult, which triggers the first load. After that, the XRecyclerView listener drives
 * refreshes and load-more. loadData posts the department id with the shared page counter and a
 * page size of 25, and its mode argument decides whether the reply builds a new adapter, replaces
 * the list or appends to it. listData holds every row shown, and click indexes into it by the
 * row's tag.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.SchedulingAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingActivity extends BaseActivity implements SchedulingAdapter.Callback{
    String id;
    EditText name;
    TextView no;
    ImageView back;
    /**
     * All rows currently handed to the adapter; click reads a person's id from it by position, so
     * it must grow in step with what is displayed.
     */
    private JSONArray listData;
    /**
     * Only the most recent load-more page, copied into listData before the adapter is updated.
     */
    private JSONArray listData2;
    private XRecyclerView mRecyclerView;
    private SchedulingAdapter mAdapter;
    /**
     * 1-based page number sent with each request; refresh resets it, load-more increments it
     * before the request, and endLoading rolls it back when a load-more fails.
     */
    private int page = 1;
    String strTime = "";
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        no = findViewById(R.id.no);
        name = findViewById(R.id.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SchedulingActivity.this, SelectDep.class);
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        View header = LayoutInflater.from(this).inflate(R.layout.scheduling_header,(ViewGroup) findViewById(android.R.id.content),false);
        mRecyclerView.addHeaderView(header);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so the server returns the first page again.
                page = 1;
                loadData(1);
            }
            @Override
            public void onLoadMore() {
                // Advanced before the request; if it fails, endLoading undoes this so the next
                // scroll asks for the same page, e.g. page 2 fails and the counter goes back to 1.
                page++;
                loadData(2);
            }
        });
        // id is never assigned before this point, so nothing loads until a department is picked.
        if(id!=null){
            loadData(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also covers the picker being closed without returning data.
        if(data==null){
            return;
        }
        if(requestCode==1){
            // A newly picked department loads with mode 0, which builds a fresh adapter.
            id = data.getStringExtra("id");
            loadData(0);
        }
    }

    /**
     * type is 0 for the first load of a department, 1 for pull-to-refresh and 2 for load-more;
     * both the reply and a failure are handled per mode.
     */
    public void loadData(int type){
        showProgressDialog(SchedulingActivity.this);
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("bId",id);
        map.put("page",String.valueOf(page));
        map.put("size","25");
        Okhttp3.postJSON(SchedulingActivity.this, "/api/org/findUserByBrIdAndworkState", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(json);
                    // A non-200 code only closes the spinner for the current mode; rows already on
                    // screen stay.
                    if (result.getString("code").equals("200")) {
                        if(type==0){
                            listData = new JSONArray(result.getString("list"));
                            if(listData!=null){
                                mAdapter = new SchedulingAdapter(listData, SchedulingActivity.this, SchedulingActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        }else if(type==1){
                            // Refresh replaces the whole list with the returned page and passes it
                            // to the adapter's more.
                            listData = new JSONArray(result.getString("list"));
                            if(listData!=null){
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        }else if(type==2){
                            // Load-more appends the page's items onto listData so earlier row
                            // positions stay valid for click; e.g. 25 rows plus a page of 10 gives
                            // 35, and the full array is passed to more.
                            listData2 = new JSONArray(result.getString("list"));
                            if(listData2!=null && listData2.length()>0){
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        listData.put(listData2.get(i));
                                    }
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }else{
                                // An empty page tells the list there is nothing more to load.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        mRecyclerView.setVisibility(View.VISIBLE);
                        no.setVisibility(View.GONE);
                    }else{
                        endLoading(type);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed ends paging; on the first page it also swaps
                    // the list for the empty-state view.
                    mRecyclerView.setNoMore(true);
                    if(page==1){
                        no.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                endLoading(type);
            }
        });
    }

    /**
     * Closes whichever spinner the mode opened; mode 0 needs nothing here, and mode 2 also undoes
     * the page advance.
     */
    private void endLoading(int type){
        if(type==1){
            mRecyclerView.refreshComplete();
        }else if(type==2){
            page--;
            mRecyclerView.loadMoreComplete();
        }
    }

    @Override
    public void click(View v) {
        try {
            // The clicked view's tag holds the row position as text and is used as an index into
            // listData; the selected person's id is passed to the editor.
            JSONObject jo = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            String id = jo.getString("id");
            Intent intent = new Intent(SchedulingActivity.this, SchedulingEditActivity.class).putExtra("id", id);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
