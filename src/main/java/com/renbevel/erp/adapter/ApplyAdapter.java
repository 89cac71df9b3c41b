/*
 * Shows a list of application records in a RecyclerView, one JSONObject per row, using item_apply
 * rows. onCreateViewHolder inflates a row and ViewHolder caches its views. onBindViewHolder reads
 * the row's object by position, picks a type label from "leibie" and an icon from "tableType", and
 * fills the title, time and cause. Taps on the row container reach this adapter's onClick, which
 * hands the view to the Callback; the view's tag holds the row position. more swaps in a new array
 * and redraws every row.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.R;
import com.renbevel.erp.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter is its own click listener, so one OnClickListener instance serves every row in the
 * list.
 */
public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Each entry is read as a JSONObject by its index, and getItemCount returns the array's
     * length.
     */
    private JSONArray datas;
    /**
     * Receives row taps. It stays null when the two-argument constructor is used.
     */
    private ApplyAdapter.Callback mCallback;

    /**
     * Looks up the six row views once, when the holder is created, so binding only has to set
     * their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView time;
        public TextView content;
        public TextView type;
        public LinearLayout rll;
        public ImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            type = itemView.findViewById(R.id.type);
            rll = itemView.findViewById(R.id.rll);
            avatar = itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Leaves mCallback null, and onClick then ignores taps, so use this form only for lists
     * whose rows need no tap handling.
     */
    public ApplyAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Use this form when rows must respond to taps; the callback receives the tapped row
     * container.
     */
    public ApplyAdapter(JSONArray datas, ApplyAdapter.Callback callback, Context context) {
        this.datas = datas;
        this.mCallback = callback;
        this.context = context;
    }

    @Override
    public ApplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, so the RecyclerView adds the
        // row itself.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 把Layout变成View
        View contactView = inflater.inflate(R.layout.item_apply, parent, false);

        // 把View变成ViewHolder
        return new ViewHolder(contactView);
    }

    /**
     * Replaces the whole array rather than appending to it, so callers pass the complete list.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void more(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (mCallback != null) {
            mCallback.click(view);
        }
    }

    @Override
    public void onBindViewHolder(ApplyAdapter.ViewHolder holder, final int position) {
        // The listener and tag are set before any JSON is read, so a row whose data fails to parse
        // still reports taps. The tag is the position as a string, for example "3" for the fourth
        // row.
        holder.rll.setOnClickListener(this);
        holder.rll.setTag(String.valueOf(position));
        try {
            // A missing key or a non-object entry throws and is caught below. The text fields
            // and avatar are then cleared so a recycled holder shows nothing from another row.
            final JSONObject object = (JSONObject) datas.get(position);
            // leibie "1" shows 审批, "2" and "3" show 详情, and "4" shows 编辑. Any other value sets no
            // text and leaves what the holder last showed.
            if (object.getString("leibie").equals("1")) {
                holder.type.setText("审批");
            } else if (object.getString("leibie").equals("2")) {
                holder.type.setText("详情");
            } else if (object.getString("leibie").equals("3")) {
                holder.type.setText("详情");
            } else if (object.getString("leibie").equals("4")) {
                holder.type.setText("编辑");
            }
            // Each listed tableType code sets a fixed mipmap icon. TABLE_JGD and TABLE_JGSQD share
            // one icon, as do TABLE_GWTXD and TABLE_TGTXD. An unlisted code sets no image, so the
            // avatar keeps its previous drawable.
            switch (object.getString("tableType")) {
                case "TABLE_QJD":
                    holder.avatar.setImageResource(R.mipmap.qingjia);
                    break;
                case "TABLE_ZZSQD":
                    holder.avatar.setImageResource(R.mipmap.zhuanzheng);
                    break;
                case "TABLE_RZSQD":
                    holder.avatar.setImageResource(R.mipmap.shenqing);
                    break;
                case "TABLE_GWTXD":
                    holder.avatar.setImageResource(R.mipmap.tiaogang);
                    break;
                case "TABLE_JGD":
                    holder.avatar.setImageResource(R.mipmap.jiangang);
                    break;
                case "TABLE_GWQTD":
                    holder.avatar.setImageResource(R.mipmap.qiting);
                    break;
                case "TABLE_SBSQD":
                    holder.avatar.setImageResource(R.mipmap.shebao);
                    break;
                case "TABLE_ZFHFD":
                    holder.avatar.setImageResource(R.mipmap.koufahuifu);
                    break;
                case "TABLE_BGSQD":
                    holder.avatar.setImageResource(R.mipmap.biangeng);
                    break;
                case "TABLE_CXD":
                    holder.avatar.setImageResource(R.mipmap.chuanxiu);
                    break;
                case "TABLE_ZKFD":
                    holder.avatar.setImageResource(R.mipmap.zanfakoufa);
                    break;
                case "TABLE_JGSQD":
                    holder.avatar.setImageResource(R.mipmap.jiangang);
                    break;
                case "TABLE_BZD":
                    holder.avatar.setImageResource(R.mipmap.buzhu);
                    break;
                case "TABLE_ZGD":
                    holder.avatar.setImageResource(R.mipmap.zenggang);
                    break;
                case "TABLE_JBD":
                    holder.avatar.setImageResource(R.mipmap.jiaban);
                    break;
                case "TABLE_JLD":
                    holder.avatar.setImageResource(R.mipmap.jiangli);
                    break;
                case "TABLE_LZSQD":
                    holder.avatar.setImageResource(R.mipmap.lizhi);
                    break;
                case "TABLE_XJD":
                    holder.avatar.setImageResource(R.mipmap.xiaojia);
                    break;
                case "TABLE_QXJGD":
                    holder.avatar.setImageResource(R.mipmap.quxiaojiangang);
                    break;
                case "TABLE_KKD":
                    holder.avatar.setImageResource(R.mipmap.koukuan);
                    break;
                case "TABLE_WCKQD":
                    holder.avatar.setImageResource(R.mipmap.waichu);
                    break;
                case "TABLE_QXTSKQD":
                    holder.avatar.setImageResource(R.mipmap.quxiaoteshugangwei);
                    break;
                case "TABLE_TSKQD":
                    holder.avatar.setImageResource(R.mipmap.teshugangwei);
                    break;
                case "TABLE_GWHTD":
                    holder.avatar.setImageResource(R.mipmap.gangweihutiao);
                    break;
                case "TABLE_DFGZSQD":
                    holder.avatar.setImageResource(R.mipmap.daifagongzi);
                    break;
                case "TABLE_TGTXD":
                    holder.avatar.setImageResource(R.mipmap.tiaogang);
                    break;
            }
            holder.title.setText(object.getString("processName"));
            // applyTime is passed as a string to TimeUtils.getTime, and whatever that returns is
            // shown as is.
            holder.time.setText(TimeUtils.getTime(object.getString("applyTime")));
            holder.content.setText(object.getString("cause"));

        } catch (Exception e) {
            e.printStackTrace();
            holder.type.setText("");
            holder.title.setText("");
            holder.time.setText("");
            holder.content.setText("");
            holder.avatar.setImageDrawable(null);
        }
    }


    @Override
    public int getItemCount() {
        // Counts every entry, including any that fail to bind; such an entry still takes a row and
        // is shown blank.
        return datas.length();
    }

    /**
     * click receives the tapped row container, whose tag holds the row position as a string.
     */
    public interface Callback {
        void click(View view);
    }
}
