/*
 * Binds a JSONArray of snake_case-keyed objects to item_zhipai rows, with four buttons per row.
 * Every button uses the adapter as its listener and carries a "name,position" tag. onClick passes
 * each click to the Callback from the three-argument constructor. The numeric "type" field picks
 * one of three fixed labels. It also decides whether two of the buttons appear: types "2" and "3"
 * hide them, and anything else shows them. more() swaps the whole array and rebinds every row.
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

public class SupportListZhipaiAdapter extends RecyclerView.Adapter<SupportListZhipaiAdapter.ViewHolder>implements View.OnClickListener {
    /**
     * Read by position and cast to JSONObject; its length() is the item count, so it must be set
     * to a non-null array.
     */
    private JSONArray datas;
    private Context context;
    /**
     * Only the three-argument constructor assigns this; all four buttons in all rows report to it.
     */
    private Callback mCallback;

    public SupportListZhipaiAdapter(JSONArray datas,Context context) {
        this.datas = datas;
        this.context=context;
    }

    public SupportListZhipaiAdapter(JSONArray datas, Callback mCallback,Context context) {
        this.datas = datas;
        this.mCallback=mCallback;
        this.context=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zhipai, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces rather than appends, so pass the complete list; every visible row is then rebound.
     */
    public void more(JSONArray datas) {
        this.datas=datas;
        this.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        // The receiver can split the view's tag on the comma to get the button name and the row
        // index.
        mCallback.click(v);
    }

    @Override
    public void onBindViewHolder(SupportListZhipaiAdapter.ViewHolder holder, int position) {
        // A non-object entry throws at the cast. The row's views then keep whatever a recycled
        // holder last showed.
        try {
            JSONObject object = (JSONObject) datas.get(position);
            // Only "1", "2" and "3" set the label. Any other or missing type leaves typeName with
            // the text from this holder's previous bind.
            if (object.optString("type").equals("1")){
                holder.typeName.setText("缺员");
            }else if (object.optString("type").equals("2")){
                holder.typeName.setText("开荒");
            }else if (object.optString("type").equals("3")){
                holder.typeName.setText("活动");
            }
            // Both branches set both buttons, because a recycled holder keeps the visibility
            // chosen for its last row. A missing type reads as "" and shows them.
            if (object.optString("type").equals("2") || object.optString("type").equals("3")){
                holder.huanrenbt.setVisibility(View.GONE);
                holder.cherenbt.setVisibility(View.GONE);
            }else {
                holder.huanrenbt.setVisibility(View.VISIBLE);
                holder.cherenbt.setVisibility(View.VISIBLE);
            }

            // These keys are snake_case, unlike the camelCase keys read by the other support list
            // adapters, so the array must come in this shape.
            holder.branchName.setText(object.optString("branch_name"));
            holder.startDate.setText(object.optString("start_date"));
            holder.endDate.setText(object.optString("end_date"));
            // The count gets a fixed suffix; when need_post_count is absent only the suffix
            // appears.
            holder.supportingCount.setText(object.optString("need_post_count")+"人");
            holder.statusName.setText(object.optString("supporting_count_name"));
            holder.costOutBranchName.setText(object.optString("cost_out_branch_name"));
            holder.pairenbt.setOnClickListener(this);
            holder.huanrenbt.setOnClickListener(this);
            holder.cherenbt.setOnClickListener(this);
            holder.selectbt.setOnClickListener(this);
            // Retagged on each bind so a recycled holder reports its current row. For example,
            // position 0 yields "pairenbt,0".
            holder.pairenbt.setTag("pairenbt,"+ String.valueOf(position));
            holder.huanrenbt.setTag("huanrenbt,"+ String.valueOf(position));
            holder.cherenbt.setTag("cherenbt,"+ String.valueOf(position));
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
     * Caches the row's seven text views and four buttons once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView branchName,startDate,endDate,typeName,supportingCount,statusName,costOutBranchName;
        public Button pairenbt,huanrenbt,cherenbt,selectbt;
        public ViewHolder(View view) {
            super(view);
            branchName = view.findViewById(R.id.branchName);
            startDate = view.findViewById(R.id.startDate);
            endDate = view.findViewById(R.id.endDate);
            typeName = view.findViewById(R.id.typeName);
            supportingCount = view.findViewById(R.id.supportingCount);
            statusName = view.findViewById(R.id.statusName);
            costOutBranchName = view.findViewById(R.id.costOutBranchName);
            pairenbt = view.findViewById(R.id.pairenbt);
            huanrenbt = view.findViewById(R.id.huanrenbt);
            cherenbt = view.findViewById(R.id.cherenbt);
            selectbt = view.findViewById(R.id.selectbt);

        }
    }

    public interface Callback {
        public void click(View v);

    }
}
