/*
 * Shows a list whose row layout depends on the static MainActivity.peopleOrPost flag. With "0",
 * rows come from item2 and show a name, a department label and a round avatar; otherwise rows come
 * from item and show only the label text. The flag is read in onCreateViewHolder, in ViewHolder
 * and again in onBindViewHolder, so all three must see the same value for the views they expect to
 * exist. Taps on rll go to this adapter's onClick and on to the Callback, with the position string
 * as the tag.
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
import com.renbevel.erp.activity.manager.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdapter2 extends RecyclerView.Adapter<MyAdapter2.ViewHolder> implements View.OnClickListener {

    private Context context;
    private JSONArray datas;
    private MyAdapter2.Callback mCallback;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rname;
        public TextView name;
        public TextView dep;
        public ImageView avatar;
        public RelativeLayout rll;
        public TextView text;

        /**
         * rname, name, dep and avatar are looked up only in the "0" mode. In the other mode they
         * stay null, and bind skips them under the same check.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            if (MainActivity.peopleOrPost.equals("0")) {
                rname = itemView.findViewById(R.id.rname);
                name = itemView.findViewById(R.id.name);
                dep = itemView.findViewById(R.id.dep);
                avatar = itemView.findViewById(R.id.avatar);

            }

            rll = itemView.findViewById(R.id.rll);
            text = itemView.findViewById(R.id.text);
        }
    }

    /**
     * This form stores no callback; the three-argument form supplies the one that onClick forwards
     * to.
     */
    public MyAdapter2(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public MyAdapter2(JSONArray datas, MyAdapter2.Callback callback, Context context) {
        this.datas = datas;
        this.mCallback = callback;
        this.context = context;
    }

    @Override
    public MyAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 把Layout变成View
        View contactView;

        if (MainActivity.peopleOrPost.equals("0")) {
            contactView = inflater.inflate(R.layout.item2, parent, false);
        } else {
            contactView = inflater.inflate(R.layout.item, parent, false);
        }


        // 把View变成ViewHolder
        return new ViewHolder(contactView);
    }

    /**
     * Replaces the full array and rebinds every row.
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
    public void onBindViewHolder(MyAdapter2.ViewHolder holder, final int position) {
        try {
            final JSONObject object = (JSONObject) datas.get(position);


            // text is looked up in both modes, so it is filled before the mode check.
            holder.text.setText(object.getString("label"));

            if (MainActivity.peopleOrPost.equals("0")) {
                holder.name.setText(object.getString("label"));
                holder.dep.setText(object.getString("blabel"));
                // A non-empty img_url hides rname and loads the URL through Glide, cropped to a
                // circle, with the default avatar as placeholder, error and fallback image. An
                // empty img_url goes to the else branch, which leaves rname's visibility as it
                // was.
                if (object.getString("img_url") != null && !object.getString("img_url").equals("")) {
                    holder.rname.setVisibility(View.GONE);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.avatar)
                            .error(R.mipmap.avatar)
                            .fallback(R.mipmap.avatar);
                    Glide.with(context).load(object.getString("img_url")).apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatar);

                } else {
                    // With an empty URL any pending load for this view is cleared and the local
                    // default is shown directly.
                    Glide.with(context).clear(holder.avatar);
                    holder.avatar.setImageResource(R.mipmap.avatar);

                }


            }


            holder.rll.setOnClickListener(this);
            holder.rll.setTag(String.valueOf(position));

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
