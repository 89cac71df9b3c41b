/*
 * Lists records as auditing_item rows, filling six text views from each JSONObject's roll_name,
 * person_count, payable_wages, real_pays and audit_status fields. Taps on the ll01 container reach
 * this adapter's onClick and are passed on to the Callback, with the position string in the view's
 * tag. more replaces the array and redraws every row.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditingAdapter extends RecyclerView.Adapter<AuditingAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private JSONArray datas;
    private AuditingAdapter.Callback mCallback;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv00;
        public TextView tv01;
        public TextView tv02;
        public TextView tv03;
        public TextView tv04;
        public TextView tv05;

        public LinearLayout ll01;


        public ViewHolder(View itemView) {
            super(itemView);

            tv00 = itemView.findViewById(R.id.tv00);
            tv01 = itemView.findViewById(R.id.tv01);
            tv02 = itemView.findViewById(R.id.tv02);
            tv03 = itemView.findViewById(R.id.tv03);
            tv04 = itemView.findViewById(R.id.tv04);
            tv05 = itemView.findViewById(R.id.tv05);
            ll01 = itemView.findViewById(R.id.ll01);

        }
    }

    /**
     * Stores the data, context and callback; onClick forwards every row tap to this callback.
     */
    public AuditingAdapter(JSONArray datas, Context context, AuditingAdapter.Callback callback) {
        this.datas = datas;
        this.context = context;
        this.mCallback = callback;
    }

    @Override
    public AuditingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 把Layout变成View
        View contactView = inflater.inflate(R.layout.auditing_item, parent, false);

        // 把View变成ViewHolder
        return new ViewHolder(contactView);
    }

    /**
     * Replaces the array rather than appending to it, so callers pass the full list.
     */
    public void more(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        mCallback.click(view);
    }

    @Override
    public void onBindViewHolder(AuditingAdapter.ViewHolder holder, final int position) {
        try {
            final JSONObject object = (JSONObject) datas.get(position);
            holder.tv00.setText(object.getString("roll_name"));
            // person_count fills both tv01 and tv02, so the two views always show the same value.
            holder.tv01.setText(object.getString("person_count"));
            holder.tv02.setText(object.getString("person_count"));
            holder.tv03.setText(object.getString("payable_wages"));
            holder.tv04.setText(object.getString("real_pays"));
            // audit_status "0" shows 未审核, "1" shows 已审核 and "2" shows 驳回. Any other value sets no
            // text, so a reused holder keeps its earlier status.
            if (object.getString("audit_status").equals("0")) {
                holder.tv05.setText("未审核");
            } else if (object.getString("audit_status").equals("1")) {
                holder.tv05.setText("已审核");
            } else if (object.getString("audit_status").equals("2")) {
                holder.tv05.setText("驳回");
            }
            // These are set after every field read, so a row with a missing key throws before this
            // point and gets no new listener or tag.
            holder.ll01.setOnClickListener(this);
            holder.ll01.setTag(String.valueOf(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The row count equals the array length, including entries that fail to bind.
        return datas.length();
    }

    public interface Callback {
        void click(View view);
    }
}
