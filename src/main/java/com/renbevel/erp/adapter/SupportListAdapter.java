/*
 * Shows a JSONArray of JSON objects as rows of a RecyclerView, one item_xuqiu row per array entry.
 * Each bind copies string fields from the entry into the row's text views. It also wires three
 * buttons to the adapter, tagging each with its button name and row position. Clicks go to the
 * Callback passed to the three-argument constructor. more() replaces the whole array and redraws
 * every row, so callers pass the full list. The edit button is shown only for entries whose status
 * string is "0".
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportListAdapter extends RecyclerView.Adapter<SupportListAdapter.ViewHolder>implements View.OnClickListener {
    /**
     * Entries are read by position and cast to JSONObject. getItemCount calls length() on this
     * array, so it must be non-null before the list lays out.
     */
    private JSONArray datas;
    private Context context;
    /**
     * Only the three-argument constructor assigns this. Every button of every row reports to it
     * through onClick.
     */
    private Callback mCallback;
    public SupportListAdapter(JSONArray datas,Context context) {
        this.datas = datas;
        this.context=context;
    }
    public SupportListAdapter(JSONArray datas, Callback mCallback,Context context) {
        this.datas = datas;
        this.mCallback=mCallback;
        this.context=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the row itself while the parent's layout
        // params still size it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xuqiu, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Swaps in a new array rather than appending to the old one. notifyDataSetChanged rebinds all
     * visible rows because no changed range is known.
     */
    public void more(JSONArray datas) {
        this.datas=datas;
        this.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        // The clicked button is passed on unchanged. Its tag, "name,position", is what tells the
        // receiver which button and which row was clicked.
        mCallback.click(v);
    }

    @Override
    public void onBindViewHolder(SupportListAdapter.ViewHolder holder, int position) {
        // A missing key binds as an empty text. A non-object entry throws here, and the rest of the
        // row keeps text from whichever row the views were recycled from.
        try {
            JSONObject object = (JSONObject) datas.get(position);
            holder.branchName.setText(object.optString("branchName"));
            holder.startDate.setText(object.optString("sDate"));
            holder.endDate.setText(object.optString("eDate"));
            holder.typeName.setText(object.optString("typeName"));
            // The count is followed by a fixed suffix, so a missing needPostCount shows the suffix
            // alone.
            holder.supportingCount.setText(object.optString("needPostCount")+"人");
            holder.statusName.setText(object.optString("statusName"));
            holder.costOutBranchName.setText(object.optString("costOutBranchName"));
            // One adapter instance is the listener for every button in every row. Only the tags
            // set below tell the clicks apart.
            holder.editbt.setOnClickListener(this);
            holder.closebt.setOnClickListener(this);
            holder.selectbt.setOnClickListener(this);
            // A missing status reads as "" and takes the hidden branch. Both branches set
            // visibility because a recycled holder keeps the previous row's state.
            if (object.optString("status").equals("0")){
                holder.editbt.setVisibility(View.VISIBLE);
            }else {
                holder.editbt.setVisibility(View.GONE);
            }
            // Tags are rewritten on every bind because a recycled holder may now stand for a
            // different position. For example, row 4 gets "editbt,4".
            holder.editbt.setTag("editbt,"+ String.valueOf(position));
            holder.closebt.setTag("closebt,"+ String.valueOf(position));
            holder.selectbt.setTag("selectbt,"+ String.valueOf(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Looks up each view once per inflated row, so repeated binds avoid findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView branchName,startDate,endDate,typeName,supportingCount,statusName,costOutBranchName;
        public Button editbt,closebt,selectbt;
        public ViewHolder(View view) {
            super(view);
            branchName = view.findViewById(R.id.branchName);
            startDate = view.findViewById(R.id.startDate);
            endDate = view.findViewById(R.id.endDate);
            typeName = view.findViewById(R.id.typeName);
            supportingCount = view.findViewById(R.id.supportingCount);
            statusName = view.findViewById(R.id.statusName);
            costOutBranchName = view.findViewById(R.id.costOutBranchName);
            editbt = view.findViewById(R.id.editbt);
            closebt = view.findViewById(R.id.closebt);
            selectbt = view.findViewById(R.id.selectbt);

        }
    }

    public interface Callback {
        public void click(View v);

    }
}
