/*
 * Feeds an expandable list with the same group and child structure as the checkbox variant, but
 * with plain group rows: each group shows only its name and keeps no selection state. Group rows
 * are inflated fresh on every call, while child rows reuse recycled views through a holder kept in
 * the row's tag.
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

public class organMultipleAdapter2 extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<MyEntity.DataEntity> mGroupData;
    private Context mContext;

    public organMultipleAdapter2(Context context, List<MyEntity.DataEntity> organizations) {
        this.mContext = context;
        this.mGroupData = organizations;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Ignores null or empty input and keeps the previous groups; the caller must notify the
     * adapter so the list redraws.
     */
    public void setData(List<MyEntity.DataEntity> organizations) {
        if (organizations != null && organizations.size() > 0) {
            this.mGroupData = organizations;
        }
    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups, so the list asks for no group, and the methods below,
        // which index the list directly, are not called for one.
        if (mGroupData != null) {
            return mGroupData.size();
        } else {
            return 0;
        }

    }

    public int getChildrenCount(int groupPosition) {
        // Each group's getList() must be non-null, because its size is read directly.
        return mGroupData.get(groupPosition).getList().size();
    }

    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mGroupData.get(groupPosition).getList().get(childPosition);
    }

    /**
     * Positions double as ids, so child ids repeat across groups, consistent with hasStableIds
     * returning false.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * convertView is ignored and a new row is inflated each time, so the holder stored as the tag
     * is never read back here.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = new GroupHolder();

        convertView = inflater.inflate(R.layout.item_expandable_parent_multiple_post, null);

        holder.iv_arrow = convertView.findViewById(R.id.iv_arrow);
        holder.tv_department = convertView.findViewById(R.id.tv_department);

        convertView.setTag(holder);

        holder.tv_department.setText(mGroupData.get(groupPosition).getName());
        return convertView;
    }

    class GroupHolder {
        private ImageView iv_arrow;
        public TextView tv_department;
        public TextView tv_department_num;
    }

    /**
     * Reuses a recycled row when one is passed in and takes its views from the tag; otherwise it
     * inflates the row and caches its views.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();

            convertView = inflater.inflate(R.layout.item_expandable_child_multiple, null);

            holder.iv_head_img = convertView.findViewById(R.id.iv_head_img);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_position = convertView.findViewById(R.id.tv_position);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        MyEntity.DataEntity entity = mGroupData.get(groupPosition).getList().get(childPosition);
        return convertView;
    }

    class ChildHolder {
        public ImageView iv_head_img;
        public TextView tv_name;
        public TextView tv_position;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
