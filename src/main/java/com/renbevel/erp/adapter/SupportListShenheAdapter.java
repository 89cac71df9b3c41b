/*
 * Lists JSON objects in item_shenhe rows of a RecyclerView, with the same field mapping as the
 * other support list. Only the close and select buttons are wired to the adapter and tagged
 * "name,position". The adapter forwards their clicks to the Callback given to the three-argument
 * constructor. An entry's status decides the row's actions. For "1", select is hidden and close
 * gets one fixed label; any other value shows select and gives close a second label. more()
 * replaces the whole array and refreshes all rows.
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

public class SupportListShenheAdapter extends RecyclerView.Adapter<SupportListShenheAdapter.ViewHolder>implements View.OnClickListener {
    /**
     * Indexed by adapter position; getItemCount is its length(), so a null array cannot be shown.
     */
    private JSONArray datas;
    private Context context;
    /**
     * Assigned only by the three-argument constructor; it receives clicks from both wired buttons
     * of every row.
     */
    private Callback mCallback;
    public SupportListShenheAdapter(JSONArray datas,Context context) {
        this.datas = datas;
        this.context=context;
    }
    public SupportListShenheAdapter(JSONArray datas, Callback mCallback,Context context) {
        this.datas = datas;
        this.mCallback=mCallback;
        this.context=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shenhe, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the data outright instead of appending, then redraws every visible row.
     */
    public void more(JSONArray datas) {
        this.datas=datas;
        this.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        // The view's tag carries the button name and row, for example "closebt,2" for the close
        // button in the third row.
        mCallback.click(v);
    }

    @Override
    public void onBindViewHolder(SupportListShenheAdapter.ViewHolder holder, int position) {
        // A missing key binds as an empty text. A non-object entry throws here, and the remaining
        // views keep text from a recycled row.
        try {
            JSONObject object = (JSONObject) datas.get(position);
            holder.branchName.setText(object.optString("branchName"));
            holder.startDate.setText(object.optString("sDate"));
            holder.endDate.setText(object.optString("eDate"));
            holder.typeName.setText(object.optString("typeName"));
            // A fixed suffix follows the count; if needPostCount is absent only the suffix is
            // shown.
            holder.supportingCount.setText(object.optString("needPostCount")+"人");
            holder.statusName.setText(object.optString("statusName"));
            holder.costOutBranchName.setText(object.optString("costOutBranchName"));
            holder.closebt.setOnClickListener(this);
            holder.selectbt.setOnClickListener(this);
            // Set on every bind because recycled holders move between positions. A stale tag would
            // report the wrong row.
            holder.closebt.setTag("closebt,"+ String.valueOf(position));
            holder.selectbt.setTag("selectbt,"+ String.valueOf(position));
            // Both branches set the select button's visibility and the close button's label, since
            // a recycled row may come from the other status. A missing status reads as "" and
            // takes the else branch.
            if(object.optString("status").equals("1")){
                holder.selectbt.setVisibility(View.GONE);
                holder.closebt.setText("接单");
            }else {
                holder.selectbt.setVisibility(View.VISIBLE);
                holder.closebt.setText("通过");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Holds the row's views after a single lookup each, so binds only set text and state.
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
