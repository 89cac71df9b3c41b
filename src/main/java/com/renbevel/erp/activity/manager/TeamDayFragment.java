/*
 * Shows one team's scheduling records for a single day, filtered by branch and by a set of
 * scheduling-status chips kept in a side drawer. onStart looks up views through the hosting
 * activity and wires the date picker, the branch selector, the drawer and the paged list; on the
 * first start it also loads today's list and builds the chips through getInfo. The selected day
 * strTime, the branch id and the chip values in StatusList are shared state that loadData sends
 * with every request. Choosing a date, getting a branch back from SelectDep, or pressing the
 * drawer's complete button resets to page 1 and rebuilds the list. Paging follows the
 * refresh/load-more pattern, and loadFailed rolls back the page counter when a request fails.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.renbevel.erp.R;
import com.renbevel.erp.adapter.TeamSigniinAdapter;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.AutoNextLineLinearLayout;
import com.renbevel.erp.util.TimeUtils;
import com.google.android.material.navigation.NavigationView;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamDayFragment extends Fragment {
    TextView time, no;
    AutoNextLineLinearLayout typeLL;
    DrawerLayout drawer_layout;
    NavigationView nav_view;
    LinearLayout depll, filterll;
    LinearLayout complete;
    /**
     * Branch id returned by SelectDep. It stays null until a branch is chosen and is sent as
     * branchId either way.
     */
    String id;
    private XRecyclerView mRecyclerView;
    private TeamSigniinAdapter mAdapter;
    private int page = 1;
    private JSONArray listData, listData2;
    /**
     * Selected day as yyyy-MM-dd. It stays empty until the first onStart, which is how that first
     * start is detected.
     */
    String strTime = "";
    /**
     * itemValues of the selected chips, joined with commas into schedulingStatus.
     */
    ArrayList StatusList = new ArrayList();
    /**
     * Every chip TextView, in build order; initList walks it to reset chip colours.
     */
    ArrayList<TextView> TextListAll = new ArrayList();
    /**
     * itemValue of the first chip, which is selected by default and dropped as soon as any other
     * chip is picked.
     */
    String defVal = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the views are found later through getActivity().findViewById in onStart.
        return inflater.inflate(R.layout.teamday_fragment, container, false);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onStart() {
        super.onStart();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Adding 0 days leaves the calendar at the current time.
        calendar.add(Calendar.DATE, 0);
        time = getActivity().findViewById(R.id.time);
        // onStart runs each time the fragment starts again. Only the first run sets today's date
        // and loads data, so later starts keep the chosen date and list and just re-bind
        // listeners.
        boolean firstStart = strTime.isEmpty();
        if (firstStart) {
            strTime = df.format(calendar.getTime()).toString();
        }
        time.setText(strTime + " " + TimeUtils.dateToWeek(strTime));
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialog dialog = new DatePickDialog(getActivity());
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // The picked date replaces strTime, and the list reloads from page 1 with
                        // a new adapter.
                        strTime = DateFormat.format("yyyy-MM-dd", date).toString();
                        time.setText(strTime + " " + TimeUtils.dateToWeek(strTime));
                        page = 1;
                        loadData(0);

                    }
                });
                dialog.show();
            }
        });

        typeLL = getActivity().findViewById(R.id.typeLL);
        no = getActivity().findViewById(R.id.no);

        drawer_layout = getActivity().findViewById(R.id.drawer_layout);
        nav_view = getActivity().findViewById(R.id.nav_view);
        depll = getActivity().findViewById(R.id.depll);
        depll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectDep.class);
                // Request code 1 is the one onActivityResult matches to read the chosen branch.
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        filterll = getActivity().findViewById(R.id.filterll);
        filterll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer_layout.openDrawer(nav_view);
            }
        });

        complete = getActivity().findViewById(R.id.complete);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chip taps only change StatusList. The filter is applied here, when complete
                // closes the drawer and reloads page 1.
                drawer_layout.closeDrawer(nav_view);
                page = 1;
                loadData(0);
            }
        });

        mRecyclerView = getActivity().findViewById(R.id.recyclerview);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLoadingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                page = page + 1;
                loadData(2);
            }
        });
        // loadData runs before getInfo has built any chips, so the first request carries no
        // selected status. Filtering by status starts with the first complete press.
        if (firstStart) {
            loadData(0);
            getInfo();
        }
    }

    
    public void getInfo() {
        // Clears old chips first so that repeated calls don't stack duplicates.
        // TextListAll and StatusList are cleared on success to match.
        typeLL.removeAllViews();
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("groupChars", "schedulingStatus");
        Okhttp3.postJSON(getActivity(), "/api/msg/findDdItmeByChars", map, new Callback() {
            
            @Override
            public void onSuccess(HttpInfo info) {
                String mRetDetail = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(mRetDetail);
                    if (json.getString("code").equals("200")) {
                        // "data" holds an object as a string, so it is parsed again before the
                        // schedulingStatus array is read.
                        JSONObject d = new JSONObject(json.getString("data"));
                        JSONArray data = new JSONArray(d.getString("schedulingStatus"));
                        LayoutInflater mInflater = LayoutInflater.from(getActivity());
                        TextListAll.clear();
                        StatusList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);

                            View inflate = mInflater.inflate(R.layout.item_text, null);
                            TextView qita = inflate.findViewById(R.id.qita);
                            qita.setText(item.getString("itemText"));
                            qita.setTag(item.getString("itemValue"));
                            TextListAll.add(qita);
                            // The first chip starts selected. Its value becomes defVal and is the
                            // only entry in StatusList.
                            if (i == 0) {
                                defVal = item.getString("itemValue");
                                StatusList.add(defVal);
                                qita.setTextColor(getResources().getColor(R.color.actionsheet_blue));
                                qita.setBackgroundResource(R.drawable.textbtn_back2);
                            } else {
                                qita.setBackgroundResource(R.drawable.textbtn_back);
                                qita.setTextColor(getResources().getColor(R.color.sysColor));
                            }
                            int finalI = i;
                            qita.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The first chip is exclusive. Tapping it resets every
                                        // chip through initList(0), leaves StatusList holding only
                                        // its value, and re-highlights it.
                                        if (finalI == 0) {
                                            StatusList.clear();
                                            StatusList.add(item.getString("itemValue"));
                                            initList(0);
                                            qita.setTextColor(getResources().getColor(R.color.actionsheet_blue));
                                            qita.setBackgroundResource(R.drawable.textbtn_back2);
                                        } else {
                                            // Any other chip toggles. initList(1) resets only the
                                            // first chip, defVal is removed, and this chip's value
                                            // is added or removed. With default A: tapping B gives
                                            // [B], tapping C gives [B,C], and tapping B again
                                            // gives [C]. Tapping every chip off leaves the list
                                            // empty, and nothing adds defVal back.
                                            initList(1);
                                            StatusList.remove(defVal);

                                            if (StatusList.contains(item.getString("itemValue"))) {
                                                StatusList.remove(item.getString("itemValue"));
                                                qita.setTextColor(getResources().getColor(R.color.sysColor));
                                                qita.setBackgroundResource(R.drawable.textbtn_back);
                                            } else {
                                                StatusList.add(item.getString("itemValue"));
                                                qita.setTextColor(getResources().getColor(R.color.actionsheet_blue));
                                                qita.setBackgroundResource(R.drawable.textbtn_back2);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            typeLL.addView(inflate);
                        }
                    } else {
                        Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // 请求失败回调
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * With status 0, every chip gets the unselected colour and background. With any other status,
     * the loop returns after the first chip, so only chip 0 is reset. An empty TextListAll changes
     * nothing.
     */
    private void initList(int status) {
        for (int i = 0; i < TextListAll.size(); i++) {
            TextView textView = TextListAll.get(i);
            textView.setTextColor(getResources().getColor(R.color.sysColor));
            textView.setBackgroundResource(R.drawable.textbtn_back);
            if(status==1){
                return;
            }
        }
    }


    /**
     * flag has the same meaning as in the other list screens: 0 builds a new adapter, 1 replaces
     * after a refresh, 2 appends. Pages hold 15 rows.
     */
    public void loadData(int flag) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("branchId", id);
        // For example, StatusList [B, C] is sent as "B,C".
        map.put("schedulingStatus", StringUtils.join(StatusList.toArray(), ","));
        map.put("mrDate", strTime);
        map.put("page", String.valueOf(page));
        // Pages hold 15 rows, so load-more asks for rows 16 to 30 next.
        map.put("size", "15");
        Okhttp3.postJSON(getActivity(), "/api/ade/findSchedulingByBranchIdAndDay", map, new Callback() {
            
            @Override
            public void onSuccess(HttpInfo info) {
                String mRetDetail = info.getRetDetail();
                try {
                    JSONObject json = new JSONObject(mRetDetail);
                    if (json.getString("code").equals("200")) {
                        if (flag == 0) {
                            listData = new JSONArray(json.getString("list"));
                            if (listData != null) {
                                mAdapter = new TeamSigniinAdapter(listData, getActivity());
                                mRecyclerView.setAdapter(mAdapter);
                                // XRecyclerView's refresh() shows the refresh header and also
                                // calls the onRefresh listener set in onStart. That listener
                                // resets page to 1 and requests the first page again with flag 1.
                                mRecyclerView.refresh();
                            }
                        } else if (flag == 1) {
                            listData = new JSONArray(json.getString("list"));
                            if (listData != null) {
                                mAdapter.more(listData);
                                mRecyclerView.refreshComplete();
                            }
                        } else if (flag == 2) {

                            // Each row of the new page is appended to listData, and the adapter
                            // receives the whole grown array.
                            listData2 = new JSONArray(json.getString("list"));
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
                                // An empty page means there is nothing more, so load-more is
                                // switched off.
                                mRecyclerView.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        mRecyclerView.setVisibility(View.VISIBLE);
                        no.setVisibility(View.GONE);
                    } else {
                        // A non-200 code is handled like a network failure and shows no message.
                        loadFailed(flag);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks a field read above, disables
                    // load-more; on page 1 it also swaps the list for the empty view.
                    mRecyclerView.setNoMore(true);
                    if (page == 1) {
                        no.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            // 请求失败回调
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                loadFailed(flag);
            }
        });
    }

    /**
     * Flag 0 needs no cleanup here. Flag 1 stops the refresh animation. Flag 2 also lowers page,
     * so the failed page is requested again on the next load-more.
     */
    private void loadFailed(int flag) {
        if (flag == 1) {
            mRecyclerView.refreshComplete();
        } else if (flag == 2) {
            page = page - 1;
            mRecyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判断返回数据和请求码
        if (data != null) {
            // 当得到正确结果后，就可以处理从被打开的Activity中返回来的数据了
            if (requestCode == 1) {
                // The extra "id" becomes the branchId for every later request, and the list
                // restarts at page 1.
                id = data.getStringExtra("id");
                page=1;
                loadData(0);
            }
        }
    }
}
