/*
 * Builds a bottom action sheet entirely in code. The required order is: construct, call builder()
 * to create the views and the Dialog, add items and optional settings, then call show(). setTitle,
 * setCancelable and the other setters touch objects that builder creates. Items are only collected
 * in sheetItemList until show, which clears the content area and creates one row per item in
 * order. Each row's click dismisses the dialog first and then calls its listener with a 1-based
 * position.
 */
package com.renbevel.erp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: an optional title, one row per item and a "取消" row. Tapping an item
 * closes the sheet and hands the listener the item's position counted from 1.
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Filled by addSheetItem and read only in show, so items added after show appear the next time
     * show is called.
     */
    private List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The grey root shows through the 1 px margins between rows and the gap above the cancel
        // row, which act as dividers.
        root.setBackgroundColor(Color.rgb(238, 238, 238));

        txt_title = new TextView(context);
        txt_title.setTextSize(13);
        txt_title.setTextColor(Color.GRAY);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setBackgroundColor(Color.WHITE);
        txt_title.setPadding(dp(10), dp(12), dp(10), dp(12));
        // Hidden until setTitle is called, so a sheet without a title starts directly with its
        // items.
        txt_title.setVisibility(View.GONE);
        root.addView(txt_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The items sit in a ScrollView so that a long list can scroll while the cancel row stays
        // outside it.
        ScrollView scrollView = new ScrollView(context);
        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(lLayout_content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txt_cancel = newRow("取消", Color.BLACK);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The cancel row is 50 dp tall and has an 8 dp gap above it, separating it from the items.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = dp(8);
        root.addView(txt_cancel, cancelParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Anchors the window to the bottom edge and stretches it to full width, with a
            // transparent background so only the rows show.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Clears the rows first, so calling show again rebuilds them instead of adding duplicates.
        lLayout_content.removeAllViews();
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Positions count from 1, so the first item reports 1.
            final int index = i + 1;
            final SheetItem sheetItem = sheetItemList.get(i);
            // An item added with a null colour falls back to Blue.
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            TextView textView = newRow(sheetItem.name, Color.parseColor(color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so a listener that opens another
                    // dialog is not stacked under this sheet.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
            // The first row gets no divider unless a title sits above it; each later row gets a 1
            // px gap.
            if (i > 0 || txt_title.getVisibility() == View.VISIBLE) {
                params.topMargin = 1;
            }
            lLayout_content.addView(textView, params);
        }
        dialog.show();
    }

    private TextView newRow(String text, int textColor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(18);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        // Grey while pressed, white otherwise.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(224, 224, 224)));
        background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        textView.setBackground(background);
        return textView;
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5 + 0.5,
        // truncated to 138.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        /**
         * The hex string is passed to Color.parseColor in show.
         */
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
