/*
 * Shows a month calendar of the user's work schedule, with the punch times of the selected day
 * below it. initMarkData asks the server for the attendance records of currentDate's year and
 * month. It keeps them in arr and turns them into markData, a map from day to scheduling status
 * that the calendar adapter draws. The first reply, or a failed first request, attaches the
 * adapter to monthPager; later replies only ask the adapter to redraw. Tapping a day or swiping to
 * another month changes currentDate, which showDayRecords and the next request then read.
 */
package com.renbevel.erp.activity.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.renbevel.erp.R;
import com.renbevel.erp.net.Okhttp3;
import com.renbevel.erp.util.CustomDayView2;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySchedulingActivity extends BaseActivity {
    ImageView back;
    ImageView mykaoqin;

    /**
     * Year and month joined with "-" and sent as mrDate.
     */
    String curYearMonth = "";
    CalendarDate currentDate;//当前日期
    MonthPager monthPager;//月view的pager
    CalendarViewAdapter calendarAdapter;//月视图滑动的适配器
    OnSelectDateListener onSelectDateListener;//日期点击的监听器
    /**
     * Last page index chosen in the pager; starts at the library's current-day index.
     */
    int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;

    /**
     * Built anew from each 200 reply, keyed by what TimeUtils.getMonthDay returns for each
     * record's workDate.
     */
    HashMap<String, String> markData;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();  //某年某月具体到日期的【日历】

    String id;
    /**
     * Raw records of the last month loaded; showDayRecords filters them by day, and a reply with
     * another code leaves the previous records here.
     */
    JSONArray arr;
    LinearLayout rl01;
    TextView month_text;
    TextView year_text;

    String type="1";
    String workType="";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scheduling);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
            }
        });
        mykaoqin = findViewById(R.id.mykaoqin);
        mykaoqin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySchedulingActivity.this, TeamSigninActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        monthPager = findViewById(R.id.calendar_view);
        // The month view gets a fixed height of 270 dp, converted to pixels for this screen.
        monthPager.setViewHeight(Utils.dpi2px(this, 270));
        month_text = findViewById(R.id.month_text);
        year_text = findViewById(R.id.year_text);

        rl01 = findViewById(R.id.rl01);

        // The date must exist before the calendar is built, since initMarkData reads its year and
        // month.
        initCurrentDate();
        initCalendarView();
    }

    private void initCurrentDate() {
        currentDate = new CalendarDate();
        year_text.setText(currentDate.getYear() + "");
        month_text.setText(currentDate.getMonth() + "");
    }

    private void initCalendarView() {
        // The listener is created first because the adapter constructor takes it; building the
        // adapter before would pass null.
        initListener();
        CustomDayView2 dayView = new CustomDayView2(this, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(this, onSelectDateListener, CalendarAttr.CalendarType.MONTH, CalendarAttr.WeekArrayType.Monday, dayView);
        calendarAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChanged() {
            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType type) {
            }
        });
        // State 0 marks the first load: the pager gets its adapter only once the reply or failure
        // arrives.
        initMarkData(0);
    }

    /**
     * 初始化标记数据
     */
    private void initMarkData(final int state) {
        curYearMonth = currentDate.year + "-" + currentDate.month;
        showProgressDialog(this);
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("mrDate",curYearMonth);
        Okhttp3.get("/api/ade/punchAttendancesByMrDate", map, new com.okhttplib.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(),info.getRetDetail(),Toast.LENGTH_SHORT).show();
                // Even when the first request fails, the calendar is still attached, so the screen
                // works, just without marks.
                if (state==0){
                    initMonthPager();
                    showDayRecords(currentDate);
                }
            }
            @Override
            public void onSuccess(HttpInfo info) {
                hideProgressDialog();
                String result = info.getRetDetail();
                JSONObject jsonObject = null;
                String msg="";
                try {
                    monthPager.setVisibility(View.VISIBLE);
                    jsonObject  = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")){
                        msg=jsonObject.getString("msg");
                        markData = new HashMap<>();
                        arr = new JSONArray(jsonObject.getString("list"));
                        for (int k=0;k<arr.length();k++){
                            JSONObject object = arr.getJSONObject(k);
                            // Several records that map to the same day key keep only the last
                            // one's status.
                            markData.put(TimeUtils.getMonthDay(object.getString("workDate")), object.getString("schedulingStatus"));
                        }
                        calendarAdapter.setMarkData(markData);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed hides the month view but keeps its space, and
                    // toasts msg as far as it was read.
                    monthPager.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Runs after both success and a parse error, so the first reply always sets up the
                // pager; onFailure sets up the pager too on the first load.
                if (state==0){
                    initMonthPager();
                    showDayRecords(currentDate);
                }else{
                    // Later months reuse the attached adapter and only redraw around the new
                    // currentDate.
                    calendarAdapter.notifyDataChanged(currentDate);
                }

            }
        });
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示上一个月 ，1表示下一个月
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /*** 显示当前日期的打卡记录*/
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showDayRecords(currentDate);
        }
    };

    /*** 刷新界面*/
    private void refreshClickDate(CalendarDate date) {
        // Setting currentDate here also decides which month the next request asks for.
        currentDate = date;
        year_text.setText(date.getYear() + "");
        month_text.setText(date.getMonth() + "");
        showDayRecords(currentDate);
    }

    /*** 刷新界面*/
    private void showDayRecords(CalendarDate date) {
        try{
            // Old rows are cleared first, so a day with no record leaves the area empty.
            rl01.removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(this);
            View view ;
            if (arr!=null){
                for (int g=0;g<arr.length();g++){
                    JSONObject object = arr.getJSONObject(g);
                    // A record is shown when its workDate equals the selected date as formatted by
                    // TimeUtils.getMonthDay2.
                    if (object.getString("workDate").equals(TimeUtils.getMonthDay2(String.valueOf(date)))){
                        view= mInflater.inflate(R.layout.item_text_kaoqin2, null);

                        TextView gong_sign = view.findViewById(R.id.tv01);
                        TextView zhong_sign = view.findViewById(R.id.tv02);
                        TextView xia_sign = view.findViewById(R.id.tv03);
                        gong_sign.setText(object.getString("offPunch"));
                        // midPunch is optional, and its label is hidden when it is absent. A
                        // missing offPunch or goPunch ends the loop through the outer catch,
                        // keeping rows already added.
                        try {
                            zhong_sign.setText(object.getString("midPunch"));
                        }catch (Exception e){
                            zhong_sign.setVisibility(View.GONE);
                        }
                        xia_sign.setText(object.getString("goPunch"));
                        rl01.addView(view);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*** 选择变化回调*/
    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);  //CalendarViewAdapter
        // Starting at the current-day index shows today's month first.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                //布局透明渐渐变明
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            //翻页后更新当前年月并重新加载标记数据
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                currentCalendars = calendarAdapter.getPagers();
                // The pager position is reduced modulo the adapter's page count to pick the month
                // view; e.g. with 3 views, position 1000 maps to view 1.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    if (date != null) {
                        currentDate = date;
                        year_text.setText(date.getYear() + "");
                        month_text.setText(date.getMonth() + "");
                        // Each swipe fetches the new month's records with state 1, which redraws
                        // instead of re-attaching the adapter.
                        initMarkData(1);
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }
}
