/*
 * Renders a JSONArray of people or posts as selectable rows and keeps the static list
 * SelectPeopleOragnMultiplePost2.arrData in step with each checkbox. MainActivity.peopleOrPost
 * decides the mode. With "0", rows use itemmultiple2 with name, branch and an avatar or initials.
 * Otherwise rows use item3 with a label only. Binding attaches a per-row listener that adds or
 * removes a SelectDepBean and stores newState "1" or "0" in the row object, then sets the box from
 * newState. more replaces the data, and onClick hands clicks to the Callback.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.renbevel.erp.R;
import com.renbevel.erp.activity.manager.MainActivity;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost2;
import com.renbevel.erp.bean.SelectDepBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapterMultiple4 extends RecyclerView.Adapter<MyAdapterMultiple4.ViewHolder> implements View.OnClickListener
{

    /**
     * Each element must be a JSONObject. The listener writes newState into these objects, so the
     * state is kept until more swaps the array.
     */
    private JSONArray datas;
    /**
     * Only the three-argument constructor assigns it; otherwise it is null.
     */
    private Callback mCallback;
    /**
     * Context for Glide avatar loads.
     */
    private Context context;


    public MyAdapterMultiple4(JSONArray datas, Context context)
    {
        this.datas = datas;
        this.context = context;
    }


    public MyAdapterMultiple4(JSONArray datas, Callback mCallback,Context context)
    {
        this.datas = datas;
        this.mCallback = mCallback;
        this.context = context;
    }

    /**
     * Gets the View that onClick received.
     */
    public interface Callback
    {
        void click(View v);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = null;
        // ViewHolder checks the same flag to decide which views to find, so the flag must hold the
        // same value when a holder is created and when it is bound.
        if(MainActivity.peopleOrPost.equals("0"))
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemmultiple2, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item3, parent, false);
        }

        return new MyAdapterMultiple4.ViewHolder(view);
    }

    /**
     * Swaps in a new array instead of appending, then redraws all rows; checked state is taken
     * from each new object's newState.
     */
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
            // Stops this holder from being put in the recycle pool, so the listener that captured
            // this obj and position is never shown on another row.
            holder.setIsRecyclable(false);

            // Any missing key below throws to the outer catch and leaves the rest of the row
            // unbound, including the checkbox listener and checked state.
            final JSONObject obj = (JSONObject) datas.get(position);
            holder.text.setText(obj.getString("label"));
            if(MainActivity.peopleOrPost.equals("0"))
            {
                holder.name.setText(obj.getString("label"));
                holder.dep.setText(obj.getString("blabel"));

                // A non-empty img_url is loaded with a circle crop, with defavatar used as
                // placeholder and error image, and the initials are hidden.
                if (obj.getString("img_url") != null && !obj.getString("img_url").equals(""))
                {
                    holder.rname.setVisibility(View.GONE);
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.defavatar)//加载成功之前占位图
                            .error(R.mipmap.defavatar)//加载错误之后的错误图
                            .fallback(R.mipmap.defavatar);//请求的url为空的图
                    Glide.with(context).load(obj.getString("img_url")).apply(options).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatar);
                }
                else
                {
                    // No image: defavatar is shown and rname carries two characters from label.
                    holder.avatar.setImageResource(R.mipmap.defavatar);
                    try
                    {
                        // Length 2 shows the label whole. Length 3 drops the first character, e.g.
                        // "ABC" gives "BC". Other lengths keep the first two, e.g. "ABCD" gives
                        // "AB". A zero- or one-character label makes substring throw, which the
                        // inner catch absorbs, leaving rname not made visible.
                        if (obj.getString("label").length() == 2)
                        {
                            holder.rname.setText(obj.getString("label"));
                        }
                        else if (obj.getString("label").length() == 3)
                        {
                            holder.rname.setText(obj.getString("label").substring(1, 3));
                        }
                        else
                        {
                            holder.rname.setText(obj.getString("label").substring(0, 2));
                        }
                        holder.rname.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }


            // Set before setChecked below, so a bound row with newState other than "0" calls this
            // with isChecked true. The duplicate scan stops it being added twice.
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {

                    // The flag is read at change time. People mode uses the keys id, blabel and
                    // post_id, and post mode uses branchId, branchName and postId.
                    if(MainActivity.peopleOrPost.equals("0"))
                    {
                        try
                        {
                            if (isChecked)
                            {
                                boolean add = true;
                                // add turns false if any existing entry has this post_id; the loop
                                // always runs to the end.
                                for (int u = 0; u < SelectPeopleOragnMultiplePost2.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost2.arrData.get(u).postId.equals(obj.getString("post_id")))
                                    {
                                        add = false;
                                    }
                                }

                                //表明没有相同的部门
                                if (add)
                                {
                                    SelectDepBean selectDepBean = new SelectDepBean();
                                    selectDepBean.barchIds = obj.getString("id");
                                    selectDepBean.name = obj.getString("blabel");
                                    selectDepBean.postId = obj.getString("post_id");
                                    selectDepBean.label = obj.getString("label");
                                    SelectPeopleOragnMultiplePost2.arrData.add(selectDepBean);

                                    // Stores the checked state in the row object so rebinding
                                    // restores it; the put places obj back at its own index.
                                    obj.put("newState", "1");
                                    datas.put(position, obj);
                                }
                            }
                            else
                            {

                                // An entry is removed only when both post_id and id match its
                                // postId and barchIds.
                                for (int u = 0; u < SelectPeopleOragnMultiplePost2.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost2.arrData.get(u).postId.equals(obj.getString("post_id"))
                                            && obj.getString("id").equals(SelectPeopleOragnMultiplePost2.arrData.get(u).barchIds))
                                    {
                                        SelectPeopleOragnMultiplePost2.arrData.remove(u);
                                        obj.put("newState", "0");
                                        datas.put(position, obj);
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            if (isChecked)
                            {
                                // Same duplicate check as people mode, but on the postId key.
                                boolean add = true;
                                for (int u = 0; u < SelectPeopleOragnMultiplePost2.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost2.arrData.get(u).postId.equals(obj.getString("postId")))
                                    {
                                        add = false;
                                    }
                                }

                                //表明没有相同的部门
                                if (add)
                                {
                                    SelectDepBean selectDepBean = new SelectDepBean();
                                    selectDepBean.barchIds = obj.getString("branchId");
                                    selectDepBean.name = obj.getString("branchName");
                                    selectDepBean.postId = obj.getString("postId");
                                    selectDepBean.label = obj.getString("label");
                                    // postSalary must parse as a float, e.g. "12.5" gives 12.5. A
                                    // NumberFormatException is caught below together with
                                    // JSONException.
                                    selectDepBean.postSalary = Float.valueOf(obj.getString("postSalary"));
                                    SelectPeopleOragnMultiplePost2.arrData.add(selectDepBean);
                                    obj.put("newState", "1");
                                    datas.put(position, obj);
                                }
                            }
                            else
                            {

                                // Post mode removes on a postId match alone.
                                for (int u = 0; u < SelectPeopleOragnMultiplePost2.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost2.arrData.get(u).postId.equals(obj.getString("postId")))
                                    {
                                        SelectPeopleOragnMultiplePost2.arrData.remove(u);
                                        obj.put("newState", "0");
                                        datas.put(position, obj);
                                    }
                                }
                            }
                        }
                        catch (JSONException | NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });


            // Any newState other than "0" checks the box. Through the listener already attached,
            // that adds the row to arrData unless its postId is present.
            if(obj.getString("newState").equals("0"))
            {
                holder.chk.setChecked(false);
            }
            else
            {
                holder.chk.setChecked(true);
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        // Length of the array from the constructor or the latest more call.
        return datas.length();
    }

    /**
     * When the mode is not "0", only chk and text are found; rname, name, dep and avatar remain
     * null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout rll;

        public CheckBox chk;
        public TextView text;
        public TextView rname, name, dep;
        public ImageView avatar;

        public ViewHolder(View itemView)
        {
            super(itemView);

            chk = itemView.findViewById(R.id.chk);
            text = itemView.findViewById(R.id.text);

            if(MainActivity.peopleOrPost.equals("0"))
            {
                rname = itemView.findViewById(R.id.rname);
                name = itemView.findViewById(R.id.name);
                dep = itemView.findViewById(R.id.dep);
                avatar = itemView.findViewById(R.id.avatar);
            }

        }
    }
}
