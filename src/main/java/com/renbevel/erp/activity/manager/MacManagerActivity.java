/*
 * Manages the Wi-Fi MAC addresses tied to a department. A department is picked through SelectDep,
 * which sets id and label, and its MAC list is then fetched page by page into a pull-to-refresh
 * list. The save button opens an add dialog prefilled with the department label and macName, the
 * Wi-Fi name the server returns for the currently connected network's MAC. Rows call back through
 * click to delete an entry after confirmation, and a successful delete reloads from page one.
 * listData accumulates every loaded page, so row indexes in click refer to the whole list.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MacmanagerAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AlertAddDialog;
import com.renbevel.erp.util.AlertDialog;
import com.renbevel.erp.util.DeviceInfo;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.ToastUtil;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MacManagerActivity extends BaseActivity implements MacmanagerAdapter.Callback {
    Button login_btn;
    EditText name;
    /**
     * id stays null until SelectDep returns a result. Both the add button and loadData depend on
     * it.
     */
    String id, label;
    TextView title;

    String strTime = "";

    private XRecyclerView mRecyclerView;
    private MacmanagerAdapter mAdapter;
    /**
     * listData holds every row loaded so far. listData2 holds only the most recent load-more page
     * before it is appended.
     */
    private JSONArray listData, listData2;
    /**
     * The 1-based page number sent to the server. Load-more moves it forward, and a failed
     * load-more moves it back.
     */
    private int page = 1;
    ImageView back;
    /**
     * Starts as "" and stays that way unless getMacName gets a "200" response.
     */
    String macName = "";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macmanager);
        StatusBarUtil.setImmersiveStatusBar(MacManagerActivity.this, true);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused until a department has been chosen, because the save request
                // sends id as branchId.
                if (id == null) {
                    ToastUtil.showToast(getApplicationContext(), "请选择部门");
                } else {
                    new AlertAddDialog(MacManagerActivity.this, 0, label, macName).builder()
                            .setTitle("添加地址")
                            .setMsg("")
                            .setPositiveButton("保存", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog's input fields are reached through static fields
                                    // on AlertAddDialog. Only the name is checked for emptiness;
                                    // the MAC is sent as typed.
                                    if (AlertAddDialog.edit_msg.getText().toString().equals("")) {
                                        ToastUtil.showToast(getApplicationContext(), "请输入名称");
                                    } else {
                                        showProgressDialog(MacManagerActivity.this);
                                        ArrayMap<String, Object> paramMap = new ArrayMap<>();
                                        paramMap.put("mac", AlertAddDialog.edit_mac.getText().toString());
                                        paramMap.put("wifiName", AlertAddDialog.edit_msg.getText().toString());
                                        paramMap.put("branchId", id);
                                        Okhttp3.postJSON(MacManagerActivity.this, "/api/org/saveMacBranch", paramMap, new Callback() {
                                            @Override
                                            public void onSuccess(HttpInfo info) {
                                                hideProgressDialog();
                                                String result = info.getRetDetail();
                                                try {
                                                    JSONObject jsonobj = new JSONObject(result);
                                                    Toast.makeText(getApplicationContext(), jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                                                    // The server message is shown whatever the code is.
                                                    // On success the whole activity closes instead of
                                                    // reloading the list.
                                                    if (jsonobj.getString("code").equals("200")) {
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpInfo info) throws IOException {
                                                hideProgressDialog();
                                                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                            .show();
                }

            }

        });

        title = findViewById(R.id.title);
        title.setText("MAC地址管理");

        name = findViewById(R.id.name);

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(new Intent(MacManagerActivity.this, SelectDep.class), 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });

        mRecyclerView = this.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // The content view is passed as parent only so the header gets proper layout params. With
        // false, it is not attached there and is added to the list as a header instead.
        View infoView = LayoutInflater.from(MacManagerActivity.this).inflate(R.layout.mac_header, (ViewGroup) findViewById(android.R.id.content), false);
        mRecyclerView.addHeaderView(infoView);

        //滑动监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and uses flag 1, which hands the fresh page
                // to the existing adapter.
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request. If it fails, onFailure in loadData decrements it
                // so the same page is asked for again.
                page += 1;
                loadData(2);
            }
        });

        if (id != null) {
            loadData(0);
        }

        getMacName();

    }

    /**
     * Looks up the server-side Wi-Fi name for the MAC of the connected network, so the add dialog
     * can offer it. Failures are silent and leave macName unchanged.
     */
    protected void getMacName() {
        String macAddress = DeviceInfo.getConnectedWifiMacAddress(MacManagerActivity.this);
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        paramMap.put("mac", macAddress);
        Okhttp3.postJSON(MacManagerActivity.this, "/api/org/findWifiNameByMac", paramMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    if (jsonobj.getString("code").equals("200")) {
                        macName = jsonobj.getString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, for example when SelectDep is closed without a choice, keeps the current
        // department and list. resultCode is not checked.
        if (data != null) {
            if (requestCode == 1) {
                id = data.getStringExtra("id");
                label = data.getStringExtra("label");
                // Picking a department always reloads from the first page with a new adapter.
                loadData(0);
            }
        }

    }

    /**
     * flag 0 is a first load (page reset to 1, new adapter), flag 1 a pull-to-refresh of page 1
     * into the existing adapter, and flag 2 a load-more that appends to listData. With size 15,
     * page 1 returning 15 rows and a load-more at page 2 returning 3 leaves listData at 18 rows,
     * and all of them go to the adapter.
     */
    public void loadData(final int flag) {
        showProgressDialog(MacManagerActivity.this);
        ArrayMap<String, Object> paramMap = new ArrayMap<>();
        if (flag == 0) {
            page = 1;
        }
        paramMap.put("branchId", id);
        paramMap.put("page", String.valueOf(page));
        paramMap.put("size", "15");

        Okhttp3.postJSON(MacManagerActivity.this, "/api/org/findMacByBranchId", paramMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    if (jsonobj.getString("code").equals("200")) {
                        if (flag == 0) {
                            // A new adapter is built over this page, replacing any earlier one.
                            // refresh() is then called on the view.
                            listData = new JSONArray(jsonobj.getString("list"));
                            if (listData != null) {
                                mAdapter = new MacmanagerAdapter(listData, MacManagerActivity.this, MacManagerActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                                mRecyclerView.refresh();
                            }
                        } else if (flag == 1) {
                            listData = new JSONArray(jsonobj.getString("list"));
                            if (listData != null) {
                                // Uses the adapter created by an earlier flag 0 load, and ends the
                                // pull-to-refresh indicator.
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {
                            listData2 = new JSONArray(jsonobj.getString("list"));
                            if (listData2 != null && listData2.length() > 0) {
                                try {
                                    for (int i = 0; i < listData2.length(); i++) {
                                        // Rows are copied one by one into listData, so indexes
                                        // from earlier pages stay valid for click.
                                        listData.put(listData2.get(i));
                                    }
                                    // The adapter gets the full accumulated list, not just the new
                                    // page.
                                    mAdapter.more(listData);
                                    mRecyclerView.loadMoreComplete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page means nothing is left, so load-more is turned off
                                // for the list.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs only for a "200" response, undoing a GONE set by an earlier parse
                        // failure.
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A bad body or missing "list" stops further load-more. The list is hidden
                    // only if the failure was on the first page, so rows already loaded stay
                    // visible.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                // Only the indicator matching the flag is stopped. A flag 0 failure leaves the
                // current list as it was.
                if (flag == 1) {
                    mRecyclerView.refreshComplete();
                } else if (flag == 2) {
                    // Undoes the increment from onLoadMore so the next attempt asks for the same
                    // page.
                    page -= 1;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void click(final View v) {
        new AlertDialog(MacManagerActivity.this, 0, "")
                .builder().setTitle("提示").setMsg("确定操作吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        try {
                            // Integer.valueOf parses the tag, and the row at that index supplies
                            // branchMacId. A missing key throws JSONException, which is caught
                            // below, so no request is sent.
                            String branchMacId = ((JSONObject) listData.get(Integer.valueOf(v.getTag().toString()))).getString("branchMacId");
                            ArrayMap<String, Object> paramMap = new ArrayMap<>();
                            paramMap.put("branchMacId", branchMacId);
                            Okhttp3.postJSON(MacManagerActivity.this, "/api/org/delMacBranch", paramMap, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    String result = info.getRetDetail();
                                    try {
                                        JSONObject jsonobj = new JSONObject(result);
                                        if (jsonobj.getString("code").equals("200")) {
                                            // After a delete the list reloads from page 1 with a
                                            // new adapter, which drops any extra pages loaded
                                            // before.
                                            loadData(0);
                                        } else {
                                            Toast.makeText(getApplicationContext(), jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    // No progress dialog is shown for the delete, so only this
                                    // toast reports a network failure.
                                    Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
}
