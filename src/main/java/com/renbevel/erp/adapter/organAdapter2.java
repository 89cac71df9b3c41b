/*
 * Backs an ExpandableListView with a list of MyEntity.DataEntity. Each entry is a group, and the
 * entries in its getList() are that group's children. A group row shows the entry's name. Its
 * subtv view is tagged with the group index and uses the adapter as its click listener. onClick
 * hands the view to the Callback from the constructor and discards any exception the callback
 * throws. Child rows reuse convertView through a ChildHolder kept in the view's tag. setData swaps
 * in a new group list only when it is non-empty.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevel.erp.R;
import com.renbevel.erp.bean.MyEntity;

import java.util.List;

@SuppressWarnings("All")
public class organAdapter2 extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Must be non-null: getGroupCount calls size() on it. Each entry's getList() must also be
     * non-null for getChildrenCount.
     */
    private List<MyEntity.DataEntity> mGroupData;// 组数据
    private LayoutInflater inflater;
    private Context mContext;
    private Callback mCallback;
    public organAdapter2(Context context, List<MyEntity.DataEntity> groupData,Callback callback) {
        mContext = context;
        mGroupData = groupData;
        inflater = LayoutInflater.from(context);
        mCallback=callback;
    }

    /**
     * A null or empty list is ignored and the previous groups stay. Nothing here notifies the
     * view, so callers must refresh it themselves.
     */
    public void setData(List<MyEntity.DataEntity> groupData) {
        if (groupData != null && groupData.size() > 0) {
            this.mGroupData = groupData;
        }
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count comes from the group's own getList(). For example, a group whose list holds
        // three entries expands to three child rows.
        return mGroupData.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupData.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns only the index within the group, so ids repeat across groups. With hasStableIds
        // false, the list does not rely on them being unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = new GroupHolder();
        // Inflates a new row on every call and ignores convertView, so group rows are never
        // recycled. Passing a null parent drops the root's layout params.
        convertView = inflater.inflate(R.layout.item_expandable_parent, null);
        holder.iv_arrow = convertView.findViewById(R.id.iv_arrow);

        holder.tv_department = convertView.findViewById(R.id.tv_department);
        holder.subtv = convertView.findViewById(R.id.subtv);
        holder.subtv.setOnClickListener(this);

        // The tag is the bare group index as a string, for example "2" for the third group. The
        // click receiver reads it to know which group was tapped.
        holder.subtv.setTag(String.valueOf(groupPosition));
        convertView.setTag(holder);
        holder.tv_department.setText(mGroupData.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Inflates and caches a holder only for a new row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_expandable_child, null);
            holder.iv_head_img = convertView.findViewById(R.id.iv_head_img);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_position = convertView.findViewById(R.id.tv_position);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        MyEntity.DataEntity child = mGroupData.get(groupPosition).getList().get(childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        private ImageView iv_arrow;
        public TextView tv_department, tv_department_num,subtv;
    }

    class ChildHolder {
        public ImageView iv_head_img;
        public TextView tv_name, tv_position;
    }

    @Override
    public void onClick(View v) {
        // Any exception from the callback is caught and dropped here, so it does not propagate
        // into the view's click handling.
        try {
            mCallback.click(v);
        }catch (Exception e){
        }
    }
    public interface Callback {
        public void click(View v);
    }
}
