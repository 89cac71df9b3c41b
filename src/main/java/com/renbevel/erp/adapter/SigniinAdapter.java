/*
 * Builds a table-like RecyclerView of the branch monthly report, drawing each row in code rather
 * than from a layout. The JSONArray given to the constructor or to more() is the only data source,
 * with one JSONObject per row. onCreateViewHolder makes a horizontal row of equal-width TextViews,
 * one per entry in KEYS, and onBindViewHolder fills cell i from key i of the object at that
 * position.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per person of the branch monthly report: name, scheduled days, attended days, late,
 * left early and missed punches, in the columns of signinstati_header.
 */
public class SigniinAdapter extends RecyclerView.Adapter<SigniinAdapter.ViewHolder> {
    /**
     * Row keys, in column order.
     */
    private static final String[] KEYS = {"userName", "attendanceDays", "actualDays", "lateNum", "earlyNum", "missNum"};
    private Context context;
    private JSONArray datas;

    public SigniinAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Replaces the whole array, then rebinds every row.
     */
    public void more(JSONArray mores) {
        this.datas = mores;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 8 dp to pixels; at density 3.0 this gives 24 px on every side.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(Color.WHITE);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView[] cells = new TextView[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            TextView cell = new TextView(parent.getContext());
            cell.setTextSize(14);
            cell.setTextColor(Color.DKGRAY);
            cell.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 shares the row width equally among the six cells, so the
            // columns stay aligned from row to row.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            cells[i] = cell;
        }
        return new ViewHolder(row, cells);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // optString returns an empty string for a missing key, so a row with an absent field
            // shows a blank cell rather than failing.
            JSONObject data = datas.getJSONObject(position);
            for (int i = 0; i < KEYS.length; i++) {
                holder.cells[i].setText(data.optString(KEYS[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list, so the adapter can be attached before any data
        // arrives.
        return datas == null ? 0 : datas.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView[] cells;

        public ViewHolder(View view, TextView[] cells) {
            super(view);
            this.cells = cells;
        }
    }
}
