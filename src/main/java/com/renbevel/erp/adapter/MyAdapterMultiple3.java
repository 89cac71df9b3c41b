/*
 * Shows a JSONArray of people or posts as a checkbox list and mirrors every check and uncheck into
 * the static list SelectPeopleOragnMultiplePost.arrData. The static flag MainActivity.peopleOrPost
 * picks the mode: "0" inflates itemmultiple2 and fills a name, branch, and either an avatar or
 * two-letter initials; any other value inflates item3 with only a label. onBindViewHolder attaches
 * a listener to each row that adds or removes a SelectDepBean and writes newState "1" or "0" back
 * into the row's JSON object. It then sets the checkbox from newState. more swaps in a new array,
 * and onClick forwards clicks to the Callback.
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
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiplePost;
import com.renbevel.erp.bean.SelectDepBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapterMultiple3 extends RecyclerView.Adapter<MyAdapterMultiple3.ViewHolder> implements View.OnClickListener
{

    /**
     * Rows are read by index and each element must be a JSONObject. The checkbox listener edits
     * these objects in place, so newState lasts until more replaces the array.
     */
    private JSONArray datas;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it null.
     */
    private Callback mCallback;
    /**
     * Used as the Glide request context when avatars are loaded.
     */
    private Context context;


    public MyAdapterMultiple3(JSONArray datas, Context context)
    {
        this.datas = datas;
        this.context = context;
    }


    public MyAdapterMultiple3(JSONArray datas, Callback mCallback,Context context)
    {
        this.datas = datas;
        this.mCallback = mCallback;
        this.context = context;
    }

    /**
     * Receives the View that onClick was called with.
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
        // Mode "0" needs the layout holding name, dep, rname and avatar. ViewHolder reads the same
        // flag, so it must not change between creating and binding a holder, or those fields are
        // null at bind time.
        if(MainActivity.peopleOrPost.equals("0"))
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemmultiple2, parent, false);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item3, parent, false);
        }

        return new MyAdapterMultiple3.ViewHolder(view);
    }

    /**
     * Replaces the whole array rather than appending, then redraws every row. Check state comes
     * from newState in the new objects.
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
            // Keeps this holder out of the recycle pool, so its checkbox and the listener tied to
            // this obj and position are not reused for another row.
            holder.setIsRecyclable(false);

            // A missing key anywhere below throws JSONException to the outer catch. The rest of
            // the row is then left unbound, including the checkbox listener and its checked state.
            final JSONObject obj = (JSONObject) datas.get(position);
            holder.text.setText(obj.getString("label"));
            if(MainActivity.peopleOrPost.equals("0"))
            {
                holder.name.setText(obj.getString("label"));
                holder.dep.setText(obj.getString("blabel"));

                // A non-empty img_url loads a circle-cropped avatar and hides the initials. The
                // default avatar shows while loading and on error.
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
                    // Without an image, the default avatar shows and rname overlays two characters
                    // taken from label.
                    holder.avatar.setImageResource(R.mipmap.defavatar);
                    try
                    {
                        // Two characters show as they are. Three show the last two, e.g. "ABC"
                        // gives "BC". Any other length shows the first two, e.g. "ABCD" gives
                        // "AB". A label of zero or one character throws in substring, the inner
                        // catch takes it, and rname is not made visible.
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


            // Attached before setChecked below, so binding a row whose newState is not "0" fires
            // this with isChecked true. The postId scan keeps that from adding a second entry.
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {

                    // The mode is read when the box changes, not when the row was bound, and each
                    // mode uses its own JSON keys.
                    if(MainActivity.peopleOrPost.equals("0"))
                    {
                        try
                        {
                            if (isChecked)
                            {
                                boolean add = true;
                                // The scan does not stop at a match; add only records whether any
                                // entry already has this post_id.
                                for (int u = 0; u < SelectPeopleOragnMultiplePost.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost.arrData.get(u).postId.equals(obj.getString("post_id")))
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
                                    SelectPeopleOragnMultiplePost.arrData.add(selectDepBean);

                                    // Records the check in the row object so a later bind restores
                                    // it; the put stores obj back at its own index.
                                    obj.put("newState", "1");
                                    datas.put(position, obj);
                                }
                            }
                            else
                            {

                                // Removal needs both post_id and id to match, against postId and
                                // barchIds, so an entry with the same post_id but a different
                                // barchIds is kept.
                                for (int u = 0; u < SelectPeopleOragnMultiplePost.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost.arrData.get(u).postId.equals(obj.getString("post_id"))
                                            && obj.getString("id").equals(SelectPeopleOragnMultiplePost.arrData.get(u).barchIds))
                                    {
                                        SelectPeopleOragnMultiplePost.arrData.remove(u);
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
                                // Post mode reads branchId, branchName, postId and postSalary
                                // instead of the people-mode keys.
                                boolean add = true;
                                for (int u = 0; u < SelectPeopleOragnMultiplePost.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost.arrData.get(u).postId.equals(obj.getString("postId")))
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
                                    // postSalary must parse as a float, e.g. "3500" gives 3500.0.
                                    // A value that does not parse is caught below like a missing
                                    // key, and no entry is added.
                                    selectDepBean.postSalary = Float.valueOf(obj.getString("postSalary"));
                                    SelectPeopleOragnMultiplePost.arrData.add(selectDepBean);
                                    obj.put("newState", "1");
                                    datas.put(position, obj);
                                }
                            }
                            else
                            {

                                // Unlike people mode, removal matches postId alone, so any entry
                                // with this postId goes.
                                for (int u = 0; u < SelectPeopleOragnMultiplePost.arrData.size(); u++)
                                {
                                    if (SelectPeopleOragnMultiplePost.arrData.get(u).postId.equals(obj.getString("postId")))
                                    {
                                        SelectPeopleOragnMultiplePost.arrData.remove(u);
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


            // Any value other than "0" checks the box. Through the listener, this adds the entry
            // if its postId is not already in arrData.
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
        // Counts the array given to the constructor or to the latest more call.
        return datas.length();
    }

    /**
     * Outside mode "0" only chk and text are looked up, so rname, name, dep and avatar stay null.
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
