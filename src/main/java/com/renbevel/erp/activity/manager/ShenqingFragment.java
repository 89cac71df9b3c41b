/*
 * Builds up to three grids of menu tiles from a list of permission entries and opens a matching
 * activity when a tile is tapped. The entry list lives in the static DefaultFragment.arrUser,
 * which other code can also read. onStart reuses that list if it is already set; if it is still
 * null, it fetches the list from /api/org/findRoleByToken and stores it before building the grids.
 * initData sorts each entry by its keyWord into one of three lists, gives each a fixed icon, and
 * hands each non-empty list to its own MenuAdapter. The click handlers then read the same lists by
 * position and match keyWord against the same strings to choose the activity.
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

/**
 * Fragment whose layout holds grid01, grid02 and grid03; the grids get their tiles only after
 * initData runs with a non-empty DefaultFragment.arrUser.
 */
public class ShenqingFragment extends Fragment {

    /**
     * Looked up in onStart through the hosting activity's view tree rather than through the
     * fragment's own root view, so the ids must be unique within that activity.
     */
    MyGridView grid01,grid02,grid03;
    /**
     * Tiles for grid01, in the order their entries appear in DefaultFragment.arrUser; null until
     * initData first runs with a non-empty list, and replaced by a new list on each such run.
     */
    ArrayList<MenuBean> data;
    /**
     * Tiles for grid02; filled and replaced by initData exactly as data is.
     */
    ArrayList<MenuBean> data2;
    /**
     * Tiles for grid03; filled and replaced by initData exactly as data is.
     */
    ArrayList<MenuBean> data3;

