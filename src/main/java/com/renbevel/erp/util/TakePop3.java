/*
 * Builds a full-width popup with one row for each entry in the static
 * SelectPeopleOragnMultiplePost2.arrData list, and lets the user remove entries from that list.
 * The constructor runs every step: it inflates take_pop, binds the close icon to dismiss, replaces
 * breakfastLL's children with the rows, then sets width, height, focus, backdrop and animation.
 * The list is read only while the popup is built, but each row's delete control edits it directly,
 * so any other reader of arrData sees the change.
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
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost2;

public class TakePop3 extends PopupWindow {

    private Context mContext;
    private View view;
    private ImageView close;
    TextView breakfastTV, lunchTV, dinnerTV;
    LinearLayout breakfastLL, lunchLL, dinnerLL;

    int count = 0;

    public TakePop3(final Context mContext) {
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

        // For an empty list the rows step is skipped entirely, and breakfastLL keeps the content
        // that take_pop already defines.
        if (SelectPeopleOragnMultiplePost2.arrData.size() > 0) {
            breakfastLL.removeAllViews();
            for (int i = 0; i < SelectPeopleOragnMultiplePost2.arrData.size(); i++) {
                View view2 = View.inflate(mContext, R.layout.item_select_text, null);
                TextView tv = view2.findViewById(R.id.text);
                TextView tvDel = view2.findViewById(R.id.del);
                final RelativeLayout rladd = view2.findViewById(R.id.rll);
                // removed by reference, since indices shift after earlier removals
                final Object item = SelectPeopleOragnMultiplePost2.arrData.get(i);
                tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // GONE takes the row out of the layout so the rows after it shift up;
                            // hiding the row and removing its entry happen on the same tap.
                            rladd.setVisibility(View.GONE);
                            SelectPeopleOragnMultiplePost2.arrData.remove(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Rows show each entry's label field, in the order the entries sit in arrData.
                tv.setText(SelectPeopleOragnMultiplePost2.arrData.get(i).label);
                breakfastLL.addView(view2);
            }

        }

        setContentView(this.view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The ARGB value has alpha 0xb0, which is 176 of 255, so the backdrop is black at about
        // 69% opacity. On older platform versions a PopupWindow also needs a background drawable
        // before outside touches will dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setAnimationStyle(R.style.take_anim);
    }

}
