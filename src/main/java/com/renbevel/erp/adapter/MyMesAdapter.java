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
 * Message list. Each row's rll reports clicks and long clicks to Callback, with the row position
 * in its tag.
 */
public class MyMesAdapter extends RecyclerView.Adapter<MyMesAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener
{

    private JSONArray datas;
    private Callback mCallback;
    private Context context;
    /**
     * When true, the yuyin view is hidden on every row. The two-argument constructor leaves it
     * false, so yuyin shows.
     */
    private boolean hideYuyin;

    /**
     * mCallback stays null here, and both onClick and onLongClick call it.
     */
    public MyMesAdapter(JSONArray datas, Context context)
    {
        this.datas = datas;
        this.context = context;
    }

    public MyMesAdapter(JSONArray datas, Callback mCallback, Context context,boolean hideYuyin)
    {
        this.datas = datas;
        this.mCallback = mCallback;
        this.context = context;
        this.hideYuyin = hideYuyin;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mes, parent, false);
        return new MyMesAdapter.ViewHolder(view);
    }


    @Override
    public boolean onLongClick(View v)
    {
        mCallback.longClick(v);
        // Returning false does not consume the long press, so the same press can also reach
        // onClick after longClick.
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
            // Holders are recycled here. A missing key aborts the bind, and the row keeps the
            // text, colour and tag of whatever it last showed.
            final JSONObject obj = (JSONObject) datas.get(position);
            holder.title.setText(obj.getString("msgTitle"));
            holder.time.setText(TimeUtils.getTime(obj.getString("sendDate")));
            holder.content.setText(obj.getString("content"));
            // Only "1" counts as unread; any other status is drawn as read. INVISIBLE keeps the
            // dot's space so the title does not shift.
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
            if(hideYuyin)
            {
                holder.yuyin.setVisibility(View.GONE);
            }
            else
            {
                holder.yuyin.setVisibility(View.VISIBLE);
            }

            //1 公告
            //4 审批
            if(obj.getString("type").equals("1"))
            {
                holder.avatar.setImageResource(R.mipmap.gonggaolaba);
            }
            else if(obj.getString("type").equals("4"))
            {
                holder.avatar.setImageResource(R.mipmap.mes_shenhe);
            }
            else
            {
                // Any type other than "1" or "4" gets the generic message icon.
                holder.avatar.setImageResource(R.mipmap.mes_xiaoxi);
            }
            holder.rll.setOnClickListener(this);
            holder.rll.setOnLongClickListener(this);
            // The tag holds the adapter position as a decimal string, e.g. "5". It is reset on
            // every bind so a recycled row reports its current position.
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
        public ImageView avatar, newMes;
        public TextView title, time, content, yuyin;

        public ViewHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            yuyin = itemView.findViewById(R.id.yuyin);
            rll = itemView.findViewById(R.id.rll);
            avatar = itemView.findViewById(R.id.avatar);
            newMes = itemView.findViewById(R.id.newMes);
        }
    }
}
