/*
 * Replacement for the PagerBottomTabStrip library's PageNavigationView: the bottom tab bar.
 * material().addItem(...)...build() fills it with one tab per item (icon, title, number badge) and
 * returns the NavigationController that selects them.
 */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PageNavigationView extends LinearLayout {
    public PageNavigationView(Context context) {
        super(context);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    public class MaterialBuilder {
        private final List<int[]> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        /** A tab showing drawableRes, or checkedDrawableRes and checkedColor while selected. */
        public MaterialBuilder addItem(int drawableRes, int checkedDrawableRes, String title, int checkedColor) {
            icons.add(new int[]{drawableRes, checkedDrawableRes, checkedColor});
            titles.add(title);
            return this;
        }

        public NavigationController build() {
            return new NavigationController(PageNavigationView.this, icons, titles);
        }
    }
}
