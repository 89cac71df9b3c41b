/*
 * Shows a multi-select list whose row layout follows the static MainActivity.peopleOrPost flag.
 * With "0", rows come from itemmultiple2 and carry a checkbox, a name, a dep label and an avatar
 * or initials; otherwise rows come from item and show just the label text. In the "0" mode each
 * checkbox change edits the static list held by SelectPeopleOragnMultiple.arrData, which is shared
 * across adapter instances. It also records the choice in the row's JSONObject as "newState",
 * which onBindViewHolder reads back to set the box. Taps on rll still go to onClick and on to the
 * Callback.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.renbevel.erp.R;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiple;
import com.renbevel.erp.bean.SelectDepBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapterMultiple2 extends RecyclerView.Adapter<MyAdapterMultiple2.ViewHolder> implements View.OnClickListener {

    private Context context;
    private JSONArray datas;
    private Callback mCallback;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rname;
        public TextView name;
        public TextView dep;
        public ImageView avatar;
        public CheckBox chk;
        public RelativeLayout rll;
        public TextView text;

        /**
         * The mode-dependent views, including chk, are found only when peopleOrPost is "0" and
         * stay null otherwise.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            if (MainActivity.peopleOrPost.equals("0")) {
                rname = itemView.findViewById(R.id.rname);
                name = itemView.findViewById(R.id.name);
                dep = itemView.findViewById(R.id.dep);
                avatar = itemView.findViewById(R.id.avatar);
                chk = itemView.findViewById(R.id.chk);

            }

            rll = itemView.findViewById(R.id.rll);
            text = itemView.findViewById(R.id.text);
        }
    }

    public MyAdapterMultiple2(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public MyAdapterMultiple2(JSONArray datas, Callback callback, Context context) {
        this.datas = datas;
        this.mCallback = callback;
        this.context = context;
    }

    @Override
    public MyAdapterMultiple2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // 把Layout变成View
        View contactView;

        if (MainActivity.peopleOrPost.equals("0")) {
            contactView = inflater.inflate(R.layout.itemmultiple2, parent, false);
        } else {
            contactView = inflater.inflate(R.layout.item, parent, false);
        }


        // 把View变成ViewHolder
        return new ViewHolder(contactView);
    }

    public void more(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        mCallback.click(view);
    }

    @Override
    public void onBindViewHolder(MyAdapterMultiple2.ViewHolder holder, final int position) {
        try {
            // Holders are not returned to the pool, so a checkbox and its listener are never
            // reused for another row; a row that reappears gets a fresh holder.
            holder.setIsRecyclable(false);
            final JSONObject obj = (JSONObject) datas.get(position);


            holder.text.setText(obj.getString("label"));

            if (MainActivity.peopleOrPost.equals("0")) {
                holder.name.setText(obj.getString("label"));
                holder.dep.setText(obj.getString("blabel"));
                if (obj.getString("img_url") != null && !obj.getString("img_url").equals("")) {
                    holder.rname.setVisibility(View.GONE);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.defavatar)
                            .error(R.mipmap.defavatar)
                            .fallback(R.mipmap.defavatar);
                    Glide.with(context).load(obj.getString("img_url")).apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatar);

                } else {
                    // Without an image URL, the default avatar is set and rname shows two
                    // characters of the label as initials.
                    holder.avatar.setImageResource(R.mipmap.defavatar);
                    try {
                        // A two-character label is shown whole. A three-character label drops its
                        // first character ("ABC" gives "BC"), and any other length keeps the first
                        // two characters. A label shorter than two characters makes substring
                        // throw; the inner catch swallows this and rname stays as it was.
                        if (obj.getString("label").length() == 2) {
                            holder.rname.setText(obj.getString("label"));
                        } else if (obj.getString("label").length() == 3) {
                            holder.rname.setText(obj.getString("label").substring(1, 3));
                        } else {
                            holder.rname.setText(obj.getString("label").substring(0, 2));
                        }
                        holder.rname.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Keeps the shared selection list and the item's "newState" in sync with the checkbox
                holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        try {
                            // On check, the whole list is scanned for a bean with the same id, so
                            // checking a row that is already selected adds nothing. Otherwise a
                            // bean is appended, with branchType and type "1" and the label as its
                            // name, and newState becomes "1".
                            if (isChecked) {
                                boolean add = true;
                                for (int j = 0; j < SelectPeopleOragnMultiple.arrData.size(); j++) {
                                    if (SelectPeopleOragnMultiple.arrData.get(j).barchIds.equals(obj.getString("id"))) {
                                        add = false;
                                    }
                                }
                                if (add) {
                                    SelectDepBean bean = new SelectDepBean();
                                    bean.barchIds = obj.getString("id");
                                    bean.branchType = "1";
                                    bean.type = "1";
                                    bean.name = obj.getString("label");

                                    SelectPeopleOragnMultiple.arrData.add(bean);
                                    obj.put("newState", "1");
                                    // Writes the same object, read from datas at bind time, back
                                    // at the position captured when the row was bound.
                                    datas.put(position, obj);
                                }
                            } else {
                                // On uncheck, an entry whose barchIds equals the row id is
                                // removed, and newState is set to "0" in the row's object.
                                for (int j = 0; j < SelectPeopleOragnMultiple.arrData.size(); j++) {
                                    if (SelectPeopleOragnMultiple.arrData.get(j).barchIds.equals(obj.getString("id"))) {
                                        SelectPeopleOragnMultiple.arrData.remove(j);
                                        obj.put("newState", "0");
                                        datas.put(position, obj);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // This runs after the listener is attached, so setting the box fires the listener
                // whenever the state changes. For example, with newState "1" and the box
                // unchecked, setChecked(true) fires the listener, which appends the row's bean if
                // its id is not yet in arrData. Any newState other than "0" counts as checked. A
                // missing newState throws, and the outer catch then skips the tag and listener
                // below.
                if (obj.getString("newState").equals("0")) {
                    holder.chk.setChecked(false);
                } else {
                    holder.chk.setChecked(true);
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
