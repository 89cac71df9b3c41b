/*
 * Feeds an expandable list in which each group is an entity whose getList() supplies its children,
 * and each group row carries a checkbox bound to the static list
 * SelectPeopleOragnMultiple.arrData, which this adapter shares with that activity. Every group row
 * is rebuilt on each call, and its checkbox state is derived from arrData. Checking a box appends
 * a SelectDepBean with type and branchType "0"; unchecking removes every entry with the group's
 * id. Child rows reuse recycled views through a holder kept in the row's tag.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevel.erp.R;
import com.renbevel.erp.activity.manager.SelectPeopleOragnMultiple;
import com.renbevel.erp.bean.MyEntity;
import com.renbevel.erp.bean.SelectDepBean;

import java.util.List;

public class organMultipleAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<MyEntity.DataEntity> mGroupData;
    private Context mContext;

    public organMultipleAdapter(Context context, List<MyEntity.DataEntity> organizations) {
        this.mContext = context;
        this.mGroupData = organizations;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the groups only when the new list is non-null and non-empty, so passing an empty
     * list keeps the old groups; nothing here redraws the list, so the caller must notify the
     * adapter afterwards.
     */
    public void setData(List<MyEntity.DataEntity> organizations) {
        if (organizations != null && organizations.size() > 0) {
            this.mGroupData = organizations;
        }
    }

    @Override
    public int getGroupCount() {
        // Assumes the constructor received a non-null list, since the constructor stores whatever
        // it is given without the check setData makes.
        return mGroupData.size();
    }

    /**
     * Each group's getList() must be non-null, because its size is read directly.
     */
    public int getChildrenCount(int groupPosition) {
        return mGroupData.get(groupPosition).getList().size();
    }

    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mGroupData.get(groupPosition).getList().get(childPosition);
    }

    /**
     * Ids are plain positions, so child ids repeat across groups; hasStableIds returns false to
     * match.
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

    public View getGroupView(final int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        organMultipleAdapter.GroupHolder holder = new organMultipleAdapter.GroupHolder();

        // A new row is inflated on every call and convertView is ignored, so the checkbox state
        // is restored from arrData before the listener is attached.
        convertView = inflater.inflate(R.layout.item_expandable_parent_multiple, null);

        holder.iv_arrow = convertView.findViewById(R.id.iv_arrow);
        holder.tv_department = convertView.findViewById(R.id.tv_department);
        holder.chk = convertView.findViewById(R.id.chk);

        // A group counts as selected when some arrData entry has its id in barchIds and type "0".
        // For a group with id 12, an entry {barchIds 12, type 1} leaves the box unchecked but {12,
        // 0} checks it. Every entry must have a non-null barchIds, as equals is called on it.
        boolean selected = false;
        for (int i = 0; i < SelectPeopleOragnMultiple.arrData.size(); i++) {
            if (SelectPeopleOragnMultiple.arrData.get(i).barchIds.equals(mGroupData.get(groupPos).getId())
                    && "0".equals(SelectPeopleOragnMultiple.arrData.get(i).type)) {
                selected = true;
                break;
            }
        }
        holder.chk.setChecked(selected);

        holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Checking appends without looking for an existing entry, so arrData can hold the
               // same group more than once.
               if (isChecked){ //选中

                   SelectDepBean bean = new SelectDepBean();
                   bean.setBarchIds(mGroupData.get(groupPos).getId());
                   bean.setBranchType("0");
                   bean.setType("0");
                   bean.setName(mGroupData.get(groupPos).getName());

                   SelectPeopleOragnMultiple.arrData.add(bean);

               }else{//取消选中
                   for (int i = 0; i < SelectPeopleOragnMultiple.arrData.size(); i++) {
                       // Matching is on id alone, so unchecking also drops entries of any type
                       // that share this id, and all duplicates go in one pass.
                       if (SelectPeopleOragnMultiple.arrData.get(i).barchIds.equals(mGroupData.get(groupPos).getId())) {
                           SelectPeopleOragnMultiple.arrData.remove(i);
                           // Stepping back keeps the index on the element that shifted into the
                           // removed slot: with [A, A, B] and A removed at index 0, the second A
                           // moves to index 0 and is still tested.
                           i--;
                       }
                   }
               }
            }
        });

        convertView.setTag(holder);

        holder.tv_department.setText(mGroupData.get(groupPos).getName());
        return convertView;
    }

    class GroupHolder {
        private ImageView iv_arrow;
        private CheckBox chk;
        public TextView tv_department;
        public TextView tv_department_num;
    }

    /**
     * Reuses a recycled row when one is passed in and takes its views from the tag; otherwise it
     * inflates the row and caches its views.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final organMultipleAdapter.ChildHolder holder;
        if (convertView == null) {
            holder = new organMultipleAdapter.ChildHolder();

            convertView = inflater.inflate(R.layout.item_expandable_child_multiple, null);

            holder.iv_head_img = convertView.findViewById(R.id.iv_head_img);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_position = convertView.findViewById(R.id.tv_position);

            convertView.setTag(holder);
        } else {
            holder = (organMultipleAdapter.ChildHolder) convertView.getTag();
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
