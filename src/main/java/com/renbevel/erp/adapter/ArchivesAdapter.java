/*
 * Shows a list of people as archives_item rows, each with a label, branch name, post name and a
 * round avatar that Glide loads from the row's img_url. onBindViewHolder reads each JSONObject by
 * position and wires the ll01 container to this adapter's onClick. onClick passes the tapped view
 * to the Callback, with the position string in the view's tag. more replaces the array and redraws
 * all rows.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.renbevel.erp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchivesAdapter extends RecyclerView.Adapter<ArchivesAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private JSONArray datas;
    private ArchivesAdapter.Callback mCallback;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv00;
        public TextView tv01;
        public TextView tv02;

        public RelativeLayout ll01;

        public ImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);

            tv00 = itemView.findViewById(R.id.tv00);
            tv01 = itemView.findViewById(R.id.tv01);
            tv02 = itemView.findViewById(R.id.tv02);
            ll01 = itemView.findViewById(R.id.ll01);

            avatar = itemView.findViewById(R.id.avatar);

        }
    }

    /**
     * The context is kept for Glide loads; rows are inflated with the parent's context instead.
     */
    public ArchivesAdapter(JSONArray datas, Context context, ArchivesAdapter.Callback callback) {
        this.datas = datas;
        this.context = context;
        this.mCallback = callback;
    }

    @Override
    public ArchivesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 把Layout变成View
        View contactView = inflater.inflate(R.layout.archives_item, parent, false);

        // 把View变成ViewHolder
        return new ViewHolder(contactView);
    }

    /**
     * Swaps in the complete new array rather than appending to it, then rebinds all rows.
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
    public void onBindViewHolder(ArchivesAdapter.ViewHolder holder, final int position) {
        try {
            final JSONObject object = (JSONObject) datas.get(position);
            holder.tv00.setText(object.getString("label"));
            holder.tv01.setText(object.getString("branchName"));
            holder.tv02.setText(object.getString("post_name"));
            // The default avatar is shown while loading, when the load fails and when the model is
            // null. The second apply adds a CircleCrop, so every image is shown as a circle.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .fallback(R.mipmap.avatar);
            Glide.with(context).load(object.getString("img_url")).apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatar);

            // These run after all the field reads, so a row missing label, branchName, post_name
            // or img_url throws first and gets no listener or tag from this bind.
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
