package com.renbevel.erp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.R;
import com.renbevel.erp.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notice list. Each row's rll forwards clicks and long clicks to Callback, with the position in
 * its tag.
 */
public class MyNoticeAdapter extends RecyclerView.Adapter<MyNoticeAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{

    private JSONArray datas;
    private Callback mCallback;
    private Context context;
    /**
     * Stored but never read by this adapter.
     */
    private boolean val;

    /**
     * mCallback stays null here, and both click handlers call it.
     */
    public MyNoticeAdapter(JSONArray datas, Context context)
    {
        this.datas = datas;
        this.context = context;
    }

    public MyNoticeAdapter(JSONArray datas, Callback mCallback, Context context,boolean val)
    {
        this.datas = datas;
        this.mCallback = mCallback;
        this.context = context;
        this.val = val;
    }

    public interface Callback
    {
        void click(View v);
        void longClick(View v);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new MyNoticeAdapter.ViewHolder(view);
    }

    @Override
    public boolean onLongClick(View v)
    {
        mCallback.longClick(v);
        // Returning false leaves the long press unconsumed, so onClick can also fire for the same
        // press.
        return false;
    }

    public void more(JSONArray datas)
    {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view)
    {
        mCallback.click(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        try
        {
            // Rows need noticeTitle, sendDate, typeName, content and status. A missing key stops
            // the bind, and a recycled row keeps its previous values and tag.
            final JSONObject obj = (JSONObject) datas.get(position);
            holder.title.setText(obj.getString("noticeTitle"));
            holder.time.setText(TimeUtils.getTime(obj.getString("sendDate")));
            holder.typeName.setText(obj.getString("typeName"));
            holder.content.setText(obj.getString("content"));
            // Only status "1" is unread. INVISIBLE keeps the dot's space so the layout does not
            // move.
            if(obj.getString("status").equals("1"))
            {
                //未读
                holder.title.setTextColor(Color.argb(255, 3, 206, 152));
                holder.newMes.setVisibility(View.VISIBLE);
            }
            else
            {
                //已读
                holder.title.setTextColor(Color.argb(255, 55, 58, 65));
                holder.newMes.setVisibility(View.INVISIBLE);
            }
            holder.rll.setOnClickListener(this);
            holder.rll.setOnLongClickListener(this);
            // The position is stored as a decimal string, e.g. "0" for the first row, and
            // rewritten on each bind.
            holder.rll.setTag(String.valueOf(position));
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
        public LinearLayout rll;
        public ImageView newMes;
        public TextView title, time, content, typeName;

        public ViewHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            typeName = itemView.findViewById(R.id.typeName);
            rll = itemView.findViewById(R.id.rll);
            newMes = itemView.findViewById(R.id.newMes);
        }
    }
}
