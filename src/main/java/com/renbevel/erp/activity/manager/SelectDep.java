/*
 * Shows the department tree from /api/org/findTree one level at a time and returns the chosen
 * department's "id" and "label". Tapping a department with children replaces the list with those
 * children, appends a breadcrumb view and pushes the new list onto mAllDatas. Tapping a leaf, or
 * any row's select control reported through click, finishes with that department. mData always
 * holds the level the adapter shows, so group positions and row tags index into it. Tapping a
 * breadcrumb trims mAllDatas and the breadcrumb views back to that level.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.organAdapter2;
import com.renbevel.erp.bean.MyEntity;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.MyLinearLayout;
import com.renbevel.erp.util.StatusBarUtil;
import com.google.gson.Gson;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择部门：点击部门名称进入下一级（末级部门直接选中），点击"选择"返回该级部门的 "id" 和 "label"
 */
public class SelectDep extends BaseActivity implements organAdapter2.Callback {

    ImageView back, search;
    TextView title;
    private ExpandableListView expandableListView;
    private organAdapter2 adapter;
    private MyLinearLayout ll_department;
    /**
     * The level on screen; group positions and select-control tags are positions in this list.
     */
    private List<MyEntity.DataEntity> mData;
    /**
     * Levels opened so far; index 0 is the root list.
     */
    private List<List<MyEntity.DataEntity>> mAllDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectorganization);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        title = findViewById(R.id.title);
        title.setText("选择部门");
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        findViewById(R.id.recyclerview).setVisibility(View.GONE);
        expandableListView = findViewById(R.id.expendable_list);
        ll_department = findViewById(R.id.ll_department);
        loadData();
        initEvent();
    }

    private void initEvent() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The list has no adapter until loadData succeeds, so group clicks only arrive
                // once mData is set.
                MyEntity.DataEntity item = mData.get(groupPosition);
                if (item.getList().size() != 0) {
                    // 有下级部门：进入下一级
                    adapter.setData(item.getList());
                    adapter.notifyDataSetChanged();
                    // The breadcrumb shows the name of the department being opened.
                    ll_department.addView(getTextView(item.getName()));
                    mData = item.getList();
                    // Each opened level is pushed so that a breadcrumb tap can return to it.
                    mAllDatas.add(mData);
                    // Groups of the new level are collapsed so that no expansion from the previous
                    // level's positions carries over.
                    for (int i = 0; i < mData.size(); i++)
                        expandableListView.collapseGroup(i);
                } else {
                    // 末级部门：返回选择结果
                    choose(item);
                }
                // Returning true consumes the click, so the list does not expand the group by
                // itself.
                return true;
            }
        });

        ll_department.setOnItemClickListener(new MyLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Breadcrumb position p shows mAllDatas.get(p + 1); the last one is the open level.
                if (mAllDatas.size() > position + 2) {
                    // Example: root, then A, then B opened gives 3 lists and breadcrumbs A and B.
                    // Tapping A (position 0) passes 3 > 2, shows mAllDatas[1], trims the list to 2
                    // entries and removes breadcrumb B. Tapping B fails the test and does nothing,
                    // since its level is already open.
                    mData = mAllDatas.get(position + 1);
                    mAllDatas.subList(position + 2, mAllDatas.size()).clear();
                    ll_department.removeViews(position + 1, ll_department.getChildCount() - position - 1);
                    adapter.setData(mData);
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < mData.size(); i++)
                        expandableListView.collapseGroup(i);
                }
            }
        });
    }

    /**
     * The adapter reports its select control here; the tag is cast to String and parsed, so a
     * non-numeric tag throws NumberFormatException.
     */
    @Override
    public void click(View v) {
        // 任一级部门的"选择"：tag 为该行在当前级的位置
        choose(mData.get(Integer.parseInt((String) v.getTag())));
    }

    /**
     * Finishes with RESULT_OK, carrying the department's id and name as "id" and "label".
     */
    private void choose(MyEntity.DataEntity item) {
        Intent intent = new Intent();
        intent.putExtra("id", item.getId());
        intent.putExtra("label", item.getName());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }

    /**
     * Builds one breadcrumb entry: padded blue text with an arrow drawable on its right. setBounds
     * is needed because setCompoundDrawables draws with the drawable's own bounds.
     */
    private TextView getTextView(String orgname) {
        TextView tv_orgName = new TextView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_orgName.setPadding(20, 20, 20, 20);
        tv_orgName.setText(orgname);
        tv_orgName.setTextSize(15.0f);
        tv_orgName.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        Drawable drawable = getResources().getDrawable(R.mipmap.tiao);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_orgName.setCompoundDrawables(null, null, drawable, null);
        tv_orgName.setLayoutParams(lp);
        tv_orgName.setGravity(Gravity.CENTER);
        return tv_orgName;
    }

    /**
     * Fetches the whole tree in one GET with no parameters. The body is checked for code "200"
     * with JSONObject first, then parsed again as MyEntity by Gson.
     */
    public void loadData() {
        showProgressDialog(SelectDep.this);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        Okhttp3.get("/api/org/findTree", params, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String records = info.getRetDetail();
                try {
                    JSONObject object = new JSONObject(records);
                    if (object.getString("code").equals("200")) {
                        MyEntity myEntity = new Gson().fromJson(records, MyEntity.class);
                        mData = myEntity.getData();
                        // Pushed before any level opens, so mAllDatas[0] is the root list.
                        mAllDatas.add(mData);
                        // 根节点也列出，可直接选择
                        adapter = new organAdapter2(SelectDep.this, mData, SelectDep.this);
                        expandableListView.setAdapter(adapter);
                        // No group indicator is shown, since a group click opens a level instead
                        // of expanding.
                        expandableListView.setGroupIndicator(null);
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the dialog is already hidden and the list
                    // stays empty.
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
