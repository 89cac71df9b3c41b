/*
 * Builds a full-width popup that shows one row for each entry in the static
 * SelectPeopleOragnMultiple.arrData list and lets the user drop entries from it. The constructor
 * does all the work in order: it inflates take_pop, wires the close icon to dismiss, fills
 * breakfastLL with rows, then sets size, focus, background and animation. The list is read once,
 * at construction, and each row's delete control writes back to it, so other code reading arrData
 * afterwards sees the removals.
 */
package com.renbevel.erp.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevel.erp.R;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiple;

public class TakePop extends PopupWindow {

    private Context mContext;
    private View view;
    private ImageView close;
    TextView breakfastTV, lunchTV, dinnerTV;
    LinearLayout breakfastLL, lunchLL, dinnerLL;

    int count = 0;

    public TakePop(final Context mContext) {
        this.mContext = mContext;
        this.view = LayoutInflater.from(mContext).inflate(R.layout.take_pop, null);

        setOutsideTouchable(true);
        close = view.findViewById(R.id.close);
        breakfastTV = view.findViewById(R.id.breakfastTV);
        lunchTV = view.findViewById(R.id.lunchTV);
        breakfastLL = view.findViewById(R.id.breakfastLL);
        lunchLL = view.findViewById(R.id.lunchLL);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // If the list is empty this step is skipped, and breakfastLL keeps whatever children the
        // take_pop layout gives it.
        if (SelectPeopleOragnMultiple.arrData.size() > 0) {
            breakfastLL.removeAllViews();
            for (int i = 0; i < SelectPeopleOragnMultiple.arrData.size(); i++) {
                View view2 = View.inflate(mContext, R.layout.item_select_text, null);
                TextView tv = view2.findViewById(R.id.text);
                TextView tvDel = view2.findViewById(R.id.del);
                final RelativeLayout rladd = view2.findViewById(R.id.rll);
                // removed by reference, since indices shift after earlier removals
                final Object item = SelectPeopleOragnMultiple.arrData.get(i);
                tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // GONE collapses the row so the rows below close up; one tap hides the
                            // row and drops its entry together.
                            rladd.setVisibility(View.GONE);
                            SelectPeopleOragnMultiple.arrData.remove(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Each row shows the entry's getName() value, in the same order as arrData.
                tv.setText(SelectPeopleOragnMultiple.arrData.get(i).getName());
                breakfastLL.addView(view2);
            }

        }

        setContentView(this.view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Alpha 0xb0 is 176 of 255, so this is black at about 69% opacity. A background drawable
        // is also what lets outside touches dismiss a PopupWindow on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setAnimationStyle(R.style.take_anim);
    }

}