    /**
     * Reassigned once per non-empty list inside initData, so after a pass it holds only the last
     * adapter built; each grid keeps its own reference through setAdapter.
     */
    MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing container still lets the layout's root parameters resolve.
        return inflater.inflate(R.layout.shenqing_fragment,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, after onCreateView has returned the inflated layout, so the grids can
        // be found; it runs again on every onStart and simply rebinds the same views.
        grid01 = getActivity().findViewById(R.id.grid01);
        grid02 = getActivity().findViewById(R.id.grid02);
        grid03 = getActivity().findViewById(R.id.grid03);

        // The size check means a grid that still shows tiles from an earlier pass does nothing
        // once initData has rebuilt data as an empty list. Position comes from the adapter built
        // from data, so the two line up while the list is unchanged.
        grid01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (data.size()>0){
                    // Each branch compares the tapped tile's keyWord with a fixed string, and a
                    // keyword with no branch does nothing. For example, if data holds one entry
                    // with keyWord "xiaojiashenqing", a tap at position 0 skips the first test,
                    // matches the second and starts CancelLeaveActivity.
                    if (data.get(position).getKeyWord().equals("qingjiashenqing")){
                        startActivity(new Intent(getActivity(), LeaveActivity.class));
                        // Must follow startActivity: it sets the enter and exit animations for the
                        // transition that call just began, and the same pair is used in every
                        // branch of all three grids.
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data.get(position).getKeyWord().equals("xiaojiashenqing")){
                        startActivity(new Intent(getActivity(), CancelLeaveActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data.get(position).getKeyWord().equals("jiabanshenqing")){
                        startActivity(new Intent(getActivity(), OverTimeActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data.get(position).getKeyWord().equals("chuanxiushenqing")){
                        startActivity(new Intent(getActivity(), ChuanxiuActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data.get(position).getKeyWord().equals("teshukaoqin")){
                        startActivity(new Intent(getActivity(), SpecialActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data.get(position).getKeyWord().equals("quxiaoteshukaoqin")){
                        startActivity(new Intent(getActivity(), CancelSpecialActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }
                }
            }
        });
        // Same pattern as grid01, but over data2 with the eleven keywords that initData places in
        // data2.
        grid02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (data2.size()>0){
                    if (data2.get(position).getKeyWord().equals("zenggangshenqing")){
                        startActivity(new Intent(getActivity(), AddPostActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("gangweiqiting")){
                        startActivity(new Intent(getActivity(), PostSwichActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("jiangangshenqing")){
                        startActivity(new Intent(getActivity(), SubPostActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("jianglishenqing")){
                        startActivity(new Intent(getActivity(), RewardActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("koukuanshenqing")){
                        startActivity(new Intent(getActivity(), DeductionActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("buzhushenqing")){
                        startActivity(new Intent(getActivity(), SubsidyActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("zanfakoufa")){
                        startActivity(new Intent(getActivity(), TemporarySendActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("zanfahuifu")){
                        startActivity(new Intent(getActivity(), TemRecoveryActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("gangweitiaoxin")){
                        startActivity(new Intent(getActivity(), AdjuetPostActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("gangweihutiao")){
                        startActivity(new Intent(getActivity(), IntermodulationActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data2.get(position).getKeyWord().equals("daifagongzi")){
                        startActivity(new Intent(getActivity(), SubstituteWagesActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }
                }
            }
        });
        // Same pattern as grid01, over data3 with the eight keywords that initData places in
        // data3.
        grid03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (data3.size()>0){
                    if (data3.get(position).getKeyWord().equals("ruzhishenqing")){
                        startActivity(new Intent(getActivity(), EntryActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("zhuanzhengshenqing")){
                        startActivity(new Intent(getActivity(), FormalActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("tiaogangtiaoxin")){
                        startActivity(new Intent(getActivity(), AdjustingActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("jiangangshenqinga")){
                        startActivity(new Intent(getActivity(), ParttimeActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("quxiaojiangang")){
                        startActivity(new Intent(getActivity(), Cancel_ParttimeActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("shebaoshenqing")){
                        startActivity(new Intent(getActivity(), SocialActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("biangengshenqing")){
                        startActivity(new Intent(getActivity(), ChangeActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    } else if (data3.get(position).getKeyWord().equals("lizhishenqing")){
                        startActivity(new Intent(getActivity(), QuitActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    }
                }
            }
        });
        // The static list acts as a cache shared across fragment instances. On the first onStart
        // it is null, so a request is made, and initData runs from the response callback. Later
        // onStart calls find it set and build the grids at once without a request.
        if (DefaultFragment.arrUser==null){
            // Called first, before getAuthority issues its request.
            Okhttp3.getToken(getActivity());
            getAuthority();
        }else{
            initData();
        }
    }

    /**
     * Requests the permission entries with no parameters. On success it stores them in
     * DefaultFragment.arrUser and builds the grids. In every other case arrUser is left as it was,
     * so the next onStart tries again.
     */
    public void getAuthority(){
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        Okhttp3.get("/api/org/findRoleByToken", paramsMap, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String content = info.getRetDetail();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The code field is compared as text with "200"; any other value falls through
                    // to the toast branch.
                    if(jsonObject.getString("code").equals("200")){
                        // The list is parsed from the text of the list field and stored in the
                        // shared static field before initData reads it. If that parse throws, no
                        // assignment happens and arrUser stays null.
                        DefaultFragment.arrUser = new JSONArray(jsonObject.getString("list"));
                        // The response can come back after the fragment has left its activity, and
                        // initData needs getActivity() to build its adapters, so the grids are
                        // built only while one is attached.
                        if (getActivity() != null) {
                            initData();
                        }
                    }else{
                        if (getActivity() != null) {
                            // Shows the server's msg text, using the application context taken
                            // from the still-attached activity.
                            Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing code, list or msg field, or a body that does not parse as JSON,
                    // ends here and only logs. Nothing is shown, and arrUser is set only if the
                    // list parse had already finished.
                    e.printStackTrace();
                }
            }

            // Does nothing, so a failed request leaves arrUser null and the grids empty until the
            // next onStart sends the request again.
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }
    /**
     * Does nothing when arrUser is null or empty, and in that case the three lists keep their
     * previous contents. Otherwise it builds all three lists from scratch, so repeated onStart
     * calls do not add duplicate tiles.
     */
    private void initData() {
        if (DefaultFragment.arrUser != null) {
            if (DefaultFragment.arrUser.length() > 0) {
                data = new ArrayList<>();
                data2 = new ArrayList<>();
                data3 = new ArrayList<>();
                // Each entry is tested against every keyword with independent ifs. Because the
                // strings are all distinct, an entry makes at most one tile, and an entry whose
                // keyWord matches none is skipped. If arrUser holds the same keyword twice, it
                // makes two tiles.
                for (int i = 0; i < DefaultFragment.arrUser.length(); i++) {
                    // The try sits inside the loop, so an entry missing keyWord or label is
                    // dropped and the loop goes on with the next one. If label is missing, the
                    // exception comes before the add, so no half-filled tile is kept.
                    try {
                        JSONObject jsonObject = DefaultFragment.arrUser.getJSONObject(i);
                        // For example, arrUser = [{keyWord "jiabanshenqing", label "A"}, {keyWord
                        // "zenggangshenqing", label "B"}, {keyWord "other"}] gives data = [A],
                        // data2 = [B] and data3 empty. Only grid01 and grid02 then receive
                        // adapters.
                        if (jsonObject.getString("keyWord").equals("qingjiashenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            // The icon is chosen here from the keyword; only keyWord and label are
                            // taken from the server entry.
                            menuBean.setImg(R.mipmap.qingjia);
                            data.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("xiaojiashenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.xiaojia);
                            data.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("jiabanshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.jiaban);
                            data.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("chuanxiushenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.chuanxiu);
                            data.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("teshukaoqin")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.teshugangwei);
                            data.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("quxiaoteshukaoqin")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.quxiaoteshugangwei);
                            data.add(menuBean);
                        }
                        // From here on, matches go into data2 and so appear in grid02.
                        if (jsonObject.getString("keyWord").equals("zenggangshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.zenggang);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("gangweiqiting")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.qiting);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("jiangangshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.jiangang);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("jianglishenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.jiangli);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("koukuanshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.koukuan);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("buzhushenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.buzhu);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("zanfakoufa")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.zanfakoufa);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("zanfahuifu")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.koufahuifu);
                            data2.add(menuBean);
                        }
                        // Uses the same icon as "tiaogangtiaoxin" in the data3 group below, so the
                        // two tiles look alike and differ only by label.
                        if (jsonObject.getString("keyWord").equals("gangweitiaoxin")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.tiaogang);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("gangweihutiao")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.gangweihutiao);
                            data2.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("daifagongzi")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.daifagongzi);
                            data2.add(menuBean);
                        }
                        // From here on, matches go into data3 and so appear in grid03.
                        if (jsonObject.getString("keyWord").equals("ruzhishenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.shenqing);
                            data3.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("zhuanzhengshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.zhuanzheng);
                            data3.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("tiaogangtiaoxin")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.tiaogang);
                            data3.add(menuBean);
                        }
                        // Kept separate from "jiangangshenqing" above, which goes to data2 with a
                        // different icon; the trailing "a" is the only difference between the two
                        // keys.
                        if (jsonObject.getString("keyWord").equals("jiangangshenqinga")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.jiangzhigangwei);
                            data3.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("quxiaojiangang")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.quxiaojiangang);
                            data3.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("shebaoshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.shebao);
                            data3.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("biangengshenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.biangeng);
                            data3.add(menuBean);
                        }
                        if (jsonObject.getString("keyWord").equals("lizhishenqing")) {
                            MenuBean menuBean = new MenuBean();
                            menuBean.setKeyWord(jsonObject.getString("keyWord"));
                            menuBean.setLabel(jsonObject.getString("label"));
                            menuBean.setImg(R.mipmap.lizhi);
                            data3.add(menuBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty list skips setAdapter, so that grid keeps any adapter it already had.
                // The click listener's size check then stops taps on those old tiles from opening
                // anything.
                if (data.size()>0) {
                    adapter = new MenuAdapter(getActivity(),data);
                    grid01.setAdapter(adapter);
                }
                if (data2.size()>0) {
                    // Overwrites the adapter field; grid01 keeps the adapter it was already given.
                    adapter = new MenuAdapter(getActivity(),data2);
                    grid02.setAdapter(adapter);
                }
                if (data3.size()>0) {
                    // Last assignment of the pass, so the field ends holding grid03's adapter
                    // whenever data3 is non-empty.
                    adapter = new MenuAdapter(getActivity(),data3);
                    grid03.setAdapter(adapter);
                }
            }
        }
    }
}
