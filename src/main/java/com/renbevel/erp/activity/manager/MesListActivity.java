/*
 * Shows the user's messages as a paged list, lets them open, mark read or delete a message, and
 * tells the server when messages are marked read in bulk. loadData requests one page of ten from
 * the server. Depending on its flag, it builds the adapter, hands it a new list, or appends to
 * listData. The adapter calls back into click and longClick with the row position in the view tag.
 * Those read listData by that position and call MesOperation, which updates or removes the same
 * entry and passes the array back to the adapter. page and listData are shared by every callback,
 * so a failed or rejected load-more steps page back.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MyMesAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyMesAdapter.Callback so rows forward taps and long presses here; the adapter is
 * built with this activity passed in twice.
 */
public class MesListActivity extends BaseActivity implements MyMesAdapter.Callback{
    ImageView back;
    TextView allread;
    TextView no;
    /**
     * Rows currently shown; click, longClick and MesOperation all index into it by the position
     * string stored in each row's tag.
     */
    private JSONArray listData;
    private XRecyclerView mRecyclerView;
    private MyMesAdapter mAdapter;
    /**
     * One-based page number sent with each request. Load-more raises it before sending and lowers
     * it again if that request fails or gets another code; e.g. 3 becomes 4, then goes back to 3.
     */
    private int page = 1;
    /**
     * Holds only the page fetched by the latest load-more; its items are then copied onto
     * listData.
     */
    private JSONArray listData2;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_list);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends msgAction "1" before closing; the reply arrives asynchronously and on code
                // 200 reloads page 1 through loadData(1).
                allreadFun("1");
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        no=findViewById(R.id.no);
        allread=findViewById(R.id.allread);
        allread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button sends msgAction "0"; on success the list is hidden and
                // reloaded from page 1.
                allreadFun("0");
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, so a later load-more asks for page 2.
                page=1;
                loadData(1); // 1代表刷新列表
            }
            @Override
            public void onLoadMore() {
                page=page+1;
                loadData(2); // 2代表加载更多列表
            }
        });
        // Flag 2 calls into mAdapter, so this first load or a refresh must succeed before
        // load-more can update the list.
        loadData(0);
    }
    //全部已读
    public void allreadFun(String type){
        // Both callers hit the same endpoint with different msgAction values; a failed request is
        // ignored and leaves the list as it was.
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("msgAction",type);
        Okhttp3.get("/api/msg/updeteStatusAll", map, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                org.json.JSONObject jsonObject = null;
                try {
                    jsonObject  = new org.json.JSONObject(result);
                    // Only code "200" reloads; the list stays hidden until a successful load in
                    // loadData makes it visible again.
                    if (jsonObject.getString("code").equals("200")){
                        mRecyclerView.setVisibility(View.GONE);
                        page=1;
                        loadData(1);
                    }
                } catch (JSONException e) {
                }

            }
        });

    }
    // 1代表刷新列表 0代表第一次加载
    public void loadData(final int flag){
        ArrayMap<String,Object> map = new ArrayMap<>();
        // page is read when the request is built, so the caller must set it first, as onRefresh
        // and onLoadMore do.
        map.put("page",String.valueOf(page));
        map.put("size","10");
        Okhttp3.postJSON(this,"/api/msg/findMsgByDynamic", map, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On transport failure only the refresh or load-more spinner is stopped; the first
                // load (flag 0) has no spinner to stop.
                if (flag==1){
                    mRecyclerView.refreshComplete();
                }else if (flag==2){
                    page=page-1;
                    mRecyclerView.loadMoreComplete();
                }
            }
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                JSONObject jsonObject = null;
                try {
                    jsonObject  = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")){
                        if (flag ==0){
                            //加载 item
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (null != listData) {
                                mAdapter = new MyMesAdapter(listData, MesListActivity.this,MesListActivity.this,true);
                                mRecyclerView.setAdapter(mAdapter);
                                // XRecyclerView.refresh() starts a pull-down refresh, which runs
                                // onRefresh and so loads page 1 again through loadData(1).
                                mRecyclerView.refresh();
                            }
                        }else if(flag==1){
                            //下拉刷新
                            listData = new JSONArray(jsonObject.getString("list"));
                            if (null != listData) {
                                // A refresh passes the new page to the adapter through more(), the
                                // same call used after appending, or builds the adapter if the
                                // first load did not.
                                if (mAdapter == null) {
                                    mAdapter = new MyMesAdapter(listData, MesListActivity.this,MesListActivity.this,true);
                                    mRecyclerView.setAdapter(mAdapter);
                                } else {
                                    mAdapter.more(listData);
                                }
                                mRecyclerView.refreshComplete();
                            }
                        }else if(flag==2){
                            // An appended page is parsed on its own, then copied item by item onto
                            // the end of listData, so earlier rows keep their positions; e.g. 10
                            // rows plus a page of 4 gives positions 0 to 13.
                            listData2 = new JSONArray(jsonObject.getString("list"));
                            if (null != listData2) {
                                try {
                                    for (int i=0;i<listData2.length();i++){
                                        listData.put(listData2.get(i));
                                    }
                                    // The whole grown array goes back to the adapter, not just the
                                    // new page.
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Any 200 reply that parses hides the empty view and shows the list,
                        // whatever the flag.
                        no.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }else if (flag==1){
                        mRecyclerView.refreshComplete();
                    }else if (flag==2){
                        page=page-1;
                        mRecyclerView.loadMoreComplete();
                    }
                } catch (JSONException e) {
                    // list 为空
                    mRecyclerView.setNoMore(true);
                    // A reply without a parsable list also ends load-more; the empty view is shown
                    // only on page 1, because with a higher page earlier rows are already on
                    // screen.
                    if (page==1){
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
            // The row's tag carries its position as text, which is parsed back to an index into
            // listData.
            JSONObject message = (JSONObject) listData.get(Integer.valueOf(v.getTag().toString()));
            final String id = message.getString("id");
            // Status "1" is sent back as "2", which MesOperation writes into the entry on success;
            // the tap goes on to open the message without waiting for that reply.
            if (message.getString("status").equals("1")){
                MesOperation(id,"2",v.getTag().toString(),message);
            }
            JSONObject messageData = null;
            try {
                // "data" holds a nested JSON string; when it is missing or not an object,
                // messageData stays null and the message itself is used instead.
                messageData = new JSONObject(message.getString("data"));
            }catch ( Exception e){
            }
            if (messageData != null) {
                try {
                    // getString throws when a key is missing rather than returning null. So a
                    // missing "all" or any other form key jumps to the empty catch below, skipping
                    // the return, and the action check then runs on the parsed data.
                    if ( messageData.getString("all")!=null ){
                        // The form screen receives these five fields in a Bundle stored under the
                        // extra "Message".
                        Bundle myBundle = new Bundle();
                        myBundle.putString("jsonFormData",messageData.getString("jsonFormData"));
                        myBundle.putString("processInstanceId",messageData.getString("processInstanceId"));
                        myBundle.putString("all",messageData.getString("all"));
                        myBundle.putString("id", messageData.getString("id"));
                        myBundle.putString("leibie", messageData.getString("leibie"));
                        Intent intent=null;
                        // tableType picks the form screen; an unknown value leaves intent null
                        // and nothing opens.
                        if (messageData.getString("tableType").equals("TABLE_RZSQD")){
                            intent = new Intent(this, EntryActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_JLD")){
                            intent = new Intent(this, RewardActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_BZD")){
                            intent = new Intent(this, SubsidyActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_KKD")){
                            intent = new Intent(this, DeductionActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_ZZSQD")){
                            intent = new Intent(this, FormalActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_BGSQD")){
                            intent = new Intent(this, ChangeActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_SBSQD")){
                            intent = new Intent(this, SocialActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_WCKQD")){
                            intent = new Intent(this, AttMapActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_QJD")){
                            intent = new Intent(this, LeaveActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_XJD")){
                            intent = new Intent(this, CancelLeaveActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_JGD")){
                            intent = new Intent(this, SubPostActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_LZSQD")){
                            intent = new Intent(this, QuitActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_GWTXD")){
                            intent = new Intent(this, AdjuetPostActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_ZGD")){
                            intent = new Intent(this, AddPostActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_GWQTD")){
                            intent = new Intent(this, PostSwichActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_JGSQD")){
                            intent = new Intent(this, ParttimeActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_JBD")){
                            intent =new Intent(this, OverTimeActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_TGTXD")){
                            intent =new Intent(this, AdjustingActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_QXJGD")){
                            intent =new Intent(this, Cancel_ParttimeActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_CXD")){
                            intent =new Intent(this, ChuanxiuActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_TSKQD")){
                            intent =new Intent(this, SpecialActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_QXTSKQD")){
                            intent =new Intent(this, CancelSpecialActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_GWHTD")){
                            intent =new Intent(this, IntermodulationActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_DFGZSQD")){
                            intent =new Intent(this, SubstituteWagesActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_ZKFD")){
                            intent =new Intent(this, TemporarySendActivity.class);
                        }else if (messageData.getString("tableType").equals("TABLE_ZFHFD")){
                            intent =new Intent(this, TemRecoveryActivity.class);
                        }
                        if (intent != null){
                            intent.putExtra("Message",myBundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                        }
                    }
                    // Reached only when every read above succeeded, so such a message never falls
                    // through to the action check.
                    return;
                }catch (Exception e){
                }
            } else {
                // data 无法解析时按消息本身处理
                messageData = message;
            }
            try {
                // Action "6" opens a web page for the message id; other actions do nothing, and a
                // missing key is swallowed.
                if (messageData.getString("action").equals("6")){
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("id",messageData.getString("id"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                }
            }catch (Exception e){
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void longClick(View v) {
        try {
            // Position and message are fixed before the dialog opens, so confirming acts on the
            // row that was long-pressed.
            final String position = v.getTag().toString();
            final JSONObject message = (JSONObject) listData.get(Integer.valueOf(position));
            final String id = message.getString("id");
            new AlertDialog(this, 0, "").builder().setTitle("提示").setMsg("确定删除吗？").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status "3" asks the server to delete; the negative button only closes the
                    // dialog.
                    MesOperation(id,"3",position,message);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends the new status for one message and, on code 200, mirrors it locally. Status "3"
     * removes the entry at position from listData and shows the server's msg; any other status
     * stores the entry back with status "2". The adapter then gets the whole array again, while
     * failures and non-200 replies leave listData untouched.
     */
    private void MesOperation(String id,final String status,final String  position,final JSONObject map){
        ArrayMap<String,Object> map2 = new ArrayMap<>();
        map2.put("msgId",id);
        map2.put("status",status);
        Okhttp3.postJSON(this,"/api/msg/updeteStatus", map2, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                JSONObject jsonObject = null;
                try {
                    jsonObject  = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")){
                        if (status.equals("3")){
                            Toast.makeText(MesListActivity.this.getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            // Removing shifts each later entry down by one index; e.g. deleting
                            // position 2 of 5 leaves positions 0 to 3.
                            listData.remove(Integer.valueOf(position));
                        }else{
                            map.put("status", "2");
                            // put at an existing index replaces that entry instead of appending.
                            listData.put(Integer.valueOf(position),map);
                        }
                        mAdapter.more(listData);
                    }

                } catch (JSONException e) {
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The system back key does what the back icon does: send msgAction "1", close, and play
        // the same exit animation.
        super.onBackPressed();
        allreadFun("1");
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

}
