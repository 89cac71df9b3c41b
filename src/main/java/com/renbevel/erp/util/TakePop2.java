/*
 * Builds a full-width popup that lists the entries of the static
 * SelectPeopleOragnMultiplePost.arrData list, one inflated row per entry, each with its own delete
 * control. Everything happens in the constructor: it inflates take_pop, makes the close icon
 * dismiss the popup, rebuilds breakfastLL from the list, then applies size, focus, background and
 * animation. The rows reflect the list only as it stood at construction, while each delete removes
 * its entry from the shared list itself.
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
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost;

public class TakePop2 extends PopupWindow {

    private Context mContext;
    private View view;
    private ImageView close;
    TextView breakfastTV, lunchTV, dinnerTV;
    LinearLayout breakfastLL, lunchLL, dinnerLL;

    int count = 0;

    public TakePop2(final Context mContext) {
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

        // If the list is empty nothing is rebuilt, and breakfastLL keeps the children defined in
        // take_pop.
        if (SelectPeopleOragnMultiplePost.arrData.size() > 0) {
            breakfastLL.removeAllViews();
            for (int i = 0; i < SelectPeopleOragnMultiplePost.arrData.size(); i++) {
                View view2 = View.inflate(mContext, R.layout.item_select_text, null);
                TextView tv = view2.findViewById(R.id.text);
                TextView tvDel = view2.findViewById(R.id.del);
                final RelativeLayout rladd = view2.findViewById(R.id.rll);
                // removed by reference, since indices shift after earlier removals
                final Object item = SelectPeopleOragnMultiplePost.arrData.get(i);
                tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // GONE frees the row's space so the remaining rows move up; the view
                            // is hidden before the entry leaves the shared list.
                            rladd.setVisibility(View.GONE);
                            SelectPeopleOragnMultiplePost.arrData.remove(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The row label is the entry's label field; rows keep the order of arrData.
                tv.setText(SelectPeopleOragnMultiplePost.arrData.get(i).label);
                breakfastLL.addView(view2);
            }

        }

        setContentView(this.view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 0xb0000000 is ARGB black with alpha 176/255, roughly 69% opaque. Setting a background
        // drawable is also what makes outside touches dismiss a PopupWindow on older platform
        // levels.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setAnimationStyle(R.style.take_anim);
    }

}
