/*
 * Replacement for the PagerBottomTabStrip library's OnTabItemSelectedListener: a tab became the
 * selected one (onSelected(index, old)), or the selected tab was selected again (onRepeat).
 */
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
