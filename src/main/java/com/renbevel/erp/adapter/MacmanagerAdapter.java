/*
 * Lists entries as scheduling_item rows, showing each JSONObject's wifiName and mac beside a fixed
 * 删除 label. Taps on a row's ll01 container go through this adapter's onClick to the Callback. The
 * view's tag holds the row position as a string, for example "0" for the first entry, so the owner
 * can tell which entry was chosen. more swaps in a new full array and redraws.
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

public class MacmanagerAdapter extends RecyclerView.Adapter<MacmanagerAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private JSONArray datas;
    private MacmanagerAdapter.Callback mCallback;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv00;
        public TextView tv01;
        public TextView tv02;
        public LinearLayout ll01;


        public ViewHolder(View itemView) {
            super(itemView);

            tv00 = itemView.findViewById(R.id.tv00);
            tv01 = itemView.findViewById(R.id.tv01);
            tv02 = itemView.findViewById(R.id.tv02);
            ll01 = itemView.findViewById(R.id.ll01);

        }
    }

    public MacmanagerAdapter(JSONArray datas, Context context, MacmanagerAdapter.Callback callback) {
        this.datas = datas;
        this.context = context;
        this.mCallback = callback;
    }

    @Override
    public MacmanagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 把Layout变成View
        View contactView = inflater.inflate(R.layout.scheduling_item, parent, false);

        // 把View变成ViewHolder
        return new ViewHolder(contactView);
    }

    /**
     * Replaces the array reference rather than appending, then notifyDataSetChanged rebinds all
     * visible rows.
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
    public void onBindViewHolder(MacmanagerAdapter.ViewHolder holder, final int position) {
        try {
            final JSONObject object = (JSONObject) datas.get(position);
            holder.tv00.setText(object.getString("wifiName"));
            holder.tv01.setText(object.getString("mac"));
            // Every row shows the same text. The tapped container, not this label, carries the
            // tag.
            holder.tv02.setText("删除");
            // Wired after the two reads, so an entry lacking wifiName or mac throws first and this
            // bind sets no listener or tag.
            holder.ll01.setOnClickListener(this);
            holder.ll01.setTag(String.valueOf(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return datas.length();
    }

    public interface Callback {
        void click(View view);
    }
}
