/*
 * Grid adapter that builds each tile in code as a vertical LinearLayout with a 40 dp icon over a
 * 13 sp label, padded by 10 dp. A new tile stores its ViewHolder as its tag, so a recycled tile
 * only has its image and text rebound.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevel.erp.bean.MenuBean;

import java.util.ArrayList;

/**
 * One menu tile per MenuBean: its image above its label. Position p is item p of the list, which
 * the grids' click listeners rely on.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuBean> datas;

    public MenuAdapter(Context context, ArrayList<MenuBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Sizes are given in dp and converted to pixels with the display density; at density
            // 2.0 the icon is 80 px square and the padding 20 px.
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (10 * density);
            int size = (int) (40 * density);
            LinearLayout tile = new LinearLayout(context);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER);
            tile.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.img = new ImageView(context);
            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tile.addView(holder.img, new LinearLayout.LayoutParams(size, size));
            holder.label = new TextView(context);
            holder.label.setTextSize(13);
            holder.label.setTextColor(Color.DKGRAY);
            holder.label.setGravity(Gravity.CENTER);
            // Half the padding separates the label from the icon.
            holder.label.setPadding(0, pad / 2, 0, 0);
            tile.addView(holder.label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = tile;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuBean bean = datas.get(position);
        // getImg must return a drawable resource id, since setImageResource loads a resource.
        holder.img.setImageResource(bean.getImg());
        holder.label.setText(bean.getLabel());
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView label;
    }
}
