/*
 * Replacement for the PickTime library's DatePickDialog: a dialog with a NumberPicker for each
 * field the DateType shows (tags "year", "month", "day", "hour", "minute"), starting at now, years
 * now-yearLimt .. now+yearLimt. The message line (android.R.id.message) shows the current value in
 * the message format. "取消" (android.R.id.button2) closes it; "确定" (android.R.id.button1)
 * closes it and hands the picked Date to the OnSureLisener. Fields the type hides keep today's
 * date (day 1 for TYPE_YM); seconds are 0.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {
    private int yearLimt = 5;
    private CharSequence title;
    private DateType type = DateType.TYPE_ALL;
    private String messageFormat;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private NumberPicker year, month, day, hour, minute;
    private TextView message;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setText(title);
        titleView.setTextSize(18);
        root.addView(titleView);
        message = new TextView(context);
        message.setId(android.R.id.message);
        root.addView(message);

        Calendar now = Calendar.getInstance();
        boolean date = type != DateType.TYPE_HM;
        boolean time = type == DateType.TYPE_ALL || type == DateType.TYPE_YMDHM || type == DateType.TYPE_HM;
        LinearLayout fields = new LinearLayout(context);
        fields.setGravity(Gravity.CENTER);
        if (date) {
            int y = now.get(Calendar.YEAR);
            year = picker(fields, "year", y - yearLimt, y + yearLimt, y);
            month = picker(fields, "month", 1, 12, now.get(Calendar.MONTH) + 1);
            if (type != DateType.TYPE_YM) {
                day = picker(fields, "day", 1, now.getActualMaximum(Calendar.DAY_OF_MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
            }
        }
        if (time) {
            hour = picker(fields, "hour", 0, 23, now.get(Calendar.HOUR_OF_DAY));
            minute = picker(fields, "minute", 0, 59, now.get(Calendar.MINUTE));
        }
        root.addView(fields);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        button(buttons, android.R.id.button2, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        button(buttons, android.R.id.button1, "确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(getSelectDate());
                }
            }
        });
        root.addView(buttons);
        setContentView(root);
        showMessage();
    }

    private NumberPicker picker(LinearLayout parent, String tag, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setTag(tag);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (day != null && picker != day) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(year.getValue(), month.getValue() - 1, 1);
                    day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                showMessage();
                if (onChangeLisener != null) {
                    onChangeLisener.onChanged(getSelectDate());
                }
            }
        });
        parent.addView(picker);
        return picker;
    }

    private Button button(LinearLayout parent, int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        parent.addView(button);
        return button;
    }

    private void showMessage() {
        if (messageFormat != null) {
            message.setText(DateFormat.format(messageFormat, getSelectDate()));
        }
    }

    private Date getSelectDate() {
        Calendar c = Calendar.getInstance();
        if (year != null) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.YEAR, year.getValue());
            c.set(Calendar.MONTH, month.getValue() - 1);
            if (day != null) {
                c.set(Calendar.DAY_OF_MONTH, day.getValue());
            }
        }
        if (hour != null) {
            c.set(Calendar.HOUR_OF_DAY, hour.getValue());
            c.set(Calendar.MINUTE, minute.getValue());
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
