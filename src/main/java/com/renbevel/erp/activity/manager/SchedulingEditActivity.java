/*
 * Shows one person's monthly shift calendar and lets a manager switch a day between the post's
 * shifts and rest. The person id from the intent drives loadData, which fetches the profile, fills
 * the header fields and postId, and only then builds the calendar. initCalendarView, initMarkData
 * and initMonthPager rely on currentDate and postId being set first. initMarkData fetches the
 * visible month's schedule into arrAll, objStatic and markData, which refreshClickDate later reads
 * to build the choice sheet. A picked choice posts an update and on success refetches the month;
 * paging the calendar also refetches.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.renbevel.erp.R;
import com.renbevel.erp.bean.paibanBean;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.ActionSheetDialog;
import com.renbevel.erp.util.CustomDayView;
import com.renbevel.erp.util.StatusBarUtil;
import com.renbevel.erp.util.TimeUtils;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingEditActivity extends BaseActivity {
    ImageView back;
    EditText positiontype, dep, num, name;
    MonthPager monthPager;
    /**
     * Person whose schedule is shown, read from the intent and sent as userId in every request.
     */
    String id;
    OnSelectDateListener onSelectDateListener;
    /**
     * Day the calendar is centred on: today at first, then a tapped day or the seed date of the
     * selected month page; used for both the month fetch and the update date.
     */
    CalendarDate currentDate;
    TextView month_text, year_text;
    /**
     * Month key sent to the server, built from currentDate in initMarkData.
     */
    String curYearMonth = "";
    int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * Month pages taken from the adapter, refreshed on every page change.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    CalendarViewAdapter calendarAdapter;
    /**
     * Day key from TimeUtils.getMonthDay mapped to that day's schedule type, handed to the adapter
     * to mark days.
     */
    HashMap<String, String> markData;
    /**
     * Schedule type sent with the next update: "0" for the rest choice, "1" for any work shift.
     */
    String type = "1";
    /**
     * workType from the last month fetch; "1" makes updates send forceReBuild as true.
     */
    String workType = "";
    /**
     * data object of the last month fetch, holding the main shift times and the extra shifts array
     * read when building the choice sheet.
     */
    JSONObject objStatic;
    /**
     * Post id from the profile; empty until loadData succeeds, and sent with every schedule
     * request.
     */
    String postId = "";
    String updateType = "";//更新的类型 0休息 1上班
    /**
     * Per-day entries of the last month fetch, each with date, type and schedulingId; null until
     * the first fetch succeeds.
     */
    JSONArray arrAll;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling_edit);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        name = findViewById(R.id.name);
        num = findViewById(R.id.num);
        positiontype = findViewById(R.id.positiontype);
        dep = findViewById(R.id.dep);
        monthPager = findViewById(R.id.calendar_view);
        monthPager.setViewHeight(Utils.dpi2px(this, 270));
        month_text = findViewById(R.id.month_text);
        year_text = findViewById(R.id.year_text);
        // loadData only starts when an id was passed; without one the screen stays empty.
        try {
            id = getIntent().getStringExtra("id");
            if (id != null) {
                loadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initCalendarView, since initMarkData builds its month key from currentDate.
     */
    private void initCurrentDate() {
        currentDate = new CalendarDate();
        year_text.setText(currentDate.getYear() + "年");
        month_text.setText(currentDate.getMonth() + "");
    }

    /**
     * Order matters: the select listener must exist before the adapter takes it, and the adapter
     * must exist before initMonthPager attaches it and before initMarkData's reply calls
     * setMarkData.
     */
    private void initCalendarView() {
        initListener();
        CustomDayView customDayView = new CustomDayView(this, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(this, onSelectDateListener, CalendarAttr.CalendarType.MONTH, CalendarAttr.WeekArrayType.Monday, customDayView);
        calendarAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChanged() {
            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType newType) {
            }
        });
        initMarkData();
        initMonthPager();
        // Redraws the calendar half a second later; any exception from that is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    calendarAdapter.notifyDataChanged();
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    private void initMarkData() {
        // Year and month ints are joined without padding, so month 3 appears as "-3", not "-03".
        curYearMonth = currentDate.year + "-" + currentDate.month;
        showProgressDialog(this);
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("userId",id);
        map.put("date",curYearMonth);
        map.put("postId",postId);
        Okhttp3.postJSON(this, "/api/ade/schedulingByUserIdAndDate/v2", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String json = info.getRetDetail();
                String msg = "";
                try {
                    // The calendar is shown before parsing and hidden again if the reply cannot be
                    // parsed.
                    monthPager.setVisibility(View.VISIBLE);
                    JSONObject result = new JSONObject(json);
                    // On any other code the previous marks, arrAll and objStatic stay as they
                    // were.
                    if (result.getString("code").equals("200")) {
                        msg = result.getString("msg");
                        markData = new HashMap<>();
                        arrAll = new JSONArray(result.getString("list"));
                        JSONObject jsonObject = new JSONObject(result.getString("data"));
                        objStatic = jsonObject;
                        workType = jsonObject.getString("workType");
                        // Each entry's date goes through TimeUtils.getMonthDay, so if two entries
                        // map to the same key the later one wins.
                        for (int i = 0; i < arrAll.length(); i++) {
                            JSONObject jo = arrAll.getJSONObject(i);
                            markData.put(TimeUtils.getMonthDay(jo.getString("date")), jo.getString("type"));
                        }
                        calendarAdapter.setMarkData(markData);
                    }
                } catch (JSONException e) {
                    monthPager.setVisibility(View.INVISIBLE);
                    // msg only holds the server text when parsing got past the code check;
                    // otherwise its initial value is shown.
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
            }
        });
    }

    /**
     * Kept as a field so initCalendarView can pass it to the adapter; tapping a day opens the
     * choice sheet, and tapping a day of an adjacent month pages the calendar.
     */
    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成上一个月数据 ， 1表示刷新成下一个月数据
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * Finds the tapped day in arrAll through TimeUtils.getMonthDay2 and builds one sheet item per
     * choice. A pick posts the update and refetches the month when the server accepts it.
     */
    private void refreshClickDate(CalendarDate date) {
        currentDate = date;
        year_text.setText(currentDate.getYear() + "年");
        month_text.setText(currentDate.getMonth() + "");
        // A day with no entry counts as a work day with an empty schedulingId.
        String status  = "1";
        String schedulingId = "";
        if(arrAll!=null){
            for (int i = 0; i < arrAll.length(); i++) {
                try {
                    JSONObject jo = arrAll.getJSONObject(i);
                    if (jo.getString("date").equals(TimeUtils.getMonthDay2(date.toString()))) {
                        status = jo.getString("type");
                        schedulingId = jo.getString("schedulingId");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final String finalSchedulingId = schedulingId;
        List<String> str = new ArrayList<>();
        List<paibanBean> paibanBeans = new ArrayList<>();
        // A rest day offers plain work and rest items and sends no shift times.
        if (status.equals("0")) {
            str.add("上班");
            str.add("休息");
            updateType = "0";
        } else {
            // Otherwise the items come from objStatic: the main shift, then each extra shift, then
            // rest. paibanBeans is filled in the same order, so item i matches bean i for every
            // shift item, and rest has no bean. With objStatic null the sheet has no items.
            if(objStatic!=null){
                try {
                    str.add("上班("+objStatic.getString("workTime")+"~"+objStatic.getString("leaveTime")+")");
                    paibanBean paibanBean = new paibanBean();
                    paibanBean.setWorkTime(objStatic.getString("workTime"));
                    paibanBean.setLeaveTime(objStatic.getString("leaveTime"));
                    paibanBean.setLevelDay(objStatic.getString("levelDay"));
                    paibanBeans.add(paibanBean);
                    JSONArray jsonArray = new JSONArray(objStatic.getString("workTimeMiddle"));
                    if(jsonArray.length()>0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // levelDayb "1" labels an extra shift as ending the same day; any
                            // other value adds the next-day marker to the label.
                            if(jsonObject.getString("levelDayb").equals("1")){
                                str.add("上班("+jsonObject.getString("workTimeb")+"~"+jsonObject.getString("leaveTimeb")+")");
                            }else{
                                str.add("上班("+jsonObject.getString("workTimeb")+"~ 次日 "+jsonObject.getString("leaveTimeb")+")");
                            }
                            paibanBean paibanBean1 = new paibanBean();
                            paibanBean1.setWorkTime(jsonObject.getString("workTimeb"));
                            paibanBean1.setLeaveTime(jsonObject.getString("leaveTimeb"));
                            paibanBean1.setLevelDay(jsonObject.getString("levelDayb"));
                            paibanBeans.add(paibanBean1);
                        }
                    }
                    str.add("休息");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Final copies are needed because the anonymous click listeners capture them.
        final String[] itemlist = str.toArray(new String[str.size()]);
        final String finalStatus = status;
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < itemlist.length; i++) {
            dialog.addSheetItem(itemlist[i], ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // which - 1 indexes itemlist, so which counts from 1; e.g. with one extra
                    // shift the items are main, extra, rest, and which 2 picks the extra shift.
                    if (itemlist[which - 1].equals("休息")) {
                        type = "0";
                        updateType = "0";
                    } else {
                        type = "1";
                    }
                    showProgressDialog(SchedulingEditActivity.this);
                    ArrayMap<String,Object> map = new ArrayMap<>();
                    map.put("userId",SchedulingEditActivity.this.id);
                    map.put("date",TimeUtils.getMonthDay2(String.valueOf(currentDate)));
                    map.put("type",type);
                    String forceReBuild = workType.equals("1") ? "true" : "false";
                    map.put("postId",postId);
                    map.put("forceReBuild",forceReBuild);
                    // The schedulingId found for this day, empty when the day had no entry.
                    map.put("schedulingId",finalSchedulingId);
                    // On a work day the picked shift's times come from paibanBeans at the same
                    // index; for the trailing rest item there is no bean, so get throws and the
                    // catch leaves these keys out.
                    if (finalStatus.equals("1")) {
                        try {
                            map.put("workTime",paibanBeans.get(which - 1).getWorkTime());
                            map.put("leaveTime",paibanBeans.get(which - 1).getLeaveTime());
                            map.put("leaveDay",paibanBeans.get(which - 1).getLevelDay());
                            updateType = "1";
                        } catch (Exception e) {
                        }
                    }
                    // Rest always sends updateType 0, overriding the 1 set just above.
                    if(itemlist[which-1].equals("休息")){
                        updateType = "0";
                    }
                    map.put("updateType",updateType);
                    Okhttp3.postJSON(SchedulingEditActivity.this, "/api/ade/updateSchedule/v2", map, new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) {
                            hideProgressDialog();
                            String json = info.getRetDetail();
                            try {
                                JSONObject result = new JSONObject(json);
                                Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (result.getString("code").equals("200")) {
                                    // A successful update refetches the whole month so the marks
                                    // and arrAll reflect the change.
                                    initMarkData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(),"网络错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        dialog.show();
    }

    /**
     * Attaches the adapter, starts on today's page, fades pages while swiping and refetches marks
     * when a new page is selected.
     */
    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is sqrt(1 - |position|): 1 for the centred page, 0.5 at position 0.75, and
                // 0 a full page away.
                position = (float) Math.sqrt(1 - Math.abs(position));
                page.setAlpha(position);
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // position is mapped onto the adapter's page list by modulo, e.g. position 7 with
                // 3 pages reads entry 1.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    if (date != null) {
                        currentDate = date;
                        year_text.setText(date.getYear() + "年");
                        month_text.setText(date.getMonth() + "");
                        // The page's seed date becomes currentDate before initMarkData builds its
                        // month key from it.
                        initMarkData();
                    }
                }
            }
        });
    }

    /**
     * Fetches the profile without a progress dialog. A failure or a non-200 code leaves postId
     * empty and the calendar unbuilt; a non-200 code also shows the server message.
     */
    public void loadData() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("id", id);
        Okhttp3.get("/api/org/findSysUser", map, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                try {
                    JSONObject result = new JSONObject(json);
                    if (result.getString("code").equals("200")) {
                        JSONObject jsonObject = new JSONObject(result.getString("data"));
                        name.setText(jsonObject.getString("label"));
                        dep.setText(jsonObject.getString("blabel"));
                        positiontype.setText(jsonObject.getString("postName"));
                        num.setText(jsonObject.getString("workNum"));
                        // postId must be set before initCalendarView, because its month fetch
                        // sends it.
                        postId = jsonObject.getString("postId");
                        initCurrentDate();
                        initCalendarView();
                    } else {
                        Toast.makeText(getApplicationContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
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
}
