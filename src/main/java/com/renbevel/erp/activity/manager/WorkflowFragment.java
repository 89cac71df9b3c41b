/*
 * Shows two grids of permission-based menu entries and opens the matching screen when one is
 * tapped. The role list is shared through the static DefaultFragment.arrUser. onStart finds the
 * grids and attaches click listeners. If the role list is already loaded, onStart builds the grids
 * at once; otherwise it requests the list from the server first, and initData runs in the success
 * callback. initData turns each role entry's keyWord into a MenuBean in one of two lists, and each
 * grid's click handler looks up the tapped position in that same list.
 */
package com.renbevel.erp.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renbevel.erp.R;
import com.renbevel.erp.adapter.MenuAdapter;
import com.renbevel.erp.bean.MenuBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.MyGridView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowFragment extends Fragment {
    /**
     * Both grids are found through the host activity's view hierarchy in onStart, so their ids
     * must be present once the fragment's layout is attached.
     */
    MyGridView ygrid01,ygrid02;

    /**
     * Backs ygrid01: only the five keywords handled by its click listener are added, in server
     * order, so a grid position is also an index here.
     */
    ArrayList<MenuBean> data;
    /**
     * Backs ygrid02, filled the same way as data but from the two keywords its click listener
     * handles.
     */
    ArrayList<MenuBean> data2;

    /**
     * Shared by both grids, so after initData it holds whichever adapter was built last.
     */
    MenuAdapter adapter;

    public WorkflowFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument, false, leaves attaching the view to the fragment manager; the grid
        // lookups in onStart depend on that attachment having happened.
        return inflater.inflate(R.layout.workflow_fragment,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView's view is in the activity, which is why these lookups
        // can go through getActivity().
        ygrid01=getActivity().findViewById(R.id.ygrid01);
        ygrid02=getActivity().findViewById(R.id.ygrid02);

        ygrid01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch compares the tapped entry's keyWord and starts one activity. It then
                // applies the same slide animation pair, so a keyword without a branch is ignored.
                if(data.size()>0){
                    if(data.get(position).getKeyWord().equals("yuangongdangan")){
                        Intent intent=new Intent(getActivity(), ArchivesActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }else if(data.get(position).getKeyWord().equals("paibanguanli")){
                        Intent intent=new Intent(getActivity(), SchedulingActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }else if(data.get(position).getKeyWord().equals("xinchoushenhe")) {
                        Intent intent = new Intent(getActivity(), SalaryAuditingActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }else if(data.get(position).getKeyWord().equals("kaoqintongji")){
                        Intent intent=new Intent(getActivity(), SigniinStatiActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                    }else if(data.get(position).getKeyWord().equals("macguanli")){
                        Intent intent=new Intent(getActivity(), MacManagerActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                    }
                }
            }
        });

        // Works like the first grid's listener but reads data2, so positions here never refer to
        // entries in data.
        ygrid02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(data2.size()>0){
                    if(data2.get(position).getKeyWord().equals("zhiyuanguanli")){
                        Intent intent=new Intent(getActivity(), SupportActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                    }else if(data2.get(position).getKeyWord().equals("tongzhigonggao")){
                        Intent intent=new Intent(getActivity(),NoticeActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right,R.anim.slide_left);
                    }
                }
            }
        });

        // A non-null arrUser means an earlier load already filled it, so the network round trip is
        // skipped. Otherwise getToken is called before the role request is sent.
        if(DefaultFragment.arrUser==null){
            Okhttp3.getToken(getActivity());
            getAuthority();
        }else{
            initData();
        }
    }

    ///////////////////////////////////////获取用户权限/////////////////////////////////////////
    public void getAuthority(){
        ArrayMap<String,String> param=new ArrayMap<>();
        // An empty parameter map is sent. The request is identified by whatever Okhttp3 attaches,
        // such as the token set up just before.
        Okhttp3.get("/api/org/findRoleByToken", param, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // The body is parsed as a JSON object whose code field is compared as the string
                // "200". A body that is not valid JSON ends in the catch below, and no grid is
                // built.
                String resultJson=info.getRetDetail();
                try {
                    JSONObject jsonObject=new JSONObject(resultJson);
                    String code=jsonObject.getString("code");
                    if(code.equals("200")){
                        // The list field is read as a string and parsed a second time into an
                        // array. Storing it in the static field lets later onStart calls go
                        // straight to initData.
                        DefaultFragment.arrUser=new JSONArray(jsonObject.getString("list"));
                        initData();
                    }else{
                        // The callback can arrive after the fragment has left its activity, so the
                        // server's msg is shown only while an activity is still attached.
                        if(getActivity()!=null){
                            Toast.makeText(getActivity().getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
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

    private void initData() {
        // With a null or empty role list nothing is rebuilt, and data and data2 keep their
        // previous contents or stay null.
        if (DefaultFragment.arrUser!=null&&DefaultFragment.arrUser.length()>0) {
            data = new ArrayList<>();
            data2 = new ArrayList<>();
            // Fresh lists are made on each call, so re-running initData replaces rather than
            // appends. Duplicate role entries still yield duplicate tiles within one run.
            for (int i = 0; i < DefaultFragment.arrUser.length(); i++) {
                try {
                    JSONObject json = DefaultFragment.arrUser.getJSONObject(i);

                    // The keyWord checks are independent ifs on distinct literals, so each entry
                    // adds at most one bean. For example, entries paibanguanli, tongzhigonggao and
                    // an unknown keyword give one bean in data, one in data2, and skip the third.
                    // A missing keyWord or label throws, skips only that entry, and the loop
                    // carries on.
                    if(json.getString("keyWord").equals("yuangongdangan")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.archives);

                        data.add(menuBean);
                    }
                    if(json.getString("keyWord").equals("paibanguanli")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.paiban);

                        data.add(menuBean);
                    }
                    if(json.getString("keyWord").equals("xinchoushenhe")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.jiaban);

                        data.add(menuBean);
                    }
                    if(json.getString("keyWord").equals("kaoqintongji")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.kaoqin);

                        data.add(menuBean);
                    }
                    if(json.getString("keyWord").equals("macguanli")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.macmanager);

                        data.add(menuBean);
                    }
                    // From here on, matches go to data2 and so to the second grid.
                    if(json.getString("keyWord").equals("zhiyuanguanli")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.zhiyuan);

                        data2.add(menuBean);
                    }
                    if(json.getString("keyWord").equals("tongzhigonggao")){
                        MenuBean menuBean=new MenuBean();
                        menuBean.setKeyWord(json.getString("keyWord"));
                        menuBean.setLabel(json.getString("label"));
                        menuBean.setImg(R.mipmap.chuanxiu);

                        data2.add(menuBean);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A grid whose list came out empty keeps whatever adapter it already had, because
            // setAdapter is only called for a non-empty list.
            if(data.size()>0){

                adapter=new MenuAdapter(getActivity(),data);

                ygrid01.setAdapter(adapter);
            }
            if(data2.size()>0){

                // This reassigns the shared adapter field, but ygrid01 still holds its own adapter
                // from the step above.
                adapter=new MenuAdapter(getActivity(),data2);

                ygrid02.setAdapter(adapter);
            }

        }
    }
}
