/*
 * Lists schedule entries from a JSONArray, showing each row's label, post_name and blabel, and
 * passes row taps to the Callback. Each row's ll01 gets the adapter as click listener and its
 * position as a String tag, so the receiver can map the tapped view back to an array index.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/******************************
 *
 * 日程信息列表
 *
 * ******************************/

public class SchedulingAdapter extends RecyclerView.Adapter<SchedulingAdapter.ViewHolder> implements View.OnClickListener
{

    /**
     * Each element must be a JSONObject with label, post_name and blabel.
     */
    private JSONArray datas;
    private Callback mCallback;
    private Context context;

    public SchedulingAdapter(JSONArray datas, Context context,SchedulingAdapter.Callback mCallback)
    {
        this.datas = datas;
        this.context = context;
        this.mCallback = mCallback;
    }


    public interface Callback
    {
        void click(View v);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduling_item, parent, false);
        return new SchedulingAdapter.ViewHolder(view);
    }

    /**
     * Replaces the array and redraws every row.
     */
    public void more(JSONArray datas)
    {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view)
    {
        // The view is the tapped row's ll01, whose tag holds its position.
        mCallback.click(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        try
        {
            JSONObject object = (JSONObject) datas.get(position);
            // A missing key throws to the catch, skipping the remaining text, the click listener
            // and the tag for this row.
            holder.tv00.setText(object.getString("label"));
            holder.tv01.setText(object.getString("post_name"));
            holder.tv02.setText(object.getString("blabel"));
            holder.ll01.setOnClickListener(this);
            // The index is stored as text, e.g. "3" for the fourth row.
            holder.ll01.setTag(String.valueOf(position));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return datas.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tv00,tv01,tv02;
        public LinearLayout ll01;

        public ViewHolder(View itemView)
        {
            super(itemView);
            tv00 = itemView.findViewById(R.id.tv00);
            tv01 = itemView.findViewById(R.id.tv01);
            tv02 = itemView.findViewById(R.id.tv02);
            ll01 = itemView.findViewById(R.id.ll01);
        }
    }
}
