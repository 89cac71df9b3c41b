/*
 * Replacement for the PagerBottomTabStrip library's NavigationController: selects the tabs of a
 * PageNavigationView. Tab 0 starts selected. Tapping a tab selects it: the listeners get
 * onSelected(index, old), or onRepeat(index) if it already was the selected one.
 */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class NavigationController {
    private final List<int[]> icons;
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private int selected;

    NavigationController(PageNavigationView bar, List<int[]> icons, List<String> titles) {
        this.icons = icons;
        Context context = bar.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        bar.removeAllViews();
        for (int i = 0; i < icons.size(); i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(context);
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            item.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(context);
            title.setText(titles.get(i));
            title.setTextSize(12);
            item.addView(title);
            tab.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth((int) (16 * density));
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.RED);
            dot.setCornerRadius(8 * density);
            badge.setBackground(dot);
            badge.setVisibility(View.GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = (int) (14 * density);
            tab.addView(badge, badgeParams);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(index);
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            iconViews.add(icon);
            titleViews.add(title);
            badges.add(badge);
        }
        show();
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void setSelect(int index) {
        setSelect(index, true);
    }

    /** Selects tab index; the listeners hear of it only when listener is true. */
    public void setSelect(int index, boolean listener) {
        int old = selected;
        selected = index;
        show();
        if (listener) {
            for (OnTabItemSelectedListener l : listeners) {
                if (index == old) {
                    l.onRepeat(index);
                } else {
                    l.onSelected(index, old);
                }
            }
        }
    }

    /** Shows number on tab index's badge; 0 hides it. */
    public void setMessageNumber(int index, int number) {
        TextView badge = badges.get(index);
        badge.setText(number > 99 ? "99+" : String.valueOf(number));
        badge.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
    }

    private void show() {
        for (int i = 0; i < icons.size(); i++) {
            int[] icon = icons.get(i);
            iconViews.get(i).setImageResource(i == selected ? icon[1] : icon[0]);
            titleViews.get(i).setTextColor(i == selected ? icon[2] : Color.GRAY);
        }
    }
}
